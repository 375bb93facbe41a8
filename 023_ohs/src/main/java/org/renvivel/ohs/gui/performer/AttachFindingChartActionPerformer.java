/*
 * Attaches one or more chosen JPEG files as finding charts to each selected observation block.
 * perform checks that every selected node is an obs block and none is locked, asks for files, then
 * runs one IncrementalAttach step per block under a cancellable progress task, and finally shows
 * the accumulated report. Each step calls the obs block service and refreshes that block's
 * summary; a failure in one step is logged and handled without stopping the later steps.
 * canPerform applies the same type and lock tests to enable the action.
 */
package org.renvivel.ohs.gui.performer;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.dal.phase2.service.FindingChartAttachReport;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class AttachFindingChartActionPerformer extends
        SchedJXTreeActionPerformer {

    private static Logger LOG = Logger
            .getLogger(AttachFindingChartActionPerformer.class);

    /**
     * The action performer to allow the attach of Finding Charts
     */
    public Object perform() {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        interactor.waitCursor();

        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

        // Any Throwable, including the IllegalStateException from getObsBlockNodes, is logged and
        // handed to ErrorHandler; the finally always completes the progress task, even when no
        // task was started.
        try {
            // make sure that the nodes are all OBs
            if (areObsObsBlockType(nodes)) {

                if (areLocked(nodes)) {
                    interactor
                            .displayTitledWarning("Invalid operation",
                                    "Cannot Attach Finding Charts. OB(s) are not editable.");
                    return null;
                }
                //collect the obsBlocks
                ObsBlockNode[] obsBlockNodes = getObsBlockNodes(nodes);

                File[] files = interactor.chooseJpegFiles();
                // Choosing no file ends the action without touching any block.
                if (files.length > 0) {
                    IncrementalAttach incAttach = new IncrementalAttach(files, obsBlockNodes);
                    // Progress runs from 0 to the block count and each finished step adds one
                    // notch, e.g. 3 blocks give three notches. Cancelling stops before the next
                    // block, but the report for the blocks already done is still shown.
                    interactor.startLongRunningTask("Attaching...", 0, obsBlockNodes.length);

                    for (int i = 0; i < obsBlockNodes.length && !interactor.isOperationCancelled(); i++) {
                        incAttach.performStep(i);
                        interactor.notchUpProgress(1.0);
                    }

                    incAttach.endOfAction();
                }
            } else {
                interactor
                        .displayTitledWarning("Invalid selection",
                                "Please select only Observation Blocks");
            }
        } catch (Throwable ex) {
            LOG.error(ex, ex);
            ErrorHandler.handleThrowable(ex);
        } finally {
            interactor.setProgressComplete();
        }

        return null;
    }

    /**
     * Builds a same-length array of the scheduling nodes behind the tree nodes and fails on the
     * first one that is not an ObsBlockNode.
     */
    private ObsBlockNode[] getObsBlockNodes(JXTreeNodeSchedNode[] nodes) {
        ObsBlockNode[] resNodes = new ObsBlockNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            JXTreeNodeSchedNode treeNode = nodes[i];
            SchedNode schedNode = treeNode.getSchedEdge().getSchedNode();
            if (!(schedNode instanceof ObsBlockNode)) {
                throw new IllegalStateException("Tree node doesn't contain an OB");
            }
            resNodes[i] = (ObsBlockNode) schedNode;
        }
        return resNodes;
    }

    private class IncrementalAttach implements IncrementalAction {
        private int numSteps;
        private File[] files;
        private ObsBlockNode[] nodes;
        /**
         * One report shared by all steps, so the results for every block end up in the single text
         * shown by endOfAction.
         */
        private FindingChartAttachReport report;

        public IncrementalAttach(File[] files, ObsBlockNode[] nodes) {
            this.numSteps = nodes.length;
            this.files = files;
            this.nodes = nodes;
            report = new FindingChartAttachReport();
        }

        /**
         * Steps left after counter steps, e.g. 4 blocks and counter 1 give 3.
         */
        public int getNumStepsRemaining(int counter) {
            return numSteps - counter;
        }

        public void performStep(int stepNo) {
            attach(files, nodes[stepNo]);
        }

        private void attach(File[] files, ObsBlockNode obsBlockNode) {
            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
            try {
                getObsBlockService().attachFindingCharts(obsBlockNode, files, report);
                SummaryObsBlock summary = getObsBlockService()
                        .findSummaryObsBlock(obsBlockNode.getObId(), true);
                interactor.updateObsBlockSummary(summary);
            } catch (Exception ex) {
                LOG.error(ex);
                ErrorHandler.handleThrowable(ex);
            }
        }

        public void startOfAction() {
            LOG.info("starting attachFindingChart action");
        }

        public void endOfAction() {
            // The dialog appears only when the report has text; an empty report shows nothing.
            if (report != null) {
                String textReport = report.getReport();
                if (textReport.length() > 0) {
                    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
                    interactor.displayTextDialog("Attach Finding Chart Report", textReport);
                }
            }
        }
    }

    /**
     * Enable AttachFindingChart if all the nodes are obsBlocks and none is
     * locked. One or more obsBlocks can be selected
     */
    public boolean canPerform() {
        // Enabled when every node is an obs block and none is locked; the lock test runs only once
        // the type test passes.
        boolean canAttach = true;
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

        if (!areObsObsBlockType(nodes)) {
            if (LOG.isDebugEnabled())
                LOG.debug("Cannot Attach Finding Charts. Nodes are not all OBs");
            canAttach = false;
        } else if (areLocked(nodes)) {

            if (LOG.isDebugEnabled())
                LOG
                        .debug("Cannot Attach Finding Charts. OB(s) are not editable.");
            canAttach = false;
        }
        return canAttach;
    }

}
