/*
 * Builds table descriptors for targets, sched_rep and obs_runs in the observing-run database, and
 * a SQL engine that joins them through obs_runs.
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

/**
 * 
 * - Server Side DataBase Configuration File for the Phase 1 Service. Each time
 * a query is made for an Observation Block, the linked targets, and
 * configuration sets are revolled on a 1 - 1 basis.
 * 
 */
public class Phase1BrowserConfig {

    /**
     * Evaluated once when the class is loaded, so Config.getCfg() must already hold the configured
     * instance before any member here is first used.
     */
    private static final String DBASE_NAME = Config.getCfg().getDbName(
            ObservingRun.getSuffix());

    
	/**
	 * Public and not final, so changing it alters the join column used by every engine built
	 * afterwards.
	 */
	public static String colProgId = "programme_id";
    
	
    /**
     * A new table descriptor is created on every call rather than shared.
     */
    public static DbbSqlTable getTargetTable() {
        return new DbbSqlTable(DBASE_NAME, "", "targets");
    }

    public static DbbSqlTable getSchedRepTable() {
        return new DbbSqlTable(DBASE_NAME, "", "sched_rep");
    }

    public static DbbSqlTable getObsRunsTable() {
        return new DbbSqlTable(DBASE_NAME, "", "obs_runs");
    }

    public static DbbSqlEngine getDbbSqlEngine() throws SQLException {
        return getDbbSqlEngine(getTargetTable(), getSchedRepTable(),
                getObsRunsTable());
    }

    public static DbbSqlEngine getDbbSqlEngine(DbbSqlTable targets,
            DbbSqlTable schedRep, DbbSqlTable obsRuns) throws SQLException {

        Config cfg = Config.getCfg();
        // The URL is looked up with the ObservationBlock suffix, while the database name comes
        // from the ObservingRun suffix.
        DbbSession session = new DbbSession(cfg.getUrl(ObservationBlock
                .getSuffix()), DBASE_NAME, cfg.getDbUserName(), cfg
                .getDbPassword());
        DbbSqlEngineImpl sqleImpl = new DbbSqlEngineImpl(session, false);

        // Joins obs_runs.programme_id to targets.programme_id, and obs_runs.id to
        // sched_rep.run_id.
        sqleImpl.addJoinCondition(obsRuns, colProgId, targets, colProgId);
        sqleImpl.addJoinCondition(obsRuns, "id", schedRep, "run_id");

        return sqleImpl;
    }

}
