/*
 * Shows instrument events in a log window titled "Event Log", one line added per call.
 */
package org.renvivel.ohs.icdVcs;

import org.renvivel.ohs.gui.widgets.LogWindow;

/**
 * The event log: the observation block and template events the instrument posts while a block
 * runs, one line each.
 */
public class Log extends LogWindow {

  public Log() {
    super("Event Log");
  }

  /**
   * Posts one event: the first three fields of the event as sent, then the reason where given.
   */
  public void addMessage(String first, String second, String third, String reason) {
    // reason must not be null; an empty one drops the colon, so ("OB", "started", "12", "") gives
    // "OB started 12".
    addMessage(first + " " + second + " " + third + (reason.length() > 0 ? ": " + reason : ""));
  }
}
