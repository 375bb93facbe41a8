/*
 * Asks the observer for a status, a QC grade and a free-text comment in a modal dialog. The caller
 * can preset the three values through the setters, shows the dialog, and once it is hidden reads
 * getUserChoice and then the getters. OK and Cancel record the choice and hide the dialog without
 * disposing it, so the same instance can be shown again. Status labels and status codes come from
 * two parallel arrays in QueueView.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.models.LimitedCharsModel;

public class CommentDialog extends JDialog
{


  private JLabel obsCommentsLabel = new JLabel("Observer comments");

  private JLabel statusLabel = new JLabel("Status");

  private JLabel qcGradeLabel = new JLabel("QC grade");


  /**
   * Shows QueueView.markLabels, while getStatus returns the entry at the same index in
   * QueueView.markStatus, so the two arrays must stay the same length and in the same order.
   */
  private JComboBox statusComboBox = new JComboBox(QueueView.markLabels);
 
  private JComboBox qcGradeComboBox;

  private JTextArea obsCommentsTextField = 
    new JTextArea(new LimitedCharsModel(), "", 5, 10);

  private JButton cancelButton_ = new JButton("Cancel");
  private JButton okButton_ = new JButton("OK");
  
  private JPanel contentPanel = new JPanel();

  /**
   * Starts as CANCEL_OPTION and changes only through the two buttons, so closing the window from
   * its frame keeps whatever value was last recorded.
   */
  private int returnValue_ = JOptionPane.CANCEL_OPTION;


  public CommentDialog()
  {
    // Passing a null owner cast to Frame picks the Frame constructor; the last argument true makes
    // the dialog modal, so showing it blocks until a button hides it.
    super((Frame)null, "Set Observer Parameters", true); 
    JPanel panel;
    Vector vec = new Vector();
    
    // A single-space entry comes first so the QC grade can be left unset, and getQcGrade then
    // returns " ".
    vec.addElement(new String(" "));
    for(int i = 0; i < CalibrationBlock.QC_GRADE_VALUES.length; i++) 
      vec.addElement(CalibrationBlock.QC_GRADE_VALUES[i]);
    qcGradeComboBox = new JComboBox(vec);

    
    panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    
    JScrollPane scrollPane = new JScrollPane(obsCommentsTextField);

    GridBagAdder.add(panel, statusLabel, 0, 0, 2, 1,
		     0, 0, 2, 10);
    GridBagAdder.add(panel, qcGradeLabel, 0, 1, 2, 1,
		     0, 0, 2, 10);
    GridBagAdder.add(panel, obsCommentsLabel, 0, 2, 2, 1,
		     0, 0, 2, 10);

    GridBagAdder.add(panel, statusComboBox, 2, 0, 2, 1,
		     1, 0, 2, 10);  
    
    GridBagAdder.add(panel, qcGradeComboBox, 2, 1, 2, 1,
		     1, 0, 2, 10);  
    
    GridBagAdder.add(panel, scrollPane, 2, 2, 2, 4,
		     1, 0, 1, 10);

    GridBagAdder.add(panel, okButton_, 0, 10, 1, 1,
                     0, 0, 1, 10);


    GridBagAdder.add(panel, cancelButton_, 3, 10, 1, 1,
                     0, 0, 3, 13);

    // add panel to dialog
                                           
    getContentPane().add(panel);

    // Both buttons only hide the dialog, which ends the modal wait in the caller and keeps the
    // field values readable.
    okButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        returnValue_ = JOptionPane.OK_OPTION;
        setVisible(false);
      }
    });

    cancelButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        returnValue_ = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
    });

    pack();
    
  }

  /**
   * Returns JOptionPane.OK_OPTION or CANCEL_OPTION, as recorded by the last button pressed.
   */
  public int getUserChoice()
  {
    return returnValue_;
  }

  
  /**
   * Hides or shows the QC label and combo box together; getQcGrade still returns the current
   * selection while they are hidden.
   */
  public void setQCVisible(boolean b)
  {
    qcGradeLabel.setVisible(b);
    qcGradeComboBox.setVisible(b);
  }

  /************* GETTERS AND SETTERS *************/

  public String getStatus()
  {
    // Maps the selected index to a status code, so the result is a markStatus entry, not the label
    // shown in the combo box.
    return QueueView.markStatus[statusComboBox.getSelectedIndex()];
  }

  public String getQcGrade()
  {
    return (String)qcGradeComboBox.getSelectedItem();
  }

  public String getObsComment()
  {
    // Falls back to a single space when the text area has no text object.
    if(obsCommentsTextField.getText() != null)
      return obsCommentsTextField.getText();
    else
      return " ";
  }

  public void setStatus(String status)
  {
    // Takes a label from markLabels, not a code from markStatus; in a non-editable combo box, an
    // item not in the list leaves the selection as it was.
    statusComboBox.setSelectedItem(status);
  }

  public void setQcGrade(String qc_grade)
  {
    qcGradeComboBox.setSelectedItem(qc_grade);
  }

  public void setObsComment(String obs_comment)
  {
    obsCommentsTextField.setText(obs_comment);
  }


}
