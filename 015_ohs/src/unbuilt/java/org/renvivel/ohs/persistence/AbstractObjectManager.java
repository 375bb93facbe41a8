package org.renvivel.ohs.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.utilities.DebugUtils;

/**
* Abstract object manager.  Each subclass manages one set of persistence options.
*/
public abstract class AbstractObjectManager {
  /**
   * objMgr_ is one shared instance set through setObjectManager. restart installs storage managers
   * on it rather than on the instance being restarted, so it must be set before restart is called.
   */
  private static Category stdlog_ =
  	Category.getInstance (AbstractObjectManager.class);

	/**
	 * An id of 0 means no id has been assigned. setBusObjId allocates only for 0,
	 * disassembleReferences stores 0 for a null reference, and reassembleReferences turns 0 back
	 * into a null property.
	 */
	public static final long NO_OBJECT = 0;
  protected static final Object[] NO_ARGS = new Object[0];

  protected static AbstractObjectManager objMgr_ = null;


  protected Registry registry_;


  // Association: Media and StorageManager
  protected Hashtable mediaMgr_ = new Hashtable();


  protected EventListenerList objectListeners = new EventListenerList();


  protected AbstractObjectManager () {
    createRegistry();
  }

  public static void setObjectManager (AbstractObjectManager objMgr) {
    objMgr_ = objMgr;
  }

  /**
  * Return the storage manager registered for a medium.
  */
  public StorageManager getStorageManager (Media stgMedia) {
    // Hashtable rejects a null key, so a null medium throws NullPointerException here rather than
    // the IllegalArgumentException below.
    StorageManager stMgr = (StorageManager)mediaMgr_.get (stgMedia);
    // TODO: make sure stMgr is for the right storage media.
    if (stMgr == null)
      throw new IllegalArgumentException ("unsupported media: " + stgMedia.toString());
    return stMgr;
  }

  public void setStorageManager (Media stgMedia, StorageManager stMgr) throws ObjectIOException {
    // The manager is stored before initialise runs, so it stays registered for this medium even if
    // initialise throws. A second call with the same medium replaces the first manager.
    mediaMgr_.put (stgMedia, stMgr);
    stMgr.initialise();
  }

  protected void createRegistry () {
    registry_ = new Registry();
  }



  /**
  * Start the persistence subsystem.
  */
  public abstract void startup();

  /**
  * Shutdown the persistence subsystem.
  * Make sure all pending object changes are flushed to the back-end
  * before terminating the persistence subsystem.
  */
  public abstract void shutdown();

  /**
  * Restart the persistence subsystem.
  */
  public void restart () throws ObjectIOException {
    // Storage managers in mediaMgr_ survive the shutdown/startup cycle. The loop below hands each
    // one back and calls initialise on it again.
    shutdown();
    startup();

    for (Enumeration keys = mediaMgr_.keys(); keys.hasMoreElements();) {
      Media stgMedia = (Media)keys.nextElement();
      objMgr_.setStorageManager (stgMedia, (StorageManager)mediaMgr_.get (stgMedia));
    }
  }



	/**
	* Make an independent copy of an object, register it, and return the object.
	* The root of the object is copied, but children remain the original children.
  * Children should have their own mechanisms to spawn copies of themselves.
	*/
	public BusinessObject deepCopy (Media stgMedia, DirectoryNode parent, BusinessObject obj)
    throws ObjectIOException {
		return deepCopy (stgMedia, parent, obj, NO_OBJECT);
	}


	/**
	* Make an independent copy of an object, register it in an alternate directory,
  * and return the object.
	* The root of the object is copied, but children remain the original children.
	* Children should have their own mechanisms to spawn copies of themselves.
  * @param parentId Parent id used when allocating new ids.
	*/
	public BusinessObject deepCopy (Media stgMedia, DirectoryNode parent,
                                  BusinessObject obj, long parentId)
    throws ObjectIOException {
		BusinessObject objRet = obj.deepCopy ();

    recursiveRegister (stgMedia, parent, objRet, parentId);

		return objRet;
	}



	/**
	* Register an object and its children in the given directory
  * of the given storage medium.
	*/
	public void recursiveRegister (Media stgMedia, DirectoryNode parent, BusinessObject obj)
    throws ObjectIOException {
		recursiveRegister (stgMedia, parent, obj, NO_OBJECT);
	}


