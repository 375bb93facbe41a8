package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
 * This object is the proxy manager to all object read/write operations. It
 * wraps another StorageManager and asks for authentication whenever an
 * operation is refused, retrying it afterwards.
 */
public class AuthenticatingStorageMgr implements StorageManager {

	// ------------------- instance vars -------------------------------
	private StorageManager stMgr_ = null;

	// ------------------- Constructors -------------------------------

	/**
	 * Wrap the given storage manager.
	 */
	public AuthenticatingStorageMgr(StorageManager stMgr) {
		// The wrapped manager is not checked here, so a null one only fails with a
		// NullPointerException on the first delegated call.
		stMgr_ = stMgr;
	}

	// ----------------- Methods ---------------

	/**
	 * Log on specified id
	 * 
	 * @param userId the user name of the corresponding to this media
	 * @exception ObjectIOException if authentication is not successful
	 */
	public void setUserId(int userId) throws ObjectIOException {
		// A pass-through with no retry loop: an ObjectAuthorisationException from the wrapped
		// manager reaches the caller without any authentication prompt. getRoot,
		// verifyTemplateSignatures, populateFindingCharts and initialise behave the same way.
		stMgr_.setUserId(userId);
	}

    /**
     * Return user id for log on corresponding to this media
     */
    public int getUserId() {
        return stMgr_.getUserId();
    }

	/**
	 * @see StorageManager#getRoot()
	 */
	public DirectoryNode getRoot() throws ObjectIOException {
		return stMgr_.getRoot();
	}

	/**
	 * @see StorageManager#verifyTemplateSignatures(TemplateVersionInfo[])
	 */
	public String[] verifyTemplateSignatures(
		TemplateVersionInfo[] idtVers)
		throws ObjectIOException {
		return stMgr_.verifyTemplateSignatures(idtVers);
	}
	
