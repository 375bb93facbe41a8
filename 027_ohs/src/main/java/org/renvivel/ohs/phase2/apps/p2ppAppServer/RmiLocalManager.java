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
 * App server client implementation of ASL.
 * <p>
 * 
 * After unmarshalling at the client, the local node is looked up by its id
 * to do the actual I/O.
 */

public class RmiLocalManager implements StorageManager {
	private static Logger stdlog_ = Logger
			.getLogger(RmiLocalManager.class);

	private static final String ERROR_MSG_TEXT =
			"The remote server is busy or unavailable\n" +
			"Your data could not be transferred. This is usually because\n" +
			"the server at ESO cannot be contacted, for some reason.\n\n" +
			"Check your Internet connection to ESO and try again.\n\n" +
			"Note: If your firewall has limited communication ports it is \n" +
			"      possible to configure your http proxy in P2PP's site.cf file. \n" +
			"      For further information, refer to the P2PP Users' Manual.\n\n" +
			"If error persists, contact ESO User Support.";
	
	private static final int MAX_RETRIES = 10;
	
	private String serverURL_;

	private Media device_;

    private AppServerFactory factory_ = null;

    private RmiManagerInterface rmiMgr_;
    
    private DirectoryNode root_;

	private NodeMapper mapper_ = new NodeMapper();

	/**
	 * This counts reset attempts after failures since the last completed call; it is reset by a
	 * completed call and when it goes past MAX_RETRIES.
	 */
	private int retryCount = 0;
	
    /**
     * -1 means no account has been set yet, and this value is sent to the server as it is.
     */
    private int userId_ = -1;
    
    private String userName_ = null;

    /**
     * This writer is shared and never cleared, so it keeps growing with every logged trace.
     */
    private StringWriter sw_ = new StringWriter();
	
    /**
     * Constructor.
     * 
     * @param device
     *            The media used for file access.
     * @param serverBaseURL
     *            The base URL of the server.
     * @throws ObjectIOException 
     */
    public RmiLocalManager(Media device, String serverBaseURL)
            throws ObjectIOException {

        serverURL_ = serverBaseURL;

        device_ = device;

		stdlog_.debug(">>> RmiLocalManager: server URL is: "
				+ serverURL_);
                
	}


    /**
     * Set the Id of the user file to project node to be used.
     *         
     * @param userId Id of the user.         
     */
    public void setAccountId(int userId) {
    	// Changing the account drops the session and the cached root, so the next call reconnects,
    	// sends the new id to the server and fetches that account's root again.
    	if (userId!=userId_) {
    		userId_ = userId;
    		rmiMgr_ = null;
    		root_ = null;
    	}
    }

    
    /**
     * Get the Id of the user file to project node to be used.
     */
    public int getAccountId() {
    	return userId_;
    }

    public void setUserId(int userId) {
    	setAccountId(userId);
    }

    public int getUserId() {
    	return getAccountId();
    }

	/**
	 * Get the root node.
	 * 
	 * @return The root node.
	 * @throws ObjectIOException
	 *             If the root node cannot be found.
	 */
	public DirectoryNode getRoot() throws ObjectIOException {

		// Special case: the root is fetched while connecting.
		if (root_ == null)
			checkConnection();
		
		return root_;
	}


