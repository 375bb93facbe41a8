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
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Keeps a registry of the objects in memory and moves them to and from the
 * storage managers of the supported media, notifying the attached listeners
 * of every change.
 */ 
  
public abstract class AbstractObjectManager {
    private static Category stdlog_ = Category.getInstance(AbstractObjectManager.class);
    
    public static final long NO_OBJECT = 0;
    protected static final Object[] NO_ARGS = {};
    
    protected static AbstractObjectManager objMgr_ = null;
    
    protected Registry registry_;
    protected Hashtable mediaMgr_;

    protected EventListenerList objectListeners;
    
    /**
     * set a user defined ObjectManager
     */
    public static void setObjectManager(AbstractObjectManager objMgr) {
        objMgr_ = objMgr;
    }
    
    /**
     * retrieve the handler associated with the requested media
     */
    public StorageManager getStorageManager(Media media) {
        StorageManager storageManager = (StorageManager)mediaMgr_.get(media);
        if (storageManager == null) {
            // Media with no storage manager set cannot be used at all; every operation on it ends
            // here.
            throw new IllegalArgumentException("unsupported media: " + media.toString());
        }
        return storageManager;
    }
    
    /**
     * sets/overwrites a storage manager for the corresponding media and
     * initialises it (see <code>StorageManager.initialise()</code>).
     */
    public void setStorageManager(Media media, StorageManager storageManager)
                                                                throws ObjectIOException {
        // The manager is stored before initialise runs, so if initialise throws it stays mapped
        // for this media.
        mediaMgr_.put(media, storageManager);
        storageManager.initialise();
    }
    
    /**
     * creates the object registry
     */
    protected void createRegistry() {
        registry_ = new Registry();
    }
    
    /**
     * Abstract methods
     */
    public abstract void startup();
    public abstract void shutdown();
    
    /**
     * re-initialises and restarts
     */
    public void restart() throws ObjectIOException {
        shutdown();
        startup();
        /*
         * re-establish storage managers correctly
         */
        Enumeration mediaKeys = mediaMgr_.keys();
        while (mediaKeys.hasMoreElements()) {
            Media media = (Media)mediaKeys.nextElement();
            // Re-adding every media through setStorageManager calls initialise again on each
            // storage manager after the restart.
            objMgr_.setStorageManager(media, (StorageManager)mediaMgr_.get(media));
        }
    }
    
    /**
     * makes a deep copy of the input object and registers the copy together
     * with all its nested children.
     */
    public BusinessObject deepCopy(Media media, DirectoryNode dir, BusinessObject orig) throws ObjectIOException {
        return deepCopy(media, dir, orig, NO_OBJECT);
    }
    
    /**
     * as <code>deepCopy(Media, DirectoryNode, BusinessObject)</code> with an explicit Id 
     */
    public BusinessObject deepCopy(Media media, DirectoryNode dir, BusinessObject orig, long id) throws ObjectIOException {
        BusinessObject result = orig.deepCopy();
        recursiveRegister(media, dir, result, id);
        return result;
    }
    
    /**
     * recursively registers the input object with all properties attached and allocated
     */
    public void recursiveRegister(Media media, DirectoryNode dir, BusinessObject obj) throws ObjectIOException {
        recursiveRegister(media, dir, obj, NO_OBJECT);
    }
    
    /**
     * as <code>recursiveRegister(Media, DirectoryNode, BusinessObject)</code> with 
     * an explicit Id 
     */
    public void recursiveRegister(Media media, DirectoryNode dir, BusinessObject obj, long id) throws ObjectIOException {
        /*
         * the generated id is attached to the parent/component in a cascadeable
         * fashion
         */
        setBusObjId(media, obj, id);
        // The root's id, not NO_OBJECT, is passed to every child, so child ids are derived from
        // the parent's; children that already have an id keep it.
        setBusObjIdRecursive(media, obj, obj.getId());
        // Children are registered before their parent, so listeners see the components added
        // before the object that holds them.
        recursiveRegisterInternal(media, dir, obj);
    }
    private final void recursiveRegisterInternal(Media media, DirectoryNode dir, BusinessObject obj) throws ObjectIOException {
        BusinessObject [] children = obj.getBusObjChildren();
        // Depth first, children before the node itself; a cycle among children would recurse
        // without end.
        for (int i=0 ; i < children.length ; i++) recursiveRegisterInternal(media, dir, children[i]);
        register(media, dir, obj);
    }
    private final void setBusObjIdRecursive(Media media, BusinessObject obj, long id) throws ObjectIOException {
        BusinessObject [] children = obj.getBusObjChildren();
        for (int i=0 ; i < children.length ; i++) setBusObjIdRecursive(media, children[i], id);
        setBusObjId(media, obj, id);
    }
    
