package org.renvivel.ohs.utilities;

import java.util.Enumeration;

/**
  The inteface defining the model of a Tree object. This is used by GTreeCtor
  to define arbitrary data Tree, using TreeNodes.
  <p>
  In practice GTreeCtor depend on the fact that this model has the general
  structure of a Tree but not any other specifics, even from a class point of
  view. This using this interface, a TreeModel can be created from different types of data
  container classes.
 */

public interface GTreeModel
{
  public GTreeNode getRoot();

  public boolean isLeaf(GTreeNode node);

  public GTreeNode getChild(GTreeNode parent, String name);

  public GTreeNode getChild(GTreeNode parent, GTreeNode child);

  // get count of children below parent node

  public int getChildCount(GTreeNode parent);

 public Enumeration getChildren(GTreeNode parent);

 public GTreeNode[] getPathToRoot(GTreeNode node);

 public void addChild(GTreeNode parent, GTreeNode child);

 public GTreeNode removeChild(GTreeNode parent, GTreeNode child);
 public GTreeNode removeChild(GTreeNode parent, String name);
}
