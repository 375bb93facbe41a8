/*
 * Tree model whose operations delegate to GTreeNode objects held under one root. Nodes along a
 * path are found by name or node equality through each node's getChild. getPathToRoot and getNode
 * walk up and down the parent and child links. addPath grafts onto the tree only the part of a
 * path that is missing. findNode and printTree recurse depth-first in the order each node
 * enumerates its children.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Enumeration;
import java.util.Vector;

public class DefaultGTreeModel implements GTreeModel {
  protected GTreeNode root_;

  public DefaultGTreeModel( GTreeNode root ){
    root_ = root;
  }

  public GTreeNode getRoot(){
    return root_;
  }

  public boolean isLeaf( GTreeNode node ){
    return node.isLeaf();
  }

  public GTreeNode getChild( GTreeNode node, String childName ){
    return node.getChild( childName );
  }

  public GTreeNode getChild( GTreeNode node, GTreeNode child ){
    return node.getChild( child );
  }

  public int getChildCount( GTreeNode node ){
    return node.getChildCount();
  }

  public Enumeration getChildren( GTreeNode node ){
    return node.getChildren();
  }

  public GTreeNode[] getPathToRoot( GTreeNode aNode ){
    Vector path = new Vector();
    // Collects nodes from aNode upward, e.g. C, B, A for root A with child B and grandchild C. A
    // node outside this root is followed until getParent gives null.
    while (aNode != null) {
      path.addElement( aNode );
      if (aNode.equals( getRoot() )) {
      	break;
      }
      aNode = aNode.getParent();
    }
    GTreeNode[] rc = new GTreeNode[path.size()];
    // Reverses the collected order, so the result runs root-first: A, B, C.
    for (int i = 0; i < rc.length; i++) {
      rc[i] = (GTreeNode) path.elementAt( (rc.length - (i + 1)) );
    }
    return rc;
  }

  public void addChild( GTreeNode aNode, GTreeNode child ){
    aNode.addChild( child );
  }

  public boolean addPath( GTreePath child ){
    return addPath( getRoot(), child );
  }

  public boolean addPath( GTreeNode aNode, GTreePath child ){
    boolean rc = true;
    GTreeNode[] path = child.getPath();
    // Returns false without changes when the first path element's name differs from aNode's.
    if (aNode.getName().equals( path[0].getName() )) {
      // find the last possible node along the given path which already exists
      int startAppend = 1;
      // For tree A→B and path A,B,C,D, B is found and the walk stops at index 2, where C is
      // missing.
      for (; startAppend < path.length; startAppend++) {
        GTreeNode n = aNode.getChild( path[startAppend] );
        if (n == null) {
          break;
        }
        aNode = n;
      } // append the new path
      // Attaches the path's own node objects, so C is added under B and D under C, and those
      // objects become part of the tree.
      for (int i = startAppend; i < path.length; i++) {
        aNode.addChild( path[i] );
        aNode = path[i];
      }
    }
    else {
      rc = false;
    }
    return rc;
  }

  public GTreeNode removeChild( GTreeNode aNode, GTreeNode child ){
    return aNode.removeChild( child );
  }

  public GTreeNode removeChild( GTreeNode aNode, String childName ){
    return aNode.removeChild( childName );
  }

  public GTreeNode getNode( GTreeNode[] path ){
    GTreeNode rc = null;
    if (path != null) {
      GTreeNode node = getRoot();
      if (node.equals( path[0] )) {
        int i = 1;
        // Stops with null as soon as a step is missing, so a partial match returns null.
        for (; (node != null) && (i < path.length); i++) {
          node = node.getChild( path[i] );
        }
        rc = node;
      }
      else {
        rc = null;
      }
    }
    return rc;
  }

  public GTreeNode getNode( GTreePath path ){
    return getNode( path.getPath() );
  }

  public String getValue( GTreePath path ){
    GTreeNode node = getNode( path );
    String rc = null;
    if (node != null) {
      rc = node.getValue();
    }
    return rc;
  }

  public Object get( GTreePath path ){
    GTreeNode node = getNode( path );
    Object rc = null;
    if (node != null) {
      rc = node.get();
    }
    return rc;
  }

  public GTreeNode findNode( String name ){
    return findNode( getRoot(), name );
  }

  public GTreeNode findNode( GTreeNode n ){
    return findNode( getRoot(), n.getName() );
  }

  /**
   * Depth-first search that returns the first node with this name, or null if there is none.
   */
  protected GTreeNode findNode( GTreeNode node, String n ){
    GTreeNode rc = null;
    if (node.getName().equals( n )) {
      rc = node;
    }
    else {
      Enumeration e = node.getChildren();
      while (e.hasMoreElements()) {
        rc = findNode( (GTreeNode) e.nextElement(), n );
        if (rc != null) {
          break;
        }
      }
    }
    return rc;
  }

  public String toString(){
    return toString( getRoot() );
  }

  public String toString( GTreeNode n ){
    StringBuffer rc = new StringBuffer();
    printTree( n, 0, rc );
    return rc.toString();
  }

  protected void printTree( GTreeNode n, int depth, StringBuffer rc ){
    pad( rc, depth );
    // Each line is name(value), indented by pad two spaces per level, e.g. "A(a)\n  B(b)\n".
    rc.append( new StringBuffer().append( n.getName() ).append( "(" ).append( n.getValue() ).append( ")\n" ).toString() );
    Enumeration e = n.getChildren();
    while (e.hasMoreElements()) {
      printTree( (GTreeNode) e.nextElement(), depth + 1, rc );
    }
  }

  protected void pad( StringBuffer rc, int count ){
    while (count-- > 0) {
      rc.append( "  " );
    }
  }
}
