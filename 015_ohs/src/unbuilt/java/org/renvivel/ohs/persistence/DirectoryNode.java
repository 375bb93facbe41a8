/*
 * A serialisable tree of directory nodes, each with a numeric id, an optional attached storable
 * object that supplies its description, a parent link and an array of children. The child array
 * has null holes: insertion reuses the first hole or grows the array, while removal and moves only
 * null out a slot, so every reader skips nulls. The nested traversal yields a node and then,
 * recursively, each non-null child in array order.
 */
package org.renvivel.ohs.persistence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.renvivel.ohs.dfs.StorableObject;

public class DirectoryNode 
          implements Serializable{

  static final long serialVersionUID = 93976372643102550L;     
  private StorableObject sobj_;
  private long id_;
  private DirectoryNode parent_; 
  private DirectoryNode[] subDirs_;
    
    /**
     * Preorder enumeration: an index_ of -1 means the node itself is still to be returned; after
     * that index_ is the next child slot to try and enum_ walks the current child's subtree.
     */
    private class Traversal implements Enumeration  {
  public Traversal(DirectoryNode node) {
            node_ = node;
      index_ = -1;
      }
  Enumeration enum_ = null;
  DirectoryNode node_;
  int index_;
      public boolean hasMoreElements() {
        if(index_ < 0)
          return true;
  if(enum_!=null && enum_.hasMoreElements())
          return true;
  // Once the current child's subtree is used up, null slots are skipped and a traversal starts on
  // the next child; index_ moves past that child so it is not started twice.
  if(node_.subDirs_!=null) {
    while(index_ < node_.subDirs_.length) {
      if(node_.subDirs_[index_]!=null) {
                enum_ = new Traversal(node_.subDirs_[index_]);
                index_++;
                return true;
    }
    index_++;
    }
  }
  return false;
  }
      public Object nextElement() {
  if(index_<0){
          index_ = 0;
          return node_;
        }
  // hasMoreElements also advances to the next child, so it must run before delegating to enum_.
  if(! hasMoreElements())
          throw new NoSuchElementException("DirectoryNode");
  return enum_.nextElement();
  } 
  }

  public DirectoryNode(long id) {
  this(null, id);
  }
  public DirectoryNode(DirectoryNode parent, long id) {
  parent_ = parent;
  id_ = id;
  }
  public boolean hasParent(){
    if(parent_== null) return false;
    else return true;
  }
  public DirectoryNode getParent() {
  return parent_;
  }
  public StorableObject getObject() {
  return sobj_;
  }
  public void setObject(StorableObject obj) {
    sobj_ = obj;
  }
  public String getDescription() {
  if(sobj_ == null) return "";
  return sobj_.getName();
  }
  public void setDescription(String desc) {
  if(sobj_!= null) 
            sobj_.setName(desc);
  }
  public long getId() {
  return id_;
  }
  public boolean hasSubdir(long id) {
  return getDirectory(id) != null;
  } 
  public DirectoryNode getDirectory(long id) {
  if(subDirs_ != null) 
  for (int i = 0; i<subDirs_.length; i++) {
      if(subDirs_[i] != null)
      if(id == subDirs_[i].id_) return subDirs_[i];
  }
  return null;
  } 
  public int getChildCount() {
  int cnt = 0;
  if(subDirs_ != null) 
        for(int i = 0; i < subDirs_.length; i++){ 
          if(subDirs_[i] != null) cnt++;
    }
  return cnt;
  }
  public DirectoryNode[] getDirectories(){
  if(subDirs_ == null)
        return new DirectoryNode[0];
    // Sized to the non-null count, so the result has no holes and keeps array order.
    DirectoryNode[] retval = new DirectoryNode[getChildCount()];
  int next = 0;
  for(int i = 0; i < subDirs_.length; i++)
        if(subDirs_[i] != null)
          retval[next++] = subDirs_[i];
  return retval;
  }
  // The path of DirectoryNodes from the root down to this one, inclusive.
  public DirectoryNode[] ancestors() {
  Vector tmp = new Vector();
    DirectoryNode curr = this;
    while(curr != null) {
      // Inserting at the front while climbing puts the root first and this node last.
      tmp.insertElementAt(curr, 0);
      curr = curr.getParent();
  }
  DirectoryNode[] retval = new DirectoryNode[tmp.size()];
    tmp.copyInto(retval);
  return retval;
  }
  public boolean isEmpty() {
  if(subDirs_ == null) return true;
  for(int i = 0; i < subDirs_.length; i++)
        if(subDirs_[i] != null) return false;
  return true;
  }
  /* Finds an unused entry in the internal array and inserts a
   new DirectoryNode storing the id*/
  public boolean mkdir(long id) {
  DirectoryNode node = new DirectoryNode(this, id);
  return insert(node);
  }
  /* Puts the node into the first unused entry of the internal array,
   growing the array when it is full*/
  private boolean insert(DirectoryNode node) {
  if(subDirs_ == null) {
        // The first insert into a childless node starts with a one-slot array.
        DirectoryNode[] purr = {null};
    subDirs_=purr;
    }
  for(int i = 0; i < subDirs_.length; i++) {
        if(subDirs_[i] == null) {
          subDirs_[i] = node;
          return true;
    }
  }
    // A full array grows by two and the node goes in the last slot, leaving one hole for the next
    // insert: a full array of 3 becomes 5, slot 4 filled and slot 3 free.
    DirectoryNode[] tmp = new DirectoryNode[subDirs_.length+2];
    System.arraycopy(subDirs_, 0, tmp, 0, subDirs_.length);
    subDirs_ = tmp;
    subDirs_[subDirs_.length - 1] = node;
  return true;
  }
  /* Moves a directory node from its current parent to
   the specified parent*/
  public boolean moveDirectory(DirectoryNode newParent){
  // Scans the current parent's array, so the node must have a parent; returns false if it is not
  // found there. The old slot is nulled only after the new parent has taken the node.
  for(int i = 0; i < parent_.subDirs_.length; i++){
        if(parent_.subDirs_[i] == this){
          if(newParent.insert(this)) {
      parent_.subDirs_[i] = null;
      parent_ = newParent;
    }
          return true;
        }
  }
  return false;
  }
  /* Removes the directory node whose id matches the id given, stores
   null in that node, and returns true if the node has no subdirectores. */
  public boolean rmdir(long id) {
  if(subDirs_ == null) return false;
  for(int i = 0; i < subDirs_.length; i++) {
        if(subDirs_[i] == null) continue;
        DirectoryNode node = subDirs_[i];
        if(id != node.id_) continue;
        // A child that still has non-null subdirectories is kept and false is returned; ids are
        // matched only among direct children.
        if(!node.isEmpty()) return false;
        subDirs_[i] = null;
        return true;
  }
  return false;
  }
  public String toString() {
  StringBuffer retval = new StringBuffer();
  retval.append("DirectoryNode[");
  retval.append("id=");
  retval.append(id_);
  if(parent_ != null) {
        retval.append(", parent=");
        retval.append(parent_.id_);
  }
  if (subDirs_ != null) {
      for (int i=0; i < subDirs_.length; i++) {
          if (subDirs_[i] != null) {
        retval.append(",<");
        retval.append(i);
        retval.append(">=");
        retval.append(subDirs_[i].id_);
    }
  }
  }
  retval.append("]");
  return retval.toString();
  }
  // This will do a preorder traversal of the tree.
  public Enumeration nodes() {
  return new Traversal(this);
  }
}
