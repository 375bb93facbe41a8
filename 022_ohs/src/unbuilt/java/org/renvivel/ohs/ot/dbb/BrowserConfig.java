/*
 * Builds a SQL engine for browsing the observation repository and describes the tables and joins
 * it uses. getEngine opens a session with the URL, database name and credentials that the
 * persistence config returns for the ObservationBlock suffix. It then fills the shared static
 * table fields and registers the default joins on them. Because the database name is read in a
 * static initializer, a persistence config must already be installed through Config.setCfg before
 * this class is first loaded.
 */
package org.renvivel.ohs.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

public  class BrowserConfig {

    /**
     * These fields stay null until generateTables runs, and each getEngine call replaces them, so
     * every engine shares the latest set.
     */
    public  static DbbSqlTable ob = null;
    public  static DbbSqlTable od = null;
    public  static DbbSqlTable ts = null;
    public  static DbbSqlTable tp = null;
    public  static DbbSqlTable pa = null;
    public  static DbbSqlTable ti = null;
    public  static DbbSqlTable cs = null;
    public  static DbbSqlTable sr = null;
    public  static DbbSqlTable pm = null;
    public  static DbbSqlTable sc = null;

    /**
     * Evaluated once, when the class is initialised; later changes to the persistence config do
     * not affect it.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName
        (ObservationBlock.getSuffix());
    private static String opcDbName_ = "opc63";

    public static DbbSqlEngine getEngine() throws SQLException{
        DbbSession session = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), obrepDbName_,
                                            Config.getCfg().getDbUserName(),
                                            Config.getCfg().getDbPassword());
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        // Tables must exist before the joins are added, because buildDefaultJoins reads these
        // static fields.
        generateTables();
        buildDefaultJoins(engine);
        return engine;
    }

    public static void generateTables(){
           ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
           od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");
           ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");
           tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");
           pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
           ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");
           cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
           pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
           sc = new DbbSqlTable(obrepDbName_, "dbo", "schedules");
           // Unlike the other tables, this one is taken from the fixed opcDbName_ database rather
           // than the repository database.
           sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");
    }

    private static void buildDefaultJoins(DbbSqlEngineImpl impl){
        // All joins here start from ob except the last two, which join ts and pa to od on od_id.
        impl.addJoinCondition(ob, "run_id", sr, "run_id", ob,sr);
        impl.addJoinCondition(ob, "ob_id", od, "od_id", ob,od);
        impl.addJoinCondition(ob,"tp_id", tp, "tp_id",ob,tp);
        impl.addJoinCondition(ob,"cs_id",cs,"cs_id",ob,cs);
        impl.addJoinCondition(ts,"od_id",od,"od_id",ts,od);
        impl.addJoinCondition(pa,"od_id",od,"od_id",pa,od);
    }
}
