package org.renvivel.ohs.masktracker;

import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.gui.docview.DocView;

/**
 * View/controller for a Mask Properties.
 */
public class MaskView extends JPanel implements PropertyChangeListener {

  private Mask currentMask_;
  private DocView fieldOBId_;
  private DocView fieldTSIndex_;
  private DocView fieldParamIndex_;
  private JButton createButton_;
  private JButton saveButton_;

  private DocView fieldMaskNAID_;
  private DocView fieldMaskId_;
  private DocView fieldSlotNum_;

  /**
   * Mask view
   */
  public MaskView() {
    // Four columns: labels and read-only OB fields on the left, then labels and mask fields on the
    // right.
    this.setLayout(new GridLayout(1, 0));
    JPanel sp0 = new JPanel(new GridLayout(0, 1));
    JPanel sp1 = new JPanel(new GridLayout(0, 1));
    JPanel sp2 = new JPanel(new GridLayout(0, 1));
    JPanel sp3 = new JPanel(new GridLayout(0, 1));

    add(sp0);
    add(sp1);
    add(sp2);
    add(sp3);
    
    // OB fields
    JLabel obIdLabel = new JLabel("OB Id: ");
    obIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp0.add(obIdLabel);
    JTextComponent obIdText = new JTextField();
    obIdText.setEditable(false);
    obIdText.setOpaque(false);
    fieldOBId_ = new DocView(obIdText);
    sp1.add(fieldOBId_);

    JLabel tsIdLabel = new JLabel("TS Id: ");
    tsIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp0.add(tsIdLabel);
    JTextComponent tsIdText = new JTextField();
    tsIdText.setEditable(false);
    tsIdText.setOpaque(false);
    fieldTSIndex_ = new DocView(tsIdText);
    sp1.add(fieldTSIndex_);

    JLabel paramIdLabel = new JLabel("Param Id: ");
    paramIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp0.add(paramIdLabel);
    JTextComponent paramIdText = new JTextField();
    paramIdText.setEditable(false);
    paramIdText.setOpaque(false);
    fieldParamIndex_ = new DocView(paramIdText);
    sp1.add(fieldParamIndex_);
    
    JLabel maskNaidLabel = new JLabel("                        Mask NAID : ");
    maskNaidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp2.add(maskNaidLabel);
    JTextComponent maskNaidText = new JTextField();
    maskNaidText.setOpaque(false);
    maskNaidText.setEditable(false);
    fieldMaskNAID_ = new DocView(maskNaidText);
    sp3.add(fieldMaskNAID_);

    JLabel maskIdLabel = new JLabel("Mask Id: ");
    maskIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp2.add(maskIdLabel);
    JTextComponent maskIdText = new JTextField();
    maskIdText.setOpaque(false);
    fieldMaskId_ = new DocView(maskIdText);
    sp3.add(fieldMaskId_);    

    JLabel slotNumLabel = new JLabel("Slot number: ");
    slotNumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sp2.add(slotNumLabel);
    JTextComponent slotNumText = new JTextField();
    slotNumText.setOpaque(false);
    fieldSlotNum_ = new DocView(slotNumText);
    sp3.add(fieldSlotNum_);

    // start with no mask shown
    setObject((Mask) null);
  }

  /**
   * @param ob Create the view, and the object is also initialized with arg.
   */
  public MaskView(Mask ob) {
    this();
    setObject(ob);
  }

  /**
   * Return the current subject of the view
   */
  public BusinessObject getObject() {
    return (BusinessObject) currentMask_;
  }

  /**
   * Selects given subject (a Mask) to be the current one of the view.
   * @param subject the mask to show
   */
  public void setObject(BusinessObject subject) {
    setObject((Mask) subject);
  }

  /**
   * Enable/disable the editable mask fields
   */
  public void setEnabled(boolean b) {
    // Only the mask fields follow b. The OB, TS and Param fields are disabled again on every
    // setObject.
    super.setEnabled(b);

    fieldMaskNAID_.setEnabled(b);
    fieldMaskId_.setEnabled(b);
    fieldSlotNum_.setEnabled(b);
  }

  /**
   * Property change listener; only reports changes arriving while no mask is shown.
   */
  public void propertyChange(PropertyChangeEvent event) {
    // For a non-null mask the event is ignored, because the DocView fields are bound to the
    // properties directly.
    if (currentMask_ == null) {
      System.out.println("@@ ??? Property change for 'null' OB??: "
        + event.getSource());
      return;
    }
  }

  /**
   * Selects the mask to show.
   * @param nextOB the mask for this view
   */
  public void setObject(Mask nextOB) {
    // do nothing if Mask isn't changed
    if (nextOB == currentMask_) {
      return;
    }

    // Detaches from the previous mask. No listener is added to the new one here.
    if (currentMask_ != null) {
      currentMask_.removePropertyChangeListener(this);
    }

    currentMask_ = nextOB;

    fieldOBId_.setEnabled(false);
    fieldOBId_.setObjectProperty(currentMask_, "OBId");
    fieldTSIndex_.setEnabled(false);
    fieldTSIndex_.setObjectProperty(currentMask_, "TSIndex");
    fieldParamIndex_.setEnabled(false);
    fieldParamIndex_.setObjectProperty(currentMask_, "ParamIndex");
    fieldMaskNAID_.setObjectProperty(currentMask_, "MaskNAID");
    fieldMaskId_.setObjectProperty(currentMask_, "MaskId");
    fieldSlotNum_.setObjectProperty(currentMask_, "SlotNum");
    
  }

  /**
   * Main method for testing basic functionality.
   * @param args command line arguments are ignored
   */
  public static void main(String[] args) {

    final javax.swing.JFrame frame = new JFrame("Mask Test");
    MaskView panel = new MaskView();
    frame.setContentPane(panel);
    Mask mask = new Mask();
    panel.setObject(mask);
    frame.setBounds(300, 400, 150, 600);
    frame.setVisible(true);
  }
}
