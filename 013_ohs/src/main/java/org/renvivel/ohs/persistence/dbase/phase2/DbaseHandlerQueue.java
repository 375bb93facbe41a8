/*
 * Loads, inserts, updates and deletes a Queue as one row of the schedule table plus its item rows,
 * using SQL text built by string concatenation and run on one caller-supplied JDBC Statement.
 * read, write and update each end by refreshing this queue's entries in the temporary
 * schedule-items table through TmpDBIO. delete removes the item rows and then the schedule row.
 * Item rows go through QueueItemDBIOCopyOf under the same id as the schedule row, and table names
 * are fetched from Phase2SelectStmt on every call.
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
public class DbaseHandlerQueue extends DbaseIOHandler {
	private static Logger stdlog_ = Logger.getLogger(DbaseHandlerQueue.class);

	private static String obrepDbName;

	/**
	 * Stores the name in a static field, so one value is shared by every instance of this handler.
	 */
	public static void setObrepDbName(String dbName) {
		obrepDbName = dbName;
	}
	
	/**
	 * These names are public and not final, so any code may reassign them; of the four, read,
	 * write and update use only TMP_SCHEDULE_ITEMS.
	 */
	public static String TMP_SCHEDULE_ITEMS = "#tmp_schedule_items";
	public static String TMP_EXEC_SEQ = "#tmp_exec_sequences";
	public static String SCHEDULE_ITEMS = "schedule_items";
	public static String SCHEDULES = "schedules";
	
	public Class getManagedClass() {
		return Queue.class;
	}

	/**
	 * Read from the Queue
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt,
			long id) throws 
			ObjectNotFoundException,
			ObjectIOException,
			IOException, SQLException {

		ResultSet rs = null;
		// The double cast assumes the inherited newInstance builds a Queue; any other type throws
		// ClassCastException here.
		Queue aQueue = (Queue) (Object) this.newInstance();

		StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(
				aQueue);

		// The long id is appended unquoted, e.g. id 42 ends the query with "sch_id = 42".
		String sql = "SELECT * FROM " + Phase2SelectStmt.scheduleTable.get()+ " WHERE "
				+ Phase2SelectStmt.scheduleTable.get() + ".sch_id = " + id;
		stdlog_.debug("sql = "+sql);

		rs = stmt.executeQuery(sql);
		// Only the first row is used; an id with no row stops the read before any item or
		// temporary data is touched.
		if (!rs.next()) {
			throw new ObjectNotFoundException(
					"Queue not found in database");
		}

		// The raw sch_id is kept as the database id, while Config maps it with Queue.class to the
		// unique id that keys the temporary-table refresh.
		aQueue.setDbaseId(rs.getLong("sch_id"));
		aQueue.setId(Config.getCfg().tableToUniqueId(rs
				.getLong("sch_id"), Queue.class));
	
		aQueue.setOwnerId(rs.getInt("user_id"));
		aQueue.setName(rs.getString("item_name"));
		// A NULL item_description is passed through as null; otherwise it is trimmed.
		String description = rs.getString("item_description");
		aQueue.setDescription(description == null ? null : description.trim());
		aQueue.setStartTime(rs.getInt("item_start"));
		aQueue.setDuration(rs.getInt("item_duration"));
		aQueue.setTelescope(rs.getString("tel_code"));

	

		// All columns are read before this close because the same Statement runs the item query
		// next, and JDBC closes a statement's open result set when it executes again.
		rs.close();

		List<QueueItem> queueItems = QueueItemDBIOCopyOf.read(stmt, id);
		aQueue.setQueueList(queueItems);
		aQueue.setSize(queueItems.size());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		// The delete runs before the copy for the same unique id and temporary table, on the same
		// Statement.
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);
		
		return (obj);
	}

	/**
	 * Write Queue to database
	 */
	public void write(Statement stmt, long id,
			StorageManager.UnpackedStorableObject obj)
			throws SQLException {

		Queue aQueue = (Queue) obj.getObject();

		// Values follow the column order of the INSERT, e.g. id 42 and owner 7 start the list as
		// "42,7", then the escaped name and description; numbers go in bare and strings through
		// SqlUtils.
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

		QueueItemDBIOCopyOf.write(stmt, id, aQueue.getQueueList());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);
		return;
	}

	/**
	 * Update the Queue in the database
	 */
	public void update(Statement stmt, long id,
			StorageManager.UnpackedStorableObject obj)
			throws SQLException {

	    
	    
		Queue aQueue = (Queue) obj.getObject();

		// The WHERE clause uses the queue's stored database id while the item calls below use the
		// id argument, so both must name the same row.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append(Phase2SelectStmt.scheduleTable.get());
		sb.append(" set user_id=");
		sb.append(aQueue.getOwnerId());
		sb.append(", ");
		sb.append("\nitem_name=");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getName()));
		sb.append(", ");
		sb.append("\nitem_description=");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getDescription()));
		sb.append(", ");
		sb.append("\nitem_start=");
		sb.append(aQueue.getStartTime());
		sb.append(",");
		sb.append("\n item_duration=");
		sb.append(aQueue.getDuration());
		sb.append(",");
		sb.append("\n tel_code=");
		sb.append(SqlUtils.sqlEscapedString(aQueue.getTelescope()));
		sb.append("\n");
		
		sb.append(" WHERE ");
		sb.append(" sch_id =");
		sb.append(aQueue.getDbaseId());

		stdlog_.info(sb);
		stmt.executeUpdate(sb.toString());

		// Items are deleted before the current list is written, so the stored items are replaced
		// by that list rather than added to it.
		QueueItemDBIOCopyOf.delete(stmt, id, Phase2SelectStmt.scheduleItemsTable.get());
		QueueItemDBIOCopyOf.write(stmt, id, aQueue.getQueueList());
		// copy data into temporary tables used for SQL lookups into these
		// tables.
		TmpDBIO.deleteQueueReferenceData(aQueue.getId(), this.TMP_SCHEDULE_ITEMS, stmt);
		TmpDBIO.copyQueueReferenceData(aQueue.getId(), Phase2SelectStmt.scheduleItemsTable.get(), 
				this.TMP_SCHEDULE_ITEMS, stmt);

		return;
	}

	/**
	 * Delete any information from the Queue
	 */
	public void delete(Statement stmt, long id) throws SQLException {
		// Item rows for this id are removed before the schedule row itself.
		QueueItemDBIOCopyOf.delete(stmt, id, Phase2SelectStmt.scheduleItemsTable.get());

		String sqlString2 = "DELETE FROM "+ Phase2SelectStmt.scheduleTable.get()
				+ " WHERE " + Phase2SelectStmt.scheduleTable.get()
				+ ".sch_id = " + id;
		stdlog_.info("sql = "+sqlString2);
		stmt.executeUpdate(sqlString2);
	
		return;
	}

}
