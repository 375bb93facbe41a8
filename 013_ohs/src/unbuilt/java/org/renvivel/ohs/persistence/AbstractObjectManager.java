package org.renvivel.ohs.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;

/**
 * The top level class for managing business object.  It defines the framework for an implementation 
 * of an ObjectManager, including the public methods that a client can call 
 * to register, save and retrieve objects from the persistent storage.
 */
public abstract class AbstractObjectManager {
  // LOGGING
  private static Logger stdlog_ = Logger.getLogger(AbstractObjectManager.abstractObjectManagerClass == null ? (abstractObjectManagerClass = classForName("org.renvivel.ohs.persistence.AbstractObjectManager")) : AbstractObjectManager.abstractObjectManagerClass);
	
	
  /** identifier for no object */
  public static final long NO_OBJECT = 0L;

  /** empty argument list for reflective calls of parameterless methods. */
  protected final static Object[] NO_ARGS = new Object[] {};

  //The static object manager instance
  protected static AbstractObjectManager objMgr_ = null;

  /** key: Media; value: StorageManager. */
  protected Hashtable mediaMgr_;

  /** all the storage objects currently in memory. */
  protected Registry registry_;

  protected EventListenerList objectListeners;

  protected AbstractObjectManager() {
    // Create the lists to hold the main values
    mediaMgr_ = new Hashtable();
    objectListeners = new EventListenerList();
    // createRegistry is overridable and runs during construction, before any subclass fields are
    // initialised.
    createRegistry();
  }

  public static void setObjectManager(AbstractObjectManager objMgr) {
    objMgr_ = objMgr;
  }

  /**
   * for a given media type (EXTERNAL, DATABASE ...) get the StorageManager that
   *	deals with it
   * @param	device	the type of media device to be stored on and retrieved from
   * @return	the StorageManager of the requested type
   */
  public StorageManager getStorageManager(final Media device) {
    StorageManager stMgr = (StorageManager) mediaMgr_.get(device);
    // A null device fails in Hashtable.get with a NullPointerException before this check.
    if (stMgr == null)
      throw new IllegalArgumentException("unsupported media: "+device.toString());
    return stMgr;
  }

  /**
   * for a given media type (EXTERNAL, DATABASE ...) set the StorageManager that
   *	deals with it, and initialise it
   * @param	device	the type of media device to be stored on and retrieved from
   * @param	stMgr	the StorageManager for that media
   */
  public void setStorageManager(Media device, StorageManager stMgr) 
    throws ObjectIOException {
    // The manager is mapped before initialise(). If initialise() throws, it stays mapped. Any
    // previous manager for this device is replaced.
    mediaMgr_.put(device, stMgr);
    stMgr.initialise();
  }

  /** overridable for subclasses with subclassed Registry * */
  protected void createRegistry() {
    registry_ = new Registry();
  }

  /**
   * do anything a concrete subclass of AbstractObjectManager needs to be created
   * Like get a database connection.
   */
  public abstract void startup();

  /**
   * do anything a concrete subclass of AbstractObjectManager needs to be shut down
   */
  public abstract void shutdown();

  /**
   * restart the object manager and re-initialise its storage managers
   */
  public void restart() 
    throws ObjectIOException {
    shutdown();
    startup();
    // reinit media managers
    Enumeration enumeration = mediaMgr_.keys();
    while (enumeration.hasMoreElements()) {
      // Get the next element
      Media device = (Media)enumeration.nextElement();
      // Each storage manager is handed back through setStorageManager on the static instance,
      // which calls initialise() again. This runs only after shutdown() and startup(), so the
      // managers initialise against the restarted state.
      objMgr_.setStorageManager(device, (StorageManager)mediaMgr_.get(device));
    } 
  } 

  /**
   * get a new BusinessObject, which is a deep copy of one which exists already,
   *	registered in the given directory
   * @param	dir	the directory to register the copy under
   * @return	the new copy of the old object
   */
  public BusinessObject deepCopy(Media device, DirectoryNode dir, BusinessObject bo)
    throws ObjectIOException {
    return deepCopy(device, dir, bo, NO_OBJECT);
  }
  /**
   * get a new BusinessObject, which is a deep copy of one which exists already,
   *	registered in the given directory
   * @param	dir	the directory to register the copy under
   * @return	the new copy of the old object
   */
  public BusinessObject deepCopy(Media device, DirectoryNode dir, BusinessObject bo, long baseId)
    throws ObjectIOException {
    // Only copied objects whose id is NO_OBJECT get new ids during registration.
    BusinessObject boCopy = (BusinessObject) bo.deepCopy();
    recursiveRegister(device, dir, boCopy, baseId);
    return boCopy;
  }

