/*
 * Holds the process-wide configuration: the current user id and password, a debug flag read from a
 * system property, and a table, filled by subclasses, that maps each persistent class to its
 * database tables, columns, file suffix and type index. The type index is folded into object ids,
 * so an id alone tells the class and, by its sign, whether the object is local or in the database.
 * Subclasses supply mode checks, credentials and object creation.
 */
package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;

public abstract class Config {
  protected static final int 
      MAX_OBJECT_TYPES = 100;
  protected static Config config_ = null;
  private String password_;
  private int userId_ = -1;
  private boolean debugMode_ = false;
  
  public static final int 
      MAX_NAME_LENGTH = 32,
      MAX_TEXT_LENGTH = 240;
  protected Hashtable objCfgPersistence =
                             new Hashtable();  
  
  protected Config() {
    // Any value other than "true" ignoring case, including an unset property, leaves debug mode
    // off.
    debugMode_ = new Boolean(System.getProperty("debug.mode")).booleanValue();
    // Called from the constructor, so a subclass implementation runs before that subclass's own
    // field initialisers.
    initPersistenceObjInfo();
  }
  public static Config getCfg() {
    return config_;
  }
  public static void setCfg(Config oCfg) {
    config_ = oCfg;
  }
  private ObjConfigPersistence getObjCfgPersistence(Class key) {
    ObjConfigPersistence ocp = 
      (ObjConfigPersistence) objCfgPersistence.get(key);
    if (ocp != null)
      return ocp;
    else {
      Enumeration keys = objCfgPersistence.keys();
      while (keys.hasMoreElements())
        System.out.println("Key: " + keys.nextElement());
      // An unregistered class fails here, so every table lookup or id conversion for that class
      // throws.
      throw new IllegalArgumentException("getObjCfg: " + key);
    }
  }
  public void setUserName(int userId) {
    userId_ = userId;
  }
  /**
   * Returns the numeric user id, -1 until setUserName is called; the mode checks below pass it to
   * the subclass predicates.
   */
  public int getUserName() {
    return userId_;
  }
  public void setPassword (String password) {
    password_ = password;
  }
  public String getPassword() {
    return password_;
  }
  public Class getClassForFileSuffix(String suffix) {
    Enumeration keys = objCfgPersistence.keys();
    ObjConfigPersistence ocp = null;
    while (keys.hasMoreElements()) {
      ocp = (ObjConfigPersistence)objCfgPersistence.get(keys.nextElement());
        if(ocp==null) System.out.println("ocp == null");
      System.out.println("Suffix = " + suffix);
      System.out.println("OPc = " + ocp.suffix);
      if (ocp.suffix.equals(suffix)) {
        return ocp.key;
      }
    }
    return null;
  }
  public Media getMediaFromId(long id) {
    return
      id < 0? Media.LOCAL : Media.DBASE;
  }
  public Class getClassFromId(long id) {
    Enumeration keys = objCfgPersistence.keys();
    // The type index is stored in the low two decimal digits of the id.
    int localIndex = 
        (int)(id % MAX_OBJECT_TYPES);
    // The remainder keeps the sign in Java, so -507 gives -7, made 7 here; the class registered
    // with index 7 is returned, or null if none matches.
    localIndex = Math.abs(localIndex);
    ObjConfigPersistence ocp = null;
    while (keys.hasMoreElements()) {
      ocp = (ObjConfigPersistence)objCfgPersistence.get(keys.nextElement());
      if (ocp.index == localIndex)
        return ocp.key;
    }
    return null;
  }
  
