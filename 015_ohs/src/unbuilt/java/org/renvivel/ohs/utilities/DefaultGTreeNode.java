/*
 * Tree node holding a name, a value of any type, a parent link and children kept in a Hashtable
 * keyed by child name. addChild and removeChild keep the child's parent link in step with its
 * membership, and equality, lookup and replacement all go by name alone.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public class DefaultGTreeNode implements GTreeNode{
    
    protected Hashtable children_ = new Hashtable();
    protected GTreeNode parent_;
    protected String name_;
    protected Object value_;
    
    /**
     * A node created from a name alone uses the name as its value too.
     */
    public DefaultGTreeNode(String name)
    {
        name_=name;
        value_=name_;
    }
    
    public DefaultGTreeNode(String name, Object value)
    {
        name_=name;
        value_=value;
    }
    
    public String getName()
    {
        return name_;
    }
    
    public void setName(String name)
    {
        name_=name;
    }
    
    public Object get()
    {
        return value_;
    }
    
    public void set(Object value)
    {
        value_=value;
    }
    
    public boolean equals(Object object) {
        boolean ret = false;
        
        if ( object != null && object instanceof GTreeNode ) {
            GTreeNode tObj = (GTreeNode) object;
            ret = getName().equals(tObj.getName());
        }
        return ret;
    }
    
    /**
     * String form of the value via toString, or null when no value is set.
     */
    public String getValue()
    {
        String strValue = null;
        if ( value_ != null )
            strValue = value_.toString();
        return strValue;
    }
    
    public void setValue(String value)
    {
        value_=value;
    }
    
    public void setParent(GTreeNode parent)
    {
        parent_=parent;
    }
    
    public GTreeNode getParent()
    {
        return parent_;
    }
    
    public boolean isLeaf()
    {
        if (getChildCount()==0)
            return true;
        return false;
    }

    public GTreeNode getChild(String nodeName){
        return (GTreeNode) children_.get(nodeName);
    }
    
    public GTreeNode getChild(GTreeNode node){
        return  (GTreeNode) children_.get(node.getName());
    }
    
    public int getChildCount(){
        return children_.size();
    }

    public Enumeration getChildren()
    {
        return children_.elements();
    }
    
    /**
     * A child with the same name as an existing one replaces it in the table; Hashtable rejects a
     * null name with NullPointerException.
     */
    public void addChild(GTreeNode child)
    {
        child.setParent(this);
        children_.put(child.getName(),child);
    }
    
    public GTreeNode removeChild(GTreeNode child)
    {
        return removeChild(child.getName());
    }
    
    public GTreeNode removeChild(String nodeName)
    {
        // Clearing the parent link makes the detached node report no parent; a missing name
        // returns null and changes nothing.
        GTreeNode child = (GTreeNode) children_.remove(nodeName);
        if ( child != null )
            child.setParent(null);
        return child;
    }
}
