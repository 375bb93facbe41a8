/*
 * Starts the desktop application through a Spring rich-client launcher, and on init sets up static
 * configuration singletons, the connection pool and storage managers before asking the user to log
 * in. Login picks one of two paths based on the configured database server, and both use the
 * injected account and authorisation services, so those must be set before init reaches login.
 * After a successful login it starts persistence, loads target object classifications, checks the
 * options directory, wires the static QueueManager and may connect to CCS. A separate timer,
 * started on request, polls FailureEvent every minute and either runs its time-failure action on
 * the Swing thread or updates the detail view's bar. Config, OTAppConfig, QueueManager and
 * Persistence are process-wide state that these steps fill in a fixed order.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.gui.models.ModelsCfg;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.LoginDialog;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.user.AuthorisationService;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.AccountInfoInterface;
import org.renvivel.ohs.dfs.phase2.CalibrationBlock;
import org.renvivel.ohs.dfs.phase2.ConstraintSet;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.ObservationDescription;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Role;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.phase2.apps.ot.AccountInfoOT;
import org.renvivel.ohs.phase2.apps.ot.MyIcdVcsCfg;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.FailureEvent;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditToDB;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.OTBOB;
import org.renvivel.ohs.phase2.apps.ot.wizard.ObDetailView;
import org.renvivel.ohs.phase2.apps.ot.wizard.StructuredMsg;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.springframework.richclient.application.ApplicationLauncher;

/**
 * This is the entry point to the OT.
 * It sets up the subsystems and storage managers and displays a
 * login dialogue (OT.login()).
 * The login method creates a LoginDialog and steps in a loop until the user gets it right.
 */
public class OT {

    /**
     * log4j logger instance.
     */
    private static Logger LOG = Logger.getLogger(OT.class);

    /**
     * AUTOPROMPT_ON_EXEC defines a string for an option.
     */
    public final static String AUTOPROMPT_ON_EXEC = "autopromptOnExec";

    /**
     * Looked up by user name in both login paths; stays null unless setAccountService is called,
     * so it must be set before init reaches login.
     */
    private AccountService accountService;
    /**
     * Supplies the role set that each login path attaches to the account before the password
     * check.
     */
    private AuthorisationService authorisationService;
    /**
     * Handed to FailureEvent and updated by the periodic task in startTimeFailureThread.
     */
    private ObDetailView obDetailView;

    /* Other constants */

    public static final String CLIENT_ROOT_DIR = "/spring/";
    /**
     * Classpath locations of the Spring context files; main passes CLIENT_STARTUP as the startup
     * context and the rest, with the service files below, as the main contexts.
     */
    public static final String CLIENT_STARTUP = CLIENT_ROOT_DIR + "startup.xml";
    public static final String CLIENT_MAIN = CLIENT_ROOT_DIR + "application.xml";
    public static final String CLIENT_TRANS = CLIENT_ROOT_DIR + "transaction.xml";
    public static final String CLIENT_CACHE = CLIENT_ROOT_DIR + "cache.xml";
    public static final String COMMANDS_MAIN = CLIENT_ROOT_DIR + "commands.xml";
    public static final String CLIENT_RUN_GUI = CLIENT_ROOT_DIR + "gui.xml";
    public static final String CLIENT_DB = CLIENT_ROOT_DIR + "db.xml";
    public static final String CLIENT_RUN_GUI_RULES = CLIENT_ROOT_DIR + "gui-rules.xml";

    /**
     * Service-side contexts share the same root as the client ones, so all files resolve under one
     * classpath directory.
     */
    public static final String SERVICE_ROOT_DIR = "/spring/";
    public static final String HIBERNATE_BEANS = SERVICE_ROOT_DIR + "hibernate-remote.xml";
    public static final String SERVICE_BEANS = SERVICE_ROOT_DIR + "service.xml";
    public static final String DAO_BEANS = SERVICE_ROOT_DIR + "dao.xml";

    /**
     * The login dialogue name for the test framework.
     */
    public static final String FID_LOGINDIALOG = new String("dlgLoginDialog");

    /**
     * java.util.prefs default preferences node for package org.renvivel.ohs.phase2.apps.ot.gui.
     */
    static final Preferences prefs =
            Preferences.userNodeForPackage(OT.class);