	/**
	* Register an object and its children in the given directory
  * of the given storage medium, allocating ids relative to a parent id.
	*/
	public void recursiveRegister (Media stgMedia, DirectoryNode parent, BusinessObject obj,
                                 long parentId)
    throws ObjectIOException {

		// The root gets its id first, allocated under parentId, so that children still at 0 can be
		// allocated under the root's new id. Children that already have an id keep it.
		setBusObjId (stgMedia, obj, parentId);

    // Set old id's of potential children to new parent's id
    setBusObjIdRecursive (stgMedia, obj, obj.getId());

    // Registration runs only after every id is set, because register links each object into the
    // registry under its id.
    recursiveRegisterInternal (stgMedia, parent, obj);
	}


  private void recursiveRegisterInternal (Media stgMedia, DirectoryNode parent, BusinessObject obj)
    throws ObjectIOException {
		// Children are registered before their parent, so listeners see the "added" events from
		// the bottom up.
		BusinessObject[] children = obj.getBusObjChildren();

		for (int i = 0; i < children.length; i++)
			recursiveRegisterInternal (stgMedia, parent, children[i]);
		register (stgMedia, parent, obj);
  }


  private void setBusObjIdRecursive (Media stgMedia, BusinessObject obj,
                                             long id)
    throws ObjectIOException {
		// Every descendant at any depth is allocated under the same id passed in, not under its
		// direct parent's id. The root already has an id by now, so the last step assigns nothing
		// to it.
		BusinessObject[] children = obj.getBusObjChildren();

		for (int i = 0; i < children.length; i++) {
System.out.println ("!!!!! Setting children id's"); 
			setBusObjIdRecursive (stgMedia, children[i], id);
    }

		setBusObjId (stgMedia, obj, id);
  }


  /**
  * Get the root directory on a given storage medium.
  */
  public DirectoryNode getRoot (Media stgMedia) throws ObjectIOException {
    return null;
  }

  /**
  * Create a new id of the appropriate format for the current storage medium.
  * If obj.getId() == 0, assign a new id, otherwise, do nothing.
  * The id is not registered in the RAM cache.
  * The id cannot be used to save the object immediately (this method will not
  * allocate any storage), but it can be used to refer to this object in other
  * objects.
  */
 	protected void setBusObjId (Media stgMedia, StorableObject obj, long parentId)
    throws ObjectIOException {
		// Only an unassigned id is replaced, so calling this twice, or on a loaded object, leaves
		// the id unchanged.
		if (obj.getId() == NO_OBJECT)
			obj.setId (getNewId (stgMedia, obj.getClass(), parentId));
  }


  /**
  * Return a distinct id that can be used for the given media.
  */
  protected long getNewId (Media stgMedia, Class clazz) throws ObjectIOException {
    return getNewId (stgMedia, clazz, NO_OBJECT);
  }

  protected long getNewId (Media stgMedia, Class clazz, long parentId)
    throws ObjectIOException {
    // Throws IllegalArgumentException when no storage manager was set for this medium.
    return getStorageManager (stgMedia).getNewId (clazz, parentId);
  }





  /**
  * Is an object in our registry?
  */
  public boolean isInRegistry (long id) {
    if (registry_.lookup(id) == null)
      return false;
    else
      return true;
  }

  /**
  * Associate a business object with a persistent store.
  * Registers an object with the object manager.
  * Returns a reference to the registered object.  The reference to the registered object's
  * extrinsic state within the object manager has to record enough information
  * so we can save this object to disk if requested, so it stores this info
  * such as self id, registry state, and modification state.
  */
  protected StorableObject linkBusObj (Media stgMedia, DirectoryNode dir,
                                       boolean isNew, StorableObject obj) {
    Object objExtrinsicData = null;
    StorageManager stMgr = getStorageManager (stgMedia);
    RegistryEntry regEntry = new RegistryEntry (obj, stgMedia, stMgr, dir, isNew);
    // Callers go on with the object held by the entry that registry_.add returns.
    return registry_.add (obj.getId(), regEntry).getObject();
  }


  /**
  * Look up a business object.
  */
  public RegistryEntry lookup (long boId) {
    return registry_.lookup (boId);
  }


