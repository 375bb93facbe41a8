/*
 * Reads and writes the schedule items of a queue, and its online execution sequence, by building
 * SQL text and running it through JDBC statements. The read methods join the item table with the
 * observation-block table on ob_id and map each row to a QueueItem in sequence order. The write
 * methods insert a list and number each item by its position in the list. update replaces a
 * queue's items by deleting them and then writing the new list. All methods except
 * removeQueueItems run on a Statement the caller supplies.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class QueueItemDBIOCopyOf
{

	static private Logger stdlog_ = Logger.getLogger(QueueItemDBIOCopyOf.class);

	/**
	 * Database name that removeQueueItems puts in front of the temporary schedule-items table; it
	 * stays null until setObrepDbName is called, so that call must come first.
	 */
	private static String obrepDbName;

	public static void setObrepDbName(String dbName)
	{
		obrepDbName = dbName;
	}

	/**
	 * Reads the schedule items of a queue, ordered by sequence.
	 * 
	 * @param stmt
	 *            statement used for the query
	 * @param queueId
	 *            id of the queue
	 * @return the queue items
	 */
	static public List<QueueItem> read(Statement stmt, long queueId)
			throws ObjectIOException, IOException, SQLException,
			ObjectNotFoundException
	{

		ResultSet rs = null;
		String sqlText = null;

		List<QueueItem> v = new ArrayList<QueueItem>();
		// read schedule.schedule_items out of db

		Integer ob_id;
		int sequence;
		int startTime;
		int endTime;
		// The join keeps only items whose ob_id exists in the blocks table, and rows come back
		// ordered by sequence, so the list order follows the stored sequence.
		sqlText = "SELECT " + Phase2SelectStmt.scheduleItemsTable.get()
				+ ".*," + Phase2SelectStmt.obsBlocksTable.get() + ".type FROM "
				+ Phase2SelectStmt.scheduleItemsTable.get() + ","
				+ Phase2SelectStmt.obsBlocksTable.get() + " WHERE "
				+ Phase2SelectStmt.scheduleItemsTable.get() + " .sch_id = "
				+ queueId + " AND "
				+ Phase2SelectStmt.scheduleItemsTable.get() + " .ob_id = "
				+ Phase2SelectStmt.obsBlocksTable.get() + ".ob_id"
				+ " order by "
				+ Phase2SelectStmt.scheduleItemsTable.get() + ".sequence";
		stdlog_.debug(sqlText);
		rs = stmt.executeQuery(sqlText);
		while (rs.next())
		{
			// process columns
			ob_id = rs.getInt("ob_id");
			// getInt gives 0 for a SQL NULL, so a missing ob id, sequence, start or end time is
			// read as 0 rather than raising an error.
			sequence = rs.getInt("sequence");
			startTime = rs.getInt("start_time");
			endTime = rs.getInt("end_time");
			QueueItem item = new QueueItem();

			item.setSequence(sequence);
			item.setStartTime(startTime);
			item.setEndTime(endTime);
			item.setObId(ob_id);
			v.add(item);
		}
		rs.close();
		return v;
	}

	/**
	 * Write
	 * 
	 */
	static public void write(Statement stmt, long schId, List<QueueItem> list)
			throws SQLException
	{

		// A null or empty list writes nothing and sends no statement.
		if ((list != null) && (list.size() > 0))
		{
			StringBuilder sqlText = new StringBuilder();
			String stmtString;
			int j = 0;
			for (int i = 0; i < list.size(); i++)
			{
				QueueItem crrItem = list.get(i);
				sqlText.append(" INSERT INTO ");
				sqlText.append(Phase2SelectStmt.scheduleItemsTable.get());
				sqlText.append(" ( ");
				sqlText.append("sch_id, ");
				sqlText.append("ob_id, ");
				sqlText.append("sequence, ");
				sqlText.append("rank, ");
				sqlText.append("start_time, ");
				sqlText.append("end_time)\n");
				sqlText.append(" VALUES (");
				sqlText.append(schId + ",");
				sqlText.append(crrItem.getObId() + ",");
				// The stored sequence is the list index, not the item's own sequence value: a list
				// of three items is stored with 0, 1 and 2.
				sqlText.append(i + ",");
				// Rank is the only text column, so it is quoted and passed through
				// TextUtils.quoteSqlString; the other values are numbers appended as they are.
				sqlText.append("'" + TextUtils.quoteSqlString(crrItem.getRank()) + "',");
				sqlText.append(crrItem.getStartTime() + ",");
				sqlText.append(crrItem.getEndTime() + ")\n");
				j++;
				// send the inserts in batches of 100
				if (j >= 100)
				{
					// Up to 100 INSERT statements are joined into one text and sent with a single
					// executeUpdate; with 250 items this runs after items 100 and 200, and the
					// block below sends the last 50.
					stmtString = sqlText.toString();
					// Clearing the builder after each send keeps a batch from being sent twice.
					sqlText.setLength(0);
					stdlog_.info(stmtString);
					j = 0;

					stdlog_.info("*****************\nrun update\n ***************");
					stmt.executeUpdate(stmtString);
				}
			}

			// Sends the last partial batch; when the count is an exact multiple of 100 the builder
			// is already empty and nothing more is sent.
			if (sqlText.length() > 0)
			{
				stmtString = sqlText.toString();
				stdlog_.info(stmtString);
				stmt.executeUpdate(stmtString);
				stdlog_.info("*****************\nrun update\n ***************");

			}
		}

	}

	/**
	 * Update
	 * 
	 */
	static public void update(Statement stmt, long queueId,
			List<QueueItem> items) throws SQLException
	{

		// Removes every row of the queue first, so items missing from the new list disappear and
		// the sequence numbers start again from 0.
		delete(stmt, queueId, "schedule_items");
		// update all items
		write(stmt, queueId, items);

	}

	/**
	 * The table name is used as given, with no database prefix added.
	 */
	public static void delete(Statement stmt, long queueId, String table)
			throws SQLException
	{
		String sqlText;
		sqlText = "DELETE FROM " + table + " WHERE " + table + ".sch_id" + " = "
				+ queueId;
		stdlog_.info(sqlText);
		stmt.executeUpdate(sqlText);
	}

	public static void removeQueueItems(long queueId, Integer[] obIds)
			throws SQLException
	{
		String sqlText;
		Config cfg = Config.getCfg();
		// Borrows its own pooled connection for the ObservationBlock database; the finally block
		// closes the statement and returns the connection even when the delete fails.
		Connection con =
				ConnectionPool.getPool().acquireConnection(
						cfg.getUrl(ObservationBlock.getSuffix()),
						cfg.getDbUserName(), cfg.getDbPassword());
		Statement stmt = null;
		try
		{
		stmt = con.createStatement();
		StringBuffer sb = new StringBuffer();
		// Joins the ids with commas, so {4, 7, 9} becomes 4,7,9 inside the IN list.
		for (int i = 0; i < obIds.length; i++)
		{
			sb.append(obIds[i]);
			if (i < obIds.length - 1)
				sb.append(",");

		}
		// Deletes only rows that match one of the ids and also belong to the queue; the queue id
		// is first converted with cfg.uniqueToTableId, whereas delete uses the raw id.
		sqlText =
				"DELETE from " + obrepDbName + ".."
						+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " WHERE "
						+ obrepDbName + ".." + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + ".ob_id IN ( "
						+ sb.toString() + " ) " + " AND " + obrepDbName + ".."
						+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + ".sch_id" + " = "
						+ cfg.uniqueToTableId(queueId);
		stdlog_.info(sqlText);
		stmt.executeUpdate(sqlText);
		}
		finally
		{
			if (stmt != null)
				stmt.close();
			ConnectionPool.getPool().releaseConnection(con);
		}
	}

	/**
	 * Reads the online execution sequence of a queue, ordered by sequence.
	 * 
	 * @param stmt
	 *            statement used for the query
	 * @param queueId
	 *            id of the queue
	 * @return the queue items
	 */
	static public List<QueueItem> readExecSeq(Statement stmt, long queueId)
			throws ObjectIOException, IOException, SQLException,
			ObjectNotFoundException
	{

		ResultSet rs = null;
		String sqlText = null;

		List<QueueItem> v = new ArrayList<QueueItem>();

		Integer ob_id;
		int sequence;

		// Uses the same join as read but on the online execution-sequence table, and takes only
		// ob_id and sequence from each row.
		sqlText = "SELECT "
				+ Phase2SelectStmt.onlineExecSeqTable.get() + ".*,"
				+ Phase2SelectStmt.obsBlocksTable.get() + ".type \n FROM "
				+ Phase2SelectStmt.onlineExecSeqTable.get() + ","
				+ Phase2SelectStmt.obsBlocksTable.get() + "\n WHERE "
				+ Phase2SelectStmt.onlineExecSeqTable.get() + ".sch_id = "
				+ queueId + " \nAND "
				+ Phase2SelectStmt.obsBlocksTable.get() + ".ob_id"
				+ "=" + Phase2SelectStmt.onlineExecSeqTable.get() + ".ob_id" + "\n order by "
				+ Phase2SelectStmt.onlineExecSeqTable.get() + ".sequence";
		stdlog_.info(sqlText);
		rs = stmt.executeQuery(sqlText);
		while (rs.next())
		{
			// process columns
			ob_id = rs.getInt("ob_id");
			sequence = rs.getInt("sequence");
			QueueItem item = new QueueItem();

			item.setSequence(sequence);

			item.setObId(ob_id);

			v.add(item);
		}
		rs.close();
		return v;
	}

	/**
	 * Write
	 * 
	 */
	static public void writeExecSeq(Statement stmt, long schId, List<QueueItem> list)
			throws SQLException
	{
		StringBuffer sb = new StringBuffer();

		// A null list returns at once, and an empty list skips the loop, so no statement is sent.
		if (list == null)
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			sb.setLength(0);
			QueueItem crrItem = list.get(i);
			sb.append(schId);
			sb.append(",");
			sb.append(crrItem.getObId());
			sb.append(",");
			sb.append(i);
			StringBuffer sqlText = new StringBuffer();
			sqlText.append("INSERT INTO ");
			sqlText.append(Phase2SelectStmt.onlineExecSeqTable.get());
			sqlText.append(" ( ");
			sqlText.append(Phase2SelectStmt.onlineExecSeqTable.get());
			sqlText.append(".sch_id, ");
			sqlText.append(Phase2SelectStmt.onlineExecSeqTable.get());
			sqlText.append(".ob_id, ");
			sqlText.append(Phase2SelectStmt.onlineExecSeqTable.get());
			sqlText.append(".sequence)");
			sqlText.append(" VALUES (");
			sqlText.append(sb);
			sqlText.append(")");
			stdlog_.info(sqlText.toString());
			// Each item is inserted with its own executeUpdate, with the list index as its
			// sequence, unlike write, which sends up to 100 inserts per call.
			stmt.executeUpdate(sqlText.toString());
		}
	}
}
