/*
 * Applies queue and observation-block changes to the database with hand-built SQL statements. Each
 * database method takes a pooled connection, runs its statements through one Statement, and
 * releases the connection in nested finally blocks, turning an SQLException into an
 * ObjectIOException. Queue contents are held as rows of schedule id, OB id and sequence in two
 * temporary tables, the execution-sequence table and the schedule-items table, which
 * createTmpTables builds. Status and field updates on obs_blocks, and removals from the execution
 * sequence, notify registered OBListener instances through one shared static listener list. Each
 * OB or schedule id a caller passes goes through Config.uniqueToTableId before it is written into
 * a query.
 */
package org.renvivel.ohs.dbase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.utilities.ConnectionPool;

public class QueueManager {

	/**
	 * Name of the execution-sequence table, used by the create, append and delete methods below;
	 * in Transact-SQL a leading # marks a temporary table.
	 */
	public static String exec_tmp = "#tmp_exec_sequences";
	public static String sch_tmp = "#tmp_schedule_items";

	/**
	 * Resolved once when the class loads and then used as the database prefix in qualified names
	 * such as "<db>..obs_blocks", so later configuration changes do not reach it.
	 */
	protected static String obrepDbName_ = Config.getCfg().getDbName(
			ObservationBlock.getSuffix());

	/**
	 * Holds listeners as (class, listener) pairs, the storage layout of EventListenerList; only
	 * addOBListener adds to it, so every listener entry is an OBListener.
	 */
	private static EventListenerList listenerList = new EventListenerList();

	private static Category stdlog_ = Category.getInstance(QueueManager.class);

	public static void addOBListener(OBListener listener) {
		listenerList.add(OBListener.class, listener);
	}

	public static void removeOBListener(OBListener listener) {
		listenerList.remove(OBListener.class, listener);
	}

	/**
	 * Calls each registered listener synchronously on the caller's thread, in the order the list
	 * stores them; the listener objects sit at odd indexes, which is why the loop steps by two and
	 * reads i + 1.
	 */
	protected static void fireObPropertyChange(OBEvent evt) {
		Object[] listeners = listenerList.getListenerList();

		OBListener listener = null;
		for (int i = 0; i < listeners.length; i += 2) {
			((OBListener) listeners[i + 1]).obPropertyChange(evt);
		}
	}

	/**
	 * Writes each OB's position in the array as its sequence, so for ids {11, -1, 13} OB 11 gets
	 * sequence 0 and OB 13 gets 2, and the -1 slot is skipped but still takes up position 1.
	 */
	private static void updateOBsSequences(Statement statement, long[] obIds,
			long schId, String tableName) throws SQLException {
		for (int i = 0; i < obIds.length; i++) {
			if (obIds[i] != -1) {
				System.out.println("!!!!!!!!! Updating OB Sequence");
				updateOBSequence(statement, obIds[i], i, schId, tableName);
			}
		}
	}

