/*
 * Builds the Phase 2 database browser engine. getEngine opens a session on the
 * observation-repository database, then refills the static table handles for both the opc and
 * obsrep databases, and registers the join conditions between them on the new engine. The table
 * fields are static and shared, so each getEngine call replaces the handles that every other
 * caller sees. The two database names are read once from Config when the class loads, so
 * Config.getCfg() must already return a set-up configuration before this class is first used.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

public class BrowserConfig
{
	/**
	 * Handles on tables in the opc database; they stay null until generateTables has run.
	 */
	public static DbbSqlTable op;
	public static DbbSqlTable or;
	public static DbbSqlTable accounts;
	public static DbbSqlTable profiles;
	public static DbbSqlTable pr;
	public static DbbSqlTable inst;

	/**
	 * Handles on tables in the obsrep database; pa and pm are separate handles on the same
	 * "parameters" table.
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
	public static DbbSqlTable finds_view;
	public static DbbSqlTable fcs;
	public static DbbSqlTable standard_time_intervals_view;
	public static DbbSqlTable sidereal_time_intervals_view;
	public static DbbSqlTable baselines;
	public static DbbSqlTable ephemeris_file;

	// cache the name of the opc and obsrepository dbs so they are looked up only once
	// and using the Config object:
   	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
   	/**
   	 * Both names are fixed at class initialisation, so later changes to the Config database names
   	 * do not reach generateTables.
   	 */
   	private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());


/////////////////////////////////////////////////////////////////////////////////////////

	public static DbbSqlEngine getEngine() throws SQLException
	{
		// obsrep database:
	 	DbbSession session = new DbbSession(
	 			Config.getCfg().getUrl(ObservationBlock.getSuffix()),
				obrepDbName_,
				Config.getCfg().getDbUserName(),
				Config.getCfg().getDbPassword()
	 	);

     DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session,false);

     // The tables must be created before the joins, because buildDefaultJoins passes these static
     // fields to the engine and would otherwise get null or the previous call's handles.
     generateTables();
     buildDefaultJoins(engine);

  	return engine;
	}

	public static void generateTables()
	{
		// opc database
		op = new DbbSqlTable(opcDbName_, "dbo", "obs_programmes");
		or = new DbbSqlTable(opcDbName_, "dbo", "obs_runs");
		accounts = new DbbSqlTable(opcDbName_, "dbo", "accounts");
		profiles = new DbbSqlTable(opcDbName_, "dbo", "profiles");
		pr = new DbbSqlTable(opcDbName_, "dbo", "proposed");
		sr = new DbbSqlTable(opcDbName_, "dbo", "sched_rep");
		inst = new DbbSqlTable(opcDbName_, "dbo", "opc_instruments");


		// obsrep database
		ob = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
		od = new DbbSqlTable(obrepDbName_, "dbo", "obs_descriptions");
		ts = new DbbSqlTable(obrepDbName_, "dbo", "template_signatures");
		tp = new DbbSqlTable(obrepDbName_, "dbo", "target_packages");
		pa = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
		ti = new DbbSqlTable(obrepDbName_, "dbo", "time_intervals");
		cs = new DbbSqlTable(obrepDbName_, "dbo", "constraint_sets");
		pm = new DbbSqlTable(obrepDbName_, "dbo", "parameters");
		finds_view = new DbbSqlTable(obrepDbName_, "dbo", "finds_view");
		ephemeris_file = new DbbSqlTable(obrepDbName_,"dbo","ephemeris_file");		
		fcs = new DbbSqlTable(obrepDbName_, "dbo", "finding_charts");
		standard_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo", "standard_time_intervals");
		sidereal_time_intervals_view = new DbbSqlTable(obrepDbName_, "dbo", "sidereal_time_intervals");
		baselines = new DbbSqlTable(obrepDbName_, "dbo", "baselines");
	}

	/**
	 * Joins reach beyond obs_blocks in chains: accounts joins on to profiles, and cs joins on to
	 * baselines, so a query from ob can reach these tables through the intermediate ones.
	 */
	private static void buildDefaultJoins(DbbSqlEngineImpl engine)
	{
		// obsrep join conditions

		engine.addJoinCondition(ob, "run_id", sr, "run_id", ob,  sr);
		engine.addJoinCondition(ob, "user_id", accounts, "account_id", ob, accounts);
		engine.addJoinCondition(accounts, "account_id", profiles, "account_id", ob, profiles);
		engine.addJoinCondition(ob, "ob_id", od, "od_id", ob, od);
		engine.addJoinCondition(ob, "ob_id", standard_time_intervals_view, "ti_id", ob,ti );
		
		String[] fromCols = {"ob_id"};
		String[] toCols =  {"ti_id"};
		engine.addCompositeJoinCondition(ob, fromCols, sidereal_time_intervals_view , toCols, true);
		
		// Joining Ephemeris_file with obs-blocks table
		String[] ephCols = {"ob_id"};
		// The same one-column array is used on both sides, so obs_blocks and ephemeris_file are
		// matched on ob_id.
		engine.addCompositeJoinCondition(ob, ephCols, ephemeris_file, ephCols , true);
				
		engine.addJoinCondition(ob, "tp_id", tp, "tp_id", ob, tp);
		engine.addJoinCondition(ob, "cs_id", cs, "cs_id", ob, cs);
		engine.addJoinCondition(cs, "baseline_id", baselines, "baseline_id", cs,  baselines);
		// These two joins start from template_signatures and parameters and meet obs_descriptions
		// on od_id.
		engine.addJoinCondition(ts, "od_id", od, "od_id", ts, od);
		engine.addJoinCondition(pa, "od_id", od, "od_id", pa, od);
		String[] cols = {"ob_id"};
		engine.addCompositeJoinCondition(ob, cols, finds_view, cols, true);
	}
}