    /**
     * Long and short application names, with matching names for the P2PP server variant.
     */
    public static final String APP_NAME = "Observing Tool";
    public static final String APP_NAME_SHORT = "OT";

    public static final String P2PP_APP_NAME = "P2PP Server";
    public static final String P2PP_APP_NAME_SHORT = "P2PP";

    /**
     * Converts the colour to HSB, lowers saturation by diff with a floor of 0, raises brightness
     * by diff with a ceiling of 1 and keeps the hue. For example, pure red (255,0,0) has S=1, B=1,
     * and diff 0.25 gives S=0.75, B=1, which converts back to (255,64,64). The result is always
     * opaque, because new Color(int) ignores the alpha bits.
     */
    public static Color desaturate(Color selectionBackground, float diff) {
        int r = selectionBackground.getRed();
        int g = selectionBackground.getGreen();
        int b = selectionBackground.getBlue();
        float hsbvals[] = new float[3];
        Color.RGBtoHSB(r, g, b, hsbvals);
        float newSaturation = Math.max(0, hsbvals[1] - diff);
        float newBrightness = Math.min(1, hsbvals[2] + diff);
        return new Color(Color.HSBtoRGB(hsbvals[0], newSaturation, newBrightness));

    }


    /**
     * Constructor
     */
    OT(OTAppConfig appcfg) {
        // Runs the whole startup sequence right away, so the services must already be set or login
        // will fail.
        init(appcfg);
    }

    /**
     * Order matters: the pool and subsystem configs come before any storage manager, the login
     * comes before persistence starts, and any exception inside the try block ends the process, so
     * the code after it only runs on a full success.
     */
    void init(OTAppConfig appcfg) {
        String homeDir = System.getProperty("user.home");
        // Points the system preferences root at the user's home directory before any later
        // preference access.
        System.setProperty("java.util.prefs.systemRoot", homeDir);

        try {
            // Must run before anything opens a connection, because the pool rejects init
            // properties once it is in use.
            setupConnectionPool();
            // Installs the Config singleton that login and the account id lookup below read from.
            setupSubsystems();
            LOG.info("CONFIG:\n" + OTAppConfig.getAppConfig().toString());
            initObjInfo();
            // Only the phase 1 manager is kept; it is the manager that login gives the account id
            // to.
            StorageManager opcDbaseMgr = createStorageManager(Media.PHASE1_DB);
            createStorageManager(Media.PHASE2_DB);
            String dbServer = OTAppConfig.getAppConfig().getDbServer();
            // Stays -1 only if neither login path assigns it; both return 0 on success and -1 on
            // cancel.
            int loginStatus = -1;
            LOG.info("SERVER: " + dbServer);
            // An exact string match on the configured server selects the login without a dialog;
            // any other value, including null, shows the dialog.
            if ("dbdev.example:6789".equals(dbServer)) {
                loginStatus = loginDev(null, opcDbaseMgr);
            } else {
                loginStatus = login(null, opcDbaseMgr);
            }

            // A negative status means the user cancelled the dialog, so the process ends with the
            // normal exit status 0.
            if (loginStatus < 0) System.exit(0);
            Config cfg = Config.getCfg();
            // Read back from Config after login stored the account there, then copied into the
            // application config.
            Integer accountId = cfg.getAccountId();

            OTAppConfig.getAppConfig().setAccountValue("ACCOUNT_ID", accountId);
            // Persistence starts only after login, once the account is known.
            initialiseStorage();

            //setup target object classification vetor
            initialiseTargetObjectClass();
            // Passes the USD role flag from the application config on to the file IO layer.
            USDFileDBIO.setUsdRole(OTAppConfig.getAppConfig().isUsdRole());
            // check OPT OPTION DIR
            USDFileDBIO.setUsdRole(OTAppConfig.getAppConfig().isUsdRole());
            // A null or empty option directory skips the check; a missing directory is created,
            // and a failed creation or a directory that can't be written ends the process with
            // status 0 after a warning.
            String optDirStr = appcfg.getOptionDir();
            LOG.info("OPT DIR: <" + optDirStr + ">");
            if (optDirStr != null && optDirStr.length() > 0) {
                File optDir = new File(optDirStr);
                if (!optDir.exists()) {
                    // mkdir creates only the last path component, so it fails when the parent
                    // directory is missing as well.
                    if (optDir.mkdir())
                        JOptionPane.showMessageDialog(null, "The system just created the options directory \nin " + optDir, "Warning message", JOptionPane.WARNING_MESSAGE);
                    else {
                        JOptionPane.showMessageDialog(null, "The system could not create the options directory \nin " + optDir, "Warning message", JOptionPane.WARNING_MESSAGE);
                        System.exit(0);
                    }

                } else {
                    if (!optDir.canWrite()) {
                        JOptionPane.showMessageDialog(null, "The system cannot write to the options directory \nin " + optDir, "Warning message", JOptionPane.WARNING_MESSAGE);
                        System.exit(0);
                    }
                }
            }

        } catch (Exception e) {
            // display the error and exit OS
            ErrorMessages.announceError(null, "Fatal error: exiting\n", e);
            // Any startup failure, including a ServiceException or runtime exception escaping
            // login, is shown to the user and ends the process with status 1.
            System.exit(1);
        }

        //create temporary tables
        QueueManager.createTmpTables();

        LOG.info("Get CCS info.");

        // QueueManager keeps these in static fields: the event controller, an audit writer backed
        // by the database, and a back-reference to this OT.
        OBEventManager obController = new OBEventManager();
        QueueManager.setObController(obController);
        // create audit object
        QueueManager.setAudit(new AuditToDB());
        QueueManager.setOT(this);


        // The CCS connection is tried only when it is enabled and a server is set; a CcsException,
        // or an UnsatisfiedLinkError when the native library can't be linked, is logged and
        // startup goes on without it.
        if (appcfg.getCCSEnabled() && appcfg.getCCSServer() != null) {

            CCSConnect ccsConnect = new CCSConnect();
            try {
                LOG.info("try connection to BOB.");

                OTBOB otBOB = new OTBOB();
                ccsConnect.startCcs(otBOB);
            } catch (CcsException ex1) {
                LOG.error("Access to BOB is not available: ", ex1);
            } catch (UnsatisfiedLinkError e) {
                LOG.error("Access to BOB is not available: ", e);
            }

        } else {
            LOG.info("Access to BOB is not configured.");
        }


    }


