package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * QueueManager provides the actual interface to database.
 */

public class QueueManager {

  private static final String rcsid = "$Id: QueueManager.java,v 1.9 2005/12/12 16:04:04 jdoe Exp $";

  public static String online_execution_sequence = "online_execution_sequence";
  /**
   * The leading # makes this a Transact-SQL temporary table, which exists only within the session
   * that created it.
   */
  public static String exec_tmp                  = "#tmp_exec_sequences";

  /**
   * Resolved once, when the class is initialised, so the configuration must already be loaded by
   * then. Every "db..table" name below is qualified with it.
   */
  protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  private static EventListenerList listenerList = new EventListenerList();

  private static Logger stdlog_ = Logger.getLogger(QueueManager.class);


  public static void addOBListener(OBListener l) {
    listenerList.add(OBListener.class, l);
  }


  public static void removeOBListener(OBListener l) {
    listenerList.remove(OBListener.class, l);
  }


  protected static void fireObPropertyChange(OBEvent e) {
    Object[] listeners = listenerList.getListenerList();
    OBListener lnr = null;

    // EventListenerList keeps a flat array of (listener class, listener) pairs, so the loop steps
    // by two and casts the second element of each pair. Listeners are called in registration order
    // on the calling thread.
    for (int i = 0; i < listeners.length; i += 2) {
        lnr = (OBListener)listeners[i + 1];
      lnr.obPropertyChange(e);
    }
  }


  //-----------------------------------------------
  // Queue Modification Part
  //-----------------------------------------------

  /**
   * Adds to the statement batch the sequence updates of the given OBs
   * in the given table. Entries equal to -1 are skipped.
   *
   * @param stmt Statement the batch is added to
   * @param obsId Id of observing blocks
   * @param queueId Id of the queue
   * @param tableName table to update
   * @throws SQLException Trown by underlying SQL methods
   */
  private static void updateOBsSequences(Statement stmt, long[] obsId, long queueId , String tableName) throws SQLException{

    // The sequence written is the array index, not a running count, so skipped -1 entries leave
    // gaps. With {7, -1, 9}, OB 7 gets sequence 0 and OB 9 gets 2.
    for (int i = 0; i < obsId.length; i++) {
      if (obsId[i] != -1) {
        updateOBSequence(stmt, obsId[i], i, queueId, tableName);
      }
    }
  }


