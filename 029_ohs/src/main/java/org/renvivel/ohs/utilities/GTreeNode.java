/*
 * Declares a named, valued tree node whose children are looked up by name, with parent links for
 * walking upward and path names built from them; the value can be read and set both as an Object
 * and as a String.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;

public interface GTreeNode {

    public void setParent( GTreeNode gt);
    public GTreeNode getParent();
    public String getPathName();
    public String getPathParentName();
    public boolean isLeaf();
    public boolean isRoot();

    public String getName();
    public void setName( String name);
    public Object get();
    public void set( Object v);
    public void setValue( String value);
    public String getValue();

    public GTreeNode getChild( String name );
    public GTreeNode getChild( GTreeNode gt );
    public int getChildCount();
    public Enumeration getChildren();
    public void addChild( GTreeNode ghn);
    public GTreeNode removeChild( GTreeNode child);
    public GTreeNode removeChild( String name);
}
