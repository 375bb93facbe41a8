/*
 * Starts and serves the RMI application server: main loads configuration files into the shared
 * AppConfig singleton, installs the persistence config and object factory, registers field
 * descriptions for six domain classes, checks the IP-versioning and name/port settings, installs a
 * socket factory, and then constructs the server. The constructor initialises business objects,
 * sets up the instrument list (optionally backed by a download cache) and binds two
 * UpdateMsgAppServer objects. Remote clients then ask for storage managers, which are built per
 * Media and wrapped in protecting, logging and RMI layers, or for Phase 1 or Phase 2 database
 * engines. The static setup steps must run before the constructor, because it reads the values
 * they load into AppConfig.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.File;
import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.sql.SQLException;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.cliserv.OHSRMISocketFactory;
import org.renvivel.ohs.cliserv.OHSServer;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.EVMStorageMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Phase1TargetsViewer;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.BrowserConfig;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.Logger;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.ObjConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * An AppServer
 * Factory, which instantiates a DbaseMgr as RmiManagerInterface.
 */
public class AppServer extends OHSServer implements AppServerFactory
{

	
	/**
	 * Constuct a new AppServer registered under
	 * <code>name</code>
	 * on port <code>port</code>.
	 * @param name name with which this server is registered
	 * @param port port on which this server is listening
	 * @param logger this
	 * @exception Exception sigh
	 */
	public AppServer(String name, int port, Logger logger) throws RemoteException, IOException, AlreadyBoundException, Exception
	{
		super(name, port, logger);
		
		try
		   {
		   log("Initializing business objects");
		   P2PP.initialiseBusinessObjects();
		
		   // If autodownload of IP's is enabled, then install a DBInstrumentListFactory which 
		   // will actually do the pulling of IPs to a local cache.
           // NOTE:
		   // This must be done AFTER DFSManager is initialized.
           log("Loading instruments");
           // The download factory is only installed in multi-IP mode. main has already exited if
           // single-IP mode and autodownload are both on, or if autodownload is on with no cache
           // folder.
           if ( (AppConfig.getAppConfig().isIPVersioningSingleIPMode() == false) )  {  
        	   if (AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
        		   // The null or empty check for this value is in main, which exits before
        		   // construction when it fails, so here the folder is assumed to be set.
        		   String cacheDir = AppConfig.getAppConfig().getIPVersionIPCache(); // required, no null-check here

               // Installed before setupInstrumentList so that the setup below uses this factory;
               // when autodownload is off, whatever factory InstrumentList already holds is used.
               InstrumentList.setInstrumentListFactory(new DBInstrumentListFactory(cacheDir,
                                                                       AppConfig.getAppConfig().getDbUserName(),
                                                                       AppConfig.getAppConfig().getDbPassword()
                                                                       ));
        		   }
           	}           
		   InstrumentList.setupInstrumentList();
		   
		   log("Binding UpdateMsgAppServer objects in registry");
		   UpdateMsgAppServer height = null;
		   // Two UpdateMsgAppServer instances are bound under P2PP and P2PP-1 on the same port.
		   // Naming.bind throws AlreadyBoundException if either name is taken, and the catch logs
		   // that and rethrows it.
		   Naming.bind(computeURL("P2PP", port), new UpdateMsgAppServer());
		   Naming.bind(computeURL("P2PP-1", port), new UpdateMsgAppServer());
		   // Lists every name in the registry at this server's URL, so the log shows all bindings
		   // and not only the two just made.
		   String[] tmp = Naming.list(getURL());
		   for (int i = 0; i < tmp.length; i++)
				{
				log("Bound: " + tmp[i]);
				}
		   }
		   catch (Exception ex)
		   {
		   // Rethrowing lets main's catch print the error and exit with status 1, so the server
		   // never keeps running half initialised.
		   log("Constructor", ex);
		   throw ex;
		   }
		   
		   log("Initialization complete");
	}
	
	/**
	* Returns RmiManagerInterface-wrapped storage manager
	* for default (OPC/TEST) database. Typically OpcDbaseMgr.
	* To access other database, you need to specify
	* the desired database type, via getStorageManager(Media).
	* <p>Returned obect implements local & remote interfaces at once
	* @see org.renvivel.ohs.persistence.Media
	*/
	public RmiManagerInterface getStorageManager() throws RemoteException, ObjectIOException {
		// Delegates with Media.DBASE. createStorageManager only handles values equal to PHASE1_DB
		// or PHASE2_DB and throws IllegalArgumentException for any other.
		return getStorageManager( Media.DBASE );
	}

