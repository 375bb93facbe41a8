package org.renvivel.ohs.p2pp;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.apps.AppProperties;
import org.renvivel.ohs.apps.OHSDocViewFactory;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.models.ModelsCfg;
import org.renvivel.ohs.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.instruments.InstrCfg;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 * This class contains the configuration info of the p2pp application.
 * <p>
 * It reads the config files in the config dir that was passed
 * at startup.
 */
public class AppConfig extends AppProperties {

   //Local variables
   protected boolean shouldUseAppServer_ = false;
   protected String appServerUrl_;  
   protected boolean ccsEnabled_ = false;
   protected String  ccsServer_;
   protected boolean superUserEntitled_ = false;
   protected boolean CcsIsActive_ = false;
   protected String configDir_;  
   protected String version_;   

   protected DbDirect dbDirect_;
   protected DirCfg dirCfg_;
   protected  Hashtable objCfg = new Hashtable();
   protected static AppConfig appConfig_ = null;
   private static String homeDir = System.getProperty("user.home");
   protected static boolean startAppServer_ ;

   /**
    *  Protected constructor, initializes the object to read the config
    *  files in the configDir.
    *
    * @param configDir the name of the directory containing the config
    *    files. 
    *
    */
   protected AppConfig(String configDir) throws IOException {
      // The order matters. readCfgs fills dirCfg_ and dbDirect_ first. initObjInfo then registers
      // the display info. The auxiliary configs come last. This instance is not yet current until
      // setAppConfig runs, so during construction AppConfig.getAppConfig() still returns the
      // previous instance, or null.
      configDir_ = configDir;
      readCfgs();
      initObjInfo();
      createAuxiliaryConfigs();
   }

   /**
    *  Helper method to build the objects that other OHS packages
    *  need for their proper initialisation. These configuration
    *  objects read their info from this AppConfig class
    *  so they have to be defined after this class has been instanced
    *  and before they are used.
    */
   protected void createAuxiliaryConfigs() throws IOException {
      // The registered configs only read AppConfig when called, not here, so creating them inside
      // the constructor is fine.
      InstrCfg.setCfg(new MyInstrCfg());
      Config.setCfg(new MyPersistCfg());
      IcdVcsCfg.setCfg(new MyIcdVcsCfg());
      ModelsCfg.setCfg(new MyModelsCfg());
      DocViewFactory.setCfg(new OHSDocViewFactory());

      ObjectFactory.setFactory(new ObjectFactory());
   }


   /**
    * This clears only the configs set by setCfg. The ObjectFactory installed by
    * createAuxiliaryConfigs stays registered.
    */
   protected void destroyAuxiliaryConfigs() {
      InstrCfg.setCfg(null);
      Config.setCfg(null);
      IcdVcsCfg.setCfg(null);
      ModelsCfg.setCfg(null);
      DocViewFactory.setCfg(null);
   }

   /**
    * Create an instance of this class and make it the current one.
    * <p>
    *
    * @param configDir  directory containing config file
    * 
    * @exception java.io.IOException  if the config files contain erroneous
    *    information
    *
    */
   public static void initialiseAppConfig(String configDir)
      throws IOException {
      setAppConfig(new AppConfig(configDir));
   }

   public static void initialiseAppServerConfig(String configDir)
         throws IOException {
      // This static flag is never set back to false. Once an AppServer config has been built,
      // every later AppConfig in the same JVM also skips the per-user .p2pp.cf.
      startAppServer_ = true;
      setAppConfig(new AppConfig(configDir));
   }

   /**
    * Returns the single instance of this class
    *
    */
   public static AppConfig getAppConfig() {
      return appConfig_;
   }

   /**
    * Set the singleton appConfig 
    */
   public static void setAppConfig(AppConfig appConfig) {
      // AppProperties keeps the same instance, so both singletons always agree.
      appConfig_ = appConfig;
      AppProperties.setAppProperties(appConfig_);
   }


   /**
    * Store the state of the superuser status (EXE)
    */
   public void setSuperUserEntitled(boolean val) {
      superUserEntitled_ = val;
   }

   /**
    * True is user running P2PP has S/U entitlements (EXE)
    */   
   public boolean isSuperUserEntitled() { return superUserEntitled_; }

