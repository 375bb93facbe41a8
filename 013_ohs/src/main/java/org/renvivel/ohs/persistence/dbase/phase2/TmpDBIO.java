/*
 * Deletes and copies scheduler or execution-queue reference rows, selected by sch_id, in tables
 * whose names the caller passes in. Every method turns the queue id into the stored sch_id through
 * Config.getCfg().uniqueToTableId before building its SQL. The copy methods use INSERT ... SELECT,
 * so the rows move inside the database without passing through Java. Copying never clears the
 * destination first, so whatever rows it already holds for that sch_id stay alongside the copied
 * ones.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.Config;

/**
 * The class <code>TmpDBIO</code> provides low level database IO methods for 
 * the scheduler.
 */
public class TmpDBIO {

  private static Logger stdlog_ = Logger.getLogger(TmpDBIO.class);

  /**
   * Delete the objects with the <code><i>queueId</i></code> from the <code>
   * tableName</code> database table, using the <code><i>stmt</i></code> 
   * interface to the database.
   * 
   * @param   queueId		     the Scheduler/ExecutionQueue id.
   * @param   tableName	 the database table to update.
   * @param   stmt	    the database interface.
   * @throws java.sql.SQLException   if the objects cannot be deleted.
   */
  public static void deleteQueueReferenceData(long queueId, String tableName, 
                                              Statement stmt) throws java.sql.SQLException 
  {
    // tableName is inserted into the SQL both as the target and as the column qualifier. Every row
    // whose sch_id matches the converted queue id is removed.
    String sqlText = " DELETE " +tableName+ " WHERE  "+ tableName+ ".sch_id  = "+
		     		Config.getCfg().uniqueToTableId(queueId);
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }    

  /**
   * Copy the Scheduler/ExecutionQueue reference data from <code><i>sourceTable
   * </i></code> to <code><i>destinationTable</i></code> for the given <code>
   * queueId</code> , using the <code><i>stmt</i></code> interface to the 
   * database.
   * 
   * @param   queueId			 the Scheduler/ExecutionQueue id.
   * @param   sourceTable	 the source database table.
   * @param   destinationTable	the destination database table.
   * @param   stmt	    the database interface.
   * @throws java.sql.SQLException   if the objects cannot be copied.
   */
  public static void  copyQueueReferenceData(long queueId, String sourceTable,
                                              String destinationTable,
                                              Statement stmt) throws java.sql.SQLException {
    // Copies six columns, in the same order on both sides. Running it twice for the same queue
    // inserts the matching source rows twice into the destination.
    String sqlText = "INSERT INTO " +destinationTable+ 
		     " (sch_id,ob_id,sequence,start_time,end_time,rank)"+
             		" SELECT sch_id,ob_id,sequence," +
             		"start_time,end_time,rank FROM "+sourceTable +
             		" WHERE "+
             		 sourceTable+".sch_id = " + Config.getCfg().uniqueToTableId(queueId);
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }


  /**
   * Method copyExecReferenceData: Copy the Execution reference data from 
   * <code><i>sourceTable</i></code> to <code><i>destinationTable</i></code>
   * for the given <code> queueId </code>, using the <code><i> stmt </i></code>
   * interface to the database.
   *  
   * @param   queueId		 the Scheduler/ExecutionQueue id.
   * @param   sourceTable	 the source database table.
   * @param   destinationTable	 the destination database table.  
   * @param   stmt	    the database interface.
   * @throws java.sql.SQLException
   */
  public static void  copyExecReferenceData(long queueId, String sourceTable, 
                                            String destinationTable, 
                                            Statement stmt) 
				 				throws java.sql.SQLException {
    // Copies only sch_id, ob_id and sequence, so any other destination columns get their defaults,
    // unlike copyQueueReferenceData, which also copies times and rank.
    String sqlText = "INSERT INTO " + destinationTable 
			        + " (sch_id,ob_id,sequence)"
	                + " SELECT sch_id,ob_id,sequence FROM "+ sourceTable 
	                + " WHERE " + sourceTable +".sch_id = "
	                + Config.getCfg().uniqueToTableId(queueId);
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
  }


}
