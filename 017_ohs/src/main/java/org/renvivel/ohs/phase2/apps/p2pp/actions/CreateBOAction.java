package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintProperties;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Creates a new business object in the selected folder.
 */
public class CreateBOAction extends ActionSuperclass {
    /**
     * The device to create the new object in.
     */
    Media device_;
    /**
     * The FolderGridView containing the selected folder.
     */
    FolderGridView folderView_;

    /**
     * Constructor for the action.
     *
     * @param device     The device to create the new object in.
     * @param folderView Where to acquire the selected folder.
     */
    public CreateBOAction(Media device, FolderGridView folderView) {
        // The view is both the owner component and the source of the target folder and class.
        super(folderView, "New");
        device_ = device;
        folderView_ = folderView;
    }

    /**
     * Create a new object of the class displayed by the folder view.
     *
     * @param actionEvent Not used.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {

        // Make sure that the folder and the instrument package is
        // loaded
        try {
            Folder selectedFolder = folderView_.getFolder();
            // The new object's class is whatever the grid currently shows, not always an OB.
            Class classOfNew = folderView_.getDisplayedObjectClass();
            BusinessObject obj = null;

            // Without a folder there is nowhere to attach the object, so the action stops before
            // any instrument checks.
            if (selectedFolder == null) {
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                        new Object[]{"There is no selected folder.", "Where should the new object be created?"},
                        "Nothing selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Sort out the instrument package
            ObservingRun obsRun = selectedFolder.findObsRun();
            String instCode = obsRun.getInstCode();

            // With versioning on, the run's exact package version must be installed; otherwise any
            // installed version of the instrument is enough.
            if (AppConfig.getAppConfig().isIPVersioningEnabled()) {

                if (!InstrumentList.getInstance().instrumentExists(instCode, obsRun.getIPVersion())) {
                    JOptionPane.showMessageDialog(folderView_,
                            "Unable to create a new OB as the Instrument Package '"
                                    + instCode + " version " + obsRun.getIPVersion()
                                    + "' is not installed",
                            "Cannot create Observation Description",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            } else {
                if (!InstrumentList.getInstance().instrumentExists(instCode)) {
                    JOptionPane.showMessageDialog(folderView_,
                            "Instrument Package " + instCode + " not installed",
                            "Cannot create Observation Description",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            Persistence mgr = Persistence.getInstance();
            try {
                // Creates the object together with its registered children under the folder's node
                // on the given device.
                obj = mgr.createAndRegisterRecursive(device_, selectedFolder.getNode(), classOfNew);
                // Only OBs get default constraints; other classes keep their own construction
                // defaults.
                if (obj instanceof ObservationBlock) {
                    ConstraintProperties.setConstraintDefaults((ObservationBlock) obj);
                }
            } catch (NoSuchMethodException ee) {
                // Reflection failures are only printed, and no dialog tells the user nothing was
                // created.
                ee.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } catch (ObjectIOException e) {

            announceIOError(e);
        }
    }
}
