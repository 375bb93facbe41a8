package org.renvivel.ohs.persistence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * DirectoryNode objects can be used to build hierarchical
 * file systems. The role played by a DirectoryNode is similar 
 * to the unix inode (information node) within a
 * file system implementation.
 * Each DirectoryNode has got an id field (long) to identify the
 * node object, and a description taken from the storable object
 * it carries, to be presented in hierarchical object representations.
 */
public class DirectoryNode implements Serializable
{
  /**
   * Keep this value fixed so that previously serialized nodes can still be read.
   */
  static final long serialVersionUID = 93976372643102550L; 

    /**
     * The object where the persistent object of a directory node is stored
     */
    private StorableObject sobj_;

    /**
     * The id is meant to identify the entry uniquely.
     */
    private long id_;

    private DirectoryNode parent_;
    /**
     * Null until the first insert. Slots may hold null where rmdir or moveDirectory removed a
     * child; every reader skips null slots, and insert reuses them.
     */
    private DirectoryNode[] subDirs_;
    
    public DirectoryNode(long id) {
      this(null, id);
    }
      
    public DirectoryNode(DirectoryNode parent, long id) {
      parent_ = parent;
      id_ = id;
    }

    public boolean hasParent() {
	return parent_ != null;
    }

    public DirectoryNode getParent() {
	return parent_;
    }
    
    public StorableObject getObject() {
      return sobj_;
    }
    
    public void setObject(StorableObject newValue) {
      sobj_ = newValue;
    }

    /**
     * Method getDescription returns the description (name) of the underlying
     * dataObject or an empty string when the data object is null.
     * @return String description value or an empty string
     */
    public String getDescription() {
	return (sobj_ == null) ? "" : sobj_.getName();
    }

    /**
     * Method setDescription sets the description (name) of the underlying
     * dataObject. The comparison of the existing description and the 
     * new description value is the responsibility of the caller. 
     */
    public void setDescription(String newValue) {
	if (sobj_ != null) {
	    sobj_.setName(newValue);
	}
    }
    
    public long getId() {
      return id_;
    }
    
    public boolean hasSubdir(long id) {
      return getDirectory(id) != null;
    }
      
    public DirectoryNode getDirectory(long id) {
      DirectoryNode child = null;
      if (subDirs_ != null) {
	  for (int j = 0; j < subDirs_.length; j++) {
	      // The first match wins. insert does not reject duplicate ids, so a later child with the
	      // same id cannot be found here.
	      if (subDirs_[j] != null && id == subDirs_[j].id_) {
		  child = subDirs_[j];
	      	  break;
	      }
	  }
      }
      return child;
    }
    
    public int getChildCount() {
	int childCount = 0;

	if (subDirs_ != null) {
	    for (int j = 0; j < subDirs_.length; j++) {
	      if (subDirs_[j] != null) {
	      	childCount++;
	      }
	    }
	}

	return childCount;
    }
    
    public DirectoryNode[] getDirectories() {
	if (subDirs_ == null) {
	    return new DirectoryNode[0];
	}
	
	// The result has no holes and follows slot order, which can differ from insertion order
	// because freed slots are reused.
	int childCount = getChildCount();
	
	DirectoryNode[] children = new DirectoryNode[childCount];
	
	int k = 0;
	
	for (int j = 0; j < subDirs_.length; j++) {
	    if (subDirs_[j] != null) {
		children[k++] = subDirs_[j];
	    }
	}
	
	return children;
    }
    
    public DirectoryNode[] ancestors() {
	Vector ancestorVec = new Vector();
	DirectoryNode node = this;
	
	while (node != null) {
	    // Inserting at the front yields a root-first path ending in this node; for root, a, b it
	    // gives [root, a, b].
	    ancestorVec.insertElementAt(node, 0);
	    node = node.getParent();
	}
	
	DirectoryNode[] result = new DirectoryNode[ancestorVec.size()];
	ancestorVec.copyInto(result);

	return result;
    }
    
    public boolean isEmpty() {
	if (subDirs_ != null) {
	    for (int j = 0; j < subDirs_.length; j++) {
	      if (subDirs_[j] != null) {
	      	return false;
	      }
	    }
	}
	return true;
    }

    
    /**
     * The method mkdir creates a new subdirectory node with the caller being
     * its parent. Always returns <code>true</code>.
     * @param id long the id of the child node;
     * @return boolean true;
     */
    public boolean mkdir(long id) {
      // No duplicate-id check is made; see getDirectory.
      return insert(new DirectoryNode(this, id));
    }

