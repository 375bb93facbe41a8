package org.renvivel.ohs.core.utilities;

import java.util.Vector;

/** A path within the grammar tree. */
public class DefaultGTreePath implements GTreePath {
  /**
   * A Vector of GTreeNode's in the order of the path.
   */

  protected Vector<GTreeNode> treePath_ = new Vector<GTreeNode>();

  public DefaultGTreePath() {
    super();
  }

  /** Build a DefaultGTreePath with the specified nodes set into path. */
  public DefaultGTreePath(String[] path) {
    setPath(path);
  }

  /** Build a DefaultGTreePath with the specified nodes set into path. */
  public DefaultGTreePath(GTreeNode[] path) {
    setPath(path);
  }

  /**
   * Set the path in this tree path. Any previous entries are deleted.
   */
  public void setPath(String[] path) {
    treePath_.removeAllElements();
    for (int i = 0; i < path.length; i++) {
      addNode(new DefaultGTreeNode(path[i]));
    }
  }
  
  /**
   * Set the path in this tree path. Any previous entries are deleted.
   */
  public void setPath(GTreeNode[] path) {
    treePath_.removeAllElements();
    for (int i = 0; i < path.length; i++) {
      addNode(path[i]);
    }
  }

  /**
   * Append a node to the tree path. The enumeration of all GTreeNode's from 0 to
   * length-1 form an immediate parent/child path.
   */
  public void addNode(GTreeNode n) {
    treePath_.addElement(n);
  }

  /** Delete all entries in this path. */
  public void clearPath() {
    treePath_.removeAllElements();
  }

  /** A path is empty if no nodes have been added. */
  public boolean isEmpty() {
    return treePath_.isEmpty();
  }

  /**
   * Return an array of GTreeNode's which corresponds to the enumeration of child
   * elements through the tree model.
   */
  public GTreeNode[] getPath() {
    GTreeNode[] rc = new GTreeNode[treePath_.size()];
    for (int i = 0; i < treePath_.size(); i++) {
      rc[i] = treePath_.elementAt(i);
    }
    return rc;
  }
}
