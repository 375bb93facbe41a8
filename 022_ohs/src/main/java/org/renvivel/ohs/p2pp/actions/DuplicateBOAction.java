/*
 * Duplicates the business objects selected in a folder view, but only when the view shows
 * calibration blocks or observation blocks; for any other class the action does nothing. The work
 * runs through P2PPIncrementalActionAutomaton, which drives IncrementalDuplication one selected id
 * per step. Each step loads the original and deep-copies it into the medium and directory that the
 * persistence layer reports for that object. It then adjusts the copy: a calibration block gets a
 * unique name, and an observation block has its target and constraint set refreshed from its first
 * paramfile parameter.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Duplication of selected BOs.
 * 
 */

public class DuplicateBOAction extends ActionSuperclass {

    FolderGridView folderView_;

    /**
     * Constructor.
     * 
     * @param folderView
     *            The folder view holding the objects to be duplicated.
     */
    public DuplicateBOAction(FolderGridView folderView) {
        super(folderView, "Duplicate");
        folderView_ = folderView;
    }

    /**
     * Create a new duplicate of a selected BO in a folder.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {

        Folder folder = folderView_.getFolder();
        Class objClass = folderView_.getDisplayedObjectClass();
        Long[] allSelected = folderView_.getAllSelected();

        // An empty selection is refused before any automaton is started.
        if (allSelected.length == 0) {

            JOptionPane
                    .showMessageDialog(
                            folderView_.getTopLevelAncestor(),
                            new Object[] {
                                    "There are no selected observation blocks.",
                                    "Which objects should be duplicated?" },
                            "Nothing selected",
                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Class.equals matches only the exact class, so a view that displays a subclass of either
        // type does not qualify and nothing happens.
        if (objClass.equals(CalibrationBlock.class)
                || objClass.equals(ObservationBlock.class)) {

            // The view's top-level window is cast to MenuGroups to serve as the automaton's owner,
            // so this action relies on that window implementing MenuGroups.
            new P2PPIncrementalActionAutomaton(new IncrementalDuplication(
                    folder.getMedia(), folder.getNode(), objClass, allSelected),
                    (MenuGroups) folderView_.getTopLevelAncestor(),
                    "Duplicating...");
        }
    }

    /**
     * Internal class implementing IncrementalAction for duplication.
     */
    public class IncrementalDuplication implements IncrementalAction {

        /**
         * The persistence manager singleton, used to load, locate and deep-copy each object.
         */
        private Persistence objMgr_ = Persistence.getInstance();

        // An array of Longs or nulls, each element representing one object ID.
        private Long[] idLongs_;

        private Class objType_;

        private Media device_;

        private boolean deepCopy_;

        private DirectoryNode dir_;

        private boolean failedCopy_;

        /**
         * Constructor.
         * 
         * @param device
         *            Which data base to use.
         * @param dir
         *            The folder containing the objects.
         * @param objType
         *            The class of the objects to duplicate.
         * @param idLongs
         *            The object IDs to duplicate. Each Long may be null, in
         *            which case it is ignored.
         */
        public IncrementalDuplication(Media device, DirectoryNode dir,
                Class objType, Long[] idLongs) {
            device_ = device;
            dir_ = dir;
            objType_ = objType;
            idLongs_ = idLongs;
        }

        /**
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#getNumStepsRemaining(int)
         */
        public int getNumStepsRemaining(int currStep) {
            // Passes the id array and the current step to ObjUtils.howManyNotNull, which supplies
            // the remaining count.
            return ObjUtils.howManyNotNull(idLongs_, currStep);
        }

        /**
         * Do nothing.
         */
        public void startOfAction() {

        }

        /**
         * Do nothing.
         */
        public void endOfAction() {
        }

        /**
         * Duplicate the specified object.
         */
        public void performStep(int stepNum) {
            // A null id is skipped, so that step finishes without reading or writing anything.
            if (idLongs_[stepNum] != null) {
                doDuplication(idLongs_[stepNum].longValue());
            }
        }

        public void doDuplication(long id) {
            try {
                // The original is loaded using the class the view displays, not a class looked up
                // from the id.
                BusinessObject busObj = (BusinessObject) objMgr_.getBusObj(
                        device_, id, objType_);

                failedCopy_ = false;

                // The copy is placed on the medium and in the directory that the persistence
                // manager returns for the loaded object, not on device_ or in dir_ from the
                // constructor.
                Media mediaFor = objMgr_.getMediaFor(busObj);
                DirectoryNode dirFor = objMgr_.getDirectoryFor(busObj);
                BusinessObject copy = objMgr_.deepCopy(mediaFor, dirFor, busObj);

                if (copy instanceof CalibrationBlock) {

                    // Only calibration block copies are renamed here; this code does not rename
                    // observation block copies.
                    P2PP.makeNameUnique(copy);

                }

                // This check is separate from the one above, not an else branch.
                if (copy instanceof ObservationBlock) {
                    ObservationBlock block = (ObservationBlock) copy;
                    TemplateSignature templateSignature = null;

                    if ((templateSignature = block.getTemplateSignature()) != null) {
                        Parameter[] params = templateSignature.getParamList();

                        // Parameters are scanned in order, and only the first one whose type is
                        // paramfile is handled; the break after its two updates ends the scan.
                        for (int i = 0; i < params.length; i++) {
                            if (params[i].getType().equals("paramfile")) {

                                ParamFileParameter pfParam = (ParamFileParameter) params[i];

                                // A failure while updating the target is printed and shown in a
                                // dialog, and the constraint set update is still attempted
                                // afterwards.
                                try {

                                    block.getTarget().updateFromParamFileParameter(
                                            pfParam);

                                } catch (Exception e) {
                                    String dialog;
                                    String pname = pfParam.getParameterName();
                                    dialog = "Error while duplicating paramfile\n"
                                            + "attached to parameter " + pname
                                            + ":\n" + e.getMessage()
                                            + "\nTarget info was not updated.";

                                    System.out.println(dialog);

                                    JOptionPane.showMessageDialog(
                                            MainWindow.getPrincipalWindow(),
                                            dialog, "Error in paramfile",
                                            JOptionPane.ERROR_MESSAGE);
                                }

                                try {

                                    ConstraintSet constraints = block.getConstraintSet();
                                    // A missing constraint set ends the whole step here, after the
                                    // target update has already been applied to the copy.
                                    if (constraints == null) {
                                        return;
                                    }

                                    constraints.updateFromParamFileParameter(pfParam);

                                } catch (Exception e) {
                                    String dialog;
                                    String pname = pfParam.getParameterName();
                                    dialog = "Error while duplicating paramfile\n"
                                            + "attached to parameter "
                                            + pname
                                            + ":\n"
                                            + e.getMessage()
                                            + "\nConstraint Set info was not updated.";

                                    System.out.println(dialog);

                                    JOptionPane.showMessageDialog(
                                            MainWindow.getPrincipalWindow(),
                                            dialog, "Error in paramfile",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                                break;
                            }
                        }
                    }
                }

            } catch (ObjectNotFoundException odEx) {
                // A missing object or an I/O error is announced and ends only this step's work;
                // the exception does not propagate out of doDuplication.
                announceNoObject(odEx);
                return;
            } catch (ObjectIOException odEx) {
                announceIOError(odEx);
                return;
            }
        }
    }
}
