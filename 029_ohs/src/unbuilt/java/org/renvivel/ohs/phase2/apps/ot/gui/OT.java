/*
 * Starts the application by running one fixed startup sequence in the constructor: look and feel
 * and connection pool, the shared AppConfig and its parameter files, subsystem configuration
 * objects, object display metadata, storage managers, IP-cache checks, user login, instrument
 * loading, persistent storage and an options-directory check, then an optional CCS connection and
 * the main view. Most steps read or write the process-wide AppConfig and Config singletons, so
 * their order matters: AppConfig is registered before readCfgs reads it, and setupSubsystems
 * installs the Config that login later fetches. Exceptions in the sequence end the process with
 * status 1, while refused configuration or a cancelled login ends it with status 0.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSAdaptorFactory;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.gui.LoginDialog;
import org.renvivel.ohs.gui.models.ModelsCfg;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.ot.MyIcdVcsCfg;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OTVersion;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.OTCCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This is the Observing Tool (OT).
 */
public class OT extends OHSApplication {
    /**
     * Class objects cached by initObjInfo; each stays null until its first lookup through
     * classForName and is then reused on any later call.
     */
    static Class constraintSetClass = null;
    static Class targetClass = null;
    static Class observationBlockClass = null;
    static Class calibrationBlockClass = null;
    static Class observationDescriptionClass = null;
    static Class observingRunClass = null;
    static Class queueClass = null;

