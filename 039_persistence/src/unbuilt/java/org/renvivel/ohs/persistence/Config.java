package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;

/**
 * Configuration parameters and defaults. Use a singleton instance, which is
 * typically instantiated in the subclass.
 */
public abstract class Config {
  /** Define a value large enough to hold all foreign keys for a type definition */
  protected final static int MAX_OBJECT_TYPES = 100;

  /** Singleton instance. */
  protected static Config config_ = null;

  /**
   * Returns whatever instance was last passed to setCfg. The result is null until a subclass
   * installs itself.
   */
  public static Config getCfg() {
    return config_;
  }

  /**
   * Replaces the process-wide instance. Every later getCfg call sees the new one.
   */
  public static void setCfg(Config cfg) {
    config_ = cfg;
  }

  /** Id of the current user. */
  private int userId_ = -1;
  private String password_;

  /* debugging */
  private boolean debugMode_ = false;

  /**
   * Persistence metadata of one object type: key, file suffix, tables,
   * columns and type index.
   */
  public static class ObjConfigPersistence {
      public ObjConfigPersistence(Class c, String []cols, String t, 
				  String s, int i) {
	  key = c;
	  dbaseTables = t;
	  dbaseColumns = cols;
	  suffix = s;
	  index = i;
      }

      // Java class of persistent object 
      public Class key;          

      // Dbase list of tables
      public String dbaseTables;

      // Dbase list of columns
      public String []dbaseColumns;

      // object filename suffix e.g.    odx, tpx, tplx
      public String suffix;

      // type index, encoded into the unique identifiers
      public int index;
  }
      
  /**
   * Maps a persistent Java class to its ObjConfigPersistence entry. Subclasses fill it in
   * initPersistenceObjInfo.
   */
  protected Hashtable objCfgPersistence = new Hashtable();
  
  /**
   * Looks up the metadata for an exact class key. An unregistered class, including a subclass of a
   * registered one, prints every registered key and then throws IllegalArgumentException.
   */
  private ObjConfigPersistence getObjCfgPersistence(Class type) {
      // Get the object information
      ObjConfigPersistence objInf = 
	  (ObjConfigPersistence)objCfgPersistence.get(type);
      if (objInf != null) {
	  return objInf;
      }

      Enumeration keys = objCfgPersistence.keys();
      while (keys.hasMoreElements()) {
	  System.out.println("Key: " + keys.nextElement());
      }
      throw new IllegalArgumentException("getObjCfg: " + type);
  }

  public void setUserName(int uv) {
      userId_ = uv;
  }

  public int getUserName() {
      return userId_;
  }

  public void setPassword(String password) {
      password_ = password;
  }

  public String getPassword() {
      return password_;
  }

  /**
   * Reads the debug.mode system property. Only a case-insensitive "true" enables debug mode, and a
   * missing property means false.
   */
  protected Config() {
      debugMode_ = 
	  (new Boolean(System.getProperty("debug.mode"))).booleanValue();
      System.out.println(">>> debugMode_: " + debugMode_);
    
      // This runs the subclass override before the subclass's own field initialisers and
      // constructor body. The override must not rely on subclass state set there.
      initPersistenceObjInfo();
  }

  /**
   * the version number of the software providing access to the storage.
   */
  public abstract String getVersion();

  /**
   * Returns the documentview dependent on class. 
   */
  public abstract String[] folderColumnProperties(Class type);

  /**
   * the name of the storage user
   */
  public abstract String getDbUserName();

  /**
   * the password of the storage user
   */
  public abstract String getDbPassword();

  /**
   * the URL of the storage location
   */
  public abstract String getUrl(String xfil);

  /** 
   * the name of the storage file
   */
  public abstract String getDbName(String dir);

  /**
   * return true if id permits operations-level mode
   */
  public abstract boolean isOperationsModeId(int userId);

  /**
   * return true if id permits engineering-level mode
   */
  public abstract boolean isEngineeringModeId(int userId);

  /**
   * return true if id permits visitor-level mode
   */
  public abstract boolean isVisitorModeId(int userId);

  /**
   * return true if id does not permit operations- or engineering-level
   * mode
   */
  public abstract boolean isStandardModeId(int userId);

  /**
   * Get authentication, meaning username and password.
   * @param media  Network or Local
   */
  public abstract void askForAuthentication(Media media) 
      throws ObjectIOException;

  /** returns if this user gets a GUI-initiated object. */
  public abstract boolean isUserLevel(Class cls);

  public abstract void initPersistenceObjInfo();
    
  /**
   * Report exceptions, failing in a configuration-dependent way.
   */
  public abstract void alertUser(Exception e);

  /**
   * number of characters for names, passwds, etc.
   */
  public int getMaxNameLength() {
    return MAX_NAME_LENGTH;
  }
  public final static int MAX_NAME_LENGTH = 32;

  /**
   * number of characters for free-text descriptions
   */
  public int getMaxTextLength() {
    return MAX_TEXT_LENGTH;
  }
  public final static int MAX_TEXT_LENGTH = 240;

  /**
   * Create a default BusinessObject and register it.
   */
  public abstract BusinessObject createAndRegister(
      Media media, DirectoryNode folder, Class busObjType) 
      throws ObjectIOException;

