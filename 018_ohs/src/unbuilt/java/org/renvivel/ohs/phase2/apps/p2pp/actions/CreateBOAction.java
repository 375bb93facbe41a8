/*
 * Creates a new business object, of the class the folder view is displaying, inside that view's
 * folder. The folder must be set, and the instrument package named by the folder's observing run
 * must be installed. If app config enables versioning, the run's IP version must also match an
 * installed package. Only then is the object created and registered on the device under the
 * folder's node, with I/O failures reported through the superclass.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Creates a new BusinessObject in the selected folder.
 */


public class CreateBOAction extends ActionSuperclass {
    
    /**
     * Storage device on which the new object is created.
     */
    Media device_;
    /**
     * Source of the target folder and of the class to instantiate.
     */
    FolderGridView folderView_;

    public CreateBOAction(Media device, FolderGridView folderView) {
        super(folderView, "New");
        device_ = device;
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent ae) {
        try {
            Folder f = folderView_.getFolder();
            // The class of objects currently listed in the view decides what kind of object is
            // created.
            Class bosubclass = folderView_.getDisplayedObjectClass();
            if (f == null) {
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                    new Object[]{"There is no selected folder.", "Where should the new object be created?"}, 
                    "Nothing selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The observing run found from the folder supplies the instrument code, and the
            // version checked below.
            ObservingRun or = f.findObsRun();
            or.getInstCode();
            
            // With versioning on, both code and IP version must match an installed package;
            // otherwise the code alone is checked.
            if (AppConfig.getAppConfig().isIPVersioningEnabled()) {
                if (!InstrumentList.getInstance().instrumentExists(or.getInstCode(), or.getIPVersion())) {
                    // Unable to create an OB as the Instrument Package ... version is not installed
                    JOptionPane.showMessageDialog(folderView_, "Unable to create a new OB as the Instrument Package '" + or.getInstCode() +
                        " version " + or.getIPVersion() + "' is not installed", "Cannot create Observation Description",
                        JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } else {
                if (!InstrumentList.getInstance().instrumentExists(or.getInstCode())) {
                    JOptionPane.showMessageDialog(folderView_, "Instrument Package " + or.getInstCode() +
                        " not installed", "Cannot create Observation Description", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            
            Persistence.getInstance();
            // Creates the object and registers it, with whatever it contains, under the folder's
            // directory node on the device.
            Object bo = Config.getCfg().createAndRegisterRecursive(device_, f.getNode(), bosubclass);
            if (bo instanceof CalibrationBlock) {
                ((CalibrationBlock)bo).getOd();
            }
        } catch (ObjectIOException ex) {
            // Covers failures from the run lookup as well as from creation.
            announceIOError(ex);
        }
    }
}
