/*
 * Builds a named tree where each node holds a value and keeps its children in a hashtable keyed by
 * child name. addChild and removeChild keep each child's parent link in step with that table, and
 * the parent chain feeds the dotted path names.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public class DefaultGTreeNode implements GTreeNode {
    /**
     * A child stays under the name it had when added, even if it is renamed later.
     */
    protected Hashtable children_ = new Hashtable();
    protected GTreeNode parent_ = null;
    protected String name_ = null;
    protected Object value_ = null;

    /**
     * The value starts as the name itself.
     */
    public DefaultGTreeNode( String name) {
        name_ = name;
        value_ = name;
    }

    public DefaultGTreeNode( String name, Object value) {
        name_ = name;
        value_ = value;
    }
    /**
     * The root's name is left out: for root R with chain A, B, C, node C gives "A.B.C", while a
     * lone root gives "R".
     */
    public String getPathName() {
        StringBuffer pathName = new StringBuffer();
        if ( !isRoot() && !parent_.isRoot() ) {
            pathName.append( getPathParentName());
        }
        pathName.append( getName() );
        return pathName.toString();
    }
    /**
     * Recurses up until the parent is the root, appending each ancestor's name and "."; for C
     * above that is "A.B.", and it is empty for the root or its direct children.
     */
    public String getPathParentName() {
        StringBuffer parentName = new StringBuffer();
        if ( !isRoot() && !parent_.isRoot() ) {
            parentName.append( parent_.getPathParentName());
            parentName.append( parent_.getName() );
            parentName.append(".");
        }
        return parentName.toString();
    }

    public String getName() { return name_; }
    public void setName( String name) {
        name_ = name;
    }
    public Object get() { return value_; }
    public void set( Object v) {
        value_ = v;
    }
    /**
     * Compares names only, ignoring value and position in the tree.
     */
    public boolean equals( Object o) {
        boolean eq = false;
        if ( o != null && o instanceof GTreeNode) {
            GTreeNode other = (GTreeNode) o;
            eq = this.getName().equals( other.getName() );
        }
        return eq;
    }
    public String getValue() {
        String value = null;
        if ( value_ != null) {
            value = value_.toString();
        }
        return value;
    }
    public void setValue( String value) {
        value_ = value;
    }
    public void setParent( GTreeNode gt) {
        parent_ = gt;
    }
    public GTreeNode getParent() {
        return parent_;
    }
    public boolean isLeaf() {
        return getChildCount() == 0;
    }
    public boolean isRoot() {
        return parent_ == null;
    }

    public GTreeNode getChild( String name ) {
        return (GTreeNode) children_.get( name);
    }
    public GTreeNode getChild( GTreeNode gt ) {
        return (GTreeNode) children_.get( gt.getName() );
    }
    public int getChildCount() {
        return children_.size();
    }
    public Enumeration getChildren() {
        return children_.elements();
    }
    public void addChild( GTreeNode ghn) {
        // A second child with the same name replaces the first in the table.
        ghn.setParent( this);
        children_.put( ghn.getName(), ghn);
    }
    public GTreeNode removeChild( GTreeNode hn) {
        return removeChild( hn.getName() );
    }
    public GTreeNode removeChild( String name) {
        // Returns null and changes nothing if no child has that name.
        GTreeNode p = (GTreeNode) children_.remove( name);
        if ( p != null) {
            p.setParent( null);
        }
        return p;

    }
}
