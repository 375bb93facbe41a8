/*
 * Builds a DBB SQL engine for the OB event database. It opens a session with the URL, database
 * name and credentials from Config, stores three table handles in public static fields, and
 * registers two joins: register to events on register ID plus site code, and events to blocks on
 * OB ID. OER, OE and OB stay null until getEngine runs, and each call replaces them.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

public class BrowserConfig {

  public final static String cvsID_="$Id: BrowserConfig.java,v 1.5 2004/02/17 11:16:25 jdoe Exp $";

  public static DbbSqlTable OER;
  public static DbbSqlTable OE;
  public static DbbSqlTable OB ;

  /**
   * Read once at class load, so a later change to Config does not reach new sessions.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName( ObservationBlock.getSuffix() );

  /**
   * Prepare the DBB session for use
   */
  public static DbbSqlEngine getEngine() throws SQLException
  {
    // Create the DBBSession
    DbbSession session = new DbbSession( Config.getCfg().getUrl( ObservationBlock.getSuffix() ),
                                         obrepDbName_, 
                                         Config.getCfg().getDbUserName(),
                                         Config.getCfg().getDbPassword() );  
    // Define the tables needed and the joins and here  
		OER = new DbbSqlTable( obrepDbName_, "dbo", "ob_event_register");
		OE  = new DbbSqlTable( obrepDbName_, "dbo", "ob_events" );
		OB  = new DbbSqlTable( obrepDbName_, "dbo", "obs_blocks" );

		// Create the DBBSqlEngine
		DbbSqlEngineImpl engine = new DbbSqlEngineImpl( session, false );
		// Add the joins as required            
		String obID   = "ob_id";
		String oerID  = "ob_event_register_id";
		String sitecodeID = "sitecode";
		String[] evregCols  = { oerID,  sitecodeID };
		// Both sides use the same column names, so register rows match event rows only when both
		// ID and site code agree.
		engine.addCompositeJoinCondition(OER, evregCols, OE, evregCols, false );  
		String[] obIdCol    = { obID };
		engine.addCompositeJoinCondition(OE, obIdCol, OB, obIdCol, false );  
		// OK
		return engine;
  }
}
