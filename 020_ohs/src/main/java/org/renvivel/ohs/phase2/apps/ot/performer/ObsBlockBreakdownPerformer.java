/*
 * Builds one combined breakdown report for the observation blocks in the current selection and
 * shows it through the interactor. perform collects the block nodes from the selected tree nodes.
 * For each one, appendReport fetches the block from the phase-2 service and appends its report
 * text to a shared buffer. canPerform reads the interactor's selection, not the injected array.
 */
package org.renvivel.ohs.phase2.apps.ot.performer;

import alma.obops.perfint.Interactor;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.interactor.ObsBlockBreakdownInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;

public class ObsBlockBreakdownPerformer extends ActionPerformer {
    private Phase2Service phase2Service;
    private ObsBlockBreakdownInteractor interactor;
    /**
     * Kept only for its accessors; perform never reads it.
     */
    private boolean applyToAll = false;
    private JXTreeNodeSchedNode[] selectedNodes;

    public ObsBlockBreakdownPerformer() {
    }

    public void setSelectedNodes(JXTreeNodeSchedNode[] selectedNodes) {
        this.selectedNodes = selectedNodes;
    }

    /**
     * Returns Boolean.TRUE unless an unchecked exception escapes. A ServiceException stops the
     * loop and is shown as an error, with no report.
     */
    public Object perform() {
        try {
            if (selectedNodes != null && selectedNodes.length > 0) {
                StringBuilder finalReport = new StringBuilder();
                List<JXTreeNodeObsBlock> obsBlockNodes = TreeTableUtils.gatherObsBlockNodes(selectedNodes);
                // Iterate over each node
                for (JXTreeNodeObsBlock nextObNode : obsBlockNodes) {
                    appendReport(nextObNode, finalReport);
                }
                interactor.setProgressComplete();
                String report = finalReport.toString();
                // Output made only of whitespace counts as empty, so no report window opens.
                if (!report.trim().isEmpty()) {
                    interactor.showReport(report);
                }
            }
        } catch (ServiceException e) {
            interactor.showError("report failed", e);
        }
        return Boolean.TRUE;
    }

    /**
     * The id comes from the node's summary block. The block loaded by that id and the id itself
     * are both passed to the report generator.
     */
    private void appendReport(JXTreeNodeObsBlock obsBlockNode, StringBuilder finalReport) throws ServiceException {
        Integer obId = obsBlockNode.getSummaryObsBlock().getObId();

        ObsBlock ob = phase2Service.findObsBlock(obId);
        String report = phase2Service.generateBreakdownReport(ob, obId);
        finalReport.append(report);
    }

    public void setPhase2Service(Phase2Service phase2Service) {
        this.phase2Service = phase2Service;
    }

    public Interactor getInteractor() {
        return interactor;
    }

    /**
     * The interactor must be an ObsBlockBreakdownInteractor, or the cast throws
     * ClassCastException.
     */
    public void setInteractor(Interactor interactor) {
        this.interactor = (ObsBlockBreakdownInteractor) interactor;
    }

    /**
     * Adds a reason when the interactor has no selected nodes. Returns true only when the list
     * holds no reasons, which includes any the caller added before.
     */
    public boolean canPerform(List<String> reasonsForDisabledState) {
        if (interactor.getSelectedNodes().length == 0) {
            reasonsForDisabledState.add("nothing has been selected");
        }
        return reasonsForDisabledState.isEmpty();
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }
}
