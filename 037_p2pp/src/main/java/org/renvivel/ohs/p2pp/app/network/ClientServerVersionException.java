package org.renvivel.ohs.p2pp.app.network;

import org.springframework.remoting.RemoteConnectFailureException;

/**
 * Subclass of RemoteConnectFailureException, so callers that catch connection failures also catch
 * a refused call caused by a client/server version mismatch.
 */
public class ClientServerVersionException extends RemoteConnectFailureException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an instance of this exception.
   * 
   * @param msg The reason for the exception.
   * @param cause The exception that caused this exception.
   */
  public ClientServerVersionException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
