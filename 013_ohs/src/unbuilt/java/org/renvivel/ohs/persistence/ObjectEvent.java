package org.renvivel.ohs.persistence;

import java.util.EventObject;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * An event that characterizes a change of a StorableObject.
 */

public class ObjectEvent extends EventObject {
  /**
   * The codes are not contiguous: 4 is unused and OBJECT_FORGOTTEN is 6. Compare against the
   * constants, never against ranges.
   */
  public static final int OBJECT_CREATED = 1;
  public static final int OBJECT_READ = 2;
  public static final int OBJECT_MOVED = 3;
  public static final int OBJECT_FORGOTTEN = 6;
  public static final int OBJECT_REMOVED = 5;

  private int type_;
  private StorableObject sobj_;
  private long id_;
  private Class objType_;
  private Media device_;
  private DirectoryNode fromDir_;
  private DirectoryNode toDir_;

  /**
   * @param type the nature of the event (see possible constants above listed)
   * @param device the media where the event is generated
   * @param fromDir the directory the object comes from
   * @param toDir the directory the object is in
   * @param sobj the object which is affected (can be null)
   * @param id the id of the object which is affected; also the event source
   * @param objType the type of StorableObject included
   */

  public ObjectEvent(int type,Media device,DirectoryNode fromDir,DirectoryNode toDir,
                StorableObject sobj, long id, Class objType){
    // The boxed id is the event source, so getSource() returns the object id rather than the
    // sender.
    super(new Long(id));
    type_ = type;
    sobj_ = sobj;
    id_ = id;
    objType_ = objType;
    device_ = device;
    fromDir_ = fromDir;
    toDir_ = toDir;
  }

  public ObjectEvent(int type,Media device,DirectoryNode fromDir,DirectoryNode toDir,
                StorableObject sobj){
    // This form takes the id and the class from sobj, so sobj must not be null here, unlike with
    // the other constructor.
    super (new Long(sobj.getId()));
    type_ = type;
    sobj_ = sobj;
    id_ = sobj.getId();
    objType_ = sobj.getClass();
    device_ = device;
    fromDir_ = fromDir;
    toDir_ = toDir;
  }
  public int getType () { return type_; }
  public Media getMedia() { return device_; }
  /**
   * Get the DirectoryNode the object came from.
   */
  public DirectoryNode getOldDirectoryNode() {
    return fromDir_;
  }
  /**
   * Get the DirectoryNode that  has been affected by this event.
   */
  public DirectoryNode getDirectoryNode() {
    return toDir_;
  }

  /**
   * Get the StorableObject that  has been affected by this event.
   */
  public StorableObject getStorableObject () { return sobj_; }

  /**
   * Get the id of the object that has been changed.
   */
  public long getObjectId () { return id_; }

  /**
   * Get the class of the object that has been changed.
   */
  public Class getObjectClass () { return objType_; }


}