    private boolean insert(DirectoryNode newChild) {
      if (subDirs_ == null) {
        // The first child gets a single-slot array.
        subDirs_ = new DirectoryNode[] { null };
      }
      
      for (int j = 0; j < subDirs_.length; j++) {
        if (subDirs_[j] == null) {
          subDirs_[j] = newChild;
          return true;
        }
      }
      
      // When no slot is free, the array grows by two and the child takes the last slot. A full
      // length-1 array becomes length 3 with the child at index 2, leaving index 1 free.
      DirectoryNode[] newDirs = new DirectoryNode[subDirs_.length + 2];
      
      System.arraycopy(subDirs_, 0, newDirs, 0, subDirs_.length);
      
      subDirs_ = newDirs;
      subDirs_[subDirs_.length - 1] = newChild;
      
      return true;
    }
    
    /**
     * The method moves <code>this</code> directory node from its parent
     * to the new parent <code>toNode</code>.
     * @param toNode DirectoryNode  the new parent directory node.
     * @return boolean  true, if this node was found in its parent;
     */
    public boolean moveDirectory(DirectoryNode toNode) {

      // parent_ must be non-null, so root nodes cannot be moved. toNode must not be this node or
      // one of its descendants.
      for (int j = 0; j < parent_.subDirs_.length; j++) {
            if (parent_.subDirs_[j] == this) {
              if (toNode.insert(this)) {
                // The old slot is cleared after the insert. When toNode is the old parent and the
                // array grows, index j still addresses the copied slot.
                parent_.subDirs_[j] = null;
                parent_ = toNode;
              }
              return true;
            }
      }
      return false;
    }


    /**
     * The method rmdir removes the subdirectory with the given id from this
     * directory. The operation is successful if the subdirectory is available
     * and the subdirectory is empty.
     * @param id long  the id of the involved directory.
     * @return boolean  true, if the operation was successful;
     */
    public boolean rmdir(long id) {
	if (subDirs_ == null) {
	    return false;
	}
	for (int j = 0; j < subDirs_.length; j++) {
	    DirectoryNode dir = subDirs_[j];

	    if (dir != null && id == dir.id_) {
		// Only childless subdirectories are removed; the stored object is not considered. A
		// non-empty one is left in place.
		if (!dir.isEmpty()) {
		    return false;
		}
		// The slot is nulled, not compacted. The removed node keeps its parent_ reference.
		subDirs_[j] = null;
		return true;
	    }
	}

	return false;
    }
    
    public String toString() {
      StringBuffer sb = new StringBuffer();
      
      sb.append("DirectoryNode[");
      
      sb.append("id=");
      sb.append(id_);

      if (parent_ != null) {
        sb.append(", parent=");
        sb.append(parent_.id_);
      }

      if (subDirs_ != null) {
        for (int j = 0; j < subDirs_.length; j++) {
          if (subDirs_[j] != null) {
            sb.append(",<");
            // The slot index is printed, so freed slots show as gaps.
            sb.append(j);
            sb.append(">=");
            sb.append(subDirs_[j].id_);
          }
        }
      }
      sb.append("]");
      
      return sb.toString();
    }

    public Enumeration nodes() {
      return new Traversal(this);
    }
  
    /**
     * Pre-order traversal of a directory node and all its subdirectories.
     */
    private class Traversal implements Enumeration {
      Enumeration enum_ = null;
      DirectoryNode node_;
      int index_;
    
      public Traversal(DirectoryNode node) {
        node_ = node;
        index_ = -1;
      }
    
      public boolean hasMoreElements() {
        if (index_ < 0) {
            return true;
        }
        
        if (enum_ != null && enum_.hasMoreElements()) {
            return true;
        }
        
        // This reads the live array, so changes made during traversal are seen. Repeated calls do
        // not skip a child, because a fresh enum_ answers true first.
        if (node_.subDirs_ != null) {
          while (index_ < node_.subDirs_.length) {
            if (node_.subDirs_[index_] != null) {
              enum_ = new Traversal(node_.subDirs_[index_]);
              index_++;
              return true;
            }
            index_++;
          }
          
          return false;
        }
        
        return false;
      }
    
      public Object nextElement() {
        if (index_ < 0) {
            index_ = 0;
            return node_;
        }
        
        // Calling past the end throws NoSuchElementException.
        if (!hasMoreElements())
            throw new NoSuchElementException("DirectoryNode");
            
        return enum_.nextElement();
      }
    }
}
