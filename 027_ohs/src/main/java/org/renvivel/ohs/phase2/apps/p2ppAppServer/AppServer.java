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

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.Logger;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.rmi.OHSRMISocketFactory;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.EVMStorageMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseMgr;

/**
 * The application server for P2PP
 *
*/
public class AppServer extends OHSServer implements AppServerFactory
{

	/**
	 * Startup order matters: business objects first, then the instrument list, then the registry
	 * bindings. Any failure is logged and rethrown, so a half-initialised server is never reported
	 * as complete.
	 */
	public AppServer(final String name, final int port, Logger logger)
		throws RemoteException, IOException, AlreadyBoundException, Exception
	{
		super(name, port, logger);
		startUp();

		try
		{
			log("Initializing business objects");

			File objClassFile = new File(AppConfig.getAppConfig().getConfigDir(), "objClass.dat");
			Target.initialiseBusinessObjects(objClassFile);

			log("Loading instruments");

			boolean mode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
			String instDir = AppConfig.getAppConfig().getInstrumDir();
			String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();

			// The database-backed factory is installed only outside single IP mode with automatic
			// download enabled. It must be set before setupInstrumentList so that the setup uses
			// it.
			if (!mode && AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled())
			{
				InstrumentList.setInstrumentListFactory(new DBInstrumentListFactory(mode, instDir, ipCacheDir, AppConfig.getAppConfig().getDbUserName(), AppConfig.getAppConfig().getDbPassword()));
			}

			InstrumentList.setupInstrumentList(mode, instDir, ipCacheDir);

			log("Binding UpdateMsgAppServer objects in registry");
			String url = null; 
			url = computeURL("P2PP", port);
			// Naming.bind fails with AlreadyBoundException if "P2PP" or "P2PP-1" is already bound
			// on this registry, which aborts construction.
			Naming.bind(url, new UpdateMsgAppServer());

			url = computeURL("P2PP-1", port);
			Naming.bind(url, new UpdateMsgAppServer());

			// Lists every name in the registry, not only the two just bound, so the log shows what
			// clients can look up.
			String[] l = Naming.list(getURL());
			
			for (int i = 0; i < l.length; i++) {
				log("Bound: " + l[i]);
			}
		}
		catch(Exception e)
		{
			log("Constructor", e);
			throw e;
		}

		log("Initialization complete");
	}



	// ***** Implementation by AppServerFactory interface **** //

	/**
	 * Gets a RmiManagerInterface for object persistence. The default store
	 * is the configuration database (Media.DBASE).
	 */
	@Override
	public RmiManagerInterface getStorageManager()
		throws RemoteException, ObjectIOException
	{
		return getStorageManager(Media.DBASE);
	}

	/**
	 * Gets a RmiManagerInterface for object persistence. The store is selected by
	 * the given media.
	 */
	@Override
	public RmiManagerInterface getStorageManager(Media device)
		throws RemoteException, ObjectIOException
	{
		return wrapStorageManager(createStorageManager(device));
	}

	/**
	 * This method wraps a StorageManager with additional layers,
	 * required to deploy it in RMI.
	 */
	public RmiManagerInterface wrapStorageManager(StorageManager stMgr)
		throws RemoteException
	{
		// getClientHost throws ServerNotActiveException when not called on an RMI call thread.
		// Then only the trace is printed and the wrapper is still created.
		try
		{
			System.out.println("AppServer: new instance for: " + getClientHost());
		}
		catch(ServerNotActiveException e)
		{
			e.printStackTrace();
		}

		//create the instance
		return new RmiStorageManager(
			new LoggingStorageManager(
			getLogger(), new ProtectingStorageMgr(stMgr)));
	}

	protected StorageManager createStorageManager(Media device)
		throws ObjectIOException
	{
		// Only PHASE1_DB and PHASE2_DB are accepted; any other media ends in
		// IllegalArgumentException below. PHASE2_DB pairs a DbaseMgr with an OpcDbaseMgr.
		if(Media.PHASE1_DB.equals(device))
		{
			return new OpcDbaseMgr();
		}

		// Generate a new object.
		if(Media.PHASE2_DB.equals(device))
		{
			// Check if checkin version check should be active.
			boolean checkIPVersion = AppConfig.getAppConfig().getBoolean(
				"IPVERSIONING.CHECKIN.IPVERSIONCHECK");

			// Prepare the database manager
			DbaseMgr dbm = new DbaseMgr();
			dbm.setEnforceIPVersionCheck(checkIPVersion);
			dbm.setAcceptablePeriods(getAcceptableCheckInPeriods());

			return new EVMStorageMgr(dbm,
				new OpcDbaseMgr()
				);

		}

		throw new IllegalArgumentException("Unsupported device: " + device);
	}

