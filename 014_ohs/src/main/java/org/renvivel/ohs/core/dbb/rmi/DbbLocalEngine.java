/*
 * Client-side SQL engine that forwards each call to a remote engine, obtained by looking up a
 * factory at SERVER_URL through RMI naming. Each forwarding method loops in the same way: it makes
 * sure a remote reference exists, makes the call, and on a RemoteException fetches a fresh
 * reference and tries again. A successful call clears the shared retry counter. The reset step
 * throws once the counter passes MAX_RETRIES, which is the only way a run of remote failures ends
 * the loop. Queries started here come back wrapped, so the calls made on them get retry handling
 * of their own.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlCompositeKey;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbLocalEngine implements DbbSqlEngine {
	private static Logger stdlog_ = Logger.getLogger(DbbLocalEngine.class);
	
	protected static final int MAX_RETRIES = 10;

	/**
	 * RMI naming URL of the remote factory, fixed for the life of the instance.
	 */
	protected final String SERVER_URL;
	
	/**
	 * Shared by all methods and reset after each successful call or when the limit is passed.
	 */
	protected int retryCount_ = 0;
	
	/**
	 * Current remote engine: null until the first call triggers a lookup, then replaced by each
	 * reset that gets past the retry limit.
	 */
	protected DbbRemoteEngine rmiMgr_;
	
	public DbbLocalEngine(String url) {
		SERVER_URL = url;
	}
	
	/**
	 * Connects lazily on first use. Because this goes through resetServerConnection, the first
	 * lookup also counts toward the retry limit.
	 */
	private void checkConnection() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
		if (this.rmiMgr_ == null) {
			this.resetServerConnection(null);
		}
	}
	
	/**
	 * Replaces rmiMgr_ with a fresh reference from factory(). A RemoteException from the lookup
	 * gets one immediate second try. A second RemoteException, or any SQL, URL or binding failure,
	 * propagates out of this method and through the caller's retry loop to its caller.
	 */
	private void resetServerConnection(RemoteException e) throws RemoteException, SQLException, MalformedURLException, NotBoundException {
		this.logCompletedTransaction("Reset server connection: begin");
		// The eleventh reset in a row clears the counter and rethrows the exception given by the
		// caller, or a new one when there is none.
		if (++this.retryCount_ > MAX_RETRIES) {
			this.retryCount_ = 0;
			throw (e != null) ? e : new RemoteException("Max retries exceeded: " + SERVER_URL);
		}
		// Logs the failure behind this reset, so a failed call stays visible even when a later
		// retry succeeds.
		if (e != null)  stdlog_.warn("", e);
		try {
			this.rmiMgr_ = this.factory();
		}
		catch (RemoteException exc) {
			// try to reset the connection only once
			this.rmiMgr_ = this.factory();
		}
		this.logCompletedTransaction("Reset server connection: done");
	}
	
	private void logCompletedTransaction(String caller) {
		if (stdlog_.isDebugEnabled()) {
			stdlog_.debug("Completed call to " + caller);
		}
	}
	
	/**
	 * Looks up the factory bound at SERVER_URL and asks it for an engine. The method is protected,
	 * so a subclass may override how the reference is obtained.
	 */
	protected DbbRemoteEngine factory() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
		// Get reference to remote DB engine handling the query
		logCompletedTransaction("Server url: " + SERVER_URL);
		DbbFactory factory = (DbbFactory) Naming.lookup(SERVER_URL);
		return factory.getEngine();
	}
	
	/**
	 * Wraps the returned query handle in a DbbLocalQuery, so later calls on the query get their
	 * own retry handling.
	 */
	public DbbQuery startQuery(DbbSqlQueryChunks chunks)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		// The loop ends only by returning or by an exception. That exception comes either from the
		// remote call itself (an SQLException is not caught) or from resetServerConnection.
		while(true) {
			try {
				this.checkConnection();
				DbbQuery result = new DbbLocalQuery(this.rmiMgr_.startQuery(chunks));
				// Clearing the counter here makes the limit count only consecutive failures. For
				// example, three failures followed by a success leave it at 0, so the next call
				// gets the full allowance again.
				this.retryCount_ = 0;
				this.logCompletedTransaction("startQuery");
				return result;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

	public int execSqlCount(DbbSqlQueryChunks chunks)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		while(true) {
			try {
				this.checkConnection();
				int result = this.rmiMgr_.execSqlCount(chunks);
				this.retryCount_ = 0;
				this.logCompletedTransaction("execSqlCount");
				return result;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

	public void addDefaultColumnsChunk(DbbSqlChunk chunk)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		while(true) {
			try {
				this.checkConnection();
				this.rmiMgr_.addDefaultColumnsChunk(chunk);
				this.retryCount_ = 0;
				this.logCompletedTransaction("addDefaultColumnsChunk");
				return;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

	public DbbSqlChunk[] getDefaultColumnsChunk()
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		while(true) {
			try {
				this.checkConnection();
				DbbSqlChunk [] chunks = this.rmiMgr_.getDefaultColumnsChunk();
				this.retryCount_ = 0;
				this.logCompletedTransaction("addDefaultColumnsChunk");
				return chunks;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

	public void addJoinCondition(DbbSqlTable from_tbl, String from_col, DbbSqlTable to_tbl, String to_col)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		while(true) {
			try {
				this.checkConnection();
				this.rmiMgr_.addJoinCondition(from_tbl, from_col, to_tbl, to_col);
				this.retryCount_ = 0;
				this.logCompletedTransaction("addJoinCondition");
				return;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}
	
	
	public DbbSqlCompositeKey addCompositeJoinCondition(DbbSqlTable from_tbl, String [] from_cols, DbbSqlTable to_tbl, String [] to_cols, boolean leftOuterJoin)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		while(true) {
			try {
				this.checkConnection();
				DbbSqlCompositeKey key = this.rmiMgr_.addCompositeJoinCondition(from_tbl, from_cols, to_tbl, to_cols, leftOuterJoin);
				this.retryCount_ = 0;
				this.logCompletedTransaction("addLeftOuterJoinCondition");
				return key;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount)
		throws SQLException {
	return null;
}

public void setDefaultColumnsChunk(DbbSqlChunk[] chunk) {
}


	public DbbSqlCompositeKey getCompositeJoin(DbbSqlTable obsMasks) {
		return null;
	}
}
