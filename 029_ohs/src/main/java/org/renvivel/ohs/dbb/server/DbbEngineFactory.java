/*
 * Remote contract for obtaining a DbbRemoteEngine, which can fail with SQLException as well as
 * RemoteException.
 */
package org.renvivel.ohs.dbb.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbFactory;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;

public interface DbbEngineFactory extends Remote, DbbFactory
{
 DbbRemoteEngine getEngine() throws SQLException, RemoteException;
}
