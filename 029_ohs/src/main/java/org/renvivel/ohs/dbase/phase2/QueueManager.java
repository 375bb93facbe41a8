/*
 * Writes observing-block and mask changes to the observation-block database and manages the queue
 * tables that hold blocks: exec sequences and schedule items, both real and temporary. Each public
 * method borrows a pooled connection and builds SQL text from ids that it first passes through
 * Config.uniqueToTableId. It then runs the statements, usually inside one transaction, and hands
 * the connection to closeConnection, which releases it and rethrows any captured SQLException as
 * ObjectIOException. Status and update methods then notify the registered OBListeners and, for
 * observing blocks, append an OBHistory event. The temporary tables must exist, via
 * createTmpTables, before the append and exec-sequence methods can write to them.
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
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This is a class used to update or remove ObservingBlocks from ExecSequences or
 * from SchedulItems. These methods may use either a real or temporarely table.
 */
public class QueueManager {

	static private final String rcsid = "$Id: QueueManager.java,v 1.11 2003/07/01 10:09:42 devuser Exp $";
	/**
	 * Name of the temporary exec-sequence table; the '#' prefix marks a temporary table in the
	 * Transact-SQL dialect that the 'db..table' names here imply. It is public and not final, so
	 * every method that reads it uses the current value.
	 */
	public static String exec_tmp = "#tmp_exec_sequences";
	public static String sch_tmp = "#tmp_schedule_items";
	/**
	 * Resolved once, when the class loads, from the observing-block configuration suffix; SQL text
	 * uses it as a prefix in the form "name..table".
	 */
	protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	/**
	 * One static list shared by every caller, so a listener added anywhere receives the events
	 * from all methods of this class.
	 */
	private static EventListenerList listenerList = new EventListenerList();
	/** The Logger stdlog. */
	private static Category stdlog_ = Category.getInstance(QueueManager.class);

	/**
	* Adds an OBListener.
	* @see javax.swing.event.EventListenerList
	*/
	public static void addOBListener(OBListener listener) {
		listenerList.add(OBListener.class, listener);
	}

	/**
	* Removes an OBListener.
	* @see javax.swing.event.EventListenerList
	*/
	public static void removeOBListener(OBListener listener) {
		listenerList.remove(OBListener.class, listener);
	}

	/**
	* Notify all of the listeners that Ob has changed.
	* @see javax.swing.event.EventListenerList
	*/
	protected static void fireObPropertyChange(OBEvent obEvt) {
		// EventListenerList stores flat pairs of (class, listener); stepping by 2 and reading
		// index i+1 yields each listener. The cast holds because addOBListener is the only way in
		// and it registers under OBListener.class.
		Object[] listeners = listenerList.getListenerList();
		OBListener listener = null;
		for (int i = 0; i < listeners.length; i += 2) {
			listener = (OBListener)listeners[i + 1];
			listener.obPropertyChange(obEvt);
		}
	}


	private static void updateOBsSequences(Statement stmt, long[] obTableId, long sch_table_id, String tableName) throws SQLException {
		// The array index becomes the sequence number and -1 entries are skipped, so {7, -1, 9}
		// gives block 7 sequence 0 and block 9 sequence 2, leaving a gap at 1.
		for (int i = 0; i < obTableId.length; i++) {
			if (obTableId[i] != -1)
				updateOBSequence(stmt, obTableId[i], i, sch_table_id, tableName);
		}
	}
	
	public static void updateOBStatus(long ob_id,String newStatus)throws ObjectIOException{
		// Converts the current time from milliseconds to whole seconds, for example 1234567 ms
		// becomes 1234, to match the seconds the history event expects.
		updateOBStatus(ob_id, newStatus, new java.util.Date().getTime() / 1000);
	}

