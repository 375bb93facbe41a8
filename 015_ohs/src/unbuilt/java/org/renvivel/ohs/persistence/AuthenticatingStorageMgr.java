/*
 * Wraps another StorageManager and forwards every call to it, so it can stand in wherever a
 * storage manager is expected. getNewId, loginUser, find, read, write, multiStore, update, delete,
 * move, the three directory operations, listObjects, checkIn and checkOut each run inside an
 * endless loop. When the wrapped manager throws ObjectAuthorisationException, authenticateUser
 * asks the shared Config to request authentication for the wrapped manager's medium, and the same
 * call is then reissued with the same arguments. setUserId, getUserId, getRoot,
 * verifyTemplateSignatures, getMedia and initialise are forwarded once, with no retry.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
* Storage manager wrapper that asks for authentication and retries
* whenever the wrapped manager reports an authorisation failure.
*/
public class AuthenticatingStorageMgr implements StorageManager {
  /**
   * The single delegate for all operations; its medium also decides which store authentication is
   * requested for, so it must be set before any call.
   */
  private StorageManager stMgr_;


  public AuthenticatingStorageMgr (StorageManager stMgr) {
    stMgr_ = stMgr;
  }


  /**
  * Set the user id for authorisation purposes.
  */
  public void setUserId (int userId) throws ObjectIOException {
    stMgr_.setUserId (userId);
  }


  /**
  * Return the current authorised user id.
  */
  public int getUserId () {
    return stMgr_.getUserId();
  }


  /**
  * Get the root directory for the storage medium.
  */
  public DirectoryNode getRoot () throws ObjectIOException {
    return stMgr_.getRoot();
  }


  /**
  * Verify template signatures through the wrapped storage manager.
  */
  public String[] verifyTemplateSignatures (TemplateVersionInfo[] signatures) throws ObjectIOException {
    return stMgr_.verifyTemplateSignatures (signatures);
  }


  public Media getMedia () {
    return stMgr_.getMedia();
  }


  public long getNewId (Class clazz, long parentId) throws ObjectIOException {
    // There is no retry limit: the loop is left only by returning a result or by an exception that
    // is not ObjectAuthorisationException, so if authentication keeps failing the caller stays
    // here.
    while (true) {
      try {
        return stMgr_.getNewId (clazz, parentId);
      }
      catch (ObjectAuthorisationException exc) {
        // After the prompt, control falls back to the top of the loop and getNewId is asked again
        // with the same clazz and parentId.
        authenticateUser (exc);
      }
    }
  }

  public void initialise () throws ObjectIOException {
    stMgr_.initialise();
  }


  public boolean loginUser (String userName) throws ObjectIOException {
    while (true) {
      try {
        // A successful call returns whatever boolean the wrapped manager gives, so a false result
        // is passed on as is and is not retried.
        return stMgr_.loginUser (userName);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public DirectoryNode find (long id, Class clazz)
    throws ObjectNotFoundException, ObjectIOException {
    while (true) {
      try {
        return stMgr_.find (id, clazz);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public StorageManager.UnpackedStorableObject read (DirectoryNode dir, long id, Class clazz)
  throws ObjectNotFoundException, ObjectIOException {
    while (true) {
      try {
        return stMgr_.read (dir, id, clazz);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public void write (DirectoryNode dir, long id, Class clazz,
                    StorageManager.UnpackedStorableObject obj)
  throws ObjectIOException {
    while (true) {
      try {
        stMgr_.write (dir, id, clazz, obj);
        // write has no result, so this return is what ends the loop; without it a successful write
        // would be repeated forever.
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  /**
  * Store an array of unpacked objects in a single operation.
  */
  public void multiStore (StorageManager.MultiObjSpec[] objs) throws ObjectIOException {
    while (true) {
      try {
        // On retry the whole array is sent again, so the wrapped manager sees the full batch a
        // second time, not only the part that was pending when authorisation failed.
        stMgr_.multiStore (objs);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  /**
  * Object must already exist.
  */
  public void update (DirectoryNode dir, long id, Class clazz,
                      StorageManager.UnpackedStorableObject obj)
  throws ObjectIOException {
    while (true) {
      try {
        stMgr_.update (dir, id, clazz, obj);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public void delete (DirectoryNode dir, long id, Class clazz) throws ObjectIOException {
    while (true) {
      try {
        stMgr_.delete (dir, id, clazz);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public void move (long id, Class clazz, DirectoryNode dirFrom, DirectoryNode dirTo)
  throws ObjectNotFoundException, ObjectIOException {
    while (true) {
      try {
        // move is retried with the same source and target directories, so a move counts as
        // complete only once a call finishes without an authorisation failure.
        stMgr_.move (id, clazz, dirFrom, dirTo);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public boolean createDirectory (DirectoryNode dirParent, long id) throws ObjectIOException {
    while (true) {
      try {
        return stMgr_.createDirectory (dirParent, id);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public boolean moveDirectory (DirectoryNode dirFrom, DirectoryNode dirTo)
    throws ObjectIOException, ObjectNotFoundException {
    while (true) {
      try {
        return stMgr_.moveDirectory (dirFrom, dirTo);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public boolean deleteDirectory (DirectoryNode dir) throws ObjectIOException {
    while (true) {
      try {
        return stMgr_.deleteDirectory (dir);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public Summary[] listObjects (DirectoryNode dir) throws ObjectIOException {
    while (true) {
      try {
        return stMgr_.listObjects (dir);
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  public void checkIn (StorageManager.MultiObjSpec[] objs) throws ObjectIOException {
    while (true) {
      try {
        stMgr_.checkIn (objs);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  /**
  * Check out a number of objects based on an array of ids and types.
  */
  public void checkOut (StorageManager.IdType[] objs)
    throws ObjectNotFoundException, ObjectIOException {
    while (true) {
      try {
        stMgr_.checkOut (objs);
        return;
      }
      catch (ObjectAuthorisationException exc) {
        authenticateUser (exc);
      }
    }
  }


  /**
   * Shared by every retry loop; it is called after each authorisation failure, before the failed
   * call is tried again.
   */
  protected void authenticateUser (Exception exc) throws ObjectIOException {
    Config cfg = Config.getCfg();
    // Only the wrapped manager's medium is passed; the caught exception is not examined, and
    // Config.getCfg() is fetched again on each failure rather than kept in a field.
    cfg.askForAuthentication (stMgr_.getMedia());
  }

}
