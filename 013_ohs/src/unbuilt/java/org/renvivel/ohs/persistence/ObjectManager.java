package org.renvivel.ohs.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;

/**
 * The ObjectManager maintains the persistent objects.
 *
 *
 */
public class ObjectManager {

    /** the standard log used by this class */
    static private Logger stdlog_ =
        Logger.getLogger(ObjectManager.class);

    /**
     * Id 0 means "no object": an unassigned id, or a null reference when stored.
     */
    public static final long NO_OBJECT  = 0L;

    protected static final Object [] NO_ARGS = new Object[0];

    /**
     * A global instance exists from class loading on, so getObjectManager works without startup.
     */
    protected static ObjectManager objMgr_ = new ObjectManager();

    /** the maintainer of the map between objects and ids */
    protected Registry registry_;

    /** holds mappings between permanent media and storage managers */
    protected Hashtable mediaMgr_ = new Hashtable();

    // members to handle events

    /** to store object listeners */
    protected EventListenerList  objectListeners = new EventListenerList();

    /** to store directory listeners */
    protected EventListenerList  dirListeners = new EventListenerList();

    protected ObjectManager() {
        createRegistry();
    }

    /**
     * gets the (global) object manager.
     */
    public static ObjectManager getObjectManager() { return objMgr_; }

    /**
     * sets the (global) reference to a new ObjectManager
     */
    public static void setObjectManager(ObjectManager objMgr) {
        objMgr_ = objMgr;
    }

    /**
     * returns a storage manager specific for the requested media
     */
    public StorageManager getStorageManager(Media device) {
        StorageManager stMgr = (StorageManager)mediaMgr_.get(device);
        if (stMgr == null)
            throw new IllegalArgumentException("unsupported media: " + device.toString());
        return stMgr;
    }

    /**
     * sets the storage manager to be used for the requested media
     */
    public void setStorageManager(Media device, StorageManager stMgr)
    throws ObjectIOException {
        // The mapping is stored before initialise, so it remains even if initialise throws.
        mediaMgr_.put(device, stMgr);
        stMgr.initialise();
    }

    protected void createRegistry() {
        registry_ = new Registry();
    }

    /**
     * starts up the data store.
     */
    public static void startup() { setObjectManager(new ObjectManager()); }

    /**
     * stops the data store.
     */
    public void shutdown() {
        // Only the global reference is cleared; getObjectManager returns null until startup or
        // setObjectManager is called.
        objMgr_ = null ;
    }

    /**
     * creates a new instance (without shutting down).
     */
    public void createNewInstance() {
        startup();
    }

    /**
     * restarts the data store.
     */
    public void restart() throws ObjectIOException {
        // The new global manager starts with an empty registry; only this instance's media
        // mappings are carried over and each storage manager is initialised again.
        shutdown();
        createNewInstance();

        for (Enumeration enumeration = mediaMgr_.keys() ;
                         enumeration.hasMoreElements() ; ) {
            Media device = (Media)enumeration.nextElement();
            objMgr_.
                setStorageManager(device, (StorageManager)mediaMgr_.get(device));
        }
    }

    /**
     * deep copies a business object and returns the copy.
     */
    public BusinessObject deepCopy(Media device, DirectoryNode dir,
                                   BusinessObject bo)
    throws ObjectIOException { return deepCopy(device, dir, bo, NO_OBJECT); }

    /**
     * deep copies a business object and returns the copy.
     * @param baseId -- base value to start searching for a free Id from.
     */
    public BusinessObject deepCopy(Media device, DirectoryNode dir,
                                   BusinessObject bo, long baseId)
    throws ObjectIOException {
        BusinessObject boCopy = bo.deepCopy();
        recursiveRegister(device, dir, boCopy, baseId);
        return boCopy;
    }

    /**
     * recursively register a nested collection of business objects.
     */
    public void recursiveRegister(Media device, DirectoryNode dir,
                                  BusinessObject bo)
    throws ObjectIOException { recursiveRegister(device, dir, bo, NO_OBJECT); }

