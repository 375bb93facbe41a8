/*
 * Static helpers that store and load a queue's ordered items in the schedule items table, and a
 * mask queue's execution sequence in its own table. Most methods take a caller-owned Statement and
 * neither close nor commit it; only removeQueueItems acquires its own pooled connection and
 * releases it. update replaces a queue's items by deleting every row for the queue and then
 * writing the array again. The write methods store each item's array index as its sequence, and
 * the read methods sort by sequence, so a write followed by a read keeps the array order. read,
 * write and delete use the queue id as given, while removeQueueItems converts unique ids to table
 * ids first.
 */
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
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class allows you to read, write update and delete
 * queue items to the database.
 */
public class QueueItemDBIO {
    private static Category stdlog_;
    private static final String rcsid = "$Id: QueueItemDBIO.java,v 1.13 2003/06/12 10:41:25 asmith Exp $";
    /**
     * Qualifies every table name; set once by the static initializer below.
     */
    private static String obrepDbName_;

    /**
     * Read a list of queue item objects for a queue
     */
    public static QueueItem[] read(Statement obrepStmt, long queueId) throws
        ObjectIOException, IOException, SQLException, ObjectNotFoundException {
        Vector qItems = new Vector();

        ResultSet set = null;

        // Inner join with obs_blocks to fetch each item's type; an item whose ob_id has no
        // obs_blocks row is left out of the result.
        StringBuffer query = new StringBuffer("SELECT ");
        query.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".*,");
        query.append(obrepDbName_).append("..obs_blocks.type ");
        query.append("FROM ").append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS);
        query.append(",").append(obrepDbName_).append("..obs_blocks ");
        query.append("WHERE ").append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" .sch_id = ");
        query.append(queueId).append(" AND ");
        query.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" .ob_id = ");
        query.append(obrepDbName_).append("..obs_blocks.ob_id order by ");
        query.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sequence");
        stdlog_.info(query.toString());
        // now iterate over the object

        set = obrepStmt.executeQuery(query.toString());
        while (set.next()) {

            // ob_id is read with getInt and widened to long, so stored ids are taken to fit in an
            // int.
            long obId = set.getInt("ob_id");
            int sequence = set.getInt("sequence");
            int start_time = set.getInt("start_time");
            int end_time = set.getInt("end_time");
            String type = set.getString("type");
            QueueItem qItem = new QueueItem();
            qItem.setSequence(sequence);
            qItem.setStartTime(start_time);
            qItem.setEndTime(end_time);
            qItem.setObId(obId);
            qItem.setType(type);
            qItems.addElement(qItem);
        }
        // The result set is closed here after the loop; the Statement itself stays open for the
        // caller.
        set.close();
        QueueItem[] qItemsArray = new QueueItem[qItems.size()];
        qItems.copyInto(qItemsArray);
        return qItemsArray;
    }

    /**
     * Write a list of queue items to the database
     */
    public static void write(Statement obrepStmt, long queueId,
                             QueueItem[] qItems) throws SQLException {

        StringBuffer sb = new StringBuffer();
        Config cfg = Config.getCfg();

        // A null array writes nothing; an empty one likewise issues no INSERT.
        if (qItems == null) {
            return;
        }
        // for each item in the list
        for (int i = 0; i < qItems.length; i++) {
            sb.setLength(0);

            QueueItem qItem = qItems[i];
            sb.append(queueId);
            sb.append(",");
            sb.append(qItem.getObId());
            sb.append(",");
            // The sequence stored is the index i, not qItem.getSequence(); items [A, B] are
            // written with sequence 0 and 1 whatever they held before.
            sb.append(i);
            sb.append(",");
            sb.append(qItem.getStartTime());
            sb.append(",");
            sb.append(qItem.getEndTime());

            StringBuffer insert = new StringBuffer("INSERT INTO ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" ( ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sch_id, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".ob_id, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sequence, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".start_time, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".end_time");
            // All five values are numbers, so no quoting is needed; e.g. queue 12, ob 345, index
            // 0, times 100 and 200 give VALUES (12,345,0,100,200).
            insert.append(") VALUES (").append(sb).append(')');
            stdlog_.info(insert.toString());

            // One INSERT per item; if one fails, the rows already inserted stay as far as the
            // caller's connection keeps them.
            obrepStmt.executeUpdate(insert.toString());
        }
    }

    /**
     * Update the current list of queue items by deleting
     * these queueitems and reinserting
     */
    public static void update(Statement obrepStmt, long queueId,
                              QueueItem[] qItems) throws SQLException {
        // update the current list of queue items by deleting
        // these queueitems and reinserting
        delete(obrepStmt, queueId, obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS);
        // Deleting first keeps a rewrite from adding duplicate rows; swapping the two calls would
        // wipe the new items.
        write(obrepStmt, queueId, qItems);
    }

    /**
     *  Delete the rows of the given table that belong to the specified queue
     */
    public static void delete(Statement obrepStmt, long queueId,
                              String tableName) throws SQLException {
        StringBuffer deleteQueueItems = new StringBuffer("DELETE FROM ");
        deleteQueueItems.append(tableName);
        // The table name is used both after FROM and as the column qualifier, so callers pass the
        // fully qualified name, as update does.
        deleteQueueItems.append(" WHERE ").append(tableName).append(".sch_id = ");
        deleteQueueItems.append(queueId);
        stdlog_.info(deleteQueueItems.toString());
        obrepStmt.executeUpdate(deleteQueueItems.toString());
    }

    /**
     * Remove the given observation blocks from the temporary items of a queue
     */
    public static void removeQueueItems(long queueId, long[] dummyObIds) throws SQLException {
        Statement obrepStmt;
        long[] obIds = dummyObIds;
        // create a statement
        Config cfg = Config.getCfg();
        Connection con =
                ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
        obrepStmt = null;
        try {
        obrepStmt = con.createStatement();
        StringBuffer removeQueueItems = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // The table ids are joined with commas, e.g. [a, b, c] becomes "a,b,c"; an empty array
        // leaves the list empty.
        for (int i = 0; i < obIds.length; i++) {
            sb.append(cfg.uniqueToTableId(obIds[i]));
            // A comma goes only between elements, never after the last one.
            if (i < obIds.length - 1) {
                sb.append(",");
            }
        }
        removeQueueItems.append("DELETE from ").append(obrepDbName_).append("..").append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(" WHERE ").
            append(obrepDbName_).append("..").append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(".ob_id IN (" + sb.toString() + ") ");
        removeQueueItems.append(" AND ").append(obrepDbName_).append("..").append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(".sch_id = ");
        // Unlike read, write and delete, the queue id is converted here from a unique id to a
        // table id.
        removeQueueItems.append(cfg.uniqueToTableId(queueId));
        stdlog_.info(removeQueueItems.toString());
        obrepStmt.executeUpdate(removeQueueItems.toString());
        } finally {
            // Runs even if the delete fails, so the statement is closed and the connection goes
            // back to the pool either way.
            if (obrepStmt != null) obrepStmt.close();
            ConnectionPool.getPool().releaseConnection(con);
        }
    }


    // FOR MASK QUEUES
    /**
     * Read the execution sequence for mask queues
     */
    public static QueueItem[] readExecSeq(Statement obrepStmt, long queueId) throws
        ObjectIOException, IOException, SQLException, ObjectNotFoundException {
        Vector qItems = new Vector();

        ResultSet set = null;

        // Reads the mask-queue table with no join, so type, start and end time are left unset on
        // the returned items.
        StringBuffer query = new StringBuffer("SELECT * FROM ");
        query.append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" WHERE ");
        query.append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" .sch_id = ");
        query.append(queueId).append(" order by ").append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ);
        query.append(".sequence");
        System.out.println(query.toString());
        // now iterate over the object
        set = obrepStmt.executeQuery(query.toString());
        while (set.next()) {

            long obId = set.getInt("ob_id");
            int sequence = set.getInt("sequence");
            QueueItem qItem = new QueueItem();
            qItem.setSequence(sequence);
            qItem.setObId(obId);
            qItems.addElement(qItem);
        }
        set.close();
        QueueItem[] qItemsArray = new QueueItem[qItems.size()];
        qItems.copyInto(qItemsArray);
        return qItemsArray;
    }

    /**
     * Write the execution sequence for mask queues
     */
    public static void writeExecSeq(Statement obrepStmt, long queueId,
                                    QueueItem[] qItems) throws SQLException {

        StringBuffer sb = new StringBuffer();

        Config cfg = Config.getCfg();
        if (qItems == null) {
            return;
        }
        // for each item in the list
        for (int i = 0; i < qItems.length; i++) {
            sb.setLength(0);

            QueueItem qItem = qItems[i];
            sb.append(queueId);
            sb.append(",");
            sb.append(qItem.getObId());
            sb.append(",");
            // Execution sequence rows hold only the queue id, ob id and array index; start and end
            // times are not stored.
            sb.append(i);

            StringBuffer insert = new StringBuffer();
            insert.append("INSERT INTO ").append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" ( ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".sch_id, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".ob_id, ");
            insert.append(obrepDbName_).append("..").append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".sequence");
            insert.append(") VALUES (").append(sb).append(')');
            System.out.println(insert.toString());
            obrepStmt.executeUpdate(insert.toString());
        }
    }

    static Class queueItemDbioClass;


    static Class loadClass(String className, boolean isClassName){
        try {
            Class clazz = Class.forName(className);
            return (isClassName)?
                  clazz : clazz.getComponentType();
        } catch (ClassNotFoundException x) {
            String msg = x.getMessage();
            throw new NoClassDefFoundError(msg);
        }
    }

    static  {
      // Runs once at class load, fixing the logger and the database name that all the methods use.
      if (queueItemDbioClass == null)
        queueItemDbioClass = loadClass("[Lorg.renvivel.ohs.dbase.phase2.QueueItemDBIO;", false);
      stdlog_ = Category.getInstance(queueItemDbioClass);
      obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }
}
