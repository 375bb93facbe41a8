package org.renvivel.ohs.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class Persistence extends OHSPersistence {

  private static Category stdlog_ = Category.getInstance(Persistence.class);
  private final String rcsid = "$Id: Persistence.java,v 1.27 2002/06/26 13:17:36 jdoe Exp $";

  /**
   * The singleton instance of the persistence mgr.
   */
  private static Persistence instance_;

  /**
   * The registry of observing runs (by name).
   */
  private ObsRunRegistry obsRunRegistry_ = new ObsRunRegistry();

  /**
   * The current user ID.
   */
  protected int userId_ = -1;

  /**
   * Returns the singleton instance of this class.
   */
  public static Persistence getInstance() {
    return instance_;
  }

  /**
   * The instance is also registered with ObjectManager, so replacing it changes what both
   * getInstance and ObjectManager hand out.
   */
  public static void setInstance(Persistence instance) {
    instance_ = instance;
    ObjectManager.setObjectManager(instance_);
  }

  /**
   * Each call builds a new instance and starts the auto-saver after it is registered. getInstance
   * returns null until this has run once.
   */
  public static void startup() {
    setInstance(new Persistence());
    getInstance().startAutoSaver();
  }

  /**
   * The auto-saver is stopped before the connection pool and the superclass are shut down.
   */
  public void shutdown() {
    stopAutoSaver();
    ConnectionPool.shutdown();
    super.shutdown();
  }

  protected void startAutoSaver() {
    AutoSaver.startAutoSaver();
  }

  protected void stopAutoSaver() {
    AutoSaver.stopAutoSaver();
  }

  /**
   * Create the singleton instance of the persistence
   * manager.
   */
  public void createNewInstance() {
    startup();
  }

  /**
   * Remove the given object from the save queue.
   */
  protected void dequeueObject(StorableObject obj) {
    // No auto-saver exists before startup or after shutdown, and then this call does nothing.
    AutoSaver autoSaver = AutoSaver.getAutoSaver();
    if (autoSaver != null)
      autoSaver.removeFromQueue(obj);
  }

  /**
   * Add the given object to the save queue.
   */
  public void queueObject(StorableObject obj) {
    AutoSaver autoSaver = AutoSaver.getAutoSaver();
    if (autoSaver != null)
      autoSaver.addToQueue(obj);
  }

  /**
   * Link the business object. Observing runs are additionally put
   * into the observing run registry.
   * @param media The media of the business object.
   * @param dir The directory of the business object.
   * @param attached True if the object is attached to persistent storage.
   * @param obj The business object to be linked.
   */
  protected void linkBusObj(Media media, DirectoryNode dir, boolean attached, StorableObject obj) {
    // The superclass links first so that a registry entry exists for the lookup. An observing run
    // whose name is already mapped replaces the earlier entry, and a null name makes Hashtable
    // throw NullPointerException.
    super.linkBusObj(media, dir, attached, obj);
    if (obj instanceof ObservingRun) {
      ObjectManager.RegistryEntry entry = registry_.lookup(obj.getId());
      obsRunRegistry_.addByName(obj.getName(), entry);
    }
  }

  /**
   * Check out the given calibration block and all of its descendants.
   * If the object status of the calibration block is "D" or "-",
   * the local copy is changed to "P".
   * @param calib The calibration block to be checked out.
   */
  public void checkOut(CalibrationBlock calib)
      throws ObjectNotFoundException, ObjectIOException {

    StorageManager phase2 = getStorageManager(Media.DBASE);
    BusinessObject[] descendants = allDescendantsOf(calib);
    StorageManager.IdType[] idTypes = new StorageManager.IdType[descendants.length];

    // set when the local clone parents cannot be found
    boolean refresh = false;
    CalibrationBlock newCalib = null;
    try {
      // If the block's local clone parent is missing, the outer catch sets refresh and no
      // descendant's properties are copied.
      newCalib = (CalibrationBlock)getBusObj(Media.LOCAL, calib.getCloneParentId(), calib.getClass());
      for (int i = 0; i < descendants.length; i++) {
        BusinessObject busObj = descendants[i];
        //insure that they are up to date with those on server
        try {
          // If a refresh fails, the error is announced and the method returns before anything is
          // dequeued or checked out.
          refreshBusObj(Media.PHASE2_DB, busObj.getId(), busObj.getClass());
        } catch (ObjectIOException e) {
          ErrorMessages.announceIOError(null, e);
          return;
        } catch (ObjectNotFoundException e) {
          ErrorMessages.announceNoObject(null, e);
          return;
        }
        //then copy the changed properties to their parents; a descendant without one is skipped
        BusinessObject parent;
        try {
          parent = (BusinessObject)getBusObj(Media.LOCAL, busObj.getCloneParentId(), busObj.getClass());
        } catch (ObjectNotFoundException e) {
          stdlog_.debug("No local clone for descendant " + busObj.getId());
          continue;
        }
        busObj.copyProperties(busObj.simpleProperties(), parent);
      }
    } catch (InvocationTargetException e) {
      e.getTargetException().printStackTrace();
      throw new ObjectIOException(e.getTargetException());
    } catch (NoSuchMethodException e) {
      throw new ObjectIOException(e);
    } catch (IllegalAccessException e) {
      throw new ObjectIOException(e);
    } catch (ObjectNotFoundException e) {
      // a fresh local copy has to be made
      refresh = true;
    }

    // Every descendant is taken off the auto-save queue before checkout.
    for (int i = 0; i < descendants.length; i++) {
      BusinessObject busObj = descendants[i];
      idTypes[i] = new StorageManager.IdType(busObj.getId(), busObj.getClass());
      dequeueObject(busObj);
    }
    // Registry entries for all checked-out ids are dropped whether or not checkout succeeds. On
    // failure they are dropped first and the exception is then rethrown.
    try {
      phase2.checkOut(idTypes);
    } catch (ObjectIOException ex) {
      for (int i = 0; i < idTypes.length; i++)
        registry_.remove(idTypes[i].id);
      throw ex;
    } catch (ObjectNotFoundException ex) {
      for (int i = 0; i < idTypes.length; i++)
        registry_.remove(idTypes[i].id);
      throw ex;
    }
    for (int i = 0; i < idTypes.length; i++) {
      registry_.remove(idTypes[i].id);
    }
    // Only a block with status "D" or "-" gets a local "P" copy. Any other status leaves the local
    // side untouched.
    if (calib.getStatus().equals("D") || calib.getStatus().equals("-")) {
      if (refresh) {
        // copy the block into the local directory of its observing run
        SimpleStorableObject obsRun = calib.getObsRun();
        // getDirectoryFor throws IllegalArgumentException if the block's observing run is not in
        // the registry. setDbaseId ties the new local copy to the database object's id.
        newCalib = (CalibrationBlock)deepCopy(Media.LOCAL, getDirectoryFor(obsRun.getId()), calib, calib.getCloneParentId());
        newCalib.setDbaseId(calib.getId());
      }
      // Without refresh, newCalib is the clone parent found above.
      newCalib.setStatus("P"); // after successful checkout
      newCalib.recursiveMarkCheckedOut();
    }
  }

  /**
   * Verify the settings of the given calibration block.
   */
  public boolean verifyObject(CalibrationBlock calibBlock) throws ObjectIOException {

    // get the root of the department directory
    DirectoryNode departmentDir = getRoot(Media.DBASE);

    // copy the calibration block into the department directory
    CalibrationBlock departmentCalib = (CalibrationBlock)
        deepCopy(Media.DBASE, departmentDir, calibBlock, calibBlock.getDbaseId());

    // The temporary department copy is forgotten whether verification returns or throws. The
    // caller's block is never sent itself.
    try{
      // set this calibration block and all of its children
      // onto the spec list in the proper form
      StorageManager.MultiObjSpec[] specs = toMultiObjSpecArray(departmentCalib);

      // get the storage manager of this object and ask it to
      // verify the settings of this object
      StorageManager sm = registry_.lookup(departmentCalib.getId()).getStorageManager();
      return sm.verifyObject(specs);
    }
    finally{
      // the department copy of the calibration
      // block was only used for the check
      forgetBusObj(Media.DBASE, departmentCalib.getId(), departmentCalib.getClass());
    }
  }

  /**
   * Check in the given calibration block and all of its children.
   * The object status of the given calibration block
   * and all of its children objects is changed to "D".
   * @param calib The calibration block to be checked in.
   */
  public void checkIn(CalibrationBlock calib) throws ObjectIOException {

    // get the root of the department directory
    DirectoryNode departmentDir = getRoot(Media.DBASE);

    // copy the calibration block into the department directory
    CalibrationBlock departmentCalib = (CalibrationBlock)
        deepCopy(Media.DBASE, departmentDir, calib, calib.getDbaseId());

    // "D" is set on the department copy before the specs are built, so the stored objects carry
    // it. The caller's block gets its ids and status only after the storage manager's checkIn
    // returns, so a failed check-in leaves it unchanged.
    try{
      // set the status to done
      departmentCalib.setStatus("D");

      // set this calibration block and all of its children
      // onto the spec list in the proper form
      StorageManager.MultiObjSpec[] specs = toMultiObjSpecArray(departmentCalib);

      // get the storage manager for the done calibration block
      StorageManager sm = registry_.lookup(departmentCalib.getId()).getStorageManager();

      // ask it to check in the block and all of its children
      sm.checkIn(specs);

      //unmark the BusObjs as being new
      for (int i = specs.length - 1; i >= 0; i--)
        registry_.lookup(specs[i].obj.getObject().getId()).setNew(false);

      // at this point, it is okay to set the dbase id of
      // the calibration block which is being viewed/edited
      setDbaseIds(calib, departmentCalib);

      // set the status to done
      calib.setStatus("D");

      // set the status of all objects to done
      calib.recursiveMarkCheckedIn();

    } catch (ObjectIOException ex) {
      throw ex;
    } finally {
      //These objects must be forgotten under all conditions
      forgetBusObj(Media.DBASE, departmentCalib.getId(), departmentCalib.getClass());
    }
  }


  public String[] verifyTemplateSignatures(Media media, TemplateVersionInfo[] versionSpecs)
      throws ObjectIOException {
    StorageManager sm = getStorageManager(media);
    return sm.verifyTemplateSignatures(versionSpecs);
  }

  /**
   * Get the directory that contains the object with the given object ID.
   * If this object is not in the registry, then an exception is thrown.
   */
  public DirectoryNode getDirectoryFor(long id)
      throws IllegalArgumentException {
    // This throws instead of returning null. Use isInRegistry first to probe.
    ObjectManager.RegistryEntry e = registry_.lookup(id);
    if (e == null) {
      throw new IllegalArgumentException("Object not in Registry: " + id);
    }
    return e.getDirectory();
  }

  /**
   * Get the directory that contains the object with the same ID as the
   * business object given. If this object is not in the registry, then
   * an exception is thrown.
   */
  public DirectoryNode getDirectoryFor(StorableObject obj)
      throws IllegalArgumentException {
    ObjectManager.RegistryEntry e = registry_.lookup(obj.getId());
    if (e == null) {
      throw new IllegalArgumentException("Object not in Registry: " + obj);
    }
    return e.getDirectory();
  }

  /**
   * Get the observing run by its name.
   */
  public ObservingRun getObservingRunByName(String name) throws IllegalArgumentException {
    // Lookup is by exact name, among runs linked through linkBusObj.
    ObjectManager.RegistryEntry e = obsRunRegistry_.lookupByName(name);
    if (e == null) {
      throw new IllegalArgumentException("Observing run not in Registry: " + name);
    }
    ObservingRun run = (ObservingRun)e.getObject();
    return run;
  }

  protected boolean canDeleteDirectory(Media media, DirectoryNode dir)
      throws ObjectIOException {
    if (!super.canDeleteDirectory(media, dir))
      return false;

    // Ok - here we allow the deletion of empty directories
    // but, we let the list of files be the reference for this.
    Summary[] folderList = listObjects(media, dir);
    // The superclass must allow deletion first. With no entries the directory is deletable. With
    // one entry it is deletable only if that entry's class is exactly Folder, not a subclass. With
    // more than one it is not deletable.
    if (folderList.length > 1) {
      return false; // definitely not deletable: multiple objects in folder
    } else {
      if (folderList.length == 1) {
        // if dir is not empty, it can only be deleted if the only
        // content is a folder
        return folderList[0].getObjectClass() == Folder.class;
      } else {
        // if dir is empty, then it is deletable
        return true;
      }
    }
  }

  protected void prepareDirectoryForDeletion(Media media, DirectoryNode dir)
      throws ObjectIOException {
    // The Folder object with the directory's id is deleted only if it is registered. A not-found
    // error is logged, not rethrown.
    ObjectManager.RegistryEntry e = registry_.lookup(dir.getId());
    if (e != null) {
      try {
        deleteBusObj(media, dir.getId(), Folder.class);
      } catch (ObjectNotFoundException ex) {
        // again, we don't expect this error
        stdlog_.error(ex);
      }
    }
  }

  public long createDirectory(Media media, DirectoryNode dir)
      throws ObjectIOException {
    // The directory id comes from the id sequence of the Folder class on that media.
    return createDirectory(media, dir, getNewId(media, Folder.class));
  }

  /**
   * Only the in-memory description changes here. Listeners are told, but nothing is stored by this
   * call.
   */
  public void renameDirectory(Media media, DirectoryNode dir, String name) {
    dir.setDescription(name);
    // 3: directory renamed event
    fireDirectoryEvent(3, media, dir, null);
  }

  /**
   * Persistence specific information about an observing run.
   */
  private static class ObsRunRegistry {

    /**
     * The name map of the registry.
     */
    private final Hashtable byName_;

    /**
     * Create a registry of observing runs that can be
     * looked up by name.
     */
    ObsRunRegistry() {
      byName_ = new Hashtable();
    }

    /**
     * Add the given registry entry to the by-name list of
     * registered observing runs.
     */
    public void addByName(String name, ObjectManager.RegistryEntry rentry) {
      byName_.put(name, rentry);
    }

    /**
     * Lookup an observing run by name.
     */
    public ObjectManager.RegistryEntry lookupByName(String name) {
      return (ObjectManager.RegistryEntry)byName_.get(name);
    }
  }

}
