package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;

/**
 * Provides simple objects and logic to configure (static initialise?) a BrowserEngine enabling the
 * BrowserSql tool to access the PRODOB, OBSREP and TMP SQL Server databases.
 */
public class BrowserConfig {
    //-- obrep generic --//
    public static DbbSqlTable ob = null;
    /**
     * All table fields stay null until generateTables runs. Until then a join built from them
     * would get null tables.
     */
    public static DbbSqlTable od = null;
    public static DbbSqlTable ts = null;
    public static DbbSqlTable tp = null;
    public static DbbSqlTable pa = null;
    public static DbbSqlTable ti = null;
    public static DbbSqlTable cs = null;
    public static DbbSqlTable sr = null;
    public static DbbSqlTable pm = null;
    
    //-- prodob --//
    public static DbbSqlTable sc = null;
    public static DbbSqlTable si = null;
    public static DbbSqlTable es = null;
    public static DbbSqlTable oes = null;
    
    //-- exec_eng --//
    public static DbbSqlTable si_tmp = null;
    public static DbbSqlTable es_tmp = null;
    
    //-- config_report --//
    public static DbbSqlTable cr_tmp = null;
    
    //-- prodob and obsrep --//
    public static DbbSqlTable masks = null;
    public static DbbSqlTable or = null;
    public static DbbSqlTable eu = null;
    
    //prodob --//
    public static DbbSqlTable accounts = null;
    public static DbbSqlTable profiles = null;
    public static DbbSqlTable obs_masks = null;
    public static DbbSqlTable finds_view = null;
    public static DbbSqlTable masks_view = null;
    public static DbbSqlTable standard_time_intervals_view = null;
    public static DbbSqlTable sidereal_time_intervals_view = null;
    public static DbbSqlTable baselines = null;
    public static DbbSqlTable readme = null;
    public static DbbSqlTable readme_status_history = null;
    public static DbbSqlTable ephemeris_file = null;
    
    //-- the actual DB names --//
    protected static String obrepDbName_;
    private static String opcDbName_;
    
    //-- CCS.MASKTRACKER.ENABLED switching param --//
    public static DbbSqlTable masks_table = null;
    public static DbbSqlTable obsblk_masks_table = null;
    
