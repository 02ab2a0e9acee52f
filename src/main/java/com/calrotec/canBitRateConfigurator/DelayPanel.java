/*
 * Builds a titled panel with a delay combo and a nanosecond field for one delay input of the trunk
 * length tab. The combo lists "Custom" plus any names given through put. put must be called before
 * getJPanelDelay, because the list is read only when the combo is first built. Picking a preset
 * writes its value into the field and locks it, while "Custom" unlocks it. Both a pick and a
 * committed field value make trunckLengthTab recompute, and hovering the panel shows this delay's
 * icon in that tab.
 */
package com.calrotec.canBitRateConfigurator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class create a panel with a combo and a text to let user edit his custom
 * delay
 * 
 */
public class DelayPanel implements PropertyChangeListener
{

	private JPanel jPanelDelay = null;

	private JComboBox jComboBox = null;

	private JPanel jPanel = null;

	private JFormattedTextField jTextField = null;

	private JLabel jLabel = null;

	private String boxTitle = null;

	private LinkedHashMap<String, Integer> comboItems = null; // Hash Map to
																// preserve
																// insertion
																// order

	private TrunckLengthTab trunckLengthTab = null;

	/**
	 * Loaded once in the constructor and handed to trunckLengthTab each time the mouse enters the
	 * panel.
	 */
	private ImageIcon flowIcon = null;

	/**
	 * This is the constructor
	 */
	public DelayPanel(String boxTitle, TrunckLengthTab trunckLengthTab, String PathToIcon)
	{
		this.boxTitle = boxTitle;

		comboItems = new LinkedHashMap<String, Integer>();
		// "Custom" comes first and starts at 1 ns; a later put with the same key changes its value
		// without moving it.
		comboItems.put("Custom", 1);

		this.trunckLengthTab = trunckLengthTab;

		// Resolved through the class's resource lookup, so a relative path is taken from this
		// class's package.
		URL url = this.getClass().getResource(PathToIcon);

		flowIcon = new ImageIcon(url);

	}

	/**
	 * This method initializes jPanelDelay
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanelDelay()
	{
		if (jPanelDelay == null)
		{
			jPanelDelay = new JPanel();
			// The nested getter returns the panel assigned just above, since the field is set by
			// then.
			jPanelDelay.setLayout(new BoxLayout(getJPanelDelay(), BoxLayout.Y_AXIS));
			jPanelDelay.setSize(new Dimension(84, 55));
			jPanelDelay.setPreferredSize(new Dimension(84, 55));
			jPanelDelay.setMinimumSize(new Dimension(84, 55));
			jPanelDelay.setBorder(BorderFactory.createTitledBorder(null, boxTitle, TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 10), null));
			jPanelDelay.add(getJComboBox(), null);
			// The combo must be built first, because getJTextField reads its selected item to pick
			// the starting value.
			jPanelDelay.add(getJPanel(), null);

			jPanelDelay.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent e)
				{
					trunckLengthTab.setJLabelFlowPicture(flowIcon);
				}

			});

		}
		return jPanelDelay;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBox()
	{
		if (jComboBox == null)
		{
			jComboBox = new JComboBox();

			Iterator<Map.Entry<String, Integer>> i = comboItems.entrySet().iterator();
			while (i.hasNext())
				jComboBox.addItem(i.next().getKey());

			jComboBox.setPreferredSize(new Dimension(80, 20));
			jComboBox.setMinimumSize(new Dimension(80, 20));
			jComboBox.setMaximumSize(new Dimension(80, 20));

			jComboBox.addItemListener(new ItemListener()
			{

				public void itemStateChanged(ItemEvent e)
				{
					String value = (String) jComboBox.getSelectedItem();

					// Switching back to "Custom" resets the field to 1, the value stored for it,
					// so a custom delay typed earlier is lost.
					jTextField.setValue(comboItems.get(value));

					if (value.compareTo("Custom") == 0)
					{
						jTextField.setEditable(true);
					}
					else
					{
						jTextField.setEditable(false);
					}

					// Setting the value already fires propertyChange when it changes, so the
					// distance may be computed twice per pick.
					trunckLengthTab.computeDistance();
				}

			});


		}
		return jComboBox;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jLabel = new JLabel();
			jLabel.setText("ns");
			jLabel.setFont(new Font("Dialog", Font.BOLD, 10));
			jPanel = new JPanel();
			jPanel.add(getJTextField(), null);
			jPanel.add(jLabel, null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextField()
	{
		if (jTextField == null)
		{
			jTextField = new JFormattedTextField();
			// Attached before the first setValue, so building the field already triggers one
			// computeDistance.
			jTextField.addPropertyChangeListener("value", this);
			jTextField.setPreferredSize(new Dimension(50, 20));
			String value = (String) jComboBox.getSelectedItem();

			jTextField.setValue(comboItems.get(value));

			if (value.compareTo("Custom") == 0)
			{
				jTextField.setEditable(true);
			}
			else
			{
				jTextField.setEditable(false);
			}

		}
		return jTextField;
	}

	public void put(String key, Integer value)
	{
		comboItems.put(key, value);
	}

	/**
	 * Parses the value through its string form, so a null value becomes "null" and throws
	 * NumberFormatException.
	 */
	public Integer getDelay()
	{
		return Integer.valueOf(jTextField.getValue() + "");
	}

	public void propertyChange(PropertyChangeEvent evt)
	{

		// Only value changes of this panel's own field recompute, because the listener is
		// registered for "value" alone.
		if (evt.getSource() == jTextField)
		{
			trunckLengthTab.computeDistance();
		}

	}

}