	/**
	 * Check via AppServer that templates are currently available and remained
	 * unchanged since the last check by the client.
	 * 
	 * @param tsList List of template signature to be tested on the server.
	 * @return Error messages or templates, which failed testing.
	 * @throws ObjectIOException 
	 */
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList) throws ObjectIOException {
		// Each RemoteException counts as one retry and then loops, so the call may run again on
		// the server. Only ObjectIOException, or the retry limit, ends the loop with an error.
		while (true) {
			try {
				checkConnection();
				String[] errs = rmiMgr_.verifyTemplateSignatures(tsList);
				logCompletedTransaction("verifyTemplateSignatures");
				return errs;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}
	

	/**
	 * Get the finding charts of an observation block from the server.
	 * 
	 */
	public FindingChart[] populateFindingCharts(long boId)
			throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				FindingChart[] fcs = rmiMgr_.populateFindingCharts(boId);
				logCompletedTransaction("populateFindingCharts");
				return fcs;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

    
    /**
     * Get the associated media.
     *  
     * @return Media to be used by this storage manager.
     */
    public Media getMedia(){
        return device_;
    }
 

	/**
	 * Get the next user-part related id for a new object.
	 * 
	 * @param classType
	 *            Type of the object which id is required.
	 * @return New (available) number to be assigned to a new objects
	 * @throws ObjectIOException
	 */
	public long getNewId(Class classType, long boId) throws ObjectIOException {
		while (true) {
			try {			    
				checkConnection();
                long id = rmiMgr_.getNewId(classType, boId);
				logCompletedTransaction("getNewId");
			    return id;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

    
    /**
     * Initialization.
     * 
     * @throws ObjectIOException
     *             If the storage manager cannot be initialized for some reason.
     */
    public void initialise() throws ObjectIOException {
    }


    /**
     * Login request.
     * 
     * @param password
     *            User's input. 
     * @throws ObjectIOException
     *             If the user cannot be verified.
     */
    public boolean loginUser(String password) throws ObjectIOException {
        while (true) {
            try {
				checkConnection();
                boolean loggedIn = rmiMgr_.loginUser(password);
				logCompletedTransaction("loginUser");
                return loggedIn; 
            } catch (java.lang.RuntimeException e) {
                e.printStackTrace(new PrintWriter(sw_));
                stdlog_.error(sw_.toString());
                return false;
            } catch (java.rmi.RemoteException e) {
                resetServerConnection(e);

            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
    }


	/**
	 * Find, and return node, by where the input object should be.
	 * 
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * 
	 * @return Node in which the object must be; null if path not found.
	 * @throws ObjectNotFoundException
	 *             If the object cannot be found.
	 * @throws ObjectIOException
	 *             If the object cannot be found for some other cause.
	 */
	public DirectoryNode find(long id, Class objType)

	throws ObjectNotFoundException, ObjectIOException {
		// ObjectNotFoundException is not caught here, so it passes straight to the caller.
		while (true) {
			try {
				checkConnection();
				DirectoryNode node = rmiMgr_.find(id, objType);
				// The server returns its own copy of the node. The caller gets the local node with
				// the same id, or null if that id was not in the tree when the root was loaded.
				DirectoryNode localNode = mapper_.getLocalNode(node);
				logCompletedTransaction("find");
				return localNode;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);

			}

		}

	}

	/**
	 * Read the object from the defined path and return it.
	 * 
	 * @param dirNode
	 *            Directory node where the object must be stored.
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * 
	 * @return The object if in the right path.
	 * @throws ObjectIOException
	 *             If the read operation fails.
	 */
	public UnpackedStorableObject read(DirectoryNode dirNode, long id,
			Class objType) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				checkConnection();
				
				// The return value is discarded, so the call is kept only for any effect of
				// getObjectManager itself.
				ObjectManager.getObjectManager();
				            
                UnpackedStorableObject objs = rmiMgr_.read(dirNode, id, objType);
				logCompletedTransaction("read");
				return objs;
			} catch (java.rmi.RemoteException e) {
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

	/**
	 * Write the input object to the defined path.
	 * 
	 * @param dirNode
	 *            Directory node where the object must be stored.
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * @param obj
	 *            Object to be written
	 * 
	 * @throws ObjectIOException
	 *             If the write operation fails.
	 */
	public void write(DirectoryNode dirNode, long id, Class objType,
			UnpackedStorableObject obj) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
                rmiMgr_.write(dirNode, id, objType, obj);
                logCompletedTransaction("write");

				return;
            } catch (java.rmi.RemoteException e) {

                // Runtime errors at the server are passed on instead of
                // being retried.
                
                if (e.detail instanceof java.lang.RuntimeException) {
                    throw (java.lang.RuntimeException)e.detail;
                    
                } else {
                    resetServerConnection(e);
                }
                
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}

		}
	}

	/**
	 * Update the input object to the defined path.
	 * 
	 * @param dirNode
	 *            Directory node where the object must be stored.
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * @param obj
	 *            Object to be updated.
	 * 
	 * @throws ObjectIOException
	 *             If the write operation fails.
	 */
	public void update(DirectoryNode dirNode, long id, Class objType,
			UnpackedStorableObject obj) throws ObjectIOException {

		while (true) {
			try {
				checkConnection();
				rmiMgr_.update(dirNode, id, objType, obj);
                logCompletedTransaction("update");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Delete the defined object from the defined path.
	 * 
	 * @param dirNode
	 *            Directory node to remove the object from.
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * 
	 * @throws ObjectIOException
	 *             If the delete operation fails.
	 */
	public void delete(DirectoryNode dirNode, long id, Class objType)
			throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.delete(dirNode, id, objType);
                logCompletedTransaction("delete");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Move the defined object from defined source path to a target path.
	 * 
	 * @param id
	 *            Id of the object.
	 * @param objType
	 *            Type of the object.
	 * @param fromNode
	 *            Node to move the object from.
	 * @param toNode
	 *            Node to move the object to.
	 * 
	 * @throws ObjectNotFoundException
	 *             If the source object cannot be found.
	 * @throws ObjectIOException
	 *             If the move operation fails.
	 */
	public void move(long id, Class objType, DirectoryNode fromNode,
			DirectoryNode toNode) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				checkConnection();
                rmiMgr_.move(id, objType, fromNode, toNode);
                logCompletedTransaction("move");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			}

		}
	}

	/**
	 * Create directory store at the defined path.
	 * 
	 * @param node
	 *            Parent directory node (i.e. it exists).
	 * @param id
	 *            Id of the new directory.
	 * 
	 * @return True if the new directory is correctly created.
	 * @throws ObjectIOException
	 *             If the operation fails.
	 */
	public boolean createDirectory(DirectoryNode node, long id) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				boolean created = rmiMgr_.createDirectory(node, id);
                logCompletedTransaction("createDirectory");
				return created;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	/**
	 * Move a directory store at the defined path.
	 * 
	 * @param fromNode
	 *            Source directory node; its parent must exist.
	 * @param toNode
	 *            Destination directory; its parent must exist.
	 * 
	 * @return True if the directory is correctly moved.
	 * @throws ObjectIOException
	 *             If operation fails.
	 * @throws ObjectNotFoundException
	 */
	public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectIOException, ObjectNotFoundException {
		while (true) {
			try {
				checkConnection();
				boolean moved = rmiMgr_.moveDirectory(fromNode, toNode);
                logCompletedTransaction("moveDirectory");
				return moved;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	/**
	 * Delete empty directory store at the defined path.
	 * 
	 * @param node
	 *            Directory to be deleted.
	 * 
	 * @return True if the directory is correctly deleted.
	 * @throws ObjectIOException
	 *             If  directory cannot be deleted (possibly being non empty).
	 */
	public boolean deleteDirectory(DirectoryNode node) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				boolean deleted = rmiMgr_.deleteDirectory(node);
                logCompletedTransaction("deleteDirectory");
				return deleted;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			}
		}
	}

	/**
	 * Return a list of summary information on the object contained in defined
	 * node.
	 * 
	 * @param node
	 *            Directory to access.
	 * 
	 * @return List of summaries for the objects contained in the directory.
	 * 
	 * @throws ObjectIOException
	 *             If part cannot be accessed.
	 */
	public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				Summary[] summ = rmiMgr_.listObjects(node);
                logCompletedTransaction("listObjects");
				return summ;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Check in  multiple objects back to the server. If verification is 
	 * required, any error message is forwarded to client. 
	 * @param moi List of objects to be checked in.
	 * 
	 * @throws ObjectIOException If the check in operation cannot be performed.  
	 */
	public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.checkIn(moi);
                logCompletedTransaction("checkIn");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}
    
   
    /**
     * Check in readme.
     * 
     * @param obsRun Observing run whose readme is checked in.
     * 
     * @throws ObjectIOException
     *             If the check in operation fails.
     */
    public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
        while (true) {
            try {
				checkConnection();
                rmiMgr_.checkInReadme(obsRun);
                logCompletedTransaction("checkInReadme");
                return;
            } catch (java.rmi.RemoteException e) {
                resetServerConnection(e);
            } catch (ObjectIOException e) {
                e.fillInStackTrace();
                throw e;
            }

        }
    }

  
    /**
     * Check out readme. The readme template from the server is filled with information
     *  from the observing run.
     * 
     * @param obsRun Observing run, to be repackaged.
     * 
     * @return Serverised readme file.
     * @throws ObjectIOException
     *             If the check out operation fails.
     */
    public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
        // This method makes a single attempt. After a RemoteException the connection is reset and
        // null is returned instead of retrying.
        String readme = null;
        try {
			checkConnection();
            readme = rmiMgr_.checkOutReadme(obsRun);
            logCompletedTransaction("checkOutReadme");
        } catch (java.rmi.RemoteException e) {
            resetServerConnection(e);
        } catch (ObjectIOException e) {
            e.fillInStackTrace();
            throw e;
        }
        return readme;
    }

	/**
	 * Verify multiple objects back to the server. If verification is required,
	 * any error message is forwarded to client.
	 * 
	 * @param moi
	 *            List of objects to be verified.
	 * 
	 * @return True if at least one of the object being in 'verify mode' yields
	 *         an error.
	 * 
	 * @throws ObjectIOException
	 *             If the verify operation cannot be performed.
	 */
	public boolean verifyObject(MultiObjSpec[] moi) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				boolean result = rmiMgr_.verifyObject(moi);
                logCompletedTransaction("verifyObject");
				return result;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Check out instrument package.
	 * 
	 * @return Bytes of the instrument package.
	 * @throws ObjectIOException
	 *             If the download fails.
	 */
	public byte[] downloadInstrumentPackage(String inst, float ver)
			throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				byte[] rc = rmiMgr_.downloadInstrumentPackage(inst, ver);
                logCompletedTransaction("downloadInstrumentPackage");
				return rc;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}

		}
	}

	/**
	 * Check out specified objects from the root node.
	 * 
	 * @param idTypes
	 *            List of Ids and types of objects to be returned.
	 * @throws ObjectIOException
	 */
	public void checkOut(IdType[] idTypes) throws ObjectNotFoundException, ObjectIOException {

		while (true) {
			try {
				checkConnection();
				rmiMgr_.checkOut(idTypes);
                logCompletedTransaction("checkOut");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}


	/**
	 * Store multiple objects at the server following individual messages
	 * indicating where to store them. This handles a mixture of unpacked and
	 * compressed objects for use on local storage systems
	 * 
	 * @param mos
	 *            List of message to store individual objects.
	 * 
	 * @throws ObjectIOException
	 */
	public void multiStore(MultiObjSpec[] mos) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.multiStore(mos);
                logCompletedTransaction("multiStore");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/*******************************************************************************************************
	 * Private methods.
	 ******************************************************************************************************/

	/**
	 * Check the status of the remote connection, representing the server
	 * principal to the client.
	 * 
	 * @throws ObjectIOException
	 */
	private void checkConnection() throws ObjectIOException {

		if (rmiMgr_ == null) {
			try {
				// The null argument is not a failure and does not count against MAX_RETRIES.
				resetServerConnection(null);
				// The root is fetched only once per account or user name. A reconnect after a
				// dropped link keeps the old root and node map, because rmiMgr_ is reset here but
				// root_ stays set.
				if (root_ == null) {
					root_ = rmiMgr_.getRoot();
					// The map must be rebuilt from the same root that getRoot returns, so that
					// find() can turn server nodes into these local instances.
					mapper_.rebuild(root_);
				}
					
			} catch (java.rmi.RemoteException e) {
				// The manager is dropped so the next call connects and fetches the tree again.
				rmiMgr_ = null;
				throw new ObjectIOException(e);
			}
		}
	}

	/**
	 * Reset the connection with the server.
	 * 
	 * @param e
	 *            The exception thrown by the calling method.
	 * @throws ObjectIOException
	 *             If the connection cannot be established.
	 */
	private void resetServerConnection(RemoteException e) throws ObjectIOException {

		// Try a few times
		// The counter is shared by every method and is cleared here, when the limit is passed, and
		// by every completed call. The null from checkConnection is not counted.
		if (e != null && ++retryCount > MAX_RETRIES) {
			retryCount = 0;
            // Stack traces are appended to the same StringWriter every time, so each error log
            // also repeats all earlier traces.
            e.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(e,ERROR_MSG_TEXT);
		}			
		
		stdlog_.debug(">>> resetServerConnection(): " + serverURL_);
		
		try {
            // The factory is looked up once and reused. A stale stub is detected only when
            // getStorageManager fails, which triggers one fresh lookup.
            if (factory_==null) {
                factory_ = (AppServerFactory) java.rmi.Naming
                .lookup(serverURL_);
            }
            
            // On failure, look up the factory again once.
			try {
				// A new server-side manager is obtained for every reset, so the user id and name
				// below must be sent again each time.
				rmiMgr_ = factory_.getStorageManager(device_);
			} catch (RemoteException exc) {
				stdlog_.debug("Exception is caught");
				factory_ = (AppServerFactory) Naming
						.lookup(serverURL_);
				rmiMgr_ = factory_.getStorageManager(device_);
			}
						
			stdlog_.debug("Setting user id " + getAccountId());
			
			if (rmiMgr_==null) {
				stdlog_.debug("RMI manager = null");
			}

			
			// Set the user id for the RMI session.
			rmiMgr_.setUserId(getAccountId());
			rmiMgr_.setUserName(getUserName());
        } catch (UnmarshalException exc) {
			throw new ObjectIOException(exc,ERROR_MSG_TEXT);
                
		} catch (NotBoundException exc) {
            exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc,ERROR_MSG_TEXT);
		} catch (MalformedURLException exc) {
            exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc,ERROR_MSG_TEXT);
        } catch (ConnectException exc) {
            exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
            throw new ObjectIOException(exc,ERROR_MSG_TEXT);
		} catch (RemoteException exc) {
            exc.printStackTrace(new PrintWriter(sw_));
            stdlog_.error(sw_.toString());
			throw new ObjectIOException(exc,ERROR_MSG_TEXT);
		}
		
		stdlog_.debug("Reset server connection: done");
	}

	private void logCompletedTransaction(String caller) {
		retryCount = 0;
		stdlog_.debug("Completed call to " + caller);
	}

	/****************************************************************************
	 * Nested class for maintaining mapping between node id and local node.
	 * 
	 ****************************************************************************/
	private static class NodeMapper {
		/**
		 * The key is the node id. Two nodes with the same id keep only the one enumerated last.
		 */
		private Hashtable<Long,DirectoryNode> pathToNode_ = new Hashtable<Long,DirectoryNode>();

		public DirectoryNode getLocalNode(DirectoryNode node) {
			return pathToNode_.get(new Long(node.getId()));
		}

		/**
		 * Clearing first means nodes dropped from the server tree can no longer be resolved. The
		 * enumeration order of root.nodes() decides which node wins when ids repeat.
		 */
		public void rebuild(DirectoryNode root) {

			pathToNode_.clear();
			Enumeration nodes = root.nodes();

			while (nodes.hasMoreElements()) {
				DirectoryNode node = (DirectoryNode) nodes.nextElement();
				pathToNode_.put(new Long(node.getId()), node);
			}
		}
	}

	/**
	 * Submit a changed readme
	 * 
	 * @param obsRun 
	 * 
	 * @throws ObjectIOException
	 *             If the readme is not valid
	 */
	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				rmiMgr_.usdSubmit(obsRun);
                logCompletedTransaction("usdSubmit");
				return;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Fetches a README file from the USD backend
	 * 
	 * @param obsRun
	 *            Observing run to fetch the readme file for
	 * 
	 * @return readmefile that had been fetched from the USD
	 * 
	 * @throws ObjectIOException
	 *             If the runId was wrong or the readme file is not available
	 */
	public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
				Readme readmefile = rmiMgr_.populateReadmeFile(obsRun);
				logCompletedTransaction("populateReadmeFile");
				return readmefile;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}

		}
	}

	/**
	 * Not available via the app server; always throws.
	 * 
	 * @param status
	 *            new status
	 * 
	 * @param runId
	 *            runId of the observing run
	 */
	public void setReadmeFileStatus(String status, long runId) throws ObjectIOException {
		// Both readme operations below are refused on the client side without contacting the
		// server.
		throw new ObjectIOException("Not available via the appserver");
	}

	/**
	 * Not available via the app server; always throws.
	 * 
	 * @param obsRun
	 *            Observing run to fetch the readme file for
	 * 
	 * @throws ObjectIOException
	 *             Always.
	 */
	public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Not available via the appserver");
	}
	 
	
	/**
	 * Get accounts and projects of the user with the input name.
	 * @param accountName Name of the account/person.
	 * @return Account/project info.
	 * @throws ObjectIOException
	 */
	public  AccountInfo getAccountInfo(String accountName, String password) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
                AccountInfo accountInfo = rmiMgr_.getAccountInfo(accountName, password);
				logCompletedTransaction("getAccountInfo");
				return accountInfo;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
    }
	
	/**
	 * Get accounts and projects of the user with the input Id.
	 * @param accountId Id of the account/person.
	 * @return Account/project info.
	 * @throws ObjectIOException
	 */
    public  AccountInfo getAccountInfo(int accountId, String password) throws ObjectIOException {
		while (true) {
			try {
				checkConnection();
                AccountInfo accountInfo = rmiMgr_.getAccountInfo(Integer.valueOf(accountId), password);
				logCompletedTransaction("getAccountInfo");
				return accountInfo;
			} catch (java.rmi.RemoteException e) {
				resetServerConnection(e);
			} catch (ObjectIOException e) {
				e.fillInStackTrace();
				throw e;
			}
		}
    }

    
    /**
     * Set the Name of the user Id requesting the project node to be used.
     *         
     * @param userName Name of the user.         
     */
    public void setUserName(String userName) throws ObjectIOException {
    	// Names are compared by reference, not with equals. An equal string from a different
    	// source still counts as a change and forces a reconnect.
    	if (userName!=userName_) {
    		userName_ = userName;
    		rmiMgr_ = null;
    		root_ = null;
    	}
    }

    
    /**
     * Get the Name of the user Id requesting the project node to be used.
     */
    public String getUserName() {
    	return userName_;
    }
    
    
}
