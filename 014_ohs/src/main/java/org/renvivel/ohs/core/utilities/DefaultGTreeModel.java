package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The default implement of a GTreeModel. Each parent may have several child
 * nodes each with a unique name. Each node may be either a leaf, or
 * have many children. Each of the child
 * GTreeNodes is stored in a hash table with key of node name
 * String and value of GTreeNode.
 */

public class DefaultGTreeModel implements GTreeModel {

	/**
	 * The root node for this model.
	 */
	protected GTreeNode root_;

	/**
	 * Create a model containing the specified root as root node.
	 */
	public DefaultGTreeModel(GTreeNode root) {
		root_ = root;
	}

	public GTreeNode getRoot() {
		return root_;
	}

	/**
	 * Is the specified node a leaf. Simply returns node.isLeaf().
	 */
	public boolean isLeaf(GTreeNode node) {
		return node.isLeaf();
	}

	/**
	 * Return the child node with a specific name. Returns null if no such child
	 * exists.
	 */
	public GTreeNode getChild(GTreeNode node, String childName) {
		return node.getChild(childName);
	}

	/**
	 * Return the child node with a specific name. Returns null if no such child
	 * exists.
	 */
	public GTreeNode getChild(GTreeNode node, GTreeNode child) {
		return node.getChild(child);
	}

	/**
	 * Returns number of children in parent.
	 */
	public int getChildCount(GTreeNode node) {
		return node.getChildCount();
	}

	/**
	 * Return the children of the specified node.
	 */
	public Enumeration<GTreeNode> getChildren(GTreeNode node) {
		return node.getChildren();
	}

	public GTreeNode[] getPathToRoot(GTreeNode aNode) {
		GTreeNode node = aNode;
		Vector<GTreeNode> path = new Vector<GTreeNode>();

		while (node != null) {
			path.addElement(node);
			if (node.equals(getRoot()))
				break;
			node = node.getParent();
		}
		GTreeNode[] rc = new GTreeNode[path.size()];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = path.elementAt(rc.length - (i + 1));
		}
		return rc;
	}

	public void addChild(GTreeNode aNode, GTreeNode child) {
		aNode.addChild(child);
	}

	/** Add an entire path to this node. */
	public boolean addPath(GTreePath child) {
		return addPath(getRoot(), child);
	}

	public boolean addPath(GTreeNode aNode, GTreePath child) {
		boolean rc;
		GTreeNode[] path = child.getPath();
		if (aNode.getName().equals(path[0].getName())) {
			// First node name matches, remaining nodes may not yet exist
			int startAppend;
			for (startAppend = 1; startAppend < path.length; startAppend++) {
				GTreeNode n = aNode.getChild(path[startAppend]);
				if (n == null)
					break;
				aNode = n;
			}

			// Link remaining portion of pathinto this aNode
			for (int i = startAppend; i < path.length; i++) {
				aNode.addChild(path[i]);
				aNode = path[i];
			}

			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	public GTreeNode removeChild(GTreeNode aNode, GTreeNode child) {
		return aNode.removeChild(child);
	}

	public GTreeNode removeChild(GTreeNode aNode, String childName) {
		return aNode.removeChild(childName);
	}

	/**
	 * Get the node represented by this pathname.
	 */
	public GTreeNode getNode(GTreeNode[] path) {
		GTreeNode rc = null;
		if (path != null) {
			GTreeNode node = getRoot();
			if (node.equals(path[0])) { // Root's match
				int i = 1;
				while (node != null && i < path.length) {
					node = node.getChild(path[i]);
					i++;
				}
				rc = node;
			} else {
				rc = null;
			}
		}
		return rc;
	}

	/**
	 * Get the node represented by this pathname.
	 */
	public GTreeNode getNode(GTreePath path) {
		return getNode(path.getPath());
	}

	/**
	 * Get the value attached to leaf node represented by path. Return null if
	 * any of the keys along path are not in the model.
	 */
	public String getValue(GTreePath path) {
		GTreeNode node = getNode(path);
		String rc = null;
		if (node != null) {
			rc = node.getValue();
		}
		return rc;
	}

	/**
	 * Get the value attached to leaf node represented by path. Return null if
	 * any of the keys along path are not in the model.
	 */
	public Object get(GTreePath path) {
		GTreeNode node = getNode(path);
		Object rc = null;
		if (node != null) {
			rc = node.get();
		}
		return rc;
	}

	/**
	 * Depth first search for first occurence of node whose name is node name;
	 * return this node.
	 */
	public GTreeNode findNode(String name) {
		return findNode(getRoot(), name);
	}

	/**
	 * Depth first search for first occurence of node whose name is node name;
	 * return this node.
	 */
	public GTreeNode findNode(GTreeNode n) {
		return findNode(getRoot(), n.getName());
	}

	/*
	 * Depth first search for first occurence of node whose name is node name;
	 * return this node.
	 */
	protected GTreeNode findNode(GTreeNode node, String n) {
		GTreeNode rc = null;
		if (node.getName().equals(n)) {
			rc = node;
		} else {
			Enumeration<GTreeNode> e = node.getChildren();
			while (e.hasMoreElements()) {
				rc = findNode(e.nextElement(), n);
				if (rc != null)
					break;
			}
		}
		return rc;
	}

	public String toString() {
		return toString(getRoot());
	}

	/** Print full tree starting at GTreeNode n. */
	public String toString(GTreeNode n) {
		StringBuffer rc = new StringBuffer();
		printTree(n, 0, rc);
		return rc.toString();
	}

	/** Print full tree starting at GTreeNode n. */
	protected void printTree(GTreeNode n, int depth, StringBuffer rc) {
		pad(rc, depth);
		rc.append(n.getName() + "(" + n.getValue() + ")\n");

		Enumeration<GTreeNode> e = n.getChildren();
		while (e.hasMoreElements()) {
			printTree(e.nextElement(), depth + 1, rc);
		}
	}

	/** Add no of specified spaces to start of string buffer rc. */
	protected void pad(StringBuffer rc, int i) {
		while (i-- > 0)
			rc.append("  ");
	}

}
