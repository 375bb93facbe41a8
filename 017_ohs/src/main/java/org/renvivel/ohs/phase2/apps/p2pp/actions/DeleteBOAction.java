package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
 * Deletes a list of objects from a media
 */
public class DeleteBOAction extends ActionSuperclass {

    /**
     * The standard logger
     */
    private static Logger stdlog_ = Logger.getLogger(DeleteBOAction.class);

    /**
     * For more selected ids than this, the confirmation shows only a count instead of listing
     * names.
     */
    private final static int DELETION_THRESHOLD = 5;

    /**
     * The device to delete the objects from.
     */
    Media device_;

    /**
     * The FolderGridView containing the selected folder.
     * It will tell us what was selected
     */
    ObjectContainer folderView_;

    /**
     * Constructor for the action.
     *
     * @param device     The device
     * @param folderView Where to acquire the selected objects and the
     *                   folder
     */
    public DeleteBOAction(Media device, ObjectContainer folderView) {
        super((JComponent) folderView, "Delete");
        device_ = device;
        folderView_ = folderView;
    }

    /**
     * Asks for confirmation and deletes the selected objects.
     *
     * @param actionEvent Not used.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        // Get a reference of the selected objects
        Long[] ids = folderView_.getAllSelected();

        // Get a reference of the selected folder, we will need it to get the Summary objects
        Folder f = ((FolderGridView) folderView_).getFolder();
        // An empty selection is rejected before any dialog or deletion is built.
        if (ids.length == 0) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                    new Object[]{"There are no selected objects of this type.", "Which objects should be deleted?"},
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Are you sure you want to delete the OBs ?
        // If there are more than DELETION_THRESHOLD of them
        // just ask the question rather than enumerating them
        StringBuffer msg = new StringBuffer();
        msg.append("Are you sure you want to delete ");
        // For example, 7 ids give "delete all 7 objects?", while 3 ids list three summary names,
        // one per line.
        if (ids.length > DeleteBOAction.DELETION_THRESHOLD) {
            msg.append("all ").append(ids.length).append(" objects?");
        } else {
            msg.append("\n");
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != null) {
                    // Cant use the full OB version (BusinessObject) as
                    // it may not be loaded (checked out)
                    Summary s = f.findSummary(ids[i]);
                    msg.append("    ").append(s.getName()).append("\n");
                }
            }
        }

        int answer = JOptionPane.showConfirmDialog(folderView_.getTopLevelAncestor(),
                msg.toString(),
                "Delete",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null);
        // Only Cancel or closing the dialog abort; any other answer deletes.
        switch (answer) {
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return;
            case JOptionPane.YES_OPTION:
            default:
        }
        // Delete the objects.....
        P2PPIncrementalActionAutomaton iaa =
                new P2PPIncrementalActionAutomaton(new
                        IncrementalDeletion(device_, ids),
                        (MenuGroups) folderView_.getTopLevelAncestor(),
                        "Deleting...");
    }

    /**
     * This class defines a mechanism to delete a number of
     * business objects.
     */
    public class IncrementalDeletion implements IncrementalAction {
        /**
         * Deletion runs through the Persistence singleton captured when this helper is built.
         */
        private Persistence objMgr = Persistence.getInstance();
        /**
         * Step n deletes idLongs_[n]; null entries are skipped and not counted as remaining.
         */
        private Long idLongs_[];
        private Media device_;


        public IncrementalDeletion(Media device, Long[] ids) {
            device_ = device;
            idLongs_ = ids;
        }

        public int getNumStepsRemaining(int logicalTime) {
            // If we roll a percentage system of logical time we need to
            // identify the number of things left this way.
            // Only non null items count......
            // Return the whole array size if logical time = 0
            return ObjUtils.howManyNotNull(idLongs_, logicalTime);
        }

        public void startOfAction() {
        }

        public void endOfAction() {
        }

        public void performStep(int logicalTime) {
            if (idLongs_[logicalTime] != null) {
                doDeletion(idLongs_[logicalTime].longValue());
            }
        }

        /**
         * Deletes an object together with all its children.
         *
         * @param l The id of the object
         */
        public void doDeletion(long l) {
            try {
                // First of all, get the object
                Config cfg = Config.getCfg();
                // The class comes from the id itself, so mixed object types can be deleted in one
                // run.
                BusinessObject tree = (BusinessObject) objMgr.getBusObj(device_, l, cfg.getClassFromId(l));

                // Depth-first walk: each node's children are pushed before the node itself is
                // deleted, so the whole subtree is removed.
                Stack stack = new Stack();
                stack.push(tree);
                // Dont forget to remove the children
                while (!stack.isEmpty()) {
                    BusinessObject bo = (BusinessObject) stack.pop();
                    BusinessObject[] children = bo.getBusObjChildren();

                    for (int i = 0; i < children.length; i++) {
                        stack.push(children[i]);
                    }
                    // Parents are deleted before their children, because children stay on the
                    // stack until later iterations.
                    objMgr.deleteBusObj(device_, bo.getId(), bo.getClass());
                }
                if (tree instanceof ObservationBlock) {
                    ObservationBlock ob = (ObservationBlock) tree;
                }
            } catch (ObjectNotFoundException e) {
                // A missing object is logged and announced; the following steps still run.
                stdlog_.error(e);
                announceNoObject(e);
            } catch (ObjectIOException oe) {
                announceIOError(oe);
            }
        }
    }
}
