/*
 * Keeps an in-memory registry of storable objects keyed by id and moves them to and from per-media
 * storage managers, reporting each change to registered listeners. Objects enter the registry
 * through register (which marks them new) or getBusObj (which reads them from storage and marks
 * them stored), and putBusObj or putObHierarchy later writes them and clears the new flag. Before
 * writing, references to other business objects are reduced to ids by disassembleReferences; after
 * reading, reassembleReferences loads those ids back through getBusObj. Directory operations go to
 * the media's storage manager and raise directory events. A single static instance is shared, and
 * storage managers must be installed with setStorageManager before any media-based call, or
 * getStorageManager throws.
 */
package org.renvivel.ohs.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.EventListenerList;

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

public class ObjectManager {
    /**
     * Id meaning "no id yet": setBusObjId assigns a fresh id only to objects carrying it, and
     * stored references use it for a null target.
     */
    public static final long NO_OBJECT = 0L;

    protected static final Object[] NO_ARGS = new Object[0];

    /**
     * Shared instance; getObjectManager returns null after shutdown until startup or
     * setObjectManager installs another.
     */
    protected static ObjectManager objMgr_ = new ObjectManager();

    /**
     * Id to RegistryEntry map; Registry.add keeps the first entry for an id, so an object stays
     * registered until forgetBusObj or deleteBusObj removes it.
     */
    protected Registry   registry_;

    /**
     * Media to StorageManager map, filled only by setStorageManager.
     */
    protected Hashtable mediaMgr_ = new Hashtable();

    protected EventListenerList objectListeners = new EventListenerList();
    protected EventListenerList dirListeners    = new EventListenerList();

    /**
     * Protected so callers go through startup or getObjectManager; subclasses may override
     * createRegistry to supply their own Registry.
     */
    protected ObjectManager() {
	createRegistry();
    }

    public static ObjectManager getObjectManager() {
	return objMgr_; 
    }
    public static void setObjectManager(ObjectManager om) {
	objMgr_ = om; 
    }

    /**
     * A media with no installed manager gives IllegalArgumentException; a null media gives a
     * NullPointerException from Hashtable.get.
     */
    public StorageManager getStorageManager(Media media) {
	StorageManager stgMgr = (StorageManager) mediaMgr_.get(media);
	if (null == stgMgr) {
	  throw new IllegalArgumentException("unsupported media: " 
					     + media.toString());
	}
	return stgMgr;
    }

    public void setStorageManager(Media media, 
				  StorageManager stgMgr)
    throws ObjectIOException
    {
	// The manager is stored before initialise runs, so it stays installed even when initialise
	// throws ObjectIOException.
	mediaMgr_.put(media, stgMgr);

	stgMgr.initialise();
    }

    protected void createRegistry() {
	registry_ = new Registry();
    }

    public static void startup() {
	setObjectManager(new ObjectManager());
    }

    public void shutdown() {
	objMgr_ = null;
    }

    public void createNewInstance() {
	startup();
    }

    /**
     * Called on the old instance: its mediaMgr_ survives shutdown, so its storage managers are
     * installed and initialised again in the new singleton, which starts with an empty registry
     * and no listeners.
     */
    public void restart() throws ObjectIOException{

	// replace the singleton with a fresh instance
	shutdown();

	createNewInstance();

	// copy over all the storage managers
	Enumeration mediaEnum = mediaMgr_.keys();
	while (mediaEnum.hasMoreElements()) {
	    Media med = (Media) mediaEnum.nextElement();

	    objMgr_.setStorageManager(med, 
				      (StorageManager)mediaMgr_.get(med));
	}

    }

    public BusinessObject deepCopy(Media media, 
				   DirectoryNode dir, 
				   BusinessObject inst)
    throws ObjectIOException {
	return deepCopy(media, dir, inst, NO_OBJECT);
    }

    /**
     * The copy is registered in dir with its whole child tree; ids are assigned only where the
     * copy carries NO_OBJECT, with id passed as the hint for the top object.
     */
    public BusinessObject deepCopy(Media media, 
				   DirectoryNode dir, 
				   BusinessObject inst, 
				   long id)
    throws ObjectIOException {
	BusinessObject ret = inst.deepCopy();

	recursiveRegister(media, dir, ret, id);

	return ret;
    }

