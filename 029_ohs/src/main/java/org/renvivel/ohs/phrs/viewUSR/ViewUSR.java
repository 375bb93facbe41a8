/*
 * Program entry point. main builds the application, and the constructor runs the whole startup in
 * a fixed order: application identity, splash screen, UTC time zone, look and feel, configuration
 * files, persistence config, session log, table definition, storage manager, object factory,
 * connection pool, and finally the main DbWin window. Any startup failure ends in errMsg, which
 * logs the problem, shows a dialog and exits with status 1. Quitting goes through askAndQuit or
 * quitWithoutAsking; both remove an empty session log before exiting. The static dbWin_ and
 * showingQuitDialog_ are shared by the quit logic.
 */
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

/**
 * Main application class of ViewUSR.
 */
public class ViewUSR extends OHSApplication
{
  public static final String cvsID_ = "$Id: ViewUSR.java,v 1.11 2003/05/21 17:05:22 jdoe Exp $";
  
  private static Category stdlog_ = Category.getInstance(ViewUSR.class);
  
  /**
   * Created once near the end of a successful startup.
   */
  private static OutOfMemoryReport outOfMemDialog_;
  
  /**
   * AppName_ is the public name of the application.
   */
  public static final String AppName_ = "ViewUSR" ;
  public static final String app_ = "viewusr" ;
  
  protected ViewUSR(String[] args) {
    
    // Registers the application name and version first; the splash text below is read back from
    // OHSApplication.
    OHSApplication.getApplication().init(ViewUSR.AppName_, ViewUSR.AppName_, ViewUSR.getVersion());
    
    SplashScreen splash = new SplashScreen(OHSApplication.getShortDesc() + " loading...", "splash.gif");
    splash.setVisible(true);
    
    // From here on, default-zone dates are shown in UTC. This includes the log timestamps made
    // from Calendar's Date.toString.
    TimeZone defaultTimeZone = TimeZone.getTimeZone("UTC");
    TimeZone.setDefault(defaultTimeZone);
    
    setLookAndFeel();
    
    try {
      // Must run before the next lines, since MyPersistCfg and the log directory lookup both read
      // the AppConfig that readCfgs installs.
      readCfgs();
      
      Config.setCfg(new MyPersistCfg());
      setDefaultGUIResources();
      String logDir = AppConfig.getAppConfig().getValue("VIEWUSR.LOGFILEDIR");
      // Throws ViewUsrException if the directory can't be created or the header can't be written;
      // that is handled below as a fatal error.
      ViewUsrLog.createNewLogFile(logDir);
      Phase1SelectStmt.defineTableDb("opc70", "");
      
      initialiseStorage();
      
      
      // ObjectFactory used to create the eso user
      ObjectFactory.setFactory(new ObjectFactory());
      
      // Connection pool to the database server
      setupConnectionPool();
      
      outOfMemDialog_ = new OutOfMemoryReport();
      
      // The splash is disposed only after the main window exists. On failure it is left open, but
      // errMsg exits the process anyway.
      dbWin_ = new DbWin(null,null);
      splash.dispose();
      dbWin_.setVisible(true);
    }
    catch (IOException ioe){
      errMsg("Startup Error", "Fatal error during initialisation", ioe);
    }
    catch (ViewUsrException vuse){
      // A ViewUsrException produces two dialogs: the I/O error announcement, then the fatal
      // startup message.
      ErrorMessages.announceIOError(null, vuse);
      errMsg("Startup Error", "Fatal error during initialisation", vuse);
    }
    catch (ObjectIOException ooe){
      errMsg("Startup Error", "Fatal error during initialisation", ooe);
    }
    
  }
  
