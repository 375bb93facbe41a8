/*
 * Remote interface that a server implements so RMI clients can stop it with a suggested exit
 * status, or ping it to check that it responds.
 */
package org.renvivel.ohs.core.utilities.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;

public interface OHSServerControl extends Remote
{
    /**
       Stop server.
       @param xstat suggested termination status.
    */
    public void exit (int xstat)
	throws ServerNotActiveException, RemoteException;
	    
    /**
       Test server.
    */
    public void ping ()
	throws RemoteException, ServerNotActiveException;

}
