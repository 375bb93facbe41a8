package org.renvivel.ohs.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Adaptor to class DbbRemoteEngine.
 * 
 * <p>
 * Exceptions caused by the lack of connectivity to the rmi server are caught
 * and the server connection is reestablished. For every method the operation is
 * repeated until it succeeds or retry limit is hit.
 */
public class DbbLocalEngine implements DbbSqlEngine {

	/** If true prints out traces. */
	public boolean debug = false;

	/** How many times tries reestablishing the connection before giving up. */
	protected static final int MAX_RETRIES = 10;

	/** The CS url of the remote database engine to connect. */
	protected final String SERVER_URL;

	/**
	 * Remembers how many reconnections have been already attempted.
	 */
	protected int retryCount_ = 0;

	/** The object that interfaces with the rmi server. */
	protected DbbRemoteEngine rmiMgr_;

	/**
	 * The constructor defines the CS site of the remote database engine to
	 * connect.
	 * 
	 * @param serverUrl
	 *            is the CS url of the remote database engine to connect
	 */
	public DbbLocalEngine(String serverUrl) {
		this.SERVER_URL = serverUrl;
	}

	/**
	 * Adds default columns to the existing ones of a select statement.
	 * 
	 * @param chunk
	 *            contains default columns for all tables involved in the
	 *            operation.
	 */
	public void addDefaultColumnsChunk(DbbSqlChunk chunk)
			throws SQLException, RemoteException, MalformedURLException,
			NotBoundException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.addDefaultColumnsChunk(chunk);
				retryCount_ = 0;
				logCompletedTransaction("addDefaultColumnsChunk");
				break;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		} // while true
	}// addDefaultColumnsChunk

	/**
	 * Adds a join condition between two tables in a select statement.
	 * 
	 * @param firstTable
	 *            a table defining a join relation.
	 * @param firstColumn
	 *            the table column joining.
	 * @param secondTable
	 *            the other table defining the join relation.
	 * @param secondColumn
	 *            is the column of the second table joining the relation
	 */
	public void addJoinCondition(DbbSqlTable firstTable, String firstColumn,
			DbbSqlTable secondTable, String secondColumn) throws SQLException,
			RemoteException, MalformedURLException, NotBoundException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.addJoinCondition(firstTable, firstColumn, secondTable,
						secondColumn);
				retryCount_ = 0;
				logCompletedTransaction("addJoinCondition");
				break;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		} // while true
	}// addJoinCondition

	/** Checks if the connection with the rmi server is active. */
	private void checkConnection() throws RemoteException, SQLException,
			MalformedURLException, NotBoundException {
		if (this.rmiMgr_ == null) {
			resetServerConnection(null);
		}
	}// checkConnection

	/**
	 * Gets how many rows are matched by a select statement.
	 * 
	 * @param chunks
	 *            contains the select statement
	 * @return how many rows are matched by the select statement.
	 */
	public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException,
			RemoteException, MalformedURLException, NotBoundException {
		int result;
		while (true) {
			try {
				checkConnection();
				result = rmiMgr_.execSqlCount(chunks);
				retryCount_ = 0;
				logCompletedTransaction("execSqlCount");
				break;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
		return result;
	}// execSqlCount

	/** Returns a reference to the remote engine obtained from the factory. */
	protected DbbRemoteEngine factory() throws RemoteException, SQLException,
			MalformedURLException, NotBoundException {
		logCompletedTransaction("Server url: " + SERVER_URL);
		DbbFactory factory = (DbbFactory) Naming.lookup(SERVER_URL);
		return factory.getEngine();
	}// factory

	/** Gets all default columns defined for tables in the database. */
	public DbbSqlChunk[] getDefaultColumnsChunk() throws SQLException,
			RemoteException, MalformedURLException, NotBoundException {
		DbbSqlChunk[] result;
		while (true) {
			try {
				checkConnection();
				result = rmiMgr_.getDefaultColumnsChunk();
				retryCount_ = 0;
				logCompletedTransaction("getDefaultColumnsChunk");
				break;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
		return result;
	}// getDefaultColumnsChunk

	/** Prints trace information when debugging is on. */
	private void logCompletedTransaction(String msg) {
		if (debug)
			System.out.println("Completed call to " + msg);
	}// logCompletedTransaction

	/**
	 * Reestablishes a connection with the factory that creates rmi servers
	 * after a rmi failure.
	 */
	private void resetServerConnection(RemoteException e)
			throws RemoteException, SQLException, MalformedURLException,
			NotBoundException {
		logCompletedTransaction("Reset server connection: begin");
		retryCount_++;
		if (retryCount_ > MAX_RETRIES) {
			retryCount_ = 0;
			throw (e != null) ? e : new RemoteException("Max retries exceeded: " + SERVER_URL);
		}
		if (e != null)
			e.printStackTrace();
		try {
			rmiMgr_ = factory();
		} catch (RemoteException e1) {
			rmiMgr_ = factory();
		}
		logCompletedTransaction("Reset server connection: done");
	}// resetServerConnection

	/**
	 * Executes a query.
	 * 
	 * @param chunks
	 *            contains the select statement.
	 */
	public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException,
			RemoteException, MalformedURLException, NotBoundException {
		DbbLocalQuery result;
		while (true) {
			try {
				checkConnection();
				result = new DbbLocalQuery(rmiMgr_.startQuery(chunks));
				retryCount_ = 0;
				logCompletedTransaction("startQuery");
				break;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
		return result;
	}// startQuery

}
