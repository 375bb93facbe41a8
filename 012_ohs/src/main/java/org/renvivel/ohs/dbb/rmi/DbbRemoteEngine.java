/*
 * Makes the SQL engine reachable over RMI: a Remote interface that also extends DbbSqlEngine,
 * whose methods also declare RemoteException and the URL and binding exceptions.
 */
package org.renvivel.ohs.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public interface DbbRemoteEngine extends Remote, DbbSqlEngine
{
	// The engine's methods are declared again here: RMI calls through a
	// dynamic proxy only methods declared by a Remote interface.

	DbbQuery startQuery(DbbSqlQueryChunks queryChunks)
		throws RemoteException, SQLException, MalformedURLException, NotBoundException;

	/**
	 * Returns how many rows the query chunks would yield, not the rows themselves.
	 */
	int execSqlCount(DbbSqlQueryChunks queryChunks)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException;

	void addDefaultColumnsChunk(DbbSqlChunk chunk)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException;

	DbbSqlChunk[] getDefaultColumnsChunk()
		throws SQLException, RemoteException, MalformedURLException, NotBoundException;

	void addJoinCondition(DbbSqlTable pkTable, String pkColumnName,
			      DbbSqlTable fkTable, String fkColumnName)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException;

	/**
	 * Takes an array of column names for each side plus the leftOutsideJoin flag, where
	 * addJoinCondition takes a single name per side.
	 */
	void addCompositeJoinCondition(DbbSqlTable pkTable, String[] multiPkColumnName,
				       DbbSqlTable fkTable, String[] multiFkColumnName,
				       boolean leftOutsideJoin)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException;
}
