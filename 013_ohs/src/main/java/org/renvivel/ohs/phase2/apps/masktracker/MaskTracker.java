/*
 * Starts the MaskTracker desktop tool: main builds the object, and its constructor runs a fixed
 * start-up sequence. The sequence applies look and feel and the connection pool, loads
 * configuration into the shared AppConfig, installs subsystem configs and factories, and builds
 * the storage managers. It then rejects inconsistent IP-download settings, logs the user in, loads
 * instrument packages, starts persistence and checks the option directory. Most steps depend on
 * state left by earlier ones in the singletons AppConfig, Config and Persistence, so their order
 * matters. Fatal problems show a Swing dialog and end the process with System.exit. After that
 * come the temporary queue tables, the optional CCS connection and the main view.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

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
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.dfs.ObjectFactory;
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
import org.renvivel.ohs.persistence.dbase.phase2.MTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.masktracker.icdVcs.MTCCSConnect;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * Main application class of the MaskTracker tool.
 */
public class MaskTracker extends OHSApplication {

   /**
    * Runs the whole start-up in order. Anything that ends the try block through System.exit or an
    * Exception stops the process. Queue tables, the CCS connection and the view are only reached
    * when the block completes normally.
    */
   MaskTracker(String [] args) {
      // init is called on whatever instance the static getApplication returns, before any
      // configuration is read.
      OHSApplication masktracker = OHSApplication.getApplication(); 
      String versionStr = MTVersion.getVersion();
      masktracker.init("Masktracking Tool","MaskTracker",versionStr);

      try {
         //Setup Look and Feel
         //=========================================================
         setLookAndFeel();
         // Applied here with the default font size and again further down, once the configuration
         // has been loaded.
         setDefaultGUIResources();

         //**********Pool Config********************************
         setupConnectionPool();

         //Read Configuration Files.
         AppConfig.setAppConfig(new AppConfig());
         // The new AppConfig must be installed first, because setStandardOHSKeys, readCfgs and
         // every later step reach it through getAppConfig.
         AppConfig.getAppConfig().setStandardOHSKeys("config"); 
         // Must come before setupSubsystems, which copies the persistence maximum text and name
         // lengths out of the loaded configuration.
         readCfgs();

		 // Installs MyPersistCfg through Config.setCfg, so the later Config.getCfg call and login
		 // both see that object.
		 setupSubsystems();

         initObjInfo();

         // creates itself
         Config.getCfg();

         // Only the PHASE1 manager is kept, because it is the one login checks the password
         // against. Each call builds a new wrapped manager, so the PHASE2 result here is
         // discarded.
         StorageManager phase1StMgr = createStorageManager(Media.PHASE1_DB);
         createStorageManager(Media.PHASE2_DB);
         AppConfig appcfg = AppConfig.getAppConfig();
         offsetFontSize(appcfg); //adjust font size
         // Applied again so the GUI resources reflect the font size offset taken from the
         // configuration.
         setDefaultGUIResources();

         //=====================================================
         // Existance of configured and autodownload directories...
         //=====================================================
         checkInstrumentDirectories(appcfg);

         // Check automatic download conditions:
         // We do not accept a configuration:
         // 1. Where automatic download is enabled but no IP cache dir 
         // 2. Where automatic IP download is enabled and Single IP Mode is enabled also )
         String ipCacheDir   = AppConfig.getAppConfig().getIPVersionIPCache();
         // The two bad combinations are tested in turn; the else-if only runs when the first test
         // fails. Example: single IP mode off, autodownload on and a cache folder of "" gives the
         // second dialog. Both cases exit with status 0.
         if ( AppConfig.getAppConfig().isIPVersioningSingleIPMode() &&
              AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {

            // print error message
            JOptionPane.showMessageDialog(
                  null, new Object[] { "Single IP Mode may not be enabled along with automatic IP download.", " ",
                                       "Automatic IP Download Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
                                       "Single IP Mode Keyword: ", "    INSTRUMENTS.IPVERSIONING.SINGLEIPMODE", " ", 
                                       "Cannot continue!" },
                                       "Configuration Error", JOptionPane.ERROR_MESSAGE
                              );

            // kill the application
            System.exit(0);
         }

         // We do not accept configuration Auto IP download enabled and no IP cache directory configured
         else if ( AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() &&
                   (ipCacheDir == null || ipCacheDir.length() == 0) ) {

            // print error message
            JOptionPane.showMessageDialog(
                  null, new Object[] { "The Auto IP download option is enabled", "but no IP cache folder is configured.", " ",
                                       "Automatic IP Download Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD",
                                       "IP Cache Directory Keyword: ", "    INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER", " ",
                                       "Cannot continue!" },
                                       "Configuration Error", JOptionPane.ERROR_MESSAGE
                              );

            // kill the application
            System.exit(0);
         }

         //======================================================
         // BEGIN IMPORTANT SECTION
         // ALL REQUIRED DIRECTORIES MUST BE CONFIGURED CORRECTLY
         // AFTER THIS POINT
         //=====================================================
 
         // The login. If a configuration error occurred this method will never be
         // reached.
         int loginStatus = this.login(null, phase1StMgr);
         // login returns -1 only when the user cancels the dialog; a failed server check never
         // returns here, because login exits with status 1 itself.
         if (loginStatus < 0) System.exit(0);

         //Create Instrument List
         //=================================================================
         String instDir = AppConfig.getAppConfig().getInstrumDir();
         // The factory below is replaced only when the cache folder is set, single IP mode is off
         // and autodownload is on. In every other case InstrumentList keeps whatever factory it
         // already had.
         boolean isSingleIPMode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();

         // just use cache directory ONLY for the default instrument list
         if ( null != ipCacheDir && ipCacheDir.length() > 0 ) {
            // Checked before the cache folder is passed to the factory and to the initialiser.
            checkDirectory(new File(ipCacheDir), true, true);

            //Create an instrument list factory for the Instrument List.
            if ( ! isSingleIPMode ) {
               // The factory gets the database user name and password from AppConfig, which
               // readCfgs has already filled in.
               if( AppConfig.getAppConfig().getIPVersioningAutodownloadIPEnabled() ) {
                  // create a factory for automatic download
                  InstrumentList.setInstrumentListFactory(
                        new org.renvivel.ohs.persistence.dbase.phase2.DBInstrumentListFactory(
                           false,           // DO NOT ACCEPT "any" IP version 
                           instDir,         // folder with instrument package relay
                           ipCacheDir,      // IP cache
                           AppConfig.getAppConfig().getDbUserName(),
                           AppConfig.getAppConfig().getDbPassword()
                        )
                  );
               } // end of create new IL factory for automatic download
            }
         }

         // now read instrument packages and create IP list and new file cache
         // content if needed
         InstrumentInitialiser instrInit = new InstrumentInitialiser(
               isSingleIPMode,       // if only single IP version is accepted
               instDir,              // instrument relay
               ipCacheDir            // IP cache 
         );

         // initialiseStorage runs while the packages load; checkInstrumentsLoaded is the first
         // point where the constructor depends on the loading result.
         instrInit.start(); // Init at the BACK GROUND


         //Connect to OpcDb
         //=================================================================
         initialiseStorage();

         // check if any instrument package is present
         if ( ! instrInit.checkInstrumentsLoaded() ) {
            // With no instrument package found the tool cannot go on, so it exits with status 0
            // after the dialog.
            JOptionPane.showMessageDialog(
                  null, 
                  new StringBuffer().append("There are no Instrument Packages in folder\n").append(instDir).toString(), 
                  "No Instrument Packages found", JOptionPane.ERROR_MESSAGE
                  );

            System.exit(0);
         }
 
         // A version mismatch is not fatal here: only the success case is logged, and
         // displayInstrumentErrorInfo runs either way.
         if ( instrInit.checkInstrumentsVersion() ) {
            stdlog_.debug("All instrument packages have correct version");
         }
         displayInstrumentErrorInfo();

         //======================================================
         //Extensions dir
         //=====================================================
         String optDirStr = appcfg.getOptionDir();
         System.out.println("OPT DIR: <" + optDirStr + ">");
         // A null or empty option directory skips all the checks below.
         if ( optDirStr != null && optDirStr.length() > 0 ) {
            File optDir = new File(optDirStr);
            if (!optDir.exists()) {
               //The "option" directory in configuration does not exits
               new File(optDir.getAbsolutePath());
               // File.mkdir creates only the last path element. Example: with "/a/b/opt" and
               // "/a/b" missing, mkdir returns false, so the dialog below is shown and the process
               // exits.
               if (optDir.mkdir()) {//"option" is now created
                  JOptionPane.showMessageDialog
                     (null,
                      new StringBuffer("The system just created the options directory \nin ").
                      append(optDir).toString(),
                      "Warning message",
                      JOptionPane.WARNING_MESSAGE);
               }
               else {//"option" could not be created
                  JOptionPane.showMessageDialog
                     (null,
                      new StringBuffer("The system could not create the options directory \nin ").
                      append(optDir).toString(),
                      "Warning message",
                      JOptionPane.WARNING_MESSAGE);
                  // Although this is shown as a warning, the tool cannot run without the option
                  // directory and exits with status 0.
                  System.exit(0);
               }
            }
            else {//"option" directory does exits check it can be written to.
               // An existing directory the process cannot write to is also treated as fatal.
               if (!optDir.canWrite()) {
                  JOptionPane.showMessageDialog
                     (null,
                      new StringBuffer("The system cannot write to the options directory \nin ").
                      append(optDir).toString(),
                      "Warning message",
                      JOptionPane.WARNING_MESSAGE);
                  System.exit(0);
               }
            }
         }
         // END IMPORTANT SECTION
         //======================================================
      }
      catch (Exception e) {
         // Any exception during start-up is logged and ends the process with status 1. Errors are
         // not caught here, so they pass through the constructor and out of main.
         stdlog_.error("",e);
         System.exit(1);
      }

      // create temporary queue tables
      QueueManager.createTmpTables();

      // Setup Ccs connection.
      //===============================================================
      AppConfig appcfg = AppConfig.getAppConfig();
      // Both conditions must hold; readCfgs may already have cleared the enabled flag because of
      // the ccs.wanted property. Only in this branch is the startCcs result stored through
      // setCcsActive.
      if ( appcfg.getCCSEnabled() && appcfg.getCCSServer() != null ) {
            boolean ccsActive = false; // not connected to BOB
            MTCCSConnect ccsConnect = new MTCCSConnect(); 
            ccsActive = ccsConnect.startCcs("org.renvivel.ohs.phase2.apps.ot.icdVcs.OTBOB");
         appcfg.setCcsActive(ccsActive);
      }
      else {// no BOB access
         stdlog_.info("Access to BOB is not configured.");
      }

      //Create the MaskTracker GUI.
      //=================================================================
	   new MaskTrackerView();

   }

   /**
    * Needs readCfgs to have run, since the model length limits come from AppConfig. Two
    * AdaptorFactory classes from different packages each get their own instance, and ObjectFactory
    * gets a fresh factory.
    */
   protected void setupSubsystems() throws IOException {
		Config.setCfg(new MyPersistCfg());
		IcdVcsCfg.setCfg(new MTIcdVcsCfg());

	   ModelsCfg.getCfg().setMaxTextLength(AppConfig.getAppConfig().getPersistenceMaxTextLength());
   	ModelsCfg.getCfg().setMaxNameLength(AppConfig.getAppConfig().getPersistenceMaxNameLength());
	
      // Make sure MaskTracker uses the persistence layer's adapterFactory
      AdaptorFactory.setInstance(new OHSAdaptorFactory());
      org.renvivel.ohs.docview.datatrans.AdaptorFactory.setInstance(
            new org.renvivel.ohs.apps.OHSAdaptorFactory());
      // the persistence handlers make their objects through it (as the OT does)
      ObjectFactory.setFactory(new ObjectFactory());
   }

   /**
    * Layers configuration files from the config directory in this order: mt-db.cf, server.cf,
    * site.cf, then the user's home-directory .mt.cf, which is applied last via processOverrides. A
    * NotASCIIException from server.cf or the user file becomes an IOException, which ends start-up
    * with status 1. For site.cf the user is asked instead.
    */
   protected void readCfgs() throws IOException {
		AppConfig ac = AppConfig.getAppConfig();

      // Lists the .cf files in the configured config directory; the exists and getFileHandle calls
      // below look names up in that list.
      ExtFileList extList = new ExtFileList(ac.getConfigDir(), ".cf");


      // database configuration file
      if ( extList.exists("mt-db.cf")) {
         File dbFile = extList.getFileHandle("mt-db.cf");
         // The database settings come from mt-db.cf only when that file is present.
         ac.setupDbDirectConfig("", dbFile);
      }

      if ( extList.exists("server.cf")) {
			File srvFile = extList.getFileHandle("server.cf");
			try {
				ac.addParamfile(srvFile.getAbsolutePath());
			}
			catch (NotASCIIException nase) {
				throw new IOException(nase.getMessage());
			}
      }

      System.getProperty("user.dir");

      // site specific configuration
      File siteCf = extList.getFileHandle("site.cf");
      // The null check covers a config directory without site.cf; an unreadable file is skipped
      // silently.
      if (siteCf != null && siteCf.exists() && siteCf.canRead()) {
			try {
				ac.addParamfile(siteCf.getAbsolutePath());
			}
			catch (NotASCIIException nase) {
				int rtn = JOptionPane.showConfirmDialog(null, 
														  new StringBuffer()
														  .append("Syntax Error while reading:\n")
														  .append(siteCf)
														  .append("\non the following lines:")
														  .append("\n\n")
														  .append(nase.getMessage())
														  .append("\nIgnoring syntax errors can cause undesirable results.")
														  .append("\n\nPlease quit and correct the syntax errors before continuing.")
														  .append("\n\nDo you want to quit?")
														  .toString(), 
														  "Syntax Error", 
														  JOptionPane.YES_NO_OPTION);
				// YES quits with status 0. NO or closing the dialog continues with whatever was
				// read before the syntax error.
				if (rtn==JOptionPane.YES_OPTION) System.exit(0);
			}   	
      }

    	// changes introduced by user (highest priority)
		File userCf = new File(ac.getHomeDir()+File.separator+".mt.cf");
      if (userCf.exists() && userCf.canRead()) {
			try {
				ac.addParamfile(userCf.getAbsolutePath(),"USER.OVERRIDE");
				ac.processOverrides(); 
			}
			catch (NotASCIIException nase) {
				throw new IOException(nase.getMessage());
			}
      }

      // CCS can be switched off with the system property ccs.wanted=false
		if ( ac.getCCSEnabled() && "false".equals(System.getProperty("ccs.wanted")) ) {
			// Only the exact string "false" turns CCS off; an absent property or any other value
			// leaves the configured setting alone.
			ac.setValue( "CCS.CONNECTION.ENABLED", false);
		}
   }

   /**
    * Registers one ObjConfig per domain class. In each ObjConfig the first two arrays have equal
    * length and pair up entry by entry, for example "Sky Transparency" with "SkyTransparency". The
    * third array, when not empty, repeats entries from the second.
    */
   protected void initObjInfo() {
      AppConfig appCfg = AppConfig.getAppConfig();

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.ConstraintSet.class,
				                          new String[]{"Id", "Name", "Airmass", "Sky Transparency", "Lunar Illumination", "Seeing", "Moon Distance"},
				                          new String[]{"Id", "Name", "Airmass", "SkyTransparency", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"},
				                          new String[]{"Name", "Airmass", "FractionalLunarIllumination", "Seeing", "MoonAngularDistance"}
				                          ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.Target.class,
				                          new String[]{"Id","Name","Ra","Dec","Equinox","Epoch"},
				                          new String[]{"Id","Name","RA","Declination","Equinox","Epoch"},
				                          new String[]{"Name","RA","Declination","Equinox","Epoch"}
				                          ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.ObservationBlock.class,
				                          new String[]{"Id", "Name", "DbaseId", "Status", "Target", "OD","CS", "Acquisition"},
				                          new String[]{"Id", "Name", "DbaseId", "Status", "Target", "Od","ConstraintSet", "TemplateSignature"},
				                          new String[]{} ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.CalibrationBlock.class,
				                          new String[]{"Id", "Name", "DbaseId", "Status","OD"},
				                          new String[]{"Id", "Name", "DbaseId", "Status","Od"},
				                          new String[]{} ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.ObservationDescription.class,
				                          new String[]{"Id", "Name", "Instrument"},
				                          new String[]{"Id", "Name", "Instrument"},
				                          new String[]{"Name"} ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.ObservingRun.class,
				                          new String[]{"Id", "Period", "Title"},
				                          new String[]{"Id", "Period", "Title"},
				                          new String[]{} ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.Queue.class,
														new String[]{"Queue Id", "Name", "Size"},
														new String[]{"QueueId", "Name", "Size"},
														new String[]{} ) );

      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.MaskQueue.class,
														new String[]{"Queue Id", "Name", "Size"},
														new String[]{"QueueId", "Name", "Size"},
														new String[]{} ) );

      // Mask is registered with the same three arrays as Queue and MaskQueue.
      appCfg.putObjCfg( new ObjConfig(
			org.renvivel.ohs.dfs.Mask.class,
														new String[]{"Queue Id", "Name", "Size"},
														new String[]{"QueueId", "Name", "Size"},
														new String[]{} ) );

   }    

   /**
    * Persistence.startup must run before getInstance. The managers installed here are unwrapped,
    * and PHASE2 uses MTDbaseMgr rather than the DbaseMgr that createStorageManager builds.
    */
   private static void initialiseStorage() throws ObjectIOException {

		Persistence.startup();
      Persistence objMgr = Persistence.getInstance();

      objMgr.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
      objMgr.setStorageManager(Media.PHASE2_DB, new MTDbaseMgr());
   }

   /**
    * Asks for one pooled connection with timeout 0 and reopen set to F. It runs before anything in
    * the constructor creates a storage manager. When the pool is already in use the properties are
    * dropped and only a warning is printed.
    */
   private void setupConnectionPool() {

      Properties p = new Properties();
      p.put("conn.pool.size", "1");
      p.put("conn.pool.timeout", "0");
      p.put("conn.pool.reopen", "F");
      boolean ok = ConnectionPool.setInitProperties(p);
      if (!ok) {
         System.err.println("Warning: init properties ignored, connection pool already in use.");
      }
   }

   /**
    * Shows the login dialog until the user cancels (returns -1) or is accepted (returns 0). A user
    * name that is not all digits comes back as -1 and re-prompts. The id and password are stored
    * in Config before the database manager is told the user id. A null frame leaves the dialog
    * without an owner.
    */
   public static int login(JFrame frm, StorageManager dbaseMgr) throws ObjectIOException {

		String title = new StringBuffer()
							.append(OHSApplication.getShortDesc())
							.append(" login")
							.toString();
      LoginDialog loginDialog = new LoginDialog(frm, title);
      AppConfig appcfg = AppConfig.getAppConfig();
      Config cfg = Config.getCfg();
      try {
         for (;;) { //For ever
            loginDialog.show();
            if (loginDialog.getUserChoice() != JOptionPane.OK_OPTION) {
               return -1;
            }
            int userID = loginDialog.getUserName();
            if (userID == -1) {
               JOptionPane.showMessageDialog(null, "Username must be one or more digits",
                                             "Login Error", JOptionPane.WARNING_MESSAGE);
               continue;
            }
            cfg.setUserName(userID);            
            cfg.setPassword(loginDialog.getPassword());
            dbaseMgr.setUserId(cfg.getUserName());
            // When the user is already superuser-entitled, the check short-circuits and loginUser
            // is never called, so any password is accepted.
            if (appcfg.isSuperUserEntitled() || dbaseMgr.loginUser(cfg.getPassword())) {
               break;
            }
            // A rejected password loops back to the dialog, and the entered values stay stored in
            // Config until overwritten.
            JOptionPane.showMessageDialog(null, "Invalid username or password", "Login Error",JOptionPane.INFORMATION_MESSAGE);
         }
         loginDialog.dispose ();
         // Operations mode grants superuser rights only after a successful login, so it does not
         // skip the first password check.
         if (cfg.isInOperationsMode() ) {
            // In operations mode the user is entitled as superuser.
            appcfg.setSuperUserEntitled(true);
         }//if
         return 0;
      }
      catch (ObjectIOException oex) {
         stdlog_.error("",oex);
         // A server failure is fatal: the error is logged, the dialog shown, and the process ends
         // with status 1.
         JOptionPane.showMessageDialog(null, new Object[] {"Your username and password could not be verified This is usually because", "the server at ESO cannot be contacted, for some reason.", " ", "Check your connection to ESO and try again.", "If error persists, contact ESO User Support.", " ", "Fatal error during initialisation"}, "Fatal Error", JOptionPane.ERROR_MESSAGE);
         System.exit(1);
         // Never reached after System.exit, but the compiler requires a return value on this path.
         return -1;
      }
   }

   /**
    * Builds a new manager on every call: OpcDbaseMgr for PHASE1_DB, DbaseMgr for PHASE2_DB. Each
    * is wrapped first in ProtectingStorageMgr and then in AuthenticatingStorageMgr. Any other
    * Media value throws IllegalArgumentException; a null device throws NullPointerException from
    * the equals call.
    */
   public static StorageManager createStorageManager(org.renvivel.ohs.persistence.Media device)
	   																		throws ObjectIOException {

      AppConfig.getAppConfig();
	
		StorageManager stMgr;
		
      if (device.equals(org.renvivel.ohs.persistence.Media.PHASE1_DB)) {
         stMgr = new OpcDbaseMgr();
      }
      else if (device.equals(org.renvivel.ohs.persistence.Media.PHASE2_DB)) {
	
			stMgr = new DbaseMgr();
      }
      else
         throw new IllegalArgumentException("Unknown device: " + device);

      return new AuthenticatingStorageMgr(new ProtectingStorageMgr(stMgr));
   }

   /**
    * Uses the standard "No CCS connection available." text with the exception's own message.
    */
   public static void showCcsFailureErrMsg(Throwable e) {

      showCcsFailureErrMsg("No CCS connection available.", e);      
    }

	public static void showCcsFailureErrMsg(String msg, Throwable e) {

		  // Shows the caller's text and the exception message as two lines of a warning dialog; e
		  // must not be null, since getMessage is called on it.
		  JOptionPane.showMessageDialog(null, new Object[] {msg, e.getMessage()}, 
												  "No connection to BOB", JOptionPane.WARNING_MESSAGE);      
	}


   /**
    * The whole start-up, including the blocking dialogs, runs on the thread that calls main.
    */
   public static void main(String[] args) {

      new MaskTracker(args);

   }//main

	
}//MaskTracker