	/**
	 * Parses APPSERVER.CHECKIN.PERIODS, split on spaces, commas or semicolons. Non-numeric and
	 * non-positive tokens are dropped, and duplicates and order are kept, e.g. "93, 94;x -1 93"
	 * gives {93, 94, 93}. A missing or empty key gives an empty array.
	 */
	private int[] getAcceptableCheckInPeriods()
	{
		String list = AppConfig.getAppConfig().getValue("APPSERVER.CHECKIN.PERIODS");

		Vector<Integer> set = new Vector<Integer>();

		if(list != null && list.length() > 0)
		{
			String vs;
			int v;
			String delim = " ,;";
			StringTokenizer st = new StringTokenizer(list, delim);

			while(st.hasMoreTokens())
			{
				vs = st.nextToken();
				v = -1;

				try
				{
					v = Integer.parseInt(vs);
				}
				catch(NumberFormatException e)
				{
					v = -1;
				}

				if(v > 0)
				{
					set.addElement(new Integer(v));
				}
			}
		}

		// Now that we're done with the set, we need to turn it
		// into an array.

		int[] rc = new int[set.size()];

		for(int i=0; i<rc.length; i++)
		{
			rc[i] = set.elementAt(i).intValue();
		}

		return rc;
	}

	@Override
	public DbbRemoteEngine getPhase1Engine() 
		throws SQLException, RemoteException
	{
		// Here we tell the newly created engine to use the logger.
		return new DbbRemoteEngineImpl(
			Phase1BrowserConfig.getDbbSqlEngine(),
			getLogger(),
			getClientHostName());
	}

	@Override
	public DbbRemoteEngine getPhase2Engine() 
		throws SQLException, RemoteException
	{
		// Here we tell the newly created engine to use the logger.
		return new DbbRemoteEngineImpl(
			BrowserConfig.getEngine(), getLogger(), getClientHostName());
	}

	public void start(final String RmiUrl) {}

