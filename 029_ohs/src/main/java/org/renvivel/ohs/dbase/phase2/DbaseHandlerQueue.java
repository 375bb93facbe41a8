/*
 * Stores a queue as a row of the schedules table plus its items in schedule_items, both in the
 * observation repository database. Reading loads the row and then the items through QueueItemDBIO.
 * It then refreshes this queue's rows in the temporary table #tmp_schedule_items from
 * schedule_items. Writing inserts the row and then the items. Delete removes the items before the
 * row, and update is a delete followed by a write under the same id.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class DbaseHandlerQueue extends DbaseIOHandler {
	private static Category stdlog_ = Category.getInstance(DbaseHandlerQueue.class);
	private static final String rcsid="$Id: DbaseHandlerQueue.java,v 1.32 2003/07/03 08:49:48 jdoe Exp $";

	/** name of the observation repository database  */
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	/**
	 * Table names used to build the queries. The # prefix is the Sybase and SQL Server naming for
	 * a session-local temporary table.
	 */
	public static String TMP_SCHEDULE_ITEMS="#tmp_schedule_items";
	public static String SCHEDULE_ITEMS="schedule_items";
	public static String SCHEDULES="schedules";

	
	public Class getManagedClass() {
		return Queue.class;
	}

	public StorageManager.UnpackedStorableObject read(Statement stmt,long id) throws ObjectNotFoundException,ObjectIOException, IOException,SQLException{
		Queue p = (Queue)newInstance();
		StorageManager.UnpackedStorableObject retValue = new StorageManager.UnpackedStorableObject(p);

		ResultSet rs = null;
		// No user_id condition is added, so this read does not depend on userId_.
		String sql = new StringBuffer().append("SELECT * FROM ").append(obrepDbName_).append("..").append(SCHEDULES).append(" WHERE ").append(obrepDbName_).append("..").append(SCHEDULES).append(".sch_id = ").append(id).toString();
		stdlog_.info("sql = "+sql);
		rs = stmt.executeQuery(sql);

		if (!rs.next())	throw new ObjectNotFoundException("Object not found in database");

		p.setId(Config.getCfg().tableToUniqueId(rs.getLong("sch_id"), Queue.class));
		p.setOwnerId(rs.getInt("user_id"));
		p.setName(rs.getString("item_name"));
		String description = rs.getString("item_description");
		// A null description stays null; only non-null text is trimmed.
		p.setDescription(description == null ? null : description.trim());
		p.setStartTime(rs.getInt("item_start"));
		p.setDuration(rs.getInt("item_duration"));
		p.setTelescope(rs.getString("tel_code"));
		rs.close();


		QueueItem[] qi=QueueItemDBIO.read(stmt,id);
		p.setQueueList(qi);
		// Size is taken from the item array's length, so QueueItemDBIO.read must return an array
		// (empty for a queue with no items) rather than null.
		p.setSize(qi.length);
		// This queue's rows in the temporary table are cleared before being refilled from
		// schedule_items, so a second read of the same queue does not add a second copy.
		TmpDBIO.deleteQueueReferenceData(p.getId(),TMP_SCHEDULE_ITEMS,stmt);
		TmpDBIO.copyQueueReferenceData(p.getId(),new StringBuffer().append(obrepDbName_).append("..").append(SCHEDULE_ITEMS).toString(),TMP_SCHEDULE_ITEMS,stmt);

		return retValue ;
	}


	public void write(Statement stmt,long id,StorageManager.UnpackedStorableObject p) throws SQLException{
		Queue q = (Queue)p.getObject();
		StringBuffer sqlTextBuf = new StringBuffer();

		sqlTextBuf.append(id).append(",");
		sqlTextBuf.append(q.getOwnerId()).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(q.getName())).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(q.getDescription())).append(",");
		sqlTextBuf.append(q.getStartTime()).append(",");
		sqlTextBuf.append(q.getDuration()).append(",");
		sqlTextBuf.append(SqlUtils.sqlEscapedString(q.getTelescope()));
		
		
		// Each column is qualified as db..schedules.column and listed in the order the values were
		// built above: id, owner, name, description, start, duration, telescope.
		String sqlText=new StringBuffer().append("INSERT INTO ").append(obrepDbName_).append("..").append(SCHEDULES).append(" ( ").append(obrepDbName_).append("..").append(SCHEDULES).append(".sch_id, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".user_id, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".item_name, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".item_description, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".item_start, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".item_duration, ").append(obrepDbName_).append("..").append(SCHEDULES).append(".tel_code)").append(" VALUES (").append(sqlTextBuf).append(")").toString();
		stdlog_.debug(new StringBuffer().append("sql = ").append(sqlText).toString());
		stmt.executeUpdate(sqlText);

		// Items are inserted after the schedule row, under the same id.
		QueueItemDBIO.write(stmt,id,q.getQueueList());
	}

	public void update(Statement stmt,long id,StorageManager.UnpackedStorableObject p) throws SQLException{
		// Update rewrites the whole queue: items and row are deleted, then the row and items are
		// inserted again.
		delete(stmt,id);
		write(stmt,id,p);
	}


	public void delete(Statement stmt,final long id) throws SQLException {
		// Items are removed before the schedule row they belong to, the reverse of write's order.
		QueueItemDBIO.delete(stmt,id,new StringBuffer().append(obrepDbName_).append("..").append(SCHEDULE_ITEMS).toString());
		String sql = new StringBuffer().append("DELETE FROM ").append(obrepDbName_).append("..").append(SCHEDULES).append(" WHERE ").append(obrepDbName_).append("..").append(SCHEDULES).append(".sch_id = ").append(id).toString();
		stdlog_.info(new StringBuffer().append("sql = ").append(sql).toString());
		stmt.executeUpdate(sql);

	}
}
