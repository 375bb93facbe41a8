/*
 * Implements StorageManager by forwarding storage operations to a remote manager obtained over RMI
 * from a factory looked up at the server URL. Most operations run the same loop: checkConnection
 * creates the remote manager and fetches the root directory on first use, then the remote call is
 * made. A RemoteException passes to resetServerConnection, which reconnects and counts the
 * attempt, and the loop repeats until a call completes or the retry limit turns the failure into
 * an ObjectIOException. A completed call clears the shared retry counter through
 * logCompletedTransaction. Changing the user ID drops the remote manager and root, so the next
 * call reconnects and sends the new ID to the server.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Delegator for an RMI client to fetch an object from storage
 *
 * @see StorageManager
 * @see ObjectManager
 */
public class RmiLocalManager implements StorageManager {

   /**
    * P2PP loggers.
    */
   private static Category stdlog_ = Category.getInstance(RmiLocalManager.rmiLocalManagerClass == null ?
      (RmiLocalManager.rmiLocalManagerClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiLocalManager")) :
      RmiLocalManager.rmiLocalManagerClass);

   /**
    * RMI Server error message
    */
   private static final String ERROR_MSG_TEXT = "The remote server is busy or unavailable\n"
      + "Your data could not be transferred. This is usually because\n"
      + "the server at ESO cannot be contacted, for some reason.\n\n"

      + "Check your Internet connection to ESO and try again.\n\n"
      + "Note: If your firewall has limited communication ports it is \n"
      + "      possible to configure your http proxy in P2PP's site.cf file. \n"
      + "      For further information, refer to the P2PP Users' Manual.\n\n"
      + "If error persists, contact ESO User Support.";

   /**
    * Maximum of retries for RMI transactions.
    */
   private static final int MAX_RETRIES = 10;

   //--------------------------------------------------------------------------
   // private members
   //--------------------------------------------------------------------------

   private String serverURL_;

   /**
    * Handed to the remote factory each time a storage manager is requested, and returned unchanged
    * by getMedia.
    */
   private Media device_;

   /** Remote AppServer factory. */
   private AppServerFactory factory_ = null;

   /** Remote interface to application server. */
   private RmiManagerInterface rmiMgr_;

   /**
    * Root directory fetched from the server for the current user; null means checkConnection must
    * fetch it again.
    */
   private DirectoryNode root_;

   /**
    * Index of the fetched tree's nodes by ID, used by find to turn server nodes into nodes of the
    * cached tree.
    */
   private NodeMapper mapper_ = new NodeMapper();

   /**
    * Consecutive reconnection attempts since the last completed call, shared by every operation on
    * this instance.
    */
   private int retryCount = 0;

   /**
    * Starts at -1 until setUserId is called; sent to the server on every new connection.
    */
   private int userId_ = -1;

   /**
    * One writer shared by every error path; nothing clears it, so each error log also holds the
    * stack traces written before it.
    */
   private StringWriter sw_ = new StringWriter();

   //--------------------------------------------------------------------------
   // public methods
   //--------------------------------------------------------------------------

   /**
    *  Creates a new RmiLocalManager object.
    */
   public RmiLocalManager(Media device, String serverURL) throws ObjectIOException {
      // No connection is made here; the factory lookup and root fetch wait for the first
      // operation.
      serverURL_ = serverURL;
      device_ = device;
      stdlog_.debug(">>> RmiLocalManager: server URL is: " + serverURL_);
   }

   /**
    * Setting the same ID again is a no-op and keeps the current connection and cached root.
    */
   public void setUserId(int userId) {

      // Only  if a different user ID is used we need to reset the RMI connection
      if (userId != this.userId_) {

         userId_ = userId;

         // This will caused connection below to be recreated with new user Id
         rmiMgr_ = null;
         // The root belongs to a user, so it must be fetched again under the new ID.
         root_ = null;
      }
   }

   public int getUserId() {
      return userId_;
   }

   /**
    * After the first connection the cached root is returned with no remote call.
    */
   public DirectoryNode getRoot() throws ObjectIOException {

      // It the connection is not yet established then stablish it. The user ID is passed to the
      // RMI server as set by RmiLocalManager.setUserId().
      if (root_ == null) {
         checkConnection();
      }

      return root_;
   }

   public String[] verifyTemplateSignatures(TemplateVersionInfo[] versions) throws ObjectIOException {
      String[] result = null;

      // The loop ends only by a break after a completed call or by an exception, so each repeat
      // depends on resetServerConnection either reconnecting or throwing.
      while (true) {

         try {
            checkConnection();
            result = rmiMgr_.verifyTemplateSignatures(versions);
            logCompletedTransaction("verifyTemplateSignatures");
            break;
         } catch (RemoteException e) {
            // Either a new remote manager is in place and the call is retried on the next pass, or
            // the retry limit or a failed reconnect throws ObjectIOException out of this method.
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            // Replaces the exception's stack trace with the current one before it leaves this
            // method.
            e1.fillInStackTrace();
            throw e1;
         }
      }

      return result;
   }

   public Media getMedia() {
      return device_;
   }

   //--------------------------------------------------------------------------
   // AppSvr interface implemented with Rmi
   //--------------------------------------------------------------------------

   public long getNewId(Class factory, long baseId) throws ObjectIOException {
      long serverId = -1;

      while (true) {

         try {
            checkConnection();
            serverId = rmiMgr_.getNewId(factory, baseId);
            logCompletedTransaction("getNewId");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }

      return serverId;
   }

   /**
    * Nothing happens here; the connection is made lazily by the first call that needs it.
    */
   public void initialise() throws ObjectIOException {
   }

   public boolean loginUser(String userName) throws ObjectIOException {

      boolean status = false;

      while (true) {

         try {

            checkConnection();

            status = rmiMgr_.loginUser(userName);

            logCompletedTransaction("loginUser");

            break;

         } catch (RuntimeException e) {
            e.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
            return false;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }

      // Return result
      return status;

   }

   /**
    * ObjectIOException is not caught here, so it leaves the method directly from checkConnection
    * or the remote call.
    */
   public DirectoryNode find(long id, Class factory) throws ObjectNotFoundException,
      ObjectIOException {
      DirectoryNode result = null;

      while (true) {
         try {
            checkConnection();
            DirectoryNode serverNode = rmiMgr_.find(id, factory);
            // The server's node is swapped for the node with the same ID in the tree fetched at
            // connection time; Hashtable.get gives null when that ID is not in the index.
            result = mapper_.getLocalNode(serverNode);
            logCompletedTransaction("find");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }

      return result;
   }

   public StorageManager.UnpackedStorableObject read(DirectoryNode catalog, long id, Class factory)
      throws ObjectNotFoundException, ObjectIOException {

      StorageManager.UnpackedStorableObject uso = null;

      while (true) {

         try {
            checkConnection();
            ObjectManager.getObjectManager();

            DirectoryNode serverNode = (catalog == null ? null : catalog);
            uso = rmiMgr_.read(serverNode, id, factory);
            logCompletedTransaction("read");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectNotFoundException e1) {
            e1.fillInStackTrace();
            throw e1;
         } catch (ObjectIOException e2) {
            e2.fillInStackTrace();
            throw e2;
         }
      }

      return uso;
   }

   public void delete(DirectoryNode catalog, long id, Class factory) throws ObjectIOException {

      while (true) {
         try {
            checkConnection();
            DirectoryNode serverNode = (catalog == null ? null : catalog);
            rmiMgr_.delete(serverNode, id, factory);
            logCompletedTransaction("delete");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   public void write(DirectoryNode catalog, long id, Class factory,
      StorageManager.UnpackedStorableObject uso) throws ObjectIOException {

      while (true) {
         try {
            checkConnection();
            DirectoryNode serverNode = (catalog == null ? null : catalog);
            rmiMgr_.write(serverNode, id, factory, uso);
            logCompletedTransaction("write");
            break;
         } catch (RemoteException e) {
            // A RemoteException whose cause is an unchecked exception is rethrown as that cause,
            // so that failure is not retried and does not count toward the retry limit.
            if (e.detail instanceof RuntimeException) {
               throw (RuntimeException) e.detail;
            }
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   public void update(DirectoryNode catalog, long id, Class factory, StorageManager.UnpackedStorableObject uso)
      throws ObjectIOException {

      while (true) {
         try {
            checkConnection();
            DirectoryNode serverNode = (catalog == null ? null : catalog);
            rmiMgr_.update(serverNode, id, factory, uso);
            logCompletedTransaction("update");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   public void move(long id, Class factory, DirectoryNode fromNode, DirectoryNode toNode)
      throws ObjectNotFoundException, ObjectIOException {

      while (true) {
         try {
            checkConnection();

            rmiMgr_.move(id, factory, fromNode, toNode);
            logCompletedTransaction("move");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }
   }

   public boolean createDirectory(DirectoryNode catalog, long userId) throws ObjectIOException {
      boolean exists = false;

      while (true) {
         try {
            checkConnection();
            exists = rmiMgr_.createDirectory(catalog, userId);
            logCompletedTransaction("createDirectory");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }

      return exists;
   }

   public boolean moveDirectory(DirectoryNode source, DirectoryNode target)
      throws ObjectIOException, ObjectNotFoundException {
      boolean exists = false;

      while (true) {
         try {
            checkConnection();
            exists = rmiMgr_.moveDirectory(source, target);
            logCompletedTransaction("moveDirectory");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }

      return exists;
   }

   public boolean deleteDirectory(DirectoryNode catalog) throws ObjectIOException {
      boolean exists = false;

      while (true) {
         try {
            checkConnection();
            exists = rmiMgr_.deleteDirectory(catalog);
            logCompletedTransaction("deleteDirectory");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         }
      }

      return exists;
   }

   public Summary[] listObjects(DirectoryNode catalog) throws ObjectIOException {
      Summary[] sums = null;

      while (true) {
         try {
            checkConnection();
            sums = rmiMgr_.listObjects(catalog);
            logCompletedTransaction("listObjects");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }

      return sums;
   }

   public void checkIn(MultiObjSpec[] objs) throws ObjectIOException {

      while (true) {
         try {
            checkConnection();
            rmiMgr_.checkIn(objs);
            logCompletedTransaction("checkIn");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   public boolean verifyObject(MultiObjSpec[] objs) throws ObjectIOException {

      boolean ok = false;

      while (true) {
         try {
            checkConnection();
            ok = rmiMgr_.verifyObject(objs);
            logCompletedTransaction("verifyObject");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }

      return ok;
   }

   public byte[] downloadInstrumentPackage(String instrument, float version) throws ObjectIOException {
      byte[] bytes = null;

      while (true) {
         try {
            checkConnection();
            bytes = rmiMgr_.downloadInstrumentPackage(instrument, version);
            logCompletedTransaction("downloadInstrumentPackage");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }

      return bytes;
   }

   public void checkOut(StorageManager.IdType[] toCheckout) throws ObjectNotFoundException,
      ObjectIOException {

      while (true) {
         try {
            checkConnection();
            rmiMgr_.checkOut(toCheckout);
            logCompletedTransaction("checkOut");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   public void multiStore(MultiObjSpec[] objs) throws ObjectIOException {

      while (true) {
         try {
            checkConnection();
            rmiMgr_.multiStore(objs);
            logCompletedTransaction("multiStore");
            break;
         } catch (RemoteException e) {
            resetServerConnection(e);
         } catch (ObjectIOException e1) {
            e1.fillInStackTrace();
            throw e1;
         }
      }
   }

   //--------------------------------------------------------------------------
   // private methods
   //--------------------------------------------------------------------------

   // Establishes the connection and fetches the root node if there is no remote manager yet
   private void checkConnection() throws ObjectIOException {
      // Only acts when no remote manager exists, which is on first use, after setUserId, or after
      // a failed root fetch.
      if (rmiMgr_ == null) {
         try {
            // Passing null still increments retryCount, so the first connection uses up one of the
            // allowed attempts until a call completes.
            resetServerConnection(null);
            // After a reconnect that keeps the same user, the cached root and the mapper are kept
            // and no new fetch is made.
            if (root_ == null) {
               root_ = rmiMgr_.getRoot();
               // Rebuilding here keeps the mapper in step with the root just fetched, so find
               // resolves against this tree.
               mapper_.rebuild(root_);
            }
         } catch (RemoteException remoteEx1) {
            // The manager is dropped so the next call connects and fetches the tree again.
            rmiMgr_ = null;
            throw new ObjectIOException(remoteEx1);
         }
      }
   }

   /**
    * Reset connection to App Server via RMI interface.
    * 
    * @param remoteEx exception caught when connecting
    * 
    * @throws ObjectIOException raised if connection cannot be re-oppened or number of retries is
    *            exceeded
    */
   private void resetServerConnection(RemoteException remoteEx) throws ObjectIOException {

      // Increase the number of retries to connect to RMI server.
      retryCount++;

      // Whether the server is down or up make sure we do not get into an endless loop
      if (retryCount > MAX_RETRIES) {

         // Clearing the counter gives the next operation a fresh set of attempts after this one
         // fails.
         retryCount = 0;
         // The exception is null when the call comes from checkConnection, so only the accumulated
         // log text is written.
         if (remoteEx != null) {
            remoteEx.printStackTrace(new PrintWriter(sw_));
         }
         stdlog_.error(sw_.toString());
         // Example: with ten attempts already counted since the last completed call, the eleventh
         // makes retryCount 11, which exceeds MAX_RETRIES of 10, so the counter returns to 0 and
         // this throws.
         throw new ObjectIOException(remoteEx, ERROR_MSG_TEXT);
      }

      // Attempt connection to RMI server
      stdlog_.debug(">>> resetServerConnection(): " + serverURL_);

      try {

         // The factory is looked up once and reused on later reconnects while its reference still
         // works.
         if (factory_ == null) {
            factory_ = (AppServerFactory) Naming.lookup(serverURL_);
         }

         // If this fails now even though serverFactory is not null then try to recreate reference
         try {
            // If the cached factory reference fails, the factory is looked up again and the
            // manager requested once more; a second failure falls through to the catches below.
            rmiMgr_ = factory_.getStorageManager(this.device_);
         } catch (RemoteException ex) {
            stdlog_.debug("Exception is caught");
            factory_ = (AppServerFactory) Naming.lookup(serverURL_);
            rmiMgr_ = factory_.getStorageManager(this.device_);
         }

         stdlog_.debug("Setting user id " + getUserId());
         if (rmiMgr_ == null)
            stdlog_.debug("RMI manager = null");

         // Each new remote manager is told the current user ID, so a reconnect keeps acting for
         // the same user.
         rmiMgr_.setUserId(getUserId());

      } catch (UnmarshalException unmarshalEx) {

         // Every catch below throws ObjectIOException with the user-facing message, so a failed
         // reconnect ends the caller's retry loop at once; retries repeat only while reconnection
         // succeeds and the call then fails. UnmarshalException and ConnectException are
         // subclasses of RemoteException and must come before its catch, while NotBoundException
         // and MalformedURLException come from Naming.lookup.
         throw new ObjectIOException(unmarshalEx, ERROR_MSG_TEXT);

      } catch (NotBoundException notBoundEx) {

         notBoundEx.printStackTrace(new PrintWriter(sw_));
         stdlog_.error(sw_.toString());
         throw new ObjectIOException(notBoundEx, ERROR_MSG_TEXT);

      } catch (MalformedURLException urlEx) {

         urlEx.printStackTrace(new PrintWriter(sw_));
         stdlog_.error(sw_.toString());
         throw new ObjectIOException(urlEx, ERROR_MSG_TEXT);

      } catch (ConnectException connectEx) {

         connectEx.printStackTrace(new PrintWriter(sw_));
         stdlog_.error(sw_.toString());
         throw new ObjectIOException(connectEx, ERROR_MSG_TEXT);

      } catch (RemoteException remoteEx1) {
         remoteEx1.printStackTrace(new PrintWriter(sw_));
         stdlog_.error(sw_.toString());
         throw new ObjectIOException(remoteEx1, ERROR_MSG_TEXT);

      }

      stdlog_.debug("Reset server connection: done");
   }

   /**
    * Logs a completed transaction to an RMI object.
    */
   private void logCompletedTransaction(String method) {

      // A completed call clears the count shared by all operations, so the limit applies only to
      // consecutive failures.
      retryCount = 0;
      stdlog_.debug("Completed call to " + method);

   }

   /**
    * Cached Class used to name the logger, filled by classForName on first use.
    */
   static Class rmiLocalManagerClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked error so the call can sit in a
    * static field initializer.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
   }

   //--------------------------------------------------------------------------
   // inner class: NodeMapper
   //--------------------------------------------------------------------------

   private static class NodeMapper {

      /**
       * Maps a Long node ID to a node of the last fetched tree; a later node with the same ID
       * replaces an earlier one.
       */
      private Hashtable pathToNode_ = new Hashtable();

      public DirectoryNode getLocalNode(DirectoryNode serverNode) {
         return (DirectoryNode) pathToNode_.get(new Long(serverNode.getId()));
      }

      public void rebuild(DirectoryNode root) {
         // Clearing first stops nodes from a previous user's tree from resolving after a
         // reconnect.
         pathToNode_.clear();
         // Every node enumerated by root.nodes() is indexed, and only those nodes can be returned
         // by getLocalNode.
         for (Enumeration e = root.nodes(); e.hasMoreElements();) {
            DirectoryNode node = (DirectoryNode) e.nextElement();
            pathToNode_.put(new Long(node.getId()), node);
         }
      }
   }
}
