/*
 * Reads, writes, updates and deletes one queue, stored as a schedules row plus its items, in the
 * database the configuration names for observation blocks. read fills the Queue from the row, then
 * loads the items through QueueItemDBIO, then replaces the queue's rows in the temporary items
 * table with copies from the stored items table. write inserts the row and then the items, and
 * update is a delete followed by a write under the same id. All SQL runs on the Statement the
 * caller passes in.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * DBMS I/O of the OT's <CODE>Queue</CODE> (a schedule and its items, tables
 * <CODE>schedules</CODE> and <CODE>schedule_items</CODE>); as for the
 * <CODE>MaskQueue</CODE>, the items read are copied into the temporary table
 * <CODE>TMP_SCHEDULE_ITEMS</CODE> the queue browsers join on.
 */
public class DbaseHandlerOTQueue extends DbaseIOHandler {

    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOTQueue.class);

    /**
     * Resolved once, when the class loads. Table names are built as this name, then "..", then the
     * table.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    public Class getManagedClass() {
        return Queue.class;
    }

    public StorageManager.UnpackedStorableObject read(Statement s, long id) throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {
        Queue aQueue = (Queue) newInstance();
        // The wrapper holds aQueue itself, so the fields set below reach the returned object even
        // though obj is built first.
        StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(aQueue);
        String table = obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULES;
        String sql = "SELECT * FROM " + table + " WHERE " + table + ".sch_id = " + id;
        stdlog_.debug("sql = " + sql);

        ResultSet rs = s.executeQuery(sql);
        // An id with no schedules row fails here, before any item or the temporary table is
        // touched.
        if (!rs.next()) {
            throw new ObjectNotFoundException("Queue not found in database");
        }
        // The stored sch_id is converted through the configuration. This converted id, not the id
        // parameter, is what the temporary-table calls below use.
        aQueue.setId(Config.getCfg().tableToUniqueId(rs.getLong("sch_id"), Queue.class));
        aQueue.setOwnerId(rs.getInt("user_id"));
        aQueue.setName(rs.getString("item_name"));
        String description = rs.getString("item_description");
        // A null description stays null; any other description has its surrounding blanks trimmed.
        aQueue.setDescription(description == null ? null : description.trim());
        aQueue.setStartTime(rs.getInt("item_start"));
        aQueue.setDuration(rs.getInt("item_duration"));
        aQueue.setTelescope(rs.getString("tel_code"));
        // The result set is closed before the items are read with the same Statement.
        rs.close();

        QueueItem[] queueItems = QueueItemDBIO.read(s, id);
        aQueue.setQueueList(queueItems);
        // The size is taken from the array just read, so it always equals the number of items.
        aQueue.setSize(queueItems.length);

        // Rows this queue left in the temporary table are deleted first, so the copy below does
        // not add them a second time when the queue is read again.
        TmpDBIO.deleteQueueReferenceData(aQueue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS, s);
        TmpDBIO.copyQueueReferenceData(aQueue.getId(), obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS, DbaseHandlerQueue.TMP_SCHEDULE_ITEMS, s);
        return obj;
    }

    public void write(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        Queue aQueue = (Queue) obj.getObject();
        String table = obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULES;
        // Name, description and telescope go through SqlUtils.sqlEscapedString. The ids, start
        // time and duration are written as plain numbers.
        String sqlText = "INSERT INTO " + table + " (sch_id, user_id, item_name, item_description, tel_code, item_start, item_duration)"
                + " VALUES (" + id + ", " + aQueue.getOwnerId() + ", " + SqlUtils.sqlEscapedString(aQueue.getName()) + ", "
                + SqlUtils.sqlEscapedString(aQueue.getDescription()) + ", " + SqlUtils.sqlEscapedString(aQueue.getTelescope()) + ", "
                + aQueue.getStartTime() + ", " + aQueue.getDuration() + ")";
        stdlog_.info("sql = " + sqlText);
        s.executeUpdate(sqlText);
        // The items are written after the row, under the same id.
        QueueItemDBIO.write(s, id, aQueue.getQueueList());
    }

    /**
     * As for the <CODE>MaskQueue</CODE>, an update deletes the queue and writes it again.
     */
    public void update(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        // Deleting first avoids a second row under the same id. Because every item is written
        // again, items removed from the queue also leave the database.
        delete(s, id);
        write(s, id, obj);
    }

    public void delete(Statement s, long id) throws SQLException {
        // Items are deleted before the schedules row, the reverse of the order in write.
        QueueItemDBIO.delete(s, id, obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS);
        String table = obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULES;
        String sqlText = "DELETE FROM " + table + " WHERE " + table + ".sch_id = " + id;
        stdlog_.info("sql = " + sqlText);
        s.executeUpdate(sqlText);
    }
}
