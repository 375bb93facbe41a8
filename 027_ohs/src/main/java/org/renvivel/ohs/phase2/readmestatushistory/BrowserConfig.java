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
 * This class provides a static method getEngine() that returns the 
 * database engine used to build the view of this browser.  The
 * method performs all the initialization necessary.
 **/
public class BrowserConfig
{

    /**
     * Class fields
     **/
    public static final String cvsID_ = "$Id: BrowserConfig.java,v 1.1 2004-12-06 17:02:13 jdoe Exp $";

    
    /**
     * Readme status history table joined in this view
     */
    public static DbbSqlTable readme_status_history;
    
    
    /**
     * Observation blocks table joined in this view
     */
    public static DbbSqlTable obs_blocks;
    
    /**
     * Readme table joined in this view
     */
    public static DbbSqlTable readme;
    
    /**
     * Schedule table joined in this view
     */
    public static DbbSqlTable sch_table;

    /**
     * Resolved once, when the class loads. The schedule table is addressed in this database, while
     * the session below connects to the OB database.
     */
    private static String opc70DbName_ = Config.getCfg().getDbName(
            ObservingRun.getSuffix());

    /**
     * Database holding the readme, history and OB tables, and the one the session opens.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(
            ObservationBlock.getSuffix());

    
    
    /**
     * Initializes to the database server and instantiates the
     * access engine
     *
     * @throws SQLException -   Possibly thrown while defining constraints
     **/
    public static DbbSqlEngine getEngine()
        throws SQLException
    {
        
        
        // The session opens the OB database. The schedule table is still reached through this one
        // session by its own database name.
        DbbSession session = new DbbSession( Config.getCfg().getUrl(
                ObservationBlock.getSuffix()), obrepDbName_, Config.getCfg().getDbUserName(),
                Config.getCfg().getDbPassword() );

        
        
        
        // Tables used by this browser
        readme_status_history = new DbbSqlTable(obrepDbName_, "dbo", "readme_status_history" );
        // Each call replaces these static fields. Callers must read them right after getEngine so
        // the tables match the joins of the engine just returned.
        obs_blocks = new DbbSqlTable(obrepDbName_, "dbo", "obs_blocks" );
        readme = new DbbSqlTable(obrepDbName_, "dbo", "readme" );
        sch_table = new DbbSqlTable(opc70DbName_, "dbo", "sched_rep" );
        DbbSqlEngineImpl e = new DbbSqlEngineImpl( session, false );

        
        /**
         * The join condition
         **/
        e.addJoinCondition( obs_blocks, "run_id", readme, "run_id",
                            obs_blocks, readme );
        // All joins go through run_id. The history rows shown are therefore those of the run that
        // the filtered OB belongs to.
        e.addJoinCondition( obs_blocks, "run_id", sch_table, "run_id",
                obs_blocks, sch_table );
        
        e.addJoinCondition( readme_status_history, "run_id", readme, "run_id",
                readme_status_history, readme );


        return e;

    }

}
