/*
 * Static JDBC helpers for the observation database that update OB status, comment and grade,
 * delete OBs, report on and edit the queue tables that list OBs per schedule, keep temporary
 * copies of those tables in step with production, and set mask statuses. Every public method
 * acquires its own connection from ConnectionPool with the credentials from Config and releases it
 * itself. The private helpers take a Statement so that several SQL steps can share one connection
 * and, where auto-commit is switched off, one transaction. Most OB and schedule ids pass through
 * Config.uniqueToTableId before being written into the SQL text. The temporary tables must be
 * created with createTmpTables before rows are copied into them, and updateQueueTable later merges
 * a schedule's temporary rows back into production and renumbers them. Registered OBListeners are
 * notified only by updateOBs, and only after its commit.
 */
package org.renvivel.ohs.ot.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  Static helpers that update OBs, queue tables (schedule items and exec sequences),
 *  their temporary copies and the masks table of the observation database.
 */
public class DBUtil{
	/**
	 * Shared log4j category; most methods log the full SQL text at info level before running it,
	 * while the report, mask lookup and temporary-table code log at debug level.
	 */
	private  static Category stdlog_ =
			Category.getInstance(DBUtil.class);
		
  private static final  String rcsid = "$Id: DBUtil.java,v 1.34 2002/06/06 11:41:12 jdoe Exp $";

  /**
   * Database name resolved once, at class load, from Config for the ObservationBlock suffix; the
   * masks statements prefix it as db..masks so they name that database explicitly.
   */
  protected  static String obrepDbName_ = Config.getCfg().getDbName(org.renvivel.ohs.dfs.ObservationBlock.getSuffix());

	public static String tmpDB = "tempdb";

  /**
   * Names of the temporary copies of the queue tables; updateQueueTable and the append and delete
   * methods take these or the production names below as their table argument.
   */
  public static  String sch_tmp = "#tmp_schedule_items";
	public static  String exec_tmp = "#tmp_exec_sequences";
	public static  String sch = "schedule_items";
     public static  String exec = "exec_sequences";				

  /** The OBListener informs on changes to OBs. */
  private static EventListenerList listenerList = new EventListenerList();

  /**
   * Add an OBListener.
   *
   * @param listener the listener to add
   */
  public static void addOBListener(OBListener listener)
  {    
	  // The listener is registered under the OBListener class key, which is the key
	  // fireObPropertyChange filters on.
	  listenerList.add( OBListener.class, listener);
  }

  /**
   * Remove an OBListener.
   *
   * @param listener the listener to remove
   */
  public static void removeOBListener(OBListener listener)
  {
	  listenerList.remove( OBListener.class, listener);
  }

  /**
   * Inform all registered OB listeners about a change in some OBs' properties.
   *
   * @param event information about what has changed
   */
  protected  static void fireObPropertyChange(OBEvent event)
  {
    // getListenerList returns a flat array of alternating class and listener entries, so the loop
    // steps by two from the last pair and notifies the most recently added listener first.
    Object[] listeners = listenerList.getListenerList();
    for (int i=listeners.length-2; i>=0; i-=2) {
      if (listeners[i]== OBListener.class) {
	    ((OBListener)listeners[i+1]).obPropertyChange(event);
      }
    }
  }


  /**
   * Updates status, comment and grade of the given OBs in one transaction
   * and notifies the OB listeners.
   */
  public static void updateOBs(long[]obIds,String status, String comment, String grade)  throws SQLException {

      Connection con = null;
      Statement statement = null;
	  Config cfg = Config.getCfg();
      // All updates share one pooled connection with auto-commit off, so either every OB in obIds
      // is updated or, on an SQLException, all of them are rolled back.
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      try {
      con.setAutoCommit( false );
      statement = con.createStatement();
     for(int i=0; i<obIds.length; i++){
        updateOB(obIds[i], status, comment, grade,statement);
	 }
	 con.commit();
      } catch (SQLException e) {
        // On failure the connection is rolled back, returned to auto-commit and released before
        // the original exception is rethrown; no event is fired in that case.
        try { con.rollback(); } catch (SQLException se) { stdlog_.error(se); }
        try { con.setAutoCommit( true ); } catch (SQLException se) { }
        ConnectionPool.getPool().releaseConnection(con);
        throw e;
      } finally {
        if (statement != null) {
          try { statement.close(); } catch (SQLException se) { }
        }
      }
	 // Only after a successful commit is auto-commit restored and the connection released;
	 // listeners are then told once about all ids, with source DBUTIL and property ALL.
	 con.setAutoCommit( true );	 
      ConnectionPool.getPool().releaseConnection(con);
	  fireObPropertyChange(new OBEvent("DBUTIL",obIds,"ALL",""));
	  
 }


