/*
 * Event carrying a status type code, such as the constants below, and the object it came from,
 * which is also its EventObject source.
 */
package org.renvivel.ohs.core.utilities;

import java.util.EventObject;

public class SystemStatusEvent extends EventObject {

  public static final int SHUTDOWN = 1;

  public static final int INITIALISATION = 2;

  public static final int RELOGIN = 3;

  public static final int SYNC = 5;

  private int type_;

  private Object obj_;

  public SystemStatusEvent(int type, Object obj) {
    super(obj);

    type_ = type;
    obj_ = obj;
  }

  public int getType() {
    return type_;
  }

  public Object getObject() {
    return obj_;
  }
}
