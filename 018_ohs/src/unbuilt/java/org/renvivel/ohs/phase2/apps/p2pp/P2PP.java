/*
 * Starts the Phase II proposal preparation desktop application and holds shared helpers for the
 * rest of it. The constructor runs startup in a fixed order: it reads the config files, sets up
 * subsystems, validates the settings, builds the phase 1 and phase 2 storage managers, logs the
 * user in, loads the instruments, registers the storage managers with Persistence and then opens
 * and places the main window. Static helpers cover quitting, downloading observing runs, making
 * names unique inside a folder, and building storage managers. The nested LockMgr keeps one
 * running instance per user ID by using lock and unlock marker files in the cache directory.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSAdaptorFactory;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.gui.LoginDialog;
import org.renvivel.ohs.gui.models.ModelsCfg;
import org.renvivel.ohs.gui.widgets.StatusDialog;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.EVMStorageMgr;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectAuthorisationException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiLocalManager;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.SplashScreen;
import org.renvivel.ohs.utilities.SystemStatus;
import org.renvivel.ohs.utilities.SystemStatusListener;

public class P2PP extends OHSApplication {
    /**
     * Shared logger for the static helpers and the constructor; LockMgr declares its own logger
     * under the same name.
     */
    private static Category stdlog_ = Category.getInstance(P2PP.class);

    /**
     * Smallest left margin, in pixels, that the constructor leaves when it places the main window
     * on the screen.
     */
    private static final int BORDER_WIDTH_ = 30;

    /**
     * Smallest top margin, in pixels, that the constructor leaves when it places the main window
     * on the screen.
     */
    private static final int BORDER_HEIGHT_ = 30;

    private static EventListenerList listenerList_ = new EventListenerList();

    private static OutOfMemoryReport outOfMemDialog_;

    /**
     * Set once by the constructor before login, which needs it. The login, download and quit
     * helpers all call it, so they can only run after the constructor has got that far.
     */
    public static LockMgr lockMgr;

    /**
     * User ID most recently locked by LockMgr.lockLocalStorage. It starts at 0, and a call with
     * the same ID returns early without touching any files.
     */
    private static int loc_userID;

    /**
     * Set after the first call to chk4cache_create, so the cache-created warning is checked at
     * most once per process.
     */
    private static boolean cacheCreatePopedUp = false;

    /**
     * Number of trailing characters in which makeNameUnique looks for a "-NNN" suffix: one dash
     * plus up to three digits.
     */
    private static final int SUFFIX_LEN = 4;

    private static final String CVSversion_ = 
            "$Id: P2PP.java,v 1.14 2002/12/05 14:17:04 devuser Exp $";

    /**
       Create Phase 2 Proposal Preparation application.
       @param args Command line parameters.
    */
    protected P2PP(String[] args) {
        // Registers the descriptive name, short name and version on the shared OHSApplication
        // singleton. The splash text and the version check below both read these values back.
        OHSApplication application = OHSApplication.getApplication();
        application.init("Phase II Proposal Preparation System",
                         "P2PP", P2PPVersion.getVersion());

        // Screen size is captured now and used at the end to place the main window.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        JFrame splashWindow;
        StorageManager phase1StorageManager;
        StorageManager phase2StorageManager;
        splashWindow = null;
        phase1StorageManager = null;
        // Create the splash screen
        SplashScreen splashScreen = new SplashScreen(OHSApplication.getShortDesc() +
                                                     " loading...");
        splashScreen.setVisible(true);
        // Set the timezone to be UTC for the whole application (this avoids any confusion with
        // various timezones when converting times between local time and UTC).
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // Pause briefly, to display the window while the application is loading.
        try {
            // Sleep is a static method, so this pauses the calling thread for 100 ms while the
            // splash screen paints.
            Thread.currentThread().sleep(100);
        } catch (InterruptedException e) {
            // Ignore.
        }

        try {
            // A fresh AppConfig is installed as the global instance before anything reads it.
            // readCfgs and setupSubsystems both fetch it through AppConfig.getAppConfig().
            AppConfig.setAppConfig(new AppConfig());
            AppConfig acfg = AppConfig.getAppConfig();

            acfg.setStandardOHSKeys("config");
            // Config files must be read before setupSubsystems, because setupSubsystems copies the
            // text length limits out of AppConfig.
            readCfgs();

            stdlog_.info("Cache Directory: " + AppConfig.getAppConfig().getCacheDir());
            stdlog_.info("Impex Directory: " + AppConfig.getAppConfig().getExpDir());
            stdlog_.info("Server: " + AppConfig.getAppConfig().getDbServer());

            // Setup various subsystems and configuration classes.
            setupSubsystems();
	
            // Registers the table layouts for each business object class and loads the object
            // class list from objClass.dat. An IOException from either config reading or this step
            // ends in the error dialog below and a process exit.
            initObjInfo();
            initialiseBusinessObjects();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(),
                    "Error in config file", JOptionPane.ERROR_MESSAGE);
            stdlog_.error("", e);
            System.exit(0);
        }

        AppConfig appCfg = AppConfig.getAppConfig();
        Config cfg = Config.getCfg();

        String version = OHSApplication.getVersion();
        // Each check from here down shows a dialog and exits with status 0 when a required setting
        // is missing. Later steps can therefore assume the version, the database config file and
        // the connection info are all present.
        if (version == null || version.length() <= 0) {
            JOptionPane.showMessageDialog(null, 
                                          "Insufficent version info to run this application",
                                          "Error no version information", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (!appCfg.hasDbCfg()) {
            JOptionPane.showMessageDialog(null,
                                          "p2pp-db.cf file does not exist\n" +
                                          "P2PP cannot continue",
                                          "File does not exist : p2pp-db.cf",
                                          JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (!appCfg.dbCfgCanRead()) {
            JOptionPane.showMessageDialog(null,
                                          "Cannot read config file p2pp-db.cf\n P2PP cannot continue",
                                          "File Read Permission Error : p2pp-db.cf",
                                          JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (!appCfg.hasConnectInfo()) {
            JOptionPane.showMessageDialog(null,
                                          "Insufficent connection info to run application",
                                          "Error no connection information", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        checkInstrumentDirectories(appCfg);
	
        String ipCacheDirPath = AppConfig.getAppConfig().getIPVersionIPCache();
        // The IP cache folder is checked only when one is configured; an empty or null path skips
        // this step.
        if (ipCacheDirPath != null  &&  ipCacheDirPath.length() > 0) {
            File ipCacheDir = new File(ipCacheDirPath);
            checkDirectory( ipCacheDir, true, true);
        }

        // A configured IP cache folder is required unless single IP mode is on.
        if (!AppConfig.getAppConfig().isIPVersioningSingleIPMode()  &&  (ipCacheDirPath == null  ||  ipCacheDirPath.length() == 0)) {
            JOptionPane.showMessageDialog( null, new Object[] { "No IP cache folder is configured.", 
                                                                " ",
                                                                "IP Cache Directory Keyword: ",
                                                                "    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER",
                                                                " ",
                                                                "Cannot continue!" },
                                           "Configuration Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
	
        // Single IP mode and automatic IP download cannot both be enabled; that combination stops
        // startup here.
        if (AppConfig.getAppConfig().isIPVersioningSingleIPMode()  &&  AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
            JOptionPane.showMessageDialog( null, new Object[] { "Single IP Mode may not be enabled along with automatic IP download.", 
                                                                " ",
                                                                "Automatic IP Download Keyword: ",
                                                                "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
                                                                "Single IP Mode Keyword: ",
                                                                "    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE",
                                                                " ",
                                                                "Cannot continue!" },
                                           "Configuration Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
	
        // Set look and feel for the GUI components.
        setLookAndFeel();
        // Font size offset and default resources come after the look and feel is set, so they
        // apply to the chosen look and feel.
        offsetFontSize(appCfg);
        setDefaultGUIResources();

        // Pool properties are set here, before the storage managers below are created.
        setupConnectionPool();

        try {
            outOfMemDialog_ = new OutOfMemoryReport();
            // LockMgr reads the cache directory from AppConfig when it is built, so it has to be
            // created after the configuration has been read.
            lockMgr = new LockMgr();

            // Both storage managers are built before login, because login checks the password
            // through the phase 1 manager.
            phase1StorageManager = createStorageManager(Media.PHASE1_DB);
            phase2StorageManager = createStorageManager(Media.PHASE2_DB);

            // Hide the splash screen.
            splashScreen.setVisible(false);
            splashScreen.dispose();
            // The null frame handed to login makes the login dialog appear with no owner window,
            // now that the splash screen is gone.
            splashWindow = null;

            // Login to the application at this point.
            int login = login(splashWindow, phase1StorageManager);

            // Exit if the login was cancelled or failed.
            if (login < 0) {
                System.exit(0);
            }
	    
	    
            // In operations mode with an application server, automatic IP download is not
            // installed and a warning is shown instead. Otherwise, in operations mode with an IP
            // cache folder, single IP mode off and autodownload on, instrument lists come from a
            // database-backed factory that uses the cache folder and the database credentials.
            if (cfg.isInOperationsMode() && AppConfig.getAppConfig().shouldUseAppServer()) {
                JOptionPane.showMessageDialog( null, new Object[] { "Automatic IP Download for Operations Mode",
                                                                    "is enabled in DIRECT mode only." }, "Warning", JOptionPane.WARNING_MESSAGE);
            } else if (cfg.isInOperationsMode() && ipCacheDirPath != null && ipCacheDirPath.length() > 0 && !AppConfig.getAppConfig().isIPVersioningSingleIPMode() && AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
                InstrumentList.setInstrumentListFactory( new DBInstrumentListFactory( ipCacheDirPath, AppConfig.getAppConfig().getDbUserName(), AppConfig.getAppConfig().getDbPassword()));
            }

            // Instruments load after the instrument list factory may have been replaced above, so
            // the chosen factory is the one in use. If they fail to load, the process exits.
            InstrumentInitialiser instrumentInit = new InstrumentInitialiser();
            instrumentInit.start();

            if (!instrumentInit.checkInstrumentsLoaded()) {
                System.exit(0);
            }

            displayInstrumentErrorInfo();

            // Start up the persistence package.
            Persistence.startup();
	    
            // Get an instance to the newly started package.
            Persistence persistence = Persistence.getInstance();

            // Assigned on both branches below: the database window in operations mode, the main
            // window otherwise.
            JFrame principalWindow;

            // Set up storage managers and listeners with the persistence package.
            if (!Config.getCfg().isInOperationsMode()) {
                // Local cache storage is used only outside operations mode. The folder object
                // listener is added before the LOCAL storage manager is registered.
                String cacheDirectory;

                cacheDirectory = new File(appCfg.getCacheDir()).getAbsolutePath();
                persistence.addObjectListener(FolderFactory.getObjectListener());

                persistence.setStorageManager(Media.LOCAL, new LocalDirMgr(cacheDirectory, cfg.getUserName()));

                // Called after LocalDirMgr has been built for this cache directory, so
                // LocalDirMgr.cacheDirsCreated can report whether that step created it.
                chk4cache_create(cacheDirectory);
            }

            // The user name is only known after login, so both storage managers get their user ID
            // here, just before they are registered under their media.
            phase1StorageManager.setUserId(cfg.getUserName());
            phase2StorageManager.setUserId(cfg.getUserName());
            persistence.setStorageManager(Media.PHASE1_DB, phase1StorageManager);
            persistence.setStorageManager(Media.PHASE2_DB, phase2StorageManager);

            application.setInstance(Persistence.getInstance());

            // Create the main window for the application, which displays the list of
            // Observing runs to start with (if not in operations mode).
            if (cfg.isInOperationsMode()) {
                principalWindow = DbaseWindow.getDbaseWindow(Media.DBASE);
            } else {
                // A login result of 0 means no local cache was found for this user, so observing
                // runs must be downloaded before the folders can be loaded. A download I/O failure
                // ends the process with status 1.
                if (login == 0) {
                    // New user! Must download Observing runs!
                    try {
                        downloadObservingRuns();
                    } catch (ObjectIOException err) {
                        stdlog_.error(err);
                        JOptionPane.showMessageDialog(null,
                                                      new Object[] { "Details of your Observing runs could not be downloaded.",
                                                                     "This is usually because the server at ESO cannot be contacted, for some reason.",
                                                                     " ",
                                                                     "Check your Internet connection to ESO and try again.",
                                                                     "If error persists, contact ESO User Support.",
                                                                     " ",
                                                                     "Fatal error during initialisation" },
                                                      "Fatal Error", JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                }

                FolderFactory.loadBaseObjects(Media.LOCAL);
		
                // A CCS connection is started only when it is enabled and a server is configured.
                // Whether it succeeded is stored in the config as the CCS active flag.
                if(appCfg.getCCSEnabled() && appCfg.getCCSServer() != null ){
                    CCSConnect ccsConnect;
                    ccsConnect = new CCSConnect();
                    boolean success = ccsConnect.startCcs("org.renvivel.ohs.phase2.icdVcs.BOB");
                    appCfg.setCcsActive(success);
                }
		else {
		stdlog_.info("Access to BOB is not configured.");
		}
		
                principalWindow = new MainWindow(Media.LOCAL);
            }

            principalWindow.pack();

            // Position the startup window on the screen.
            Dimension preferredWindowSize = principalWindow.getPreferredSize();
            // Centres the window horizontally at five sevenths of the screen width, then clamps it
            // so it does not run off the right edge and keeps at least BORDER_WIDTH_ from the
            // left. Example: screen 1400 wide, window 600 gives 1000 - 300 = 700, and 700 + 600 =
            // 1300 fits, so x stays 700.
            int windowX = 5 * screenSize.width / 7 - preferredWindowSize.width / 2;

            if (windowX + preferredWindowSize.width > screenSize.width) {
                windowX = screenSize.width - preferredWindowSize.width;
            }

            if (windowX < BORDER_WIDTH_) {
                windowX = BORDER_WIDTH_;
            }

            // Centres the window vertically at one third of the screen height, with the same
            // clamping. Example: screen 1050 high, window 450 gives 350 - 225 = 125, which is
            // above the 30 pixel minimum.
            int windowY = screenSize.height / 3 - preferredWindowSize.height / 2;

            if (windowY + preferredWindowSize.height > screenSize.height) {
                windowY = screenSize.height - preferredWindowSize.height;
            }

            if (windowY < BORDER_HEIGHT_) {
                windowY = BORDER_HEIGHT_;
            }

            principalWindow.setLocation(windowX, windowY);

            // Display the newly created window.
            principalWindow.setVisible(true);
        } catch (Exception ex) {
            // Any exception from the storage, login, instrument or window steps is logged and
            // reported, then the process exits with status 1.
            stdlog_.error("", ex);
            ErrorMessages.announceIOError(null, ex);
            JOptionPane.showMessageDialog(null, "Fatal error during initialisation", 
                                          "Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    /**
     * Installs the global persistence and ICD/VCS configuration objects, copies the text and name
     * length limits from AppConfig into the model config, and sets the adaptor and object
     * factories. It must run after readCfgs, since it reads the limits from the loaded
     * configuration.
     */
    protected void setupSubsystems() throws IOException {
        // Create the persistence configuration object.
        MyPersistCfg persistCfg = new MyPersistCfg();
        Config.setCfg(persistCfg);

        IcdVcsCfg icdVcsCfg = new MyIcdVcsCfg();
        IcdVcsCfg.setCfg(icdVcsCfg);


        // set the TextBox max number of characters 
        ModelsCfg.getCfg().setMaxTextLength(AppConfig.getAppConfig().getPersistenceMaxTextLength());

        // set the ScrollListBox  max number of characters 
        ModelsCfg.getCfg().setMaxNameLength(AppConfig.getAppConfig().getPersistenceMaxNameLength());

        AdaptorFactory.setInstance(new OHSAdaptorFactory());

        // Create the object factory.
        ObjectFactory.setFactory(new ObjectFactory());
    }

    /**
       Read configuration files.
    */
    public static void readCfgs() throws IOException {
        // Holds the working directory but is not read again in this method.
        String link;
        AppConfig appCfg = AppConfig.getAppConfig();

        // Read the <configDir>/p2pp-db.cf first, if present
        ExtFileList cfgFiles = new ExtFileList(appCfg.getConfigDir(), ".cf");

        // The database config is loaded first, before any parameter file.
        if (cfgFiles.exists("p2pp-db.cf")) appCfg.setupDbDirectConfig("", 
                                                                      cfgFiles.getFileHandle("p2pp-db.cf"));

        // Read the <configDir>/server.cf, if present.
        if (cfgFiles.exists("server.cf")) {
            File oracle = cfgFiles.getFileHandle("server.cf");
            // A non-ASCII server.cf is fatal: the NotASCIIException is rethrown as an IOException,
            // which the constructor reports as a config error before exiting.
            try {
                appCfg.addParamfile(oracle.getAbsolutePath());
            } catch (NotASCIIException ex) {
                //Propagate the NotASCIIException upwards
                throw new IOException(ex.getMessage());
            }
        }

        link = System.getProperty("user.dir");
        
        // A syntax problem in site.cf differs from the other files: it only asks the user, and the
        // program goes on if the user chooses not to quit.
        File siteConfig = cfgFiles.getFileHandle("site.cf");

        // Read site.cf if available
        // This error does not result in an exception but is informational only,
        // that is the program should continue after the user has cleared the
        // error dialogue window.
        if (siteConfig != null  &&  siteConfig.exists()  &&  siteConfig.canRead()) {
            try {
                appCfg.addParamfile(siteConfig.getAbsolutePath()); 
            
                String proxyHost = appCfg.getAppServerHttpProxyHost();
                String proxyPort = appCfg.getAppServerHttpProxyPort();
            
                // The proxy system properties are set only when both host and port are configured.
                if (proxyHost != null  &&  proxyPort != null) {
                    stdlog_.info("proxyHost = " + proxyHost + " port = " + proxyPort);
                    System.getProperties().put("proxyHost", proxyHost);
                    System.getProperties().put("proxyPort", proxyPort);    
                }
            } catch (NotASCIIException ex) {
                int response = JOptionPane.showConfirmDialog(null,
                                                             "Syntax Error while reading:\n" +
                                                             siteConfig + "\non the following lines:" +
                                                             "\n\n" + ex.getMessage() +
                                                             "\nIgnoring syntax errors can cause undesirable results." + 
                                                             "\n\nPlease quit and correct the syntax errors before continuing." +
                                                             "\n\nDo you want to quit?",
                                                             "Syntax Error",
                                                             JOptionPane.YES_NO_OPTION);
                if (response == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        }
        
        // The per-user ~/.p2pp.cf is read only when the application server is not being started.
        // It is loaded under the USER.OVERRIDE key and then applied with processOverrides.
        if (!appCfg.getStartAppServer()) {
            File userOverride = new File(appCfg.getHomeDir() + File.separator + 
                                         ".p2pp.cf");
	    
            if (userOverride.exists() && userOverride.canRead()) {
                try {
                    appCfg.addParamfile(userOverride.getAbsolutePath(), "USER.OVERRIDE");
                    appCfg.processOverrides();
                } catch (NotASCIIException ex) {
                    //Propagate the NotASCIIException upwards
                    throw new IOException(ex.getMessage());
                }
            }
        }
	
        // ccs.cf is read straight from the config directory by path rather than through the ".cf"
        // file list.
        File ccsConfigFile = new File(appCfg.getConfigDir()+File.separator+"ccs.cf");
        if (ccsConfigFile.exists()) {
            try {
                appCfg.addParamfile(ccsConfigFile.getAbsolutePath());
            } catch (NotASCIIException ex) {
                //Propagate the NotASCIIException upwards
                throw new IOException(ex.getMessage());
            }
        }
	
        // Disable CCS connection if requested by the user
        if (appCfg.getCCSEnabled() && System.getProperty("ccs.wanted")!=null && System.getProperty("ccs.wanted").equals("false")) {
            appCfg.setValue("CCS.CONNECTION.ENABLED", false);
        }
    }

    /**
       Initialise list of business objects used in the application.
    */
    public static void initObjInfo() {
        // Registers one ObjConfig per business object class. Each gets two string arrays of equal
        // length, one with display labels and one with matching property names, plus a third array
        // listing some of those property names, which is empty for the block and run classes.
        AppConfig appCfg = AppConfig.getAppConfig();

        ObjConfig objCfg;

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.ConstraintSet.class,
                               new String[] {"Id", "Name", "Airmass", "Sky Transparency", 
                                             "Lunar Illumination", "Seeing", "Moon Distance"},
                               new String[] {"Id", "Name", "Airmass", "SkyTransparency",
                                             "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"},
                               new String[] {"Name", "Airmass", "FractionalLunarIllumination",
                                             "Seeing", "MoonAngularDistance"});
        appCfg.putObjCfg(objCfg);

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.Target.class,
                               new String[] {"Id", "Name", "Ra", "Dec", "Equinox", "Epoch"},
                               new String[] {"Id", "Name", "RA", "Declination", "Equinox", "Epoch"},
                               new String[] {"Name", "RA", "Declination", "Equinox", "Epoch"});
        appCfg.putObjCfg(objCfg);

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.ObservationBlock.class,
                               new String[] {"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition"},
                               new String[] {"Id", "Name", "DbaseId", "Status", "Target", "Od",
                                             "ConstraintSet", "TemplateSignature"},
                               new String[0]);
        appCfg.putObjCfg(objCfg);

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.CalibrationBlock.class,
                               new String[] {"Id", "Name", "DbaseId", "Status", "OD"},
                               new String[] {"Id", "Name", "DbaseId", "Status", "Od"},
                               new String[0]);
        appCfg.putObjCfg(objCfg);

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.ObservationDescription.class,
                               new String[] {"Id", "Name", "Instrument"},
                               new String[] {"Id", "Name", "Instrument"},
                               new String[] {"Name"});
        appCfg.putObjCfg(objCfg);

        objCfg = new ObjConfig(org.renvivel.ohs.dfs.ObservingRun.class,
                               new String[] {"Id", "Period", "Title"},
                               new String[] {"Id", "Period", "Title"},
                               new String[0]);
        appCfg.putObjCfg(objCfg);
    }

    /**
       Application entry point.
       @param args Command line parameters.
    */
    public static void main(String[] args) {
        new P2PP(args);
    }

    /**
     * Shuts down persistence if it was started, releases this user's local storage lock (which
     * leaves an unlocked marker for the next start), and exits with status 0.
     */
    public static void quitWithoutAsking() {
        Persistence persistence = Persistence.getInstance();
        if (persistence != null) {
            persistence.shutdown();
        }
        lockMgr.unlockLocalStorage(Config.getCfg().getUserName());
        System.exit(0);
    }

    /**
     * True while the quit confirmation is showing, so a second quit request in the meantime is
     * ignored.
     */
    private static boolean showingDialog_ = false;

    /**
       Asks a user to quit the application. If the user choose to quit
       then the application will be closed.
     */

    public static void askAndQuit() {
        // To ensure only one quit dialog is in use at once.
        if (showingDialog_) {
            return;
        } else {
            showingDialog_ = true;
        }
        // When the user answers No, the flag is cleared below so that a later quit request can ask
        // again.
        MainWindow mainWindow = MainWindow.getPrincipalWindow();
    
        int value = JOptionPane.showConfirmDialog(mainWindow, 
                                                  "Would you like to quit now?",
                                                  "Quit Now?", 
                                                  JOptionPane.YES_NO_OPTION);

        // Close this application.
        if (value == JOptionPane.YES_OPTION) {
            quitWithoutAsking();
        }
    
        showingDialog_ = false;
    }

    /**
     * Lists the phase 1 database root, passes those summaries to Phase1Information.refreshObsRuns,
     * and shows progress in a status dialog. If no runs are obtained the process exits with status
     * 1. On success it creates the lock file for the new user's storage, because login did not
     * lock anything for a user with no existing cache.
     */
    public static void downloadObservingRuns() throws ObjectNotFoundException, ObjectIOException {
        Persistence persistence = Persistence.getInstance();
        DirectoryNode root = persistence.getRoot(Media.PHASE1_DB);
        Summary[] summarys = persistence.listObjects(Media.PHASE1_DB, root);
        
        // Small window with message on top
        final StatusDialog d = new StatusDialog(null, "Downloading Observing Runs, this may take a few minutes.");
        d.show();
        
        boolean success = Phase1Information.refreshObsRuns(summarys,
            new Phase1Information.MessageListener() {
                // Progress text from the refresh replaces the status dialog message.
                public void infoMessage(String message) {
                    d.setMessage(message);
                }
                
                // Each error reported during the refresh gets its own modal dialog, while the
                // status dialog stays open.
                public void errorMessage(String message) {
                    JOptionPane.showMessageDialog(null, new Object[] {
                        "Error downloading Observing Runs",
                        "",
                        message }, "Download Error", JOptionPane.ERROR_MESSAGE);
                }
            });

        d.setVisible(false);
        
        if (success == false) {
            JOptionPane.showMessageDialog(null, 
                                          new Object[] { "You appear not to have any Observing Runs allocated",
                                                         "but without Observing Runs you cannot do anything.",
                                                         " ",
                                                         "If this is an error, please contact ESO User Support Group.",
                                                         " ",
                                                         "If you want to learn how to use this program, please",
                                                         "see the user manual for details of the tutorial account." },
                                          "No Observing Runs", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        lockMgr.createLockForNewStorage(Config.getCfg().getUserName());
    }

    /**
     * Looks up the named instrument and discards the result. It then builds one
     * TemplateVersionInfo per signature, in input order, holding the instrument name, template
     * name and version; no entries are merged.
     */
    static public TemplateVersionInfo[] getTemplateSignatureVersions(String instrumentName,
                                                                     TemplateSignature[] signatures) throws IOException {
        InstrumentList.getInstance().getInstrument(instrumentName);
        Vector uniqueSignature = new Vector();
        for (int i=0; i<signatures.length; i++) {
            TemplateVersionInfo info = new TemplateVersionInfo();
            info.setInstrumentName(instrumentName);
            info.setTemplateName(signatures[i].getTemplateName());
            info.setVersion(signatures[i].getVersion());
            uniqueSignature.addElement(info);
        }

        TemplateVersionInfo[] templateVersionInfo = 
            new TemplateVersionInfo[uniqueSignature.size()];
            
        uniqueSignature.copyInto(templateVersionInfo);
            
      
        return templateVersionInfo;
    }

    /**
     * Walks the object tree depth first with an explicit stack and renames each object before its
     * children. Children are pushed in order, so the last child is handled first.
     */
    public static void recursiveMakeNameUnique(BusinessObject busObj) throws ObjectIOException {
        Stack wayStack = new Stack();
        wayStack.push(busObj);

        while (!wayStack.isEmpty()) {
      
            BusinessObject subObj = (BusinessObject) wayStack.pop();
            makeNameUnique(subObj);
      
            BusinessObject[] subSubObj = subObj.getBusObjChildren();
            for (int i=0; i<subSubObj.length; i++) {
                wayStack.push(subSubObj[i]);
            }
        }
    }

    /**
     * Gives the object a name of the form prefix-N that no sibling in its folder already uses.
     * Objects with no media are left as they are. The prefix is the name without any trailing "-"
     * plus 1 to 3 digits, cut to 28 characters if longer. The method collects the numbers of
     * sibling names that share the prefix and picks the lowest index not yet taken.
     */
    public static void makeNameUnique(BusinessObject busObj) throws ObjectIOException {
        Persistence persist = Persistence.getInstance();
        Media media = persist.getMediaFor(busObj);
        DirectoryNode directory = persist.getDirectoryFor(busObj);
        int firstFree = 0;
        int lastUsed = -1;

        BitSet numbers = new BitSet();
        REMatch match2 = null;
        String prefix2 = null;
        int matchIndex = 0;
        int suffixIndex = 0;
        if (media == null) {
            return;
        }
        String name = busObj.getName();
        // The pattern matches a dash followed by one to three digits at the end of the name.
        String pattern = "-\\d{1,3}$";
        RE re=null;
        try {
            re = new RE(pattern);
        } catch (REException rex) {
            stdlog_.error(rex.getMessage(), rex);
        }
        int a;
        // The search starts at most SUFFIX_LEN characters from the end, so only a suffix of up to
        // three digits is found. Example: "Obs-12" is searched from "s-12", the match starts at 3
        // and the prefix is "Obs". In "Obs-1234" the last four characters hold no dash, so the
        // whole name is the prefix.
        if (name.length() < SUFFIX_LEN) {
            a = name.length();
        } else {
            a = SUFFIX_LEN;
        }
        REMatch match = re.getMatch(name,name.length()-a);
    
        String prefix;
      
        if (match!=null) {
            matchIndex = match.getStartIndex();
            prefix = name.substring(0,matchIndex);
        } else {
            matchIndex = name.length();
            prefix = name;
        }
        // A prefix longer than 28 characters is cut to 28 after a warning, so the name with its
        // numeric suffix added stays short.
        if (matchIndex>28) {
            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                          "The name of the OB is to long for the duplicate.\n" +
                                          "In order to get a \"unique\" name the original\n" +
                                          "needs to be truncated to 28 character!", "Warning message",
                                          JOptionPane.WARNING_MESSAGE);
            // In this case we truncate the original name to 28 characters. This leaves a reasonable numerical
            // suffix. Otherwise we may obtain an unnecessarily long suffix.
            prefix = prefix.substring(0,28);
        }
        
        // Sibling names come from the summary information of the folder holding the object, found
        // from its media and directory.
        Folder folder = FolderFactory.getFolder(media,directory);
        Summary[] summarys = folder.getSummaryInformation();     
        for (int i=0; i<summarys.length; i++) {
            name = summarys[i].getName();
            if (name.length() < SUFFIX_LEN) {
                a = name.length();
            } else {
                a = SUFFIX_LEN;
            }
            // Each sibling name is split the same way as the object's own name, so prefixes can be
            // compared directly.
            match2 = re.getMatch(name,name.length()-a);
            if (match2!=null) {
                suffixIndex = match2.getStartIndex();
                prefix2 = name.substring(0,suffixIndex);
            } else {
                suffixIndex = name.length();
                prefix2 = name;
            }
            if (suffixIndex>=0) {
                if (prefix.equals(prefix2)) {
                    int numEnd = 0;
                    // Only siblings with the same prefix and a numeric suffix mark their number; a
                    // sibling equal to the bare prefix marks nothing. Example: with prefix "OB"
                    // and siblings "OB", "OB-1" and "OB-2", bits 1 and 2 are set.
                    if (name.length() > prefix2.length()) {
                        numEnd = name.substring(suffixIndex+1).length();
                        Integer number = new Integer(name.substring(suffixIndex+1));
                        numbers.set(number.intValue());
                    }
                }
            }
            match2 = null;
            prefix2 = null;
            matchIndex = 0;
            suffixIndex = 0;
        }
        // BitSet.size reports the bit capacity rather than the highest set index, so the loop
        // checks every index up to that capacity and takes the lowest clear one. In the "OB"
        // example, bit 0 is clear and the name becomes "OB-0". If every index up to the capacity
        // is set, the index just past it is used.
        if (numbers.size()>0) {
            lastUsed = numbers.size() - 1;
            for (int j = firstFree; j <= lastUsed; j++) {
                if (!numbers.get(j)) {
                    String testName = prefix + "-" + j;
                    busObj.setName(testName);
                    return;
                }
            }
            String testName = prefix + "-" + (lastUsed+1);
            busObj.setName(testName);
            return;
        }
    }

    /**
      For inquiring of the user his username and password.
      @param frame Frame for the dialog to appear on.
      @param storageMgr Storage manager for the phase 1 database.
      @return -1 if the login was cancelled or failed, 1 if a local cache
              already exists for the user, 0 otherwise.
    */
    public static int login(JFrame frame, StorageManager storageMgr) throws ObjectIOException {
        // Keeps asking until the user cancels, a cache already exists for this user, a super user
        // is allowed to skip the database check, or the phase 1 database accepts the password. A
        // wrong password shows a message and asks again.
        String appName = OHSApplication.getShortDesc();
        LoginDialog loginDialog = new LoginDialog(frame, appName + " login");
        AppConfig acfg = AppConfig.getAppConfig();
        Config cfg = Config.getCfg();

        int userName;
        try {
            while (true) {
                loginDialog.show();
                if (loginDialog.getUserChoice() != JOptionPane.OK_OPTION) {
                    return -1;
                }
	
                userName = loginDialog.getUserName();
                // The dialog reports -1 when the username entered is not all digits.
                if (userName == -1) {
                    JOptionPane.showMessageDialog(frame, "Username must be one or more digits",
                                                  "Login Error", JOptionPane.WARNING_MESSAGE);
                } else {
                    // this is to allow the Persistance etc to initialise
                    cfg.setUserName(userName);
                    cfg.setPassword(loginDialog.getPassword());
                    storageMgr.setUserId(cfg.getUserName());
	    
                    // An existing cache for this user is a "<id>.dir" folder in the cache
                    // directory with at least one subdirectory. In that case the user is taken as
                    // known, local storage is locked and 1 is returned without any database check.
                    File dir = new File(acfg.getCacheDir(), 
                                        loginDialog.getUserName() + ".dir");
                    if (hasSubdirs(dir)) {
                        // we've already used p2pp with this user ID.
                        loginDialog.dispose();
                        lockMgr.lockLocalStorage(cfg.getUserName());
                        return 1;
                    } else {
                        if (acfg.isSuperUserEntitled()) {
                            // only for a super user can we skip connection
                            // to the dbase.
                            break;
                        } else if (!storageMgr.loginUser(cfg.getPassword())) {
                            // wrong username or password
                            JOptionPane.showMessageDialog(frame, "Invalid username or password",
                                                          "Login Error", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            break;
                        }
                    }
                }
            }
            loginDialog.dispose();
            // In operations mode, anyone who gets this far is made a super user.
            if (cfg.isInOperationsMode()) {
                // if we've got this far then anyone is a super user!
                acfg.setSuperUserEntitled(true);
            }
            return 0;
        } catch (ObjectAuthorisationException aex) {
            stdlog_.error("", aex);
            JOptionPane.showMessageDialog(null, 
                                          new Object[] {
                                              "Your username and password could not be verified and so details of",
                                              "your Observing runs could not be downloaded. This is usually because",
                                              "the server at ESO cannot be contacted, for some reason.",
                                              " ",
                                              "Check your Internet connection to ESO and try again.",
                                              "If error persists, contact ESO User Support.",
                                              " ",
                                              "Fatal error during initialisation" },
                                          "Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
        }
        return -1;
    }

    /**
     * Requests a pool of 20 connections with reopen enabled. If the pool is already in use,
     * setInitProperties returns false, the settings are not applied, and only a warning is
     * printed.
     */
    private void setupConnectionPool() {
        Properties props = new Properties();
        props.put("conn.pool.size", "20");
        props.put("conn.pool.reopen", "T");

        boolean success = ConnectionPool.setInitProperties(props);
        if (!success) {
            System.err.println("Warning: init properties ignored, connection pool already in use.");
        }
    }

    /**
     * Returns true as soon as one entry of dir is itself a directory. It returns false for a null,
     * missing or non-directory path, for a directory that cannot be listed, and for one that holds
     * only files.
     */
    private static boolean hasSubdirs(File dir) {
        if (!(dir == null || !dir.exists() || !dir.isDirectory())) {
            String[] files = dir.list();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                if (new File(dir, files[i]).isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The status listener methods pass straight through to SystemStatus.
     */
    public static void addSystemStatusListener(SystemStatusListener listener) {
        SystemStatus.addSystemStatusListener(listener);
    }

    public static void removeSystemStatusListener(SystemStatusListener listener) {
        SystemStatus.removeSystemStatusListener(listener);
    }

    public static void fireSystemStatusEvent(int type, Object data) {
        SystemStatus.fireSystemStatusEvent(type, data);
    }

    public static boolean isCloneSelected() {
        return MainWindow.isCloneSelected();
    }
    
    /**
     * Reads objClass.dat from the config directory and passes the class values and tooltips, kept
     * in the same order, to Target. A line counts only if, after its first colon, the rest is more
     * than 20 characters, is not blank and contains a double quote. The class value is the first
     * 20 characters after the colon, and the tooltip is the text between the first and last
     * quotes.
     */
    public static void initialiseBusinessObjects() throws IOException {
    
        File file = new File( AppConfig.getAppConfig().getConfigDir(), "objClass.dat");
    
        Vector classValues = new Vector();
        Vector classTooltips = new Vector();
     
        BufferedReader reader = null;
        String line = null;  
      
        // Read the data describing the object classes from the data file.
        try {
            reader = new BufferedReader( new FileReader(file));
            while (true) {
                line = reader.readLine();
                if (line == null) break;
	
                int idx = line.indexOf(':');
                // Lines with no colon are skipped.
                if (idx < 0) continue;

                String sub = line.substring(idx + 1);
                if ( sub.trim().length() == 0 || sub.length() <= 20) continue;
        
                int start = sub.indexOf('\"');
                int end = sub.lastIndexOf('\"');
        
                if (start < 0 || end < 0) continue;
        
                String classString = sub.substring(0, 20);
                // With only one quote, start equals end and the tooltip is empty, but the class
                // value is still kept.
                String tooltip = (end > start) ? sub.substring(start+1, end) : "";
        
                classValues.addElement(classString);
                classTooltips.addElement(tooltip);
            }
        }
        catch (IOException ex) {
            stdlog_.error("", ex);
        }
    
        if (reader != null) {
            // The reader is closed only after the loop has finished or failed. An IOException from
            // close is passed on to the caller.
            reader.close();
        }
    
    
        String[] classValuesArray = new String[classValues.size()];
        classValues.copyInto( classValuesArray);
        Target.setObjectClassValues(classValuesArray);
    
        String[] classTooltipsArray = new String[classTooltips.size()];
        classTooltips.copyInto(classTooltipsArray);
        Target.setObjectClassTooltips(classTooltipsArray);
    }

    /**
     * With an application server, the medium goes to an RMI manager at the configured URL. Without
     * one, PHASE1_DB maps to a phase 1 database manager, PHASE2_DB maps to an EVM manager
     * combining a phase 2 database manager (with the IP version check flag from config) and a
     * phase 1 one, and any other medium throws IllegalArgumentException. The result is always
     * wrapped in an authenticating manager, and the direct managers are also wrapped in a
     * protecting one.
     */
    public static StorageManager createStorageManager(Media storageMedium) throws ObjectIOException {
        AppConfig appCfg = AppConfig.getAppConfig();
        
        if (appCfg.shouldUseAppServer()) {
            return new AuthenticatingStorageMgr(
                new RmiLocalManager(storageMedium, appCfg.getAppServerUrl()));
        } else {
            StorageManager realManager;
        
            if (storageMedium.equals(Media.PHASE1_DB)) {
                realManager = new OpcDbaseMgr();
            } else if (storageMedium.equals(Media.PHASE2_DB)) {
        
                boolean identityCheck = AppConfig.getAppConfig().getBoolean("IPVERSIONING.CHECKIN.IPVERSIONCHECK");
                DbaseMgr manager = new DbaseMgr();
                manager.setEnforceIPVersionCheck( identityCheck);        
                realManager = new EVMStorageMgr(manager,
                                                new OpcDbaseMgr());
            } else {
                throw new IllegalArgumentException("Unknown device: " + storageMedium);
            }
        
            return new AuthenticatingStorageMgr(
                new ProtectingStorageMgr(realManager));
        }
    }

    /**
     * Warns at most once per process that the cache directory was just created, and only if
     * LocalDirMgr reports creating it. The flag is set even when no warning is shown.
     */
    public static void chk4cache_create(String cacheDirectory) {
        if (!cacheCreatePopedUp) {
            if (LocalDirMgr.cacheDirsCreated()) {
            JOptionPane.showMessageDialog(
                MainWindow.getPrincipalWindow(),
                "The system just created the cache directory\n" + "in " +
                cacheDirectory, "Warning message",
                JOptionPane.WARNING_MESSAGE);
            }
            cacheCreatePopedUp = true;
        }
    }

    //Locking mechanism
    public static class LockMgr {

        private AppConfig appcfg = AppConfig.getAppConfig();
        private File cacheDirFile = new File(appcfg.getCacheDir());
        private String ppid;

        LockMgr() {
            // The process identifier in lock file names comes from the runtime.ppid system
            // property.
            ppid = System.getProperty("runtime.ppid");
        }

        /**
         * Static because the anonymous file filter below reads it. It is reset to "lockinfo.<id>"
         * on every lock call.
         */
        private static String lck_prefix;

        private static Category stdlog_ = 
                Category.getInstance(LockMgr.class);

        /**
         * IDs this instance has locked, stored as Long keys mapped to themselves; only IDs in here
         * are unlocked.
         */
        private Hashtable locks_ = new Hashtable();

        /**
         * Locking goes ahead if an "unlocked.<id>" marker from a clean shutdown was deleted, or if
         * no "lockinfo.<id>" files exist. Otherwise the lock file is shown to the user and the
         * process exits. On success the ID is recorded in memory and a fresh lock info file is
         * written.
         */
        public void lockLocalStorage(int userID) throws ObjectIOException {

            lck_prefix = "lockinfo." + userID;
            
            if (userID == loc_userID) { stdlog_.info("lockLocalStorage: same userID"); return; }

            stdlog_.info("lockLocalStorage: different userID");

            loc_userID = userID;
            File f1unlck = new File(cacheDirFile, "unlocked." + userID); 
            File f2lockinfo = new File(cacheDirFile, lck_prefix + "." + ppid); 
            FilenameFilter lck_filter = new FilenameFilter() {
                public boolean accept( File dir, String name) { 
                    if (name.startsWith(lck_prefix)) 
                        return true;
                    else 
                        return false;
                }
            }; 

            // delete runs first and uses up the unlocked marker. The directory is listed only when
            // there was no marker to delete.
            if (f1unlck.delete() || cacheDirFile.list(lck_filter).length == 0) {
            } else {
                String file_str = "";
                String file_list[] = cacheDirFile.list(lck_filter);
                // The message names only the first matching lock file found.
                if (file_list.length > 0) {
                    file_str = new File(cacheDirFile + File.separator + file_list[0]).getAbsolutePath();
                }

                JOptionPane.showMessageDialog(
                    MainWindow.getPrincipalWindow(),
                    "The system is apparently already in use for this user ID\n" + 
                    "Concurrent use for a user ID is not possible.\n\n" +
                    "If you are sure this system and user ID are not in-use\n" + 
                    "at this time, please remove the lock file:\n" + file_str + 
                    "\nand restart the application." + "\n\nCannot continue!", 
                    "Warning message", JOptionPane.ERROR_MESSAGE);
                stdlog_.fatal("UserID " + userID + " is already in use - exiting");
                System.exit(0);
            }

            markAsLocked(userID);
            createInfoFile(userID);
        }
    
        private void markAsLocked(int id) {
            Long lid = new Long(id);
            locks_.put(lid, lid);
        }
    
        private void markAsUnlocked(int id) {
            Long lid = new Long(id);
            locks_.remove(lid);
        }

        private boolean haveLocked(int id) {
            Long lid = new Long(id);
            return locks_.containsKey(lid);
        }

        /**
         * Any old file with the same name is deleted first, so the file ends up holding only the
         * current OS user name. Write failures are only logged.
         */
        private void createInfoFile(int userID) {
            File f = new File(cacheDirFile, "lockinfo." + userID + "." + ppid);
            try {
                f.delete();
                FileIOUtils.stringToFile(
                    System.getProperty("user.name"), 
                    f.getAbsolutePath());
            } catch (IOException ex) {
                stdlog_.error("", ex);
            }
        }

        /**
         * Renames this process's lock info file to the unlocked marker, but only for IDs locked by
         * this instance. The next lockLocalStorage for that ID can then delete the marker and
         * start without a conflict.
         */
        public void unlockLocalStorage(int userID) {
            File f1 = new File(cacheDirFile, "unlocked." + userID); 
            File f2 = new File(cacheDirFile, "lockinfo." + userID + "." + ppid);

            if (haveLocked(userID)) {
                f2.renameTo(f1);
                markAsUnlocked(userID);
            }
        }

        /**
         * Used after observing runs are downloaded for a new user. It writes the lock file and
         * records the lock without the conflict check done in lockLocalStorage.
         */
        public void createLockForNewStorage(int userID) {
            createInfoFile(userID);
            markAsLocked(userID);
        }
    }
}