  private  static  void updateOB(long id,String status, String comment, String grade,Statement statement) throws SQLException {

      // Builds the SET list from whichever of comment, grade and status are non-null. The comment
      // is written inline after TextUtils.escapedString, while grade and status become ?
      // parameters, so at least one of the three must be non-null for the SET list to hold an
      // assignment.
      String sqlstatement = new StringBuffer().toString();
	  sqlstatement = "UPDATE obs_blocks SET";

	 if(comment !=null ){
		 sqlstatement = sqlstatement + " obsComments = '"+ TextUtils.escapedString(comment) + "' ,";
	 }
	 if(grade !=null ){
		 sqlstatement = sqlstatement +   " obs_grade = ? ,";
	 }
	 if(status  != null){
		 sqlstatement = sqlstatement + " status = ? ";
	 }
	 // Every optional clause except status ends in a comma, so the trailing comma is cut only when
	 // status is null. Example: with only a grade the text becomes "UPDATE obs_blocks SET
	 // obs_grade = ?  WHERE ob_id = n".
	 if(sqlstatement.endsWith(",")){
		 sqlstatement = sqlstatement.substring(0, sqlstatement.length() - 1) + " ";
	 }
      // The unique id is mapped to its table id through Config.uniqueToTableId before it is
      // written into the WHERE clause.
      sqlstatement = sqlstatement + "WHERE ob_id = " +
                       			  Config.getCfg().uniqueToTableId(id);

    stdlog_.info(sqlstatement);
  
    // Preparing on the statement's own connection keeps this update inside the transaction opened
    // by updateOBs.
    PreparedStatement pstmt = statement.getConnection().prepareStatement(sqlstatement);
    try {
      // Parameters are bound in the order their clauses were appended, grade before status;
      // changing one order without the other would bind the values to the wrong columns.
      int index = 1;
      if(grade != null){
        pstmt.setString(index++, grade);
      }
      if(status != null){
        pstmt.setString(index++, status);
      }
      pstmt.executeUpdate();
    } finally {
      pstmt.close();
    }
 }

 ///////////////////////////////////////////////////////////////////////////////updateStatus
  
  public static void  updateOBStatus(long id, String status) throws SQLException {
	
      Connection con = null;
	  Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      String sqlstatement = new StringBuffer().toString();
	  sqlstatement = "UPDATE obs_blocks SET";
	
	 
	 if(status  != null)
		 sqlstatement = sqlstatement + " status = ? ";

      // Unlike updateOB, the id goes into the WHERE clause as given, without uniqueToTableId, so
      // callers must pass the table id.
      sqlstatement = sqlstatement + "WHERE ob_id = " + id;
    stdlog_.info(sqlstatement);
    PreparedStatement statement = con.prepareStatement(sqlstatement);
    if(status != null)
      statement.setString(1, status);
    statement.executeUpdate();
    statement.close();
    ConnectionPool.getPool().releaseConnection(con);
	
 }

 ///////////////////////////////////////////////////////////////////////////////Removal of OBs

 
 /**
   *    Removal of selcted obs from  queueTable.
  */
  
 public static void removeOBsFromAllQueues( long [] obIds, String queueTable)throws SQLException {

	 String sqlstatement = new StringBuffer().toString();
     // Deletes every row of queueTable, whatever its schedule, whose ob_id is in the list;
     // deleteOBsFromQueueTable is the variant limited to one schedule.
     sqlstatement = "DELETE FROM "+ queueTable +" WHERE "+"ob_id " + " in ( " ;
	 
      Connection con = null;
	  Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement statement = con.createStatement();
	  
	  // Every id but the last is followed by a separator and the last one closes the list, so
	  // obIds must hold at least one element; ids {a,b,c} yield "in ( a , b , c ) " after mapping.
	  for(int i=0; i<obIds.length-1; i++ )
	  {
		  sqlstatement = sqlstatement  + Config.getCfg().uniqueToTableId(obIds[i]) + " , ";
	  }

	  sqlstatement = sqlstatement + Config.getCfg().uniqueToTableId(obIds[obIds.length-1]) + " ) ";

    stdlog_.info(sqlstatement);
    statement.executeUpdate(sqlstatement);

    ConnectionPool.getPool().releaseConnection(con);
  }

