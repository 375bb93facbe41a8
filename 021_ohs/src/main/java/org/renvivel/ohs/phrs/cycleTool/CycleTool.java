package org.renvivel.ohs.phrs.cycleTool;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.OHSVersion;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.SplashScreen;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatus;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.LoginVerify;

/**

 <h3>Synopsis</h3>
 Top level class for the Cycle Tool
 <p>
 <h3>Description</h3>
 The main window of the application is dbWin_.
 */
public class CycleTool extends  OHSApplication {


    
  // Restricts access to users with the following roles.
  // This is an array to allow situations where more than one
  // role is required,
    private LoginVerify login_=null;
    /**
     * Login succeeds only for users holding these roles; kept as an array so several roles can be
     * required.
     */
    String [] roles_ = { "visas" };


 
    public static  final String cvsID_ = "$Id: CycleTool.java,v 1.6 2005/02/25 16:35:50 jdoe Exp $";

	private static Logger stdlog_;
   /**
	* Out of memory dialog.
	*/
    private static OutOfMemoryReport outOfMemDialog_ ;


     /**
     * Application name.
     */
    public static final String appName_ = "cycletool";

    /**
     * File where the configuration are stored for these
     * applications...
     * Edit it to change the configurations.
     */
    private static final String CONFIG_FILE = "config/cycletool.cf";


    private  static JFrame dbWin_;


  /**
    * Set while the quit confirmation dialog is showing.
    */
    private static boolean showingQuitDialog_=false;

  /**
  * Static initialise stdlog_
  */
    static {
      
              stdlog_ = Logger.getLogger(CycleTool.class);
  
    }

    /**
    * Initialises the Cycle Tool.
    */
    protected CycleTool(String [] commandLine)  {
	    // Application registration must precede the splash screen, which reads the short
	    // description set here.
	    OHSApplication.getApplication().init(appName_,appName_,getVersion());
	    // Splash screen branding.
    	SplashScreen mySplash =
    		new SplashScreen(OHSApplication.getShortDesc()+" loading...","splash.gif");
    	mySplash.setVisible(true);

        
     // Override default time zone with UTC  
       java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
       setLookAndFeel();
               try {

                   // Configuration must be loaded before OHSConfig values are read below; readCfgs
                   // exits the process itself if loading fails.
                   readCfgs();
		    		Config.setCfg( new MyPersistCfg()) ;
	    	    	   setDefaultGUIResources();
		    	    	   OHSConfig cfg=OHSConfig.getInstance();
	    	       String baseName = cfg.getValue("phrs.cycleTool.log.dirname");
	    	       File logDir = new File(
	    		       OHSApplication.getOhsUserConfigDirPath()
	    		       +File.separator+baseName);
	    	       // mkdir creates only the last level, so the user configuration directory must
	    	       // already exist.
	    	       if(!logDir.isDirectory())
	      	      logDir.mkdir();
	    	       CycleToolLog.createNewLogFile(new File(
	    	    		   logDir.getAbsolutePath()+File.separator+appName_));
                    String dbP1=cfg.getValue("phrs.phase1.database");
                    String dbP2=cfg.getValue("phrs.phase2.database");
                    Phase1SelectStmt.definePhase1TableDb(dbP1,
                   		 cfg.getValue("phrs.phase1.owner"));
                    // Both table definitions take their owner from "phrs.phase1.owner"; only the
                    // database name differs.
                    Phase1SelectStmt.definePhase2TableDb(dbP2,
                       		   cfg.getValue("phrs.phase1.owner"));
                   initialiseStorage();
                   // Must run before anything first asks the ConnectionPool for its instance,
                   // otherwise these settings are ignored.
                   setupConnectionPool();
                   // dbWin_ is still null here on the first start, because the window is created
                   // only after login.
                   login_ = LoginVerify.stdLoginCheck("CycleTool Login", dbWin_,
                                                        roles_);
                   outOfMemDialog_ = new OutOfMemoryReport();
                   dbWin_ = new CycleToolDbWin();
                   
                   mySplash.dispose();
                   dbWin_.setVisible(true);
                }
                catch (java.io.IOException io_Ex) {
                   // Every startup failure ends the process with exit status 1 through errMsg.
                   errMsg("Startup Error", "Fatal error during initialisation", io_Ex);
               }
                catch (CycleToolException etEx) {
                	ErrorMessages.announceIOError(null, etEx);
                	errMsg("Startup Error", "Fatal error during initialisation", etEx);
         	   }
                catch (org.renvivel.ohs.core.utilities.ObjectIOException ohsEx) {
                	errMsg("Startup Error", "Fatal error during initialisation", ohsEx);
              } 

    }
    public static String getVersion() {
           	return OHSVersion.getVersion("cycletool-version");
            }
    
   private static void initialiseStorage() throws ObjectIOException {
       // The Phase 1 database storage manager; its handlers build the cycles they read
       // through the object factory.
       PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
       ObjectFactory.setFactory(new ObjectFactory());
     }


    /**
      * Reads the configuration file; exits if it cannot be loaded.
      */
    public static void readCfgs() throws IOException {
    	OHSConfig prop=OHSConfig.getInstance();
         try {
        	 prop.loadConfigFile(CONFIG_FILE,OHSApplication.getOhsUserConfigDirPath());
         }
         catch (Exception ex) {
       	  stdlog_.error("Error in config file ",ex);
       	 // Exits with status 0 even though loading failed.
       	 System.exit(0);
          }
       }
    /**
    * Starts the Cycle Tool.
    */
   public static void main(String[] args) {
         new CycleTool( args);
       }

  private static void errMsg(String title, String msg,
                               java.lang.Exception exc) {
  	// When an exception is given, only its message is logged; title and msg are logged only
  	// without one.
  	String str=exc!=null ? "Error: "+exc.getMessage():title+": "+msg;
  	stdlog_.error(str);
  	JOptionPane.showMessageDialog(null, msg + "\nExiting "+appName_, 
			title, JOptionPane.ERROR_MESSAGE);
	System.exit(1);
  }

   /**
    * Deletes the log file if empty and exits.
    */
   public static void quitWithoutAsking() {
       CycleToolLog.deleteLogFileIfEmpty();
       System.exit(0);
   }
    /**
      * Asks the user for confirmation and quits if confirmed.
      */
     public static void askAndQuit() {
    	 // Guards against opening a second quit dialog while one is showing. A "yes" answer exits
    	 // before the flag is reset.
    	 if(showingQuitDialog_) return;
    	 showingQuitDialog_=true;
 		if (JOptionPane.showConfirmDialog(dbWin_, "Would you like to quit now?",
 			"Quit Now?", JOptionPane.YES_NO_OPTION)
 			== JOptionPane.YES_OPTION)
 		    quitWithoutAsking();
    	showingQuitDialog_=false;
     }
   /** 
       * to be done before the instance of the ConnectionPool has been instantiated
       * (= before the first call to the getInstance method. Otherwise it is ignored
       */
    private void setupConnectionPool() {
        // One connection, timeout "0" and reopen "F"; these are handed to ConnectionPool unchanged
        // as strings.
        Properties paramP = new Properties();
        paramP.put("conn.pool.size","1");
        paramP.put("conn.pool.timeout","0");
        paramP.put("conn.pool.reopen","F");
        if (!ConnectionPool.setInitProperties(paramP))
          stdlog_.error("Warning: init properties ignored, connection pool already in use.");
      }

	public static void addSystemStatusListener(SystemStatusListener obj) {
		SystemStatus.addSystemStatusListener(obj);
	}

   
}
