package org.renvivel.ohs.persistence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * A DirectoryNode is a tree node in hierarchical structure of directories of StorableObjects. 
 */

public class DirectoryNode implements Serializable {
	/**
	 * Fixed so that serialized trees stay readable as long as the field layout does not change.
	 */
	static final long serialVersionUID = 93976372643102550L;

	/** The StorableObject this directory node is linked to */
	private StorableObject sobj_ = null;

	/** The unique id of this node */
	private long id_;

	/** The parent of this node */
	private DirectoryNode parent_;

	/** The children DirectoryNodes of this node */
	private DirectoryNode[] subDirs_ = null;

	/**
	 * Enumerate all nodes in depth first order
	 */
	private class Traversal implements Enumeration {
		/** The parent node of this Traversal */
		DirectoryNode node_;
		/** The index in the subNodes array for this Traveral */
		int index_;
		/** The Enumeration for subtree rooted at parent node_ */
		Enumeration enum_ = null;

		/**
		 * Create a new Traversal for an Enumerate of all DirectoryNodes
		 * in depth first order. First element is given by the root
		 * of the tree.
		 * @param node The parent of the Traversal
		 */
		public Traversal(DirectoryNode node) {
			node_ = node;
			// -1 means the node itself has not been returned yet; 0 and above index the next child
			// to descend into.
			index_ = -1;
		}

		/**
		 * Check if there remain any directories to be enumerated
		 */
		public boolean hasMoreElements() {
			if (index_ < 0) {
				return true;
			}
			// Finish the current child's subtree before moving on to the next sibling, which gives
			// depth-first pre-order.
			if (enum_ != null && enum_.hasMoreElements()) {
				return true;
			}
			if (node_.subDirs_ != null) {

				while (index_ < node_.subDirs_.length) {
					// Slots freed by rmdir or moveDirectory hold null and are skipped, so gaps in
					// the array never end the walk.
					if (node_.subDirs_[index_] != null) {
						// index_ is advanced after the sub-traversal is made, so it always points
						// one past the child now being enumerated.
						enum_ = new Traversal(node_.subDirs_[index_]);
						index_++;
						return true;
					}
					else {
						index_ ++;
					}
				}
			}
			return false;
		}

		/**
		 * Return next DirectoryNode if any available
		 */
		public Object nextElement() {
			if (index_ < 0) {
				// The first call returns the node itself even when it has no children, so a lone
				// node yields exactly one element.
				index_ = 0;
				return node_;
			}
			if (!hasMoreElements())
				throw new NoSuchElementException("DirectoryNode");
			// hasMoreElements has just set enum_ to a traversal with elements left, so this call
			// cannot run out.
			return enum_.nextElement();
		}

	}

	/**
	 * Test if this DirectoryNode has a parent
	 * If it has a parent it must be contained in the tree.
	 * A DirectoryNode that is not in the tree should
	 * have parent null in order to be garbage collected.
	 */
	public boolean hasParent() {

		boolean ret = false;
		if (parent_ != null) {
			ret = true;
		}
		return ret;
	}
	/**
	 * Get the parent of this DirectoryNode
	 * If this is the root node, then the parent is null
	 */
	public DirectoryNode getParent() {
		return parent_;
	}

	/**
	 * Get the StorableObject this DirectoryNode is linked to
	 */
	public StorableObject getObject() {
		return sobj_;
	}
	
	/**
	 * Set the StorableObject of this DirectoryNode
	 */
	public void setObject(StorableObject sobj) {
		sobj_ = sobj;
	}

	/**
	 * Get the description of the StorableObject is linked to
	 */
	public String getDescription() {
		return (sobj_ == null ? "" : sobj_.getName());
	}
	/**
	 * Set the description of this node
	 */
	public void setDescription(String desc) {
		if (sobj_ != null) {
			sobj_.setName(desc);
		}
	}

	/**
	 * Get the unique id of this node
	 */
	public long getId() {
		return id_;
	}
	
	/**
	 * Test if this Directory contains a child directory with
	 * the given id
	 */
	public boolean hasSubdir(long id) {
		return (getDirectory(id) != null);
	}
	/**
	 * Get the child DirectoryNode with the given id
	 */
	public DirectoryNode getDirectory(long id) {
		DirectoryNode child = null;
		if (subDirs_ != null) {
			for (int i = 0; i < subDirs_.length; i++) {
				if (subDirs_[i] != null && id == subDirs_[i].id_) {
					child = subDirs_[i];
					break;
				}
			}
		}
		return child;
	}

	/**
	 * Get the number of child directories
	 */
	public int getChildCount() {
		int count = 0;
		if (subDirs_ != null) {
			for (int i=0; i<subDirs_.length; i++) {
				if (subDirs_[i] != null) {
					count ++;
				}
			}
		}
		return count;
	}
	/**
	 * Get the child directories of this node
	 */
	public DirectoryNode[] getDirectories() {
		if (subDirs_ == null) {
			return new DirectoryNode[0];
		}
		// getChildCount counts only non-null slots, so the result is packed with no null gaps.
		DirectoryNode[] alist = new DirectoryNode[getChildCount()];
		int k = 0;
		for (int i=0; i<subDirs_.length; i++) {
			if (subDirs_[i] != null) {
				alist[k++] = subDirs_[i];
			}
		}
		return alist;
	}

