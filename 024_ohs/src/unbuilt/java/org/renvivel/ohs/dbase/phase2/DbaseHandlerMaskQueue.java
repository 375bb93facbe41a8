package org.renvivel.ohs.dbase.phase2;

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

/** DbaseHandlerMaskQueue class is responsible to talk to the database.
 */

public class DbaseHandlerMaskQueue extends DbaseHandlerQueue
{
   /**
    * Database name resolved once at class load; the permanent tables are qualified with it, while
    * the temporary tables are not.
    */
   private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	 public static String EXEC_SEQ = "exec_sequences";
	 /**
	  * The leading # names a session temporary table in the SQL Server dialect, so its contents
	  * are visible only on this connection.
	  */
	 public static String TMP_EXEC_SEQ = "#tmp_exec_sequences";

    static Class maskQueueClass;
    @Override
    public Class getManagedClass() {
        return maskQueueClass == null ? (maskQueueClass = loadClass("org.renvivel.ohs.dfs.MaskQueue")) : maskQueueClass;
    }


/** Reads a mask queue, its queue items and its execution sequence from the
    * database, and copies their references into the temporary tables.
    * @param id Unique object id
    * @return the UnpackedStorableObject containing the new queue
    * @throws ObjectNotFoundException - the object can't be found
    * @throws IOException - For file I/O errors
    * @throws SQLException - For SQL errors
    */
  @Override
   public StorageManager.UnpackedStorableObject read(Statement stmt, long id) 
         throws ObjectNotFoundException,ObjectIOException, IOException, SQLException
   {
      MaskQueue queue = null;
      ResultSet rsltSt = null;
      String sqlString = null;
      queue = (MaskQueue) ((MaskQueue)newInstance());   

   
      StorageManager.UnpackedStorableObject unpObj = new StorageManager.UnpackedStorableObject(queue);		 

   
      sqlString = "SELECT * FROM "+ obrepDbName_+".."+SCHEDULES+" WHERE "+obrepDbName_+".."+SCHEDULES+".sch_id = "+id;
      System.out.println("CLASS DbaseHandlerQueue - read: sql = " + sqlString);
      rsltSt = stmt.executeQuery( sqlString);

      if ( rsltSt.next())
      {
         // The row's sch_id is converted into a unique id for MaskQueue; the temporary table
         // copies below are keyed on that converted id, not on the raw id.
         queue.setId(Config.getCfg().tableToUniqueId(rsltSt.getLong("sch_id"), maskQueueClass == null ? (maskQueueClass = loadClass("org.renvivel.ohs.dfs.MaskQueue")) : maskQueueClass));
         queue.setOwnerId(rsltSt.getInt("user_id"));
         queue.setName(rsltSt.getString("item_name"));
         String description = rsltSt.getString("item_description");
         queue.setDescription(description == null ? null : description.trim());
         queue.setStartTime(rsltSt.getInt("item_start"));
         queue.setDuration(rsltSt.getInt("item_duration"));
         queue.setTelescope(rsltSt.getString("tel_code"));
         
      } else
      {
         throw new ObjectNotFoundException("Object not found in database");
      }

      // rsltSt is never null here; reaching this point means a row was found.
      if ( rsltSt != null) 
         rsltSt.close();

     // Read the contents (queue_items) of this queue.

    QueueItem[] queueItemList = QueueItemDBIO.read ( stmt, id);
	  QueueItem[] execSequenceList = QueueItemDBIO.readExecSeq(stmt, id);

      queue.setQueueList(queueItemList);

	  queue.setExecutionSequence(execSequenceList);

    // The size comes from the queue items only, not from the execution sequence.
    queue.setSize(queueItemList.length);
      

      // add  schedule items references into tmp table.
    TmpDBIO.deleteQueueReferenceData (queue.getId(), TMP_SCHEDULE_ITEMS, stmt);
       
    TmpDBIO.copyQueueReferenceData (queue.getId(), obrepDbName_+".."+SCHEDULE_ITEMS, TMP_SCHEDULE_ITEMS, stmt);
                 
	  TmpDBIO.deleteQueueReferenceData (queue.getId(), TMP_EXEC_SEQ, stmt);
      
    TmpDBIO.copyQueueReferenceData (queue.getId(), obrepDbName_+".."+EXEC_SEQ, TMP_EXEC_SEQ, stmt);       


      return unpObj;        
	}

