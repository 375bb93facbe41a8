/*
 * Reads and changes queue membership of observation blocks (OBs) in SQL tables through plain JDBC,
 * using connections borrowed from ConnectionPool. Each public method gets a connection for the URL
 * picked by ObservationBlock's suffix, opens one Statement, hands it to private helpers that build
 * SQL text and run it, and then closes the statement and returns the connection. Every OB or queue
 * id goes through Config.uniqueToTableId before it is put into SQL. Queue contents are kept in two
 * tables, the temporary schedule table and the permanent one. SQLExceptions from the work are
 * wrapped in ObjectIOException, and only updateOBs groups its statements into one transaction.
 */
package org.renvivel.ohs.dbase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

public class QueueManagerImpl {
  private static Category stdlog_ = 
    Category.getInstance(QueueManagerImpl.class.getName());

  /**
   * Table names the methods write into SQL text. The temp table takes new entries and renumbering
   * in appendObsToQueue, and both tables are searched by the report.
   */
  public  static String sch_tmp="tempdb..tmp_schedule_items";
  public static String sch = "schedule_items";

  /**
   * Uses the caller's statement, so the updates run on the caller's connection. An entry of -1 is
   * skipped, but the sequence is still the array index. With ids {5, -1, 7}, OB 5 gets sequence 0
   * and OB 7 gets sequence 2, which leaves a gap at 1.
   */
  private void updateOBsSequences(Statement stmt, long obIds[], long schId, String tblName) throws SQLException {
    for (int i =0; i < obIds.length; i++) {
      if (obIds[i] != -1) {
        stdlog_.debug("!!!!!!!!! Updating OB Sequence");
        updateOBSequence(stmt, obIds[i], i, schId, tblName);
      }
    }
  }

  /**
   * Sets the sequence of one OB row within one queue (sch_id) of the named table. The row is found
   * by the converted OB id and queue id.
   */
  private void updateOBSequence(Statement stmt, long obId, int sequence, long schId, String tblName) throws SQLException {
    Config config = Config.getCfg();
    StringBuffer query = new StringBuffer();
    query.append( "UPDATE ")
      .append( tblName)
      .append( " SET")
      .append( " sequence = ").append( sequence)
      .append( " WHERE ob_id = ").append(config.uniqueToTableId(obId))
      .append( " AND sch_id = ").append( config.uniqueToTableId(schId));
    stdlog_.debug( query.toString());
    stmt.executeUpdate( query.toString());
  }

  /**
   * Opens its own connection and statement and then defers to the private overload with the same
   * name.
   */
  public void updateOBsSequences(long obIds[], long schId, String tblName)throws ObjectIOException{
    Config config = Config.getCfg(); 
    Connection conn=null; 
    Statement stmt=null;
    try {
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();
      updateOBsSequences(stmt, obIds, schId, tblName);
    } catch ( SQLException ex) {
      throw new  ObjectIOException( ex);
    } finally {
      // The statement is closed first, and the nested finally returns the connection to the pool
      // even if close throws. This order is repeated in every public method.
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }
  }

  /**
   * Removes the given OBs from one queue in the named table with a single DELETE. obIds must hold
   * at least one id, because the last id is appended after the loop to close the IN list.
   */
  public void deleteOBsFromQueueTable(long obIds[], long schId,  String tblName) throws ObjectIOException {

    Connection conn=null; 
    Statement stmt=null; 
    try {
      String query = 
      " DELETE " + tblName + " WHERE sch_id  = " + 
      Config.getCfg().uniqueToTableId( schId) + " AND ob_id IN ( ";
      Config config = Config.getCfg();
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();
      // Adds all ids but the last, each followed by a comma. With converted ids a, b, c the clause
      // ends "IN ( a ,b ,c)".
      for (int i =0; i < obIds.length -1; i++) {
        query += Config.getCfg().uniqueToTableId(obIds[i]) + " ,";
      }
      query += Config.getCfg().uniqueToTableId(obIds[obIds.length -1]) + ")";
      stdlog_.debug( query);
      stmt.executeUpdate(query);
    } catch ( SQLException ex) {
      throw new  ObjectIOException( ex);
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }//end finally
  }

  /**
   * Inserts newIds into the temp schedule table for the given queue. The new rows get sequences
   * idx, idx+1 and so on, with start and end times of 0. When sequence is true, the OBs in obIds
   * are first renumbered in the temp table by their array position, and this happens before the
   * inserts.
   */
  public void appendObsToQueue(org.renvivel.ohs.dfs.Queue queue, long obIds[], long newIds[],int idx, boolean sequence) throws ObjectIOException {
    Config config = Config.getCfg(); 
    StringBuffer values ; 
    Connection conn=null; 
    Statement stmt=null;
    try {
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();
      if (sequence) 
        updateOBsSequences(stmt, obIds, queue.getId(), sch_tmp);

      values = new StringBuffer();
      // values is cleared on each pass, so each INSERT carries only one row. With idx 4 and two
      // new ids, the rows get sequences 4 and 5.
      for (int i = 0; i < newIds.length; i++)  {
         values.setLength( 0);
         values.append(  config.uniqueToTableId(queue.getId()) ).append(",")
         	        .append(  config.uniqueToTableId( newIds[i]))
                	.append( ",").append( idx + i)
                	.append( ",").append( 0)
                	.append( ",").append( 0);
         String query = "INSERT INTO " + sch_tmp + 
                  " (sch_id, ob_id, sequence, start_time,end_time)" + 
                  " VALUES (" + values + ")";
        stdlog_.debug( query);
        stmt.executeUpdate( query);
      }//end for
    } catch ( SQLException ex) {
      throw new  ObjectIOException( ex);
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }//end finally
  }

