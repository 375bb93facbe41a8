/*
 * Tree model over GTreeNode objects that keeps only a root reference and leaves child storage to
 * the nodes themselves. Paths are arrays of nodes matched by name from the root downward: getNode
 * and addPath require the first element to match the root, then follow getChild step by step.
 * getPathToRoot walks parent links back up, and findNode searches the whole tree depth-first by
 * name.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;
import java.util.Vector;

public class DefaultGTreeModel implements GTreeModel 
{
    protected GTreeNode root_; 

    public DefaultGTreeModel(GTreeNode root)
    {
        root_=root;
    }
    
    public GTreeNode getRoot()
    {
        return root_;
    }
    
    public boolean isLeaf(GTreeNode node)
    {
        return node.isLeaf();
    }
    
    public GTreeNode getChild(GTreeNode  node, String name)
    {
        return node.getChild(name);
    }
    
    public GTreeNode getChild(GTreeNode  node, GTreeNode  otherNode)
    {
        return node.getChild(otherNode);
    }
    
    public int getChildCount(GTreeNode  node)
    {
        return node.getChildCount();
    }
    
    public Enumeration getChildren(GTreeNode node)
    {
       return node.getChildren();
    }
    
    
    /**
     * Follows parent links from node, stopping at the root or at a node with no parent, then
     * reverses the list so the result runs root first; for example, C under B under root A yields
     * [A, B, C].
     */
    public GTreeNode[] getPathToRoot(GTreeNode node)
    {
        Vector vector = new Vector();
        
        GTreeNode tNode = node;
        while ( tNode != null ) {
            vector.addElement(tNode);
            if ( tNode.equals(getRoot()) )
                break;
            tNode = tNode.getParent();
        }
        
        GTreeNode[] path = new GTreeNode[vector.size()];
        for ( int i = 0 ; i < path.length ; i++ )
            path[i] = (GTreeNode) vector.elementAt(path.length-(i+1));
        
        return path;
    }
    
    public void addChild(GTreeNode parent, GTreeNode child)
    {
        parent.addChild(child);
    }
    
    public boolean addPath(GTreePath path)
    {
        return addPath(getRoot(),path);
    }
    
    /**
     * Walks the existing children that match the path by name, then attaches the remaining path
     * nodes themselves, each under the previous one. With a tree A→B and the path A,B,C,D the walk
     * stops at i=2, so C is added under B and D under C. Returns true whenever the first name
     * matches the root, even if nothing was added; the path must hold at least one node.
     */
    public boolean addPath(GTreeNode root, GTreePath path)
    {
        GTreeNode[] nodes = path.getPath();
        if (root.getName().equals(nodes[0].getName())){
            // root matchs, find path from root
            int i=1;
            GTreeNode actualNode=root;
            while (i<nodes.length){
                GTreeNode tNode=actualNode.getChild(nodes[i]);
                if (tNode==null) break;
                actualNode=tNode;
                i++;
            }
            for (int z=i;z<nodes.length;z++){
               actualNode.addChild(nodes[z]);
               actualNode=nodes[z];
            }
            return true;
        } else 
            return false;
    }
    
    public GTreeNode removeChild(GTreeNode parent, GTreeNode child)
    {
        return parent.removeChild(child);
    }

    public GTreeNode removeChild(GTreeNode parent, String name)
    {
        return parent.removeChild(name);
    }
    
    /**
     * Returns the node the path leads to from the root, or null when the path is null, does not
     * start with the root, or a step has no matching child; the array must not be empty because
     * path[0] is read unchecked.
     */
    public GTreeNode getNode(GTreeNode[] path)
    {
        GTreeNode node=null;
        if ( path != null )
        {
            node = getRoot();
            if ( node.equals(path[0]) )
            {
                for ( int i = 1 ; node != null && i < path.length ;
                      i++ )
                    node = node.getChild(path[i]);
            } else {
                // in this model the path must start at the root
                node=null;
            }
        } 
        return node;
    }
    
    public GTreeNode getNode(GTreePath path)
    {
        return getNode(path.getPath());
    }
    
    public String getValue(GTreePath path)
    {
        String value = null;
        GTreeNode node = getNode(path);
        if ( node != null )
            value = node.getValue();
        
        return value;
    }
    
    public Object get(GTreePath path)
    {
        Object obj = null;
        GTreeNode node = getNode(path);
        if ( node != null )
            obj = node.get();
        
        return obj;
    }
    
    
    public GTreeNode findNode(String nodeName)
    {
        return findNode(getRoot(),nodeName);
    }
    
    public GTreeNode findNode(GTreeNode node)
    {
        return findNode(getRoot(),node.getName());
    }


    /**
     * Pre-order depth-first search comparing names only; children are visited in the order their
     * container enumerates them, so when a name occurs in several branches, that order decides
     * which one is found.
     */
    protected GTreeNode findNode(GTreeNode node, String nodeName)
    {
        GTreeNode foundNode = null;
        if (!node.getName().equals(nodeName))
        {
            Enumeration children = node.getChildren();
            while ( children.hasMoreElements() )
            {
                GTreeNode tNode = (GTreeNode) children.nextElement();
                foundNode = findNode(tNode,nodeName);
                if ( foundNode != null )
                    break;
            }
        }
        else
            foundNode = node;
        return foundNode;
    }
    
    public String toString()
    {
        return toString(getRoot());
    }
    
    public String toString(GTreeNode rod)
    {
        StringBuffer buff = new StringBuffer();
        printTree(rod,0,buff);
        return buff.toString();
    }
    
    /**
     * Writes one "name(value)" line per node in pre-order, indented two spaces per level, so a
     * grandchild of the printed root is preceded by four spaces.
     */
    protected void printTree(GTreeNode node, int level, StringBuffer buff)
    {
        pad(buff,level);
        buff.append(node.getName()+"("+node.getValue()+ ")" + "\n");
        Enumeration children = node.getChildren();
        while ( children.hasMoreElements() )
        {
            printTree((GTreeNode) children.nextElement(),level+1,buff);
        }
    }
    
    protected void pad(StringBuffer buff, int level)
    {
        while ( level-- > 0 )
            buff.append("  ");
    }
}
