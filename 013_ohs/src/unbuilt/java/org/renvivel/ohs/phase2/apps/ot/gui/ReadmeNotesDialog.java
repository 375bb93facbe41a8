/*
 * Modal dialog that collects free-text notes and reports whether the user pressed Save or Cancel.
 * A caller may prefill the text with setReadmeNotes and then show the dialog. Because the dialog
 * is modal, showing it blocks until the dialog is hidden, after which the caller reads
 * getUserChoice and getReadmeNotes. Both buttons only record the choice and hide the dialog, so
 * the typed text is still readable afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;

public class ReadmeNotesDialog extends JDialog
{
  
  private JLabel readmeNotesLabel;
  
  private JTextArea notesTextArea;

  private JButton cancelButton_;

  private JButton saveButton_;

  private JPanel contentPanel;
  
  /**
   * Set to CANCEL_OPTION in the constructor and changed afterwards only by the two buttons.
   */
  private int returnValue_;
  
  public ReadmeNotesDialog(JFrame frm)
  {
    super(frm,"Readme Notes",true);
    readmeNotesLabel = new JLabel("Notes : ");
    // The text model caps the content at 1200 characters, and the area is sized to 10 rows by 100
    // columns.
    notesTextArea = new JTextArea(new LimitedCharsModel(1200),"",10,100);
    cancelButton_  = new JButton("Cancel");
    saveButton_ = new JButton("Save");
    contentPanel = new JPanel();
    returnValue_ = JOptionPane.CANCEL_OPTION;

    JPanel content = new JPanel();
    content.setLayout(new GridBagLayout());
    Container c = content;
    JScrollPane pane = new JScrollPane(notesTextArea);
    GridBagAdder.add(c,this.readmeNotesLabel,0,0,1,1,0,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
    GridBagAdder.add(c,pane,1,0,3,10,1,1,1,GridBagConstraints.NORTH);
    GridBagAdder.add(c,this.saveButton_,6,0,1,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.NORTH);
    GridBagAdder.add(c,this.cancelButton_,6,1,1,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.NORTH);
    getContentPane().add(c);
    
    
    saveButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        returnValue_ = JOptionPane.YES_OPTION;
        // Hiding rather than disposing lets the modal show call return while the typed notes
        // remain available.
        setVisible(false);
      }
    });
    
    cancelButton_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        returnValue_ = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
    });
    pack();
  }

  /** 
   * Return JOptionPane.YES_OPTION if the notes were saved,
   * otherwise JOptionPane.CANCEL_OPTION.
   */
  public int getUserChoice() {
    return returnValue_;
  }
  
  public String getReadmeNotes()
  {
    // Guards against a null text so that callers receive an empty string instead.
    if(notesTextArea.getText()!=null)
    return notesTextArea.getText();
    else return "";
  }

   public void setReadmeNotes(String comments)
  {
    notesTextArea.setText(comments);
  }


}
