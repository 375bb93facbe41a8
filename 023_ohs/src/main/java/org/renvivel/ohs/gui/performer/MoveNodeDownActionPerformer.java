package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Moves the single selected node one position down among its siblings by swapping it with the node
 * below, in the database and in the tree.
 */
public class MoveNodeDownActionPerformer extends SchedJXTreeActionPerformer {

	public void execute() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		// check pre-conditions
		String validationError = getPreconiditionViolations();
		if (validationError != null) {
			interactor.displayTitledWarning("Invalid operation",
					validationError);
			return;
		}

		// get the selected node to move down
		JXTreeNodeSchedNode node = interactor.getSelectedNode();

		// get the node that is below
		JXTreeNodeSchedNode nextNode = interactor.getNextNode();

		// get the parent. If the parent is null then this is a disaster
		JXTreeNodeSchedNode parent = node.getParent();

		try {
			// check to see if moving the node is going to cause an invalid time
			// interval to happen
			boolean timeIntervals = false;
			// Only when the selected node is first under its parent can the swap change which node
			// comes first, so only then are the time intervals checked.
			if (node.getSchedEdge().getIndex().intValue() == 0) {
				timeIntervals = checkForTimeIntervals(
						new JXTreeNodeSchedNode[] { node, nextNode }, parent);
				if (timeIntervals) {
					// Declining the confirmation abandons the move before anything is changed in
					// the database or the tree.
					if (!confirmDeleteTimeIntervals()) {
						return;
					}

				}
			}

			// The expanded state is read before the swap because the swap and reload rebuild both
			// rows, which would lose it.
			boolean isNodeExpanded = interactor.isExpanded(node);
			boolean isNextNodeExpanded = interactor.isExpanded(nextNode);

			// swap the nodes in the DB
			getPhase2Service().swapNodes(nextNode.getSchedEdge(),
					node.getSchedEdge());

			// swap the nodes in the model and fire an event
			interactor.swapNodes(parent, node, nextNode);

			// reload the tree (This will fetch the new data)
			JXTreeNodeSchedNode[] newNodes = reloadNodes(new JXTreeNodeSchedNode[] {
					node, nextNode });

			// restore the expanded state
			if (isNodeExpanded) {
				interactor.expandNode(node);
			}
			if (isNextNodeExpanded) {
				interactor.expandNode(nextNode);
			}

			// The time intervals are deleted only after the swap has succeeded, and the parent is
			// reloaded so the tree shows the link without them.
			if (timeIntervals) { // delete the time interval from the
				// database

				// delete the TimeInterval from the database
				TimeLink timeLink = (TimeLink) parent.getSchedEdge()
						.getSchedNode();

				getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);

				// reload the parent node
				newNodes = reloadNodes(new JXTreeNodeSchedNode[] { parent });

				interactor.expandNode(newNodes[0]);
			}
		} catch (Throwable t) {
			// Any failure in the database calls or the tree updates ends up here, so a swap can be
			// stored while the tree was not refreshed.
			ErrorHandler.handleThrowable(t);
		}

	}

	/**
	 * Nodes are compared by the node id of their parents' sched nodes, not by identity; a node
	 * without a parent never counts as a sibling.
	 */
	private boolean sameParent(JXTreeNodeSchedNode node, JXTreeNodeSchedNode previousNode) {
		JXTreeNodeSchedNode parentFromNode = node.getParent();
		JXTreeNodeSchedNode parentFromPrevious = previousNode.getParent();
		if ((parentFromNode != null)
				&& (parentFromPrevious != null)) {
			
			boolean parentEquals = parentFromNode.getSchedEdge().getSchedNode().getNodeId().equals(
					parentFromPrevious.getSchedEdge().getSchedNode().getNodeId()) 
				;
			return parentEquals;
		} else {
			return false;
		}
	}
	


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
	 */
	public Object perform() {
		execute();
		return null;
	}

	
	/**
	 * Checks the state of the selection and the alignment of the GUI to ensure
	 * that it is ok to undertake the perform() method now.
	 * 
	 * 
	 * @return some text to report to the user as to why this operation is not
	 *         permitted
	 */
	private String getPreconiditionViolations() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();

		String errorMessage = null;
		// Zero and several selected nodes are both rejected with the same message.
		if (selectedNodes.length != 1) {
			// we can only move one at a time
			errorMessage = "no nodes selected";
		} else if (interactor.isRootChild(selectedNodes[0])) {
			// do not allow re-ordering of run nodes
			errorMessage = "can't move an observing run";
		}
		else if (selectedNodes[0].isLocked()) {
			// do not allow re-ordering of locked nodes
			errorMessage = "can't re-order nodes that are locked";
		} else if (interactor.getNextNode() == null) {
			// don't move beyond the last node
			errorMessage = "we're already at the end";
		} else if (interactor.getNextNode().isLocked()) {
			// do not allow re-ordering when the next node is locked
			errorMessage = "next node is  locked";
		} else if (!sameParent(selectedNodes[0], interactor.getNextNode())) {
			// we cannot re-order across parents
			errorMessage = "can't re-order accross across parents";
		} else {
			errorMessage = null;
		}
		return errorMessage;
	}
	@Override
	public boolean canPerform() {
		// Uses the same checks as execute(), so an enabled action only fails for reasons found
		// later in the database.
		return getPreconiditionViolations() == null;
	}

}
