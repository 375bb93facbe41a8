package org.renvivel.ohs.cliserv;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

/**
 * Remote control of an OHS server: stop it, or check that it is alive.
 */
public interface OHSServerControl extends Remote
{
    /**
       Stop server.
       @param status suggested termination status.
    */
    public void exit (int status)
	throws ServerNotActiveException, RemoteException;

    /**
       Test server.
    */
    public void ping ()
	throws RemoteException, ServerNotActiveException;
}
