/*
 * Provides the storage manager for the phase 1 database, reached through a lazily created shared
 * instance from getInstance. The constructor tags it with the phase 1 media type, and
 * createRegistry installs a registry that adds six phase 1 handlers. Reads go through the
 * inherited read and update methods, and getObj unwraps their results into plain objects.
 * Check-out and check-in always throw.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.DebugUtils;

/** 

  Phase 1 Dbase storage manager.
*/

public class OpcDbaseMgr extends DbaseStorageMgr {

  /** Singleton instance */

  static OpcDbaseMgr singleton_ = null;

  /**
   * Cache for this class's Class object; the logger initializer below fills it on first use
   * through classForName.
   */
  static Class opcDbaseMgrClass;
  /** logger */
  private static Category stdlog_ =
          Category.getInstance((opcDbaseMgrClass != null) ? opcDbaseMgrClass : (opcDbaseMgrClass = classForName("org.renvivel.ohs.dbase.phase1.OpcDbaseMgr")));

  /**
   * creates a new <CODE>OpcDbaseMgr</CODE> object.
   */

  public OpcDbaseMgr() {
    super(Media.PHASE1_DB);
  }

  // subclass must implement this to create a suitable registry
  protected void createRegistry() {
    registry_ = new Phase1HandlerRegistry();
  }

  protected Connection acquireConnection() throws ObjectIOException, SQLException {
    // Always passes the ObservingRun class to the class-keyed overload, so every connection here
    // is obtained the same way whatever object is being accessed.
    return acquireConnection(classForName("org.renvivel.ohs.dfs.ObservingRun"));
  }

  public void checkOut(StorageManager.IdType[] ids) throws ObjectIOException {
    throw new ObjectIOException("Operation not supported in this database");
  }

  public void checkIn(StorageManager.MultiObjSpec[] mospecs) throws ObjectIOException{
    throw new ObjectIOException("Operation not supported in this database");
  }

  public StorableObject getObj(long id, Class tclass) throws ObjectNotFoundException, ObjectIOException {
    // A null result is not turned into an exception: a stack trace is printed and null is
    // returned, so callers must check for null.
    StorageManager.UnpackedStorableObject uso = read(id, tclass);
    if (uso == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;
    } else {
      return uso.getObject();
    }
  }

  public StorableObject[] getObj(String key, String value, Class tclass) throws ObjectNotFoundException, ObjectIOException {
    StorageManager.UnpackedStorableObject[] uso = read(key,value,tclass);
    if (uso == null) {
      DebugUtils.stackTrace("SHOULDN'T HAPPEN");
      return null;
    } else {
      // The result has the same length as the read result, so an empty match gives an empty array
      // rather than null.
      StorableObject[] objs = new StorableObject[uso.length];
      for (int i = 0; i < uso.length; i++) {
    	  objs[i] = uso[i].getObject();
      }
      return objs;
    }
  }

  public void updateObj(StorableObject obj, Class tclass) throws ObjectNotFoundException, ObjectIOException {
    update(obj, tclass);
  }

  public String toString() {
    return new StringBuffer("OpcDbaseMgr[rootNode=").
            append(getRoot()).
            append("]").
            toString();
  }

  /**
   * Get the singleton instance of this database manager
   */
  public static OpcDbaseMgr getInstance() {
    // The instance is created on the first call, and every later call returns that same object.
    if (singleton_ == null) {
      singleton_ = new OpcDbaseMgr();
    }
    return singleton_;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets static field initializers call this
      // without a try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Registry for Phase 1 database */

  protected static class Phase1HandlerRegistry extends HandlerRegistry {

    protected void initialiseRegistry() {
            // Base initialisation runs first, then the six phase 1 handlers are added.
            super.initialiseRegistry();
            stdlog_.debug("initialiseRegistry");
            register(new DbaseHandlerObsProgramme());
            register(new DbaseHandlerObsRun());
            register(new DbaseHandlerEsoUser());
            register(new DbaseHandlerOpcReferee());
            register(new DbaseHandlerTG1());
            register(new DbaseHandlerOR());
    }
  }
}
