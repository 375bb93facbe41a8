package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * <CODE>ProtectingStorageMgr</CODE> is a decorator that requires a successful
 * <CODE>loginUser()</CODE> before performing potentially dangerous methods
 * such as write, update, delete, etc.
 *
 * All operations are halted if the user is not authenticated, except
 * <CODE>setUserId()</CODE> and <CODE>loginUser()</CODE>.
 *
 */

public class ProtectingStorageMgr extends DecoratorStorageManager {

   /**
    * Holds status of user authentication and authorisation; set by
    * <CODE>loginUser()</CODE>.
    */

   private boolean authenticated_;



   /**
    * Set the user ID that will be used when authenticating and authorising
    * the user.  The user will <I>not</I> be logged in automatically by this
    * method; any previous login is discarded.  <I>You must login using
    * <CODE>loginUser()</CODE>, otherwise
    * <CODE>ObjectAuthorisationException</CODE> exceptions will be produced</I>.
    *
    * @param userId New user ID.
    * @exception ObjectIOException If a device fails.
    */

   public void setUserId(int userId) throws ObjectIOException {
      // Cleared before delegating, so the previous login is discarded even if the wrapped manager
      // then throws.
      authenticated_ = false;
      super.setUserId(userId);
   }



    /**
     * Obtain a mutually-unique Id.
     *
     * @param type Class of object for which we want ID.
     * @param siblingId Id of a sibling object.
     * @return New ID.
     * @throws ObjectIOException If the device is down.
     */

    public long getNewId(Class type, long siblingId)
                         throws ObjectIOException {
        // Every guarded method checks before delegating, so an unauthenticated call never reaches
        // the wrapped manager.
        ensureAuthenticated();
        return super.getNewId(type, siblingId);
    }

   /**
    * Authenticate and authorise the current user on his credentials.
    * This method never throws an authorisation exception, it merely
    * returns <CODE>true</CODE> or <CODE>false</CODE>
    * depending on the results.
    *
    * @param password Password for authenticating.
    * @return True if the user was authenticated.
    * @exception ObjectIOException If an I/O failure occurs.
    */

   public boolean loginUser(String password)
   throws ObjectIOException {
      // Stores the result whatever it is, so a failed login also revokes an earlier successful
      // one. An exception from the wrapped manager leaves the previous state unchanged.
      authenticated_ = super.loginUser(password);
      return authenticated_;
   }



   /**
    * Get the full path to an object.
    *
    * @param uniqueId Unique ID of the object to search for.
    * @param objClass Class of object to look for.
    * @exception ObjectNotFoundException If no such object exists.
    * @exception ObjectIOException If a device fails.
    * @return DirectoryNode of the object.
    */

   public DirectoryNode find(long uniqueId, Class objClass)
                             throws ObjectNotFoundException, ObjectIOException {
        // Even read-only lookups require a login in this decorator.
        ensureAuthenticated();
        return super.find(uniqueId, objClass);
   }



    /**
     * Read the <CODE>StorableObject</CODE> whose key is
     * <CODE>uniqueId</CODE>.
     *
     * @param currRun Directory of the object.
     * @param uniqueId Unique ID of requested object.
     * @param type Class of the object to be read.
     * @throws ObjectNotFoundException If the object cannot be found.
     * @throws ObjectIOException If a device fails.
     * @return A <CODE>UnpackedStorableObject</CODE>, a partially-unpacked datum.
     */

    public StorageManager.UnpackedStorableObject read(DirectoryNode currRun, long uniqueId, Class type)
                                 throws ObjectNotFoundException, ObjectIOException {
        ensureAuthenticated();
        return super.read(currRun, uniqueId, type);
    }



    /**
     * Write the contents of a fully instantiated <CODE>UnpackedStorableObject</CODE>
     * object.
     *
     * @param currRun Directory of the object.
     * @param uniqueId Unique ID of requested object.
     * @param type Class of the object to be written.
     * @param fullyUnpacked Object and iterators with content.
     * @throws ObjectAuthorisationException If <CODE>loginUser()</CODE> has not
     *                                      succeeded before this method.
     * @throws ObjectIOException If a device fails.
     */

    public void write(DirectoryNode currRun, long uniqueId,
                      Class type, StorageManager.UnpackedStorableObject fullyUnpacked)
    throws ObjectIOException {
        ensureAuthenticated();
        super.write(currRun, uniqueId, type, fullyUnpacked);
    }



   /**
    * Save the passed array of
    * <CODE>UnpackedStorableObject</CODE> instances, with their
    * related DirectoryNode information.
    *
    * @param toStore Array of objects to write.
    * @exception ObjectIOException If a write failed.
    * @return Nothing.
    */

    public void multiStore(StorageManager.MultiObjSpec[] toStore)
                           throws ObjectIOException {
        // Checked once for the whole batch; the array is not inspected here.
        ensureAuthenticated();
        super.multiStore(toStore);
    }



    /**
     * Update an existing object with the data in the
     * specified <CODE>UnpackedStorableObject</CODE>.
     *
     * @param currRun Directory of the object.
     * @param uniqueId Unique ID of requested object.
     * @param type Class of the object to be updated.
     * @param fullyUnpacked Partially-unpacked object to write.
     * @throws ObjectAuthorisationException If <CODE>loginUser()</CODE> has not
     *                                      succeeded before this method.
     * @exception ObjectIOException If an I/O failure occurs.
     */

    public void update(DirectoryNode currRun, long uniqueId,
                       Class type, StorageManager.UnpackedStorableObject fullyUnpacked)
    throws ObjectIOException {
        ensureAuthenticated();
        super.update(currRun, uniqueId, type, fullyUnpacked);
    }



