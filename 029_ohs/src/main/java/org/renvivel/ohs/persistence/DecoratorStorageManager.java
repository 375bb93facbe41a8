/*
 * Passes every StorageManager call, unchanged, to one wrapped StorageManager fixed at
 * construction, and returns its result or lets its exceptions propagate. The wrapper keeps no
 * state of its own. User id, account id, user name and root directory all live in the delegate, so
 * reads through the wrapper always match the delegate. Subclasses such as EVMStorageMgr override
 * chosen methods, add their own checks and reach the delegate through super, so each override
 * decides whether the real storage operation happens.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * This class is a decorator StorageManager which forwards every StorageManager
 * operation to the decorated StorageManager. The decorated StorageManager is used
 * to perform the actual storage operation.
 *
 */
public class DecoratorStorageManager implements StorageManager {

	/** The decorated StorageManager */
	private StorageManager stMgr_;

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#setUserId(int)
	 */
	public void setUserId(int id) throws ObjectIOException {
		// The id is stored only in the delegate, so a later getUserId through either object sees
		// it.
		stMgr_.setUserId(id);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#getUserId()
	 */
	public int getUserId() {
		// Read straight from the delegate each time rather than cached, so changes made directly
		// on the delegate show here too.
		return stMgr_.getUserId();
	}

	/**
	 * Like the user id, the account id is held only by the delegate.
	 */
	public void setAccountId(int accountId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		stMgr_.setAccountId(accountId);
	}

	public int getAccountId() {
		return stMgr_.getAccountId();
	}

	public void setUserName(String userName) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		stMgr_.setUserName(userName);
	}

	public String getUserName() {
		return stMgr_.getUserName();
	}

	/**
	 * Overload for callers that know the user name. The password is handed on untouched, and any
	 * check on it is the delegate's.
	 */
	public AccountInfo getAccountInfo(String userName, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		return stMgr_.getAccountInfo(userName, password);
	}

	/**
	 * Overload for callers that know the numeric account id instead of the name.
	 */
	public AccountInfo getAccountInfo(int accountId, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		return stMgr_.getAccountInfo(accountId, password);
	}

