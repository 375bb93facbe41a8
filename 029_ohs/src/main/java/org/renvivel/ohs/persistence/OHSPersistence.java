package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * This class provides portions of the image containers methods that are
 * specific to the OHS application and its DBMS backend.
 *
 * This class should not be used by clients.  They should use one of the
 * subclasses that expose the interfaces of the associated clients.
 *
 * @version $Revision: 1.7 $
 *
 */
public abstract class OHSPersistence extends ObjectManager {
/**
 * Each registered StorageManager gets the same ID. The field is set before the loop, so if one
 * manager throws, userId_ already holds the new ID while the managers after it keep the old one.
 */
private final String rcsid = "$Id: OHSPersistence.java,v 1.7 2003/11/25 18:23:27 jdoe Exp $";

   /**
    * Holds the user ID that the user supplies for the OHS database.
    */

   protected int userId_ = -1;



   /**
    * Set the user ID of the user who is using the persistence system,
    * passing it on to every registered StorageManager.
    *
    * @param    id  user ID
    * @returns  nothing.
    */

   public void setUserId(int id) throws ObjectIOException {
      // Only the keys are enumerated here; each manager is fetched by its Media key inside the
      // loop.
      Enumeration mediae = mediaMgr_.keys();
      userId_ = id;
      while (mediae.hasMoreElements()) {
         Media media = (Media)mediae.nextElement();
         ((StorageManager)mediaMgr_.get(media)).setUserId(id);
      }
   }



   /**
    * Get the user ID of the user who is using the persistence system.
    *
    * @param    none.
    * @returns  user ID.
    */

   public int getUserId() {
      // Stays -1 until setUserId has been called.
      return userId_;
   }

   /**
    * Set the account id of the user and pass it on to the storage manager
    * of every registered Media.
    */
   public void setAccountId(int accountId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
      Enumeration mediae = mediaMgr_.keys();
      userId_ = accountId;
      while (mediae.hasMoreElements()) {
         Media media = (Media)mediae.nextElement();
         ((StorageManager)mediaMgr_.get(media)).setAccountId(accountId);
      }
   }

   /** the account id set last (not necessarily validated by the storage). */
   public int getAccountId() {
      return userId_;
   }

   /**
    * Set the username of the user and pass it on to the storage manager
    * of every registered Media.
    */
   public void setUsername(String userName) throws org.renvivel.ohs.core.utilities.ObjectIOException {
      Enumeration mediae = mediaMgr_.keys();
      while (mediae.hasMoreElements()) {
         Media media = (Media)mediae.nextElement();
         ((StorageManager)mediaMgr_.get(media)).setUserName(userName);
      }
   }



   /**
    * Copy the container of a <CODE>BusinessObject</CODE> to the specified
    * directory, returning a copy of the container.
    *
    * @param media Media on which to store the object.
    * @param dir Directory to hold the copy.
    * @param busObj <CODE>BusinessObject</CODE> that will be stored in copy.
    * @return Copy of <CODE>BusinessObject</CODE>.
    * @exception ObjectIOException If device is unable to store the object.
    * @see getMediaFor
    */

   public BusinessObject copy(Media media, DirectoryNode dir, BusinessObject busObj)
                                      throws ObjectIOException {
      // Delegates with a unique ID of 0; how that value is treated is decided by register.
      return copy(media, dir, busObj, 0);
   }



   /**
    * Copy the container of a <CODE>BusinessObject</CODE> to the specified
    * directory, returning a copy of the container.
    *
    * @param media Media on which to store the object.
    * @param dir Directory to hold the copy.
    * @param busObj <CODE>BusinessObject</CODE> that will be stored in copy.
    * @param newUniqueId Unique ID to use for copy.
    * @return Copy of <CODE>BusinessObject</CODE>.
    * @exception ObjectIOException If device is unable to store the object.
    * @see getMediaFor
    */