    public void recursiveRegister(Media media, 
				  DirectoryNode dir, 
				  BusinessObject inst)
    throws ObjectIOException {
	recursiveRegister(media, dir, inst, NO_OBJECT);
    }

    /**
     * Ids are assigned top-down first, then objects are registered bottom-up. For a root with two
     * children: the root gets its id, each child without one gets a new id with the root's id
     * passed to getNewId, then child one, child two and finally the root are registered in dir,
     * each firing an add event.
     */
    public void recursiveRegister(Media media, 
				  DirectoryNode dir, 
				  BusinessObject inst, 
				  long id)
    throws ObjectIOException {
	setBusObjId(media, inst, id);
	// Calls setBusObjId on the root again, which changes nothing because it now has an id.
	setBusObjIdRecursive(media, inst, inst.getId());
	recursiveRegisterInternal(media, dir, inst);
    }

    private void recursiveRegisterInternal(Media media, 
					   DirectoryNode dir, 
					   BusinessObject inst)
    throws ObjectIOException {
	// Post-order recursion: every descendant is linked before its parent, all into the same
	// directory.
	BusinessObject[] children = inst.getBusObjChildren();
	for (int i = 0; i < children.length; i++) {
	    recursiveRegisterInternal(media, dir, children[i]);
	}

	register(media, dir, inst);
    }

    private void setBusObjIdRecursive(Media media, 
				      BusinessObject inst, 
				      long id)
    throws ObjectIOException {
	BusinessObject[] children = inst.getBusObjChildren();
	for (int i = 0; i < children.length; i++) {
	    System.out.println("!!!!! Setting children id's");
	    setBusObjIdRecursive(media, children[i], id);
	}

	setBusObjId(media, inst, id);
    }

    /**
     * Every object in the hierarchy must already be registered; the whole set is handed in one
     * call to the block's own storage manager, so the other objects are written through it even if
     * they were registered under another media.
     */
    public void putObHierarchy(CalibrationBlock inst)
    throws ObjectIOException { 
	
	StorageManager.MultiObjSpec[] objs = toMultiObjSpecArray(inst);
	(registry_.lookup(inst.getId())).getStorageManager()
	                                .multiStore(objs);

	// The new flags are cleared only after multiStore returns; if it throws, every entry stays new
	// and the next write still inserts.
	for (int i = objs.length - 1; 0 <= i; --i) {
	    StorableObject s = objs[i].obj.getObject();
	    RegistryEntry r = registry_.lookup(s.getId());
	    r.isNew_ = false;
	}
    }

    protected StorageManager.MultiObjSpec[] 
    toMultiObjSpecArray(CalibrationBlock inst)
    throws ObjectIOException {
	Vector v = new Vector();

	// Target and ConstraintSet exist only on ObservationBlock; a plain CalibrationBlock
	// contributes just itself and its description.
	Target t = (inst instanceof ObservationBlock)
                   ? ((ObservationBlock)inst).getTarget()
		   : null;
	ObservationDescription od = inst.getOd();
	ConstraintSet      cs = (inst instanceof ObservationBlock)
	                        ? ((ObservationBlock)inst).getConstraintSet()
			        : null;

	// Order in the array is target, constraint set, block, description. Example: an
	// ObservationBlock with a target and a description but no constraint set gives three specs:
	// target, block, description.
	if (null != t)  { v.addElement(createMultiObjSpec(t)); }
	if (null != cs) { v.addElement(createMultiObjSpec(cs)); }

	v.addElement(createMultiObjSpec(inst));

	if (null != od) { v.addElement(createMultiObjSpec(od)); }

	// fails if the block is not registered
	(registry_.lookup(inst.getId())).getStorageManager();

	StorageManager.MultiObjSpec[] ret = 
	    new StorageManager.MultiObjSpec[v.size()];
	v.copyInto(ret);

	return ret;
    }

