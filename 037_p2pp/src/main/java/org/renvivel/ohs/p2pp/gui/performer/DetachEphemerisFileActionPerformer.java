/*
 * Clears the ephemeris file from the observation blocks selected in the schedule tree. perform
 * rejects locked selections, then validate requires OB-only, unlocked nodes, and the user must
 * confirm. detachFromAll then detaches each block's file and pushes a reloaded summary into the
 * tree. canPerform governs enabling: it accepts an empty selection, but otherwise needs unlocked
 * OB nodes whose summaries name a non-empty ephemeris file. The wait cursor set at the start is
 * reset on each exit path.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Clears the ephemeris file of the selected observation blocks.
 */
public class DetachEphemerisFileActionPerformer extends SchedJXTreeActionPerformer {
    /**
     * Logger object
     */
    private static Logger LOG = Logger.getLogger(DetachEphemerisFileActionPerformer.class);

    public Object perform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        // The wait cursor is set before the lock check, so the early return below must restore it
        // itself.
        interactor.waitCursor();

        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

        if (areLocked(nodes)) {
            interactor.displayTitledWarning("Invalid operation", "Node is checked-in or check-in is in progress.");
            interactor.normalCursor();
            return null;
        }

        try {
            if (validate(nodes)) {
                boolean confirm = interactor.confirm("Are you sure you want to clear the Ephemeris File for these OB(s) ?");

                if (confirm) {

                    Collection<ObsBlock> obs = this.getObsFromSelectedNodes(nodes);
                    // Blocks are processed one at a time, so a failure part way leaves the earlier
                    // blocks detached and is reported by the catch below.
                    detachFromAll(obs);
                }

            }

        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            interactor.normalCursor();
        }
        // Reached after success, cancel, failed validation or an exception, but not after the
        // locked early return.
        interactor.refreshTriggerActions();
        return null;
    }


    private void detachFromAll(Collection<ObsBlock> obs) throws ServiceException {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();

        for (ObsBlock obsBlock : obs) {
            this.getObsBlockService().detachEphemerisFile(obsBlock);
            // The summary is re-read after the detach so that the tree row shows the cleared file.
            SummaryObsBlock summary = this.getObsBlockService().findSummaryObsBlock(obsBlock.getObId(), true);
            interactor.updateObsBlockSummary(summary);
        }

    }

    /**
     * The type check runs before the lock check. For example, a selection of an OB plus a folder
     * fails first with "Please select only Observation Blocks".
     */
    private boolean validate(JXTreeNodeSchedNode[] nodes) throws ServiceException {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        if (!areObsObsBlockType(nodes)) {
            interactor.displayTitledWarning("Invalid selection", "Please select only Observation Blocks");
            interactor.normalCursor();
            return false;
        }

        if (this.areLocked(nodes)) {
            interactor.displayTitledWarning("Invalid selection", "At least one object is already checked-in");
            interactor.normalCursor();
            return false;
        }

        return true;
    }

    public boolean canPerform() {
        boolean canPerform = true;
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

        // an empty selection is not rejected here
        if (nodes == null || nodes.length <= 0) {
            return canPerform;
        }
        if (this.areLocked(nodes)) {
            canPerform = false;
            return canPerform;
        }
        if (!this.areObsObsBlockType(nodes)) {
            canPerform = false;
            return canPerform;
        }
        // Each node must also be unlocked on its own and have an ephemeris file that is neither
        // null nor of length 0. A single OB without a file disables the action for the whole
        // selection.
        for (JXTreeNodeSchedNode node : nodes) {
            JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) (Object) node;
            if (obNode.isLocked()) {
                canPerform = false;
                return canPerform;
            }
            SummaryObsBlock summary = obNode.getSummaryObsBlock();
            if ((summary.getEphemerisFile() == null || summary.getEphemerisFile().length() == 0)) {
                canPerform = false;
                return canPerform;
            }
        }

        return canPerform;
    }

}