	/**
	 * Get a list of all ancestors of this node
	 */
	public DirectoryNode[] ancestors() {
		Vector vec = new Vector();
		// Each node is put in front, so the result runs from the root down to this node, this node
		// last.
		for (DirectoryNode nod=this; nod != null; nod = nod.getParent()) {
			vec.insertElementAt(nod, 0);
		}
		DirectoryNode[] ans = new DirectoryNode[vec.size()];
		vec.copyInto(ans);
		return ans ;
	}
	
	/**
	 * Test if this directory is empty, i.e. if it has no child directories
	 */
	public boolean isEmpty() {
		if (subDirs_ == null) {
			return true;
		}
		for (int i=0; i<subDirs_.length; i++) {
			if (subDirs_[i] != null) return false;
		}
		return true;
	}

	/**
	 * Insert a new child with the given id in this directory. ID must be unique.
	 * @return true if successful
	 */
	public boolean mkdir(long id) {
		// No check for an existing child with the same id is made, so keeping ids unique is up to
		// the caller.
		DirectoryNode child = new DirectoryNode(this, id);
		return insert(child);
	}

	/**
	 * Insert a child node
	 */
	private final boolean insert(DirectoryNode child) {
		if (subDirs_ == null) {
			// Storage starts at one slot and is then filled first-free, so null gaps are reused
			// before the array grows.
			subDirs_ = new DirectoryNode[1];
		}
		for (int i = 0; i < subDirs_.length; i++) {
			if (subDirs_[i] == null) {
				subDirs_[i] = child;
				return true;
			}
		}
		// no space for new subdirectory -  create extra space in array
		DirectoryNode[] alist = new DirectoryNode[subDirs_.length + 2];
		System.arraycopy(subDirs_, 0, alist, 0, subDirs_.length);
		subDirs_ = alist;
		subDirs_[subDirs_.length - 1] = child;
		return true;
	}

	/**
	 * Move this directory to the given parent,
	 * @return true if successful
	 */
	public boolean moveDirectory(DirectoryNode parent) {
		boolean ret = false;
		// Throws NullPointerException on the root, whose parent_ is null.
		for (int i=0; i<parent_.subDirs_.length; i++) {
			if (parent_.subDirs_[i] == this) {
				// The node is added to the new parent before being cleared from the old one, so it
				// is never out of both trees; true is returned once found whatever insert gives,
				// and false only when this node is not among the parent's children.
				if (parent.insert(this)) { 
					// Clearing rather than compacting leaves a null slot, which later inserts and
					// traversals handle.
					parent_.subDirs_[i] = null;
					parent_ = parent;
				}
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Remove directory with the given id. 
	 * @return true if successful
	 */
	public boolean rmdir(long id) {
		if (subDirs_ == null) {
			return false;
		}
		for (int i=0; i<subDirs_.length; i++) {
			DirectoryNode cd = subDirs_[i];
			if (cd != null) {
				if (id == cd.id_) { // valid dir to remove
					// Only childless directories can be removed; a non-empty match returns false
					// and leaves the tree unchanged.
					if (cd.isEmpty() == false) {// not empty
						return false;
					}
					else {
						// The removed child keeps its parent_ link; only the slot in this array is
						// cleared.
						subDirs_[i] = null;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns a string value of this Object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("DirectoryNode[");
		buf.append("id=");
		buf.append(id_);
		if (parent_ != null) {
			buf.append(", parent=");
			buf.append(parent_.id_);
		}
		if (subDirs_ != null) {
			for (int i = 0; i < subDirs_.length; i++) {
				if (subDirs_[i] != null) {
					buf.append(",<");
					buf.append(i);
					buf.append(">=");
					buf.append(subDirs_[i].id_);
				}
			}
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Get all nodes in depth first traversal starting from this DirectoryNode
	 * @return an Enumeration for all DirectoryNodes that are in the subtree rooted at this DirectoryNode
	 */
	public Enumeration nodes() {
		return new Traversal(this);
	}

	/**
	 * Create a new DirectoryNode.
	 * The DirectoryNode may already have a Storable object associated with itself
	 * and is ready to be inserted into the tree. When the insertion takes place,
	 * a StorageDevice is required for managing the original object. Therefore,
	 * do not call this constructor unless the insertion will indeed be done.
	 *@param id The unique id of this node
	 */
	public DirectoryNode(long id) {
		this(null, id);
	}
	
	/**
	 * Create a new DirectoryNode.
	 * The DirectoryNode may already have a Storable object associated with itself
	 * and is ready to be inserted into the tree. When the insertion takes place,
	 * a StorageDevice is required for managing the original object. Therefore,
	 * do not call this constructor unless the insertion will indeed be done.
	 *@param parent The parent of this node
	 *@param id The unique id of this node
	 */
	public DirectoryNode(DirectoryNode parent, long id) {
		parent_ = parent;
		id_ = id;
	}

}
