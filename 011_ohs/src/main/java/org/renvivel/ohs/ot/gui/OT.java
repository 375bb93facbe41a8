package org.renvivel.ohs.ot.gui;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.OHSDocViewFactory;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.gui.LoginDialog;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.ot.MyIcdVcsCfg;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.ot.OTVersion;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.ot.icdVcs.OTCCSConnect;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The OT application initialisation class. Load the configuration parameters and 
 * start the OT GUI. 
 */
public class OT extends OHSApplication {

  OT(String[] args)
  {
    // First step
    OHSApplication.getApplication().init("Observing Tool", "OT", OTVersion.getVersion());
    try {
      // Second step
      setLookAndFeel();
      setupConnectionPool();  

      AppConfig cfg = new AppConfig();
      // The AppConfig singleton must be registered before anything reads it; readCfgs,
      // setupSubsystems and instrument initialisation all fetch it through
      // AppConfig.getAppConfig().
      AppConfig.setAppConfig(cfg); // Do this early for init by instruments.
      cfg.setStandardOHSKeys("config");      
      
      // Configuration files are read before setupSubsystems because the models limits and
      // persistence settings copied there come from values these files set.
      readCfgs();
      setupSubsystems();
      stdlog_.info("CONFIG:\n" + cfg.toString());
      
      initObjInfo();
      // Config.getCfg() returns the MyPersistCfg installed by setupSubsystems, so this call only
      // works after that step.
      Config.getCfg();
      // The phase 1 storage manager is kept because the login check is made against it; the phase
      // 2 manager is built here but its result is not kept.
      StorageManager phase1Storage = createStorageManager(Media.PHASE1_DB);
      createStorageManager(Media.PHASE2_DB);

      // Re-read the singleton so later steps use whatever configuration is registered now, not the
      // local reference made before the files were read.
      cfg = AppConfig.getAppConfig();
      this.offsetFontSize(cfg);
      this.setDefaultGUIResources();

      // Third step
      if (!(new File(cfg.getInstrumDir()).exists())) {
        JOptionPane.showMessageDialog(null, 
          new String[] {"Instruments directory does not exist", " ", "Cannot continue!"},
          "Instrument Directory does not exist", 
          JOptionPane.ERROR_MESSAGE);
        
        System.exit(0);
      }
      
      // A negative result means the login dialog was cancelled; the application then exits without
      // an error status.
      if (login(null, phase1Storage) < 0) {
        System.exit(0);        
      }
      
      // Start loading the instruments.
      InstrumentInitialiser instruments = new InstrumentInitialiser();
      // Instruments load on their own thread while storage is initialised; checkInstrumentsLoaded
      // below waits on that work before the directories and errors are checked.
      instruments.start();

      initialiseStorage();
                      
      instruments.checkInstrumentsLoaded();
      checkInstrumentDirectories(cfg);
      displayInstrumentErrorInfo();
      initialiseTargetObjectClass();
      File optDir = new File(cfg.getOptionDir());
      if (!optDir.exists()) {
        // Only the absolute form of the options path is computed here; the directory itself is
        // created with mkdir, so a missing parent directory makes creation fail and the
        // application exit.
        File parentDir = new File(optDir.getAbsolutePath());
        if (optDir.mkdir()) {
          JOptionPane.showMessageDialog(null, 
            "The system just created the options directory \n" + "in " + optDir,
            "Warning message", JOptionPane.WARNING_MESSAGE);
        } else {
          JOptionPane.showMessageDialog(null, 
            "The system could not create the options directory \n" + "in " + optDir,
            "Warning message", JOptionPane.WARNING_MESSAGE);
          System.exit(0);
        }
      } else if (!optDir.canWrite()) {
        JOptionPane.showMessageDialog(null, 
          "The system cannot write to the options directory \n" + "in " + optDir,
          "Warning message", JOptionPane.WARNING_MESSAGE);
        System.exit(0);
      }
    } 
    catch (Exception e) {
      // Any failure during configuration, storage creation or login is logged and ends the process
      // with status 1; the steps after this block only run when all of them succeeded.
      stdlog_.error("", e);
      System.exit(1);        
    }
    
      // Create the temporary queue tables.
      QueueManager.createTmpTables();
      
      // The configuration is fetched again because the local from the try block is out of scope
      // here.
      AppConfig cfg = AppConfig.getAppConfig();
      if (cfg.getCCSEnabled() && cfg.getCCSServer() != null) {
        boolean stakeholderRegError;
        // The CCS connection is marked active only when startCcs reports success.
        stakeholderRegError = !new OTCCSConnect().startCcs("org.renvivel.ohs.ot.icdVcs.OTBOB");
        cfg.setCcsActive(!stakeholderRegError);
      } else {
        stdlog_.info("Access to BOB is not configured.");
      }
      
      // Create the first view showing a list of observing runs.
      OTViewManager.getOTViewMgr().createView();
  }
   
