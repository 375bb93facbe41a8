/*
 * Callback that a widget invokes each time its action fires, passing its reused event.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.EventListener;

public interface DbbWidgetListener extends java.util.EventListener {
  public void dbbWidgetAction(DbbWidgetEvent e);
}
