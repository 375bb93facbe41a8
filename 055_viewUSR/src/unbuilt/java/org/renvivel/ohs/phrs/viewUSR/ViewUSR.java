package org.renvivel.ohs.phrs.viewUSR;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.OHSVersion;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ExtFileList;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.SplashScreen;
import org.renvivel.ohs.utilities.SystemStatus;
import org.renvivel.ohs.utilities.SystemStatusListener;

/** The <code>ViewUSR</code> application reads information from the 
 * Phase I proposal tool and allows management of reviewing process
 */
public class ViewUSR extends OHSApplication { 
  public static final String cvsID_ =
    "$Id: ViewUSR.java,v 1.12 2003/06/13 14:42:15 jdoe Exp $"; 

  private static Category stdlog_ = Category.getInstance(
    ViewUSR.class.getName());
  private static OutOfMemoryReport outOfMemDialog_;

  public static final String AppName_ = "ViewUSR";
  public static final String app_ = "viewusr";
  private static JFrame dbWin_;
  private static boolean showingQuitDialog_ = false;

  /** 
   * The Constructor reads configuration files and initialises all objects
   * that the <code>ViewUSR</code> needs to run. <p>
   * This code is called by the application.
   * @see #main
   */
  protected ViewUSR(String[] args) {
    
    getApplication().init(AppName_, AppName_, getVersion());

    SplashScreen splash = new SplashScreen(
        getShortDesc() + " loading...", "splash.gif");
    splash.setVisible(true);

    // IMPORTANT: set a timezone !!
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));

    //Set GUI's uniform look and feel.
    setLookAndFeel();

    // The order matters. Configuration must be read before anything calls AppConfig.getAppConfig()
    // for values such as VIEWUSR.LOGFILEDIR. The persistence config and storage manager must exist
    // before the main window is built.
    try {
      // Initialise configurations 
      readCfgs();

      //Set Persistence Parameters
      Config.setCfg(new MyPersistCfg());

      // Set the default GUI resources.
      setDefaultGUIResources();

      // Creates a new global log file 
      ViewUsrLog.createNewLogFile(
          AppConfig.getAppConfig().getValue("VIEWUSR.LOGFILEDIR"));

      // The table set is fixed here, whatever cycle or database the configuration names.
      Phase1SelectStmt.defineTableDb("opc70","");

      //Create and connect the media/storage managers 
      initialiseStorage();

      // Iniatialise the factory 
      ObjectFactory.setFactory(new ObjectFactory());

      // Configure the connection pool.
      setupConnectionPool();

      // Create the out-of-memory report dialog.
      outOfMemDialog_ = new OutOfMemoryReport();

      // Create, but don't display the main window.
      dbWin_ = new DbWin(null,null);

      // Close the splashScreen before displaying the first window.
      splash.dispose();

      // Display the main window.
      dbWin_.setVisible(true);

    } catch (IOException e) {
      // errMsg never returns because it calls System.exit(1), so any failure in the try block ends
      // the program.
      errMsg("Startup Error","Fatal error during initialisation",e);
    } catch (ViewUsrException e) {
      // This exception type is announced through the IO error dialog first, and then again by the
      // fatal dialog.
      ErrorMessages.announceIOError(null,e);
      errMsg("Startup Error","Fatal error during initialisation",e);
    } catch (ObjectIOException e) {
      errMsg("Startup Error","Fatal error during initialisation",e);
    }
  }
 
  public static String getVersion() {
    String out = OHSVersion.getVersion("viewusr-version");
    return out;
  } 


  /** This function sets the storage manager for the Phase I database.
    *
    */
  private static void initialiseStorage() throws ObjectIOException {
    PhrsObjectManager.getObjectManager().setStorageManager(
			     Media.PHASE1_DB, 
			     new OpcDbaseMgr());
  }

  /** Read the configuration parameters from both the <TT>viewusr.cf</TT>
   * and from <TT>viewusr-db.cf</TT>.
   */
  public static void readCfgs() throws IOException { 
    // A fresh AppConfig replaces any earlier instance, so calling this twice discards previously
    // read values.
    AppConfig.setAppConfig(new AppConfig());

    String localKey = "config";
    AppConfig appcfg = AppConfig.getAppConfig();
    appcfg.setStandardOHSKeys(localKey);

    ExtFileList localDir = new ExtFileList(appcfg.getConfigDir(), 
                                              ".cf");
    // Read the database configuration 
    String entryName = app_ + "-db.cf";
    // A missing database config is fatal, since errMsg exits the program.
    if(localDir.exists(entryName)) {
      //map the db config to this program.
      appcfg.setupDbDirectConfig("",localDir.getFileHandle(entryName));
    } else {
      String errorMsg = entryName + " file was not found";
      errMsg("Initialization Error",errorMsg,null);
    }
    // Read Application config. file. 
    entryName = app_ + ".cf";
    File entryFile = localDir.getFileHandle(entryName); 

    // getFileHandle may return null for an absent entry, so null is checked before exists and
    // canRead.
    if(entryFile != null && entryFile.exists() && entryFile.canRead()) {
      try {
        appcfg.addParamfile(entryFile.getAbsolutePath()); 
      } catch (NotASCIIException e) {
        // Propose user to continue after a NotASCII exception
        String errorMsg = "Syntax Error while reading: "+
          entryFile + "\non the following lines:\n\n" + e + 
          "\nIgnoring these syntax errors may cause undesirable results.\n\n"+
          "Please quit and correct the syntax errors before continuing.\n\n"+
          "Do you want to quit?";
        // Zero is the YES option, so answering yes quits with status 0. Answering no continues
        // with whatever parameters were read.
        if(JOptionPane.showConfirmDialog(
          null,errorMsg,"Syntax Error",JOptionPane.YES_NO_OPTION) == 0) System.exit(0);
      }
    } else {
      // A missing or unreadable application config is also fatal.
      String errorMsg = "No " + entryName + " file was found";
      errMsg("Initialization Error",errorMsg,null);
    }
  }


  /** The main application, which runs the <code>ViewUSR</code>.
   *
   * @param args[] This argument is currently ignored.
   */
  public static void main(String[] args) {
    new ViewUSR(args);
  }

  /** Logs the error message, displays it within the GUI popup window
   * and exits.
   */

  private static void errMsg(String title, String strng, Exception e) {
    String str;
    if (e != null)
      str = "Error: "+e.getMessage();
    else
      str = title + ": " + strng ;
    // A non-null exception's message replaces the title and text in the log. The dialog always
    // shows the given text.
    stdlog_.error(str);
    JOptionPane.showMessageDialog(null,
      strng + "\nExiting "+AppName_,title,
      JOptionPane.ERROR_MESSAGE);
    System.exit(1);
  }

  /**
   * Quits the application without asking for 
   * a quit confirmation dialog.
   */

  public static void quitWithoutAsking() {
    ViewUsrLog.deleteLogFileIfEmpty();
    System.exit(0);
  }

  /**
   * Displays a quitting dialog box to the user to confirm
   * before the application terminates.
   */

  public static void askAndQuit() {
    // The flag stops re-entrant calls, for example a second quit request while the modal dialog is
    // open, from stacking dialogs. This works only while all calls come from one thread, such as
    // the event thread.
    if (showingQuitDialog_)
      return;
    showingQuitDialog_ = true;
    if (JOptionPane.showConfirmDialog(dbWin_,
          "Would you like to quit now?",
          "Quit Now?",
          JOptionPane.YES_NO_OPTION) == 
          JOptionPane.YES_OPTION)
      quitWithoutAsking();
    // The flag is reset only when the user declines. On yes the process has already exited.
    showingQuitDialog_ = false;
  }


  private void setupConnectionPool() {
    Properties props = new Properties();
    // The pool holds a single connection, which is reopened, with a 60 timeout in the unit
    // ConnectionPool uses.
    props.put("conn.pool.size", "1");
    props.put("conn.pool.timeout", "60");
    props.put("conn.pool.reopen", "T");

    // The settings take effect only before the pool is first used. Otherwise they are ignored, and
    // a warning is printed instead of failing.
    if (!org.renvivel.ohs.utilities.ConnectionPool.setInitProperties(props))
      System.err.println(
        "Warning: init properties ignored, connection pool already in use");
  }


  public static void addSystemStatusListener(SystemStatusListener listener) {
    SystemStatus.addSystemStatusListener(listener);
  }

}
