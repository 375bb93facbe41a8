package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;

/**
 * This action is responsible for editing an existing  User Support Group file
 * for a Observation Run.
 */
public class USGEditAction extends AbstractAction {
    /** Logger. */
    private static Logger stdlog_ = Logger.getLogger(USGEditAction.class);

    /** Parent component for error dialogs. */
    private JTable table_;
    /** Object container of the items from which the user can select an object. */
    private ObjectContainer objectContainer_;
    /**
     * Constructs the action for the given object container.
     *
     * @param objectContainer object container of the items from
     *                        which the user can select an object.
     */
    public USGEditAction(ObjectContainer objectContainer) {
        super("Edit User Support File");
        objectContainer_ = objectContainer;
    }
    /**
     * Opens the User Support file of the selected block's observing run for editing.
     */
    private void editUSGFile() {
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();

            Long idVal = objectContainer_.getSelected();

            // Both a null id and -1 are treated as no selection, so the database lookup below runs
            // only for a real id.
            if (idVal == null || idVal.longValue() == -1) {
                JOptionPane.showMessageDialog(
                    objectContainer_.getTopLevelAncestor(),
                    new Object[] { "No OB Selected." }, "No OB Selected",
                    JOptionPane.ERROR_MESSAGE);

                return;
            }

            // The class is resolved from the id itself, and the cast on the next line expects it
            // to be a CalibrationBlock or a subclass of it.
            Class objType = Config.getCfg().getClassFromId(idVal);
            CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.PHASE2_DB,idVal, objType);

            // A block that cannot be loaded is reported with the same message as an empty
            // selection.
            if (cb == null) {
                JOptionPane.showMessageDialog(
                    objectContainer_.getTopLevelAncestor(),
                    new Object[] { "No OB Selected." }, "No OB Selected",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            OHSPersistence persistence =  (OHSPersistence) OHSPersistence.getObjectManager();
            ObservingRun obsRun = cb.getObsRun();
            // The file is keyed by the observing run's id, not the block's. When no details come
            // back, no view is opened and no message is shown.
            USDReadmeDatails usdDetails = USDFileDBIO.read(obsRun.getId());
            if (usdDetails != null) {
                // The view comes from getInstance and is initialised again with this run on every
                // edit.
                USDEditView usgEditView = USDEditView.getInstance();
                usgEditView.init(obsRun, usdDetails);
            }
        } catch (ObjectIOException ex) { //dbase error, eventually spit out dialog box
            ErrorMessages.announceIOError(table_, ex);
        } catch (ObjectNotFoundException ex) { //couldn't find the object
            ErrorMessages.announceNoObject(table_, ex);
        }
    }


    /**
     * Edits the User Support file of the selected object.
     *
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
        editUSGFile();
    }
}