  /**
   * Calls the proc_uss_delete_ob procedure once for each OB, all on one statement. The loop stops
   * at the first SQLException, and that exception is rethrown wrapped.
   */
  public void removeOBs(long obIds[]) throws ObjectIOException {
    Connection conn=null; 
    Statement stmt = null;
    try {
      Config config = Config.getCfg();
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();
      for (int i =0; i < obIds.length; i++) {
        removeOB(obIds[i], stmt);
      }
    } catch ( SQLException ex) {
      throw new  ObjectIOException( ex);
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
   }
  }

  private void removeOB(long obId, Statement stmt) throws SQLException {
    StringBuffer query = new StringBuffer();
    query.append( "proc_uss_delete_ob ").append( Config.getCfg().uniqueToTableId( obId));
    stdlog_.debug( query.toString());
    stmt.executeUpdate( query.toString());
  }

  /**
   * Deletes every row for the given OBs from schedule_items, whatever queue they are in, because
   * there is no sch_id condition. It uses its own literal table name rather than the sch field.
   * obIds must not be empty, for the same reason as in deleteOBsFromQueueTable.
   */
  public void removeOBsFromAllQueues(long obIds[]) throws ObjectIOException {
    Connection conn=null; 
    Statement stmt = null;

    try {
      String tblName = "schedule_items";
      String query = "DELETE FROM " + tblName + " WHERE ob_id  in ( ";
      Config config = Config.getCfg();
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();

      for (int i =0; i < obIds.length -1; i++) {
        query += Config.getCfg().uniqueToTableId(obIds[i]) + " , ";
      }
      query += Config.getCfg().uniqueToTableId(obIds[obIds.length-1]) + " ) ";
      stdlog_.debug( query);
      stmt.executeUpdate(query);

    } catch ( SQLException ex) {
      throw new  ObjectIOException( ex);
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }
  }

  /**
   * Builds a tab-separated text table of the queues that reference each OB. The temp table is
   * searched before the permanent one. refed is shared across all calls, so a pair found in both
   * tables is listed only once, under the temp table. With an empty array, only the header is
   * returned.
   */
  public String reportReferencingQueues(long obIds[]) throws ObjectIOException {
    String report = "";
    Connection conn=null; 
    Statement stmt=null; 
    Vector refed = null;
    try {
      Config config = Config.getCfg(); 
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      stmt = conn.createStatement();

      report = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n" +
               "---------------------------------------------------------------------\n";

      refed = new Vector();
      for (int i =0; i < obIds.length; i++) {
        report += reportReferencingQueues(obIds[i], sch_tmp, stmt, refed);
        report += reportReferencingQueues(obIds[i], sch, stmt, refed);
      }
    } catch ( SQLException ex) {
          throw new  ObjectIOException( ex);
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }//end finally
    return report;
  }

  // Lists each (OB, queue) pair found in the given table once; pairs already in refed are skipped
  private String reportReferencingQueues(long obId, String tblName, Statement stmt, Vector refed) throws SQLException {
    // A new instance is made only to call contains, which uses no instance state.
    QueueManagerImpl q = new QueueManagerImpl();
    ResultSet rs=null;
    // The name of the ObservingRun database qualifies sched_rep, so the join reaches the programme
    // id across databases.
    String dbName = Config.getCfg().getDbName(ObservingRun.getSuffix());
    StringBuffer queryBuffer = new StringBuffer();
    queryBuffer.append("SELECT DISTINCT ").append( tblName).append(".ob_id, ")
             .append( dbName).append(".dbo.sched_rep.progid, ")
             .append( tblName).append(".sch_id, ")
             .append(" schedules.item_name")
             .append(" FROM obs_blocks, ").append( dbName).append(".dbo.sched_rep,")
                                          .append( tblName).append(" , schedules ")
             .append(" WHERE obs_blocks.run_id = ").append( dbName).append( ".dbo.sched_rep.run_id ")
             .append(" AND obs_blocks.ob_id = ").append( tblName).append(".ob_id  ")
             .append(" AND schedules.sch_id = ").append( tblName).append(".sch_id ")
             .append(" AND obs_blocks.ob_id = ").append( Config.getCfg().uniqueToTableId(obId));
    String query = queryBuffer.toString();
    stdlog_.debug( query);
    rs = stmt.executeQuery( query);
    String report = "";

    while (rs.next()) {
      // The OB id comes from the argument, not from the row. That gives the same value here
      // because the query filters on that OB.
      long qObId = Config.getCfg().uniqueToTableId(obId);
      String qProgId = rs.getString("progid");
      // sch_id is read as an int and widened to long, so it can be compared with the ids kept in
      // refed.
      long qSchId = rs.getInt("sch_id");
      String qName = rs.getString("item_name");

      if (!q.contains(refed, qObId, qSchId) )  {
        stdlog_.debug("added " + qObId + " " + qSchId);
        // The pair is stored as two consecutive elements, the OB id first and then the queue id,
        // which is the layout contains expects.
        refed.addElement( new Long( qObId)); 
        refed.addElement( new Long( qSchId)); 
        report += qObId + "\t" + qProgId + "\t \t" + qSchId + "\t" + qName + "\n" ;
      }
    }
    return report;
  }

