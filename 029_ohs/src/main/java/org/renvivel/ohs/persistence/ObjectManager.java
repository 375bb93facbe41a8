/*
 * Keeps an in-memory registry of storable objects keyed by id and moves them to and from storage
 * managers, one per media. Loading goes through getBusObj, which returns an already registered
 * instance or reads one from storage, registers it and resolves its nested references by
 * reflection. Saving goes through putBusObj or putObHierarchy, which reduce nested business
 * objects to ids and then write or update depending on the entry's new flag. Registration, moves,
 * deletion and directory changes notify object and directory listeners with integer event codes. A
 * single shared instance is reached through static accessors, and startup, setObjectManager and
 * restart replace it.
 */
package org.renvivel.ohs.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class ObjectManager {

  private static Category stdlog_= 
    Category.getInstance(ObjectManager.class);

  /**
   * Id value meaning no object: setBusObjId treats an id of 0 as unassigned, and
   * disassembleReferences and reassembleReferences use 0 for a null reference.
   */
  public final static long NO_OBJECT = 0;

  /**
   * Empty argument array for reflective calls to zero-parameter getters.
   */
  protected static final Object [] NO_ARGS = new Object [0];
  /**
   * Shared instance, created when the class is loaded; shutdown sets it to null until startup or
   * setObjectManager installs another.
   */
  protected static ObjectManager objMgr_ = new ObjectManager();
  
  public static ObjectManager getObjectManager() { return objMgr_; }

  public static void 
    setObjectManager( ObjectManager objMgr) { objMgr_ = objMgr; }

  /**
   * A media that never received a manager through setStorageManager is rejected with
   * IllegalArgumentException instead of yielding null.
   */
  public StorageManager getStorageManager(Media device) {
    StorageManager d = (StorageManager) mediaMgr_.get(device);
    if (d == null) {
      throw new IllegalArgumentException ("unsupported media: " + device.toString());
    }
    return d;
  }

  public void setStorageManager(Media device, StorageManager mgr) 
    throws ObjectIOException {
    // The manager is mapped before initialise runs, so it stays mapped even if initialise throws.
    mediaMgr_.put(device, mgr);
    mgr.initialise();
  }


  /**
   * Called from the constructor; subclasses can override it to supply their own Registry.
   */
  protected void createRegistry() { registry_ = new Registry(); }

  //////////////////////////////////////////////
  // object lifecycle
  //////////////////////////////////////////////

  public static void startup() {
    // The new instance has no storage managers, registry entries or listeners.
    setObjectManager(new ObjectManager());
  }

  public void shutdown() { objMgr_ = null; }

  public void createNewInstance() { startup(); }

  /**
   * re-initialises the ObjectManager to restart the application with a clean slate.
   */
  public void restart() throws ObjectIOException {
    shutdown();
    createNewInstance();
    // By now the static instance is the new, empty one, while this old instance still holds its
    // media map; the loop copies each manager across, and setStorageManager runs initialise on
    // each one again.
    Enumeration keys = mediaMgr_.keys();
    while (keys.hasMoreElements()) {
      Media media = (Media) keys.nextElement();
      objMgr_.setStorageManager(media, 
				(StorageManager) mediaMgr_.get(media));
    }
  }

  public BusinessObject deepCopy(Media device, DirectoryNode dir, BusinessObject bo) 
    throws ObjectIOException {
    return deepCopy(device,dir,bo,0);
  }

  public BusinessObject deepCopy(Media device, DirectoryNode dir, BusinessObject bo, long id) 
    throws ObjectIOException {
    // The copy gets ids and registry entries of its own, so it becomes a separate registered tree;
    // id is used as in recursiveRegister.
    BusinessObject copy = bo.deepCopy();
    recursiveRegister(device, dir, copy, id);
    return copy;
  }

  public void recursiveRegister(Media device, DirectoryNode dir, BusinessObject bo) 
    throws ObjectIOException {
    recursiveRegister(device,dir,bo,0);
  }

  public void recursiveRegister(Media device, DirectoryNode dir, BusinessObject bo, long id) 
    throws ObjectIOException {
    // The root gets its id first, and that id is then passed as the hint for each descendant's new
    // id. The root's second setBusObjId call inside setBusObjIdRecursive does nothing because its
    // id is no longer 0.
    setBusObjId(device, bo, id);
    setBusObjIdRecursive(device, bo, bo.getId());
    recursiveRegisterInternal(device, dir, bo);
  }

  // does not detect circular references
  private final void recursiveRegisterInternal(Media device, DirectoryNode dir, BusinessObject bo)
    throws ObjectIOException {
    // Post-order: children are registered, and fire their added events, before their parent.
    BusinessObject [] children = bo.getBusObjChildren();
    for (int i = 0; i < children.length; i++) {
      BusinessObject child = children[i];
      recursiveRegisterInternal(device, dir, child);
    }
    register(device,dir,bo);
  }

  private final void setBusObjIdRecursive(Media device, 
					  BusinessObject bo, long id) 
    throws ObjectIOException {
    BusinessObject [] children = bo.getBusObjChildren();
    for (int i = 0; i < children.length; i++) {
      BusinessObject child = children[i];
      setBusObjIdRecursive(device, child, id);
    }
    setBusObjId(device, bo, id);
  }

  /**
   * Stores an observation block with its target, constraint set and observation description in one
   * multiStore call on the block's storage manager. Each of these objects must already be
   * registered, since both the spec building and the loop below dereference the entry found by id.
   * Afterwards each entry's new flag is cleared, so later saves update rather than write.
   */
  public void putObHierarchy(CalibrationBlock ob) 
    throws ObjectIOException {
    
    StorageManager.MultiObjSpec [] ary = toMultiObjSpecArray(ob);

    RegistryEntry re = registry_.lookup(ob.getId());    
    StorageManager d = re.getStorageManager();    
    d.multiStore(ary);

    for (int i = ary.length - 1; i>= 0; i--) {
      StorableObject bo = ary[i].obj.getObject();
      re = registry_.lookup(bo.getId());
      re.isNew_ = false;
    }
  }

  protected StorageManager.MultiObjSpec [] 
    toMultiObjSpecArray(CalibrationBlock ob) 
    throws ObjectIOException {
    // Specs are ordered target, constraint set, block, description. Target and constraint set
    // exist only for an ObservationBlock, and null parts are left out, so the array holds one to
    // four specs.
    Vector v = new Vector();
    Target target = (ob instanceof ObservationBlock ? 
		     ((ObservationBlock) ob).getTarget() : null);
    ObservationDescription od = ob.getOd();
    ConstraintSet cs = (ob instanceof ObservationBlock ?
			((ObservationBlock) ob).getConstraintSet() : null);

    if (target != null) {
      v.addElement(createMultiObjSpec(target));
    }
    if (cs != null) {
      v.addElement(createMultiObjSpec(cs));
    }
    v.addElement(createMultiObjSpec(ob));
    if (od != null) {
      v.addElement(createMultiObjSpec(od));
    }
    RegistryEntry re = registry_.lookup(ob.getId());
    StorageManager d = re.getStorageManager();	
    StorageManager.MultiObjSpec [] ary = 
      new StorageManager.MultiObjSpec[v.size()];
    v.copyInto(ary);
    return ary;
  }

  private final StorageManager.MultiObjSpec 
    createMultiObjSpec(BusinessObject bo) throws ObjectIOException {

    // The spec carries the entry's new flag and directory, so the storage manager can tell an
    // insert from an update and knows where the object lives; nested business objects are reduced
    // to ids.
    RegistryEntry re = registry_.lookup(bo.getId());

    StorageManager.MultiObjSpec spec = new StorageManager.MultiObjSpec();
    spec.setNew(re.isNew());
    spec.dir = re.getDirectory();
    spec.setCls( bo.getClass() );
    spec.obj = disassembleReferences(bo);
    return spec;
  }
  
  public DirectoryNode getRoot(Media device)
    throws ObjectIOException {
    StorageManager d = getStorageManager(device);
    return d.getRoot();
  }

  // assigns a new id only if the object does not have one yet
  protected void setBusObjId(Media device, 
				StorableObject pobj, 
				long id) throws ObjectIOException {
    if (pobj.getId() == 0) {
      pobj.setId(getNewId(device, pobj.getClass(), id));
    }
  }

  public long getNewId(Media device, Class cls) 
    throws ObjectIOException {
    return getNewId(device,cls,0);
  }

  /**
   * The class and the id argument are passed unchanged to the device's storage manager; the public
   * overload passes 0.
   */
  protected long getNewId(Media device, Class cls, long id) 
    throws ObjectIOException {
    StorageManager d = getStorageManager(device);
    return d.getNewId(cls,id);
  }

  
  public boolean isInRegistry(long id) {
    boolean answer = false;
    if (registry_.lookup(id) != null) {
      answer = true;
    }
    return answer;
  }

  /**
   * True for a registered object that has not been written to its media yet.
   */
  public boolean isNew(long id) {
    RegistryEntry re = registry_.lookup(id);
    return re != null && re.isNew();
  }

  /**
   * Registry.add keeps the first entry for an id, so linking an id that is already registered
   * leaves the existing entry in place; RegistryEntry rejects a null directory.
   */
  protected void linkBusObj(Media device,
			    DirectoryNode dir,
			    boolean isNew,
			    StorableObject pobj) {
    StorageManager d = getStorageManager(device);
    RegistryEntry re = new RegistryEntry(pobj, device, d, dir, isNew);
    registry_.add(pobj.getId(), re);
  }

  public RegistryEntry lookup(long id) {
    return registry_.lookup(id);
  }

  //////////////////////////////////////////
  // business and metadata hoop jumping
  /////////////////////////////////////////


  protected void dequeueObject(StorableObject pobj) {
  }


  /**
   * Empty hook called after a move; together with dequeueObject it brackets changes to a
   * registered object's directory, and subclasses can override both.
   */
  public void queueObject(StorableObject pobj) {
  }


  /**
   * Moves the object with the given id to a new directory.
   *
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   */
  public void moveBusObj(Media device, long id, Class cls, DirectoryNode newDir) 
    throws ObjectNotFoundException, ObjectIOException {
    StorageManager d = getStorageManager(device);
    RegistryEntry re = registry_.lookup(id);
    DirectoryNode oldDir = null;
    StorableObject pobj = null;

    if (re != null) {
      oldDir = re.getDirectory();
      pobj = re.getObject();
	
      // Directories are compared by identity; moving to the same node does nothing and fires no
      // event.
      if (oldDir == newDir) {
	return;
      }
      dequeueObject(re.getObject());
    }
    try {
      // the stored location is looked up before moving
      oldDir = d.find(id,cls);
      // An ObjectNotFoundException from find or move is swallowed. oldDir then holds the stored
      // location if find succeeded, otherwise the registry's directory, or null for an
      // unregistered object, and only that null case is reported as not found.
      d.move(id, cls, oldDir, newDir);
    } catch (ObjectNotFoundException exc) {}
    if (oldDir == null) {
      throw new ObjectNotFoundException("Unknown object: " + id);
    }

    // Only a registered object has its in-memory directory updated; the moved event still fires
    // for an unregistered one, with a null object.
    if (re != null) {
      re.setDirectory(newDir);
      queueObject(re.getObject());
    }
    // 3: moved
    fireObjectEvent(3, device, oldDir, newDir,
		    pobj, id, cls);
  }	


  /**
   * Deletes the object with the given id from storage and the registry.
   *
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   */
  public void deleteBusObj(Media device, long id, Class cls) 
    throws ObjectNotFoundException, ObjectIOException {
    StorageManager d = getStorageManager(device);
    RegistryEntry re = registry_.lookup(id);
    DirectoryNode dir = null;
    StorableObject pobj = null;
    BusinessObject bo = null;
    // A loaded object's directory comes from its registry entry; otherwise it comes from storage,
    // where find may throw ObjectNotFoundException.
    if (re != null) {
      dir = re.getDirectory();
      pobj = re.getObject();
    } else {
      dir = d.find(id, cls);
    }

    d.delete(dir, id, cls);
    // For an id that is not loaded, remove just returns null; the event then carries a null
    // object, with the old directory as parent.
    registry_.remove(id);

    // 5: removed
    fireObjectEvent(5, device, null, dir,
		    pobj, id, cls);
  }


  public void register(Media device, StorableObject pobj) 
    throws ObjectIOException {
    register(device, getRoot(device), pobj, 0);
  }

  public void register(Media device, StorableObject pobj, long id) 
    throws ObjectIOException {
    register(device, getRoot(device), pobj, id);
  }

  public void register(Media device, DirectoryNode dir, 
                       StorableObject pobj) throws ObjectIOException {
    register(device, dir, pobj, 0);
  }

  public void register(Media device, DirectoryNode dir, 
                       StorableObject pobj, long id) throws ObjectIOException {

    setBusObjId(device, pobj, id);
    // Each business object registered here gets the configured user name as its owner.
    if (pobj instanceof BusinessObject) {
      ((BusinessObject) pobj).setOwnerId(Config.getCfg().getUserName());
    }
    // Linked as new, so the first putBusObj writes rather than updates; a nonzero id argument has
    // no effect when the object already has an id.
    linkBusObj(device, dir, true, pobj);
    
    // 1: added by registration
    fireObjectEvent(1, device, null, dir,
		    pobj, pobj.getId(), pobj.getClass());
  }


  public void putBusObj(StorableObject pobj)
    throws ObjectNotFoundException,
    ObjectIOException {

    // Only registered objects can be saved; an unknown id fails before anything is written.
    RegistryEntry re = registry_.lookup(pobj.getId());

    if (re == null) {
      throw new ObjectNotFoundException("object not in memory: "+
					pobj.getId());
    } 

    // References are reduced from the registered instance for this id, while id and class come
    // from the argument.
    StorageManager.UnpackedStorableObject uo = 
      disassembleReferences(re.getObject());

    StorageManager d = re.getStorageManager();	    

    stdlog_.debug("////////////////////// Using the following id: " + pobj.getId());	    
	    
    // After a write the new flag is cleared below, so each later save of this entry is an update.
    if (re.isNew()) {
      d.write(re.getDirectory(), pobj.getId(), pobj.getClass(), uo);
    } else {
      d.update(re.getDirectory(), pobj.getId(), pobj.getClass(), uo);
    }

    // unlock here *****
    re.setLocked(false);
    re.setNew(false);
  }


  /**
   * Drops the object from memory only, leaving storage untouched; an unknown id does nothing and
   * fires no event.
   */
  public void forgetBusObj(Media device, long id, Class cls) {
    RegistryEntry re = registry_.lookup(id);
    if (re != null) {
      DirectoryNode dir = re.getDirectory();
      StorableObject pobj = re.getObject();
      dequeueObject(re.getObject());
      registry_.remove(id);
      // 6: removed from registry
      fireObjectEvent(6, 
		      device, null, dir, pobj, id, cls);
    }
  }


  public void refreshBusObj(Media device, long id, Class cls) 
    throws ObjectNotFoundException, ObjectIOException {
    // Only business objects can be refreshed, since simpleProperties and copyProperties belong to
    // BusinessObject.
    if (!BusinessObject.class.isAssignableFrom(cls)) {
      throw new ObjectIOException("refreshBusObj: cannot refresh "+
				  "this type of object: "+
				  cls.getName());
    }

    // An object that is not loaded is skipped silently, since there is no in-memory instance to
    // update.
    if (!isInRegistry(id)) return;

    StorageManager mgr = getStorageManager(device);
    // The copy read here is never registered, so getBusObj below returns the existing registered
    // instance.
    DirectoryNode root = mgr.find(id, cls);
    StorageManager.UnpackedStorableObject uo = mgr.read(root, id, cls);
    BusinessObject fBo = (BusinessObject) uo.getObject();
    BusinessObject bo = (BusinessObject) getBusObj(device, id, cls);

    try {
      // The fresh copy's simple-property list and the registered instance go to copyProperties;
      // reflective failures are rewrapped as ObjectIOException.
      fBo.copyProperties(fBo.simpleProperties(), bo);
    } catch (NoSuchMethodException nsme) {
      throw new ObjectIOException("refreshBusObj: NoSuchMethod: " +
				  nsme.getMessage());
    } catch (InvocationTargetException ite) {
      throw new ObjectIOException("refreshBusObj: InvocationTargetException:" +
				  ite.getTargetException().getMessage());
    } catch (IllegalAccessException iae) {
      throw new ObjectIOException("refreshBusObj: IllegalAccess: " +
				  iae.getMessage());
    }
  }

  public void refreshBusObjRecursive(Media device, long id, Class cls) 
    throws ObjectNotFoundException, ObjectIOException {
    if (!isInRegistry(id)) return;
    BusinessObject bo = (BusinessObject) getBusObj(device, id, cls);
    // Depth-first walk with an explicit stack: each popped object pushes its children and is then
    // refreshed, so the whole tree under the root is covered. Each child's class is looked up from
    // its id in the configuration.
    Stack stk = new Stack();
    stk.push(bo);
    while (!stk.isEmpty()) {
      BusinessObject child = (BusinessObject) stk.pop();
      BusinessObject [] children = child.getBusObjChildren();
      for (int i = 0; i < children.length; i++) {
	stk.push(children[i]);
      }
      refreshBusObj(device, child.getId(), 
		    Config.getCfg().getClassFromId(child.getId()));
    }
  }

  /**
   * The common case is for an object that is not yet loaded into memory.
   * This method loads the object into memory and quietly returns it.  In the
   * case where an object is already in memory, the reference is returned.
   *
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   */
  public StorableObject getBusObj(Media device, long id, Class cls) 
    throws ObjectNotFoundException, ObjectIOException {

    // A registered object is returned as is, without reading storage, whatever device or class is
    // passed.
    RegistryEntry re = registry_.lookup(id);
    if (re != null) {
      stdlog_.debug("!!!!!!!!!! Returning from Registry " + id);
      return re.getObject();
    }

    StorableObject pobj = null;
    DirectoryNode dir = null;	
    StorageManager.UnpackedStorableObject entry = null;
    StorageManager d = getStorageManager(device);

    // find and read may throw ObjectNotFoundException for an id that storage does not hold.
    dir = d.find(id,cls);
    entry = d.read(dir, id, cls);
    
    if (entry == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;
    }
    
    pobj = entry.getObject();
    // The object is registered before its nested references are resolved, so a reference cycle
    // back to it finds it in the registry; each referenced object still fires its own event first.
    linkBusObj(device, dir, false, pobj);    
    
    reassembleReferences(device, entry);
    // 2: added by loading
    fireObjectEvent(2, device, null, dir, pobj, 
		    pobj.getId(), pobj.getClass());
    
    return pobj;
  }

  protected void reassembleReferences
    (Media device,
     StorageManager.UnpackedStorableObject entry) 
    throws ObjectIOException, ObjectNotFoundException {
    
    StorableObject pobj = entry.getObject();
    Enumeration props = entry.getProperties();
    BusinessObject bo = null;
    
    // -1 marks a non-business object. The stored last-modified date is saved before the setters
    // run and restored after them, so the value read from storage is the one kept.
    long lmd = -1;
    if (pobj instanceof BusinessObject) {
      bo = (BusinessObject) pobj;
      lmd = bo.getLastModifiedDate();
    }
    
    while (props.hasMoreElements()) {
      String name = (String) props.nextElement();

      // Each name is a getter name without its get prefix, as written by disassembleReferences. A
      // stored id of 0 leaves subObj null, so the setter receives null. For example, name Target
      // with id 42 becomes getBusObj(device, 42, return type of getTarget), and the result is
      // passed to setTarget.
      long ref = entry.getNestedObjId(name);
      StorableObject subObj = null;
	
      try {		  
	Class stdObjClass = pobj.getClass();
	Method getMethod = 
	  stdObjClass.getMethod("get" + name);
	Method setMethod = 
	  stdObjClass.getMethod("set" + name, 
				getMethod.getReturnType());

	if (ref != 0) {
	  Class returnType = getMethod.getReturnType();
	  Media useMedia = device;
	    
	  if ((returnType == ObservingRun.class) &&
	      device.equals(Media.PHASE2_DB)) {
	    // ObservingRun is read from the phase 1 database
	    useMedia = Media.PHASE1_DB;
	  }
	  subObj = getBusObj(useMedia, ref, returnType);
	}
	  
	// Access and invocation failures are logged and the loop moves on to the next property; a
	// missing getter or setter means the stored name matches no method, and the load aborts as
	// corrupt data.
	setMethod.invoke(pobj, new Object[] { subObj });
      } catch (IllegalAccessException iae) {
	stdlog_.error(iae);
      } catch (InvocationTargetException ite) { 
	stdlog_.error(ite.getTargetException());
      } catch (NoSuchMethodException nsme) {
	stdlog_.error(nsme);
	throw new IllegalArgumentException("corrupt data: " + 
					   name);
      }
    }
    
    if (lmd >= 0) {
      bo.setLastModifiedDate(lmd);
    }
  } 
  
  protected StorageManager.UnpackedStorableObject 
    disassembleReferences( StorableObject obj) throws ObjectIOException {
    StorageManager.UnpackedStorableObject uo = 
      new StorageManager.UnpackedStorableObject(obj);
    try {
      Class cls = obj.getClass();
      // Each public zero-argument method whose name starts with get and whose return type is
      // BusinessObject or a subtype becomes one nested reference, keyed by the name without get.
      // For example, getOd yields key Od with the description's id, or 0 if it returns null.
      Method ma[] = cls.getMethods();
	
      Class businessObjectClass = BusinessObject.class;
      
      for (int i = 0; i < ma.length; i++) {
	Method m = ma[i];
	Class retType = m.getReturnType();
	  
	if (m.getName().startsWith("get") &&
	    businessObjectClass.isAssignableFrom(retType) && 
	    m.getParameterTypes().length == 0) {
	    
	  BusinessObject call = 
	    (BusinessObject) m.invoke(obj, NO_ARGS);
	    
	  // it is possible to have null objects in a
	  // composite field
	  uo.addNestedObjId(m.getName().substring(3), 
			    (call != null ? call.getId() : 0));
	}
      }

      return uo;

    } catch (IllegalAccessException iae) {
      throw new ObjectIOException("disassembleReferences: IllegalAccess: " + iae.getMessage());
    } catch (InvocationTargetException ite) { 
      throw new ObjectIOException("disassembleReferences: InvocationTargetException:" + ite.getTargetException().getMessage());
    }
  }


  //////////////////////////////////////////////
  // directory business
  //////////////////////////////////////////////
  public long createDirectory(Media device, DirectoryNode dir, long id) 
    throws ObjectIOException {
    StorageManager d = getStorageManager(device);
    // Returns the requested id on success and 0 when the storage manager refuses; the event names
    // the new child node found by that id, with dir as its parent.
    if (d.createDirectory(dir, id)) {
      // 1: directory added
      fireDirectoryEvent(1, device,
			 dir.getDirectory(id),
			 dir);
      return id; 
    } else {
      return 0;
    }
  }


  protected boolean canDeleteDirectory(Media device, DirectoryNode dir) 
    throws ObjectIOException  {
    boolean answer = false;
    // Deletable only when the directory has no child directories and no loaded object is
    // registered in it.
    if (dir.getChildCount() == 0 && !registry_.hasObjectsInDirectory(dir)) {
      answer = true;
    }
    return answer;
  }

  /**
   * Empty hook run just before storage deletion; subclasses can override it.
   */
  protected void prepareDirectoryForDeletion(Media device, DirectoryNode dir) 
    throws ObjectIOException {
  }

  public boolean deleteDirectory(Media device, DirectoryNode dir) 
    throws ObjectIOException {
    // The parent is read before deletion so the removal event can still report it.
    DirectoryNode parentDir = dir.getParent();
    if (!canDeleteDirectory(device, dir)) {
      stdlog_.debug("Cannot delete direcctory");
      return false;
    }
    prepareDirectoryForDeletion(device, dir);
    if (getStorageManager(device).deleteDirectory(dir)) {
      // 4: directory removed
      fireDirectoryEvent(4, device,
			 dir, parentDir);
      return true;
    } else {
      return false;
    }
  }

  public boolean moveDirectory(Media device, DirectoryNode old, DirectoryNode nw) 
    throws ObjectIOException, ObjectNotFoundException {
    StorageManager d = getStorageManager(device);
    // The former parent is read before the move; the event reports the moved node with that
    // parent.
    DirectoryNode pp = old.getParent();
    boolean result = d.moveDirectory(old, nw);
    if (result) {
      // 2: directory moved
      fireDirectoryEvent(2, device, old, pp);
    }
    return result;
  }

  public Summary[] listObjects(Media device, DirectoryNode dir) 
    throws ObjectIOException {
    StorageManager d = getStorageManager(device);
    return d.listObjects(dir);
  }

  public ObservingRun getObservingRun(long id) 
    throws ObjectIOException, ObjectNotFoundException {
    // Always read from the phase 1 database with a null directory, bypassing the registry, so the
    // run returned is not registered.
    StorageManager d = getStorageManager(Media.PHASE1_DB);
    ObservingRun run = (ObservingRun) 
      d.read(null, id, ObservingRun.class).getObject();

    return run;
  }

  ////////////////
  // Event stuff
  ////////////////

  
  public void addDirectoryListener(DirectoryListener l) { 
    dirListeners.add(DirectoryListener.class, l); 
  }

  public void removeDirectoryListener(DirectoryListener l) { 
    dirListeners.remove(DirectoryListener.class, l); 
  }

  protected void fireDirectoryEvent(int eventId, Media device,
				    DirectoryNode dir, DirectoryNode parent) {
    DirectoryEvent evt = new DirectoryEvent(eventId, device, dir, parent);
    Object [] listeners = dirListeners.getListenerList();
    // getListenerList holds class and listener pairs, so stepping back two at a time from the last
    // pair notifies listeners in reverse order of addition. Code 1 means added, 2 moved, 3
    // changed, and any other code removed.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      Object ev2 = listeners[i+1];
      if (listeners[i] == DirectoryListener.class) {
	if (eventId == 1) {
	  ((DirectoryListener) ev2).directoryAdded(evt);
	} else if (eventId == 2) {
	  ((DirectoryListener) ev2).directoryMoved(evt);
	} else if (eventId == 3) {
	  ((DirectoryListener) ev2).directoryChanged(evt);
	} else { // removed
	  ((DirectoryListener) ev2).directoryRemoved(evt);
	}
      }
    }
  }


  /**
   * get database id for an object based on its Id, this method relies on the
   * Config class to provide details of the config
   */
  public long getDbaseId(BusinessObject obj) {
    long id ;
    ObjectManager objMgr = ObjectManager.getObjectManager();
    // The object must be registered, since lookup returns null for an unknown id. On DBASE the
    // stored database id is returned as is; on other media a database id of 0 falls back to the
    // object id, and any other value is converted by the configuration's uniqueToTableId.
    Media device = objMgr.lookup(obj.getId()).getMedia();
    if (device.equals(Media.DBASE))
      id = obj.getDbaseId() ;
    else {
      long dbIdTemp = obj.getDbaseId() ;
      id = (dbIdTemp == 0)?obj.getId() : Config.getCfg().uniqueToTableId(dbIdTemp);
    }
    return id ;
  }

  public void addObjectListener(ObjectListener l) { 
    objectListeners.add(ObjectListener.class, l); 
  }

  public void removeObjectListener(ObjectListener l) { 
    objectListeners.remove(ObjectListener.class, l); 
  }

  protected void fireObjectEvent(int eventId,
				 Media device,
				 DirectoryNode dir,
				 DirectoryNode parent,
				 StorableObject s,
				 long id, 
				 Class cls) {
    ObjectEvent evt = new ObjectEvent(eventId, device, dir, parent, s, id, cls);
    Object [] listeners = objectListeners.getListenerList();
    // Same reverse walk over pairs as fireDirectoryEvent. Codes 1 and 2 both mean added, 3 moved,
    // 5 removed and 6 dropped from the registry; any other code reaches no listener method.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      Object ev2 = listeners[i+1];
      if (listeners[i] == ObjectListener.class) {
	if (eventId == 1 || eventId == 2) {
	  ((ObjectListener) ev2).objectAdded(evt);
	} else if (eventId == 3) {
	  ((ObjectListener) ev2).objectMoved(evt);
	} else if (eventId == 5) {
	  ((ObjectListener) ev2).objectRemoved(evt);
	} else if (eventId == 6) {
	  ((ObjectListener) ev2).objectRemovedFromRegistry(evt);
	}
      }
    }
  }


  private final void initFields() {
    mediaMgr_ = new Hashtable();
  }


