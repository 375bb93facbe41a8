/*
 * Named tree node holding a value and a Hashtable of children keyed by child name. Adding a child
 * whose name is already present replaces the earlier one, and children are enumerated in Hashtable
 * order. Parent links are set on add and cleared on remove. A node with no parent counts as the
 * root. Equality compares names only.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public class DefaultGTreeNode implements GTreeNode {
  protected Hashtable children_ = new Hashtable();
  protected GTreeNode parent_ = null;
  protected String name_ = null;
  protected Object value_ = null;

  public DefaultGTreeNode( String name ){
    name_ = name;
    // The value defaults to the name itself.
    value_ = name;
  }

  public DefaultGTreeNode( String name, Object val ){
    name_ = name;
    value_ = val;
  }

  public String getPathName(){
    StringBuffer path = new StringBuffer();
    // Builds a dotted name that leaves out the root: for root R with chain a→b→c, c gives "a.b.c",
    // a gives "a", and R gives its own name.
    if (! isRoot() && ! parent_.isRoot()) {
      path.append( getPathParentName() );
    }
    path.append( getName() );
    return path.toString();
  }

  public String getPathParentName(){
    StringBuffer path = new StringBuffer();
    // Children of the root and the root itself contribute nothing; deeper nodes get the ancestor
    // names below the root, each followed by ".".
    if (! isRoot() && ! parent_.isRoot()) {
      path.append( parent_.getPathParentName() );
      path.append( parent_.getName() );
      path.append( "." );
    }
    return path.toString();
  }

  public String getName(){
    return name_;
  }

  public void setName( String name ){
    name_ = name;
  }

  public Object get(){
    return value_;
  }

  public void set( Object val ){
    value_ = val;
  }

  public boolean equals( Object obj ){
    boolean rc = false;
    if ((obj != null) && (obj instanceof GTreeNode)) {
      GTreeNode node = (GTreeNode) obj;
      rc = getName().equals( node.getName() );
    }
    return rc;
  }

  public String getValue(){
    String rc = null;
    // null when no value is set; otherwise the value's string form.
    if (value_ != null) {
      rc = value_.toString();
    }
    return rc;
  }

  public void setValue( String val ){
    value_ = val;
  }

  public void setParent( GTreeNode node ){
    parent_ = node;
  }

  public GTreeNode getParent(){
    return parent_;
  }

  public boolean isLeaf(){
    return getChildCount() == 0;
  }

  public boolean isRoot(){
    return parent_ == null;
  }

  public GTreeNode getChild( String childName ){
    return (GTreeNode) children_.get( childName );
  }

  public GTreeNode getChild( GTreeNode child ){
    return (GTreeNode) children_.get( child.getName() );
  }

  public int getChildCount(){
    return children_.size();
  }

  public Enumeration getChildren(){
    return children_.elements();
  }

  public void addChild( GTreeNode child ){
    // Sets the parent link before indexing the child under its current name.
    child.setParent( this );
    children_.put( child.getName(), child );
  }

  public GTreeNode removeChild( GTreeNode child ){
    return removeChild( child.getName() );
  }

  public GTreeNode removeChild( String childName ){
    GTreeNode rc = (GTreeNode) children_.remove( childName );
    if (rc != null) {
      // A removed child has no parent and so reports itself as a root.
      rc.setParent( null );
    }
    return rc;
  }
}