  /**
   * Initialisation for the subsystems on which OT depends.
   */
  protected void setupSubsystems() throws IOException {
    // Configure persistence
    Config.setCfg(new MyPersistCfg());
    // Configure icdVcs
    org.renvivel.ohs.icdVcs.IcdVcsCfg.setCfg(new MyIcdVcsCfg());
    // Configure dfs.models
    org.renvivel.ohs.gui.models.ModelsCfg.getCfg().
      setMaxTextLength(AppConfig.getAppConfig().getPersistenceMaxTextLength());
    org.renvivel.ohs.gui.models.ModelsCfg.getCfg().
      setMaxNameLength(AppConfig.getAppConfig().getPersistenceMaxNameLength());
    // Configure Document view 
    DocViewFactory.setCfg(new OHSDocViewFactory());
    ObjectFactory.setFactory(new ObjectFactory());
  }
  
  /**
   * Initialise the application configuration information.
   */
  protected void readCfgs() throws IOException {
    AppConfig cfg = AppConfig.getAppConfig();
    
    // The file 'ot-db.cf' is optional.  If it is present, read it. 
    ExtFileList cfgFiles = new ExtFileList(cfg.getConfigDir(), ".cf");
    // ot-db.cf is optional; without it the database settings come only from the other
    // configuration sources.
    if (cfgFiles.exists("ot-db.cf")) {
      cfg.setupDbDirectConfig("", cfgFiles.getFileHandle("ot-db.cf"));
    }

    // The 'server.cf' file is read BEFORE the 'site.cf' file.
    if (cfgFiles.exists("server.cf")) {
      File serverFile = cfgFiles.getFileHandle("server.cf");
      try {
        // A non-ASCII server.cf is fatal and aborts startup through the IOException, unlike
        // site.cf below.
        cfg.addParamfile(serverFile.getAbsolutePath());
      } catch (org.renvivel.ohs.utilities.NotASCIIException nae) {
        // Treated as a fatal error
        throw new IOException(nae.getMessage());  
      }
    }

    // Read the site specific configuration file. The user may choose to
    // ignore syntax errors in it.
    String otHome = System.getProperty("user.dir");
    File site_cf = cfgFiles.getFileHandle("site.cf");
    if (site_cf != null && site_cf.exists() && site_cf.canRead()) {
      try {
        cfg.addParamfile(site_cf.getAbsolutePath());
      } catch (org.renvivel.ohs.utilities.NotASCIIException nae) {
        // Choosing Yes (option 0) quits; choosing No keeps whatever values were read and continues
        // despite the syntax errors.
        if (JOptionPane.showConfirmDialog(null, 
            "Syntax Error while reading:"
            + "\n" + site_cf 
            + "\n" + "on the following lines:"
            + "\n\n" + nae.getMessage()
            + "\n" + "Ignoring syntax errors can cause undesirable results." 
            + "\n\n" + "Please quit and correct the syntax errors before continuing."
            + "\n\n" + "Do you want to quit?",
            "Syntax Error",
            JOptionPane.YES_NO_OPTION) == 0) {
              System.exit(0);
        }
      }
    }
     
    // A user file overrules all values read before. 
    File fileExists = new File(cfg.getHomeDir() + File.separator + ".ot.cf");
    if (fileExists.exists() && fileExists.canRead()) { 
      try {
        // Values from the user file are tagged USER.OVERRIDE and applied by processOverrides, so
        // they win over server.cf and site.cf read earlier.
        cfg.addParamfile(fileExists.getAbsolutePath(), "USER.OVERRIDE");
        cfg.processOverrides();
      } catch (org.renvivel.ohs.utilities.NotASCIIException nae) {
        // Treated as a fatal error
      throw new IOException(nae.getMessage());  
      }
    }
    
    // Read the ccs config file (if present).
    File ccsFile = new File(cfg.getConfigDir() + File.separator + "ccs.cf");
    if (ccsFile.exists()) {
      try {
        // ccs.cf is read after the user file, so its values are not subject to the user override
        // step.
        cfg.addParamfile(ccsFile.getAbsolutePath());
      } catch (org.renvivel.ohs.utilities.NotASCIIException nae) {
        // Treated as a fatal error
        throw new IOException(nae.getMessage());  
      }
    }

    // The 'ccs.wanted' property set to "false" disables a configured CCS connection.
    if (cfg.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted"))) {
      // Only -Dccs.wanted=false turns a configured connection off; any other value or an absent
      // property leaves the setting as configured.
      cfg.setValue("CCS.CONNECTION.ENABLED", false);
    }
  }
  
