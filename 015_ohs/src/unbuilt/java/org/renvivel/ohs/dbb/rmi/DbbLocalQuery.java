package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Handles a query on a remote database.
 * 
 * <p>Overall functionality is emulated by a client-server process.
 */
public class DbbLocalQuery implements DbbQuery {
    /** If true prints out traces. */
    public boolean debug = false;

    /** How many times tries reestablishing the connection before giving up. */
    private static final int MAX_RETRIES = 10;

    /**
     * Remembers how many reconnections have been already attempted.
     */
    private int retryCount_ = 0;

    /** The ref to the remote query. */
    private DbbQuery rmiMgr_;

    /**
     * The constructor wraps a reference to the remote query.
     * 
     * @param rmiMgr
     *            is the remote query to delegate to
     */
    public DbbLocalQuery(DbbQuery rmiMgr) {
        this.rmiMgr_ = rmiMgr;
    }// DbbLocalQuery

    /** Checks if the connection with the rmi server is active. */
    private void checkConnection() throws RemoteException {
        if (this.rmiMgr_ == null) {
            resetServerConnection(null);
            if (this.rmiMgr_ == null) {
                throw new RemoteException("Server connection unavailable");
            }
        }
    }// checkConnection

    /** Closes the query and frees the resources on the server side. */
    public void close() throws SQLException, RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.close();
                logCompletedTransaction("close");
                break;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }// close

    /** Provides a new remote query reference; none is available here. */
    protected DbbRemoteQuery factory() throws RemoteException {
        return null;
    }// factory

    /**
     * Gets the query results from last execution.
     * 
     * @return the query results from last execution.
     */
    public DbbSqlQueryResult getResult() throws RemoteException {
        DbbSqlQueryResult result;
        while (true) {
            try {
                checkConnection();
                result = rmiMgr_.getResult();
                logCompletedTransaction("getResult");
                break;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
        return result;
    }// getResult

    /**
     * Queries if the server can get more rows for this query.
     * 
     * @return true if the server can get more rows for this query.
     */
    public boolean hasMoreRows() throws RemoteException {
        boolean result;
        while (true) {
            try {
                checkConnection();
                result = rmiMgr_.hasMoreRows();
                logCompletedTransaction("hasMoreRows");
                break;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
        return result;
    }// hasMoreRows

    /** Prints trace information to standard output when debugging is on */
    private void logCompletedTransaction(String msg) {
        retryCount_ = 0;
        if (debug)
            System.out.println("Completed call to " + msg);
    }// logCompletedTransaction

    /**
     * Asks the remote query to read the next rows.
     */
    public void readRows() throws SQLException, RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.readRows();
                logCompletedTransaction("readRows");
                break;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }// readRows

    /**
     * Reestablishes a connection after a rmi failure.
     */
    private void resetServerConnection(RemoteException e)
            throws RemoteException {
        retryCount_++;
        if (retryCount_ > MAX_RETRIES) {
            retryCount_ = 0;
            throw (e != null) ? e : new RemoteException("Server connection unavailable");
        }
        if (e != null)
            e.printStackTrace();
        DbbRemoteQuery newMgr;
        try {
            newMgr = factory();
        } catch (RemoteException e1) {
            newMgr = factory();
        }
        // Without a new reference the current one is kept and tried again.
        if (newMgr != null)
            rmiMgr_ = newMgr;
        System.out.println("Reset server connection: done");
    }// resetServerConnection

    /**
     * Sets how many rows to get each time the server must loop through the db
     * to get these rows.
     */
    public void setNumOfRowsToGet(int numOfRows) throws RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.setNumOfRowsToGet(numOfRows);
                logCompletedTransaction("setNumOfRowsToGet");
                break;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }// setNumOfRowsToGet

} // CLASS