    /**
     * recursively register a nested collection of business objects.
     * @param baseId -- base value to start searching for a free Id from.
     */
    public void recursiveRegister(Media device, DirectoryNode dir,
                                  BusinessObject bo, long baseId)
    throws ObjectIOException {
        // The top object gets its id first so that its id can serve as the base when searching
        // free ids for all nested objects.
        setBusObjId(device, bo, baseId);
        long id = bo.getId();
        setBusObjIdRecursive(device, bo, id);
        recursiveRegisterInternal(device, dir, bo);
    }

    /**
     * Children are registered before their parent (post-order), so by the time the parent is
     * linked, every object it refers to already has a registry entry.
     */
    private void recursiveRegisterInternal(Media device, DirectoryNode dir,
                                              BusinessObject bo)
    throws ObjectIOException {
        BusinessObject[] children = bo.getBusObjChildren();
        for (int j=0 ; j<children.length ; ++j)
            recursiveRegisterInternal(device, dir, children[j]);
        register(device, dir, bo);

    }

    /**
     * Ids are handed out to the children before their parent, depth first, each search starting
     * from the same base; because setBusObjId skips objects whose id is already set, the top
     * object keeps the id given in recursiveRegister and only unset ids are filled in.
     */
    private void setBusObjIdRecursive(Media device, BusinessObject bo, long baseId)
    throws ObjectIOException {
        BusinessObject[] children = bo.getBusObjChildren();
        for (int j=0 ; j<children.length ; ++j) {
            setBusObjIdRecursive(device, children[j], baseId);
        }
        setBusObjId(device, bo, baseId);
    }

    /**
     * stores the specified calibration block and all of the objects it depends
     * on in a single transation.
     */
    public void putObHierarchy(CalibrationBlock cb)
    throws ObjectIOException {
        // All parts are stored through the storage manager of the block's registry entry in one
        // multiStore call; every part must have a registry entry or the flag clearing below fails.
        StorageManager.MultiObjSpec [] mos = toMultiObjSpecArray(cb);
        RegistryEntry oi = registry_.lookup(cb.getId());
        StorageManager stMgr = oi.getStorageManager();
        stMgr.multiStore(mos);

        // clear isNew flags
        for (int j=mos.length-1 ; j>=0 ; --j) {
            StorableObject sobj = mos[j].obj.getObject();
            RegistryEntry re = registry_.lookup(sobj.getId());
            re.isNew_ = false;
        }
    }

    /**
     * The array holds, in this order, the target and constraint set (ObservationBlock only), the
     * block itself and its description, skipping parts that are null.
     */
    protected StorageManager.MultiObjSpec []
                toMultiObjSpecArray(CalibrationBlock cb) throws ObjectIOException {
        Vector specs = new Vector();
        Target tg = (cb instanceof ObservationBlock)
                        ? ((ObservationBlock)cb).getTarget() : null;

        ObservationDescription od = cb.getOd();

        ConstraintSet cs = null;
        if (cb instanceof ObservationBlock)
            cs = ((ObservationBlock)cb).getConstraintSet();

        if (tg != null) specs.addElement(createMultiObjSpec(tg));
        if (cs != null) specs.addElement(createMultiObjSpec(cs));

        specs.addElement(createMultiObjSpec(cb));
        if (od != null) specs.addElement(createMultiObjSpec(od));

        RegistryEntry oi = registry_.lookup(cb.getId());
        StorageManager stMgr = oi.getStorageManager();
        StorageManager.MultiObjSpec [] mos =
            new StorageManager.MultiObjSpec[specs.size()];
        specs.copyInto(mos);
        return mos;
    }

    private StorageManager.MultiObjSpec createMultiObjSpec(BusinessObject bo) throws ObjectIOException {
        RegistryEntry oi = registry_.lookup(bo.getId());
        StorageManager.MultiObjSpec mos = new StorageManager.MultiObjSpec();
        mos.setNew(oi.isNew());
        mos.dir = oi.getDirectory();
        mos.setCls(bo.getClass());
        mos.obj = disassembleReferences(bo);
        return mos;
    }

