package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/** A <code>DbaseIOHandler</code> for 
* MaskQueue 
* The main purpose for this class is to allow the StorageManager class
* to process MaskQueues without knowing about database operations.
*	
*/
public class DbaseHandlerMaskQueue extends DbaseHandlerQueue { 

	/** The name of the OB repository database, as given by the
	 *  Configuration object.
	 */
	
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

/** The following table records which Templates are designated as executable by each MaskQueue */
 static public String EXEC_SEQ  = "exec_sequences";

/** The following table is for users cloning a submited MaskQueue and getting a copy of rows in existing tables */
 static public String TMP_EXEC_SEQ  = "#tmp_exec_sequences";


	/** Returns the Class of object Managed by this IOHandler */
	
	public Class getManagedClass()  {
		return MaskQueue.class;
	}
	
	/**  Invoked by the StorageManager to read the data for the Object
	*  with the given id-num.
	*  This method is used by the StorageManager to read a
	*  MaskQueue object. The database connection process is
	*  handled by the StorageManager class.
	*  @param stmt The database statement
	*  @param id The StorageManager id of the object to be read
	*  @return  An UnpackedStorableObject containing the attributes of a
	*           MaskQueue object, with nested objects.
	*/	
	
	public StorageManager.UnpackedStorableObject
		   read(Statement stmt, long id) throws ObjectNotFoundException,
		                                         ObjectIOException,
		                                 		 IOException, 
		                                 		 SQLException {
		
		ResultSet theResult = null;
		MaskQueue item  = null;

		// create a StorableObject from the id supplied by storage manager	
		item  = (MaskQueue) newInstance();

		// create a new UnpackedStorableObject for this MaskQueue
		StorageManager.UnpackedStorableObject usobj = new StorageManager.UnpackedStorableObject(item);

		// create an SQL statement to query the db for the MaskQueue object for the id given
		String sqlText = "SELECT * FROM " + obrepDbName_ + ".." + SCHEDULES + " WHERE " + obrepDbName_ + ".." + SCHEDULES + ".sch_id = " + id;

		// -------------
		/* DEBUG */ 
				System.out.println ("CLASS DbaseHandlerQueue - read: sql = " + sqlText);

				// execute the sqlText statement and assign the result to theResult ResultSet
		theResult = stmt.executeQuery(sqlText);


		// Only the first row is used; an id with no row in the schedules table ends the read here,
		// before any temporary table is touched.
		if (! theResult.next()) throw new ObjectNotFoundException("Object not found in database");

		// set the attributes of the item
		Config cfg = Config.getCfg();
		// The table key is turned back into a unique id tagged with the MaskQueue class, the
		// reverse of what write receives as id.
		item.setId(cfg.tableToUniqueId(theResult.getLong("sch_id"),MaskQueue.class));
		item.setOwnerId(theResult.getInt("user_id"));
		item.setName(theResult.getString("item_name"));
		// A NULL item_description stays null; otherwise it is trimmed.
		String description = theResult.getString("item_description");
		item.setDescription(description == null ? null : description.trim());
		item.setStartTime(theResult.getInt("item_start"));
		item.setDuration(theResult.getInt("item_duration"));
		item.setTelescope(theResult.getString("tel_code"));

		// cleanup the Result set
		theResult.close();
		
		// extract the details of the Queue items of this Queue into array of QueueItems called qitems
		QueueItem[] qitems =  QueueItemDBIO.read(stmt, id);
		
		// extract the details about the order in which the Queue items are to be executed
		QueueItem[] execSeq =  QueueItemDBIO.readExecSeq(stmt, id);

		// set the MaskQueue's QueueList to the array of QueueItems
		item.setQueueList(qitems);
		
		// set the execution sequence
		item.setExecutionSequence(execSeq);
		
		// need to set the containers size too !
		int  qsize = qitems.length;
		// The size is taken from the queue items, not from the execution sequence, which may hold
		// a different number of entries.
		item.setSize(qsize);

		//---------- Queue Cloning Fix --------------
	
		String scheduleItemsTable =   obrepDbName_ + ".." + SCHEDULE_ITEMS;
		
		// ensure that no residual data remains in non-zombied temporary table/s
		TmpDBIO.deleteQueueReferenceData(item.getId(), TMP_SCHEDULE_ITEMS, stmt);
		
		// move the non-zombied data from database to the non-zombied temporary table (keeping sch_id's tagged )
		TmpDBIO.copyQueueReferenceData(item.getId(),  scheduleItemsTable, TMP_SCHEDULE_ITEMS, stmt);
	
		// Each temporary table is cleared for this id before the copy, so reading the same queue
		// twice does not leave duplicate rows in it.
		String execSeqTable =   obrepDbName_ + ".." + EXEC_SEQ;

		// ensure that no residual data remains in non-zombied temporary table/s
		TmpDBIO.deleteQueueReferenceData(item.getId(), TMP_EXEC_SEQ, stmt);
		
		// move the non-zombied data from database to the non-zombied temporary table (keeping sch_id's tagged )
		TmpDBIO.copyQueueReferenceData(item.getId(),  execSeqTable, TMP_EXEC_SEQ, stmt);

		// The UnpackedStorableObject wraps the same item that was filled above, so all the setters
		// are already reflected in it.
		return usobj;
	}

