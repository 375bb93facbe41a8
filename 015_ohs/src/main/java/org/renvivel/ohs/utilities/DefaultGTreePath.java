/*
 * Ordered list of GTreeNodes from first to last, stored in a Vector and handed out as a fresh
 * array.
 */
package org.renvivel.ohs.utilities;

import java.util.Vector;

public class DefaultGTreePath implements GTreePath
{
    protected Vector treePath_ = new Vector();
    
    public DefaultGTreePath(){}
    
    public DefaultGTreePath(String[] path)
    {
        setPath(path);
    }
    
    public DefaultGTreePath(GTreeNode[] path)
    {
        setPath(path);
    }
    
    /**
     * Replaces the current contents with new DefaultGTreeNode objects whose name and value are the
     * given strings.
     */
    public void setPath(String[] path)
    {
        treePath_.removeAllElements();
        for (int i=0; i< path.length; i++){
            addNode(new DefaultGTreeNode(path[i]));
        }
        
    }
    
    public void setPath(GTreeNode[] path)
    {
        treePath_.removeAllElements();
        for (int i=0; i < path.length; i++){
            addNode(path[i]);
        }
    }
    
    public void addNode(GTreeNode node)
    {
        treePath_.addElement(node);
    }
    
    public void clearPath()
    {
        treePath_.removeAllElements();
    }
    
    public boolean isEmpty()
    {
        return treePath_.isEmpty();
    }
    
    /**
     * Copies into a new array on each call, so changing the array leaves the path intact, though
     * the nodes themselves are shared.
     */
    public GTreeNode[] getPath(){
        GTreeNode[] path = new GTreeNode[treePath_.size()];
            for (int i=0; i< treePath_.size(); i++){
                path[i] = (GTreeNode) treePath_.elementAt(i);
            }
            return path;
    }
    
}