  /**
  * Delete the object permanently from disk and from memory.
  * Object should not be used after this method is called on it.
  * Throws ObjectNotFoundException if the object is outside the scope of the session.
  */
  public void deleteBusObj (Media stgMedia, long id, Class clazz)
    throws ObjectNotFoundException, ObjectIOException {
    DirectoryNode dirOld;
    StorableObject objOld = null;
    StorageManager stMgr = getStorageManager (stgMedia);
    // Remove from objOld from memory and db
    RegistryEntry regEntry = registry_.lookup (id);
    // An object missing from the registry is still deleted. Its directory comes from the storage
    // manager, and listeners get a null object.
    if (regEntry != null) {
      dirOld = regEntry.getDirectory();
      objOld = regEntry.getObject();
    }
    else
      dirOld = stMgr.find (id, clazz);
    // Storage is deleted first. If that throws, the registry entry remains and no event fires.
    stMgr.delete (dirOld, id, clazz);
    registry_.remove (id);
    // 5: removed
    fireObjectEvent (5, stgMedia, null, dirOld, objOld, id, clazz);
  }


  /**
  * Permanently save a new object.  After its lifetime, it must also be deleted.
  * The only difference between this and put() is that it will create a file entry
  * from the object.
  */
  public StorableObject register (Media stgMedia, StorableObject obj) throws ObjectIOException {
		return register (stgMedia, getRoot (stgMedia), obj, NO_OBJECT);
	}

  /**
  * Permanently save a new persisted object to a new id.
  */
  public StorableObject register (Media stgMedia, StorableObject obj, long id)
    throws ObjectIOException {
		return register (stgMedia, getRoot (stgMedia), obj, id);
  }

  public StorableObject register (Media stgMedia, DirectoryNode dir, StorableObject obj)
    throws ObjectIOException {
		return register (stgMedia, dir, obj, NO_OBJECT);
	}


  /**
  * Permanently save a new persisted object - someone else decides on its lifetime.
  * The problem with this is that it can have cycles depending
  * on the implementation, in which case two different graph traversal
  * algorithms would be needed, depending on whether you are saving,
  * copying, storing, retrieving, or populating, etc.
  *
  * Make sure that any changes made to a business object copy or
  * populated business object are then hooked back into the copy
  * that was originally associated with the persistence subsystem.
  * Ie. The persistence subsystem should not deal with copies.
  */
  public StorableObject register (Media stgMedia, DirectoryNode dir,
                                        StorableObject obj, long id) throws ObjectIOException {

    // The id argument serves only as the parent id for a fresh id, and only when obj has none yet.
    setBusObjId (stgMedia, obj, id);
    // The owner is overwritten with the configured user name on every registration.
    if (obj instanceof BusinessObject)
      ((BusinessObject)obj).setOwnerId (Config.getCfg().getUserName());
    // The object is linked as new, so the first putBusObj writes it and later puts update it.
    StorableObject objNew = linkBusObj (stgMedia, dir, true, obj);
    // Make sure both these id's are the same when performing registration!

    // 1: added
    fireObjectEvent (1, stgMedia, null, dir, objNew, objNew.getId(), objNew.getClass());

    return objNew;
  }


  /**
  * Register a list of persisted objects.
  */
  public StorableObject[] register (Media stgMedia, StorableObject[] objs)
  throws ObjectIOException {
    Vector vec = new Vector();
    StorableObject objReg = null;

    // A null array yields an empty result. Each element is registered in the medium's root
    // directory.
    if (objs != null)
      for (int i = 0; i < objs.length; i++)
        vec.addElement (register (stgMedia, objs[i]));

    StorableObject[] objsRegd = new StorableObject[vec.size()];
    vec.copyInto (objsRegd);
    return objsRegd;
  }

  /**
  * Put a registered persisted object.
  * Throws ObjectNotFoundException if the object is not present in the RAM cache.
  */
  public void putBusObj (StorableObject obj)
    throws ObjectNotFoundException, ObjectIOException {
    RegistryEntry regEntry = registry_.lookup(obj.getId());
    if (regEntry == null)
      throw new ObjectNotFoundException ("object not in memory: " + obj.getId());
    // The content written comes from the registered instance, with nested business objects reduced
    // to their ids. obj supplies only the id and the class.
    StorageManager.UnpackedStorableObject usObj =
      disassembleReferences (regEntry.getObject());
    StorageManager stMgr = regEntry.getStorageManager();
    // Sigh, should put be smart or should someone else deal with the difference between
    // persisting a new object and committing changes to a persisted object?
    if (regEntry.isNew())
      stMgr.write (regEntry.getDirectory(), obj.getId(), obj.getClass(), usObj);
    else
      stMgr.update (regEntry.getDirectory(), obj.getId(), obj.getClass(), usObj);

    // This is reached only when write or update returned. A failed first put therefore keeps the
    // entry new, and the next put writes again.
    regEntry.setNew (false);
  }




