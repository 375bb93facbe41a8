/*
 * A factory interface for remote use: each call returns a DBB engine for one database and may fail
 * with SQLException or RemoteException.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;

/**
 * Hands out the remote DBB engines of the phase 1 and phase 2 databases; what DbbLocalEngineP2PP
 * looks up under its server URL.
 */
public interface DbbFactoryP2PP
{
   public DbbRemoteEngine getPhase1Engine()
		  throws SQLException, RemoteException;

   public DbbRemoteEngine getPhase2Engine()
		  throws SQLException, RemoteException;
}