	/**
	 * @see StorageManager#downloadInstrumentPackage(String, float)
	 */
	public byte[] downloadInstrumentPackage(String instrumentClassName, float version) 
		throws ObjectIOException {
		// Retry pattern used by most methods: the call is repeated after every refusal. The loop
		// ends only when the call returns, or when it or authenticateUser throws some other
		// exception. A user who keeps getting refused is prompted again each time.
		while (true) {
			try {
				return stMgr_.downloadInstrumentPackage(instrumentClassName, version);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}
	
	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#populateFindingCharts(long)
	 */
	public FindingChart[] populateFindingCharts(long boId) throws ObjectIOException {
		return stMgr_.populateFindingCharts(boId);
	}

	/**
	 * check in a Readme file to the File system.
	 * @param obsRun the observing run whose Readme is checked
	 */
	public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
		// Void operations need the explicit break, because the try block has no return that would
		// leave the loop.
		while (true) {
			try {
				stMgr_.checkInReadme(obsRun);
				break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}
	
	/**
	 * check out a readme file from the file system.
	 * @param obsRun the observing run being checked out
	 * @return the full pathname of the readme file
	 * @throws ObjectIOException
	 */
	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.checkOutReadme(obsRun);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

	/**
	 * To get the media type corresponding to this specific implementation.
	 */
	public Media getMedia() {
		return stMgr_.getMedia();
	}

	/**
	 * To get a new id from the storage manager.
	 */
	public long getNewId(Class objType, long fromId)
			throws ObjectIOException  {
		 // After authentication a new id is requested again with the same arguments.
		 while (true) {
		 	try {
		 		return stMgr_.getNewId(objType, fromId);
		 	} catch (ObjectAuthorisationException e) {
		 		authenticateUser(e);
		 	}
		}
	}

	/**
	 * initialise the storage manager, prior to actually using it.
	 */
	public void initialise() throws ObjectIOException {
		stMgr_.initialise();
	}

	/**
	 * @see StorageManager#loginUser(String)
	 */
	public boolean loginUser(String password) throws ObjectIOException {
		// Even a login refused for lack of authorisation goes through the authentication dialogue
		// and is then retried.
		while (true) {
			try {
				return stMgr_.loginUser(password);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

	/**
	 * find the parent directory of the specified object.
	 * @param id the ID of the object
	 * @param objType the class of the object
	 * @return the parent directory
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 */
	public DirectoryNode find(long id, Class objType) throws 
    ObjectNotFoundException, ObjectIOException{
		while (true) {
			try {
				return stMgr_.find(id, objType);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}	
	}

	/**
	 * @see StorageManager#read(DirectoryNode, long, Class)
	 */
	public UnpackedStorableObject read(DirectoryNode parent, long id, Class objType)
			throws ObjectNotFoundException, ObjectIOException {
				
		 while (true) {
		 	try {
		 		return stMgr_.read(parent, id, objType);
		 	} catch (ObjectAuthorisationException e) {
		 		authenticateUser(e);
		 	}
		}	 
	}

	/**
	 *  write out an unpacked object to the storage
	 */
	public void write(DirectoryNode parent, long id, Class objType, 
        UnpackedStorableObject usBO) throws ObjectIOException {
		 // The whole write is re-issued after authentication, so a refused call must leave nothing
		 // half written that a second attempt would trip over. The same holds for multiStore,
		 // update, delete, move and the directory operations.
		 while (true) {
		 	try {
		 		stMgr_.write(parent, id, objType, usBO);
		 		break;
		 	} catch (ObjectAuthorisationException e) {
		 		authenticateUser(e);
		 	}
		}	 
	}

	/**
	 * @see StorageManager#multiStore(StorageManager.MultiObjSpec[])
	 */
	public void multiStore(MultiObjSpec[] moSpec) throws ObjectIOException {
		while (true) {
			try {
				 stMgr_.multiStore(moSpec);
				 break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	 
	}

	/**
	 * @see StorageManager#update(DirectoryNode, long, Class, StorageManager.UnpackedStorableObject)
	 */
    public void update(DirectoryNode parent, long id, Class objType, UnpackedStorableObject usBO) 
    throws ObjectIOException {
		while (true) {
			try {
				 stMgr_.update(parent, id, objType, usBO);
				 break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
    }

	/**
	 * @see StorageManager#delete(DirectoryNode, long, Class)
	 */
	public void delete(DirectoryNode parent, long id, Class objType)
			throws ObjectIOException {
		while (true) {
			try {
				 stMgr_.delete(parent, id, objType);
				 break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

    /**
     * @see StorageManager#move(long, Class, DirectoryNode, DirectoryNode)
     */
    public void move(long id, Class objType, DirectoryNode from, 
        DirectoryNode to) throws ObjectNotFoundException, ObjectIOException {
            
          while (true) {
              try {
                   stMgr_.move(id, objType, from, to);
                   break;
              } catch (ObjectAuthorisationException e) {
                  authenticateUser(e);
              }
          }	
    }

	/**
	 * @see StorageManager#createDirectory(DirectoryNode, long)
	 */
	public boolean createDirectory(DirectoryNode to, long id)
			throws ObjectIOException {
		while (true) {
			try {
				return  stMgr_.createDirectory(to, id);
				
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}

	}

	/**
	 * @see StorageManager#moveDirectory(DirectoryNode, DirectoryNode)
	 */
	public boolean moveDirectory(DirectoryNode from, DirectoryNode to)
			throws ObjectIOException, ObjectNotFoundException {
		while (true) {
			try {
				return stMgr_.moveDirectory(from, to);
				
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	
	}

	/**
	 * @see StorageManager#deleteDirectory(DirectoryNode)
	 */
	public boolean deleteDirectory(DirectoryNode dir) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.deleteDirectory(dir);
				
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

	/**
	 * @see StorageManager#listObjects(DirectoryNode)
	 */
	public Summary[] listObjects(DirectoryNode parent) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.listObjects(parent);
				
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

	/**
	 * @see StorageManager#verifyObject(StorageManager.MultiObjSpec[])
	 */
	public boolean verifyObject(MultiObjSpec[] arrayObjSpec) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.verifyObject(arrayObjSpec);
				
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}

	/**
	 * @see StorageManager#checkIn(StorageManager.MultiObjSpec[])
	 */
	public void checkIn(MultiObjSpec[] arrayObjSpec) throws ObjectIOException {
	    while (true) {
	        try {
	            stMgr_.checkIn(arrayObjSpec);
	            break;
	        } catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}	
	}

	/**
	 * @see StorageManager#checkOut(StorageManager.IdType[])
	 */
	public void checkOut(IdType[] idTypes)
			throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				stMgr_.checkOut(idTypes);
				break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
	}
	
	/**
	 * Perform a username/password authentication.
	 */
	protected void authenticateUser(Exception e) throws ObjectIOException {
		// The exception that caused the prompt is not used. Only the media of the wrapped manager
		// is passed on to the configuration's dialogue.
		Config.getCfg().askForAuthentication(stMgr_.getMedia());
	}

    /**
     * @see org.renvivel.ohs.persistence.StorageManager#usdSubmit(org.renvivel.ohs.dfs.ObservingRun)
     */
    public void usdSubmit(ObservingRun obsRun) throws ObjectIOException{
        
		while (true) {
			try {
                stMgr_.usdSubmit(obsRun);
				break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
    }
    
    /**
     * @see org.renvivel.ohs.persistence.StorageManager#populateReadmeFile(org.renvivel.ohs.dfs.ObservingRun)
     */
    public Readme populateReadmeFile(ObservingRun obsRun)
            throws ObjectIOException {
		while (true) {
			try {
                return stMgr_.populateReadmeFile(obsRun);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
     }
     
    public void setReadmeFileStatus(String status, long runId) 
            throws ObjectIOException {
            
		while (true) {
			try {
        		stMgr_.setReadmeFileStatus(status, runId);
                break;
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
    }
    
    public Readme populateReadmeFileReplicate(ObservingRun obsRun)
            throws ObjectIOException {
		while (true) {
			try {
                return stMgr_.populateReadmeFileReplicate(obsRun);
			} catch (ObjectAuthorisationException e) {
				authenticateUser(e);
			}
		}
     }
}
