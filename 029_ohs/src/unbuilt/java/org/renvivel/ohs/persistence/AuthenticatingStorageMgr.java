package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Storage manager wrapper that automatically reauthenticates users when
 * they attempt to perform unauthorised actions.
 */
public class AuthenticatingStorageMgr implements StorageManager {
	
	//......................................Fields..............................................
	//
	/**
	 * Wrapped storage manager.
	 */
	private StorageManager stMgr_;
	//
	//
	//..........................................................................................
	/**
	 * Sets user id.
	 */
	public void setUserId(int userId) throws ObjectIOException{
		// Passed straight through, outside the reauthentication loop, so any failure reaches the
		// caller directly.
		stMgr_.setUserId(userId);
	}
	//
	//.........................................................................................................
	/**
	 * Returns user id.
	 */
	public int getUserId(){
		return stMgr_.getUserId();
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager.
	 */	
	public DirectoryNode getRoot()
	throws ObjectIOException{

		// Not wrapped in the reauthentication loop, unlike the object operations below.
		return stMgr_.getRoot();
	}
	//
	//.........................................................................................................
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] templates)
	throws ObjectIOException{

		// Not wrapped in the reauthentication loop; any failure reaches the caller directly.
		return stMgr_.verifyTemplateSignatures(templates);
	}
	//
	//...........................................................................................................
	public byte[] downloadInstrumentPackage(String instrument, float instrumentVersion)
	throws ObjectIOException{

		// Retries until the wrapped call succeeds. Each ObjectAuthorisationException triggers
		// authenticateUser, and then the same call is repeated with unchanged arguments. The loop
		// ends only by returning, by another exception from the call, or by an ObjectIOException
		// from authenticateUser.
		while(true){
			try{
				return stMgr_.downloadInstrumentPackage(instrument, instrumentVersion);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//..........................................................................................................................
	/**
	 * Delegates this method to wrapped storage manager.
	 */	
	public FindingChart[] populateFindingCharts(long id)
	throws ObjectIOException{
		// Not wrapped in the reauthentication loop, so any failure reaches the caller directly.
		return stMgr_.populateFindingCharts(id);
	}
	//
	//.........................................................................................................
	/**
	 * Returns wrapped storage manager's media.
	 */
	public Media getMedia(){
		// authenticateUser passes this media to askForAuthentication, so the prompt concerns the
		// wrapped manager's media.
		return stMgr_.getMedia();
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public long getNewId(Class objectClass, long beId)
	throws ObjectIOException{

		// Same retry loop as downloadInstrumentPackage: after reauthentication a new id is
		// requested again from the start.
		while(true){
			try{
				return stMgr_.getNewId(objectClass, beId);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager.
	 */	
	public void initialise() throws ObjectIOException {
		// Not wrapped in the reauthentication loop.
		stMgr_.initialise();
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public boolean loginUser(String userId) 
	throws ObjectIOException {

		// A user who keeps failing authorisation is prompted again on every pass. Only an
		// exception escapes the loop.
		while(true){
			try{
				return stMgr_.loginUser(userId);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public DirectoryNode find(long id, Class objectClass)
	throws ObjectNotFoundException, ObjectIOException {
		
		while(true){
			try{
				// Retried with the same id and class after each reauthentication.
				return stMgr_.find(id, objectClass);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public UnpackedStorableObject read(DirectoryNode location, long id, Class objectClass) 
	throws ObjectNotFoundException, ObjectIOException {
		
		while(true){
			try{
				// Retried with the same location, id and class after each reauthentication.
				return stMgr_.read(location, id, objectClass);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void write(DirectoryNode location, long id, Class objectClass, UnpackedStorableObject uso) 
	throws ObjectIOException {
		
		while(true){
			try{
				stMgr_.write(location, id, objectClass, uso);
				// This break is required because the method returns nothing. Without it a
				// successful write would be repeated forever.
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void multiStore(MultiObjSpec[] multiObjInfo) throws ObjectIOException{
		while(true){
			try{
				// The whole array is sent again after reauthentication, not only the part that
				// failed.
				stMgr_.multiStore(multiObjInfo);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void update(DirectoryNode location, long id, Class objectClass, UnpackedStorableObject uso) 
	throws ObjectIOException {
		
		while(true){
			try{
				// Same loop as write: the break after success is what ends it.
				stMgr_.update(location, id, objectClass, uso);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void delete(DirectoryNode location, long id, Class objectClass) 
	throws ObjectIOException {
		
		while(true){
			try{
				// Retried in full after reauthentication; the break ends the loop on success.
				stMgr_.delete(location, id, objectClass);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}

	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void move(long id, Class objectClass, DirectoryNode source, DirectoryNode destination) 
	throws ObjectNotFoundException, ObjectIOException {
		
		while(true){
			try{
				// Retried with the same source and destination after each reauthentication.
				stMgr_.move(id, objectClass, source, destination);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public boolean createDirectory(DirectoryNode newDirectory, long beId)
	throws ObjectIOException {
		
		while(true){
			try{
				return stMgr_.createDirectory(newDirectory, beId);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public boolean moveDirectory(DirectoryNode from, DirectoryNode to) 
	throws ObjectIOException, ObjectNotFoundException {
		
		while(true){
			try{
				return stMgr_.moveDirectory(from, to);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public boolean deleteDirectory(DirectoryNode directory) 
	throws ObjectIOException {
		
		while(true){
			try{
				return stMgr_.deleteDirectory(directory);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public Summary[] listObjects(DirectoryNode location) 
	throws ObjectIOException {
		
		while(true){
			try{
				return stMgr_.listObjects(location);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	public boolean verifyObject(MultiObjSpec[] multiObjInfo)
	throws ObjectIOException{
		
		while(true){
			try{
				return stMgr_.verifyObject(multiObjInfo);
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	public void checkIn(MultiObjSpec[] multiObjInfo)
	throws ObjectIOException{
		
		while(true){
			try{
				// The whole array is sent again after reauthentication.
				stMgr_.checkIn(multiObjInfo);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Delegates this method to wrapped storage manager and if calls fail, implies that user has
	 * attempted unauthorised actions, and assumes responsibility for getting a new password.
	 */	
	public void checkOut(IdType[] idString) throws ObjectNotFoundException, ObjectIOException {
		while(true){
			try{
				// Retried with the same ids after each reauthentication.
				stMgr_.checkOut(idString);
				break;
			}catch(ObjectAuthorisationException e){
				authenticateUser(e);
			}
		}
	}
	//
	//.........................................................................................................
	/**
	 * Asks user to (re)authenticate.
	 */
	protected void authenticateUser(Exception e) throws ObjectIOException {
		// The exception argument is not used. Any ObjectIOException thrown here propagates out of
		// the calling retry loop and ends it. Subclasses can override this to change how the user
		// is asked.
		Config.getCfg().askForAuthentication(stMgr_.getMedia());
	}
	//
	//.........................................................................................................
	public AuthenticatingStorageMgr(StorageManager stMgr){
		// No null check. With a null manager, every delegated call fails with a
		// NullPointerException.
		stMgr_ = stMgr;
	}
}
