package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Media;

/**
 * The interface offered by the P2PP AppServer to create
 * RmiManagerInterface instances
 */

public interface AppServerFactory extends Remote, DbbFactoryP2PP
{
	/**
	 * Creates an RmiManagerInterface instance using the default configuration
	 */
	public RmiManagerInterface getStorageManager()
		throws RemoteException, ObjectIOException;

	/**
	 * Creates an RmiManagerInterface instance using the medium specified by
	 * the given Media object
	 */
	public RmiManagerInterface getStorageManager(Media device)
		throws RemoteException, ObjectIOException;

	/**
	 * Create a new Phase 1 browser engine.
	 * <p>
	 * @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine
	 */
	@Override
	public DbbRemoteEngine getPhase1Engine()
		throws SQLException, RemoteException;
	/**
	 * Create a new Phase 2 browser engine.
	 * <p>
	 * @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine
	 */
	@Override
	public DbbRemoteEngine getPhase2Engine()
			throws SQLException, RemoteException;
}
