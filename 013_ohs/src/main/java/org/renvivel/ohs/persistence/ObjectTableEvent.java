package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * An event that characterizes a change in the table containing the
 * StorableObject data.
 */
public class ObjectTableEvent  extends EventObject {
  /**
   * The values 1 and 5 match ObjectEvent's CREATED and REMOVED. Here 3 means changed, whereas in
   * ObjectEvent 3 means moved.
   */
  public static final int OBJECT_ADDED = 1;
  public static final int OBJECT_CHANGED = 3;
  public static final int OBJECT_REMOVED = 5;

  private int type_;
  private long id_;
  private Class objType_;
  private Media device_;
  private DirectoryNode dir_;

  /**
   * @param type the nature of the event (see possible constants above listed)
   * @param device the media where the event is generated
   * @param dir the directory affected by the event
   * @param id the id of the object which is affected; also the event source
   * @param objType the type of StorableObject included
   */
  public ObjectTableEvent(int type,Media device,DirectoryNode dir,
            long id, Class objType){
      // As in ObjectEvent, the source is the boxed object id.
      super(new Long(id));
    type_ = type;
    id_ = id;
    objType_ = objType;
    device_ = device;
    dir_ = dir;
  }
  public int getType () { return type_; }
  public Media getMedia() { return device_; }
  /**
   * Get the DirectoryNode that  has been affected by this event.
   */
  public DirectoryNode getDirectoryNode() {
    return dir_;
  }
  /**
   * Get the id of the object that has been changed.
   */
  public long getObjectId () { return id_; }
  /**
   * Get the class of the object that has been changed.
   */
  public Class getObjectClass () { return objType_; }

}
