/*
 * Storage manager for the Phase1 database medium, built on the generic database storage manager.
 * Single-object and field-based reads unwrap the results of the inherited read methods. Writes and
 * updates go straight to the inherited write and update. Bulk check-in and check-out are refused,
 * and verification accepts everything. The handler registry created here decides which object
 * classes this manager can store, and getInstance hands out one lazily created shared instance.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * implements a storage manager for the Phase1 database.
 */
public class OpcDbaseMgr extends DbaseStorageMgr {
  static OpcDbaseMgr singleton_ = null;
  private static Category stdlog_ = Category.getInstance(OpcDbaseMgr.class);

 /**
   * initialise handler registry for the Phase1 database
   */
  protected void createRegistry() {
    // The base class calls this to obtain its registry, so the handler set below is what this
    // manager can read and write.
    registry_ = new Phase1HandlerRegistry();
  }
  /**
   * gets a database connection based on the type of object required
   */
  protected Connection acquireConnection() throws ObjectIOException,
                                                  SQLException {
    // A throwaway ObservingRun is built only to get its class, which picks the connection used by
    // the class-based overload.
    return acquireConnection(new ObservingRun().getClass());
  }

  /**
   * partial implementation of StorageManager.
   */
  public void checkIn(StorageManager.MultiObjSpec[] oSpecs) throws ObjectIOException {
    // Fails for every argument, including an empty array, so callers cannot batch objects into
    // this database.
    throw new ObjectIOException("Operation not supported in this database");
  }

  /**
   * partial implementation of StorageManager.
   */
  public boolean verifyObject(StorageManager.MultiObjSpec[] oSpecs) throws ObjectIOException{
    // Returns true without looking at the specs, so verification never rejects anything here.
    return true;
  }

  /**
   * partial implementation of StorageManager.
   */
  public void checkOut(StorageManager.IdType[] idTs) throws ObjectIOException {
    throw new ObjectIOException("Operation not supported in this database");
  }

  /**
   * partial implementation of StorageManager.
   */
  public StorableObject getObj(long id, Class oCls)
    throws ObjectNotFoundException, ObjectIOException {
    StorageManager.UnpackedStorableObject uobj = read(id, oCls);
    if(uobj == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      // A null from read is logged with a stack trace and passed on as null rather than thrown.
      return null;
    } else {
      return uobj.getObject();
    }
  }

  /**
   * partial implementation of StorageManager.
   */
  public StorableObject[] getObj(String fName,
                                  String fVal, Class oCls)
    throws ObjectNotFoundException, ObjectIOException {
    StorageManager.UnpackedStorableObject[] uobjls = read(fName, fVal, oCls);
    if (uobjls == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;
    } else {
      // The result keeps the order and length of the read result, so an empty match gives an empty
      // array, not null.
      StorableObject[] returnObjList = new StorableObject[uobjls.length];
      for (int i = 0 ; i < uobjls.length ; i++) {
        returnObjList[i] = uobjls[i].getObject();
      }
      return returnObjList;
    }
  }

  /**
   * partial implementation of StorageManager.
   */
  public void updateObj(StorableObject obj, Class oc)
    throws ObjectNotFoundException, ObjectIOException {
    update(obj, oc);
  }

  /**
   * partial implementation of StorageManager.
   */
  public void writeObj(StorableObject obj, Class oc)
    throws ObjectNotFoundException, ObjectIOException {
    // The object is wrapped with no nested ids attached, keyed by its own id, and no connection is
    // passed.
    write(null, obj.getId(), oc, new StorageManager.UnpackedStorableObject(obj));
  }

  /**
   * print method
   */
  public String toString() {
    return new StringBuffer()
    .append("OpcDbaseMgr[rootNode=")
    .append(getRoot())
    .append(']')
    .toString();
  }

  /**
   * returns the singleton instance of the object.
   * @return OpcDbaseMgr object
   */
  public static OpcDbaseMgr getInstance() {
    // The first call creates the instance and later calls reuse it, but the public constructor
    // still allows separate instances.
    if(singleton_ == null) singleton_ = new OpcDbaseMgr();
    return singleton_;
  }

//
// -- inner class
//

/**
* handler registry for the Phase1 database
*/
  protected static class Phase1HandlerRegistry extends HandlerRegistry {
    protected void initialiseRegistry() {
      // Base registrations run first, then the twelve Phase1 handlers below are added.
      super.initialiseRegistry();
      stdlog_.debug("dbase.phase1.OpcDbaseMgr initialiseRegistry");
      register(new DbaseHandlerObsProgramme());
      register(new DbaseHandlerObsRun());
      register(new DbaseHandlerEsoUser());
      register(new DbaseHandlerOpcReferee());
      register(new DbaseHandlerTG1());
      register(new DbaseHandlerOR());
      register(new DbaseHandlerPanelObsRun());
      register(new DbaseHandlerCycle());
      register(new DbaseHandlerOpcPanel());
      register(new DbaseHandlerSchedRun());
      register(new DbaseHandlerReportCard());
      register(new DbaseHandlerCommentCard());
    }
  }
//
// -- constructor
//

  /**
   * Creates a new storage manager for the Phase1 database
   */
  public OpcDbaseMgr() {
    // Binds this manager to the Phase1 database medium.
    super(Media.PHASE1_DB);
  }
}
