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
 * A wrapper class around a DbbRemoteEngine reference. Used primarily for
 * maintaining a persistent connection with the remote server process at all
 * times. If the server connection is lost or comes up as null, this class
 * automatically retries to re-establish  connection and performs the
 * requested action. The number of retries is limited to a predefined constant
 * which, if exceeded, results in a RemotException reported back. The
 * DbbLocalEngine class obtains the remote reference to the
 * DbbSqlEngine through an RMI 'lookup' operation.
 * 
 *  
 */

public class DbbLocalEngine implements DbbSqlEngine
{

	// Flag to enable On-Line debug messages
	public boolean debug = false;

	// Constants
	protected static final int MAX_RETRIES = 10;

	protected final String SERVER_URL;

	protected int retryCount_;
	protected DbbRemoteEngine rmiMgr_;


	/**
	 * Constructor for the DbbLocalEngine object
	 * 
	 * @param serverUrl
	 *            URL of the server machine
	 */
	public DbbLocalEngine(final String serverUrl)
	{

		SERVER_URL = serverUrl;
	}


	private void checkConnection() throws RemoteException, 
			SQLException, 
			MalformedURLException, 
			NotBoundException
	{

		if (rmiMgr_ == null)
		{
			resetServerConnection(null);
		}
	}


	private void resetServerConnection(final RemoteException exc) 
			throws RemoteException,
			SQLException, 
			MalformedURLException, 
			NotBoundException
	{
		logCompletedTransaction("Reset server connection: begin");

		if (++retryCount_ > MAX_RETRIES)
		{
			// Max retries exceeded -- so throw the exception
			retryCount_ = 0;
			throw (exc != null) ? exc : new RemoteException(
					"Max retries exceeded: " + SERVER_URL);
		}

		if (exc != null)
		{
			exc.printStackTrace();
		}

		try
		{
			rmiMgr_ = factory();

		}
		catch (RemoteException epr)
		{

			rmiMgr_ = factory();
		}

		logCompletedTransaction("Reset server connection: done");
	}


	private void logCompletedTransaction(String msg)
	{
		if (debug)
		{
			System.out.println("Completed call to " + msg);
		}
	}


	/**
	 * Looks up the remote factory at the server URL and obtains a new
	 * engine reference from it.
	 * 
	 * @return the remote engine reference
	 * @exception RemoteException
	 *                enquiry
	 */
	protected DbbRemoteEngine factory() 
			throws RemoteException, 
			SQLException, 
			MalformedURLException, 
			NotBoundException
	{

		logCompletedTransaction("Server url: " + SERVER_URL);
		//Lookup the remote server for the DbbSQLEngine object reference
		DbbFactory server = (DbbFactory)Naming.lookup(SERVER_URL);
		return server.getEngine();
	}


	// ------------------------------ RMI methods -------------------------------- 

	/**
	 * Starts a query on the remote engine.
	 * 
	 * @param dbbQChunks
	 *            the chunks to create query from
	 * @return DbbQuery object wrapping the remote query
	 * @exception SQLException
	 *                enquiry
	 * @exception MalformedURLException
	 *                enquiry
	 * @exception NotBoundException
	 *                enquiry
	 * @exception RemoteException
	 *                enquiry
	 */
	public DbbQuery startQuery(DbbSqlQueryChunks dbbQChunks)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{

		while (true)
		{
			try
			{
				checkConnection();

				DbbLocalQuery lq = new DbbLocalQuery(rmiMgr_.startQuery( 
						dbbQChunks
				));
				retryCount_ = 0;
				logCompletedTransaction("startQuery");

				// Return with this
				return lq;

			}
			catch (RemoteException re)
			{

				resetServerConnection(re);
			}
		}
	}


	/**
	 * Executes the SQL query and returns the number of rows found.
	 * 
	 * @param candChunks
	 *            the query chunks
	 * @return count number of rows
	 * @exception SQLException
	 *                querying error
	 * @exception RemoteException
	 *                communication error
	 */
	public int execSqlCount(DbbSqlQueryChunks candChunks)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{

		while (true)
		{
			try
			{
				checkConnection();

				int rc = rmiMgr_.execSqlCount( 
						candChunks		
						);
				retryCount_ = 0;
				logCompletedTransaction("execSqlCount");

				return rc;

			}
			catch (RemoteException re)
			{

				resetServerConnection(re);
			}
		}
	}


	/**
	 * Initiates the column chunk
	 * 
	 * @param dbbQChunk
	 *            initial column chunk
	 * @exception SQLException
	 *                exception
	 */
	public void addDefaultColumnsChunk(DbbSqlChunk dbbQChunk)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{

		while (true)
		{
			try
			{
				checkConnection();
				

				rmiMgr_.addDefaultColumnsChunk( 
									dbbQChunk );
				
				retryCount_ = 0;
				logCompletedTransaction("addDefaultColumnsChunk");

				return;
			}
			catch (RemoteException re)
			{

				resetServerConnection(re);
			}
		}
	}


	/**
	 * addJoinCondition
	 * 
	 * @param t1
	 *            Table 1
	 * @param c1
	 *            Join condition column
	 * @param t2
	 *            Table 2
	 * @param c2
	 *            Join condition column 
	 * @exception SQLException
	 *            enquiry
	 * @exception MalformedURLException
	 *            enquiry
	 * @exception NotBoundException
	 *            enquiry
	 * @exception RemoteException
	 *            enquiry
	 */
	public void addJoinCondition(DbbSqlTable t1, String c1, DbbSqlTable t2, 
			String c2)
			throws SQLException, RemoteException, 
			MalformedURLException, NotBoundException
	{

		while (true)
		{
			try
			{
				checkConnection();

				rmiMgr_.addJoinCondition(t1, c1, t2, c2);
				retryCount_ = 0;
				logCompletedTransaction("addJoinCondition");

				return;
			}
			catch (RemoteException re)
			{

				resetServerConnection(re);
			}
		}
	}

}
