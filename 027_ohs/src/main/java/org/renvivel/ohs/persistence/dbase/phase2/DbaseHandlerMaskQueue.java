package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * This class is responsible for the DBMS I/O for the data model object <CODE>MaskQueue</CODE>.
 * <CODE>MaskQueue</CODE> is a complex persistent object with scalar and vector members mapped to 
 * multiple tables in DBMS.
 * During the read operation the queue and execution sequence items are copied into
 * temp tables (<CODE>TMP_SCHEDULE_ITEMS</CODE>, <CODE>#tmp_exec_sequences</CODE>).
 *  
 */


public class DbaseHandlerMaskQueue extends DbaseHandlerQueue {


    public DbaseHandlerMaskQueue() {

    }

    /**
     * @return  class type
     */
    public Class getManagedClass() {
        return MaskQueue.class;
    }


    /**
     * Read data  from the database based on the passed id.
     * Set the data in the object and return it. 
     * @param s  the database Statement  
     * @param id the object id 
     * @return UnpackedStorableObject, the interface to a not decoded (low level) object
     * @exception ObjectNotFoundException  the database does not contain any object with the 
     * requested id. 
     * @exception IOException the database  as returned some invalid data 
     * @exception SQLException any error on the DBMS operation
     * @exception ObjectIOException any error on the DBMS operation
     */
    public StorageManager.UnpackedStorableObject read(Statement s, long id) throws ObjectNotFoundException, ObjectIOException, IOException, SQLException {

        // Loads the schedule row, then its queue items and execution sequence, and finally
        // refreshes the temp tables for this queue.
        ResultSet rs = null;
        MaskQueue aQueue = (MaskQueue) newInstance();

        StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(aQueue);
        String sql = "SELECT * " + "FROM " + obrepDbName_ + ".." + SCHEDULES + " WHERE " + obrepDbName_ + ".." + SCHEDULES + ".sch_id = " + id;

        System.out.println("CLASS DbaseHandlerQueue - read: sql = " + sql);

        rs = s.executeQuery(sql);
        if (!rs.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }
        aQueue.setId(Config.getCfg().tableToUniqueId(rs.getLong("sch_id"), MaskQueue.class));
        aQueue.setOwnerId(rs.getInt("user_id"));
        aQueue.setName(rs.getString("item_name"));
        // A NULL item_description stays null; otherwise it is trimmed.
        String description = rs.getString("item_description");
        aQueue.setDescription(description == null ? null : description.trim());
        aQueue.setStartTime(rs.getInt("item_start"));
        aQueue.setDuration(rs.getInt("item_duration"));
        aQueue.setTelescope(rs.getString("tel_code"));

        rs.close();
        // The result set is closed before the item readers run, since they reuse the same
        // statement.
        QueueItem[] queueItems = QueueItemDBIO.read(s, id);
        QueueItem[] execQueueItems = QueueItemDBIO.readExecSeq(s, id);
        aQueue.setQueueList(queueItems);
        aQueue.setExecutionSequence(execQueueItems);

        // The size reflects the queue list only, not the execution sequence.
        aQueue.setSize(queueItems.length);

        // clear previous temp data before copying
        TmpDBIO.deleteQueueReferenceData(aQueue.getId(), TMP_SCHEDULE_ITEMS, s);
        // Deleting first keeps repeated reads of the same queue from duplicating rows in the temp
        // table.
        TmpDBIO.copyQueueReferenceData(aQueue.getId(), obrepDbName_ + ".." + SCHEDULE_ITEMS, TMP_SCHEDULE_ITEMS, s);

        // clear previous temp data before copying
        TmpDBIO.deleteQueueReferenceData(aQueue.getId(), TMP_EXEC_SEQ, s);
        // TMP_EXEC_SEQ starts with '#', making it a session temporary table that exists only on
        // this connection.
        TmpDBIO.copyExecReferenceData(aQueue.getId(), obrepDbName_ + ".." + EXEC_SEQ, TMP_EXEC_SEQ, s);

        return obj;
    }

    /**
     * Save  data to the database based.
     * Retrieve the data from the object.
     * @param s  the Statement
     * @param id the object id
     * @param obj UnpackedStorableObject, the interface to a non decoded (low level) object
     * @exception SQLException any error on the DBMS operation.
     */
    public void write(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        System.out.println("CLASS DbaseHandlerMaskQueue - write:");
        MaskQueue aQueue = (MaskQueue) obj.getObject();

        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(",");
        sb.append(aQueue.getOwnerId());
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(aQueue.getName()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(aQueue.getDescription()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(aQueue.getTelescope()));
        sb.append(",");
        // schedule_type is set from MaskQueue.getType(), marking the row as a mask queue.
        sb.append(SqlUtils.sqlEscapedString(MaskQueue.getType()));
        sb.append(",");
        sb.append(aQueue.getStartTime());
        sb.append(",");
        sb.append(aQueue.getDuration());

        // Value order in sb must match the listed columns, from sch_id to item_duration.
        String sqlText = "INSERT INTO " + obrepDbName_ + ".." + SCHEDULES + " ( " + obrepDbName_ + ".." + SCHEDULES + ".sch_id, " + obrepDbName_ + ".." + SCHEDULES + ".user_id, " + obrepDbName_ + ".." + SCHEDULES + ".item_name, " + obrepDbName_ + ".." + SCHEDULES + ".item_description, " + obrepDbName_ + ".." + SCHEDULES + ".tel_code, " + obrepDbName_ + ".." + SCHEDULES + ".schedule_type, " + obrepDbName_ + ".." + SCHEDULES + ".item_start, " + obrepDbName_ + ".." + SCHEDULES + ".item_duration )" + " VALUES (" + sb + ")";

        System.out.println("CLASS DbaseHandlerQueue - write: sqlText = " + sqlText);

        s.executeUpdate(sqlText);
        // Items are written after the schedule row, which they refer to by id.
        QueueItemDBIO.write(s, id, aQueue.getQueueList());
        QueueItemDBIO.writeExecSeq(s, id, aQueue.getExecutionSequence());

    }

    /**
     * The write operation during update and write involve 
     * the same operation. Therefore the <CODE>update</CODE> 
     * just delete and insert the same object.  
     *
     * @see #write
     * @see #delete
     */
    public void update(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        System.out.println("CLASS DbaseHandlerMaskQueue - update");
        // Delete must precede write, otherwise the insert would meet the old schedule row and
        // items with the same id.
        delete(s, id);
        write(s, id, obj);
    }
    /**
     * Delete  data from the DBMS. 
     *
     * @param s  the database Statement  
     * @param id the object id
     * @exception java.sql.SQLException  any error on the DBMS operation
     */
    public void delete(Statement s, long id) throws SQLException {
        
        // Child rows are removed before the schedule row they reference.
        QueueItemDBIO.delete(s,id,obrepDbName_ + ".." + EXEC_SEQ);
        QueueItemDBIO.delete(s,id,obrepDbName_+".."+SCHEDULE_ITEMS);


        String sqlString = "DELETE FROM " + obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULES + " WHERE " + obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULES + ".sch_id = " + id;
        s.executeUpdate(sqlString);
        System.out.println("After CLASS DbaseHandlerQueue - delete: sqlString = " + sqlString);
    }
    
    public static String EXEC_SEQ = "exec_sequences";

    public static String TMP_EXEC_SEQ = "#tmp_exec_sequences";

    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());


}