    static {
        // Database names are resolved once, at class load, from the ObservationBlock and
        // ObservingRun suffixes. Later changes to Config are not seen by generateTables.
        obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
        opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());
        
    }
    

    public BrowserConfig() {
    }

    /**
     * Create a <code>DbbSqlEngine</code> instance containing the required tables and default joins.
     *
     * @return a DbbSqlEngine instance
     */
    public static DbbSqlEngine getEngine() throws SQLException {

        // Only one session is opened, on the ObservationBlock URL. Tables under opcDbName_ and
        // tempdb are reached through this same session.
        DbbSession sess = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), obrepDbName_, Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
        DbbSqlEngineImpl eng = new DbbSqlEngineImpl(sess, false);
        
        // setup the tables
        generateTables();
        
        // build the default joins
        buildDefaultJoins(eng);
        
        return eng;
        
    }

    /**
     * Create DbbSqlTable objects suitable for the SQL server querying
     *
     */
    public static void generateTables() {
        
        //-- obrep generic --//
        ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
        od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");
        ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");
        tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");
        pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
        ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");
        cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
        // pm and pa both name the parameters table, as two separate instances.
        pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
        readme = new DbbSqlTable(obrepDbName_, "dbo", "readme");
        ephemeris_file = new DbbSqlTable(obrepDbName_, "dbo", "ephemeris_file");
        
        //-- prodob --//
        sc = new DbbSqlTable(obrepDbName_, "dbo", "schedules");
        oes = new DbbSqlTable(obrepDbName_, "dbo", "online_execution_sequence");
        si = new DbbSqlTable(obrepDbName_, "dbo", "schedule_items");
        es = new DbbSqlTable(obrepDbName_, "dbo", "exec_sequences");

        // obs_runs, accounts and profiles live in the opc database, yet are joined to obs_blocks
        // in the obrep database.
        or = new DbbSqlTable(opcDbName_, "dbo", "obs_runs");
        accounts = new DbbSqlTable(opcDbName_, "dbo", "accounts");
        profiles = new DbbSqlTable(opcDbName_, "dbo", "profiles");
        eu = new DbbSqlTable(opcDbName_, "dbo", "eso_users");
        
        //-- exec_eng --//
        // temp tables
        si_tmp = new DbbSqlTable("tempdb", "", DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
        es_tmp = new DbbSqlTable("tempdb", "", "#tmp_exec_sequences");
        
        //-- config_report --//
        // temp tables
        cr_tmp = new DbbSqlTable("tempdb", "", "#tmp_config_report");

        // sched_rep is also in the opc database and joins to obs_blocks on run_id.
        sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");

        //-- views
        finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
        standard_time_intervals_view = new DbbSqlTable(obrepDbName_,
                "dbo", "standard_time_intervals");
        sidereal_time_intervals_view = new DbbSqlTable(obrepDbName_,
                "dbo", "sidereal_time_intervals");
        finds_view = new DbbSqlTable(obrepDbName_,"dbo", "finds_view");
        baselines = new DbbSqlTable(obrepDbName_, "dbo", "baselines");
        
        // association of masks to OB
       createMaskTables();
        
    }

    /**
     * Create all the tables relating to masks. It also initialises
     * the masks_table and obsblk_masks_table objects depending on the  
     * CCS.MASKTRACKER.ENABLED param. 
     */
    private static void createMaskTables() {
        //-- masks tracking tables --//
        masks = new DbbSqlTable(obrepDbName_, "dbo", "masks");
        obs_masks = new DbbSqlTable(obrepDbName_, "dbo", "obsblk_masks");
        // view reflecting the above two tables
        masks_view = new DbbSqlTable(obrepDbName_, "dbo", "masks_view");

        // When mask tracking is disabled, both mask fields point at the single masks_view. Code
        // that goes through masks_table and obsblk_masks_table then works either way.
        // buildDefaultJoins reads the same setting again, so both reads must agree or the joins
        // will not match the tables chosen here.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            masks_table = masks_view;
            obsblk_masks_table = masks_view;
        } else {
            masks_table = masks;
            obsblk_masks_table = obs_masks;
        }
        
    }

    /**
     * Generate the joins required for the connectivity of the BrowserSQL tables.
     *
     * @param eng   DbbSqlEngineImpl to which joins are added
     */
    protected static void buildDefaultJoins(DbbSqlEngineImpl eng) {
    	//sched_rep
    	eng.addJoinCondition(ob, "run_id", sr, "run_id",
    		    ob, sr);
        

        //readme
        String[] fromObfk = {"run_id"};
        String[] toObfk = {"run_id"};
        // Single-element arrays give a composite join on one column, here run_id on both sides.
        eng.addCompositeJoinCondition( ob, fromObfk, readme, toObfk, true );

        //ephemeris_file
        String[] fromObfk1 = {"ob_id"};
        String[] toObfk1 = {"ob_id"};
        eng.addCompositeJoinCondition( ob, fromObfk1, ephemeris_file, toObfk1, true );
        
        //joins from ob_blocks (ob) to examine ob objects related to other tables

        
        //FK to obs_runs
        eng.addJoinCondition( ob, "run_id", or, "id" , ob, or);
        
        //FK to obs_descriptions (OD)
        eng.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);
        
        //FK to target_package lookup table (TP)
        eng.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);
        
        //FK to constraint sets lookup table (CS)
        eng.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);
        
        //FK to Baseline lookup
        eng.addJoinCondition( cs, "baseline_id", baselines, "baseline_id" , cs, baselines);
        
        // FK to standard_time_intervals (ti)
        eng.addJoinCondition(ob, "ob_id", standard_time_intervals_view, "ti_id", ob, standard_time_intervals_view );

        // FK to sidereal_time_intervals (ti)
        String [] ti_fk_from = {"ob_id"};
        String [] ti_fk_to   = {"ti_id"};
        eng.addCompositeJoinCondition( ob, ti_fk_from, sidereal_time_intervals_view, ti_fk_to, true );

        //-- template signatures (TS) --//
        eng.addJoinCondition( ts, "od_id", od, "od_id", ts, od);
        
        //-- template parameters (PA) --//
        eng.addJoinCondition( pa, "od_id", od, "od_id", pa, od);
        
        
        //-- schedule items (SI) --//
        //joins from SchedItems(si) to examine ob objects related to other tables
        eng.addJoinCondition( si, "ob_id", ob, "ob_id", si, ob);
        //joins from schedules to other tables using SI
        eng.addJoinCondition( sc, "sch_id", si, "sch_id", sc, si);
        // schedules join both schedule_items and exec_sequences on sch_id.
        eng.addJoinCondition( sc, "sch_id", es, "sch_id", sc, es); 
        
        // -- accounts (from usernames) -- //
        eng.addJoinCondition( ob, "user_id", accounts, "account_id", ob, accounts );
        eng.addJoinCondition( accounts, "account_id", profiles, "account_id", accounts, profiles );
        // the PI of the OB (MaskTracker's queue browsers)
        eng.addJoinCondition( ob, "user_id", eu, "id", ob, eu );
        
        //-- temp tables SI_TMP and ES_TMP (exec eng)
        eng.addJoinCondition( si_tmp, "ob_id", ob, "ob_id", si_tmp, ob );
        // The temporary schedule items join to schedules on sch_id, the same way si does.
        eng.addJoinCondition( sc, "sch_id", si_tmp, "sch_id", sc, si_tmp );
        //-- online execution sequence
        eng.addJoinCondition( oes, "ob_id", ob, "ob_id", oes, ob );
        eng.addJoinCondition( es_tmp, "ob_id", ob, "ob_id", es_tmp, ob );

        // joins to finds_view
        String [] find_fk = {"ob_id"};
        // The same array serves both sides because the column is named ob_id in obs_blocks and in
        // finds_view.
        eng.addCompositeJoinCondition( ob, find_fk, finds_view, find_fk, true );

        // joins to the obs mask tables. 
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            // masks_view
            String [] obsCon = {"ob_id"};
            eng.addCompositeJoinCondition( ob, obsCon, masks_view, obsCon, true);
        } else {
            // masks tracking tables
            eng.addJoinCondition( obs_masks, "mask_id", masks, "mask_id", obs_masks, masks);
            eng.addJoinCondition( ob, "ob_id", obs_masks, "ob_id", ob, obs_masks );
        } // if
        
    }
    



}
