/*
 * Server-side RMI object for the SQL engine. Its UnicastRemoteObject superclass exports it, and it
 * forwards each call to the DbbSqlEngine given to the constructor. Only startQuery's result is
 * changed before it is returned. Engine exceptions propagate unchanged, and
 * DbbRemoteEngineImpl_Skel invokes these methods by operation number.
 */
package org.renvivel.ohs.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Implementation of the SQL generation and initiation engine server part.
 * 
 * Every call is delegated to the wrapped DbbSqlEngine.
 * 
 * The class is derived from the UnicastRemoteObject class.
 * 
 *  
 */

public class DbbRemoteEngineImpl extends UnicastRemoteObject 
		implements DbbRemoteEngine
{

	/**
	 * Set once in the constructor and never replaced; a null engine only fails, with
	 * NullPointerException, on the first forwarded call.
	 */
	private DbbSqlEngine dbbQ_;


	/**
	 * Constructor for the DbbRemoteEngineImpl object
	 * 
	 * @param dbbQ
	 *            the engine the calls are delegated to
	 * @exception RemoteException
	 *                Communication exception
	 */
	public DbbRemoteEngineImpl(final DbbSqlEngine dbbQ) 
			throws RemoteException
	{
		
		// The declared RemoteException comes from the superclass constructor, which exports the
		// object before this assignment runs.
		dbbQ_ = dbbQ;
	}


	// ---------------------------- RMI methods ------------------------------ 

	/**
	 * Starts a query and wraps it in a remote query object.
	 * 
	 * @param dbbQCs
	 *            the query chunks
	 * @return the dataset query object
	 * @exception SQLException
	 *                exception
	 * @exception RemoteException
	 *                exception
	 * @exception MalformedURLException
	 *                exception
	 * @exception NotBoundException
	 *                exception
	 */
	public DbbQuery startQuery(DbbSqlQueryChunks dbbQCs)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{
		
		

		// The engine's query is wrapped in a DbbRemoteQueryImpl, so the caller receives that
		// wrapper rather than the engine's own query object.
		return new DbbRemoteQueryImpl(
				dbbQ_.startQuery( dbbQCs ));
		
	}


	/**
	 * Execute the count query returning only the number of rows available for
	 * the current query definition.
	 * 

	 * @param dbbQChunks
	 *            - the queryable query chunks
	 * @return the number of available rows
	 * @exception SQLException
	 *                database/sql exception
	 * @exception RemoteException
	 *                rmi communication error
	 * @exception MalformedURLException
	 *                malformed URL of the server
	 * @exception NotBoundException
	 *                object notbound exception
	 */
	public int execSqlCount(DbbSqlQueryChunks dbbQChunks)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{

		// No counting happens here; the number is whatever the engine reports for these chunks.
		return dbbQ_.execSqlCount( dbbQChunks );

	}


	/**
	 * Add the chunk of queryable columns.
	 * 

	 * @param dbbQChunk
	 *            - the queryable column chunk
	 * @exception SQLException
	 *                database/sql exception
	 * @exception RemoteException
	 *                rmi communication error
	 * @exception MalformedURLException
	 *                malformed URL of the server
	 * @exception NotBoundException
	 *                object notbound exception
	 */
	public void addDefaultColumnsChunk(DbbSqlChunk dbbQChunk)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{
		
		// This object keeps nothing but the engine reference, so any state built up by repeated
		// calls lives in the engine.
		dbbQ_.addDefaultColumnsChunk( dbbQChunk );

	}


	/**
	 * Add Join condition with another queryable class.
	 * 

	 * @param tablea
	 *            left side table name
	 * @param columna
	 *            left side column name
	 * @param tableb
	 *            right side table name
	 * @param columnb
	 *            right side column name
	 * @exception SQLException
	 *                database/sql exception
	 * @exception RemoteException
	 *                rmi communication error
	 * @exception MalformedURLException
	 *                malformed URL of the server
	 * @exception NotBoundException
	 *                object notbound exception
	 */
	public void addJoinCondition(DbbSqlTable tablea, String columna,
			DbbSqlTable tableb, String columnb)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{
		
		// The two table/column pairs are passed in the order received, with no checks or
		// reordering.
		dbbQ_.addJoinCondition(tablea, columna, tableb, columnb);
	}

}
