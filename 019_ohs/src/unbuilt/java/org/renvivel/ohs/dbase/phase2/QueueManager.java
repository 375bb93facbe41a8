/*
 * Static helpers that change OB status, grade and comments, add, renumber and remove OBs in queue
 * tables, report which queues reference OBs, and set mask status. Each builds SQL text and runs it
 * on a connection taken from ConnectionPool with Config's URL and credentials. The public
 * operations that open their own connection follow one pattern: acquire a connection, create a
 * Statement, and run the SQL (inside a manual transaction for the multi-table deletes and
 * updateOBs). They then hand everything to closeConnection, which restores auto-commit, releases
 * the connection and rethrows a captured SQLException as ObjectIOException. After a successful OB
 * status change, listeners in a shared static list are notified, and the change is written to
 * OBHistory. The temporary tables written by the append methods are created by createTmpTables.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This class provides the mechanism for modifying the contents of a science
 * plan queue or modifying the status of an OB.
 *
 */
public class QueueManager {

  private static final String rcsid =
        "$Id: QueueManager.java,v 1.11 2003/07/01 10:09:42 jsmith Exp $";

  /**
   * Name of the temporary exec-sequence table. The methods here insert into it and delete from it,
   * and createExecSequenceTmpTable creates it with columns sch_id, ob_id and sequence.
   */
  public static String exec_tmp = "#tmp_exec_sequences";

  public static String sch_tmp = "#tmp_schedule_items";

  /**
   * Resolved once, at class load, from the OB suffix; every "<db>..table" reference in this class
   * is prefixed with it.
   */
  protected static String obrepDbName_ =
    Config.getCfg().getDbName(ObservationBlock.getSuffix());

  //--------------------------------------
  // LISTENER DEFINITIONS
  private static EventListenerList listenerList = new EventListenerList();

  // standard logger
  private static Category stdlog_ =
    Category.getInstance(QueueManager.class);
  
  /**
   * Add an OBListener.
   * @param listener The OBListener to add.
   */
  public static void addOBListener(OBListener listener) {
    listenerList.add(OBListener.class, listener);
  }

  /**
   * Remove an OBListener.
   * @param listener The OBListener to remove.
   */
  public static void removeOBListener(OBListener listener) {
    listenerList.remove(OBListener.class, listener);
  }

  /**
   * getListenerList returns a flat array of (class, listener) pairs, so the listener sits at each
   * odd index. The cast holds because addOBListener is the only place that adds to this private
   * list, and it always adds under OBListener.class.
   */
  protected static void fireObPropertyChange(OBEvent event) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();

