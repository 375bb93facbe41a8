/*
 * Offers the operations of GTreeModel on the node itself. Each node keeps a parent link, set
 * through setParent, plus its children, so a tree can be walked both up and down. The value has
 * two pairs of accessors: get and set take any object, and getValue and setValue take a string.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;

/**
 * A node of a generic tree: a name, a value (a string or any object), a parent and named
 * children. Used by DefaultGTreeModel and by OHSConfig to hold configuration keywords.
 */
public interface GTreeNode {

    public void setParent(GTreeNode parent);

    public GTreeNode getParent();

    public boolean isLeaf();

    public boolean isRoot();

    /**
     * @return the names of the nodes from below the root down to this one, joined by dots
     */
    public String getPathName();

    /**
     * @return the path name of the parent of this node
     */
    public String getPathParentName();

    public String getName();

    public void setName(String name);

    public Object get();

    public void set(Object obj);

    public void setValue(String value);

    public String getValue();

    public GTreeNode getChild(String name);

    public GTreeNode getChild(GTreeNode child);

    public int getChildCount();

    public Enumeration<GTreeNode> getChildren();

    public void addChild(GTreeNode child);

    public GTreeNode removeChild(GTreeNode child);

    public GTreeNode removeChild(String name);
}
