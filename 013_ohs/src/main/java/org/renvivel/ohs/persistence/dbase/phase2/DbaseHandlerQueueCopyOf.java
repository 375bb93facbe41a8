/*
 * Maps a Queue to one schedule-table row plus item rows through SQL text run on a single
 * caller-supplied JDBC Statement. read fills a new Queue from the row and its items, write inserts
 * both, and update only deletes and rewrites the item rows, leaving the schedule row as it is.
 * read, write and update all finish by refreshing the queue's entries in the temporary
 * schedule-items table through TmpDBIO, keyed by the unique id. delete removes items through
 * QueueItemDBIO and then the schedule row.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Storage System Dbase IO handler. See StorageManager
 */
public class DbaseHandlerQueueCopyOf extends DbaseIOHandler {

	private static Logger stdlog_ = Logger.getLogger(DbaseHandlerQueueCopyOf.class);

	private static String obrepDbName;

	/**
	 * Stores the name in a static field shared by every instance of this handler.
	 */
	public static void setObrepDbName(String dbName) {
		obrepDbName = dbName;
	}
	
	/**
	 * Public and not final, so any code may change the temporary table name used by read, write
	 * and update.
	 */
	public static String TMP_SCHEDULE_ITEMS = "#tmp_schedule_items";
	
	public Class getManagedClass() {
		return Queue.class;
	}

	/**
	 * Read from the Queue
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt, long id) throws
			ObjectNotFoundException,
			ObjectIOException,
			IOException, SQLException {

		ResultSet rs = null;
		// The double cast assumes the inherited newInstance builds a Queue; any other type throws
		// ClassCastException.
		Queue aQueue = (Queue) (Object) this.newInstance();

		StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(
				aQueue);

		String sql = "SELECT * FROM " + Phase2SelectStmt.scheduleTable.get()+ " WHERE "
				+ Phase2SelectStmt.scheduleTable.get() + ".sch_id = " + id;
		stdlog_.debug("sql = "+sql);

		rs = stmt.executeQuery(sql);
		// An id with no matching row throws before any item or temporary data is read.
		if (!rs.next()) {
			throw new ObjectNotFoundException(
					"Object not found in database");
		}

		// Only the unique id is set here, mapped by Config from the raw sch_id together with
		// Queue.class.
		aQueue.setId(Config.getCfg().tableToUniqueId(rs
				.getLong("sch_id"), Queue.class));
		aQueue.setOwnerId(rs.getInt("user_id"));
		aQueue.setName(rs.getString("item_name"));
		// A NULL description stays null; any other value is trimmed.
		String description = rs.getString("item_description");
		aQueue.setDescription(description == null ? null : description.trim());
		aQueue.setStartTime(rs.getInt("item_start"));
		aQueue.setDuration(rs.getInt("item_duration"));
		aQueue.setTelescope(rs.getString("tel_code"));

		// Every column is read before this close, since the same Statement runs the item query
		// next.
		rs.close();

		List<QueueItem> queueItems = QueueItemDBIOCopyOf.read(stmt, id);
		aQueue.setQueueList(queueItems);
		aQueue.setSize(queueItems.size());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);

		return (obj);
	}

	/**
	 * Write Queue to database
	 */
	public void write(Statement stmt, long id,
			StorageManager.UnpackedStorableObject obj) throws SQLException {

		Queue aQueue = (Queue) obj.getObject();

		// Values follow the column order of the INSERT, e.g. id 42 and owner 7 give "42,7"
		// followed by the escaped strings and bare numbers.
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		sb.append(",");
		sb.append(aQueue.getOwnerId());
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getName()));
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getDescription()));
		sb.append(",");
		sb.append(aQueue.getStartTime());
		sb.append(",");
		sb.append(aQueue.getDuration());
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getTelescope()));

		// now that we have all fields ready, do the query..
		String sqlText = "INSERT INTO "
				+ Phase2SelectStmt.scheduleTable.get() + " ( "
				+ Phase2SelectStmt.scheduleTable.get() + ".sch_id, "
				+ Phase2SelectStmt.scheduleTable.get() + ".user_id, "
				+ Phase2SelectStmt.scheduleTable.get() + ".item_name, "
				+ Phase2SelectStmt.scheduleTable.get() + ".item_description, "
				+ Phase2SelectStmt.scheduleTable.get() + ".item_start, "
				+ Phase2SelectStmt.scheduleTable.get() + ".item_duration, "
				+ Phase2SelectStmt.scheduleTable.get() + ".tel_code)"
				+ " VALUES (" + sb + ")";

		stdlog_.info("sql = "+sqlText);

		stmt.executeUpdate(sqlText);
        
		// Items are written after the schedule row, under the same id argument.
		QueueItemDBIOCopyOf.write(stmt, id, aQueue.getQueueList());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);

		return;
	}

	/**
	 * Update the Queue items in the database
	 */
	public void update(Statement stmt, long id,
			StorageManager.UnpackedStorableObject obj) throws SQLException {

		// Item rows for this id are deleted before the list is written again, so the stored items
		// become exactly the queue's current list.
		QueueItemDBIO.delete(stmt, id, Phase2SelectStmt.scheduleItemsTable.get());

		Queue aQueue = (Queue) obj.getObject();

		QueueItemDBIOCopyOf.write(stmt, id, aQueue.getQueueList());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		// The refresh uses the queue's unique id, running the delete before the copy on the same
		// Statement.
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);
        
		return;
	}

	/**
	 * Delete any information from the Queue
	 */
	public void delete(Statement stmt, long id)
			throws SQLException {
	 
		// Item rows are removed before the schedule row with the same id.
		QueueItemDBIO.delete(stmt, id, Phase2SelectStmt.scheduleItemsTable.get());

		String sqlString2 = "DELETE FROM "+ Phase2SelectStmt.scheduleTable.get()
				+ " WHERE " + Phase2SelectStmt.scheduleTable.get()
				+ ".sch_id = " + id;
		stdlog_.info("sql = "+sqlString2);
		stmt.executeUpdate(sqlString2);
	
		return;
	}

}
