/*
 * Wraps another StorageManager and forwards each call to it, adding a retry loop to most
 * operations that read, write, move, check in or check out data. When the wrapped manager throws
 * ObjectAuthorisationException, authenticateUser asks the Config singleton to authenticate for the
 * wrapped manager's media, and the same call is then made again with the same arguments. The
 * account, user, root, media, signature, finding-chart and initialise calls are passed straight
 * through with no retry. The only shared state is the wrapped manager, which is fixed at
 * construction.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

public class AuthenticatingStorageMgr implements StorageManager {
	/**
	 * Delegate for every call; it is assigned once in the constructor, and its media is also what
	 * authenticateUser asks Config to authenticate.
	 */
	private StorageManager stMgr_;

	public AuthenticatingStorageMgr(StorageManager stMgr) {
		stMgr_ = stMgr;
	}

	/**
	 * Plain pass-through with no retry loop, so any exception from the wrapped manager, an
	 * authorisation failure included, reaches the caller unchanged.
	 */
	public void setAccountId(int account_id) throws ObjectIOException {
		stMgr_.setAccountId(account_id);
	}

	public int getAccountId() {
		return stMgr_.getAccountId();
	}

	public void setUserName(String name) throws ObjectIOException {
		stMgr_.setUserName(name);
	}

	public String getUserName() {
		return stMgr_.getUserName();
	}

	public void setUserId(int userId) throws ObjectIOException {
		stMgr_.setUserId(userId);
	}

	public int getUserId() {
		return stMgr_.getUserId();
	}

	/**
	 * Returns the top node of the storage hierarchy See the DirectoryNode object.
	 * 
	 * @return DirectoryNode object.
	 */
	public DirectoryNode getRoot() throws ObjectIOException {
		return stMgr_.getRoot();
	}

	/**
	 * Not wrapped, unlike most data calls, so an authorisation failure here is not followed by a
	 * prompt.
	 */
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] verInfoList) throws ObjectIOException {
		return stMgr_.verifyTemplateSignatures(verInfoList);
	}

	public byte[] downloadInstrumentPackage(String instName, float last_version) throws ObjectIOException {
		// Retry pattern used below: each ObjectAuthorisationException triggers one authentication
		// prompt and then another attempt. There is no attempt limit, so a user who keeps failing
		// is prompted again each time. The loop ends only on a result, on another exception from
		// the call, or on an ObjectIOException thrown by authenticateUser.
		while (true) {
			try {
				return stMgr_.downloadInstrumentPackage(instName, last_version);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * Passes straight through like getRoot, with no authentication retry.
	 */
	public FindingChart[] populateFindingCharts(long bo_id) throws ObjectIOException {
		return stMgr_.populateFindingCharts(bo_id);
	}

	public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.checkInReadme(obsRun);
				// A void call has no return to leave the loop, so this break is what stops a
				// successful check-in from being repeated forever.
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.checkOutReadme(obsRun);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public Media getMedia() {
		return stMgr_.getMedia();
	}

	public long getNewId(Class objType, long dbaseId) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.getNewId(objType, dbaseId);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void initialise() throws ObjectIOException {
		stMgr_.initialise();
	}

	/**
	 * Even login is retried: after an authorisation failure the prompt runs and the same password
	 * argument is sent again.
	 */
	public boolean loginUser(String password) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.loginUser(password);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public DirectoryNode find(long boId, Class objType) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				return stMgr_.find(boId, objType);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public UnpackedStorableObject read(DirectoryNode parent, long boId, Class objType) throws ObjectNotFoundException,
			ObjectIOException {
		while (true) {
			try {
				return stMgr_.read(parent, boId, objType);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * On retry the identical parent, id, type and object are written again.
	 */
	public void write(DirectoryNode parent, long boId, Class objType, StorageManager.UnpackedStorableObject usObj)
			throws ObjectIOException {
		while (true) {
			try {
				stMgr_.write(parent, boId, objType, usObj);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * A retry resends the whole array, not only the entries after the point of failure.
	 */
	public void multiStore(StorageManager.MultiObjSpec[] mos) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.multiStore(mos);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void update(DirectoryNode parent, long boId, Class objType, StorageManager.UnpackedStorableObject usObj)
			throws ObjectIOException {
		while (true) {
			try {
				stMgr_.update(parent, boId, objType, usObj);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void delete(DirectoryNode parent, long boId, Class objType) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.delete(parent, boId, objType);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void move(long boId, Class objType, DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				stMgr_.move(boId, objType, fromNode, toNode);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public boolean createDirectory(DirectoryNode parent, long boId) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.createDirectory(parent, boId);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode) throws ObjectIOException,
			ObjectNotFoundException {
		while (true) {
			try {
				return stMgr_.moveDirectory(fromNode, toNode);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public boolean deleteDirectory(DirectoryNode fromNode) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.deleteDirectory(fromNode);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public Summary[] listObjects(DirectoryNode dir) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.listObjects(dir);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * The boolean from the wrapped manager is returned as is; only an authorisation exception
	 * causes a retry.
	 */
	public boolean verifyObject(MultiObjSpec[] objSpec) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.verifyObject(objSpec);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void checkIn(MultiObjSpec[] objSpec) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.checkIn(objSpec);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public void checkOut(IdType[] idTypes) throws ObjectNotFoundException, ObjectIOException {
		while (true) {
			try {
				stMgr_.checkOut(idTypes);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * The exception argument is not used. The prompt goes through Config.getCfg(), which returns a
	 * static field that stays null until setCfg is called, so it must be set before any
	 * authorisation failure can occur. Being protected, a subclass can replace how authentication
	 * is obtained.
	 */
	protected void authenticateUser(Exception oae) throws ObjectIOException {
		Config.getCfg().askForAuthentication(stMgr_.getMedia());
	}

	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.usdSubmit(obsRun);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.populateReadmeFile(obsRun);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * Retried with the same status string and key.
	 */
	public void setReadmeFileStatus(String readme_status, long key) throws ObjectIOException {
		while (true) {
			try {
				stMgr_.setReadmeFileStatus(readme_status, key);
				break;
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	public Readme populateReadmeFileReplicate(ObservingRun or) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.populateReadmeFileReplicate(or);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * The credentials are passed explicitly, and a retry sends the same userId and passwd again
	 * after the prompt.
	 */
	public AccountInfo getAccountInfo(String userId, String passwd) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.getAccountInfo(userId, passwd);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

	/**
	 * Same as the String overload, but keyed by the integer uid.
	 */
	public AccountInfo getAccountInfo(int uid, String passwd) throws ObjectIOException {
		while (true) {
			try {
				return stMgr_.getAccountInfo(uid, passwd);
			} catch (ObjectAuthorisationException oae) {
				authenticateUser(oae);
			}
		}
	}

}
