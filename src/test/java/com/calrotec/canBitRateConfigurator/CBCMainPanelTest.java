/*
 * Drives the CAN bit-rate configurator's Swing window in JUnit 5 tests: each test builds the
 * content on the event thread, changes controls as a user would, and checks the register fields,
 * tooltips, graph and labels that follow. Components are reached by walking the container tree, by
 * the title of a panel's TitledBorder, or as the sibling right after a label. The frame field is
 * set by the desktop tests and disposed after each test. The applet test and the search test build
 * their content without it.
 */
package com.calrotec.canBitRateConfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * One test a job of ../shared/JOBS.md, through the window that CBCMainPanel builds (run from the
 * project root, so can.xml is read), then the rules of the combination search.
 */
class CBCMainPanelTest
{

	/**
	 * Starts null in each test instance; the applet and search tests never set it, so disposeFrame
	 * skips them.
	 */
	private JFrame frame = null;

	@AfterEach
	void disposeFrame() throws Throwable
	{
		// Closing the window would end the JVM; disposing it does not.
		onEdt(() -> {
			if (frame != null)
				frame.dispose();
		});
	}

	@Test
	void desktopStartOpensBothTabsAndReadsCanXml() throws Throwable
	{
		onEdt(() -> {
			frame = new CBCMainPanel().getJMainFrame();
			assertEquals(630, frame.getWidth());
			assertEquals(460, frame.getHeight());
			for (String title : new String[] { "CAN Controller", "System frequency", "Baud rate", "Sampling Point (%)" })
				panel(title);
			JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class).get(0);
			assertEquals("Bite Rate Register", tabs.getTitleAt(0));
			// The tab title is trimmed because only its text, not its padding, is checked.
			assertEquals("Maximum Trunck Length", tabs.getTitleAt(1).trim());
			// Item 1 of the first delay list comes from can.xml; without the file only "Custom" is
			// listed, as the applet test shows.
			assertEquals("AT90CAN128", delayLists().get(0).getItemAt(1));
		});
	}

	@Test
	void combinationsFollowFrequencyBaudRateAndSlider() throws Throwable
	{
		onEdt(() -> {
			frame = new CBCMainPanel().getJMainFrame();
			assertEquals("8", after(" Possible Combination").getText());
			assertEquals(0, find(frame.getContentPane(), JList.class).get(0).getSelectedIndex());

			// Only the slider target changes here, yet the count drops from 8 to 4, so the list is
			// recomputed on every slider move.
			find(panel("Sampling Point (%)"), JSlider.class).get(0).setValue(87);
			assertEquals("4", after(" Possible Combination").getText());

			type("System frequency", "8");
			assertEquals("4", after(" Possible Combination").getText());
			assertEquals("0x00", after(" CANBT1").getText().trim());

			type("Baud rate", "300");
			assertEquals("0", after(" Possible Combination").getText());
			// With no combination the register fields are emptied, so they are compared untrimmed
			// against "".
			assertEquals("", after(" CANBT1").getText());
			assertEquals("", after(" CANBT3").getText());

			// Back to a rate that has combinations: the target sampling point stays at 87 %.
			type("Baud rate", "500");
			assertEquals(87, find(panel("Sampling Point (%)"), JSlider.class).get(0).getValue());
			assertEquals("4", after(" Possible Combination").getText());
		});
	}

	@Test
	void selectedCombinationFillsRegistersToolTipsAndGraph() throws Throwable
	{
		onEdt(() -> {
			frame = new CBCMainPanel().getJMainFrame();
			assertEquals("0x02", after(" CANBT1").getText().trim());
			assertEquals("0x0c", after(" CANBT2").getText().trim());
			assertEquals("0x37", after(" CANBT3").getText().trim());

			// Index 1 reads back as BRP 1, PRS field 5 and PHS1 4, PHS2 3, SMP 1. For example,
			// CANBT3 0x39 is 3<<4 (0x30) plus 4<<1 (0x08) plus SMP (0x01).
			find(frame.getContentPane(), JList.class).get(0).setSelectedIndex(1);
			assertEquals("0x0a", after(" CANBT2").getText().trim());
			assertEquals("0x39", after(" CANBT3").getText().trim());
			assertEquals("BRP[5:0]=1", after(" CANBT1").getToolTipText());
			assertEquals("SJW[1:0]=0  PRS[2:0]=5", after(" CANBT2").getToolTipText());
			assertEquals("PHS2[2:0]=3  PHS1[2:0]=4  SMP=1", after(" CANBT3").getToolTipText());
			CBCGraph graph = find(frame.getContentPane(), CBCGraph.class).get(0);
			// The graph shows segment lengths in TQ, one more than each register field: PRS 5 is
			// drawn as 6, PHS1 4 as 5 and PHS2 3 as 4.
			assertEquals(6, graph.getTprs());
			assertEquals(5, graph.getTphs1());
			assertEquals(4, graph.getTphs2());

			// Moving the mouse over SMP keeps the chosen entry.
			JCheckBox smp = find(frame.getContentPane(), JCheckBox.class).get(1);
			// Only the rollover flag is set, so the checkbox's selected state is untouched while
			// the entry and CANBT2 must stay the same.
			smp.getModel().setRollover(true);
			assertEquals(1, find(frame.getContentPane(), JList.class).get(0).getSelectedIndex());
			assertEquals("0x0a", after(" CANBT2").getText().trim());
			smp.setSelected(false);
			assertEquals("0x36", after(" CANBT3").getText().trim());
			List<JSlider> sliders = find(frame.getContentPane(), JSlider.class);
			sliders.get(sliders.size() - 1).setValue(2);
			assertEquals("0x2c", after(" CANBT2").getText().trim());
		});
	}

	@Test
	void x2IsForAt89c51PartsAndUncheckedHalvesTheClock() throws Throwable
	{
		onEdt(() -> {
			frame = new CBCMainPanel().getJMainFrame();
			JComboBox<?> controller = find(panel("CAN Controller"), JComboBox.class).get(0);
			JCheckBox x2 = find(panel("CAN Controller"), JCheckBox.class).get(0);
			assertEquals(6, controller.getItemCount());
			assertFalse(x2.isEnabled());

			controller.setSelectedItem("AT89C51CC01");
			assertTrue(x2.isEnabled());
			assertEquals("0x02", after(" CANBT1").getText().trim());
			x2.setSelected(false);
			// Unchecking X2 drops BRP from 2 to 0 in CANBT1.
			assertEquals("0x00", after(" CANBT1").getText().trim());

			controller.setSelectedItem("AT90CAN64");
			assertFalse(x2.isEnabled());
			// A part without X2 disables the box and brings CANBT1 back to 0x02, even though the
			// box was left unchecked.
			assertEquals("0x02", after(" CANBT1").getText().trim());
		});
	}

	@Test
	void trunkLengthFollowsPartsBaudRateAndDelays() throws Throwable
	{
		onEdt(() -> {
			frame = new CBCMainPanel().getJMainFrame();
			List<JComboBox> lists = delayLists();
			assertEquals(7, lists.size());
			for (JComboBox list : lists)
				list.setSelectedIndex(1);
			// 75 % of 2000 ns is 1500 ns; the six parts take 2 * 420 ns; the cable 5 ns/m each way.
			Label result = find(frame.getContentPane(), Label.class).get(0);
			assertEquals(" 66.0 meters", result.getText());

			type("Baud rate", "250");
			// At 250 kbps a bit is 4000 ns; 75 % is 3000 ns, minus 840 ns is 2160 ns, and 10 ns
			// per metre gives 216 m.
			assertEquals(" 216.0 meters", result.getText());

			lists.get(0).setSelectedItem("Custom");
			JFormattedTextField custom = find(lists.get(0).getParent(), JFormattedTextField.class).get(0);
			assertTrue(custom.isEditable());
			custom.setText("2000");
			custom.commitEdit();
			// With 2000 ns in the first list the label reads "Not Applicable" instead of a length.
			assertEquals("Not Applicable", result.getText());
			// A delay that is no number is refused, and the last one stays.
			custom.setText("abc");
			assertThrows(ParseException.class, custom::commitEdit);
			assertEquals(2000, custom.getValue());

			Component cable = lists.get(3).getParent();
			for (MouseListener l : cable.getMouseListeners())
				l.mouseEntered(new MouseEvent(cable, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			JLabel flowChart = find(panel("Flow Chart"), JLabel.class).get(0);
			assertTrue(((ImageIcon) flowChart.getIcon()).getDescription().endsWith("/images/icon04.gif"));
		});
	}

	@Test
	void appletInitBuildsTheContentWithoutCanXml() throws Throwable
	{
		onEdt(() -> {
			CBCMainPanel applet = new CBCMainPanel();
			applet.init();
			assertEquals("8", ((JTextField) after(applet, " Possible Combination")).getText());
			List<JComboBox> lists = find(panel(applet, "Propagation Delays"), JComboBox.class);
			assertEquals(7, lists.size());
			for (JComboBox list : lists)
			{
				assertEquals(1, list.getItemCount());
				assertEquals("Custom", list.getItemAt(0));
			}
		});
	}

	@Test
	void searchKeepsTheTqWindowAndPrsRange() throws Throwable
	{
		onEdt(() -> {
			// 7 MHz at 1000 kbps gives 7 TQ a bit, below the 8 TQ window: nothing, though 71 %
			// would fit.
			assertEquals(0, combinations(7, 1000, 71).getSize());

			// 25 TQ is the top of the window, and only with PRS 7 and both phases at 8 TQ.
			ListModel<?> top = combinations(25, 1000, 68);
			assertEquals(1, top.getSize());
			// 25 TQ is 1 sync TQ plus 8 + 8 + 8, so the sample point falls at 17 of 25, 68 %. Each
			// field of 7 means 8 TQ: CANBT2 0x0e is 7<<1, and CANBT3 0x7f is 7<<4 plus 7<<1 plus
			// SMP.
			CanBitTimingStructure only = (CanBitTimingStructure) top.getElementAt(0);
			assertEquals("0x00", only.getTCAN1());
			assertEquals("0x0e", only.getTCAN2());
			assertEquals("0x7f", only.getTCAN3());

			// 87.5 % at 16 TQ: PHS1 3 would need PRS 8, so only PHS1 4 to 7 are listed.
			ListModel<?> upper = combinations(16, 500, 87);
			assertEquals(4, upper.getSize());
			// The 87 % target puts the sample point at 14 of 16 TQ: 1 sync TQ plus (PRS+1) plus
			// (PHS1+1), so the two fields must add up to 11, which gives the pairs 7+4 down to
			// 4+7.
			for (int i = 0; i < upper.getSize(); i++)
			{
				CanBitTimingStructure c = (CanBitTimingStructure) upper.getElementAt(i);
				assertEquals(4 + i, c.getPhs1());
				assertEquals(7 - i, c.getPrs());
			}
		});
	}

	private static ListModel<?> combinations(int clockInMhz, int baudRate, int samplingPoint)
	{
		// The tab is built without a frame, and the panel is taken before the setters so the list
		// can be found in it after computeRegister.
		BitRateRegisterTab tab = new BitRateRegisterTab();
		Container panel = tab.getJBitRateRegisterPanel();
		tab.setClockInMhz(clockInMhz);
		tab.setBaudRate(baudRate);
		tab.setSamplingPoint(samplingPoint);
		tab.computeRegister();
		return find(panel, JList.class).get(0).getModel();
	}

	/** Types into the field of the titled panel and commits it, as Enter does. */
	private void type(String panelTitle, String text) throws Exception
	{
		JFormattedTextField field = find(panel(panelTitle), JFormattedTextField.class).get(0);
		field.setText(text);
		// commitEdit throws ParseException on text the formatter refuses, which fails the calling
		// test.
		field.commitEdit();
	}

	private List<JComboBox> delayLists()
	{
		return find(panel("Propagation Delays"), JComboBox.class);
	}

	private Container panel(String title)
	{
		return panel(frame.getContentPane(), title);
	}

	private JTextField after(String labelText)
	{
		return (JTextField) after(frame.getContentPane(), labelText);
	}

	private static Container panel(Container root, String title)
	{
		// find walks depth-first in component order, so the first panel whose border title matches
		// exactly is returned.
		for (JComponent c : find(root, JComponent.class))
			if (c.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) c.getBorder()).getTitle()))
				return c;
		throw new AssertionError("no panel " + title);
	}

	/** The component that follows the label in its panel. */
	private static Component after(Container root, String labelText)
	{
		for (JLabel label : find(root, JLabel.class))
			if (labelText.equals(label.getText()))
			{
				Container parent = label.getParent();
				// The loop stops one short of the end, so a label that is its panel's last child
				// is skipped and the search moves on to the next label with that text.
				for (int i = 0; i < parent.getComponentCount() - 1; i++)
					if (parent.getComponent(i) == label)
						return parent.getComponent(i + 1);
			}
		throw new AssertionError("no label " + labelText);
	}

	private static <T> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Children are added before their own descendants, so get(0) is the first match in
		// component order, nested ones included.
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** Runs the step on the event thread, as Swing wants, and rethrows what it throws. */
	private static void onEdt(Executable step) throws Throwable
	{
		Throwable[] failure = { null };
		// The Runnable cannot throw checked exceptions, so whatever the step throws is kept in the
		// array and rethrown on the test thread, where JUnit reports it.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				step.execute();
			}
			catch (Throwable t)
			{
				failure[0] = t;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}
}
