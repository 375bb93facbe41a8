package org.renvivel.ohs.core.dbb.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbFactory;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;

/**
 * <em>DbbEngineFactory</em> defines the class factory interface for
 * creating instances of a <em>DbbRemoteEngine</em>.
 */
public interface DbbEngineFactory extends Remote, DbbFactory { 
    /**
     * Creates a DbbRemoteEngine.
     *
     * @return a DbbRemoteEngine reference.
     * @throws SQLException if the connection to the Database Server can't be
     *                      established.
     * @throws RemoteException for problems with RMI
     */
    public DbbRemoteEngine getEngine()  throws SQLException, RemoteException;
}