    //load file from class path
    private static Reader getFromClassLoader(File fPath) {
        // Looks up the bare file name, with its directory stripped, as a resource through
        // FileIOUtils. Any exception, including the NullPointerException InputStreamReader throws
        // for a null stream, is logged and gives null, which tells the caller to fall back to the
        // file system. The stream is decoded with the platform default charset.
        Reader reader = null;
        try {
            String name = fPath.getName(); //remove path
            InputStream s = FileIOUtils.getResourceStream(name);
            reader = new InputStreamReader(s);
            LOG.info("load file from classpath:" + name);
        } catch (Exception e) {
            LOG.warn("cannot load file from classpath:" + fPath.getAbsolutePath(), e);
        }

        return reader;

    }


    /*
     *  init of all possible target object classifications from file objClass.dat
     */
    public static void initTargetClassifications(File targetClassFile, Vector<String> classifications, Vector<String> tooltips) throws IOException {
        LOG.info("file to be loaded:" + targetClassFile);

        BufferedReader rdr = null;
        // Each kept line gives one class, the first 20 characters after the first colon with any
        // padding kept, and one tooltip, the text between the first and last double quote. For
        // example, "x:" followed by GALAXY padded to 20 characters and then "Galaxy type" in
        // quotes yields the 20-character class string and the tooltip Galaxy type.
        String line = null;
        String objClass = null;
        String ttip = null;
        int start_objClass = 0;
        int end_objClass = 20;
        Reader reader = getFromClassLoader(targetClassFile); //load file from class path
        if (reader == null) {
            LOG.info("file from file system:" + targetClassFile);
            reader = new FileReader(targetClassFile);
        }

        try {
            rdr = new BufferedReader(reader);
            for (; ; ) {
                line = rdr.readLine();
                if (line == null)
                    break;

                //skip everything up to the first colon
                int index = line.indexOf(':');
                // Lines without a colon are skipped, as are lines that are blank after the colon.
                if (index < 0) continue;

                line = line.substring(index + 1);
                if (line.trim().length() == 0) continue;

                // At least 21 characters must follow the colon, so the 20-character class
                // substring can't run past the end.
                if (line.length() <= end_objClass) continue;
                int firstQuote = line.indexOf('"');
                int lastQuote = line.lastIndexOf('"');
                if (firstQuote < 0 || lastQuote < 0) continue;

                objClass = line.substring(start_objClass, end_objClass);
                // With a single quote character the first and last indexes are equal, so the
                // tooltip is empty rather than a substring error.
                ttip = (lastQuote > firstQuote) ? line.substring(firstQuote + 1, lastQuote) : "";
                classifications.addElement(objClass);
                // Both vectors grow together, so index i of classifications always pairs with
                // index i of tooltips.
                tooltips.addElement(ttip);
            }
        } catch (IOException e) {
            // A read error is logged, and the entries collected so far are kept.
            LOG.error("", e);
        }

        // Closing the BufferedReader also closes the wrapped reader.
        if (rdr != null)
            rdr.close();
    }

