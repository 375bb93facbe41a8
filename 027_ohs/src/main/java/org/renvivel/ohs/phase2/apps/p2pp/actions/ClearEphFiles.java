/*
 * Asks for confirmation, then hands the ids selected in the grid to an IncrementalActionAutomaton
 * together with an IncrementalClear. IncrementalClear's steps index the id array by counter. Each
 * step loads the OB from local media through the ObjectManager and sets its ephemeris file to
 * null, skipping checked-in OBs. Load errors are caught inside the step, so performStep itself
 * never throws them.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;

/**
 * Removes the ephemeris file of every OB selected in the grid (the counterpart of AttachEphFile).
 * Checked-in OBs are left unchanged.
 */
public class ClearEphFiles extends ActionSuperclass {

    private FolderGridView folderGridView_;

    public ClearEphFiles(FolderGridView folderGridView) {
        super(folderGridView, "Clear Ephemeris Files");
        folderGridView_ = folderGridView;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {
        int answer = JOptionPane.showConfirmDialog(folderGridView_.getTopLevelAncestor(),
                "Are you sure you want to clear the ephemeris files of these OB(s) ?",
                "Clear", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Cancel or closing the dialog returns before any OB is touched.
        if (answer != JOptionPane.OK_OPTION)
            return;

        // Entries may be null; both getNumStepsRemaining and performStep skip them.
        Long[] idLongs = folderGridView_.getAllSelected();
        // The automaton is not kept in a field, and the top-level window is cast to JFrame, so the
        // grid must sit in a JFrame or the cast throws.
        new IncrementalActionAutomaton(new IncrementalClear(Media.LOCAL, idLongs),
                (JFrame) folderGridView_.getTopLevelAncestor(), "Clearing...");
    }

    public class IncrementalClear implements IncrementalAction {
        /**
         * Fetched once, when the IncrementalClear is created.
         */
        private ObjectManager mMgr_ = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private Media device_;

        public IncrementalClear(Media device, Long[] idLongs) {
            device_ = device;
            idLongs_ = idLongs;
        }

        @Override
        public int getNumStepsRemaining(int counter) {
            // The count starts at the current counter, so it shrinks as the steps move through the
            // array.
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        @Override
        public void performStep(int counter) {
            // A null slot makes this step do nothing.
            if (idLongs_[counter] != null)
                doClear(idLongs_[counter].longValue());
        }

        @Override
        public void startOfAction() {
        }

        @Override
        public void endOfAction() {
        }

        public void doClear(long id) {
            try {
                ObservationBlock ob = (ObservationBlock) mMgr_.getBusObj(device_, id, ObservationBlock.class);
                // Checked-in OBs are skipped silently, with no message to the user.
                if (ob.isCheckedIn())
                    return;
                ob.setEphemerisFile(null);
            } catch (ObjectNotFoundException e) {
                // Errors for one OB are reported and swallowed, so the step returns normally and
                // the following ids can still be processed.
                announceNoObject(e);
            } catch (ObjectIOException e) {
                announceIOError(e);
            }
        }
    }
}
