/*
 * Builds a Swing panel that searches for CAN bit timing register values, lists the matches and
 * lets the user pick one. The setters store the clock, baud rate and target sampling point.
 * computeRegister tries each exact divisor of the clock count and each pair of segment sizes,
 * collects the matches in a shared vector and hands that vector to the list. Selecting a list
 * entry fills the three CANBT text fields and passes the segment lengths to the CBCGraph drawing.
 * The SMP check box and the SJW slider rerun the search at the last accepted sampling point.
 * getJBitRateRegisterPanel must run before computeRegister or clearListResult, because both use
 * widgets that only the lazy getters create.
 */
package com.calrotec.canBitRateConfigurator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BitRateRegisterTab {

	private JPanel jBitRateRegisterPanel = null;

	private CBCGraph jPanelImage = null;

	private JPanel jPanelCompute = null;

	private JTextField jTextFieldCombinations = null;

	private JLabel jLabelCombination = null;

	private JLabel jLabelGraphImage = null;

	private JPanel jPanelResult = null;

	private JLabel jLabelCANBT1 = null;

	private JLabel jLabelCANBT2 = null;

	private JLabel jLabelVersion = null;

	private JTextField jTextFieldCANBT1 = null;

	private JTextField jTextFieldCANBT2 = null;

	private JTextField jTextFieldCANBT3 = null;

	private JLabel jLabelCANBT3 = null;

	/**
	 * These three inputs stay -1 until their setters are called, and computeRegister reads all
	 * three.
	 */
	private int clockInMhz = -1;

	private int baudRate = -1;

	private int samplingPoint = -1;

	/**
	 * Holds the sampling point of the first match of the latest successful search. It is -1 before
	 * any match and after clearListResult, and the check box and slider reuse it as the next
	 * target.
	 */
	private float valideSamplingPoint = -1;

	/**
	 * Holds every match of the latest search. The list is built on this vector, and
	 * computeRegister and clearListResult empty and refill it in place.
	 */
	private Vector<CanBitTimingStructure> CanRegisterResult = null;

	private JList jListResult = null;

	private JScrollPane listScrollPane = null;

	private JPanel jPanelExtraValue = null;

	private JCheckBox jCheckBoxSMP = null;

	private JLabel jLabelSMP = null;

	private JLabel jLabelSjw = null;

	private JSlider jSlider = null;

	/**
	 * This method initializes jBitRateRegisterPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJBitRateRegisterPanel() {
		// The panel is built once and later calls return the same panel. The add order sets the
		// vertical order: graph, SMP and SJW row, result list, register row.
		if (jBitRateRegisterPanel == null) {
			jBitRateRegisterPanel = new JPanel();
			// The nested getJBitRateRegisterPanel call returns the panel assigned just above,
			// because the field is no longer null. BoxLayout needs that same panel as its target.
			jBitRateRegisterPanel.setLayout(new BoxLayout(
					getJBitRateRegisterPanel(), BoxLayout.Y_AXIS));
			jBitRateRegisterPanel.setSize(new Dimension(610, 450));
			jBitRateRegisterPanel.setPreferredSize(new Dimension(610, 450));
			jBitRateRegisterPanel.setMaximumSize(new Dimension(610, 450));
			jBitRateRegisterPanel.setMinimumSize(new Dimension(610, 450));
			jBitRateRegisterPanel.add(getJPanelImage(), null);
			jBitRateRegisterPanel.add(getJPanelExtraValue(), null);
			jBitRateRegisterPanel.add(getJPanelResult(), null);
			jBitRateRegisterPanel.add(getJPanelCompute(), null);
		}
		return jBitRateRegisterPanel;
	}

	/**
	 * This method initializes jPanelImage
	 * 
	 * @return CBCGraph
	 */
	private CBCGraph getJPanelImage() {
		if (jPanelImage == null) {
			jPanelImage = new CBCGraph();
			jPanelImage.setPreferredSize(new Dimension(600, 112));
			jPanelImage.setMinimumSize(new Dimension(600, 112));
			jPanelImage.setMaximumSize(new Dimension(600, 112));
		}
		return jPanelImage;
	}

	/**
	 * This method initializes jPanelCompute
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCompute() {
		if (jPanelCompute == null) {

			jLabelCANBT3 = new JLabel();
			jLabelCANBT3.setText(" CANBT3");
			jLabelCANBT2 = new JLabel();
			jLabelCANBT2.setText(" CANBT2");
			jLabelCANBT1 = new JLabel();
			jLabelCANBT1.setText(" CANBT1");
			jLabelCombination = new JLabel();
			jLabelCombination.setText(" Possible Combination");
			jLabelVersion = new JLabel();
			jLabelVersion.setText("V1.1");

			jPanelCompute = new JPanel();
			// As in getJBitRateRegisterPanel, the nested getter returns the panel that was just
			// assigned.
			jPanelCompute.setLayout(new BoxLayout(getJPanelCompute(),
					BoxLayout.X_AXIS));
			jPanelCompute.setMaximumSize(new Dimension(630, 30));
			jPanelCompute.setPreferredSize(new Dimension(630, 30));
			jPanelCompute.setMaximumSize(new Dimension(630, 30));
			jPanelCompute.setMinimumSize(new Dimension(630, 30));
			jPanelCompute.add(jLabelCombination, null);
			jPanelCompute.add(getJTextFieldCombinations(), null);
			jPanelCompute.add(Box.createHorizontalStrut(20), null);
			jPanelCompute.add(jLabelCANBT1, null);
			jPanelCompute.add(getJTextFieldCANBT1(), null);
			jPanelCompute.add(Box.createHorizontalStrut(20), null);
			jPanelCompute.add(jLabelCANBT2, null);
			jPanelCompute.add(getJTextFieldCANBT2(), null);
			jPanelCompute.add(Box.createHorizontalStrut(20), null);
			jPanelCompute.add(jLabelCANBT3, null);
			jPanelCompute.add(getJTextFieldCANBT3(), null);
			jPanelCompute.add(Box.createHorizontalStrut(90), null);
			jPanelCompute.add(jLabelVersion, null);

		}
		return jPanelCompute;
	}

	/**
	 * This method initializes jTextFieldCombinations
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCombinations() {
		if (jTextFieldCombinations == null) {
			jTextFieldCombinations = new JTextField();
			jTextFieldCombinations.setPreferredSize(new Dimension(30, 20));
			jTextFieldCombinations.setMaximumSize(new Dimension(30, 20));
			jTextFieldCombinations.setMinimumSize(new Dimension(30, 20));
			jTextFieldCombinations.setFont(new Font("Dialog", Font.BOLD, 14));
			jTextFieldCombinations.setForeground(new Color(51, 204, 0));
			// The field is read-only; computeRegister writes the number of matches into it.
			jTextFieldCombinations.setEditable(false);

		}
		return jTextFieldCombinations;
	}

	/**
	 * This is the default constructor
	 */
	public BitRateRegisterTab() {
		super();
		// The vector must exist before getJListResult builds the list on it, and before
		// computeRegister or clearListResult fill or clear it.
		CanRegisterResult = new Vector<CanBitTimingStructure>();
	}

	/**
	 * This method initializes jPanelResult
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelResult() {
		if (jPanelResult == null) {
			jPanelResult = new JPanel();
			jPanelResult.setLayout(new BoxLayout(getJPanelResult(),
					BoxLayout.X_AXIS));
			jPanelResult.setSize(new Dimension(610, 60));
			jPanelResult.setMaximumSize(new Dimension(610, 75));
			jPanelResult.setMinimumSize(new Dimension(610, 75));
			jPanelResult.setPreferredSize(new Dimension(610, 75));

			// computeRegister and clearListResult revalidate and repaint this scroll pane after
			// they change the list data.
			listScrollPane = new JScrollPane(getJListResult());
			listScrollPane.setAutoscrolls(true);

			jPanelResult.add(listScrollPane, null);
		}
		return jPanelResult;
	}

	/**
	 * This method initializes jTextFieldCANBT1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCANBT1() {
		if (jTextFieldCANBT1 == null) {
			jTextFieldCANBT1 = new JTextField();
			jTextFieldCANBT1.setPreferredSize(new Dimension(40, 20));
			jTextFieldCANBT1.setMaximumSize(new Dimension(40, 20));
			jTextFieldCANBT1.setMinimumSize(new Dimension(40, 20));
			jTextFieldCANBT1.setFont(new Font("Dialog", Font.BOLD, 14));
			jTextFieldCANBT1.setForeground(Color.blue);
		}
		return jTextFieldCANBT1;
	}

	/**
	 * This method initializes jTextFieldCANBT2
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCANBT2() {
		if (jTextFieldCANBT2 == null) {
			jTextFieldCANBT2 = new JTextField();
			jTextFieldCANBT2.setPreferredSize(new Dimension(40, 20));
			jTextFieldCANBT2.setMaximumSize(new Dimension(40, 20));
			jTextFieldCANBT2.setMinimumSize(new Dimension(40, 20));
			jTextFieldCANBT2.setFont(new Font("Dialog", Font.BOLD, 14));
			jTextFieldCANBT2.setForeground(Color.blue);
		}
		return jTextFieldCANBT2;
	}

	/**
	 * This method initializes jTextFieldCANBT3
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCANBT3() {
		if (jTextFieldCANBT3 == null) {
			jTextFieldCANBT3 = new JTextField();
			jTextFieldCANBT3.setPreferredSize(new Dimension(40, 20));
			jTextFieldCANBT3.setMaximumSize(new Dimension(40, 20));
			jTextFieldCANBT3.setMinimumSize(new Dimension(40, 20));
			jTextFieldCANBT3.setFont(new Font("Dialog", Font.BOLD, 14));
			jTextFieldCANBT3.setForeground(Color.blue);
		}
		return jTextFieldCANBT3;
	}

	/**
	 * Function used to compute the BaudRate Register
	 * 
	 * 
	 */
	public void computeRegister() {
		// Integer division drops any remainder: clock 16 and rate 500 give 32, while 16 and 300
		// give 53 and the search runs on 53. A baudRate of 0 throws ArithmeticException.
		int possibleTscl = (clockInMhz * 1000) / baudRate;
		// This flag becomes true only at a match. A search with no match therefore leaves the
		// earlier results in the vector, and they are shown again.
		boolean validePts = false;

		// tqCpt is the stored prescaler value and tqCpt + 1 is the divisor, from 1 to 32. Only
		// divisors that split possibleTscl exactly go on.
		for (int tqCpt = 0; tqCpt <= 31; tqCpt++) {
			if ((possibleTscl % (tqCpt + 1)) == 0) {
				int Tq = possibleTscl / (tqCpt + 1);
				// Tq is the number of quanta per bit and must lie between 8 and 25. With 32 and
				// tqCpt 1, Tq is 16.
				if ((Tq >= 8) && (Tq <= 25)) {
					for (int tphs2Cpt = 1; tphs2Cpt <= 7; tphs2Cpt++) {
						// The 1f makes the division floating point. With Tq 16 and tphs2Cpt 3, the
						// point is 100 - 100 * 4 / 16 = 75.
						float SamplingPoint = 100
								- (100 * ((tphs2Cpt + 1f) / Tq));
						// Accepts points from the integer target up to but not including target +
						// 1, so a target of 75 takes 75.0 but not 76.0.
						if ((SamplingPoint < (samplingPoint + 1))
								&& (SamplingPoint >= samplingPoint)) {
							for (int tphs1Cpt = 0; tphs1Cpt <= 7; tphs1Cpt++) {
								// Only phase 1 values at least as large as the phase 2 value are
								// tried.
								if (tphs1Cpt >= tphs2Cpt) {
									// Stored values are one less than the segment lengths, and one
									// quantum goes to sync, so Tq = 1 + (tprs + 1) + (tphs1 + 1) +
									// (tphs2 + 1). With Tq 16 and tphs2Cpt 3, tphs1Cpt 3 to 7 give
									// tprs 6 down to 2, which is five matches.
									int tprs = Tq - 1 - (tphs1Cpt + 1)
											- (tphs2Cpt + 1) - 1;
									if ((tprs >= 0) && (tprs < 8)) {
										// The first match of this call empties the previous
										// results and records its own sampling point.
										if (!validePts) {
											CanRegisterResult.clear();
											validePts = true;
											valideSamplingPoint = SamplingPoint;

										}
										CanBitTimingStructure structure = new CanBitTimingStructure();
										structure.setSjw(1);
										// SMP follows the check box. This line and the slider read
										// below throw NullPointerException unless the panel has
										// been built.
										if (jCheckBoxSMP.isSelected())
											structure.setSmp(1);
										else
											structure.setSmp(0);
										structure.setBaudRate(baudRate);
										structure.setClkIo(clockInMhz);

										structure.setSamplingPoint(SamplingPoint);
										structure.setBrp(tqCpt);
										structure.setPrs(tprs);
										structure.setPhs1(tphs1Cpt);
										structure.setPhs2(tphs2Cpt);
										// The slider's 1 to 4 become SJW 0 to 3, and this later
										// call sets the stored SJW.
										structure.setSjw(jSlider.getValue() - 1);
										CanRegisterResult.add(structure);

									}
								}
							}
						}
					}
				}
			}
		}
		// Selecting index 0 fires the selection listener, which fills the CANBT fields and the
		// graph from the first match.
		jListResult.setListData(CanRegisterResult);
		jListResult.setSelectedIndex(0);
		listScrollPane.revalidate();
		listScrollPane.repaint();

		jTextFieldCombinations.setText(CanRegisterResult.size() + "");

	}

	/**
	 * Each setter only stores its value; computeRegister must be called to search again.
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;

	}

	public void setClockInMhz(int clockInMhz) {
		this.clockInMhz = clockInMhz;

	}

	public void setSamplingPoint(int samplingPoint) {
		this.samplingPoint = samplingPoint;
	}

	/**
	 * This method initializes jListResult
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListResult() {
		if (jListResult == null) {
			// The list is built on the shared vector, and the default renderer shows each entry by
			// its toString.
			jListResult = new JList<CanBitTimingStructure>(CanRegisterResult);
			jListResult.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// With HORIZONTAL_WRAP and a visible row count of -1, entries fill each row across the
			// available width before a new row starts.
			jListResult.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			jListResult.setVisibleRowCount(-1);
			jListResult
					.addListSelectionListener(new ListSelectionListener() {

						public void valueChanged(
								ListSelectionEvent e) {
							CanBitTimingStructure canTiming = (CanBitTimingStructure) jListResult
									.getSelectedValue();
							// A null selection, such as after the list data is replaced, blanks
							// the fields and tooltips, and the graph keeps its last drawing.
							if (canTiming == null) {
								jTextFieldCANBT1.setText("");
								jTextFieldCANBT2.setText("");
								jTextFieldCANBT3.setText("");
								jTextFieldCANBT1.setToolTipText("");
								jTextFieldCANBT2.setToolTipText("");
								jTextFieldCANBT3.setToolTipText("");
							} else {
								jTextFieldCANBT1.setText(" " + canTiming.getTCAN1());
								jTextFieldCANBT2.setText(" " + canTiming.getTCAN2());
								jTextFieldCANBT3.setText(" " + canTiming.getTCAN3());
								jTextFieldCANBT1.setToolTipText("BRP[5:0]="
										+ canTiming.getBrp());
								jTextFieldCANBT2.setToolTipText("SJW[1:0]="
										+ canTiming.getSjw() + "  PRS[2:0]="
										+ canTiming.getPrs());
								jTextFieldCANBT3.setToolTipText("PHS2[2:0]="
										+ canTiming.getPhs2() + "  PHS1[2:0]="
										+ canTiming.getPhs1() + "  SMP="
										+ canTiming.getSmp());

								// Graph lengths are the stored values plus one, so prs 6, phs1 3
								// and phs2 3 draw 7, 4 and 4 quanta. With sync that makes 16, the
								// Tq of that match.
								jPanelImage.setTprs(canTiming.getPrs() + 1);
								jPanelImage.setTphs1(canTiming.getPhs1() + 1);
								jPanelImage.setTphs2(canTiming.getPhs2() + 1);
								jPanelImage.repaint();
							}
						}

					});
		}
		return jListResult;
	}

	/**
	 * This method initializes jPanelExtraValue
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelExtraValue() {
		if (jPanelExtraValue == null) {

			jLabelSjw = new JLabel();
			jLabelSjw.setText("Tsjw");
			jLabelSMP = new JLabel();
			jLabelSMP.setText("SMP : Sampling Point");

			jPanelExtraValue = new JPanel();
			// The panel keeps JPanel's default flow layout, so the strut only adds space between
			// the SMP group and the Tsjw group.
			jPanelExtraValue.setMaximumSize(new Dimension(630, 50));
			jPanelExtraValue.setMinimumSize(new Dimension(630, 50));
			jPanelExtraValue.setPreferredSize(new Dimension(630, 50));
			jPanelExtraValue.add(jLabelSMP, null);
			jPanelExtraValue.add(getJCheckBoxSMP(), null);
			jPanelExtraValue.add(Box.createHorizontalStrut(100), null);
			jPanelExtraValue.add(jLabelSjw, null);
			jPanelExtraValue.add(getJSlider(), null);

		}
		return jPanelExtraValue;
	}

	/**
	 * This method initializes jCheckBoxSMP
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxSMP() {
		if (jCheckBoxSMP == null) {
			jCheckBoxSMP = new JCheckBox();
			// The box starts checked, so a first search stores SMP 1. The listener is added after
			// this call, so the initial state does not start a search.
			jCheckBoxSMP.setSelected(true);
			jCheckBoxSMP
					.addItemListener(new ItemListener() {

						// An item listener fires only when the box is checked or unchecked, not
						// on rollover. The target is reset to the truncated last accepted point
						// (75.0 becomes 75), so the same window is searched again.
						public void itemStateChanged(ItemEvent e) {
							samplingPoint = (int) valideSamplingPoint;
							computeRegister();
						}

					});
		}
		return jCheckBoxSMP;
	}

	/**
	 * This method initializes jSlider
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider();
			// These calls leave a range of 1 to 4 with the value at 1. The listener is added last,
			// so they do not start a search before the other widgets exist.
			jSlider.setMaximum(4);
			jSlider.setPaintTicks(true);
			jSlider.setPaintLabels(true);
			jSlider.setMinorTickSpacing(1);
			jSlider.setSnapToTicks(true);
			jSlider.setMajorTickSpacing(1);
			jSlider.setValue(1);
			jSlider.setMinimum(1);
			jSlider.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					// This fires on each change of value, including each tick passed while
					// dragging. As with the check box, the target is reset to the truncated last
					// accepted point.
					samplingPoint = (int) valideSamplingPoint;
					computeRegister();
				}

			});
		}
		return jSlider;
	}

	/**
	 * Returns -1 until a search finds a match, and again after clearListResult.
	 */
	public float getValideSamplingPoint() {
		return valideSamplingPoint;
	}

	/**
	 * Empties the shared vector in place and hands it to the list again, which clears the
	 * selection and the CANBT fields. getValideSamplingPoint returns -1 until a later
	 * computation finds a match.
	 */
	public void clearListResult() {
		CanRegisterResult.clear();
		jListResult.setListData(CanRegisterResult);
		jTextFieldCombinations.setText("0");
		listScrollPane.revalidate();
		listScrollPane.repaint();
		valideSamplingPoint = -1;
	}

}
