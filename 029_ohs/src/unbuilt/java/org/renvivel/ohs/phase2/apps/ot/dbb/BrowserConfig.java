/*
 * Builds the SQL engine the browser queries through. A static initializer resolves the two
 * database names from the configuration once, at class load. getEngine opens a session on the
 * observation-block server, then creates the table descriptors and registers how they join. The
 * table fields are shared static state that generateTables replaces on every call, so they stay
 * null until getEngine or generateTables has run.
 */
package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * Class containing information about the dbb_browser
 *
 */

public class BrowserConfig {

    /**
     * Shared descriptors used by buildDefaultJoins and readable by other classes; each getEngine
     * call swaps them for fresh objects.
     */
    public static DbbSqlTable ob;
    public static DbbSqlTable od;
    public static DbbSqlTable ts;
    public static DbbSqlTable tp;
    public static DbbSqlTable pa;
    public static DbbSqlTable ti;
    public static DbbSqlTable cs;
    public static DbbSqlTable sr;
    public static DbbSqlTable pm;
    public static DbbSqlTable sc;
    public static DbbSqlTable si;
    public static DbbSqlTable es;
    public static DbbSqlTable si_tmp;
    public static DbbSqlTable es_tmp;
    public static DbbSqlTable cr_tmp;
    public static DbbSqlTable masks;
    public static DbbSqlTable or;
    public static DbbSqlTable eu;
    public static DbbSqlTable obs_masks;
    public static DbbSqlTable finds_view;

    /**
     * Database name of obsrep sql server
     */
    protected static String obrepDbName_;

    /**
     * Database name of opc sql server
     */
    private static String opcDbName_;

    static {
        // Resolved only once, when the class loads, so a later change to the configuration does
        // not reach these names.
        obrepDbName_ =
                Config.getCfg().getDbName(ObservationBlock.getSuffix());
        opcDbName_ =
                Config.getCfg().getDbName(ObservingRun.getSuffix());
    }

    /**
     * Return an engine with the default joins etc for the VLT DFS.
     */

    public static DbbSqlEngine getEngine() throws SQLException {
        // The session targets the observation-block server, while tables in the other database are
        // reached through descriptors qualified with opcDbName_.
        DbbSession session = new DbbSession(
                Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                obrepDbName_,
                Config.getCfg().getDbUserName(),
                Config.getCfg().getDbPassword());
        DbbSqlEngineImpl en = new DbbSqlEngineImpl(session, false);
        // Tables must be created before the joins are registered, because buildDefaultJoins reads
        // these static fields and would otherwise pass nulls.
        generateTables();
        buildDefaultJoins(en);
        return en;
    }

    public static void generateTables() {
        ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
        od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");
        ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");
        tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");
        // pa and pm are separate descriptors of the same parameters table, and only pa takes part
        // in a default join.
        pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
        ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");
        cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
        pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
        sc = new DbbSqlTable(obrepDbName_, "dbo", "schedules");
        masks = new DbbSqlTable(obrepDbName_, "dbo", "masks");
        obs_masks = new DbbSqlTable(obrepDbName_, "dbo", "obsblk_masks");

        si = new DbbSqlTable(obrepDbName_, "dbo", "schedule_items");
        es = new DbbSqlTable(obrepDbName_, "dbo", "exec_sequences");
        or = new DbbSqlTable(opcDbName_, "dbo", "obs_runs");
        eu = new DbbSqlTable(opcDbName_, "dbo", "eso_users");

        // Temporary tables are named in tempdb with an empty owner; cr_tmp is created but not
        // joined below.
        si_tmp = new DbbSqlTable("tempdb", "", "#tmp_schedule_items");
        es_tmp = new DbbSqlTable("tempdb", "", "#tmp_exec_sequences");
        cr_tmp = new DbbSqlTable("tempdb", "", "#tmp_config_report");

        sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");
        finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
    }

    /**
     * Build all the default joins required for the DFS schema
     */

    protected static void buildDefaultJoins(DbbSqlEngineImpl en) {

        // Each call equates one column of the first table with one of the second; for example,
        // obs_blocks.run_id is matched to sched_rep.run_id here and to obs_runs.id on the next
        // line.
        en.addJoinCondition(ob, "run_id", sr, "run_id", ob, sr);
        en.addJoinCondition(ob, "run_id", or, "id", ob, or);
        en.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);
        en.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);
        en.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);
        en.addJoinCondition(ob, "ti_id", ti, "ti_id", ob, ti);
        en.addJoinCondition(ts, "od_id", od, "od_id", ts, od);
        en.addJoinCondition(pa, "od_id", od, "od_id", pa, od);
        en.addJoinCondition(si, "ob_id", ob, "ob_id", si, ob);
        en.addJoinCondition(sc, "sch_id", si, "sch_id", sc, si);
        en.addJoinCondition(sc, "sch_id", es, "sch_id", sc, es);
        en.addJoinCondition(ob, "user_id", eu, "id", ob, eu);
        en.addJoinCondition(si_tmp, "ob_id", ob, "ob_id", si_tmp, ob);
        en.addJoinCondition(sc, "sch_id", si_tmp, "sch_id", sc, si_tmp);
        en.addJoinCondition(obs_masks, "mask_id", masks, "mask_id", obs_masks,
                masks);
        en.addJoinCondition(ob, "ob_id", obs_masks, "ob_id", ob, obs_masks);
        en.addJoinCondition(es_tmp, "ob_id", ob, "ob_id", es_tmp, ob);

        // Attach the finds view to obs_blocks on ob_id
        String[] qualifiers = {
            "ob_id"
        };

        // The same one-element array serves both sides, so finds_view is matched to obs_blocks on
        // ob_id alone.
        en.addCompositeJoinCondition(ob, qualifiers, finds_view, qualifiers, true);
    }
}
