/*
 * Redeclares each DbbQuery method with the same signature, so an object implementing it exports
 * the whole query while callers holding a DbbQuery use it unchanged.
 */
package org.renvivel.ohs.dbb.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Remote form of DbbQuery, so queries can be exported over RMI.
 * The query's methods are declared again here: RMI calls through a
 * dynamic proxy only methods declared by a Remote interface.
 */
public interface DbbRemoteQuery extends Remote, DbbQuery
{
	void setNumOfRowsToGet( int numOfRows ) throws RemoteException;

	DbbSqlQueryResult getResult() throws RemoteException;

	boolean hasMoreRows() throws RemoteException;

	/**
	 * readRows throws both types, so database failures and failed remote calls reach the caller as
	 * distinct exceptions.
	 */
	void readRows() throws SQLException, RemoteException;

	void close() throws SQLException, RemoteException;
}
