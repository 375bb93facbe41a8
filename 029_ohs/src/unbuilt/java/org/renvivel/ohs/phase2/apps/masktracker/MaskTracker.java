/*
 * Starts the mask tracking desktop application. The constructor runs a fixed startup sequence:
 * read configuration files, register subsystems and per-class display settings, build storage
 * managers, validate IP-versioning settings, log the user in, load instruments and check the
 * options directory, then open the CCS connection if configured and build the main view. Most
 * steps write into process-wide singletons such as AppConfig, Config, ModelsCfg and Persistence,
 * and later steps read what earlier ones stored, so the call order matters. The static helpers
 * login, createStorageManager and showCcsFailureErrMsg can also be called on their own.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSAdaptorFactory;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.OHSVersion;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dbase.phase2.MTDbaseMgr;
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
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.OTCCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * To start Masktracker from your shell type:<BR>
 *
 * java -D[option] org.renvivel.ohs.phase2.apps.masktracker.MaskTracker >& logfile &
 *
 *
 * Options include:
 *
 * -Dccs.wanted=false <BR>
 */
public class MaskTracker extends OHSApplication {
    /**
     * Required by ObjectConfig
     */
    static Class constraintSetClass;

    /**
     * Required by ObjectConfig
     */
    static Class targetClass;

    /**
     * Required by ObjectConfig
     */
    static Class observationBlockClass;

    /**
     * Required by ObjectConfig
     */
    static Class calibrationBlockClass;

    /**
     * Required by ObjectConfig
     */
    static Class observationDescriptionClass;

    /**
     * Required by ObjectConfig
     */
    static Class observingRunClass;

    /**
     * Required by ObjectConfig
     */
    static Class queueClass;

    /**
     * Required by ObjectConfig
     */
    static Class maskQueueClass;

    /**
     * Required by ObjectConfig
     */
    static Class maskClass;

