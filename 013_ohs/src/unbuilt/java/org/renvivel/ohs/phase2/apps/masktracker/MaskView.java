/*
 * Shows one Mask as a form: a single row of four columns, where each left column holds
 * right-aligned labels and the column beside it holds the matching DocView editors. setObject
 * binds each DocView to a named property of the current mask, so every field must exist before the
 * constructor's closing setObject call. The no-argument constructor leaves the form unbound, and
 * the one-argument constructor then binds the given mask. main opens the form in a frame with a
 * new Mask.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Mask;

public class MaskView
  extends JPanel
  implements PropertyChangeListener {

  /**
   * The mask whose properties the fields are bound to; null until one is set.
   */
  private Mask currentMask_;
  private DocView fieldMaskNAID_;
  private DocView fieldMaskId_;
  private DocView fieldMaskName_;
  private DocView fieldSlotNum_;
  private DocView fieldMaskStatus_;

  private JButton createButton_;
  private JButton saveButton_;

  public MaskView() {

    super();

    // GridLayout(1,0) places every added column in one row, each getting an equal share of the
    // width.
    setLayout(new GridLayout(1,0));

    JPanel col1Left = new JPanel(new GridLayout(0,1));
    JPanel col1Right = new JPanel(new GridLayout(0,1));
    JPanel col2Left = new JPanel(new GridLayout(0,1));
    JPanel col2Right = new JPanel(new GridLayout(0,1));
    add(col1Left);add(col1Right);add(col2Left);add(col2Right);
    JLabel lab;
    JTextField tf;
    lab = new JLabel("                        Mask NAID : "); lab.setHorizontalAlignment(SwingConstants.RIGHT); col1Left.add(lab);
    tf = new JTextField(); tf.setOpaque(false); fieldMaskNAID_ = new DocView(tf);
    col1Right.add(fieldMaskNAID_);

    lab = new JLabel("                        Mask Name : ");lab.setHorizontalAlignment(SwingConstants.RIGHT); col1Left.add(lab);
    tf = new JTextField(); tf.setOpaque(false); fieldMaskName_ = new DocView(tf);
    col1Right.add(fieldMaskName_);

    lab = new JLabel("Mask Status: ");lab.setHorizontalAlignment(SwingConstants.RIGHT); col1Left.add(lab);
    // The status choices come from keys() of Mask.getStatusValues().
    JComboBox cb = new JComboBox(Mask.getStatusValues().keys());
    cb.setOpaque(false); fieldMaskStatus_ = new DocView(cb);
    col1Right.add(fieldMaskStatus_);

    lab = new JLabel("Mask Id: ");lab.setHorizontalAlignment(SwingConstants.RIGHT); col2Left.add(lab);
    tf = new JTextField(); tf.setOpaque(false); fieldMaskId_ = new DocView(tf);
    col2Right.add(fieldMaskId_);

    lab = new JLabel("Slot number: ");lab.setHorizontalAlignment(SwingConstants.RIGHT); col2Left.add(lab);
    tf = new JTextField(); tf.setOpaque(false); fieldSlotNum_ = new DocView(tf);
    col2Right.add(fieldSlotNum_);

    // Since currentMask_ is still null here, this call returns at once and the fields stay
    // unbound.
    setObject((Mask)null);

  }

  public MaskView(Mask ob) {
    this();
    setObject(ob);
  }

  public BusinessObject getObject() {
    return currentMask_;
  }

  public void setObject(BusinessObject newValue) {
    setObject((Mask) newValue);
  }

  /**
   * Only the NAID, id and slot fields follow the panel's enabled state; the name and status fields
   * are left as they are.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    fieldMaskNAID_.setEnabled(enable);
    fieldMaskId_.setEnabled(enable);
    fieldSlotNum_.setEnabled(enable);

  }

  public void propertyChange(PropertyChangeEvent ev) {
    // With a mask set, the event is ignored; only the null case is logged.
    if (currentMask_ == null) {
      System.out.println("@@ ??? Property change for 'null' OB??: "+ev.getSource());
      return;
    }
  }

  public void setObject(Mask newMsk) {
    // Passing the current mask again returns early, so the bindings are not redone.
    if (newMsk == currentMask_)
      return;
    // Detaching from the old mask keeps it from notifying this panel after the swap.
    if (currentMask_ != null)
      currentMask_.removePropertyChangeListener(this);
    currentMask_ = newMsk;
    // For a null mask, currentMask_ is cleared but the fields are not rebound.
    if (currentMask_ != null) {

      fieldMaskNAID_.setObjectProperty(currentMask_, "MaskNAID");
      fieldMaskId_.setObjectProperty(currentMask_, "MaskId");
      fieldSlotNum_.setObjectProperty(currentMask_, "SlotNum");
      fieldMaskStatus_.setObjectProperty(currentMask_, "Status");
      fieldMaskName_.setObjectProperty(currentMask_, "Name");

    }
  }


  // Main method to test graphics

  static public void main( String[] args) {
    JFrame frm = new JFrame("Mask Test");
    MaskView mv = new MaskView();
    frm.setContentPane(mv);
    mv.setObject(new Mask());

    // Places the frame at x 300, y 400, 150 wide and 600 high.
    frm.setBounds(300, 400, 150, 600);
    frm.setVisible(true);
  }


}
