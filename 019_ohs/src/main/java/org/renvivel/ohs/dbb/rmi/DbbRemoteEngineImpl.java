package org.renvivel.ohs.dbb.rmi;

import java.rmi.server.UnicastRemoteObject;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.utilities.Logger;

/**
RMI server-side engine that delegates every call to a local sql engine.
*/
public class DbbRemoteEngineImpl extends UnicastRemoteObject implements DbbRemoteEngine
{
  /**
   * Every call is delegated to this engine; it is not checked for null, so a null engine fails on
   * the first call.
   */
  private DbbSqlEngine dbbQ_;
  /**
   * May be null, as with the one-argument constructor; the log methods then do nothing.
   */
  private Logger logger_;
  /**
   * Used only in the startQuery log message, and may be null, in which case it is logged as
   * "null".
   */
  private String clientHost_;
  
  /**
     Starts a query on the sql engine, logging the client host.
     @param chks the chunks that describe the query
     @return DbbQuery a remote wrapper of the started query
  */
  public DbbQuery startQuery (DbbSqlQueryChunks chks)
    throws java.sql.SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
  {
    // Only startQuery records the client host; the other calls are not logged.
    log ("Queried from " + clientHost_);
    // The local query is exported as a remote object, since the constructor of UnicastRemoteObject
    // exports it, so the client receives a stub rather than a copy.
    return new DbbRemoteQueryImpl (dbbQ_.startQuery (chks));
  }
    /**
     * Executes COUNT(*) without actually fetching rows, returns the number
     * of records returned.
     * @param ch the DbbSqlQueryChunks chunks that describe the query
     * @return int the number of rows
     */
  public int execSqlCount (DbbSqlQueryChunks ch) 
         throws java.sql.SQLException,
                java.rmi.RemoteException,
                java.net.MalformedURLException,
                java.rmi.NotBoundException
  {
    return dbbQ_.execSqlCount(ch);
  }
    /**
     * Call this sql engine method while setting up the default columns
     * for the query.
     * @param ch the chunk to add
     */
  public void addDefaultColumnsChunk (DbbSqlChunk ch) 
         throws java.sql.SQLException,
                java.rmi.RemoteException,
                java.net.MalformedURLException,
                java.rmi.NotBoundException
  {
    dbbQ_.addDefaultColumnsChunk (ch);
  }
  public DbbSqlChunk[] getDefaultColumnsChunk()
    throws java.sql.SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException
  {
    return dbbQ_.getDefaultColumnsChunk ();
  }
    /**
     * Adds a join condition between two tables on the sql engine.
     * @param t1 the main table of the query
     * @param col1 the column of the main table which is involved in the join
     * @param t2 the table to be joined with the main one
     * @param col2 the column of the table to be joined involved in the join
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
      dbbQ_.addJoinCondition (t1, col1, t2, col2);
    }
  /**
   * Adds a join condition based on more than one column pair.
   *
   * @param mainTable the main table for the join
   * @param mainTableColumns the columns of the main table to join the secondary table on
   * @param secondaryTable the other table to join
   * @param secondaryTableColumns the columns of the other table involved in the join
   * @param isLeftJoin a flag indicating if the join must be a left join
   */
  public void addCompositeJoinCondition (DbbSqlTable mainTable,
					 String[]    mainTableColumns,
					 DbbSqlTable secondaryTable,
					 String[]    secondaryTableColumns,
					 boolean isLeftJoin)
    throws java.sql.SQLException, 
	   java.rmi.RemoteException, 
	   java.net.MalformedURLException, 
	   java.rmi.NotBoundException {
      dbbQ_.addCompositeJoinCondition (mainTable, mainTableColumns,
					secondaryTable, secondaryTableColumns,
					isLeftJoin);
    }
  public void log (String msg)
    {
      // Logging is optional and is silently skipped when no logger was given.
      if (logger_ != null)
	logger_.log (msg);
    }
  public void log (String msg, Exception ex)
    {
      if (logger_ != null)
	logger_.logException (msg, ex);
    }
    /**
     * The complete ctor takes the sql engine, a logger and the client IP address
     * @param dbb the sql engine client will use
     * @param logger the logger to use to keep trace to usage
     * @param clientHost the client IP or name, used to provide statistics on the usage
     */
  public DbbRemoteEngineImpl (DbbSqlEngine dbb, Logger logger, String clientHost)
	  throws java.rmi.RemoteException
    {
      dbbQ_ = dbb;
      logger_ = logger;
      clientHost_ = clientHost;
    }
    /**
     * Initialize this class with a sql engine
     * @param dbb the sql engine client will use
     */
    public DbbRemoteEngineImpl (DbbSqlEngine dbb)
	    throws java.rmi.RemoteException
    {
      // No logger and no client host, so nothing is logged and startQuery would log "null" if
      // logging were enabled.
      this (dbb, null, null);
    }
}