  /**
  * Put a registered persisted object.
  * This putBusObj does not recursively put the object's non-persisted members.
  * Client must inform manager to put the object.
  * Throws ObjectNotFoundException if the object is not present in the RAM cache.
  */
  public void putBusObjNoRecursive (StorableObject obj)
    throws ObjectNotFoundException, ObjectIOException {
stdlog_.debug ("putBusObjNoRecursive");
    RegistryEntry regEntry = registry_.lookup(obj.getId());
    // No nested object ids are added here, unlike in putBusObj.
    StorageManager.UnpackedStorableObject usObj =
      new StorageManager.UnpackedStorableObject (obj);

    if (regEntry == null)
      throw new ObjectNotFoundException ("object not in memory: " + obj.getId());

    StorageManager stMgr = regEntry.getStorageManager();
    // Sigh, should put be smart or should someone else deal with the difference between
    // persisting a new object and committing changes to a persisted object?
    if (regEntry.isNew())
      stMgr.write (regEntry.getDirectory(), obj.getId(), obj.getClass(), usObj);
    else
      stMgr.update (regEntry.getDirectory(), obj.getId(), obj.getClass(), usObj);

    regEntry.setNew (false);
  }



  /**
  * Remove an object from the registry.
  * If the object is a copy with intentions to commit it back to the original,
  * it should be saved/put before the copy is removed.
  */
  public void forgetBusObj (Media stgMedia, long id, Class clazz) {
    DirectoryNode dirRemoved;
    StorableObject objRemoved;
    RegistryEntry regEntry = registry_.lookup (id);
    // Unknown ids are ignored. Storage is never touched; only the in-memory entry and the
    // listeners are affected.
    if (regEntry == null)
      return;
    dirRemoved = regEntry.getDirectory();
    objRemoved = regEntry.getObject();
    registry_.remove (id);
    // 6: removed from registry
    fireObjectEvent (6, stgMedia, null, dirRemoved, objRemoved,
              id, clazz);
  }


	/**
	* To be used by persistence facility for scheduled refresh of long-running applications.
  * Like deleting a copy and commiting changes to original.
	*/
	public void refreshBusObj (Media stgMedia, long id, Class clazz)
		throws ObjectNotFoundException, ObjectIOException {
    // Only business objects can be refreshed, since simpleProperties and copyProperties are
    // BusinessObject methods.
    if (!BusinessObject.class.isAssignableFrom(clazz))
      throw new ObjectIOException ("refreshBusObj: cannot refresh " +
                                   "this type of object: " + clazz.getName());
    // An object that was never loaded has no cached instance, so nothing is read.
    if (!isInRegistry (id))
    	return;
    StorageManager stMgr = getStorageManager (stgMedia);

    DirectoryNode dirOld = stMgr.find (id, clazz);
    // The fresh copy is read without being linked. copyProperties is called on it with the cached
    // instance from getBusObj as argument, so callers keep holding the same instance.
    BusinessObject objNew = (BusinessObject)stMgr.read (dirOld, id, clazz).getObject();
    BusinessObject obj = (BusinessObject)getBusObj (stgMedia, id, clazz);

    try {
      objNew.copyProperties (objNew.simpleProperties(), obj);
    }
    catch (NoSuchMethodException exc) {
      throw new ObjectIOException ("refreshBusObj: NoSuchMethod: " +
                                   exc.getMessage());
    }
    catch (InvocationTargetException exc) {
      throw new ObjectIOException ("refreshBusObj: InvocationTargetException:" +
                                          exc.getTargetException().getMessage());
    }
    catch (IllegalAccessException exc) {
      throw new ObjectIOException ("refreshBusObj: IllegalAccess: " +
                                   exc.getMessage());
    }
	}