    /**
     * Constructor MaskTracker
     *
     * @param args
     */
    MaskTracker(final String[] args) {
        // Runs before the try block, so a failure here is not handled by the log-and-exit handler
        // below.
        OHSApplication.getApplication().init("Masktracking Tool", "MaskTracker",
                OHSVersion.getVersion("mt-version"));

        // Every step in this block shares one handler: any Exception is logged and the process
        // exits with status 1, so startup never continues half done.
        try {
            //-- Set the Look and Feel.
            setLookAndFeel();

            //-- Set the defaults for the GUI.
            setDefaultGUIResources();

            //-- Set up the connection pool.
            setupConnectionPool();

            //-- Set up an AppConfig instance.
            AppConfig.setAppConfig(new AppConfig());
            // Keys are set on the instance installed on the previous line; readCfgs then reads the
            // config directory and home directory from this same instance.
            AppConfig.getAppConfig().setStandardOHSKeys("config");

            //-- Read the config files.
            readCfgs();

            //-- Set up the application's subsystems.
            setupSubsystems();

            //-- Initialise information about OHS objects.
            initObjInfo();

            //-- Create the OT config.
            Config.getCfg();

            //-- Setup the persistent storage device.
            final StorageManager sm = createStorageManager(Media.PHASE1_DB);

            // Only the PHASE1_DB manager is kept in sm, and that is the one login authenticates
            // against; the result of this call is not stored.
            createStorageManager(Media.PHASE2_DB);

            //-- Offset the font size by the config item.
            final AppConfig acfg = AppConfig.getAppConfig();

            // The font offset comes from AppConfig, so it only reflects files read earlier by
            // readCfgs.
            offsetFontSize(acfg);

            // Repeats the earlier call now that offsetFontSize has run.
            setDefaultGUIResources();

            //-- Check that the instruments directory is set up
            // correctly
            checkInstrumentDirectories(acfg);

            // Read once here and used twice: for the configuration check just below and for the
            // cache folder check after login.
            final String ipvDirStr = AppConfig.getAppConfig().getIPVersionIPCache();

            // Single IP mode and automatic IP download are treated as mutually exclusive; having
            // both set ends startup.
            if (AppConfig.getAppConfig()
                .isIPVersioningSingleIPMode()
                &&
                AppConfig.getAppConfig()
                  .getIPVersioningAutodownloadIPEnabled())
                  {
                  // The Object array is shown one element per line, naming the two configuration
                  // keywords that clash.
                  JOptionPane.showMessageDialog(null,
                      new Object[] {
                          "Single IP Mode may not be enabled along with automatic IP download.",
                          " ",
                          "Automatic IP Download Keyword: ",
                          "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
                          "Single IP Mode Keyword: ",
                          "    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE",
                          " ", "Cannot continue!"
                      }, "Configuration Error",
                      JOptionPane.ERROR_MESSAGE);
                  // Exits with status 0, not 1, because this is a configuration stop rather than
                  // an exception.
                  System.exit(0);
                  } else if (AppConfig.getAppConfig()
                   .getIPVersioningAutodownloadIPEnabled() &&
                   ((ipvDirStr == null) ||
                   (ipvDirStr.length() == 0))) {
                   // Automatic download needs a cache folder; a null or empty folder value both
                   // count as missing.
                   JOptionPane.showMessageDialog(null,
                       new Object[] {
                           "The Auto IP download option is enabled",
                           "but no IP cache folder is configured.",
                           " ", "Automatic IP Download Keyword: ",
                           "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
                           "IP Cache Directory Keyword: ",
                           "    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER",
                           " ", "Cannot continue!"
                       }, "Configuration Error",
                       JOptionPane.ERROR_MESSAGE);
                   // Same status-0 exit as the conflicting-mode case above.
                   System.exit(0);
                   }

            //-- Attempt to login, exit if not OK.
            if (login(null, sm) < 0)
                System.exit(0);

            //-- Check the existence of the folder for instrument definition
            // files. Instrument definitions are read from the database
            // only if single IP mode is off and automatic download is enabled.
            if ((ipvDirStr != null) && (ipvDirStr.length() > 0)) {
                // Only reached when a cache folder is configured; an empty value skips both this
                // check and the database instrument factory.
                checkDirectory(new File(ipvDirStr), true, true);
                // The database-backed instrument list is installed only when single IP mode is off
                // and automatic download is on; in every other combination the existing factory is
                // left in place.
                if (!AppConfig.getAppConfig()
                   .isIPVersioningSingleIPMode() &&
                    AppConfig.getAppConfig()
                    .getIPVersioningAutodownloadIPEnabled()) {
                    // The factory receives the cache folder plus the database user name and
                    // password from AppConfig, and it is installed before ii.start so that
                    // instrument loading uses it.
                    InstrumentList.setInstrumentListFactory(new DBInstrumentListFactory(
                            ipvDirStr,
                            AppConfig.getAppConfig().getDbUserName(),
                            AppConfig.getAppConfig().getDbPassword()));
                    }
                }


            //-- Start the dynamic instrument configurator.
            final InstrumentInitialiser ii = new InstrumentInitialiser();
            // Storage initialisation runs between this start and the checkInstrumentsLoaded test
            // below, so both proceed before the check.
            ii.start();

            //-- Initialise the object creation for the storage device.
            initialiseStorage();

            //-- Wait for instruments, they are vital!.
            if (ii.checkInstrumentsLoaded() == false)
                System.exit(0);

            //-- Display any instrument error messages.
            displayInstrumentErrorInfo();

            //-- Check the options directory: create it if missing, exit if it
            // cannot be created or written to.
            String odir= acfg.getOptionDir();
            // The angle brackets make an empty or blank value visible in the log.
            System.out.println("OPT DIR: <"+odir+">");
            // A null or empty options directory skips the whole existence and write check.
            if (odir!=null && odir.length()>0) {
                File dir=new File(odir);
                if (!dir.exists()) {
                    File file=new File(dir.getAbsolutePath());
                    // File.mkdir creates only the last path component, so a missing parent makes
                    // it return false and startup stops below.
                    if (dir.mkdir()) {
                        // A newly created directory still raises a warning dialog, but startup
                        // then continues.
                        JOptionPane.showMessageDialog(null,
                            "The system just created the options directory \nin "+dir,
                            "Warning message",
                            JOptionPane.WARNING_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null,
                            "The system could not create the options directory \nin "+dir,
                            "Warning message",
                            JOptionPane.WARNING_MESSAGE);
                        // Startup cannot go on without an options directory, so it exits with
                        // status 0.
                        System.exit(0);
                    }
                } else if (dir.canWrite()==false) {
                     // An existing directory that cannot be written to is also fatal.
                     JOptionPane.showMessageDialog(null,
                            "The system cannot write to the options directory \nin "+dir,
                            "Warning message",
                            JOptionPane.WARNING_MESSAGE);
                        System.exit(0);
                }

            }
        } catch (final Exception e) {
            // Logs with an empty message and the full exception.
            OHSApplication.stdlog_.error("", e);
            System.exit(1);
        }

        //-- Create any temporary tables we need in the database.
        QueueManager.createTmpTables();

        //-- Start the BOB CCS connection.
        final AppConfig acfg = AppConfig.getAppConfig();

        // CCS is started only when it is enabled and a server is named; readCfgs may already have
        // switched it off because of -Dccs.wanted=false.
        if (acfg.getCCSEnabled() && (acfg.getCCSServer() != null)) {
            boolean noErrEncountered = false;
            OTCCSConnect ccs = new OTCCSConnect();
            // startCcs receives the class name as a string; its boolean result becomes the active
            // flag on the next statement.
            noErrEncountered = ccs.startCcs(
                    "org.renvivel.ohs.phase2.apps.ot.icdVcs.OTBOB");
            // The active flag is set from noErrEncountered, the status startCcs returns.
            acfg.setCcsActive(noErrEncountered);
        } else {
            // Not an error; the application runs without the BOB connection.
            MaskTracker.stdlog_.info("Access to BOB is not configured.");
        }

        //-- Show the main GUI.
        final MaskTrackerView vc = new MaskTrackerView();
    }