  /** recursively register the object and all it's dependents to a particular directory */
  public void recursiveRegister(Media device, DirectoryNode dir, BusinessObject bo) 
    throws ObjectIOException { 
    recursiveRegister(device, dir, bo, NO_OBJECT);
  }

  /** recursively register the object and all it's dependents to a particular directory */
  public void recursiveRegister(Media device, DirectoryNode dir, BusinessObject bo, long baseId) 
    throws ObjectIOException { 
    // The root gets its id first, from baseId. Its children then get ids based on the root's id.
    // Calling setBusObjId on the root again inside setBusObjIdRecursive does nothing, because it
    // already has an id.
    setBusObjId(device, bo, baseId);
    long id = bo.getId();

    setBusObjIdRecursive(device, bo, id);
    // Registration is children first, so each child is in the registry and has fired its "added"
    // event before its parent.
    recursiveRegisterInternal(device, dir, bo);
  }

  /** internal recursion */
  private void recursiveRegisterInternal(Media device, DirectoryNode dir, BusinessObject bo) 
    throws ObjectIOException { 
    BusinessObject[] children = bo.getBusObjChildren();
    for (int j = 0; j < children.length; j++) {
      recursiveRegisterInternal(device, dir, (BusinessObject) children[j]);
    }

    register(device, dir, bo);
  }

  /** pass through thru bo's children assigning id's to each one that has NO_ID and the baseId **/
  private void setBusObjIdRecursive(Media device, BusinessObject bo, long baseId) 
    throws ObjectIOException {
    BusinessObject[] children = bo.getBusObjChildren();
    for (int j = 0; j < children.length; j++) {
      setBusObjIdRecursive(device, (BusinessObject) children[j], baseId);
    }
    setBusObjId(device, bo, baseId);
  }

  /**
   * get the root that is to be used by default to register objects 
   *	and attempt to retrieve objects.
   * Subclasses would need to implement.
   * @return	the current default directory
   */
  public DirectoryNode getRoot(Media device) 
    throws ObjectIOException {
    // The base version returns null, so the register overloads without a directory register under
    // a null directory unless this is overridden.
    return null;
  }

  /**
   * set the id for the given object
   * @param bo   the business object to assign a new id to if it doesn't have an id yet
   * @param baseId the base id to use when creating a new id, helpful when registering existing business objects
   */
  protected void setBusObjId(Media device, StorableObject bo, long baseId)
    throws ObjectIOException { 
    // Only objects without an id get one, so existing ids are kept and repeated calls change
    // nothing.
    if (bo.getId() == NO_OBJECT)
      bo.setId(getNewId(device, bo.getClass(), baseId));
  }

  protected long getNewId(Media device, Class objType)
    throws ObjectIOException {
    return getNewId(device, objType, NO_OBJECT);
  }
  protected long getNewId(Media device, Class objType, long baseId)
    throws ObjectIOException {
    // Id generation is delegated to the manager for the media. A baseId of NO_OBJECT means no
    // base.
    return getStorageManager(device).getNewId(objType, baseId);
  }

  /** 
   * Return true if the object with this id is in the cache.
   * @param id  the id of the object to look for
   * @return  true if the object is in the registry
   * @see #linkBusObj
   */
  public boolean isInRegistry(long id) {
    return registry_.lookup(id) != null;
  }

  /** 
   * register a locally created business object with the cache
   * @param device  the storage device (database or desktop)
   * @param dir   the directory to regsiter it under
   * @param isNew  true if the object is a new one that needs to be written to the database, or false if it is already there
   * @param bo  the object to be linked  into the cache
   * @return  the linked object, or an existing one if the id is already known
   * @see #getBusObj
   */
  protected StorableObject linkBusObj(Media device, DirectoryNode dir, boolean isNew, StorableObject bo) {
    RegistryEntry boReg = null;

    StorageManager stMgr = getStorageManager(device);
    RegistryEntry oi = new RegistryEntry(bo, device, stMgr, dir, isNew);
    // The object inside the entry that registry_.add returns may not be bo. Callers must use the
    // returned object.
    boReg = registry_.add(bo.getId(), oi);
    return boReg.getObject();
  }