   /**
    * Sets whether we are actually attached to CCS (EXE)
    */
   public void setCcsActive(boolean val) { CcsIsActive_ = val; }

   /**
    * True is we are actually attached to CCS (EXE)
    */   
   public boolean isCcsActive() { return CcsIsActive_; }


   /**
    *  Returns true if the OHS client should use an AppServer.
    *  Driven by the file server.cf in the configDir.
    *
    * @return true if server.cf defines P2PP.SERVER.URL
    * 
    */
   public boolean shouldUseAppServer() {
      return shouldUseAppServer_;
   }

   /**
    * Get the URL of the AppServer to use.
    * Driven by the file server.cf in the configDir.
    */
   public String getAppServerUrl() {
      return appServerUrl_ ; 
   }


   /**
    *  Method to get whether the connection to CCS is enabled
    *
    * @returns the value of the CCS enabled property
    */
   public boolean getCCSEnabled() {
      return ccsEnabled_;
   }

   /**
    *  Method to get the CCS server name to connect to
    *
    * @returns the name of the CCS server to connect to
    */
   public String getCCSServer() {
      return ccsServer_;
   }


   /**
    * Get the database user name.
    * Driven by the file p2pp-db.cf in the configDir.
    */
   public String getDbUserName() {
      return dbDirect_.getUserName();
   }



   /**
    * Get the database password
    * Driven by the file p2pp-db.cf in the configDir.
    */
   public String getDbPassword() {
      return dbDirect_.getPassword();
   }

   /**
    * Get the database url for the Phase of the Run
    * Driven by the file p2pp-db.cf in the configDir.
    */
   public String getUrl(String phase) {
      return dbDirect_.getUrl(phase);
   }

   /**
    * Get the database Bus Obj Name for the Phase of the Run
    */
   public String getDbName(String phase) {
      return dbDirect_.getDbName(phase);
   }

   /**
    *  Getter method to return the Class[] of the class objects
    *  recognised explicitly by the implementation.
    *
    * @return the types of displayed objects in folders and lists
    */
   public Class[] getDisplayedObjectTypes() {
      return new Class[] {
                org.renvivel.ohs.dfs.ObservationBlock.class,
                org.renvivel.ohs.dfs.CalibrationBlock.class};
   }

   /**
    * Method to test if the configuration info contains valid 
    * connection info.
    *
    * @return true if all the connect info are non-null
    */
   public boolean hasConnectInfo() {
      if (dbDirect_ != null && dbDirect_.hasConnectInfo())
         return true;
      return false;
   }
   
   /**
    * Get the displayed details for this type of object.
    *
    * @param typeOfObject the Class of object to test
    * @return objConfig object containing info required for GUI display
    */
   private ObjConfig getObjCfg(Class typeOfObject) {
      // Only the six classes registered in initObjInfo are known. Any other type, including null,
      // throws IllegalArgumentException instead of returning null.
      ObjConfig objConfig = (ObjConfig)objCfg.get(typeOfObject);
      if (objConfig != null) {
         return objConfig;
      } else {
         throw new IllegalArgumentException("getObjCfg: " + typeOfObject);
      }
   }

   /**
    * Get the folder column headers to display for this top level type of object.
    *
    * @param typeOfObject the Class of object to test
    * @return array of column names for this type of object
    */
   public String[] folderColumnNames(Class typeOfObject) {
      return getObjCfg(typeOfObject).columnNames;
   }

   /**
    * Get the folder column properties to display for this top level type of object.
    *
    * @param typeOfObject the Class of object to test
    * @return array of property names for this type of object
    */
   public String[] folderColumnProperties(Class typeOfObject) {
      return getObjCfg(typeOfObject).propertyNames;
   }

