/*
 * Builds the SQL engine that the database browser queries with, and the tables and join links it
 * knows about. getEngine opens a session on the observation-block database with the configured
 * URL, user name and password, then calls generateTables to assign every shared static table
 * field, then buildDefaultJoins to register joins between those fields on the new engine. That
 * order matters: the joins read the static fields, and before the first generateTables call they
 * are all null. Each getEngine call replaces the static fields, so every caller sees the tables
 * from the latest call.
 */
package org.renvivel.ohs.ot.dbb;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;

public class BrowserConfig
{


  /* TABLE definitions. */

  public static DbbSqlTable ob;
  public static DbbSqlTable od;
  public static DbbSqlTable ts;
  public static DbbSqlTable tp;
  /**
   * pa and pm are both set to the same dbo.parameters table in generateTables; only pa is used in
   * the default joins.
   */
  public static DbbSqlTable pa;
  public static DbbSqlTable ti;
  public static DbbSqlTable cs;
  public static DbbSqlTable sr;
  public static DbbSqlTable pm;
  public static DbbSqlTable sc;
  public static DbbSqlTable si;
  public static DbbSqlTable es;
  /**
   * The three _tmp tables point at session temporary tables in tempdb, which have no owner part.
   */
  public static DbbSqlTable si_tmp;
  public static DbbSqlTable es_tmp;
  public static DbbSqlTable cr_tmp;
  public static DbbSqlTable masks;
  /**
   * or, eu and sr live in the observing-run database (opcDbName_), not the observation-block
   * database, so joins to them cross databases.
   */
  public static DbbSqlTable or;
  public static DbbSqlTable eu ;
  
  
 /**
  * Both database names are read from Config once, when the class is initialized, so later changes
  * to Config do not reach getEngine or generateTables.
  */
 protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());  
 private static String opcDbName_ = Config.getCfg().getDbName(ObservingRun.getSuffix());

public static DbbSqlEngine getEngine() throws SQLException{
       
    DbbSession session = new DbbSession(
	Config.getCfg().getUrl(ObservationBlock.getSuffix()),  
    	obrepDbName_, 
    	Config.getCfg().getDbUserName(),         
    	Config.getCfg().getDbPassword());  
 
    DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);  
 
    // The static tables must exist before buildDefaultJoins runs, because it passes these fields
    // straight to addJoinCondition.
    generateTables();
                  
    buildDefaultJoins(engine); 
    
    return engine; 

  }

  public static void generateTables(){
  
    ob = new DbbSqlTable(obrepDbName_,"dbo", "obs_blocks");
    od = new DbbSqlTable(obrepDbName_,"dbo", "obs_descriptions");
    ts = new DbbSqlTable(obrepDbName_,"dbo", "template_signatures");
    tp = new DbbSqlTable(obrepDbName_,"dbo", "target_packages");
    pa = new DbbSqlTable(obrepDbName_,"dbo", "parameters");
    ti = new DbbSqlTable(obrepDbName_,"dbo", "time_intervals");
    cs = new DbbSqlTable(obrepDbName_,"dbo", "constraint_sets");
    pm = new DbbSqlTable(obrepDbName_,"dbo", "parameters");
    sc = new DbbSqlTable(obrepDbName_,"dbo", "schedules");
    masks = new DbbSqlTable(obrepDbName_,"dbo", "masks");
    si = new DbbSqlTable(obrepDbName_,"dbo", "schedule_items");
    es = new DbbSqlTable(obrepDbName_,"dbo", "exec_sequences");
    or = new DbbSqlTable(opcDbName_,"dbo", "obs_runs");
    eu = new DbbSqlTable(opcDbName_,"dbo", "eso_users");
    // The leading '#' is the SQL Server/Sybase naming form for a temporary table, which is why
    // these use the tempdb database.
    si_tmp = new DbbSqlTable("tempdb", "", "#tmp_schedule_items");
    es_tmp = new DbbSqlTable("tempdb", "", "#tmp_exec_sequences");
    cr_tmp = new DbbSqlTable("tempdb", "", "#tmp_config_report");
    sr = new DbbSqlTable(opcDbName_,"dbo", "sched_rep");
  
  }

  /**
   * Each call links a column of one table to a column of another, for example obs_blocks.run_id to
   * obs_runs.id. obs_blocks is the hub that most tables join through.
   */
  protected static void buildDefaultJoins(DbbSqlEngineImpl engine){
			   
    engine.addJoinCondition(ob, "run_id", 
	           		    sr, "run_id", 
	           		    ob, 
	           		    sr) ;
                  
    engine.addJoinCondition(ob, "run_id", 
	           		    or, "id", 
	           		    ob, 
	           		    or) ;
		       	   
    engine.addJoinCondition(ob, "ob_id", 
	           		    od, "od_id", 
	           		    ob, 
	           		    od) ;
	  
    engine.addJoinCondition(ob, "tp_id", 
	           		    tp, "tp_id", 
	           		    ob, 
	           		    tp) ;
	       	   
    engine.addJoinCondition(ob, "cs_id", 
	           		    cs, "cs_id", 
	           		    ob, 
	           		    cs) ;
	        	  
    engine.addJoinCondition(ob, "ti_id", 
	           		    ti, "ti_id", 
	           		    ob, 
	           		    ti) ;
	       	   
    engine.addJoinCondition(ts, "od_id", 
	           		    od, "od_id", 
	           		    ts, 
	           		    od) ;
	        	  
    engine.addJoinCondition(pa, "od_id", 
	           		    od, "od_id", 
	           		    pa, 
	           		    od) ;
	               
    // schedule_items and its temporary copy use the same pair of joins: ob_id to obs_blocks and
    // sch_id to schedules.
    engine.addJoinCondition(si, "ob_id", 
	           		    ob, "ob_id", 
	           		    si, 
	           		    ob) ;
	        	  
    engine.addJoinCondition(sc, "sch_id", 
	           		    si, "sch_id", 
	           		    sc, 
	           		    si) ;
	        	  
    // exec_sequences reaches obs_blocks only through schedules by sch_id, while its temporary copy
    // below joins obs_blocks directly by ob_id.
    engine.addJoinCondition(sc, "sch_id", 
	           		    es, "sch_id", 
	           		    sc, 
	           		    es) ;
	        	  
    engine.addJoinCondition(ob, "user_id", 
    			    eu, "id", 
    			    ob, 
    			    eu) ;
  
    engine.addJoinCondition(si_tmp, "ob_id", 
    			      ob, "ob_id", 
    			      si_tmp, 
    			      ob) ;
  
    engine.addJoinCondition(sc, "sch_id", 
    			      si_tmp, "sch_id", 
    			      sc, 
    			      si_tmp) ;

    engine.addJoinCondition(masks, "ob_id", 
    			      ob, "ob_id", 
    			      ob, 
    			      masks) ;
  
    engine.addJoinCondition(es_tmp, "ob_id", 
    			      ob, "ob_id", 
    			      es_tmp, 
    			      ob) ;
    
  }



}