 /**
   *    Deletes the given OBs through the proc_uss_delete_ob stored procedure.
  */
 public static void removeOBs( long [] obIds)  throws SQLException {

      Connection con = null;
	  Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement statement = con.createStatement();
    // Each id is deleted by its own stored procedure call on one shared statement; a failing call
    // stops the loop and leaves the remaining ids untouched, and nothing here rolls back the
    // earlier deletions.
    for(int i=0; i<obIds.length; i++){
      removeOB(obIds[i] ,statement);
	 }	 
     ConnectionPool.getPool().releaseConnection(con);
	
}

 
  private static void removeOB(long id,Statement statement) throws SQLException{

      String sqlstatement = new StringBuffer().toString();
		sqlstatement = 
		  "proc_uss_delete_ob "+
      	   Config.getCfg().uniqueToTableId(id);

    stdlog_.info(sqlstatement);

	statement.executeUpdate(sqlstatement);

  }


 ///////////////////////////////////////////////////////////////////////////////end of removal of OBs

  /**
   * Builds a text report of the queues (schedule items and their temporary copy)
   * that reference the given OBs.
   */
  public static String reportReferencingQueues( long [] ids)  throws SQLException {

      Connection con = null;
	  Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement statement = con.createStatement();
	 
      // The report starts with a tab-separated header and a rule line; each matching queue entry
      // then adds one line.
      String report = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n"+
	  	            "---------------------------------------------------------------------\n";
    // array collects (ob_id, sch_id) pairs across all ids and both tables, so an entry found in
    // both schedule_items and its temporary copy is reported only once.
    Vector array = new Vector();
    for(int i=0; i<ids.length; i++){
      report = report + reportReferencingQueues(ids[i],sch, statement , array);
	  report = report + reportReferencingQueues(ids[i],sch_tmp, statement, array); 
	 }	 
     ConnectionPool.getPool().releaseConnection(con);
	 return report ;
  }
	
	private static String reportReferencingQueues(long id, String table ,Statement statement , Vector array ) throws SQLException {

      ResultSet result = null;	  
	  String rep = "";
	  // sched_rep is read from the database configured for the ObservingRun suffix, qualified as
	  // db.dbo.sched_rep, while the other tables come from the connection's default database.
	  String obdb = Config.getCfg().getDbName(org.renvivel.ohs.dfs.ObservingRun.getSuffix());
	    String sqlstatement = new StringBuffer().toString();
		// Joins the OB to its run's programme through sched_rep, to its queue rows in the given
		// table, and to the schedule's item_name; DISTINCT collapses repeated join rows.
		sqlstatement = "SELECT DISTINCT "+table +".ob_id, "+  obdb +".dbo.sched_rep.progid, "+ 
          table+".sch_id, "+
          " schedules.item_name"+ 
          " FROM obs_blocks, "+obdb+".dbo.sched_rep," +table+" , schedules "+
          " WHERE obs_blocks.run_id = "+obdb+".dbo.sched_rep.run_id "+ 
          " AND obs_blocks.ob_id = "+table+".ob_id  " +
          " AND schedules.sch_id = "+table+".sch_id "+ 
          " AND obs_blocks.ob_id = " +
      	  Config.getCfg().uniqueToTableId(id);

    stdlog_.info(sqlstatement);

	result = statement.executeQuery(sqlstatement);	 
	  
      // array holds (ob_id, sch_id) pairs already reported
      while(result.next()){
		  // The reported ob id is the mapped id of the argument rather than a result column; the
		  // two are equal because the WHERE clause pins obs_blocks.ob_id to that value.
		  long obid = Config.getCfg().uniqueToTableId(id);
		  String progid = result.getString("progid");
		  // sch_id is read as an int and widened to long so that it compares with the Long pairs
		  // already held in array.
		  long sch_id = result.getInt("sch_id");
		  String sch_item = result.getString("item_name");
		    if(!contains(array,obid,sch_id)){
		  stdlog_.debug("added " + obid + " " + sch_id);
		  array.addElement(new Long(obid));
		  array.addElement(new Long(sch_id));
		  
		  // Each line holds the ob id, programme id, an empty column, the schedule id and the
		  // schedule's item name, all separated by tabs.
		  rep = rep + obid + "\t" + progid + "\t" + " \t" + sch_id + "\t" + sch_item +"\n";
        }
       }
	  
	   return rep;
  }

  private static boolean contains(Vector array, long ob_id , long sch_id)
  {
	  // array is flat, with ob ids at even indexes and the matching schedule id at the following
	  // odd index; stopping below size()-1 keeps i+1 in range. The scan is linear in the number of
	  // pairs reported so far.
	  for(int i=0; i<array.size()-1; i=i+2)
	  {
		  Long oB = (Long)  array.elementAt(i);
		  Long sCh = (Long) array.elementAt(i+1);

		  stdlog_.debug( "compare " + oB + " " + sCh + " "+ ob_id + " " + sch_id);
		  if( oB.longValue() == ob_id && sCh.longValue() == sch_id ) {
			  stdlog_.debug( "true");
			  return true;
		  }
	  }

 	stdlog_.debug("false");
	  return false;
  }
///////////////////////////////////////////////////////////////////////////////temporary table methods