  // v holds flattened pairs: OB id at even indices, queue id at the following odd index
  private boolean contains(Vector v, long id, long qId) {
    Long obId, qsId;
    // The loop stops before the last element, so a lone trailing element never forms a pair. The
    // scan is linear in the number of pairs already reported.
    for (int i =0; i < ( v.size()-1); i = i+2) {
      obId = (Long) v.elementAt(i);
      qsId = (Long) v.elementAt( i+1);
      stdlog_.debug( "compare " + obId + " " + qsId + " " + id + " " + qId);
      if (obId.longValue() == id && qsId.longValue() == qId) {
        stdlog_.debug("true");
        return true; 
      }
    }
    stdlog_.debug("false");
    return false;
  }

  /**
   * Applies the same status, comments and grade to every given OB in one transaction. Either all
   * updates are committed together, or on any SQLException the updates made so far are rolled
   * back. A null argument leaves that column as it is.
   */
  public void updateOBs( long obIds[], String status, String comments, String grade) throws ObjectIOException {

    Connection conn=null; 
    Statement stmt=null; 
    try {
      Config config = Config.getCfg();
      /* Obtain a connection resource */
      conn = ConnectionPool.getPool().acquireConnection( config.getUrl(  ObservationBlock.getSuffix()), 
							 config.getDbUserName(), 
							 config.getDbPassword());
      // Auto-commit is switched off so that each updateOB call joins one transaction. It is
      // switched back on before the connection returns to the pool, on both the success and the
      // failure path.
      conn.setAutoCommit(false );
      stmt = conn.createStatement();

      for (int i =0; i < obIds.length; i++) {
        updateOB(obIds[i], status, comments, grade, stmt) ;
      }

      conn.commit();
      conn.setAutoCommit(true);

    } catch ( SQLException ex) {
      // Undo the updates made so far and give the connection back with auto-commit on.
      try {
        if ( conn != null) conn.rollback();
      }  catch (SQLException e) {
        e.printStackTrace();
      }
      try {
        if ( conn != null) conn.setAutoCommit(true);
      }  catch (SQLException e) {
        e.printStackTrace();
      }
      throw new  ObjectIOException( ex) ;
    } finally {
      try {
        if ( stmt != null) stmt.close();
      }  catch (SQLException e) {
        e.printStackTrace();
      }  finally {
        //return the  res. to the connectio pool
        if ( conn!= null )ConnectionPool.getPool().releaseConnection( conn);
      }
    }
  }

  /**
   * Builds an UPDATE with one ? placeholder for each non-null field, in the order comments, grade,
   * status. It runs the update as a prepared statement on the statement's connection, so it stays
   * inside the caller's transaction.
   */
  private void updateOB(long obId, String status,String comments, String grade, Statement stmt) throws SQLException {
    // With no field to set there is nothing to update.
    if (comments == null && grade == null && status == null)
      return;
    StringBuffer query = new StringBuffer();
    Vector params = new Vector();
    query.append( "UPDATE obs_blocks SET");

    if (comments!=null) {
      query.append(" obsComments = ?")
           .append(" ,");
      params.addElement(comments);
    }

    if (grade != null) {
      query.append(" obs_grade = ?")
           .append(" ,");
      params.addElement(grade);
    }

    if (status != null) {
      query.append(" status = ?")
           .append(" ");
      params.addElement(status);
    }
    else if (query.charAt(query.length() - 1) == ',')
      query.setCharAt(query.length() - 1, ' ');

    query.append("WHERE ob_id = ")
         .append(Config.getCfg().uniqueToTableId(obId));
    stdlog_.debug( query.toString());
    PreparedStatement pstmt = stmt.getConnection().prepareStatement( query.toString());
    try {
      // Placeholders are bound from index 1 in the order the fields were added, which matches
      // their order in the SQL text.
      for (int i = 0; i < params.size(); i++) {
        pstmt.setString(i + 1, (String) params.elementAt(i));
      }
      pstmt.executeUpdate();
    } finally {
      // The prepared statement is closed even when executeUpdate throws, and the exception still
      // goes on to updateOBs.
      pstmt.close();
    }
    
  }
  
}