    /**
     * retrieve the media root directory
     */
    public DirectoryNode getRoot(Media media) throws ObjectIOException {
        return null;
    }
    
    /**
     * attach a new Id, derived from the given id, if the object has none yet. This
     * method MUST be invoked before any object is entered into the registry
     * @exception ObjectIOException Thrown whenever Id can't be generated
     */
    protected void setBusObjId(Media media, StorableObject obj, long id) throws ObjectIOException {
        // An existing id is never replaced, so re-registering an object keeps its identity and the
        // explicit id argument is then ignored.
        if (obj.getId() == NO_OBJECT) {
            obj.setId(getNewId(media, obj.getClass(), id));
        }
    }
    
    /**
     * retrieve (reserve) a new Id
     */
    protected long getNewId(Media media, Class objClass) throws ObjectIOException {
        return getNewId(media, objClass, NO_OBJECT);
    }
    
    /**
     * as <code>getNewId(Media, Class)</code> with an explicit Id 
     */
    protected long getNewId(Media media, Class objClass, long id) throws ObjectIOException {
        return getStorageManager(media).getNewId(objClass, id);
    }
    
    /**
     * checks existence of Id in the current context
     */
    public boolean isInRegistry(long id) {
        boolean exist = false;
        if ((registry_.lookup(id)) != null) exist = true;
        return exist;
    }
    
    /**
     * adds the object to the registry. Returns the object held by the
     * resulting registry entry
     */
    protected StorableObject linkBusObj(Media media, DirectoryNode placedAt, 
                                    boolean isNew, StorableObject obj) {
        /*
         * allocates, adds to registry and returns the attached object
         */
        RegistryEntry registryEntry = null;
        StorageManager storageManager = getStorageManager(media);
        registryEntry = 
                    new RegistryEntry(obj, media, storageManager, placedAt, isNew);
        // The entry returned by the registry may differ from the one just built, so the caller
        // must use the returned object rather than the argument.
        registryEntry = registry_.add(obj.getId(), registryEntry);
        return registryEntry.getObject();
    }
    
    /**
     * Finds the object associated with the specified Id. Returns <code>null</code>
     * if not found 
     */
    public RegistryEntry lookup(long id) {
        return registry_.lookup(id);
    }
    
    /**
     * deletes the object from the media repository and removes it from the current context 
     */
    public void deleteBusObj(Media media, long id, Class objClass) throws ObjectNotFoundException, ObjectIOException {
        StorageManager storageManager = getStorageManager(media);
        RegistryEntry registryEntry = registry_.lookup(id);
        DirectoryNode cwd = null;
        StorableObject obj = null;
        if (registryEntry != null) {
            cwd = registryEntry.getDirectory();
            obj = registryEntry.getObject();
        }
        else {
            // Objects not in memory are located in storage first so the delete targets the right
            // directory; the event then carries a null object.
            cwd = storageManager.find(id, objClass);
        }
        storageManager.delete(cwd, id, objClass);
        // The registry entry is dropped only after the storage delete succeeds; a failing delete
        // leaves it registered.
        registry_.remove(id);
        // 5: removed
        fireObjectEvent(5, media, null, cwd, obj, id, objClass);
    }

    /**
     * places root obj in the registry.
     */
    public StorableObject register(Media media, StorableObject obj) throws ObjectIOException {
        return register(media, getRoot(media), obj, NO_OBJECT);
    }
    
