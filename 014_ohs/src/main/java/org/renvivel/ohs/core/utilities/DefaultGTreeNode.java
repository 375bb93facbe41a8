package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

/** Basic implementation of GTreeNode. */
public class DefaultGTreeNode implements GTreeNode {
  /**
   * The list of GTreeNode children.Map of names->GTreeNodes.
   */
  protected Hashtable<String, GTreeNode> children_ = new Hashtable<String, GTreeNode>();

  /**
   * The parent node. null if this is a root.
   */
  protected GTreeNode parent_ = null;

  /**
   * The name for this leaf.
   */
  protected String name_ = null;

  /**
   * Value for this leaf. May be a String, or any other datatype.
   */
  protected Object value_ = null;

  /** Build a DefaultGTreeNode with the specified name, also used as value. */
  public DefaultGTreeNode(String name) {
    name_ = name;
    value_ = name;
  }

  /** Build a DefaultGTreeNode with the specified name and value. */
  public DefaultGTreeNode(String name, Object val) {
    name_ = name;
    value_ = val;
  }
  
  /* get the complete path of this name */
  public String getPathName(){
	StringBuffer path = new StringBuffer();
	if(isRoot() == false && parent_.isRoot() == false){
	      path.append(getPathParentName());
	  }
	path.append(getName());	      
    return path.toString();
  }

  /* Get the path of the parent of this node */
  public String getPathParentName(){
	StringBuffer path = new StringBuffer();
	if(isRoot() == false && parent_.isRoot() == false){
	      path.append(parent_.getPathParentName());
	      path.append(parent_.getName());	      
	      path.append(".");	      
	  }
  return path.toString();
}

  /**
   * The name associated with this leaf.
   */
  public String getName() {
    return name_;
  }

  /**
   * Set the name associated with this leaf.
   */
  public void setName(String name) {
    name_ = name;
  }

  /**
   * The value associated with this node.
   */
  public Object get() {
    return value_;
  }

  /**
   * Set the value associated with this leaf.
   */
  public void set(Object val) {
    value_ = val;
  }

  /**
   * Equals is determined by the name. Nodes with the same name are considered
   * the same. This is not a good implementation of equals, but it ought to
   * suffice for the present. This probably should be a runtime exception in
   * this case, since hashing in the hashtable of children may not work if nodes
   * are allowed to have the same name, but also be unequal.
   */
  public boolean equals(Object obj) {
    boolean rc = false;
    if (obj != null && obj instanceof GTreeNode) {
      GTreeNode node = (GTreeNode) obj;
      rc = getName().equals(node.getName());
    }
    return rc;
  }

  /**
   * The value associated with this node as a String, null if there is no
   * value.
   */
  public String getValue() {
    String rc = null;
    if (value_ != null) {
      rc = value_.toString();
    }
    return rc;
  }

  /**
   * Set the value associated with this leaf.
   */
  public void setValue(String val) {
    value_ = val;
  }

  /**
   * Set the parent node of this node.
   */
  public void setParent(GTreeNode node) {
    parent_ = node;
  }

  /** The parent of this node. */
  public GTreeNode getParent() {
    return parent_;
  }

  /** Is this node a leave? This is so if no children. */
  public boolean isLeaf() {
    return getChildCount() == 0;
  }

  /** Is this node a root? This is so if no parent. */
  public boolean isRoot() {
    return parent_ == null;
  }

  /**
   * Return the child node with a specific name. Returns null if no such child
   * exists.
   */
  public GTreeNode getChild(String childName) {
    return children_.get(childName);
  }

  /**
   * Return the child node with a specific name. Returns null if no such child
   * exists.
   */
  public GTreeNode getChild(GTreeNode child) {
    return children_.get(child.getName());
  }

  /** Returns number of children in parent. */
  public int getChildCount() {
    return children_.size();
  }

  /** Get enumeration which runs over child nodes. */
  public Enumeration<GTreeNode> getChildren() {
    return children_.elements();
  }

  /** Add an new child with a specific name. */
  public void addChild(GTreeNode child) {
    child.setParent(this);
    children_.put(child.getName(), child);
  }

  /**
   * Remove the specified child node from this node.
   * @return the deleted node. null if no such child.
   */
  public GTreeNode removeChild(GTreeNode child) {
    return removeChild(child.getName());
  }

  /** Remove the child with the given name from this node. */
  public GTreeNode removeChild(String childName) {
    GTreeNode rc = children_.remove(childName);
    if (rc != null) {
      rc.setParent(null);
    }
    return rc;
  }
}