  /**
     * Changes status of an OB and notifies the registered OBListeners.
     *
     * @param obId Id of the OB
     * @param newStatus New status of OB
     * @throws ObjectIOException Trown by distinct SQL methods
     */
  public static void updateOBStatus(long obId, String newStatus) throws ObjectIOException{
    SQLException error = null;
    Connection con = null;
    Statement  stmt = null;

    Config cfg = Config.getCfg();

    try {
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      StringBuffer dummy = new StringBuffer();
      // The status value is quoted with TextUtils.quoteSqlString. The row is matched by the table
      // id from uniqueToTableId, not by the unique id passed in.
      String sqlText = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

      if (newStatus != null) {
	sqlText = sqlText + " status = '" + TextUtils.quoteSqlString(newStatus) + "' ";
      }

      sqlText = sqlText + "WHERE " + obrepDbName_ + "..obs_blocks.ob_id = " + Config.getCfg().uniqueToTableId(obId);
      stdlog_.info(sqlText);
      stmt.executeUpdate(sqlText);

    } catch(SQLException e) {
        e.printStackTrace();
      error = e;

      try {
        con.rollback();
      } catch(SQLException ex) {
      }
    } finally {
      // When error is set, closeConnection throws here, so the listener notification and history
      // entry below are reached only when the update did not fail.
      closeConnection(con, stmt, error);

      // Notify the change
      long obIds[] = new long[1];
      obIds[0] = obId;
      fireObPropertyChange(new OBEvent("QueueManager", obIds, "Status", newStatus));

      try {
          OBHistory.addEvent(Config.getCfg().uniqueToTableId(obId),
                             null,
                             OHSApplication.getShortDesc(),
                             new Integer(Config.getCfg().getUserName()).toString(),
                             newStatus);
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
    }
  }


  /**
   * Adds to the statement batch the update of the sequence number of one OB
   * in the given table.
   *
   * @param stmt Statement the batch is added to
   * @param obId Id of the observing block
   * @param sequenceId update in this sequence id
   * @param queueId Id of the queue
   * @param tableName table to update
   * @throws SQLException Trown by underlying SQL methods
   */
  private static void updateOBSequence(Statement stmt, long obId, int sequenceId, long queueId , String tableName) throws SQLException{

    Config cfg = Config.getCfg();

    String sqlText;

    StringBuffer dummy = new StringBuffer();

    sqlText = "UPDATE " + tableName + " SET" +
      " sequence = " + (sequenceId) +
      " WHERE ob_id = "
      + cfg.uniqueToTableId(obId) + " AND sch_id = " + cfg.uniqueToTableId(queueId) ;

    stdlog_.info(sqlText);
    // Only queued in the batch; nothing reaches the database until the caller runs executeBatch on
    // the same statement.
    stmt.addBatch(sqlText);

  }



    /**
     * Sets the sequence of the given OBs in the online execution sequence
     * table to their position in the array.
     *
     * @param obIds Id of observing blocks
     * @throws ObjectIOException Trown by distinct SQL methods
     */
  public static void updateExecOBsSequences(long[] obIds) throws ObjectIOException{

    Config cfg = Config.getCfg();
    Connection con = null;
    Statement stmt = null;

    SQLException error = null;
    String sqlText;
    try {
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      // Sequence is the position in obIds, starting at 0. The update matches on ob_id alone, so
      // every row of that OB in the online sequence gets the same value. Each update runs
      // immediately, one statement per OB.
      for (int i = 0; i < obIds.length; i++) {
        sqlText = "UPDATE " + obrepDbName_ + ".." + online_execution_sequence + " SET" +
              " sequence = " + (i) +
              " WHERE ob_id = "
              + cfg.uniqueToTableId(obIds[i]) ;
          stmt.executeUpdate(sqlText);
      }
    } catch(SQLException e) {
        e.printStackTrace();
      error = e;

      try {
        con.rollback();
      } catch(SQLException ex) {
      }
    } finally {
      closeConnection(con, stmt, error);
    }
  }


  /**
   * Only opens and closes a connection; no sequence is updated.
   *
   * @param obsId Id of observing blocks
   * @throws ObjectIOException Trown by distinct SQL methods
   */
  public static void updateOBsSequences(long[] obsId) throws ObjectIOException{

    Config cfg = Config.getCfg();
    Connection con = null;
    Statement  stmt = null;

    SQLException error = null;

    try {

      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

    } catch(SQLException e) {
        e.printStackTrace();
      error = e;

      try {
        con.rollback();
      } catch(SQLException ex) {
      }
    } finally {
      closeConnection(con, stmt, error);
    }
  }

  /**
   * Updates the sequence numbers of the given OBs in the given table.
   *
   * @param obsId Id of observing blocks
   * @param queueId Id of the queue
   * @param tableName table to update
   * @throws ObjectIOException Trown by distinct SQL methods
   */
  public static void updateOBsSequences(long[] obsId, long queueId, String tableName) throws ObjectIOException{

    Config cfg = Config.getCfg();
    Connection con = null;
    Statement  stmt = null;

    SQLException error = null;

    try {

      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      updateOBsSequences(stmt, obsId, queueId, tableName);

      // All sequence updates queued by the private helper are sent here in one batch.
      stmt.executeBatch();

    } catch(SQLException e) {
        e.printStackTrace();

      error = e;

      try{
        con.rollback();
      }
      catch(SQLException ex){
      }
    } finally {
      closeConnection(con, stmt, error);
    }
  }




  /**
   * Deletes the OBs from the given queue table and from the temporary
   * execution sequence table.
   * @param OBIDs  OB unique ids
   * @throws ObjectIOException Trown by underlying SQL methods
   */
  public static void deleteOBsFromQueueTable(long [] OBIDs, long queueId, String tableName) throws ObjectIOException {

      Connection con = null;
      Statement  stmt = null;

      SQLException error = null;


      stdlog_.info("Requested to remove: " + OBIDs.length + " OBs");

      try {
        Config cfg = Config.getCfg();
        con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        // Auto-commit is turned off so the deletes from the queue table and from the temporary
        // execution sequence are committed or rolled back together. closeConnection turns it back
        // on.
        con.setAutoCommit(false);
        stmt = con.createStatement();
        delete(OBIDs,queueId,tableName,stmt);

        //We also delete the item from its future execution position
        delete(OBIDs,queueId,exec_tmp,stmt);

        con.commit();
      } catch(SQLException e) {
          e.printStackTrace();
        error = e;

        try{
          con.rollback();
        }
        catch(SQLException ex){
        }
      } finally {
           stdlog_.debug("Running Close COnnection");
          closeConnection(con, stmt, error);


      }
  }

  public static void deleteOBsFromTable(long [] OBIDs, long queueId, String tableName) throws ObjectIOException {

      Connection con = null;
      Statement  stmt = null;

      SQLException error = null;

      stdlog_.info("Requested to remove: " + OBIDs.length + " OBs");

      try {
        Config cfg = Config.getCfg();
        con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        con.setAutoCommit(false);
        stmt = con.createStatement();
        delete(OBIDs,queueId,tableName,stmt);

        con.commit();
      } catch(SQLException e) {
          e.printStackTrace();
        error = e;

        try{
          con.rollback();
        }
        catch(SQLException ex){
        }
      } finally {
        closeConnection(con, stmt, error);
      }
  }



  /**
   * Releases the statement and returns the connection to the pool before reporting a failure.
   * Auto-commit is switched back on first because several callers turn it off for a transaction,
   * and the next borrower of the pooled connection would otherwise inherit manual-commit mode. A
   * non-null error is rethrown wrapped in ObjectIOException after the release.
   */
  public static void closeConnection(Connection con, Statement  stmt, SQLException error) throws ObjectIOException {
      if(stmt != null){
          try {
              stmt.close();
          } catch (SQLException e) {
              if (e == null) error = e;
          }
      }

      if(con != null){
          try {
              con.setAutoCommit(true);
          } catch (SQLException e) {
              e.printStackTrace();
          }
          ConnectionPool.getPool().releaseConnection(con);
      }

      if(error != null)
          throw new ObjectIOException(error);
  }

  public static void delete(long [] OBIDs, long queueId,String tableName, Statement stmt) throws SQLException {
      String sqlText = " DELETE " + obrepDbName_ + ".." + tableName +
          " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(queueId) +
          " AND ob_id IN ( ";
      deleteOBs(OBIDs, stmt, sqlText);
  }

    /**
     * Splits the ids into IN lists of at most 50. For example, 120 ids give three statements of
     * 50, 50 and 20 ids. sqlText must end with the opening parenthesis of the IN list; the closing
     * one is appended here. Each chunk executes at once, so whether the chunks succeed or fail
     * together depends on the caller's auto-commit setting. An empty array issues no statement.
     */
    private static void deleteOBs(long[] OBIDs, Statement stmt, String sqlText) throws SQLException {
        for (int i = 0; i < OBIDs.length; ) {
            StringBuffer inExpr = new StringBuffer();
            int nextChunk = i + 50;

            if (nextChunk > OBIDs.length)
                nextChunk = OBIDs.length;

            /* Create a batch of <= 50 rows */
            for (; i < nextChunk; i++) {
                if (inExpr.length() > 0) {
                    inExpr.append(", ");
                }
                inExpr.append(Config.getCfg().uniqueToTableId(OBIDs[i]));
            }

            String sql = sqlText + inExpr.toString() + " )";

            stdlog_.info(sql);

           stmt.executeUpdate(sql);
        }
    }

    /**
   *
   * Delete OBs from the online execution sequence
   *
   * @param  OBIDs OB unique ids
   * @throws ObjectIOException Trown by underlying SQL methods
   */
  public static void deleteOBFromOTExecSequence(long[] OBIDs) throws ObjectIOException{
    Connection con = null;
    Statement  stmt = null;
    Config cfg = null;

    SQLException error = null;
    String sqlText;

    try {
      sqlText = " DELETE " + obrepDbName_ + ".." + online_execution_sequence  + " where ob_id IN ( ";
      cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      deleteOBs(OBIDs, stmt, sqlText);

    } catch(SQLException e) {
      // closeConnection reports the failure
      error = e;

    } finally {
      closeConnection(con, stmt, error);

      // Notify the change
      fireObPropertyChange(new OBEvent("QueueManager", OBIDs, "Status", "Delete"));
    }
  }


  /**
   * Delete one OB from the temporary execution sequence
   *
   * @param OBID  OB unique id
   * @throws ObjectIOException Trown by underlying SQL methods
   */
  public static void deleteOBFromExecSequence(long OBID) throws ObjectIOException{
    Connection con = null;
    Statement  stmt = null;
    Config cfg = null;

    SQLException error = null;
    String sqlText;

    try {
      //Query
      sqlText = " DELETE " + exec_tmp +
                " WHERE sch_id  = 0 " +
                " AND ob_id IN ( ";

      cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      sqlText += Config.getCfg().uniqueToTableId(OBID);
      sqlText += " )";

      stdlog_.info(sqlText);
      stmt.executeUpdate(sqlText);

    } catch(SQLException e) {
      // closeConnection reports the failure
      error = e;

    } finally {
      closeConnection(con, stmt, error);

      // Notify the change
      long[] items = new long[1];
      items[0] = OBID;

      fireObPropertyChange(new OBEvent("QueueManager", items, "Status", "Delete"));
    }
  }


    /**
     * Inserts new entries in the online execution sequence table.
     *
     * @param OBIDs OB unique ids
     * @param startSequenceValue startValue of sequence
     * @param hostname host name stored with each entry
     * @throws ObjectIOException Trown by distinct SQL methods
     */
    public static void appendOBsToExecSequence (long[] OBIDs, int startSequenceValue, String hostname) throws ObjectIOException {
      Connection con = null;
      Statement  stmt = null;

      SQLException error = null;
      String sqlText = "";

      try{
        Config cfg = Config.getCfg();
        con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        stmt = con.createStatement();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < OBIDs.length; i++) {
          sb.setLength(0);
          sb.append(cfg.uniqueToTableId(OBIDs[i]));
          sb.append(",");
          // Sequence numbers run consecutively from startSequenceValue. For example, a start of 10
          // with three OBs stores 10, 11 and 12. This method opens no transaction of its own.
          sb.append(startSequenceValue + i);
          sb.append(",");
          sb.append(SqlUtils.sqlEscapedString(hostname));

          sqlText = "INSERT INTO " + obrepDbName_ + ".." + online_execution_sequence +
                    " (ob_id, sequence,hostname)" +
                    " VALUES (" + sb + ")";
          stdlog_.info(sqlText);
          stmt.executeUpdate(sqlText);
        }

      }catch(SQLException e){
          error = e;
      }
      finally{
        closeConnection(con,stmt,error);
      }

    }