    /**
     * gets the root directory node.
     */
    public DirectoryNode getRoot(Media device) throws ObjectIOException {
        return this.getStorageManager(device).getRoot();
    }

    /**
     * sets the Id of the specified business object to the next free Id.
     */
    protected void setBusObjId(Media device, StorableObject bo, long baseId)
    throws ObjectIOException {
        if (bo.getId() == NO_OBJECT) {
            long id = getNewId(device, bo.getClass(), baseId);
            bo.setId(id);
        }
    }

    /**
     * gets the next free Id from the back end.
     */
    public long getNewId(Media device, Class objType) throws ObjectIOException {
        return getNewId(device, objType, NO_OBJECT);
    }

    /**
     * gets the next free Id from the back end.
     * @param baseId -- base value to start searching for a free Id from.
     */
    protected long getNewId(Media device, Class objType, long baseId)
    throws ObjectIOException {
        return this.getStorageManager(device).getNewId(objType, baseId);
    }

    /**
     * checks whether or not the requested object is in the memory registry.
     */
    public boolean isInRegistry(long id) {
        return registry_.lookup(id) != null;
    }

    /**
     * links objects that are being stored together.
     */
    protected void linkBusObj(Media device, DirectoryNode dir, boolean isNew,
                              StorableObject bo) {
        StorageManager stMgr = getStorageManager(device);
        RegistryEntry oi = new RegistryEntry(bo, device, stMgr, dir, isNew);
        registry_.add(bo.getId(), oi);
    }

    /**
     * looks up the registry entry of an object.
     */
    public RegistryEntry lookup(long id) { return registry_.lookup(id); }

    /**
     * moves a directory from one node to another.
     * @param toNode destination directory.
     */
    public boolean moveDirectory(Media device, DirectoryNode node, DirectoryNode toNode)
    throws ObjectIOException, ObjectNotFoundException {
        StorageManager stMgr = getStorageManager(device);
        // The parent is taken before the move so the event reports the directory the node came
        // from.
        DirectoryNode parent = node.getParent();
        boolean movedOk = stMgr.moveDirectory(node, toNode);
        if (movedOk)
            // 2: directory moved
            fireDirectoryEvent(2, device, node,
                                                                    parent);
        return movedOk;
    }

    /**
     * hook to dequeue an object in response to a change in state; does
     * nothing by default.
     */
    protected void dequeueObject(StorableObject sobj) {}

    /**
     * hook to queue an object as the result of a change in state; does
     * nothing by default.
     */
    public void queueObject(StorableObject sobj) {}

    /**
     * moves a business object to another directory.
     */
    public void moveBusObj(Media device, long id, Class objType, DirectoryNode toNode)
    throws ObjectNotFoundException, ObjectIOException {
        StorageManager stMgr = getStorageManager(device);
        RegistryEntry oi = registry_.lookup(id);
        DirectoryNode fromNode = null;
        StorableObject sobj = null;
        if (oi != null) {
            fromNode = oi.getDirectory();
            sobj = oi.getObject();
            // Moving to the directory the object is already in does nothing and fires no event.
            if (fromNode == toNode) return;
            dequeueObject(oi.getObject());
        }

        // A not-found from storage is swallowed: if the object is registered, fromNode falls back
        // to its registry directory and only the in-memory move happens; if it is in neither
        // place, the exception below is thrown.
        try {
            fromNode = stMgr.find(id, objType);
            stMgr.move(id, objType, fromNode, toNode);
        } catch (ObjectNotFoundException e) { }

        if (fromNode == null) throw
                new ObjectNotFoundException("Unknown object: " + id);

        if (oi != null) {
            oi.setDirectory(toNode);
            queueObject(oi.getObject());
        }

        // 3: object moved
        fireObjectEvent(3, device,
                        fromNode, toNode, sobj, id, objType);
    }