protected ObjectManager()
{
  // createRegistry runs after the media map and both listener lists are set, so an override sees
  // them in place.
  initFields();
  objectListeners = new EventListenerList();
  dirListeners = new EventListenerList(); 
  createRegistry();
}

/**
 * Loaded objects by id; getBusObj consults it before any storage read.
 */
protected Registry registry_;
/**
 * Maps each Media to its StorageManager.
 */
protected Hashtable mediaMgr_;
protected EventListenerList objectListeners;
protected EventListenerList dirListeners;

  //////////////////////////////////
  // inner classes
  //////////////////////////////////

public static class RegistryEntry {
  
  public StorableObject getObject() { return sobj_;}
  public Media getMedia() { return device_; }
  public StorageManager getStorageManager() { return stMgr_;}

  public void setDirectory(DirectoryNode dir) { dir_ = dir; }
  public DirectoryNode getDirectory() { return dir_;}

  public void setNew(boolean isNew) { isNew_ = isNew; }
  public boolean isNew() { return isNew_; }
  public boolean isLocked() { return locked; }
  public void setLocked(boolean newLocked) { locked = newLocked; }

    private final void initFields()
    {
        locked = false;
    }

    /**
     * Directory and object are required, while media and storage manager are stored unchecked;
     * locked starts false, and putBusObj sets it false again after each save.
     */
    public RegistryEntry(StorableObject sobj, Media device,
			   StorageManager stMgr, DirectoryNode dir,
			   boolean isNew)
    {
        initFields();
        if (dir == null) {
	    throw new NullPointerException("Bad Registry entry: no dir");
        }
        if (sobj == null) {
	    throw new NullPointerException("Bad Registry entry: no object");
        }
	
        sobj_ = sobj;
        device_ = device;
	stMgr_ = stMgr;
        dir_ = dir;
	isNew_ = isNew;
    }

