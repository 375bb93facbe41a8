package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * A class to move a node to a Parent
 * 
 * 
 */
public class MoveNodePerformer extends SchedJXTreeActionPerformer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
	 */
	public Object perform()  {
		// Moves only happen through moveNode(), which the drag and drop code calls with a target
		// and an index.
		throw new IllegalAccessError("This should never be called");
	}

	/**
	 * Called by the DnD listener to move the moveNode to the Target Node. We
	 * have to throw a ServiceException as well as use the return flag as a true
	 * if the model was updated otherwise a false
	 * 
	 * The targetNode should ideally be a FolderNode or and RootNode. If it is a
	 * LeafNode we insert the node as sibling of the leaf node.
	 * 
	 * @throws ServiceException
	 * 
	 */
	public boolean moveNode(JXTreeNodeSchedNode targetNode,
			JXTreeNodeSchedNode moveNode, int index) throws ServiceException {
		boolean modelUpdated = false;

		// A locked node is left where it is and false is returned, so the caller knows the model
		// was not updated.
		if (moveNode.isLocked()) {
			// we are going to assume that we do not go any further in this
			// case.
			modelUpdated = false;
		} else if (moveNode.getParent().equals(targetNode)) {
			// if the target node is a parent of the moveNode then there
			// has been no change.
			modelUpdated = false;
		}

		else { // moveNode is not locked and the nodes have different parents.

			SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

			// A target that accepts the node as a child takes it at the given index; otherwise the
			// node is placed beside the target under the target's parent.
			if (targetNode.allowsChild(moveNode)) { // target is a folder node.
				modelUpdated = move(targetNode, moveNode, interactor, index);
			} else { // target is a leaf. Place the move node as a sibling.
				// get the parent of the target node

				JXTreeNodeSchedNode targetParent = targetNode
						.getParent();

				// if the moveNode parent is not the targetParent then make the
				// targetParent parent of the moveNode.
				if (!moveNode.getParent().equals(targetParent)) {

					// append at the end of the target parent
					index = targetParent.getChildCount();

					// check for permission on the parent. This should be
					// impossible to occur but let's check it anyway.
					if (targetParent.allowsChild(moveNode)) {
						// The dropped index is replaced by the parent's child count, so the node
						// always goes last among the target's siblings.
						modelUpdated = move(targetParent, moveNode, interactor,
								index);
					}

				}

			}
		}
		return modelUpdated;
	}

	/**
	 * The database is updated before the tree, so a ServiceException leaves the tree unchanged and
	 * the exception reaches the caller.
	 */
	private boolean move(JXTreeNodeSchedNode targetNode,
			JXTreeNodeSchedNode moveNode, SchedJXTreeTableInteractor interactor, int index)
			throws ServiceException {

		// update the phase2Service

		getPhase2Service().moveNode(moveNode.getSchedEdge(),
				targetNode.getSchedEdge().getSchedNode(), index);
		// update the interactor
		interactor.moveNode(moveNode, targetNode, index);

		// fetch the new data and reload the node.

		reloadNodes(new JXTreeNodeSchedNode[] { moveNode });

		// Returns true only after the database, the tree and the reload have all succeeded.
		return true;
	}
}
