package org.renvivel.ohs.apps;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.utilities.DefaultGTreeModel;
import org.renvivel.ohs.utilities.DefaultGTreePath;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.PafFile;

/**
 * The configuration of an OHS application (OT, MaskTracker, ViewUSR, P2PP, the
 * application server): the OHSConfig singleton, with the standard keys and the
 * database connection details read from the application's configuration files.
 * Keys are given without trailing dots ("DIR.BASE", not "DIR.BASE.").
 *
 * @see OHSConfig
 */
public class AppConfig extends OHSConfig {

  public AppConfig() {
    super();
  }

  /**
   * Returns the application configuration, or null if the OHSConfig singleton
   * is no AppConfig (not set up yet).
   */
  public static AppConfig getAppConfig() {
    OHSConfig cfg = OHSConfig.getInstance();
    return (cfg instanceof AppConfig) ? (AppConfig) cfg : null;
  }

  /**
   * Makes the given configuration the OHSConfig singleton.
   */
  public static void setAppConfig(AppConfig cfg) {
    OHSConfig.setInstance(cfg);
  }

  /**
   * Sets the standard OHS keys: the config folder given, the user's home, the
   * working directory as base, and the default folders and limits. The
   * configuration files read afterwards override them.
   */
  public void setStandardOHSKeys(String cDir) {
    setValue("DIR.CONFIG", cDir);
    setValue("DIR.HOME", System.getProperty("user.home"));
    setValue("DIR.BASE", System.getProperty("user.dir"));
    setValue("APPSERVER.START", false);
    setValue("INSTRUMENTS.FOLDER", new File("instruments").getAbsolutePath());
    setValue("IMPEX.FOLDER", new File("impex").getAbsolutePath());
    setValue("FC.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
    setValue("CACHE.FOLDER", new File("cache").getAbsolutePath());
    setValue("DUMP.DIRECTORY", new File(System.getProperty("user.dir")).getAbsolutePath());
    setValue("PARAMFILE.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
    setValue("PAF.DIRECTORY", new File(System.getProperty("user.home")).getAbsolutePath());
    setValue("APPSERVER.LOG", new File("logs/appserver.log").getAbsolutePath());
    setValue("PERSISTENCE.NAME.LEN", 32);
    setValue("PERSISTENCE.TEXT.LEN", 240);
    setValue("ENGINEERINGMODE.CLONING", false);
    setValue("FC.NOTES.ENABLED", false);
    setValue("FC.SCALED.ENABLED", false);
    setValue("INSTRUMENTS.IPVERSIONING.STARTPERIOD", "71");
    setValue("INSTRUMENTS.IPVERSIONING", "y");
    setValue("MAX.FINDING.CHARTS", "4");
    setValue("MAX.FINDING.CHARTSSIZE", "1000000");
  }

  // ---------------------------------------------------------------- limits

  public int getPersistenceMaxNameLength() {
    return getInteger("PERSISTENCE.NAME.LEN");
  }

  public int getPersistenceMaxTextLength() {
    return getInteger("PERSISTENCE.TEXT.LEN");
  }

  /** Number of finding charts an OB may hold; 4 if the value is no number. */
  public int getMaxFindingCharts() {
    return getInteger("MAX.FINDING.CHARTS", 4);
  }

  /** Size in bytes allowed for one finding chart. */
  public int getMaxFindingChartSize() {
    return getInteger("MAX.FINDING.CHARTSSIZE");
  }

  public boolean getFCNotesEnabled() {
    return getBoolean("FC.NOTES.ENABLED");
  }

  public boolean isFCScaled() {
    return getBoolean("FC.SCALED.ENABLED");
  }

  // ---------------------------------------------------------- IP versioning

  public boolean isIPVersioningEnabled() {
    return getBoolean("INSTRUMENTS.IPVERSIONING");
  }

  public boolean isIPVersioningSingleIPMode() {
    return getBoolean("INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
  }

  /** The first period whose instrument packages are versioned. */
  public int getIPVersionStartPeriod() {
    return getInteger("INSTRUMENTS.IPVERSIONING.STARTPERIOD");
  }

  public String getIPVersionIPCache() {
    return prependBase("INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
  }

  public boolean getIPVersioningAutodownloadIPEnabled() {
    return getBoolean("INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
  }

  // ------------------------------------------------------ users and modes

  public void setSuperUserEntitled(boolean entitled) {
    setValue("USER.SUPERUSER.ENTITLED", entitled);
  }

  public boolean isSuperUserEntitled() {
    return getBoolean("USER.SUPERUSER.ENTITLED");
  }

  /** User ids up to 10 are operations. */
  public boolean isOperationsModeId(int uid) {
    return uid <= 10;
  }

  /** User ids above 50000 are engineering. */
  public boolean isEngineeringModeId(int uid) {
    return uid > 50000;
  }

  /** Any other user id is visitor mode while CCS is active. */
  public boolean isVisitorModeId(int uid) {
    return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && isCcsActive();
  }

  /** Any other user id is standard mode while CCS is not active. */
  public boolean isStandardModeId(int uid) {
    return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && !isCcsActive();
  }

  public boolean isCloneModeId() {
    return getBoolean("ENGINEERINGMODE.CLONING");
  }

  // ------------------------------------------------------------------ CCS

  public boolean getCCSEnabled() {
    return getBoolean("CCS.CONNECTION.ENABLED");
  }

  public String getCCSServer() {
    return getValue("CCS.OHS.SERVER.NAME");
  }

  public void setCcsActive(boolean isActive) {
    setValue("CCS.ACTIVE", isActive);
  }

  public boolean isCcsActive() {
    return getBoolean("CCS.ACTIVE");
  }

  // ------------------------------------------------- application server

  /** An application server is used when its URL is set. */
  public boolean shouldUseAppServer() {
    return getValue("P2PP.SERVER.URL").length() > 0;
  }

  public String getAppServerUrl() {
    return getValue("P2PP.SERVER.URL");
  }

  public boolean getStartAppServer() {
    return getBoolean("APPSERVER.START");
  }

  public String getAppServerName() {
    return getValue("APPSERVER.NAME");
  }

  public String getAppServerPort() {
    return getValue("APPSERVER.PORT");
  }

  public String getAppServerDataPort() {
    return getValue("APPSERVER.DATAPORT");
  }

  public String getAppServerHttpProxyHost() {
    return getValue("APPSERVER.HTTPPROXYHOST");
  }

  public String getAppServerHttpProxyPort() {
    return getValue("APPSERVER.HTTPPROXYPORT");
  }

  public String getAppServerLog() {
    return prependBase("APPSERVER.LOG");
  }

  public String getSmtpName() {
    return getValue("MAIL.SMTP.HOST");
  }

  public String getP2PPSubmit() {
    return getValue("P2PP.SUBMIT");
  }

  // -------------------------------------------------------------- folders

  public String getOptionDir() {
    return prependBase("OPTIONS.FOLDER");
  }

  public String getInstrumDir() {
    return prependBase("INSTRUMENTS.FOLDER");
  }

  public String getExpDir() {
    return prependBase("IMPEX.FOLDER");
  }

  public String getFcDir() {
    return prependBase("FC.FOLDER");
  }

  public String getCacheDir() {
    return prependBase("CACHE.FOLDER");
  }

  public String getDumpDir() {
    return prependBase("DUMP.DIRECTORY");
  }

  public String getPafDirectory() {
    return prependBase("PAF.DIRECTORY");
  }

  public String getParameterDir() {
    return prependBase("PARAMFILE.FOLDER");
  }

  // ------------------------------------------------------ object configs

  /**
   * The folder view configurations (ObjConfig), by object class, kept under
   * PERSISTENCE.OBJCFG.
   */
  public Hashtable getObjCfg() {
    Hashtable objCfg = (Hashtable) get("PERSISTENCE.OBJCFG");
    if (objCfg == null) {
      objCfg = new Hashtable();
      set("PERSISTENCE.OBJCFG", objCfg);
    }
    return objCfg;
  }

  /** Adds (or replaces) the configuration of the class oc.key. */
  public void putObjCfg(ObjConfig oc) {
    getObjCfg().put(oc.key, oc);
  }

  /**
   * The configuration of objType.
   * @throws IllegalArgumentException if none is registered.
   */
  public ObjConfig getObjCfg(Class objType) {
    ObjConfig oc = (ObjConfig) getObjCfg().get(objType);
    if (oc == null) {
      throw new IllegalArgumentException("getObjCfg: " + objType);
    }
    return oc;
  }

  /** Column headers of the folder view of objType. */
  public String[] folderColumnNames(Class objType) {
    return getObjCfg(objType).columnNames;
  }

  /** Properties shown in the folder view of objType. */
  public String[] folderColumnProperties(Class objType) {
    return getObjCfg(objType).propertyNames;
  }

  /** True if the property may be edited by hand in the folder view. */
  public boolean isEditableProperty(Class objType, String propertyName) {
    String[] editable = getObjCfg(objType).editableProperties;
    if (editable != null) {
      for (int i = 0; i < editable.length; i++) {
        if (editable[i].equals(propertyName)) {
          return true;
        }
      }
    }
    return false;
  }

  // ------------------------------------------------------------- database

  /**
   * Reads a database configuration file in PAF format into the sub-config
   * subCfg ("" for the main one) and checks that its encrypted user and
   * password can be decrypted. A null file reads nothing.
   */
  public void setupDbDirectConfig(String subCfg, File f) throws IOException {
    if (f != null) {
      setValue(subCfg + ".CFGFILE", f.getName());
      PafFile pf = new PafFile(f.getAbsolutePath());
      if (pf.compileError()) {
        throw new IOException("File " + f.getName() + " : " + pf.getCompileErrorMsg());
      }
      addPafData(pf, subCfg);
    }
    String[] keys = {"ENCRYPTED.DATABASE.USERID", "ENCRYPTED.DATABASE.PASSWORD"};
    for (int i = 0; i < keys.length; i++) {
      String val = getValue(subCfg + "." + keys[i]);
      if (val.length() > 0 && decrypt(val) == null) {
        throw new IOException("Encrypted key " + keys[i] + " in config file "
                              + (f == null ? "" : f.getName()) + " is corrupted.");
      }
    }
  }

  /** Decrypts val, or null if it cannot be decrypted. */
  private static String decrypt(String val) {
    try {
      return Encrypt.deCrypt(val);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * The value of key in subCfg, the ENCRYPTED form first; null if neither is
   * set (or the encrypted one is unreadable and the plain one not set).
   */
  protected String getSecret(String key, String subCfg) {
    String rc = getValue(subCfg + ".ENCRYPTED." + key);
    rc = (rc.length() > 0) ? decrypt(rc) : null;
    if (rc == null) {
      rc = getValue(subCfg + "." + key);
      if (rc.length() == 0) {
        rc = null;
      }
    }
    return rc;
  }

  public String getDbUserName() {
    return getSecret("DATABASE.USERID", "");
  }

  public String getDbPassword() {
    return getSecret("DATABASE.PASSWORD", "");
  }

  /** The database server (host:port), or null. */
  public String getDbServer() {
    return getServer("");
  }

  protected String getServer(String subCfg) {
    String rc = getValue(subCfg + ".DATABASE.SERVER");
    return (rc.length() == 0) ? null : rc;
  }

  /**
   * The name of the database that key (e.g. "phase1") stands for: the value
   * of DATABASE.&lt;KEY&gt; names the key that holds the database name.
   */
  public String getDbName(String key) {
    return getDbName("", key);
  }

  protected String getDbName(String subCfg, String key) {
    String rc = "";
    if (key != null) {
      key = "DATABASE." + key.toUpperCase();
      rc = getValue(subCfg + "." + key);
      if (rc.length() == 0) {
        rc = decrypt(getValue(subCfg + ".ENCRYPTED." + key));
      }
      if (rc != null && rc.length() > 0) {
        rc = getValue(subCfg + "." + rc);
      }
    }
    return rc;
  }

  /** The JDBC URL of the database key stands for, or null. */
  public String getUrl(String key) {
    return getUrl("", key);
  }

  protected String getUrl(String subCfg, String key) {
    String rc = getDbName(subCfg, key);
    if (rc != null && rc.length() > 0) {
      return "jdbc:sybase:Tds:" + getServer(subCfg) + "/" + rc;
    }
    return null;
  }

  /** True if the main config holds enough to connect to the database. */
  public boolean hasConnectInfo() {
    return hasConnectInfo("");
  }

  /**
   * True if subCfg holds a user and password (unless an application server is
   * used), a DATABASE.SERVER and at least one database entry, each of which
   * resolves to a URL.
   */
  public boolean hasConnectInfo(String subCfg) {
    if (!shouldUseAppServer()
        && (getSecret("DATABASE.USERID", subCfg) == null
            || getSecret("DATABASE.PASSWORD", subCfg) == null)) {
      return false;
    }
    GTreeNode db = getNode(subCfg + ".DATABASE");
    if (db == null) {
      return false;
    }
    Enumeration e = db.getChildren();
    while (e.hasMoreElements()) {
      GTreeNode child = (GTreeNode) e.nextElement();
      if (child.getName().equals("SERVER")) {
        continue;
      }
      if (getUrl(subCfg, child.getName()) == null) {
        return false;
      }
    }
    return db.getChildCount() >= 2;
  }

  // ------------------------------------------------------------ overrides

  /**
   * Copies the values read under USER.OVERRIDE (the user's own config file)
   * over the main configuration, except FOLDER values (folders are overridden
   * through prependBase).
   */
  public void processOverrides() {
    OHSConfig override = getSubConfig("USER.OVERRIDE");
    if (override != null) {
      DefaultGTreeModel tree = (DefaultGTreeModel) override.getTree();
      processOverrides(tree.getRoot(), tree);
    }
  }

  private void processOverrides(GTreeNode node, DefaultGTreeModel overrideTree) {
    if (node.isLeaf()) {
      if (!node.getName().equals("FOLDER")) {
        GTreeNode[] overridePath = overrideTree.getPathToRoot(node);
        GTreeNode[] path = new GTreeNode[overridePath.length - 1];
        System.arraycopy(overridePath, 1, path, 0, path.length);
        setValue(tree_, new DefaultGTreePath(path), node.getValue());
      }
    }
    else {
      Enumeration children = node.getChildren();
      while (children.hasMoreElements()) {
        processOverrides((GTreeNode) children.nextElement(), overrideTree);
      }
    }
  }

  // -------------------------------------------------------- instruments

  /** The values of KEY.1, KEY.2, ... up to the first empty one. */
  protected Vector getList(String key) {
    Vector rc = new Vector();
    for (int idx = 1; ; idx++) {
      String val = getValue(key + "." + idx);
      if (val.length() == 0) {
        break;
      }
      rc.addElement(val);
    }
    return rc;
  }

  /** True if OBs of the instrument may be checked in in visitor mode. */
  public boolean canCheckInVMOBs(String instName) {
    return isListed("INSTRUMENTS.VMCHECKINOK", instName);
  }

  /** True if the instrument shows sidereal time. */
  public boolean hasSTTime(String instName) {
    return isListed("INSTRUMENTS.SIDEREALTIME", instName);
  }

  private boolean isListed(String key, String instName) {
    if (instName == null || instName.length() == 0) {
      return false;
    }
    Enumeration e = getList(key).elements();
    while (e.hasMoreElements()) {
      if (instName.equalsIgnoreCase((String) e.nextElement())) {
        return true;
      }
    }
    return false;
  }

  /** True if the application's database settings file (short name lower-cased + "-db.cf") is in the config folder. */
  public boolean hasDbCfg() {
    String fName = (OHSApplication.getShortName() + "-db.cf").toLowerCase();
    return new File(getConfigDir(), fName).exists();
  }
}
