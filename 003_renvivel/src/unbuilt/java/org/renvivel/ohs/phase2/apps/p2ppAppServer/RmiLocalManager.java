/*
 * Client-side StorageManager that forwards storage, checkout, readme, template and account
 * requests over Java RMI to a remote manager obtained from a factory found by URL lookup. Most
 * public methods share one loop: checkConnection connects on demand (and, when no tree is held,
 * fetches the root directory tree and indexes it), the remote call runs, and
 * logCompletedTransaction clears the retry counter. A RemoteException goes to
 * resetServerConnection, which reconnects so the loop can call again, or throws ObjectIOException.
 * The connection, root tree, cached factory, retry counter and log buffer are instance state
 * shared by every call, and setAccountId drops the connection and tree so the next call rebuilds
 * them.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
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

/**
 * 
 * The RmiLocalManager reflects all the methods supported by the server-side
 * LocalManager. The client-side manager communicates with the server using the
 * Java RMI mechanism.
 */
public class RmiLocalManager implements StorageManager {
	private static Logger stdlog_ = Logger.getLogger(RmiLocalManager.class);

	/**
	 * Message attached to every ObjectIOException that resetServerConnection throws, both when
	 * retries run out and when the lookup or reconnection itself fails.
	 */
	private static final String ERROR_MSG_TEXT = "The remote server is busy or unavailable\n" + 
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
	
	private static final int MAX_RETRIES = 10;

	/**
	 * Passed to Naming.lookup to find the AppServerFactory; never changed after construction.
	 */
	private String serverURL_;
	/**
	 * Handed to the factory on every reconnect to obtain the matching remote storage manager.
	 */
	private Media device_;

	/**
	 * Looked up once and reused across reconnects; it is only looked up again when
	 * getStorageManager on the cached factory fails.
	 */
	private AppServerFactory factory_ = null;
	/**
	 * Null means not connected; checkConnection connects whenever it finds this null.
	 */
	private RmiManagerInterface rmiMgr_;

	/**
	 * Tree fetched from the remote manager by checkConnection; reconnects after a failed call keep
	 * the existing tree and do not fetch it again.
	 */
	private DirectoryNode root_;
	/**
	 * Index from node id to node in root_, used by find to hand back this client's node objects
	 * rather than those returned by the server.
	 */
	private NodeMapper mapper_ = new NodeMapper();

	/**
	 * Failed attempts counted since the last completed call, from 0 up to MAX_RETRIES + 1; see
	 * resetServerConnection.
	 */
	private int retryCount = 0;
	/**
	 * Starts at -1 until setAccountId is called and is sent to the remote manager through
	 * setUserId on every reconnect.
	 */
	private int userId_ = -1;
	/**
	 * Single buffer that every error path prints stack traces into; after each trace is written,
	 * the buffer's whole content is logged.
	 */
	private StringWriter sw_ = new StringWriter();

	/**
	 * No connection is made here; the first remote call or getRoot connects.
	 */
	public RmiLocalManager(Media device, String serverBaseURL) throws ObjectIOException {
		this.serverURL_ = serverBaseURL;
		this.device_ = device;

		stdlog_.debug(">>> RmiLocalManager: server URL is: " + serverURL_);
	}

	/**
	 * Only a different id resets state: dropping the manager and tree makes the next call
	 * reconnect, send the new id and fetch that account's tree. Repeating the current id keeps the
	 * connection, and the cached factory is kept in both cases.
	 */
	public void setAccountId(int userId) {
		if (userId != this.userId_) {
			this.userId_ = userId;
			this.rmiMgr_ = null;
			this.root_ = null;
		}
	}

	public int getAccountId() {
		return userId_;
	}

	/**
	 * No retry loop here: a connection failure reaches the caller as the ObjectIOException thrown
	 * by checkConnection.
	 */
	public DirectoryNode getRoot() throws ObjectIOException {
		if (root_ == null) {
			checkConnection();
		}
		return root_;

	}

