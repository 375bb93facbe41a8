/*
 * Callback interface for code that must be told when a connection is lost.
 */
package org.renvivel.dfslog;

public interface LostConnectionListener {
  public void connectionLost();
}
