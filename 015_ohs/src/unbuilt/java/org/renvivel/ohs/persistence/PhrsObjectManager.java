/*
 * Object manager bound to Media.PHASE1_DB: each public call forwards to the AbstractObjectManager
 * method of the same name with that media filled in. getObjectManager lazily creates the shared
 * instance in objMgr_. shutdown clears it, so the next getObjectManager call builds a fresh one.
 */
package org.renvivel.ohs.persistence;

import javax.swing.event.EventListenerList;

import org.renvivel.ohs.dfs.StorableObject;

public class PhrsObjectManager extends AbstractObjectManager {
    protected EventListenerList objectListeners;

  protected PhrsObjectManager() {

  }
  protected EventListenerList dirListeners = new EventListenerList();
    public static PhrsObjectManager getObjectManager() {
        if (objMgr_ == null) {
            objMgr_ = new PhrsObjectManager();
    }

    return (PhrsObjectManager) objMgr_;
  }



  public void forgetBusObj(long busObjId, Class busObjClass) {
    super.forgetBusObj(Media.PHASE1_DB, busObjId, busObjClass);
  }


  public void startup() {
    // Installs a new instance through the superclass setter rather than registering this one.
    AbstractObjectManager.setObjectManager(new PhrsObjectManager());
  }

  public void shutdown() {
    objMgr_ = null;
  }



  public StorableObject[]  register(StorableObject[] sobjArray) throws ObjectIOException {
     return super.register(Media.PHASE1_DB,sobjArray);
  }

  public StorableObject register(StorableObject sobj) throws ObjectIOException {
    return super.register(Media.PHASE1_DB,sobj);
  }



  public StorableObject getBusObjNoRecursive(long busObjId, Class busObjClass) throws ObjectNotFoundException, ObjectIOException{
    long uniqueId;
    // Only this lookup maps the table id to a unique id through Config before forwarding;
    // forgetBusObj and deleteBusObj pass the id unchanged.
    uniqueId = Config.getCfg().tableToUniqueId(busObjId,busObjClass);
    return super.getBusObjNoRecursive(Media.PHASE1_DB,uniqueId,busObjClass);
  }

  public void deleteBusObj(long busObjId, Class busObjClass) throws ObjectNotFoundException, ObjectIOException {
     super.deleteBusObj(Media.PHASE1_DB,busObjId,busObjClass);
  }

}