    /**
     * places root obj in the registry as an object already present in the
     * media repository (not new)
     */
    public StorableObject registerPersistence(Media media, StorableObject obj) throws ObjectIOException {
    	return registerPersistence(media, getRoot(media), obj, NO_OBJECT);
    }
    
    /**
     * places root obj in the registry.
     */
    public StorableObject register(Media media, StorableObject obj, long id) throws ObjectIOException {
        return register(media, getRoot(media), obj, id);
    }
    
    /**
     * places obj in the registry at the given directory.
     */
    public StorableObject register(Media media, DirectoryNode placedAt, StorableObject obj) throws ObjectIOException {
        return register(media, placedAt, obj, NO_OBJECT);
    }
    
    /**
     * places obj in the registry at the given directory, marked as new.
     */
    public StorableObject register(Media media, DirectoryNode placedAt, StorableObject obj, long id) throws ObjectIOException {
        setBusObjId(media, obj, id);
        if (obj instanceof BusinessObject) {
            ((BusinessObject)obj).setOwnerId(Config.getCfg().getUserName());
        }
        // The returned object replaces obj so the event and the caller refer to the instance the
        // registry actually holds.
        obj = linkBusObj(media, placedAt, true, obj);
        // 1: added
        fireObjectEvent(1, media, null, placedAt, obj, obj.getId(), obj.getClass());
        return obj;
    }
    
    /**
     * places obj in the registry at the given directory, marked as already
     * present in the media repository (not new).
     */
    public StorableObject registerPersistence(Media media, DirectoryNode placedAt, StorableObject obj, long id) throws ObjectIOException {
    	setBusObjId(media, obj, id);
        if (obj instanceof BusinessObject) {
            ((BusinessObject)obj).setOwnerId(Config.getCfg().getUserName());
        }
        obj = linkBusObj(media, placedAt, false, obj);
        // 1: added
        fireObjectEvent(1, media, null, placedAt, obj, obj.getId(), obj.getClass());
        return obj;
    }
    
    /**
     * places an array of objects in the registry.
     */
    public StorableObject[] register(Media media, StorableObject [] objects) throws ObjectIOException {
        Vector booked = new Vector();
        StorableObject obj = null;
        if (objects != null) 
            for (int i=0 ; i < objects.length ; i++) 
                booked.addElement(register(media, objects[i]));
        // Null input yields an empty array; otherwise the result keeps input order and holds the
        // registered instances.
        objects = new StorableObject[booked.size()];
        booked.copyInto(objects);
        return objects;
    }
    
    /**
     * places an array of objects in the registry as objects already present
     * in the media repository (not new).
     */    
    public StorableObject[] registerPersistence(Media media, StorableObject [] objects) throws ObjectIOException {
        Vector booked = new Vector();
        StorableObject obj = null;
        if (objects != null) 
            for (int i=0 ; i < objects.length ; i++) 
                booked.addElement(registerPersistence(media, objects[i]));
        objects = new StorableObject[booked.size()];
        booked.copyInto(objects);
        return objects;
    }
    
    /**
     * copies the object to its designated location in the media repository
     */
    public void putBusObj(StorableObject obj) throws ObjectNotFoundException, ObjectIOException {
        RegistryEntry registryEntry = registry_.lookup(obj.getId());
        if (registryEntry == null) 
            throw new ObjectNotFoundException("object not in memory: " + obj.getId());
        StorableObject inmemobj = registryEntry.getObject();
        // Nested BusinessObject references are replaced by their ids before storing, so the
        // children themselves are not written here and must be stored by their own calls.
        StorageManager.UnpackedStorableObject modelObj = disassembleReferences(inmemobj);
        StorageManager storageManager = registryEntry.getStorageManager();
        if (registryEntry.isNew()) {
            storageManager.write(registryEntry.getDirectory(), obj.getId(), obj.getClass(), modelObj);
        }
        else {
            storageManager.update(registryEntry.getDirectory(), obj.getId(), obj.getClass(), modelObj);        }
        // After the first successful store the entry switches to update mode; if write or update
        // throws, the entry stays marked new and the next call writes again.
        registryEntry.setNew(false);
    }
    