   public BusinessObject copy(Media media, DirectoryNode dir, BusinessObject busObj,
                              long newUniqueId) throws ObjectIOException {
      // The copy is made before registration, so the original stays registered under its own ID
      // and is not changed.
      BusinessObject copy = busObj.copy();
      register(media, dir, copy, newUniqueId);
      return copy;
   }



   /**
    * Delete the container for the <CODE>BusinessObject</CODE> specifed and
    * all of its descendants.
    *
    * @param busObj <CODE>BusinessObject</CODE> designating the container
    *               which is to be destroyed with its descendants recursively.
    * @exception ObjectIOException If a device fails.
    * @throws ObjectNotFoundException If the <CODE>BusinessObject</CODE>
    *                                 specified is not cached or is already
    *                                 destroyed.
    */

    public void recursiveDelete(BusinessObject busObj)
                                throws ObjectIOException, ObjectNotFoundException {
         // The list is parent-first, so each container is deleted before its children.
         BusinessObject[] all = allDescendantsOf(busObj);
         // The media is looked up for every descendant rather than taken from the container, so
         // each object is deleted from the media it is registered on. All are looked up before
         // any is deleted, so a descendant missing from the registry leaves the tree intact.
         ObjectManager.RegistryEntry[] entries = new ObjectManager.RegistryEntry[all.length];
         for (int a = 0; a < all.length; a++) {
            entries[a] = registry_.lookup(all[a].getId());
            if (entries[a] == null)
               throw new ObjectNotFoundException("Object not in Registry: " + all[a]);
         }
         for (int a = 0; a < all.length; a++) {
            BusinessObject del = all[a];
            ObjectManager.RegistryEntry regEntry = entries[a];
            deleteBusObj(regEntry.getMedia(), del.getId(),
                         del.getClass());
         }
   }

    /**
     * Collect the container and all of its descendants; each parent comes
     * before its children.
     */
    protected BusinessObject[] allDescendantsOf(BusinessObject container) {
        // Depth-first walk using an explicit stack instead of recursion. An object is added before
        // its children are pushed, so a parent always precedes its descendants. Children are
        // popped in reverse order, so the last sibling is visited first. A child reachable through
        // two parents appears twice. A container with no children yields a one-element array.
        Vector container_Vector = new Vector();
        Stack toSearch = new Stack();
        toSearch.push(container);
        while (!toSearch.isEmpty()) {
            BusinessObject next = (BusinessObject)toSearch.pop();
            BusinessObject[] nextChildren = next.getBusObjChildren();
            container_Vector.addElement(next);
            for (int a = 0; a < nextChildren.length; a++)
                toSearch.push(nextChildren[a]);
        }
        // The array has exactly one slot per visited object, so copyInto fills it completely.
        BusinessObject[] container_array = new BusinessObject[container_Vector.size()];
        container_Vector.copyInto(container_array);
        return container_array;
     }

    /**
     * Walks the tree in step, pairing child b of one container with child b of the other, so both
     * must list their children in the same order.
     */
    protected void setDbaseIds(BusinessObject dbaseContainer,
                               BusinessObject memoryContainer) {
        dbaseContainer.setDbaseId(memoryContainer.getId());

        BusinessObject[] memoryChildren = memoryContainer.getBusObjChildren();
        BusinessObject[] dbaseChildren = dbaseContainer.getBusObjChildren();
        for (int b = 0; b < memoryChildren.length; b++)
            setDbaseIds(dbaseChildren[b], memoryChildren[b]);
    }


    /**
     * Find the persistence device associated with working with the specified
     * object.
     *
     * @param uniqueId Unique ID of object.
     * @throws IllegalArgumentException If object in <CODE>uniqueId</CODE>
     *                               is not currently tracked by the
     *                               system.
     * @return Media of object.
     */

