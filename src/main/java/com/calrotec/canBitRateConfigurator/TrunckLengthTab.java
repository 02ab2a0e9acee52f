/*
 * Builds a Swing view that estimates the longest usable CAN bus from a bit rate, a sampling point
 * and seven propagation delays. The content pane is built lazily on first request. It holds a
 * flow-chart picture panel, a row of seven DelayPanel instances (each given a reference to this
 * object) and a result label. When not run as an applet, starting delay values are read from an
 * XML properties file and handed to the matching panel. computeDistance does nothing until the
 * content pane exists, and the setters only store values, so callers must call computeDistance
 * afterwards to refresh the label.
 */
package com.calrotec.canBitRateConfigurator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TrunckLengthTab {

    /**
     * When true, can.xml is never read and the delay panels keep whatever values they start with.
     */
    private boolean applet = true;

    private JFrame   jFrame       = null;

    private JPanel   jContentPane = null;

    private JPanel   jPanelData   = null;

    private JPanel   jPanelPicture   = null;

    /**
     * Static, so all instances share one label; each new picture panel replaces it, and
     * setJLabelFlowPicture acts on whichever label was created last.
     */
    private static JLabel jLabelFlowPicture = null;  //  @jve:decl-index=0:visual-constraint="744,57"

    private Label labelResult = null;

    /**
     * In kbps, since computeDistance divides 1000000 by it to get the bit time in ns; -1 until
     * setBitRate is called.
     */
    private float bitRate = -1;

   /**
    * A percentage of the bit time; computeDistance multiplies by it and then divides by 100.
    */
   private float samplingPoint = -1;

    private DelayPanel delayPanel1 = null;

    private DelayPanel delayPanel2 = null;

    private DelayPanel delayPanel3 = null;

    private DelayPanel delayPanel4 = null;

    private DelayPanel delayPanel5 = null;

    private DelayPanel delayPanel6 = null;

    private DelayPanel delayPanel7 = null;

    /**
     * Becomes true only once the delay panels and result label exist, so computeDistance cannot
     * reach null fields through an earlier call.
     */
    private boolean init = false;

    private Label label1 = null;

    /**
     * Builds and shows the frame once; closing the window ends the whole JVM through System.exit.
     */
    private JFrame getJFrame() {
       if (jFrame == null) {
          jFrame = new JFrame();
          jFrame.setSize(new Dimension(600, 394));
          jFrame.setContentPane(getJContentPaneTrunckLengthTab());
          jFrame.setVisible(true);
          jFrame.addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) {
                jFrame.setVisible(false);
                jFrame.dispose();
                System.exit(0);
             }
          });
       }
       return jFrame;
    }

    public JPanel getJContentPaneTrunckLengthTab() {
       if (jContentPane == null) {
          labelResult = new Label();
          labelResult.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          labelResult.setMaximumSize(new Dimension(100, 20));
          labelResult.setMinimumSize(new Dimension(100, 20));
          labelResult.setFont(new Font("Dialog", Font.BOLD, 14));
          jContentPane = new JPanel();
          // jContentPane is already assigned here, so this nested call returns the new panel at
          // once instead of recursing.
          jContentPane.setLayout(new BoxLayout(getJContentPaneTrunckLengthTab(), BoxLayout.Y_AXIS));
          jContentPane.setMaximumSize(new Dimension(610, 200));
          jContentPane.add(getJPanelPicture(), null);
          jContentPane.add(getJPanelComboSelection(), null);
          jContentPane.add(labelResult, null);
          // Set only after every child is added; the following computeDistance call fills the
          // result label for the first time.
          init = true;
          this.computeDistance();
       }
       return jContentPane;
    }

    /**
     * This method initializes jPanelData
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelComboSelection() {
       if (jPanelData == null) {
          jPanelData = new JPanel();
          // As with the content pane, jPanelData is assigned first, so this nested call returns it
          // rather than recursing.
          jPanelData.setLayout(new BoxLayout(getJPanelComboSelection(), BoxLayout.X_AXIS));
          jPanelData.setBorder(BorderFactory.createTitledBorder(null,
                "Propagation Delays", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
          jPanelData.setMinimumSize(new Dimension(600, 100));
          jPanelData.setPreferredSize(new Dimension(600, 100));
          jPanelData.setMaximumSize(new Dimension(600, 100));
          // Panels run in signal order from one controller to the other; computeDistance treats
          // panel 4 as the cable and sums the other six.
          delayPanel1 = new DelayPanel("CAN controler", this, "/images/icon01.gif");
          delayPanel2 = new DelayPanel("Transceiver", this, "/images/icon02.gif");
          delayPanel3 = new DelayPanel("Optoisolator", this, "/images/icon03.gif");
          delayPanel4 = new DelayPanel("Cable", this, "/images/icon04.gif");
          delayPanel5 = new DelayPanel("Optoisolator", this, "/images/icon05.gif");
          delayPanel6 = new DelayPanel("Transceiver", this, "/images/icon06.gif");
          delayPanel7 = new DelayPanel("CAN controler", this, "/images/icon07.gif");
          Properties props = new Properties();
          // If the file is missing or malformed the exception is only printed and props stays
          // empty, so the loop below adds nothing.
          if (!applet) {
             File f = new File("can.xml");

             try {
                FileInputStream fi = new FileInputStream(f);
                try {
                   props.loadFromXML(fi);
                } catch (InvalidPropertiesFormatException e) {
                   e.printStackTrace();
                } catch (IOException e) {
                   e.printStackTrace();
                }
             } catch (FileNotFoundException e) {
                e.printStackTrace();
             }
             Enumeration<String> names = (Enumeration<String>) props.propertyNames();
             
             // keys have the form "<panel index>.<name>"
             while (names.hasMoreElements()) {
                String name = names.nextElement();
                // Only the first character is the index and the name starts after the separator at
                // position 1, so key 4.abc gives index 4 and name abc. Indexes outside 1 to 7
                // match no case and are skipped; a non-digit first character or a non-integer
                // value throws NumberFormatException.
                int index = Integer.parseInt("" + name.charAt(0));
                String delayName = name.substring(2);
                String delay = props.getProperty(name);
                switch (index){
                case 1: delayPanel1.put(delayName, Integer.valueOf(delay));
                break;
                case 2: delayPanel2.put(delayName, Integer.valueOf(delay));
                break;
                case 3: delayPanel3.put(delayName, Integer.valueOf(delay));
                break;
                case 4: delayPanel4.put(delayName, Integer.valueOf(delay));
                break;
                case 5: delayPanel5.put(delayName, Integer.valueOf(delay));
                break;
                case 6: delayPanel6.put(delayName, Integer.valueOf(delay));
                break;
                case 7: delayPanel7.put(delayName, Integer.valueOf(delay));
                break;
                }
             }
          }

          jPanelData.add(delayPanel1.getJPanelDelay(), null);
          jPanelData.add(delayPanel2.getJPanelDelay(), null);
          jPanelData.add(delayPanel3.getJPanelDelay(), null);
          jPanelData.add(delayPanel4.getJPanelDelay(), null);
          jPanelData.add(delayPanel5.getJPanelDelay(), null);
          jPanelData.add(delayPanel6.getJPanelDelay(), null);
          jPanelData.add(delayPanel7.getJPanelDelay(), null);
       }
       return jPanelData;
    }

    /**
     * This method initializes jPanelPicture
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelPicture() {
       if (jPanelPicture == null) {
          jLabelFlowPicture = new JLabel();
          jLabelFlowPicture.setText("");
          // Loaded from the class path as a blank starting image; setJLabelFlowPicture swaps the
          // icon later.
          URL imageURL = this.getClass().getResource("/images/empty.gif");
          jLabelFlowPicture.setIcon(new ImageIcon(imageURL));
          jPanelPicture = new JPanel();
          jPanelPicture.setBorder(BorderFactory.createTitledBorder(null,
                "Flow Chart", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
          jPanelPicture.setMaximumSize(new Dimension(600, 140));
          jPanelPicture.setMinimumSize(new Dimension(600, 140));
          jPanelPicture.setPreferredSize(new Dimension(600, 140));
          jPanelPicture.add(jLabelFlowPicture, null);
       }
       return jPanelPicture;
    }

    public void computeDistance() {
       if (!init)
          return;
       // sum of all delays except the cable
       float minimumDelay = delayPanel1.getDelay() + delayPanel2.getDelay()
             + delayPanel3.getDelay() + delayPanel5.getDelay()
             + delayPanel6.getDelay() + delayPanel7.getDelay();

       // find bus length; the bit time in ns is 1000000 / bitRate (kbps)
       float distance = (( 1000000 / bitRate * samplingPoint) / 100 - 2 * minimumDelay) / (delayPanel4
             .getDelay() * 2);
       // A non-positive result means the fixed delays alone use up the time before the sampling
       // point, so no cable length fits.
       if (distance <= 0) {
          labelResult.setForeground(new Color(255, 0, 0));
          labelResult.setText("Not Applicable");
       } else {
          String result = " " + distance + " meters";
          labelResult.setText(result);
          labelResult.setForeground(new Color(51, 51, 51));
       }
    }

    /**
     * Only stores the mode; no component is built until getJContentPaneTrunckLengthTab is first
     * called.
     */
    public TrunckLengthTab(boolean applet) {
       this.applet = applet;
    }
    
    public float getBitRate() {
       return bitRate;
    }

    /**
     * Does not recompute; call computeDistance afterwards to update the label.
     */
    public void setBitRate(float bitRate) {
       this.bitRate = bitRate;
    }

    public void setSamplingPoint(float samplingPoint) {
       this.samplingPoint = samplingPoint;
    }
    
    /**
     * The label exists only after getJPanelPicture has run, which getJContentPaneTrunckLengthTab
     * does first.
     */
    public void setJLabelFlowPicture(ImageIcon i) {
       jLabelFlowPicture.setIcon(i);
    }

}  //  @jve:decl-index=0:visual-constraint="10,10"