    /**
     * Loads objClass.dat from the configured config directory and publishes the two parallel lists
     * to Target as arrays of equal length.
     */
    public static void initialiseTargetObjectClass() throws IOException {

        File objClassFile = new File(OTAppConfig.getAppConfig().getConfigDir(), "objClass.dat");
        Vector<String> classifications = new Vector<String>();
        Vector<String> tooltips = new Vector<String>();
        initTargetClassifications(objClassFile, classifications, tooltips);

        String[] objClassValues = new String[classifications.size()];
        classifications.copyInto(objClassValues);
        Target.setObjectClassValues(objClassValues);
        String[] tooltipValues = new String[tooltips.size()];
        tooltips.copyInto(tooltipValues);
        Target.setObjectClassTooltips(tooltipValues);
    }


    /**
     * The Timer runs its task on a background thread, first with no delay and then every 60 s.
     * Each tick does nothing while FailureEvent reports a run in progress or repeating is
     * disabled; otherwise a missing execution time starts the time-failure action, and a present
     * one is shown on the detail view's bar.
     */
    public void startTimeFailureThread() {
        Timer timer = new Timer();
        // Set before scheduling, because the first tick runs at delay 0 and may use the view.
        FailureEvent.setObDetailView(obDetailView);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                if (!FailureEvent.getRunningNow()) {
                    Boolean timeFailureCheckEnabled = FailureEvent.getRepeatEnabled();
                    LOG.debug("action time failure enabled:" + timeFailureCheckEnabled);
                    if (timeFailureCheckEnabled) {
                        StructuredMsg time = FailureEvent.getExecutionTime();
                        if (time == null) {
                            //run dialog and handle timefailure
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    try {
                                        LOG.debug("action time failure started ");
                                        FailureEvent e = new FailureEvent("event");
                                        e.timeFailAction();

                                    } catch (Exception e) {
                                        // Exceptions from the action are printed and swallowed,
                                        // and Thread.interrupted() clears any interrupt flag on
                                        // the event thread, so later events still run.
                                        e.printStackTrace();
                                        Thread.interrupted();
                                    }
                                }
                            });
                        } else {
                            obDetailView.setBarValue(time);
                        }

                    }
                }
            }
        };
        // Period 60 * 1000 = 60000 ms; with fixed-rate scheduling, runs that start late are
        // followed by catch-up runs.
        timer.scheduleAtFixedRate(timerTask, 0, 60 * 1000);
    }


    /**
     * Constructor
     */
    public OT() {
    }


    /**
     * Initialises the mandatory subsystem configurations.
     *
     * @throws IOException
     */
    private void setupSubsystems()
            throws IOException {

        // init mandatory subsystems before anything else
        Config.setCfg(new MyPersistCfg());
        // Both configuration singletons are installed before any other subsystem reads them.
        IcdVcsCfg.setCfg(new MyIcdVcsCfg());

        // Text and name length limits for the models come from the persistence settings in the
        // application config.
        ModelsCfg.getCfg().
                setMaxTextLength(OTAppConfig.getAppConfig().getPersistenceMaxTextLength());
        ModelsCfg.getCfg().
                setMaxNameLength(OTAppConfig.getAppConfig().getPersistenceMaxNameLength());


        // set Data Transfer Objects adaptor factory
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
    }


    /**
     * Registers the object configurations (labels and properties) of the displayed classes.
     */
    private void initObjInfo() {

        // Each ObjConfig takes the class, display labels, property names paired with them by
        // position (label Dec goes with property Declination, for example), and a third array
        // naming a subset of those properties, left empty for several classes.
        OTAppConfig appCfg = OTAppConfig.getAppConfig();

        appCfg.putObjCfg(new ObjConfig(ConstraintSet.class,
                new String[]{"Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance"},
                new String[]{"Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"},
                new String[]{"Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"}
        ));

        appCfg.putObjCfg(new ObjConfig(Target.class,
                new String[]{"Id", "Name", "Ra", "Dec", "Equinox", "Epoch"},
                new String[]{"Id", "Name", "RA", "Declination", "Equinox", "Epoch"},
                new String[]{"Name", "RA", "Declination", "Equinox", "Epoch"}
        ));

        appCfg.putObjCfg(new ObjConfig(ObservationBlock.class,
                new String[]{"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition"},
                new String[]{"Id", "Name", "DbaseId", "Status", "Target", "Od", "ConstraintSet", "TemplateSignature"},
                new String[]{}
        ));

        appCfg.putObjCfg(new ObjConfig(CalibrationBlock.class,
                new String[]{"Id", "Name", "DbaseId", "Status", "OD"},
                new String[]{"Id", "Name", "DbaseId", "Status", "Od"},
                new String[]{}
        ));

        appCfg.putObjCfg(new ObjConfig(ObservationDescription.class,
                new String[]{"Id", "Name", "Instrument"},
                new String[]{"Id", "Name", "Instrument"},
                new String[]{"Name"}
        ));

        appCfg.putObjCfg(new ObjConfig(ObservingRun.class,
                new String[]{"Id", "Period", "WizardTitlePanel"},
                new String[]{"Id", "Period", "WizardTitlePanel"},
                new String[]{}
        ));


        appCfg.putObjCfg(new ObjConfig(Queue.class,
                new String[]{"Queue Id", "Name", "Size", "Telescope"},
                new String[]{"QueueId", "Name", "Size", "Telescope"},
                new String[]{}
        ));

    }


    /**
     * Starts Persistence and sets its storage managers.
     */
    private static void initialiseStorage()
            throws ObjectIOException {

        // init Persisenece with storage managers
        Persistence.startup();
        // startup must run before getInstance so that the instance exists to receive the managers.
        Persistence objMgr = Persistence.getInstance();
        // These managers are registered unwrapped, unlike the wrapped ones that
        // createStorageManager returns.
        objMgr.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        objMgr.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }


    /**
     * Sets up the connection pool in preparation for logging in:
     * presets a pool size of 1.
     */
    private void setupConnectionPool() {
        // Pool settings are passed as string properties; a size of 1 gives a single connection.
        Properties p = new Properties();
        p.put("conn.pool.size", "1");
        p.put("conn.pool.timeout", "0");
        p.put("conn.pool.reopen", "F");

        // A false result means the pool is already in use; only a warning is printed and the
        // existing settings stay.
        if (!ConnectionPool.setInitProperties(p)) {
            System.err.println("Warning: init properties ignored, "
                    + "connection pool already in use.");
        }
    }


    /**
     * Logs a user in; the ohs database is used for authentication.
     *
     * @param frm      login frame
     * @param dbaseMgr database access
     * @return int 0 for success -1 for cancel
     * @throws ObjectIOException for IO errors
     */
    public int loginDev(JFrame frm, StorageManager dbaseMgr)
            throws ObjectIOException {

        String t = " login";

        LoginDialog loginDialog = null;

        // The dialog is built and named but never shown; the loop checks a fixed user name against
        // the stored password.
        loginDialog = new LoginDialog(frm, t);
        loginDialog.setName(FID_LOGINDIALOG);
        Config cfg = Config.getCfg();

        try {
            while (true) {
                String userName = "0";
                String password = "<password>";

                AccountInfoInterface
                        info = null;

                Account account = accountService.findAccount(userName);
                Set<Role> findRolesByAccountId = authorisationService.findRolesByAccountId(account.getId());
                // Adds the extra role to the set the service returned before attaching it to the
                // account, so the AccountInfoOT wrapper sees it.
                findRolesByAccountId.add(new Role("OT_USDStaff"));
                account.setAccountRoles(findRolesByAccountId);
                if (account.getPasswd().equals(password))
                    info = new AccountInfoOT(account);

                if (info != null) {
                    if (!info.getActivated()) {
                        String message = "User '" + info.getUsername() + "' exists but is not active.";
                        LOG.info(message);
                        ErrorMessages.announceWarn(message);
                        continue;
                    }

                    // On success the account goes into both config singletons, the storage manager
                    // gets the account id, and the dialog is disposed before 0 is returned.
                    cfg.setAccount(info);
                    OTAppConfig.getAppConfig().setAccount(info);
                    dbaseMgr.setAccountId(info.getAccountId());
                    loginDialog.dispose();
                    return 0;
                } else {
                    LOG.info("User or password invalid.");
                    LOG.debug("User '" + userName + "' or password invalid.");
                    ErrorMessages.announceWarn("Username or password invalid");
                }
            }
        } catch (Exception e) {
            // Any exception here shows the fatal message and ends the process with status 1.
            LOG.error("", e);
            JOptionPane.showMessageDialog(null,
                    new Object[]{
                            "Your username and password could not be verified This is usually because",
                            "the server at ESO cannot be contacted, for some reason.",
                            " ",
                            "Check your connection to ESO and try again.",
                            "If error persists, contact ESO User Support.",
                            " ",
                            "Fatal error during initialisation"},
                    "Fatal Error", JOptionPane.OK_OPTION);

            System.exit(1);
            return -1;
        }
    }

    /**
     * Logs a user in; the ohs database is used for authentication.
     *
     * @param frm      login frame
     * @param dbaseMgr database access
     * @return int 0 for success -1 for cancel
     * @throws ObjectIOException for IO errors
     */
    public int login(JFrame frm, StorageManager dbaseMgr)
            throws ObjectIOException, ServiceException {

        String t = " login";

        LoginDialog loginDialog = null;


        // The TreeSet sorts the names, so the combo lists UT1, UT2, UT3, UT4, VISTA, VLTI, VST.
        Set<String> telescopeRunsSet = new TreeSet<String>();
        telescopeRunsSet.add("VST");
        telescopeRunsSet.add("VISTA");
        telescopeRunsSet.add("UT1");
        telescopeRunsSet.add("UT2");
        telescopeRunsSet.add("UT3");
        telescopeRunsSet.add("UT4");
        telescopeRunsSet.add("VLTI");
        String[] telescopes = (String[]) telescopeRunsSet.toArray(new String[telescopeRunsSet.size()]);
        JComboBox telescopeSelection = new JComboBox(telescopes);


        String tel = OTAppConfig.getTelescope();

        // Preselects the configured telescope; an unlisted value leaves the first entry selected,
        // and null clears the selection, which the check before accepting the login catches.
        telescopeSelection.setSelectedItem(tel);


        // The dialog shows the authorised role names and adds the telescope combo as an extra
        // labelled field.
        loginDialog = new LoginDialog(frm, t,
                " Authorised roles: " + TextUtils.arrayToString(AccountInfoOT.getRoles(), ", ", true),
                "Telescope:",
                telescopeSelection);
        loginDialog.setName(FID_LOGINDIALOG);
        Config cfg = Config.getCfg();

        try {
            while (true) {

                // The dialog is shown again on every pass, so each warning below returns the user
                // to it.
                loginDialog.setAlwaysOnTop(true);
                loginDialog.setVisible(true);
                // Check on cancel
                if (loginDialog.getUserChoice() != JOptionPane.OK_OPTION) {
                    return -1;
                }

                String userName = loginDialog.getStringUserName();
                String password = loginDialog.getPassword();

                AccountInfoInterface
                        info = null;

                // An unknown user gives a null account and ends as a failed login, with the same
                // message as a wrong password.
                Account account = accountService.findAccount(userName);
                if (account != null) {
                    Set<Role> rolesByAccountId = authorisationService.findRolesByAccountId(account.getId());
                    account.setAccountRoles(rolesByAccountId);
                    // The stored password is compared to the entered text with plain
                    // String.equals.
                    if (account.getPasswd().equals(password))
                        info = new AccountInfoOT(account);
                }

                if (info != null) {
                    // Correct credentials on an inactive account only produce a warning and
                    // another prompt.
                    if (!info.getActivated()) {
                        String message = "User '" + info.getUsername() + "' exists but is not active.";
                        LOG.info(message);
                        ErrorMessages.announceWarn(message);
                        continue;
                    }

                    //check that the account has one of the authorised roles
                    if (info.hasRole(OTAppConfig.getAppConfig().getUsdRoleName()) ||
                            info.hasRole(OTAppConfig.getAppConfig().getOperationsRoleName()) ||
                            info.hasRole(OTAppConfig.getAppConfig().getSciOpsRoleName())
                            ) {

                        // OK account has permission to set telescope
                        String telescope = (String) telescopeSelection.getSelectedItem();
                        // A null or blank selection blocks the login even when the credentials and
                        // role are valid.
                        if (telescope == null || telescope.trim().length() == 0) {
                            String message = "Telescope not selected. '";
                            LOG.info(message);
                            ErrorMessages.announceWarn(message);
                            continue;
                        }

                        // The chosen telescope is stored globally before the account is recorded
                        // and the dialog is closed.
                        OTAppConfig.setTelescope(telescope);
                        cfg.setAccount(info);
                        OTAppConfig.getAppConfig().setAccount(info);
                        dbaseMgr.setAccountId(info.getAccountId());
                        loginDialog.dispose();
                        return 0;

                    } else {
                        // Accounts that have none of the three configured roles are refused and
                        // prompted again.
                        String message = "User '" + info.getUsername()
                                + "' exists but it has no privilegies to run the application.";
                        LOG.info(message);
                        ErrorMessages.announceWarn(message);
                        continue;
                    }
                } else {
                    LOG.info("User or password invalid.");
                    ErrorMessages.announceWarn("Username or password invalid");
                }

            }
        } catch (ObjectIOException e) {
            // Only ObjectIOException is handled here; a ServiceException or runtime exception goes
            // up to init, which also exits.
            LOG.error("", e);
            JOptionPane.showMessageDialog(null,
                    new Object[]{
                            "Your username and password could not be verified This is usually because",
                            "the server at ESO cannot be contacted, for some reason.",
                            " ",
                            "Check your connection to ESO and try again.",
                            "If error persists, contact ESO User Support.",
                            " ",
                            "Fatal error during initialisation"},
                    "Fatal Error", JOptionPane.OK_OPTION);

            System.exit(1);
            return -1;
        }
    }

    /**
     * Instantiates the storage manager objects. Returns a storage manager
     * (an AuthenticatingStorageMgr wrapping a ProtectingStorageMgr) that
     * hides the concrete storage manager.
     */
    private static StorageManager createStorageManager(Media device)
            throws ObjectIOException {

        // Chooses the concrete manager by device: PHASE1_DB gives OpcDbaseMgr, PHASE2_DB gives
        // DbaseMgr, and any other device throws IllegalArgumentException.
        StorageManager xmlDbaseMgr = null;

        if (device.equals(Media.PHASE1_DB)) {
            xmlDbaseMgr = new OpcDbaseMgr();
        } else if (device.equals(Media.PHASE2_DB)) {
            xmlDbaseMgr = new DbaseMgr();
        } else {
            throw new IllegalArgumentException("Unknown device: " + device);
        }

        // The concrete manager is wrapped first in a ProtectingStorageMgr, then in an
        // AuthenticatingStorageMgr, and only the outer wrapper is returned.
        return new AuthenticatingStorageMgr(new ProtectingStorageMgr(xmlDbaseMgr));
    }


    /**
     * Launches the application.
     *
     */
    public static void main(String[] args) {

        try {
            // The launcher loads the startup context and then the listed main contexts; any
            // exception is shown and ends the process with status 1.
            new ApplicationLauncher(CLIENT_STARTUP,
                    new String[]{
                            CLIENT_MAIN,
                            CLIENT_RUN_GUI,
                            CLIENT_DB,
                            CLIENT_RUN_GUI_RULES,
                            COMMANDS_MAIN,
                            HIBERNATE_BEANS,
                            SERVICE_BEANS,
                            DAO_BEANS,
                            CLIENT_TRANS,
                            CLIENT_CACHE});
        } catch (Exception e) {
            // display the error and exit OS
            ErrorMessages.announceError(null, "Fatal error: exiting\n", e);
            System.exit(1);
        }
    }

    /**
     * Returns the shared user preferences node for this package.
     */
    public static Preferences getPrefs() {
        return prefs;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public ObDetailView getObDetailView() {
        return obDetailView;
    }

    public void setObDetailView(ObDetailView obDetailView) {
        this.obDetailView = obDetailView;
    }

    public AuthorisationService getAuthorisationService() {
        return authorisationService;
    }

    public void setAuthorisationService(AuthorisationService authorisationService) {
        this.authorisationService = authorisationService;
    }
}
