package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/** The facade for persistence related operations in P2PP.
 * The main use of this class is to initialize and shut down
 * the application's persistence layer.
 */

public class Persistence extends OHSPersistence {
  
  //  Access to Log file
  private static Category stdlog_ = Category.getInstance(Persistence.persistenceClass == null ? (persistenceClass = loadClass("org.renvivel.ohs.phase2.apps.p2pp.Persistence")) : Persistence.persistenceClass);
  
  // *********************************************************
  // The following variable holds the CVS id.
  private final String rcsid="$Id: Persistence.java,v 1.8 2003/06/11 14:06:18 devuser Exp $";
  
  private static Persistence instance_;
  
  private ObsRunRegistry obsRunRegistry_ = new ObsRunRegistry();
  
  /** The current user's ID. When no user is logged in, this field holds the
   * value -1.
   */
  protected int userId_ = -1;

  private Dictionary instrumentsWithNoIp = null;

  static Class persistenceClass;
  static Class folderClass;
  
  public Persistence() {
    super();
  }
  
  public static Persistence getInstance() {
    return instance_;
  }
  
  /**
   * Also installs the instance as the global ObjectManager, so both accessors always return the
   * same object.
   */
  public static void setInstance(Persistence instance) {
    // FIXME fix tight coupling here
    instance_ = instance;
    ObjectManager.setObjectManager(instance);
  }
  
  public static void startup() {
    setInstance(new Persistence());
    // The auto-saver is started only after the instance is installed, so queued objects reach this
    // persistence layer.
    getInstance().startAutoSaver();
  }
  
