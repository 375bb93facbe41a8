/*
 * Builds the SQL engine the browser queries through. It opens a session on the observation-block
 * database with connection settings from Config, creates a table descriptor for each table and
 * view the browser may query, and registers the join conditions between them on the engine.
 * getEngine fixes the order: session and engine first, then generateTables, then
 * buildDefaultJoins. buildDefaultJoins reads the static table fields, so those fields must already
 * be assigned. The descriptors are public static state that every getEngine call reassigns.
 */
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

public class BrowserConfig {

	/**
	 * Shared table descriptors. They are assigned only inside generateTables and are null until it
	 * first runs, so any code that reads them depends on getEngine or generateTables having run.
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
	public static DbbSqlTable oes;
	public static DbbSqlTable si_tmp;
	public static DbbSqlTable es_tmp;
	public static DbbSqlTable cr_tmp;
	public static DbbSqlTable masks;
	public static DbbSqlTable or;
	public static DbbSqlTable eu;
	public static DbbSqlTable obs_masks;
	public static DbbSqlTable finds_view;
	public static DbbSqlTable masks_view;
	public static DbbSqlTable standard_time_intervals_view;
	public static DbbSqlTable sidereal_time_intervals_view;
	public static DbbSqlTable baselines;
	public static DbbSqlTable readme;
	public static DbbSqlTable readme_status_history;
	public static DbbSqlTable ephemeris_file;

	/**
	 * Database names are resolved once, at class initialisation, from Config using each
	 * business-object class's suffix. Block, description, mask and schedule tables use
	 * obrepDbName_, while obs_runs, eso_users and sched_rep use opcDbName_.
	 */
	protected static String obrepDbName_ = Config.getCfg().getDbName(
			ObservationBlock.getSuffix());
	private static String opcDbName_ = Config.getCfg().getDbName(
			ObservingRun.getSuffix());

	/**
	 * Each call opens a fresh session and engine and reassigns every shared descriptor, so
	 * descriptors a caller kept from an earlier call are replaced.
	 */
	public static DbbSqlEngine getEngine() throws SQLException {
		DbbSession res = new DbbSession(Config.getCfg().getUrl(
				ObservationBlock.getSuffix()), obrepDbName_, Config.getCfg()
				.getDbUserName(), Config.getCfg().getDbPassword());
		DbbSqlEngineImpl engine = new DbbSqlEngineImpl(res, false);

		// This must come before buildDefaultJoins, because on the first call the descriptors it
		// passes to the engine would otherwise still be null.
		generateTables();
		buildDefaultJoins(engine);

		return engine;
	}

	public static void generateTables() {
		ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
		od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");
		ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");
		tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");
		pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
		ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");
		cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
		pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
		readme = new DbbSqlTable(obrepDbName_, "dbo", "readme");
		ephemeris_file = new DbbSqlTable(obrepDbName_, "dbo", "ephemeris_file");
		sc = new DbbSqlTable(obrepDbName_, "dbo", "schedules");
		oes = new DbbSqlTable(obrepDbName_, "dbo", "online_execution_sequence");
		masks = new DbbSqlTable(obrepDbName_, "dbo", "masks");
		obs_masks = new DbbSqlTable(obrepDbName_, "dbo", "obsblk_masks");
		masks_view = new DbbSqlTable(obrepDbName_, "dbo", "masks_view");
		si = new DbbSqlTable(obrepDbName_, "dbo", "schedule_items");
		es = new DbbSqlTable(obrepDbName_, "dbo", "exec_sequences");
		or = new DbbSqlTable(opcDbName_, "dbo", "obs_runs");
		eu = new DbbSqlTable(opcDbName_, "dbo", "eso_users");
		// These three live in tempdb with an empty owner instead of dbo. The '#' names are
		// session-local temporary tables, so they exist only on the connection that creates them.
		si_tmp = new DbbSqlTable("tempdb", "", DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
		es_tmp = new DbbSqlTable("tempdb", "", "#tmp_exec_sequences");
		cr_tmp = new DbbSqlTable("tempdb", "", "#tmp_config_report");
		sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");
		finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
		standard_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo",
				"standard_time_intervals");
		sidereal_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo",
				"sidereal_time_intervals");
		finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
		baselines = new DbbSqlTable(obrepDbName_, "dbo", "baselines");
	}

	/**
	 * addJoinCondition takes a source table and column, a target table and column, and then the
	 * table pair. addCompositeJoinCondition takes column arrays that are matched position by
	 * position, plus a flag. Every join here starts from or leads to ob, directly or through
	 * another table.
	 */
	protected static void buildDefaultJoins(DbbSqlEngineImpl engine) {
		engine.addJoinCondition(ob, "run_id", sr, "run_id", ob, sr);
		// One-element arrays give a composite join on a single column. When the column names match
		// on both sides, the same array serves both, as with ephCols and cols.
		String[] runCols = { "run_id" };
		String[] readmeCols = { "run_id" };
		engine.addCompositeJoinCondition(ob, runCols, readme, readmeCols, true);
		String[] ephCols = { "ob_id" };
		engine.addCompositeJoinCondition(ob, ephCols, ephemeris_file, ephCols, true);
		// Links ob.run_id to obs_runs.id, which sits in the other database (opcDbName_), so this
		// join spans two databases.
		engine.addJoinCondition(ob, "run_id", or, "id", ob, or);
		engine.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);
		engine.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);
		engine.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);
		engine.addJoinCondition(cs, "baseline_id", baselines, "baseline_id",
				cs, baselines);
		engine.addJoinCondition(ob, "ob_id", standard_time_intervals_view,
				"ti_id", ob, standard_time_intervals_view);
		String[] fromCols = { "ob_id" };
		String[] toCols = { "ti_id" };
		engine.addCompositeJoinCondition(ob, fromCols,
				sidereal_time_intervals_view, toCols, true);
		// Template signatures and parameters reach blocks only through obs_descriptions, via the
		// od_id columns.
		engine.addJoinCondition(ts, "od_id", od, "od_id", ts, od);
		engine.addJoinCondition(pa, "od_id", od, "od_id", pa, od);
		engine.addJoinCondition(si, "ob_id", ob, "ob_id", si, ob);
		engine.addJoinCondition(sc, "sch_id", si, "sch_id", sc, si);
		engine.addJoinCondition(sc, "sch_id", es, "sch_id", sc, es);
		engine.addJoinCondition(ob, "user_id", eu, "id", ob, eu);
		// The temporary schedule items join blocks and schedules with the same columns as the
		// permanent schedule_items table.
		engine.addJoinCondition(si_tmp, "ob_id", ob, "ob_id", si_tmp, ob);
		engine.addJoinCondition(sc, "sch_id", si_tmp, "sch_id", sc, si_tmp);
		engine.addJoinCondition(oes, "ob_id", ob, "ob_id", oes, ob);
		engine.addJoinCondition(es_tmp, "ob_id", ob, "ob_id", es_tmp, ob);
		String[] cols = { "ob_id" };
		engine.addCompositeJoinCondition(ob, cols, finds_view, cols, true);
		
		// The mask-tracker setting picks one mask path. When it is off, blocks join masks_view
		// directly by ob_id. When it is on, they go through the obsblk_masks link table to masks
		// by mask_id.
		if (! AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
			engine.addCompositeJoinCondition(ob, cols, masks_view, cols, true);
		}
		else {
			engine.addJoinCondition(obs_masks, "mask_id", masks, "mask_id", obs_masks, masks);
			engine.addJoinCondition(ob, "ob_id", obs_masks, "ob_id", ob, obs_masks);
		}
	}
}
