package org.renvivel.ohs.persistence;

import java.util.Vector;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * A node of a directory tree, which may host a <code>StorableObject</code>.
 *
 */
public class DirectoryNode
    implements java.io.Serializable
{
    /**
     * Version number to ease serialization.
     */
    static final long serialVersionUID = 93976372643102550L;
    /**
     * The hosted object.
     */
    private StorableObject sobj_;
    /**
     * The identifier of the directory node within this storage device.
     */
    private long id_;
    /**
     * The parent of this node.
     */
    private DirectoryNode parent_;
    /**
     * The collection of nodes which are the children of this node.
     */
    private DirectoryNode[] subDirs_;

    /**
     * Creates a root node; hasParent() is false for it.
     */
    public DirectoryNode(long id)
    {
        this(null, id);
    }

    public DirectoryNode(DirectoryNode parent, long id)
    {
        parent_ = parent;
        id_ = id;
    }

    /**
     * Does this directory node have a parent.
     *
     * @return true if it has a parent, false if the top of the tree
     */
    public boolean hasParent()
    {
        return parent_ != null;
    }

    /**
     * The parent directory node.
     *
     * @return the parent directory node, <code>null</code> is top of tree.
     */
    public DirectoryNode getParent()
    {
        return parent_;
    }

    /**
     * The hosted object, if any.
     *
     * @return  <code>null</code> if this object isn't a proper directory node.
     */
    public StorableObject getObject()
    {
        return sobj_;
    }

    /**
     * Replaces the hosted object; setDescription and getDescription act on whatever object is set
     * here.
     */
    public void setObject( StorableObject newValue )
    {
        sobj_ = newValue;
    }

    /**
     * Get a name for the hosted object.
     *
     * @return an empty string if no hosted object yet, otherwise the hosted
     *          object's name.
     */
    public String getDescription()
    {
        return ( sobj_ == null) ? "" : sobj_.getName();
    }

    /**
     * Set a name for the hosted object.
     *
     * @param newValue sets the name if a hosted object exists.
     */
    public void setDescription( String newValue )
    {
        if ( sobj_ != null ) sobj_.setName( newValue );
    }

    /**
     * Get the unique identifier of the node.
     *
     * @return a unique identifier.
     */
    public long getId()
    {
        return  id_;
    }

 /**
  * Do we have a directory with the argument id.
  *
  * @param  id   the id of a directory
  * @return   is there an object with this id
  */
    public boolean hasSubdir( long id )
    {
        return getDirectory( id ) != null;
    }

    /**
     * Get the subdirectory.
     *
     * @param id the id of a possible child.
     * @return <code>null</code> if the id is invalid.
     */
    public DirectoryNode getDirectory( long id )
    {
        // The reset below is needed because the loop leaves the last slot examined in child.
        // Without it a miss could return the wrong node.
        DirectoryNode child = null;
        if ( subDirs_ != null)
        {
            for ( int j = 0; j < subDirs_.length; ++j )
            {
                child = subDirs_[j];
                if (( child != null) && ( id == child.id_)) return child;
            }
            child = null;
        }
        return  child;
    }

    /**
     * Size of the children collection.
     *
     * @return the number of children.
     */
    public int getChildCount()
    {
        int childCount = 0;
        if ( subDirs_ != null)
        {
            for ( int j = 0; j < subDirs_.length; ++j )
            {
                // Removed children leave null slots, so the array length is not the child count.
                if ( subDirs_[j] != null) ++childCount;
            }
        }
        return  childCount;
    }

    /**
     * Get the child directories as an array.
     *
     * @return zero length array if no children, otherwise an array of children.
     */
    public DirectoryNode[] getDirectories()
    {
        // The result is compacted: null slots are skipped, so indexes here do not match slot
        // positions.
        if ( subDirs_ == null) return  new DirectoryNode[0];
        else
        {
            int childCount = getChildCount();
            DirectoryNode[] children = new DirectoryNode[childCount];
            for ( int j = 0, k = 0; j < subDirs_.length; ++j )
            {
                if ( subDirs_[j] != null)
                    children[k++] = subDirs_[j];
            }
            return  children;
        }
    }

    /**
     * List all convenient ancestors in topdown order, this is format needed by
     * Java Foundation Classes for most objects.
     *
     * @return the ancestors.
     */
    public DirectoryNode[] ancestors()
    {
        // Each ancestor is inserted at the front, so the root comes first and this node comes
        // last.
        Vector ancestorVec = new Vector();
        for ( DirectoryNode node = this; node != null; node = node.getParent())
        {
            ancestorVec.insertElementAt( node, 0);
        }
        DirectoryNode[] result = new DirectoryNode[ancestorVec.size()];
        ancestorVec.copyInto( result);
        return  result;
    }

    /**
     * Does this directory node have any children.
     *
     * @return is the collection of children empty (or <code>null</code>)
     */
    public boolean isEmpty()
    {
        if ( subDirs_ != null)
        {
            for ( int j = 0; j < subDirs_.length; ++j )
            {
                if ( subDirs_[j] != null) return  false;
            }
        }
        return  true;
    }

    /**
     * Make a child directory node.
     *
     * @param id the id of the desired subdirectory.
     * @return whether the child was added to the children collection
     */
    public boolean mkdir( long id)
    {
        // No check is made for an existing child with the same id, so calling this twice with one
        // id creates two children that share it.
        return insert( new DirectoryNode( this, id));
    }

    /*
     * Insert a child into the children collection. It is the responsibility
     * of the caller to ensure there isn't already an element with the same
     * id as newchild.
     *
     * @param newChild the new child to insert.
     * @return whether the new element was inserted.
     */
    private boolean insert( DirectoryNode newChild)
    {
        // Starts with a single slot; most nodes have few children.
        if ( subDirs_ == null) subDirs_ = new DirectoryNode[1];

        for ( int j = 0; j < subDirs_.length; ++j )
        {
            // Slots freed by rmdir or moveDirectory are reused first, so children are not kept in
            // insertion order.
            if ( subDirs_[j] == null) // existing space, use it
            {
                subDirs_[j] = newChild;
                return  true;
            }
        }

        // No existing spaces, increment the size of the array
        DirectoryNode[] newDirs = new DirectoryNode[subDirs_.length + 2];
        System.arraycopy( subDirs_, 0, newDirs, 0, subDirs_.length);
        subDirs_ = newDirs;
        subDirs_[subDirs_.length - 1] = newChild;
        return  true;
    }

    /*
     * Move the current directory to the new parent. For the old parent set its
     * index to the current directory to <code>null</code>, and for the new parent
     * insert the current directory into its children collection.
     *
     * @param toNode  the new parent node to transfer to.
     * @return <code>true</code> if the move was performed, <code>false</code>
     *          otherwise.
     */
    public boolean moveDirectory( DirectoryNode toNode )
    {
        // Needs a parent: on a root node parent_ is null and this throws NullPointerException.
        for ( int j = 0; j < parent_.subDirs_.length; ++j )
        {
            if ( parent_.subDirs_[j] == this )
            {
                // The node is inserted under the new parent before its old slot is cleared, so it
                // stays in some parent at every step.
                if ( toNode.insert( this ) ) {
                    parent_.subDirs_[j] = null;
                    parent_ = toNode;
                }
                return  true;
            }
        }
        return  false;
    }

    /**
     * Remove a child from the children collection if there continain no children.
     *
     * @param id the id of the potential child
     * @return whether the desired element was deleted.
     */
    public boolean rmdir( long id)
    {
        if ( subDirs_ == null) return  false;

        for ( int j = 0; j < subDirs_.length; ++j )
        {
            DirectoryNode dir = subDirs_[j];
            if (( dir != null) && ( id == dir.id_))
            {
                // Only leaf directories are removed; a node with children is left in place and
                // false is returned.
                if ( !dir.isEmpty()) return  false;

                // Clearing the slot, not shrinking the array, keeps the other children in their
                // slots.
                subDirs_[j] = null;
                return  true;
            }
        }
        return  false;
    }

    /**
     * Show the state of this object - v. useful for debugging.
     *
     * @return a string showing the members of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "DirectoryNode[");
        sb.append( "id=");
        sb.append( id_);
        if ( parent_ != null) {
            sb.append( ", parent=");
            sb.append( parent_.id_);
        }
        if ( subDirs_ != null) {
            for ( int j = 0; j < subDirs_.length; ++j )
            {
                if ( subDirs_[j] != null) {
                    sb.append( ",<");
                    sb.append( j);
                    sb.append( ">=");
                    sb.append( subDirs_[j].id_);
                }
            }
        }
        sb.append( "]");
        return  sb.toString();
    }

    /**
     * A depth-first traversal enumerator of directory nodes.
     *
     * @todo optimise
     * @return the enumeration of nodes
     */
    public java.util.Enumeration nodes()
    {
        return  new Traversal( this);
    }

    /**
     * Pre-order enumeration: the node itself first, then each child's subtree in slot order, with
     * null slots skipped.
     */
    private class Traversal
        implements java.util.Enumeration
    {
        java.util.Enumeration enum_ = null;
        DirectoryNode node_;
        int index_;

    /**
     * Make a new depth-first traversal enumerator of directory nodes.
     * @param node the node.
     */
        public Traversal( DirectoryNode node )
        {
            node_ = node;
            // -1 marks that the starting node has not yet been returned.
            index_ = -1;
        }
        /**
         * Are there more elements.
         * @return boolean.
         */
        public boolean hasMoreElements()
        {
            if ( index_ < 0) return  true;
            if (( enum_ != null) && enum_.hasMoreElements()) return  true;
            if ( node_.subDirs_ != null)
            {
                // This advances index_ past the child it opens. Repeated calls before nextElement
                // therefore do not skip nodes, because the new child enumeration already reports
                // its own node.
                for ( ; index_ < node_.subDirs_.length; ++index_ )
                {
                    if ( node_.subDirs_[index_] != null)
                    {
                        enum_ = new Traversal( node_.subDirs_[index_]);
                        ++index_;
                        return  true;
                    }
                }
            }
            return  false;
        }
        /**
         * Get the next element.
         * @return the element..
         */
        public Object nextElement()
        {
            if ( index_ < 0) {
                index_ = 0;
                return  node_;
            }
            if ( !hasMoreElements()) throw
                new java.util.NoSuchElementException( "DirectoryNode");
            // hasMoreElements above has already set enum_ to the enumeration that holds the next
            // node.
            return  enum_.nextElement();
        }
    }

}
