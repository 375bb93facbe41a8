package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Descibes one of the items in the 'File' menu: Delete.
 * 
 * 
 */

public class DeleteBOAction extends ActionSuperclass {
    private static Category stdlog_ = Category.getInstance(DeleteBOAction.class);

    /**
     * The number of selected objects above which the confirmation shows only
     * their count instead of listing their names.
     */
    private final static int DELETION_THRESHOLD = 5;

    Media device_;

    ObjectContainer folderView_;

    /**
     * Constructor.
     * 
     * @param device
     *            Defines which medium should be used for persistent storage
     *            (e.g. in a database or in an XML file).
     * @param folderView
     *            The view holding the selected objects; error messages are
     *            displayed in its window.
     */
    public DeleteBOAction(Media device, ObjectContainer folderView) {
        super((JComponent) folderView, "Delete");
        device_ = device;
        folderView_ = folderView;
    }

    /**
     * Delete the BO from the data base.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        Long[] allSelected = folderView_.getAllSelected();
        // Here the container must be a FolderGridView, since the cast fails for any other
        // ObjectContainer.
        Folder folder = ((FolderGridView) folderView_).getFolder();

        if (allSelected.length == 0) {
            JOptionPane
                    .showMessageDialog(
                            folderView_.getTopLevelAncestor(),
                            new Object[] { "There are no selected objects of this type.",
                                    "Which objects should be deleted?" },
                            "Nothing selected",
                            JOptionPane.ERROR_MESSAGE);
            return;
        }
        int i;
        StringBuffer confirming = new StringBuffer();
        confirming.append("Are you sure you want to delete ");

        // Up to DELETION_THRESHOLD ids, the names are listed one per indented line. Above it only
        // the count is shown, e.g. 7 ids give "Are you sure you want to delete all 7 objects?".
        // The count uses the array length, so null entries are counted; the listing skips them.
        if (allSelected.length <= DELETION_THRESHOLD) {
            confirming.append("\n");
            for (i = 0; i < allSelected.length; i++) {
                if (allSelected[i] != null) {
                    SimpleStorableObject summary = folder.findSummary(allSelected[i]);
                    String objName = summary.getName();
                    confirming.append("    ");
                    confirming.append(objName);
                    confirming.append("\n");
                }
            }
        } else {
            confirming.append("all ");
            confirming.append(allSelected.length);
            confirming.append(" objects?");
        }

        int answer = JOptionPane.showConfirmDialog(folderView_
                .getTopLevelAncestor(), confirming.toString(), "Delete",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null);
        // Only Cancel or closing the dialog aborts; OK falls through to the deletion.
        switch (answer) {
            case JOptionPane.CLOSED_OPTION:
                return;
            case JOptionPane.CANCEL_OPTION:
                return;
        }

        // The deletion runs step by step through the automaton. The top-level window must be a
        // MenuGroups for the cast to succeed.
        new P2PPIncrementalActionAutomaton(new IncrementalDeletion(device_,
                allSelected), (MenuGroups) folderView_.getTopLevelAncestor(),
                "Deleting...");

    }

    /**
     * Each step deletes one selected id together with everything beneath it in the object tree.
     */
    public class IncrementalDeletion implements IncrementalAction {

        private Persistence objMgr = Persistence.getInstance();

        private Long[] idLongs_;

        private Media device_;

        /**
         * Constructor.
         * 
         * @param device
         *            Which data base to use.
         * @param idLongs
         *            The object IDs to delete. Elements containing null are
         *            ignored.
         */
        public IncrementalDeletion(Media device, Long[] idLongs) {
            device_ = device;
            idLongs_ = idLongs;
        }

        /**
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#getNumStepsRemaining(int)
         */
        public int getNumStepsRemaining(int currStep) {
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
         * Deleting the specified object.
         */
        public void performStep(int stepNum) {

            // stepNum indexes idLongs_ directly, so a null entry uses up a step and does nothing.
            if (idLongs_[stepNum] != null) {
                doDeletion(idLongs_[stepNum].longValue());
            }
        }

        public void doDeletion(long id) {

            try {
                //
                // A stack is used to walk the whole object tree. Each object
                // taken from the stack has its children pushed onto the
                // stack and is then deleted.
                //
                Stack stack = new Stack();
                // The class is resolved from the id alone through Config, not from the view.
                BusinessObject top = (BusinessObject) objMgr.getBusObj(
                        device_, id, Config.getCfg().getClassFromId(id));
                stack.push(top);
                while (!stack.isEmpty()) {
                    // Children are pushed before the current object is deleted. Each object is
                    // therefore removed before its descendants, and the whole subtree is covered
                    // without recursion.
                    BusinessObject currentBO = (BusinessObject) stack.pop();
                    BusinessObject[] children = currentBO.getBusObjChildren();
                    for (int i = 0; i < children.length; i++) {
                        stack.push(children[i]);
                    }
                    objMgr.deleteBusObj(device_, currentBO.getId(), currentBO
                            .getClass());
                }
            } catch (ObjectNotFoundException odEx) {
                // A failure stops the walk for this id only. Objects deleted so far stay deleted,
                // and the exception is not rethrown.
                stdlog_.error(odEx);
                announceNoObject(odEx);
                return;
            } catch (ObjectIOException odEx) {
                announceIOError(odEx);
                return;
            }
        }
    }
}