    /**
     * Inserts new entries in the temporary execution sequence table.
     *
     * @param OBIDs OB unique ids
     * @param queueId Id of the queue
     * @param startSequenceValue startValue of sequence
     * @throws ObjectIOException Trown by distinct SQL methods
     */
  public static void appendOBsToMaskExecSequence (long[] OBIDs, long queueId, int startSequenceValue) throws ObjectIOException {
      Connection con = null;
      Statement  stmt = null;

      SQLException error = null;
      String sqlText = "";

      try{
        Config cfg = Config.getCfg();
        con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        stmt = con.createStatement();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < OBIDs.length; i++) {
          sb.setLength(0);
          sb.append(queueId);
          sb.append(",");
          sb.append(cfg.uniqueToTableId(OBIDs[i]));
          sb.append(",");
          // Uses the same numbering rule as the online sequence: startSequenceValue plus the
          // position in OBIDs.
          sb.append(startSequenceValue + i);

          sqlText = "INSERT INTO " + exec_tmp +
                    " (sch_id,ob_id, sequence)" +
                    " VALUES (" + sb + ")";

          stdlog_.info(sqlText);
          stmt.executeUpdate(sqlText);
        }

      }catch(SQLException e){
          error = e;
      }
      finally{
        closeConnection(con,stmt,error);
      }
  }


 /**
  * Appends OBs to the temporary schedule items table of the queue.
  *
  * @param queue reference to the queue.
  * @param obsIds Array of obsIds
  * @param appendIds Array of obsIds to append
  * @param startSequenceValue startValue of sequence
  * @param isOutOfOrder true if appending and updating
  */
  public static void appendObsToQueue(Queue queue, long[] obsIds, long[] appendIds, int startSequenceValue, boolean isOutOfOrder)
                                                                               throws ObjectIOException {

    Config cfg = Config.getCfg();
    Connection con = null;
    Statement  stmt = null;

    SQLException error = null;
    String sqlText = "";

    try{
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      if (isOutOfOrder) {
          updateOBsSequences(stmt, obsIds, queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
          stmt.executeBatch();
      }

      StringBuffer sb = new StringBuffer();
      // New rows get sequence startSequenceValue + i, start and end times of 0 and an empty rank.
      for (int i = 0; i < appendIds.length; i++) {

        sb.setLength(0);
        sb.append(cfg.uniqueToTableId(queue.getId()));
        sb.append(",");
        sb.append(cfg.uniqueToTableId(appendIds[i]));
        sb.append(",");
        sb.append(startSequenceValue + i);
        sb.append(",");
        sb.append(0);
        sb.append(",");
        sb.append(0);
        sb.append(",");
        sb.append("''");


        sqlText = "INSERT INTO " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
                  " (sch_id, ob_id, sequence, start_time,end_time,rank)" +
                  " VALUES (" + sb + ")";

        stdlog_.info(sqlText);
        stmt.executeUpdate(sqlText);

      }

    }catch(SQLException e){

      error = e;
    }
    finally{

      closeConnection(con,stmt,error);
    }


  }


  public static void removeOBs(long obsId[]) throws ObjectIOException {

    Config cfg = Config.getCfg();
    Connection con = null;
    Statement  stmt = null;

    SQLException error = null;

    try{
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

      // OBs are removed one at a time through the stored procedure. This method opens no
      // transaction, so each call stands on its own.
      for (int i = 0; i < obsId.length; i++) {

        removeOB(obsId[i], stmt);
      }

    }catch(SQLException e){
      error = e;
    }
    finally{
      closeConnection(con,stmt,error);
    }
  }


  private static void removeOB(long obId, Statement stmt) throws SQLException {
    // The stored procedure is invoked as plain statement text with the OB's table id as its only
    // argument.
    String qss = obrepDbName_ + "..proc_uss_delete_ob " + Config.getCfg().uniqueToTableId(obId);

    stdlog_.info(qss);
    stmt.executeUpdate(qss);
  }




  public static void removeOBsFromAllQueues(long[] obsId) throws ObjectIOException {

      Connection con = null;
      Statement  stmt = null;

      SQLException error = null;


      try {
        Config cfg = Config.getCfg();
        con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        stmt = con.createStatement();
        // Both tables are cleared in one transaction: either the OB disappears from schedule_items
        // and exec_sequences together, or neither is changed.
        con.setAutoCommit(false);
        deleteFromAll(obsId,stmt,"schedule_items");

        deleteFromAll(obsId, stmt, "exec_sequences");

        con.commit();
      } catch(SQLException e) {
        e.printStackTrace();
        error = e;

        try{
          con.rollback();
        }
        catch(SQLException ex){
        }
      } finally {
        closeConnection(con, stmt, error);
      }
  }


  /**
   * Requires at least one id: the last element is appended outside the loop, so an empty array
   * throws ArrayIndexOutOfBoundsException before any SQL is sent. Two ids give "in ( a , b ) ",
   * with a and b their table ids. Unlike deleteOBs, all ids go into a single statement with no
   * chunking.
   */
  public static void deleteFromAll(long [] obsId, Statement stmt, String tableName) throws SQLException {
      String sqlText= "DELETE FROM " + obrepDbName_ + ".." + tableName +
      " WHERE ob_id  in ( ";
       for(int i = 0; i < (obsId.length -1);i++){
          sqlText += Config.getCfg().uniqueToTableId(obsId[i]) + " , ";
        }

      sqlText+=Config.getCfg().uniqueToTableId(obsId[obsId.length -1])+" ) ";

      stdlog_.info(sqlText);
      stmt.executeUpdate(sqlText);
  }





  /**
   * Builds a report of the queues referencing the given OBs.
   *
   * @param  obsId Array of obsIDs
   * @return the report text, or an empty string
   * @throws ObjectIOException Trown by distinct SQL methods
   */
  public static String reportReferencingQueues(long [] obsId) throws ObjectIOException {

    Statement stmt = null;
    Connection con = null;
    SQLException error = null;

    try {

      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

        // The header's tab layout matches the tab-separated rows built for each OB.
        String text =  "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n";
        text = text + "---------------------------------------------------------------------\n";
        Vector v = new Vector();
      for (int i = 0; i < obsId.length; i++) {

          // The schedule items table is qualified with the OB repository database name before it
          // is spliced into the join.
          text = text + reportReferencingQueues(obsId[i],obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS, stmt, v);

      }
      return text;
    } catch(SQLException e) {

        error = e;

    } finally {
      closeConnection(con, stmt, error);
    }
    return "";
  }

  /**
   * The vector is shared across all OBs of one report, so a given (OB, queue) pair is listed at
   * most once. This holds even when the join yields several rows for it, for instance with
   * differing progid values.
   */
  private static String reportReferencingQueues(long obId, String tableName, Statement stmt, Vector v) throws SQLException {
    ResultSet rs = null;

      String phase1db = Config.getCfg().getDbName(ObservingRun.getSuffix());

      // Joins across two databases: the phase 1 database supplies progid through sched_rep.run_id,
      // and the OB repository supplies the queue name from schedules.
      String sqlText =  "SELECT DISTINCT " + tableName + ".ob_id, " + phase1db + ".dbo.sched_rep.progid, "
              + tableName + ".sch_id, " + obrepDbName_ + "..schedules.item_name "
              + "FROM "  + obrepDbName_ + "..obs_blocks, "
              + phase1db + ".dbo.sched_rep,"
              + tableName + " , "
              + obrepDbName_ + "..schedules "
              + " WHERE " + obrepDbName_ + "..obs_blocks.run_id = "
              + phase1db + ".dbo.sched_rep.run_id "
              + " AND " + obrepDbName_ + "..obs_blocks.ob_id = "
              + tableName + ".ob_id  "
              + " AND " + obrepDbName_ + "..schedules.sch_id = "
              + tableName + ".sch_id "
              + " AND " + obrepDbName_ + "..obs_blocks.ob_id = "
              + Config.getCfg().uniqueToTableId(obId);

    stdlog_.info(sqlText);
    rs = stmt.executeQuery(sqlText);
    String txt="";

    while(rs.next()) {
        // The reported OB id is the table id of the requested OB rather than a column read from
        // the result row.
        long obID = Config.getCfg().uniqueToTableId(obId);
        String progID = rs.getString("progid");
        long queueID = rs.getInt("sch_id");
        String itemName = rs.getString("item_name");

      // Each reported entry is stored in the vector as an (obId, queueId) pair
        if(!contains(v,obID,queueID)){
            v.addElement(new Long(obID));
            v.addElement(new Long(queueID));

            txt = txt + obID + "\t" + progID +"\t \t" +queueID + "\t" + itemName + "\n";

      }
    }
    return txt;
  }

    /**
     * The vector holds flattened pairs: element i is an OB id and element i+1 is its queue id. The
     * bound size()-1 keeps i+1 in range, and a trailing unpaired element is ignored. Lookup is a
     * linear scan over all pairs.
     */
    private static boolean contains(Vector v, long nObID, long nQueueID) {

        //Get 2 pair at a loop
        for (int i=0; i < (v.size()-1); i= i+2) {
            Long obId = (Long) v.elementAt(i);
            Long queueId = (Long) v.elementAt(i+1);

            if (obId.longValue() == nObID && queueId.longValue() == nQueueID) return true;
        }

        return false;
    }


  /**
   * Update obs_block entries for the OBs and notifies the registered OBListeners.
   *
   * @param obIds   Array uf OB Ids to be updated
   * @param newStatus New status of OB - if not null new status is set
   * @param newObComments New comments of OB - if not null they are set
   * @param newObGrade New grade of OB - if not null it is set
   * @throws ObjectIOException Trown by underlying SQL methods
   */
  public static void updateOBs(long[] obIds, String newStatus, String newObComments, String newObGrade) throws ObjectIOException {
    Connection con = null;
    Statement  stmt = null;

    SQLException error = null;
    try {
      Config cfg = Config.getCfg();
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      // All OB updates share one transaction, so either every OB in obIds is updated or none is.
      con.setAutoCommit(false);
      stmt = con.createStatement();

      for (int i = 0; i < obIds.length; i++) {
        updateOB(obIds[i], newStatus, newObComments, newObGrade, stmt);
      }

     con.commit();
     con.setAutoCommit(true);

    }
    catch(SQLException e){
      e.printStackTrace();

      error = e;
      try{
        con.rollback();
      }catch(SQLException ex){
      }
    }
    finally{
      // As in updateOBStatus, closeConnection throws when error is set, so listeners and history
      // are informed only after a successful commit.
      closeConnection(con,stmt,error);

      // Notify the change
      fireObPropertyChange(new OBEvent("QueueManager", obIds, "ALL", newStatus));

      // Writes one history entry per OB, each recording newStatus, which may be null when only
      // comments or grade are changed.
      try {
        for (int i = 0; i < obIds.length; i++) {
          OBHistory.addEvent(Config.getCfg().uniqueToTableId(obIds[i]),
                             null,
                             OHSApplication.getShortDesc(),
                             new Integer(Config.getCfg().getUserName()).toString(),
                             newStatus);
        }
      } catch (SQLException e) {
          throw new ObjectIOException(e);
      }

    }
  }


  /**
   * Updates one obs_block entry.
   *
   * @param obId   OB Id to be updated
   * @param newStatus New status of OB - if not null new status is set
   * @throws SQLException Trown by underlying SQL methods
   */
  private static void updateOB(long obId, String newStatus, String newObComments, String newObGrade, Statement stmt) throws SQLException {


    StringBuffer dummy = new StringBuffer();
    if (newStatus == null && newObComments == null && newObGrade == null) {
      return;
    }
    String sqlText = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

    // Comments go through SqlUtils.sqlEscapedString and are appended without quotes of their own.
    // Grade and status are wrapped in quotes around TextUtils.quoteSqlString. Keep each helper
    // paired with its quoting style.
    if (newObComments != null) {
      sqlText = sqlText + " obsComments = " +  SqlUtils.sqlEscapedString(newObComments) + " ,";
    }

    if (newObGrade != null) {
      sqlText = sqlText + " obs_grade = '" + TextUtils.quoteSqlString(newObGrade) + "' ,";
    }

    // Status must stay the last clause because it is the only one without a trailing comma before
    // WHERE.
    if (newStatus != null) {
      sqlText = sqlText + " status = '" + TextUtils.quoteSqlString(newStatus) + "' ";
    }

    if (sqlText.endsWith(",")) {
      sqlText = sqlText.substring(0, sqlText.length() - 1) + " ";
    }

    sqlText = sqlText + "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId);
    stdlog_.info(sqlText);
    stmt.executeUpdate(sqlText);
  }



  //---------------------------------------------
  // Template Modification part
  //---------------------------------------------


  /**
   * Creates tmp tables; a failure is only logged.
   */
  public static void createTmpTables() {

    try {

      stdlog_.debug("Creating... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp);
      // The execution sequence table is created first. If that throws, for example because the
      // table already exists, the schedule items table is not attempted. Failures are only logged
      // at debug level and never propagated.
      createExecSequenceTmpTable();
      createScheduleItemsTmpTable();
      stdlog_.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp+ "created");
    } catch(SQLException e) {

      stdlog_.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp+ " already defined into the DB");
      e.printStackTrace();
    }
  }


  public static void dropTmpTables() {

    try {

        stdlog_.debug("Dropping... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp);
        dropExecSequenceTmpTable();
        dropScheduleItemsTmpTable();

      stdlog_.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp+ "dropped");
    } catch(SQLException e) {

      stdlog_.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +exec_tmp+ " not defined into the DB");
    }
  }

  /**
   * Create simplified table for Execution Sequence, i.e.
   * <ul>
   * <li> create table #tmp_exec_sequences (<br>
   *                       sch_id, ob_id, sequence ) </li>
   * </ul>
   */
  public static void createExecSequenceTmpTable() throws SQLException{
    String sqlText;

      // The columns must match the INSERT in appendOBsToMaskExecSequence and the sch_id and ob_id
      // filters used by the deletes.
      sqlText = "create table " + exec_tmp + " ( " +
                "sch_id      int not null, " +
                "ob_id       int not null, " +
                "sequence    int not null )";


    execSql(sqlText);

  }


  /**
   * Drops the temporary Execution Sequence table.
   */
  public static void dropExecSequenceTmpTable() throws SQLException{
    String sqlText;

    sqlText = "drop table " + exec_tmp;

    execSql(sqlText);
  }


  /**
   * Create the temporary schedule items table.
   */
  public static void createScheduleItemsTmpTable() throws SQLException {
    String sqlText;


    // The column layout must match the INSERT column lists in appendObsToQueue and
    // appendQueueItemsToQueue: sch_id, ob_id, sequence, start_time, end_time, rank.
    sqlText = "create table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " ( " +
                " sch_id      int not null, " +
                " ob_id       int not null, " +

                //This is sequence within the queue
                " sequence    int not null, " +

                " start_time  int not null, " +
                " end_time    int not null,  " +

                " rank  varchar(255) default ''"

                + " )";

    execSql(sqlText);

  }

  /**
   * Drops the temporary schedule items table.
   */
  public static void dropScheduleItemsTmpTable() throws SQLException{
    String sqlText;

    sqlText = "drop table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS;

    execSql(sqlText);
  }


  /**
   * Each call acquires its own pooled connection for a single statement.
   */
  private static void execSql(String sqlText) throws SQLException{
    Config cfg = Config.getCfg();
    Connection con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      Statement stmt = null;
      try {
        stmt = con.createStatement();
        stmt.executeUpdate(sqlText);
      } finally {
        try {
          if (stmt != null) stmt.close();
        } finally {
          ConnectionPool.getPool().releaseConnection(con);
        }
      }

    }


  //
  //  Mask related method
  //

  /**
   *  Update the status of a given mask
   *
   * @param maskId  mask unique id
   * @param newStatus new status of the mask
   * @throws ObjectIOException Trown by underlying SQL methods
   */
  public static void updateMaskStatus(long maskId, String newStatus) throws ObjectIOException{
    Connection con = null;
    Statement  stmt = null;

    Config cfg = Config.getCfg();
    SQLException error = null;

    try {
      con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
      stmt = con.createStatement();

        // The cast requires the instrument registered under this name to be a MaskInstrument;
        // otherwise a ClassCastException is thrown, and it is not caught here.
        MaskInstrument maskInstrument = (MaskInstrument) InstrumentList.getInstance().getInstrument("VIMOS");
        String dummyAdm = maskInstrument.getDummyAdm();


        String sqlText = null;

        // newStatus must not be null, since equals is called on it. NO_MASK also replaces the ADM
        // file with the instrument's dummy file and sets the slot number and bar code to -99.
        // MASK_MANUFACTURED only resets the slot number. Any other status changes mask_status
        // alone.
        if (newStatus.equals(Mask.NO_MASK)) {
            sqlText = "UPDATE " + obrepDbName_ + "..masks SET " +
                    " mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' ," +
                    " adm_file = '" + dummyAdm + "' ," +
                    " mask_slot_num = -99 ," +
                    " bar_code = '-99' " +
                    " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(maskId);
        }
        else if (newStatus.equals(Mask.MASK_MANUFACTURED)) {
            sqlText = "UPDATE " + obrepDbName_ + "..masks SET " +
                    " mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' ," +
                    " mask_slot_num = -99 " +
                    " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(maskId);
        }
        else {
            sqlText = "UPDATE " + obrepDbName_ + "..masks SET " +
                    " mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' " +
                    " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(maskId);
        }

        System.out.println(sqlText);

        stmt.executeUpdate(sqlText);
    }
    catch(SQLException e) {
        error = e;
    }
    finally {
      closeConnection(con,stmt,error);
    }
  }

    public static void appendQueueItemsToQueue(Queue queue) throws ObjectIOException {
        Config cfg = Config.getCfg();
        Connection con = null;
        Statement  stmt = null;

        SQLException error = null;
        String sqlText = "";

        try{
            con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();

            StringBuffer sb = new StringBuffer();

            // Rows are written in queue-list order, and sequence is the list position starting at
            // 0, so the table mirrors the in-memory order. The rank is quoted through
            // TextUtils.quoteSqlString.
            QueueItem qqueu[] = queue.getQueueList();

            for (int i = 0; i < qqueu.length; i++) {
                QueueItem currQueueItem = qqueu[i];
                sb.setLength(0);
                sb.append(cfg.uniqueToTableId(queue.getId()));
                sb.append(",");
                sb.append(cfg.uniqueToTableId(currQueueItem.getObId()));
                sb.append(",");
                sb.append(i);

                sb.append(",");
                sb.append(0);
                sb.append(",");
                sb.append(0);
                sb.append(",'");
                sb.append(TextUtils.quoteSqlString(currQueueItem.getRank()));
                sb.append("'");

                sqlText = "INSERT INTO " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
                        " (sch_id, ob_id, sequence, start_time,end_time,rank)" +
                        " VALUES (" + sb + ")";

                stdlog_.info(sqlText);
                stmt.executeUpdate(sqlText);
            }

        }catch(SQLException e){

            error = e;
        }
        finally{

            closeConnection(con,stmt,error);
        }


    }
}
