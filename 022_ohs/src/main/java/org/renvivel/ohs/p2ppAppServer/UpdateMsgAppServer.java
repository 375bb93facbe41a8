/*
 * Remote factory that turns clients away. Both getStorageManager overloads print the calling host
 * and then throw an ObjectIOException asking the client to upgrade, and the two engine getters
 * return null.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class UpdateMsgAppServer
  extends UnicastRemoteObject
  implements AppServer.Factory
{
  public UpdateMsgAppServer() throws RemoteException {  }

  public RmiManagerInterface getStorageManager() throws RemoteException, ObjectIOException
  {
    // Delegates with a null Media, so both overloads end in the same refusal.
    return getStorageManager(null);
  }

  public RmiManagerInterface getStorageManager(Media m) throws RemoteException, ObjectIOException
  {
    try {
      // getClientHost works only on a thread serving an RMI call. Elsewhere it throws
      // ServerNotActiveException, which is printed and ignored so the refusal below still happens.
      System.out.println("UpdateMsgAppServer: please update msg: " + RemoteServer.getClientHost());
    } catch (ServerNotActiveException e) {
      e.printStackTrace();
    }

    throw new ObjectIOException("Your version of P2PP is no longer supported.\n" +
      "Please upgrade to the most recent version.\nFor further details, see http://www.observatory.example/observing/p2pp/\n");

  }

  public DbbRemoteEngine getPhase1Engine() throws SQLException, RemoteException
  {
    return null;
  }

  public DbbRemoteEngine getPhase2Engine() throws SQLException, RemoteException
  {
    return null;
  }
}