    /**
     * Method setupSubsystems
     *
     * @throws IOException
     */
    protected void setupSubsystems() throws IOException {
        //-- Setup the object model subsystem.
        Config.setCfg(new MyPersistCfg());
        // Config and IcdVcsCfg are global slots; setting them here makes every later Config.getCfg
        // call return this MyPersistCfg.
        IcdVcsCfg.setCfg(new MTIcdVcsCfg());

        // The text and name limits come from AppConfig, so this method must run after readCfgs, as
        // the constructor arranges.
        ModelsCfg.getCfg()
                 .setMaxTextLength(AppConfig.getAppConfig()
                                            .getPersistenceMaxTextLength());
        // Same source and same ordering requirement as the text-length limit.
        ModelsCfg.getCfg()
                 .setMaxNameLength(AppConfig.getAppConfig()
                                            .getPersistenceMaxNameLength());

        //-- Tell the Document Viewer about the OHSAdaptor.
        AdaptorFactory.setInstance(new OHSAdaptorFactory());

        //-- Tell the DFS subsystem about the Factory.
        ObjectFactory.setFactory(new ObjectFactory());
    }

    /**
     * Method readCfgs
     *
     * @throws IOException
     */
    protected void readCfgs() throws IOException {
        // All files read here add parameters to this one AppConfig, in the order shown.
        final AppConfig acfg = AppConfig.getAppConfig();
        // Lists the .cf files in the configured config directory; exists and getFileHandle below
        // look names up in this list.
        ExtFileList cfglst   = new ExtFileList(acfg.getConfigDir(),
                                             ".cf");


        //-- direct database connection config
        if (cfglst.exists("mt-db.cf")) {
            // The direct database configuration is applied only when mt-db.cf is present in the
            // list.
            acfg.setupDbDirectConfig("",
            cfglst.getFileHandle("mt-db.cf"));
        }
        //-- Read the server.cf file.
        if (cfglst.exists("server.cf")) {
            File serverFile = cfglst.getFileHandle("server.cf");
            try {
                // Parameters are added from the absolute path of the listed file.
                acfg.addParamfile(serverFile.getAbsolutePath());
            } catch (NotASCIIException e3) {
                // A non-ASCII server.cf becomes an IOException, which the constructor's handler
                // logs before exiting with status 1.
                throw new IOException(e3.getMessage());
            }
        }

        //-- Read the site.cf file.
        final String dir = System.getProperty("user.dir");
        File site=null;

        // The file list is queried by name; the null check below covers a lookup that yields no
        // handle.
        site = cfglst.getFileHandle("site.cf");

        if (site != null) {
            // A site.cf that is missing or unreadable is skipped silently.
            if (site.exists() && site.canRead()) {
                try {
                    acfg.addParamfile(site.getAbsolutePath());
                } catch (final NotASCIIException e1) {
                    // Unlike server.cf, a bad site.cf lets the user choose: Yes quits, No
                    // continues with whatever parameters were read.
                    final int val = JOptionPane.showConfirmDialog(null,
                            "Syntax Error while reading:\n" + site +
                            "\n" + "on the following lines:" + "\n\n" +
                            e1.getMessage() + "\n" +
                            "Ignoring syntax errors can cause undesirable results." +
                        "\n\n" + "Please quit and correct the syntax errors before continuing." +
                            "\n\n" + "Do you want to quit?", "Syntax Error",
                        JOptionPane.YES_NO_OPTION);

                    if (val == JOptionPane.YES_OPTION) {
                        // Quitting here exits with status 0.
                        System.exit(0);
                    }
                }
            }
        }

        //-- Read the user's $HOME/.mt.cf file if it exists.
        final File userFile = new File(acfg.getHomeDir() + File.separator +
                ".mt.cf");

        // The user file sits in the home directory from AppConfig and is read after server.cf and
        // site.cf.
        if (userFile.exists() && userFile.canRead())
            try {
                // Tagged USER.OVERRIDE so that processOverrides on the next line can apply these
                // entries.
                acfg.addParamfile(userFile.getAbsolutePath(),
                                  "USER.OVERRIDE");
                // Must follow addParamfile, since it works on the parameters just loaded.
                acfg.processOverrides();
            } catch (final NotASCIIException e2) {
                // Same conversion to IOException as for server.cf.
                throw new IOException(e2.getMessage());
            }

        //-- Read the CCS config file.
        final File ccsCfgFile = new File(acfg.getConfigDir() + File.separator +
                                         "ccs.cf");

        // ccs.cf is read after the user file, and the ccs.wanted check below comes last, so
        // -Dccs.wanted=false turns CCS off whatever the files set.
        if (ccsCfgFile.exists())
            try {
                acfg.addParamfile(ccsCfgFile.getAbsolutePath());
            } catch (final NotASCIIException e3) {
                throw new IOException(e3.getMessage());
            }

        //-- Check if the CCS access is disabled
        if (acfg.getCCSEnabled() &&
                "false".equals(System.getProperty("ccs.wanted")))
            acfg.setValue("CCS.CONNECTION.ENABLED", false);
    }

