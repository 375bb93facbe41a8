package org.renvivel.ohs.apps;

import java.util.EventObject;

import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/**
 * Reports that a persisted object was added, changed or removed; the event source is the object id
 * as a Long.
 */
public class ObjectTableEvent extends EventObject {

  /**
   * The codes are 1, 3 and 5. The constructor does not check its type argument against them.
   */
  public static final int OBJECT_ADDED   = 1;
  public static final int OBJECT_CHANGED = 3;
  public static final int OBJECT_REMOVED = 5;

  private int type_;
  private long id_;
  private Class objType_;
  private Media device_;
  private DirectoryNode dir_;

  /**
   * The long id is boxed to serve as the source, so EventObject never gets a null source.
   */
  public ObjectTableEvent (int type, 
			   Media device, 
			   DirectoryNode dir, 
			   long id, 
			   Class objType) {
    // the object ID fills in the source.
    super(new Long(id));
    type_ = type;
    id_ = id;
    objType_ = objType;
    device_ = device;
    dir_ = dir;
  }


  /**
   * Returns the type of change.
   * @return the type of change (OBJECT_ADDED, OBJECT_CHANGED or
   * OBJECT_REMOVED).
   */
  public int getType () { return type_; }


  /**
   * Returns the media on wich the modified object resides.
   * @return the media object.
   */
  public Media getMedia () { return device_; }


  /**
   * Returns the DirectoryNode in which the modification occured.
   *
   * @return the DirectoryNode.
   */
  public DirectoryNode getDirectoryNode () {
    return dir_;
  }


  /**
   * Returns the id of the modified object.
   * @return the object id.
   */
  public long getObjectId () {
    return id_;
  }


  /**
   * Returns the class of the modified object. Please be aware of
   * possible effects of "sliced" classes, this is, you modified 
   * a Target object whereas the most derived class was ObservingBlock.
   * @return the class of the modified object.
   */
  public Class getObjectClass () { return objType_; }


}