  // Called at the end of application execution. This must be called
  // *after* the last call to checkIn or save because it shuts down
  // the connection pool and the persistence layer.
  public void shutdown() {  
    // The auto-saver stops before the connection pool closes, so no queued save runs against a
    // closed pool.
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
  
  public void createNewInstance() {
    startup();
  }
  
  /**
   * A null auto-saver, before startup or after shutdown, makes queueing and dequeueing no-ops.
   */
  protected void dequeueObject(StorableObject object) {
    AutoSaver autoSaver = AutoSaver.getAutoSaver();
    if(autoSaver != null)
      autoSaver.removeFromQueue(object);
  }
  
  public void queueObject(StorableObject obj) {
    AutoSaver autoSaver = AutoSaver.getAutoSaver();
    if(autoSaver != null)
      autoSaver.addToQueue(obj);
  }
  
  
  protected void linkBusObj(Media medium, DirectoryNode folder,
          boolean with_children, StorableObject busObj) {
    super.linkBusObj(medium, folder, with_children, busObj);
    // Observing runs are also indexed by name so getObservingRunByName can find them; a later run
    // with the same name replaces the earlier entry.
    if(busObj instanceof ObservingRun) {
      final ObjectManager.RegistryEntry entry =
              registry_.lookup(busObj.getId());
      obsRunRegistry_.addByName(busObj.getName(), entry);
    }
  }
  
  /** Retrieves the specified calibration OB from the Phase2 database
   * and all associated template parameter sets and target and
   * coordinate definitions for associated objects. Additionally,
   * a clone of the retrieved OB is stored in the local database.
   * Template parameter sets, observation descriptions, signatures and
   * target definitions for the observation objects are also cloned.
   * Any copy of the requested OB in the local database is properly
   * updated or marked for deletion. When this method returns, the
   * dbaseId and cloneParentId fields of the retrieved OB and its
   * children refer to the respective dbase or local database objects.
   */
  public void checkOut(CalibrationBlock ob)
          throws ObjectNotFoundException, ObjectIOException {
    StorageManager dbase = getStorageManager (Media.DBASE);
    BusinessObject [] all = allDescendantsOf (ob);
    StorageManager.IdType [] idTypes = new
            StorageManager.IdType [all.length];
    boolean needToCreate = false;
    CalibrationBlock localOb = null;
    try {
      localOb = (CalibrationBlock) getBusObj(Media.LOCAL, ob
        .getCloneParentId(), ob.getClass ());
      
      // Each descendant is refreshed from the Phase2 database and its simple properties copied
      // onto its local clone. An I/O or missing-object error is announced to the user and the
      // method returns without checking anything out.
      for(int i=0; i<all.length; ++i) {
        BusinessObject obj = all[i];
        
        try {
          refreshBusObj(Media.PHASE2_DB, obj.getId(),
            obj.getClass());
        }catch(ObjectIOException e) {
          ErrorMessages.announceIOError(null,e);
          return;
        }catch(ObjectNotFoundException e) {
          ErrorMessages.announceNoObject(null,e);
          return;
        }
        
        // A descendant without a local clone is skipped.
        BusinessObject localObj;
        try {
          localObj = (BusinessObject) getBusObj(
            Media.LOCAL, obj.getCloneParentId (), obj.getClass ());
        } catch (ObjectNotFoundException e) {
          stdlog_.debug("No local clone for descendant " + obj.getId());
          continue;
        }
        obj.copyProperties(obj.simpleProperties(), localObj);
        
        // We should consider writing a generic superclass method that
        // copies all properties,  this method should be used here and in
        // all the other places properties need to be copied.
        
      }

    } catch(InvocationTargetException e) {
      e.getTargetException().printStackTrace();
      throw new ObjectIOException(e.getTargetException());
    } catch(NoSuchMethodException e) {
      throw new ObjectIOException(e);
    } catch(IllegalAccessException e) {
      throw new ObjectIOException(e);
    } catch(ObjectNotFoundException e1) {
      stdlog_.debug("!!!!!!!!!!!!!!!Create OB");
      needToCreate = true;
    }
    
    
    
    for (int i = 0; i < all.length; ++i) {
      idTypes[i] = new StorageManager.IdType (all[i].getId (),
        all[i].getClass ());
      // Objects are removed from the auto-save queue before checkout so a pending save cannot
      // overwrite the data being checked out.
      dequeueObject(all[i]);
    }
    
    try {
      dbase.checkOut (idTypes);
    } catch (ObjectIOException exc) {
      // Registry entries for the checked-out ids are dropped on both failure and success, so the
      // next access reloads them.
      for(int i=0; i<idTypes.length; ++i) {
        registry_.remove (idTypes[i].id);
      }
      throw exc;
    } catch (ObjectNotFoundException exc) {
      for (int i = 0; i < idTypes.length; ++i) {
        registry_.remove (idTypes[i].id);
      }
      throw exc;
    }
    
    for (int i = 0; i < idTypes.length; ++i) {
      registry_.remove (idTypes[i].id);
    }
    
    stdlog_.debug("Should object be removed");
    // Only OBs with status "D" or "-" get a local copy marked "P" and checked out; other statuses
    // leave the local store unchanged.
    if(ob.getStatus().equals("D") || ob.getStatus().equals("-")) {
      
      stdlog_.debug("Object is Defined ");
      if(needToCreate == true) {
        stdlog_.debug("!!!!!!!!!Creating OB");
        try {
          ObservingRun obsrun = ob.getObsRun();
          localOb = (CalibrationBlock) deepCopy(Media.LOCAL, getDirectoryFor(obsrun.getId()),
            ob, ob.getCloneParentId());
          localOb.setDbaseId(ob.getId());
        } catch (Exception e) {
          // Without the local copy the block cannot be marked, so the failure is reported.
          e.printStackTrace();
          throw new ObjectIOException(e);
        }
      }
      localOb.setStatus("P");
      localOb.recursiveMarkCheckedOut();
    }
  }

  public boolean isInstrumentWithNoIP(String instCode) {
      // The no-IP set is read from configuration once, on first use, and cached for the life of
      // this instance.
      if(instrumentsWithNoIp == null) {
          instrumentsWithNoIp = getInstrumentsWithNOIP();
      }
      return instrumentsWithNoIp.get(instCode) != null;
  }

  /** downloadInstrumentPackage()
   * Retrieves the specified IP from the server and stores it in the place
   * specified in the Config files.
   */
  public boolean downloadInstrumentPackage(String instCode, float instVer) throws ObjectIOException {
      
      //check if IP is in the list of those with no IP
      if(isInstrumentWithNoIP(instCode)) {
          return false;
      }
      
      // Get the database storage manager.
      StorageManager dbase = getStorageManager(Media.DBASE);
      
      // Get the directory to store the instrument packages
      String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();
      byte[] zipinput = null;
      
      if((null == ipCacheDir) || (ipCacheDir.length() == 0)) {
          throw new ObjectIOException("Instrument Cache directory is not "+
          " configured in the config files.  config key: "+
          "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
      }

      File folder = new File(ipCacheDir);

        // Download the Instruments
        // First create an input stream from the server.
        zipinput = dbase.downloadInstrumentPackage(instCode, instVer);
        // The whole package arrives as one byte array and is extracted into the cache folder; an
        // extraction failure is rethrown as ObjectIOException.
        ByteArrayInputStream bais = new ByteArrayInputStream(zipinput);

        // Unzip to the specified folder
        try {
            ZipUtils.extract(bais, folder.getAbsolutePath(), null, true);
        } catch (IOException ex) {
             throw new ObjectIOException(ex);
        }
        
        return true;
  }
      
  /** @return a Dictionary like: {(instCode,instCode)*}
  */
  public Dictionary getInstrumentsWithNOIP() {
      Dictionary dict = new Hashtable();
      String noIps = AppConfig.getAppConfig().getValue("INSTRUMENTS.WITHNOIP");
      
      if((null != noIps) && (noIps.length() > 0)) {
          // Codes may be separated by spaces, commas or semicolons, so "A, B;C" gives the three
          // keys A, B and C. A missing or empty setting gives an empty dictionary.
          StringTokenizer tokenizer = new StringTokenizer(noIps, " ,;");
          while(tokenizer.hasMoreTokens()) {
              String str = tokenizer.nextToken();
              dict.put(str,str);
          }
          return dict;
      } else {
          return dict;
      }
  }
  
  
  public boolean verifyObject(CalibrationBlock ob) throws ObjectIOException {
    
    DirectoryNode localRoot = getRoot(Media.DBASE);
    // The database-side copy is temporary; the finally block removes it from the registry whether
    // verification succeeds or fails.
    CalibrationBlock table = (CalibrationBlock)
    deepCopy(Media.DBASE, localRoot, ob, ob.getDbaseId());
    
    try {
      StorageManager.MultiObjSpec [] allObjects =
      toMultiObjSpecArray(table);
      ObjectManager.RegistryEntry entry = registry_.lookup(table.getId());
      StorageManager storageMgr = entry.getStorageManager();
      return storageMgr.verifyObject(allObjects);
    } catch (ObjectIOException exc) {
      throw exc;
    } finally {
      forgetBusObj(Media.DBASE, table.getId(), table.getClass());
    }
  }
  
  public void checkIn(CalibrationBlock ob) throws ObjectIOException {
    
    DirectoryNode localRoot = getRoot(Media.DBASE);
    CalibrationBlock table = (CalibrationBlock)
    deepCopy(Media.DBASE, localRoot, ob, ob.getDbaseId());
    
    try {
      // The copy is marked "D" before it is sent, so the database stores it with that status.
      table.setStatus("D");
      
      StorageManager.MultiObjSpec [] allObjects =
      toMultiObjSpecArray(table);
      ObjectManager.RegistryEntry entry = registry_.lookup(table.getId());
      StorageManager storageMgr = entry.getStorageManager();
      storageMgr.checkIn(allObjects);
      
      // After a successful check-in every stored object is no longer new, so later saves update it
      // rather than insert it.
      for (int i = allObjects.length-1; i >= 0; --i) {
        StorableObject currObj = allObjects[i].obj.getObject();
        final ObjectManager.RegistryEntry currEntry =
                registry_.lookup(currObj.getId());
        currEntry.setNew(false);
      }
      
      // The ids assigned by the database are copied back onto the local objects before the
      // temporary copy is removed from the registry.
      setDbaseIds(ob, table);
      
      ob.setStatus ("D");
      ob.setStatus ("D");
      
      ob.recursiveMarkCheckedIn();
    } catch (ObjectIOException exc) {
      throw exc;
    } finally {
      forgetBusObj(Media.DBASE, table.getId(), table.getClass());
    }
  }
  
  /** Verifies the specified template signatures with the storage
   * manager of the given medium. Returns the sub-set of template
   * signatures that are invalid.
   */
  public String [] verifyTemplateSignatures(Media medium, TemplateVersionInfo [] tsigInfos)
          throws ObjectIOException {
    StorageManager storageMgr = getStorageManager (medium);
    return storageMgr.verifyTemplateSignatures(tsigInfos);
  }
  
  /**
   * Throws rather than returning null for ids that are not registered; use isInRegistry to test
   * first.
   */
  public DirectoryNode getDirectoryFor(long id) throws IllegalArgumentException {
    final ObjectManager.RegistryEntry entry = registry_.lookup(id);
    if(entry == null) {
      throw new IllegalArgumentException("Object not in " +
              "Registry: " + id);
    } else {
      return entry.getDirectory();
    }
  }
  
  public DirectoryNode getDirectoryFor(
          StorableObject obj) throws IllegalArgumentException{
    final ObjectManager.RegistryEntry entry = registry_.lookup(obj.getId());
    if(entry == null) {
      throw new IllegalArgumentException("Object not in " +
              "Registry: " + obj);
    } else {
      return entry.getDirectory();
    }
  }
  
  
  /**
   *  Returns the observing run registered under the specified name.
   *  Throws IllegalArgumentException if no such observing run is in
   *  the registry.
   */
  
  public ObservingRun getObservingRunByName(String name)
          throws IllegalArgumentException {
    final ObjectManager.RegistryEntry entry =
            obsRunRegistry_.lookupByName(name);
    if(entry == null) {
      throw new IllegalArgumentException("Observing run not in " +
              "Registry: " + name);
    } else {
      return (ObservingRun) entry.getObject();
    }
  }
  
  /**
   * Name index for observing runs; it is only added to, and entries are never removed.
   */
  private static class ObsRunRegistry {
    private final Hashtable byName_ = new Hashtable();

    public void addByName(String name, ObjectManager.RegistryEntry entry) {
      byName_.put(name, entry);
    }

    public ObjectManager.RegistryEntry lookupByName(String name) {
      return (ObjectManager.RegistryEntry) byName_.get(name);
    }
  }
  
  protected boolean canDeleteDirectory(Media medium,
          DirectoryNode folder) throws ObjectIOException {
    if(!super.canDeleteDirectory(medium, folder))
      return false;
    
    Summary [] children = listObjects(medium, folder);
    // A directory can be deleted only if the parent class allows it and it is empty or holds
    // nothing but its own Folder object.
    if(children.length > 1)
      return false;
    
    // A directory whose only child is not a Folder object cannot be deleted.
    if(children.length == 1 && children[0].getObjectClass() != (folderClass == null ? (folderClass = loadClass("org.renvivel.ohs.p2pp.Folder")) : folderClass))
      return false;
    
    return true;
  }
  
  protected void prepareDirectoryForDeletion(Media medium,
          DirectoryNode dirSpec) throws ObjectIOException {
    ObjectManager.RegistryEntry entry =
            registry_.lookup(dirSpec.getId());
    if(entry != null) {
      try {
        // The directory's Folder object shares the directory's id, so it is deleted under that id.
        deleteBusObj(medium, dirSpec.getId(), (folderClass == null ? (folderClass = loadClass("org.renvivel.ohs.p2pp.Folder")) : folderClass));
      }catch(ObjectNotFoundException e) {
        stdlog_.error(e);
      }
    }
  }
  
  public long createDirectory(Media medium, DirectoryNode parent)
          throws ObjectIOException {
    // The new directory gets an id allocated for the Folder class on the same medium.
    return createDirectory(medium, parent, getNewId (medium,
      (folderClass == null ? (folderClass = loadClass("org.renvivel.ohs.p2pp.Folder")) : folderClass)));
  }
                 
  public void renameDirectory(Media medium, DirectoryNode dirSpec,
          String newName) {
    dirSpec.setDescription(newName);
    // Call the listeners
    fireDirectoryEvent(3, medium, dirSpec, null);
  }

  static Class loadClass(String className) {
    
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
}
