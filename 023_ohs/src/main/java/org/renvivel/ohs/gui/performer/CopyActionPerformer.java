/*
 * Copies the selected tree-table nodes to the clipboard unless the selection includes an observing
 * run folder, in which case a titled warning is shown. canPerform uses the same check.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class CopyActionPerformer extends SchedJXTreeActionPerformer {

	public Object perform() 
	{
		String message = getPreconiditionViolations();
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		if (message != null)
		{
		    interactor.displayTitledWarning("Invalid operation", message);
		    return null;
		}
		
		// Only the selected root nodes are copied, while the check looks at every selected node.
		JXTreeNodeSchedNode[] nodes = interactor.getSelectedRootNodes();

		interactor.copyToClipboard(nodes);

		return null;
	}

	private String getPreconiditionViolations() {
		SchedJXTreeTableInteractor interactor =
            (SchedJXTreeTableInteractor) getInteractor();

		JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
		String message = null;

		// The first selected node that is a child of the root stops the scan with the folder
		// message; null means the copy may go ahead.
		for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
			if (interactor.isRootChild(treeNodeSchedNode)) {
				message = "Can't copy an observing run folder";
				break;
			}
		}
		return message;
	}
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.gui.performer.ConditionalPerformer#canPerform()
	 */
	public boolean canPerform() {
		return getPreconiditionViolations() == null;
	}
}
