/*
 * Gathers the database, owner and table names used by the phase 2 data layer, and builds from them
 * ready-made table references in two forms: P2ppDbbSqlTable instances and core DbbSqlTable
 * instances. Each reference pairs one of the two database names with the owner "dbo" and one table
 * name, so each table's qualified name is fixed in one place. Bare column names for common keys
 * sit between the two groups.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class P2ppDbConstants {

	/**
	 * OPCDB and OBREPDB hold the same value, so a table built with either names the same database;
	 * the choice only matters if one of the two is changed.
	 */
	public static final String OPCDB = "obrep2_surveys";
	public static final String OBREPDB = "obrep2_surveys";
	/**
	 * All tables here share this owner; with a non-null database and owner, P2ppDbbSqlTable.get()
	 * joins the three parts with dots, e.g. "obrep2_surveys.dbo.accounts".
	 */
	public static final String DB_OWNER = "dbo";

	/**
	 * Every String here is a compile-time constant, so classes that read it get the value copied
	 * in when they compile and must be recompiled after a change.
	 */
	public static final String TABLE_OBS_PROGRAMMES = "obs_programmes";
	public static final String TABLE_OBS_RUNS = "obs_runs";
	public static final String TABLE_ACCOUNTS = "accounts";
	public static final String TABLE_PROFILES = "profiles";
	public static final String TABLE_PROPOSED = "proposed";
	public static final String TABLE_SHED_REP = "sched_rep";
	public static final String TABLE_OBCS_INSTRUMENTS = "opc_instruments";
	public static final String TABLE_OBS_BLOCKS = "obs_blocks";
	public static final String TABLE_OBS_BLOCK_NODES = "obs_block_nodes";
	public static final String TABLE_OBS_DESCRIPTIONS = "obs_descriptions";
	public static final String TABLE_TEMPLATE_SIGNATURES = "template_signatures";
	public static final String TABLE_TARGET_PACKAGES = "target_packages";
	public static final String TABLE_PARAMETERS = "parameters";
	public static final String TABLE_TIME_INTERVAL = "time_intervals";
	public static final String TABLE_CONSTRAINTS_SETS = "constraint_sets";
	/**
	 * TABLE_FIND_VIEW and TABLE_FINDING_CHARTS hold the same name "finds_view", so FIND_VIEW and
	 * FINDING_CHARTS below are equal under P2ppDbbSqlTable.equals and share a hash code, and count
	 * as one key in a map or set.
	 */
	public static final String TABLE_FIND_VIEW = "finds_view";
	public static final String TABLE_EPHEMERIS_FILE = "ephemeris_file";
	public static final String TABLE_FINDING_CHARTS = "finds_view";
	public static final String TABLE_STANDARD_TIME_INTERVALS= "standard_time_intervals";
	public static final String TABLE_SIDEREAL_INTERVALS= "sidereal_time_intervals";
	public static final String TABLE_BASELINES = "baselines";
	public static final String TABLE_SCHED_NODES = "sched_nodes";
	public static final String TABLE_SCHED_EDGES = "sched_edges";
	
	public static final String TABLE_SCHED_REP_PERMISSIONS = "sched_rep_permissions";

	/**
	 * These objects are created once when the class initializes and are shared by every caller;
	 * P2ppDbbSqlTable has setDatabase and setOwner, so calling either on one of these changes the
	 * name that every other user of the constant sees.
	 */
	public static final P2ppDbbSqlTable OBS_PROGRAMMES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_PROGRAMMES);
	public static final P2ppDbbSqlTable OBS_RUNS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_RUNS);
	public static final P2ppDbbSqlTable ACCOUNTS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_ACCOUNTS);
	public static final P2ppDbbSqlTable PROFILES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_PROFILES);
	public static final P2ppDbbSqlTable PROPOSED = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_PROPOSED);
	public static final P2ppDbbSqlTable SHED_REP = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_SHED_REP);
	/**
	 * OBCS_INSTRUMENTS, STANDARD_TIME_INTERVALS and SIDEREAL_INTERVALS take OPCDB while the rest
	 * take OBREPDB; with both values equal, all resulting names still start with "obrep2_surveys".
	 */
	public static final P2ppDbbSqlTable OBCS_INSTRUMENTS = new P2ppDbbSqlTable(OPCDB, DB_OWNER, TABLE_OBCS_INSTRUMENTS);
	public static final P2ppDbbSqlTable OBS_BLOCKS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_BLOCKS);
	public static final P2ppDbbSqlTable OBS_BLOCK_NODES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_BLOCK_NODES);
	public static final P2ppDbbSqlTable OBS_DESCRIPTIONS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_DESCRIPTIONS);
	public static final P2ppDbbSqlTable TEMPLATE_SIGNATURES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_TEMPLATE_SIGNATURES);
	public static final P2ppDbbSqlTable TARGET_PACKAGES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_TARGET_PACKAGES);
	public static final P2ppDbbSqlTable PARAMETERS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_PARAMETERS);
	public static final P2ppDbbSqlTable TIME_INTERVAL = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_TIME_INTERVAL);
	public static final P2ppDbbSqlTable CONSTRAINTS_SETS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_CONSTRAINTS_SETS);
	public static final P2ppDbbSqlTable FIND_VIEW = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_FIND_VIEW);
	public static final P2ppDbbSqlTable EPHEMERIS_FILE = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_EPHEMERIS_FILE);
	public static final P2ppDbbSqlTable FINDING_CHARTS = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_FINDING_CHARTS);
	public static final P2ppDbbSqlTable STANDARD_TIME_INTERVALS = new P2ppDbbSqlTable(OPCDB, DB_OWNER, TABLE_STANDARD_TIME_INTERVALS);
	public static final P2ppDbbSqlTable SIDEREAL_INTERVALS = new P2ppDbbSqlTable(OPCDB, DB_OWNER, TABLE_SIDEREAL_INTERVALS);
	public static final P2ppDbbSqlTable BASELINES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_BASELINES);
	public static final P2ppDbbSqlTable SCHED_NODES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_SCHED_NODES);
	public static final P2ppDbbSqlTable SCHED_EDGES = new P2ppDbbSqlTable(OBREPDB, DB_OWNER, TABLE_SCHED_EDGES);
		
	

	/**
	 * Plain column names with no table prefix; a query joining tables that share one of these
	 * columns has to qualify it itself.
	 */
	public static final String RUN_ID = "run_id"; 
	public static final String USER_ID = "user_id"; 
	public static final String ACCOUNT_ID = "account_id";
	public static final String OB_ID = "ob_id"; 
	public static final String TS_ID = "ts_id";
	public static final String BASELINE_ID = "baseline_id";
	public static final String NODE_ID = "node_id";
	
	
	// DbbSqlTable for DBB server
	public static final DbbSqlTable DB_OBS_PROGRAMMES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_PROGRAMMES);
	public static final DbbSqlTable DB_OBS_RUNS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_RUNS);
	public static final DbbSqlTable DB_ACCOUNTS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_ACCOUNTS);
	public static final DbbSqlTable DB_PROFILES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_PROFILES);
	public static final DbbSqlTable DB_PROPOSED = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_PROPOSED);
	public static final DbbSqlTable DB_SHED_REP = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_SHED_REP);
	/**
	 * As in the first group, only the instrument and interval tables take OPCDB; each DbbSqlTable
	 * here gets the same three parts as its P2ppDbbSqlTable counterpart.
	 */
	public static final DbbSqlTable DB_OBCS_INSTRUMENTS = new DbbSqlTable(OPCDB, DB_OWNER, TABLE_OBCS_INSTRUMENTS);
	public static final DbbSqlTable DB_OBS_BLOCKS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_BLOCKS);
	public static final DbbSqlTable DB_OBS_DESCRIPTIONS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_DESCRIPTIONS);
	public static final DbbSqlTable DB_TEMPLATE_SIGNATURES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_TEMPLATE_SIGNATURES);
	public static final DbbSqlTable DB_TARGET_PACKAGES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_TARGET_PACKAGES);
	public static final DbbSqlTable DB_PARAMETERS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_PARAMETERS);
	public static final DbbSqlTable DB_TIME_INTERVAL = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_TIME_INTERVAL);
	public static final DbbSqlTable DB_CONSTRAINTS_SETS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_CONSTRAINTS_SETS);
	public static final DbbSqlTable DB_FIND_VIEW = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_FIND_VIEW);
	public static final DbbSqlTable DB_EPHEMERIS_FILE = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_EPHEMERIS_FILE);
	/**
	 * Names the same "finds_view" table as DB_FIND_VIEW.
	 */
	public static final DbbSqlTable DB_FINDING_CHARTS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_FINDING_CHARTS);
	public static final DbbSqlTable DB_STANDARD_TIME_INTERVALS = new DbbSqlTable(OPCDB, DB_OWNER, TABLE_STANDARD_TIME_INTERVALS);
	public static final DbbSqlTable DB_SIDEREAL_INTERVALS = new DbbSqlTable(OPCDB, DB_OWNER, TABLE_SIDEREAL_INTERVALS);
	public static final DbbSqlTable DB_BASELINES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_BASELINES);

	public static final DbbSqlTable DB_SCHED_EDGES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_SCHED_EDGES);
	public static final DbbSqlTable DB_SCHED_NODES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_SCHED_NODES);
	public static final DbbSqlTable DB_OBS_BLOCK_NODES = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_OBS_BLOCK_NODES);
	/**
	 * The one DbbSqlTable here with no P2ppDbbSqlTable counterpart in the first group;
	 * TABLE_SCHED_REP_PERMISSIONS is used nowhere else in this class.
	 */
	public static final DbbSqlTable DB_SCHED_REP_PERMISSIONS = new DbbSqlTable(OBREPDB, DB_OWNER, TABLE_SCHED_REP_PERMISSIONS);
}
