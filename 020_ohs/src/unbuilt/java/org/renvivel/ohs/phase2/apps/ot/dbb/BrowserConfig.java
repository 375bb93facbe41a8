/*
 * Builds DbbSqlEngine instances for the browser by opening a DbbSession from the OT application
 * config and registering join conditions between Phase 1 and Phase 2 tables and views. getEngine
 * relies on the shared default join set in buildDefaultJoins, while getExecutionSequenceEngine
 * registers its own narrower set centred on schedules and execution sequences. Both factories
 * first call generateTables, which points the two static mask fields at the Phase 2 masks view, so
 * those fields stay null until generateTables has run once. Every factory call opens a new session
 * and engine; nothing is cached between calls.
 */
package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Holds only static members, so the two mask fields are shared by every caller and are reassigned
 * each time an engine is created.
 */
public class BrowserConfig {

	/**
	 * Assigned by createMaskTables to the Phase 2 masks view; null until generateTables has been
	 * called.
	 */
	public static DbbSqlTable masks_table;

	// Where we get the masks for display in the browser
	public static DbbSqlTable obsblk_masks_table;

	/**
	 * Opens a session, fills the mask fields and registers the default joins, so callers get an
	 * engine that can resolve any table pair that buildDefaultJoins knows.
	 */
	public static DbbSqlEngine getEngine() throws SQLException {

		// Reads the config afresh for each argument; the two trailing numeric arguments are the
		// same as in getExecutionSequenceEngine.
		DbbSession session = new DbbSession(OTAppConfig.getAppConfig()
		.getUrl(), OTAppConfig.getAppConfig().getPhase2DB(),OTAppConfig.getAppConfig()
		.getDbUserName(), OTAppConfig.getAppConfig().getDbPassword(),1000,200);
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

        // Runs before the joins only for its side effect on the static fields; buildDefaultJoins
        // itself never reads masks_table or obsblk_masks_table.
        generateTables();
		buildDefaultJoins(engine);
		
		return engine;
	}

	/**
	 * Particular configuration for building the Execution Sequence
	 * 
	 * @return the engine with the execution sequence joins
	 * @throws SQLException if the session cannot be created
	 */
	public static DbbSqlEngine getExecutionSequenceEngine() throws SQLException {
		// Session is built with the same arguments as in getEngine, so both engines talk to the
		// same Phase 2 database.
		DbbSession session = new DbbSession(OTAppConfig.getAppConfig().getUrl(), OTAppConfig.getAppConfig()
				.getPhase2DB(), OTAppConfig.getAppConfig().getDbUserName(), OTAppConfig.getAppConfig()
				.getDbPassword(), 1000, 200);
		DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
		
		// Called here too, so the mask fields are set even if only this factory is ever used.
		generateTables();

		//TODO: Are all these joins really necessary?
		
		// sci_program:
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "sched_rep_id", 
			Phase1SelectStmt.schedRepTable, "id");

		// The single-column arrays are reused for two composite joins, so editing them changes the
		// description and target joins together.
		String fromCol[] = { "ob_id" };
		String toCol[] = { "ob_id" };
		
