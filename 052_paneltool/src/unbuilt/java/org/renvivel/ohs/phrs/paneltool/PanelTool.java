package org.renvivel.ohs.phrs.paneltool;

import java.util.Properties;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Class used to run the Panel Tool and set up the local environment.
 *
 */
public class PanelTool
    extends OHSApplication
{

    private static Category stdlog_ = Category.getInstance(PanelTool.class);

    /**
     *  Panel A, B, C, D. object array
     */
    public static final Object[] PANELS ={"A", "B", "C", "D"};

    /**
     *  Subpanel 1, 2 object array
     */
    public static final Object[] SUBPANELS ={"1", "2"};

    /**
     *  Constructor - Initialise the application, its configuration,
     *  storage and connection pool.
     *
     *
     */
    PanelTool()
    {
        // Set descriptive information in the Application singleton.
        // ---------------------------------------------------------
        OHSApplication app = OHSApplication.getApplication(); // singleton

        OHSConfig cfg = OHSConfig.getInstance();

        try
        {
            // Add site specific config file on to defaults
            // ------------------------------------
            cfg.addParamfile("config/panel-db.cf");
            // Both parameter files must load before any cfg.getValue call below, because the
            // title, the table definitions and the database names all read from them.
            cfg.addParamfile("config/site.cf");
        }
        catch (Exception e)
        {
            stdlog_.error("Error in config file", e);
            // This exits with status 0 even though loading the configuration failed.
            System.exit(0);
        }

        // The version string shows the server and database read from the configuration, for
        // example "<version>  server/db".
        app.init("OPC Panel Tool", "PanelTool", PanelToolVersion.getVersion() +
                 "  " + cfg.getValue("phrs.database.server") + "/" + cfg.getValue("phrs.phase1.database"));

        try
        {
            // These setup steps run in this order. Any exception stops the rest and ends the
            // process, so the panel is never shown half-initialised.
            Config.setCfg(new PhrsPersistCfg());

            initialiseStorage();

            ObjectFactory.setFactory(new ObjectFactory());

            setupConnectionPool();

            Phase1SelectStmt.defineTableDb(cfg.getValue("phrs.phase1.database"),
                                           cfg.getValue("phrs.phase1.owner"));
        }
        catch (Exception e)
        {
            stdlog_.error("Error in config file", e);
            System.exit(0);
        }

        // Look and feel and GUI resources are set only after the setup above has succeeded.
        setLookAndFeel(); // for swing components.
        setDefaultGUIResources();

    }


    /**
     *  Run the application
     *
     * @param  args  Command line arguments
     */
    public static void main(String[] args)
    {
        // The constructor either finishes all setup or exits, so runPanel only ever runs on an
        // initialised application.
        new PanelTool().runPanel(args);
    }




    /**
     *  Run the panel tool
     *
     * @param  args  Command line arguments
     */
    public void runPanel(String[] args)
    {
        // Exactly four arguments are accepted: two flags, each followed by its value.
        int argcheck = args.length;

        // "#" matches no entry in PANELS or SUBPANELS, so a flag that is never given fails
        // validation.
        String opcpanel = "#";
        String opc_subpanel = "#";
        boolean isopcpanel = true;
        boolean isopcsubpanel = true;

        String usage = "Usage: " + OHSApplication.getShortName()
            + " -panel panel -subpanel subpanel";

        if (argcheck != 4)
        {        // Check number of arguments

            stdlog_.debug(usage);

            System.exit(1);
        }

        // Check arguments

        for (int iX = 0; iX < 3; iX++)
        {
            // The loop stops at index 2 so args[iX + 1] always exists. A flag may appear at index
            // 0 or 2, and the order of the two flags does not matter.
            if ((args[iX]).equals("-panel"))
            {
                // The panel is upper-cased, so "-panel b" selects "B". The subpanel value is
                // compared exactly as given.
                opcpanel = args[iX + 1].toUpperCase();
            } // opc panel    

            if ((args[iX]).equals("-subpanel"))
            {
                opc_subpanel = args[iX + 1];
            } // opc subpanel  

        } // iX

        // Check that the specified opc panel is valid value

        for (int iX = 0; iX < PANELS.length; iX++)
            if (opcpanel.equals((String) PANELS[iX]))
            {
                // The is... flags mean "invalid". They start true and are cleared only when a
                // listed value matches.
                isopcpanel = false;
                break;
            }

        // Check that the specified opc subpanel is valid value

        for (int iX = 0; iX < SUBPANELS.length; iX++)
            if (opc_subpanel.equals((String) SUBPANELS[iX]))
            {
                isopcsubpanel = false;
                break;
            }

        if (isopcpanel || isopcsubpanel)
        {

            // Indexing args[0..3] is safe here because the length was checked to be exactly 4.
            stdlog_.debug("Invalid arguments: " + args[0] + " " +
                          args[1] + " " + args[2] + " " + args[3]);

            stdlog_.debug(usage);

            System.exit(1);
        }

        // The browser receives the full panel and subpanel lists plus the validated initial
        // selection.
        PanelBrowser pbrowser = new PanelBrowser(PANELS, SUBPANELS);

        pbrowser.setPanel(opcpanel);

        pbrowser.setSubPanel(opc_subpanel);

        pbrowser.pack();

        pbrowser.setVisible(true);

    } // runPanel



    /**
     *  Define the local RDB as persistence media
     */
    private static void initialiseStorage()
        throws ObjectIOException
    {
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB,
                                                               new OpcDbaseMgr());
    }


    /**
     *  Initialise the database connection pool.
     */
    private void setupConnectionPool()
    {
        Properties p = new Properties();

        // The pool holds one connection with a 60 second timeout and reopening enabled, all given
        // as string properties.
        p.put("conn.pool.size", "1");
        p.put("conn.pool.timeout", "60");
        p.put("conn.pool.reopen", "T");

        // Set the default database connection pool properties.
        // ---------------------------------------------------
        if ( !ConnectionPool.setInitProperties(p))
            stdlog_.error("Warning: init properties ignored, connection pool already in use.");
    }


}
