/*
 * Builds the SQL engine for the readme status history browser from the application's connection
 * settings and a database name set beforehand. Each getEngine call opens a new DbbSession. It then
 * registers joins that chain the observation block table through the schedule report table to the
 * readme table, and the status history table to the readme table.
 */
package org.renvivel.ohs.readmestatushistory;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Database engine configuration for the readme status history browser
 */
public class BrowserConfig 
{

    /**
     * Version string
     */
    public static final String cvsID_ = "$Id: BrowserConfig.java,v 1.1 2009/11/19 15:36:01 devuser Exp $";

    /**
     * Database name
     */
    private static String obrepDbName = null; 

    /**
     * Must be called before getEngine, because the name is read when the session is created; until
     * then null is passed.
     */
    public static void setObrepDbName(String dbName) {
        obrepDbName = dbName;
    }
    public static DbbSqlEngine getEngine() throws SQLException {
        
        DbbSession session = new DbbSession(
           OTAppConfig.getAppConfig().getUrl(),
           obrepDbName,
           OTAppConfig.getAppConfig().getDbUserName(),
           OTAppConfig.getAppConfig().getDbPassword(),
           1000, 200
        );

        // Each join names two tables and the columns to equate, such as obs blocks sched_rep_id
        // equal to sched rep id, followed by two more table names that are passed as given.
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

        // Join OB to SCHEDREP
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable,
                    "sched_rep_id", Phase1SelectStmt.schedRepTable, "id",
                    Phase2SelectStmt.obsBlocksTable, Phase2SelectStmt.readmeTable);
        // Join SCHEDREP to README
        engine.addJoinCondition(Phase1SelectStmt.schedRepTable, "run_id",
                                           Phase2SelectStmt.readmeTable, "run_id", Phase2SelectStmt.obsBlocksTable, Phase2SelectStmt.readmeTable);
        // Join README_STATUS_HISTORY to README
        engine.addJoinCondition(Phase2SelectStmt.readmeStatusHistoryTable, "run_id",
                                           Phase2SelectStmt.readmeTable, "run_id", Phase2SelectStmt.readmeStatusHistoryTable, Phase2SelectStmt.readmeTable);
        return engine;        
    }
}
