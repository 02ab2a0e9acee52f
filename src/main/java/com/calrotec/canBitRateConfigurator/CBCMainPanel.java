/*
 * Builds the CAN bit-rate configurator window, which runs either as an applet or as a standalone
 * frame, with controller, baud rate, system frequency and sampling point inputs above two tabs.
 * Lazy getters create each widget on first call, and getJMainContentPane wires them in a fixed
 * order so the common inputs exist before the tabs read them. Every input listener ends in
 * computeValue. It turns the current inputs into a clock, a baud rate and a sampling point for
 * bitRateRegisterTab, then passes that tab's valid sampling point to trunckLengthTab. Both tab
 * objects are shared state that all listeners write through.
 */
package com.calrotec.canBitRateConfigurator;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main File for Can Configurator
 * 
 */

public class CBCMainPanel extends Applet
{

	private static final long serialVersionUID = 1L;

	/**
	 * Default baud rate, shown next to the Kbps label, so 500 means 500 Kbps.
	 */
	private static final int DEFAULT_BAUD_RATE = 500;

	/**
	 * Default system frequency, shown next to the Mhz label; computeValue may halve it before the
	 * register tab gets it.
	 */
	private static final int DEFAULT_FREQUENCY = 16;

	private JFrame jMainFrame = null;

	private JPanel jMainContentPane = null;

	private JTabbedPane jTabbedPane = null;

	private JPanel jCommonPanel = null;

	private JPanel jPanelCanController = null;

	private JPanel jPanelBaudRate = null;

	private JPanel jPanelSystemFrequency = null;

	private JComboBox jComboBoxCanController = null;

	private JFormattedTextField jTextFieldBaudRate = null;

	private JFormattedTextField jTextFieldFrequency = null;

	private JLabel jLabelKbps = null;

	private JLabel jLabelMhz = null;

	/**
	 * Receives the bit rate and the sampling point that bitRateRegisterTab settles on, so it is
	 * updated after that tab.
	 */
	private TrunckLengthTab trunckLengthTab = null;

	/**
	 * Computes register candidates from clock, baud rate and sampling point; the text field
	 * listeners and computeValue read its valid sampling point back.
	 */
	private BitRateRegisterTab bitRateRegisterTab = null;

	private JPanel jPanelSamplingPoint = null;

	private JSlider jSliderSamplingPoint = null;

	private JLabel jLabelSamplingPoint = null;

	private boolean initDone = false;

	private JCheckBox jCheckBoxX2 = null;

