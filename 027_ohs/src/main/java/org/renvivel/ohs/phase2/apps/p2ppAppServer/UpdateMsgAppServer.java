/*
 * Answers every client that asks it for a storage manager with an ObjectIOException whose message
 * tells the user to upgrade, after logging the calling host. The phase 1 and phase 2 engine
 * getters return null, so a client never obtains a working session through this factory.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Media;

/**
 * An app server factory that simply outputs a message to the user to upgrade to a new version of P2PP.
 */

public class UpdateMsgAppServer extends UnicastRemoteObject implements AppServerFactory
{
    /**
     * constructor, used by rmi
     * 
     * @throws RemoteException
     */
    public UpdateMsgAppServer() throws RemoteException
    {
        // The UnicastRemoteObject constructor exports the object, so the factory can be reached
        // over RMI once it is built.
        super();
    }
    
    /**
     * @throws RemoteException
     * @throws ObjectIOException
     *
     * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory#getStorageManager()
     */
    public RmiManagerInterface getStorageManager() throws RemoteException, ObjectIOException
    {
        // Passes null as the device; the overload ignores its argument, so both variants behave
        // identically.
        return getStorageManager(null);
    }

	/**
	 * @param device
	 * @throws RemoteException
	 * @throws ObjectIOException
	 *
	 * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory#getStorageManager(org.renvivel.ohs.persistence.Media)
	 */
	public RmiManagerInterface getStorageManager( Media device) throws RemoteException, ObjectIOException
	{
	    // no error here, the exception is thrown back at the client and captured,
	    // an appropriate message is thrown back to the user
	    try {
            // getClientHost only succeeds inside a remote call. When the method is invoked locally
            // it throws ServerNotActiveException, which is printed and ignored so the upgrade
            // error is still raised.
            System.out.println ("UpdateMsgAppServer: please update msg: " + getClientHost());
        } catch (ServerNotActiveException e) {
            e.printStackTrace();
        }
	    
		// Thrown on every call, so this method never returns normally and the message is what the
		// client ends up showing.
		throw new ObjectIOException ("Your version of P2PP is no longer supported.\nPlease upgrade to the most recent version.\nFor further details, see http://www.observatory.example/observing/p2pp/\n");
	}
    
    /**
     * dummy impl, this msg app server does not deal with phase 1 db
     * @throws SQLException
     * @throws RemoteException
     * 
     * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory#getPhase1Engine()
     */
    public DbbRemoteEngine getPhase1Engine() throws SQLException, RemoteException
    {
        // Null means no phase 1 engine is available from this factory.
        return null;
    }
    
    /**
     * @throws SQLException
     * @throws RemoteException
     *
     * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory#getPhase2Engine()
     */
    public DbbRemoteEngine getPhase2Engine() throws SQLException, RemoteException
    {
        // Null here as well; no phase 2 engine is available from this factory.
        return null;
    }
}