	/** @param eventTime the time of the status change (seconds), as its history event records it */
	public static void updateOBStatus(long ob_id,String newStatus, long eventTime)throws ObjectIOException{
		Connection conn = null;
		Statement stmt = null;
		Config config = Config.getCfg();
		SQLException se = null;
		try {
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());

			stmt = conn.createStatement();
			// With status "X" the text becomes "UPDATE <db>..obs_blocks SET status = <escaped X>
			// WHERE <db>..obs_blocks.ob_id = <table id>".
			String cmd = "UPDATE " + obrepDbName_ + "..obs_blocks SET";
			if (newStatus != null)
				cmd += " status = " + SqlUtils.sqlEscapedString(newStatus) + " ";
			cmd += "WHERE " + obrepDbName_ + "..obs_blocks.ob_id = " + Config.getCfg().uniqueToTableId(ob_id);
			stdlog_.info(cmd);
			stmt.executeUpdate(cmd);
		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			// If closeConnection rethrows the captured SQL error, the rest of this finally block
			// is skipped, so no event is fired and no history row is written for a failed update.
			closeConnection(conn, stmt, se);
			long[] obs = new long[1];
			obs[0] = ob_id;
			SQLException sqlEx = null;
			OBEvent obEvt = new OBEvent("QueueManager", obs, "Status", newStatus);
			fireObPropertyChange(obEvt);
			// update also the OB_History table
			try {
		    	// The configured user name goes through new Integer(...), so it must be a numeric
		    	// string; otherwise NumberFormatException is thrown here.
		    	OBHistory.addEvent(Config.getCfg().uniqueToTableId(ob_id), null, OHSApplication.getShortDesc(), new Integer(Config.getCfg().getUserName()).toString(), newStatus, eventTime);

			} catch (SQLException ex) {
				sqlEx = ex;
			}
			if(sqlEx != null)
				throw (new ObjectIOException(sqlEx));
		}
		
	}

	/** @param seq sequence number of the observing block in the exec sequences table (0 ...) */
	private static void updateOBSequence(Statement stmt, long ob_id, int seq, long sch_table_id, String tableName) throws SQLException {

		Config config = Config.getCfg();
		// Both ids go through uniqueToTableId, so callers pass unique ids, never raw table ids;
		// the statement is run on the caller's Statement and is committed under the caller's
		// transaction mode.
		String cmd = "UPDATE " + tableName + " SET" + " sequence = " + seq + " WHERE ob_id = " + config.uniqueToTableId(ob_id) + " AND sch_id = " + config.uniqueToTableId(sch_table_id);
		stdlog_.info(cmd);
		stmt.executeUpdate(cmd);

	}

	public static void updateOBsSequences(long[] obTableId, long sch_table_id, String tableName) throws ObjectIOException {

		Config config = Config.getCfg();
		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		try {
			// connection to the obrep database
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();
			// No transaction is opened here, so the renumbering updates run in whatever commit
			// mode the pooled connection hands out.
			updateOBsSequences(stmt, obTableId, sch_table_id, tableName);

		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			closeConnection(conn, stmt, se);
		}

	}

	public static void deleteOBsFromQueueTable(long[] obTableId, long sch_table_id, String tableName) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		stdlog_.info("Requested to remove: " + obTableId.length + " OBs");
		try {
			// connection to the obrep database
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection( config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			// Auto-commit is turned off so that both deletes below commit together or are rolled
			// back together; closeConnection turns it back on before the connection returns to the
			// pool.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			delete(obTableId, sch_table_id, tableName, stmt);
			// The same ids and schedule id are also removed from the temporary exec-sequence
			// table, keeping it in step with the table named by the caller.
			delete(obTableId, sch_table_id, exec_tmp, stmt);

			conn.commit();

		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			stdlog_.debug("Running Close COnnection");
			closeConnection(conn, stmt, se);
		}

	}

	public static void deleteOBsFromTable(long[] obTableId, long sch_table_id, String tableName) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		stdlog_.info("Requested to remove: " + obTableId.length + " OBs");
		try {
			// connection to the obrep database
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection( config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			delete(obTableId, sch_table_id, tableName, stmt);
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			closeConnection(conn, stmt, se);
		}

	}

	/**
	 * Cleans up in a fixed order: closes the statement, restores auto-commit so the next user of
	 * the pooled connection gets the default mode, releases the connection, and only then throws
	 * an ObjectIOException wrapping the caller's captured exception, if there is one.
	 */
	public static void closeConnection(Connection conn, Statement stmt, SQLException se) throws ObjectIOException {

		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException sqlEx) {
				if (sqlEx == null)
					se = sqlEx;
			}
		}
		if (conn != null) {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
			}
			ConnectionPool.getPool().releaseConnection(conn);
		}
		if (se != null)
			throw (new ObjectIOException(se));

	}

	/** This method removes the OBs into the sch lis without chek, 50 per statement **/
	public static void delete(long[] obTableId, long sch_table_id, String tableName, Statement stmt) throws SQLException {

		// Shared prefix; only the id list changes from batch to batch. For 120 ids, three
		// statements run, holding 50, 50 and 20 ids. An empty array runs no statement.
		String cmd = " DELETE " + tableName + " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(sch_table_id) + " AND ob_id IN ( ";

		int pos = 0;
		while (pos < obTableId.length) {
			StringBuffer rhs_list = new StringBuffer();
			// The end of the batch is clamped to the array length so that the last, shorter batch
			// never reads past the end.
			int last = pos + 50;
			if (last > obTableId.length) {
				last = obTableId.length;
			}
			for (int i = pos; i < last; i++) {
				if (rhs_list.length() > 0) {
					rhs_list.append(", ");
				}
				rhs_list.append(Config.getCfg().uniqueToTableId(obTableId[i]));
			}
			pos += 50;
			String batchCmd = cmd + rhs_list.toString() + " )";
			stdlog_.info(batchCmd);
			stmt.executeUpdate(batchCmd);
		}
	}



	/**
	 * This method removes an observingBlock from the ExecSequence
	 * @exception ObjectIOException
	 */
	public static void deleteOBFromExecSequence(long obTableIds) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;

		SQLException se = null;
		try {
			// Rows are matched with the fixed schedule id 0, so this only touches exec-sequence
			// rows stored under sch_id 0.
			String cmd = " DELETE " + exec_tmp + " WHERE sch_id  = " + 0 + " " + " AND ob_id IN ( ";

			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();

			cmd = cmd + Config.getCfg().uniqueToTableId(obTableIds) + " )";
			stdlog_.info(cmd);
			stmt.executeUpdate(cmd);
		} catch (SQLException ex) {
			se = se;
		} finally {
			closeConnection(conn, stmt, se);
			long[] ids = new long[1];
			ids[0] = obTableIds;
			// The "Delete" notification is built in the finally block, so it is sent only after
			// closeConnection has returned normally.
			OBEvent obEvt = new OBEvent("QueueManager", ids, "Status", "Delete");
			fireObPropertyChange(obEvt);
		}
	}

	public static void appendOBsToExecSequence(long[] obTableIds, long sch_table_id, int startSequenceNumber) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;

		SQLException se = null;
		try {
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();

			StringBuffer phrase = new StringBuffer();
			// Each block becomes its own INSERT, with sequence startSequenceNumber + i: a start of
			// 5 with three ids gives sequences 5, 6 and 7.
			for (int i = 0; i < obTableIds.length; i++) {
				phrase.setLength(0);
				phrase.append(config.uniqueToTableId(sch_table_id));
				phrase.append(",");
				phrase.append(config.uniqueToTableId(obTableIds[i]));
				phrase.append(",");
				phrase.append(startSequenceNumber + i);
				String cmd = "INSERT INTO " + exec_tmp + " (sch_id, ob_id, sequence)" + " VALUES (" + phrase + ")";
				stdlog_.info(cmd);
				stmt.executeUpdate(cmd);
			}
		} catch (SQLException ex) {
			se = ex;
		} finally {
			closeConnection(conn, stmt, se);
		}

	}

	public static void appendObsToQueue(Queue queue, long[] obTableIds, long[] dbTableIds, int startSequenceNumber, boolean update) throws ObjectIOException {

		Config config = Config.getCfg();
		Connection conn = null;
		Statement stmt = null;

		SQLException se = null;
		try {
			// update the sequence into the queue, if requested
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();
			// The existing blocks are renumbered first, from 0 by array position, so the caller
			// must pick a startSequenceNumber that places the new rows after them.
			if (update)
				updateOBsSequences(stmt, obTableIds, queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
			StringBuffer phrase = new StringBuffer();
			for (int i = 0; i < dbTableIds.length; i++) {
				phrase.setLength(0);
				phrase.append(config.uniqueToTableId(queue.getId()));
				phrase.append(",");
				phrase.append(config.uniqueToTableId(dbTableIds[i]));
				phrase.append(",");
				phrase.append(startSequenceNumber + i);
				phrase.append(",");
				// start_time and end_time are both written as 0 for every newly appended schedule
				// item.
				phrase.append(0);
				phrase.append(",");
				phrase.append(0);
				String cmd = "INSERT INTO " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " (sch_id, ob_id, sequence, start_time,end_time)" + " VALUES (" + phrase + ")";
				stdlog_.info(cmd);
				stmt.executeUpdate(cmd);
			}
		} catch (SQLException ex) {
			se = ex;
		} finally {
			closeConnection(conn, stmt, se);
		}

	}

	/** No check is done every OB is removed with its dependencies */
	public static void removeOBs(long[] dbTableIds) throws ObjectIOException {
		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		try {
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();
			for (int i = 0; i < dbTableIds.length; i++) {
				removeOB(dbTableIds[i], stmt);
			}
		} catch (SQLException ex) {
			se = ex;
		} finally {
			closeConnection(conn, stmt, se);
		}
	}

	private static void removeOB(long obTableId, Statement stmt) throws SQLException {
		// Runs a procedure in the observation-block database, passing the table id as its only
		// argument; it is called once for each id, on the shared statement.
		String cmd = obrepDbName_ + "..proc_uss_delete_ob " + Config.getCfg().uniqueToTableId(obTableId);
		stdlog_.info(cmd);
		stmt.executeUpdate(cmd);

	}

	public static void removeOBsFromAllQueues(long[] dbTableIds) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		try {
			// connection to the obrep database
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();
			// Both deletes below run in one transaction, so a block is taken out of the real
			// schedule-items and exec-sequence tables together or out of neither.
			conn.setAutoCommit(false);
			deleteFromAll(dbTableIds, stmt, "schedule_items");
			deleteFromAll(dbTableIds, stmt, "exec_sequences");
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			closeConnection(conn, stmt, se);
		}

	}

	public static void deleteFromAll(long[] dbTableIds, Statement stmt, String table_name) throws SQLException {

		String cmd = "DELETE FROM " + obrepDbName_ + ".." + table_name + " WHERE ob_id  in ( ";
		// The array must hold at least one id: the loop joins all ids but the last with " , ",
		// then the last one closes the list, and with an empty array that last index is -1, which
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < dbTableIds.length - 1; i++) {
			cmd += Config.getCfg().uniqueToTableId(dbTableIds[i]) + " , ";
		}
		cmd += Config.getCfg().uniqueToTableId(dbTableIds[dbTableIds.length - 1]) + " ) ";
		stdlog_.info(cmd);
		stmt.executeUpdate(cmd);
	}

	public static String reportReferencingQueues(long[] obTableIds) throws ObjectIOException {

		Statement stmt = null;
		Connection conn = null;
		SQLException se = null;
		String report = "";
		try {
			// connection to the obrep database
			Config config = Config.getCfg();
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			stmt = conn.createStatement();
			// Tab-separated header. One queuesId vector is shared across all blocks, so each
			// (block, queue) pair appears in the report at most once.
			report = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName" + "\n---------------------------------------------------------------------\n";
			Vector queuesId = new Vector();
			for (int i = 0; i < obTableIds.length; i++) {
				report += reportReferencingQueues(obTableIds[i], obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS, stmt, queuesId);
			}
		} catch (SQLException ex) {
			se = ex;
		} finally {
			closeConnection(conn, stmt, se);
		}
		return report;
	}

	private static String reportReferencingQueues(long obTableId, String tableName, Statement stmt, Vector queuesId) throws SQLException {

		ResultSet resultSet = null;
        String opmDbName = Config.getCfg().getDbName(ObservingRun.getSuffix());
        // Joins the blocks to the run's programme in the other database's sched_rep table, and to
        // the queue rows and their schedule names, restricted to one block.
        String cmd = "SELECT DISTINCT " + tableName + ".ob_id, " + opmDbName + ".dbo.sched_rep.progid, " + tableName + ".sch_id, " + obrepDbName_ + "..schedules.item_name FROM "
                + obrepDbName_ + "..obs_blocks, " + opmDbName + ".dbo.sched_rep," + tableName + " , " + obrepDbName_ + "..schedules "
                + " WHERE " + obrepDbName_ + "..obs_blocks.run_id = " + opmDbName + ".dbo.sched_rep.run_id "
                + " AND " + obrepDbName_ + "..obs_blocks.ob_id = " + tableName + ".ob_id  "
                + " AND " + obrepDbName_ + "..schedules.sch_id = " + tableName + ".sch_id "
                + " AND " + obrepDbName_ + "..obs_blocks.ob_id = " + Config.getCfg().uniqueToTableId(obTableId);

		stdlog_.info(cmd);
		resultSet = stmt.executeQuery(cmd);
		String report = "";
		while (resultSet.next()) {
			// The block id printed is the converted argument, not the column value; both are equal
			// by the join condition.
			long ob_id = Config.getCfg().uniqueToTableId(obTableId);
			String prog_id = resultSet.getString("progid");
			// The queue id is read as an int and widened to long, so it can be compared with the
			// pairs stored in the vector.
			long q_id = resultSet.getInt("sch_id");
			String q_name = resultSet.getString("item_name");
			if (!contains(queuesId, ob_id, q_id)) {
				// pairs of (ob id, queue id) already reported
				queuesId.addElement(new Long(ob_id));
				queuesId.addElement(new Long(q_id));
				report += ob_id + "\t" + prog_id + "\t \t" + q_id + "\t" + q_name + "\n";
			}
		}
		return report;
	}

	private static boolean contains(Vector queuesId, long ob_id, long q_id) {
		// queuesId is a flat list of alternating block id and queue id; the loop steps by 2 and
		// matches a whole pair, never a single id.
		for (int i = 0; i < queuesId.size() - 1; i = i + 2) {
			Long oid = (Long)queuesId.elementAt(i);
			Long qid = (Long)queuesId.elementAt(i + 1);

			if (oid.longValue() == ob_id && qid.longValue() == q_id)
				return true;

		}
		return false;

	}

	public static void updateOBs(long[] dbTableIds, String newStatus, String obsComments, String obsGrade) throws ObjectIOException {

		Connection conn = null;
		Statement stmt = null;
		SQLException se = null;
		try {
			Config config = Config.getCfg();
			// connection to the obrep database
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
			// All block updates share one transaction, so a failure on any id rolls back every id
			// before it.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			for (int i = 0; i < dbTableIds.length; i++) {
				updateOB(dbTableIds[i], newStatus, obsComments, obsGrade, stmt);
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (SQLException ex) {
			ex.printStackTrace();
			se = ex;
			try {
				conn.rollback();
			} catch (SQLException sqlEx) {
			}
		} finally {
			closeConnection(conn, stmt, se);
			// The event and the history rows cover every id in dbTableIds and carry only the
			// status, even when only comments or grade changed.
			OBEvent obEvt = new OBEvent("QueueManager", dbTableIds, "ALL", newStatus);
			fireObPropertyChange(obEvt);
			// update also the OB_History table
			try {
				for (int i = 0; i < dbTableIds.length; i++) {
					// This overload takes no event time, unlike updateOBStatus; a SQLException on
					// any id stops the loop and is rethrown as ObjectIOException.
					OBHistory.addEvent(Config.getCfg().uniqueToTableId(dbTableIds[i]), null, OHSApplication.getShortDesc(), new Integer(Config.getCfg().getUserName()).toString(), newStatus);
				}
			} catch (SQLException ex) {
				throw (new ObjectIOException(ex));
			}
		}

	}

	private static void updateOB(long dbTableId, String newStatus, String obsComments, String obsGrade, Statement stmt) throws SQLException {

		// With nothing to set no statement runs, so the caller still fires the event and writes
		// history for that block.
		if (newStatus == null && obsComments == null && obsGrade == null)
			return;
		String cmd = "UPDATE " + obrepDbName_ + "..obs_blocks SET";
		// Each optional column ends with a comma; with status null the last comma is dropped.
		if (obsComments != null)
			cmd += " obsComments = " + SqlUtils.sqlEscapedString(obsComments) + " ,";
		if (obsGrade != null)
			cmd += " obs_grade = " + SqlUtils.sqlEscapedString(obsGrade) + " ,";
		if (newStatus != null)
			cmd += " status = " + SqlUtils.sqlEscapedString(newStatus) + " ";
		// Example: comments "a" with grade and status null gives "SET obsComments = <escaped a>
		// ,", which is trimmed to "SET obsComments = <escaped a>  WHERE ob_id = N".
		if (cmd.endsWith(","))
			cmd = cmd.substring(0, cmd.length() - 1) + " ";
		cmd += "WHERE ob_id = " + Config.getCfg().uniqueToTableId(dbTableId);
		stdlog_.info(cmd);
		stmt.executeUpdate(cmd);

	}

	/** this creates on the database the temporary tables */
	public static void createTmpTables() {
		try {
			stdlog_.debug("Creating... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);
			// The exec-sequence table is created first; if that throws, the schedule-items table
			// is not attempted, and either failure is only logged as the tables already existing.
			createExecSequenceTmpTable();
			createScheduleItemsTmpTable();
			stdlog_.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + "created");
		} catch (SQLException ex) {
			stdlog_.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + " already defined into the DB");
			ex.printStackTrace();
		}
	}

	/** this creates on the database the temporary exec sequences table */
	public static void createExecSequenceTmpTable() throws SQLException {

		// Three not-null int columns; the append and renumber methods write exactly these names.
		String cmd = "create table " + exec_tmp + " ( " + "sch_id      int not null, " + "ob_id       int not null, " + "sequence    int not null )";

		Config config = Config.getCfg();
		Connection conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stdlog_.info(cmd);
			stmt.executeUpdate(cmd);
		} finally {
			// The nested finally releases the connection to the pool even if closing the statement
			// throws.
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				ConnectionPool.getPool().releaseConnection(conn);
			}
		}
	}

	public static void createScheduleItemsTmpTable() throws SQLException {
		// The same columns as the exec-sequence table plus start_time and end_time, which
		// appendObsToQueue fills with 0.
		String cmd = "create table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " ( " + " sch_id      int not null, " + " ob_id       int not null, " + " sequence    int not null, " + " start_time  int not null, " + " end_time    int not null )";
		Statement stmt1 = null;
		Config config = Config.getCfg();
		Connection conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
		try {
			stmt1 = conn.createStatement();
			stmt1.executeUpdate(cmd);
		} finally {
			try {
				if (stmt1 != null)
					stmt1.close();
			} finally {
				ConnectionPool.getPool().releaseConnection(conn);
			}
		}

	}

	public static void updateMaskStatus(long dbTableId, String newStatus)throws ObjectIOException{
		
		Connection conn = null;
		Statement stmt = null;
		Config config = Config.getCfg();
		SQLException se = null;
		try {
			conn = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());

			stmt = conn.createStatement();
			// The VIMOS dummy adm file name is looked up on every call, though only the NO_MASK
			// branch writes it.
			String dum_adm_file = ((MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS")).getDummyAdm();
			String cmd;
			// newStatus is dereferenced here, so it must not be null. NO_MASK resets the adm file,
			// slot and bar code; MASK_MANUFACTURED resets only the slot to -99; any other status
			// changes only mask_status.
			if (newStatus.equals(Mask.NO_MASK)) {
				cmd = "UPDATE " + obrepDbName_ + "..masks SET "
					+ " mask_status = " + SqlUtils.sqlEscapedString(newStatus)
					+ " ," + " adm_file = '" + dum_adm_file
					+ "' ," + " mask_slot_num = -99 ," + " bar_code = '-99' "
					+ " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(dbTableId);
			}
			else{
				if (newStatus.equals(Mask.MASK_MANUFACTURED)) {
					cmd = "UPDATE " + obrepDbName_ + "..masks SET "
						+ " mask_status = " + SqlUtils.sqlEscapedString(newStatus)
						+ " ," + " mask_slot_num = -99 "
						+ " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(dbTableId);
				}
				else{
					cmd = "UPDATE " + obrepDbName_ + "..masks SET "
						+ " mask_status = " + SqlUtils.sqlEscapedString(newStatus)
						+ " "
						+ " WHERE " + obrepDbName_ + "..masks.mask_id = " + Config.getCfg().uniqueToTableId(dbTableId);
				}
			}

			// The command is echoed to standard output instead of to stdlog_ as in the other
			// methods.
			System.out.println(cmd);
			stmt.executeUpdate(cmd);

		} catch (SQLException ex) {
			se = ex;
		} finally {
			closeConnection(conn, stmt, se);
		}
	}

}