    /**
     * An unregistered object makes lookup return null, so reading isNew fails with a
     * NullPointerException.
     */
    private StorageManager.MultiObjSpec 
    createMultiObjSpec(BusinessObject inst) throws ObjectIOException {
	RegistryEntry entry = registry_.lookup(inst.getId());
	StorageManager.MultiObjSpec ret = 
	    new StorageManager.MultiObjSpec();
	ret.isNew = entry.isNew();
	ret.dir   = entry.getDirectory();
	ret.cls   = inst.getClass();
	// The stored form holds the ids of referenced business objects, not the objects themselves.
	ret.obj   = disassembleReferences(inst);

	return ret;
    }

    public DirectoryNode getRoot(Media media)
    throws ObjectIOException {

	return getStorageManager(media).getRoot();
    }

    protected void setBusObjId(Media media, 
			    StorableObject inst, long id)
    throws ObjectIOException {
	// Objects that already have an id keep it, so the id argument only matters for objects still
	// at NO_OBJECT.
	if (NO_OBJECT == inst.getId()) {
	  inst.setId((long)(getNewId(media, inst.getClass(), id))); 
	}
    }

    protected long getNewId(Media media, Class cls)
    throws ObjectIOException {
	return getNewId(media, cls, NO_OBJECT);
    }

    /**
     * The storage manager of the media picks the new id from the class and the hint id.
     */
    protected long getNewId(Media media, Class cls, long id)
    throws ObjectIOException {
	return getStorageManager(media).getNewId(cls, id);
    }
  
    public boolean isInRegistry(long id) {
	if (registry_.lookup(id)==null) return false;
	else return true;
    }

    /**
     * Needs an installed manager for media; because Registry.add keeps the first entry, linking an
     * id already present leaves the old entry unchanged.
     */
    protected void linkBusObj(Media media,
			      DirectoryNode dir, 
			      boolean isNew, 
			      StorableObject inst) {
	StorageManager stgMgr = getStorageManager(media);
	RegistryEntry entry = new RegistryEntry(inst,    media, stgMgr, 
						dir, isNew);

	registry_.add(inst.getId(), entry);
    }

    public RegistryEntry lookup(long id) {
	return registry_.lookup(id);
    }

    /**
     * The old parent is read before the move because the directory event names the parent it left;
     * the event fires only when the storage manager reports success.
     */
    public boolean moveDirectory(Media media, 
				 DirectoryNode from, 
				 DirectoryNode to)
    throws ObjectIOException, ObjectNotFoundException {
	StorageManager stgMgr = getStorageManager(media);

	DirectoryNode oldParent = from.getParent();

	boolean suc = stgMgr.moveDirectory(from, to);

	if (suc) { 
	  fireDirectoryEvent(2, 
			     media, from, oldParent); 
	}

	return suc;
    }

    protected void dequeueObject(StorableObject obj) {}
    public void queueObject(StorableObject obj) {}

    /**
     * An object whose registry entry already names to returns without an event, compared by
     * reference.
     */
    public void moveBusObj(Media media, 
			   long id, Class cls,
			   DirectoryNode to)
    throws ObjectNotFoundException, ObjectIOException {
	StorageManager stgMgr = getStorageManager(media);
	DirectoryNode fDir   = null;
	RegistryEntry entry  = registry_.lookup(id);
	StorableObject obj   = null;

	// For a registered object the registry directory is the fallback source directory; the storage
	// lookup below replaces it when the object is stored.
	if (null != entry) {
	    fDir = entry.getDirectory();
	    obj  = entry.getObject();

	    // move?
	    if (fDir == to) { return; }

	    // yes, so dequeue
	    dequeueObject(entry.getObject()); 
	}

	try {
	    // If find throws, fDir keeps the registry directory, so an object registered but never
	    // written is moved only in memory.
	    fDir = stgMgr.find(id, cls);
	    stgMgr.move(id, cls, fDir, to);
	}
	catch (ObjectNotFoundException e) {
	    ; // not in storage
	}

	// Reached with null only when the object is neither registered nor found in storage.
	if (null == fDir) { 
	    throw new ObjectNotFoundException("Unknown object: " 
					      + id);
	}

	if (null != entry) {
	  entry.setDirectory(to);

	  queueObject(entry.getObject());
	}

	// Sent as type 3, which fireObjectEvent passes to objectMoved; obj is null when the object was
	// not in the registry.
	fireObjectEvent(3,
			media, fDir, to, obj,
			id, cls);
    }

