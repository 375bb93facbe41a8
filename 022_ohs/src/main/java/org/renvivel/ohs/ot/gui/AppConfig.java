/*
 * Loads the application's settings from ".cf" files in a configuration directory and holds them in
 * one shared instance, reached through getAppConfig once initialiseAppConfig has run. The
 * constructor works in a fixed order: readCfgs parses the database, server, directory and CCS
 * files, initObjInfo registers folder-table layouts per domain class, and createAuxiliaryConfigs
 * installs companion config objects into other subsystems' static holders. DbDirect turns the
 * database file into JDBC URLs and credentials, and DirCfg resolves folder paths from the site
 * file and then the user's file. The mode-id checks sort numeric ids into ranges, partly depending
 * on whether CCS is active.
 */
package org.renvivel.ohs.ot.gui;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.config.P2PPVersion;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.models.ModelsCfg;
import org.renvivel.ohs.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.instruments.InstrCfg;
import org.renvivel.ohs.p2pp.MyDocViewFactory;
import org.renvivel.ohs.p2pp.MyIcdVcsCfg;
import org.renvivel.ohs.p2pp.MyModelsCfg;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

public class AppConfig {

  // flag to indicate if AppServer
  protected boolean shouldUseAppServer_ = false;
  /**
   * Holds the value of the last "P2PP.SERVER.URL" entry in server.cf, and is null when there is
   * none.
   */
  protected String appServerUrl_;

  // flag to indicate whether CCS Active
  protected boolean ccsEnabled_ = false;
  protected String ccsServer_;

  // flag to indicate if superUser
  // and if CCS is Active
  protected boolean superUserEntitled_ = false;
  /**
   * Set only from outside through setCcsActive; readCfgs does not touch it. isVisitorModeId and
   * isStandardModeId depend on it.
   */
  protected boolean CcsIsActive_ = false;
  // configuration containers
  protected String configDir_;
  protected String version_;
    /**
     * Stays null when the config directory has no p2pp-db.cf.
     */
    protected DbDirect dbDirect_;
    /**
     * Stays null when neither site.cf nor the user's ".p2pp.cf" can be read.
     */
    protected DirCfg dirCfg_;
  /**
   * Maps a domain Class to its ObjConfig, filled by initObjInfo.
   */
  protected Hashtable objCfg = new Hashtable();

  protected static AppConfig appConfig_ = null;

  /**
   * Auxiliary configs are created last, after all files have been read and the object tables
   * built.
   */
  protected AppConfig(String configDir) throws IOException {
    configDir_ = configDir;

    readCfgs();
    initObjInfo();
    createAuxiliaryConfigs();
  }


  //---------------------------------------------------------
  // setup/initialise auxiliary configs

  protected void createAuxiliaryConfigs() throws IOException {
      // Each setCfg replaces whatever config that subsystem held before; destroyAuxiliaryConfigs
      // resets all five to null.
      InstrCfg.setCfg(new MyInstrCfg());
      Config.setCfg(new MyPersistCfg());
      IcdVcsCfg.setCfg(new MyIcdVcsCfg());
      ModelsCfg.setCfg(new MyModelsCfg());
      DocViewFactory.setCfg(new MyDocViewFactory());
  }

  protected void destroyAuxiliaryConfigs(){
      InstrCfg.setCfg(null);
      Config.setCfg(null);
      IcdVcsCfg.setCfg(null);
      ModelsCfg.setCfg(null);
      DocViewFactory.setCfg(null);
  }

  /**
   * Replaces any previously installed instance.
   */
  public static void initialiseAppConfig(String configDir)
      throws IOException
  { setAppConfig(new AppConfig(configDir)); }

  //---------------------------------------------------------
  public static AppConfig getAppConfig() { return appConfig_; }

  /**
   * getAppConfig returns null until this or initialiseAppConfig has been called.
   */
  public static void setAppConfig(AppConfig cfg) { appConfig_ = cfg; }

  //---------------------------------------------------------
  // Privileges
  public void setSuperUserEntitled(boolean mode) { superUserEntitled_ = mode; }
  public boolean isSuperUserEntitled() { return superUserEntitled_; }

  public void setCcsActive(boolean mode) { CcsIsActive_ = mode; }
  public boolean isCcsActive() { return CcsIsActive_; }

  public boolean shouldUseAppServer() { return shouldUseAppServer_; }


  public String getAppServerUrl() {
    return appServerUrl_;
  }

