package org.renvivel.ohs.core.utilities;

/**
 * A path of nodes from the root of a generic tree down to one node.
 */
public interface GTreePath {

    /**
     * @return the nodes of the path, root first.
     */
    public GTreeNode[] getPath();
}
