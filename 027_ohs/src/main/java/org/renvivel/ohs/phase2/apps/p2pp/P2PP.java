/*
 * Starts the Phase II proposal preparation desktop application and holds the static helpers its
 * windows call later. The constructor runs startup in a fixed order: it loads configuration files,
 * installs the global configuration and factory singletons, validates directories and
 * IP-versioning settings, and builds one storage manager per database medium. It then logs the
 * user in, loads instrument packages and registers the storage managers with the shared
 * Persistence instance. Last, it opens either the database window or the local main window. Most
 * state is held in static singletons such as AppConfig, Config, Persistence and the public
 * lockMgr, which login, download and quit all rely on.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.gui.models.ModelsCfg;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.LoginDialog;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.SplashScreen;
import org.renvivel.ohs.core.gui.widgets.StatusDialog;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatus;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.FindingChartCache;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AccountInfoManager;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.AuthenticatingStorageMgr;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.EVMStorageMgr;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectAuthorisationException;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProtectingStorageMgr;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.DBInstrumentListFactory;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseMgr;
import org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiLocalManager;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * All startup work runs inside the constructor, so creating an instance is what launches the
 * application; main does nothing else.
 */
public class P2PP extends OHSApplication {

	/** <startcvs>
	 *  This is the CVS Id
	 * </endcvs>
	 **/
	public final static String cvsID_ = "$Id: P2PP.java,v 1.51.4.6 2007-11-06 14:28:15 devuser Exp $";

	/**
	 * Class-wide logger, shared by the constructor and the static helpers.
	 */
	private static Logger stdlog_ = Logger.getLogger(P2PP.class);
	// Assume edges will be around 30 pixels wide.
	private final static int BORDER_WIDTH_ = 30;
	private final static int BORDER_HEIGHT_ = 30;

	/**
	 * Created during startup, just before the storage managers are built.
	 */
	private static OutOfMemoryReport outOfMemDialog_;

	/**
	 * Created in the constructor before login runs. login locks local storage through it,
	 * downloadObservingRuns creates a lock for new storage, and quitWithoutAsking unlocks it, so
	 * none of these may run before the constructor reaches that point.
	 */
	public static LockMgr lockMgr;

	/** <p><b>cacheCreatePopedUp</b> indicates whether the message about 
	 * the cache directory creation was displayed or not. 
	 */
	private static boolean cacheCreatePopedUp = false;

	/**
	 * <p><b>SUFFIX_LEN</b> is a constant used to truncate the
	 * number in the name of objects (dupl).
	 */   
	private static final int SUFFIX_LEN = 4;

	/** <p><b>showingDialog_</b> prevents multiple quit dialogs from being displayed.
	 */
	private static boolean showingDialog_ = false;

	/** <p><b>maxSizeRatio is a constant used to calculate the 
	 * maximum window size, as a fraction of the screen size.
	 * This prevents the main window from being resized beyond the screen
	 * size on small screens.
	 */
	private static final double maxSizeRatio = 0.9;

