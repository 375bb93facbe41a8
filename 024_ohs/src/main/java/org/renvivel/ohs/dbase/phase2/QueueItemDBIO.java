/*
 * Reads and writes a schedule's ordered queue of observation blocks and its execution sequence as
 * rows in tables of the observation-block database. Most methods run SQL on a Statement the caller
 * supplies, so the caller owns the connection; only removeQueueItems gets and releases its own
 * pooled connection. Writes store each item's array index as its sequence number, and reads sort
 * by that column. update replaces a schedule's rows by deleting all rows for its id and then
 * inserting the new array.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/** A small class which handles the reading/writing of the observing block
 * queue.
 */
public class QueueItemDBIO
{
    private static Logger stdlog_ = Logger.getLogger(QueueItemDBIO.class);
    private static final String rcsid = "$Id: QueueItemDBIO.java,v 1.16 2004/07/30 11:42:44 jsmith Exp $";
    /**
     * Resolved once when the class loads. Every table reference below is prefixed with this name
     * and "..", which forms a database..table qualifier.
     */
    private static String obrepDbName_
        = Config.getCfg().getDbName(ObservationBlock.getSuffix());

 

    /**
     * Read in the list of observation blocks in the queue.
     */
    public static QueueItem[] read(
        Statement st,
        long scheduleId)
        throws
            ObjectIOException,
            IOException,
            SQLException,
            ObjectNotFoundException
    {
        Vector obList = new Vector();
        QueueItem[] result = null;
        long obid;
        int seq, stime, etime;
        String type = null;

       
        // Joins schedule items to obs_blocks on ob_id to pick up each block's type. Because this
        // is an inner join, an item whose ob_id has no obs_blocks row is left out. Rows come back
        // in ascending sequence.
        String sql =
        "SELECT "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.SCHEDULE_ITEMS
        + ".*,"
        + obrepDbName_
        + "..obs_blocks"
        + ".type FROM "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.SCHEDULE_ITEMS
        + ","
        + obrepDbName_
        + "..obs_blocks"
        + " WHERE "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.SCHEDULE_ITEMS
        + " .sch_id = "
        + scheduleId
        + " AND "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.SCHEDULE_ITEMS
        + " .ob_id = "
        + obrepDbName_
        + "..obs_blocks"
        + ".ob_id"
        + " order by "
        +obrepDbName_+ ".." +
        DbaseHandlerQueue.SCHEDULE_ITEMS+
        ".sequence";
        stdlog_.info(sql);
          ResultSet rs = st.executeQuery(sql);
        
        // Each row becomes a new QueueItem holding sequence, start time, end time, block id and
        // type. No rows gives a zero-length array rather than null.
        while (rs.next())
        {
            obid = rs.getInt("ob_id");
            seq = rs.getInt("sequence");
            stime = rs.getInt("start_time");
            etime = rs.getInt("end_time");
            type = rs.getString("type");
            QueueItem qi = new QueueItem();
            qi.setSequence(seq);
            qi.setStartTime(stime);
            qi.setEndTime(etime);
            qi.setObId(obid);
            qi.setType(type);
            obList.addElement(qi);
        }
        rs.close();

        // CONVERT VECTOR TO RETURN ARRAY
        result = new QueueItem[obList.size()];
        obList.copyInto(result);

        return result;
    }

    /**
     * Write the queue item out to the database.
     * @param items The queue items
     */
    public static void write(
        Statement st,
        long scheduleId,
        QueueItem[] items)
        throws SQLException
    {
        StringBuffer sb = new StringBuffer();
        Config cfg = Config.getCfg();
        // A null array writes nothing, and an empty array runs no inserts, so the table is
        // untouched in both cases.
        if (items == null)
        {
            return;
        }

        for (int i = 0; i < items.length; i++)
        {
            // The buffer is reused for every item, so it must be cleared before the next VALUES
            // list is built. For example, scheduleId 7 and item index 2 with ob id 41 and times
            // 100 and 200 give "7,41,2,100,200".
            sb.setLength(0);
            QueueItem qi = items[i];

            sb.append(scheduleId);
            sb.append(",");
            sb.append(qi.getObId());
            sb.append(",");
            sb.append(i); // Sequence is the order in which they are in the array
            sb.append(",");
            sb.append(qi.getStartTime());
            sb.append(",");
            sb.append(qi.getEndTime());

            String insert = "INSERT INTO "+obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS+" ( "
            + obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS
            + ".sch_id, "
            + obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS
            + ".ob_id, "
            + obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS
            + ".sequence, "
            + obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS
            + ".start_time, "
            + obrepDbName_+ ".." +
            DbaseHandlerQueue.SCHEDULE_ITEMS
            + ".end_time)"
            + " VALUES (" + sb + ")";

            stdlog_.info(insert);
            // Each item is a separate INSERT on the caller's Statement, so a failure partway
            // through leaves the rows already inserted in place.
            st.executeUpdate(insert);
        }
    }

    /**
     * Write an update to the queue item table in the database
     * @param items The queue items
     */
    public static void update(
        Statement st,
        long id,
        QueueItem[] items)
        throws SQLException
    {
        // The delete runs before the write so the schedule's rows are replaced rather than added
        // to. If items is null the delete still runs, and the schedule is left with no rows.
        String tableKey = obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS;
        delete(st, id, tableKey);
        write(st, id, items);
    }

