/*
 * A tree model over a single root that hands child lookup, counting and edits to the GTreeNode
 * objects themselves. getNode, getValue and get follow a GTreePath down from the root. addPath
 * grafts missing path nodes onto the tree, and getPathToRoot climbs parent links. findNode and
 * toString traverse the tree depth-first.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;
import java.util.Vector;

public class DefaultGTreeModel implements GTreeModel {

	/**
	 * Default starting point for path lookups, addPath, findNode and toString.
	 */
	protected GTreeNode root_;

	public DefaultGTreeModel(GTreeNode root) {
		root_ = root;
	}

	public GTreeNode getRoot() {
		return root_;
	}

	public boolean isLeaf(GTreeNode node) {
		return node.isLeaf();
	}

	public GTreeNode getChild(GTreeNode node, String childName) {
		return node.getChild(childName);
	}

	public GTreeNode getChild(GTreeNode node, GTreeNode child) {
		return node.getChild(child);
	}

	public int getChildCount(GTreeNode node) {
		return node.getChildCount();
	}

	public Enumeration getChildren(GTreeNode node) {
		return node.getChildren();
	}

	public GTreeNode[] getPathToRoot(GTreeNode node) {

    Vector v = new Vector();

    for (; node != null; node = node.getParent()) {
		    v.addElement(node);
        // The walk stops at the root even if it has a parent; a node outside the tree climbs until
        // its parent is null.
        if (node.equals(getRoot())) break;
    }

    GTreeNode[] children = new GTreeNode[v.size()];
    // Reverses the collected order so the root comes first, e.g. [c, b, root] becomes [root, b,
    // c].
    for (int i = 0; i < children.length; i++) {
        children[i] = (GTreeNode)v.elementAt(children.length - (i + 1));
    }

    return children;
	}

	public void addChild(GTreeNode parent, GTreeNode child) {
		parent.addChild(child);
	}

	public boolean addPath(GTreePath treePath) {
		return addPath(getRoot(), treePath);
	}

	public boolean addPath(GTreeNode theNode, GTreePath treePath) {
		GTreeNode[] newPathNodes = treePath.getPath();

		// Only the first path element is compared, and only by name; the remaining elements are
		// matched through getChild.
		if (theNode.getName().equals(newPathNodes[0].getName())) {
			int ind;
			for(ind = 1; ind < newPathNodes.length; ind++) {
				GTreeNode theChild = theNode.getChild(newPathNodes[ind]);
				if (theChild != null) {
					theNode = theChild;
				} else {
					break;
				}
			}

			// The path's own node objects are attached, not copies. For tree root/a and path
			// [root, a, b, c], the walk stops at a, then b goes under a and c under b.
			for (int ii = ind; ii < newPathNodes.length; ii++) {
				theNode.addChild(newPathNodes[ii]);
				theNode = newPathNodes[ii];
			}

			return true;
		}
		else {
			return false;
		}
	}

	public GTreeNode removeChild(GTreeNode parent, GTreeNode childan ) {
		return parent.removeChild(childan);
	}

	public GTreeNode removeChild(GTreeNode parent, String childanName) {
		return parent.removeChild(childanName);
	}

	public GTreeNode getNode(GTreeNode[] allNodes) {
		GTreeNode theNode = null;
		if (allNodes != null) {
			GTreeNode nextNode = getRoot();
			// A null array returns null, but an empty array fails here; a first element other than
			// the root also yields null.
			if (nextNode.equals(allNodes[0])) {
				int ind = 1;
				// A missing child makes nextNode null and ends the walk, so a partly matching path
				// returns null.
				while (nextNode != null && ind < allNodes.length) {
					nextNode = nextNode.getChild(allNodes[ind]);
					ind++;
				}
				theNode = nextNode;
			}
		}
		return theNode;
	}

	public GTreeNode getNode(GTreePath treePath) {
		return getNode(treePath.getPath());
	}

	public String getValue(GTreePath treePath) {
		GTreeNode theNode = getNode(treePath);
		String theValue = null;
		if (theNode != null)
			theValue = theNode.getValue();
		return theValue;
	}

	public Object get(GTreePath treePath) {
		GTreeNode theNode = getNode(treePath);
		Object theObject = null;
		if (theNode != null)
			theObject = theNode.get();
		return theObject;
	}

	public GTreeNode findNode(String name) {
		return findNode(getRoot(), name);
	}

	public GTreeNode findNode(GTreeNode node) {
		return findNode(getRoot(), node.getName());
	}


	protected GTreeNode findNode(GTreeNode node, String name) {
		GTreeNode theNode = null;
		// Preorder search: a node is checked before its children, and the loop stops at the first
		// match by name.
		if (! node.getName().equals(name) ) {
			Enumeration en = node.getChildren();
			while(en.hasMoreElements() && theNode == null) {
				GTreeNode newNode = (GTreeNode)en.nextElement();
				theNode = findNode(newNode, name);
			}
		} else {
			theNode = node;
		}
		return theNode;
	}

	public String toString() {
    	return toString(getRoot());
	}

	public String toString(GTreeNode startingNode) {
    	StringBuffer sb = new StringBuffer();
    	printTree(startingNode, 0, sb);
    	return sb.toString();
	}

	protected void printTree(GTreeNode current, final int level, StringBuffer sb) {
    	pad(sb, level);
    	// Each line is indented two spaces per depth and shows name(value).
    	sb.append(current.getName() + "(" + current.getValue() + ")" + "\n");

    	for (Enumeration e = current.getChildren(); e.hasMoreElements();) {
        	printTree((GTreeNode)e.nextElement(), level + 1, sb);
    	}

	}

	protected void pad(StringBuffer sb, int level) {
    	while( level-- > 0 ) {
        	sb.append("  ");
    	}
	}



}
