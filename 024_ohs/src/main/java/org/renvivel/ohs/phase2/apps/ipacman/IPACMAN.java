/*
 * Starts the Instrument Package Manager and holds its application-wide state and quit handling.
 * The constructor runs the whole startup in order: application metadata, splash screen, UTC as the
 * default time zone, look and feel, connection pool settings, configuration files, persistence
 * config, zip temp folder, and finally the main DbWin window, which it stores in ipacmanWin_. A
 * startup failure ends in errMsg, which shows a dialog and exits the JVM. askAndQuit guards its
 * confirm dialog with a static flag, and the status-listener methods pass straight through to
 * SystemStatus.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.OHSVersion;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.SplashScreen;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatus;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.instruments.ZipUtilsException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

/**
 * Entry point of the Instrument Package Manager (IPacMan).
 * It shows the instrument packages stored in the database in a table
 * and offers insert, edit, extract, delete and report functions.
 */
public class IPACMAN extends OHSApplication {
     public static final String cvsID_ = "$Id: IPACMAN.java,v 1.20 2004/04/08 12:09:52 jdoe Exp $";

    private static Logger stdlog_ = Logger.getLogger(IPACMAN.class.getName());
    private static OutOfMemoryReport outOfMemDialog_;
    // Entire app's "Parent" Window
    public static JFrame ipacmanWin_;
    /**
     * True while the askAndQuit confirm dialog is open; used to refuse a second dialog.
     */
    private static boolean showingQuitDialog_ = false;

    /**
     * The first period that DbWin.getPeriods offers.
     */
    public static final int EngObsRunsPeriod = 60;

    /**
     * Set once in the constructor from cfg.getIPVersionStartPeriod.
     */
    public static int firstMipsPeriod;

    protected IPACMAN(String[] args) {
    OHSApplication.getApplication().init(
        "Instrument Package Manager",
        "IPacMan",
        OHSVersion.getVersion("ipacman-version")
    );
        SplashScreen splashS = new SplashScreen(OHSApplication.getShortDesc() +
                                                " loading...",
                                                "pacmanSplash.gif");
        splashS.setVisible(true);

        // Sets UTC as the JVM-wide default before any configuration or window code runs, so all
        // later default-zone date handling uses UTC.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        TimeZone.setDefault(tz);
        setLookAndFeel();
        // Must come before readCfgs and any database access, because setInitProperties is ignored
        // once the pool is in use.
        setupConnectionPool();
        try {
            readCfgs();

            // Installed before the window is built, because the DbWin close handler reads
            // Config.getCfg().
            Config.setCfg(new MyPersistCfg());
            setDefaultGUIResources();

            AppConfig cfg = AppConfig.getAppConfig();

            // Get the period from which version numbers should be
            // used
            firstMipsPeriod = cfg.getIPVersionStartPeriod();

            String dirName = cfg.getValue("IPACMAN.TEMPDIR.FOLDER");

            // If the folder cannot be set, the resulting ZipUtilsException is reported and the
            // program exits.
            ZipUtils.setTmpDir(dirName);

            outOfMemDialog_ = new OutOfMemoryReport();
            // The splash is closed only on the success path; on failure, errMsg exits the JVM
            // instead.
            splashS.dispose();

            // Kept as the parent window for the quit dialog.
            ipacmanWin_ = DbWin.getDbWin();
        } catch (IOException e) {
            errMsg("Startup Error", "An Error has occurred - exiting");
        }
        catch (ZipUtilsException zue)
        {
            errMsg("Startup Error", "Error setting the temp folder\n" +
                   zue.getMessage());
        }
        catch (IPacManException e) {
            // Shows the wrapped cause first; errMsg then exits.
            ErrorMessages.announceIOError(null, e);
            errMsg("Fatal Error", "Fatal error during initialisation");
        }
    }