    /**
     * Delete an existing entry from the table.
     * @throws SQLException if database error
     */
    public static void delete(
        Statement st,
        long id,
        String table)
        throws SQLException
    {
       
        // Removes every row in the given table whose sch_id equals id. The table must be the
        // qualified name, because the same string is also used as the column prefix.
        String delete = "DELETE FROM "+table+
        " WHERE "+table+".sch_id = "
            + id;
        stdlog_.info(delete);
        st.executeUpdate(delete);
        
    }

/**
 * Remove the given observation blocks from the temporary schedule items
 * of a schedule.
 */
public static void removeQueueItems(long scheduleId, long[] remove)throws SQLException {
	
	// Unlike the other methods, this one takes its own connection from the pool, using the
	// configured URL and credentials for the observation-block store.
	Config cfg = Config.getCfg();
	String url = cfg.getUrl(ObservationBlock.getSuffix());
	ConnectionPool pool = ConnectionPool.getPool();
	Statement st = null;
	Connection con = pool.acquireConnection(url,
                cfg.getDbUserName(),
                cfg.getDbPassword());
	try {
	st = con.createStatement();
	StringBuffer sb = new StringBuffer();
	// Builds a comma-separated list of ids, converting each unique id to its table id. For
	// example, ids that map to 5 and 9 give "5,9", because the separator is only appended before a
	// following element.
	for (int ii=0; ii < remove.length; ii++)
	    	{
	        	sb.append( cfg.uniqueToTableId(remove[ii]));
	        	if (ii < remove.length - 1) 
	        		{
	        			sb.append(',');
	        		}
	    	}

	String delete = "DELETE from "
                        +obrepDbName_+ ".." +
                        DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
	+" WHERE "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
	+ ".ob_id IN ( " + sb.toString() + " ) " +
	" AND "
        + obrepDbName_
        + ".."
        + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
	+ ".sch_id = "
	+ cfg.uniqueToTableId(scheduleId);
	stdlog_.info(delete);
	st.executeUpdate(delete);
	} finally {
	    // Runs whether or not the delete succeeded. The statement is closed only if it was
	    // created, and the connection is then handed back to the pool.
	    if (st != null) st.close();
	    pool.releaseConnection(con);
	}
}
 /**
     * Read in the execution sequence of observation blocks.
     */
    public static QueueItem[] readExecSeq(
        Statement st,
        long scheduleId)
        throws
            ObjectIOException,
            IOException,
            SQLException,
            ObjectNotFoundException
    {
        Vector obList = new Vector();
        QueueItem[] result = null;
        long obid;
        int seq;

       
        // Selects from the execution-sequence table only, with no join, so every row for the
        // schedule is returned in ascending sequence.
        String sql =
	"SELECT "
	+ "* FROM "
        + obrepDbName_
        + ".."
        + DbaseHandlerMaskQueue.EXEC_SEQ
        + " WHERE "
        + obrepDbName_
        + ".."
        + DbaseHandlerMaskQueue.EXEC_SEQ
        + " .sch_id = "
        + scheduleId
        + " order by "
        +obrepDbName_+ ".." +
        DbaseHandlerMaskQueue.EXEC_SEQ+
        ".sequence";
        stdlog_.info(sql);
         ResultSet rs = st.executeQuery(sql);
        
        while (rs.next())
        {
            // Only the block id and sequence are copied, so the returned items have no times or
            // type set.
            obid = rs.getInt("ob_id");
            seq = rs.getInt("sequence");

            QueueItem qi = new QueueItem();
            qi.setSequence(seq);
            qi.setObId(obid);
            obList.addElement(qi);
        }
        rs.close();

        // CONVERT VECTOR TO RETURN ARRAY
        result = new QueueItem[obList.size()];
        obList.copyInto(result);

        return result;
    }

    /**
     * Write the queue item out to the database.
     * @param items The exec seq items
     */
    public static void writeExecSeq(
        Statement st,
        long scheduleId,
        QueueItem[] items)
        throws SQLException
    {
        StringBuffer sb = new StringBuffer();
        Config cfg = Config.getCfg();
        if (items == null)
        {
            return;
        }

        // As in write, each item's sequence is its index in the array, so the first item gets
        // sequence 0. Each row is inserted separately on the caller's Statement.
        for (int i = 0; i < items.length; i++)
        {
            sb.setLength(0);
            QueueItem qi = items[i];

            sb.append(scheduleId);
            sb.append(",");
            sb.append(qi.getObId());
            sb.append(",");
            sb.append(i); // Sequence is the order in which they are in the array

            String insert = 
	    "INSERT INTO "+obrepDbName_+ ".." +
            DbaseHandlerMaskQueue.EXEC_SEQ+" ( "
            + obrepDbName_+ ".." +
            DbaseHandlerMaskQueue.EXEC_SEQ
            + ".sch_id, "
            + obrepDbName_+ ".." +
            DbaseHandlerMaskQueue.EXEC_SEQ
            + ".ob_id, "
            + obrepDbName_+ ".." +
            DbaseHandlerMaskQueue.EXEC_SEQ
            + ".sequence)"
            + " VALUES (" + sb + ")";

            stdlog_.info(insert);
            st.executeUpdate(insert);
        }
    }
}
