/*
 * Modal dialog in which an observer enters a comment and picks a status and a QC grade. The caller
 * wires the OK button and reads the three values back through the getters, while Cancel just
 * disposes the dialog.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines a dialog for entry of comments and flags.
 * 
 */
public class CommentDialog extends JDialog{

  /**
   * The blank first entry is the no-grade choice that reset selects.
   */
  private final static String[] qcGradeValues = new String[] {" ", "A", "B", "C", "D", "E"};
  
  private JLabel obsCommentsLabel = new JLabel("Observer comments");
  private JLabel statusLabel = new JLabel("Status");
  private JLabel qcGradeLabel = new JLabel("QC grade");
  
  /**
   * Labels come from QueueView.markLabels, and getStatus maps the chosen index into
   * QueueView.markStatus, so the two arrays must stay in the same order.
   */
  private JComboBox statusComboBox = new JComboBox(QueueView.markLabels);
  private JComboBox qcGradeComboBox = new JComboBox(qcGradeValues);
  private JTextField obsCommentsTextField = new JTextField();
  private JButton cancelButton = new JButton("Cancel");
  /**
   * Public and given no listener here, so the owner attaches its own OK action.
   */
  public JButton okButton = new JButton("OK");

  private JPanel contentPanel = new JPanel();

   /**
   * Constructor for dialog allowing entry of comments.
   */
  public CommentDialog() {
    // No owner frame; being modal, the dialog blocks input to other windows while it is shown.
    super((Frame) null, "Set Observer Parameters", true);

    contentPanel = new JPanel();
    contentPanel.setLayout(new GridBagLayout());
    // Labels span columns 0-1 with no weight and inputs span columns 2-3 with weightx 1, so the
    // inputs take all extra width.
    GridBagAdder.add(contentPanel, obsCommentsLabel, 0, 0, 2, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, statusLabel, 0, 1, 2, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, qcGradeLabel, 0, 2, 2, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, obsCommentsTextField, 2, 0, 2, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, statusComboBox, 2, 1, 2, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, qcGradeComboBox, 2, 2, 2, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, okButton, 0, 3, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    // This weighted empty label fills the gap between OK and Cancel, keeping Cancel at the right
    // edge.
    GridBagAdder.add(contentPanel, new JLabel(), 1, 3, 2, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER);
    GridBagAdder.add(contentPanel, cancelButton, 3, 3, 1, 1, 0, 0, GridBagConstraints.VERTICAL, GridBagConstraints.EAST);

    getContentPane().add(contentPanel);
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    
    pack();
  }


  /**
   * reset the fields to their default values
   */
  public void reset() {
    obsCommentsTextField.setText("");
    statusComboBox.setSelectedIndex(0);
    qcGradeComboBox.setSelectedIndex(0);
  }
  
  /**
   * get the status field
   */
  public String getStatus() {
    int ndx = statusComboBox.getSelectedIndex();
    return QueueView.markStatus[ndx];
  }
  
  /**
   * get the qc grade field
   */
  public String getQcGrade() {
    return (String) qcGradeComboBox.getSelectedItem();
  }
  
  /**
   * get the observer's comments field.
   */
  public String getObsComment() {
  	// Falls back to a single space when the text is null.
  	if(obsCommentsTextField.getText() != null)
  	  return obsCommentsTextField.getText();
  	else
  	  return " ";
  }
    
}