    /**
     * A registered object takes its directory from the registry; otherwise the storage manager
     * must find it first. The object is deleted from storage before the registry entry is dropped,
     * and the remove event carries a null object when none was loaded.
     */
    public void deleteBusObj(Media media, 
			     long id, Class cls)
    throws ObjectNotFoundException, ObjectIOException {
	StorageManager stgMgr = getStorageManager(media);
	RegistryEntry entry  = registry_.lookup(id);
	DirectoryNode fDir   = null;
	StorableObject obj   = null;
	Object data   = null;

	if (null != entry) {
	    fDir   = entry.getDirectory();
	    obj    = entry.getObject();
	}
	else {
	    fDir = stgMgr.find(id, cls);
	}

	// delete permanently
	stgMgr.delete(fDir,id, cls);
	registry_.remove(id);

	// notify
	fireObjectEvent(5,
			media, null, fDir, obj,
			id, cls);
    }

    public void register(Media media, StorableObject inst)
    throws ObjectIOException {

	register(media, getRoot(media), inst, NO_OBJECT);
    }

    public void register(Media media, StorableObject inst, long id)
    throws ObjectIOException {

	register(media, getRoot(media), inst, id);
    }

    public void register(Media media, 
			 DirectoryNode dir, StorableObject inst)
    throws ObjectIOException {

	register(media, dir, inst, NO_OBJECT);
    }

    /**
     * Fires an add event even when the id was already registered, although the registry then keeps
     * its earlier entry.
     */
    public void register(Media media, 
			 DirectoryNode dir, StorableObject inst, long id)
    throws ObjectIOException {
	setBusObjId(media, inst, id);
	// Every business object registered here is stamped with the configured user name as owner,
	// overwriting any earlier owner.
	if (inst instanceof BusinessObject) {
	  ((BusinessObject)inst).setOwnerId(Config.getCfg().getUserName()); 
	}

	// Marked new so the first putBusObj calls write instead of update.
	linkBusObj(media, dir, true, inst);

	// notify
	fireObjectEvent(1,
			media, null, dir, inst,
			inst.getId(), inst.getClass());
    }

    /**
     * Only registered objects can be stored; the data comes from the registry's object while the
     * id and class come from inst.
     */
    public void putBusObj(StorableObject inst)
    throws ObjectNotFoundException, ObjectIOException {
	RegistryEntry entry = registry_.lookup(inst.getId());

	if (null == entry) {
	  throw new ObjectNotFoundException("object not in memory: " 
					    + inst.getId());
	}

	StorageManager.UnpackedStorableObject sobj = 
	    disassembleReferences(entry.getObject());
	StorageManager stgMgr = entry.getStorageManager();

	// New entries are inserted with write, existing ones rewritten with update; after either
	// succeeds the entry counts as stored.
	if (entry.isNew()) {
	    stgMgr.write(entry.getDirectory(), inst.getId(), 
			 inst.getClass(),
			 sobj);
	}
	else {
	    stgMgr.update(entry.getDirectory(), inst.getId(), 
			  inst.getClass(),
			  sobj);
	}

	entry.setNew(false);
    }

    /**
     * Drops the object from memory only, leaving storage untouched; an unregistered id does
     * nothing and fires no event.
     */
    public void forgetBusObj(Media media, long id, Class cls) {
	RegistryEntry entry = registry_.lookup(id);
	DirectoryNode dir = null;
	StorableObject ob = null;

	if (null != entry) {
	    dir = entry.getDirectory();
	    ob = entry.getObject();

	    dequeueObject(entry.getObject()); 
	    registry_.remove(id);

	    // notify
	    fireObjectEvent(6,
			    media, null, dir, ob,
			    id, cls);
	}
    }