	//The main method of AppServer
	public static void main(final String[] args)
	{
		AppServer appserver = null;

		try
		{
			//read configurations
			AppConfig.setAppConfig(new AppConfig());
			AppConfig.getAppConfig().setStandardOHSKeys( "config");
			readCfgs();

			//Setup sub-systems
			setupSubsystems();

			//setup config of BOCfg
			initObjInfo();

			// Make sure that the MyPersistCfg uses the
			// P2PP APPServer account.
			AccountInfo info = new AccountInfo();
			info.setUsername("0");
			info.setOperations(true);
			info.setEngineering(false);
			Config.getCfg().setAccount(info);

			//start the application
			AppConfig conf = AppConfig.getAppConfig();
			String logfile = conf.getAppServerLog();
			final String name = conf.getAppServerName();
			OHSApplication.setShortName( name);
			String port = conf.getAppServerPort();
			String dataPort = conf.getAppServerDataPort();

			// We have to create the logger before the AppServer.
			Logger logger = new Logger(logfile);

			// Now log the heading lines.
			logger.log("");
			logger.log("----------------------------------------");
			logger.log("AppServer.main() started");

			//If automatic IP download is enabled outside single IP mode, the IPCache
			//folder (to store the downloaded IP) must be configured. Single IP mode
			//and automatic IP download can not be enabled together.
			logger.log("Checking configuration options");
			if(!AppConfig.getAppConfig().isIPVersioningSingleIPMode())
			{
				if(AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled())
				{
					String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();

					if(ipCacheDir == null || ipCacheDir.length() == 0)
					{
						logger.log("FATAL: Configuration Error: Automatic IP download is enabled, but an IP Cache directory was not configured: exiting");
						logger.log("Automatic IP Download Keyword: " + "INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
						logger.log("IP Cache Directory Keyword: " + "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
						System.exit(1);
					}
				}
			}
			else
			{
				if(AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled())
				{
					logger.log("FATAL: Configuration Error: Single IP Mode can not be enabled along with automatic IP download. Exiting.");
					logger.log("Single IP Mode Keyword: " + "INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
					logger.log("Automatic IP Download Keyword: " + "INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
					System.exit(1);
				}
			}

			//check parameters read from config files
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

			if (dataPort.length() == 0)
			{
				logger.log("FATAL: APPSERVER.DATAPORT not found: exiting");
				System.exit(1);
			}

			//set the factory for anonymous port
			int portn = new Integer(port).intValue();
			// Both ports must be decimal integers. A NumberFormatException from either ends in the
			// catch below and exits with status 1.
			int anonymPortn = new Integer(dataPort).intValue();

			//Socket layer
			//1.
			OHSRMISocketFactory sf = new OHSRMISocketFactory(
				anonymPortn);

			//2.
			RMISocketFactory.setSocketFactory(sf);
			logger.log("Created socket factory: anonymPortn=" + anonymPortn);

			// This is the eventual main() job: create AppServer.
			logger.log("Creating AppServer object");
			// The RMI socket factory is set above, before any remote object is created here, so
			// exports use anonymPortn. RMISocketFactory.setSocketFactory may only be set once per
			// JVM.
			appserver = new AppServer(name, portn, logger);

		}
		catch(Exception e)
		{
			// Any startup failure, including one rethrown by the constructor, ends the process
			// with status 1.
			System.out.println();
			System.out.println("AppServer: " + e.getMessage());
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Reads configuration files
	 */
	protected static void readCfgs() throws IOException
	{
		// Files are read in a fixed order: p2pp-db.cf, server.cf, site.cf, then ~/.p2pp.cf only
		// when not starting the app server, then ccs.cf. NotASCIIException is turned into
		// IOException so callers see one failure type.
		AppConfig ac = AppConfig.getAppConfig();

		// look in config directory
		ExtFileList extList = new ExtFileList(ac.getConfigDir(), ".cf");

		File dbFile;
		File srvFile;

		if (extList.exists("p2pp-db.cf"))
		{
			dbFile = extList.getFileHandle("p2pp-db.cf");
			ac.setupDbDirectConfig("", dbFile);
		}

		//The 'server.cf' config file is read if it exists.
		if (extList.exists("server.cf"))
		{
			srvFile = extList.getFileHandle("server.cf");

			try
			{
				ac.addParamfile( srvFile.getAbsolutePath());
			}
			catch(NotASCIIException e)
			{
				throw new IOException(e.getMessage());
			}
		}

		//(1) First we read 'site.cf'
		System.getProperty("user.dir");
		File siteCf = extList.getFileHandle("site.cf");

		if (siteCf != null && siteCf.exists() && siteCf.canRead())
		{
			try
			{
				ac.addParamfile(siteCf.getAbsolutePath());
			}
			catch(NotASCIIException e)
			{
				throw new IOException(e.getMessage());
			}
		}

		//(1.1) We read .p2pp.cf for the Plan Assistant
		if (!ac.getStartAppServer())
		{
			final File userCf = new File(ac.getHomeDir() + File.separator + ".p2pp.cf");
			if (userCf.exists() && userCf.canRead())
			{
				try
				{
					// Use prefix USER.OVERRIDE so that settings in password file take precedence
					ac.addParamfile(userCf.getAbsolutePath(), "USER.OVERRIDE");
				}
				catch(NotASCIIException e)
				{
					throw new IOException(e.getMessage());
				}
			}
		}

		//(2) Then ccs.cf if it exists
		final File ccsCf = new File(ac.getConfigDir() + File.separator + "ccs.cf");
		if (ccsCf.exists())
		{
			try
			{
				ac.addParamfile(ccsCf.getAbsolutePath());
			}
			catch(NotASCIIException e)
			{
				throw new IOException(e.getMessage());
			}
		}

		// The system property ccs.wanted=false switches the CCS connection off even when the
		// configuration enables it.
		if(ac.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted")))
		{
			ac.setValue("CCS.CONNECTION.ENABLED", false);
		}
	}

	/**
	 * Must run before initObjInfo and before main sets the account on Config.getCfg().
	 */
	protected static void setupSubsystems() throws IOException
	{
		Config.setCfg(new MyPersistCfg());
		ObjectFactory.setFactory(new ObjectFactory());
	}

	/*
	 * Configure how BaseObjects are configured into a user-readable table.
	 */
	protected static void initObjInfo()
	{
		// find the appconfig
		AppConfig appCfg = AppConfig.getAppConfig();


		// Column titles and property names pair up by position, e.g. "CS" shows ConstraintSet, so
		// both arrays must stay the same length and order.
		final ObjConfig csobj = new ObjConfig
			(ConstraintSet.class,
			new String[] {"Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance" },
			new String[] {"Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance" },
			new String[] {"Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"}
		);
		appCfg.putObjCfg(csobj);

		final ObjConfig tobj = new ObjConfig
			(Target.class,
			new String[] {"Id", "Name", "Ra", "Dec", "Equinox", "Epoch"},
			new String[] {"Id", "Name", "RA", "Declination", "Equinox", "Epoch"},
			new String[] {"Name", "RA", "Declination", "Equinox", "Epoch" }
		);
		appCfg.putObjCfg(tobj);


		final ObjConfig obobj = new ObjConfig
			(ObservationBlock.class,
			new String[] {"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS", "Acquisition"},
			new String[] {"Id", "Name", "DbaseId", "Status", "Target", "Od", "ConstraintSet", "TemplateSignature"},
			new String[] {}
		);
		appCfg.putObjCfg(obobj);

		final ObjConfig calObj = new ObjConfig
			(CalibrationBlock.class,
			new String[] {"Id", "Name", "DbaseId", "Status", "OD"},
			new String[] {"Id", "Name", "DbaseId", "Status", "Od"},
			new String[] {}
		);
		appCfg.putObjCfg(calObj);


		final ObjConfig odobj = new ObjConfig
			(ObservationDescription.class,
			new String[] {"Id", "Name", "Instrument"},
			new String[] {"Id", "Name", "Instrument"},
			new String[] {"Name"}
		);
		appCfg.putObjCfg(odobj);


		final ObjConfig roobj = new ObjConfig
			(ObservingRun.class,
			new String[] {"Id", "Period", "Title"},
			new String[] {"Id", "Period", "Title"},
			new String[] {}
		);
		appCfg.putObjCfg(roobj);

	}

}