    // The array holds (type, listener) pairs; notify every listener
    for (int i = 0; i < listeners.length; i += 2) {
      ((OBListener) listeners[i + 1]).obPropertyChange(event);
    }
  }

  /**
   * Writes each OB's array index as its sequence within schedule schId, so the array order becomes
   * the queue order.
   */
  private static final void updateOBsSequences(
    Statement statement,
    long[] obIds,
    long schId,
    String dbTable) throws SQLException {

    for (int i = 0; i < obIds.length; i++) {
      // Entries of -1 are skipped but still use up their index. For {7, -1, 9}, OB 7 gets sequence
      // 0 and OB 9 gets sequence 2.
      if (obIds[i] != -1) {
        updateOBSequence(statement, obIds[i], i, schId, dbTable);
      }
    }
  }

  //---------------------------------------------------------------

  /**
   * @param obId the Observation Block id
   * @param newStatus the new status
   */
  public static void updateOBStatus(long obId, String newStatus)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    Config config = Config.getCfg();

    SQLException sqlExcep = null;

    try {

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      String instance1 = "";

      StringBuffer sqlStmBuf = new StringBuffer();

      // For table id 42, the finished statement reads UPDATE <db>..obs_blocks SET status =
      // <escaped status> WHERE <db>..obs_blocks.ob_id = 42; the WHERE text is appended directly
      // after the space left here.
      instance1 = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

      if (newStatus != null) {
        instance1 = instance1 + " status = " + SqlUtils.sqlEscapedString(newStatus) + " ";
      }//if

      String instance2 = instance1;

      instance2 =
        instance2
          + "WHERE "
          + obrepDbName_
          + "..obs_blocks.ob_id = "
          + Config.getCfg().uniqueToTableId(obId);

      stdlog_.info(instance2);

      // Auto-commit is not turned off here, so this single update is not grouped with anything
      // else in a transaction.
      statement.executeUpdate(instance2);

    } catch (SQLException sqle) {
      sqle.printStackTrace();

      sqlExcep = sqle;

      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }

    } finally {

      // If the update failed, closeConnection throws ObjectIOException here and the rest of this
      // finally block is skipped. The listener event and the history entry are therefore produced
      // only after a successful update.
      closeConnection(connection, statement, sqlExcep);
      long[] obIds = new long[1];
      obIds[0] = obId;

      // Cleared so that the check below reports only a failure from OBHistory.
      sqlExcep = null;

      fireObPropertyChange(
        new OBEvent(
          "QueueManager",
          obIds,
          "Status",
          newStatus));

      try {

        // The user name is parsed with new Integer, so it must be a decimal integer string;
        // otherwise a NumberFormatException escapes from here.
        OBHistory.addEvent(
          Config.getCfg().uniqueToTableId(obId),
          null,
          OHSApplication.getShortDesc(),
          (new Integer(Config.getCfg().getUserName())).toString(),
          newStatus);

      } catch (java.sql.SQLException sqle) {
        sqlExcep = sqle;
      }

      if (sqlExcep != null) {
        throw new ObjectIOException(sqlExcep);
      }
    }
  }

  private static final void updateOBSequence(
    Statement statement,
    long obId,
    int seq,
    long schId,
    String dbTable) throws SQLException {

    Config config = Config.getCfg();

    String instance1 = "";

    StringBuffer sqlStmBuf = new StringBuffer();

    // For seq 3, OB table id 42 and schedule table id 7, this builds UPDATE <dbTable> SET sequence
    // = 3 WHERE ob_id = 42 AND sch_id = 7. dbTable is inserted as given, so callers pass the full
    // table name.
    instance1 =
      "UPDATE "
        + dbTable
        + " SET sequence = "
        + seq
        + " WHERE ob_id = "
        + config.uniqueToTableId(obId)
        + " AND sch_id = "
        + config.uniqueToTableId(schId);

    stdlog_.info(instance1);

    statement.executeUpdate(instance1);

  }

  /**
   * Updates the sequence of OBs in the given table.
   */
  public static void updateOBsSequences(
    long[] obIds,
    long schId,
    String dbTable) throws ObjectIOException {

    Config config = Config.getCfg();

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      // Runs all the sequence updates on one statement. A failure stops at that OB, and any rows
      // already renumbered are not undone inside a transaction opened here.
      updateOBsSequences(statement, obIds, schId, dbTable);

    } catch (SQLException sqle) {

      sqle.printStackTrace();
      sqlExcep = sqle;

      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }

    } finally {
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * Deletes a list of OBs (specified by obIds) from a temporary table in the obrepository db
   * and from the temporary exec sequences table.
   *
   */
  public static void deleteOBsFromQueueTable(
    long[] obIds,
    long schId,
    String dbTable) throws ObjectIOException {
    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    stdlog_.info("Requested to remove: " + obIds.length + " OBs");

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      // Manual commit makes the two deletes below one unit. The rollback in the catch block
      // removes both if either fails.
      connection.setAutoCommit(false);

      statement = connection.createStatement();

      // The same OBs are removed from the caller's queue table and from the exec-sequence table,
      // so the two tables stay consistent for schedule schId.
      delete(obIds, schId, dbTable, statement);

      //update temporary exec_sequences table

      delete(obIds, schId, exec_tmp, statement);

      connection.commit();

    } catch (SQLException sqle) {

      sqle.printStackTrace();
      sqlExcep = sqle;

      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }

    } finally {
      stdlog_.debug("Running Close COnnection");
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * Single-table form of deleteOBsFromQueueTable: deletes the OBs of schedule schId from dbTable
   * inside one transaction.
   */
  public static void deleteOBsFromTable(
    long[] obIds,
    long schId,
    String dbTable) throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    stdlog_.info("Requested to remove: " + obIds.length + " OBs");

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      connection.setAutoCommit(false);

      statement = connection.createStatement();

      delete(obIds, schId, dbTable, statement);

      connection.commit();

    } catch (SQLException sqle) {

      sqle.printStackTrace();
      sqlExcep = sqle;

      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }

    } finally {
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * The cleanup that ends every connection-owning method. It closes the statement and resets
   * auto-commit to true, so the pooled connection goes back in its default mode. It releases the
   * connection and, if the caller captured an SQLException, rethrows it wrapped in
   * ObjectIOException.
   */
  public static void closeConnection(
    Connection connection,
    Statement statement,
    SQLException sqlExcep)
    throws ObjectIOException {

    if (statement != null) {
      try {
        statement.close();
      } catch (SQLException sqle) {

        if (sqle == null) {
          sqlExcep = sqle;
        }
      }
    }

    if (connection != null) {
      try {
        // Done even after a rollback, so methods that turned auto-commit off do not leave the
        // pooled connection in manual-commit mode. A failure here is only printed.
        connection.setAutoCommit(true);
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }

      // Reached whether or not closing the statement threw, so the connection is always given back
      // to the pool.
      ConnectionPool.getPool().releaseConnection(connection);
    }

    if (sqlExcep != null) {
      throw new ObjectIOException(sqlExcep);
    }
  }

  /**
   * Deletes the OBs of schedule schId from dbTable using "DELETE table WHERE …" without FROM, a
   * form Transact-SQL accepts. An empty obIds array runs no statement.
   */
  public static void delete(
    long[] obIds,
    long schId,
    String dbTable,
    Statement statement)
    throws SQLException {

    String instance1 = "";

    StringBuffer sqlStmBuf = new StringBuffer();

    // The prefix is built once and reused for every batch; only the IN list changes.
    instance1 = " DELETE " + dbTable + " WHERE sch_id  = ";

    instance1 +=
      Config.getCfg().uniqueToTableId(schId) + " AND ob_id IN ( ";

    int i = 0;

    // Delete in batches of at most 50 ids per statement
    while (i < obIds.length) {
      sqlStmBuf = new StringBuffer();
      // Each pass takes at most 50 ids. For 120 ids, three statements run, with 50, 50 and 20 ids.
      int mark = i + 50;

      if (mark > obIds.length) {
        mark = obIds.length;
      }

      while (i < mark) {
        if (sqlStmBuf.length() > 0) {
          sqlStmBuf.append(", ");
        }

        sqlStmBuf.append(
          Config.getCfg().uniqueToTableId(
            obIds[i]));
        i++;
      }

      String instance2 = instance1 + sqlStmBuf.toString() + " )";

      stdlog_.info(instance2);

      statement.executeUpdate(instance2);
    }
  }

  /**
   * Removes one OB from the exec-sequence temporary table. Only rows with sch_id fixed at 0 are
   * matched, whatever schedule the OB belongs to.
   */
  public static void deleteOBFromExecSequence(
    long obId)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      String instance1 =
        " DELETE "
          + exec_tmp
          + " WHERE sch_id  = 0 "
          + " AND ob_id IN ( ";

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      instance1 +=
        Config.getCfg().uniqueToTableId(obId);

      instance1 += " )";

      stdlog_.info(instance1);

      statement.executeUpdate(instance1);

    } catch (SQLException sqle) {

      sqlExcep = sqle;

    } finally {
      // If the delete failed, closeConnection throws first, so the "Delete" status event below is
      // sent only after a successful delete.
      closeConnection(connection, statement, sqlExcep);

      long[] obIds = new long[1];
      obIds[0] = obId;

      fireObPropertyChange(
        new OBEvent(
          "QueueManager",
          obIds,
          "Status",
          "Delete"));
    }
  }

  /**
   * Inserts one exec-sequence row per OB, numbered from startSeq. For startSeq 5 and three ids,
   * the rows get sequences 5, 6 and 7, all under schedule schId.
   */
  public static void appendOBsToExecSequence(
    long[] obIds,
    long schId,
    int startSeq)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      StringBuffer sqlStmBuf = new StringBuffer();

      for (int pos1 = 0; pos1 < obIds.length; ++pos1) {
        // The buffer is reused and cleared for each row, so it holds only that row's VALUES list.
        sqlStmBuf.setLength(0);
        sqlStmBuf.append(config.uniqueToTableId(schId));
        sqlStmBuf.append(",");
        sqlStmBuf.append(config.uniqueToTableId(obIds[pos1]));
        sqlStmBuf.append(",");
        sqlStmBuf.append(startSeq + pos1);

        String instance2 =
          "INSERT INTO "
            + exec_tmp
            + " (sch_id, ob_id, sequence) VALUES ("
            + sqlStmBuf
            + ')';

        stdlog_.info(instance2);

        // One INSERT per OB; a failure stops the loop at that OB.
        statement.executeUpdate(instance2);
      }

    } catch (SQLException sqle) {
      sqlExcep = sqle;

    } finally {
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * Appends a list of OBs to the temporary schedule items table of a queue,
   * numbering them from startSeq on. If updateAll is set, the sequence of
   * the selected OBs is renumbered first.
   */
  public static void appendObsToQueue(
    Queue queue,
    long[] selObIds,
    long[] obIds,
    int startSeq,
    boolean updateAll) throws ObjectIOException {

    Config config = Config.getCfg();

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      // Renumbering the already selected OBs first (0, 1, 2 … by array position) lets the caller
      // choose startSeq so that the new OBs follow them.
      if (updateAll) {
        updateOBsSequences(
          statement,
          selObIds,
          queue.getId(),
          DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
      }

      StringBuffer sqlStmBuf = new StringBuffer();

      for (int i = 0; i < obIds.length; i++) {
        sqlStmBuf.setLength(0);
        sqlStmBuf.append(config.uniqueToTableId(queue.getId()));
        sqlStmBuf.append(",");
        sqlStmBuf.append(config.uniqueToTableId(obIds[i]));
        sqlStmBuf.append(",");
        // For startSeq 4, the i-th new OB gets sequence 4 + i; start_time and end_time are filled
        // with 0 because the table declares them not null.
        sqlStmBuf.append(startSeq + i);
        sqlStmBuf.append(",");
        sqlStmBuf.append(0);
        sqlStmBuf.append(",");
        sqlStmBuf.append(0);

        String instance1 =
          "INSERT INTO "
            + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
            + " (sch_id, ob_id, sequence, start_time,end_time) VALUES ("
            + sqlStmBuf
            + ')';

        stdlog_.info(instance1);
        statement.executeUpdate(instance1);
      }

    } catch (SQLException ex) {
      sqlExcep = ex;

    } finally {
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * Removes the given OBs by calling the repository's OB delete procedure
   * for each of them.
   *
   */
  public static void removeOBs(long[] def) throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      // Each OB is removed by its own procedure call on the shared statement; the first failing id
      // ends the loop.
      for (int i = 0; i < def.length; i++) {
        removeOB(def[i], statement);
      }

    } catch (SQLException sqle) {
      sqlExcep = sqle;

    } finally {

      closeConnection(connection, statement, sqlExcep);
    }

  }

  private static final void removeOB(long obId, Statement statement)
    throws SQLException {

    // Invokes the repository's OB delete procedure by name, followed by the OB's table id as its
    // argument.
    String instance1 =
      obrepDbName_
        + "..proc_uss_delete_ob "
        + Config.getCfg().uniqueToTableId(obId);

    stdlog_.info(instance1);

    statement.executeUpdate(instance1);

  }

  /**
   * Removes the selected OBs from 'ALL Queues'
   */
  public static void removeOBsFromAllQueues(long[] def)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      // Manual commit groups the deletes from the permanent schedule_items and exec_sequences
      // tables. The OBs are removed from every schedule, since no sch_id is matched, or the
      // rollback keeps both tables unchanged.
      connection.setAutoCommit(false);

      deleteFromAll(def, statement, "schedule_items");

      deleteFromAll(def, statement, "exec_sequences");

      connection.commit();

    } catch (SQLException sqle) {
      sqle.printStackTrace();
      sqlExcep = sqle;
      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }
    } finally {
      closeConnection(connection, statement, sqlExcep);
    }
  }

  /**
   * Deletes every row of <db>..dbTable whose ob_id is in def. All ids except the last are followed
   * by " , ", and the last closes the list. def must hold at least one id, because an empty array
   * makes def.length - 1 equal -1 and throws ArrayIndexOutOfBoundsException.
   */
  public static void deleteFromAll(
    long[] def,
    Statement statement,
    String dbTable) throws SQLException {

    String instance1 =
      "DELETE FROM "
        + obrepDbName_
        + ".."
        + dbTable
        + " WHERE ob_id  in ( ";

    for (int i = 0; i < def.length - 1; i++) {
      instance1 =
        instance1
          + Config.getCfg().uniqueToTableId(def[i])
          + " , ";
    }

    instance1 =
      instance1
        + Config.getCfg().uniqueToTableId(def[def.length - 1])
        + " ) ";

    stdlog_.info(instance1);

    statement.executeUpdate(instance1);
  }

  /**
   * Builds a tab-separated text table listing, for each given OB, the queues whose permanent
   * schedule items reference it. Any SQL failure surfaces as ObjectIOException from
   * closeConnection.
   */
  public static String reportReferencingQueues(
    long[] obIds)
    throws ObjectIOException {

    Statement statement = null;

    Connection connection = null;

    SQLException sqlExcep = null;

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      String report =
        "obsBlock" + "  " +
        "\t ProgrammeId" + " \t\t " +
        "QueueId" + " \t " +
        "QueueName" +
        "\n---------------------------------------------------------------------\n";


      // Shared by every per-OB query, so a (ob id, schedule id) pair that was already written is
      // not written again. This also covers the same OB id appearing twice in obIds.
      Vector reported = new Vector();

      for (int i = 0; i < obIds.length; i++) {
        report = report +

          reportReferencingQueues(
            obIds[i],
            obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS,
            statement,
            reported);
      }

      return report;

    } catch (SQLException sqle) {
      sqlExcep = sqle;

    } finally {

      closeConnection(connection, statement, sqlExcep);
    }

    return "";
  }

  /**
   * Joins obs_blocks to the run table of the observing database through run_id, then to the
   * schedule items table and to schedules. It is restricted to one OB, and it appends one line per
   * newly seen (ob id, schedule id) pair to the result.
   */
  private static final String reportReferencingQueues(
    long obId,
    String scheduleItemsTable,
    Statement statement,
    Vector reported)
    throws SQLException {

    ResultSet rs = null;

    // The observing database is looked up through the ObservingRun suffix; its tables are
    // qualified with .dbo, while repository tables use "..".
    String opsDbName_ =
      Config.getCfg().getDbName(ObservingRun.getSuffix());

    String wholeQuery =
      "SELECT DISTINCT " + scheduleItemsTable + ".ob_id, " +
      opsDbName_ + ".dbo.sched_rep.progid, " +
      scheduleItemsTable + ".sch_id, " +
      obrepDbName_ + "..schedules.item_name FROM " +
      obrepDbName_ + "..obs_blocks, " +
      opsDbName_ + ".dbo.sched_rep," +
      scheduleItemsTable + " , " +
      obrepDbName_ + "..schedules " +
      " WHERE " +
      obrepDbName_ + "..obs_blocks.run_id = " + opsDbName_ + ".dbo.sched_rep.run_id " +
      " AND " +
      obrepDbName_ + "..obs_blocks.ob_id = " + scheduleItemsTable + ".ob_id " +
      "  AND " + obrepDbName_ + "..schedules.sch_id = " + scheduleItemsTable + ".sch_id " +
      " AND " +
    obrepDbName_+"..obs_blocks.ob_id = " +
    Config.getCfg().uniqueToTableId(obId);

    stdlog_.info(wholeQuery);

    rs = statement.executeQuery(wholeQuery);

    String report = "";

    while (rs.next()) {

      // The row's OB column is taken from the requested obId rather than from the result set; the
      // query's filter makes the two equal.
      long ob_table_id =
        Config.getCfg().uniqueToTableId(obId);
        
      String progId = rs.getString("progid");

      // sch_id is read as an int and widened to long, so it compares directly with the longs
      // stored in reported.
      long sch_id = rs.getInt("sch_id");

      String item_name = rs.getString("item_name");

      // reported holds (ob id, sch id) pairs already written out
      if (!contains(reported, ob_table_id, sch_id)) {
        reported.addElement(new Long(ob_table_id));
        reported.addElement(new Long(sch_id));
        report = report + ob_table_id + '\t' + progId + '\t' + " \t" + sch_id +
        '\t' + item_name + '\n';
      }
    }

    return report;
  }

  /**
   * reported is a flat list of pairs [ob0, sch0, ob1, sch1, …]. For size 4, pos0 is 3, so indices
   * 0 and 2 are checked against (obId, sch). For an empty list, pos0 is -1, nothing is checked and
   * the result is false.
   */
  private static final boolean contains(Vector reported, long obId, long sch) {

    int pos1 = 0;

    int pos0 = reported.size() - 1;

    while (pos1 < pos0) {

      Long c1 = (Long) reported.elementAt(pos1);
      Long c2 = (Long) reported.elementAt(pos1 + 1);

      if ((c1.longValue() == obId &&
          (c2.longValue() == sch))) {

        return true;
      }

      pos1 = pos1 + 2;

    }

    return false;
  }

  /**
   * Updates status, comments and grade of all given OBs in one transaction. Only after a
   * successful commit does it send a single "ALL" event for the whole array and add one history
   * entry per OB.
   */
  public static void updateOBs(
    long[] def,
    String status,
    String newObComments,
    String grade)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    SQLException sqlExcep = null;

    try {

      Config config = Config.getCfg();

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      connection.setAutoCommit(false);

      statement = connection.createStatement();

      for (int i = 0; i < def.length; i++) {
        updateOB(
          def[i],
          status,
          newObComments,
          grade,
          statement);
      }

      // Commits only after every OB's update has run, so a failure on any OB rolls back all of
      // them in the catch block.
      connection.commit();

      connection.setAutoCommit(true);

    } catch (SQLException sqle) {

      sqle.printStackTrace();
      sqlExcep = sqle;
      try {
        connection.rollback();
      } catch (SQLException ignored) {
      }
    } finally {
      closeConnection(connection, statement, sqlExcep);
      // Not reached when the updates failed, because closeConnection has just thrown the wrapped
      // SQLException.
      fireObPropertyChange(
        new OBEvent(
          "QueueManager",
          def,
          "ALL",
          status));

      try {

        // The first history failure is thrown at once, so the OBs after it get no history entry;
        // the database update is already committed.
        for (int i = 0; i < def.length; i++) {
          OBHistory.addEvent(
            Config.getCfg().uniqueToTableId(def[i]),
            null,
            OHSApplication.getShortDesc(),
            (new Integer(Config.getCfg().getUserName())).
            toString(),
            status);
        }
      } catch (java.sql.SQLException sqle) {

        throw new ObjectIOException(sqle);
      }
    }
  }

  /**
   * The SET list is built in the order comments, grade, status; a trailing comma is dropped, and
   * with all three null nothing is written.
   */
  private static final void updateOB(
    long obId,
    String status,
    String comments,
    String grade,
    Statement statement)
    throws SQLException {

    String instance1 = "";

    StringBuffer sqlStmBuf = new StringBuffer();

    // With all three values null, no SQL is produced; otherwise the statement has at least one
    // assignment.
    if (status == null && comments == null && grade == null) {
      return;
    }

    instance1 = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

    if (comments != null) {
      instance1 =
        instance1
          + " obsComments = "
          + SqlUtils.sqlEscapedString(comments)
          + " ,";
    }

    if (grade != null) {
      instance1 =
        instance1 + " obs_grade = " + SqlUtils.sqlEscapedString(grade) + " ,";
    }

    if (status != null) {
      instance1 =
        instance1 + " status = " + SqlUtils.sqlEscapedString(status) + " ";
    }

    // Example: comments x with grade and status null gives "… SET obsComments = <escaped x> ,".
    // The trailing comma is cut and replaced by a space before WHERE ob_id = <table id> is
    // appended.
    if (instance1.endsWith(",")) {
      instance1 = instance1.substring(0, instance1.length() - 1) + " ";
    }

    String instance2 = instance1;

    instance2 += "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId);

    stdlog_.info(instance2);

    statement.executeUpdate(instance2);

  }

  /**
   * Creates the exec-sequence table first, then the schedule-items table. Any SQLException is
   * logged as "already defined" and not rethrown. When the first create fails, the second is not
   * attempted.
   */
  public static void createTmpTables() {

    try {

      stdlog_.debug
        ("Creating... tables " +
        DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
        ' ' + exec_tmp);

      createExecSequenceTmpTable();

      createScheduleItemsTmpTable();

      stdlog_.debug
        ("tables " +
        DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
        ' ' + exec_tmp + "created");

    } catch (SQLException sqle) {

      stdlog_.debug
        ("....tables " +
        DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
        ' ' + exec_tmp + " already defined into the DB");

      sqle.printStackTrace();
    }
  }

  /**
   * Columns match the rows inserted by appendOBsToExecSequence. A failed create, for example for
   * an existing table, propagates as SQLException.
   */
  public static void createExecSequenceTmpTable() throws SQLException {

    String instance1 = "";

    instance1 =
      "create table " + exec_tmp + " ( " +
      "sch_id      int not null, " +
      "ob_id       int not null, " +
      "sequence    int not null " +
      ")";

    Config config = Config.getCfg();

    Connection connection =
      ConnectionPool.getPool().acquireConnection(
        config.getUrl(ObservationBlock.getSuffix()),
        config.getDbUserName(),
        config.getDbPassword());

    Statement statement = null;
    try {
      statement = connection.createStatement();

      stdlog_.info(instance1);

      statement.executeUpdate(instance1);
    } finally {
      // Also when the create fails, e.g. because the table already exists.
      try {
        if (statement != null)
          statement.close();
      } finally {
        ConnectionPool.getPool().releaseConnection(connection);
      }
    }

  }

  /**
   * Columns match the rows inserted by appendObsToQueue, including start_time and end_time. As
   * with the exec-sequence table, a failed create propagates to the caller.
   */
  public static void createScheduleItemsTmpTable()
    throws SQLException {

    Connection connection = null;

    String instance1 =
      "create table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " (" +
      "  sch_id      int not null," +
      "  ob_id       int not null," +
      "  sequence    int not null," +
      "  start_time  int not null," +
      "  end_time    int not null " +
      ")";

    Config config = Config.getCfg();

    connection =
      ConnectionPool.getPool().acquireConnection(
        config.getUrl(ObservationBlock.getSuffix()),
        config.getDbUserName(),
        config.getDbPassword());

    // Runs on a fresh pooled connection, given back also when the create fails.
    Statement statement = null;
    try {
      statement = connection.createStatement();
      statement.executeUpdate(instance1);
    } finally {
      try {
        if (statement != null)
          statement.close();
      } finally {
        ConnectionPool.getPool().releaseConnection(connection);
      }
    }
  }

  /**
   * @param maskId the mask id
   * @param newStatus the new status
   */
  public static void updateMaskStatus(long maskId, String newStatus)
    throws ObjectIOException {

    Connection connection = null;

    Statement statement = null;

    Config config = Config.getCfg();

    SQLException sqlExcep = null;

    try {

      connection =
        ConnectionPool.getPool().acquireConnection(
          config.getUrl(ObservationBlock.getSuffix()),
          config.getDbUserName(),
          config.getDbPassword());

      statement = connection.createStatement();

      // The dummy ADM file name comes from the instrument registered as VIMOS, which must be a
      // MaskInstrument for this cast to succeed.
      MaskInstrument m =
        (MaskInstrument) InstrumentList.getInstance().getInstrument(
          "VIMOS");

      String dummyAdmFile = m.getDummyAdm();

      String instance1 = "";

      // newStatus must be non-null, since equals is called on it. NO_MASK resets adm_file to the
      // dummy file, sets mask_slot_num to -99 and sets bar_code to '-99'.
      if (newStatus.equals(Mask.NO_MASK)) {
        instance1 =
          "UPDATE " +
          obrepDbName_ +
          "..masks SET " +
          " mask_status = " +
          SqlUtils.sqlEscapedString(newStatus) +
          " , adm_file = " +
          SqlUtils.sqlEscapedString(dummyAdmFile) +
          " , mask_slot_num = -99 , bar_code = '-99' " +
          " WHERE " +
          obrepDbName_ +
          "..masks.mask_id = " +
          Config.getCfg().uniqueToTableId(maskId);

      }//if
      else if (newStatus.equals(Mask.MASK_MANUFACTURED)) {
        // A manufactured mask keeps its ADM file and bar code; only its slot number is set to -99.
        instance1 =
          "UPDATE " +
          obrepDbName_ +
          "..masks SET " +
          " mask_status = " +
          SqlUtils.sqlEscapedString(newStatus) +
          " , mask_slot_num = -99 " +
          " WHERE " +
          obrepDbName_ +
          "..masks.mask_id = " +
          Config.getCfg().uniqueToTableId(maskId);
      }//else
      else {
        // Any other status changes mask_status alone.
        instance1 =
          "UPDATE " +
          obrepDbName_ +
          "..masks SET " +
          " mask_status = " +
          SqlUtils.sqlEscapedString(newStatus) +
          " " +
          " WHERE " +
          obrepDbName_
          + "..masks.mask_id = " 
          + Config.getCfg().uniqueToTableId(maskId);
      }//else

      // The statement is written to standard output, not to stdlog_. Unlike the OB methods, mask
      // changes send no OBEvent and add no history entry.
      System.out.println(instance1);

      statement.executeUpdate(instance1);

    } catch (SQLException sqle) {

      sqlExcep = sqle;

    } finally {

      closeConnection(connection, statement, sqlExcep);

    }
  }
}
