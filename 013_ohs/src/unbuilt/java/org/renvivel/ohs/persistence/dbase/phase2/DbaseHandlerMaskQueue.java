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

/** Database handler for MaskQueue objects. The queue header is kept in the
  * schedules table, while the queue items and the execution sequence are
  * kept in their own tables, all linked by the same key (sch_id).
  */
public class DbaseHandlerMaskQueue extends DbaseHandlerQueue {

    /**
     * Resolved once, when the class loads. It qualifies the schedules, schedule items and
     * execution sequence tables.
     */
    static private String obrepDbName_ = null;
    public static String EXEC_SEQ = "exec_sequences";
    /**
     * In Transact-SQL a '#' prefix names a temporary table, visible only to the session that
     * created it.
     */
    public static String TMP_EXEC_SEQ = "#tmp_exec_sequences";

    //------------------------------------------------------------------------
    static {
	obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }

    
    public Class getManagedClass() {
	return MaskQueue.class;
    }


    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
        throws ObjectNotFoundException, ObjectIOException, IOException,
               SQLException {
 
        ResultSet rs = null;

        //create the MaskQueue to be filled with Db fields
	MaskQueue aQueue = (MaskQueue)newInstance();
	StorageManager.UnpackedStorableObject obj =
	    new StorageManager.UnpackedStorableObject(aQueue); 

	// execute the 1st query to get the Header info
	String sql =
	    "SELECT * FROM " + obrepDbName_ + ".." + SCHEDULES +
	    " WHERE " + obrepDbName_ + ".." + SCHEDULES + ".sch_id = " + id;

	System.out.println
	    ("CLASS DbaseHandlerQueue - read: sql = " + sql);
	
        rs = stmt.executeQuery(sql);

	// A missing header row becomes ObjectNotFoundException before any queue items are read.
	if (!rs.next())
	  throw new ObjectNotFoundException("Object not found in database");
      
	aQueue.setId(Config.getCfg().tableToUniqueId(rs.getLong("sch_id"),
					MaskQueue.class));
	aQueue.setOwnerId(rs.getInt("user_id"));
	aQueue.setName(rs.getString("item_name"));
	// A NULL item_description stays null; otherwise it is trimmed.
	String description = rs.getString("item_description");
	aQueue.setDescription(description == null ? null : description.trim());
	aQueue.setStartTime(rs.getInt("item_start"));
	aQueue.setDuration(rs.getInt("item_duration"));
	aQueue.setTelescope(rs.getString("tel_code"));
      
	rs.close();

	//read the Queue and Execution sequence from tables
	QueueItem[]  queueItems = QueueItemDBIO.read(stmt, id);
	QueueItem[] execQueueItems = QueueItemDBIO.readExecSeq(stmt, id);

	aQueue.setQueueList(queueItems);
	aQueue.setExecutionSequence(execQueueItems);
	// The size counts the queue list only, not the execution sequence.
	aQueue.setSize(queueItems.length);

	// refresh the temporary reference copies of the queue items and
	// of the execution sequence just read
	TmpDBIO.deleteQueueReferenceData(aQueue.getId(),
					 TMP_SCHEDULE_ITEMS, stmt);

	// The old copy is deleted first, so each queue keeps a single reference copy after every read.
	// The temporary data is keyed by the unique id, while the tables above are queried with the
	// table id.
	TmpDBIO.copyQueueReferenceData(aQueue.getId(),
				      obrepDbName_ + ".." + SCHEDULE_ITEMS,
				      TMP_SCHEDULE_ITEMS, stmt);

	TmpDBIO.deleteQueueReferenceData(aQueue.getId(),
					 TMP_EXEC_SEQ, stmt);

	// Same delete-then-copy order for the execution sequence, so it matches what was just read.
	TmpDBIO.copyExecReferenceData(aQueue.getId(),
				      obrepDbName_ + ".." + EXEC_SEQ,
				      TMP_EXEC_SEQ, stmt);

	return obj;
    }

    //------------------------------------------------------------------------

    /** Method to write a MaskQueue object fileds to the database.The write
     * is always the first step so the table will be empty (no entries may be
     * already present) and the proper table name is readable directly from the
     * MaskQueue object.
     * @param stmt Statement used to execute the SQL query.
     * @param id Id needed to identify the object in the database table.
     * @param obj An object containing an instance of the  MaskQueue to be
     *                   written to the database.
     * @throws SQLException
     **/
    
    public void write(Statement stmt, long id,
		      StorageManager.UnpackedStorableObject obj)
        throws SQLException {

	System.out.println("CLASS DbaseHandlerMaskQueue - write:");
	MaskQueue aQueue =(MaskQueue)obj.getObject();

	// The values must stay in the same order as the column list below. schedule_type comes from
	// MaskQueue.getType(), not from the instance.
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
	sb.append(SqlUtils.sqlEscapedString(MaskQueue.getType()));
	sb.append(",");
	sb.append(aQueue.getStartTime());
	sb.append(",");
	sb.append(aQueue.getDuration());

	String sqlText = "INSERT INTO " + obrepDbName_ + ".." + SCHEDULES +
	                 " ( " +  
			 obrepDbName_ + ".." + SCHEDULES + ".sch_id, " + 
			 obrepDbName_ + ".." + SCHEDULES + ".user_id, " + 
			 obrepDbName_ + ".." + SCHEDULES + ".item_name, " +
			 obrepDbName_ + ".." + SCHEDULES + ".item_description, " + 
			 obrepDbName_ + ".." + SCHEDULES + ".tel_code, " +
			 obrepDbName_ + ".." + SCHEDULES + ".schedule_type, " +
			 obrepDbName_ + ".." + SCHEDULES + ".item_start, " +
			 obrepDbName_ + ".." + SCHEDULES + ".item_duration )" +
			 " VALUES (" + sb +  ")";

	System.out.println("CLASS DbaseHandlerQueue - write: sqlText = " + sqlText);

	// The header row is inserted before the two lists, which are stored under the same sch_id.
	stmt.executeUpdate(sqlText);

	// now handle the 2 lists
	QueueItemDBIO.write(stmt, id, aQueue.getQueueList());
	QueueItemDBIO.writeExecSeq(stmt, id, aQueue.getExecutionSequence());
    }


    //------------------------------------------------------------------------

     public void update(Statement stmt, long id,
			StorageManager.UnpackedStorableObject uso)
      throws SQLException {

        // this method simulates an update by first deleting the 
		     // queue and rewrite it to the db.
		     System.out.println("CLASS DbaseHandlerMaskQueue - update");
		     // Update is delete followed by write, in that order. write inserts a new header with
		     // the same sch_id, so the old rows must be gone first.
		     delete(stmt, id);
		     write(stmt,id,uso);
    }

      //------------------------------------------------------------------------

    public void delete(Statement stmt, long id) throws SQLException {

	//delete the queueitems and execution sequence from the tables
	QueueItemDBIO.delete(stmt, id, obrepDbName_ + ".." + 
			     EXEC_SEQ);
	// The execution sequence is removed first, then the queue items, then the header row last.
	QueueItemDBIO.delete(stmt, id, obrepDbName_ + ".." + 
			     SCHEDULE_ITEMS);

	//delete the entry from the main table
	String sqlString = "DELETE FROM " + obrepDbName_ + ".." + SCHEDULES + 
	    " WHERE " + obrepDbName_ + ".." + SCHEDULES + ".sch_id = " + id;

        stmt.executeUpdate(sqlString);

	System.out.println
	    ("After CLASS DbaseHandlerQueue - delete: sqlString = " + 
	     sqlString);

    }
}
