/*
 * Remote factory whose methods never hand out a working service: both storage-manager lookups go
 * through one method that logs the caller's host and then throws, and both engine getters return
 * null.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Application server that refuses every storage manager request with a message
 * asking the client to upgrade P2PP.
 */
public class UpdateMsgAppServer extends UnicastRemoteObject implements AppServerFactory {

    public UpdateMsgAppServer() throws RemoteException
    {
        super();
    }

    public RmiManagerInterface getStorageManager() throws RemoteException, ObjectIOException {
        // Delegates with a null Media, so both overloads log the same line and throw the same
        // exception.
        return getStorageManager(null);
    }

    public RmiManagerInterface getStorageManager(Media media) throws RemoteException, ObjectIOException {

        try {
            // getClientHost works only on a thread serving a remote call. A direct local call gets
            // ServerNotActiveException, which is printed and otherwise ignored so the refusal
            // below still happens.
            System.out.println("UpdateMsgAppServer: please update msg: " + RemoteServer.getClientHost());
        } catch (ServerNotActiveException e) {
            e.printStackTrace();
        }

        throw new ObjectIOException("Your version of P2PP is no longer supported.\nPlease upgrade to the most recent version.\nFor further details, see http://support.example/upgrade/\n");
    }

    public DbbRemoteEngine getPhase1Engine()
        throws SQLException, RemoteException
    {
        // Always returns null, which the skeleton then serializes as the return value.
        return null;
    }

    public DbbRemoteEngine getPhase2Engine()
        throws SQLException, RemoteException
    {
        return null;
    }
}
