package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.File;
import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.ServerNotActiveException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.Logger;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.rmi.OHSRMISocketFactory;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.EVMStorageMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.Phase1TargetsViewer;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.BrowserConfig;

/**
 * The application server for P2PP.
 */
public class AppServer extends OHSServer implements AppServerFactory {
    /**
     * Register the object information of the business object classes
     * with the application configuration.
     */
    protected static void initObjInfo() {
        final AppConfig ocfg = AppConfig.getAppConfig();
        // Each Class is looked up once and cached in its static field by the assignment inside the
        // ternary. The first two arrays pair up by position ("Sky Transparency" goes with
        // "SkyTransparency"), so a new column must go at the same index in both.
        ocfg.putObjCfg(new ObjConfig(constraintSetClass != null ? constraintSetClass : (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet")),
                new String[] {"Id","Name","Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance",},
                new String[] {"Id","Name","Airmass", "SkyTransparency","FractionalLunarIllumination","Seeing","MoonAngularDistance",},
                new String[] {"Name","Airmass","FractionalLunarIllumination","Seeing","MoonAngularDistance",}));

        ocfg.putObjCfg(new ObjConfig(targetClass != null ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")),
                new String[] {"Id","Name","Ra","Dec","Equinox","Epoch",},
                new String[] {"Id","Name","RA","Declination","Equinox","Epoch",},
                new String[] {"Name","RA","Declination","Equinox","Epoch",}));

        ocfg.putObjCfg(new ObjConfig(observationBlockClass != null ? observationBlockClass : (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")),
                new String[] {"Id","Name","DbaseId","Status","Target","OD","CS","Acquisition",},
                new String[] {"Id","Name","DbaseId","Status","Target","Od","ConstraintSet","TemplateSignature",},
                new String[] {}));

        ocfg.putObjCfg(new ObjConfig(calibrationBlockClass != null ? calibrationBlockClass : (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")),
                new String[] {"Id","Name","DbaseId","Status","OD",},
                new String[] {"Id","Name","DbaseId","Status","Od",},
                new String[] {}));

        ocfg.putObjCfg(new ObjConfig(observationDescriptionClass != null ? observationDescriptionClass : (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription")),
                new String[] {"Id","Name","Instrument",},
                new String[] {"Id","Name","Instrument",},
                new String[] {"Name",}));

        ocfg.putObjCfg(new ObjConfig(observingRunClass != null ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")),
                new String[] {"Id","Period","Title",},
                new String[] {"Id","Period","Title",},
                new String[] {}));
    }

    /**
     * @param className the name of the class to be returned.
     * @return     the <code>Class</code> object for the class with the
     *                   specified name.
     * @exception NoClassDefFoundError   if the class cannot be located.
     */
    static Class classForName(String className) {
        Class rc = null;
        try {
            rc = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so callers need no throws
            // clause. A class missing from the classpath aborts initObjInfo.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return rc;
    }

    static Class constraintSetClass;

    static Class targetClass;

    static Class observationBlockClass;

    static Class calibrationBlockClass;

    static Class observationDescriptionClass;

    static Class observingRunClass;

    /**
     *  Create an instance of an AppServer with the given name, port and logger.
     *  The name is a user defined name used when binding the object in the RMI registry, 
     *  port is the application server port number.
     * 
     * @param name The name of the server.
     * @param port The application server port number to use.
     * @param logger The logger object to use.
     * @exception RemoteException
     */
    public AppServer(String name, int port, Logger logger) throws RemoteException,
    IOException, AlreadyBoundException, Exception {
        super(name, port, logger);

        try {
            log("Initializing business objects");
            Target.initialiseBusinessObjects();

            log("Loading instruments");
            // The database-backed instrument list factory is installed only outside single IP mode
            // and with automatic IP download on. It must be set before setupInstrumentList below
            // uses it. main has already exited if the cache folder is empty in this mode.
            if( !AppConfig.getAppConfig().isIPVersioningSingleIPMode() && 
                AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {
                
                String ipCache = AppConfig.getAppConfig().getIPVersionIPCache();
                InstrumentList.setInstrumentListFactory(new DBInstrumentListFactory(ipCache, AppConfig.getAppConfig().getDbUserName(), AppConfig.getAppConfig().getDbPassword()));
            }
            InstrumentList.setupInstrumentList(); 
            
            log("Binding UpdateMsgAppServer objects in registry");

            // Bind as P2PP
            final String p2ppName = "P2PP";
            // Naming.bind throws AlreadyBoundException if the name is already registered. Each of
            // the two names gets its own UpdateMsgAppServer instance.
            Naming.bind(computeURL(p2ppName, port), new UpdateMsgAppServer());

            // Bind as P2PP-1
            final String p2pp1Name = "P2PP-1";
            Naming.bind(computeURL(p2pp1Name, port), new UpdateMsgAppServer());

            // List the bound names
            String[] boundNames = Naming.list(getURL());
            for (int nn = 0; nn < boundNames.length; nn++) {
                log("Bound: " + boundNames[nn]);
            }
        }
        catch (Exception e) {
            // The exception is rethrown after logging, so a failed start reaches main's handler,
            // which exits with status 1.
            log("Constructor", e);
            throw e;
        }

        log("Initialization complete");
    }

    /**
     * Return an instance of a StorageManager.
     * @exception RemoteException On server side error.
     * @return The storage manager.
     */
    public RmiManagerInterface getStorageManager() throws RemoteException,
    ObjectIOException {
        // createStorageManager accepts only PHASE1_DB and PHASE2_DB; any other media throws
        // IllegalArgumentException.
        return getStorageManager(Media.DBASE);
    }

    /**
     * Return an instance of a StorageManager that connects to the
     * specified <code>Media.</code>
     *
     * @param media The media to connect to.
     * @exception RemoteException If there is a server side error.
     * @return The storage manager.
     */
    public RmiManagerInterface getStorageManager(Media media)
    throws RemoteException, ObjectIOException {
        return wrapStorageManager(createStorageManager(media));
    }

    /**
     * Wrap a storage manager using RMI wrappers etc.
     *
     * @param storageMgr The store manager to wrap.
     */
    public RmiManagerInterface wrapStorageManager(StorageManager storageMgr) throws RemoteException {
        try {
            // getClientHost throws ServerNotActiveException when not called on an RMI client
            // thread. That case is only printed, and the manager is still wrapped.
            System.out.println("AppServer: new instance for: " + getClientHost());
        }
        catch (ServerNotActiveException e) {
            e.printStackTrace();
        }
        // The order of wrapping is fixed: ProtectingStorageMgr sits directly on the raw manager,
        // logging goes around it, and the RMI wrapper is outermost.
        return new RmiStorageManager(new LoggingStorageManager(getLogger(), 
                new ProtectingStorageMgr(storageMgr)));
    }

    /**
     * Create the storage manager object.
     *
     * @param media The media to use.
     * @exception ObjectIOException If the storage manager cannot be created.
     */
    protected StorageManager createStorageManager(Media media) throws ObjectIOException {
        if (Media.PHASE1_DB.equals(media)) {
            return new OpcDbaseMgr();
        }
        else if (Media.PHASE2_DB.equals(media)) {

            // The version check flag and the check-in periods are read from the configuration each
            // time a phase 2 manager is created.
            boolean enforceIPVersionCheck = AppConfig.getAppConfig().getBoolean("IPVERSIONING.CHECKIN.IPVERSIONCHECK");

            DbaseMgr dbMgr = new DbaseMgr();
            dbMgr.setEnforceIPVersionCheck( enforceIPVersionCheck );
            dbMgr.setAcceptablePeriods( getAcceptableCheckInPeriods() );
            // The phase 2 manager is always paired with a new phase 1 manager.
            return new EVMStorageMgr(dbMgr,
                    new OpcDbaseMgr());
        }

        // Unsupported media gets an unchecked exception, not ObjectIOException.
        throw new IllegalArgumentException("Unsupported device: "+media);
    }

    /**
     * @return An array of acceptable checkin periods read from the config file.
     */
    private int[] getAcceptableCheckInPeriods() {

        // Parses a list of periods separated by space, comma or semicolon. For example, "91,92;
        // abc 0 93" gives {91, 92, 93}. Unparsable, zero and negative entries are dropped, while
        // order and duplicates are kept. A missing or empty key gives an empty array.
        final String periodsStr = AppConfig.getAppConfig().getValue("APPSERVER.CHECKIN.PERIODS");
        
        Vector periodsVec = new Vector();
        if( periodsStr != null && periodsStr.length() > 0 ) {
            
            StringTokenizer st = new StringTokenizer(periodsStr, " ,;");
            while( st.hasMoreTokens() ) {
                String tstr = st.nextToken();
                int val = -1;
                try {
                     val = Integer.parseInt(tstr);
                }
                catch( NumberFormatException ex) {
                    // Unparsable entries are skipped
                }
                
                if( val > 0 ) {
                    periodsVec.addElement( new Integer(val) );
                }
            }
        }

        int[] intVec = new int[ periodsVec.size() ];
        for( int i = 0; i < intVec.length; i++ ) {
            
            intVec[i] = ((Integer)periodsVec.elementAt(i)).intValue();
        }
        
        return intVec;
    }

    /**
     * Get a remote engine for metadata queries on the phase 1 database.
     *
     * @exception SQLException If there is an error connecting to the database.
     * @exception RemoteException If there is an error on the server side.
     */
    public DbbRemoteEngine getPhase1Engine()
    throws SQLException, RemoteException {
        return new DbbRemoteEngineImpl(Phase1TargetsViewer.getDbbSqlEngine(),
                getLogger(), getClientHostName());
    }

    /**
     * Get a remote engine for metadata queries on the phase 2 database.
     *
     * @exception SQLException If there is an error connecting to the database.
     * @exception RemoteException If there is an error on the server side.
     */
    public DbbRemoteEngine getPhase2Engine()
    throws SQLException, RemoteException {
        return new DbbRemoteEngineImpl(BrowserConfig.getEngine(), getLogger(), getClientHostName());
    }

    public void start(String p1) {
    }

    /**
     * Start the app server.
     *
     * @param args Not used.
     */
    public static void main(String[] args) {
        Logger logger = null;

        try {
            final String defaultCf = "config";

            // Create application configuration and read in default param file.
            AppConfig.setAppConfig(new AppConfig());
            // The configuration singleton must exist before readCfgs, setupSubsystems and
            // initObjInfo, which all read it.
            AppConfig.getAppConfig().setStandardOHSKeys(defaultCf);

            readCfgs();
            setupSubsystems();

            // Extract the object information and embed into a singleton.
            initObjInfo();

            final AppConfig ocfg = AppConfig.getAppConfig();

            // if possible then get the app server parameters
            final String logfile      = ocfg.getAppServerLog();
            final String serviceName  = ocfg.getAppServerName();

            OHSApplication.setShortName(serviceName);

            final String portNum         = ocfg.getAppServerPort();
            final String anonymPortNum   = ocfg.getAppServerDataPort();

            logger = new Logger(logfile);
            logger.log("");
            logger.log("----------------------------------------");
            logger.log("AppServer.main() started");


            logger.log("Checking configuration options");
            
            // Single IP mode and automatic IP download are mutually exclusive. Automatic download
            // needs a non-empty cache folder. The constructor relies on both rules when it builds
            // the instrument list factory.
            if( !AppConfig.getAppConfig().isIPVersioningSingleIPMode() ) {
                if( AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {
                    final String ipCacheFolder = AppConfig.getAppConfig().getIPVersionIPCache();
                    if( ipCacheFolder == null || ipCacheFolder.length() == 0 ) {
                        logger.log("FATAL: Configuration Error: Automatic IP download is enabled, but an IP Cache directory was not configured: exiting");
                        logger.log("Automatic IP Download Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
                        logger.log("IP Cache Directory Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
                        System.exit(1);
                    }
                }
            }
            else {
                if( AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {
                    logger.log("FATAL: Configuration Error: Single IP Mode can not be enabled along with automatic IP download. Exiting.");
                    logger.log("Single IP Mode Keyword: INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
                    logger.log("Automatic IP Download Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
                    System.exit(1);
                }
            }
            
            
            // Empty name, port or data port values are fatal, and the process exits with status 1.
            if (serviceName.length() == 0) {
                logger.log("FATAL: APPSERVER.NAME not found: exiting");
                System.exit(1);
            }

            if (portNum.length() == 0) {
                logger.log("FATAL: APPSERVER.PORT not found: exiting");
                System.exit(1);
            }

            if (anonymPortNum.length() == 0) {
                logger.log("FATAL: APPSERVER.DATAPORT not found: exiting");
                System.exit(1);
            }

            // Otherwise good to go
            Integer pnum = new Integer(portNum);
            Integer apnum = new Integer(anonymPortNum);

            // setSocketFactory may be called only once per JVM. It runs before the AppServer and
            // its bound objects are created so that their exports use the data port.
            RMISocketFactory.setSocketFactory(new OHSRMISocketFactory(apnum.intValue()));
            logger.log("Created socket factory: anonymPortn="+apnum);

            logger.log("Creating AppServer object");
            // main returns after construction; the process keeps running while the remote objects
            // stay exported.
            AppServer app = new AppServer(serviceName, pnum.intValue(), logger);
        }
        catch (Exception e) {
            System.out.println();
            System.out.println("AppServer: "+e.getMessage());
            System.out.println();

            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Read in configurations from the config files
     *    @throws IOException
     */
    protected static void readCfgs() throws IOException {
        final AppConfig acfg = AppConfig.getAppConfig();

        // List the *.cf files in the config directory
        final ExtFileList xfl = new ExtFileList(acfg.getConfigDir(), ".cf");

        // Read p2pp-db.cf specifically
        if (xfl.exists("p2pp-db.cf")) {
            // p2pp-db.cf and server.cf are used only if they appear in the config directory
            // listing.
            acfg.setupDbDirectConfig("", xfl.getFileHandle("p2pp-db.cf"));
        }

        if (xfl.exists("server.cf")) {
            final File f = xfl.getFileHandle("server.cf");
            try {
                acfg.addParamfile(f.getAbsolutePath());
            }
            catch (NotASCIIException e) {
                // NotASCIIException is rethrown as IOException with the same message, so readCfgs
                // declares only IOException.
                throw new IOException(e.getMessage());
            }
        }

        System.getProperty("user.dir");
        final File f = xfl.getFileHandle("site.cf");

        // site.cf is read after server.cf so that its values take precedence.
        if (f != null && f.exists() && f.canRead()) {
            // Add site config file of this machine ( this has precedence)
            try {
                acfg.addParamfile(f.getAbsolutePath());
            }
            catch (NotASCIIException e) {
                throw new IOException(e.getMessage());
            }
        }

        // The per-user .p2pp.cf in the home directory is read only when not starting as an app
        // server, and it is tagged USER.OVERRIDE.
        if (!acfg.getStartAppServer()) {
            // Read in user specific config file
            File userCfgFile = new File(acfg.getHomeDir() + File.separator + ".p2pp.cf");
            if (userCfgFile.exists() && userCfgFile.canRead()) {
                try {
                    acfg.addParamfile(userCfgFile.getAbsolutePath(),
                            "USER.OVERRIDE");
                }
                catch (NotASCIIException e) {
                    throw new IOException(e.getMessage());
                }
            }
        }
        
        // ccs.cf is checked directly by path rather than through the .cf listing.
        final File ccsCfg = new File( acfg.getConfigDir() + File.separator + "ccs.cf" );

        if( ccsCfg.exists() ) {
            
            try {
                acfg.addParamfile(ccsCfg.getAbsolutePath());
            }
            catch (NotASCIIException e ) {
                throw new IOException(e.getMessage());
            }
        }
        
        // Disable the CCS connection only when explicitly unwanted
        if( acfg.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted")) ) {
            acfg.setValue("CCS.CONNECTION.ENABLED", false);
        }
    }

    /**
     * Setup subsystems.
     *    @throws IOException
     */
    protected static void setupSubsystems() throws IOException {
        // Must run before initObjInfo and before any storage manager is created.
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
    }
}
