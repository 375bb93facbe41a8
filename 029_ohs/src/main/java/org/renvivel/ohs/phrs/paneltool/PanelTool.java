/*
 * Starts the panel ranking tool. The constructor loads the database and site parameter files and
 * sets the application title. It then installs the persistence configuration, storage manager,
 * object factory, connection pool and phase 1 table location, sets up the GUI look and checks the
 * login. Only after that does main validate the panel and subpanel arguments and open a
 * PanelBrowser on them. A failure while loading configuration or setting up persistence is logged
 * and ends the process with exit status 0.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.util.Properties;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.config.PanelToolVersion;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.LoginVerify;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The PanelTool allows Opc chairs to rearrange the relative
 * rankings of the runs within a subpanel.
 */
public class PanelTool extends OHSApplication {

    private static Category stdlog_ = Category.getInstance(PanelTool.class);

    /**
     * Accepted panel and subpanel values: main matches the arguments against them, and
     * PanelBrowser is given both arrays.
     */
    public final static Object[] PANELS    = { "A", "B", "C", "D" };
    public final static Object[] SUBPANELS = { "1", "2" };
    
    /** The roles that may use PanelTool (its login). */
    private static final String[] roles_ = { "paneltool", "visas" };

    PanelTool(String [] args) {
        OHSApplication application = OHSApplication.getApplication();

        OHSConfig config = OHSConfig.getInstance();
        try {
            config.addParamfile("config/panel-db.cf");
            // the login (phrs.common.LoginVerify) reads the database settings from the core config
            org.renvivel.ohs.core.utilities.OHSConfig.getInstance().addParamfile("config/panel-db.cf");
            config.addParamfile("config/site.cf");
        } catch(Exception ex) {
            stdlog_.error("Error in config file", ex);
            System.exit(0);
        }

        // The version string is followed by two spaces, then the configured database server, a
        // slash and the phase 1 database name.
        application.init("OPC Panel Tool",
                         "PanelTool",
                         PanelToolVersion.getVersion() + "  " + config.getValue("phrs.database.server") +
                         "/" + config.getValue("phrs.phase1.database"));
        try {
            Config.setCfg(new PhrsPersistCfg());
            initialiseStorage();
            ObjectFactory.setFactory(new ObjectFactory());
            setupConnectionPool();
            Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                           config.getValue("phrs.phase1.owner"));
        } catch(Exception ex) {
            stdlog_.error("Error in config file", ex);
            System.exit(0);
        }

        setLookAndFeel();
        setDefaultGUIResources();
        // Login is limited to the roles in roles_ and happens before any command-line argument is
        // checked.
        LoginVerify.stdLoginCheck("PanelTool login", null, roles_);
    }

    public static void main(String[] args) {
        new PanelTool(args);

        int narg = args.length;  // Number of input arguments
        String panel = "#";      // Dummy panel name
        String subPanel = "#";   // Dummy subpanel number

        String usage = "Usage: " + OHSApplication.getShortName() + " -panel panel -subpanel subpanel";

        // Exactly four arguments are required, two flags each followed by a value; any other count
        // logs the usage and exits with status 1.
        if(narg != 4) {
            stdlog_.debug(usage);
            System.exit(1);
        }

        // Positions 0 to 2 are scanned, so either flag may come first and its value is always the
        // next argument; for example -subpanel 2 -panel b gives panel B and subpanel 2. A flag
        // that is absent leaves its dummy value, which then fails validation below.
        for(int argi=0; argi<3; argi++) {
            if(args[argi].equals("-panel")) {
                panel = args[argi+1].toUpperCase();
            }
            if(args[argi].equals("-subpanel")) {
                subPanel = args[argi+1];
            }
        }

        // Both values must appear in PANELS and SUBPANELS; the panel is already upper-cased, but
        // the subpanel is compared exactly as typed.
        boolean invalidPanel = true;
        boolean invalidSubPanel = true;
        for(int i=0; i<PANELS.length; i++) {
            if(panel.equals((String) PANELS[i])) {
                invalidPanel = false;
                break;
            }
        }
        for(int i=0; i<SUBPANELS.length; i++) {
            if(subPanel.equals((String) SUBPANELS[i])) {
                invalidSubPanel = false;
                break;
            }
        }
        
        if(invalidPanel || invalidSubPanel) {
            stdlog_.debug("Invalid arguments: " + args[0] + " " + args[1] + " " + args[2] + " " + args[3]);
            stdlog_.debug(usage);
            System.exit(1);
        }
        
        // The browser opens on the validated panel and subpanel and becomes visible only after
        // pack has sized it.
        PanelBrowser panelBrowser = new PanelBrowser(PANELS, SUBPANELS);
        panelBrowser.setPanel(panel);          // Set panel
        panelBrowser.setSubPanel(subPanel);    // Set subpanel

        panelBrowser.pack();
        panelBrowser.setVisible(true);
    }


    /**
     * Set up the persistance storage mechanism.
     */
    private static void initialiseStorage() throws ObjectIOException {
        // Registers an OpcDbaseMgr as the storage manager for the phase 1 database medium on the
        // shared object manager.
        PhrsObjectManager pm = PhrsObjectManager.getObjectManager();
        pm.setStorageManager(Media.PHASE1_DB,    new OpcDbaseMgr());
    }


    private void setupConnectionPool() {
        // The pool settings are handed over before the pool is first used; if setInitProperties
        // returns false, the log records that the pool is already in use and these values are
        // ignored.
        Properties p = new Properties();
        p.put("conn.pool.size", "1");
        p.put("conn.pool.timeout", "0");
        p.put("conn.pool.reopen", "F");
        if(!ConnectionPool.setInitProperties(p)) {
            stdlog_.error("Warning: init properties ignored, connection pool already in use.");
        }
    }
}
