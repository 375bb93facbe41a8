/*
 * Client-side StorageManager that sends each storage call to a remote RmiManagerInterface. It gets
 * that interface from an AppServer.Factory found with Naming.lookup at serverURL_. checkConnection
 * connects only when no remote manager is held. On that first connect it also fetches the root
 * directory tree once and indexes its nodes by id, so find can return local node instances. Every
 * remote call runs in a retry loop: a RemoteException makes resetServerConnection build a new
 * remote manager and the call is tried again. retryCount counts consecutive failures across all
 * methods and is cleared by logCompletedTransaction after any success. Changing the user id drops
 * both the manager and the cached tree, so the next call reconnects and fetches the tree again.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.io.StringWriter;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class RmiLocalManager implements StorageManager {

    /**
     * Takes debug traces of each connect and completed call, and error logs with stack traces.
     */
    private static org.apache.log4j.Category stdlog_ = org.apache.log4j.Category.getInstance(RmiLocalManager.class);

    /**
     * Message carried by every ObjectIOException raised when a connection cannot be made or the
     * retry limit is passed.
     */
    private static final String ERROR_MSG_TEXT =
            "The remote server is busy or unavailable\n" +
                    "Your data could not be transferred. This is usually because\n" +
                    "the server at ESO cannot be contacted, for some reason.\n" +
                    "\n" +
                    "Check your Internet connection to ESO and try again.\n" +
                    "\n" +
                    "Note: If your firewall has limited communication ports it is \n" +
                    "      possible to configure your http proxy in P2PP's site.cf file. \n" +
                    "      For further information, refer to the P2PP Users' Manual.\n" +
                    "\n" +
                    "If error persists, contact ESO User Support.";

    /**
     * resetServerConnection throws once retryCount goes above this value, so the eleventh
     * consecutive RemoteException ends the retrying.
     */
    private static final int MAX_RETRIES = 10;

    private String serverURL_;

    /**
     * Null means not connected; checkConnection tests exactly this to decide whether to connect
     * and fetch the tree.
     */
    private RmiManagerInterface rmiMgr_;
    /**
     * Root of the tree from the server. It is filled by checkConnection and cleared by setUserId.
     */
    private DirectoryNode root_;

    /**
     * Maps node ids to the nodes of root_, so find returns nodes from the cached tree instead of
     * the server's objects.
     */
    private NodeMapper mapper_ = new NodeMapper();

    /**
     * Shared by every remote method; it is increased only by resetServerConnection with a non-null
     * cause and reset on success or when the limit is hit.
     */
    private int retryCount;
    /**
     * Stays -1 until set; resetServerConnection sends it to each newly obtained remote manager.
     */
    private int userId_ = -1;
    private String userName_;

    /**
     * Passed to factory_.getStorageManager, so the server builds its manager for this device.
     */
    private Media device_;
    /**
     * Stack traces are printed into this buffer, and its whole content is then logged.
     */
    private StringWriter sw_ = new java.io.StringWriter();

    /**
     * Looked up once and reused; it is looked up again only when getStorageManager fails on it.
     */
    private AppServer.Factory factory_;

    /**
     * Does no network work; the first remote call makes the connection.
     */
    public RmiLocalManager(Media device,String serverURL) throws ObjectIOException {
        serverURL_ = serverURL;
        device_ = device;
        stdlog_.debug(">>> RmiLocalManager: server URL is: "+serverURL_);
    }

    public void setUserId(int userId) {
        // Giving the same id again does nothing. A new id drops the remote manager and the cached
        // tree, so the next call reconnects, sends the new id and fetches the root again.
        if (userId != userId_) {
            userId_ = userId;
            rmiMgr_ = null;
            root_ = null;
        }
    }

    public int getUserId() {
        return userId_;
    }

    /**
     * The account id is the user id this older server knows.
     */
    public void setAccountId(int accountId) {
        // Shares the user id field, so changing the account id also forces a reconnect.
        setUserId(accountId);
    }

    public int getAccountId() {
        return getUserId();
    }

    /**
     * Kept here only: the older server takes no user name.
     */
    public void setUserName(String userName) {
        userName_ = userName;
    }

    public String getUserName() {
        return userName_;
    }

    /**
     * The older server has no accounts, readme files, finding charts or
     * instrument package downloads: these are not available through it.
     */
    public AccountInfo getAccountInfo(String userName, String password) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public AccountInfo getAccountInfo(int accountId, String password) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    /**
     * Submission and setting the readme status always fail here in the same way.
     */
    public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public void setReadmeFileStatus(String status, long runId) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public FindingChart[] populateFindingCharts(long id) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public byte[] downloadInstrumentPackage(String instrumentName, float instrumentVersion) throws ObjectIOException {
        throw new ObjectIOException("Not available via the appserver");
    }

    public DirectoryNode getRoot() throws ObjectIOException {
        // Connects on first use, because checkConnection fills root_ when it creates the remote
        // manager.
        if (root_ == null) {
            checkConnection();
        }
        return root_;
    }

    public String[] verifyTemplateSignatures(TemplateVersionInfo[] info)
            throws ObjectIOException {

        String[] ret = null;
        // Pattern used by every remote call below. A RemoteException makes resetServerConnection
        // replace the manager, and the loop runs again. The loop stops either on success or when
        // resetServerConnection throws after MAX_RETRIES consecutive failures. An
        // ObjectIOException from the server is a real result, not a connection problem, so it is
        // rethrown without a retry.
        while (true) {
            try {
                checkConnection();
                ret = rmiMgr_.verifyTemplateSignatures(info);
                logCompletedTransaction("verifyTemplateSignatures");
                return ret;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                // Replaces the recorded stack trace with the current client-side stack before
                // rethrowing.
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public Media getMedia() {
        return device_;
    }

    public long getNewId(Class cls, long originId)
            throws ObjectIOException {

        while (true) {
            try {
                checkConnection();
                long id = rmiMgr_.getNewId(cls, originId);
                logCompletedTransaction("getNewId");
                return id;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    /**
     * Nothing to prepare, since the connection is made lazily by the first remote call.
     */
    public void initialise() throws ObjectIOException {
    }

    public boolean loginUser(String userName) throws
            ObjectIOException {
        while (true) {
            try {
                checkConnection();
                boolean retVal = rmiMgr_.loginUser(userName);
                logCompletedTransaction("loginUser");
                return retVal;
            } catch (RuntimeException e) {
                e.printStackTrace(new java.io.PrintWriter(sw_));
                stdlog_.error(sw_.toString());
                return false;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public DirectoryNode find(long id, Class cls)
            throws ObjectNotFoundException,
            ObjectIOException {

        // Only RemoteException is retried; ObjectNotFoundException and ObjectIOException from the
        // server propagate unchanged.
        while (true) {
            try {
                checkConnection();
                DirectoryNode remoteNode = rmiMgr_.find(id, cls);
                // The returned node is swapped for the node with the same id in the cached tree.
                // The result is null when that id is not among the nodes indexed by mapper_.
                DirectoryNode localNode = mapper_.getLocalNode(remoteNode);
                logCompletedTransaction("find");
                return localNode;

            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }

    public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class cls)
            throws ObjectNotFoundException, ObjectIOException {


        while (true) {
            try {
                checkConnection();
                ObjectManager.getObjectManager();
                StorageManager.UnpackedStorableObject ret = rmiMgr_.read(node, id, cls);
                logCompletedTransaction("read");
                return ret;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectNotFoundException e) {
                e.fillInStackTrace();
                throw e;
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void write(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj)
            throws ObjectIOException {

        while (true) {
            try {
                checkConnection();
                rmiMgr_.write(node, id, cls, sobj);
                logCompletedTransaction("write");
                return;
            } catch (RemoteException e) {
                // A RuntimeException carried in the RemoteException's detail is rethrown as
                // itself, so only other remote failures lead to a reconnect and retry.
                if (e.detail instanceof RuntimeException) {
                    throw (RuntimeException) e.detail;
                } else {
                    resetServerConnection(e);
                }
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void update(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj) throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.update(node, id, cls, sobj);
                logCompletedTransaction("update");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void delete(DirectoryNode node, long id, Class cls)
            throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.delete(node, id, cls);
                logCompletedTransaction("delete");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void move(long id, Class cls, DirectoryNode oldParentNode, DirectoryNode newParentNode)
            throws ObjectNotFoundException,
            ObjectIOException {
        // Only RemoteException is caught here and in the directory methods below; every other
        // exception reaches the caller as thrown.
        while (true) {
            try {
                checkConnection();
                rmiMgr_.move(id, cls, oldParentNode, newParentNode);
                logCompletedTransaction("move");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }

    public boolean createDirectory(DirectoryNode argNode, long id)
            throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                boolean retval = rmiMgr_.createDirectory(argNode, id);
                logCompletedTransaction("createDirectory");
                return retval;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }

    public boolean moveDirectory(DirectoryNode node, DirectoryNode targetNode)
            throws ObjectIOException,
            ObjectNotFoundException {
        while (true) {
            try {
                checkConnection();
                boolean retval = rmiMgr_.moveDirectory(node, targetNode);
                logCompletedTransaction("moveDirectory");
                return retval;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }

    public boolean deleteDirectory(DirectoryNode node)
            throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                boolean retval = rmiMgr_.deleteDirectory(node);
                logCompletedTransaction("deleteDirectory");
                return retval;
            } catch (RemoteException e) {
                resetServerConnection(e);
            }
        }
    }


    public Summary[] listObjects(DirectoryNode argNode)
            throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                Summary[] ret = rmiMgr_.listObjects(argNode);
                logCompletedTransaction("listObjects");
                return ret;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }

    }

    public void checkIn(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.checkIn(spec);
                logCompletedTransaction("checkIn");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }

    }

    public boolean verifyObject(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                boolean retval = rmiMgr_.verifyObject(spec);
                logCompletedTransaction("verifyObject");
                return retval;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void checkOut(StorageManager.IdType[] spec) throws ObjectNotFoundException, ObjectIOException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.checkOut(spec);
                logCompletedTransaction("checkOut");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    public void multiStore(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        while (true) {
            try {
                checkConnection();
                rmiMgr_.multiStore(spec);
                logCompletedTransaction("multiStore");
                return;
            } catch (RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }

    private void checkConnection() throws ObjectIOException {
        // Retries after a RemoteException reconnect through resetServerConnection directly and
        // never come here, so the tree and mapper_ are kept across them.
        if (rmiMgr_ == null) {
            try {
                // A null cause connects without counting toward the retry limit.
                resetServerConnection(null);
                // A cached root skips the fetch and leaves mapper_ as it is.
                if (root_ != null) {
                    return;
                }
                root_ = rmiMgr_.getRoot();
                // Must follow the fetch so find maps against the nodes of the new tree.
                mapper_.rebuild(root_);
            } catch (RemoteException e) {
                // The manager is dropped so the next call connects and fetches the tree again.
                rmiMgr_ = null;
                throw new ObjectIOException(e);
            }
        }
    }

    /**
     * With a non-null cause this first counts the failure: at retryCount 10, the next failure
     * makes it 11 > 10. That failure logs the cause, resets the counter to 0 so a later call
     * starts fresh, and throws. Otherwise it replaces rmiMgr_ with a new manager from the factory
     * and gives it the current user id.
     */
    private void resetServerConnection(RemoteException cause) throws ObjectIOException {

        if (cause != null && ++retryCount > MAX_RETRIES) {
            retryCount = 0;
            cause.printStackTrace(new java.io.PrintWriter(sw_));
            stdlog_.error(sw_.toString());
            throw new ObjectIOException(cause, ERROR_MSG_TEXT);
        }

        stdlog_.debug(">>> resetServerConnection(): "+serverURL_);

        // reset server
        try {
            if(factory_==null)
            factory_ = (AppServer.Factory) Naming.lookup(serverURL_);

            // A stale cached factory gets one second chance: if getStorageManager fails, the
            // factory is looked up again and asked once more. A second failure reaches the catches
            // below.
            try {
                rmiMgr_ = factory_.getStorageManager(device_);
            } catch (RemoteException e) {
                stdlog_.debug("Exception is caught");
                factory_ = (AppServer.Factory) Naming.lookup(serverURL_);
                rmiMgr_ = factory_.getStorageManager(device_);
            }

            stdlog_.debug("Setting user id " + getUserId());
            if(rmiMgr_==null){
                stdlog_.debug("RMI manager = null");
            }
            // Each new remote manager starts without the client's user id, so the id is sent on
            // every reconnect.
            rmiMgr_.setUserId(getUserId());
        }catch (java.rmi.UnmarshalException e) {
            throw new ObjectIOException(e, ERROR_MSG_TEXT);

        } catch (java.rmi.NotBoundException e) {
            e.printStackTrace(new java.io.PrintWriter(sw_));

            stdlog_.error(sw_.toString());

            throw new ObjectIOException(e, ERROR_MSG_TEXT);

        } catch (java.net.MalformedURLException e) {
            e.printStackTrace(new java.io.PrintWriter(sw_));

            stdlog_.error(sw_.toString());

            throw new ObjectIOException(e, ERROR_MSG_TEXT);

        } catch (java.rmi.ConnectException e) {
            e.printStackTrace(new java.io.PrintWriter(sw_));

            stdlog_.error(sw_.toString());

            throw new ObjectIOException(e, ERROR_MSG_TEXT);

        } catch (RemoteException e) {
            e.printStackTrace(new java.io.PrintWriter(sw_));

            stdlog_.error(sw_.toString());

            throw new ObjectIOException(e, ERROR_MSG_TEXT);

        }
        stdlog_.debug("Reset server connection: done");
    }

    private void logCompletedTransaction(String text) {
        // Clearing the counter here makes MAX_RETRIES a limit on consecutive failures, not on
        // failures over the whole session.
        retryCount = 0;
        stdlog_.debug("Completed call to "+text);
    }

    /**
     * Index of the nodes that root_.nodes() enumerates, keyed by id as a Long, so nodes from the
     * server are matched to local ones by id alone.
     */
    private static class NodeMapper {

        private Hashtable pathToNode_ = new Hashtable();

        public DirectoryNode getLocalNode(DirectoryNode remoteNode) {
            // The key must be a Long to match the keys put by rebuild. An id that is not indexed
            // gives null.
            return (DirectoryNode) pathToNode_.get(new Long(remoteNode.getId()));
        }

        public void rebuild(DirectoryNode localNode) {

            // Cleared first so nodes of an earlier tree, from another user id, can no longer be
            // returned.
            pathToNode_.clear();
            Enumeration e = localNode.nodes();
            while (e.hasMoreElements()) {
                DirectoryNode cn = (DirectoryNode) e.nextElement();
                pathToNode_.put(new Long(cn.getId()), cn);
            }
        }
    }
}