    /**
     * Delete a stored <CODE>StorableObject</CODE>.
     *
     * @param currRun Directory of the object.
     * @param uniqueId Unique ID of requested object.
     * @param objType Class of object you want to remove.
     * @throws ObjectAuthorisationException If <CODE>loginUser()</CODE> has not
     *                                      succeeded before this method.
     * @exception ObjectIOException If an I/O failure occurs.
     */

    public void delete(DirectoryNode currRun, long uniqueId,
                       Class objType) throws ObjectIOException {
        ensureAuthenticated();
        super.delete(currRun, uniqueId, objType);
    }



   /**
    * Move an existing object from one directory to another.
    *
    * @param uniqueId Unique ID of requested object.
    * @param objType Class of the object to be moved.
    * @param fromDir The directory to move the object from.
    * @param toDir The directory to move the object into.
    * @throws ObjectNotFoundException If the object cannot be found.
    * @throws ObjectAuthorisationException If <CODE>loginUser()</CODE> has not
    *                                      succeeded before this method.
    * @exception ObjectIOException If an I/O failure occurs.
    */

    public void move(long uniqueId, Class objType,
                     DirectoryNode fromDir, DirectoryNode toDir)
                     throws ObjectNotFoundException, ObjectIOException {
        ensureAuthenticated();
        super.move(uniqueId, objType, fromDir, toDir);
    }



   /**
    * Create an empty directory.
    *
    * @param newDirInfo <CODE>DirectoryNode</CODE> holding information
    *                    (including new path) of folder to create.
    * @param parentId Parent ID of folder to create.
    * @exception <CODE>ObjectIOException</CODE> If a problem occured talking to
    *                                           the storage.
    * @return Result of the underlying StorageManager.
    */

    public boolean createDirectory(DirectoryNode newDirInfo, long parentId)
                                   throws ObjectIOException {
        ensureAuthenticated();
        return super.createDirectory(newDirInfo, parentId);
    }



    /**
     * Move a specified directory to a new location.
     *
     * @param srcDirInfo Current directory.
     * @param targDirInfo Destination directory.
     * @exception ObjectIOException If a failure occurs.
     * @exception ObjectNotFoundException If the directory cannot be found.
     * @return Result of the underlying StorageManager.
     */

    public boolean moveDirectory(DirectoryNode srcDirInfo, DirectoryNode targDirInfo)
                                 throws ObjectIOException, ObjectNotFoundException {
        ensureAuthenticated();
        return super.moveDirectory(srcDirInfo, targDirInfo);
    }



    /**
     * Remove a folder from the hierarchy.<br>
     *
     * @param dirInfo <CODE>DirectoryNode</CODE> holding information about
     *                folder to delete.
     * @exception <CODE>ObjectIOException</CODE> if a problem occured talking to
     *                                           the storage.
     */

    public boolean deleteDirectory(DirectoryNode dirInfo)
                                   throws ObjectIOException {
        ensureAuthenticated();
        return super.deleteDirectory(dirInfo);
    }


   /**
    * Download a particular instrument package.
    *
    * @param instName Name of instrument to download.
    * @param instVersion Version of instrument to download.
    * @throws <CODE>ObjectIOException</CODE> If any service fails.
    * @return Byte array containing the instrument package.
    */

    public byte[] downloadInstrumentPackage(String instName, float instVersion)
                                            throws ObjectIOException {
        ensureAuthenticated();
        return super.downloadInstrumentPackage(instName, instVersion);
   }


    /**
     * List the objects held in a directory.
     *
     * @param expandOnObj Directory to list.
     * @throws ObjectIOException If a device fails.
     * @return Summaries of the objects in the directory.
     */

    public Summary[] listObjects(DirectoryNode expandOnObj)
                                 throws ObjectIOException {
        ensureAuthenticated();
        return super.listObjects(expandOnObj);
    }



    /**
     * Check-in some of the objects that the user has locked.
     *
     * @param idsToLock Objects that should be unlocked.
     * @exception ObjectIOException If all devices have failed.
     */

    public void checkIn(StorageManager.MultiObjSpec[] idsToLock)
                        throws ObjectIOException {
        ensureAuthenticated();
        super.checkIn(idsToLock);
    }



    /**
     * Checks the given object specs against the wrapped manager, after the same login check as
     * every other guarded call.
     */
    public boolean verifyObject(StorageManager.MultiObjSpec[] toLock)
                                throws ObjectIOException {
        ensureAuthenticated();
        return super.verifyObject(toLock);
    }



    /**
     * Check-out the objects required in a run to populate a UI.
     *
     * @param idsToLock Array of IDs to lock.
     * @throws ObjectNotFoundException If any of the objects cannot be found.
     * @exception ObjectIOException If a device fails.
     */

    public void checkOut(StorageManager.IdType[] idsToLock)
                throws ObjectNotFoundException, ObjectIOException {
        ensureAuthenticated();
        super.checkOut(idsToLock);
    }



   /**
    * Check if user is authenticated.
    *
    * @param <none>. 
    * @throws <CODE>ObjectAuthorisationException</CODE> If <CODE>loginUser()</CODE> has not
    *                                                    succeeded.
    */

    protected void ensureAuthenticated()
        throws ObjectAuthorisationException {
        // The exception carries this manager's Media so the caller can tell which device refused.
        if (!authenticated_)
            throw new ObjectAuthorisationException(getMedia(),
                                                    "Authentication failed");
    }

        /**
         * Starts unauthenticated, so every guarded call fails until loginUser succeeds.
         */
        private void this_() {
                authenticated_ = false;
        }

   public ProtectingStorageMgr(StorageManager proxy){
           super(proxy);
           this_();
   }
}
