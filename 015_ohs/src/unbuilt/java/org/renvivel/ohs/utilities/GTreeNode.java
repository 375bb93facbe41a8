package org.renvivel.ohs.utilities;

import java.util.Enumeration;

/**
  The inteface defining a Tree Node. This is used by GTreeCtor to define
  an arbitrary Tree, as well as by the TreeModel which manages the GTreeCtor.
  <p>
  In practice GTreeCtor depend on the fact that this interface has a parent field but not any
  other specifics, even from a class point of view. This using this interface,
  a GTreeCtor can be created from different types of data container classes.
*/

public interface GTreeNode
{

  /**
      Set the parent node in the GTreeCtor hierarchy of the current object

      @param parent the new parent node
      @see #getParent
    */
  public void setParent( GTreeNode parent);

  // return null if the tree model is not to have a parent field

  /**
      Get the parent node in the GTreeCtor hierarchy of the current object

      The GTreeNode interface doesn't mandate that
      there should be a parent field in the implementation,
      or that objects can only have one parent.
			This may be overridden by an implementation which
			maintains no parent references, or multiple parentees.
			The implementor of the Tree model should decide on a
			policy whether nodes should have parent, or more than one parent.
     <p>
      Note that the GTreeNode class has nothing to do one way or another
      with how the tree is represented within the data-container classes.

      @return the parent of this node.
      @see #setParent
    */

  public GTreeNode getParent();

  public boolean isLeaf();

  public String getName();

  public void setName(String s);

  public Object get();
  public void set(Object obj);

  public void setValue(String name);
  public String getValue();

  public GTreeNode getChild(String name);
  public GTreeNode getChild(GTreeNode parent);
  public int getChildCount();

  public Enumeration getChildren();

  public void addChild(GTreeNode newNode);
  public GTreeNode removeChild(GTreeNode newNode);
  public GTreeNode removeChild(String name);


}
