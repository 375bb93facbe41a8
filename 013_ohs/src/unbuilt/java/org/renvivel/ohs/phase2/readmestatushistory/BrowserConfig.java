package org.renvivel.ohs.phase2.readmestatushistory;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

/**
 * The static configuration for the Readme - Status History sql browser.
 * Relations: "obs_blocks" joined to "readme" and "sched_rep" tables,
 * "readme_status_history" joined to "readme".
 */
public class BrowserConfig {
  /**
   * Version for CVS
   */
  public static final String cvsID_ =
          "$Id: BrowserConfig.java,v 1.1 2004/12/06 17:02:13 devuser Exp $";

  public static DbbSqlTable readme_status_history;
  public static DbbSqlTable obs_blocks;
  public static DbbSqlTable readme;
  public static DbbSqlTable sch_table;
  /**
   * Resolved once, when the class is loaded. Later configuration changes are not seen.
   */
  private static String opc70DbName_ = Config.getCfg().getDbName(
        ObservingRun.getSuffix());
  private static String obrepDbName_ = Config.getCfg().getDbName(
        ObservationBlock.getSuffix());


  /**
   * Builds the sql engine for the browser.
   *
   * @return DbbSqlEngine
   */
  public static DbbSqlEngine getEngine() throws SQLException {
    // Every call opens a new session and reassigns the static tables. Callers read those fields
    // right after this returns.
    DbbSession session =
            new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), // the url of the OB repository database
            obrepDbName_, // the name of the OB repository database
            Config.getCfg().getDbUserName(), // the login to the DB server
            Config.getCfg().getDbPassword()); // the password of the login


    // Define tables
    readme_status_history = new DbbSqlTable(obrepDbName_, "dbo", "readme_status_history");
    obs_blocks = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks");
    readme = new DbbSqlTable(obrepDbName_, "dbo", "readme");
    // sched_rep is in the observing-run database; the other three tables are in the OB repository.
    sch_table = new DbbSqlTable(opc70DbName_, "dbo", "sched_rep");

    DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

    // Define joins... (obs_blocks to readme and to sched_rep).
    engine.addJoinCondition(obs_blocks, "run_id", readme, "run_id",
            obs_blocks, readme);

    engine.addJoinCondition(obs_blocks, "run_id", sch_table, "run_id",
                  obs_blocks, sch_table);

    // History rows reach obs_blocks only through readme, joined on run_id.
    engine.addJoinCondition(readme_status_history, "run_id", readme, "run_id",
              readme_status_history, readme);


    return engine;
  }
}
