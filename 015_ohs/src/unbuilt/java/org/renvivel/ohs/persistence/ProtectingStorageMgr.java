/*
 * Guards another StorageManager: calls that read or change stored objects and directories reach it
 * only after ensureAuthenticated passes, and otherwise fail with ObjectAuthorisationException.
 * Setup and identity calls (user id, root, media, initialise, template signature checks, login)
 * are forwarded unchecked. The single authenticated_ flag is the shared state: loginUser sets it
 * from the wrapped manager's answer and setUserId clears it, so a caller must log in again after
 * every user change.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
*  This class is a proxy for a Storage Manager object that requires a successful
*  login before forwarding most calls.
*/
public class ProtectingStorageMgr implements StorageManager {

  private StorageManager  stMgr_;
  /**
   * Starts false, so every guarded call fails until loginUser succeeds.
   */
  private boolean authenticated_ = false;

  public ProtectingStorageMgr(StorageManager stMgr) {
        stMgr_ = stMgr;
  }

  public void setUserId(int userId) throws ObjectIOException {
     // Cleared before forwarding, so a login made for the previous user cannot carry over, even if
     // the forwarded call then throws.
     authenticated_ = false;
     stMgr_.setUserId(userId);
  }

  public int getUserId() {
     return stMgr_.getUserId();
  }

  public DirectoryNode getRoot() throws ObjectIOException {
     // Not guarded, so the root directory is reachable before login.
     return stMgr_.getRoot();
  }
  /**
  *  Verification should be allowed for all.
  */
  public String[] verifyTemplateSignatures(TemplateVersionInfo[] tvis) throws ObjectIOException {
      return stMgr_.verifyTemplateSignatures(tvis);
  }

  public Media getMedia() {
    return stMgr_.getMedia();
  }

  public long getNewId(Class busObjClass,long objectId) throws ObjectIOException {
    // Unlike the other identity calls, issuing new ids requires a login.
    ensureAuthenticated();
    return stMgr_.getNewId(busObjClass,objectId);
  }

  public void initialise() throws ObjectIOException {
      stMgr_.initialise();
  }


  public boolean loginUser(String userName) throws ObjectIOException {
     // The flag takes the wrapped result directly, so a failed login also revokes an earlier
     // successful one.
     authenticated_ = stMgr_.loginUser(userName);
     return authenticated_;
  }

 //----------------------Forwarding calls---------------------------------------------------

  public DirectoryNode find(long biid,Class busObjClass) throws ObjectNotFoundException, ObjectIOException {
    // Each forwarding method checks first, so the wrapped manager never sees a guarded call while
    // not logged in.
    ensureAuthenticated();
    return stMgr_.find(biid,busObjClass);
  }
  public UnpackedStorableObject read(DirectoryNode dir, long biid, Class busObjClass) throws ObjectNotFoundException, ObjectIOException {
     ensureAuthenticated();
    return stMgr_.read(dir,biid,busObjClass);
  }

  public void write(DirectoryNode dir, long biid, Class busObjClass,UnpackedStorableObject uso) throws ObjectIOException {
    ensureAuthenticated();
    stMgr_.write(dir,biid,busObjClass,uso);
  }

   public void multiStore(MultiObjSpec[] multiObjSpecs) throws ObjectIOException {
      ensureAuthenticated();
      stMgr_.multiStore(multiObjSpecs);

   }

   public void update(DirectoryNode dir, long biid, Class busObjClass, UnpackedStorableObject uso) throws ObjectIOException {
      ensureAuthenticated();
      stMgr_.update(dir,biid,busObjClass,uso);
    }


  public void delete(DirectoryNode dir, long biid,Class busObjClass) throws ObjectIOException {
    ensureAuthenticated();
    stMgr_.delete(dir,biid,busObjClass);
  }

  public void move(long biid,Class busObjClass, DirectoryNode fromDir, DirectoryNode toDir) throws ObjectNotFoundException, ObjectIOException {
    ensureAuthenticated();
    stMgr_.move(biid,busObjClass,fromDir,toDir);
  }

  public boolean createDirectory(DirectoryNode dir, long ownerBiid) throws ObjectIOException {
    ensureAuthenticated();
     return  stMgr_.createDirectory(dir,ownerBiid);
  }

  public boolean moveDirectory(DirectoryNode fromDir, DirectoryNode toDir) throws ObjectIOException, ObjectNotFoundException {
      ensureAuthenticated();
      return stMgr_.moveDirectory(fromDir,toDir);
  }


  public boolean deleteDirectory(DirectoryNode dir) throws ObjectIOException {
    ensureAuthenticated();
    return stMgr_.deleteDirectory(dir);
  }

  public Summary[] listObjects(DirectoryNode dir) throws ObjectIOException {
    ensureAuthenticated();
    return stMgr_.listObjects(dir);
 }


 public void checkIn(MultiObjSpec[] comps) throws ObjectIOException {
    ensureAuthenticated();
    stMgr_.checkIn(comps);
 }


 public void checkOut(IdType[] comps)  throws ObjectNotFoundException, ObjectIOException {
    ensureAuthenticated();
    stMgr_.checkOut(comps);
 }
 //----------------------Forwarding calls end---------------------------------------------------



   protected void ensureAuthenticated() throws ObjectAuthorisationException {
      // The exception carries the wrapped manager's media, so a handler can tell which store
      // refused the call.
      if (!authenticated_)
           throw new ObjectAuthorisationException(stMgr_.getMedia(),"Authentication failed");
  }

}