  /**
   * Initialise the information object for all classes displayed in the
   * GUI. If you wish to display more classes, add them here.
   */
  protected void initObjInfo() 
  {
    AppConfig cfg = AppConfig.getAppConfig();
    
    // Each ObjConfig takes the class, the column titles, the matching property names in the same
    // order, and a subset of properties; the first two arrays must stay the same length.
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.ConstraintSet.class,
      new String[] {"Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance"},
      new String[] {"Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"},
      new String[] {"Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"}));
    
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.Target.class,
      new String[] {"Id", "Name", "Ra", "Dec", "Equinox", "Epoch"},
      new String[] {"Id", "Name", "RA", "Declination", "Equinox", "Epoch"},
      new String[] {"Name", "RA", "Declination", "Equinox", "Epoch"}));
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.ObservationBlock.class,
      new String[] {"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition"},
      new String[] {"Id", "Name", "DbaseId", "Status", "Target", "Od", "ConstraintSet", "TemplateSignature"},
      new String[0]));
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.CalibrationBlock.class,
      new String[] {"Id", "Name", "DbaseId", "Status", "OD"},
      new String[] {"Id", "Name", "DbaseId", "Status", "Od"},
      new String[0]));
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.ObservationDescription.class,
      new String[] {"Id", "Name", "Instrument"},
      new String[] {"Id", "Name", "Instrument"},
      new String[] {"Name"}));
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.ObservingRun.class,
      new String[] {"Id", "Period", "Title"},
      new String[] {"Id", "Period", "Title"},
      new String[0]));
    
    
    cfg.putObjCfg(new ObjConfig(
      org.renvivel.ohs.dfs.Queue.class,
      new String[] {"Queue Id", "Name", "Size", "Telescope"},
      new String[] {"QueueId", "Name", "Size", "Telescope"},
	new String[0]));
  }
    
  private static void initialiseStorage() throws ObjectIOException 
  {
    Persistence.startup();
    ObjectManager mgr = Persistence.getInstance();
      
    // Persistence must be started before its ObjectManager is fetched and given the phase 1 and
    // phase 2 storage managers.
    mgr.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
    mgr.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
  }  

  /**
   * Set the initialisation properties of the application's ConnectionPool.
   */
  private void setupConnectionPool() {
    Properties props = new Properties();
    // One connection, timeout 0 and reopen disabled; these only take effect if the pool has not
    // been used yet, otherwise a warning is printed and the defaults stay.
    props.put("conn.pool.size", "1");
    props.put("conn.pool.timeout", "0");
    props.put("conn.pool.reopen", "F");
    if (!ConnectionPool.setInitProperties(props)) {
      System.err.println("Warning: init properties ignored, connection pool already in use.");
    }
  }
  
  /**
   * Log the user in, verifying the password against the given storage.
   * @param parent Frame object for the parent of the login dialog
   * @param storage StorageManager object that does the verification on a storage
   * @return 0 on success, -1 if the login dialog was cancelled
   */
  public static int login(javax.swing.JFrame parent, StorageManager storage) throws ObjectIOException {
    int loginError=0;
    
    String title = OHSApplication.getShortDesc() + " login";
    LoginDialog dbaseAuthenticator = new LoginDialog(parent, title);

    AppConfig cfg = AppConfig.getAppConfig();
    Config persistCfg = Config.getCfg();
    
    try {
      while(true) {
        // The dialog is shown again after each invalid entry, until a valid login or a cancel.
        dbaseAuthenticator.show();          
        if (dbaseAuthenticator.getUserChoice() != 0) {
          // Login dialog was cancelled
          return -1;
        }
        
        int userId = dbaseAuthenticator.getUserName();
        // getUserName returns -1 when the entered name is not all digits.
        if (userId == -1) {
          JOptionPane.showMessageDialog(null, "Username must be one or more digits",
            "Login Error", JOptionPane.WARNING_MESSAGE);
          continue;
        }
      
        persistCfg.setUserName(userId);
        persistCfg.setPassword(dbaseAuthenticator.getPassword());
        // The user id is taken back from persistCfg rather than the dialog, so storage sees the
        // value as stored.
        storage.setUserId(persistCfg.getUserName());
        // A super user is not asked to pass the password check.
        if (!cfg.isSuperUserEntitled()) {
          if (storage.loginUser(persistCfg.getPassword()) == false) {   // server call
            JOptionPane.showMessageDialog(null, "Invalid username or password",
                                          "Login Error",
                                          JOptionPane.INFORMATION_MESSAGE);
            continue;
          } 
        }
        break;
      } 
      // The dialog is disposed only on success; cancel returns before this and leaves it
      // undisposed.
      dbaseAuthenticator.dispose();
    }
    catch (ObjectIOException e) {
      stdlog_.error("", e);
      JOptionPane.showMessageDialog(null, 
                                    new String[] {
                                      "Your username and password could not be verified "
                                      + "This is usually because",
                                      "the server at ESO cannot be contacted, for some reason.", 
                                      " ",
                                      "Check your connection to ESO and try again.", 
                                      "If error persists, contact ESO User Support.",
                                      " ", "Fatal error during initialisation"},
                                    "Fatal Error", JOptionPane.ERROR_MESSAGE);
      
      // The return after System.exit is never reached at run time but is needed for the method to
      // compile.
      System.exit( 1 );
      return -1;
    }

    // Operations mode grants super user entitlement after login, which skips the password check on
    // any later login call.
    if (persistCfg.isInOperationsMode()) {
      cfg.setSuperUserEntitled(true);
    }
    
    // Always 0 here; failures either return -1 or exit the process.
    return loginError;
  }
  
  /**
   * Create a storage manager object for the given OT operation mode.
   */
  public static StorageManager createStorageManager(Media operationMode) 
    throws ObjectIOException {
    
    AppConfig cfg = AppConfig.getAppConfig();
    
    StorageManager storage;
    DbaseStorageMgr dbStorage;
    if (operationMode.equals(Media.PHASE1_DB)) {
      dbStorage = new OpcDbaseMgr();
    }
    else if (operationMode.equals(Media.PHASE2_DB)) {
      dbStorage = new DbaseMgr();
    }
    else {
      // Only PHASE1_DB and PHASE2_DB are supported; any other medium is rejected.
      throw new IllegalArgumentException("Unknown device: " + operationMode);
    }    
    

    // The database manager is wrapped first by protection and then by authentication, so callers
    // always go through authentication first.
    storage = new AuthenticatingStorageMgr(
      new ProtectingStorageMgr(
        dbStorage));
    
    return storage;
  }

  /**
   * Pop-up an error message explaining the cause of a failure to connect to the CCS server.
   * @param t a Throwable object thrown when the connection attempt produced a failure.
   */
  public static void showCcsFailureErrMsg(Throwable t) {
    showCcsFailureErrMsg("No CCS connection available."
      + "\nPossible reasons for connection failure include:"
      + "\n  - ccs.cf configuration file missing or incorrect."
      + "\n  - RTAPENV environment variable missing or wrong."
      + "\n  - Another CCS process with the same name"
      + "\n    '" + AppConfig.getAppConfig().getCCSServer() + "' is already subscribed.",
      t);
  }

  /**
   * Pop-up an error message explaining the cause of a failure to connect to the CCS server.
   * @param reason the reason for the failure.
   * @param t a Throwable object thrown when the connection attempt produced a failure.
   */
  public static void showCcsFailureErrMsg(String reason, Throwable t) {
    // Both lines are shown as separate rows of the dialog; t must not be null because its message
    // is read.
    Object[] eMsg = {   
      reason,
      "Error Message: " + t.getMessage() };

    JOptionPane.showMessageDialog(null, eMsg, "No connection to BOB",
      JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Start the Observing Tool.
   */
  public static void main(String[] args) {
    OT mainframe = new OT(args);
  }
}