  public long tableToUniqueId(long id, Class key) {
    // Both 0 and -1 map to 0; otherwise the magnitude is scaled by 100, the type index added and
    // the sign restored: with index 7, 5 becomes 507 and -5 becomes -507.
    if (id == -1 || id == 0)
      return 0;
    else if (id > 0)
      return transformId(id, key);
    else
      return -transformId(-id, key);
  }
  private long transformId(long id, Class key) {
    return MAX_OBJECT_TYPES*id + 
        (long)(getObjCfgPersistence(key).index);
  }
  public long uniqueToTableId(long id) {
    if (id == -1 || id == 0)
      return 0;
    // Integer division truncates toward zero, so 507 gives 5 and -507 gives -5, dropping the type
    // index.
    return id / (long)MAX_OBJECT_TYPES;
  }

  public boolean isDebugMode(){
    return debugMode_;
  }
  public boolean isInOperationsMode(){
    return isOperationsModeId(userId_);
  }
  public boolean isInEngineeringMode(){
    return isEngineeringModeId(userId_);
  }
  public boolean isSuperUser(){
    return false;
  }
  public boolean isInVisitorMode(){
    return isVisitorModeId(userId_);
  }
  public boolean isInCloneMode(){
    return isCloneModeId();
  }  
  public boolean isInStandardMode(){
    return isStandardModeId(userId_);
  }  
  public abstract String[] folderColumnProperties(Class cls);
  public abstract String getDbUserName();
  public abstract String getDbPassword();
  public abstract String getUrl(String dbaseName);
  public abstract String getDbName(String cls);
  public abstract boolean isOperationsModeId(int useId);
  public abstract boolean isEngineeringModeId(int useId);
  public abstract boolean isVisitorModeId(int useId);
  public abstract boolean isCloneModeId();
  public abstract boolean isStandardModeId(int useId);
  public abstract void askForAuthentication(Media media)
      throws ObjectIOException;
  public abstract boolean isUserLevel(Class cls);
  public abstract void initPersistenceObjInfo();
  public abstract void alertUser(Exception e); 
  public int getMaxNameLength() {
    return MAX_NAME_LENGTH;
  }
  public int getMaxTextLength() {
    return MAX_TEXT_LENGTH;
  }
  
  public abstract BusinessObject createAndRegister(
      Media media, DirectoryNode parent, Class cls)
      throws ObjectIOException;
  public BusinessObject createAndRegisterRecursive(
      Media media, DirectoryNode parent, Class cls)
      throws ObjectIOException{
    BusinessObject bo = null;
    bo = ObjectFactory.getFactory().createRecursive(cls);
    Stack stack = new Stack();
    stack.push(bo);
    // Walks the freshly built tree depth-first with an explicit stack, visiting each object once;
    // only local objects are initialised here.
    while(! stack.isEmpty()){
      BusinessObject child = (BusinessObject) stack.pop();
      BusinessObject boChildren[] = child.getBusObjChildren();
      for(int i=0; i<boChildren.length;i++)
        stack.push(boChildren[i]);
      if (media.equals(Media.LOCAL))
        initBusObj(media, parent, child);
    }
    ObjectManager manager = ObjectManager.getObjectManager();
    // The whole tree is registered in one call from its root after every node has been
    // initialised.
    manager.recursiveRegister(media, parent, bo);
    return bo;
  }
  public abstract void initBusObj(Media media, DirectoryNode parent, 
      BusinessObject bo)
      throws ObjectIOException;
  public String summaryDbaseTables(Class key) {
    return getObjCfgPersistence(key).dbaseTables;
  }
  public String[] summaryDbaseColumns(Class key) {
     return getObjCfgPersistence(key).dbaseColumns;
  }
  
  public static class ObjConfigPersistence  {
    public Class key;
    public String dbaseTables;
    public String [] dbaseColumns;
    public String suffix;
    /**
     * getClassFromId can only recover indexes 0 to 99, and returns the first class it meets with a
     * matching index.
     */
    public int index;
    public ObjConfigPersistence (
        Class clss,
        String[] dbColumns,
        String dbaseName, 
        String sfx,
        int ind) {
      key = clss;
      dbaseTables = dbaseName;
      dbaseColumns = dbColumns;
      suffix =sfx;
      index = ind;
    }
  }
}