    /**
     * Method initObjInfo
     *
     */
    protected void initObjInfo() {
        // Each block below registers one ObjConfig: display property names, the method names they
        // map to by position, and the properties that can be sorted on.
        final AppConfig acfg = AppConfig.getAppConfig();

        //-- Constraint set config item.
        final String[] SPrismInfoPropNames = {
            "Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing",  "Moon Distance"
        };

        // Matches the property names index by index, for example "Sky Transparency" to
        // "SkyTransparency" and "Lunar Illumination" to "FractionalLunarIllumination"; both arrays
        // hold seven entries.
        final String[] SPrismInfoMethodNames = {
                "Id", "Name", "Airmass", "SkyTransparency",
                "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"
            };

        // Sort keys use the method-side spellings, and Id is left out.
        final String[] SPrismInfoSortByNames = {
            "Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"
        };
        // The ternary loads the class only on the first call and caches it in the static field;
        // later calls reuse the cached Class.
        acfg.putObjCfg(new ObjConfig((constraintSetClass == null)
                    ? constraintSetClass = classForName(
                    "org.renvivel.ohs.dfs.ConstraintSet")
                    : constraintSetClass, SPrismInfoPropNames,
                    SPrismInfoMethodNames, SPrismInfoSortByNames));

        //-- Target config item.
        final String[] TargetPropNames = {
            "Id", "Name", "Ra", "Dec", "Equinox", "Epoch"
        };

        // "Ra" and "Dec" on the display side map to "RA" and "Declination" here.
        final String[] TargetMethodNames = {
            "Id", "Name", "RA", "Declination", "Equinox", "Epoch"
        };

        // Sorting is offered on every column except Id.
        final String[] TargetSortByNames = {
            "Name", "RA", "Declination", "Equinox", "Epoch"
        };
        acfg.putObjCfg(new ObjConfig((targetClass == null)
                    ? targetClass = classForName("org.renvivel.ohs.dfs.Target")
                    : targetClass, TargetPropNames, TargetMethodNames,
                    TargetSortByNames));

        //-- Observation block config item.
        final String[] OBPropNames = {
            "Id", "Name", "DbaseId", "Status", "Target", "OD", "CS",
            "Acquisition"
        };
        // Position matters: "OD" maps to "Od", "CS" to "ConstraintSet" and "Acquisition" to
        // "TemplateSignature".
        final String[] OBMethodNames = {
            "Id", "Name", "DbaseId", "Status", "Target", "Od",
            "ConstraintSet", "TemplateSignature"
        };
        // An empty array means no sortable columns for this class.
        final String[] OBSortByNames = {};
        // Same lazy-load pattern, cached in observationBlockClass.
        acfg.putObjCfg(new ObjConfig((observationBlockClass == null)
                    ? observationBlockClass = classForName(
                    "org.renvivel.ohs.dfs.ObservationBlock")
                    : observationBlockClass, OBPropNames, OBMethodNames,
                    OBSortByNames));

        //-- Calibration block config item.
        final String[] CBPropNames = {
            "Id", "Name", "DbaseId", "Status", "OD"
        };
        // Five entries, parallel to CBPropNames.
        final String[] CBMethodNames = {
            "Id", "Name", "DbaseId", "Status", "Od"
        };
        // No sortable columns.
        final String[] CBSortByNames = {};
        // Same lazy-load pattern, cached in calibrationBlockClass.
        acfg.putObjCfg(new ObjConfig((calibrationBlockClass == null)
                    ? calibrationBlockClass = classForName(
                    "org.renvivel.ohs.dfs.CalibrationBlock")
                    : calibrationBlockClass, CBPropNames, CBMethodNames,
                    CBSortByNames));

        //-- Observation description config item.
        final String[] ODPropNames = {
            "Id", "Name", "Instrument"
        };
        // Display and method names are identical here.
        final String[] ODMethodNames = {
            "Id", "Name", "Instrument"
        };
        // Only Name can be sorted.
        final String[] ODSortByNames = {
            "Name"
        };
        // Same lazy-load pattern, cached in observationDescriptionClass.
        acfg.putObjCfg(new ObjConfig((observationDescriptionClass == null)
                    ? observationDescriptionClass = classForName(
                    "org.renvivel.ohs.dfs.ObservationDescription")
                    : observationDescriptionClass, ODPropNames, ODMethodNames,
                    ODSortByNames));

        //-- Observing run config item.
        final String[] orPropNames = {
            "Id", "Period", "Title"
        };
        // Identical to the display names.
        final String[] orMethodNames = {
            "Id", "Period", "Title"
        };
        // No sortable columns.
        final String[] orSortByNames = {};
        // Same lazy-load pattern, cached in observingRunClass.
        acfg.putObjCfg(new ObjConfig((observingRunClass == null)
                    ? observingRunClass = classForName(
                    "org.renvivel.ohs.dfs.ObservingRun")
                    : observingRunClass, orPropNames, orMethodNames,
                    orSortByNames));

        //-- Queue config item.
        final String[] queuePropNames = {
            "Queue Id", "Name", "Size"
        };
        // "QueueId" is also the key MaskTrackerView uses when filling a Summary for a new
        // MaskQueue, along with Name and Size.
        final String[] queueMethodNames = {
            "QueueId", "Name", "Size"
        };
        // No sortable columns.
        final String[] queueSortByNames = {};
        // Same lazy-load pattern, cached in queueClass.
        acfg.putObjCfg(new ObjConfig((queueClass == null)
                    ? queueClass = classForName("org.renvivel.ohs.dfs.Queue")
                    : queueClass, queuePropNames, queueMethodNames,
                    queueSortByNames));

        //-- Mask queue config item.
        final String[] mqPropNames = {
            "Queue Id", "Name", "Size"
        };
        // Same three method names as plain queues, matching the Summary keys set in
        // MaskTrackerView.
        final String[] mqMethodNames = {
            "QueueId", "Name", "Size"
        };
        // No sortable columns.
        final String[] mqSortByNames = {};
        // MaskQueue is the class MaskTrackerView displays, so its table columns come from this
        // entry.
        acfg.putObjCfg(new ObjConfig((maskQueueClass == null)
                    ? maskQueueClass = classForName("org.renvivel.ohs.dfs.MaskQueue")
                    : maskQueueClass, mqPropNames, mqMethodNames,
                    mqSortByNames));

        //-- Mask config item.
        final String[] maskPropNames = {
            "Queue Id", "Name", "Size"
        };
        // Masks reuse the queue column layout.
        final String[] maskMethodNames = {
            "QueueId", "Name", "Size"
        };
        // No sortable columns.
        final String[] maskSortByNames = {};
        // Same lazy-load pattern, cached in maskClass.
        acfg.putObjCfg(new ObjConfig((maskClass == null)
                    ? maskClass = classForName("org.renvivel.ohs.dfs.Mask")
                    : maskClass, maskPropNames, maskMethodNames,
                    maskSortByNames));
    }