	/**
	 * Sets one OB's status in obs_blocks, then fires a "Status" event for that OB whether or not
	 * the update succeeded, because the event is sent from the finally block.
	 */
	public static void updateOBStatus(long obId, String status)
			throws ObjectIOException {
		Connection connection = null;
		Statement statement = null;

		Config cfg = Config.getCfg();
		try {
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());

			statement = connection.createStatement();

			StringBuffer query1 = new StringBuffer();
			query1 = new StringBuffer();
			query1.append("UPDATE ").append(obrepDbName_).append(
					"..obs_blocks SET");
			if (status != null)
				query1.append(" status = ").append(
						DbbSqlUtils.sqlEscapedString(status)).append(" ");
			// The WHERE clause is qualified with the database prefix because the UPDATE names the
			// table through that prefix.
			query1.append("WHERE ").append(obrepDbName_).append(
					"..obs_blocks.ob_id = ").append(
					Config.getCfg().uniqueToTableId(obId));
			System.out.println(query1.toString());

			statement.executeUpdate(query1.toString());
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
				// The event carries an array even for a single OB, so listeners handle single and
				// multi-OB changes the same way.
				long obIds[] = new long[1];
				obIds[0] = obId;

				System.out.println("!!!!!!!!!!!!!! Fireing Event" + status);
				fireObPropertyChange(new OBEvent("QueueManager", obIds,
						"Status", status));
			}

		}
	}

	/**
	 * Sets the sequence of one (OB, schedule) row in the given table; both ids are mapped through
	 * uniqueToTableId, so callers pass the ids they hold in memory.
	 */
	private static void updateOBSequence(Statement statement, long obId,
			int sequence, long schId, String tableName) throws SQLException {
		StringBuffer query = new StringBuffer();
		Config cfg = Config.getCfg();
		query.append("UPDATE ").append(tableName).append(" SET").append(
				" sequence = ").append(sequence).append(" WHERE ob_id = ")
				.append(cfg.uniqueToTableId(obId)).append(" AND sch_id = ")
				.append(cfg.uniqueToTableId(schId));

		System.out.println(query.toString());

		statement.executeUpdate(query.toString());
	}

	/**
	 * Update the sequences of the OBs ids belonging to a Sequence
	 * 
	 * @param obIds
	 * @param schId
	 * @param tableName
	 * @throws ObjectIOException
	 */
	public static void updateOBsSequences(long[] obIds, long schId,
			String tableName) throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection connection = null;
		Statement statement = null;

		try {
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();
			// All rows are updated through one statement with no explicit transaction and no
			// event, so listeners are not told about the new ordering.
			updateOBsSequences(statement, obIds, schId, tableName);
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
			}
		}
	}

	/**
	 * 
	 * remove a list of OBs belonging to a queue
	 * 
	 * 
	 */
	public static void deleteOBsFromQueueTable(long[] obIds, long schId,
			String tableName) throws ObjectIOException {

		Connection connection = null;
		Statement statement = null;
		SQLException failure = null;

		// Callers must pass a non-null array; its length is read before any database work begins.
		stdlog_.debug("Requested to remove: " + obIds.length + " OBs");

		try {
			// The shared head of every batched DELETE; only the IN list changes from batch to
			// batch.
			String prefix = new StringBuffer().append(" DELETE ").append(
					tableName).append(" WHERE sch_id  = ").append(
					Config.getCfg().uniqueToTableId(schId)).append(
					" AND ob_id IN ( ").toString();

			Config cfg = Config.getCfg();

			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());

			/**
			 * do it all in one transaction
			 */
			connection.setAutoCommit(false);
			statement = connection.createStatement();

			/**
			 * batch the ob ids up into queries with at most 50 ob Ids each
			 */

			int index = 0;

			// With 120 ids the loop sends three DELETEs, covering indexes 0 to 49, 50 to 99 and
			// 100 to 119; an empty array sends none and only commits.
			while (index < obIds.length) {
				StringBuffer conditions = new StringBuffer();
				int batchLimit = index + 50;

				if (batchLimit > obIds.length)
					batchLimit = obIds.length; // adjust for final batch

				// batch build
				while (index < batchLimit) {

					// A separator goes before every id except the first of each batch, so the IN
					// list never starts or ends with a comma.
					if (conditions.length() > 0)
						conditions.append(", ");

					conditions.append(Config.getCfg().uniqueToTableId(
							obIds[index]));
					index++;
				}

				String query = new StringBuffer().append(prefix).append(
						conditions.toString()).append(" )").toString();

				stdlog_.info(query);
				statement.executeUpdate(query);

			}

			connection.commit(); // finish the transaction

		} catch (SQLException deleteFailure) {
			deleteFailure.printStackTrace();
			failure = deleteFailure;

			try {
				// Undoes batches that already ran, since auto-commit was turned off before any
				// DELETE, so a failed call leaves none of its rows deleted.
				connection.rollback(); // abort the operation

			} catch (SQLException rollbackFailure) {
			}
		} finally {
			// cleanup
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException closeFailure) {
					// A close failure is reported only when the delete itself succeeded; otherwise
					// the first failure wins.
					if (failure == null)
						failure = closeFailure;
				}
			}
			// Auto-commit is switched back on before the connection returns to the pool, so the
			// next user of the connection does not inherit the open transaction mode.
			if (connection != null) {
				try {
					// leave the connection usable for others
					connection.setAutoCommit(true);
				} catch (SQLException disableFailure) {
				}

				ConnectionPool.getPool().releaseConnection(connection);
			}
			if (failure != null)
				throw new ObjectIOException(failure);

		}
	}

	/**
	 * Remove an OB from the current sequence
	 * 
	 * @param obId
	 * @throws ObjectIOException
	 */
	public static void deleteOBFromExecSequence(long obId)
			throws ObjectIOException {
		Connection connection = null;
		Statement statement = null;
		try {
			// The schedule id in the WHERE clause is the literal 0, so only execution-sequence
			// rows stored under schedule 0 are removed.
			String prefix = new StringBuffer().append(" DELETE ").append(
					exec_tmp).append(" WHERE sch_id  = 0 ").append(
					" AND ob_id IN ( ").toString();

			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());

			statement = connection.createStatement();
			// The IN list holds a single id; the closing parenthesis is added on the next line.
			String query = new StringBuffer().append(prefix).append(
					Config.getCfg().uniqueToTableId(obId)).toString();
			query = new StringBuffer().append(query).append(" )").toString();
			System.out.println(query);
			statement.executeUpdate(query);
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
				// A "Delete" status event is sent from the finally block, so listeners hear of it
				// even when the DELETE failed.
				long obIds[] = new long[1];
				obIds[0] = obId;
				fireObPropertyChange(new OBEvent("QueueManager", obIds,
						"Status", "Delete"));
			}
		}

	}

	/**
	 * Append OBs to the execution sequence
	 * 
	 * @param obIdsToAdd
	 * @param schId
	 * @param startSequenceIndex
	 * @throws ObjectIOException
	 */
	public static void appendOBsToExecSequence(Long obIdsToAdd[], long schId,
			int startSequenceIndex) throws ObjectIOException {
		// Each OB gets its own INSERT; there is no explicit transaction, so a failure partway
		// through leaves the rows inserted before it in place unless the connection's own commit
		// mode rolls them back.
		Connection connection = null;
		Statement statement = null;

		try {
			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < obIdsToAdd.length; i++) {
				values.setLength(0);

				// sch_id
				values.append(cfg.uniqueToTableId(schId));

				// ob_id
				values.append(",");
				values.append(cfg.uniqueToTableId(obIdsToAdd[i].longValue()));

				// sequence number
				values.append(",");
				// Sequence numbers run on from startSequenceIndex in array order, so a start of 5
				// with three ids gives 5, 6 and 7.
				values.append(startSequenceIndex + i);

				String query = new StringBuffer().append("INSERT INTO ")
						.append(exec_tmp).append(
								" (sch_id, ob_id, sequence)").append(
								" VALUES (").append(values).append(")")
						.toString();

				stdlog_.debug(query);
				statement.executeUpdate(query);
			}
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
			}
		}
	}

	/**
	 * Add OBs to a Specific Queue
	 * 
	 * @param queue
	 * @param obIdsToUpdate
	 * @param obIdsToAdd
	 * @param startSequenceIndex
	 * @param updatePrevious
	 * @throws ObjectIOException
	 */
	public static void appendObsToQueue(Queue queue, long obIdsToUpdate[],
			long obIdsToAdd[], int startSequenceIndex, boolean updatePrevious)
			throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection connection = null;
		Statement statement = null;

		try {
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();

			// Resequencing the existing rows comes before the inserts, so the queue can be
			// renumbered to make room for the new sequence numbers; obIdsToUpdate is read only
			// when updatePrevious is true.
			if (updatePrevious) {
				updateOBsSequences(statement, obIdsToUpdate, queue.getId(),
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
			}

			StringBuffer values = new StringBuffer();
			// Each new row gets sequence startSequenceIndex + i, and its start and end times are
			// set to 0 to fill the table's not-null columns.
			for (int i = 0; i < obIdsToAdd.length; i++) {
				values.setLength(0);

				// sch_id
				values.append(cfg.uniqueToTableId(queue.getId()));

				// ob_id
				values.append(",");
				values.append(cfg.uniqueToTableId(obIdsToAdd[i]));

				// sequence number
				values.append(",");
				values.append(startSequenceIndex + i);

				values.append(",");

				// start time
				values.append(0);

				values.append(",");
				// end time
				values.append(0);

				// The rows go into the schedule-items temporary table, not the execution-sequence
				// table used by appendOBsToExecSequence.
				String query = new StringBuffer().append("INSERT INTO ")
						.append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
								" (sch_id, ob_id, sequence," + " start_time,"
										+ "end_time)").append(" VALUES (")
						.append(values).append(")").toString();

				System.out.println(query);
				statement.executeUpdate(query);
			}
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);

			}
		}
	}

	/**
	 * Remove OBs by running the OB delete procedure for each of them.
	 * 
	 * @param obIds
	 * @throws ObjectIOException
	 */
	public static void removeOBs(long[] obIds) throws ObjectIOException {
		Connection connection = null;
		Statement statement = null;

		try {

			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();
			// OBs are removed one by one through the same statement; the first failure stops the
			// loop, and OBs already removed stay removed.
			for (int i = 0; i < obIds.length; i++) {
				removeOB(obIds[i], statement);
			}
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
			}
		}

	}

	/**
	 * The statement text is just the qualified procedure name followed by the mapped id, so each
	 * OB is deleted by running the database's delete procedure once.
	 */
	private static void removeOB(long obId, Statement statement)
			throws SQLException {
		String query = new StringBuffer().append(obrepDbName_).append(
				"..proc_uss_delete_ob ").append(
				Config.getCfg().uniqueToTableId(obId)).toString();
		System.out.println(query);
		statement.executeUpdate(query);
	}

	// All schedules
	public static void removeOBsFromAllQueues(long ids[])
			throws ObjectIOException {

		Connection connection = null;
		Statement statement = null;

		try {
			// Rows are matched on ob_id alone, so the OBs are removed from every queue in the
			// permanent schedule_items table at once.
			String query = new StringBuffer().append("DELETE FROM ").append(
					obrepDbName_).append("..schedule_items").append(
					" WHERE ob_id  in ( ").toString();

			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();

			// Joins all but the last id with " , " and then appends the last id with the closing
			// parenthesis, so ids {4, 9} give "in ( 4 , 9 ) " after mapping; at least one id is
			// required, because the last element is read directly.
			for (int i = 0; i < ids.length - 1; i++) {
				query = new StringBuffer().append(query).append(
						Config.getCfg().uniqueToTableId(ids[i])).append(" , ")
						.toString();
			}
			query = new StringBuffer().append(query).append(
					Config.getCfg().uniqueToTableId(ids[ids.length - 1]))
					.append(" ) ").toString();
			System.out.println(query);

			statement.executeUpdate(query);
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();

			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
			}
		}
	}

	/**
	 * Builds a tab-separated text table with one line for each distinct (OB, queue) pair that
	 * references any of the given OBs.
	 */
	public static String reportReferencingQueues(long[] obIds)
			throws ObjectIOException {
		Statement statement = null;
		Connection connection = null;
		try {
			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			statement = connection.createStatement();
			String report = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n"
					+ "---------------------------------------------------------------------\n";

			// Shared by every per-OB call, so an (OB, queue) pair seen for one id is not reported
			// again for a later id.
			Vector processedObs = new Vector();

			// all queues for which there is at least one OB
			// referenced
			for (int i = 0; i < obIds.length; i++) {
				// The lookup runs against the permanent schedule-items table in the OB database,
				// not the temporary tables.
				report += reportReferencingQueues(obIds[i], new StringBuffer()
						.append(obrepDbName_).append("..").append(
								DbaseHandlerQueue.SCHEDULE_ITEMS).toString(),
						statement, processedObs);
			}
			return report;
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} finally {

			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					ConnectionPool.getPool().releaseConnection(connection);
			}

		}
	}

	/**
	 * Joins obs_blocks, the run table in the observing-run database, the given schedule-items
	 * table and schedules, restricted to one OB, and returns one report line for each new (OB,
	 * queue) pair.
	 */
	private static String reportReferencingQueues(long obId, String tableName,
			Statement statement, Vector processedObs) throws SQLException {

		// Names the observing-run database, whose sched_rep table is reached through the dbo owner
		// and supplies the programme id by matching run_id.
		String DbasePlanNameSuffix = Config.getCfg().getDbName(
				ObservingRun.getSuffix());

		StringBuffer query = new StringBuffer().append("SELECT DISTINCT ")
				.append(tableName).append(".ob_id, ").append(
						DbasePlanNameSuffix + ".dbo.sched_rep.progid, ")
				.append(tableName).append(".sch_id, ").append(obrepDbName_)
				.append("..schedules.item_name FROM ").append(obrepDbName_)
				.append("..obs_blocks, ").append(DbasePlanNameSuffix).append(
						".dbo.sched_rep,").append(tableName).append(" , ")
				.append(obrepDbName_).append("..schedules ").append(" WHERE ")
				.append(obrepDbName_).append("..obs_blocks.run_id = ").append(
						DbasePlanNameSuffix + ".dbo.sched_rep.run_id ").append(
						" AND ").append(obrepDbName_).append(
						"..obs_blocks.ob_id = ").append(tableName).append(
						".ob_id  ").append(" AND ").append(obrepDbName_)
				.append("..schedules.sch_id = ").append(tableName).append(
						".sch_id ").append(" AND ").append(obrepDbName_)
				.append("..obs_blocks.ob_id = ").append(
						Config.getCfg().uniqueToTableId(obId));

		System.out.println(query.toString());
		ResultSet qRset = statement.executeQuery(query.toString());
		String report = "";

		while (qRset.next()) {
			// The OB column of the report comes from the parameter, not from the result set; every
			// row already matches that OB because of the WHERE clause.
			long rep_ob_id = Config.getCfg().uniqueToTableId(obId);
			String progId = qRset.getString("progid");

			// The schedule id is read as an int and widened to long so it can be compared with the
			// stored Long pairs.
			long sch_id = qRset.getInt("sch_id");
			String queueName = qRset.getString("item_name");

			// Each new pair is stored as two consecutive elements, OB id then schedule id, which
			// is the layout contains expects.
			if (!contains(processedObs, rep_ob_id, sch_id)) {
				System.out.println("added " + rep_ob_id + " " + sch_id);
				processedObs.addElement(new Long(rep_ob_id));
				processedObs.addElement(new Long(sch_id));
				report += rep_ob_id + "\t" + progId + "\t \t" + sch_id + "\t"
						+ queueName + "\n";
			}
		}

		return report;
	}

	/**
	 * Scans the flat vector two elements at a time; stopping at size - 1 means a trailing unpaired
	 * element is never read.
	 */
	private static boolean contains(Vector processedObs, long rep_ob_id,
			long sch_id) {
		for (int i = 0; i < processedObs.size() - 1; i += 2) {
			Long k = (Long) processedObs.elementAt(i);
			Long v = (Long) processedObs.elementAt(i + 1);
			System.out.println("compare " + k + " " + v + " " + rep_ob_id + " "
					+ sch_id);

			if ((k.longValue() == rep_ob_id) && (v.longValue() == sch_id)) {
				System.out.println("true");
				return true;
			}
		}
		System.out.println("false");
		return false;
	}

	/**
	 * Applies the same status, comments and grade to every listed OB inside one transaction, then
	 * fires a single "ALL" event covering the whole array.
	 */
	public static void updateOBs(long[] obIds, String status, String comments,
			String grade) throws ObjectIOException {
		Connection connection = null;
		Statement statement = null;

		try {
			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());
			// With auto-commit off, a failure on any OB rolls back the updates already made to the
			// others.
			connection.setAutoCommit(false);
			statement = connection.createStatement();
			for (int i = 0; i < obIds.length; i++) {
				updateOB(obIds[i], status, comments, grade, statement);
			}
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			// The rollback runs before the exception is wrapped, so callers see no partial update
			// when the call fails.
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new ObjectIOException(e);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					try {
						connection.setAutoCommit(true);
					} catch (SQLException e) {
					}
					ConnectionPool.getPool().releaseConnection(connection);
				}
			}
			// The event is sent from the finally block, after the connection is released, so it
			// fires on failure as well as on success.
			fireObPropertyChange(new OBEvent("QueueManager", obIds, "ALL",
					status));
		}
	}

	/**
	 * The clauses for comments and grade each end with a comma. Status, when present, is placed
	 * last with no trailing comma; without it the last comma is dropped.
	 */
	private static void updateOB(long obId, String status, String comments,
			String grade, Statement statement) throws SQLException {
		StringBuffer query1 = new StringBuffer();

		query1 = new StringBuffer();
		query1.append("UPDATE ").append(obrepDbName_).append(
				"..obs_blocks SET");
		if (comments != null)
			query1.append(" obsComments = ").append(
					DbbSqlUtils.sqlEscapedString(comments)).append(" ,");
		if (grade != null)
			query1.append(" obs_grade = ").append(
					DbbSqlUtils.sqlEscapedString(grade)).append(" ,");
		if (status != null)
			query1.append(" status = ").append(
					DbbSqlUtils.sqlEscapedString(status)).append(" ");
		// With comments "x" and no grade or status the clause ends "obsComments = 'x' ,"; the
		// trailing comma becomes a space, leaving "... 'x'  WHERE ob_id = N".
		if (query1.charAt(query1.length() - 1) == ',')
			query1.setCharAt(query1.length() - 1, ' ');
		query1.append("WHERE ob_id = ").append(
				Config.getCfg().uniqueToTableId(obId));
		System.out.println(query1.toString());

		statement.executeUpdate(query1.toString());
	}

	/**
	 * Any SQLException from the first creation is taken to mean the tables already exist; in that
	 * case the schedule-items table is not attempted, and that method swallows its own errors, so
	 * only the first table can trigger the message.
	 */
	public static void createTmpTables() {
		try {
			/**
			 * Should better check if temporary table is already in the DB
			 */
			System.out.println("Creating... tables "
					+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);
			createExecSequenceTmpTable();
			createScheduleItemsTmpTable();
			System.out.println("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
					+ " " + exec_tmp + "created");
		} catch (SQLException e) {
			System.out.println("....tables "
					+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp
					+ " already defined into the DB");
		}
	}

	/**
	 * Lets an SQLException reach the caller; the connection is acquired before the try block, so a
	 * failed acquire leaves nothing to release.
	 */
	public static void createExecSequenceTmpTable() throws SQLException {
		StringBuffer query = new StringBuffer().append("create table ").append(
				exec_tmp).append(" ( ").append("sch_id      int not null, ")
				.append("ob_id       int not null, ").append(
						"sequence    int not null )");

		Config cfg = Config.getCfg();
		Connection connection = ConnectionPool.getPool().acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
				cfg.getDbPassword());
		Statement statement = null;
		try {
			statement = connection.createStatement();

			System.out.println(query.toString());

			statement.executeUpdate(query.toString());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} finally {
				// The inner finally returns the connection even when closing the statement fails.
				ConnectionPool.getPool().releaseConnection(connection);
			}
		}
	}

	/**
	 * Creates the schedule-items temporary table with start and end time columns as well, and
	 * ignores every SQLException, so an existing table and a real failure look the same to
	 * callers.
	 */
	public static void createScheduleItemsTmpTable() {
		Connection connection = null;

		try {
			StringBuffer query = new StringBuffer().append("create table ")
					.append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
							" ( ").append(" sch_id      int not null, ").append(
							" ob_id       int not null, ").append(
							" sequence    int not null, ").append(
							" start_time  int not null, ").append(
							" end_time    int not null )");

			Config cfg = Config.getCfg();
			connection = ConnectionPool.getPool().acquireConnection(
					cfg.getUrl(ObservationBlock.getSuffix()),
					cfg.getDbUserName(), cfg.getDbPassword());

			Statement statement = connection.createStatement();
			try {
				statement.executeUpdate(query.toString());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
		} finally {
			// Only a connection that was actually acquired is released; a failed acquire leaves it
			// null.
			if (connection != null)
				ConnectionPool.getPool().releaseConnection(connection);
		}
	}

}