	/** Invoked by the storage manager to write the data for the MaskQueue with given id
	* @param stmt The database statement
	*/


	public void write(Statement stmt, long id,
		                StorageManager.UnpackedStorableObject usobj) throws SQLException {
						
						System.out.println ( "CLASS DbaseHandlerMaskQueue - write:" );

        // get a copy of the MaskQueue in the usobj parameter
		MaskQueue container = (MaskQueue) usobj.getObject();

		// create a set of parameters used for the query of the database to insert the data
		StringBuffer values = new StringBuffer();
		// Column order here must match the column list of the INSERT below: id, owner, name,
		// description, telescope, type, start, duration.
		values.append(id);
		values.append(",");
		values.append(container.getOwnerId());
		values.append(",");
		// Text values go through sqlEscapedString; numeric values are appended as they are.
		values.append(SqlUtils.sqlEscapedString(container.getName()));
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(container.getDescription()));
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(container.getTelescope()));
		values.append(",");
		// The schedule type is taken from MaskQueue itself, not from the instance, so every row
		// written here carries the same type.
		values.append(SqlUtils.sqlEscapedString(MaskQueue.getType()));
		values.append(",");
		values.append(container.getStartTime());
		values.append(",");
		values.append(container.getDuration());

		// create Sql string
		String sqlText = "INSERT INTO " + obrepDbName_ + ".." + SCHEDULES + " ( " + obrepDbName_ + ".." + SCHEDULES + ".sch_id, " + obrepDbName_ + ".." + SCHEDULES + ".user_id, " + obrepDbName_ + ".." + SCHEDULES + ".item_name, " + obrepDbName_ + ".." + SCHEDULES + ".item_description, " + obrepDbName_ + ".." + SCHEDULES + ".tel_code, " + obrepDbName_ + ".." + SCHEDULES + ".schedule_type, " + obrepDbName_ + ".." + SCHEDULES + ".item_start, " + obrepDbName_ + ".." + SCHEDULES + ".item_duration ) VALUES (" + values + ')';

		// -------------
		/* DEBUG */ 
				System.out.println ("CLASS DbaseHandlerQueue - write: sqlText = " + sqlText);
		// execute query on database
		stmt.executeUpdate(sqlText);
				

		// write the queue items of this Queue
		QueueItemDBIO.write(stmt, id, container.getQueueList());
		
		// write to a table which records which Templates are exectutable in the Queue
		QueueItemDBIO.writeExecSeq(stmt, id, container.getExecutionSequence() );

	}





	/**  Replaces the stored data of the MaskQueue with the given id
	*  by deleting it and writing it again.
	*
	*  @param stmt The database statement
	*  @param id The id of the MaskQueue object
	*  @param usobj The UnpackedStorableObject to be updated
	*/

	public void update(Statement stmt, long id,
		                 StorageManager.UnpackedStorableObject usobj)
							   throws SQLException {


		System.out.println ( "CLASS DbaseHandlerMaskQueue - update" );

		// Update is delete followed by write under the same id, so the rows are fully replaced; if
		// write fails after delete the old rows are gone unless the caller rolls back.
		delete(stmt, id);
		write(stmt, id, usobj);


	}


	/** Called to delete the object with the specified id. */

	public void delete(Statement stmt, long id)
		  throws SQLException {

		//delete from each one of it's successors
		
		String table0 =   obrepDbName_ + ".." + EXEC_SEQ;

		// delete from exec_sequences
		QueueItemDBIO.delete(stmt, id,  table0 );

		// get the name of the successor table

		String table1 =   obrepDbName_ + ".." + SCHEDULE_ITEMS;

		// delete from schedule_items
		 QueueItemDBIO.delete(stmt, id,  table1 );	


		// The parent schedules row is removed last, after exec_sequences and schedule_items rows
		// that refer to the same sch_id.
		String sqlString = "DELETE FROM " + obrepDbName_ + ".." + SCHEDULES + " WHERE " + obrepDbName_ + ".." + SCHEDULES + ".sch_id = " + id;

		stmt.executeUpdate(sqlString);
		System.out.println("After CLASS DbaseHandlerQueue - delete: sqlString = " + sqlString);


	}
}
