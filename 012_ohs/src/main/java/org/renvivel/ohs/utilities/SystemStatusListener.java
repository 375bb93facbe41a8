package org.renvivel.ohs.utilities;

import java.util.EventListener;

/**
 * Receives system status changes fired by SystemStatus.
 */
public interface SystemStatusListener extends EventListener
{

  /**
   * Runs synchronously on the thread that fires the event, newest listener first.
   */
  public abstract void systemStatusChange(SystemStatusEvent event);
}
