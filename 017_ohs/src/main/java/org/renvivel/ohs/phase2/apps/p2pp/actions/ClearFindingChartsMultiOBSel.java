package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;

/**
 * Clears finding charts on every OB selected in a container view, running one step per id through
 * an incremental automaton.
 */
public class ClearFindingChartsMultiOBSel extends ActionSuperclass {


    // This action belongs to the main window
    private ObjectContainer folderView_;

    // The action will open dialogs, so we will need the
    // frame
    private JFrame frm_;

    /**
     *  Constructor for the ClearFindingChartsMultiOBSel object
     *
     * @param view The view holding the selected OBs
     */
    public ClearFindingChartsMultiOBSel(ObjectContainer view) {
        // The view must be a JComponent for the superclass, and its top-level ancestor must be a
        // MenuGroups for the automaton below.
        super((JComponent) view, "Clear Finding Charts");
        folderView_ = view;
    }

    /**
     *  Clears the finding charts of all selected OBs.
     *
     * @param e Not used.
     */
    public void actionPerformedImpl(ActionEvent e) {
        folderView_.getSelected();
        ObjectManager.getObjectManager();

        // Are you sure?
        int answer = JOptionPane.showConfirmDialog(folderView_.getTopLevelAncestor(),
                "Are you sure you want to clear finding charts for these OB(s) ?",
                "Clear",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null);
        // Only Cancel or a closed dialog abort; any other answer proceeds.
        switch (answer) {
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return;
            case JOptionPane.YES_OPTION:
            default:
        }

        try {

            // Ids are read after confirmation, so the selection in force when the user answered is
            // used.
            Long[] ids = folderView_.getAllSelected();
            // The automaton is expected to drive the steps itself; the local reference is not used
            // afterwards.
            IncrementalActionAutomaton iaa =
                    new IncrementalActionAutomaton(new
                            IncrementalClear(Media.LOCAL, ids),
                            (MenuGroups) folderView_.getTopLevelAncestor(),
                            "Clearing...");

        } catch (ObjectIOException ie) {
            announceIOError(ie);
        } catch (ObjectNotFoundException oe) {
            announceNoObject(oe);
        }
    }

    /**
     * Clear the finding charts of a specified number of Observation Blocks.
     */
    public class IncrementalClear implements IncrementalAction {
        /**
         * Objects are read from the ObjectManager singleton captured when this helper is built.
         */
        private ObjectManager mMgr_ = ObjectManager.getObjectManager();
        /**
         * Indexed by logical time, so step n handles idLongs_[n]; null entries are skipped steps.
         */
        private Long idLongs_[];

        private Media device_;

        /**
         *  Constructor for the IncrementalClear object
         *
         * @param device The device holding the OBs
         * @param ids    The ids of the OBs
         */
        public IncrementalClear(Media device, Long ids[])
                throws ObjectNotFoundException, ObjectIOException {

            idLongs_ = ids;
            device_ = device;
        }

        /**
         *  Gets the numStepsRemaining attribute of the IncrementalClear object
         *
         * @return                   The numStepsRemaining value
         */
        public int getNumStepsRemaining(int logicalTime) {
            // If we roll a percentage system of logical time we need to
            // identify the number of things left this way.
            // Only non null items count......
            // Return the whole array size if logical time = 0
            return ObjUtils.howManyNotNull(idLongs_, logicalTime);
        }

        /**
         *  Clears the OB at the given step.
         */
        public void performStep(int logicalTime) {
            /*
             * We operate on the array of ids.
             * When we encounter a null we just skip it
             */
            if (idLongs_[logicalTime] != null) {
                // Null ids do nothing and are not counted by getNumStepsRemaining, so progress
                // stays consistent.
                doClear(idLongs_[logicalTime].longValue());
            }

        }

        public void startOfAction() {
        }

        public void endOfAction() {
        }

        /**
         * Clears the finding charts of one OB.
         *
         * @param id The id of the OB
         */
        public void doClear(long id) {
            try {
                // the object to be cleared.
                ObservationBlock ob = (ObservationBlock) mMgr_.getBusObj(device_, id, ObservationBlock.class);

                // Checked-in OBs are skipped silently, with no message to the user.
                if (ob.isCheckedIn()) {
                    // we do not clear finding charts in checked in OBs
                    return;
                }
                Vector vOG = new Vector();

                // do the clear
                ob.setFindingCharts(null);
            } catch (ObjectNotFoundException ex) {
                // A missing or unreadable OB is announced and the loop continues with the next id.
                announceNoObject(ex);
            } catch (ObjectIOException oe) {
                announceIOError(oe);
            }

        }
    }


}