	/**
	* Returns RmiManagerInterface-wrapped StorageManager of the
	* requested device (m). Devices implement local interface
	* @see org.renvivel.ohs.persistence.StorageManager
	* @see org.renvivel.ohs.persistence.Media
	*/
	public RmiManagerInterface getStorageManager(Media m) throws RemoteException, ObjectIOException {
		// Every call builds a new local manager and a new wrapper, so nothing is shared between
		// clients.
		return wrapStorageManager( createStorageManager(m) );
	}
	
	/**
	* Return an RMI-enabled storage manager. This is used by subclasses that
	* add additional functionality to the vanilla storage manager
	*
	*  @param mgr Handle to local-only storage manager
	*  @return RMI-enabled storage manager
	*/
	public RmiManagerInterface wrapStorageManager(StorageManager mgr)  throws RemoteException  {
		try {
			// getClientHost only succeeds while an RMI call is being served; a local call throws
			// ServerNotActiveException, which is printed, and the wrapping still goes ahead.
			System.out.println( "AppServer: new instance for: " + RemoteServer.getClientHost() );
		} catch (ServerNotActiveException e) {
			e.printStackTrace();
		}
		// Layers from the inside out: the raw manager, then ProtectingStorageMgr, then
		// LoggingStorageManager with the server logger, then RmiStorageManager, which is what the
		// caller receives.
		return new RmiStorageManager( new LoggingStorageManager(getLogger(), new ProtectingStorageMgr(mgr)) );
	}

	/**
	* Creates & returns local storage manager for passed device.
	* @see org.renvivel.ohs.persistence.Media
	*/
	protected StorageManager createStorageManager(Media target) throws ObjectIOException {
		if( Media.PHASE1_DB.equals(target) )
			return new OpcDbaseMgr();
		
		if( Media.PHASE2_DB.equals(target) ) {
			// IP versioning check is an attribute on the DbaseMgr, which can be safely
			// changed server-side, as opposed to changing it on a method call.
			boolean enforceCheck = AppConfig.getAppConfig().getBoolean("IPVERSIONING.CHECKIN.IPVERSIONCHECK");
			
			DbaseMgr dbsm = new DbaseMgr();
			dbsm.setEnforceIPVersionCheck(enforceCheck);
			// The Phase 2 DbaseMgr is paired with its own new OpcDbaseMgr, so a PHASE2_DB client
			// gets both databases in one manager.
			return new EVMStorageMgr(dbsm, new OpcDbaseMgr());
		}

		// equals is called on the constants, so a null target reaches this line without a
		// NullPointerException and produces "Unsupported device: null".
		throw new IllegalArgumentException("Unsupported device: " + target);
	}

	/**
	* Returns an RmiEngine referencing the AppServer's database.
	*/
	public DbbRemoteEngine getPhase1Engine() throws SQLException, RemoteException  {
		// Each call creates a new engine around the Phase 1 SQL engine, tagged with the server
		// logger and the calling client's host name.
		return new DbbRemoteEngineImpl( Phase1TargetsViewer.getDbbSqlEngine(), getLogger(), getClientHostName() );
		}
	public DbbRemoteEngine getPhase2Engine() throws SQLException, RemoteException  {
		// Same as getPhase1Engine, but it wraps the engine from BrowserConfig.
		return new DbbRemoteEngineImpl( BrowserConfig.getEngine(), getLogger(), getClientHostName() );
		}

	/**
	* Hook for starting auxiliary servers; does nothing.
	*/
	public void start(String logDir) {
	}

