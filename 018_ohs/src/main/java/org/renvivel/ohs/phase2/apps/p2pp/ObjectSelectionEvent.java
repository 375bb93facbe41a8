/*
 * Carries one object selection from a source component to its listeners. The event holds the
 * media, object id, object class, two display flags and a row count, all set once in the
 * constructor. Listeners read them back through getters.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.util.EventObject;

import org.renvivel.ohs.persistence.Media;

/**
 * Used to notify about selection of an object.
 * 
 */

public class ObjectSelectionEvent extends EventObject {

  public final static long NO_OBJECT = -1;

  private Media device_;
  private long id_;
  private Class objType_;
  private boolean forceVisible_;
  private boolean bringToTheFront_;
  /**
   * Unlike the other fields this one has package access, so classes in this package can read or
   * change it directly.
   */
  int rowCount_;

  public ObjectSelectionEvent(Object src,
                              Media device,
                              long id,
                              Class objType,
                              boolean forceVisible,
                              boolean bringToTheFront,
                              int rowCount) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(src);

    device_          = device;
    id_              = id;
    objType_         = objType;
    forceVisible_    = forceVisible;
    bringToTheFront_ = bringToTheFront;
    rowCount_        = rowCount;
  }

  public Media getMedia() {
    return device_;
  }
  public int getRowCount() {
    return rowCount_;
  }
  public long getObjectId() {
    return id_;
  }
  public Class getObjectClass() {
    return objType_;
  }
 
  public boolean shouldMakeVisible() {
    return forceVisible_;
  }

  public boolean shouldBringToTheFront() {
    return bringToTheFront_;
  }

  public String paramString() {
    // Media, both flags and the row count are left out of this text.
    return "id=" + id_ + ",type=" + objType_ + ",src=" + getSource();
  }
  public String toString() {
    // An event with id 5 and type Foo prints as its class name followed by [id=5,type=class
    // Foo,src=...].
    return getClass().getName() + "[" + paramString() + "]";
  }

}