    /**
     * deletes a business object from the back end.
     */
    public void deleteBusObj(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        StorageManager stMgr = getStorageManager(device);
        RegistryEntry oi = registry_.lookup(id);
        StorableObject sobj = null;
        DirectoryNode node = null;
        // The registry's directory is preferred; storage is searched only for objects not in
        // memory.
        if (oi != null) {
            node = oi.getDirectory();
            sobj = oi.getObject();
        } else {
            node = stMgr.find(id, objType);
        }

        // The registry entry is removed only after the storage delete succeeds; if delete throws,
        // the entry stays.
        stMgr.delete(node, id, objType);
        registry_.remove(id);

        // 5: object removed
        fireObjectEvent(5, device, null, node,
                        sobj, id, objType);
    }

    /**
     * registers a business object in the registry/back end at the root directory.
     */
    public void register(Media device, StorableObject sobj)
    throws ObjectIOException { register(device, getRoot(device), sobj, NO_OBJECT); }

    /**
     * registers a business object in the registry/back end at the root directory.
     * @param baseId -- base value to start searching for a free Id from.
     */
    public void register(Media device, StorableObject sobj, long baseId)
    throws ObjectIOException { register(device, getRoot(device), sobj, baseId); }

    /**
     * registers a business object in the registry/back end at the specified node.
     */
    public void register(Media device, DirectoryNode dir, StorableObject sobj)
    throws ObjectIOException { register(device, dir, sobj, NO_OBJECT); }

    /**
     * registers a business object in the registry/back end at the specified node.
     * @param baseId -- base value to start searching for a free Id from.
     */
    public void register(Media device, DirectoryNode dir, StorableObject sobj,
                         long baseId)
    throws ObjectIOException {
        // A BusinessObject gets the configured user as owner, and every registered object is
        // linked as new, so the first putBusObj writes it.
        setBusObjId(device, sobj, baseId);
        // all objects registered will have an owner
        if (sobj instanceof BusinessObject) {
            ((BusinessObject)sobj).setOwnerId(Config.getCfg().getUserName());
        }
        linkBusObj(device, dir, true, sobj);
        // 1: object added
        fireObjectEvent(1, device, null, dir, sobj,
                        sobj.getId(), sobj.getClass());
    }