  public static void createTmpTables()
  {
     try {	  
         stdlog_.debug("Creating... tables " + sch_tmp + " " + exec_tmp);
		 // The exec table is created first. If that throws, the schedule table is not attempted
		 // and the exception is taken to mean the tables already exist;
		 // createScheduleItemsTmpTable handles its own SQLExceptions, so none from it reaches this
		 // catch.
		 createExecSequenceTmpTable();
 		 createScheduleItemsTmpTable();
		 stdlog_.debug("tables " + sch_tmp + " " + exec_tmp + "created");
     } catch (SQLException e) {
       stdlog_.debug("....tables " + sch_tmp + " " + exec_tmp + " already defined into the DB");
    }
  }


   public static void createExecSequenceTmpTable() throws SQLException {

     // Three int columns. copyExecSequencesDataToTmp and insertExtraData move rows with SELECT *,
     // so this layout must match exec_sequences column for column.
     String sqlstatement  = "create table " +  exec_tmp + " ( " +
    	       					 "sch_id      int not null, " +
    	       					 "ob_id       int not null, " +
    	       					 "sequence    int not null )";

   Connection con = null;   
    Config cfg = Config.getCfg();
   con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
   Statement statement = con.createStatement();

   stdlog_.info(sqlstatement);

   statement.executeUpdate(sqlstatement);

   ConnectionPool.getPool().releaseConnection(con);
  }


  /**
   * Any SQLException, including one raised because the table already exists, is swallowed; the
   * connection is released in finally only if it was acquired.
   */
  public static void createScheduleItemsTmpTable()
  {
  
    Connection con = null;
       try  {

           // Five int columns. The append methods write start_time and end_time as 0, and
           // insertExtraData copies these rows with SELECT *, so the layout must match
           // schedule_items column for column.
           String sqlstatement  = "create table " + sch_tmp + " ( " +
    	       					 " sch_id      int not null, " +
    	       					 " ob_id       int not null, " +
    	       					 " sequence    int not null, " +
    	       					 " start_time  int not null, " +
    	       					 " end_time    int not null )";   	       					 

			Config cfg = Config.getCfg();
              con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
    	      Statement statement = con.createStatement();
	         statement.executeUpdate(sqlstatement );

    } catch (SQLException e) {
    } finally {
		 if(con != null)
	    ConnectionPool.getPool().releaseConnection(con);
    }

   }

  
 	/**
	* Deletes a mask row from the masks table.
	*
	* @param id      Id of the Observation Block
     * @param Tsindex  ts_index of the template signature
	* @param paramindex  param_index of the template parameter
      */

   public static void deleteMask(long id,int Tsindex,int paramindex)  throws SQLException {
      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      // id, Tsindex and paramindex are written in as numbers; id does not pass through
      // uniqueToTableId, so the table id is expected.
      String sqlstatement   = "DELETE FROM " + "masks" +
                                                    " WHERE ob_id = " + id +
                                                    			" AND ts_index = " + Tsindex +
                                                    			" AND param_index = " + paramindex;
      stdlog_.info("SQL " + sqlstatement);
	 con.createStatement().executeUpdate(sqlstatement	);

     ConnectionPool.getPool().releaseConnection(con);
	 
  }
  

	/**
	* @param sch_id      schedule id
      */

  public static void copyExecSequencesDataToTmp(long sch_id) throws SQLException {

    // SELECT * inserts by position, so exec_sequences and exec_tmp must have the same columns in
    // the same order for the schedule's rows to land correctly.
    String sqlstatement   =  "INSERT INTO " + exec_tmp +
    		" SELECT * FROM exec_sequences "+
    						" WHERE sch_id = "+
    	       				Config.getCfg().uniqueToTableId(sch_id);
    Connection con = null;

    Config cfg = Config.getCfg();
    con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
    Statement statement = con.createStatement();

   stdlog_.info(sqlstatement);

    statement.executeUpdate(sqlstatement);
    ConnectionPool.getPool().releaseConnection(con);
  }

   public static void  testSelect(long sch_id ) throws SQLException {
      ResultSet result = null;
      // Reads the temporary schedule table for one schedule and only logs each ob_id at debug
      // level; nothing is returned.
      String sqlstatement   =  "SELECT * FROM " + sch_tmp+
    						" WHERE sch_id = "+ 
    	       				Config.getCfg().uniqueToTableId(sch_id);
     Connection con = null;       		 
     Config cfg = Config.getCfg();
     con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());