  private static void initialiseStorage() throws ObjectIOException {
    PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB,    new OpcDbaseMgr());
  }
  
  public static String getVersion() {
    return OHSVersion.getVersion("viewusr-version");
  }
  /**
   * Read all configuration files.
   */
  public static void readCfgs() throws IOException {
    
    // A new AppConfig replaces any earlier one, so settings from a previous read are discarded.
    AppConfig.setAppConfig(new AppConfig());
    AppConfig ac = AppConfig.getAppConfig();
    
    ac.setStandardOHSKeys("config");
    ExtFileList extFL = new ExtFileList(ac.getConfigDir(), ".cf");
    String _dbCfg = "viewusr-db.cf";
    // A missing database config is fatal: errMsg exits with status 1, so the main config is never
    // read.
    if (extFL.exists(_dbCfg)) ac.setupDbDirectConfig("", extFL.getFileHandle(_dbCfg));
     else errMsg("Initialization Error", _dbCfg + " file was not found", null);
    
    String _cfg = "viewusr.cf";
    File fileHandle = extFL.getFileHandle(_cfg);
    // The main config file must exist and be readable; otherwise startup ends through errMsg.
    if (fileHandle != null && fileHandle.exists() && fileHandle.canRead()) {
      try {
        ac.addParamfile(fileHandle.getAbsolutePath());
      } catch (NotASCIIException exc) {
        // On syntax errors the user chooses. Yes exits with status 0; No continues with whatever
        // was read.
        int doExit = JOptionPane.
                     showConfirmDialog(null,
                                       "Syntax Error while reading: " + fileHandle + "\n" +
                                       "on the following lines:\n\n" +
                                       exc + "\n" +
                                       "Ignoring these syntax errors may cause undesirable results.\n\n"+
                                       "Please quit and correct the syntax errors before continuing.\n\n"+
                                       "Do you want to quit?",
                                       "Syntax Error",
                                       JOptionPane.YES_NO_OPTION);
        if (doExit == JOptionPane.YES_OPTION) System.exit(0);
      }
    } else {
      errMsg("Initialization Error", "No " + _cfg + " file was found", null);
    }
    
  }
  
  public static void main(String[] args) {
    new ViewUSR(args);
    
  }
  
  /**
   * The logged text prefers the exception message. Without an exception it joins type and message,
   * e.g. "Initialization Error: No viewusr.cf file was found". This method never returns.
   */
  private static void errMsg(String msgType, String msg, Exception ex) {
    String logMsg;
    if (ex != null) {
      logMsg = "Error: " + ex.getMessage();
    } else {
      logMsg = msgType + ": " + msg;
    }
    stdlog_.error(logMsg);
    JOptionPane.showMessageDialog(null, msg + "\nExiting " + AppName_, msgType, JOptionPane.ERROR_MESSAGE);
    System.exit(1);
  }
  
  public static void quitWithoutAsking(){
    // The log is removed only if no message was added this session, and the exit status is 0.
    ViewUsrLog.deleteLogFileIfEmpty();
    System.exit(0);
  }
  
  public static void askAndQuit(){
    // Guards against opening a second confirmation while one is showing. The flag is cleared only
    // after a No answer, because Yes exits.
    if (showingQuitDialog_) return;
    
    showingQuitDialog_ = true;
    int response = JOptionPane.
                   showConfirmDialog(dbWin_,
                                     "Would you like to quit now?",
                                     "Quit Now?",
                                     JOptionPane.YES_NO_OPTION);
    if (response == JOptionPane.YES_OPTION) quitWithoutAsking();
    showingQuitDialog_ = false;
  }
  
  
  
  /**
   * setupConnectionPool
   * The parameters must be provided in a Properties object when
   * initialising the Connection Pool.
   */
  private void setupConnectionPool(){
    // A single pooled connection, with timeout "0" and reopen "F".
    Properties initProperties = new Properties();
    initProperties.put("conn.pool.size", "1");
    initProperties.put("conn.pool.timeout", "0");
    initProperties.put("conn.pool.reopen", "F");
    
    // The values apply only if the pool has not been used yet. Otherwise setInitProperties returns
    // false, and startup continues after printing a warning.
    if (!ConnectionPool.setInitProperties(initProperties))
      System.err.println("Warning: init properties ignored, connection pool already in use");
  }
  
  
  public static void addSystemStatusListener(SystemStatusListener ssl){
    SystemStatus.addSystemStatusListener(ssl);
  }
  
  
  private static boolean showingQuitDialog_ = false;
  /**
   * Owner of the quit confirmation dialog. It is null until startup creates the window, so an
   * earlier dialog has no owner frame.
   */
  private static JFrame  dbWin_;
  
}
