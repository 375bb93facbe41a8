package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * The DbbLocalQuery is the client-side proxy of a query obtained from a
 * remote SQL engine; it forwards all messages sent to this
 * object to that query.
 * <p>
 * For further details see {@link DbbRemoteEngine}.
 *
 * @see DbbLocalEngine
 */
public class DbbLocalQuery implements DbbQuery {
   // --------------------------------------------------
   // Class data
   // --------------------------------------------------

   /**
    * This constant is never used in this code: it is only meant to help CVS
    * identify this source file versioning.
    */
   private final static String rcsid = "$Id: DbbLocalQuery.java,v 1.8 2003/07/03 08:49:48 rsmith Exp $";

   /**
    * The logger is keyed by this class, which is cached in dbbLocalQueryClass.
    */
   private static Category stdlog_ = Category.getInstance(
       (DbbLocalQuery.dbbLocalQueryClass == null?
        (DbbLocalQuery.dbbLocalQueryClass=loadClass("org.renvivel.ohs.dbb.rmi.DbbLocalQuery"))
        :DbbLocalQuery.dbbLocalQueryClass)
   );

   // --------------------------------------------------
   //Users data
   // --------------------------------------------------

   public boolean debug=false;

   /**
    * RMI connection retries when the connection with the server is
    * broken.
    */
   private static final int MAX_RETRIES = 10;

   // --------------------------------------------------
   //Users data
   // --------------------------------------------------

   /**
    * Current number of times we have tried to connect to the server using
    * RMI. The counter is reset when MAX_RETRIES is exceeded.
    */
   private int retryCount_ = 0;

   /**
    * The local stub.
    */
   private DbbQuery rmiMgr_;

   static Class dbbLocalQueryClass;
   
   // --------------------------------------------------
   // Methods
   // --------------------------------------------------

    public DbbLocalQuery(DbbQuery query) {
      super();
      // The given stub is used directly, so checkConnection only reconnects when it is null.
      rmiMgr_ = query;
   }

   /**
    * Verify that we have connection with the local server.
    */
   private void checkConnection() throws RemoteException {
      if (rmiMgr_== null) resetServerConnection(null);
      if (rmiMgr_== null) throw new RemoteException("Server connection unavailable");
   }


   //------------------------------------------------
  /**
   * Recover from server disconnection.
   * Try to reach the remote server up to MAX_RETRIES times.
   * 
   * @exception RemoteException if we cannot connect to the server for some reason
   */
  private void resetServerConnection(RemoteException e) throws RemoteException {
    // After more than 10 resets in a row, e is rethrown and the count is set back to 0. The count
    // is cleared on each success.
    if (++retryCount_ > MAX_RETRIES) {
      retryCount_ = 0;
      throw (e != null) ? e : new RemoteException("Server connection unavailable");
    }
    if (e != null) stdlog_.warn("",e);
    // factory returns null, so a reset keeps the current rmiMgr_. The next loop pass tries it
    // again, until the retry limit throws.
    DbbRemoteQuery newMgr;
    try {
        newMgr = factory();
    } catch (RemoteException ex){
        newMgr = factory();
    }
    if (newMgr != null) rmiMgr_ = newMgr;
    stdlog_.debug ("Reset server connection: done");
   }

  /**
   * Log a message that indicates the completion of a successful method call, 
   * i.e. the completion of a client/server RMI transaction.
   *
   */ 
  private void logCompletedTransaction(String transaction) {
    retryCount_ = 0;
    if (stdlog_.isDebugEnabled()) {
       stdlog_.debug("Completed call to " + transaction);
    }
  }       

    /**
     * This returns null. Subclasses that can re-obtain a remote query override it to make
     * reconnection possible.
     */
    protected DbbRemoteQuery factory() throws RemoteException {
        return null;
    }
    
   // --------------------------------------------------
   // DbbQuery interface
   // --------------------------------------------------
    public void setNumOfRowsToGet(int nRows) throws RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.setNumOfRowsToGet(nRows);
                logCompletedTransaction("setNumOfRowsToGet");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }        
    }
    public DbbSqlQueryResult getResult() throws RemoteException {
        while (true) {
            try {
                checkConnection();
                DbbSqlQueryResult returnValue = rmiMgr_.getResult();
                logCompletedTransaction("getResult");
                return returnValue;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }        
    }
    public boolean hasMoreRows() throws RemoteException {
        while (true) {
            try {
                checkConnection();
                boolean returnValue = rmiMgr_.hasMoreRows();
                logCompletedTransaction("hasMoreRows");
                return returnValue;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }        
    }
    public void readRows() throws SQLException, RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.readRows();
                logCompletedTransaction("hasMoreRows");
                return ;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }        
    }
    /**
     * Always throws RemoteException; the return is never reached.
     */
    public DbbSqlQueryResult getEmptyResult () throws RemoteException{
        opNotSupported();
        return null;
    }
    private void opNotSupported() throws RemoteException{
        throw new RemoteException("Operation not supported for this object");
    }
    /**
     * Always throws, like getEmptyResult. Because the RemoteException is thrown directly, it is
     * not passed through the retry loop.
     */
    public DbbSqlQueryResult appendRows(DbbSqlQueryResult result) throws RemoteException{
        opNotSupported();
        return result;
    }    
    /**
     * Closing goes through the same retry loop, so a failed close may be reattempted against a
     * reset stub.
     */
    public void close() throws SQLException, RemoteException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.close();
                logCompletedTransaction("close");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }

   // =================================================
   // Private section
   // =================================================
   static Class loadClass( String className ) {
      try {    
         return Class.forName( className );  
      } catch( ClassNotFoundException e ) {
         throw new NoClassDefFoundError(e.getMessage());  
      }           
   }
}
