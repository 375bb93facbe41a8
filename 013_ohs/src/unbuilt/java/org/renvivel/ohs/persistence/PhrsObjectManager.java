/*
 * Ties the generic object manager to Media.PHASE1_DB: the register, forget, get, delete and
 * refresh methods call the matching superclass method with that media fixed. Callers pass table
 * ids. The long forgetBusObj, getBusObjNoRecursive and refreshBusObj turn them into manager ids
 * with Config's tableToUniqueId first, while deleteBusObj passes its id unchanged. A lazily built
 * instance is kept in the inherited objMgr_ field; getObjectManager fills it and shutdown clears
 * it.
 */
package org.renvivel.ohs.persistence;

import javax.swing.event.EventListenerList;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * Object manager working on the PHASE1_DB media.
 */
public class PhrsObjectManager extends AbstractObjectManager {

  protected EventListenerList objectListeners;
  protected EventListenerList dirListeners = new EventListenerList();
  
  protected PhrsObjectManager() {
  }

  public static PhrsObjectManager getObjectManager() {
    // If objMgr_ already holds a manager of another type, the cast below throws
    // ClassCastException.
    if (objMgr_ == null) objMgr_ = new PhrsObjectManager();
    return (PhrsObjectManager)objMgr_;
  }
  
  /**
   * Forget the given object in the cache
   */
  public void forgetBusObj(BusinessObject obj, Class objType) {
    // The object's own id is passed as is, unlike the long overload, which converts a table id
    // first.
    long id = obj.getId();
    super.forgetBusObj(Media.PHASE1_DB, id, objType);
  }

  /**
   * Forget the object with the given table id in the cache
   */
  public void forgetBusObj(long id,Class objType) {
    long objMgrId=Config.getCfg().tableToUniqueId(id,objType);
    super.forgetBusObj(Media.PHASE1_DB, objMgrId, objType);
  }

  /**
   * Installs a new PhrsObjectManager as the object manager
   */
  public void startup(){
      // Installs another new instance, not the one this method is called on.
      AbstractObjectManager.setObjectManager(new PhrsObjectManager());
  }
  
  public void shutdown(){
      // After this, the next getObjectManager call builds a new instance.
      objMgr_ = null;
  }
  
  public StorableObject[] register(StorableObject[] sobjArray) throws ObjectIOException {
    return super.register(Media.PHASE1_DB, sobjArray);
  }


  public StorableObject[] registerPersistence(StorableObject[] sobjArray) throws ObjectIOException {
    return  super.registerPersistence(Media.PHASE1_DB, sobjArray);
  }

  public StorableObject register(StorableObject sobj) throws ObjectIOException {
      return super.register(Media.PHASE1_DB, sobj);
  }

  public StorableObject registerPersistence(StorableObject sobj) throws ObjectIOException {
    return super.registerPersistence(Media.PHASE1_DB, sobj);
  }

  public StorableObject getBusObjNoRecursive(long id,Class objType)
            throws ObjectNotFoundException, ObjectIOException {
        return super.getBusObjNoRecursive(Media.PHASE1_DB,Config.getCfg().tableToUniqueId(id,objType),objType);
  }
  
  
  public void deleteBusObj(long id,Class objType)
            throws ObjectNotFoundException, ObjectIOException {
      super.deleteBusObj(Media.PHASE1_DB,id,objType);
  }

  
  public BusinessObject refreshBusObj(long id,Class objType)
        throws ObjectNotFoundException, ObjectIOException {
        BusinessObject bo = super.refreshBusObj(Media.PHASE1_DB,Config.getCfg().tableToUniqueId(id,objType),objType);
        return bo;
        
    }
}
