package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
Client-side proxy for a remote {@link DbbRemoteEngine} looked up via RMI.
Every call is forwarded to the remote engine; on a RemoteException the
connection is re-acquired and the call retried.
<br>
This class is definitely not thread safe because it doesn´t providing locking at all. 
*/
public class DbbLocalEngine implements org.renvivel.ohs.dbb.server.DbbSqlEngine
{
  /**
     Resets the retry counter.
  */
  private final void init()
  {
    retryCount_ = 0;
  }
  /**
     Keep mine own.
  */
  private static Category stdlog_ = Category.getInstance(DbbLocalEngine.class);
  /**
     Used to keep track of number of errors in
     connecting to the rmi
  */
  protected int retryCount_;
  /**
     Stop trying to connect to the server as it does
     not look healty.
  */
  protected static final int MAX_RETRIES = 10;
  /**
     The url of the rmi factory to look up.
  */
  protected final String SERVER_URL;
  /**
     This a proxy-plus for the DbbQueryMgr rmi server
     running somewhere on the network.
  */
  protected DbbRemoteEngine rmiMgr_;
  /**
     If there is no connection yet, get a new one.
  */
  private final void checkConnection() 
    throws java.rmi.RemoteException, 
	   java.sql.SQLException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
  {
    // A null exception means no failure is being reported; if the retry limit is hit on this path,
    // a RemoteException naming the server is thrown instead.
    if (rmiMgr_ == null) 
      resetServerConnection ((RemoteException)null);
  }
  /**
     Invalidates the current server connection, and tries to create
     a new one. Rethrows the given exception once the retry counter
     exceeds 10.
  */
  private final void resetServerConnection (RemoteException ex) 
    throws java.rmi.RemoteException, 
	   java.sql.SQLException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
      {
        logCompletedTransaction("Reset server connection: begin");
	// Each successful call resets the counter, so the eleventh reset in a row throws.
	if (++retryCount_ > MAX_RETRIES)
	{
	  // The counter is cleared before throwing so that a later call starts with a fresh budget of
	  // ten resets.
	  retryCount_ = 0; // new attempts will be tried
	  throw (ex != null) ? ex : new java.rmi.RemoteException("Max retries exceeded: " + SERVER_URL); // ..but the current one failed!
	}
	// Only a real failure is logged; the first lazy connection from checkConnection passes null.
	if (ex != null)
        {
          String lwarn = "";
          stdlog_.warn(lwarn,ex);
        }
	// Ask for a new one
	try
	{
	  // A RemoteException from the first lookup is swallowed and the factory is called once more;
	  // a second failure propagates out of this method, past the caller's catch block, and ends
	  // the retry loop.
	  rmiMgr_ = factory();
	}
	catch (java.rmi.RemoteException eex)
	{
	  // Try it a second time before failing
	  rmiMgr_ = factory();
	}
        logCompletedTransaction("Reset server connection: done");
      }
  /**
     This is the logging
  */
  private final void logCompletedTransaction (String method)
  {
    if (stdlog_.isDebugEnabled()) 
    {
      String lstr = "Completed call to ";
      stdlog_.debug (lstr +method);
    }  
  }
  //-----------------------------------------------------------------
  /**
   * Factory for DbbRemoteEngine objects. Looks up the rmi factory at
   * SERVER_URL and asks it for an engine.
   * @return DbbRemoteEngine a reference to the remote rmi server
   */
  protected DbbRemoteEngine factory()
       throws java.rmi.RemoteException, 
	      java.sql.SQLException, 
	      java.net.MalformedURLException, 
	      java.rmi.NotBoundException
  {
    // Logged through the debug helper, so the line reads "Completed call to Server url: ..." and
    // appears only at debug level.
    logCompletedTransaction("Server url: " + SERVER_URL);
    // Naming.lookup may throw MalformedURLException or NotBoundException; neither is retried, only
    // RemoteException is.
    DbbFactory df = (DbbFactory)java.rmi.Naming.lookup (SERVER_URL);
    return df.getEngine ();
  }
  //================================================================================
  /**
   * Starts a query on the remote engine.
   * @param chs an SQL chunk of parsed SELECT statement.
   * @return DbbQuery a local proxy for the remote query.
   */
  public DbbQuery startQuery (DbbSqlQueryChunks chs) 
         throws java.sql.SQLException, 
		java.rmi.RemoteException, 
		java.net.MalformedURLException, 
		java.rmi.NotBoundException
    {
      // The loop exits only by returning or by resetServerConnection throwing, so a server failing
      // on every call costs up to ten reconnections before the RemoteException reaches the caller.
      while (true)
	{
	  try
	    {
	      checkConnection();
	      // Do not return so long as there are errors..
	      DbbLocalQuery al = new DbbLocalQuery(rmiMgr_.startQuery (chs));
	      retryCount_ = 0;
	      logCompletedTransaction("startQuery");
	      return al;
	    }  
	  catch (RemoteException ex)
	    {
	      // Afterwards the loop repeats the whole call, so a remote operation that partly ran
	      // before failing may be executed twice.
	      resetServerConnection(ex);
	    }
	}
    }
  //--------------------------------------------------------------------------------
  /**
   * Executes COUNT(*) without actually fetching rows, returns the number of records returned.
   * @param chs the description of the query a la SQL.
   * @return int the number of rows that the query will give when executed.
   */
  public int execSqlCount (DbbSqlQueryChunks chs)
    throws SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
  {
    while (true)
      {
	try
	  {
            /*
              Test to see if I´m still connected..
              and if not, try-instantiate an instance of the 
              object. */
	    checkConnection();
	    // Ok, right now it´s connected. Do your job.
	    int cc = rmiMgr_.execSqlCount (chs);
	    retryCount_ = 0;
	    logCompletedTransaction("execSqlCount");
	    return cc;
	  }
	catch (RemoteException ex)
	  {
	    // Reacquire
	    resetServerConnection(ex);
	  }
      }
  }
  /**
     Adds a default columns chunk on the remote engine.

     @param ch the querychunk to be added.
  */
  public void addDefaultColumnsChunk (org.renvivel.ohs.dbb.sql.DbbSqlChunk ch)
                  throws java.sql.SQLException, 
		  java.rmi.RemoteException, 
		  java.net.MalformedURLException, 
		  java.rmi.NotBoundException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    // A retry after a RemoteException may add the same chunk again if the first attempt
	    // reached the server.
	    rmiMgr_.addDefaultColumnsChunk (ch);
	    retryCount_ = 0;
	    logCompletedTransaction("addDefaultColumnsChunk");
	    return;
	  }
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }
      }
  }
  //--------------------------------------------------------------------------------
  public DbbSqlChunk[] getDefaultColumnsChunk()
    throws java.sql.SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    DbbSqlChunk[] chks = rmiMgr_.getDefaultColumnsChunk();
	    // The log label names addDefaultColumnsChunk although this is the getter.
	    retryCount_ = 0;
	    logCompletedTransaction("addDefaultColumnsChunk");
	    return chks;
	  }
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }
      }
  }
  /**
     Adds a join condition between two tables on the remote engine.
     @param t1 the first table in the join.
     @param col1 the column of the first table for the join.
     @param t2 the second table in the join.
     @param col2 the column of the second table for the join.
  */
  public void addJoinCondition (DbbSqlTable t1, 
				String    col1, 
				DbbSqlTable t2,
				String col2)
                  throws java.sql.SQLException, 
		  java.rmi.RemoteException, 
		  java.net.MalformedURLException, 
		  java.rmi.NotBoundException
    {
    while (true) {
       try
       {
	 checkConnection();
	 // Same retry rule as above: a join condition may be added twice if the failure came after the
	 // server applied it.
	 rmiMgr_.addJoinCondition (t1, col1, t2, col2);
	 retryCount_ = 0;
	 logCompletedTransaction("addJoinCondition");
	 return;
       }
       catch (RemoteException ex)
       {
	 resetServerConnection(ex);
       }
     }
  }
  /**
   * Calls the addCompositeJoinCondition method on the remote engine.
   *
   * @param mainTable the main table in the join.
   * @param mainTableColumns the columns of the main table for the join.
   * @param secondaryTable the secondary table in the join.
   * @param secondaryTableColumns the columns of the secondary table for the join.
   * @param isLeftJoin a flag indicating if the join must be a left join.
   */
  public void addCompositeJoinCondition (DbbSqlTable mainTable, String[] mainTableColumns,
					 DbbSqlTable secondaryTable, String[] secondaryTableColumns,
					 boolean isLeftJoin)
    throws java.sql.SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException {
      while (true) {
	try {
	  checkConnection();
	  rmiMgr_.addCompositeJoinCondition(mainTable, mainTableColumns,
					    secondaryTable, secondaryTableColumns,
					    isLeftJoin);
	  // The log label differs from the method name.
	  retryCount_ = 0;
	  logCompletedTransaction("addLeftOuterJoinCondition");
	  return;
	}
	catch (RemoteException se) {
	  resetServerConnection(se);
	}
      }
    }
  

  //--------------------------------------------------------------------------------
  /**
     Constructor. 
     @param svrUrl the string describing the rmi server
     to run the query against.
  */
  public DbbLocalEngine (String svrUrl)
  {
    // Sets retryCount_ to 0; SERVER_URL is final and must be assigned here, as it is.
    init();
    SERVER_URL = svrUrl;
  }
}
