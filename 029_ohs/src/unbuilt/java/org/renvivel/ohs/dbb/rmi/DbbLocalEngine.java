package org.renvivel.ohs.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The DbbLocalEngine is the client-side RMI proxy of a remote SQL engine.
 * <p>
 * This object looks up the factory bound at {@link #SERVER_URL}, retrieves
 * its SQL engine and then forwards all messages sent to this
 * object to the engine.
 * <p>
 * For further details see {@link DbbRemoteEngine}.
 *
 * @see DbbRemoteEngine
 * @see DbbSqlEngine
 */
public class DbbLocalEngine implements DbbSqlEngine {
   // -----------------------------------------------------------------
   //Class data
   // -----------------------------------------------------------------
   /**
    * This constant is never used in this code: it is only meant to help CVS
    * identify this source file versioning.
    */
   private final static String rcsid = "$Id: DbbLocalEngine.java,v 1.12 2003/07/03 08:49:48 rsmith Exp $";
   /**
    * The logger is keyed by this class; the class object is cached in dbbLocalEngineClass.
    */
   private static Category stdlog_ = Category.getInstance(
                                           (DbbLocalEngine.dbbLocalEngineClass == null ?
                                           (DbbLocalEngine.dbbLocalEngineClass =
                                           loadClass(
                                           "org.renvivel.ohs.dbb.rmi.DbbLocalEngine"))
                                           : DbbLocalEngine.dbbLocalEngineClass));
   /**
    * RMI connection retries when the connection with the server is
    * broken.
    */
   protected static final int MAX_RETRIES = 10;
   // -----------------------------------------------------------------
   //Users data
   // -----------------------------------------------------------------
   /**
    * The URL of the server used to connect through RMI, like
    * <br>rmi://hostname:
    */
   protected final String SERVER_URL;
   /**
    * Current number of times we have tried to connect to the server using
    * RMI. The counter is reset when MAX_RETRIES is exceeded.
    */
   protected int retryCount_ = 0;
   /**
    * The local stub.
    */
   protected DbbRemoteEngine rmiMgr_;
   static Class dbbLocalEngineClass;
   // -----------------------------------------------------------------
   //Methods
   // -----------------------------------------------------------------

   /**
    * Create a local engine proxy for the server at the given URL. The
    * connection is established on the first call.
    *
    * @param serverUrl the RMI URL of the server
    */
   public DbbLocalEngine(String serverUrl) {
      this.SERVER_URL = serverUrl;
   }

   /**
    * Verify that we have connection with the local server.
    */
   private void checkConnection() throws RemoteException, SQLException,
                                         MalformedURLException,
                                         NotBoundException {
      // The lookup is lazy: it happens on the first call, and again whenever the stub is null.
      if (rmiMgr_ == null) {
         resetServerConnection(null);
      }
   }

   /**
    * Recover from server disconnection.
    * Try to reach the remote server up to MAX_RETRIES times.
    *
    * @exception RemoteException
    * if we cannot connect to the server for some reason
    * @exception java.sql.SQLException
    * if we cannot connect to the database for some reason
    * @exception MalformedURLException
    * if there is a problem with the URL syntax
    * @exception NotBoundException
    * if nothing is bound at the server URL
    */
   private void resetServerConnection(RemoteException e) throws
           RemoteException,
           SQLException, MalformedURLException, NotBoundException {
      logCompletedTransaction("Reset server connection: begin");
      // Each successful call resets the counter. The 11th reset in a row throws e, or a new
      // exception when e is null (the first connection), and sets the count back to 0.
      if (++retryCount_ > MAX_RETRIES) {
         retryCount_ = 0;
         throw (e != null) ? e : new RemoteException("Max retries exceeded: " + SERVER_URL);
      }
      if (e != null) {
         stdlog_.warn("", e);
      }
      // One silent retry is made on a RemoteException. A second failure propagates out of this
      // method and out of the caller's loop, since it is thrown from the catch block.
      try {
         rmiMgr_ = factory();
      } catch (RemoteException ex) {
         rmiMgr_ = factory();
      }
      logCompletedTransaction("Reset server connection: done");
   }

   /**
    * Log a message that indicates the completion of a successful method call,
    * i.e. the completion of a client/server RMI transaction.
    */
   private void logCompletedTransaction(String transaction) {
      if (stdlog_.isDebugEnabled()) {
         stdlog_.debug("Completed call to " + transaction);
      }
   }

   protected DbbRemoteEngine factory() throws RemoteException, SQLException,
           MalformedURLException, NotBoundException {
      logCompletedTransaction("Server url: " + this.SERVER_URL);
      DbbFactory fac = (DbbFactory) Naming.lookup(SERVER_URL);
      return fac.getEngine();
   }

   // -----------------------------------------------------------------
   /** @see org.renvivel.ohs.dbb.server.DbbSqlEngine#startQuery */
   public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      // The loop retries only on RemoteException. Reset either replaces the stub or throws, which
      // ends the loop. Other exceptions propagate at once.
      while (true) {
         try {
            checkConnection();
            DbbRemoteQuery stub = rmiMgr_.startQuery(chunks);
            // The remote query stub is wrapped so that its calls get the same retry handling.
            DbbLocalQuery  engine = new DbbLocalQuery(stub);
            retryCount_ = 0;
            logCompletedTransaction("startQuery");
            return engine;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   // -----------------------------------------------------------------
   /** @see org.renvivel.ohs.dbb.server.DbbSqlEngine#execSqlCount */
   public int execSqlCount(DbbSqlQueryChunks chunks) throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      while (true) {
         try {
            checkConnection();
            int retValue = rmiMgr_.execSqlCount(chunks);
            retryCount_ = 0;
            logCompletedTransaction("execSqlCount");
            return retValue;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   // -----------------------------------------------------------------
   /** @see org.renvivel.ohs.dbb.server.DbbSqlEngine#addDefaultColumnsChunk */
   public void addDefaultColumnsChunk(DbbSqlChunk chunk) throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      while (true) {
         try {
            checkConnection();
            rmiMgr_.addDefaultColumnsChunk(chunk);
            retryCount_ = 0;
            logCompletedTransaction("addDefaultColumnsChunk");
            return;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   // -----------------------------------------------------------------
   /** @see org.renvivel.ohs.dbb.server.DbbSqlEngine#getDefaultColumnsChunk */
   public DbbSqlChunk[] getDefaultColumnsChunk() throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      while (true) {
         try {
            checkConnection();
            DbbSqlChunk returnValue[] = rmiMgr_.getDefaultColumnsChunk();
            // The log label names addDefaultColumnsChunk even though this call fetches the chunks.
            retryCount_ = 0;
            logCompletedTransaction("addDefaultColumnsChunk");
            return returnValue;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   // -----------------------------------------------------------------
   /** @see org.renvivel.ohs.dbb.server.DbbSqlEngine#addJoinCondition */
   public void addJoinCondition(DbbSqlTable table1, String column1,
                                DbbSqlTable table2, String column2) throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      while (true) {
         try {
            checkConnection();
            rmiMgr_.addJoinCondition(table1, column1, table2, column2);
            retryCount_ = 0;
            logCompletedTransaction("addJoinCondition");
            return;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   /**
    * @see org.renvivel.ohs.dbb.server.DbbSqlEngine#addCompositeJoinCondition
    */
   public void addCompositeJoinCondition(DbbSqlTable table1,
                                         String[] columns1,
                                         DbbSqlTable table2,
                                         String[] columns2,
                                         boolean isLeftOuterJoin) throws
           SQLException, RemoteException, MalformedURLException,
           NotBoundException {
      while (true) {
         try {
            checkConnection();
            rmiMgr_.addCompositeJoinCondition(table1, columns1,
                                                   table2, columns2,
                                                   isLeftOuterJoin);
            // The log label differs from the method name; debug output is reported under
            // addLeftOuterJoinCondition.
            retryCount_ = 0;
            logCompletedTransaction("addLeftOuterJoinCondition");
            return;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