    /**
     * copies the object to its designated location in the media repository
     * without recording its nested references
     */
    public void putBusObjNoRecursive(StorableObject obj) throws ObjectNotFoundException, ObjectIOException {
    	stdlog_.debug("putBusObjNoRecursive");
        RegistryEntry registryEntry = registry_.lookup(obj.getId());
        // The object is wrapped without recording nested ids, so references to other business
        // objects are not stored by this call.
        StorageManager.UnpackedStorableObject inmemobj = new StorageManager.UnpackedStorableObject(obj);
        if (registryEntry == null) 
            throw new ObjectNotFoundException("object not in memory: " + obj.getId());
        StorageManager storageManager = registryEntry.getStorageManager();
        if (registryEntry.isNew())
            storageManager.write(registryEntry.getDirectory(), obj.getId(), obj.getClass(), inmemobj);
        else
            storageManager.update(registryEntry.getDirectory(), obj.getId(), obj.getClass(), inmemobj);
        registryEntry.setNew(false);
    }
    
    /**
     * removes the object from the cache after changes in the repository. The 
     * object will need a re-read in any following access
     */
    public void forgetBusObj(Media media, long id, Class objClass) {
        // Unknown ids are ignored silently and fire no event.
        RegistryEntry registryEntry = registry_.lookup(id);
        if (registryEntry != null) {
            DirectoryNode cwd = registryEntry.getDirectory();
            StorableObject obj = registryEntry.getObject();
            registry_.remove(id);
            // 6: removed from registry
            fireObjectEvent(6, media, null, cwd, obj, id, objClass);
        }
    }
    
    /**
     * reads the designated object anew from the repository and copies its simple
     * properties into the instance held in the registry.
     */
    public BusinessObject refreshBusObj(Media media, long id, Class objClass) throws ObjectNotFoundException, ObjectIOException {
    	if (!BusinessObject.class.isAssignableFrom(objClass)) {
            throw new ObjectIOException("refreshBusObj: cannot refresh this type of object: " + objClass.getName());
        }
        if (!isInRegistry(id)) {
            stdlog_.debug("nothing to refresh. Not found id " + id);
            return null;
        }
        
        /*
         * the new instance
         */
        StorageManager storageManager = getStorageManager(media);
        // A fresh instance is read straight from storage, bypassing the registry, so its simple
        // properties can be copied onto the registered one.
        BusinessObject obj = (BusinessObject)storageManager.read(storageManager.find(id,objClass), 
                        id, objClass).getObject();
        /*
         * the old instance
         */
        BusinessObject oldObj = (BusinessObject)getBusObj(media, id, objClass);
        try {
            // Only simple properties are copied; nested references in the registered instance stay
            // as they were, and callers keep holding the same object.
            obj.copyProperties(obj.simpleProperties(), oldObj);
            return oldObj;   /* the registered instance with the refreshed properties */
        }
        catch (NoSuchMethodException nsme) {
            throw new ObjectIOException("refreshBusObj: NoSuchMethod: " + nsme.getMessage());
        }
        catch (InvocationTargetException ite) {
            throw new ObjectIOException("refreshBusObj: InvocationTargetException:"
                                                + ite.getTargetException().getMessage());
        }
        catch (IllegalAccessException iae) {
            throw new ObjectIOException("refreshBusObj: IllegalAccess: " + iae.getMessage());
        }
    }
    
