package org.renvivel.ohs.persistence;

import javax.swing.event.EventListenerList;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * This class provides the image container methods for clients working
 * on the <CODE>Media.PHASE1_DB</CODE> media.
 *
 */

public class PhrsObjectManager extends AbstractObjectManager {

    /**
     * Listener lists are per instance, so replacing the singleton in startup starts with fresh
     * lists.
     */
    protected EventListenerList objectListeners;

    protected EventListenerList dirListeners =
             new EventListenerList();

    /**
     * Lazily creates the shared instance. The cast assumes objMgr_ was last set to a
     * PhrsObjectManager.
     */
    public static PhrsObjectManager getObjectManager() {
        if (objMgr_ == null)
            objMgr_ = new PhrsObjectManager();
        return (PhrsObjectManager)objMgr_;
    }



    /**
     * Forget about the <CODE>StorableObject</CODE> specified.
     *
     * @param busObj Object to forget.
     * @param objType Class of requested container.
     */

    public void forgetBusObj(BusinessObject busObj, Class objType) {
        // The object's own ID is already internal, so no table-ID conversion is applied, unlike
        // the long overload.
        long templId = busObj.getId();
        super.forgetBusObj(Media.PHASE1_DB, templId, objType);
    }



    /**
     * Forget about the <CODE>StorableObject</CODE> specified.
     *
     * @param uniqueId Table ID of requested object.
     * @param objType Class of requested container.
     */

    public void forgetBusObj(long uniqueId, Class objType) {
        // Table IDs are mapped to internal unique IDs per class before the forget, since the
        // registry is keyed by the latter.
        long internalId = Config.getCfg().tableToUniqueId(uniqueId, objType);
        super.forgetBusObj(Media.PHASE1_DB, internalId, objType);
    }



    /**
     * Start the Object Manager.
     *
     * @param <none>
     * @return Nothing
     */

    public void startup() {
        // Installs a new instance rather than reusing objMgr_, so any state in a previous instance
        // is dropped.
        setObjectManager(new PhrsObjectManager());
    }



    /**
     * Stop the Object Manager.
     *
     * @param <none>
     * @return Nothing
     */

    public void shutdown() {
      // The next getObjectManager call creates a fresh instance.
      objMgr_ = null;
    }



    /**
     * Register the specified <CODE>StorableObjects</CODE>.
     *
     * @param sobj Objects to be tracked and saved.
     * @exception ObjectIOException If a device fails.
     */

    public StorableObject[] register(StorableObject[] sobj)
                             throws ObjectIOException {
        // Every register and registerPersistence variant here fixes the media to PHASE1_DB.
        return super.register(Media.PHASE1_DB, sobj);
    }



    /**
     * Register the specified <CODE>StorableObjects</CODE> as persistent.
     *
     * @param sobj Objects to be tracked and saved.
     * @exception ObjectIOException If a device fails.
     */

    public StorableObject[] registerPersistence(StorableObject[] sobj)
                                         throws ObjectIOException {
        return super.registerPersistence(Media.PHASE1_DB, sobj);
    }



    /**
     * Register the specified <CODE>StorableObject</CODE>.
     *
     * @param sobj Object to be tracked and saved.
     * @exception ObjectIOException If a device fails.
     */

    public StorableObject register(StorableObject sobj)
                            throws ObjectIOException {
        return super.register(Media.PHASE1_DB, sobj);
    }



    /**
     * Register the specified <CODE>StorableObject</CODE> as persistent.
     *
     * @param sobj Object to be tracked and saved.
     * @exception ObjectIOException If a device fails.
     */

    public StorableObject registerPersistence(StorableObject sobj)
                                       throws ObjectIOException {
        return super.registerPersistence(Media.PHASE1_DB, sobj);
    }



    /**
     * Get the <CODE>BusinessObject</CODE> associated with the Id specified,
     * without recursion.
     *
     * @param uniqueId Table ID of requested object.
     * @param objType Class of requested container.
     * @throws ObjectNotFoundException If nonexistent container is
     *                                         specified.
     * @throws ObjectIOException If underlying problem encountered.
     * @return The container.
     */

    public StorableObject getBusObjNoRecursive(long uniqueId, Class objType)
                     throws ObjectNotFoundException, ObjectIOException {
        // The table ID is converted before lookup, the same as in refreshBusObj.
        return super.getBusObjNoRecursive(Media.PHASE1_DB,
                                          Config.getCfg().tableToUniqueId(uniqueId, objType),
                                          objType);
    }

    /**
     * Delete the object with the given ID and Class.
     *
     * @param uniqueId Unique ID of object to remove.
     * @param objType Class of object to remove.
     * @exception ObjectNotFoundException If the object cannot be found.
     * @exception ObjectIOException If the media is not accesible.
     * @return Nothing.
     */

    public void deleteBusObj(long uniqueId, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        // Unlike the lookup and refresh methods, the ID is passed on unconverted, so it must
        // already be an internal unique ID.
        super.deleteBusObj(Media.PHASE1_DB, uniqueId, objType);
    }


    /**
     * Force a refresh of the data associated with a BusinessObject.
     *
     * @param uniqueId Table ID of object to refresh.
     * @param objType Class of object to refresh.
     * @exception ObjectNotFoundException If the object cannot be found.
     * @exception ObjectIOException If the media is not accesible.
     * @return The refreshed object.
     */

    public BusinessObject refreshBusObj(long uniqueId, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        return super.refreshBusObj(Media.PHASE1_DB,
            Config.getCfg().tableToUniqueId(uniqueId, objType), objType);
    }

    /**
     * Does nothing.
     *
     * <p><em>This class is a Singleton, don't call this directly
     * unless subclassing.</em></p>
     *
     */

    protected PhrsObjectManager() {
    }

}