  /** return the RegistryEntry with the object in it for the lookup 
   */
  public RegistryEntry lookup(long id) {
    return registry_.lookup(id);
  }
  /**
   * removes this business object from media storage and memory, if applicable
   * @param	id	the object id
   * @param	objType	the type of object requested
   */
  public void deleteBusObj(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {

    StorageManager stMgr = getStorageManager(device);
	
    // remove from storage
    RegistryEntry oi = registry_.lookup(id);
    StorableObject sobj = null;
    DirectoryNode node = null;
    if (oi != null) {
      node = oi.getDirectory();
      sobj = oi.getObject();
    }
    else
      node = stMgr.find(id, objType);
    // Storage is deleted before the cache entry is removed. If the delete throws, the entry stays
    // registered and no event fires.
    stMgr.delete(node, id, objType);

    // remove from cache
    registry_.remove(id);

    // fire event (5: removed)
    fireObjectEvent(5,
		    device, null, node, sobj, id, objType);
  }

  /**
   * register a locally created business object
   * @param	sobj	the object to be registered
   */
  public StorableObject register(Media device, StorableObject sobj)
    throws ObjectIOException { 
    return register(device, getRoot(device), sobj, NO_OBJECT);
  }
  /**
   * register a locally created business object, but don't create persistent
   * objects from it
   * @param	sobj	the object to be registered
   */
  public StorableObject registerPersistence(Media device, StorableObject sobj)
    throws ObjectIOException { 
    return registerPersistence(device, getRoot(device), sobj, NO_OBJECT);
  }
  /**
   * register a locally created business object
   * @param	sobj	the object to be registered
   */
  public StorableObject register(Media device, StorableObject sobj, long baseId)
    throws ObjectIOException { 
    return register(device, getRoot(device), sobj, baseId);
  }
  /**
   * register a locally created business object in the given directory (it 
   * should already have an appropriate name)
   * @param	sobj	the object to be registered
   * @param dir  the directory to register under
   */
  public StorableObject register(Media device, DirectoryNode dir, StorableObject sobj)
    throws ObjectIOException { 
    return register(device, dir, sobj, NO_OBJECT);
  }
  /**
   * register a locally created business object in the given directory (it 
   * should already have an appropriate name)
   * @param	sobj	the object to be registered
   * @param dir  the directory to register under
   * @param baseId the id to base the new id from, if present and needed
   */
  public StorableObject register(Media device, DirectoryNode dir, StorableObject sobj, long baseId)
    throws ObjectIOException { 
    // The id must be set before linkBusObj, because the registry is keyed by id.
    setBusObjId(device, sobj, baseId);
    // Every registration sets the owner to the configured user name, replacing any previous owner.
    if (sobj instanceof BusinessObject) {
      ((BusinessObject)sobj).setOwnerId(Config.getCfg().getUserName());
    }

    // isNew true makes the first putBusObj a write rather than an update.
    StorableObject sobjReg = linkBusObj(device, dir, true, sobj);

    // 1: added
    fireObjectEvent(1,
		    device, null, dir, sobjReg, sobjReg.getId(), sobjReg.getClass());
    return sobjReg;
  }
  /**
   * register a locally created business object in the given directory (it 
   * should already have an appropriate name), without marking it as new
   * @param	sobj	the object to be registered
   * @param dir  the directory to register under
   * @param baseId the id to base the new id from, if present and needed
   */
  public StorableObject registerPersistence(Media device, DirectoryNode dir, StorableObject sobj, long baseId)
    throws ObjectIOException { 
    setBusObjId(device, sobj, baseId);
    if (sobj instanceof BusinessObject) {
      ((BusinessObject)sobj).setOwnerId(Config.getCfg().getUserName());
    }

    // isNew false makes putBusObj update the stored object rather than write a new one.
    StorableObject sobjReg = linkBusObj(device, dir, false, sobj);

    // 1: added
    fireObjectEvent(1,
		    device, null, dir, sobjReg, sobjReg.getId(), sobjReg.getClass());
    return sobjReg;
  }
  public StorableObject[] register(Media device, StorableObject[] sobjArray) 
    throws ObjectIOException {
    Vector sobjVect = new Vector();
    StorableObject[] currSobjArray = null;
    // A null array yields an empty array. Elements are the registered objects, which may differ
    // from the input.
    if (sobjArray != null) {
      for (int i = 0; i < sobjArray.length; i++) {
	sobjVect.addElement(register(device, sobjArray[i]));
      }
    }
    currSobjArray = new StorableObject[sobjVect.size()];
    sobjVect.copyInto(currSobjArray);
    return currSobjArray;
  }
  public StorableObject[] registerPersistence(Media device, StorableObject[] sobjArray) 
    throws ObjectIOException {
    Vector sobjVect = new Vector();
    StorableObject[] currSobjArray = null;
    if (sobjArray != null) {
      for (int i = 0; i < sobjArray.length; i++) {
	sobjVect.addElement(registerPersistence(device, sobjArray[i]));
      }
    }
    currSobjArray = new StorableObject[sobjVect.size()];
    sobjVect.copyInto(currSobjArray);
    return currSobjArray;
  }

  /**
   * cause the business object to be written to some permanent storage
   * @param	sobj	the business object
   */
  public void putBusObj(StorableObject sobj)
    throws ObjectNotFoundException, ObjectIOException {
    // get object's ID
    RegistryEntry oi = registry_.lookup(sobj.getId());

    // Only registered objects can be stored, since the directory and storage manager come from the
    // registry entry.
    if (oi == null)
      throw new ObjectNotFoundException("object not in memory: "+sobj.getId());
		
    // Nested BusinessObject properties are recorded as ids rather than stored inline.
    StorageManager.UnpackedStorableObject objSpec = disassembleReferences(oi.getObject());

    // must disassociate the storable object into an object specification,
    // which associates nested Storable object references as ids
    StorageManager stMgr = oi.getStorageManager();
    if (oi.isNew())
      stMgr.write(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
    else
      stMgr.update(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
    // Reached only after a successful store, so later puts update. A failed write leaves the entry
    // new.
    oi.setNew(false);
  }

  public void putBusObjNoRecursive(StorableObject sobj)
    throws ObjectNotFoundException, ObjectIOException {
    stdlog_.debug("putBusObjNoRecursive");

    // get object's ID
    RegistryEntry oi = registry_.lookup(sobj.getId());
    // wraps the object without resolving nested references into ids
    StorageManager.UnpackedStorableObject objSpec = new StorageManager.UnpackedStorableObject(sobj);


    if (oi == null)
      throw new ObjectNotFoundException("object not in memory: "+sobj.getId());

    StorageManager stMgr = oi.getStorageManager();
    if (oi.isNew())
      stMgr.write(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
    else
      stMgr.update(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
    oi.setNew(false);
  }

  /**
   * suggestion to remove the object from memory, perhaps to accept 
   * a new object (must be used with care)
   * @param	id	the object id
   * @param	objType	the type of the object
   */
  public void forgetBusObj(Media device, long id, Class objType) {
    // Only the in-memory entry is dropped and storage is untouched. Nothing fires when the id is
    // not cached.
    RegistryEntry oi = registry_.lookup(id);
    if (oi != null) {
      DirectoryNode node = oi.getDirectory();
      StorableObject sobj = oi.getObject();
      registry_.remove(id);
      // 6: removed from registry
      fireObjectEvent(6,
		      device, null, node, sobj, id, objType);
    }
  }
  /**
   * refreshes the given object by updating the values of simple properties with the value
   * of the same object as currently stored
   * @param	objType	the type of object requested
   * @param	id	the unique id of the object in question
   * @return null if the object with id is not in the registry
   */
  public BusinessObject refreshBusObj(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
    // Only BusinessObject types can be refreshed.
    if (!(businessObjectClass == null ? (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject")) : businessObjectClass).isAssignableFrom(objType))
      throw new ObjectIOException("refreshBusObj: cannot refresh this type of object: "+objType.getName());
    // Uncached objects are not read at all.
    if (!isInRegistry(id)) {
      stdlog_.debug("nothing to refresh. Not found id "+id);
      return null;
    }

    StorageManager stMgr = getStorageManager(device);
    //read db instance
    DirectoryNode node = stMgr.find(id, objType);
    // The stored copy is read without being registered.
    StorageManager.UnpackedStorableObject uso = stMgr.read(node, id, objType);

    BusinessObject dbBO = (BusinessObject)uso.getObject();
    // Because the id is in the registry, this returns the cached instance.
    BusinessObject localBO = (BusinessObject)getBusObj(device, id, objType);
    try {
      String[] props = dbBO.simpleProperties();
      // Only simple properties are copied from the stored copy into the cached instance. Its
      // identity is kept and nested references are untouched.
      dbBO.copyProperties(props, localBO);
      return localBO;
    } catch (NoSuchMethodException e) {
      throw new ObjectIOException("refreshBusObj: NoSuchMethod: "+e.getMessage());
    } catch (InvocationTargetException e) {
      throw new ObjectIOException("refreshBusObj: InvocationTargetException:"+e.getTargetException().getMessage());
    } catch (IllegalAccessException e) {
      throw new ObjectIOException("refreshBusObj: IllegalAccess: "+e.getMessage());
    }
  }


  /**
   * for a given media type (EXTERNAL, DATABASE, EXPLICIT ...) get the object
   * with the given id, without resolving its nested references
   * @param	device	the type of media it should be fetched from
   * @param	id	the unique id of the object
   * @param	objType	the type of object requested
   * @return	the StorageObject newly acquired
   */
  public StorableObject getBusObjNoRecursive(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
    stdlog_.debug("getBusObjNoRecursive");
    // lookup in registry
    RegistryEntry oi = registry_.lookup(id);
    stdlog_.debug("id "+id);
    // A cache hit returns the registered instance and fires no event.
    if (oi != null)
      return oi.getObject();

    StorageManager stMgr = getStorageManager(device);
    DirectoryNode node = stMgr.find(id, objType);

    // read into memory; do not tracks the dependents of this object yet
    StorageManager.UnpackedStorableObject objSpec = stMgr.read(node, id, objType);
    // A null read returns null instead of throwing.
    if (objSpec == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;	
    }
    StorableObject sobj = objSpec.getObject();
    // The return value of linkBusObj is ignored. The event and the result carry the object just
    // read, with its nested references not restored.
    linkBusObj(device, node, false, sobj);
    stdlog_.debug("linkBusObj");
    // 2: retrieved
    fireObjectEvent(2, 
		    device, null, node, sobj, sobj.getId(), sobj.getClass());
    return  sobj;
  }

	
  /**
   * for a given media type (EXTERNAL, DATABASE, EXPLICIT ...) get the object
   * with the given id
   * @param	device	the type of media it should be fetched from
   * @param	id	the unique id of the object
   * @param	objType	the type of object requested
   * @return	the StorageObject newly acquired
   */
  public StorableObject getBusObj(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
    // lookup in registry
    RegistryEntry oi = registry_.lookup(id);
    if (oi != null)
      return oi.getObject();

    StorageManager stMgr = getStorageManager(device);
    DirectoryNode node = stMgr.find(id, objType);

    // read into memory; tracks the dependents of this object
    StorageManager.UnpackedStorableObject objSpec = stMgr.read(node, id, objType);
    if (objSpec == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;	
    }
    StorableObject sobj = objSpec.getObject();
    // This object is linked into the registry before its nested references are resolved,
    // recursively through getBusObj, so a reference back to it finds it there.
    linkBusObj(device, node, false, sobj);
    reassembleReferences(device, objSpec);
    // 2: retrieved
    fireObjectEvent(2, 
		    device, null, node, sobj, sobj.getId(), sobj.getClass());
    return  sobj;
  }

  // reconnects the Storable Object to the identified Business Objects (usually by recursion)
  protected void reassembleReferences(Media device, StorageManager.UnpackedStorableObject objSpec)
    throws ObjectIOException, ObjectNotFoundException {
    StorableObject sobj = (StorableObject)objSpec.getObject();
    Enumeration properties = objSpec.getProperties();
    // The last-modified date is saved before the setters below run and is put back afterwards. -1
    // marks a StorableObject that is not a BusinessObject, which is left alone.
    long lastMod = sobj instanceof BusinessObject ? ((BusinessObject)sobj).getLastModifiedDate() : -1;
    while (properties.hasMoreElements()) {
      String propName = (String) properties.nextElement();
      long nestedId = objSpec.getNestedObjId(propName);
      Object nestedObj = null;
      try {
	Class cl = sobj.getClass();
	// Property names must be the exact accessor suffix: "Foo" needs getFoo() and setFoo(...) with
	// getFoo's return type.
	Method getMeth = cl.getMethod("get"+propName);
	Method setMeth = cl.getMethod("set"+propName, new Class[] { getMeth.getReturnType() } );
	// A stored NO_OBJECT reference leads to the setter being called with null, which clears the
	// property.
	if (nestedId != NO_OBJECT) {
	  Class objType = getMeth.getReturnType();
	  Media dev = device;
	  // trigger special case for phase1 objects
	  if (objType == (observingRunClass == null ? (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")) : observingRunClass) && device.equals(Media.PHASE2_DB)) {
	    dev = Media.PHASE1_DB;
	  }
	  nestedObj = getBusObj(dev, nestedId, objType);
	}
	setMeth.invoke(sobj, new Object[] { nestedObj });
      } catch (IllegalAccessException e) {
	// Access and invocation failures are only logged. That property stays unset and the loop goes
	// on.
	stdlog_.error(e);
      } catch (InvocationTargetException e) {
	stdlog_.error(e);
      } catch (NoSuchMethodException e) {
	stdlog_.error(e);
	// A property without matching accessors means the stored data does not fit the class.
	throw new IllegalArgumentException("corrupt data: "+propName);
      }
    }
    //prevent modified date to be changed
    if (lastMod >= 0) {
      ((BusinessObject)sobj).setLastModifiedDate(lastMod);
    }
  }

  // assembles a list of references, for BusinessObject properties from an explicit
  protected StorageManager.UnpackedStorableObject disassembleReferences(StorableObject sobj) throws ObjectIOException {
    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(sobj);
    
    try {
      Class cl = sobj.getClass();
      Method[] meths = cl.getMethods();
      Class boClass = businessObjectClass == null ? (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject")) : businessObjectClass;
      for (int j = 0; j < meths.length; j++) {
	Method m = meths[j];
	Class retType = m.getReturnType();
	// Only public no-argument getters returning a BusinessObject type count. For example, getRun()
	// gives the property "Run". getClass() is skipped because Class is not a BusinessObject.
	if (!m.getName().startsWith("get") || 
	    !boClass.isAssignableFrom(retType) ||
	    m.getParameterTypes().length != 0)
	  continue;		// ignore
	BusinessObject field = (BusinessObject)m.invoke(sobj, NO_ARGS);
	// A null field is recorded as NO_OBJECT, which reassembleReferences turns back into a null
	// setter call.
	uso.addNestedObjId(m.getName().substring(3), field == null ? NO_OBJECT : field.getId());
      }
      return uso;
    } catch (IllegalAccessException e) {
      // A reflection failure fails the store, so no spec holding only some of the ids is stored.
      throw new ObjectIOException("disassembleReferences: IllegalAccess: "+e.getMessage());
    } catch (InvocationTargetException e) {
      throw new ObjectIOException("disassembleReferences: InvocationTargetException:"+e.getTargetException().getMessage());
    }
  }

  public Summary[] listObjects(Media device, DirectoryNode node)
    throws ObjectIOException {
    return getStorageManager(device).listObjects(node);
  }
  /**
   * add a listener of object's events
   * @param	lnr	the listener
   */
  public void addObjectListener(ObjectListener lnr) {
    objectListeners.add(objectListenerClass == null ? (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")) : objectListenerClass, lnr);
  }
  /**
   * remove a listener of object events
   * @param	lnr	the listener
   */
  public void removeObjectListener(ObjectListener lnr) {
    objectListeners.remove(objectListenerClass == null ? (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")) : objectListenerClass, lnr);
  }
  /**
   * the listeners of object events are informed of such an event
   * @param	evtType	the event type (1 added, 2 retrieved, 3 moved, 5 removed, 6 removed from registry)
   */
  protected void fireObjectEvent(int evtType, Media device, DirectoryNode fromDir, DirectoryNode toDir,
				 StorableObject sobj, long id, Class objType) {
    ObjectEvent objEvent = new ObjectEvent(evtType, device, fromDir, toDir, sobj, id, objType);
    Object listeners[] = objectListeners.getListenerList();
    // EventListenerList stores pairs of (listener class, listener), so the loop steps by two from
    // the end. Listeners added last are notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      Object lnr = listeners[i+1];
      if (listeners[i] != (objectListenerClass == null ? (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")) : objectListenerClass))
	continue;
      // Both 1 (added) and 2 (retrieved) go to objectAdded. Types other than 1, 2, 3, 5 and 6
      // reach no listener.
      if (evtType == 2 || evtType == 1)
	((ObjectListener)lnr).objectAdded(objEvent);
      else if (evtType == 3)
	((ObjectListener)lnr).objectMoved(objEvent);
      else if (evtType == 5)
	((ObjectListener)lnr).objectRemoved(objEvent);
      else if (evtType == 6)
	((ObjectListener)lnr).objectRemovedFromRegistry(objEvent);
    } 
  }

  /**
   * These Class references are looked up through classForName on first use and cached.
   */
  static Class abstractObjectManagerClass;

  static Class businessObjectClass;

  static Class observingRunClass;

  static Class objectListenerClass;

  /**
   * A missing class becomes an unchecked NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
