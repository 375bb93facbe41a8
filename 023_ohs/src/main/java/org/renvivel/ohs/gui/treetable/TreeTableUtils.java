/*
 * Helpers that turn a selection of tree table nodes into OB nodes or scheduling nodes. Both walk
 * child links downward and collect into insertion-ordered sets. Results therefore follow the order
 * of the given nodes and their subtrees, with repeats dropped.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Walks the selected nodes of a scheduling tree table.
 */
public final class TreeTableUtils {

	private TreeTableUtils() {
	}

	/**
	 * The observation block nodes among the given nodes and below them, each once, in tree order.
	 */
	public static List<JXTreeNodeObsBlock> gatherObsBlockNodes(JXTreeNodeSchedNode[] nodes) {
		Set<JXTreeNodeObsBlock> found = new LinkedHashSet<JXTreeNodeObsBlock>();
		if (nodes != null) {
			for (JXTreeNodeSchedNode node : nodes) {
				addObsBlockNodes(node, found);
			}
		}
		return new ArrayList<JXTreeNodeObsBlock>(found);
	}

	private static void addObsBlockNodes(JXTreeNodeSchedNode node, Set<JXTreeNodeObsBlock> found) {
		// The descent stops at an OB node. A null array, or a selection with no OB nodes, gives an
		// empty list.
		if (node instanceof JXTreeNodeObsBlock) {
			found.add((JXTreeNodeObsBlock) node);
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			addObsBlockNodes(node.getChildAt(i), found);
		}
	}

	/**
	 * The scheduling nodes of the given tree nodes, grouped by the run folder (the top-level node)
	 * they stand in: a selected run folder gives the nodes directly under it, any other tree node
	 * its own scheduling node. Each node is given once per group.
	 */
	public static Map<String, Set<SchedNode>> gatherAllSchedNodes(JXTreeNodeSchedNode[] nodes) {
		Map<String, Set<SchedNode>> collected = new LinkedHashMap<String, Set<SchedNode>>();
		if (nodes == null) {
			return collected;
		}
		for (JXTreeNodeSchedNode node : nodes) {
			JXTreeNodeSchedNode folder = getRunFolder(node);
			// The root itself has no folder and is skipped.
			if (folder == null) {
				continue;
			}
			// Groups are keyed by the folder's name, so two folders with equal names share one
			// set.
			Set<SchedNode> schedNodes = collected.get(folder.getName());
			if (schedNodes == null) {
				schedNodes = new LinkedHashSet<SchedNode>();
				collected.put(folder.getName(), schedNodes);
			}
			if (folder == node) {
				for (int i = 0; i < node.getChildCount(); i++) {
					addSchedNode(node.getChildAt(i), schedNodes);
				}
			} else {
				addSchedNode(node, schedNodes);
			}
		}
		return collected;
	}

	private static void addSchedNode(JXTreeNodeSchedNode node, Set<SchedNode> schedNodes) {
		// A node without an edge, or with no scheduling node on its edge, adds nothing.
		if (node.getSchedEdge() != null && node.getSchedEdge().getSchedNode() != null) {
			schedNodes.add(node.getSchedEdge().getSchedNode());
		}
	}

	/**
	 * The top-level node (a child of the root) above or at the given node; null for the root.
	 */
	private static JXTreeNodeSchedNode getRunFolder(JXTreeNodeSchedNode node) {
		JXTreeNodeSchedNode current = node;
		// Take a root R, a folder F and a node N under F. The loop moves from N to F and stops
		// there, because F's parent R has no parent, so F is returned.
		while (current.getParent() != null && current.getParent().getParent() != null) {
			current = current.getParent();
		}
		return current.getParent() == null ? null : current;
	}
}
