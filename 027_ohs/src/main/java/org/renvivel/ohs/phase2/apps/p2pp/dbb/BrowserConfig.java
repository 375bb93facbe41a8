/*
 * Holds the browser's table definitions as public static fields and builds a query engine for the
 * observation-block database. The two database names are read from configuration once, when the
 * class loads, keyed by the suffixes of ObservationBlock and ObservingRun. getEngine opens a
 * session with the configured URL and credentials, then recreates every table object and registers
 * join conditions between them. buildDefaultJoins reads the static fields, so generateTables must
 * run before it. Each getEngine call replaces the shared table objects, so references held from an
 * earlier call no longer match the new ones.
 */
package org.renvivel.ohs.phase2.apps.p2pp.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * Provides common configuration for browsers.
 * 
 * 
 */
public class BrowserConfig {

    /** Various DbbSqlTables */

    static public DbbSqlTable op;

    static public DbbSqlTable or;

    static public DbbSqlTable eu;

    static public DbbSqlTable pr;

    static public DbbSqlTable inst;

    static public DbbSqlTable ob;

    static public DbbSqlTable od;

    static public DbbSqlTable ts;

    static public DbbSqlTable tp;

    static public DbbSqlTable pa;

    static public DbbSqlTable ti;

    static public DbbSqlTable cs;

    static public DbbSqlTable sr;

    static public DbbSqlTable pm;
    
    static public DbbSqlTable finds_view;
    
    static public DbbSqlTable fcs;
    
    static public DbbSqlTable standard_time_intervals_view;
    
    static public DbbSqlTable sidereal_time_intervals_view;
    
    static public DbbSqlTable baselines;
    
    
    static public DbbSqlTable ephemeris_file;

    /** The names of the dbbs. */

    static private String obrepDbName_;

    static private String opcDbName_;

    static {
        obrepDbName_ = Config.getCfg().getDbName(
                ObservationBlock.getSuffix());
        opcDbName_ = Config.getCfg().getDbName(
                ObservingRun.getSuffix());
    }

    /**
     * This builds an instance of an ObRepEngine.
     */
    public static DbbSqlEngine getEngine() throws SQLException
    {
        // The session URL is taken for the observation-block suffix and opened on the
        // observation-block database name.
        DbbSession session = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                obrepDbName_, Config.getCfg().getDbUserName(),
                Config.getCfg().getDbPassword());

        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

        // Tables are rebuilt before the joins because buildDefaultJoins passes these static fields
        // to the engine.
        generateTables();
        
        buildDefaultJoins(engine);
        
        return engine;
    }

    /**
     * Create the static instances of the tables.
     */

    public static void generateTables() {

        // The first six tables live in the run database named by opcDbName_, the rest in the block
        // database. All of them use the dbo schema.
        op = new DbbSqlTable(opcDbName_, "dbo", "obs_programmes");

        or = new DbbSqlTable(opcDbName_, "dbo", "obs_runs");

        eu = new DbbSqlTable(opcDbName_, "dbo", "eso_users");

        pr = new DbbSqlTable(opcDbName_, "dbo", "proposed");

        sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");

        inst = new DbbSqlTable(opcDbName_, "dbo", "opc_instruments");

        ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");

        od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");

        ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");

        tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");

        pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");

        ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");

        cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
        
        pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
        
        finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
        
        ephemeris_file = new DbbSqlTable(obrepDbName_, "dbo", "ephemeris_file");
        
        fcs = new DbbSqlTable(obrepDbName_, "dbo", "finding_charts");
        
        standard_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo", "standard_time_intervals");
        
        sidereal_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo", "sidereal_time_intervals");
        
        baselines = new DbbSqlTable(obrepDbName_, "dbo", "baselines");
        

    }

    /**
     * Build default relevant relations between the tables.
     *  
     */
    static private void buildDefaultJoins(DbbSqlEngineImpl engine)
    {
        // Links obs_blocks.run_id to sched_rep.run_id.
        engine.addJoinCondition(ob, "run_id", sr, "run_id", ob, sr);

        engine.addJoinCondition(ob, "user_id", eu, "id", ob, eu);

        engine.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);

        engine.addJoinCondition(ob, "ob_id", standard_time_intervals_view, "ti_id", ob, ti);
        
        // Composite joins take arrays of column names that are matched by position; here each
        // array holds only ob_id on one side and ti_id on the other.
        String[] sourceTab = {"ob_id"};
        String[] targetTab = {"ti_id"};
        engine.addCompositeJoinCondition(ob, sourceTab, sidereal_time_intervals_view, targetTab, true);
        
        String[] sourceTab2 = {"ob_id"};
        // The same array is used for both sides, so ob_id joins ob_id in ephemeris_file.
        engine.addCompositeJoinCondition(ob, sourceTab2, ephemeris_file, sourceTab2, true);
        
     

        engine.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);

        engine.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);
        
        // Baselines are reached from a block only through its constraint set.
        engine.addJoinCondition(cs, "baseline_id", baselines, "baseline_id", cs, baselines);

        // Template signatures and parameters both join descriptions on od_id, so they are reached
        // from a block through the ob_id to od_id join.
        engine.addJoinCondition(ts, "od_id", od, "od_id", ts, od);

        engine.addJoinCondition(pa, "od_id", od, "od_id", pa, od);

        // finds_view is joined to obs_blocks on ob_id.
        String[] tab = {"ob_id"};
               engine.addCompositeJoinCondition(ob, tab, finds_view, tab, true);
        
    }
}