	/**
	 * Standalone entry: builds the frame once with isApplet false, shows it, and returns the same
	 * frame on later calls.
	 */
	public JFrame getJMainFrame()
	{
		if (null == jMainFrame)
		{
			jMainFrame = new JFrame();
			jMainFrame.setSize(new Dimension(630, 460));
			jMainFrame.setContentPane(getJMainContentPane(false));
			jMainFrame.setVisible(true);
			jMainFrame.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					// Closing the window ends the JVM rather than only disposing the frame.
					System.exit(0);
				}
			});
		}
		return jMainFrame;
	}

	/**
	 * Builds the content only once; isApplet is passed on to TrunckLengthTab and matters only on
	 * that first call.
	 */
	private JPanel getJMainContentPane(boolean isApplet)
	{
		if (jMainContentPane == null)
		{
			jMainContentPane = new JPanel();
			// The nested getter call returns the panel assigned just above, because the field is
			// no longer null; Y_AXIS stacks the common inputs over the tabs.
			jMainContentPane.setLayout(new BoxLayout(getJMainContentPane(isApplet), BoxLayout.Y_AXIS));
			// These tab instances replace any that were created earlier, such as the ones init
			// makes.
			trunckLengthTab = new TrunckLengthTab(isApplet);
			bitRateRegisterTab = new BitRateRegisterTab();

			// The common panel must be built first, because getJTabbedPane reads the baud rate
			// field and the slider that this call creates and would throw a NullPointerException
			// on null fields.
			jMainContentPane.add(getJCommonPanel(), null);
			jMainContentPane.add(getJTabbedPane(), null);

			// To init value
			initDone = true;

			// Runs once so both tabs show results for the defaults (500 Kbps, 16 MHz, 75 %) before
			// the user changes anything.
			computeValue();
		}
		return jMainContentPane;
	}

	private JTabbedPane getJTabbedPane()
	{
		if (jTabbedPane == null)
		{
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setName("");
			jTabbedPane.setMaximumSize(new Dimension(610, 302));
			jTabbedPane.setMinimumSize(new Dimension(610, 302));
			jTabbedPane.setPreferredSize(new Dimension(610, 302));

			// The tab components come from the two tab objects, so those objects must exist before
			// this getter runs.
			jTabbedPane.addTab("Bite Rate Register", bitRateRegisterTab.getJBitRateRegisterPanel());

			jTabbedPane.addTab("Maximum Trunck Length ", trunckLengthTab.getJContentPaneTrunckLengthTab());
			// Seeds the trunk length tab from the raw field text and the slider (500 and 75 by
			// default); computeValue later overwrites both with the register tab's valid sampling
			// point.
			trunckLengthTab.setBitRate(Integer.parseInt(jTextFieldBaudRate.getText()));
			trunckLengthTab.setSamplingPoint(jSliderSamplingPoint.getValue());
			trunckLengthTab.computeDistance();

		}
		return jTabbedPane;
	}

	private JPanel getJCommonPanel()
	{
		if (jCommonPanel == null)
		{
			jCommonPanel = new JPanel();
			jCommonPanel.setLayout(new BorderLayout());
			jCommonPanel.setMaximumSize(new Dimension(610, 127));
			jCommonPanel.setMaximumSize(new Dimension(610, 127));
			jCommonPanel.setMinimumSize(new Dimension(610, 127));

			// Controller on the left, baud rate on the right, frequency between them and the
			// sampling slider underneath.
			jCommonPanel.add(getJPanelCanController(), BorderLayout.WEST);
			jCommonPanel.add(getJPanelBaudRate(), BorderLayout.EAST);
			jCommonPanel.add(getJPanelSystemFrequency(), BorderLayout.CENTER);
			jCommonPanel.add(getJPanelSamplingPoint(), BorderLayout.SOUTH);
		}
		return jCommonPanel;
	}

	private JPanel getJPanelCanController()
	{
		if (jPanelCanController == null)
		{
			jPanelCanController = new JPanel();
			jPanelCanController.setBorder(BorderFactory
					.createTitledBorder(null, "CAN Controller", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanelCanController.setPreferredSize(new Dimension(200, 55));
			jPanelCanController.setMaximumSize(new Dimension(200, 55));
			jPanelCanController.setMinimumSize(new Dimension(200, 55));

			jPanelCanController.add(getJComboBoxCanController(), null);
			jPanelCanController.add(getJCheckBoxX2(), null);
		}
		return jPanelCanController;
	}

	private JPanel getJPanelBaudRate()
	{
		if (jPanelBaudRate == null)
		{
			jLabelKbps = new JLabel();
			jLabelKbps.setText("Kbps");
			jPanelBaudRate = new JPanel();
			jPanelBaudRate.setBorder(BorderFactory
					.createTitledBorder(null, "Baud rate", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanelBaudRate.setPreferredSize(new Dimension(200, 55));
			jPanelBaudRate.setMaximumSize(new Dimension(200, 55));
			jPanelBaudRate.setMinimumSize(new Dimension(200, 55));
			jPanelBaudRate.add(getJTextFieldBaudRate(), null);
			jPanelBaudRate.add(jLabelKbps, null);

		}
		return jPanelBaudRate;
	}

	private JPanel getJPanelSystemFrequency()
	{
		if (jPanelSystemFrequency == null)
		{
			jLabelMhz = new JLabel();
			jLabelMhz.setText("Mhz");
			jPanelSystemFrequency = new JPanel();
			jPanelSystemFrequency.setBorder(BorderFactory
					.createTitledBorder(null, "System frequency", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanelSystemFrequency.setPreferredSize(new Dimension(200, 55));
			jPanelSystemFrequency.setMaximumSize(new Dimension(200, 55));
			jPanelSystemFrequency.setMinimumSize(new Dimension(200, 55));

			jPanelSystemFrequency.add(getJTextFieldFrequency(), null);
			jPanelSystemFrequency.add(jLabelMhz, null);
		}
		return jPanelSystemFrequency;
	}

	private JComboBox getJComboBoxCanController()
	{
		if (jComboBoxCanController == null)
		{
			// Only names starting with AT89C51 enable the X2 box and can halve the clock; the
			// AT90CAN names use the frequency as typed.
			String items[] = new String[6];
			items[0] = "AT90CAN128";
			items[1] = "AT90CAN64";
			items[2] = "AT90CAN32";
			items[3] = "AT89C51CC01";
			items[4] = "AT89C51CC02";
			items[5] = "AT89C51CC03";

			jComboBoxCanController = new JComboBox(items);
			jComboBoxCanController.setPreferredSize(new Dimension(100, 20));
			jComboBoxCanController.setMaximumSize(new Dimension(100, 20));
			jComboBoxCanController.setMinimumSize(new Dimension(100, 20));

			jComboBoxCanController.addItemListener(new ItemListener()
			{

				// Swing sends a deselected and a selected event for one change, so this body runs
				// twice per pick; each run reads the current selection.
				public void itemStateChanged(ItemEvent e)
				{
					String name = (String) jComboBoxCanController.getSelectedItem();
					// The box keeps its checked state while disabled, and computeValue only looks
					// at it for AT89C51 names.
					jCheckBoxX2.setEnabled(name.startsWith("AT89C51"));
					// Old results are cleared before recomputing, so the register list holds only
					// results for the new inputs.
					bitRateRegisterTab.clearListResult();
					computeValue();
				}

			});
		}
		return jComboBoxCanController;
	}

	private JFormattedTextField getJTextFieldBaudRate()
	{
		if (jTextFieldBaudRate == null)
		{
			jTextFieldBaudRate = new JFormattedTextField();
			jTextFieldBaudRate.setPreferredSize(new Dimension(80, 20));
			jTextFieldBaudRate.setMaximumSize(new Dimension(80, 20));
			jTextFieldBaudRate.setMinimumSize(new Dimension(80, 20));
			// Set before the listener is attached, so the default doesn't start a computation
			// while the frequency field and the slider are still null.
			jTextFieldBaudRate.setValue(DEFAULT_BAUD_RATE);
			// Registered without a property name, so it runs on every property change of the
			// field, not only on committed edits.
			jTextFieldBaudRate.addPropertyChangeListener(new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent evt)
				{

					// -1 means the register tab has no valid sampling point to restore. Otherwise
					// the slider moves to that point, which also runs the slider listener, and
					// with it computeValue, when the value actually changes.
					if (bitRateRegisterTab.getValideSamplingPoint() != -1)
					{
						jSliderSamplingPoint.setValue((int) bitRateRegisterTab.getValideSamplingPoint());

					}
					bitRateRegisterTab.clearListResult();
					computeValue();
				}

			});
		}
		return jTextFieldBaudRate;
	}

	private JFormattedTextField getJTextFieldFrequency()
	{
		if (jTextFieldFrequency == null)
		{
			jTextFieldFrequency = new JFormattedTextField();
			jTextFieldFrequency.setPreferredSize(new Dimension(80, 20));
			jTextFieldFrequency.setMaximumSize(new Dimension(80, 20));
			jTextFieldFrequency.setMinimumSize(new Dimension(80, 20));
			jTextFieldFrequency.setValue(DEFAULT_FREQUENCY);
			jTextFieldFrequency.addPropertyChangeListener(new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent evt)
				{

					// Same restore, clear and recompute sequence as the baud rate field.
					if (bitRateRegisterTab.getValideSamplingPoint() != -1)
					{
						jSliderSamplingPoint.setValue((int) bitRateRegisterTab.getValideSamplingPoint());

					}

					bitRateRegisterTab.clearListResult();
					computeValue();
				}
			});
		}
		return jTextFieldFrequency;
	}

	private JPanel getJPanelSamplingPoint()
	{
		if (jPanelSamplingPoint == null)
		{
			jLabelSamplingPoint = new JLabel();
			// Creating the slider here through its getter gives the label the slider's starting
			// value of 75.
			jLabelSamplingPoint.setText(" " + getJSliderSamplingPoint().getValue() + " %");
			jPanelSamplingPoint = new JPanel();
			// As in getJMainContentPane, the nested getter returns the panel just assigned.
			jPanelSamplingPoint.setLayout(new BoxLayout(getJPanelSamplingPoint(), BoxLayout.X_AXIS));
			jPanelSamplingPoint.setFont(new Font("Dialog", Font.BOLD, 14));
			jPanelSamplingPoint.setMaximumSize(new Dimension(610, 70));
			jPanelSamplingPoint.setMinimumSize(new Dimension(610, 70));
			jPanelSamplingPoint.setPreferredSize(new Dimension(610, 70));
			jPanelSamplingPoint.setBorder(BorderFactory
					.createTitledBorder(null, "Sampling Point (%)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

			jPanelSamplingPoint.add(getJSliderSamplingPoint(), null);
			jPanelSamplingPoint.add(jLabelSamplingPoint, null);

		}
		return jPanelSamplingPoint;
	}

	private JSlider getJSliderSamplingPoint()
	{
		if (jSliderSamplingPoint == null)
		{
			jSliderSamplingPoint = new JSlider();
			jSliderSamplingPoint.setFont(new Font("Dialog", Font.PLAIN, 8));
			jSliderSamplingPoint.setMajorTickSpacing(5);
			// Range 50 to 99 percent; with snap to ticks and a minor spacing of 1, every whole
			// percent in that range can be reached.
			jSliderSamplingPoint.setMaximum(99);
			jSliderSamplingPoint.setMinimum(50);
			jSliderSamplingPoint.setMinorTickSpacing(1);
			jSliderSamplingPoint.setOrientation(SwingConstants.HORIZONTAL);
			jSliderSamplingPoint.setPaintLabels(true);
			jSliderSamplingPoint.setPaintTicks(true);
			jSliderSamplingPoint.setPaintTrack(true);
			jSliderSamplingPoint.setSnapToTicks(true);
			// Set before the change listener is added, so the start value does not run
			// computeValue before the other widgets exist.
			jSliderSamplingPoint.setValue(75);
			jSliderSamplingPoint.setPreferredSize(new Dimension(200, 50));
			jSliderSamplingPoint.addChangeListener(new ChangeListener()
			{

				public void stateChanged(ChangeEvent e)
				{
					// The label is refreshed first, then each change recomputes both tabs.
					jLabelSamplingPoint.setText(jSliderSamplingPoint.getValue() + "%");

					computeValue();

				}
			});
		}
		return jSliderSamplingPoint;
	}

	private JCheckBox getJCheckBoxX2()
	{
		if (jCheckBoxX2 == null)
		{
			jCheckBoxX2 = new JCheckBox();
			jCheckBoxX2.setName("X2");
			jCheckBoxX2.setToolTipText("Check if X2 is activated");
			jCheckBoxX2.setText("X2");
			// Starts checked and disabled because the default controller is AT90CAN128; checked
			// means computeValue keeps the full clock once an AT89C51 part is chosen.
			jCheckBoxX2.setSelected(true);
			jCheckBoxX2.setEnabled(false);
			jCheckBoxX2.addItemListener(new ItemListener()
			{

				public void itemStateChanged(ItemEvent e)
				{
					bitRateRegisterTab.clearListResult();
					computeValue();
				}

			});
		}
		return jCheckBoxX2;
	}

	public static void main(String[] args)
	{
		// Building the frame also builds the content and runs the first computation.
		new CBCMainPanel().getJMainFrame();
	}

	/**
	 * This method init the applet
	 */
	@Override
	public void init()
	{
		/* Init tab once to have good applet size */
		trunckLengthTab = new TrunckLengthTab(true);
		bitRateRegisterTab = new BitRateRegisterTab();

		// Passing true tells TrunckLengthTab it runs inside an applet; getJMainContentPane builds
		// the content on this first call.
		this.add(getJMainContentPane(true));

	}

	/**
	 * This method compute value when slider or text field changed and init
	 * everything
	 */
	private void computeValue()
	{

		initDone = true;

		// Reads the committed value, not the text being typed, so an edit counts only once the
		// field commits it.
		int clock = ((Number) jTextFieldFrequency.getValue()).intValue(); 
		String name = (String) jComboBoxCanController.getSelectedItem();   
		
		// If we are on 89C51 and not with X2 , clock divide by two
		if (name.startsWith("AT89C51") && (false == jCheckBoxX2.isSelected()))
		{
			// Integer division: a 16 MHz entry gives 8 and an odd 15 gives 7, which is what
			// setClockInMhz receives.
			clock /= 2;
		}
		bitRateRegisterTab.setClockInMhz(clock);

		bitRateRegisterTab.setBaudRate(((Number) jTextFieldBaudRate.getValue()).intValue());

		bitRateRegisterTab.setSamplingPoint(jSliderSamplingPoint.getValue());
		// Must run after the three setters and before the trunk length update, which reads the
		// sampling point this computation settles on.
		bitRateRegisterTab.computeRegister();

		trunckLengthTab.setBitRate(((Number) jTextFieldBaudRate.getValue()).intValue());
		// Uses the register tab's valid sampling point, not the slider value, so the trunk length
		// matches the chosen register setting.
		trunckLengthTab.setSamplingPoint(bitRateRegisterTab.getValideSamplingPoint());
		trunckLengthTab.computeDistance();

	}
}