    public boolean getCCSEnabled() { return ccsEnabled_; }
    public String getCCSServer() { return ccsServer_; }


    public String getDbUserName(){ return dbDirect_.getUserName(); }
    public String getDbPassword(){return dbDirect_.getPassword();}

    public String getUrl(String key){ return dbDirect_.getUrl(key);
    }

    public String getDbName(String key){ return dbDirect_.getDbName(key);
    }

  /**
   * Both classes returned here are registered in initObjInfo, so folderColumnNames and
   * folderColumnProperties accept them.
   */
  public Class[] getDisplayedObjectTypes() {
    return new Class[] {
      org.renvivel.ohs.dfs.ObservationBlock.class,
      org.renvivel.ohs.dfs.CalibrationBlock.class,
    };
  }


  /**
   * False when p2pp-db.cf was absent; otherwise DbDirect decides, using the app-server flag read
   * from server.cf.
   */
  public boolean hasConnectInfo(){
    if (dbDirect_!= null){

    if(dbDirect_.hasConnectInfo()) return true;
    }
    return false;
  }
  //---------------------------------------------------------

  private ObjConfig getObjCfg(Class objClass) {
    // A class not registered in initObjInfo fails here with IllegalArgumentException instead of
    // returning null.
    ObjConfig objCfg2 = (ObjConfig)objCfg.get(objClass);

    if (objCfg2 != null) return objCfg2;
    else throw new IllegalArgumentException("getObjCfg: " + objClass);
  }

  /**
   * The headers line up index by index with folderColumnProperties for the same class.
   */
  public String[] folderColumnNames(Class objClass) {
    return getObjCfg(objClass).columnNames;
  }

  public String[] folderColumnProperties(Class objClass) {
    return getObjCfg(objClass).propertyNames;
  }

  public boolean isEditableProperty(Class objClass, String propName) {
    String[] eprops = getObjCfg(objClass).editableProperties;

    // An ObjConfig built with an empty array yields false for every property, as
    // ObservationBlock's does.
    if (eprops != null) {
      for (int i = 0; i < eprops.length; i++) {
        if (eprops[i].equals(propName)) return true;
      }

      return false;
    } else return false;
  }
  //---------------------------------------------------------

  public String getVersion() { return P2PPVersion.getVersion(); }

  public String getConfigDir() { return configDir_; }

  public String getInstrumDir() { return dirCfg_.getInstrumDir(); }

  public String getExpDir() { return dirCfg_.getExpDir(); }
    public String getCacheDir() { return dirCfg_.getCacheDir(); }
    public String getAppServerLog() { return dirCfg_.getAppServerLog(); }
  //---------------------------------------------------------

  public boolean isOperationsModeId(int modeId) {
    // Any id of 10 or below counts as operations, negative ids included; for example 5 gives true
    // and 11 gives false.
    if (modeId > 10) return false;
    else return true;
  }

  public boolean isEngineeringModeId(int modeId) {
    // Only ids above 50000 count as engineering, so 50000 gives false and 50001 gives true.
    if (modeId <= 50000) return false;
    else return true;
  }

  public boolean isVisitorModeId(int modeId) {
    // Ids from 11 to 50000 fall through to the CCS check: with CCS active, id 100 is a visitor id
    // and not a standard one.
    if (isOperationsModeId(modeId)||isEngineeringModeId(modeId)) return false;
    if (isCcsActive())
      return true;
    else
      return false;
  }

  public boolean isStandardModeId(int modeId) {
    if (isOperationsModeId(modeId)||isEngineeringModeId(modeId)) return false;
    if (isCcsActive())
      return false;
    else
      return true;
  }