	/** Constructor. */
	protected P2PP(String[] args) {

		// init must run before getShortDesc and getVersion are read below, since they return what
		// it stores here.
		OHSApplication p2pp = getApplication();
		p2pp.init("Phase II Proposal Preparation System", "P2PP", P2PPVersion
				.getVersion());

		// Screen size is taken once here and used at the end to place the main window.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		AppConfig appcfg = null;
		Config cfg = null;

		SplashScreen splash = new SplashScreen(OHSApplication.getShortDesc()
				+ " loading...");

		splash.setVisible(true);
		// Every date and time the application handles is now interpreted in UTC by default.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		// Short pause after showing the splash; an interruption only ends the pause early.
		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {
		}

		try {

			// Order matters: the AppConfig singleton must exist before readCfgs fills it.
			// setupSubsystems reads limits from it, and initObjInfo and the objClass.dat path
			// depend on the loaded config directory.
			AppConfig.setAppConfig(new AppConfig());
			AppConfig.getAppConfig().setStandardOHSKeys(
			"config"
			);
			readCfgs();
			stdlog_.info("Cache Directory: " + AppConfig.getAppConfig().getCacheDir());
			stdlog_.info("Impex Directory: " + AppConfig.getAppConfig().getExpDir());
			stdlog_.info("Server: " + AppConfig.getAppConfig().getDbServer());

			setupSubsystems();
			initObjInfo();
			File objClassFile = new File(
					AppConfig.getAppConfig().getConfigDir(), "objClass.dat");
			Target.initialiseBusinessObjects(objClassFile);
		} catch (IOException e) {
			// Any IOException from config loading, including a non-ASCII server.cf or user file
			// that readCfgs rethrows, ends the program with status 0 after showing the message.
			JOptionPane.showMessageDialog(null, e.getMessage(),
			"Error in config file", JOptionPane.ERROR_MESSAGE);
			stdlog_.error("", e);
			System.exit(0);
		}

		// Local copies are taken only after setupSubsystems has installed the Config singleton.
		appcfg = AppConfig.getAppConfig();
		cfg = Config.getCfg();

		String version = OHSApplication.getVersion();
		if ( version == null || version.length() <= 0) {
			JOptionPane.showMessageDialog(null,
					"Insufficent version info to run this application",
					"Error no version information",
					JOptionPane.ERROR_MESSAGE);

			System.exit(0);
		}

		OHSApplication.checkDbFileExists();

		// These checks run before any GUI or database setup, and each failure exits with status 0.
		if ( !appcfg.dbCfgCanRead() ) {        // Need to think about OAA TBD 
			// handle errors more elegantly
			JOptionPane.showMessageDialog(null,
					"Cannot read config file p2pp-db.cf\n P2PP cannot continue",
					"File Read Permission Error : p2pp-db.cf",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		if ( !appcfg.hasConnectInfo() ) {
			JOptionPane.showMessageDialog(null,
					"Insufficent connection info to run application",
					"Error no connection information",
					JOptionPane.ERROR_MESSAGE);

			System.exit(0);
		}

		String cacheDir = AppConfig.getAppConfig().getCacheDir();
		// The cache directory is checked with both boolean flags set; the IP cache is checked the
		// same way only when it is configured.
		checkDirectory(new File(cacheDir), true, true);
		checkInstrumentDirectory(appcfg);

		String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();
		if (ipCacheDir!=null && ipCacheDir.length()>0)
			checkDirectory (new File(ipCacheDir), true, true);
		// IP-versioning rules: without single IP mode an IP cache folder is required, and single
		// IP mode must not be combined with automatic IP download. For example, single mode off
		// and an empty cache path exits here.
		if ( !AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
				(ipCacheDir==null || ipCacheDir.length()==0) ) {
			JOptionPane.showMessageDialog(null,
					new Object[] {
							"No IP cache folder is configured.",
							" ",
							"IP Cache Directory Keyword: ",
							"    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER",
							" ",
							"Cannot continue!"},
							"Configuration Error",
							JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		if ( AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
				AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {
			JOptionPane.showMessageDialog(null,
					new Object[] {
							"Single IP Mode may not be enabled along with automatic IP download.",
							" ",
							"Automatic IP Download Keyword: ",
							"    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
							"Single IP Mode Keyword: ",
							"    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE",
							" ",
							"Cannot continue!"},
							"Configuration Error",
							JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		setLookAndFeel();
		offsetFontSize(appcfg);
		setDefaultGUIResources();
		setupConnectionPool();

		stdlog_.debug("************* MAX FINDING CHARTS "+
				appcfg.getMaxFindingCharts());
		stdlog_.debug("************* MAX FINDING CHARTS SIZE "+
				appcfg.getMaxFindingChartSize());
		FindingChartCache.setMapSize(appcfg.getMaxFindingCharts());

		try {

			outOfMemDialog_ = new OutOfMemoryReport();
			lockMgr = new LockMgr();



			// Both managers are built before login because login authenticates against the phase 1
			// manager. Their wrapping depends on whether an application server is used; see
			// createStorageManager.
			StorageManager phase1dbmgr = createStorageManager(Media.PHASE1_DB);
			StorageManager phase2dbmgr = createStorageManager(Media.PHASE2_DB);

			// The splash is removed so it cannot sit over the login dialog.
			splash.setVisible(false);
			splash.dispose();
			splash = null;

			Persistence.startup();
			Persistence objMgr = Persistence.getInstance();

			// A result of 1 means a local cache already exists, 0 means a fresh database login,
			// and -1 means cancelled or failed.
			int loginStatus = login(null, phase1dbmgr);

			if (loginStatus < 0) {
				// The login's error dialog is queued on the event thread: wait until it is shown, then closed.
				SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
				// Polls each open window every 100 ms until it is no longer shown. The exit
				// therefore waits for the user to dismiss any queued error dialog.
				for (Window w : Window.getWindows()) while (w.isShowing()) Thread.sleep(100);
				System.exit(0);
			}

			// Chooses the instrument list factory. In operations mode with an application server
			// only a warning is shown. In operations mode without one, a database-backed factory
			// is used, but only if an IP cache exists, single mode is off and autodownload is on.
			// Outside operations mode, a P2PP factory is used when an IP cache exists and single
			// mode is off. In every other case the default factory is left as it was.
			boolean ipMode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
			String instDir = AppConfig.getAppConfig().getInstrumDir();
			if ( cfg.isInOperationsMode() ) {
				if ( AppConfig.getAppConfig().shouldUseAppServer() ) {
					JOptionPane.showMessageDialog(null,
							new Object[] {"Automatic IP Download for Operations Mode",
							"is enabled in DIRECT mode only."}, "Warning",
							JOptionPane.WARNING_MESSAGE);
				} else {
					if ( ipCacheDir!=null && ipCacheDir.length()>0 && !AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
							AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled()) {
						InstrumentList.setInstrumentListFactory( new DBInstrumentListFactory (
								ipMode, instDir, ipCacheDir, AppConfig.getAppConfig().getDbUserName(),
								AppConfig.getAppConfig().getDbPassword()));
					}
				}
			} else {
				if ( ipCacheDir!=null && ipCacheDir.length()>0 &&
						!AppConfig.getAppConfig().isIPVersioningSingleIPMode() ) {
					InstrumentList.setInstrumentListFactory( new P2PPInstrumentListFactory (
							ipMode, instDir, ipCacheDir) );
				}
			}
			// The initialiser uses whichever factory was installed above; if no package is loaded
			// the program exits.
			InstrumentInitialiser instrInit = new InstrumentInitialiser(
					ipMode, instDir, ipCacheDir );
			instrInit.start();

			if (!instrInit.checkInstrumentsLoaded()) {
				JOptionPane.showMessageDialog(null,
						"There are no Instrument Packages in folder\n" + instDir,
						"No Instrument Packages found",
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// A false version check only skips this debug message; startup goes on and
			// displayInstrumentErrorInfo reports the problem.
			if (instrInit.checkInstrumentsVersion()) {
				stdlog_.debug(
						"All instrument packages have correct version");
			}


			displayInstrumentErrorInfo ( );

			// Local cache storage exists only outside operations mode. The folder listener is
			// added before the local manager is registered, and the manager is keyed by the
			// absolute cache path and the logged-in account.
			if ( !Config.getCfg().isInOperationsMode() ) {
				File cacheDirFile = new File(appcfg.getCacheDir());
				String cacheDirPath = cacheDirFile.getAbsolutePath();
				ObjectListener ol = FolderFactory.getObjectListener();
				objMgr.addObjectListener(ol);
				objMgr.setStorageManager(Media.LOCAL, new LocalDirMgr(
						cacheDirPath, cfg.getAccountId()));
				chk4cache_create(cacheDirPath);
			}

			// login set these values only on the manager it was given. Both managers are updated
			// here from the account Config now holds.
			phase1dbmgr.setAccountId(cfg.getAccountId());
			phase2dbmgr.setAccountId(cfg.getAccountId());
			phase1dbmgr.setUserName(cfg.getUsername());
			phase2dbmgr.setUserName(cfg.getUsername());
			objMgr.setStorageManager(Media.PHASE1_DB, phase1dbmgr);
			objMgr.setStorageManager(Media.PHASE2_DB, phase2dbmgr);
			// The same Persistence instance is registered with both the current and the older
			// application base classes, so both resolve to one object manager.
			p2pp.setInstance(Persistence.getInstance());
			// the older actions P2PP joins (the browser's Check-out, Phase 1 Targets) authenticate
			// through the older application's persistence, as the older P2PP set it
			new org.renvivel.ohs.apps.OHSApplication().setInstance(Persistence.getInstance());

			JFrame p2ppWin;
			if (cfg.isInOperationsMode()) {

				// Operations mode
				p2ppWin = DbaseWindow.getDbaseWindow(Media.DBASE);

			} else {

				// Observation block mode
				if (loginStatus == 0) {
					// Runs only after a fresh database login (status 0). With status 1 the
					// existing local cache is used, and observing runs are not downloaded.
					try {
						downloadObservingRuns();

					} catch (ObjectIOException e) {
						stdlog_.error(e);
						JOptionPane.showMessageDialog(null, new Object[] {
								"Details of your Observing runs could not be downloaded.",
								"This is usually because the server at ESO cannot be contacted, for some reason.",
								" ",
								"Check your Internet connection to ESO and try again.",
								"If error persists, contact ESO User Support.",
								" ", "Fatal error during initialisation" },
						"Fatal Error", JOptionPane.ERROR_MESSAGE);
						System.exit(1);
					}
				} //loginStatus falls through here!

				// Loads the local folder contents for both login outcomes, after any download has
				// filled the cache.
				FolderFactory.loadBaseObjects(Media.LOCAL);

				// Start CCS subsystem
				if ( appcfg.getCCSEnabled() && appcfg.getCCSServer() != null ) {
					CCSConnect con = new CCSConnect();
					boolean ccsStarted =
						con.startCcs("org.renvivel.ohs.phase2.icdVcs.BOB");
					appcfg.setCcsActive(ccsStarted);
				} else {
					stdlog_.info("Access to BOB is not configured.");
				}

				p2ppWin = new MainWindow(Media.LOCAL);
			}

			// Clamps the size first, then places the window. For example, on a 1400x1050 screen
			// with an 800x600 window: x = 1000 - 400 = 600, which fits because 600 + 800 = 1400; y
			// = 350 - 300 = 50, which is above the 30-pixel border.
			Dimension window = setScreenSize(p2ppWin);

			// Place the window towards the right of the screen,
			// keeping it within the screen area.
			int x = (5 * screen.width / 7) - (window.width / 2);
			// In case it is too wide, just adjust it to fit.
			if ((x + window.width) > screen.width)
				x = screen.width - window.width;
			// Keep it out of the border areas for good object visibility.
			if (x < BORDER_WIDTH_)
				x = BORDER_WIDTH_;

			// The window is centred on one third of the screen height, then clamped to the bottom
			// edge and to the top border in that order. If the window is taller than the screen
			// area, the border rule wins.
			int y = (screen.height / 3) - (window.height / 2);
			// In case it is to high, just reassign to fit.
			if ((y + window.height) > screen.height)
				y = screen.height - window.height;
			// Keep it out of the border areas for good object visibility.
			if (y < BORDER_HEIGHT_)
				y = BORDER_HEIGHT_;

			// Set the location of the window.
			p2ppWin.setLocation(x, y);
			p2ppWin.setVisible(true);

		} catch (Exception e) {
			// Any other startup failure is logged, announced and ends the program with status 1.
			stdlog_.error("", e);
			ErrorMessages.announceIOError(null, e);
			JOptionPane.showMessageDialog(null,
			"Fatal error during initialisation", "Fatal Error",
			JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

	} // end constructor

	/**
	 * Installs the global singletons the rest of the program reads. It must run after readCfgs,
	 * because the text and name length limits come from the loaded AppConfig. Adaptor factories
	 * are set for both the core and the older docview packages.
	 */
	protected void setupSubsystems() throws IOException {

		Config.setCfg(new MyPersistCfg());
		IcdVcsCfg.setCfg(new MyIcdVcsCfg());

		ModelsCfg.getCfg().setMaxTextLength(
				AppConfig.getAppConfig().getPersistenceMaxTextLength());
		ModelsCfg.getCfg().setMaxNameLength(
				AppConfig.getAppConfig().getPersistenceMaxNameLength());

		AdaptorFactory.setInstance(new OHSAdaptorFactory());
		org.renvivel.ohs.docview.datatrans.AdaptorFactory.setInstance(
				new org.renvivel.ohs.apps.OHSAdaptorFactory());

		// Create the object factory.
		ObjectFactory.setFactory(new ObjectFactory());
	}

	/**
	 * Loads configuration files in this order: p2pp-db.cf for direct database access, server.cf,
	 * then site.cf. Unless an application server is being started, it also loads the user's
	 * .p2pp.cf from the home directory and applies its overrides. Each file is used only if
	 * present. A non-ASCII server.cf or user file becomes an IOException for the caller, while a
	 * bad site.cf only asks whether to quit.
	 */
	public static void readCfgs() throws IOException {
		AppConfig ac = AppConfig.getAppConfig();

		ExtFileList extList = new ExtFileList(ac.getConfigDir(), ".cf");

		if (extList.exists("p2pp-db.cf")) {
			File dbFile = extList.getFileHandle("p2pp-db.cf");
			ac.setupDbDirectConfig("", dbFile);
		}
		if (extList.exists("server.cf")) {
			File srvFile = extList.getFileHandle("server.cf");
			try {
				ac.addParamfile(srvFile.getAbsolutePath());
			} catch (NotASCIIException e) {
				throw new IOException(e.getMessage());
			}
		}

		// getFileHandle may return null here, which is why existence and readability are tested
		// before use.
		File siteCf = extList.getFileHandle("site.cf");
		if (siteCf != null && siteCf.exists() && siteCf.canRead()) {
			try {

				ac.addParamfile(siteCf.getAbsolutePath());
				// auto configure the proxy!
				String proxyHost = ac.getAppServerHttpProxyHost();
				String port = ac.getAppServerHttpProxyPort();
				if (proxyHost != null && port != null) {
					stdlog_.info("proxyHost = " + proxyHost + " port = " + port);
					System.getProperties().put("proxyHost", proxyHost);
					System.getProperties().put("proxyPort", port);
				}
			} catch (NotASCIIException e) {
				// Answering No keeps running with whatever parameters site.cf did supply.
				int rtn = JOptionPane
						.showConfirmDialog(
								null,
								"Syntax Error while reading:\n"
								+ siteCf
								+ "\n"
								+ "on the following lines:"
								+ "\n\n"
								+ e.getMessage()
								+ "\n"
								+ "Ignoring syntax errors can cause undesirable results."
								+ "\n\n"
								+ "Please quit and correct the syntax errors before continuing."
								+ "\n\n" + "Do you want to quit?",
								"Syntax Error", JOptionPane.YES_NO_OPTION);
				if (rtn == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}
		}

		if (!ac.getStartAppServer()) {
			File userCf = new File(ac.getHomeDir() + File.separator
					+ ".p2pp.cf");
			if (userCf.exists() && userCf.canRead()) {
				stdlog_.debug("!!!!!!!!!!!! >>>>>>>>> User Config");
				try {
					ac.addParamfile(userCf.getAbsolutePath(),
					"USER.OVERRIDE");
					ac.processOverrides();
				} catch (NotASCIIException e) {
					throw new IOException(e.getMessage());
				}
			}
		}

		/*
		 * Allows running P2PP without BOB: if the system property
		 * ccs.wanted is "false", CCS.CONNECTION.ENABLED is switched off
		 * in AppConfig.
		 */
		if (ac.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted"))) {
			// Runs last, so the ccs.wanted property overrides any CCS setting made by the files
			// above.
			ac.setValue("CCS.CONNECTION.ENABLED",false);
		}
}

	/**
	 * Initialize object information.
	 */
	public static void initObjInfo() {
		// Registers an ObjConfig for each business object class shown in tables. The first two
		// arrays have equal length and pair by position; the third array is a shorter subset and
		// is empty for several classes. Changing one of the first two arrays means changing the
		// other at the same position.
		AppConfig appCfg = AppConfig.getAppConfig();
		appCfg.putObjCfg(new ObjConfig(ConstraintSet.class, new String[] { "Id",
				"Name", "Airmass", "Sky Transparency",
				"Lunar Illumination", "Seeing", "Moon Distance" },
				new String[] { "Id", "Name", "Airmass", "SkyTransparency",
				"FractionalLunarIllumination", "Seeing",
		"MoonAngularDistance" },
		new String[] { "Name", "Airmass",
				"FractionalLunarIllumination", "Seeing",
		"MoonAngularDistance" }));

		appCfg.putObjCfg(new ObjConfig(Target.class, new String[] { "Id", "Name",
				"Ra", "Dec", "Equinox", "Epoch" }, new String[] { "Id",
				"Name", "RA", "Declination", "Equinox", "Epoch" },
				new String[] { "Name", "RA", "Declination", "Equinox", "Epoch" }));

		appCfg
		.putObjCfg(new ObjConfig(ObservationBlock.class, new String[] {
				"Id", "Name", "DbaseId", "Status", "Target", "OD", "CS",
				"Acquisition", "FindingCharts", "EphemerisFile", },
				new String[] { "Id", "Name", "DbaseId", "Status",
				"Target", "Od", "ConstraintSet", "TemplateSignature",
				"FindingCharts", "EphemerisFile", }, new String[0]));
		appCfg.putObjCfg(new ObjConfig(CalibrationBlock.class,
				new String[] { "Id", "Name", "DbaseId", "Status", "OD" },
				new String[] { "Id", "Name", "DbaseId", "Status", "Od" },
		new String[0]));
		appCfg.putObjCfg(new ObjConfig(ObservationDescription.class,
				new String[] { "Id", "Name", "Instrument" }, new String[] {
				"Id", "Name", "Instrument" }, new String[] { "Name" }));
		appCfg.putObjCfg(new ObjConfig(ObservingRun.class, new String[] {
				"Id", "Period", "Title" }, new String[] { "Id", "Period",
				"Title" }, new String[0]));

	}

	/**
	 * Do the application interfacing.
	 * 
	 * @param args -
	 *                main arguments.
	 */
	public static void main(String[] args) {

		// The constructor does all the work, including every exit path.
		new P2PP(args);

	} // end main

	/**
	 * Quits the program, without asking any questions. To be used when the
	 * program is not in standard mode. This method takes care of all necessary
	 * steps for shutdown. Use this method instead of system exit.
	 * 
	 *  
	 */
	public static void quitWithoutAsking() {
		// Persistence is shut down only if it was created, but the unlock always runs, so lockMgr
		// and Config's account must already be set.
		Persistence objMgr = Persistence.getInstance();
		if (objMgr != null) {
			objMgr.shutdown();
		}
		P2PP.lockMgr.unlockLocalStorage(Config.getCfg().getAccountId());

		System.exit(0);
	}

	/**
	 * Asks user if (s)he really wants to quit the program, and if yes
	 * terminates the application.
	 * 
	 *  
	 */
	public static void askAndQuit() {

		// The flag keeps repeated quit requests from stacking dialogs. A Yes answer exits inside
		// quitWithoutAsking, so the reset below runs only after No or after the dialog is closed.
		if (showingDialog_)
			return;

		showingDialog_ = true;

		int result = JOptionPane.showConfirmDialog(
				MainWindow.getPrincipalWindow(), "Would you like to quit now?",
				"Quit Now?", JOptionPane.YES_NO_OPTION);

		if (result == JOptionPane.YES_OPTION) {
			quitWithoutAsking();
		}

		// forces user to click on on the menu again if (s)he wants to quit.
		showingDialog_ = false;
	}

	/**
	 * Lists the summaries at the phase 1 database root and hands them to
	 * Phase1Information.refreshObsRuns. The listener's info messages update the status dialog, and
	 * its error messages each open a dialog. If no run was downloaded the program exits with
	 * status 1. Otherwise a lock is created for the new local storage of the current account.
	 */
	public static void downloadObservingRuns()
	throws ObjectNotFoundException, ObjectIOException {
		Persistence objMgr = Persistence.getInstance();


		DirectoryNode dbRoot = objMgr.getRoot(Media.PHASE1_DB);
		Summary[] summ = objMgr.listObjects(Media.PHASE1_DB, dbRoot);

		final StatusDialog downloadStatus =
			new StatusDialog(null, "Downloading Observing Runs, this may take a few minutes.");
		downloadStatus.setVisible(true);
		boolean downloadedAnObservingRun =
			Phase1Information.refreshObsRuns( summ, new Phase1Information.MessageListener() {
				public void infoMessage(String msg) {
					downloadStatus.setMessage(msg);
				}
				public void errorMessage(String msg) {
					JOptionPane.showMessageDialog(null, new Object[] {
							"Error downloading Observing Runs", "",
							msg, "Please contact ESO User Support Group."},
					"Download Error",
					JOptionPane.ERROR_MESSAGE);
				};
			});
		downloadStatus.setVisible(false);
		if ( !downloadedAnObservingRun ) {
			JOptionPane.showMessageDialog(null, new Object[] {
					"You appear not to have any Observing Runs allocated",
					"but without Observing Runs you cannot do anything.",
					" ",
					"If this is an error, please contact ESO User Support Group.",
					" ",
					"If you want to learn how to use this program, please",
			"see the user manual for details of the tutorial account." },
			"No Observing Runs",
			JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		lockMgr.createLockForNewStorage(Config.getCfg().getAccountId());


	}

	public static TemplateVersionInfo[] getTemplateSignatureVersions(
			String instrName, TemplateSignature[] tmplSigs) throws IOException {

		// Builds one TemplateVersionInfo per signature, in input order, each carrying the given
		// instrument name. An empty input array gives an empty result.
		Vector<TemplateVersionInfo> vec = new Vector<TemplateVersionInfo>();

		for (int j = 0; j < tmplSigs.length; j++) {
			TemplateVersionInfo templateInfo = new TemplateVersionInfo();
			templateInfo.setInstrumentName(instrName);
			templateInfo.setTemplateName(tmplSigs[j].getTemplateName());
			templateInfo.setVersion(tmplSigs[j].getVersion());
			vec.addElement(templateInfo);
		}
		TemplateVersionInfo[] versions = new TemplateVersionInfo[vec.size()];
		vec.copyInto(versions);
		return versions;
	}

	/**
	 * 
	 * Makes the name of the object and of all its descendants unique.
	 * 
	 */
	public static void recursiveMakeNameUnique(BusinessObject bo)
	throws ObjectIOException {

		// Works depth-first with an explicit stack instead of recursion. Each object is renamed
		// before its children are pushed, so children are renamed against folder contents that
		// already hold the new parent name.
		Stack<BusinessObject> stk = new Stack<BusinessObject>();
		stk.push(bo);

		while (!stk.isEmpty()) {
			BusinessObject busObj = stk.pop();

			makeNameUnique(busObj);

			BusinessObject[] children = busObj.getBusObjChildren();

			for (int j = 0; j < children.length; j++) {
				stk.push(children[j]);
			}

		}

	}

	/**
	 * 
	 * Sets the name of the bo to a unique name based on the current one.
	 * 
	 */
	public static void makeNameUnique(BusinessObject bo)
	throws ObjectIOException {

		// Computes a new name of the form prefix-N, where N is the lowest index not used by a
		// same-prefix name in the object's folder. An object with no media is left unchanged.
		Persistence objMgr = Persistence.getInstance();

		Media device = objMgr.getMediaFor(bo);
		DirectoryNode node = objMgr.getDirectoryFor(bo);

		BitSet used = new BitSet();

		RE nb_RE = null;
		REMatch nb_rem = null;

		REMatch snb_rem = null;

		int slen = 0;
		int plen = 0;

		int maxUsed = -1;

		int smatch_len = 0;
		int match_len = 0;

		String prefix = null;
		String sprefix = null;

		// if device is null it can't be a valid one!
		if (device == null) {
			return;
		}

		String name = bo.getName();

		// A trailing hyphen plus one to three digits counts as a numeric suffix; at most four
		// characters, which is why SUFFIX_LEN is 4.
		String nb_pattern = "-\\d{1,3}$";

		try {

			nb_RE = new RE(nb_pattern);

		} catch (REException e) {
			stdlog_.error(e.getMessage(), e);
		}

		// The match starts at most four characters from the end, so only a suffix at the very end
		// is found. For "Obs" (length 3) the search starts at 0, and for "Obs-12" it starts at
		// index 2.
		if (name.length() < SUFFIX_LEN)
			match_len = name.length();
		else
			match_len = SUFFIX_LEN;

		nb_rem = nb_RE.getMatch(name, name.length() - match_len);

		// With a suffix the prefix is everything before the hyphen ("Obs-12" gives "Obs"); without
		// one the whole name is the prefix.
		if (nb_rem != null) {
			plen = nb_rem.getStartIndex();
			prefix = name.substring(0, plen);
		} else {
			plen = name.length();
			prefix = name;
		}

		// Leave room for the numeric suffix
		if (plen > 28) {
			prefix = prefix.substring(0, 28);
		}

		// We use this methoud so as to preserve the folder names
		// that can have been added to the directory structures.
		Folder folder = FolderFactory.getFolder(device, node);
		Summary[] summs = folder.getSummaryInformation();

		for (int j = 0; j < summs.length; j++) {
			String sname = summs[j].getName();

			if (sname.length() < SUFFIX_LEN)
				smatch_len = sname.length();
			else
				smatch_len = SUFFIX_LEN;

			if ((snb_rem = nb_RE.getMatch(sname, sname.length() - smatch_len)) != null) {
				slen = snb_rem.getStartIndex();
				sprefix = sname.substring(0, slen);
			} else {
				slen = sname.length();
				sprefix = sname;
			}

			if (slen >= 0) {
				// Only siblings with exactly the same prefix count. A bare sibling "Obs" sets no
				// index, while "Obs-0" parses "0" after the hyphen and sets bit 0.
				if (prefix.equals(sprefix)) {
					int index = 0;

					if (sname.length() > sprefix.length()) {
						index = (new Integer(sname.substring(slen + 1)))
						.intValue();
						used.set(index);
					}

				}
			}

			sprefix = null;
			snb_rem = null;
			slen = 0;

		}

		// The loop takes the first clear index from 0 up to the bit set's size minus one. For
		// example, name "Obs" with siblings "Obs-0" and "Obs-1" sets bits 0 and 1, so the object
		// becomes "Obs-2". If every index in that range is taken, the name uses the next one.
		if (used.size() > 0) {

			maxUsed = used.size() - 1;

			for (int j = 0; j <= maxUsed; j++) {
				if (!used.get(j)) {
					bo.setName(prefix + "-" + j);
					return;
				}
			}

			bo.setName(prefix + "-" + (maxUsed + 1));
		}

	}

	/**
	 * Attempts to log the specified username onto the database. The login
	 * dialog is shown again after every invalid attempt until the user
	 * logs in or cancels.
	 * 
	 * @param frm -
	 *            previous frame.
	 * 
	 * @return <code>1</code> if a valid log-in occurred and a local cache
	 *         exists. <code>0</code> if a valid DB log-in occurred.
	 *         <code>-1</code> otherwise.
	 */
	public static int login(JFrame frm, StorageManager dbaseMgr)
	throws ObjectIOException {

		// The dialog is reused across attempts; it is disposed only on the two successful returns.
		String title = OHSApplication.getShortDesc();
		LoginDialog loginDialog = new LoginDialog(frm, title + " login");
		AppConfig appcfg = AppConfig.getAppConfig();
		Config cfg = Config.getCfg();
		AccountInfo accountInfo = null;
		AccountInfoManager userMap;

		// Account details come from the local cache when the user was mapped before. Otherwise
		// they come from the central database and are written to the local cache after a
		// successful check.
		userMap = new AccountInfoManager(dbaseMgr, AppConfig.getAppConfig()
				.getCacheDir());

		try {
			while (true) {

				loginDialog.setVisible(true);

				// Don't perform a login, user has selected cancel.
				if (loginDialog.getUserChoice() != JOptionPane.OK_OPTION)
					return -1;

				String userName = loginDialog.getStringUserName();
				String password = loginDialog.getPassword();

				// If an account has been activated locally, then we must
				// use that account.
				accountInfo = null;
				boolean userMapped = userMap
				.checkLocalAccountInfo(userName);
				if (userMapped) {
					// Get local map of account info.
					accountInfo = userMap.getAccountInfoFromLocalCache(userName);
				} else {
					// Let's connect to the ESO database to check
					// account before trying anything.
					stdlog_.info(
							"Connecting to ESO to check account...");
					accountInfo = userMap.getAccountInfoFromCentralDB(
							userName, password);

					// Neither an unknown account nor an inactive one ends the method; both show a
					// warning and loop back to the dialog.
					if (accountInfo == null) {
						// We didn't find an account!
						stdlog_.info("Username or password invalid.");
						JOptionPane.showMessageDialog(frm,
						"Username or password invalid", "Login Error",
						JOptionPane.WARNING_MESSAGE);
						continue;
					}

					// Seems we found an account we can use!

					boolean userActivated = accountInfo.getActivated();
					if (!userActivated) {
						stdlog_.info("Account " + userName + " is not activated.");
						JOptionPane.showMessageDialog(frm,
						"Username or password invalid.", "Login Error",
						JOptionPane.WARNING_MESSAGE);
						continue;
					}
					stdlog_.info("Account " + userName + " is activated.");
					// Once we found an account we can use, write it to the local storage 
					// for the future! 
					userMap.writeLocalAccountInfo(accountInfo);
				}

				// Seems we have an account we can use!
				accountInfo.setPasswd(password);
				cfg.setAccount(accountInfo);
				if (appcfg.shouldUseAppServer()) {
					OHSApplication.setServiceModeImpersonation(
							userName);
				}
				dbaseMgr.setAccountId(cfg.getAccountId());
				dbaseMgr.setUserName(accountInfo.getUsername());

				// A cache directory with subdirectories means the account
				// has already been used locally.
				File cacheFile = new File(appcfg.getCacheDir(), accountInfo
						.getAccountId()
						+ ".dir");
				if (P2PP.hasSubdirs(cacheFile)) {
					loginDialog.dispose();
					lockMgr.lockLocalStorage(cfg.getAccountId());
					return 1;
				}

				// A failed database login shows a message and loops; only cancel or an exception
				// leaves with -1.
				if (dbaseMgr.loginUser(cfg.getPassword())) {
					loginDialog.dispose();
					return 0;
				}
				JOptionPane.showMessageDialog(frm,
				"Invalid username or password", "Login Error",
				JOptionPane.INFORMATION_MESSAGE);

			}
		} catch (ObjectAuthorisationException e) {
			// An authorisation failure ends the program with status 1. Other errors are announced
			// and fall through to return -1.
			stdlog_.error("", e);
			JOptionPane.showMessageDialog(null, new Object[] {
					"Your username and password could not be verified and so details of",
					"your Observing runs could not be downloaded. This is usually because",
					"the server at ESO cannot be contacted, for some reason.",
					" ",
					"Check your Internet connection to ESO and try again.",
					"If error persists, contact ESO User Support.",
					" ", "Fatal error during initialisation" },
			"Fatal Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		} catch (ObjectIOException e) {
			ErrorMessages.announceIOError(null, e);
		} catch (IOException e) {
			ErrorMessages.announceIOError(null, e);
		} catch (Exception e) {
			ErrorMessages.announceIOError(null, e);
		}

		return -1;

	}

	/**
	 * Sets the pool size to 20 with reopen enabled. If the pool is already in use the settings are
	 * ignored and only a warning is printed.
	 */
	private void setupConnectionPool() {

		Properties p = new Properties();
		p.put("conn.pool.size", "20");
		p.put("conn.pool.reopen", "T");
		if (!ConnectionPool.setInitProperties(p)) {
			System.err
			.println("Warning: init properties ignored, "
					+ "connection pool already in use.");
		}
	}

	/**
	 * Returns true as soon as one entry is a directory; plain files alone give false. A null,
	 * missing or non-directory argument, or a listing that returns null, also gives false.
	 */
	private static boolean hasSubdirs(File dir) {

		if (dir == null || !dir.exists() || !dir.isDirectory())
			return false;

		String[] listing = dir.list();

		if (listing == null)
			return false;

		for (int j = 0; j < listing.length; j++) {
			File file = new File(dir, listing[j]);
			if (file.isDirectory())
				return true;
		}

		return false;

	}

	/**
	 * These three methods pass straight through to SystemStatus, so listeners registered here
	 * receive events fired by any caller of SystemStatus.
	 */
	public static void addSystemStatusListener(SystemStatusListener lnr) {
		SystemStatus.addSystemStatusListener(lnr);
	}

	public static void removeSystemStatusListener(SystemStatusListener lnr) {
		SystemStatus.removeSystemStatusListener(lnr);
	}

	public static void fireSystemStatusEvent(int evtType, Object src) {
		SystemStatus.fireSystemStatusEvent(evtType, src);
	}

	public static boolean isCloneSelected() {
		return MainWindow.isCloneSelected();
	}

	/**
	 * With an application server, every medium gets an authenticating manager over an RMI manager
	 * and the medium is not checked. Otherwise phase 1 uses OpcDbaseMgr and phase 2 uses an
	 * EVMStorageMgr built from a DbaseMgr with the IP version check flag and an OpcDbaseMgr. That
	 * choice is wrapped in a ProtectingStorageMgr, then an AuthenticatingStorageMgr. Any other
	 * medium throws IllegalArgumentException.
	 */
	private static StorageManager createStorageManager(Media device)
	throws ObjectIOException {
		StorageManager stMgr;
		AppConfig appcfg;

		appcfg = AppConfig.getAppConfig();

		if (appcfg.shouldUseAppServer()) {
			return new AuthenticatingStorageMgr(new RmiLocalManager(device,
					appcfg.getAppServerUrl()));
		} else if (device.equals(Media.PHASE1_DB)) {
			stMgr = new OpcDbaseMgr();
		} else if (device.equals(Media.PHASE2_DB)) {
			boolean checkIPVersion = 
				AppConfig.getAppConfig().getBoolean("IPVERSIONING.CHECKIN.IPVERSIONCHECK");
			DbaseMgr dbm = new DbaseMgr();
			dbm.setEnforceIPVersionCheck(checkIPVersion);
			stMgr = new EVMStorageMgr(dbm, new OpcDbaseMgr());
		} else
			throw new IllegalArgumentException("Unknown device: " + device);

		return new AuthenticatingStorageMgr(new ProtectingStorageMgr(stMgr));
	}

	/**
	 * Checks cache directory creation and information dialog.
	 * 
	 * @param cacheDir
	 *            Name of the cache directory.
	 */
	public static void chk4cache_create(String cacheDir) {

		// The flag is set even when no directory was created, so the check happens at most once
		// per run.
		if (cacheCreatePopedUp == false) {
			if (LocalDirMgr.cacheDirsCreated()) {
				JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
						"The system just created the cache directory\n"
						+ "in " + cacheDir, "Warning message",
						JOptionPane.WARNING_MESSAGE);
			}
			// Only display the folder creation message once.
			cacheCreatePopedUp = true;
		}

	}

	/**
	 * Sets the screen size of the window to an acceptable fraction of the
	 * maximum screen dimensions.
	 * 
	 * @param frame
	 *            The window whose dimensions need to be set.
	 */
	public static Dimension setScreenSize(JFrame frame) {

		// pack runs first so the preferred size reflects the laid-out contents. Each dimension is
		// then capped at 90% of the screen; for a 1280x1024 screen the limits are 1152 wide and
		// 921 high, since the cast truncates 921.6. The returned Dimension is the size actually
		// applied.
		frame.pack();

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension window = frame.getPreferredSize();

		int maxWinHeight = (int) (screen.height * maxSizeRatio);
		int maxWinWidth = (int) (screen.width * maxSizeRatio);

		if (window.height > maxWinHeight)
			window.height = maxWinHeight;
		if (window.width > maxWinWidth)
			window.width = maxWinWidth;

		frame.setSize(window);

		return window;

	}

}