     Statement statement = con.createStatement();

   stdlog_.info(sqlstatement);	
    result= statement.executeQuery(sqlstatement);	 
      while(result.next()) {
	   stdlog_.debug("find " + result.getInt("ob_id"));
     }

   ConnectionPool.getPool().releaseConnection(con);     
  }

  
  
  public static void appendOBsToSchTable(long [] ids,long sch_id, int sequence,String database) throws SQLException {

      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());

      Statement statement = con.createStatement();
      StringBuffer insClause = new StringBuffer();
       // Sequences run consecutively from the given start in array order, and start_time and
       // end_time are written as 0. Example: ids {11,12} with sequence 3 give rows with sequences
       // 3 and 4 for the mapped ids.
       for(int i=0; i<ids.length; i++){

       // insClause is reused for every row, so it is cleared before each VALUES list is built.
       insClause.setLength(0);
       insClause.append(cfg.uniqueToTableId(sch_id)  );
       insClause.append(","+ cfg.uniqueToTableId(ids[i]));
       insClause.append("," + (sequence+i));
       insClause.append(","+ 0);
       insClause.append(","+ 0);

    	String sqlstatement   =    "INSERT INTO " + database +
                                                    " (sch_id, ob_id, sequence, start_time,end_time)" +
                                                    " VALUES ("
                                                    + insClause  +  ")";
     stdlog_.info(sqlstatement);
  
     // Each row is its own INSERT; if one fails the exception propagates, and rows inserted before
     // it stay in the table.
     statement.executeUpdate(sqlstatement);
	 }
	 ConnectionPool.getPool().releaseConnection(con);
   }

	
  public static void appendOBsToExecSequence(long [] ids,long sch_id, int sequence,
                                                          String database) throws SQLException {

      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement statement = con.createStatement();

       StringBuffer insClause = new StringBuffer();
       // Numbering works as in appendOBsToSchTable, but only sch_id, ob_id and sequence are
       // written, matching the three-column exec sequence layout.
       for(int i=0; i<ids.length; i++){

	    insClause.setLength(0);
 	    insClause.append(cfg.uniqueToTableId(sch_id)  );
 	    insClause.append(","+ cfg.uniqueToTableId(ids[i]));
  	    insClause.append("," + (sequence+i));
 	    String sqlstatement   =    "INSERT INTO " + database +
                                                    " (sch_id, ob_id, sequence)" +
                                                    " VALUES ("
                                                    + insClause  +  ")";

        stdlog_.info(sqlstatement);

      statement.executeUpdate(sqlstatement);
      }
      ConnectionPool.getPool().releaseConnection(con);	

  }

 /**
	* @param ids  obs ids
     * @param sch_id  schedule id
	* @param sequence order of the list of obs
	*@param database : schedule table
      *
	*  Append obs into the DB
      */


    public static void appendOBsToSchTable(Vector ids,long sch_id, int sequence,
										String database) throws SQLException {

									// Elements must be Long, or the cast throws ClassCastException
									// during the copy; an empty Vector leads to no inserts.
									long [] obids = new long[ids.size()];

									for(int i=0; i<obids.length; i++){
										obids[i] = ((Long)ids.elementAt(i)).longValue();
									}

            				appendOBsToSchTable( obids, sch_id, sequence,database);


   }

  public static  void appendOBsToExecSequence(Vector ids,long sch_id, int sequence,
					String database) throws SQLException {

							    // Same Long-only copy into an array as the schedule variant, then
							    // delegation to the array form.
							    long [] obids = new long[ids.size()];
								for(int i=0; i<obids.length; i++){
									obids[i] = ((Long)ids.elementAt(i)).longValue();
								}

       appendOBsToExecSequence( obids,  sch_id,  sequence, database);

	}