	/*
	 * Submit the TemplateSignature to the appserver. If the appserver can
	 * verify it it will return verificationstatus
	 */
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList) throws ObjectIOException {
		// A RemoteException is retried through resetServerConnection, while an ObjectIOException
		// (including one from checkConnection) is rethrown with its stack trace reset to this
		// method. Most methods below follow this same shape.
		while (true) {
			try {
				checkConnection();
				String[] errs = rmiMgr_.verifyTemplateSignatures(tsList);
				logCompletedTransaction("verifyTemplateSignatures");
				return errs;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public FindingChart[] populateFindingCharts(long boId) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				FindingChart[] fcs = rmiMgr_.populateFindingCharts(boId);

				logCompletedTransaction("populateFindingCharts");
				return fcs;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public Media getMedia() {
		return device_;
	}

	public long getNewId(Class mo, long baseId) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				long id = rmiMgr_.getNewId(mo, baseId);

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

	public void initialise() throws ObjectIOException {
	}

	/**
	 * RuntimeException is caught before the checked exceptions, so an unchecked failure during
	 * login is logged and reported as false instead of propagating; RemoteException is checked and
	 * still reaches the retry branch.
	 */
	public boolean loginUser(String password) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				boolean loggedIn = rmiMgr_.loginUser(password);

				logCompletedTransaction("loginUser");
				return loggedIn;
			} catch (RuntimeException e) {
			      e.printStackTrace(new PrintWriter(sw_));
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

	/**
	 * The server returns its own node; the mapper swaps it for the node with the same id in root_,
	 * giving null when that id is not indexed. ObjectIOException and ObjectNotFoundException
	 * propagate without the rethrow seen elsewhere.
	 */
	public DirectoryNode find(long id, Class objType) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				checkConnection();
				DirectoryNode node = rmiMgr_.find(id, objType);
				DirectoryNode localNode = mapper_.getLocalNode(node);

				logCompletedTransaction("find");
				return localNode;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	public UnpackedStorableObject read(DirectoryNode node, long id, Class objType)
			throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {

				checkConnection();
				ObjectManager.getObjectManager();
								
				UnpackedStorableObject objs = rmiMgr_.read(node, id, objType);

				logCompletedTransaction("read");
				return objs;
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

	public void write(DirectoryNode node, long id, Class objType, UnpackedStorableObject obj)
			throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.write(node, id, objType, obj);

				logCompletedTransaction("write");
				return;
			} catch (RemoteException e) {
				// A server-side unchecked exception carried in the RemoteException's detail is
				// rethrown as itself, so the write is not sent again; only other remote failures
				// go to the retry path.
				if (e.detail instanceof RuntimeException) {
					throw (RuntimeException) e.detail;
				}
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public void update(DirectoryNode node, long id, Class objType, UnpackedStorableObject obj)
			throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.update(node, id, objType, obj);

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

	public void delete(DirectoryNode node, long id, Class objType) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.delete(node, id, objType);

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

	/**
	 * Without an ObjectIOException handler, failures from checkConnection or from the call
	 * propagate unchanged.
	 */
	public void move(long id, Class objType, DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.move(id, objType, fromNode, toNode);

				logCompletedTransaction("move");
				return;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	public boolean createDirectory(DirectoryNode node, long id) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				boolean created = rmiMgr_.createDirectory(node, id);

				logCompletedTransaction("createDirectory");
				return created;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectIOException, ObjectNotFoundException {
		while (true) {
			try {
				checkConnection();

				boolean moved = rmiMgr_.moveDirectory(fromNode, toNode);

				logCompletedTransaction("moveDirectory");
				return moved;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	public boolean deleteDirectory(DirectoryNode node) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				boolean deleted = rmiMgr_.deleteDirectory(node);

				logCompletedTransaction("deleteDirectory");
				return deleted;
			} catch (RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				Summary[] summ = rmiMgr_.listObjects(node);
				logCompletedTransaction("listObjects");
				return summ;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
		while (true) {
			try {

				checkConnection();

				rmiMgr_.checkIn(moi);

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

         public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
              checkConnection();
              
              rmiMgr_.checkInReadme(obsRun);
              
              logCompletedTransaction("checkInReadme");
              return;
         } catch (RemoteException e) {
         	  resetServerConnection(e);
         	} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
        }
    }

      /**
       * No loop: on a RemoteException one reconnect is attempted and, if it succeeds, null is
       * returned without calling again. Only a reconnect failure or an exhausted retry count
       * surfaces as an exception.
       */
      public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
      	
  		String readme = null;
        try {
        	checkConnection();

        	readme =  rmiMgr_.checkOutReadme(obsRun); 
        	
        	logCompletedTransaction("checkOutReadme");
        } catch (RemoteException e) {
        	resetServerConnection(e);
     	} catch (ObjectIOException e) {
    		e.fillInStackTrace();
    		throw e;
    	}
        return readme;
    }

	public boolean verifyObject(MultiObjSpec[] moi) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				boolean result = rmiMgr_.verifyObject(moi);

				logCompletedTransaction("verifyObject");
				return result;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public byte[] downloadInstrumentPackage(String instrument, float version) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				byte[] rc = rmiMgr_.downloadInstrumentPackage(instrument, version);

				logCompletedTransaction("downloadInstrumentPackage");
				return rc;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	public void checkOut(IdType[] idTypes) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.checkOut(idTypes);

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

	public void multiStore(MultiObjSpec[] mos) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();

				rmiMgr_.multiStore(mos);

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

	/**
	 * Does nothing while a manager is held. When the root is fetched, the mapper is rebuilt from
	 * it so find and the tree stay consistent.
	 */
	private void checkConnection() throws ObjectIOException {
		if (rmiMgr_ == null) {

			try {
				resetServerConnection(null);

				if (root_ == null) {
					root_ = rmiMgr_.getRoot();
					mapper_.rebuild(root_);
				}

			} catch (RemoteException e) {
				// A failure here is wrapped and thrown at once, without going through the retry
				// count. The manager is dropped so the next call connects and fetches the tree again.
				rmiMgr_ = null;
				throw new ObjectIOException(e);
			}
		}
	}

	/*
	 * Retry connection a fixed number of times before aborting.
	 */
	private void resetServerConnection(RemoteException e) throws ObjectIOException {
		
		// Passing null, as checkConnection does, never counts as a failed attempt. retryCount is
		// shared by every call on this instance and goes back to zero here and after every
		// completed call. Starting from zero, the 11th RemoteException in a row ends the retry
		// loops with ERROR_MSG_TEXT.
		if (e != null && ++retryCount > MAX_RETRIES) {			
			// Clearing the counter before throwing lets the next public call start with a full set
			// of retries.
			retryCount = 0;
	        e.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(e, ERROR_MSG_TEXT);
		}

		stdlog_.debug(">>> resetServerConnection(): " + serverURL_);
		// Any failure during reconnection is thrown as ObjectIOException from inside the caller's
		// catch block, so the caller's loop ends at once. The retry count only matters when
		// reconnecting works but the call fails again: with the server down, the first
		// RemoteException leads to a failed lookup and one exception, leaving the count at 1 until
		// a call completes.
		try {
			if (factory_ == null) {
				factory_ = (AppServerFactory) Naming.lookup(serverURL_);
			}
			// A cached factory can fail here after a server restart, so one fresh lookup and one
			// more request are tried; a second failure falls to the outer handlers.
			try {
				rmiMgr_ = factory_.getStorageManager(device_);
			} catch (RemoteException exc) {
				stdlog_.debug("Exception is caught");
				factory_ = (AppServerFactory) Naming.lookup(serverURL_);
				rmiMgr_ = factory_.getStorageManager(device_);
			}

			stdlog_.debug("Setting user id " + getAccountId());
			if (rmiMgr_ == null) {
				stdlog_.debug("RMI manager = null");
			}
			// The server-side manager learns the account on each reconnect, which is why
			// setAccountId only has to drop the connection.
			rmiMgr_.setUserId(getAccountId());
		} catch (UnmarshalException exc) {
			throw new ObjectIOException(exc, ERROR_MSG_TEXT);
		} catch (NotBoundException exc) {
		     exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc, ERROR_MSG_TEXT);
		} catch (MalformedURLException exc) {
		     exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc, ERROR_MSG_TEXT);
		} catch (ConnectException exc) {
		     exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc, ERROR_MSG_TEXT);
		} catch (RemoteException exc) {
	         exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc, ERROR_MSG_TEXT);
		}
		stdlog_.debug("Reset server connection: done");
	}

	/**
	 * Called only after a remote call returns, so any success clears the failures counted by
	 * earlier calls on this instance.
	 */
	private void logCompletedTransaction(String caller) {
		retryCount = 0;
		stdlog_.debug("Completed call to " + caller);
	}

	/**
	 * Id index over the nodes the root enumerates. A node whose id repeats replaces the earlier
	 * entry.
	 */
	private static class NodeMapper {
		private Hashtable<Long,DirectoryNode> pathToNode_ = new Hashtable<Long, DirectoryNode>();

		public NodeMapper() {
		}

		public DirectoryNode getLocalNode(DirectoryNode node) {
			return (DirectoryNode) pathToNode_.get(new Long(node.getId()));
		}

		public void rebuild(DirectoryNode root) {
			// Cleared first, so ids from a previous account's tree cannot be returned by find.
			pathToNode_.clear();
			Enumeration nodeEnum = root.nodes();

			while (nodeEnum.hasMoreElements()) {
				DirectoryNode node = (DirectoryNode) nodeEnum.nextElement();

				pathToNode_.put(new Long(node.getId()), node);
			}
		}
	}
	
	/**
	 * Same retry shape as the other submission calls; the observing run is sent as given.
	 */
	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
	              checkConnection();
	              
	              rmiMgr_.usdSubmit(obsRun);
	              
	              logCompletedTransaction("usdSubmit");
	              return;
	         } catch (RemoteException e) {
	         	  resetServerConnection(e);
	         	} catch (ObjectIOException e) {
					e.fillInStackTrace();
					throw e;
				}
	        }
	}

	public Readme populateReadmeFile(ObservingRun obsRun)
			throws ObjectIOException {
		while (true) {
			try {				
				checkConnection();
				Readme readmefile = rmiMgr_.populateReadmeFile(obsRun);
				logCompletedTransaction("populateReadmeFile");
				return readmefile;
			} catch (RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Not supported through this client: throws at once without connecting or touching the retry
	 * state.
	 */
	public void setReadmeFileStatus(String status, long runId)
	        throws ObjectIOException {
	    throw new ObjectIOException("Not available via the appserver");
	}

	/**
	 * Also unsupported remotely; throws before any connection attempt.
	 */
	public Readme populateReadmeFileReplicate(ObservingRun obsRun)
	        throws ObjectIOException {
	     throw new ObjectIOException("Not available via the appserver");
	}
    /**
     * Credentials are passed to the server on each call and do not change the account id set
     * through setAccountId.
     */
    public AccountInfo getAccountInfo(String username, String password) throws ObjectIOException {
       while (true) {
            try {
                checkConnection();
                AccountInfo accountInfo = rmiMgr_.getAccountInfo(username, password);
                logCompletedTransaction("getAccountInfo");
                return accountInfo;
                } 
            catch (RemoteException e) {
        	    resetServerConnection(e);
        	    }
            catch (ObjectIOException e) {
    			e.fillInStackTrace();
    			throw e;
    		}
	    }
	}

	/**
	 * Same as the username overload but identifies the account by number; both log under the same
	 * transaction name.
	 */
	public AccountInfo getAccountInfo(int accountId, String password) throws ObjectIOException {
	       while (true) {
	            try {
	                checkConnection();
	                AccountInfo accountInfo = rmiMgr_.getAccountInfo(accountId, password);
	                logCompletedTransaction("getAccountInfo");
	                return accountInfo;
	                } 
	            catch (RemoteException e) {
	        	    resetServerConnection(e);
	        	    }
	            catch (ObjectIOException e) {
	    			e.fillInStackTrace();
	    			throw e;
	    		}
		    }
		}
}
