package org.renvivel.ohs.p2pp.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * The older P2PP database browser's settings (its DbaseWindow): the engine on the observation
 * block database of the configuration, the tables its columns and criteria name, and the joins
 * between them (the ohs.dbb form of the browser's BrowserConfig).
 */
public class BrowserConfig {

    // Tables used for quering the database
    public static DbbSqlTable op; // Observing program
    public static DbbSqlTable or; // Observing run
    public static DbbSqlTable eu; // ESO user table
    public static DbbSqlTable pr; // Proposal table
    public static DbbSqlTable inst; // The instrument table
    public static DbbSqlTable ob; // The observation block table
    public static DbbSqlTable od; // The top level of an observation description table
    public static DbbSqlTable ts; // The template signature table
    public static DbbSqlTable tp; // The target paclage table
    public static DbbSqlTable pa; // Mandatory header parameter values table
    public static DbbSqlTable ti; // Time interval table
    public static DbbSqlTable cs; // Constraint set table
    public static DbbSqlTable sr; // Scheduling repositoy table
    public static DbbSqlTable pm; // Mandatory header parameter declaration

    // Name of the used databases
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());


    /**
     * Queries the config class to get the database server information and instantiates the DbbSqlEngine accordingly
     * @return The DbbSqlEngine that will allow the database connection
     * @throws SQLException
     */
    public static DbbSqlEngine getEngine() throws SQLException {
        // Each call opens a new session against the observation block database URL, so tables and
        // joins are rebuilt on every engine request.
        DbbSession theSession = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                             obrepDbName_,
                                             Config.getCfg().getDbUserName(),
                                             Config.getCfg().getDbPassword());

        // The engine is cast back to DbbSqlEngineImpl for the joins, so changing this
        // implementation class breaks buildDefaultJoins.
        DbbSqlEngine engine = new DbbSqlEngineImpl(theSession,false);
        // Tables must exist before the joins are built; the joins take these static fields, which
        // are still null before this call.
        generateTables();
        buildDefaultJoins((DbbSqlEngineImpl)engine);
        return engine;
    }

    /**
     * The creates the SqlDable objects that represent the different tables
     */
    public static void generateTables() {
        // Program, run, user, proposal, schedule and instrument tables live in the run database,
        // the rest in the block database.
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
        // pm and pa wrap the same "parameters" table but are separate objects, so each can be
        // aliased on its own in a query.
        pm= new DbbSqlTable(obrepDbName_,"dbo","parameters");
    }

    /**
     * Builds the default table joins in the specified DbbSqlEngine object. Database join conditions
     * are builded between primary keys and foreign keys.
     * @param engine The DbbSqlEngine wher the join conditions are stored
     */
    private static void buildDefaultJoins(DbbSqlEngineImpl engine) {
        // Observation blocks reach runs through the scheduling repository table, not through or,
        // which has no join.
        engine.addJoinCondition(ob, "run_id", sr, "run_id", ob, sr);
        engine.addJoinCondition(ob, "user_id", eu, "id", ob, eu);
        // The block id is matched against the description's od_id, so a block and its top level
        // description share one id.
        engine.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);
        engine.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);
        engine.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);

        // Template signatures and parameter values join only through od, so querying them also
        // pulls in the description table.
        engine.addJoinCondition(ts, "od_id", od, "od_id", ts, od);
        engine.addJoinCondition(pa, "od_id", od, "od_id", pa, od);
    }
}
