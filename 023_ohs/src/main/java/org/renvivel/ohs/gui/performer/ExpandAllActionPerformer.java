/*
 * Expands, in the tree table, the nodes the interactor collects from the current selection. When
 * the precondition check returns a message, a titled warning is shown and nothing is expanded.
 * canPerform uses the same check. perform delegates to execute and always returns null.
 */
package org.renvivel.ohs.gui.performer;

import java.util.List;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class ExpandAllActionPerformer extends SchedJXTreeActionPerformer {

    public void execute() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        String validationError = getPreconiditionViolations();
        if (validationError != null) {
            interactor.displayTitledWarning("Invalid operation", validationError);
            return;
        }
        JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

        // The interactor turns the selected tree nodes into node ids, which expandNodes receives
        // as an array.
        List<Integer> nodeIds = interactor.collectNodes(nodes);

        Integer[] nodeIdsArray = nodeIds.toArray(new Integer[nodeIds.size()]);
        interactor.expandNodes(nodeIdsArray);

    }

    @Override
    public Object perform() {
        execute();
        return null;
    }

    private String getPreconiditionViolations() {
        return null;
    }

    @Override
    public boolean canPerform() {
        // Reports true exactly when execute would pass its precondition check.
        return getPreconiditionViolations() == null;
    }

}
