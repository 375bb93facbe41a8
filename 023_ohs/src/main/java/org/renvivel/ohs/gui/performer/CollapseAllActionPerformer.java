/*
 * Collapses the selected tree-table nodes together with their descendants. A precondition check
 * runs first and shows a titled warning if it fails. perform only delegates to execute and returns
 * null.
 */
package org.renvivel.ohs.gui.performer;

import java.util.List;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class CollapseAllActionPerformer extends SchedJXTreeActionPerformer {

    public void execute() {
        SchedJXTreeTableInteractor interactor =
            (SchedJXTreeTableInteractor) getInteractor();

        String message = getPreconiditionViolations();
        if (message != null) {
            interactor.displayTitledWarning("Invalid operation", message);
            return;
        }

        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
        List<Integer> nodeIds = interactor.collectNodes(nodes); // collect for these nodes and their children if any, all nodes
        Integer[] nodeIdsArray = nodeIds.toArray(new Integer[nodeIds.size()]);

        interactor.collapseNodes(nodeIdsArray);

    }

    public Object perform() {
        execute();
        return null;
    }

    /**
     * Returns null in every case, so the warning branch in execute is never taken and canPerform
     * always reports true.
     */
    private String getPreconiditionViolations() {
        return null;
    }

    public boolean canPerform() {
        return getPreconiditionViolations() == null;
    }
}
