/*
 * Wraps a DbbQuery so each call is retried after a RemoteException. Every public method loops: it
 * checks the reference, forwards the call, and on failure asks resetServerConnection for a new
 * reference before trying again. retryCount_ is shared by all methods, counts failures since the
 * last completed call, and is zeroed by logCompletedTransaction. New references come only from
 * factory.
 */
package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * A wrapper class around a DbbQuery reference. Used primarily for
 * maintaining a persistent connection with the remote server process at all
 * times. If the server connection is lost or comes up as null, this class
 * automatically retries to re-establish  connection and performs the
 * requested action. The number of retries is limited to a predefined constant
 * which, if exceeded, results in a RemotException reported back.
 *
 * 
 */
public class DbbLocalQuery implements DbbQuery
{

    // Flag to enable On-Line debug messages
    public boolean debug = false;

    //Constants
    private static final int MAX_RETRIES = 10;

    /**
     * Zeroed either on a completed call or when the limit is passed, just before the exception is
     * thrown.
     */
    private int retryCount_;

    private DbbQuery rmiMgr_;


    /**
     * Constructor for the DbbLocalQuery object
     *
     * @param mgr manager
     */
    public DbbLocalQuery(final DbbQuery mgr)
    {

	rmiMgr_ = mgr;
    }


    /**
     * A null reference first gets one reconnect attempt; if it is still null, the RemoteException
     * thrown here is caught by the calling method like any failed call.
     */
    private void checkConnection() throws RemoteException
    {

	if (rmiMgr_ == null)
	{

	    resetServerConnection(null);
	    if (rmiMgr_ == null)
	    {
		throw new RemoteException("Server connection unavailable");
	    }
	}
    }


    private void resetServerConnection(final RemoteException exc) throws RemoteException
    {

	// For a reference whose calls always fail, failures 1 to 10 bring the count to 1 through 10
	// and are retried; the 11th makes 11, so that exception leaves the public method.
	if (++retryCount_ > MAX_RETRIES)
	{
	    // Max retries exceeded -- so throw the exception
	    retryCount_ = 0;
	    throw exc != null ? exc : new RemoteException("Server connection unavailable");
	}

	if (exc != null)
	{
	    exc.printStackTrace();
	}

	DbbRemoteQuery newMgr;
	try
	{
	    // A RemoteException from factory gets one more try; if the second call also throws, the
	    // exception leaves this method.
	    newMgr = factory();
	}
	catch (RemoteException epr)
	{

	    newMgr = factory();
	}
	// Without a new reference the current one is kept and tried again.
	if (newMgr != null)
	    rmiMgr_ = newMgr;

	// Printed whether or not a new reference was obtained.
	System.out.println("Reset server connection: done");
    }


    private void logCompletedTransaction(String msg)
    {
	// Zeroing here makes the retry limit count only consecutive failures.
	retryCount_ = 0;
	if (debug)
	{
	    System.out.println("Completed call to " + msg);
	}
    }


    /**
     * Provides a replacement remote query reference; this implementation
     * has none and returns null.
     *
     * @return the remote query reference, or null
     * @exception RemoteException enquiry
     */
    protected DbbRemoteQuery factory() throws RemoteException
    {
	// rmiMgr_ changes only through this method, so unless a subclass overrides it, a failing
	// reference is simply retried.
	return null;
    }


    // ---------------------------- RMI methods ------------------------------ 

    /**
     * Maximum number of rows returned in one chunk
     *
     * @param maxRows Maximum number of rows
     * @exception RemoteException enquiry
     */
    public void setNumOfRowsToGet(final int maxRows) throws RemoteException
    {

	while (true)
	{
	    try
	    {
		checkConnection();

		rmiMgr_.setNumOfRowsToGet(maxRows);
		logCompletedTransaction("setNumOfRowsToGet");

		return;

	    }
	    catch (RemoteException re)
	    {

		resetServerConnection(re);
	    }
	}
    }


    /**
     * Return the current query result.
     *
     * @return DbbSqlQueryResult
     * @exception RemoteException enquiry
     */
    public DbbSqlQueryResult getResult() throws RemoteException
    {

	while (true)
	{
	    try
	    {
		checkConnection();

		DbbSqlQueryResult result = rmiMgr_.getResult();
		logCompletedTransaction("getResult");

		return result;
	    }
	    catch (RemoteException rexc)
	    {

		resetServerConnection(rexc);
	    }
	}
    }


    /**
     * Check if more rows are available, ie. if the cursor can be advanced
     * by one position
     *
     * @return True if more rows are available, else is false
     * @exception RemoteException enquiry
     */
    public boolean hasMoreRows() throws RemoteException
    {

	while (true)
	{
	    try
	    {
		checkConnection();

		boolean hasMoreRows = rmiMgr_.hasMoreRows();
		logCompletedTransaction("hasMoreRows");

		return hasMoreRows;
	    }
	    catch (RemoteException rexc)
	    {

		resetServerConnection(rexc );
	    }
	}
    }


    /**
     * Read the next available set of rows
     *
     * @exception SQLException Database exception
     * @exception RemoteException enquiry
     */
    public void readRows() throws SQLException, RemoteException
    {

	while (true)
	{
	    try
	    {
		checkConnection();

		// An SQLException is not caught, so it reaches the caller at once, with no retry and with
		// retryCount_ left as it was.
		rmiMgr_.readRows();
		logCompletedTransaction("readRows");

		return;
	    }
	    catch (RemoteException rexc)
	    {

		resetServerConnection(rexc);
	    }
	}
    }


    /**
     * Close the result and release the resources
     *
     * @exception SQLException Database exception
     * @exception RemoteException enquiry
     */
    public void close() throws SQLException, RemoteException
    {

	while (true)
	{
	    try
	    {
		checkConnection();

		rmiMgr_.close();
		logCompletedTransaction("close");

		return;
	    }
	    catch (RemoteException rexc)
	    {

		resetServerConnection(rexc);
	    }
	}
    }

}