////////////////////////////////////deletion of observation blocks///////////
  /**
	* @param obids  obs ids
     * @param sch_id  schedule id
     * @param database queue table
      */


  public static  void deleteOBsFromQueueTable(long [] obids,long sch_id, String database) throws SQLException {


     // Limits the delete to one schedule, unlike removeOBsFromAllQueues, which clears the OBs from
     // every schedule.
     String sqlstatement   =  " DELETE " + database +
                                             " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(sch_id);



     Connection con = null;
     Config cfg = Config.getCfg();
     con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
     Statement statement = con.createStatement();

     sqlstatement = sqlstatement + " AND ob_id IN ( ";

	// As in removeOBsFromAllQueues, the last id closes the list, so obids must be non-empty; ids
	// {4,5} give "AND ob_id IN ( 4 ,5)" after mapping.
	for(int i=0; i<obids.length-1; i++)
	{
		sqlstatement = sqlstatement + Config.getCfg().uniqueToTableId(obids[i]) + " ," ;
    }

	sqlstatement = sqlstatement + Config.getCfg().uniqueToTableId(obids[obids.length - 1] ) ;

	sqlstatement = sqlstatement + ")" ;

   stdlog_.info(sqlstatement);

    statement.executeUpdate(sqlstatement);
   ConnectionPool.getPool().releaseConnection(con);
 
   }


  /**
			updates the obs in the Exec Sequence tables
			just appends the data as follows:
			delete this entry in prod db
			insert entries in the prod db
			for every entry in the temp table
			reupdate sequences based on the Exec Seq order ( as provided in the array)

	@param ob_ids ids of the obs
	@param sch_id schedule id
	@param database table
	@param stmp_table temporary table
  */
 public static void updateQueueTable( long[] ob_ids, long sch_id, String database,
                                               String stmp_table)  throws SQLException {
    Connection con = null;
 	Config cfg = Config.getCfg();
    con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
    try {
    // The delete, the insert and the renumbering all run on one statement with auto-commit off, so
    // they are committed or rolled back together.
    con.setAutoCommit( false );
	Statement statement = con.createStatement();

   // Removing rows that are missing from the temporary table before inserting new ones means the
   // production table ends up with exactly the temporary table's OB set for this schedule.
   removeExtraData( database, stmp_table,  sch_id, statement);
   //perfrom delete before insert for no error conditions.
   insertExtraData( database, stmp_table,  sch_id, statement);

   // Rows that were kept or inserted still carry their previous sequence; this pass renumbers
   // every listed OB to its index in ob_ids.
   updateOBsSequences(ob_ids, sch_id, database,statement );

 	con.commit();
    } catch (SQLException e) {
      // On failure the three steps are rolled back together, auto-commit is restored and the
      // connection released, and the exception is rethrown.
      try { con.rollback(); } catch (SQLException se) { stdlog_.error(se); }
      try { con.setAutoCommit( true ); } catch (SQLException se) { }
      ConnectionPool.getPool().releaseConnection(con);
      throw e;
    }
	con.setAutoCommit( true );
	ConnectionPool.getPool().releaseConnection(con);


  }

