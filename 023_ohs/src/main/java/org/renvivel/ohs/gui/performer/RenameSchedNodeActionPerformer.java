package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Starts editing the name of the current row.
 */
public class RenameSchedNodeActionPerformer extends SchedJXTreeActionPerformer {

	/**
	 * Puts the current row into edit mode; the new name is applied by the table editor, not here.
	 */
	public void execute() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		interactor.editCurrentRow();
	}

	@Override
	public Object perform() {
		execute();
		return null;
	}

	// only a single node that is not a root child, with neither it nor its parent locked
	@Override
	public boolean canPerform() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
		// Reads getParent() of the selected node, so a node without a parent would throw here.
		boolean renamable = (selectedNodes.length == 1 && !interactor.isRootChild(selectedNodes[0]) && !selectedNodes[0].isLocked() && !selectedNodes[0]
				.getParent().isLocked());

		return renamable;
	}

}