  /**
   * Builds the full object tree through the factory, then walks it depth-first with an explicit
   * stack. Only LOCAL media initialise each node. The tree is registered once at the end, so a
   * failure in initBusObj leaves nothing registered.
   */
  public BusinessObject createAndRegisterRecursive(
      Media media, DirectoryNode folder, Class busObjType) 
      throws ObjectIOException {
      
      // Create the whole object tree, then walk it.
      BusinessObject objs;
      objs = ObjectFactory.getFactory().createRecursive(busObjType);

      Stack stack = new Stack();
      stack.push(objs);
      while(!stack.isEmpty()) {
          BusinessObject busObj = (BusinessObject)stack.pop();
          
          BusinessObject []children = busObj.getBusObjChildren();

          for (int i= 0; i < children.length; i++) {
              // Children are pushed before the parent is initialised. Each node is initialised
              // after its parent, while siblings are handled in reverse order.
              stack.push(children[i]);
          }

          // Only local objects are initialised here.
          if (media.equals(Media.LOCAL)) {
              initBusObj(media, folder, busObj);
          }
      }
      
      // Register the whole object tree at once.
      ObjectManager.getObjectManager().recursiveRegister(media, folder, objs);

      return objs;
  }

  /**
   * Fill out the default fields of a project data structure.
   */
  public abstract void initBusObj(
      Media media, DirectoryNode folder, BusinessObject busObj) 
      throws ObjectIOException;

   /*
   * Summarize tables storing this busObjId.
   */
  public String summaryDbaseTables(Class busObjType) {
      ObjConfigPersistence objInf = getObjCfgPersistence(busObjType);
      return objInf.dbaseTables;
  }

   /*
   * Summarize columns storing this busObjId.
   */
  public String []summaryDbaseColumns(Class busObjType) {
      ObjConfigPersistence objInf = getObjCfgPersistence(busObjType);
      return objInf.dbaseColumns;
  }

   /* 
    * Find the busObj class type for a filename suffix.
    */
   public Class getClassForFileSuffix(String busObjSuffix) {
       ObjConfigPersistence ocp;

       // Scans the registered types for a matching suffix and returns the first match, or null if
       // none matches. Hashtable order is unspecified, so if two types share a suffix the result
       // is arbitrary.
       Enumeration keys = objCfgPersistence.keys();
       while( keys.hasMoreElements() ) {
	   ocp =(ObjConfigPersistence)
	       objCfgPersistence.get(keys.nextElement());
	   if(ocp == null) {
	       System.out.println("ocp == null");
	   }
	   System.out.println("Suffix = " + busObjSuffix);
	   System.out.println("OPc = " + ocp.suffix);
	   if (ocp.suffix.equals(busObjSuffix)) {
	       return ocp.key;
           }
       }
       return null;
   }

  /**
   * transform from per-object-type identifier to unique identifier of
   * any type. Mutitype identifiers are unique within tables but
   * split across tables.
   */
  public long tableToUniqueId(long tableId, Class cls) {
    // 0 and -1 both map to 0 and carry no type. A negative id keeps its sign: with index 3, id 7
    // becomes 703 and id -7 becomes -703.
    if (tableId == 0 || tableId == -1) {
      return 0L;
    } else if (tableId > 0) {
      return transformId(tableId, cls);
    } else {
      return -1 * transformId(-1*tableId, cls);
    }
  }
  /**
   * transform from unique identifier to the per-object-type
   * identifier of a object type.
   */
  public long uniqueToTableId(long uniqueId) {
    // Drops the type digits by integer division, for example 703 becomes 7 and -703 becomes -7.
    // The type cannot be recovered from the result.
    if (uniqueId == 0 || uniqueId == -1) {
      return 0L;
    } else {
      return uniqueId / MAX_OBJECT_TYPES;
    }
  }

   /**
    * Apply the transformation to map from a per-object keys to a
    * unique keyspace.  The transform encodes the object
    * type as least-significant leading-zero decimal digits.
    */
  private long transformId(long tableId, Class cls) {
    ObjConfigPersistence ocp = getObjCfgPersistence(cls);
    // Ids stay distinct only while index stays between 0 and MAX_OBJECT_TYPES - 1. A large tableId
    // can overflow the long.
    return MAX_OBJECT_TYPES * tableId + ocp.index;
  }


  /** Determine from configuration if we're testing. */
  public boolean isDebugMode() {
    return debugMode_;
  }

  /** Configured for operations mode. */
  public boolean isInOperationsMode() {
    return isOperationsModeId(userId_);
  }
  /** Configured for engineering mode. */
  public boolean isInEngineeringMode() {
    return isEngineeringModeId(userId_);
  }
  /** Configured for test priviledges. */
  public boolean isSuperUser() {
    // This is hard-wired to false here, whatever the user id.
    return false;
  }
  /** Visitor mode. */
  public boolean isInVisitorMode() {
    return isVisitorModeId(userId_);
  }
  /** Default configuration. */
  public boolean isInStandardMode() {
    return isStandardModeId(userId_);
  }
}
