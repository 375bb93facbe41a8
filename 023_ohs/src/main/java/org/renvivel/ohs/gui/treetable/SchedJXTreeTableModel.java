/*
 * Holds a swingx tree table model of scheduling nodes together with a map from OB id to the OB's
 * node. Every insertion passes through insertNodeInto, including those made by moveNode and
 * swapNodes, and so registers the OB nodes it brings. updateSummaryObsBlock uses the map to find
 * the node to refresh, then fires a path change so views redraw that row. init replaces both the
 * root and the map together.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Tree table model over scheduling nodes: the tree of JXTreeNodeSchedNode built from a
 * SchedTreeModel, with the observation block nodes kept by OB id for quick look-up.
 */
public class SchedJXTreeTableModel extends DefaultTreeTableModel {

	/**
	 * Keyed by OB id, and a later node with the same id replaces the earlier one. Removing a node
	 * from the tree does not remove its entry.
	 */
	private Map<Integer, JXTreeNodeObsBlock> obsBlockNodes = new HashMap<Integer, JXTreeNodeObsBlock>();

	public SchedJXTreeTableModel() {
	}

	/**
	 * Sets the root of the tree and the OB nodes by OB id.
	 */
	public void init(JXTreeNodeSchedNode rootNode, Map<Integer, JXTreeNodeObsBlock> obsBlockNodes) {
		// The map is held by reference, so the caller's map and this model share entries.
		this.obsBlockNodes = obsBlockNodes;
		setRoot(rootNode);
	}

	/**
	 * Inserts the node and keeps the OB nodes it brings (itself or those below it) by OB id: the
	 * runs loaded again are built in another model and moved in here
	 * (ExtendedSchedJXTreeTableModelImpl.replaceModel), and their OB nodes are the ones shown.
	 */
	@Override
	public void insertNodeInto(MutableTreeTableNode newChild, MutableTreeTableNode parent, int index) {
		super.insertNodeInto(newChild, parent, index);
		putObsBlockNodes(newChild);
	}

	private void putObsBlockNodes(TreeTableNode node) {
		// The walk stops at an OB node, so nodes below an OB node are not registered. OB nodes
		// without a summary or an OB id are skipped.
		if (node instanceof JXTreeNodeObsBlock) {
			JXTreeNodeObsBlock obsBlockNode = (JXTreeNodeObsBlock) node;
			if (obsBlockNode.getSummaryObsBlock() != null && obsBlockNode.getSummaryObsBlock().getObId() != null) {
				obsBlockNodes.put(obsBlockNode.getSummaryObsBlock().getObId(), obsBlockNode);
			}
		} else {
			for (int i = 0; i < node.getChildCount(); i++) {
				putObsBlockNodes(node.getChildAt(i));
			}
		}
	}

	/**
	 * Tells the listeners that the node at the end of the path has changed.
	 */
	public void firePathChanged(TreePath path) {
		modelSupport.firePathChanged(path);
	}

	/**
	 * Moves a node under the target node at the given child index (the end when out of range).
	 * 
	 * @return whether the move took place
	 */
	public boolean moveNode(JXTreeNodeSchedNode moveNode, JXTreeNodeSchedNode targetNode, int indexOfChild) {
		// Any of these conditions refuses the move and leaves the tree unchanged. A node without a
		// parent can never be moved.
		if (moveNode == targetNode || moveNode.getParent() == null || moveNode.isNodeAncestor(targetNode)
				|| !targetNode.allowsChild(moveNode)) {
			return false;
		}
		// The node is removed before the index is clamped, so a move within the same parent counts
		// only the remaining children. With three children and index 9, the node ends at index 2,
		// the end.
		removeNodeFromParent(moveNode);
		int index = indexOfChild;
		if (index < 0 || index > targetNode.getChildCount()) {
			index = targetNode.getChildCount();
		}
		insertNodeInto(moveNode, targetNode, index);
		return true;
	}

	/**
	 * Swaps the places of two children of the same parent.
	 */
	public void swapNodes(JXTreeNodeSchedNode parent, JXTreeNodeSchedNode node, JXTreeNodeSchedNode otherNode) {
		int index = parent.getIndex(node);
		int otherIndex = parent.getIndex(otherNode);
		if (index < 0 || otherIndex < 0 || index == otherIndex) {
			return;
		}
		int first = Math.min(index, otherIndex);
		int second = Math.max(index, otherIndex);
		JXTreeNodeSchedNode firstNode = parent.getChildAt(first);
		JXTreeNodeSchedNode secondNode = parent.getChildAt(second);
		// The later child is removed first so the earlier index still points at its node. For
		// children [a,b,c,d,e], swapping b and d goes [a,b,c,e], then [a,c,e], then [a,d,c,e],
		// then [a,d,c,b,e].
		removeNodeFromParent(secondNode);
		removeNodeFromParent(firstNode);
		insertNodeInto(secondNode, parent, first);
		insertNodeInto(firstNode, parent, second);
	}

	/**
	 * Puts the new summary into the node of its OB and tells the listeners.
	 */
	public void updateSummaryObsBlock(SummaryObsBlock summary) {
		JXTreeNodeObsBlock node = obsBlockNodes.get(summary.getObId());
		if (node == null) {
			return;
		}
		node.setSummaryObsBlock(summary);
		// A detached node has no path through the root, so only its data is changed.
		if (node.getParent() != null) {
			firePathChanged(new TreePath(getPathToRoot(node)));
		}
	}
}