    /**
     * stores the business object in the persistent store.
     */
    public void putBusObj(StorableObject sobj)
    throws ObjectNotFoundException, ObjectIOException {
        RegistryEntry oi = registry_.lookup(sobj.getId());
        if (oi == null) {
            throw
                new ObjectNotFoundException("object not in memory: " + sobj.getId());
        }

        // References are taken from the registered object, while id and class come from the
        // argument.
        StorageManager.UnpackedStorableObject objSpec =
                                disassembleReferences(oi.getObject());

        StorageManager stMgr = oi.getStorageManager();

        stdlog_.debug("////////////////////// Using the following id: "+sobj.getId());

        // The first store of a new object writes, later ones update; the flags are reset only
        // after the store succeeds, so a failed store leaves the object new and locked as before.
        if (oi.isNew()) {
            stMgr.write(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
        } else {
            stMgr.update(oi.getDirectory(), sobj.getId(), sobj.getClass(), objSpec);
        }
        oi.setLocked(false);
        oi.setNew(false);
    }

    /**
     * forgets about the object by removing it from the registry without storing it.
     * This method is the complement of getBusObj. It should be used with care
     * because if an object is modified then there will be no trace of it anywhere
     * in the system leading to object to be permanently lost.
     */
    public void forgetBusObj(Media device, long id, Class objType)
    {
        RegistryEntry oi = registry_.lookup(id);
        if (oi != null) {
            DirectoryNode node = oi.getDirectory();
            StorableObject sobj = oi.getObject();

            dequeueObject(oi.getObject());
            registry_.remove(id);

            // 6: object removed from registry
            fireObjectEvent(6,
                            device, null, node, sobj, id, objType);
        }
    }

    /**
     * refresh the memory representation of the business object from the dbase, changes made will be lost.
     * the locked/new status of the business object should remain the same, so the put method can
     * smoothly put the updated object in.
     */
    public void refreshBusObj(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        // Only BusinessObject types can be refreshed; unregistered ids are ignored.
        if (!BusinessObject.class.isAssignableFrom(objType)) throw
            new ObjectIOException("refreshBusObj: cannot refresh this type of object: " + objType.getName());
        if (!isInRegistry(id)) return;

        StorageManager stMgr = getStorageManager(device);
        DirectoryNode node = stMgr.find(id, objType);
        StorageManager.UnpackedStorableObject uso = stMgr.read(node, id, objType);
        BusinessObject dbBO = (BusinessObject) (uso.getObject());
        // The stored copy's simple properties are copied into the registered instance rather than
        // replacing it, so other holders of that instance see the stored values; the entry's new
        // and locked flags are left untouched.
        BusinessObject localBO = (BusinessObject) getBusObj(device, id, objType);

        try {
            String[] props = dbBO.simpleProperties();
            dbBO.copyProperties(props, localBO);
        }
        catch (NoSuchMethodException e) {
            throw new ObjectIOException("refreshBusObj: NoSuchMethod: " + e.getMessage());
        }
        catch (InvocationTargetException e) {
            throw new ObjectIOException("refreshBusObj: InvocationTargetException:" + e.getTargetException().getMessage());
        }
        catch (IllegalAccessException e) {
            throw new ObjectIOException("refreshBusObj: IllegalAccess: " + e.getMessage());
        }

    }

    /**
     * refresh the memory representation of the entire branch of business object from the dbase, this includes all
     * nested objects. changes made will be lost.
     * the locked/new status of the business object should remain the same, so the put method can
     * smoothly put the updated object in.
     */
    public void refreshBusObjRecursive(Media device, long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        if (!isInRegistry(id)) return;
        BusinessObject localBO = (BusinessObject) getBusObj(device, id, objType);
        Stack stk = new Stack();
        stk.push(localBO);
        BusinessObject busObj;
        // Walks the tree with an explicit stack; each object's class is taken from Config by its
        // id, and objType is used only to look up the top object.
        while(!stk.isEmpty()) {
            busObj = (BusinessObject) stk.pop();
            BusinessObject[] kids = busObj.getBusObjChildren();
            for (int j=0 ; j<kids.length ; ++j) {
                stk.push(kids[j]);
            }
            this.refreshBusObj(device, busObj.getId(), Config.getCfg().getClassFromId(busObj.getId()));
        }
    }

    /**
     * gets a business object from the back end.
     */
    public StorableObject getBusObj(Media device, long id, Class objType)
                throws ObjectNotFoundException, ObjectIOException {

        // A registry hit is returned as is, without checking the device or the requested type.
        RegistryEntry oi = registry_.lookup(id);
        if (oi != null) {
            stdlog_.debug("!!!!!!!!!! Returning from Registry " + id);
            return oi.getObject();
        }

        StorageManager stMgr = getStorageManager(device);
        DirectoryNode node = stMgr.find(id, objType);

        StorageManager.UnpackedStorableObject objSpec = stMgr.read(node, id, objType);
        // A null read returns null without registering the object or firing an event.
        if (objSpec==null) {
            org.renvivel.ohs.core.utilities.DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return null;
        }
        StorableObject sobj = objSpec.getObject();

        // Nested objects are loaded and registered before this object is linked, and the object is
        // linked as not new so a later putBusObj updates rather than writes.
        reassembleReferences(device, objSpec);
        linkBusObj(device, node, false, sobj);
        // 2: object added to registry
        fireObjectEvent(2, device, null, node, sobj,
                        sobj.getId(), sobj.getClass());
        return sobj;
    }

    /**
     * Reverses disassembleReferences: for each stored property name P it calls getP to learn the
     * type, loads the nested object and passes it to setP; a NO_OBJECT id sets the property to
     * null.
     */
    protected void reassembleReferences(Media device,
                                        StorageManager.UnpackedStorableObject objSpec)
                    throws ObjectIOException, ObjectNotFoundException {

        StorableObject sobj = objSpec.getObject();
        Enumeration properties = objSpec.getProperties();
        // The last-modified date is saved before the setters run and restored afterwards, so
        // reattaching references leaves it as read; -1 marks non-BusinessObjects, for which
        // nothing is restored.
        long lastMod = (sobj instanceof BusinessObject)
                ? ((BusinessObject)sobj).getLastModifiedDate() : -1;

        for ( ; properties.hasMoreElements() ; ) {
            String propName = (String)properties.nextElement();
            long nestedId = objSpec.getNestedObjId(propName);
            Object nestedObj = null;
            try {
                Class cl = sobj.getClass();
                Method getMeth = cl.getMethod("get" + propName);
                Method setMeth = cl.getMethod("set" + propName,
                                              getMeth.getReturnType());
                if (nestedId != NO_OBJECT) {
                    Class objType = getMeth.getReturnType();

                    Media dev = device;
                    // An ObservingRun referenced from PHASE2_DB is loaded from PHASE1_DB instead.
                    if (objType == ObservingRun.class &&
                        device.equals(Media.PHASE2_DB)) {
                            dev = Media.PHASE1_DB;
                    }

                    nestedObj = getBusObj(dev, nestedId, objType);
                }
                setMeth.invoke(sobj, nestedObj);

            } catch (IllegalAccessException e) {
                stdlog_.error(e);
            } catch (InvocationTargetException e) {
                stdlog_.error(e.getTargetException());
            } catch (NoSuchMethodException e) {
                stdlog_.error(e);
                throw new IllegalArgumentException("corrupt data: " + propName);
            }
        }

        if (lastMod >= 0)
            ((BusinessObject)sobj).setLastModifiedDate(lastMod);

    }

    /**
     * Every public zero-argument method whose name starts with "get" and returns a BusinessObject
     * type, inherited ones included, becomes a reference; the key is the name without "get", e.g.
     * getTarget gives "Target", and a null value is stored as NO_OBJECT.
     */
    protected StorageManager.UnpackedStorableObject
                    disassembleReferences(StorableObject sobj) throws ObjectIOException {
        StorageManager.UnpackedStorableObject uso =
                new StorageManager.UnpackedStorableObject(sobj);

        try {
            Class cl = sobj.getClass();
            Method [] meths = cl.getMethods();
            Class boClass = BusinessObject.class;
            for (int j=0 ; j<meths.length ; ++j) {
                Method m = meths[j];
                Class retType = m.getReturnType();
                if (m.getName().startsWith("get") &&
                    boClass.isAssignableFrom(retType) &&
                    m.getParameterTypes().length == 0) {

                    BusinessObject field = (BusinessObject)m.invoke(sobj, NO_ARGS);
                    uso.addNestedObjId(m.getName().substring(3),
                                       (field == null) ? NO_OBJECT : field.getId());
                }
            }

        } catch (IllegalAccessException e) {
            throw new ObjectIOException("disassembleReferences: IllegalAccess: " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw new ObjectIOException("disassembleReferences: InvocationTargetException:" + e.getTargetException().getMessage());
        }
        return uso;
    }

    /**
     * adds a new directory to the dir structure with the specified id and directory node.
     * this has nothing to do with DirectoryNode creation only with the creation
     * of the actual directory
     */
    public long createDirectory(Media device, DirectoryNode parent, long id)
                    throws ObjectIOException {
        StorageManager stMgr = getStorageManager(device);
        // Returns the requested id on success and NO_OBJECT otherwise, so NO_OBJECT cannot be used
        // as a directory id.
        if (stMgr.createDirectory(parent, id)) {
            // 1: directory added
            fireDirectoryEvent(1, device,
                                            parent.getDirectory(id), parent);
            return id;
        }
        return NO_OBJECT;
    }

    protected boolean canDeleteDirectory(Media device, DirectoryNode node)
    throws ObjectIOException {
        // Only empty directories without subdirectories or registered objects can go; objects
        // known only to storage are not checked here.
        return node.getChildCount() == 0 && !registry_.hasObjectsInDirectory(node);
    }

    protected void prepareDirectoryForDeletion(Media device, DirectoryNode node)
    throws ObjectIOException {
    }

    /**
     * deletes a directory from the dir structure.
     */
    public boolean deleteDirectory(Media device, DirectoryNode node)
    throws ObjectIOException {
        DirectoryNode parent = node.getParent();
        if (!canDeleteDirectory(device, node)) {
            stdlog_.debug("Cannot delete direcctory");
            return false;
        }

        prepareDirectoryForDeletion(device, node);
        if (getStorageManager(device).deleteDirectory(node)) {
            // 4: directory removed
            fireDirectoryEvent(4, device, node,
                                            parent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * lists the objects in the directory specified by the natural concatenation of the arguments.
     */
    public Summary [] listObjects(Media device, DirectoryNode node)
    throws ObjectIOException {
        return this.getStorageManager(device).listObjects(node);
    }

    /**
     * Reads straight from PHASE1_DB with no directory, bypassing the registry: the result is not
     * registered and no event is fired.
     */
    public ObservingRun getObservingRun(long id)
    throws ObjectIOException, ObjectNotFoundException {
        StorageManager stMgr = this.getStorageManager(Media.PHASE1_DB);
        StorageManager.UnpackedStorableObject objs =
                        stMgr.read(null, id, ObservingRun.class);
        ObservingRun obsRun = (ObservingRun) objs.getObject();
        return obsRun;
    }

    // *************************************************************** EVENTS

    /**
     * adds a DirectoryListener to this object.
     */
    public void addDirectoryListener(DirectoryListener lnr) {
        dirListeners.add(DirectoryListener.class, lnr);
    }

    /**
     * removes a DirectoryListener from this object.
     */
    public void removeDirectoryListener(DirectoryListener lnr) {
        dirListeners.remove(DirectoryListener.class, lnr);
    }

    /**
     * notifies directory listeners: 1 added, 2 moved, 3 changed, otherwise removed.
     */
    protected void fireDirectoryEvent(int evtType, Media device, DirectoryNode dir,
                                                            DirectoryNode parent) {
        DirectoryEvent objEvent = new DirectoryEvent(evtType, device, dir, parent);
        Object [] listeners = dirListeners.getListenerList();
        // The listener list holds class/listener pairs; walking it backwards notifies the most
        // recently added listener first. Any code other than 1, 2 or 3 is reported as a removal.
        for (int i=listeners.length-2 ; i>=0 ; i-=2) {
            Object lnr = listeners[i+1];
            if (listeners[i] == DirectoryListener.class) {
                if (evtType == 1)
                    ((DirectoryListener)lnr).directoryAdded(objEvent);
                else if (evtType == 2)
                    ((DirectoryListener)lnr).directoryMoved(objEvent);
                else if (evtType == 3)
                    ((DirectoryListener)lnr).directoryChanged(objEvent);
                else ((DirectoryListener)lnr).directoryRemoved(objEvent);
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
        // Uses the global manager, not this one, and requires the object to be registered there.
        Media device = objMgr.lookup(obj.getId()).getMedia();
        if (device.equals(Media.DBASE))
            id = obj.getDbaseId() ;
        else {
            // A zero dbase id falls back to the object id; any other value is converted by
            // Config.uniqueToTableId.
            long dbIdTemp = obj.getDbaseId() ;
            id = (dbIdTemp == 0)?obj.getId() : Config.getCfg().uniqueToTableId(dbIdTemp);
        }
        return id ;
    }

    /**
     * adds an ObjectListener to this object.
     */
    public void addObjectListener(ObjectListener lnr) {
        objectListeners.add(ObjectListener.class, lnr);
    }

    /**
     * removes an ObjectListener from this object.
     */
    public void removeObjectListener(ObjectListener lnr) {
        objectListeners.remove(ObjectListener.class, lnr);
    }

    /**
     * notifies object listeners: 1 and 2 added, 3 moved, 5 removed,
     * 6 removed from registry.
     */
    protected void fireObjectEvent(int evtType, Media device, DirectoryNode fromDir,
                                DirectoryNode toDir, StorableObject sobj, long id, Class objType) {
        ObjectEvent objEvent = new ObjectEvent(evtType, device, fromDir, toDir, sobj, id, objType);
        Object [] listeners = objectListeners.getListenerList();
        // Codes other than 1, 2, 3, 5 and 6 reach no listener.
        for (int i=listeners.length-2 ; i>=0 ; i-=2) {
            Object lnr = listeners[i+1];
            if (listeners[i] == ObjectListener.class) {
                if(evtType==1 || evtType==2 ){
                    ((ObjectListener)lnr).objectAdded(objEvent);
                }
                else if(evtType==3){
                    ((ObjectListener)lnr).objectMoved(objEvent);
                }
                else if(evtType==5){
                    ((ObjectListener)lnr).objectRemoved(objEvent);
                }
                else if (evtType==6){
                    ((ObjectListener)lnr).objectRemovedFromRegistry(objEvent);
                }
            }
        }
    }

    // **************************************************************** STATIC

    /**
     * A registry has to track and hold on to all the memory resident objects so that there
     * is one true copy in the system. Literal copies will have to be made via deep copies.
     * For any object to be shared via relationships, an association must be done via getObjectManager
     */
    public static class Registry {
        /**
         * Keys are Long ids; access goes through synchronized methods.
         */
        protected final Hashtable inMemory_ = new Hashtable();

        public RegistryEntry lookup(long id) { return lookup(new Long(id)) ; }

        public synchronized RegistryEntry lookup(Long idObj) {
            return (RegistryEntry)inMemory_.get(idObj);
        }

        public synchronized void add(long id, RegistryEntry oi) {
            if (oi == null)
                throw new NullPointerException("Bad Registry entry: " + oi);
          // The first entry for an id wins: adding an id that is already present is silently
          // ignored, so linkBusObj cannot replace a live object, and register still fires its
          // event in that case.
          if (lookup(id) == null)
            inMemory_.put(new Long(id), oi);

        }

        public synchronized RegistryEntry remove(long id) {
            return (RegistryEntry)inMemory_.remove(new Long(id));
        }

        public synchronized boolean hasObjectsInDirectory(DirectoryNode node) {
            // the registry holds entries, so compare each entry's directory
            for (Enumeration entries = inMemory_.elements() ; entries.hasMoreElements() ; ) {
                RegistryEntry entry = (RegistryEntry)entries.nextElement();
                if (node.equals(entry.getDirectory())) return true;
            }
            return false;
        }
    }

    public static class RegistryEntry {
        private StorableObject sobj_;
        private Media device_;
        private StorageManager stMgr_;
        private DirectoryNode dir_;
        private boolean isNew_;
        private boolean locked = false ;

        /**
         * An entry always has an object and a directory; device and storage manager are not
         * checked.
         */
        public RegistryEntry(StorableObject sobj, Media device, StorageManager stMgr,
                        DirectoryNode dir, boolean isNew) {
            if (dir == null) throw
                new NullPointerException("Bad Registry entry: no dir");
            if (sobj == null) throw
                new NullPointerException("Bad Registry entry: no object");

            sobj_ = sobj;
            device_ = device;
            stMgr_ = stMgr;
            dir_ = dir;
            isNew_ = isNew;
        }

        public StorableObject getObject() { return sobj_; }
        public Media getMedia() { return device_; }
        public StorageManager getStorageManager() { return stMgr_; }
        public void setDirectory(DirectoryNode dir) { dir_ = dir; }
        public DirectoryNode getDirectory() { return dir_; }
        public void setNew(boolean isNew) { isNew_ = isNew; }
        public boolean isNew() { return isNew_; }
        public boolean isLocked() { return locked; }
        public void setLocked(boolean locked) { this.locked = locked; }
    }

}
