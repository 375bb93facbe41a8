package org.renvivel.ohs.p2pp;

import java.util.EventObject;

import org.renvivel.ohs.persistence.Media;

/**
 * This event is used to tell that Object's selection has changed.
 */
public class ObjectSelectionEvent extends EventObject
{
  private Class    objType_;
  private long     id_;
  private boolean  forceVisible_;
  private boolean  bringToTheFront_;
  private Media    device_;

  /**
   * Package-private, unlike the other fields, so code in this package can change it after
   * construction.
   */
  int rowCount_;

  /**
   * This constant is used to indicate that no object has been selected.
   */
  public static final long NO_OBJECT = -1;


  /**
   * Creates an object event with the specified object type, id, and originating device.
   *
   * @param source  the component that originated the event.
   * @param device  device medium for the selected object.
   * @param id      selected ObjectId.
   * @param objType class of the selected Object
   * @param forceVisible indicate that the Object should be visible
   * @param bringToTheFront indicate that the window should be brought to the front
   * @param rowCount row number (to be used in a table)
   */
  public ObjectSelectionEvent(Object source, Media device, long id, Class objType, boolean forceVisible, boolean bringToTheFront, int rowCount)
  {
    // EventObject rejects a null source with an IllegalArgumentException.
    super(source);
    device_  = device;
    id_      = id;
    objType_ = objType;
    forceVisible_ = forceVisible;
    bringToTheFront_= bringToTheFront;
    rowCount_ = rowCount;
  }

  /**
   * Returns the device medium for the selected object.
   *
   * @return medium specifier for the selected object
   */
  public Media getMedia()
  {
    return device_;
  }

  /**
   Returns the row number of the selected object.
   */
  public int getRowCount()
  {
    // Returns the row number given at construction, not a number of rows.
    return rowCount_;
  }

  /**
   Returns the id of the selected object.
   */
  public long getObjectId()
  {
    return id_;
  }

  /**
   Returns the class of the selected object.
   */
  public Class getObjectClass()
  {
    return objType_;
  }

  /**
   Returns true if the Object selection should force
   the selected Object to be visible.
   */
  public boolean shouldMakeVisible()
  {
    return forceVisible_;
  }

  /**
   Returns true if the Object selection should force
   the selected Object's window to be brought to the front.
   */
  public boolean shouldBringToTheFront()
  {
    return bringToTheFront_;
  }

  /**
   * Returns a parameter string identifying this Object event.
   * This method is useful for event-logging and for debugging.
   *
   * @return a string identifying the event and its attributes
   */
  public String paramString()
  {
    // Only the id, type and source are included; the medium, row number and flags are left out. A
    // null type prints as "null".
    return new StringBuffer("id=")
      .append(String.valueOf(id_))
      .append(",type=")
      .append(objType_)
      .append(",src=")
      .append(getSource())
      .toString();
  }

  /**
   * Returns a string representation of this event.
   */
  public String toString()
  {
    // Uses the runtime class name, so a subclass shows its own name.
    return new StringBuffer()
      .append(getClass().getName())
      .append("[")
      .append(paramString())
      .append("]")
      .toString();
  }

}