  private StorableObject sobj_;
  private Media device_;
  private StorageManager stMgr_;
  private DirectoryNode dir_;
  private boolean isNew_;
  private boolean locked;

}

/**
 * Maps boxed ids to entries in a Hashtable. Every method that reads or changes the table is
 * synchronized, and the long overload of lookup delegates to the synchronized Long one.
 */
public static class Registry {
  
  public RegistryEntry lookup(long id) {
    return lookup(new Long(id));
  }
  
  public synchronized RegistryEntry lookup(Long id) {
    return (RegistryEntry) inMemory_.get(id);
  }

  /**
   * A null entry is rejected; an id already present keeps its first entry and the new one is
   * ignored.
   */
  public synchronized void add(long id, RegistryEntry entry) {
    if (entry == null) {
      throw new NullPointerException("Bad Registry entry: " + entry);
    }
    
    if (lookup(id) == null) {
      inMemory_.put(new Long(id), entry);
    }
  }

  public synchronized RegistryEntry remove(long id) {
    return (RegistryEntry) inMemory_.remove(new Long(id));
  }

  // the registry holds entries, so their directories are compared
  public synchronized boolean hasObjectsInDirectory(DirectoryNode dir) {
    // Linear scan that compares directory nodes by identity and stops at the first match.
    Enumeration entries = inMemory_.elements();
    while (entries.hasMoreElements()) {
      RegistryEntry entry = (RegistryEntry) entries.nextElement();
      if (entry.getDirectory() == dir) {
        return true;
      }
    }
    return false;
  }

    private final void initFields()
    {
        inMemory_ = new Hashtable();
    }

    public Registry()
    {
        initFields();
    }

  protected Hashtable inMemory_;
}

  /**
   * The types of the given OBs, "O" for an ObservationBlock and "C" for any other block,
   * as the configuration maps their ids to classes.
   */
  public String[] getTypes(long[] obIds) {
    String[] types = new String[obIds.length];
    for (int i = 0; i < obIds.length; i++) {
      // Classes come from the configuration by id; any class other than exactly ObservationBlock,
      // including none, maps to "C".
      types[i] = ObservationBlock.class.equals(Config.getCfg().getClassFromId(obIds[i])) ? "O" : "C";
    }
    return types;
  }
}