  //---------------------------------------------------------
  protected void readCfgs() throws IOException {
      // Lists the directory's ".cf" files; p2pp-db.cf and server.cf are read only if this listing
      // reports them.
      ExtFileList configFiles = new ExtFileList(configDir_, ".cf");

        if (configFiles.exists("p2pp-db.cf")){
          	File dbCfg = configFiles.getFileHandle("p2pp-db.cf");
            dbDirect_ = new DbDirect(dbCfg);
        }
      if (configFiles.exists("server.cf")) {
          File serverCfg = configFiles.getFileHandle("server.cf");
          PafData[] serverInfo = new PafFile(serverCfg.getAbsolutePath()).getIdentifierList();
          for (int i = 0; i < serverInfo.length; i++) {
              // If several entries carry this identifier, the last one decides the URL.
              if (serverInfo[i].getIdentifier().equals("P2PP.SERVER.URL")){
                  shouldUseAppServer_ = true;
                  appServerUrl_ = serverInfo[i].getValue();
              }
          }
       }
	    // Relative folder paths from site.cf are resolved against the working directory, and those
	    // from the user file against the home directory.
	    String homeDir = System.getProperty("user.home");
        String curDir  = System.getProperty("user.dir");

        System.out.println("Home Directory " + homeDir);
        System.out.println("Curent Directory " + curDir);

        // Applying the user file after site.cf lets its entries override matching site values,
        // while keys it lacks keep their site values.
        File userFile   = new File(homeDir + File.separator + ".p2pp.cf");
        File xsiteCfgs  = configFiles.getFileHandle("site.cf");

        if ((xsiteCfgs.exists()) && (xsiteCfgs.canRead())) {
            dirCfg_ = new DirCfg(xsiteCfgs,curDir);
        }

        if ((userFile.exists()) && (userFile.canRead())) {
            if (dirCfg_ != null) {
                dirCfg_.initValuesFromFile(userFile,homeDir);
            }
            else {
                dirCfg_ = new DirCfg(userFile,homeDir);
            }
        }


        // Unlike the files above, ccs.cf is looked up by a plain path rather than through the file
        // listing.
        File ccsCfgs = new File(configDir_+ File.separator + "ccs.cf");
        if (ccsCfgs.exists()) {
            PafData[] ccsInfo = new PafFile(
                ccsCfgs.getAbsolutePath()).getIdentifierList();
            for (int i = 0; i < ccsInfo.length; i++) {
                String key   = ccsInfo[i].getIdentifier();
                String value = ccsInfo[i].getValue();
                // Only the exact string "true" enables CCS; any other value leaves the flag
                // unchanged. An empty or null server name is ignored, and a later non-empty one
                // wins.
                if  (key.equals("CCS.CONNECTION.ENABLED")) {
                    if (value.equals("true"))
                      ccsEnabled_ = true;
                }
                else if ((key.equals("CCS.OHS.SERVER.NAME"))&&
                       (value != null)&&
                       (value.length() > 0)
                ) {
                    ccsServer_ = value;
                }
            }
        }
        // If CCS is not wanted (ccs.wanted=false),
        // override ccsEnabled_ to false
        if (ccsEnabled_) {
            // Comparing the constant first means an unset property returns null here without
            // throwing.
            if ("false".equals(System.getProperty("ccs.wanted")))
                ccsEnabled_ = false;
        }
  }

  /**
   * Each put is keyed by the class, so registering the same class twice keeps only the later
   * layout.
   */
  public void initObjInfo() {
    ObjConfig objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.ConstraintSet.class,
        new String[] {
        "Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination",
        "Seeing", "Moon Distance",
    },
        new String[] {
        "Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination",
        "Seeing", "MoonAngularDistance"
    },
        new String[] {
            "Name", "Airmass", "FractionalLunarIllumination",
            "Seeing", "MoonAngularDistance",
    });

    objCfg.put(objCfg2.key, objCfg2);

    objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.Target.class,
                            new String[] {"Id", "Name", "Ra", "Dec",
                            "Equinox", "Epoch"},
                            new String[] {"Id", "Name", "RA", "Declination",
                            "Equinox", "Epoch"},
                            new String[] {"Name", "RA", "Declination",
                            "Equinox", "Epoch"});

    objCfg.put(objCfg2.key, objCfg2);

      objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.ObservationBlock.class,
              new String[] {"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition"},
              new String[] {"Id", "Name", "DbaseId", "Status", "Target", "Od","ConstraintSet", "TemplateSignature"},
              new String[0]);

      objCfg.put(objCfg2.key, objCfg2);

      objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.CalibrationBlock.class,
              new String[] {"Id", "Name", "DbaseId", "Status", "OD"},
              new String[] {"Id", "Name", "DbaseId", "Status", "Od"},
              new String[0]);

      objCfg.put(objCfg2.key, objCfg2);

      objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.ObservationDescription.class,
              new String[] {"Id", "Name", "Instrument"},
              new String[] {"Id", "Name", "Instrument"},
              new String[] {"Name"});

      objCfg.put(objCfg2.key, objCfg2);

      objCfg2 = new ObjConfig(org.renvivel.ohs.dfs.ObservingRun.class,
                              new String[] {"Id", "Period", "Title"},
                              new String[] {"Id", "Period", "Title"},
                              new String[0]);

      objCfg.put(objCfg2.key, objCfg2);

  }

  //---------------------------------------------------------
  public static class ObjConfig {
    /**
     * Used as the lookup key in the outer objCfg table.
     */
    public Class key;
    public String[] tableNames;
    public String[] columnNames;
    public String[] propertyNames; // from getXXX()
    public String[] editableProperties;

    /**
     * colNames and colProps are parallel arrays of equal length; editProps must list names taken
     * from colProps, because isEditableProperty compares against them.
     */
    public ObjConfig(Class key_, String[] colNames, String[] colProps,
                     String[] editProps) {
      key = key_;
      columnNames = colNames;
      propertyNames = colProps;
      editableProperties = editProps;
    } // ObjConfig

  } // class ObjConfig

    /**
     * As an inner class it reads the outer shouldUseAppServer_ in hasConnectInfo. That flag is set
     * after the constructor runs, but before anyone can call hasConnectInfo.
     */
    public class DbDirect{
        private Hashtable dbUrls_ = new Hashtable();
        private Hashtable dbBusObjs_ = new Hashtable();
        private Hashtable dbNames_ = new Hashtable();
        private String userName_;
        private String password_;
        /**
         * initDB must run first, because initBusObjDB matches against the dbNames_ entries that
         * initDB fills.
         */
        public DbDirect(File db) throws IOException{
         PafData[] dbInfo = new PafFile(db.getAbsolutePath()).getIdentifierList();
         initDB(dbInfo);
         initBusObjDB(dbInfo);
        }
        /**
         * Any identifier starting with "DATABASE." whose value occurs inside a PHASE identifier
         * maps the part after the first dot to that phase's database name. Example: with dbNames_
         * {"PHASE2.OBREP" -> "obrep_db"}, the entry "DATABASE.OB" = "PHASE2" yields dbBusObjs_
         * {"OB" -> "obrep_db"}.
         */
        private void initBusObjDB( PafData[] dbInfo) {
            for (int i =0; i < dbInfo.length;i++){
                if (dbInfo[i].getIdentifier().startsWith("DATABASE.")){
                    String sValue = dbInfo[i].getValue();
                    Enumeration keys = dbNames_.keys();
                    while(keys.hasMoreElements()){
                        String dbKey = (String)keys.nextElement();
                        String identifier = dbInfo[i].getIdentifier();
                        if(dbKey.indexOf(sValue) != -1){
                            // Takes the text after the first dot, so "DATABASE.OB" gives "OB".
                            String objName = identifier.substring(identifier.
                                indexOf('.') + 1,identifier.length());
                            dbBusObjs_.put(objName,(String)dbNames_.get(dbKey));
                        }
                    }
                }
            }
        }

        /**
         * Scans twice: the first pass finds the server value, so that the second pass can build
         * URLs no matter where DATABASE.SERVER appears in the file.
         */
        private void initDB(PafData[] dbInfo){
            String sValue = null;

            for (int i =0; i < dbInfo.length;i++){
                if (dbInfo[i].getIdentifier().equals("DATABASE.SERVER")){
                    sValue = dbInfo[i].getValue();
                }
            }

            System.out.println("Server = " + sValue);
            for (int i =0; i < dbInfo.length;i++){
                String decrypted = null;
                // Only identifiers starting with "ENCRYPTED" yield a decrypted value. The user id
                // and password keep only that value, so a plain entry sets them to null.
                if (dbInfo[i].getIdentifier().startsWith("ENCRYPTED")){
                    decrypted = Encrypt.deCrypt(dbInfo[i].getValue());
                }
                if (dbInfo[i].getIdentifier().indexOf("PHASE") != -1){
                    String name = dbInfo[i].getValue();
                    // For example, server "host:4100" and name "obrep" give
                    // "jdbc:sybase:Tds:host:4100/obrep".
                    String url = "jdbc:sybase:Tds:"+sValue+"/"+name;
                    dbUrls_.put(name,url);
                    dbNames_.put(dbInfo[i].getIdentifier(),name);
                }

                if (dbInfo[i].getIdentifier().indexOf("DATABASE.USERID")!=-1){
                    userName_ = decrypted;
                }

                if (dbInfo[i].getIdentifier().indexOf("DATABASE.PASSWORD")!=-1){
                    password_ = decrypted;
                }
            }
        }
        public String getUserName(){
            return userName_;
        }
        public String getPassword(){
            return password_;
        }
        public String getUrl(String key){
            System.out.println("Key = " + key);
            // Business-object names are stored as written in the file, so lookups upper-case the
            // key. Resolution runs in two steps: key to database name via dbBusObjs_, then
            // database name to URL via dbUrls_.
            String dbName = (String)dbBusObjs_.get(key.toUpperCase());
            return(String)dbUrls_.get(dbName);
        }
        public String getDbName(String key){
            return(String)dbBusObjs_.get(key.toUpperCase());
        }
        /**
         * Direct access needs a user, a password, at least one URL and at least one
         * business-object mapping. In app-server mode the credentials are not required.
         */
        public boolean hasConnectInfo(){
            if(!shouldUseAppServer_){
                if (userName_ == null ||
                    password_ == null ||
                    dbUrls_.size() == 0 ||
                    dbBusObjs_.size() == 0){
                        System.out.println("in ! Appserver");
                        System.out.println("Size " +dbUrls_.size());

                        System.out.println("Size " + dbNames_.size());
                        System.out.println("Password " + (password_ == null ? "null" : "****"));
                        System.out.println("User Name " + userName_);
                        return false;
                }

            }
            else if(dbUrls_.size() == 0 || dbBusObjs_.size() == 0){
                System.out.println("In App Server");
                return false;
            }
            return true;
        }
    }
    /**
     * The defaults are relative paths, so until a file overrides them they resolve against the JVM
     * working directory when the getters call getAbsolutePath.
     */
    public class DirCfg{
        private File exportDirectory_ = new File("import");
        private File instrumentDirectory_ = new File("instruments");
        private File cacheDir_ = new File("cache");
        private File appserverLog_   = new File("logs/appserver.log");
        public DirCfg(DirCfg other){
            exportDirectory_ = new File(other.getExpDir());
            instrumentDirectory_ = new File(other.getInstrumDir());
            cacheDir_  = new File(other.getCacheDir());
        }

        public DirCfg(File file,String directory)throws IOException{
            initValuesFromFile(file,directory);
        }
        /**
         * Keys that are not recognised are ignored, and a key missing from the file keeps the
         * current value, which is what lets a second file layer over the first.
         */
        public void initValuesFromFile(File file,String directory)throws IOException{
            String sName     = null;
            String sDir = file.getParent();
            PafData[] serverInfo = new PafFile(file.getAbsolutePath()).getIdentifierList();
            for (int i = 0; i < serverInfo.length; i++) {
                // Forward slashes are converted to the platform separator, so files can use "/" on
                // any system.
                String sValue = serverInfo[i].getValue().replace('/',File.separatorChar);
                // A relative value is joined to the directory argument: "/home/u" plus
                // "p2pp/cache" gives "/home/u/p2pp/cache".
                boolean isAbsolute = new File(sValue).isAbsolute();
                String key = serverInfo[i].getIdentifier();
                if (key.equals("IMPEX.FOLDER")){
                    if (!isAbsolute){
                        exportDirectory_ = new File(directory+File.separator+sValue);
                    }else{
                        exportDirectory_ = new File(sValue);
                    }
                }
                else if (key.equals("INSTRUMENTS.FOLDER")){
                    if (!isAbsolute){
                        instrumentDirectory_ = new File(directory+File.separator+sValue);
                    }
                    else{
                        instrumentDirectory_ = new File(sValue);
                    }
                }
                else if (key.equals("CACHE.FOLDER")){
                    if (!isAbsolute){
                        cacheDir_ = new File(directory+File.separator+sValue);
                    }
                    else{
                        cacheDir_ = new File(sValue);
                    }

                } else if (key.equals("APPSERVER.LOG")) {
                  if (!isAbsolute) {
                    appserverLog_ = new File(directory+File.separator+sValue);
                  } else
                    appserverLog_ = new File(sValue);
                }
            }
        }
        public String getInstrumDir(){
            return instrumentDirectory_.getAbsolutePath();
        }
        public String getExpDir(){
            return exportDirectory_.getAbsolutePath();
        }
        public String getCacheDir(){
            return cacheDir_.getAbsolutePath();
        }
        public String getAppServerLog(){
            return appserverLog_.getAbsolutePath();
        }
    }
}
