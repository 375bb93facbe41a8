package org.renvivel.ohs.p2pp.app.network;

/**
 * listener interface to enable UI notification on server state changes.
 * 
 */
public interface ServerStateListener {
  /**
   * Callback which can be invoked to inform the listener that the remote server
   * has been reached or the reference to it has been lost.
   * 
   * @param isServerReachable true if the client has connected with the server
   * @param isClientAndServerVersionsCompatible true if the versions between the
   *          client and the server match
   */
  public void serverReachableStateChanged(boolean isServerReachable,
      boolean isClientAndServerVersionsCompatible);
}
