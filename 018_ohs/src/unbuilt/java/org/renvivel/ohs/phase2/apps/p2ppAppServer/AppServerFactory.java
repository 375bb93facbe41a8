package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
* Creates OPC-DBMS-related local & remote Storage Managers.
*/
public interface AppServerFactory extends Remote, DbbFactoryP2PP {

	/**
	* Returns RmiManagerInterface-wrapped storage manager
	* for default (OPC/TEST) database. Typically OpcDbaseMgr.
	* To access other database, you need to specify
	* the desired database type, via getStorageManager(Media).
	* <p>Returned obect implements local & remote interfaces at once
	* @see org.renvivel.ohs.persistence.Media
	*/
	public RmiManagerInterface getStorageManager() throws RemoteException, ObjectIOException;

	/**
	* Returns RmiManagerInterface-wrapped StorageManager of the
	* requested device (m). Devices implement local interface
	* @see org.renvivel.ohs.persistence.StorageManager
	* @see org.renvivel.ohs.persistence.Media
	*/
	public RmiManagerInterface getStorageManager(Media target) throws RemoteException, ObjectIOException;

	/**
	* Returns an engine referencing the AppServer's Phase1 database.
	* @return remote Phase1 engine
	*/
	public DbbRemoteEngine getPhase1Engine() throws SQLException, RemoteException;

	/**
	* Returns an engine referencing the AppServer's Phase 2 database.
	* @return remote Phase 2 engine
	*/
	public DbbRemoteEngine getPhase2Engine() throws SQLException, RemoteException;
	
}
