/*
 * Shows a modal dialog where the user edits free-text notes and then presses Save or Cancel. The
 * caller fills the text with setReadmeNotes, makes the dialog visible (the call blocks because the
 * dialog is modal), and afterwards reads getUserChoice and getReadmeNotes. Both buttons only
 * record the choice and hide the dialog, so the text can still be read after it closes.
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

/**
 * 
 * This dialog class allows the user to enter notes into a <code>JTextArea</code>. 
 * 
 */
public class ReadmeNotesDialog extends JDialog
{
  private static final long serialVersionUID = 1L;
  private JLabel           readmeNotesLabel  = new JLabel("Notes : ");
  /**
   * Backed by a LimitedCharsModel built with 1200, and given 10 rows by 100 columns for its
   * preferred size.
   */
  private JTextArea        notesTextArea     = new JTextArea(new LimitedCharsModel(1200), "", 10, 100);
  private JButton          cancelButton_     = new JButton("Cancel");
  private JButton          saveButton_       = new JButton("Save");
  /**
   * Starts as CANCEL_OPTION, so getUserChoice reports a cancel until Save is pressed.
   */
  private int              returnValue_      = JOptionPane.CANCEL_OPTION;

  /**
   * Creates a new <code>ReadmeNotesDialog</code> instance.
   */
  public ReadmeNotesDialog(JFrame frm)
  {
    // The third argument makes the dialog modal, so setVisible(true) does not return until a
    // button hides it.
    super(frm, "Readme Notes", true);
    JPanel content = new JPanel();
    content.setLayout(new GridBagLayout());
    Container c = (Container) content;
    JScrollPane pane = new JScrollPane(notesTextArea);
    GridBagAdder.add(c, readmeNotesLabel, 0, 0, 1, 1, 0, 0,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
    GridBagAdder.add(c, pane, 1, 0, 3, 10, 1, 1,
        GridBagConstraints.BOTH, GridBagConstraints.NORTH);
    GridBagAdder.add(c, saveButton_, 6, 0, 1, 1, 0, 0,
        GridBagConstraints.BOTH, GridBagConstraints.NORTH);
    GridBagAdder.add(c, cancelButton_, 6, 1, 1, 1, 0, 0,
        GridBagConstraints.BOTH, GridBagConstraints.NORTH);
    getContentPane().add(c);

    saveButton_.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        returnValue_ = JOptionPane.OK_OPTION;
        // Hiding rather than disposing keeps the components, and the typed text, readable through
        // getReadmeNotes.
        setVisible(false);
      }
    });
    cancelButton_.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        returnValue_ = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
    });
    // Sizes the dialog from the preferred sizes of its components, including the 10 by 100 text
    // area inside the scroll pane.
    pack();
  }

  /**
   * Return user choice.
   * 
   * @return int.
   */
  public int getUserChoice()
  {
    return returnValue_;
  }

  /**
   * Get readme notes.
   * 
   * @return String.
   */
  public String getReadmeNotes()
  {
    // Returns an empty string instead of null when the text area reports no text.
    if (notesTextArea.getText() != null)
      return notesTextArea.getText();
    else
      return "";
  }

  /**
   * Sets readme notes.
   * 
   * @param comments
   */
  public void setReadmeNotes(String comments)
  {
    notesTextArea.setText(comments);
  }

}