	/** Writes an object.
    * @param id Unique database identifier for the object.
    * @param unpObj The storable object to be inserted in the table.
    * @throws SQLException - if a DB error occours
    */

  @Override
	public void  write(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException
   {
      System.out.println("CLASS DbaseHandlerMaskQueue - write:");

      MaskQueue queue = (MaskQueue)unpObj.getObject();

      StringBuffer sb1 = new StringBuffer ();
      sb1.append (id).append (",");													// sch_id
      sb1.append (queue.getOwnerId()).append (",");						// user_id
      sb1.append (SqlUtils.sqlEscapedString (queue.getName())).append (",");						// item_name
      sb1.append (SqlUtils.sqlEscapedString (queue.getDescription())).append (",");				// item_description
      sb1.append (SqlUtils.sqlEscapedString (queue.getTelescope())).append (",");		// tel_code
      // The type is a class-level value, so every row this handler writes gets the same
      // schedule_type.
      sb1.append (SqlUtils.sqlEscapedString (MaskQueue.getType())).append (",");
	    sb1.append (queue.getStartTime()).append (",");							// item_start
      sb1.append (queue.getDuration()); 							// item_duration

      String sqlText = "INSERT INTO "+ obrepDbName_+".."+SCHEDULES+" ( "+obrepDbName_+".."+SCHEDULES+".sch_id, "
         +obrepDbName_+".."+SCHEDULES+".user_id, "
         +obrepDbName_+".."+SCHEDULES+".item_name, "
         +obrepDbName_+".."+SCHEDULES+".item_description, "
         +obrepDbName_+".."+SCHEDULES+".tel_code, "
         +obrepDbName_+".."+SCHEDULES+".schedule_type, "
	       +obrepDbName_+".."+SCHEDULES+".item_start, "
         +obrepDbName_+".."+SCHEDULES+".item_duration )"
         + " VALUES ("+sb1+")";

      System.out.println("CLASS DbaseHandlerQueue - write: sqlText = " + sqlText);
      stmt.executeUpdate(sqlText);


      // write out queue items in obrep
      QueueItem[] queueItemList = queue.getQueueList();		
      // The items and the execution sequence are written after the schedule row, under the same
      // id.
      QueueItemDBIO.write(stmt, id, queueItemList);
	    QueueItemDBIO.writeExecSeq(stmt, id, queue.getExecutionSequence());
   } 		

 /** Updates the queue by deleting it and writing it again.
   * @param id Unique identifier of the object
   * @param unpObj encapsulates the object to be updated
   * @throws SQLException - If a DB error occours.
    */

  @Override
public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException 
   {

      System.out.println("CLASS DbaseHandlerMaskQueue - update");
   

      // Update is a full delete followed by a rewrite under the same id; if write fails after
      // delete, the queue is gone unless the caller rolls back.
      delete(stmt, id);
         
      write(stmt, id, unpObj); 
   }

/** Deletes an object from the table.
    * @param id Unique identifier of the object in the DB
    * @throws SQLException - If a DB error occours.
    */
  @Override
   public void delete(Statement stmt, long id) throws SQLException
   {

      // The child tables are cleared before the schedule row, so no item or sequence rows are left
      // pointing at a deleted schedule.
      QueueItemDBIO.delete(stmt, id, obrepDbName_+".."+EXEC_SEQ);

      QueueItemDBIO.delete(stmt, id, obrepDbName_+".."+SCHEDULE_ITEMS);

      // Unlike constraint sets, the delete has no owner check.
      String sqlString = "DELETE FROM "+ obrepDbName_+".."+SCHEDULES
            +" WHERE "+obrepDbName_+".."+SCHEDULES+".sch_id = "+id;

      stmt.executeUpdate(sqlString);	

      System.out.println("After CLASS DbaseHandlerQueue - delete: sqlString = " + sqlString);     
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError( ex.getMessage());
      }
   }
}
