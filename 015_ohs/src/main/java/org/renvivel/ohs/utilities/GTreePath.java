package org.renvivel.ohs.utilities;

/**
* The GTreePath class gives a nice lifting for paths which are lists of nodes.
* Specialized interaces can still inherit this to achieve
* some real encapsulation.
*/
public interface GTreePath 
{
  /**
      Get the total path up to the given node
      
      @return the nodes of the path.
    */ 
 
  public GTreeNode[] getPath();
}