  /**
  * Get a persisted object from persistent media based on a valid id.
  * No business object is ever loaded twice.  The object is registered
  * with the RAM cache when it needs to be populated.
  * Throws ObjectNotFoundException if the object has not been registered.
  */
  public StorableObject getBusObjNoRecursive (Media stgMedia, long id, Class clazz)
    throws ObjectNotFoundException, ObjectIOException {
stdlog_.debug ("getBusObjNoRecursive");
    DirectoryNode dir;
    StorableObject obj;
    RegistryEntry pntReg = registry_.lookup (id);
stdlog_.debug ("id " + id);
    // Returning the registered instance keeps one in-memory object per id.
    if (pntReg != null)
      return pntReg.getObject(); // be the same object!

    StorageManager stMgr = getStorageManager (stgMedia);
    dir = stMgr.find (id, clazz);
    StorageManager.UnpackedStorableObject usObj = stMgr.read (dir, id, clazz);
    // A null read is logged with a stack trace and returned as null, with no registration and no
    // event.
    if (usObj == null) {
      DebugUtils.stackTrace ("SHOULDN'T HAPPEN");
      return null;
    }
    obj = usObj.getObject();
    // reassembleReferences is not called here, so business-object properties keep whatever the
    // storage read left in them.
    linkBusObj (stgMedia, dir, false, obj);
stdlog_.debug ("linkBusObj");

    // 2: selected
    fireObjectEvent (2, stgMedia, null, dir, obj, obj.getId(), obj.getClass());

    return obj;
  }



  /**
  * Get a persisted object from persistent media based on an id.
  * No business object is ever loaded twice.  The object is registered
  * with the RAM cache when it needs to be populated.
  * Throws ObjectNotFoundException if the object has not been registered.
  */
  public StorableObject getBusObj (Media stgMedia, long id, Class clazz)
    throws ObjectNotFoundException, ObjectIOException {
    DirectoryNode dir;
    StorableObject obj;
    RegistryEntry pntReg = registry_.lookup (id);

    if (pntReg != null)
      return pntReg.getObject(); // be the same object!

    StorageManager stMgr = getStorageManager (stgMedia);
    dir = stMgr.find (id, clazz);
    StorageManager.UnpackedStorableObject usObj = stMgr.read (dir, id, clazz);
    if (usObj == null) {
      DebugUtils.stackTrace ("SHOULDN'T HAPPEN");
      return null;
    }
    obj = usObj.getObject();

    // This object is linked before its references are resolved, so a nested object that refers
    // back to this id takes it from the registry rather than reading it from storage again.
    linkBusObj (stgMedia, dir, false, obj);

    // Only objects that aren't already loaded get their references populated.
    reassembleReferences (stgMedia, usObj);
    // 2: selected
    fireObjectEvent (2, stgMedia, null, dir, obj, obj.getId(), obj.getClass());

    return obj;
  }


  /**
  * Populate fields of an object without loading child fields.
  * Allows a loosely coupled data model with which an object can stand alone.
  * Perhaps for lite objects, there can be a 'fetch' method?
  */

  protected void reassembleReferences (Media stgMedia, StorageManager.UnpackedStorableObject usObj)
    throws ObjectIOException, ObjectNotFoundException {
    StorableObject obj = usObj.getObject();
    long id;
    Enumeration props = usObj.getProperties();
    // -1 means there is nothing to restore. For business objects, the stored modification date is
    // set again after the setters below run, so it ends up as it was read.
    long lastModifiedDate = -1;

    if (obj instanceof BusinessObject)
      lastModifiedDate = ((BusinessObject)obj).getLastModifiedDate();
    // TODO: reassociate fields with external extrinsic state.

    // g=getProperty, s=setProperty
    // Using set/get would screw up associations on implicit set's
    // Correct get/set method associations should be used to avoid
    // funny associations like: Orignal method, internal update method
    while (props.hasMoreElements()) {
      String propName = (String)props.nextElement();
      // For example, property "ObservingRun" uses getObservingRun and
      // setObservingRun(ObservingRun). A nested id of 0 calls the setter with null.
      id = usObj.getNestedObjId (propName);
      StorableObject propVal = null;

      try {
        Class thisClass = obj.getClass();
        Method mG = thisClass.getMethod ("get" + propName);
        Method mS = thisClass.getMethod ("set" + propName,
                                         new Class[] { mG.getReturnType() });

        if (id != NO_OBJECT) {
          Class propClass = mG.getReturnType();
          // Observing runs referenced from phase 2 live in the phase 1 store
          Media propMedia = stgMedia;
          if (propClass == ObservingRun.class && stgMedia.equals(Media.PHASE2_DB))
            propMedia = Media.PHASE1_DB;

          propVal = (StorableObject)getBusObj (propMedia, id, propClass);
        }
        // TODO: put a backpointer back to us.
        mS.invoke (obj, new Object[] { propVal } );
      }
      catch (IllegalAccessException exc) {
        // Access and invocation failures are only printed. That property is left unset and the
        // loop moves on.
        exc.printStackTrace();
      }
      catch (InvocationTargetException exc) {
        System.out.println ("\nInvocationTargetException: " + exc);
        exc.getTargetException().printStackTrace();
      }
      catch (NoSuchMethodException exc) {
        exc.printStackTrace();
        // A stored property name with no matching getter/setter pair aborts the whole load.
        throw new IllegalArgumentException ("corrupt data: " + propName);
      }
    }
    if (lastModifiedDate >= 0)
      ((BusinessObject)obj).setLastModifiedDate (lastModifiedDate);
  }


