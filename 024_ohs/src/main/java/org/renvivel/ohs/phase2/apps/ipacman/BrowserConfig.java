/*
 * Builds a SQL engine over the observation-block database for the instrument package tables.
 * getEngine opens a session from the configured URL and credentials, refreshes the two shared
 * static table handles, then registers a two-column join between them before returning the engine.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

public class BrowserConfig {
    
    
    /**
     * Both handles are replaced on every generateTables call and stay null until the first call.
     */
    public static DbbSqlTable ip;
    public static DbbSqlTable ipp;
    
    
    /**
     * Resolved once at class initialization, while the URL and credentials are read again on each
     * getEngine call.
     */
    private static String obrepDbName_ = 
        Config.getCfg().getDbName(ObservationBlock.getSuffix());
    
    
    public static DbbSqlEngine getEngine() throws SQLException{
        
        DbbSession session = new DbbSession(
            Config.getCfg().getUrl(ObservationBlock.getSuffix()),
            obrepDbName_, 
            Config.getCfg().getDbUserName(),
            Config.getCfg().getDbPassword());
        
        
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        // Must precede buildDefaultJoins, which passes ip and ipp into the join.
        generateTables();
        buildDefaultJoins(engine);
        return engine;
    }
    
    
    public static void generateTables(){
        
        ip = new DbbSqlTable(obrepDbName_,
            "dbo", "instrument_packages");
        
        ipp = new DbbSqlTable(obrepDbName_,
            "dbo", "ip_periods");
        
        
    }
    
    
    private static void buildDefaultJoins(DbbSqlEngineImpl engine){
     
        // One array serves both sides, so rows pair where version and inst_name both match.
        String [] cols = {"version", "inst_name"};
 
        engine.addCompositeJoinCondition(
            ip, cols, ipp, cols, true);
    }
}
