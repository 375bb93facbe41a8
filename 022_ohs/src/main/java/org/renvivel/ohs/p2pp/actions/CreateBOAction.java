package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Creation of a new BO.
 * 
 */
public class CreateBOAction extends ActionSuperclass {

    Media device_;

    FolderGridView folderView_;

    /**
     * Constructor.
     * 
     * @param device
     *            The storage medium in which the new object is created.
     * @param folderView
     *            The folder view in which the new business object should be
     *            created.
     */
    public CreateBOAction(Media device, FolderGridView folderView) {
        super(folderView, "New");
        device_ = device;
        folderView_ = folderView;
    }

    /**
     * Create a new empty BO in a folder.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        // Nothing is created without a selected folder and an installed instrument package for the
        // folder's observing run; in both cases a dialog is shown and the action returns.
        try {
            Folder folder = folderView_.getFolder();
            Class objClass = folderView_.getDisplayedObjectClass();

            CalibrationBlock blockD = null;
            if (folder == null) {
                JOptionPane
                        .showMessageDialog(
                                folderView_.getTopLevelAncestor(),
                                new Object[] {
                                        "There is no selected folder.",
                                        "Where should the new object be created?" },
                                "Nothing selected",
                                JOptionPane.ERROR_MESSAGE);
                return;
            }
            ObservingRun run = folder.findObsRun();

            run.getInstCode();
            if (!InstrumentList.getInstance().instrumentExists(run.getInstCode())) {
                JOptionPane.showMessageDialog(folderView_,
                        "Instrument Package " + run.getInstCode()
                                + " not installed",
                        "Cannot create Observation Description",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            Persistence.getInstance();
            // The new object is created and registered under the folder's node on device_, with
            // the class the view displays. The result is cast to CalibrationBlock only when it
            // is one.
            Object created = Config.getCfg().createAndRegisterRecursive(
                    device_, folder.getNode(), objClass);
            if (created instanceof CalibrationBlock) {
                blockD = (CalibrationBlock) created;
                blockD.getOd();
            }

        } catch (ObjectIOException odEx) {
            // On an I/O failure the error is reported and nothing further happens.
            announceIOError(odEx);
            return;
        }
    }
}