   /**
    * Return true if the specified property of this class is editable.
    *
    * @param typeOfObject the Class of object to test
    * @param propertyName the property to test for 
    * @return true if the property is configured to be editable else false
    */
   public boolean isEditableProperty(Class typeOfObject, String propertyName) {
      // The match is exact and case-sensitive against property names, not column headers. An empty
      // editable list, as for observation blocks, always gives false.
      String[] props = getObjCfg(typeOfObject).editableProperties;
      if ( props != null ) {
         for (int i=0; i < props.length; i++) {
            if ( props[i].equals(propertyName) )
               return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Returns true if the system has an OHS database config
    * @return the OHS database config file exists
    */
   public boolean hasDbCfg() {
      // This checks the file on disk at call time. It does not depend on what readCfgs managed to
      // parse.
      File cfgFile = new File(configDir_ + 
                              File.separator + "p2pp-db.cf");
      return cfgFile.exists();
   }

   /**
    * Returns true if the system has an OHS database config and can be read
    * @return the OHS database config file can be read
    */
   public boolean dbCfgCanRead() {
      File cfgFile = new File(configDir_ + 
                              File.separator + "p2pp-db.cf");
      return cfgFile.canRead();
   }

   /**
    * Return the directory containing the config files.
    *
    */
   public String getConfigDir() { return configDir_; }

   public String getInstrumDir() { return dirCfg_.getInstrumDir(); }
   public String getExpDir() { return dirCfg_.getExpDir(); }
   public String getCacheDir() { return dirCfg_.getCacheDir(); }

   public String getAppServerName() { return dirCfg_.getAppServerName(); }
   public String getAppServerPort() { return dirCfg_.getAppServerPort(); }
   public String getAppServerLog() { return dirCfg_.getAppServerLog(); }
   public String getParameterDir() { return dirCfg_.getParameterDir(); }

   /**
    * The value comes from the raw keyword table of site.cf and .p2pp.cf. It is null for keywords
    * that neither file defines.
    */
   public String getPropertyValue(String Keyword) { return dirCfg_.getKeywordValue(Keyword); }


   /**
    * System OPS profile 
    */
   public boolean isOperationsModeId(int modeId) {
      // Ids up to 10, including zero and negatives, are operations ids.
      if (modeId > 10) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * System EGN profile 
    */
   public boolean isEngineeringModeId(int modeId) {
      // Only ids above 50000 are engineering ids.
      if (modeId <= 50000) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * System CCS profile 
    */
   public boolean isVisitorModeId(int modeId) {
      // Ids 11 to 50000 are visitor ids when CCS is active, otherwise standard ids. For example,
      // 200 is visitor with CCS active and standard without. The four checks never overlap.
      if (isOperationsModeId(modeId) || isEngineeringModeId(modeId)) {
         return false;
      }
      if (isCcsActive()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * System EXE profile 
    */
   public boolean isStandardModeId(int modeId) {
      if (isOperationsModeId(modeId) || isEngineeringModeId(modeId)) {
         return false;
      }
      if (isCcsActive()) {
         return false;
      } else {
         return true;
      }
   }


   /**
    * This only takes effect if it is called before initialiseAppConfig, because readCfgs reads
    * homeDir once, at construction.
    */
   public static void setHomeDir(String homeDirectory) {
      homeDir = homeDirectory;
   }
   
   /**
    * Read the OHS configuration files for this environment.
    * <p>
    *
    * @exception java.io.IOException if the config files contain erroneous
    *    information
    */
   protected void readCfgs() throws IOException {
      // Only files with the .cf extension in configDir_ are looked up.
      ExtFileList files = new ExtFileList(configDir_, ".cf");
      File tempFile;

      // Without p2pp-db.cf, dbDirect_ stays null. getDbUserName, getDbPassword, getUrl and
      // getDbName then throw NullPointerException, so check hasConnectInfo first.
      if (files.exists("p2pp-db.cf")) {
         tempFile = files.getFileHandle("p2pp-db.cf");
         dbDirect_ = new DbDirect(tempFile);
         
      }

      if (files.exists("server.cf")) {
         tempFile = files.getFileHandle("server.cf");
         PafFile serverFile = new PafFile(tempFile.getAbsolutePath());
         if (serverFile.compileError()) {
            throw new IOException("File " +
               tempFile.getName() + " : " +
               serverFile.getCompileErrorMsg());
         }
         PafData[] datas = serverFile.getIdentifierList();
         for (int i = 0; i < datas.length; i++) {
            // The entry only has to be present to switch to AppServer mode. If the key appears
            // more than once, the last one wins.
            if ( datas[i].getIdentifier().equals("P2PP.SERVER.URL") ) {
               shouldUseAppServer_ = true;
               appServerUrl_ = datas[i].getValue();
            }
         }
      }

      String currDir = System.getProperty("user.dir");

      System.out.println("Home Directory " + homeDir );
      System.out.println("Curent Directory " + currDir );
             File dFile =  new File(homeDir + 
                              File.separator + ".p2pp.cf");

      // site.cf is read first, with relative paths resolved against the working directory.
      // ~/.p2pp.cf is then laid over it, with paths resolved against homeDir, so per-user values
      // override site values. If neither file exists, dirCfg_ stays null and the directory getters
      // throw NullPointerException.
      tempFile = files.getFileHandle("site.cf");
      if (tempFile != null && tempFile.exists() && tempFile.canRead() ){
         dirCfg_ = new DirCfg(tempFile, currDir);
      }

      // An AppServer never reads the per-user file.
      if ( !startAppServer_ && dFile.exists() && dFile.canRead() ) {
         if ( dirCfg_  != null ) 
            dirCfg_.initValuesFromFile(dFile, homeDir);
         else
            dirCfg_ = new DirCfg(dFile, homeDir );
      }

      //  Read the ccs configuration file: whether P2PP should connect
      //  to CCS and the name of the CCS server.
      dFile = new File(configDir_ + 
                              File.separator + "ccs.cf");
      if (dFile.exists()) {
         PafFile ccsFile = new PafFile(dFile.getAbsolutePath());
         if (ccsFile.compileError()) {
            throw new IOException("File " +
               dFile.getName() + " : " +
               ccsFile.getCompileErrorMsg());
         }
         PafData[] datas = ccsFile.getIdentifierList();
            String value, key;
         for (int i = 0; i < datas.length; i++) {
                key = datas[i].getIdentifier();
                value = datas[i].getValue();
                // Only the exact value "true" enables CCS. Any other value leaves the flag as it
                // was.
                if (key.equals("CCS.CONNECTION.ENABLED")) {
                   if (value.equals("true")) {
                      ccsEnabled_ = true;
                   }
                } else if (key.equals("CCS.OHS.SERVER.NAME")) {
                    // An empty server name is ignored, so an earlier non-empty entry is kept.
                    if (value != null && value.length() > 0) {
                       ccsServer_ = value;
                    }
               }
         }
      }
      // The ccs.wanted system property can only turn CCS off, never on. It is checked after
      // ccs.cf, so it overrides the file.
      if (ccsEnabled_) {
         String winPropVal = System.getProperty("ccs.wanted");
         if ("false".equals(winPropVal)) {
            ccsEnabled_ = false;
         }
      }
   }

   /**
    * Initialise the display info for this class.
    *
    */
   public void initObjInfo() {
      ObjConfig p;

      p = new ObjConfig(
	           org.renvivel.ohs.dfs.ConstraintSet.class,
                           new String[] {"Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance" },
                           new String[] {"Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance" },
                           new String[] {"Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance" });
      // Each map key is the Class object itself. Registering the same class again replaces its
      // entry.
      objCfg.put(p.key, p);

      p = new ObjConfig(
                   org.renvivel.ohs.dfs.Target.class,
                           new String[] {"Id", "Name", "Ra", "Dec", "Equinox", "Epoch" },
                           new String[] {"Id", "Name", "RA", "Declination", "Equinox", "Epoch" },
                           new String[] {"Name", "RA", "Declination", "Equinox", "Epoch" } );
      objCfg.put(p.key, p);

      p = new ObjConfig(
                   org.renvivel.ohs.dfs.ObservationBlock.class,
                           new String[] {"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition" },
                           new String[] {"Id", "Name", "DbaseId", "Status", "Target", "Od", "ConstraintSet", "TemplateSignature" },
                           new String[] { });
      objCfg.put(p.key, p);

      p = new ObjConfig(
                   org.renvivel.ohs.dfs.CalibrationBlock.class,
                           new String[] {"Id", "Name", "DbaseId", "Status", "OD" },
                           new String[] {"Id", "Name", "DbaseId", "Status", "Od" },
                           new String[] { });
      objCfg.put(p.key, p);

      p = new ObjConfig(
                   org.renvivel.ohs.dfs.ObservationDescription.class,
                           new String[] {"Id", "Name", "Instrument" },
                           new String[] {"Id", "Name", "Instrument" },
                           new String[] {"Name"});
      objCfg.put(p.key, p);

      p = new ObjConfig(
    		  	   org.renvivel.ohs.dfs.ObservingRun.class,
                           new String[] {"Id", "Period", "Title" },
                           new String[] {"Id", "Period", "Title" },
                           new String[] { });
      objCfg.put(p.key, p);
   }

   /**
    * The three arrays must be parallel. columnNames[i] is the header for propertyNames[i].
    * editableProperties must be a subset of propertyNames.
    */
   public static class ObjConfig {
      public Class key;                               // object
      public String tableNames[];                     // database table names
      public String columnNames[];                    // table column headers
      public String propertyNames[];                  // folder column properties
      public String editableProperties[];             // the editable folder properties

      /**
       * Initialise the display info for this class.
       *
       */
      public ObjConfig( Class  aKey,
                        String[] aColumnNames,
                        String[] aPropertyNames,
                        String[] anEditableProps) {

         key = aKey;
         columnNames = aColumnNames;
         propertyNames = aPropertyNames;
         editableProperties = anEditableProps;
      }

   }


   /**
    * Inner class to hold the database info.
    *
    */
   public class DbDirect {
      private Hashtable dbUrls_ = new Hashtable();
      private Hashtable dbBusObjs_ = new Hashtable();
      private Hashtable dbNames_ = new Hashtable();

      private String userName_;
      private String password_;
      private String fileName_;   // name of configuration file


      /**
       * Constructor that builds a DbDirect object from a PAF config file.
       *
       * @param cfgFile - the config file to read
       */
      public DbDirect(File cfgFile) throws IOException {
         // A null file gives an empty object, and its hasConnectInfo always returns false.
         if (cfgFile == null)
            return;

         fileName_ = cfgFile.getName();
         
         PafFile configFile = new PafFile(cfgFile.getAbsolutePath());
         if (configFile.compileError()) {
            throw new IOException("File " +
               cfgFile.getName() + " : " +
               configFile.getCompileErrorMsg());
         }

         PafData[] datas = configFile.getIdentifierList();
         // initDB must run first. initBusObjDB looks up the PHASE entries that initDB stored in
         // dbNames_.
         initDB(datas);
         initBusObjDB(datas);
      }

      private void initBusObjDB(PafData[] datas)
      {
         String valueBO, valueKey;
         for ( int i = 0; i < datas.length ; i++ )
             {
               // Every DATABASE.* entry is tried, and that includes DATABASE.SERVER. Its value is
               // matched as a substring of the PHASE identifiers. For example, DATABASE.P2 =
               // PHASE2 together with DB.PHASE2 = obsdb maps P2 to obsdb. If several identifiers
               // contain the value, the last one in Hashtable order wins.
               if ( datas[i].getIdentifier().startsWith("DATABASE.")) {
                  valueBO = datas[i].getValue();
                  Enumeration en = dbNames_.keys();

                  while (en.hasMoreElements()) {
                     valueKey = (String)en.nextElement();
                     String key = datas[i].getIdentifier();
                     if (valueKey.indexOf(valueBO) != -1) {
                        int start = key.indexOf('.')+1;
                        int end = key.length();

                        // The name is everything after the first dot. Lookups uppercase the
                        // requested phase, so only uppercase names in the file can be found.
                        String name = key.substring(start, end);
                        dbBusObjs_.put(name, (String)dbNames_.get(valueKey));
                     }
                  }
               }
            }     
      }


      private void initDB(PafData[] datas) throws IOException
      {
         String server = null;

         // The server is found in a first pass, so it can appear anywhere in the file. If it is
         // given more than once, the last entry wins.
         for ( int j = 0; j < datas.length ; j++ ) {
         if ( datas[j].getIdentifier().equals("DATABASE.SERVER")) {
            server = datas[j].getValue();
         }
         
         }
         System.out.println("Server = " + server);
         for ( int i = 0; i < datas.length ; i++ ) {
            String decKey = null;
            // Only identifiers starting with ENCRYPTED are decrypted. The user and password must
            // be in such entries: a plain DATABASE.USERID entry leaves userName_ null. A
            // decryption failure becomes an IOException that reports the line number.
            if ( datas[i].getIdentifier().startsWith("ENCRYPTED") ) {
               try {
                  decKey = Encrypt.deCrypt(datas[i].getValue());
               } catch(IllegalArgumentException iaExpt) {
                  throw new IOException("Encrypted value at linenumber " +
                                        datas[i].getLineNumber() + " in config file " +
                                        fileName_ + " is corrupted. "
                                        );

               }
            }
            // Any identifier containing PHASE counts as a database entry. For example, with server
            // host:4100 and value obsdb, the URL is jdbc:sybase:Tds:host:4100/obsdb, keyed by
            // obsdb.
            if ( datas[i].getIdentifier().indexOf("PHASE") != -1 ) {
                  String value = datas[i].getValue();
                  StringBuffer sb = new StringBuffer("jdbc:sybase:Tds:");
                  sb.append(server);sb.append("/");sb.append(value);
                   String url = sb.toString();
                  dbUrls_.put(value, url);
                  dbNames_.put(datas[i].getIdentifier(), value);
                  }
            if ( datas[i].getIdentifier().indexOf("DATABASE.USERID") != -1 )
                     userName_ = decKey;
            if ( datas[i].getIdentifier().indexOf("DATABASE.PASSWORD") != -1 )
                     password_ = decKey;
         }
      }



      /**
       * Method to return the user name
       *
       * @return the user name
       */
      public String getUserName() {
         return userName_;
      }

         /**
       * Method to return the password
       *
       * @return the password
       */
      public String getPassword() {
         return password_;
      }

      /**
       * Method to return the url
       *
       * @return the url
       */
      public String getUrl(String phase) {
         System.out.println("Key = " + phase);
         // An unknown phase gives a null business object name, and Hashtable.get(null) then throws
         // NullPointerException. A null phase fails at toUpperCase.
         String busObj = (String)dbBusObjs_.get(phase.toUpperCase());
         return (String)dbUrls_.get(busObj);
      }

      /**
       * Method to return the bus obj db name
       *
       * @return the bus obj db name
       */
      public String getDbName(String key) {
          return (String)dbBusObjs_.get(key.toUpperCase());
      }

      /**
       * Method to test if the configuration info contains valid 
       * connection info.
       *
       * @return true if all the connect info are non-null
       */
      public boolean hasConnectInfo() {
         // A direct connection needs credentials and both maps. Through an AppServer only the maps
         // are required.
         if (! shouldUseAppServer_)  {
            if ((userName_ == null) ||
               (password_ == null) ||
               (dbUrls_.size() == 0) ||
               (dbBusObjs_.size() == 0) ) {
            System.out.println("in ! Appserver");
            System.out.println("Size " + dbUrls_.size());
            System.out.println("Size " + dbNames_.size());
               System.out.println("Password " + (password_ == null ? "null" : "****"));
            System.out.println("User Name " + userName_);
            return false;
            }

         }
         else
            {
            if ((dbUrls_.size() == 0) ||
               (dbBusObjs_.size() == 0) ) {
               System.out.println("In App Server");  
               return false;
            }
         }
                  
         return true;
      }
   }


   public class DirCfg {

      /**
       * These defaults are relative. The getters resolve them against the JVM working directory at
       * call time.
       */
      private File exportDirectory_ = new File("impex");   // The export directory
      private File instrumentDirectory_ = new File("instruments"); // The instruments directory
      private File cacheDir_ = new File("cache");    // The cache directory
      private File paramfileDir_ = new File(System.getProperty("user.home")); 
      private File pafDir_ = new File("pafdata");     // The directory for paf files

      private Hashtable params_ = new Hashtable();
      private File appserverLog_ = new File("logs/appserver.log"); // The appserver log
      private String appserverName_;          // The appserver name                 
      private String appserverPort_;

      /**
       * Only the four directories are copied. The PAF directory, log file, AppServer name, port
       * and keyword table keep their defaults.
       */
      public DirCfg(DirCfg dirCfg) {

         exportDirectory_ = new File(dirCfg.getExpDir());   
         instrumentDirectory_ = new File(dirCfg.getInstrumDir()); 
         cacheDir_ = new File(dirCfg.getCacheDir());    
         paramfileDir_ = new File(dirCfg.getParameterDir());

      }

      public DirCfg(File dirCfg, String curDir) throws IOException {

         initValuesFromFile(dirCfg, curDir);
      }


      public String getKeywordValue(String keyword)
      { return (String)params_.get(keyword); }

      /**
       * This can be called again on an existing object. Each later file overrides only the
       * keywords it contains.
       */
      public void initValuesFromFile(File dirCfg, String curDir) throws IOException {

         File curDirH = null;
 
         String cfgDirName = dirCfg.getParent();
         PafFile dirPaf = null;
         
         dirPaf = new PafFile(dirCfg.getAbsolutePath());
         if (dirPaf.compileError()) {
            throw new IOException("File " +
               dirCfg.getName() + " : " +
               dirPaf.getCompileErrorMsg());
         }

         PafData[] datas = dirPaf.getIdentifierList();

      for (int i= 0; i < datas.length; i++)
      {
         // A '/' is converted to the platform separator, and a leading '~' is expanded from the
         // user.home property, not from homeDir. For example, ~/p2pp becomes the user home
         // followed by the platform separator and p2pp.
         String value = datas[i].getValue().replace('/', File.separatorChar);
         if (value.startsWith("~"))
            value = System.getProperty("user.home")+value.substring(1);
      boolean fileIsAbsolute = ( new File(value) ).isAbsolute();
      String keyword = datas[i].getIdentifier();

      // The table keeps the value as written, except INSTRUMENTS.FOLDER, which is replaced below
      // by its absolute path.
      params_.put(keyword, value);

         if(keyword.equals("IMPEX.FOLDER"))
            { // The export folder
               if (!fileIsAbsolute) {
                  exportDirectory_ = new File( curDir + File.separator +  value );
               } else {
                  exportDirectory_ = new File( value );
               }
            }
         else if(keyword.equals("INSTRUMENTS.FOLDER"))
            {  // The instruments folder
               if (!fileIsAbsolute) {
                  instrumentDirectory_ = new File( curDir + File.separator + value );
               } else {
                  instrumentDirectory_ = new File( value );   
               }
               params_.put(keyword, instrumentDirectory_.getAbsolutePath());
          
            }
         else if(keyword.equals("CACHE.FOLDER"))
            {  // The CACHE folder
               if (!fileIsAbsolute) {
                  cacheDir_ = new File( curDir + File.separator +  value );
               } else {
                  cacheDir_ = new File( value );   
               }
            }
         else if(keyword.equals("PAF.DIRECTORY"))
            {  // The PAF folder
               if (!fileIsAbsolute) {
                  pafDir_ = new File( curDir + File.separator +  value );
               } else {
                  pafDir_ = new File( value );   
               }
            }
         else if(keyword.equals("APPSERVER.LOG"))
            {  // The AppServer log file
               if (!fileIsAbsolute) {
                  appserverLog_ = new File( curDir + File.separator +  value );
               } else {
                  appserverLog_ = new File( value );   
               }
            }
         else if(keyword.equals("PARAMFILE.FOLDER"))
            {  // The AppServer Parameter  directory
               if (!fileIsAbsolute) {
                  paramfileDir_ = new File( curDir + File.separator +  value );
               } else {
                  paramfileDir_ = new File( value );   
               }
            }
         else if(keyword.equals("APPSERVER.NAME"))
            {  // The AppServer Name
                  appserverName_ = value;
            }
         else if(keyword.equals("APPSERVER.PORT"))
            {  // The AppServer Port Number
                  appserverPort_ = value;
            }
      }

      }


      public String getInstrumDir() 
      {
         return instrumentDirectory_.getAbsolutePath();
      }

      public String getExpDir() 
      {
         return exportDirectory_.getAbsolutePath(); 
      }
   
      public String getCacheDir()
      {
         return cacheDir_.getAbsolutePath();
      }

      public String getPafDirectory() {
         return pafDir_.getAbsolutePath();
      }

      public String getAppServerLog() {
         return appserverLog_.getAbsolutePath();
      }

      public String getParameterDir() {
         return paramfileDir_.getAbsolutePath();
      }

      public String getAppServerName() { return appserverName_; }
      public String getAppServerPort() { return appserverPort_; }

   }



}