    /**
     * Initialise storage managers in the Persistence class.
     *
     * @exception ObjectIOException
     */
    private static void initialiseStorage()
            throws ObjectIOException {
        // startup runs before getInstance so that there is an instance to configure.
        Persistence.startup();

        // The same singleton is used for both media below.
        final Persistence pm = Persistence.getInstance();

        //-- Now set the storage managers.
        pm.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());

        // The medium is given MTDbaseMgr here, while createStorageManager builds a DbaseMgr for
        // the same medium.
        pm.setStorageManager(Media.PHASE2_DB, new MTDbaseMgr());
    }

    /**
     * Method setupConnectionPool
     *
     */
    private void setupConnectionPool() {
        // The pool is configured for one connection, timeout "0" and reopen off.
        final Properties props = new Properties();
        props.put("conn.pool.size", "1");    // Number of connections.
        props.put("conn.pool.timeout", "0");
        props.put("conn.pool.reopen", "F");  // T or F.

        // A false result is only warned about on stderr, and startup carries on.
        final boolean ok = ConnectionPool.setInitProperties(props);

        // A false result means the pool was already in use, per the message.
        if (!ok)
            System.err.println(
                "Warning: init properties ignored, connection pool already in use.");
    }

    /**
     * Login user to persistence.
     *
     * @param parent A frame to set this as child. Can be set to null.
     * @param sm     The storage manager used to authenticate the user.
     *
     * @return 0= user logged in, -1= user cancelled
     *
     * @exception ObjectIOException
     */
    public static int login(final JFrame parent, final StorageManager sm)
        throws ObjectIOException {
        // The dialog title is the short description with " login" appended.
        String title = MaskTracker.getShortDesc();
        title = title + " login";

        // The same dialog is reused for every retry below.
        final LoginDialog ld = new LoginDialog(parent, title);

        final AppConfig acfg = AppConfig.getAppConfig();
        final Config cfg = Config.getCfg();
        // Stays 0 unless the dialog returns a value.
        int username = 0;

        // Only ObjectIOException is caught here; it is treated as a fatal failure to reach the
        // server.
        try {
            // The first loop checks only that the user name is valid; the password is not checked
            // yet.
            boolean usernameOK = false;

            while (!usernameOK) {
                // Blocks until the user responds.
                ld.show();

                // Any choice other than 0 counts as cancel and makes the method return -1.
                if (ld.getUserChoice() != 0)
                    return -1;

                // A return of -1 signals a user name that is not all digits.
                username = ld.getUserName();

                // The digits warning is shown and the loop repeats.
                if (username == -1) {
                    final String msg = "Username must be one or more digits";
                    JOptionPane.showMessageDialog(null, msg, "Login Error",
                        JOptionPane.WARNING_MESSAGE);
                } else {
                    // Ends the loop and moves on to authentication.
                    usernameOK = true;
                }
            }

            //-- Save config settings.
            cfg.setUserName(username);
            // User name and password are stored in Config before authenticating, so sm reads them
            // back from there.
            cfg.setPassword(ld.getPassword());

            //-- Attempt to run as the user given.
            sm.setUserId(cfg.getUserName());
            // A superuser entitlement skips the password check, but only on this first attempt;
            // the retry loop always calls loginUser.
            usernameOK = ((acfg.isSuperUserEntitled() == true) ||
                         sm.loginUser(cfg.getPassword()));

            //-- Retry until login succeeds.
            while (usernameOK != true) {
                // Every pass of the retry loop opens with this message.
                final String msg = "Invalid username or password";
                JOptionPane.showMessageDialog(null, msg, "Login Error",
                    JOptionPane.INFORMATION_MESSAGE);

                // Shows the dialog again for a fresh attempt.
                ld.show();

                // Cancel during a retry also returns -1.
                if (ld.getUserChoice() != 0)
                    return -1;

                // Read again on each retry.
                username = ld.getUserName();

                // After a bad user name, the digits warning appears, and continue then shows
                // "Invalid username or password" as well, because usernameOK is still false.
                if (username == -1) {
                    final String msg1 = "Username must be one or more digits";
                    JOptionPane.showMessageDialog(null, msg1, "Login Error",
                        JOptionPane.WARNING_MESSAGE);

                    // Skips authentication with an invalid user name.
                    continue;
                }

                //-- Set these again.
                cfg.setUserName(username);
                // Both values are stored again before each authentication attempt.
                cfg.setPassword(ld.getPassword());

                //-- Attempt to run as the user given.
                sm.setUserId(cfg.getUserName());
                // The retry loop ends only when loginUser returns true or the user cancels.
                usernameOK = sm.loginUser(cfg.getPassword());
            }

            // Reached only after a successful login.
            ld.dispose();
        } catch (final ObjectIOException e1) {
            // The error is logged before the user sees the dialog.
            OHSApplication.stdlog_.error("", e1);
            // Each array element is shown on its own line.
            JOptionPane.showMessageDialog(null,
                new Object[] {
                    "Your username and password could not be verified " +
                    "This is usually because",
                    "the server at ESO cannot be contacted, for some reason.",
                    " ", "Check your connection to ESO and try again.",
                    "If error persists, contact ESO User Support.", " ",
                    "Fatal error during initialisation"
                }, "Fatal Error", JOptionPane.ERROR_MESSAGE);
            // Exits with status 1, like the constructor's exception handler.
            System.exit(1);
            // Not reached after System.exit; it completes the method's return path.
            return -1;
        }

        //-- Set this user as a superuser if applicable.
        if (cfg.isInOperationsMode())
            acfg.setSuperUserEntitled(true);

        // 0 means logged in; the constructor exits on any negative result.
        return 0;
    }

    /**
     * Create a storage manager for a device.
     *
     * @param device The device.
     *
     * @return The storage manager.
     *
     * @exception ObjectIOException
     */
    public static StorageManager createStorageManager(Media device)
            throws ObjectIOException {
        final AppConfig acfg = AppConfig.getAppConfig();

        // The declared type DbaseStorageMgr lets both branches assign to one variable.
        DbaseStorageMgr sm2 = null;

        // Only the two database media are handled; any other medium throws
        // IllegalArgumentException.
        if (device.equals(Media.PHASE1_DB)) {
            sm2 = new OpcDbaseMgr();
        } else if (device.equals(Media.PHASE2_DB)) {
            // PHASE2_DB gets DbaseMgr here, unlike the MTDbaseMgr set in initialiseStorage.
            sm2 = new DbaseMgr();
        } else
            throw new IllegalArgumentException("Unknown device: " + device);

        // The database manager is wrapped first in ProtectingStorageMgr and then in
        // AuthenticatingStorageMgr; login calls setUserId and loginUser on this outer wrapper.
        return new AuthenticatingStorageMgr(new ProtectingStorageMgr(sm2));
    }

    /**
     * Method showCcsFailureErrMsg
     *
     * @param e
     */
    public static void showCcsFailureErrMsg(Throwable e) {
        // Supplies a default headline and delegates to the two-argument form.
        showCcsFailureErrMsg("No CCS connection available.", e);
    }

    /**
     * Method showCcsFailureErrMsg
     *
     * @param msg
     * @param e
     *
     * @see Throwable
     */
    public static void showCcsFailureErrMsg(String msg, Throwable e) {
        // Shows the caller's text on the first line and the exception's message on the second.
        JOptionPane.showMessageDialog(null,
            new Object[] { msg, e.getMessage() }, "No connection to BOB",
            JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Method main
     *
     * @param args
     */
    public static void main(final String[] args) {
        // All startup work happens in the constructor; main returns once it finishes.
        final MaskTracker mt = new MaskTracker(args);
    }

    /**
     * Return a Class object that represents the class or interface with the
     * given string name.
     *
     * @param name
     *
     * @return the class
     */
    static Class classForName(final String name) {
        // Used by the lazy class loading in initObjInfo.
        try {
            // Loads the class by its fully qualified name.
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // An Error subclass needs no throws clause, so it can be thrown from inside the
            // ternaries in initObjInfo; because it is not an Exception, the constructor's catch
            // does not handle it.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
