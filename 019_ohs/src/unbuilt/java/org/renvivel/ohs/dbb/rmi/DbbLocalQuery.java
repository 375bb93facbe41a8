package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
Client-side proxy for a remote query; forwards every call and retries on RemoteException.
<p>
This class is definitely not thread safe because it doesn´t providing locking at all. 
*/
public class DbbLocalQuery implements DbbQuery
{
  /**
     Keep mine own.
  */
  private static Category stdlog_ = Category.getInstance (DbbLocalQuery.class);
  private final void init()
  {
    // Both fields already default to these values; init makes the starting state explicit.
    debug = false;
    retryCount_ = 0;
  }  
  /**
     We can use this to print some values.
  */
  public boolean debug;
  /**
     Counts the reconnection attempts.
  */
  private int retryCount_;
  /**
     Stop trying to connect to the server as it does
     not look healty.
  */
  private static final int MAX_RETRIES = 10;
  /**
     This a proxy-plus for the DbbQueryMgr rmi server
     running somewhere on the network.
  */
  private DbbQuery rmiMgr_;
  /**
     If there is no connection, get a new one.
  */
  private final void checkConnection ()
       throws RemoteException
       {
	 // The constructor stores the given query, so this path is taken only when that was null.
	 if (rmiMgr_ == null)
	 {
	   resetServerConnection ((RemoteException)null);
	   if (rmiMgr_ == null)
	     throw new RemoteException ("Server connection unavailable");
	 }
       }
  /**
     Invalidates the current server connection, and tries to create
     a new one. Rethrows the given exception once the retry counter
     exceeds MAX_RETRIES.
  */
  private final void resetServerConnection (RemoteException ex)
          throws java.rmi.RemoteException
  {
    // Failures add up until a call succeeds, which clears them; after MAX_RETRIES (10) resets
    // the next failure is rethrown.
    if (++retryCount_ > MAX_RETRIES)
    {
      retryCount_ = 0; // new attempts will be tried
      throw (ex != null) ? ex : new RemoteException ("Server connection unavailable"); 
    }
    if (ex != null)
    {
      String lwarn = "";
      stdlog_.warn(lwarn,ex);
    }
    // Ask for a new one
    DbbRemoteQuery lnew;
    try
    {
      // factory() returns null here; the current remote query is then kept and tried again.
      lnew = factory();
    }
    catch (RemoteException eex)
    {
      // Try it a second time before failing
      lnew = factory();
    }
    if (lnew != null)
      rmiMgr_ = lnew;
    stdlog_.debug("Reset server connection: done");
  }
  /**
     This is the logging
  */
  private final void logCompletedTransaction (String method)
  {
    retryCount_ = 0;
    if (stdlog_.isDebugEnabled()) 
    {
      String lstr = "Completed call to ";
      stdlog_.debug(lstr+method);
    }
  }
  //-----------------------------------------------------------------
  /**
   * Factory for a new remote query. This implementation provides none.
   * @return DbbRemoteQuery always null here
   */
  protected DbbRemoteQuery factory()
	  throws RemoteException
  {
      // Subclasses may override this to supply a fresh remote query on reconnect.
      return null;
  }
  //--------------------------------------------------------------------------------
  public void setNumOfRowsToGet (int numOfRows)
           throws java.rmi.RemoteException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    rmiMgr_.setNumOfRowsToGet(numOfRows);
	    logCompletedTransaction("setNumOfRowsToGet");
	    return;
	  }
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }  
      }
    
  }
  //--------------------------------------------------------------------------------
  public DbbSqlQueryResult getResult ()
           throws java.rmi.RemoteException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    DbbSqlQueryResult al = rmiMgr_.getResult();
	    logCompletedTransaction("getResult");
	    return al;
	  }
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }  
      }
  }
  //--------------------------------------------------------------------------------
  public boolean hasMoreRows ()
           throws java.rmi.RemoteException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    boolean res = rmiMgr_.hasMoreRows();
	    logCompletedTransaction("hasMoreRows");
	    return res;
	  } 
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }
      }
  }
  //--------------------------------------------------------------------------------
  public void readRows()
           throws java.sql.SQLException, java.rmi.RemoteException
  {
    while (true)
      {
	try
	  {
	    checkConnection();
	    rmiMgr_.readRows();
	    // The log label says hasMoreRows although this is readRows.
	    logCompletedTransaction("hasMoreRows");
	    return;
	  } 
	catch (RemoteException ex)
	  {
	    resetServerConnection(ex);
	  }
      }
  }
  //--------------------------------------------------------------------------------
  public DbbSqlQueryResult getEmptyResult()
           throws java.rmi.RemoteException
  {
    // Always throws, so the return below is never reached; it only satisfies the compiler.
    opNotSupported ();
    return null;
  }
  //--------------------------------------------------------------------------------
  public DbbSqlQueryResult appendRows(DbbSqlQueryResult src)
           throws java.rmi.RemoteException
  {
    // Unreachable for the same reason; src is never changed.
    opNotSupported ();
    return src;    }
  //--------------------------------------------------------------------------------
  /**
     Raise an exception saying that the operation is not supported.
  */
  private final void opNotSupported ()
         throws java.rmi.RemoteException 
  {
    // Because this is a RemoteException, it is not caught by any retry loop here; it goes straight
    // to the caller.
    throw new java.rmi.RemoteException ("Operation not supported for this object");
  }
  //--------------------------------------------------------------------------------
  /** 
   *  Close the result set, prepared statement i.e. keep your basket clean.
   */
   public void close ()
           throws java.sql.SQLException, java.rmi.RemoteException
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
	 catch (RemoteException ex)
	   {
	     resetServerConnection(ex);
	   }
       } 
   }
  /**
     Wraps the given query.
  */
  public DbbLocalQuery (DbbQuery rmiMgr)
  {
    // rmiMgr is stored as given and may be a remote stub; a null one is resolved lazily by
    // checkConnection.
    init();
    rmiMgr_ = rmiMgr;
  }

}
