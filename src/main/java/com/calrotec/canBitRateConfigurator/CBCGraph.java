/*
 * Paints one CAN bit as a row of coloured segments scaled by quantum counts: one sync quantum,
 * then tprs, tphs1 and tphs2, followed by the start of the next bit. A square wave above the row
 * marks the quanta. Below it, an arrow gives the total length and a marker shows the sampling
 * point at the end of tphs1, with a legend under everything. The setters store the counts without
 * repainting, so the caller repaints afterwards, as the selection listener in BitRateRegisterTab
 * does. The defaults 7, 4 and 4 give a 16-quantum bit.
 */
package com.calrotec.canBitRateConfigurator;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class CBCGraph extends JPanel {

	int tprs = 7;

	int tphs1 = 4;

	int tphs2 = 4;

	@Override
	public void paintComponent(Graphics g) {

		// Gives the width of one quantum in pixels: the bit's quanta plus one more for the next
		// bit's sync share 600 pixels. With the defaults, 600 / 17 = 35.
		int unitaryStep = (600 / (1 + tprs + tphs1 + tphs2 + 1));
		int rectHeight = 20;
		int[] xPoly = new int[3];
		int[] yPoly = new int[3];

		//      Erase screen
		g.clearRect(0, 0, 600, 150);
		g.setColor(Color.black);
		// Draws 30 square-wave cycles, each one quantum wide, at y = rectHeight for the first half
		// and y = 0 for the second. With 35-pixel quanta they run past 600 pixels.
		for (int i = 0; i < 30; i++) {
			g.drawLine(0 + (i * unitaryStep), rectHeight, unitaryStep / 2
					+ (i * unitaryStep), rectHeight);
			g.drawLine(unitaryStep / 2 + (i * unitaryStep), rectHeight,
					unitaryStep / 2 + (i * unitaryStep), 0);
			g.drawLine(unitaryStep / 2 + (i * unitaryStep), 0,
					unitaryStep + (i * unitaryStep), 0);
			g.drawLine(unitaryStep + (i * unitaryStep), 0,
					unitaryStep + (i * unitaryStep), rectHeight);
		}

		//			 draw the first filled rectangle
		g.setColor(Color.green);
		// The segment row sits at y = 30 and is 20 pixels high. Legend squares sit at y = 90 with
		// x at 0, 100, 200 and 300, and their labels are drawn to the right at y = 105.
		g.fillRect(0, rectHeight + 10, unitaryStep, rectHeight);
		g.fillRect(0, 4 * rectHeight + 10, rectHeight, rectHeight);
		// draw the outline
		g.setColor(Color.black);
		g.drawRect(0, rectHeight + 10, unitaryStep, rectHeight);
		g.drawRect(0, 4 * rectHeight + 10, rectHeight, rectHeight);
		xPoly[0] = rectHeight + 3;
		yPoly[0] = 5 * rectHeight + 5;
		g.drawString("Tscl=1 TQ", xPoly[0], yPoly[0]);

		//			 draw the second filled rectangle
		g.setColor(Color.red);
		// Each segment starts where the previous one ends. With the defaults, prs spans 35 to 280,
		// phs1 280 to 420 and phs2 420 to 560.
		g.fillRect(unitaryStep, rectHeight + 10, (tprs) * unitaryStep,
				rectHeight);
		g.fillRect(100, 4 * rectHeight + 10, rectHeight, rectHeight);
		g.setColor(Color.black);
		g.drawRect(unitaryStep, rectHeight + 10, (tprs) * unitaryStep,
				rectHeight);
		g.drawRect(100, 4 * rectHeight + 10, rectHeight, rectHeight);
		xPoly[0] = 100 + rectHeight + 3;
		yPoly[0] = 5 * rectHeight + 5;
		g.drawString("Tprs=" + tprs + " TQ", xPoly[0], yPoly[0]);

		g.setColor(Color.orange);
		g.fillRect(200, 4 * rectHeight + 10, rectHeight, rectHeight);
		g.fillRect(unitaryStep * (1 + (tprs)), rectHeight + 10,
				(tphs1) * unitaryStep, rectHeight);
		g.setColor(Color.black);
		g.drawRect(unitaryStep * (1 + (tprs)), rectHeight + 10,
				(tphs1) * unitaryStep, rectHeight);
		g.drawRect(200, 4 * rectHeight + 10, rectHeight, rectHeight);
		xPoly[0] = 200 + rectHeight + 3;
		yPoly[0] = 5 * rectHeight + 5;
		g.drawString("Tphs1=" + tphs1 + " TQ", xPoly[0], yPoly[0]);

		//		 draw the fourth filled rectangle
		g.setColor(Color.blue);
		g.fillRect(unitaryStep * (1 + (tprs) + (tphs1)), rectHeight + 10,
				(tphs2) * unitaryStep, rectHeight);
		g.fillRect(300, 4 * rectHeight + 10, rectHeight, rectHeight);
		g.setColor(Color.black);
		g.drawRect(unitaryStep * (1 + (tprs) + (tphs1)),
				rectHeight + 10, (tphs2) * unitaryStep, rectHeight);
		g.drawRect(300, 4 * rectHeight + 10, rectHeight, rectHeight);
		xPoly[0] = 300 + rectHeight + 3;
		yPoly[0] = 5 * rectHeight + 5;
		g.drawString("Tphs2=" + tphs2 + " TQ", xPoly[0], yPoly[0]);

		//		 draw the start of the next bit
		g.setColor(Color.green);
		g.fillRect(unitaryStep * (1 + (tprs) + (tphs1) + (tphs2)),
				rectHeight + 10, unitaryStep, rectHeight);
		g.setColor(Color.red);
		// After the bit, a sync quantum and a tprs-long segment of the next bit are drawn. With
		// the defaults they start at 560 and 595.
		g.fillRect(unitaryStep * ((tprs) + (tphs1) + (tphs2) + 1 + 1),
				rectHeight + 10, (tprs) * unitaryStep, rectHeight);
		g.setColor(Color.black);
		g.drawRect(unitaryStep * ((tprs) + (tphs1) + (tphs2) + 1),
				rectHeight + 10, unitaryStep, rectHeight);
		g.drawRect(unitaryStep * ((tprs) + (tphs1) + (tphs2) + 1 + 1),
				rectHeight + 10, (tprs) * unitaryStep, rectHeight);
		// The total-length line at y = 60 spans the whole bit, 16 * 35 = 560 pixels with the
		// defaults, with an arrowhead at each end.
		g.drawLine(
				0,
				rectHeight + rectHeight + 20,
				0
						+ (unitaryStep + ((tprs) * unitaryStep)
								+ ((tphs1) * unitaryStep) + ((tphs2) * unitaryStep)),
				rectHeight + rectHeight + 20);

		// First arrow
		xPoly[0] = 0;
		xPoly[1] = 7;
		xPoly[2] = 7;
		yPoly[0] = rectHeight + rectHeight + 20;
		yPoly[1] = rectHeight + rectHeight + 20 - 4;
		yPoly[2] = rectHeight + rectHeight + 20 + 4;
		g.fillPolygon(xPoly, yPoly, 3);

		// Second arrow
		xPoly[0] = 0
				+ (unitaryStep + ((tprs) * unitaryStep)
						+ ((tphs1) * unitaryStep) + ((tphs2) * unitaryStep));
		xPoly[1] = 0
				+ (unitaryStep + ((tprs) * unitaryStep)
						+ ((tphs1) * unitaryStep) + ((tphs2) * unitaryStep)) - 6;
		xPoly[2] = 0
				+ (unitaryStep + ((tprs) * unitaryStep)
						+ ((tphs1) * unitaryStep) + ((tphs2) * unitaryStep)) - 6;
		yPoly[0] = rectHeight + rectHeight + 20;
		yPoly[1] = rectHeight + rectHeight + 20 - 3;
		yPoly[2] = rectHeight + rectHeight + 20 + 3;
		g.fillPolygon(xPoly, yPoly, 3);
		yPoly[0] = 3 * rectHeight + 12;
		// Places the label near the middle of the line: 560 / 2 - 20 = 260, with the text 16TQ.
		xPoly[0] = ((0 + (unitaryStep + ((tprs) * unitaryStep)
				+ ((tphs1) * unitaryStep) + ((tphs2) * unitaryStep))) / 2) - 20;
		g.drawString("" + (1 + (tprs) + (tphs1) + (tphs2)) + "TQ",
				xPoly[0], yPoly[0]);

		// The sampling point is the end of tphs1, at 420 pixels with the defaults. A line from y =
		// 60 to 80 with an upward arrowhead marks it.
		g
				.drawLine(unitaryStep + ((tprs) * unitaryStep)
						+ ((tphs1) * unitaryStep), 3 * rectHeight,
						unitaryStep + ((tprs) * unitaryStep)
								+ ((tphs1) * unitaryStep), 4 * rectHeight);
		xPoly[0] = unitaryStep + ((tprs) * unitaryStep)
				+ ((tphs1) * unitaryStep);
		xPoly[1] = unitaryStep + ((tprs) * unitaryStep)
				+ ((tphs1) * unitaryStep) - 4;
		xPoly[2] = unitaryStep + ((tprs) * unitaryStep)
				+ ((tphs1) * unitaryStep) + 4;
		yPoly[0] = 3 * rectHeight;
		yPoly[1] = 3 * rectHeight + 7;
		yPoly[2] = 3 * rectHeight + 7;
		g.fillPolygon(xPoly, yPoly, 3);
		g.drawString("Sampling Point", xPoly[0] + 3, 4 * rectHeight);

	}

	public int getTprs() {
		return tprs;
	}

	/**
	 * The setters only store their values; repaint must be called afterwards to show the change.
	 */
	public void setTprs(int tprs) {
		this.tprs = tprs;
	}

	public int getTphs1() {
		return tphs1;
	}

	public void setTphs1(int tphs1) {
		this.tphs1 = tphs1;
	}

	public int getTphs2() {
		return tphs2;
	}

	public void setTphs2(int tphs2) {
		this.tphs2 = tphs2;
	}

}
