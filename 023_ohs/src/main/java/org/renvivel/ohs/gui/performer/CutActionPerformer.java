/*
 * Cuts the selected root nodes to the clipboard after checking that none of them is locked, has a
 * locked parent, or is an observing run folder. A failed check shows a titled warning, and
 * canPerform reports the same result.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class CutActionPerformer extends SchedJXTreeActionPerformer {


	public Object perform() {
	    SchedJXTreeTableInteractor interactor =
            (SchedJXTreeTableInteractor) getInteractor();

	    String message = getPreconiditionViolations();
	    if (message != null) {
	        interactor.displayTitledWarning("Invalid operation", message);
	        return null;
	    }
	    
		JXTreeNodeSchedNode[] nodes = interactor.getSelectedRootNodes();

		interactor.cutToClipboard(nodes);

		return null;
	}

	private String getPreconiditionViolations() {
	    SchedJXTreeTableInteractor interactor =
            (SchedJXTreeTableInteractor) getInteractor();

	    JXTreeNodeSchedNode[] nodes = interactor.getSelectedRootNodes();
		String message = null;

		// Each node is checked in order: locked node or locked parent first, then run folder. The
		// loop stops at the first message, so a locked run folder reports the locked message.
		for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
			if ((treeNodeSchedNode.isLocked()) ||
                (treeNodeSchedNode.getParent().isLocked())) {
				message = "Can't cut a locked object";
			} else {
				if (interactor.isRootChild(treeNodeSchedNode)) {
					message = "Can't cut an observing run folder";
				}
			}
			if (message != null) {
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
