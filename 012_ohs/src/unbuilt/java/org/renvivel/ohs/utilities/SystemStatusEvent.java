/*
 * Event passed to system status listeners: an int type, one of the constants below, plus an object
 * that serves as both the event source and the payload.
 */
package org.renvivel.ohs.utilities;

import java.util.EventObject;

public class SystemStatusEvent extends EventObject
{

  public SystemStatusEvent(int type, Object obj)
  {
    super(obj);
    type_ = type;
    obj_ = obj;
  }

  public int getType()
  {
    return type_;
  }

  public Object getObject()
  {
    return obj_;
  }
  public static final int SHUTDOWN = 1;
  public static final int INITIALISATION = 2;
  public static final int RELOGIN = 3;
  public static final int SYNC = 5;
  private int type_;
  private Object obj_;
}