    public Media getMediaFor(long uniqueId) throws IllegalArgumentException {
        // A lookup miss becomes an IllegalArgumentException here instead of a null Media.
        ObjectManager.RegistryEntry regEntry =
                registry_.lookup(uniqueId);
        if (regEntry == null)
            throw new IllegalArgumentException("Object not in Registry: " + uniqueId);
        else
            return regEntry.getMedia();
    }



    /**
     * Find the persistence device associated with working with the specified
     * object.
     *
     * @param sobj A StorableObject.
     * @throws IllegalArgumentException If <CODE>sobj</CODE>
     *                               is not currently tracked by the
     *                               system.
     * @return Media for passed object.
     */

    public Media getMediaFor(StorableObject sobj) throws IllegalArgumentException {
        // Same check as the ID overload. The message uses the object's string form rather than its
        // ID.
        ObjectManager.RegistryEntry regEntry =
                registry_.lookup(sobj.getId());
        if (regEntry == null)
            throw new IllegalArgumentException("Object not in Registry: "
                                                + sobj);
        else
            return regEntry.getMedia();
    }



    /**
     * Notify StorageManager for given Media that a new user wants to
     * make modifications or use priveleged functions.
     *
     * @param media Media for user.
     * @param passwd New user's password.
     * @return True if all permissions allowed for new user.
     * @exception ObjectIOException If underlying problems occur talking to the
     *                              StorageManger.
     */

    public boolean authenticateUser(Media media, String passwd)
                                    throws ObjectIOException {
         // The password goes only to the StorageManager of the given media. Other media keep their
         // own login state.
         return getStorageManager(media).loginUser(passwd);
    }



    /**
     * Get the path to a particular run.
     *
     * @param runInfo The requested run.
     * @throws IllegalArgumentException If the run is not in the registry.
     * @throws ObjectNotFoundException The run could not be located.
     * @return Fully qualified path.
     */

    public String getRootFolderPath(ObservingRun runInfo)
    throws IllegalArgumentException, ObjectNotFoundException {
        // Registration is checked first, but only for presence. The path always comes from the
        // LOCAL manager, whatever media the run is registered on.
        if (registry_.lookup(runInfo.getId()) == null)
            throw new IllegalArgumentException("Object not in Registry: "
                                                + runInfo);
        // The LOCAL media must be backed by a LocalDirMgr, otherwise this cast throws
        // ClassCastException.
        return ((LocalDirMgr)getStorageManager(Media.LOCAL)).
            locateRunPath(runInfo.getId(), runInfo.getClass());
    }



    /**
     * This method returns an array of the FindingChart objects which are
     * associated with a particular documentId, as provided by the
     * StorageManager of the given media.
     *
     * @param media Media where the StorageManager lies.
     * @param docId Id of document object for which findings charts are
     *              to be brought.
     * @throws ObjectIOException If an I/O failure occurred.
     */

    public FindingChart[] populateFindingCharts(Media media, long docId)
    throws ObjectIOException {
        // Passes straight through to the media's StorageManager; no registry check is made on
        // docId.
        return getStorageManager(media).populateFindingCharts(docId);
    }

    /**
     * The Readme file of an observing run, as the StorageManager of the given media holds it.
     */
    public Readme populateReadmeFile(Media media, ObservingRun obsRun)
    throws ObjectIOException {
        return getStorageManager(media).populateReadmeFile(obsRun);
    }

    /**
     * The Readme file of an observing run, as replicated, from the StorageManager of the given media.
     */
    public Readme populateReadmeFileReplicate(Media media, ObservingRun obsRun)
    throws ObjectIOException {
        return getStorageManager(media).populateReadmeFileReplicate(obsRun);
    }

    public OHSPersistence() {
    }

    /**
     * Set the status of the readme file of the given run.
     */
    public void setReadmeFileStatus(Media device, String status, long runId)
    throws ObjectIOException {
        getStorageManager(device).setReadmeFileStatus(status, runId);
    }
}
