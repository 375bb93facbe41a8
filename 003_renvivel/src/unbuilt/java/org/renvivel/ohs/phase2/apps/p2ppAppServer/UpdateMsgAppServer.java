/*
 * Implements AppServerFactory so that every client is refused. Both storage-manager entry points
 * print the calling host and then throw the same ObjectIOException asking the user to upgrade, and
 * both engine getters return null.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Media;

public class UpdateMsgAppServer extends UnicastRemoteObject implements AppServerFactory {


    public UpdateMsgAppServer() throws RemoteException {
        super();

    }

    public RmiManagerInterface getStorageManager() throws RemoteException,ObjectIOException {

        // The no-argument form delegates with a null device, so it fails in the same way.
        return getStorageManager(null);
    }

    public RmiManagerInterface getStorageManager(Media device) throws RemoteException,ObjectIOException {

        try {
            // getClientHost names the caller of the current RMI call. Outside a remote call it
            // throws ServerNotActiveException, which is only printed, so the refusal below still
            // happens.
            System.out.println("UpdateMsgAppServer: please update msg: "+getClientHost());
        } catch (ServerNotActiveException e) {
            e.printStackTrace();
        }

        // Thrown on every call whatever the device, so no storage manager is ever handed out.
        throw new ObjectIOException("Your version of P2PP is no longer supported.\n"+
                                    "Please upgrade to the most recent version.\n"+
                                    "For further details, see http://www.observatory.example/observing/p2pp/\n");
    }

    /**
     * get the DbbRemoteEngine object used to access the phase1 data server
     * @return always null
     * @throws java.sql.SQLException
     * @exception java.rmi.RemoteException
     */
    public DbbRemoteEngine getPhase1Engine() throws SQLException, RemoteException {
        return null;
    }

    /**
     * get the DbbRemoteEngine object used to access the phase2 data server
     * @return always null
     * @throws java.sql.SQLException
     * @exception java.rmi.RemoteException
     */
    public DbbRemoteEngine getPhase2Engine() throws SQLException, RemoteException {
        return null;
    }
}