    /**
     * Sets up the configuration: the database connection from
     * "ipacman-db.cf" and further parameters from "site.cf".
     */
    public static void readCfgs() throws IOException {
        // Replaces the global AppConfig with a new instance, so every call starts from fresh
        // settings.
        AppConfig.setAppConfig(new AppConfig());

        AppConfig cfg = AppConfig.getAppConfig();

        cfg.setStandardOHSKeys("config");

        ExtFileList efl = new ExtFileList(cfg.getConfigDir(), ".cf");

        String sfn = "ipacman-db.cf";

        // A missing ipacman-db.cf ends the program through errMsg, so no later step runs without
        // database settings.
        if (efl.exists(sfn))
        {
            cfg.setupDbDirectConfig("", efl.getFileHandle(sfn));
        }
        else
        {
            errMsg("Initialization Error", "No " + sfn + " file was found");
        }

        sfn = "site.cf";

        File cfgFile = efl.getFileHandle(sfn);

        // The null check guards the result of getFileHandle before exists and canRead are called.
        // An absent or unreadable site.cf also exits through errMsg.
        if ((cfgFile != null) && cfgFile.exists() && cfgFile.canRead())
        {
            try
            {
                cfg.addParamfile(cfgFile.getAbsolutePath());
            }
            catch (NotASCIIException naie)
            {
                int n = JOptionPane.showConfirmDialog(null,
                        "Syntax Error while reading: " +
                        cfgFile +
                        "\non the following lines:\n\n" + naie.getMessage() +
                        "\nIgnoring these syntax errors may cause undesirable results.\n\n" +
                                "Please quit and correct the syntax errors before continuing.\n\n" +
                                "Do you want to quit?",
                                "Syntax Error",
                                JOptionPane.YES_NO_OPTION);

                // Yes exits with status 0; No continues with whatever parameters were read.
                if (n == JOptionPane.YES_OPTION) System.exit(0);
            }
        }
        else
        {
            errMsg("Initialization Error", "No " + sfn + " file was found");
        }
    }

    public static void main( String[] args )
    {
        // All startup happens in the constructor; the instance itself is not kept.
        IPACMAN mw = new IPACMAN(args);
    }

    /**
     * Quit without prompting
     */
    public static void quitWithoutAsking() {
    System.exit(0);
    }

    /**
     * A second call made while the dialog is showing returns at once. Only Yes exits; otherwise
     * the flag is cleared so a later close request asks again.
     */
    public static void askAndQuit() {
    if (showingQuitDialog_) {
        return;
    }
    showingQuitDialog_ = true;
    if(JOptionPane.showConfirmDialog(
        ipacmanWin_,
        "Would you like to quit now?",
        "Quit Now?",
        JOptionPane.YES_NO_OPTION) ==
        JOptionPane.YES_OPTION) {
        quitWithoutAsking();
    }
    showingQuitDialog_ = false;
    }

    /**
     * Persistence.startup must run before getInstance. The manager then maps each of the two
     * database media to its own storage manager.
     */
    protected static void initialiseStorage() throws ObjectIOException {
        Persistence.startup();
        // setup the persistence manager
        Persistence pm = Persistence.getInstance();
        pm.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        pm.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    /**
    * Keeps the number of connections to the DB to a minimum.
    */
    private void setupConnectionPool()
    {
      Properties props = new Properties();

      props.put("conn.pool.size", "1");
      props.put("conn.pool.timeout", "60");
      props.put("conn.pool.reopen", "T");

      // Returns false when the pool is already in use; startup then only prints a warning and
      // continues with the existing settings.
      boolean ok = ConnectionPool.setInitProperties(props);

      if(ok == false)
        System.err.println("Warning: init properties ignored, connection pool already in use");
    }

    /**
     * Returns true as soon as one entry is a directory. Null, missing or non-directory input, an
     * unlistable directory, and a directory that holds only files all give false.
     */
    protected static boolean hasSubdirs(File fdir) {
        if (fdir==null || !fdir.exists() || !fdir.isDirectory()) {
            return false;
        }
        String[] fs = fdir.list();
        if (fs==null) {
            return false;
        }
        for (int i=0;i<fs.length;i++) {
            if ( new File( fdir, fs[i]).isDirectory()) return true;
        }
        return false;
    }

    public static void addSystemStatusListener(SystemStatusListener cu) {
    SystemStatus.addSystemStatusListener(cu);
    }
    public static void removeSystemStatusListener(SystemStatusListener cu) {
    SystemStatus.removeSystemStatusListener(cu);
    }
    /**
     * Passes the event to SystemStatus listeners, including the one DbWin registers, which hides
     * its window for type 3.
     */
    public static void fireSystemStatusEvent(int type, Object src) {
    SystemStatus.fireSystemStatusEvent(type, src);
    }
    /**
     * Logs the message, shows a modal error dialog with no parent, then exits with status 1. It
     * never returns, so callers need no code after it.
     */
    private static void errMsg(String title, String msg)
    {
        stdlog_.error("Error: " + msg);

        JOptionPane.showMessageDialog(
                null,
                msg,
                title,
                JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }
}