    /**
     * OT constructor. Loads the configuration, checks for valid entitlement,
     * initialises storage and instruments, and creates the main view.
     * @param args command line arguments (not used).
     */
    OT(String[] args) {
        // Registers the application's names and version with the shared application object before
        // any configuration is read.
        getApplication().init("Observing Tool", "OT", OTVersion.getVersion());
        AppConfig config;

        // load the configuration parameters
        try {
            // Every step from here to the options-directory check sits in one try block, so an
            // exception from any of them is logged and the process exits with status 1.
            setLookAndFeel();
            // The pool properties are set before any storage manager is created, since
            // ConnectionPool refuses new init properties once the pool is already in use.
            setupConnectionPool();

            // The new AppConfig is registered as the shared instance before the standard keys are
            // set, because later steps reach it only through AppConfig.getAppConfig() rather than
            // this local.
            config = new AppConfig();
            AppConfig.setAppConfig(config);
            config.setStandardOHSKeys("config");

            checkDbFileExists();

            // readCfgs has to run before setupSubsystems, which copies the persistence text and
            // name length limits out of the loaded parameters.
            readCfgs();
            setupSubsystems();
            // Logs the fully merged configuration once all parameter files have been read.
            stdlog_.info("CONFIG:\n" + AppConfig.getAppConfig().toString());

            initObjInfo();
            Config.getCfg(); // make sure we are set up

            // Each medium gets its own wrapped storage manager; the phase 1 manager is the back
            // end that login authenticates against.
            StorageManager phase1BackEnd =
                createStorageManager(Media.PHASE1_DB);
            StorageManager phase2BackEnd =
                createStorageManager(Media.PHASE2_DB);

            offsetFontSize(config);
            setDefaultGUIResources();

            checkInstrumentDirectories(config);

            // Check if IP auto downloading can be enabled or not
            final String ipCacheDirectory = AppConfig.getAppConfig().getIPVersionIPCache();
            // Both IP-versioning checks run before login, so a contradictory configuration stops
            // the tool before credentials are asked for. Single IP mode together with auto
            // download is refused; otherwise auto download with a null or empty cache folder is
            // refused. Either case lists the keywords involved and exits with status 0.
            if (AppConfig.getAppConfig().isIPVersioningSingleIPMode() && AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
                final String[] complextlbMessageLinesArr = {"Single IP Mode may not be enabled along with automatic IP download.", " ", "Automatic IP Download Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD", "Single IP Mode Keyword: ", "    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE", " ", "Cannot continue!"};
                JOptionPane.showMessageDialog(null, complextlbMessageLinesArr, "Configuration Error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            } else if (AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() && (ipCacheDirectory==null || ipCacheDirectory.length()==0)) {
                final String[] complextlbMessageLinesArr = {"The Auto IP download option is enabled", "but no IP cache folder is configured.", " ", "Automatic IP Download Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD", "IP Cache Directory Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER", " ", "Cannot continue!"};
                JOptionPane.showMessageDialog(null, complextlbMessageLinesArr, "Configuration Error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            
            if (login(null, phase1BackEnd) < 0) {
                // cancelled
                System.exit(0);
            }
            // A configured cache folder is passed to checkDirectory with both flags set even when
            // auto download is off. Only when single IP mode is off and auto download is on is
            // InstrumentList switched to a database-backed factory built from the cache folder and
            // the configured database credentials.
            if (ipCacheDirectory!=null && ipCacheDirectory.length()>0) {
                checkDirectory(new File(ipCacheDirectory), true, true);
                if (!AppConfig.getAppConfig().isIPVersioningSingleIPMode() && AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
                    org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory instrumentListFactory = new org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory(ipCacheDirectory, AppConfig.getAppConfig().getDbUserName(),
                        AppConfig.getAppConfig().getDbPassword());
                    InstrumentList.setInstrumentListFactory(instrumentListFactory);
                }
            }

            // populate the instruments list
            InstrumentInitialiser t = new InstrumentInitialiser();

            // The initialiser is started and storage is initialised before checkInstrumentsLoaded
            // is consulted; when that check reports failure the process exits with status 0.
            t.start();

            initialiseStorage();

            if (!t.checkInstrumentsLoaded()) {
                System.exit(0);
            }

            displayInstrumentErrorInfo();

            initialiseTargetObjectClass();
            
            // check if the the options directory is present and it is writable
            String optionPath = config.getOptionDir();
            // The path is printed between angle brackets so an empty or space-padded value is
            // visible on the console.
            System.out.println("OPT DIR: <"+optionPath+">");
            // A null or empty option directory skips the check. A missing directory is created
            // with File.mkdir, which makes only the last path element, so a missing parent makes
            // creation fail and the tool exit with status 0. An existing directory only needs
            // write permission, or the tool exits with status 0.
            if (optionPath!=null && optionPath.length()>0) {
             	File optionFile = new File(optionPath);
             	if ( ! optionFile.exists()) {
             	 File directory = new File(optionFile.getAbsolutePath()); //gets the absolute path of the file
	             // A successful creation is only reported; startup continues.
	             if(optionFile.mkdir()){
	             	JOptionPane.showMessageDialog(null, "The system just created the options directory \nin " + optionFile, "Warning message", JOptionPane.WARNING_MESSAGE);
        	     }	
             	 else{
        	     	JOptionPane.showMessageDialog(null, "The system could not create the options directory \nin " + optionFile, "Warning message", JOptionPane.WARNING_MESSAGE);
        	     	System.exit(0);
             	 }
             	}
             	else{
             	// check only for write permission
             	if( ! optionFile.canWrite()){
          	     JOptionPane.showMessageDialog(null, "The system cannot write to the options directory \nin " + optionFile, "Warning message", JOptionPane.WARNING_MESSAGE);
            	 System.exit(0);
				}
				} 
            }
            
        }
        catch (Exception e) {
            stdlog_.error("", e);
            System.exit(1);
        }

        // Reached only after every step in the try block completed without an exception or an
        // exit.
        QueueManager.createTmpTables();

        // establish the CCS connection for the wanted subsystems

        AppConfig cfg = AppConfig.getAppConfig();

        // The connection is attempted only when CCS is enabled, which readCfgs may have switched
        // off from the ccs.wanted system property, and a server name is configured; the boolean
        // returned by startCcs is recorded in AppConfig as the active flag.
        if (cfg.getCCSEnabled() && cfg.getCCSServer() != null) {

            boolean ccs = false;
            // startCcs receives the fully qualified class name as a string, not a class reference.
            ccs = new OTCCSConnect().startCcs("org.renvivel.ohs.phase2.apps.ot.icdVcs.OTBOB");
            cfg.setCcsActive(ccs);

        }
        else {
            stdlog_.info("Access to BOB is not configured.");
        }

        // create the OT main view, which opens up a panel
        OTMainView view = new OTMainView();

    }

    //-------------------------------------------------
    //------ Configuration management
    //-------------------------------------------------

    protected void setupSubsystems() throws IOException {
        // Installs the process-wide configuration and factory singletons; the two ModelsCfg length
        // limits are taken from the parameters that readCfgs has already loaded.
        Config.setCfg(new MyPersistCfg());
        IcdVcsCfg.setCfg(new MyIcdVcsCfg());
        ModelsCfg.getCfg().setMaxTextLength(AppConfig.getAppConfig().getPersistenceMaxTextLength());
        ModelsCfg.getCfg().setMaxNameLength(AppConfig.getAppConfig().getPersistenceMaxNameLength());
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        ObjectFactory.setFactory(new ObjectFactory());
    }

    /**
     * Reads what configuration information we can.
     *
     * @exception IOException if a configuration file contains non-ASCII text.
     */
    protected void readCfgs() throws IOException {
        // Files are merged in a fixed order: ot-db.cf sets up the direct database configuration,
        // then server.cf, site.cf, the user's .ot.cf from the home directory under the
        // USER.OVERRIDE key followed by processOverrides, and ccs.cf; absent files are skipped.
        // Non-ASCII content in server.cf, .ot.cf or ccs.cf becomes an IOException, which the
        // constructor logs before exiting with status 1, while for site.cf the user may choose to
        // continue.
        String curDir;
        AppConfig cfg = AppConfig.getAppConfig();

        // Lists the config directory's files with the .cf extension; exists and getFileHandle look
        // names up in this list.
        ExtFileList files = new ExtFileList(cfg.getConfigDir(), ".cf");
        File    f;
        if (files.exists("ot-db.cf")) {
            f = files.getFileHandle("ot-db.cf");
            cfg.setupDbDirectConfig("", f);
        }
        if (files.exists("server.cf")) {
            f = files.getFileHandle("server.cf");
            try {
                cfg.addParamfile(f.getAbsolutePath());
            }
            catch (NotASCIIException e) {
                throw new IOException(e.getMessage());
            }
        }
        curDir = System.getProperty("user.dir");

        // site.cf
        f = files.getFileHandle("site.cf");
        // site.cf is read only if it exists and is readable. On a syntax error the dialog shows
        // the offending lines from the exception message; answering Yes exits with status 0, and
        // No lets startup continue.
        if (f != null && f.exists() && f.canRead()) {

            try {
                cfg.addParamfile(f.getAbsolutePath());
            }
            catch (NotASCIIException e) {

                // non-terminal failure
                if (JOptionPane.showConfirmDialog(null,
                    "Syntax Error while reading:\n" + f + "\non the following lines:" +
                    "\n\n" + e.getMessage() + "\nIgnoring syntax errors can cause undesirable results." +
                    "\n\nPlease quit and correct the syntax errors before continuing.\n\nDo you want to quit?", "Syntax Error",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        }

        // .ot.cf
        File rcFile = new File(cfg.getHomeDir() + File.separator + ".ot.cf");

        if (rcFile.exists() && rcFile.canRead()) {
            try {
                // The user file is added under the USER.OVERRIDE key and processOverrides runs
                // straight after, before ccs.cf is read.
                cfg.addParamfile(rcFile.getAbsolutePath(), "USER.OVERRIDE");
                cfg.processOverrides();
            }
            catch (NotASCIIException e) {
                throw new IOException(e.getMessage());
            }
        }

         // ccs.cf is the last parameter file read, after the user overrides have been processed.
         File ccfcFile = new File(cfg.getConfigDir() + File.separator + "ccs.cf");
         if (ccfcFile.exists()) {
            try {
              cfg.addParamfile(ccfcFile.getAbsolutePath());
            }
            catch (NotASCIIException e) {
              throw new IOException(e.getMessage());
            }
        }

        // Starting the JVM with -Dccs.wanted=false switches the CCS connection off even when the
        // files enable it; any other value, or no property at all, leaves the setting unchanged.
        if (cfg.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted"))) {
            cfg.setValue("CCS.CONNECTION.ENABLED", false);
        }
    }

    /**
     * Registers a display configuration for each of seven object classes: captions, the method
     * names in the same order, and a third list that is either empty or a subset of those method
     * names. The first two arrays are index-aligned, so for example caption Sky Transparency pairs
     * with SkyTransparency and CS with ConstraintSet.
     */
    protected void initObjInfo() {
        AppConfig cfg = AppConfig.getAppConfig();


        // The ternary looks the class up only while the cached field is null and assigns it in the
        // same expression, so a second call to initObjInfo reuses the cached Class.
        cfg.putObjCfg(new ObjConfig(
            (constraintSetClass == null) ?
            (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet"))
            : constraintSetClass, // obtains the class for this name
            new String[]{"Id",
                        "Name",
                        "Airmass",
                        "Sky Transparency",
                        "Lunar Illumination",
                        "Seeing",
                        "Moon Distance"}, // display names

            new String[]{"Id",
                        "Name",
                        "Airmass",
                        "SkyTransparency",
                        "FractionalLunarIllumination",
                        "Seeing",
                        "MoonAngularDistance"}, // method names

            new String[]{"Name",
                        "Airmass",
                        "FractionalLunarIllumination",
                        "Seeing",
                        "MoonAngularDistance"}
            ));

        cfg.putObjCfg(new ObjConfig(
            (targetClass == null) ?
            (targetClass = classForName("org.renvivel.ohs.dfs.Target"))
            : targetClass,
            new String[]{"Id",
                        "Name",
                        "Ra",
                        "Dec",
                        "Equinox",
                        "Epoch"}, // display names

            new String[]{"Id",
                        "Name",
                        "RA",
                        "Declination",
                        "Equinox",
                        "Epoch"}, // method names

            new String[]{"Name",
                        "RA",
                        "Declination",
                        "Equinox",
                        "Epoch"}
            )

            );

        // The third list is empty here, as it is for the calibration block, observing run and
        // queue entries; only the constraint set, target and observation description entries fill
        // it.
        cfg.putObjCfg(new ObjConfig(
            (observationBlockClass == null) ?
            (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock"))
            : observationBlockClass,
            new String[]{"Id",
                        "Name",
                        "DbaseId",
                        "Status",
                        "Target",
                        "OD",
                        "CS",
                        "Acquisition"}, // display names

            new String[]{"Id",
                        "Name",
                        "DbaseId",
                        "Status",
                        "Target",
                        "Od",
                        "ConstraintSet",
                        "TemplateSignature"}, // method names

            new String[]{
            }
            )
            );

        cfg.putObjCfg(new ObjConfig(
            (calibrationBlockClass == null) ?
            (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock"))
            : calibrationBlockClass,
            new String[]{"Id",
                        "Name",
                        "DbaseId",
                        "Status",
                        "OD"}, // display names
            new String[]{"Id",
                        "Name",
                        "DbaseId",
                        "Status",
                        "Od"}, // method names
            new String[]{}
            )
            );

        cfg.putObjCfg(new ObjConfig(
            (observationDescriptionClass == null) ?
            (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription"))
            : observationDescriptionClass,
            new String[]{"Id", "Name", "Instrument"}, // display names

            new String[]{"Id", "Name", "Instrument"}, // method names

            new String[]{"Name"}
            )
            );

        // Captions and method names are identical here, so the same three names appear twice.
        cfg.putObjCfg(new ObjConfig(
            (observingRunClass == null) ?
            (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun"))
            : observingRunClass, // obtains the class for this name
            new String[]{"Id", "Period", "Title"}, new String[]{"Id", "Period", "Title"}, new String[]{}));

        // The caption Queue Id maps to the method name QueueId.
        cfg.putObjCfg(new ObjConfig(
            (queueClass == null) ?
            (queueClass = classForName("org.renvivel.ohs.dfs.Queue"))
            : queueClass,
            new String[]{"Queue Id", "Name", "Size", "Telescope"}, // display names
            new String[]{"QueueId", "Name", "Size", "Telescope"}, // method names
            new String[]{}));

    }

    //----------------------------------------------------------
    //---- Init of storage managers etc
    //----------------------------------------------------------

    private static void initialiseStorage() throws ObjectIOException {
        // Persistence.startup is called before the instance is fetched. Both media then get plain
        // database managers, unlike the wrapped managers returned by createStorageManager.
        Persistence.startup() ;
        Persistence persist = Persistence.getInstance() ;
        persist.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr()) ;
        persist.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr()) ;
    }

    /**
     * Initialise the database connection pool.
     */
    private void setupConnectionPool() {

        // All three values are stored as strings and the pool size is one. When setInitProperties
        // returns false the properties are ignored, a warning goes to standard error, and startup
        // continues.
        Properties pool_props = new Properties();

        pool_props.put("conn.pool.size", "1");
        pool_props.put("conn.pool.timeout", "0");
        pool_props.put("conn.pool.reopen", "F");

        if (! ConnectionPool.setInitProperties(pool_props)) {

            System.err.println("Warning: init properties " + "ignored, connection pool already in use.");

        }
    }

    /**
     * Login as the user of the application, using the back-end service.
     *
     * @param frame       parent frame of the login dialog.
     * @param phaseOneBackend the storage manager for opc etc
     *
     * <p>Displays a <code>LoginDialog</code>, asking for id and password, then
     * attempts to authenticate the user. If the user cannot be verified
     * the application exits.
     *
     * @return 0 if the user logged in, -1 if the action was cancelled.
     *
     * @see LoginDialog
     */
    public static int login(JFrame frame, StorageManager phaseOneBackend)  throws ObjectIOException
    {
        // display the title
        String title = OHSApplication.getShortDesc() + " login";
        // The same dialog is shown again after each rejected entry. A non-zero user choice returns
        // -1 at once, and an obsNum of -1 triggers a warning and another prompt. Otherwise the
        // number and password go into the shared Config, the user id goes to the back end, and the
        // loop ends only on acceptance; any other outcome shows an error and loops.
        LoginDialog dialog = new LoginDialog(frame, title);
        AppConfig cfg = AppConfig.getAppConfig();
        Config pcfg = Config.getCfg();

        try {
            // Get the user name and password
            while (true) {
                dialog.show();
                if ( dialog.getUserChoice() != 0 )
                    return -1;

                int obsNum = dialog.getUserName();
                if ( obsNum == -1 ) { // user did not enter digits
                    JOptionPane.showMessageDialog(null, "Username must be one or more digits", "Login Error", JOptionPane.WARNING_MESSAGE);
                    continue;
                }
                pcfg.setUserName(obsNum);
                pcfg.setPassword(dialog.getPassword());
                phaseOneBackend.setUserId(pcfg.getUserName());

              // Because || short-circuits, a superuser-entitled configuration skips loginUser
              // entirely, so any password is accepted.
              if ( cfg.isSuperUserEntitled() ||
                   phaseOneBackend.loginUser(pcfg.getPassword())
                 ) {

                    break;
                }
                JOptionPane.showMessageDialog(null, "Invalid username or password", "Login Error", JOptionPane.INFORMATION_MESSAGE);
            }
            dialog.dispose();

            // now for operations enable superuser too
            if ( pcfg.isInOperationsMode() ) {
                // Operations mode grants superuser entitlement only after the loop has accepted a
                // login, so it does not itself skip the password check of this login.
                cfg.setSuperUserEntitled(true);
            }

        }
        catch ( ObjectIOException e ) {
            // An ObjectIOException from the back end during login is fatal: it is logged and
            // shown, and the process exits with status 1 instead of returning.
            stdlog_.error("", e);
            JOptionPane.showMessageDialog(null,
                new Object[] {
                    "Your username and password could not be verified This is usually because",
                    "the server at ESO cannot be contacted, for some reason.", " ",
                    "Check your connection to ESO and try again.",
                    "If error persists, contact ESO User Support.", " ",
                    "Fatal error during initialisation"}, "Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        return 0;
    }

    /**
     * Creates the storage manager for the given medium, wrapped for
     * protection and authentication.
     * @param type the medium, either Phase1 or Phase2 database.
     * @return the wrapped storage manager.
     */
    public static StorageManager createStorageManager( Media type)
            throws ObjectIOException
    {
        // PHASE1_DB maps to OpcDbaseMgr and PHASE2_DB to DbaseMgr; any other medium throws
        // IllegalArgumentException. The chosen manager is wrapped in ProtectingStorageMgr and then
        // AuthenticatingStorageMgr, so callers reach it through the authenticating layer first.
        AppConfig cfg = AppConfig.getAppConfig();

        DbaseStorageMgr dbStorage;

        if (type.equals(Media.PHASE1_DB)) {
            dbStorage = new OpcDbaseMgr() ;
        } else if (type.equals(Media.PHASE2_DB)) {
            dbStorage = new DbaseMgr() ;
        } else  {
            throw new IllegalArgumentException("Unknown device: " + type);
        }
        StorageManager storageMgr =
                     new AuthenticatingStorageMgr(new ProtectingStorageMgr(dbStorage));

        return storageMgr;
    }

    /**
     * Builds the standard list of likely causes, with the configured server name read from
     * AppConfig at call time, and passes it to the two-argument overload.
     */
    public static void showCcsFailureErrMsg(Throwable ex) {
        OT.showCcsFailureErrMsg(
            "No CCS connection available.\n" + "Possible reasons for connection failure include:\n" +
            "  - ccs.cf configuration file missing or incorrect.\n" +
            "  - RTAPENV environment variable missing or wrong.\n" + "  - Another CCS process with the same name\n" +
            "    '" + AppConfig.getAppConfig().getCCSServer() + "' is already subscribed.", ex);
    }

    public static void showCcsFailureErrMsg(String errMsg, Throwable ex) {
        // Shows a warning rather than an error dialog and does not exit; ex must be non-null,
        // since its message is read.
        JOptionPane.showMessageDialog(null,
            new Object[] {errMsg, "Error Message: " + ex.getMessage()},
            "No connection to BOB", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Startup runs entirely in the constructor; args is passed on, but the constructor never reads
     * it.
     */
    public static void main(String[] args) {
        new OT(args); // create an application instance
    }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message.
     * A missing class in initObjInfo therefore propagates as an Error, which the constructor's
     * catch of Exception does not intercept.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