/**
	   delete the record of a particular sch_item which is no longer in the tmp
	   schedule/exec sequence table

	   only applies when the exec_seq/sch relation contains an extra entry
	   which  is no longer referenced in entire set.

	   @param prodTable ( schedules_items or exec_seq )
	   @param tmpTable ( #tmp_schedule_items or #tmp_exec_sequeces )
	   @param sch_id sch_id of the schedule
*/

 private static void removeExtraData(String prodTable, String tmpTable,
											   long sch_id,Statement statement ) throws SQLException {

   // Example: production holds OBs 1, 2 and 3 for the schedule and the temporary table holds 2, 3
   // and 4; only OB 1 is deleted here.
   String sqlstatement   =  "DELETE " + prodTable +
                                             " WHERE sch_id = " + Config.getCfg().uniqueToTableId(sch_id) +
											" AND ob_id NOT IN ( SELECT ob_id FROM " + tmpTable +
                                             " WHERE  sch_id = " + Config.getCfg().uniqueToTableId(sch_id) + " ) " ;
   stdlog_.info(sqlstatement);

    statement.executeUpdate(sqlstatement);

 }


	/**
	* inserts the obs that are in the temp table that do not currently exist in the production table.
	   			@param prodTable ( schedules_items or exec_seq )
	   			@param tmpTable ( #tmp_schedule_items or #tmp_exec_sequeces )
	   			@param sch_id sch_id of the schedule
	*/
	 private static void insertExtraData(String prodTable, String tmpTable,
																										long sch_id,Statement statement ) throws SQLException {
 
   // Continuing the example, OB 4 is copied from the temporary table while 2 and 3 keep their
   // existing production rows; SELECT * requires both tables to have the same columns in the same
   // order.
   String sqlstatement   =  " INSERT INTO " + prodTable +
                                             " SELECT * FROM " + tmpTable +
                                             " WHERE sch_id = " + Config.getCfg().uniqueToTableId(sch_id) +
											 " AND ob_id NOT IN (SELECT ob_id FROM "+ prodTable + 
											 " WHERE sch_id = " + Config.getCfg().uniqueToTableId(sch_id) + " )";
   stdlog_.info(sqlstatement);						
    statement.executeUpdate(sqlstatement);

 }

  
  /**
			sets the sequence of every ob in the given table to its position in obIds;
			entries equal to -1 are skipped
  */

   public static void updateOBsSequences(long[] obIds, long sch_id, String database)  throws SQLException {

     // Runs the renumbering on its own connection with no explicit transaction, unlike the pass
     // inside updateQueueTable.
     Connection con = null;
 	 Config cfg = Config.getCfg();
     con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
     Statement statement = con.createStatement();

 	 updateOBsSequences(obIds, sch_id, database ,statement);

      ConnectionPool.getPool().releaseConnection(con);
   }

  private static void updateOBsSequences(long[] obIds, long sch_id, String database,
													Statement statement)  throws SQLException {



   // Entries of -1 are skipped but still use up their index, so {7,-1,9} sets OB 7 to sequence 0
   // and OB 9 to sequence 2.
   for(int i=0; i<obIds.length; i++){
      if (obIds[i] != -1){
                       updateOBSequence(obIds[i], i, sch_id, statement,database );
      }
    }
 }



  private static void updateOBSequence(long id, int sequence, long sch_id,
                                            Statement statement,String database)  throws SQLException {
 	Config cfg = Config.getCfg();

 	 String sqlstatement  = new StringBuffer().toString();
  

	 // Only the row matching both the mapped ob id and the mapped schedule id is renumbered; an OB
	 // that is not in that schedule updates no row.
	 sqlstatement  = "UPDATE " + database + " SET" ;
	 sqlstatement   =   sqlstatement + " sequence = " + sequence ;           
      sqlstatement =  sqlstatement + " WHERE ob_id = " + 
	   			cfg.uniqueToTableId(id) + " AND sch_id = " + cfg.uniqueToTableId(sch_id);

    stdlog_.info(sqlstatement);	   				  

    statement.executeUpdate(sqlstatement);

}

 ///////////////////////////////////////////////////////////////////////////////masks

  /**
    * Sets ob_status on the masks of the given calibration blocks whose
     * mask_naid differs from masknaid, in one transaction.
     */



   public static void setMaskStatuses(CalibrationBlock[] cblocks, String status, String masknaid) {

   // Errors are logged rather than thrown: on an SQLException every update made so far is rolled
   // back and the caller gets no exception.
   ConnectionPool pool = ConnectionPool.getPool();
   Connection con = null;
    Statement stmt = null;

     try {
   	    con = pool.acquireConnection(Config.getCfg().getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()),
			   Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
		con.setAutoCommit( false );
	 for(int i=0; i<cblocks.length; i++){
       // Each block's masks get the new status unless their mask_naid equals masknaid; status and
       // masknaid are bound as parameters, while the block id is mapped and written in.
       String  statement   = "UPDATE " +obrepDbName_+"..masks"+ " set ob_status " +
								" = ?" + " where " + obrepDbName_+"..masks.ob_id = "  +
     								 Config.getCfg().uniqueToTableId(cblocks[i].getId()) + " AND " + " " 
     								 	+ obrepDbName_+"..masks.mask_naid != ?" ;						
      stdlog_.info(statement);
	  PreparedStatement pstmt = con.prepareStatement(statement);
	  try {
	    pstmt.setString(1, status);
	    pstmt.setString(2, masknaid);
	    pstmt.executeUpdate();
	  } finally {
	    pstmt.close();
	  }
        }
	   // A single commit after the loop makes the updates for all blocks take effect together.
	   con.commit();
     }
   catch (SQLException e) {
       try {  
       if (con != null) con.rollback();
       } catch (SQLException se) {
       se.printStackTrace();
       }
       stdlog_.error(e);
   }

	finally {
         	// Whether or not the updates succeeded, auto-commit is restored before the connection
         	// goes back to the pool.
         	try{if (con != null) con.setAutoCommit( true );}catch(SQLException se){}
          	if (con != null) ConnectionPool.getPool().releaseConnection(con);
     }


 }
  /**
    * Sets ob_status on the masks with the given mask ids whose
     * mask_naid differs from masknaid.
     */



   public static void setMaskRowStatus(Vector maskids, String status, String masknaid) {

   ConnectionPool pool = ConnectionPool.getPool();
   Connection con = null;
    PreparedStatement stmt = null;
      StringBuffer ids = new StringBuffer();
     try {
   	    con = pool.acquireConnection(Config.getCfg().getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()),
			   Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
		con.setAutoCommit( false );

		// builds the IN list (?,?,...), one parameter per mask id
		for(int i=0; i<maskids.size(); i++) {

		    // The first id opens the bracket and the last one closes it, so two ids give "(?,?)";
		    // an empty Vector leaves ids empty.
		    if(i==0)
			ids.append('(');
				
		    ids.append('?');
		    if(i == maskids.size()-1)
			ids.append(')');			
		    else
			ids.append(",");

		}
		// With no mask ids nothing is updated or committed, but the finally block still restores
		// auto-commit and releases the connection.
		if(ids.length() >0) {

		 String  statement   = "UPDATE " +obrepDbName_+"..masks"+ " set ob_status " +
								" = ?" + " where " + obrepDbName_+"..masks.mask_id IN "  +
     								ids.toString()  + " AND " + " " +
     								 obrepDbName_+"..masks.mask_naid != ?";	
      	stdlog_.info(statement);
	  	stmt = con.prepareStatement(statement);
	  	// Parameters follow the SQL order: status first, then each mask id as its String.valueOf
	  	// text, then masknaid; with two ids masknaid is parameter 4.
	  	int index = 1;
	  	stmt.setString(index++, status);
	  	for(int i=0; i<maskids.size(); i++) {
	  	    stmt.setString(index++, String.valueOf(maskids.elementAt(i)));
	  	}
	  	stmt.setString(index++, masknaid);
	  	stmt.executeUpdate();
	  	stmt.close();
	   	con.commit();
   	}
	}
	  catch (SQLException e) {
       		// As in setMaskStatuses, a failure is rolled back and logged, and no exception reaches
       		// the caller.
       		try {  
       			if (con != null) con.rollback();
       		} catch (SQLException se) {
       			se.printStackTrace();
       		}
       stdlog_.error(e);
   	}

	  finally {
         	try{if (con != null) con.setAutoCommit( true );}catch(SQLException se){}
          	if (con != null) ConnectionPool.getPool().releaseConnection(con);
       }
  }




  /**
    * Returns the ob_status stored in the masks table for the given OB id,
     * or null if there is none.
     */

 public static String getMaskStatus(long id )throws SQLException, ObjectNotFoundException  {

      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement stmt = con.createStatement();

         ResultSet result = null;
       // id is written in as given, without uniqueToTableId; DISTINCT returns one row per
       // different status stored for the OB.
       String statement   = "SELECT DISTINCT ob_status FROM "+ obrepDbName_+"..masks" +
          						" WHERE " + obrepDbName_+"..masks.ob_id = " + id;
	 	stdlog_.debug("id = " + id);
		stdlog_.debug("sql = " + statement);
      result = stmt.executeQuery(statement);

	String str = null;
	  // assert: should only return one row
	  while(result.next()) {

			 // If several distinct statuses exist, the loop keeps the last row returned; with no
			 // rows, str stays null and null is returned.
			 str = result.getString("ob_status");

	  }

	   stdlog_.debug("String is " + str);

	  result.close();
          	ConnectionPool.getPool().releaseConnection(con);

	return str;
 }


 ///////////////////////////////////////////////////////////////////////////////end of  masks

  /**
    * Replaces the queue reference data of a schedule in copyTable with the
      * data from fromTable, in one transaction.
     */

   public static void overwriteQueueReferenceData( long schedule_id, String copyTable,String fromTable)  throws SQLException {

      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      // The delete and the copy run on one statement with auto-commit off and become visible
      // together at the commit.
      con.setAutoCommit( false );
      Statement statement = con.createStatement();


  		org.renvivel.ohs.dbase.phase2.TmpDBIO.deleteQueueReferenceData( schedule_id, copyTable, statement);

    	org.renvivel.ohs.dbase.phase2.TmpDBIO.copyQueueReferenceData(  schedule_id, fromTable, copyTable,statement);
		
		con.commit();
        con.setAutoCommit( true );
		ConnectionPool.getPool().releaseConnection(con);
 
  
     }

/**
   Deletes the queue reference data of a schedule from copyTable.

   @param schedule_id  schedule id
   @param copyTable    table to delete from
*/

   public static void deleteQueueReferenceData( long schedule_id,String copyTable)  throws SQLException {

      Connection con = null;
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement statement = con.createStatement();


  // Runs on its own connection with no explicit transaction.
  org.renvivel.ohs.dbase.phase2.TmpDBIO.deleteQueueReferenceData( schedule_id, copyTable, statement);

      ConnectionPool.getPool().releaseConnection(con);

  }


///////////////////////////////////////////////////////////////////////////////queue items

public static void refreshQueueItems( long sch_id, long[] obIds,String database){
	try {
			// Rebuilds a schedule's rows: the existing reference data is deleted, then obIds are
			// appended with sequences 0 to n-1 in array order and start and end times of 0. Each
			// step acquires its own connection.
			deleteQueueReferenceData(sch_id, database);
			appendOBsToSchTable( obIds,sch_id, 0,database);
  	} catch(SQLException se) {
 		;
		}

}
}
