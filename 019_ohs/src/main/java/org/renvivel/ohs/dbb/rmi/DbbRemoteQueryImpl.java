package org.renvivel.ohs.dbb.rmi;

import java.rmi.server.UnicastRemoteObject;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
RMI server-side query that delegates to a local query.
*/
public class DbbRemoteQueryImpl extends UnicastRemoteObject implements DbbRemoteQuery
{
  /**
   * The local query whose result set and statement this object exposes over RMI; close releases
   * them.
   */
  private DbbQuery dbbQ_;
  //--------------------------------------------------------------------------------
  /**
     Hints the server on the number of rows it should fetch.
     @param numOfRows is the number itself
  */
  public void setNumOfRowsToGet (int numOfRows)
           throws java.rmi.RemoteException
  {
    dbbQ_.setNumOfRowsToGet (numOfRows);
  }
  //--------------------------------------------------------------------------------
  /**
     Returns the current result chunk of the query.
     @return DbbSqlQueryResult the result of the query as a chunk
  */
  public DbbSqlQueryResult getResult ()
           throws java.rmi.RemoteException
  {
    return dbbQ_.getResult ();
  }
  //--------------------------------------------------------------------------------
  /**
     State if there are more rows to read.
  */
  public boolean hasMoreRows ()
           throws java.rmi.RemoteException
  {
    return dbbQ_.hasMoreRows ();
  }
  //--------------------------------------------------------------------------------
  /**
     Reads the next rows of the query.
  */
  public void readRows ()
         throws java.sql.SQLException,
        java.rmi.RemoteException
    {
       dbbQ_.readRows (); 
    }
  //--------------------------------------------------------------------------------
  public DbbSqlQueryResult getEmptyResult ()
           throws java.rmi.RemoteException
  {
    // This always throws a RemoteException, which the client retry loop does not catch, so the
    // caller sees it directly.
    opNotSupported ();
    return null;
  }
  //--------------------------------------------------------------------------------
  public DbbSqlQueryResult appendRows (DbbSqlQueryResult res)
           throws java.rmi.RemoteException      
  {
    opNotSupported ();
    return res;
  }
  //--------------------------------------------------------------------------------
  /**
     Raise an exception saying that the operation is not supported.
  */
  private final void opNotSupported ()
         throws java.rmi.RemoteException 
  {
    throw new java.rmi.RemoteException ("Operation not supported for this object");
  }
  //--------------------------------------------------------------------------------
  /** 
   *  Close the result set, prepared statement i.e. keep your basket clean.
   */
   public void close ()
           throws java.sql.SQLException, java.rmi.RemoteException
   {
     // This releases the server-side resources; the client retries it like any other call, so
     // close may be called more than once.
     dbbQ_.close();
   }
  /**
     Wraps the given query.
  */
  public DbbRemoteQueryImpl (DbbQuery dbbQ)
	  throws java.rmi.RemoteException
    {
      // Exporting happens in the super constructor, before this field is set.
      dbbQ_ = dbbQ;
    }
}
