/*
 * Ordered list of tree nodes, index 0 first, used as a route from the top of a tree downward. Each
 * setPath call replaces the whole list. The String form wraps each name in a new DefaultGTreeNode.
 * getPath copies the list into a new array but returns the same node objects.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Vector;

public class DefaultGTreePath implements GTreePath {
  protected Vector treePath_ = new Vector();

  public DefaultGTreePath(){
  }

  public DefaultGTreePath( String [] path){
    setPath( path );
  }

  public DefaultGTreePath( GTreeNode [] path){
    setPath( path );
  }

  public void setPath( String [] path){
    treePath_.removeAllElements();
    for( int i = 0; i < path.length; i++){
      // Each new node's value equals its name.
      addNode( new DefaultGTreeNode( path[i]));
    }
  }

  public void setPath( GTreeNode [] path){
    treePath_.removeAllElements();
    for( int i = 0; i < path.length; i++){
      addNode( path[i] );
    }
  }

    public void addNode( GTreeNode n){
    treePath_.addElement( n);
  }

    public void clearPath() {
	treePath_.removeAllElements();
    }

    /** check whether the path is empty
     *@return true if it is empty, false otherwise
     */
    public boolean isEmpty() {
	return treePath_.isEmpty();
    }

  public GTreeNode [] getPath(){
    // The array is new on each call, but DefaultGTreeModel.addPath may attach its nodes into a
    // tree.
    GTreeNode [] rc = new GTreeNode[treePath_.size()];
    for( int i = 0; i < treePath_.size(); i++){
      rc[i] = (GTreeNode)treePath_.elementAt( i);
    }
    return rc;
  }
}
