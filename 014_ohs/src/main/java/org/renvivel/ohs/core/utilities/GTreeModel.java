/*
 * Declares tree operations that take the node to act on as an argument: getting the root, finding
 * children by name or by node, counting and listing them, building the path up to the root, and
 * adding or removing a child.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;

/**
 * The model of a generic tree made of GTreeNodes.
 */
public interface GTreeModel {

    public GTreeNode getRoot();

    public boolean isLeaf(GTreeNode node);

    public GTreeNode getChild(GTreeNode parent, String name);

    public GTreeNode getChild(GTreeNode parent, GTreeNode child);

    public int getChildCount(GTreeNode parent);

    public Enumeration<GTreeNode> getChildren(GTreeNode parent);

    public GTreeNode[] getPathToRoot(GTreeNode node);

    public void addChild(GTreeNode parent, GTreeNode child);

    public GTreeNode removeChild(GTreeNode parent, GTreeNode child);

    public GTreeNode removeChild(GTreeNode parent, String name);
}