    /**
     * retrieves the object from the media repository. If the object is not already in the
     * registry, it is loaded without resolving its nested references.
     */
    public StorableObject getBusObjNoRecursive(Media media, long id, Class objClass) throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("getBusObjNoRecursive");
    	DirectoryNode cwd = null;
        RegistryEntry registryEntry = registry_.lookup(id);
        stdlog_.debug("id " + id);
        // A registered object is returned as is, without reading storage or firing an event.
        if (registryEntry != null) return registryEntry.getObject();
        StorableObject reconstructed = null;
        StorageManager storageManager = getStorageManager(media);
        cwd = storageManager.find(id,objClass);
        StorageManager.UnpackedStorableObject result = storageManager.read(cwd, id, objClass);
        // A null read result yields null to the caller with a logged stack trace instead of an
        // exception.
        if (result == null) {
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return null;   /* SHOULDN't happen */
        }
        reconstructed = result.getObject();
        linkBusObj(media, cwd, false, reconstructed);
        stdlog_.debug("linkBusObj");
        // 2: retrieved
        fireObjectEvent(2, media, null, cwd, reconstructed, reconstructed.getId(), reconstructed.getClass());
        return reconstructed;
    }
    
    /**
     * retrieves the object from the media repository. If the object is not already in the
     * registry, it is loaded and its nested references are resolved recursively.
     */
    public StorableObject getBusObj(Media media, long id, Class objClass) throws ObjectNotFoundException, ObjectIOException {
        DirectoryNode cwd = null;
        RegistryEntry registryEntry = registry_.lookup(id);
        if (registryEntry != null) return registryEntry.getObject();
        StorableObject reconstructed = null;
        StorageManager storageManager = getStorageManager(media);
        cwd = storageManager.find(id,objClass);
        StorageManager.UnpackedStorableObject result = storageManager.read(cwd, id, objClass);
        if (result == null) {
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return null;   /* SHOULDN't happen */
        }
        reconstructed = result.getObject();
        // The object is linked before its references are resolved, so a child that refers back to
        // it takes it from the registry instead of loading it again.
        linkBusObj(media, cwd, false, reconstructed);
        reassembleReferences(media, result);
        // 2: retrieved
        fireObjectEvent(2, media, null, cwd, reconstructed, reconstructed.getId(), reconstructed.getClass());
        return reconstructed;
    }
    
    /**
     * restores the references to nested business objects of the input object 
     */
    protected void reassembleReferences(Media media, StorageManager.UnpackedStorableObject result) 
                            throws ObjectIOException, ObjectNotFoundException {
        StorableObject obj = result.getObject();
        Enumeration props = result.getProperties();
        /*
         * keep the last modified date, which the setters below may change
         */
        long lastModDate = -1;
        if (obj instanceof BusinessObject) lastModDate = 
                ((BusinessObject)obj).getLastModifiedDate();
        while (props.hasMoreElements()) {
            String propName = (String)props.nextElement();
            long childId = result.getNestedObjId(propName);
            StorableObject child = null;
            try {
                Class objClass = obj.getClass();
                /*
                 * introspects the field
                 */
                StringBuffer methName = new StringBuffer("get").append(propName);
                Method getter = objClass.getMethod(methName.toString());
                methName = new StringBuffer("set").append(propName);
                Method setter = objClass.getMethod(methName.toString(), getter.getReturnType());
                // A stored id of NO_OBJECT leaves child null, so the setter clears the reference
                // instead of loading anything.
                if (childId != NO_OBJECT) {
                    /*
                     * child recursion
                     */
                    Class busObjClass = getter.getReturnType();
                    Media childObjMedia = media;
                    // observing runs referenced from the phase 2 database are read from the phase 1 database
                    if (busObjClass == ObservingRun.class && media.equals(Media.PHASE2_DB)) {
                        childObjMedia = Media.PHASE1_DB;
                    }
                    // Each child goes through getBusObj, so one already in the registry is shared
                    // rather than read again, and a missing one is loaded with its own references
                    // resolved in turn.
                    child = getBusObj(childObjMedia, childId, busObjClass);
                    
                }
                // Access and invocation failures are only logged, leaving that property unset,
                // while a missing getter or setter aborts the whole load as corrupt data.
                setter.invoke(obj, new Object[] {child});
            }
            catch (IllegalAccessException iae) {
               stdlog_.error(iae);	
            }
            catch (InvocationTargetException ite) {
              stdlog_.error(ite);	
            }
            catch (NoSuchMethodException nsme) {
            	stdlog_.error(nsme);
                throw new IllegalArgumentException("corrupt data: " + propName);
            }
        }
        if (lastModDate >= 0) {
            ((BusinessObject)obj).setLastModifiedDate(lastModDate);
        }
    }
    
    /**
     * records the Ids of the BusinessObject instances directly referenced by the
     * input object
     */
    protected StorageManager.UnpackedStorableObject disassembleReferences
                                            (StorableObject obj) throws ObjectIOException {
        StorageManager.UnpackedStorableObject result = 
                            new StorageManager.UnpackedStorableObject(obj);
        try {
            Class objClass = obj.getClass();
            Method[] members = objClass.getMethods();
            Method method = null;
            Class busObjClass = BusinessObject.class;
            for (int i=0 ; i < members.length ; i++) {
                method = members[i];
                Class retClass = method.getReturnType();
                    /*
                     * direct accessor type: a method is taken as an accessor if it is
                     * prefixed by 'get', takes no parameters and returns a BusinessObject
                     */
                    if (method.getName().startsWith("get") && busObjClass.isAssignableFrom(retClass)
                                                        && method.getParameterTypes().length == 0) {
                        BusinessObject ref = (BusinessObject)method.invoke(obj, NO_ARGS);
                        long refId = (ref == null) ? NO_OBJECT : ref.getId();
                        String elemId = method.getName().substring(3);
                        result.addNestedObjId(elemId, refId);
                    }
            }
            /*
             * done
             */
            return result;
        }
        catch (IllegalAccessException iae) {
            // A reflection failure fails the store, so no partial set of references is stored.
            throw new ObjectIOException("disassembleReferences: IllegalAccess: " + iae.getMessage());
        }
        catch (InvocationTargetException ite) {
            throw new ObjectIOException("disassembleReferences: InvocationTargetException:" + ite.getTargetException().getMessage());
        }
    }
    
    /**
     * lists the objects contained in the directory
     */
    public Summary [] listObjects(Media media, DirectoryNode dir) throws ObjectIOException {
        return getStorageManager(media).listObjects(dir);
    }
    
    /**
     * register a listener with the life of the manager
     */
    public void addObjectListener(ObjectListener listener) {
        objectListeners.add(ObjectListener.class, listener);
    }

    /**
     * unregister a listener
     */
    public void removeObjectListener(ObjectListener listener) {
        objectListeners.remove(ObjectListener.class, listener);
    }
    
    /**
     * notifies the attached listeners of a modification in the handled
     * objects
     */
    protected void fireObjectEvent(int type, Media media, DirectoryNode from, DirectoryNode to, 
                                            StorableObject obj, long objId, Class objClass) {
        ObjectEvent objEvent = new ObjectEvent(type, media, from, to, obj, objId, objClass);
        Object[] listeners = objectListeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this objEvent
        for (int i = listeners.length-2; i>=0; i-=2) {
           if (listeners[i]==ObjectListener.class) {
               ObjectListener listener = (ObjectListener)listeners[i+1];
               switch (type) {
                  // A retrieval is reported to listeners the same way as an addition.
                  case 1:   // added
                  case 2:   // retrieved
                                             listener.objectAdded(objEvent);
                                             break;
                  case 3:   // moved
                                             listener.objectMoved(objEvent);
                                            break;
                  case 5:   // removed
                                             listener.objectRemoved(objEvent);
                                             break;
                  case 6:   // removed from registry
                                             listener.objectRemovedFromRegistry(objEvent);
                                                          break;
                  // Event types other than 1, 2, 3, 5 and 6 are built but reach no listener.
                  default:
                                             break;
               }
           }
        }
    }
    
    private final void initMediaManager() {
        mediaMgr_ = new Hashtable();
    }
    
    /**
     * Creates a new instance of AbstractObjectManager 
     */
    protected AbstractObjectManager() {
        // The media table and listener list are created before createRegistry, so an overriding
        // createRegistry can already use them.
        super();
        initMediaManager();
        objectListeners = new EventListenerList();
        createRegistry();
    }
}
