/*
 * Starts the desktop tool: the constructor runs the whole startup in a fixed order. It reads
 * configuration, registers subsystem settings and object column metadata, and logs the user in
 * through a phase-1 storage manager. It then loads instrument packages, sets up persistence and
 * the options directory, optionally connects CCS, and opens either the finding chart viewer or the
 * main view, depending on the "fcviewer" system property. Steps pass state to one another through
 * process-wide singletons (AppConfig, Config, Persistence, the instrument list factory), so later
 * calls rely on earlier ones having filled them. Most failed checks show a dialog and end the
 * process with System.exit.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.gui.models.ModelsCfg;
import org.renvivel.ohs.gui.LoginDialog;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyIcdVcsCfg;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OTVersion;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
* main class of the Observing Tool. Initialises what is necessary and opens the main window.
*/
public class OT extends OHSApplication {

	/**
	* Constructor. Encapsulates the initialisation and activation of the
	* application.
	*/
	OT(String[] args) {

		// Initialises the shared application object with a long name, short name and version; the
		// same "fcviewer" property is tested again in readCfgs and when choosing the window at the
		// end.
		OHSApplication ot = OHSApplication.getApplication();

		if ("true".equals(System.getProperty("fcviewer"))) {
			ot.init("Finding Chart Viewer", "FCV", OTVersion.getVersion());
		} else {
			ot.init("Observing Tool", "OT", OTVersion.getVersion());
		}

		// The home directory becomes the root of the java.util.prefs system preference tree, so
		// system-level preferences are stored per user instead of in a shared system location.
		String homeDir = System.getProperty("user.home");

		// initialize preferences
		System.setProperty("java.util.prefs.systemRoot", homeDir);
					
		// Every startup step up to the options-directory check runs inside this block; any
		// exception is logged and exits with status 1, so code after the block can assume all of
		// them succeeded.
		try {
			setLookAndFeel();
			// Connection pool properties are set before any other call here touches the database.
			setupConnectionPool();

			AppConfig appcfg = new AppConfig();
			// Registers the new configuration as the global instance before anything calls
			// getAppConfig; the local appcfg is reused later for fonts and the options directory.
			AppConfig.setAppConfig(appcfg);
			AppConfig.getAppConfig().setStandardOHSKeys("config");

			OHSApplication.checkDbFileExists();
			
			// Read all the config files
			readCfgs();

			//setup config for subsystems
			setupSubsystems();

			//print full configuration
			OHSApplication.stdlog_.info("CONFIG:\n" 
				+ AppConfig.getAppConfig().toString());

			// Must follow readCfgs and setupSubsystems, since it writes into the same AppConfig
			// that those methods fill.
			initObjInfo();

			//setup standard configuration
			Config.getCfg();

			//create managers
			StorageManager opcDbaseMgr = createStorageManager(Media.PHASE1_DB); 			
			createStorageManager(Media.PHASE2_DB); 

			offsetFontSize(appcfg);             // updates for font size
			setDefaultGUIResources();           // updates for default GUI appearance
			checkInstrumentDirectories(appcfg);

			String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();

			// Single IP mode cannot be combined with automatic IP download
			if (AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
				AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {

				javax.swing.JOptionPane.showMessageDialog(null,
					new Object [] {
						"Single IP Mode may not be enabled along with automatic IP download.",
						" ",
						"Automatic IP Download Keyword: ",
						"    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
						"Single IP Mode Keyword: ",
						"    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE",
						" ",
						"Cannot continue!"
					},
					"Configuration Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// Cannot use IP versioning without an IP cache folder
			else if (AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() && 
				(ipCacheDir == null || ipCacheDir.length() == 0)) {

				javax.swing.JOptionPane.showMessageDialog(null,
					new Object [] {
						"The Auto IP download option is enabled",
						"but no IP cache folder is configured.",
						" ",
						"Automatic IP Download Keyword: ",
						"    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
						"IP Cache Directory Keyword: ",
						"    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER",
						" ",
						"Cannot continue!"
					},
					"Configuration Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// Blocks on the login dialog using the phase-1 manager created above; a negative
			// result means the user cancelled, which ends the process quietly with status 0.
			int loginStatus = login(null, opcDbaseMgr);
			if (loginStatus < 0) {
				System.exit(0);
			}

			boolean ipMode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
			String instDir = AppConfig.getAppConfig().getInstrumDir();

			// The cache folder is checked only when one is configured. The database-backed
			// instrument list factory is installed only when auto-download is on and single-IP
			// mode is off; the opposite combination already exited above.
			if (ipCacheDir != null && ipCacheDir.length() > 0) {
				checkDirectory(new File(ipCacheDir), true, true);

				if (!AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
					AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {

					InstrumentList.setInstrumentListFactory(new DBInstrumentListFactory(ipMode, instDir, ipCacheDir, AppConfig.getAppConfig().getDbUserName(), AppConfig.getAppConfig().getDbPassword()));
				}
			}

			InstrumentInitialiser instrInit = new InstrumentInitialiser(ipMode, instDir, ipCacheDir);
			instrInit.start();

			initialiseStorage();	// initialise persistence

			// With no instrument package loaded at all, the tool cannot continue; a failed version
			// check, by contrast, only skips the debug log line.
			if(!instrInit.checkInstrumentsLoaded()) {
				javax.swing.JOptionPane.showMessageDialog(null,
					"There are no Instrument Packages in folder\n" + instDir,
					"No Instrument Packages found",
					javax.swing.JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			if (instrInit.checkInstrumentsVersion()) {
				OHSApplication.stdlog_.debug("All instrument packages have correct version");
			}
			displayInstrumentErrorInfo();

			OHSApplication.initialiseTargetObjectClass();

			// options dir : must exist (create it if not) and be writable
			String optDirStr = appcfg.getOptionDir();
			
			System.out.println("OPT DIR: <" + optDirStr + ">");
			// A null or empty option directory skips the check. A missing directory is created
			// with mkdir, which makes only the last path element, so its parent must exist.
			// Creating it only warns, while failing to create it, or finding it unwritable, exits.
			if (optDirStr != null && optDirStr.length() > 0) {
				File optDir = new File(optDirStr);
					if(!optDir.exists()) {
						new File(optDir.getAbsolutePath());
						if (optDir.mkdir()) {
							javax.swing.JOptionPane.showMessageDialog(null,
								"The system just created the options directory \n" +
								"in " + optDir,
								"Warning message",
								javax.swing.JOptionPane.WARNING_MESSAGE);
						} else {
							javax.swing.JOptionPane.showMessageDialog(null,
								"The system could not create the options directory \n" +
								"in " + optDir,
								"Warning message",
								javax.swing.JOptionPane.WARNING_MESSAGE);
							System.exit(0);
						}
					} else if (!optDir.canWrite()) {
						javax.swing.JOptionPane.showMessageDialog(null,
							"The system cannot write to the options directory \n" +
							"in " + optDir,
							"Warning message",
							javax.swing.JOptionPane.WARNING_MESSAGE);
						System.exit(0);
					}
			}
			
		} catch (Exception e) {
			OHSApplication.stdlog_.error("", e);
			System.exit(1);
		}

		// Reached only when the try block finished, because its catch always exits.
		QueueManager.createTmpTables();

		// Start CCS.
		AppConfig appcfg = AppConfig.getAppConfig();
		// CCS starts only when it is both enabled and a server name is set; startCcs's result
		// becomes the active flag, so a failed start leaves the tool running without CCS.
		if (appcfg.getCCSEnabled() && appcfg.getCCSServer() != null) {
			boolean t = false;

			CCSConnect ccsConnect = new CCSConnect();
			t = ccsConnect.startCcs("org.renvivel.ohs.phase2.apps.ot.icdVcs.OTBOB");
			appcfg.setCcsActive(t);
		} else {
			OHSApplication.stdlog_.info("Access to BOB is not configured.");
		}

		// The viewer's title is built from the version, the logged-in user id and the configured
		// database server.
		if ("true".equals(System.getProperty("fcviewer"))) {
			new FindingChartBrowser("Finding Chart Viewer V." 
				+ OHSApplication.getVersion() + " User=" + Config.getCfg().getUserName()
				+ " Server=" + AppConfig.getAppConfig().getDbServer());
		} else {
			new OTMainView();
		}
	}

	/**
	* Initialises the persistence configuration.
	* Configures addinonal subsystems if required.
	*/
	protected void setupSubsystems() throws IOException {
		//setup standard configuration
		Config.setCfg(new MyPersistCfg());
		IcdVcsCfg.setCfg(new MyIcdVcsCfg());

		// Limits are copied from AppConfig at this moment, so they reflect the files read by
		// readCfgs, which the constructor calls first.
		ModelsCfg.getCfg().setMaxTextLength(AppConfig.getAppConfig().getPersistenceMaxTextLength());
		ModelsCfg.getCfg().setMaxNameLength(AppConfig.getAppConfig().getPersistenceMaxNameLength());

		// Both factories are process-wide; registering them here replaces any earlier instance.
		AdaptorFactory.setInstance(new OHSAdaptorFactory());
		ObjectFactory.setFactory(new ObjectFactory());
	}

	/**
	* Reads in the various configuration files.
	* <ol>
	* <li> reads database configuration file.
	* <li> reads global configuration file.
	* <li> reads user-specific configuration file.
	* </ol>
	*/
	protected void readCfgs() throws IOException {

		// read default config
		AppConfig ac = AppConfig.getAppConfig();

		String dbuser = "";

		// Lists the ".cf" files in the configured config directory; the database file and site.cf
		// are both looked up through this list.
		ExtFileList extList = new ExtFileList(ac.getConfigDir(), ".cf");

		// The viewer mode reads its own database file; either way, a missing or unreadable file
		// ends startup with a dialog and status 0.
		String dbConfig = "ot-db.cf";
		if ("true".equals(System.getProperty("fcviewer"))) {
			dbConfig = "fcv-db.cf";
		}
		if (extList.exists(dbConfig)) {
			File dbFile = extList.getFileHandle(dbConfig);
			if (!dbFile.canRead()) {
				javax.swing.JOptionPane.showMessageDialog(null,
				"Cannot read config file " + dbConfig,
				"File Read Permission Error : " + dbConfig,
				javax.swing.JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			ac.setupDbDirectConfig(dbuser, dbFile);
		} else {
			javax.swing.JOptionPane.showMessageDialog(null,
			"Database config file missing : " + dbConfig,
			"Database config file missing : " + dbConfig,
			javax.swing.JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		System.getProperty("user.dir");

		// site.cf is optional. On a syntax error the user can quit or continue; continuing keeps
		// whatever the parameter file reader accepted.
		File siteCf = extList.getFileHandle("site.cf");
		if (siteCf != null && siteCf.exists() && siteCf.canRead()) {
			try {
				ac.addParamfile(siteCf.getAbsolutePath());
			} catch (NotASCIIException e) {
				int rtn = javax.swing.JOptionPane.showConfirmDialog(null,
					"Syntax Error while reading:\n" + siteCf
					+ "\non the following lines:"
					+ "\n\n" + e.getMessage()
					+ "\nIgnoring syntax errors can cause undesirable results."
					+ "\n\nPlease quit and correct the syntax errors before continuing."
					+ "\n\nDo you want to quit?",
					"Syntax Error",
					javax.swing.JOptionPane.YES_NO_OPTION);
				if (rtn == javax.swing.JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}

		}

		// The per-user ".ot.cf" in the home directory is loaded under "USER.OVERRIDE" and then
		// applied by processOverrides. Unlike site.cf, a syntax error here becomes an IOException
		// that reaches the constructor's catch and exits with status 1.
		File userCf = new File(ac.getHomeDir() + File.separator + ".ot.cf");
		if (userCf.exists() && userCf.canRead()) {
			try {
				ac.addParamfile(userCf.getAbsolutePath(), "USER.OVERRIDE");
				ac.processOverrides();
			} catch (NotASCIIException e) {
				throw new IOException(e.getMessage());
			}
		}

		// check if CCS must be used and override config-setting!
		if (ac.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted"))) {
			// Setting the system property ccs.wanted to exactly "false" disables CCS even when the
			// config files enable it; any other value leaves the setting alone.
			ac.setValue("CCS.CONNECTION.ENABLED", false);
		}

	}

	/**
	* Helper method; fills in ObjectInfo's that will be used.
	*/
	protected void initObjInfo() {
		AppConfig appCfg = AppConfig.getAppConfig();
		// Each ObjConfig pairs a class with three arrays. The first two line up by position, label
		// and property name; for example, "Sky Transparency" matches "SkyTransparency" and "Moon
		// Distance" matches "MoonAngularDistance". The third lists a subset of those property
		// names and is empty for several classes.
		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.ConstraintSet.class,
			new String[]{"Id", "Name", "Airmass", "Sky Transparency",
						"Lunar Illumination", "Seeing", "Moon Distance"},
			new String[]{"Id", "Name", "Airmass", "SkyTransparency",
			"FractionalLunarIllumination", "Seeing",
			"MoonAngularDistance"},
			new String[]{"Name", "Airmass", "FractionalLunarIllumination",
			"Seeing", "MoonAngularDistance"}));

		appCfg.putObjCfg(new ObjConfig(
			org.renvivel.ohs.dfs.Target.class,
			new String[]{"Id", "Name", "Ra", "Dec", "Equinox", "Epoch"},
			new String[]{"Id", "Name", "RA", "Declination", "Equinox", "Epoch"},
			new String[]{"Name", "RA", "Declination", "Equinox", "Epoch"}));
		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.ObservationBlock.class,
			new String[]{"Id", "Name", "DbaseId", "Status", "Target",
						"OD", "CS", "Acquisition"},
			new String[]{"Id", "Name", "DbaseId", "Status", "Target",
			"Od", "ConstraintSet", "TemplateSignature"},
			new String[]{}));
		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.CalibrationBlock.class,
			new String[]{"Id", "Name", "DbaseId", "Status", "OD"},
			new String[]{"Id", "Name", "DbaseId", "Status", "Od"},
			new String[]{}));

		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.ObservationDescription.class,
			new String[]{"Id", "Name", "Instrument"},
			new String[]{"Id", "Name", "Instrument"},
			new String[]{"Name"}));

		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.ObservingRun.class,
			new String[]{"Id", "Period", "WizardTitlePanel"},
			new String[]{"Id", "Period", "WizardTitlePanel"},
			new String[]{}));

		appCfg.putObjCfg(new ObjConfig(
		org.renvivel.ohs.dfs.Queue.class,
			new String[]{"Queue Id", "Name", "Size", "Telescope"},
			new String[]{"QueueId", "Name", "Size", "Telescope"},
			new String[]{}));
	}

	/**
	* Convenience method
	* @throws ObjectIOException
	*/
	private static void initialiseStorage() throws ObjectIOException {
		// startup must run before getInstance. The managers registered here are the unwrapped
		// classes, not the authenticating wrappers that createStorageManager builds.
		Persistence.startup();
		Persistence objMgr = Persistence.getInstance();
		objMgr.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
		objMgr.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
	}

	private void setupConnectionPool() {
		Properties p = new Properties();
		// Asks for a one-connection pool; setInitProperties returns false when the pool is already
		// in use, in which case these values are dropped with only a warning.
		p.put("conn.pool.size", "1");
		p.put("conn.pool.timeout", "0");
		p.put("conn.pool.reopen", "F");
		if(!ConnectionPool.setInitProperties(p)) {
			System.err.println("Warning: init properties ignored, connection pool already in use.");
		}
	}

	/**
	* pops up the login dialog, and waits for the user to log in.
	* @return 0 if the attempt was successful
	*/
	public static int login(JFrame frm, StorageManager dbaseMgr) throws ObjectIOException {

		String t = OHSApplication.getShortDesc() + " login";
		LoginDialog loginDialog = new LoginDialog(frm, t);
		AppConfig appcfg = AppConfig.getAppConfig();
		Config cfg = Config.getCfg();

		// Repeats until a login succeeds, the user cancels (returns -1) or the database reports an
		// error (process exits).
		while (true) {

			try {

				loginDialog.show();

				if(loginDialog.getUserChoice()!= 0) return -1;

				// A user id of -1 marks a name that is not all digits; the dialog is shown again
				// without contacting the database.
				int userID = loginDialog.getUserName();
				if (userID == -1) {
					javax.swing.JOptionPane.showMessageDialog(null,
						"Username must be one or more digits",
						"Login Error", javax.swing.JOptionPane.WARNING_MESSAGE);
					continue;
				}

				cfg.setUserName(userID);
				cfg.setPassword(loginDialog.getPassword());

				// The id is handed to the storage manager before the password check, which
				// verifies against it.
				dbaseMgr.setUserId(cfg.getUserName());

				// When the configuration already grants super-user entitlement, the database
				// password check is not called and the login is accepted.
				if (appcfg.isSuperUserEntitled() || dbaseMgr.loginUser(cfg.getPassword()))
				break;
				javax.swing.JOptionPane.showMessageDialog(null,
				"Invalid username or password",
				"Login Error", javax.swing.JOptionPane.INFORMATION_MESSAGE);

			} catch (ObjectIOException e) {
				// Failure to reach the database during verification is fatal: the process exits
				// with status 1 instead of letting the user retry.
				OHSApplication.stdlog_.error("", e);
				javax.swing.JOptionPane.showMessageDialog(null,
				new Object[]{
					"Your username and password could not be verified "
					+ "This is usually because",
				"the server at ESO cannot be contacted, for some reason.",
				" ",
				"Check your connection to ESO and try again.",
				"If error persists, contact ESO User Support.",
				" ",
				"Fatal error during initialisation"
				},
				"Fatal Error",
				javax.swing.JOptionPane.ERROR_MESSAGE);
				System.exit(1);
				return -1;
			}

		}

		// The dialog is disposed only after a successful login; the cancel path returns without
		// it.
		loginDialog.dispose();

		// SuperUser Entitlement if entitled before OPS logs in
		if (cfg.isInOperationsMode()) {
			// Operations mode, known only after the user is set, adds super-user entitlement for
			// the rest of the session.
			appcfg.setSuperUserEntitled(true);
		}

		return 0;
	}

	public static StorageManager createStorageManager(Media device) throws ObjectIOException {
		AppConfig.getAppConfig();
		StorageManager stMgr;
		// Only the two database media are supported; any other value throws an unchecked
		// IllegalArgumentException, not ObjectIOException.
		if (device.equals(Media.PHASE1_DB)) {
			stMgr = new OpcDbaseMgr();
		} else if (device.equals(Media.PHASE2_DB)) {
			stMgr = new DbaseMgr();
		} else {
			throw new IllegalArgumentException("Unknown device: " + device);
		}
		// The raw manager is wrapped first by ProtectingStorageMgr and then by
		// AuthenticatingStorageMgr, so callers always get the authenticating layer on the outside.
		return new AuthenticatingStorageMgr(new ProtectingStorageMgr(stMgr));
	}

	public static void showCcsFailureErrMsg(Throwable e) {

		// Builds the standard list of likely causes, including the configured CCS server name, and
		// delegates to the two-argument overload.
		showCcsFailureErrMsg("No CCS connection available." +
			"\nPossible reasons for connection failure include:" +
			"\n  - site.cf configuration file missing or incorrect." +
			"\n  - RTAPENV environment variable missing or wrong." +
			"\n  - Another CCS process with the same name" +
			"\n    '" + AppConfig.getAppConfig().getCCSServer() + "' is already subscribed.", e);

	}

	public static void showCcsFailureErrMsg(String msg, Throwable e) {

			// Shows the caller's message together with the exception's own message; e must not be
			// null because getMessage is called on it.
			javax.swing.JOptionPane.showMessageDialog(null,
			new Object[] {
				msg, "Error Message: " + e.getMessage()
			},
			"No connection to BOB",
			javax.swing.JOptionPane.WARNING_MESSAGE);

	}


	/**
	* main method is just a place from which the class can be instantiated
	*/
	public static void main(String[] args) {
		// All startup work happens inside the constructor, so main only creates the instance.
		new OT(args);
	}


}
