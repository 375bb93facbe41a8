package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;

/**
 * The factory for the DbbRemoteEngine objects used for Phase 1 and
 * Phase 2 database browsing.
 */
public interface DbbFactoryP2PP
{
   /**
	* Create a new Phase 1 browser engine.
	* <p>
	* @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine
	*/
   public DbbRemoteEngine getPhase1Engine()
		  throws SQLException, RemoteException;

   /**
	* Create a new Phase 2 browser engine.
	* <p>
	* @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine
	*/
   public DbbRemoteEngine getPhase2Engine()
		  throws SQLException, RemoteException;
}