		// Here obs descriptions are joined through a composite condition with true, whereas
		// buildDefaultJoins joins the same pair with a plain addJoinCondition.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromCol,
			Phase2SelectStmt.obsDescriptionsTable, toCol, true);

		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromCol,
			Phase2SelectStmt.targetsTable, toCol, true);
		
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id", 
			Phase2SelectStmt.obsBlocksNodesTable, "ob_id");
		
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksNodesTable, "node_id", 
				Phase2SelectStmt.schedNodesTable, "node_id");
		
		// The scheduled edges are reachable both as a table through this composite join and as a
		// view through the next plain join, each keyed on node_id.
		engine.addCompositeJoinCondition(Phase2SelectStmt.schedNodesTable, new String[] { "node_id" }, 
			Phase2SelectStmt.schededgesTable, new String[] { "node_id" }, true);
			
		// A plain join to the edges view on the same key as the composite join to the edges table
		// above.
		engine.addJoinCondition(Phase2SelectStmt.schedNodesTable, "node_id", 
			Phase2SelectStmt.schededgesView, "node_id");
			
			
					
		// p1stst:accounts
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "user_id", 
			Phase1SelectStmt.accountsTable, "account_id", 
			Phase2SelectStmt.obsBlocksTable,
			Phase1SelectStmt.accountsTable);
			
		// accounts to profiles
		engine.addJoinCondition(Phase1SelectStmt.accountsTable, "account_id",
			Phase1SelectStmt.profilesTable, "account_id", 
			Phase1SelectStmt.accountsTable, 
			Phase1SelectStmt.profilesTable);
			
		// Fresh arrays with the same content as fromCol, used only for the constraint-set join
		// below.
		String from2Col[]={"ob_id"};
		String to2Col[]={"ob_id"};
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, from2Col, 
			Phase2SelectStmt.constraintSetsTable, to2Col, true);
		
		// p2schst: scheduleTable
		engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id",
			Phase2SelectStmt.onlineExecSeqTable, "sch_id", 
			Phase2SelectStmt.scheduleTable, 
			Phase2SelectStmt.onlineExecSeqTable);


		
		// p2schmeta: scheduleItemsTableTmp
		engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTableTmp, "ob_id", 
			Phase2SelectStmt.obsBlocksTable, "ob_id", 
			Phase2SelectStmt.scheduleItemsTableTmp, 
			Phase2SelectStmt.obsBlocksTable);
		// p2schst: scheduleTable
		engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id",
			Phase2SelectStmt.scheduleItemsTableTmp, "sch_id", 
			Phase2SelectStmt.scheduleTable, 
			Phase2SelectStmt.scheduleItemsTableTmp);
		// obs_blocks to onlineExecSeq_table
		engine.addJoinCondition(Phase2SelectStmt.onlineExecSeqTable, "ob_id", 
			Phase2SelectStmt.obsBlocksTable, "ob_id", 
			Phase2SelectStmt.onlineExecSeqTable, 
			Phase2SelectStmt.obsBlocksTable);
		//p2schseq2: execSequencesTableTmp
		
		engine.addJoinCondition(Phase2SelectStmt.execSequencesTableTmp, "ob_id", 
				Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.execSequencesTableTmp, 
				Phase2SelectStmt.obsBlocksTable);
		
		//Phase2SelectStmt.obsBlocksTable to find_parameters
		String[] cols = { "ob_id" };
		
		// The same array serves as both the source and the target column list, because the key is
		// named ob_id on both sides.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, 
			Phase2SelectStmt.findsView, cols, true);
			
		// join the View to the table
		// obs_blocks to masks table
		
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, 
			Phase2SelectStmt.masksView, cols, true);
		
		// One array is used for both sides because the permission key is named sched_rep_id in
		// both tables.
		String[] fromToPermissionCols = {"sched_rep_id"};
		// Passes true as the last flag, whereas buildDefaultJoins registers the same table pair
		// with false.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, 
				fromToPermissionCols,
				Phase2SelectStmt.schedRepPermissions,
				fromToPermissionCols, true);
		
		// Unlike getEngine, no readme, ephemeris, baseline, time-interval, template or parameter
		// joins are registered on this engine.
		return engine;
	};

	/**
	 * Public so that callers can set the mask fields without building an engine.
	 */
	public static void generateTables() {

		createMaskTables();

	}

	/**
	 * Both fields receive the same view object, so they alias each other and are never distinct
	 * tables.
	 */
	private static void createMaskTables() {

		// The masks (aka slits) come from Phase 2 (not Phase 1). However they
		// are stored in one common table.

		masks_table = Phase2SelectStmt.masksView;
		obsblk_masks_table = Phase2SelectStmt.masksView;
	}

	/**
	 * Most joins hang off obsBlocksTable on ob_id, so that table acts as the hub that links most
	 * other tables in a query.
	 */
	protected static void buildDefaultJoins(DbbSqlEngineImpl engine) {

		// Links the Phase 1 sched rep table to the Phase 2 readme table on run_id rather than on
		// ob_id.
		String[] tmpCols = {"run_id"};
		engine.addCompositeJoinCondition(Phase1SelectStmt.schedRepTable, tmpCols,
				Phase2SelectStmt.readmeTable,tmpCols, true);
		
		// Joins obs blocks to the ephemeris file table on ob_id with the same flag value as the
		// other composite joins.
		String[] tmpCols2 = {"ob_id"};
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, tmpCols2,
				Phase2SelectStmt.ephemerisFileTable, tmpCols2,true);
		
		// sci_program:
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "sched_rep_id",
				Phase1SelectStmt.schedRepTable, "id");

		// p2objds
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.obsDescriptionsTable, "ob_id");

		// p2trg
		String fromCol[] = { "ob_id" };
		// fromCol and toCol hold the same single key, ob_id, for the target join.
		String toCol[] = { "ob_id" };

		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,
				fromCol, Phase2SelectStmt.targetsTable, toCol, true);
		
		
		// p2cntsts
		String from1Col[]={"ob_id"};
		// Separate arrays with the same ob_id key, used only for the constraint-set join.
		String to1Col[]={"ob_id"};
		
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,from1Col,
				Phase2SelectStmt.constraintSetsTable,to1Col,true);
		
		// obsblocksnodes_table
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.obsBlocksNodesTable, "ob_id");
		
		// schednodes_table
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksNodesTable, "node_id",
				Phase2SelectStmt.schedNodesTable, "node_id");
		
		// p2schduled edges

		String fromDeCol[] = { "node_id" };
		// Both arrays hold node_id because the nodes and edges tables share that column name.
		String toDeCol[] = { "node_id" };

		engine.addCompositeJoinCondition(Phase2SelectStmt.schedNodesTable,
				fromDeCol, Phase2SelectStmt.schededgesTable, toDeCol, true);
		
		// schedege_table
		engine.addJoinCondition(Phase2SelectStmt.schedNodesTable, "node_id",
				Phase2SelectStmt.schededgesView, "node_id");


		/*
		 * field selection for Constraints p2baseline
		 */


		String fromCo[] = { "baseline_id" };
		// Baselines are joined from constraint sets, not from obs blocks, so a query reaches them
		// from obs blocks only through constraint sets.
		String toBline[] = { "baseline_id" };

		engine.addCompositeJoinCondition(Phase2SelectStmt.constraintSetsTable, fromCo,
				Phase2SelectStmt.baselinesTable, toBline, true);


		// p2stdtime stdtime_Table
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.stdTimeIntervalsView, "ti_id", Phase2SelectStmt.obsBlocksTable,
				Phase2SelectStmt.stdTimeIntervalsView);
		// sidTextTime_Table

		String fromCol1[] = { "ob_id" };
		// Unlike the stdTimeIntervalsView join above, which maps ob_id to ti_id, this join matches
		// ob_id on both sides.
		String toCol1[] = { "ob_id" };
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromCol1,
				Phase2SelectStmt.sidTimeIntervalsView, toCol1,true);

		// templatesign: join the ob_id 
		engine.addJoinCondition(Phase2SelectStmt.templateSignTable, "ob_id",
				Phase2SelectStmt.obsDescriptionsTable, "ob_id", Phase2SelectStmt.templateSignTable,
				Phase2SelectStmt.obsDescriptionsTable);

		// Parameters : join the ts_id
		engine.addJoinCondition(Phase2SelectStmt.parametersTable, "ts_id",
				Phase2SelectStmt.templateSignTable, "ts_id", Phase2SelectStmt.parametersTable,
				Phase2SelectStmt.templateSignTable);


		// p2exec join: ob_id
		// scheduleItemsTable ob_id_schedule ob_id_obsBlocks
		engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTable, "ob_id",
				Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.scheduleItemsTable,
				Phase2SelectStmt.obsBlocksTable);

		// scheduleTable
		engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id",
				Phase2SelectStmt.scheduleItemsTable, "sch_id", Phase2SelectStmt.scheduleTable,
				Phase2SelectStmt.scheduleItemsTable);



		// p2schst: scheduleTable
		engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id",
				Phase2SelectStmt.onlineExecSeqTable, "sch_id", Phase2SelectStmt.scheduleTable,
				Phase2SelectStmt.onlineExecSeqTable);

		// obsBlocksTable to accounts
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "user_id",
				Phase1SelectStmt.accountsTable, "account_id", Phase2SelectStmt.obsBlocksTable,
				Phase1SelectStmt.accountsTable);
		
		// One array names sched_rep_id on both sides of the permission join.
		String[] fromToPermissionCols = {"sched_rep_id"};
		// Passes false here, while getExecutionSequenceEngine passes true for the same obs blocks
		// to permissions pair.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromToPermissionCols,
				Phase2SelectStmt.schedRepPermissions,fromToPermissionCols, false);

		
		

		// accounts
		engine.addJoinCondition(Phase1SelectStmt.accountsTable, "account_id",
				Phase1SelectStmt.profilesTable, "account_id", Phase1SelectStmt.accountsTable,
				Phase1SelectStmt.profilesTable);


		// p2schmeta: scheduleItemsTableTmp
		engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTableTmp, "ob_id",
				Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.scheduleItemsTableTmp,
				Phase2SelectStmt.obsBlocksTable);



		// scheduleTable
		engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id",
				Phase2SelectStmt.scheduleItemsTableTmp, "sch_id", Phase2SelectStmt.scheduleTable,
				Phase2SelectStmt.scheduleItemsTableTmp);


		// p2schseq: onlineExecSeqTable

		engine.addJoinCondition(Phase2SelectStmt.onlineExecSeqTable, "ob_id",
				Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.onlineExecSeqTable,
				Phase2SelectStmt.obsBlocksTable);


		// p2schseq2: execSequencesTableTmp

		engine.addJoinCondition(Phase2SelectStmt.execSequencesTableTmp, "ob_id",
				Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.execSequencesTableTmp,
				Phase2SelectStmt.obsBlocksTable);


		// p2findp: findsView
		String[] cols = { "ob_id" };

		// The shared cols array again gives the same ob_id key on both sides of the finds view
		// join.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols,
				Phase2SelectStmt.findsView, cols, true);

		// obs_blocks to masks_table view

		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.masksView, "ob_id");
		// obstargets views
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.targetsView, "ob_id");
		
		// The constraint sets view gets a plain ob_id join, while the constraint sets table was
		// joined earlier through a composite condition.
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.constraintSetsView, "ob_id");

	}

}
