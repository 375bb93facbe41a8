/*
 * Only holds Factory, the remote interface a P2PP server exports: the same remote object hands out
 * storage managers, either the default one or one for a given media, plus the DBB engines it
 * inherits.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The P2PP application server as its clients name it: the remote factory bound under the
 * server URL, from which a client gets its storage manager and the DBB engines.
 */
public class AppServer
{
  public interface Factory extends Remote, DbbFactoryP2PP
  {
    public RmiManagerInterface getStorageManager()
      throws RemoteException, ObjectIOException;

    public RmiManagerInterface getStorageManager(Media device)
      throws RemoteException, ObjectIOException;
  }
}
