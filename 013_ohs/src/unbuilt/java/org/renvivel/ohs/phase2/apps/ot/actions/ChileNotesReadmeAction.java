/*
 * Shows the observatory notes kept in the readme of the observing run that owns the selected
 * block, lets the user edit them in a dialog, and writes them back to the phase 2 database. The
 * selected id drives the whole flow. It is resolved to a class, loaded as a calibration block, and
 * its observing run is used both to read the readme replicate and, as a table id, as the key for
 * the update. Lookup and I/O failures are reported through the shared error message helpers.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.phase2.apps.ot.gui.ReadmeNotesDialog;

/**
 * Action for viewing / editing the users notes for the Observatory.
 */
public class ChileNotesReadmeAction extends ActionSuperclass {
    /**
     * Gives the current selection and, cast to a Swing component, the frame that parents the
     * dialogs.
     */
    private ObjectContainer objectContainer_;

    /**
     * @param objectContainer a container of the business objects
     * @param name            the menu title for ChileNotesReadmeAction
     */
    public ChileNotesReadmeAction(ObjectContainer objectContainer, String name) {
        // The container must also be a JComponent, or this cast throws ClassCastException.
        super((JComponent) objectContainer, name);
        objectContainer_ = objectContainer;
    }


    public void actionPerformedImpl(ActionEvent ev) {
        // Parent for every dialog below, so the container is assumed to sit inside a JFrame.
        JFrame frm = (JFrame) objectContainer_.getTopLevelAncestor();
        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
        
        Long idVal = objectContainer_.getSelected();

        // An id of -1 is treated the same as null, meaning nothing is selected.
        if (idVal == null || idVal.longValue() == -1) {  // none selected
            JOptionPane.showMessageDialog(
                frm,
                new Object[] { "No OB Selected." },
                "No OB Selected",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The class to load is derived from the id alone.
        Class objType = Config.getCfg().getClassFromId(idVal);

        try {
            // The loaded object is cast to CalibrationBlock, and a ClassCastException from another
            // type is not caught here.
            CalibrationBlock cb =
                (CalibrationBlock) persistence.getBusObj(
                    Media.PHASE2_DB,
                    idVal,
                    objType);
                
            if (cb == null) { // none selected
                JOptionPane.showMessageDialog(
                    frm,
                    new Object[] { "No OB Selected." },
                    "No OB Selected",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }        
            
            ObservingRun obsRun = cb.getObsRun();

            //Read the readme information to String
            Readme readme = persistence.populateReadmeFileReplicate(Media.PHASE2_DB, obsRun);
            USDReadmeDatails usdReadmeFileDetails = readme.getUsdReadmeFileDetails();
            String observatoryNotes = usdReadmeFileDetails.getObservatoryNotes();

            ReadmeNotesDialog dlg = new ReadmeNotesDialog(frm);
            // When the stored notes are null, the dialog keeps whatever text it starts with.
            if (observatoryNotes != null) {
                dlg.setReadmeNotes(observatoryNotes);
            }
            dlg.show();

            // The text is read before the choice is checked because both branches below use it.
            String notes = dlg.getReadmeNotes();
            // On OK only non-empty text is written, so an emptied field leaves the stored notes as
            // they were.
            if (dlg.getUserChoice() == JOptionPane.OK_OPTION) {
                if (notes != null && notes.length() > 0) {
                    // The update is keyed by the observing run's id converted to a table id, not
                    // by the block id.
                    USDFileDBIO.updateObservatoryNotes(
                        notes,
                        Config.getCfg().uniqueToTableId(obsRun.getId()));
                }
            } else if (notes != null && !notes.equals(observatoryNotes)) {
                // For any other choice, text that differs from what was loaded triggers a
                // confirmation before saving; unchanged text is dropped. Null loaded notes with
                // non-null text count as changed.
                int n =
                    JOptionPane.showConfirmDialog(
                        frm,
                        "Readne Notes has been edited. Do you wish to save ?",
                        "Save",
                        JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION) {
                    USDFileDBIO.updateObservatoryNotes(
                        notes,
                        Config.getCfg().uniqueToTableId(obsRun.getId()));
                }
            }
        } catch (ObjectNotFoundException e) {
            ErrorMessages.announceNoObject(frm, e);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(frm, e);
        }
    }

}
