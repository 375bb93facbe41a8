package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Reads and writes the items of a queue in the schedule item tables.
 */
public class QueueItemDBIO {	
	
	private static Category stdlog_ = Category.getInstance(QueueItemDBIO.queueItemDBIOClass == null ? (QueueItemDBIO.queueItemDBIOClass = classForName("org.renvivel.ohs.dbase.phase2.QueueItemDBIO")) : QueueItemDBIO.queueItemDBIOClass);
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	
	/**
	 *  Reads the items of the given queue, ordered by sequence.
	 *
	 * @param  stm               the statement to use
	 * @param  queueId           the queue id
	 * @return                   The queueItems value
	 * @exception  ObjectIOException
	 */
	public static QueueItem[] read(Statement stm, long queueId) throws ObjectIOException, IOException, SQLException, ObjectNotFoundException {
		Vector schlist = new Vector();
		ResultSet rs = null;
		
			// queueId is compared to sch_id directly, with no uniqueToTableId conversion, so
			// callers pass the table id.
			String query = "SELECT * FROM "+obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS+ " WHERE "+obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS+ " .sch_id = "+queueId+" order by "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS + ".sequence";
			stdlog_.info(query);
			rs = stm.executeQuery(query);
			while (rs.next()) {
				// ob_id is read as an int and widened to long. It stays a table id.
				long obId = rs.getInt("ob_id");				
				int sequence = rs.getInt("sequence");
				int startTime = rs.getInt("start_time");
				int endTime = rs.getInt("end_time");
				QueueItem qi = new QueueItem();
				qi.setSequence(sequence);
				qi.setStartTime(startTime);
				qi.setEndTime(endTime);
				qi.setObId(obId); 
				schlist.addElement(qi);
			}
			rs.close();
		
		QueueItem[] schItems = new QueueItem[schlist.size()];
		schlist.copyInto(schItems);
		return schItems;
	}
	
	
	/**
	 * Write list of QueueItems to database for given queueId
	 * 
	 * @param stm
	 * @param queueId
	 * @param qItems
	 * @exception SQLException
	 */
	public static void write(Statement stm, long queueId, QueueItem[] qItems) throws SQLException {
		// Each item gets its own INSERT, in array order. An exception stops the loop at that item.
		StringBuffer strBuf = new StringBuffer();

		Config.getCfg();
		// A null array writes nothing, and so does an empty one.
		if (qItems == null) {
			return;
		}
		for (int ii = 0; ii < qItems.length; ++ii) {
			// The buffer is reused, so it is cleared for each item to keep values from the
			// previous row out.
			strBuf.setLength(0);
			QueueItem qItem = qItems[ii];
			strBuf.append(queueId);
			strBuf.append(",");
			strBuf.append(qItem.getObId());
			strBuf.append(","); 
			// the position in the list is stored as the sequence
			strBuf.append(ii);
			strBuf.append(","); 
			strBuf.append(qItem.getStartTime());	
			strBuf.append(","); 
			// getSequence() of the item is not used. Only the array position ii ends up in the
			// sequence column.
			strBuf.append(qItem.getEndTime());	                                                                             
			
			String query ="";
			query =  "INSERT INTO "
				+ obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS+" ( "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS + ".sch_id, "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS+ ".ob_id, "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS + ".sequence, "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS + ".start_time, "+
				obrepDbName_+".."+
				DbaseHandlerQueue.SCHEDULE_ITEMS + ".end_time)"+
				
				" VALUES (" + strBuf + ")";

			stdlog_.info(query);			
			stm.executeUpdate(query);
		}
	}
	
	
	/**
	 * Update list of QueueItems given by queueId. 
	 * This deletes all items for this queue Id and
	 * rewrites the list.
	 * 
	 * @param stm
	 * @param queueId
	 * @param qItems
	 * @exception SQLException
	 */
	public static void update(Statement stm, long queueId, QueueItem[] qItems) throws SQLException {
		// delete all schedule_items where sch_id = queueId 
		delete(stm, queueId, obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS);
		// write again the entire list 
		write(stm, queueId, qItems);
	}
	
	
	
	/**
	 * Delete all from db table where sch_id=queueId
	 * 
	 * @param stm
	 * @param queueId
	 * @param tableName
	 */
	public static void delete(Statement stm, long queueId, String tableName) throws SQLException {
		// tableName is used unqualified, unlike the other queries, so it resolves in the
		// connection's current database.
		String query = "DELETE FROM "+tableName+ " WHERE "+tableName+ ".sch_id = "+queueId;
		stdlog_.info(query);
		stm.executeUpdate(query);
	}
	
	/**
	 * This opens its own pooled connection instead of taking a statement. It converts the queue id
	 * and every OB id from unique ids to table ids. Rows are removed from TMP_SCHEDULE_ITEMS, not
	 * from schedule_items.
	 */
	public static void removeQueueItems(long queueId, long[] qItems) throws SQLException {
		Config cfg = Config.getCfg();
		Connection conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
													cfg.getDbUserName(), cfg.getDbPassword());
		Statement stmt = null;
		try {
		stmt = conn.createStatement();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i< qItems.length; i++) {
			sb.append(cfg.uniqueToTableId(qItems[i]));
			// A comma goes between ids but not after the last one: table ids 12 and 15 give
			// "12,15".
			if (i<qItems.length-1) sb.append(",");
		}
		
		String query = "DELETE from "+obrepDbName_+".."+
							DbaseHandlerQueue.TMP_SCHEDULE_ITEMS+ " WHERE "+ obrepDbName_+".."+
							DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + ".ob_id IN ( " + sb.toString() + " ) " +
							" AND "+ obrepDbName_+".."+
							DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + ".sch_id = "+ 
							cfg.uniqueToTableId(queueId);
		stdlog_.info(query);
		stmt.executeUpdate(query);
		} finally {
			if (stmt != null) stmt.close();
			ConnectionPool.getPool().releaseConnection(conn);
		}
	  }
	  
	  
	  /**
	   * A missing class becomes an unchecked NoClassDefFoundError, so it can be used in the
	   * logger's static initializer.
	   */
	  static Class classForName(String className) {
		try {
		  return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
		  throw new NoClassDefFoundError(e.getMessage());
		}
	  }
	  
	  static Class queueItemDBIOClass;
	  private final static String rcsid = "$Id: QueueItemDBIO.java,v 1.10 2002/05/28 14:37:57 msmith Exp $";
	  
}
