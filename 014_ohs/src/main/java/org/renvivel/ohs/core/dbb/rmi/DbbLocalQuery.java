/*
 * Client-side wrapper around a query handle that forwards each call and, on a RemoteException,
 * asks factory() for a new handle and tries again. With the base factory(), a failing handle is
 * called up to eleven times in all, and then the last exception is rethrown. A completed call
 * clears the counter through logCompletedTransaction. getEmptyResult and appendRows are not
 * forwarded; they always throw a RemoteException.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

public class DbbLocalQuery implements DbbQuery {
    private static Logger stdlog_ = Logger.getLogger(DbbLocalQuery.class);
    
    public boolean debug = false;
	
	private static final int MAX_RETRIES = 10;

	/**
	 * Counts consecutive resets since the last completed call.
	 */
	private int retryCount_ = 0;
	
	private DbbQuery rmiMgr_;
	
	public DbbLocalQuery(DbbQuery dbbQ) {
	    rmiMgr_ = dbbQ;
	}
	
	/**
	 * A null handle, such as one passed to the constructor, triggers a reset. If the handle is
	 * still null, the RemoteException thrown here is caught by the caller's loop and counted as
	 * another reset, so each round without a handle uses two counts.
	 */
	private void checkConnection() throws RemoteException {
		if (this.rmiMgr_ == null) {
			this.resetServerConnection(null);
			if (this.rmiMgr_ == null) {
				throw new RemoteException("Server connection unavailable");
			}
		}
	}
	
	private void resetServerConnection(RemoteException e) throws RemoteException {
		// Counts 1 to 10 allow another try. The eleventh consecutive reset clears the count and
		// rethrows.
		if (++this.retryCount_ > MAX_RETRIES) {
			this.retryCount_ = 0;
			throw (e != null) ? e : new RemoteException("Server connection unavailable");
		}
		if (e != null)  stdlog_.warn("", e);
		DbbRemoteQuery newMgr;
		try {
			newMgr = this.factory();
		}
		catch (RemoteException exc) {
			// try to reset the connection only once
			newMgr = this.factory();
		}
		// Without a new reference the current one is kept and tried again.
		if (newMgr != null)  this.rmiMgr_ = newMgr;
		stdlog_.debug("Reset server connection: done");
	}
	
	/**
	 * Clears the retry counter as well as logging. Each forwarding method calls this after its
	 * remote call succeeds, which keeps the limit counting only consecutive failures.
	 */
	private void logCompletedTransaction(String caller) {
		this.retryCount_ = 0;
		if (stdlog_.isDebugEnabled()) {
			stdlog_.debug("Completed call to " + caller);
		}
	}
	
	/**
	 * Returns null here, so a reset in this class keeps the current rmiMgr_ and the call is
	 * retried on it.
	 */
	protected DbbRemoteQuery factory() throws RemoteException {
		// should be implemented by inheriting classes
		return null;
	}
	
	public void setNumOfRowsToGet(int n)
		throws RemoteException {
		while(true) {
			try {
				this.checkConnection();
				this.rmiMgr_.setNumOfRowsToGet(n);
				this.logCompletedTransaction("setNumOfRowsToGet");
				return;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}

	public DbbSqlQueryResult getResult()
		throws RemoteException {
		while(true) {
			try {
				this.checkConnection();
				DbbSqlQueryResult result = this.rmiMgr_.getResult();
				this.logCompletedTransaction("getResult");
				return result;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}
	
	public boolean hasMoreRows()
		throws RemoteException {
		while(true) {
			try {
				this.checkConnection();
				boolean result = this.rmiMgr_.hasMoreRows();
				this.logCompletedTransaction("hasMoreRows");
				return result;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}
		
	public void readRows()
		throws SQLException, RemoteException {
		while(true) {
			try {
				this.checkConnection();
				this.rmiMgr_.readRows();
				this.logCompletedTransaction("hasMoreRows");
				return;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}
	
	public DbbSqlQueryResult getEmptyResult() throws RemoteException {
		this.opNotSupported();
		return null;
	}
	
	/**
	 * These two operations have no retry loop, so this exception always reaches their caller.
	 */
	private void opNotSupported() throws RemoteException {
		throw new RemoteException("Operation not supported for this object");
	}
	
	public DbbSqlQueryResult appendRows(DbbSqlQueryResult queryResult)
		throws RemoteException {
		this.opNotSupported();
		return queryResult;
	}

	public void close() throws SQLException, RemoteException {
		while(true) {
			try {
				this.checkConnection();
				this.rmiMgr_.close();
				this.logCompletedTransaction("close");
				return;
			}
			catch (RemoteException e) {
				this.resetServerConnection(e);
			}
		}
	}
	
}