	/**
	 * Pairs with checkOutReadme below; both work on the readme of the given run through the
	 * delegate.
	 */
	public void checkInReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		stMgr_.checkInReadme(obsRun);
	}

	public String checkOutReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		return stMgr_.checkOutReadme(obsRun);
	}

	/**
	 * Forwarded as is; this class adds no step before or after the submission.
	 */
	public void usdSubmit(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		stMgr_.usdSubmit(obsRun);
	}

	public Readme populateReadmeFile(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		return stMgr_.populateReadmeFile(obsRun);
	}

	public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		return stMgr_.populateReadmeFileReplicate(obsRun);
	}

	/**
	 * The status string and run id reach the delegate in the same order they were given.
	 */
	public void setReadmeFileStatus(String status, long runId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
		stMgr_.setReadmeFileStatus(status, runId);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#getRoot()
	 */
	public DirectoryNode getRoot() throws ObjectIOException {
		return stMgr_.getRoot();
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#verifyTemplateSignatures(TemplateVersionInfo[])
	 */
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] verData)throws ObjectIOException{
	   // Whatever array the delegate builds is returned, so null or empty results reach the caller
	   // unchanged.
	   return stMgr_.verifyTemplateSignatures(verData);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#populateFindingCharts(long)
	 */
	public FindingChart[] populateFindingCharts(long aftID) throws ObjectIOException{
	   return stMgr_.populateFindingCharts(aftID);
	}


	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#downloadInstrumentPackage(String, float)
	 */
	public byte[] downloadInstrumentPackage(String opId, float version) throws ObjectIOException{
	   // Both the operation id and the float version are forwarded without conversion.
	   return stMgr_.downloadInstrumentPackage(opId, version);
	}
	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#getMedia()
	 */
	public Media getMedia() {
		return stMgr_.getMedia();
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#getNewId(Class, long)
	 */
	public long getNewId(Class cls, long id) throws ObjectIOException {
		// Id allocation is done entirely by the delegate, so uniqueness depends on it alone.
		return stMgr_.getNewId(cls, id);
	}
	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#initialise()
	 */
	public void initialise() throws ObjectIOException {
		// No setup happens in the wrapper, so any required call order for initialisation is the
		// delegate's.
		stMgr_.initialise();
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#loginUser(String)
	 */
	public boolean loginUser(String uName) throws ObjectIOException {
		return stMgr_.loginUser(uName);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#find(long, Class)
	 */
	public DirectoryNode find(long id, Class cls)
			throws ObjectNotFoundException, ObjectIOException {
		// ObjectNotFoundException and ObjectIOException from the delegate propagate to the caller
		// unwrapped.
		return stMgr_.find(id, cls);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#read(DirectoryNode, long, Class)
	 */
	public UnpackedStorableObject read(DirectoryNode dir, long id, Class cls)
			throws ObjectNotFoundException, ObjectIOException {
		return stMgr_.read(dir, id, cls);
	}
	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#write(DirectoryNode, long, Class, UnpackedStorableObject)
	 */
	public void write(DirectoryNode dir, long id,Class cls, UnpackedStorableObject uo)
		throws ObjectIOException {
	  // Writes go directly to storage here; any validation must come from a subclass override.
	  stMgr_.write(dir, id, cls, uo);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#multiStore(MultiObjSpec[])
	 */
	public void multiStore(MultiObjSpec[] mObj) throws ObjectIOException{
	   // The whole array is handed over in one call, so batching is left to the delegate.
	   stMgr_.multiStore(mObj);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#update(DirectoryNode, long, Class, UnpackedStorableObject)
	 */
	public void update(DirectoryNode dir, long id, Class cls,UnpackedStorableObject uo)
		throws ObjectIOException {
		// Unlike write, update is meant for an object that already exists; the distinction is
		// enforced by the delegate.
		stMgr_.update(dir, id, cls, uo);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#delete(DirectoryNode, long, Class)
	 */
	public void delete(DirectoryNode dir, long id, Class cls) throws ObjectIOException{
		stMgr_.delete(dir,id,cls);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#move(long, Class, DirectoryNode, DirectoryNode)
	 */
	public void move(long id, Class obj, DirectoryNode fromDir, DirectoryNode toDir)
		throws ObjectNotFoundException,ObjectIOException{
		// The Class argument is passed in the position the delegate expects, between the id and
		// the two directories.
		stMgr_.move(id,obj,fromDir,toDir);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#createDirectory(DirectoryNode, long)
	 */
	public boolean createDirectory(DirectoryNode parent, long id) throws ObjectIOException {
		return stMgr_.createDirectory(parent, id);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#moveDirectory(DirectoryNode, DirectoryNode)
	 */
	public boolean moveDirectory(DirectoryNode dir, DirectoryNode toDir)
		throws ObjectIOException, ObjectNotFoundException{
		return stMgr_.moveDirectory(dir, toDir);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#deleteDirectory(DirectoryNode)
	 */
	public boolean deleteDirectory(DirectoryNode dir) throws ObjectIOException{
		// The boolean reports the delegate's outcome; the wrapper adds no check of its own.
		return stMgr_.deleteDirectory(dir);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#listObjects(DirectoryNode)
	 */
	public Summary[] listObjects(DirectoryNode dir)	throws ObjectIOException {
		return stMgr_.listObjects(dir);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#checkIn(MultiObjSpec[])
	 */
	public void checkIn(MultiObjSpec[] obs)	throws ObjectIOException {
		// EVMStorageMgr overrides this and calls it only after its verification passes, so
		// reaching here through that subclass means the objects were accepted.
		stMgr_.checkIn(obs);
	}

	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#verifyObject(MultiObjSpec[])
	 */
	public boolean verifyObject(MultiObjSpec[] obs)	throws ObjectIOException {
		// EVMStorageMgr combines its own check with this result using &&, so this runs only when
		// that check succeeds.
		return stMgr_.verifyObject(obs);
	}
	
	/**
	 * @see org.renvivel.ohs.persistence.StorageManager#checkOut(IdType[])
	 */
	public void checkOut(IdType[] ids) throws ObjectNotFoundException, ObjectIOException {
		// Exceptions thrown for missing ids come from the delegate.
		stMgr_.checkOut(ids);
	}

	/**
	 * Create a new StorageManager instance
	 */
	public DecoratorStorageManager(StorageManager stMgr) {
		// The delegate must be non-null, because every method dereferences it without a check. The
		// field is private and nothing here reassigns it, so the delegate stays fixed for the life
		// of the wrapper.
		stMgr_ = stMgr;
	}

}
