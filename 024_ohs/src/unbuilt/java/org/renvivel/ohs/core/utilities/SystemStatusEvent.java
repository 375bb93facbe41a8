/*
 * Status event that holds an integer type code and an object, which also serves as the event
 * source.
 */
package org.renvivel.ohs.core.utilities;

import java.util.EventObject;

public class SystemStatusEvent  extends EventObject {
  public SystemStatusEvent(int type, Object obj) {
    // EventObject throws on a null source, so callers must pass a non-null obj.
    super(obj);
    type_ = type;
    obj_ = obj;
  }
  public int getType() { return type_; }
  public Object getObject() {return obj_; }
  public static final int SHUTDOWN = 1;
  public static final int INITIALISATION = 2;
  public static final int RELOGIN = 3;
  public static final int SYNC = 5;
  private int type_;
  private Object obj_;
}