  /**
  * Populate ids of persistent properties from an in-memory object.
  * Allows a loosely coupled data model with which an iobject can stand
  * alone.  For lite objects, there can be a 'fetch' method.
  */

  protected StorageManager.UnpackedStorableObject disassembleReferences (StorableObject obj) throws ObjectIOException {
    Method[] methList;
    Method mG;
    StorageManager.UnpackedStorableObject usObj =
      new StorageManager.UnpackedStorableObject (obj);


    try {
      // What was I thinking using reflection for this???
      // Why not hide getExtrinsicState in StorableObject?
      //
      // g=getProperty, s=setProperty
      // Using set/get would screw up associations on implicit set's
      // Correct get/set method associations should be used to avoid
      // funny associations like: Orignal method, internal update method
      methList = obj.getClass().getMethods();
      Class businessObjectClass = BusinessObject.class;
      for (int i = 0; i < methList.length; i++) {
        mG = methList[i];
        Class propClass = mG.getReturnType();
        String methName = mG.getName();
        // If this is a business object...
        if (methName.startsWith("get")
            && businessObjectClass.isAssignableFrom(propClass)
            && mG.getParameterTypes().length == 0) {

          // The getter is actually invoked, so any side effect in it runs on every put.
          BusinessObject propVal = (BusinessObject)mG.invoke (obj, NO_ARGS);
          usObj.addNestedObjId (mG.getName().substring(3),
                                  (propVal == null) ? NO_OBJECT : propVal.getId());
        }
      }
    }
    catch (IllegalAccessException exc) {
      // A reflection failure fails the store instead of returning a partly filled result.
      throw new ObjectIOException ("disassembleReferences: IllegalAccess: " + exc.getMessage());
    }
    catch (InvocationTargetException exc) {
      throw new ObjectIOException ("disassembleReferences: InvocationTargetException:" + (exc.getTargetException()).getMessage());
    }
    return usObj;
  }



  /**
  * Returns summaries of the persisted objects in a directory
  * on a given type of media for browsing.
  */
  public Summary[] listObjects (Media stgMedia, DirectoryNode dir) throws ObjectIOException {
    return getStorageManager (stgMedia).listObjects (dir);
  }


  /**
  * Add a listener (similar to backpointer) for objects affected by CRUD operation
  * events.
  */
  public void addObjectListener (ObjectListener l) {
    // EventListenerList ignores a null listener. Adding the same listener twice makes it notified
    // twice.
    objectListeners.add (ObjectListener.class, l);
  }

  public void removeObjectListener (ObjectListener l) {
    objectListeners.remove (ObjectListener.class, l);
  }

  /**
  * Notify listeners. Types: 1 added, 2 selected, 3 moved, 5 removed,
  * 6 removed from registry.
  */
  protected void fireObjectEvent (int type, Media stgMedia, DirectoryNode dirOld, DirectoryNode dirNew,
                                  StorableObject objOld, long id, Class clazz) {
    // dirOld is null from every caller in this class.
    ObjectEvent objectEvent = new ObjectEvent (type, stgMedia, dirOld, dirNew,
                                               objOld, id, clazz);

		// Guaranteed to return a non-null array
    Object[] listeners = objectListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// Entries come in pairs, class first and then listener. With two listeners the array
			// has length 4, and i visits 2 and then 0.
			Object thisListener = listeners[i+1];
			if (listeners[i] == ObjectListener.class) {
        // Types 1 and 2 both reach objectAdded. Any other type notifies nobody.
        if (type == 2 || type == 1)
          ((ObjectListener)thisListener).objectAdded (objectEvent);
        else if (type == 3)
          ((ObjectListener)thisListener).objectMoved (objectEvent);
        else if (type == 5)
          ((ObjectListener)thisListener).objectRemoved (objectEvent);
        else if (type == 6)
          ((ObjectListener)thisListener).objectRemovedFromRegistry (objectEvent);
      }
    }
  }


}
