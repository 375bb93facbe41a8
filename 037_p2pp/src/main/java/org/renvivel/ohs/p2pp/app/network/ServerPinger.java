package org.renvivel.ohs.p2pp.app.network;

import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.service.P2ppManagementService;
import org.renvivel.ohs.p2pp.app.P2PPApplicationDescriptor;

/**
 * Periodically sends a ping to the application service facade.
 * 
 * Updates the isServerReachable state and isServerVersionCompatible flags based
 * on the result of this ping.
 * 
 * The result of each ping is passed to the ServerStateListener which has been
 * provided.
 */
public class ServerPinger extends TimerTask {
  private static final Logger LOG = Logger.getLogger(ServerPinger.class);

  /**
   * Service through which the ping will be remotely executed.
   */
  private P2ppManagementService service;

  /**
   * The server-state listener that will be notified of state changes as the
   * pinger executes.
   */
  private ServerStateListener serverStateListener;

  /**
   * This code is executed by the Java timer and performs the ping to the remote
   * server.
   * 
   * <p>
   * The client version is sent with the ping; the server answers whether it is
   * compatible. Any failure marks the server as unreachable.
   * </p>
   * 
   */
  @Override
  public void run() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("-> run");
    }

    // Defaults mean a failed ping reports unreachable but compatible, so the advice reports a
    // connection failure, not a version error.
    Boolean isServerReachable = Boolean.FALSE;
    Boolean isServerVersionCompatible = Boolean.TRUE;

    try {
      String version = P2PPApplicationDescriptor.getAppVersion();

      // The server decides compatibility from the client version it is sent.
      isServerVersionCompatible = service.ping(version);
      isServerReachable = Boolean.TRUE;
    }
    catch (Throwable e) {
      LOG.info(e.getMessage());
    }

    // The listener is called after every ping, changed or not; it must be set before the timer
    // starts.
    serverStateListener.serverReachableStateChanged(isServerReachable,
        isServerVersionCompatible);

    if (LOG.isDebugEnabled()) {
      LOG.debug("<- run");
    }
  }

  /**
   * setter
   * 
   * @param service the P2PP application service facade
   */
  public void setService(P2ppManagementService service) {
    this.service = service;
  }

  /**
   * setter
   * 
   * @param listener the listener which will be notified of the ping status
   */
  public void setServerStateListener(ServerStateListener listener) {
    this.serverStateListener = listener;
  }
}