	/**
	 * Start the server.
	 * @param args unused
	 */
	public static void main(String[] args)
	{
		Logger logger = null;
		AppServer app = null;

		try
		{
			// Set up the configuration information.
			AppConfig.setAppConfig(new AppConfig());
			// Order matters here: the standard keys and the .cf files must be loaded before
			// setupSubsystems and before any of the getters below read configuration.
			AppConfig.getAppConfig().setStandardOHSKeys("config");
			readCfgs();

			// Set up the various subsystems with runtime specific params.
			setupSubsystems();			
			
			// Set up info about objects we need names for to do updates etc
			initObjInfo();
			
			AppConfig config = AppConfig.getAppConfig();
			String logFname = config.getAppServerLog();
			String name = config.getAppServerName();
			String port = config.getAppServerPort();
			String anonymPort = config.getAppServerDataPort();

			// Create the logger.
			logger = new Logger(logFname);
			logger.log("");
			logger.log("----------------------------------------");
			logger.log("AppServer.main() started");

			logger.log("Checking configuration options");
			
			// Rejects two inconsistent IP-versioning setups before any server object exists:
			// multi-IP mode with autodownload but no cache folder, and single-IP mode with
			// autodownload.
			if ( (AppConfig.getAppConfig().isIPVersioningSingleIPMode() == false) ) {
				
				if (AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
					String cacheDir = AppConfig.getAppConfig().getIPVersionIPCache();
					if( (cacheDir == null) || (cacheDir.length() == 0)) {
						logger.log("FATAL: Configuration Error: Automatic IP download is enabled, but an IP Cache directory was not configured: exiting");
						logger.log("Automatic IP Download Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
						logger.log("IP Cache Directory Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
						System.exit(1);
					}
				}
			} else {
				if (AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
					logger.log("FATAL: Configuration Error: Single IP Mode can not be enabled along with automatic IP download. Exiting.");
					logger.log("Single IP Mode Keyword: INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");	
					logger.log("Automatic IP Download Keyword: INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
					System.exit(1);
				}
			}
			
			// An empty string means the key is missing, and each missing setting exits with status
			// 1. A null value would throw from length(), reach the catch below, and also exit with
			// status 1.
			if (name.length() == 0)
				{
				logger.log("FATAL: APPSERVER.NAME not found: exiting");
				System.exit(1);
				}

			if (port.length() == 0)
				{
				logger.log("FATAL: APPSERVER.PORT not found: exiting");
				System.exit(1);
				}

			if (anonymPort.length() == 0)
				{
				logger.log("FATAL: APPSERVER.DATAPORT not found: exiting");
				System.exit(1);
				}


			// Now create the work space
			int portNo = (new Integer(port)).intValue();
			// new Integer throws NumberFormatException for text that is not a number, e.g. "80a",
			// and the catch turns that into exit status 1.
			int anonymPortNo = (new Integer(anonymPort)).intValue();
			// Must be set before the AppServer constructor exports anything for the factory to
			// apply. RMISocketFactory.setSocketFactory can only be set once per JVM.
			RMISocketFactory.setSocketFactory(new OHSRMISocketFactory(anonymPortNo));
			logger.log("Created socket factory: anonymPortn=" + anonymPortNo);
			logger.log("Creating AppServer object");
			app = new AppServer(name, portNo, logger);
		} catch (Exception e) {
			System.out.println();
			System.out.println("AppServer: " + e.getMessage());
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Retrieve configurations. From the site.cf file, from the user.cf file
	 * in the home directory, etc.
	 */
	protected static void readCfgs() throws IOException
		{
		AppConfig config = AppConfig.getAppConfig();

		// List of cf files in the config directory.
		ExtFileList elist = new ExtFileList(config.getConfigDir(), ".cf");

		// Load the database access information, and set up a direct configuration
		if (elist.exists("p2pp-db.cf"))
			{
			File dbFile = elist.getFileHandle("p2pp-db.cf");
			// The database access file goes to setupDbDirectConfig rather than addParamfile, and
			// is skipped if it is absent.
			config.setupDbDirectConfig("", dbFile);
			}
		
		// Parameter files are added in this order: server.cf, site.cf, the user's .p2pp.cf, then
		// ccs.cf.
		if (elist.exists("server.cf"))
			{
			File fname = elist.getFileHandle("server.cf");
			try	{
				config.addParamfile(fname.getAbsolutePath());
				}
			catch (NotASCIIException ex)
				{
				// NotASCIIException is turned into an IOException so that callers only see the
				// declared checked exception.
				throw new IOException(ex.getMessage());
				}
			}

		// Now read the site cf file.
		String siteDefaultDir = System.getProperty("user.dir");
		File sParamFile = elist.getFileHandle("site.cf");
		// site.cf is also checked for readability, so an unreadable file is skipped silently
		// instead of failing the load.
		if ( (sParamFile != null) && (sParamFile.exists()) && (sParamFile.canRead()) )
			{
			try	{
				config.addParamfile(sParamFile.getAbsolutePath());
				}
			catch (NotASCIIException ex)
				{
				throw new IOException(ex.getMessage());
				}
			}

		// If we're not starting up the application server, look for the
		// override file in the user's home dir.
		//
		if (!config.getStartAppServer())
			{
			// See if there is a user overrides file, .p2pp.cf in Home directory.
			File userOverrides = new File(config.getHomeDir() + File.separator + ".p2pp.cf");
			// Only consulted when the config says the app server is not being started, and added
			// under the USER.OVERRIDE key.
			if ( (userOverrides.exists()) && (userOverrides.canRead()) )
				{
				try	{
					config.addParamfile(userOverrides.getAbsolutePath(), "USER.OVERRIDE");
					}
				catch (NotASCIIException ex)
					{
					throw new IOException(ex.getMessage());
					}
				}
			}
			
		// The CCS settings must be available in AppConfig.
		File ccsSettings = new File(config.getConfigDir() + File.separator + "ccs.cf");
		if (ccsSettings.exists())
			{
			try	{
				config.addParamfile(ccsSettings.getAbsolutePath());
				}
			catch (NotASCIIException ex)
				{
				throw new IOException(ex.getMessage());
				}
			}
		
		// The system property ccs.wanted=false turns off the CCS connection even when the config
		// enables it; any other value, or no property, leaves it as configured.
		if ( (config.getCCSEnabled()) && 
			 ("false".equals(System.getProperty("ccs.wanted"))) )
			{
			config.setValue("CCS.CONNECTION.ENABLED", false);
			}
		
		} // End of readCfgs


	/**
	 * Set up the various parts of the EVM subsystems.
	 */
	protected static void setupSubsystems() throws IOException
		{
		ObjectFactory objectFactory = null;

		// Set up the various subsystems. Phase 2 version.
		Config.setCfg(new MyPersistCfg());

		objectFactory = new ObjectFactory();
		// The new factory is installed process-wide through the static setter.
		ObjectFactory.setFactory(objectFactory);
		}

		
		/**
		 * Set up the information describing the various types of object, that is, the names
		 * of the fields and so on.
		 */
		protected static void initObjInfo()
		{
			// Each ObjConfig pairs a class with display labels, the matching property names in the
			// same order, and a third list. For example, the label at index 3, "Sky Transparency",
			// maps to SkyTransparency.
			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				constraintSetClass == null ? constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet") : constraintSetClass,
				new String[] { "Id", "Name", "Airmass", "Sky Transparency", 
							   "Lunar Illumination", "Seeing", "Moon Distance" },
				new String[] { "Id", "Name", "Airmass", "SkyTransparency", 
				               "FractionalLunarIllumination", "Seeing", "MoonAngularDistance" },
				new String[] { "Name", "Airmass", "FractionalLunarIllumination",
				               "Seeing", "MoonAngularDistance"}));

			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				targetClass == null ? targetClass = classForName("org.renvivel.ohs.dfs.Target") : targetClass,
				new String[] { "Id", "Name", "Ra", "Dec", "Equinox", "Epoch" },
				new String[] { "Id", "Name", "RA", "Declination", "Equinox", "Epoch" },
				new String[] { "Name", "RA", "Declination", "Equinox", "Epoch" }));
				
			// The third list is empty here and for CalibrationBlock and ObservingRun.
			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				observationBlockClass == null ? observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock") : observationBlockClass,
				new String[] { "Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition" },
				new String[] { "Id", "Name", "DbaseId", "Status", "Target", "Od", "ConstraintSet", "TemplateSignature" },
				new String[] { } ));

			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				calibrationBlockClass == null ? calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock") : calibrationBlockClass,
				new String[] { "Id", "Name", "DbaseId", "Status", "OD" },
				new String[] { "Id", "Name", "DbaseId", "Status", "Od" },
				new String[] { } ));

			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				observationDescriptionClass == null ? observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription") : observationDescriptionClass,
				new String[] { "Id", "Name", "Instrument" },
				new String[] { "Id", "Name", "Instrument" },
				new String[] { "Name" }));

			AppConfig.getAppConfig().putObjCfg(new ObjConfig(
				observingRunClass == null ? observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun") : observingRunClass,
				new String[] { "Id", "Period", "Title" },
				new String[] { "Id", "Period", "Title" },
				new String[] { }));

		}

	/**
	 * Class.forName-equivalent, with different checked method handling
	 */
	static Class classForName(String clClass) {
		// Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so
		// initObjInfo can call this inside expressions without try blocks.
		try {
			return Class.forName(clClass);
		}
		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	
	/**
	 * Lazily filled Class caches for initObjInfo, each null until its first lookup; later calls
	 * reuse the cached object.
	 */
	static Class constraintSetClass;
	static Class targetClass;
	static Class observationBlockClass;
	static Class calibrationBlockClass;
	static Class observationDescriptionClass;
	static Class observingRunClass;
}