    /**
     * Overwrites the simple properties of the in-memory object with the stored values; referenced
     * objects are not reloaded. Unregistered ids are ignored, and a non-business class gives an
     * ObjectIOException.
     */
    public void refreshBusObj(Media media, long id, Class cls) 
	throws ObjectNotFoundException, ObjectIOException {
	// only BusinessObjects can be refreshed
	if ((businessObjectClass != null ? businessObjectClass : (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))).isAssignableFrom(cls))
	  {
	    
	    if(!isInRegistry(id)) {
	      return;
	    }
	    // Read the stored object
	    StorageManager stm1 = getStorageManager(media);
	    // The stored copy is read directly from the storage manager, bypassing getBusObj, so it is
	    // never registered and fires no event.
	    BusinessObject oriobj = (BusinessObject) stm1.read(stm1.find(id,cls),id,cls).getObject();
	  
	  // Get object from registry
	    BusinessObject newobj = (BusinessObject) getBusObj(media,id,cls);
	    try {
	      // copy the stored simple properties onto the registry object
	      oriobj.copyProperties(oriobj.simpleProperties(),newobj);
	    }
	    catch(NoSuchMethodException e) {
	      throw new ObjectIOException("refreshBusObj: NoSuchMethod: " + e.getMessage());
	    } catch(InvocationTargetException e) {
	      throw new ObjectIOException("refreshBusObj: InvocationTargetException:" + (e.getTargetException()).getMessage());
	    } catch(IllegalAccessException e) {
	      throw new ObjectIOException("refreshBusObj: IllegalAccess: " + e.getMessage());
	    }
	  }
	else {
	  throw new ObjectIOException("refreshBusObj: cannot refresh this type of object: " + cls.getName());
	}
	  
    }

    /**
     * Refreshes the object and every descendant, each with the class Config gives for its id;
     * returns at once if the top id is not registered.
     */
    public void refreshBusObjRecursive(final Media media, final long id, final Class cls) 
      throws ObjectNotFoundException, ObjectIOException {

      if(!isInRegistry(id)) return;

      BusinessObject node = (BusinessObject) getBusObj(media, id, cls);
      Stack s = new Stack(); // depth-first traversal
      
      // walk the tree of children
      s.push(node);
      // Each popped node pushes its children before it is refreshed, so children are visited
      // last-pushed first.
      while (!s.isEmpty()) {
	BusinessObject bo = (BusinessObject) s.pop();
	System.out.println(Config.getCfg().getClassFromId(bo.getId()));
	BusinessObject[] children = bo.getBusObjChildren();
	for(int i=0 ; i < children.length ; i++) s.push(children[i]); 
	refreshBusObj(media,bo.getId(),Config.getCfg().getClassFromId(bo.getId()));
      }
    }

    
    /**
     * A registry hit is returned without checking cls or media; otherwise the object is read, its
     * references are loaded, and it is registered as already stored.
     */
    public StorableObject getBusObj(Media media, 
				    long id, Class cls)
    throws ObjectNotFoundException, ObjectIOException {
	RegistryEntry entry = registry_.lookup(id);

	if (null != entry) { 
	  return entry.getObject(); 
	}
	
	StorageManager stgMgr = getStorageManager(media);

	DirectoryNode dir = stgMgr.find(id, cls);

	StorageManager.UnpackedStorableObject sobj = 
	    stgMgr.read(      dir,        id, cls);
	// A null read result makes this method return null without registering anything.
	if (sobj == null) {
	    DebugUtils.stackTrace("SHOULDN'T HAPPEN");
	    return null;
	}

	StorableObject obj = sobj.getObject();

	// References are resolved before this object is registered, so nested objects enter the
	// registry ahead of it.
	reassembleReferences(media, sobj);

	linkBusObj(media, dir, false, obj);

	// Type 2 reaches listeners through objectAdded, the same callback as a fresh registration.
	fireObjectEvent(2,
			media, null, dir, obj,
			obj.getId(), obj.getClass());

	return obj;
    }
    
    /**
     * Each stored property name P is restored by calling setP with the object found for its id, or
     * with null when the id is NO_OBJECT.
     */
    protected void reassembleReferences(Media media, 
					StorageManager.
					UnpackedStorableObject sobj)
    throws ObjectIOException, ObjectNotFoundException {
	StorableObject obj   = sobj.getObject();
	Enumeration    props = sobj.getProperties();
	// The last-modified date is kept from before the setters run and put back afterwards, so
	// changes made by the setters do not alter it; -1 means there is no date to restore.
	long lastModDate = -1L;
	if (obj instanceof BusinessObject) {
	    lastModDate = ((BusinessObject)obj).getLastModifiedDate();
	}

	while (props.hasMoreElements()) {
	    String        prop = (String) props.nextElement();
	    long id   = sobj.getNestedObjId(prop);
	    Object        trg  = null;

	    try {
		Class  cls = obj.getClass();
			
		Method gtr = cls.getMethod("get" + prop);
		// The setter is looked up with the getter's return type as its single parameter, so the
		// pair must match exactly.
		Method str = cls.getMethod("set" + prop,
					   new Class[] { gtr.getReturnType() });
		if (id != NO_OBJECT) { 
		    Class retCls = gtr.getReturnType();
		    // observing runs referenced from phase 2 are read
		    // from the phase 1 database
		    Media phaseMedia = media;
		    if ( (retCls == (observingRunClass != null ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")))) && 
			    media.equals(Media.PHASE2_DB)) {
			phaseMedia = Media.PHASE1_DB;
		    }
		    
		    // Loading recurses through getBusObj, which returns a registered object directly or
		    // reads it and resolves its own references.
		    trg = (Object) 
			getBusObj(phaseMedia, id, retCls); }

		str.invoke(obj, new Object[] { trg });
	    }
	    catch (IllegalAccessException e) {
		// Access and target errors are printed and the loop goes on with the remaining properties,
		// leaving that property unset.
		e.printStackTrace();
	    } catch (InvocationTargetException e) {
		System.out.println("\nInvocationTargetException: " + e);
		(e.getTargetException()).printStackTrace();
	    } catch (NoSuchMethodException e)   { 
		// A missing getter or setter means the stored property names no accessor pair, which ends
		// the load with IllegalArgumentException.
		e.printStackTrace();

		// SHOULDN'T HAPPEN
		throw new IllegalArgumentException("corrupt data: " + prop); 
	    }
				    
	}

	if (0 <= lastModDate) {
	    ((BusinessObject)obj).setLastModifiedDate(lastModDate);
	}
    }

    /**
     * Inverse of reassembleReferences: each public no-argument getter returning a BusinessObject
     * is recorded by its name without "get". For example, getTarget gives "Target", with the
     * target's id, or NO_OBJECT when it returns null. A reflection error, or a getter that throws,
     * becomes an ObjectIOException.
     */
    protected StorageManager.UnpackedStorableObject
    disassembleReferences(StorableObject inst) throws ObjectIOException {

	StorageManager.UnpackedStorableObject sobj 
	    = new StorageManager.UnpackedStorableObject(inst);
			
	try {
	    // getMethods returns public methods including inherited ones, so getters declared on
	    // superclasses are recorded too.
	    Method methods[]   = inst.getClass().getMethods();
			
	    Class bclass = (businessObjectClass != null ? businessObjectClass : (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject")));
	    for(int i = 0; i < methods.length; i++) {
		Method method  = methods[i];
		Class  retCls  = method.getReturnType();
				
		if ((method.getName()).startsWith("get") &&
		    bclass.isAssignableFrom(retCls)) {
				    
		    // Getter returning a BusinessObject; record its id
		    if (method.getParameterTypes().length == 0) {
			// Each matching getter is invoked, so any side effects of the getters run during a
			// store.
			BusinessObject val = (BusinessObject) 
			    method.invoke(inst, NO_ARGS);
			sobj.addNestedObjId(method.getName().substring(3),
					    (val == null) ? NO_OBJECT
					                  : val.getId()); 
		    }
		}
	    }                              
	}
	catch (IllegalAccessException e ) { throw new ObjectIOException("disassembleReferences: IllegalAccess: " + e.getMessage()); }
	catch (InvocationTargetException e) { throw new ObjectIOException("disassembleReferences: InvocationTargetException:" + (e.getTargetException()).getMessage()); }

	return sobj;
    }

    /**
     * Returns the requested id when the storage manager creates the directory, and 0 otherwise;
     * the added event names the new child node found under dir.
     */
    public long createDirectory(Media media, DirectoryNode dir, long id)
    throws ObjectIOException {
	if (getStorageManager(media).createDirectory(dir, id)) {
	    fireDirectoryEvent(1, 
			       media, dir.getDirectory(id), dir);
	    return id;
	}
	else { return 0L; }
    }

    /**
     * A directory may be deleted only when it has no subdirectories and no registered business
     * object lives in it; objects that exist only in storage are not checked here.
     */
    protected boolean canDeleteDirectory(Media media, DirectoryNode dir)
    throws ObjectIOException {

	// first case: directory must be empty
	if ( dir.getChildCount() != 0) { return false; }

	if (registry_.hasObjectsInDirectory(dir)) {
	    return false;
	}
	else { return true; }
    }

    /**
     * Hook run between the checks and the storage delete; empty here.
     */
    protected void prepareDirectoryForDeletion(Media media,
					       DirectoryNode dir)
    throws ObjectIOException {}

    public boolean deleteDirectory(Media media, DirectoryNode dir)
    throws ObjectIOException {

	// The parent is read before deletion so the remove event can still name it.
	DirectoryNode parent = dir.getParent();

	if (!canDeleteDirectory(media,dir)) { return false; }

	prepareDirectoryForDeletion(media, dir);

	if (getStorageManager(media).deleteDirectory(dir)) {
	    // Type 4 reaches directoryRemoved, the fallback for any type other than 1, 2 or 3.
	    fireDirectoryEvent(4, 
			       media, dir, parent);
	    return true;
	}
	else { return false; }
    }

    public Summary[] listObjects(Media media, DirectoryNode dir)
    throws ObjectIOException {
	StorageManager stMgr = getStorageManager(media);
	return stMgr.listObjects(dir);
    }

    /**
     * Reads straight from the PHASE1_DB manager with no directory and skips the registry, so the
     * run is neither registered nor announced.
     */
    public ObservingRun getObservingRun(long id)
    throws ObjectIOException, ObjectNotFoundException {
	return (ObservingRun) 
	    getStorageManager(Media.PHASE1_DB)
	    .read(null, id, 
		  (observingRunClass != null ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")))).getObject();
    }

    public void addDirectoryListener(DirectoryListener l) {
	dirListeners.add(directoryListenerClass != null ? directoryListenerClass : (directoryListenerClass = classForName("org.renvivel.ohs.persistence.DirectoryListener")), l);
    }
    public void removeDirectoryListener(DirectoryListener l) {
	dirListeners.remove(directoryListenerClass != null ? directoryListenerClass : (directoryListenerClass = classForName("org.renvivel.ohs.persistence.DirectoryListener")), l);
    }
    protected void fireDirectoryEvent(int type, Media media, 
				      DirectoryNode dir, DirectoryNode parent) {
	DirectoryEvent ev = new DirectoryEvent(type, media, dir, parent);
	Object[] data = dirListeners.getListenerList();

	// getListenerList stores class and listener in pairs, so stepping back by two visits listeners
	// from the last added to the first.
	for (int i = data.length - 2; i >= 0; i -= 2) {
	    if (data[i]==(directoryListenerClass != null ? directoryListenerClass : (directoryListenerClass = classForName("org.renvivel.ohs.persistence.DirectoryListener")))) {
		if (type == 1)
		    ((DirectoryListener)data[i+1]).directoryAdded(ev);
		else if (type == 2)
		    ((DirectoryListener)data[i+1]).directoryMoved(ev);
		else if (type == 3)
		    ((DirectoryListener)data[i+1]).directoryChanged(ev);
		else
		    ((DirectoryListener)data[i+1]).directoryRemoved(ev);
	    }
	}
    }


    public void addObjectListener(ObjectListener l) {
	objectListeners.add(objectListenerClass != null ? objectListenerClass : (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")), l);
    }
    public void removeObjectListener(ObjectListener l) {
	objectListeners.remove(objectListenerClass != null ? objectListenerClass : (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")), l);
    }
    protected void fireObjectEvent(int type, 
				   Media media, 
				   DirectoryNode from, DirectoryNode to,
				   StorableObject obj, long id, Class cls) {
	ObjectEvent ev = new ObjectEvent(type, 
					 media, 
					 from, to,
					 obj, id, cls);
	Object[] data = objectListeners.getListenerList();

	for (int i = data.length - 2; i >= 0; i -= 2) {
	    if (data[i]==(objectListenerClass != null ? objectListenerClass : (objectListenerClass = classForName("org.renvivel.ohs.persistence.ObjectListener")))) {
		// Types 1 and 2 both go to objectAdded; types without a branch here, such as 4, reach no
		// callback.
		if (type == 1 || type == 2)
		    ((ObjectListener)data[i+1]).objectAdded(ev);
		else if (type == 3)
		    ((ObjectListener)data[i+1]).objectMoved(ev);
		else if (type == 5)
		    ((ObjectListener)data[i+1]).objectRemoved(ev);
		else if (type == 6)
		    ((ObjectListener)data[i+1]).objectRemovedFromRegistry(ev);
	    }
	}
    }
    
    /**
     * Record of one loaded object: where it lives, which manager stores it, and whether it has yet
     * to be written.
     */
    public static class RegistryEntry {
	private StorableObject            sobj_;
	private Media                     device_;
	private StorageManager            stMgr_;
	private DirectoryNode             dir_;

        private boolean                   isNew_;

	/**
	 * Rejects a null directory or object; media and manager are not checked.
	 */
	public RegistryEntry(StorableObject sobj, Media device, 
			     StorageManager manager, 
			     DirectoryNode dir,
			     boolean isNew) {
            if (dir == null) { 
		throw new NullPointerException("Bad Registry entry: no dir");
	    }

	    if (sobj == null) { 
		throw new NullPointerException("Bad Registry entry: no object");
	    }

	    sobj_ = sobj;
	    device_ = device;
	    stMgr_ = manager;
	    dir_ = dir;

	    isNew_ = isNew;
	}

	public StorableObject getObject() {
	    return sobj_;
	}

	public Media getMedia() {
	    return device_;
	}

	public StorageManager getStorageManager() {
	    return stMgr_;
	}

        public void setDirectory(DirectoryNode dir) {
	    dir_ = dir;
	}

        public DirectoryNode getDirectory() {
            return dir_;
        }

        public void setNew(boolean isNew) {
            isNew_ = isNew;
        }

	public boolean isNew() {
	  return isNew_;
	}
    }

    /**
     * Hashtable of Long ids to entries, with synchronized methods so the check-and-put in add is
     * atomic.
     */
    public static class Registry {
        protected final Hashtable inMemory_ = new Hashtable();

	public Registry() {
	}

	public RegistryEntry lookup(long id) {
	    return lookup(new Long(id));
	}

	public synchronized RegistryEntry lookup(Long id) {
	    Object o = inMemory_.get(id);

	    return (RegistryEntry) o;
	}

	public synchronized void add(long id, RegistryEntry entry) {
	    if (entry == null) {
		throw new NullPointerException("Bad Registry entry: " 
					       + entry);
	    }

            // only the first entry for an id is kept
	    if (null == lookup(id)) {
		// Only the first entry for an id is stored; a later add for the same id is ignored without
		// an error.
		inMemory_.put(new Long(id), entry);
	    }
	}

        public synchronized RegistryEntry remove(long id) {
	    return (RegistryEntry)inMemory_.remove(new Long(id));
        }

        /**
         * Scans every entry with equals on the directory; entries holding objects that are not
         * business objects are ignored.
         */
        public synchronized boolean 
	hasObjectsInDirectory(DirectoryNode dir) {

	    Enumeration e = inMemory_.keys();
	    RegistryEntry entry    = null;

	    while (e.hasMoreElements()) {
		entry = lookup((Long)e.nextElement());

		if (dir.equals(entry.getDirectory()) && 
		    (entry.getObject() instanceof BusinessObject)) {
		    return true;
		}
	    }

	    return false;
	}
    }


    /**
     * Classes resolved by name on first use and cached in these fields for later calls.
     */
    static Class businessObjectClass; static Class observingRunClass; static Class directoryListenerClass; static Class objectListenerClass;

   /**
    * A missing class becomes NoClassDefFoundError, so callers see an unchecked error, not a
    * checked exception.
    */
   static Class classForName(String n) {
	try {
	    return Class.forName(n);
	}
	catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError)(new NoClassDefFoundError(e.getMessage()));
	}
    }

}
