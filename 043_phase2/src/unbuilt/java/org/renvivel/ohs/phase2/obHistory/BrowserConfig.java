/*
 * getEngine builds a new database session from Config settings looked up with ObservationBlock's
 * suffix, and sets the three public static table handles. It then returns an engine that joins
 * ob_events to obs_blocks on ob_id, and to ob_event_register on ob_event_register_id. The tables
 * stay null until getEngine has been called. Each call replaces them with new instances.
 */
package org.renvivel.ohs.phase2.obHistory;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

/**
 * The BrowserConfig class encapsulates the configuration for the Config
 * class instances.  This class is used to obtain an instance to the 
 * application database, through which information about previous events
 * can be extracted.
 *
 * @see org.renvivel.ohs.dfs.ObservationBlock
 */

public class BrowserConfig {


   static public final String cvsID_ = 
        "$Id: BrowserConfig.java,v 1.2 2003/06/20 11:58:51 jdoe Exp $";
   
   static public DbbSqlTable OER;
   static public DbbSqlTable OE;
   static public DbbSqlTable OB;
   /**
    * Resolved once when the class is loaded, so later Config changes to the database name are not
    * seen here.
    */
   private static String obrepDbName_ = 
                         Config.getCfg().getDbName(ObservationBlock.
                                                       getSuffix());

   public static DbbSqlEngine getEngine() throws SQLException {
           
       DbbSession session 
                 = new DbbSession(Config.getCfg().getUrl
                                   (ObservationBlock.getSuffix()),
                                  obrepDbName_, 
                                  Config.getCfg().getDbUserName(), 
                                  Config.getCfg().getDbPassword() );
 
       // Assigned on every call so callers can use the same handles when building queries against
       // the returned engine.
       OER = new DbbSqlTable( obrepDbName_, "dbo", "ob_event_register" );
       OE  = new DbbSqlTable( obrepDbName_, "dbo", "ob_events" );
       OB  = new DbbSqlTable( obrepDbName_, "dbo", "obs_blocks" );
       
       DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

       String  key = "ob_id"; 
       // The same column name is used on both sides of each join, so one key variable serves each
       // pair.
       engine.addJoinCondition( OB, key, OE, key );

       key = "ob_event_register_id";
       engine.addJoinCondition( OER, key, OE, key );
   
       return engine;
    }


}
