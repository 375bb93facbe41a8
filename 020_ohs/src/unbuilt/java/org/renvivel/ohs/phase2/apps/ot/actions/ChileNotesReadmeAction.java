/*
 * Lets the user view and edit the observatory notes of the selected OB's usage file.
 * actionPerformedImpl fetches that record through the phase 2 service and shows a notes dialog
 * seeded with the current notes. It writes the edited text back only when the user confirms. A
 * missing selection, a missing record or a service failure is reported to the user rather than
 * thrown.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.ReadmeNotesDialog;

/**
 * This class handles the 'Chile notes/README' menu item and displays the
 * relevant dialog.
 */

public class ChileNotesReadmeAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;
  private ObjectContainer objectContainer_;

  /**
   * The container is cast to JComponent for the superclass, so it must be a Swing component or
   * construction throws ClassCastException.
   */
  public ChileNotesReadmeAction(ObjectContainer objectContainer, String name) {
    super((JComponent) objectContainer, name);
    objectContainer_ = objectContainer;
  }


  public ChileNotesReadmeAction(ObjectContainer objectContainer, JFrame frame, String name) {
    super(frame, name);
    objectContainer_ = objectContainer;
  }


  public void actionPerformedImpl(ActionEvent ev) {
    JFrame frame = (JFrame) objectContainer_.getTopLevelAncestor();
    Integer obId = objectContainer_.getSelected();
    // A selection value of -1 is treated the same as no selection.
    if (obId != null && obId.intValue() != -1) {
      try {
        UsgFile usgFile = QueueManager.getObController().getPhase2Service().getUsgFile(obId);
        if (usgFile != null) {
          String observatoryNotes = usgFile.getParanalNotes();
          ReadmeNotesDialog dlg = new ReadmeNotesDialog(frame);
          if (observatoryNotes != null) {
            dlg.setReadmeNotes(observatoryNotes);
          }
          dlg.setVisible(true);
          String notes = dlg.getReadmeNotes();
          // Cancelling, or a null result, leaves the stored notes untouched and makes no update
          // call.
          if (dlg.getUserChoice() == JOptionPane.OK_OPTION && notes != null) {
            usgFile.setParanalNotes(notes);
            QueueManager.getObController().getPhase2Service().updateUsgFile(usgFile);
          }
        } else {
          ErrorMessages.announceWarn("No usg file for ob " + obId);
        }
      } catch (Exception e) {
        ErrorMessages.announceError(frame, "", e);
      }

    } else {
      ErrorMessages.announceError(frame, "No OB Selected.");
    }

  }

}
