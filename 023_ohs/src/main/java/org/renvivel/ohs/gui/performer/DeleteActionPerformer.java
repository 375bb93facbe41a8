/*
 * Deletes the selected root nodes of the scheduling tree after validating them and asking for
 * confirmation. The prompt warns if any selected block is currently started. For each node, its
 * edge is removed through the Phase2 service, then the node is removed from the view and its block
 * window is closed, while a cancellable progress bar advances. fixParentTimeLinkIntegrity then
 * runs on the same nodes. The rows captured at the start are passed to updateSelectednodes in the
 * finally block.
 */
package org.renvivel.ohs.gui.performer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class DeleteActionPerformer extends SchedJXTreeActionPerformer {

    private static final Logger LOG = Logger.getLogger(DeleteActionPerformer.class);
    public Object perform() {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        // Rows are read before any deletion so the selection can be restored after the tree
        // changes.
        int[] rows = interactor.getSelectedRows();

        // check whether an OB in here is being executed; if so the deletion
        // confirmation also warns about it
        try {

            JXTreeNodeSchedNode[] nodes = interactor.getSelectedRootNodes();

            String startedOBMessage = validateStartedObs(nodes);

            // If validation fails, nothing is deleted and no message is shown here.
            if (validate(nodes)) {

                // startedOBMessage is empty when no block is started, so the prompt then contains
                // only the question.
                String continueText =
                        startedOBMessage + "Are you sure you wish to delete the selected object(s)?";
                if (interactor.confirm(continueText)) {

                    // Progress runs from 0 to the node count, and deleteNodes advances it by one
                    // for each node.
                    interactor.startLongRunningTask(
                            "Deleting...", 0, nodes.length);

                    interactor.stopEditing();

                    deleteNodes(interactor, nodes);

                    // This runs even if deleteNodes stopped early because of a cancel or a service
                    // error.
                    fixParentTimeLinkIntegrity(nodes);

                }

            }
        } catch (Throwable e) {
            ErrorHandler.handleThrowable(e);
        } finally {
            interactor.setProgressComplete();
            updateSelectednodes(interactor, rows);
        }
        return null;
    }

    /**
     * Returns false at the first node that has a read-only parent, is read-only itself, or is a
     * root child.
     */
    private boolean validate(JXTreeNodeSchedNode[] nodes) {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        boolean good = true;
        List<String> sb = new ArrayList<String>();

        for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
            if (treeNodeSchedNode.getParent().isLocked()) {
                sb.add("Can't delete, parent is read-only");
            } else if (treeNodeSchedNode.isLocked()) {
                sb.add("Can't delete, node is read-only");
            } else if (interactor.isRootChild(treeNodeSchedNode)) {
                sb.add("Can't delete an observing run folder");
            }

            if (!sb.isEmpty()) {
                good = false;
                break;
            }
        }
        return good;
    }

    private void deleteNodes(
            SchedJXTreeTableInteractor interactor,
            JXTreeNodeSchedNode[] nodes) {
        try {
            for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
                if (interactor.isRootChild(treeNodeSchedNode)) {
                    interactor.showWarning(
                            "Invalid Operation",
                            "Cannot remove Observing Run folder");
                } else {
                    SchedEdge schedEdge =
                            treeNodeSchedNode.getSchedEdge();
                    // The model edge is removed before the view node, so a service failure leaves
                    // the view node in place.
                    getPhase2Service().removeFromParent(schedEdge);
                    interactor.removeNodeFromParent(treeNodeSchedNode);

                    closeObViewWindow(treeNodeSchedNode);

                }

                interactor.notchUpProgress(1.0);
                // Cancellation is checked after each node, so the current node is fully handled
                // before the loop stops.
                if (interactor.isOperationCancelled()) {
                    break;
                }
            }
        } catch (ServiceException e) {

            LOG.error(e, e);
        }
    }

    @Override
    public boolean canPerform() {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedRootNodes();
        return validate(nodes);
    }

    /**
     * Counts selected block nodes whose status is STARTED. None gives an empty string, one gives
     * the singular sentence, and two or more give the plural one, which ends with a newline so the
     * question starts on its own line.
     */
    private String validateStartedObs(JXTreeNodeSchedNode[] nodes)
            throws ServiceException {
        List<JXTreeNodeSchedNode> sb = new ArrayList<JXTreeNodeSchedNode>();
        String startedOBMessage = "";

        for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
            if (treeNodeSchedNode.getSchedEdge().getSchedNode() instanceof ObsBlockNode) {
                ObsBlockNode obNode =
                        (ObsBlockNode) treeNodeSchedNode.getSchedEdge().getSchedNode();
                ObsBlock obLight =
                        getPhase2Service().findObsBlockLight(
                                obNode.getObId());
                OBStatus.Status status = obLight.getStatus();
                if ((status != null) &&
                    (status.equals(OBStatus.Status.STARTED))) {
                    sb.add(treeNodeSchedNode);
                }
            }

        }
        if (sb.size() == 1) {
            startedOBMessage =
                    "The OB is currently being executed, the OB events coming " +
                            "from BOB will still be logged.\n";
        }
        if (sb.size() > 1) {
            startedOBMessage =
                    "The OBs are currently being executed, the OBs events " +
                            "coming from BOB will still be logged.\n";
        }
        return startedOBMessage;
    }

}
