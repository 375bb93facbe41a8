/*
 * Stores a Queue in the schedules table and its items through QueueItemDBIO, running SQL text on a
 * Statement the caller supplies. Table names are qualified with the observation-block database
 * name. read loads the schedule row, then the items, then uses TmpDBIO to refresh the
 * TMP_SCHEDULE_ITEMS table with this queue's rows from schedule_items. write inserts the schedule
 * row and then its items, and delete removes the items before the schedule row. update is simply
 * delete followed by write with the same key.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerQueue extends DbaseIOHandler {

  /**
   * Resolved once when the class loads, from Config for the ObservationBlock suffix. It is joined
   * with ".." to every table reference here, as in name..schedules.
   */
  private static String obrepDbName_ =  Config.getCfg().getDbName(ObservationBlock.getSuffix());


  //-------------------------------------------------------------------------
  // table names
  //-------------------------------------------------------------------------
  public static String TMP_SCHEDULE_ITEMS = "#tmp_schedule_items";
  /**
   * These public names are not final, so reassigning one changes every statement built afterwards.
   * TMP_SCHEDULE_ITEMS starts with #, which in the SQL Server-style dialect that the name..table
   * form comes from marks a temporary table.
   */
  public static String SCHEDULE_ITEMS     = "schedule_items";
  public static String SCHEDULES = "schedules";

  public DbaseHandlerQueue(){
  }

  /**
   * find out what class this class handles
   */
  static Class queueClass = null;
  /**
   * Loads the Queue class by name on the first call and caches it in the static queueClass. read
   * reuses the same cache when it builds the unique id.
   */
  public Class getManagedClass(){
    if (queueClass != null) return queueClass;
    return (queueClass = loadClass("org.renvivel.ohs.dfs.Queue"));
  }

  /**
   * read the queue from the database
   * @returns an unpacked storable object which contains the Queue object
   */

  public StorageManager.UnpackedStorableObject read(Statement statement, long id) throws ObjectNotFoundException, ObjectIOException, IOException,
  SQLException {

    String SqlItemText = null;

    // create a new object
    Queue queue = (Queue)newInstance();

    // create an unpacked storable object and pack the Queue into it
    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(queue);

    // start retrieving attribute nodes from the database

    String sqlString = new StringBuffer("SELECT * FROM ")
                               .append(obrepDbName_)
                               .append("..")
                               .append(SCHEDULES)
                               .append(" WHERE ")
                               .append(obrepDbName_)
                               .append("..")
                               .append(SCHEDULES)
                               .append(".sch_id = ")
                               .append(id)
                               .toString();


    System.out.println(new StringBuffer("CLASS DbaseHandlerQueue - read: "
               + "sql = ")
        .append(sqlString)
        .toString());

    ResultSet result = statement.executeQuery(sqlString);

    // Only the first row with the given sch_id is used. When there is no row the method throws
    // ObjectNotFoundException.
    if (result.next()) {
      // sch_id is converted into the storage-wide unique id for Queue. The class argument is the
      // cached queueClass, or it is loaded in the same way getManagedClass does.
      queue.setId(Config.getCfg().tableToUniqueId(result.getLong("sch_id"),
        (queueClass != null? queueClass: (queueClass = loadClass("org.renvivel.ohs.dfs.Queue")))));
      queue.setOwnerId   (result.getInt   ("user_id"));
      queue.setName      (result.getString("item_name"));
      // A NULL item_description stays null; otherwise it is trimmed. item_name is stored
      // untrimmed.
      String description = result.getString("item_description");
      queue.setDescription(description == null ? null : description.trim());
      queue.setStartTime (result.getInt   ("item_start"));
      queue.setDuration (result.getInt   ("item_duration"));
      queue.setTelescope (result.getString("tel_code"));

    }else{
      throw new ObjectNotFoundException("Object not found in database");
    }
    // The schedule row is fully consumed and its result set closed before the same Statement is
    // handed to QueueItemDBIO.read for the items.
    result.close();

    // read the schedule_items
    QueueItem[] queueItems = QueueItemDBIO.read(statement, id);
    queue.setQueueList(queueItems);
    // The size is taken from the number of items returned, so it matches the list, and an empty
    // item array gives a size of 0.
    queue.setSize(queueItems.length);

    // The temporary table is keyed by queue.getId(), the converted unique id, not the raw id
    // passed in. Clearing this queue's rows before copying keeps a single set of them across
    // repeated reads.
    TmpDBIO.deleteQueueReferenceData(queue.getId(),TMP_SCHEDULE_ITEMS,statement);
    TmpDBIO.copyQueueReferenceData(queue.getId(),
                                   new StringBuffer(String.valueOf(obrepDbName_)).append("..").append(SCHEDULE_ITEMS).toString(),
                                   TMP_SCHEDULE_ITEMS,
                                   statement);
    return uso;
  }


  /**
   * write the queue into the database
   */

  public void write(Statement statement, long synchKey, StorageManager.UnpackedStorableObject uso) throws SQLException{
    System.out.println("CLASS DbaseHandlerQueue - write:");
    Queue queue = (Queue)(uso.getObject());

    // ---------- Main Queue Data ----------
    // put the strings into sql strings with proper quoting

    StringBuffer argList = new StringBuffer();

    // Values follow the column order of the INSERT below: sch_id from synchKey, then owner, name,
    // description, start, duration and telescope. String values pass through
    // DbbSqlUtils.sqlEscapedString.
    argList.append(synchKey);
    argList.append(",");
    argList.append(queue.getOwnerId());
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(queue.getName()));
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(queue.getDescription()));
    argList.append(",");
    argList.append(queue.getStartTime());
    argList.append(",");
    argList.append(queue.getDuration());
    argList.append(",");
    argList.append(DbbSqlUtils.sqlEscapedString(queue.getTelescope()));


    String sqlText = new StringBuffer("INSERT INTO ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(" ( ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".sch_id, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".user_id, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".item_name, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".item_description, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".item_start, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".item_duration, ")
                             .append(obrepDbName_)
                             .append("..")
                             .append(SCHEDULES)
                             .append(".tel_code)")
                             .append(" VALUES (")
                             .append(argList)
                             .append(")")
                             .toString();

    System.out.println(new StringBuffer("CLASS DbaseHandlerQueue - write: "
               + "sqlText = ")
        .append(sqlText)
        .toString());

   // The schedule row is inserted before its items. The items are then written with the same
   // synchKey so that they belong to this schedule.
   statement.executeUpdate(sqlText);


    // ---------- Write the schedule Items ----------
    QueueItem[] queueItems = queue.getQueueList();
    QueueItemDBIO.write(statement, synchKey, queueItems);
  }


  public void update(Statement statement, long synchKey,StorageManager.UnpackedStorableObject uso) throws SQLException{
    System.out.println("CLASS DbaseHandlerQueue - update");
    // update replaces the rows rather than modifying them: delete removes the items and the
    // schedule row for synchKey, and write inserts them again from the object. If write fails
    // after delete has succeeded, the rows are gone unless the caller's transaction rolls them
    // back.
    delete(statement, synchKey);
    write(statement, synchKey, uso);

  }

  public void delete(Statement statement, long synchKey) throws SQLException{

    // Items are deleted first, so the schedule row is removed only after its items. The item table
    // is passed fully qualified, as name..schedule_items.
    QueueItemDBIO.delete(statement,
                         synchKey,
                         new StringBuffer(String.valueOf(obrepDbName_)).append("..").append(SCHEDULE_ITEMS).toString());

    String sqlString = new StringBuffer("DELETE FROM ")
                               .append(obrepDbName_)
                               .append("..")
                               .append(SCHEDULES)
                               .append(" WHERE ")
                               .append(obrepDbName_)
                               .append("..")
                               .append(SCHEDULES)
                               .append(".sch_id = ")
                               .append(synchKey)
                               .toString();

    // Execute the deletion
    statement.executeUpdate(sqlString);
    // The message is printed after executeUpdate, so nothing is logged when the deletion throws.
    System.out.println(new StringBuffer("After CLASS DbaseHandlerQueue - delete: "
               + "sqlString = ")
        .append(sqlString)
        .toString());

  }

  //---------------------------------------------------------------------------
  //                    helper methods
  //---------------------------------------------------------------------------

  static Class loadClass(String name){
    // Turns a missing class into NoClassDefFoundError, an unchecked error, so getManagedClass and
    // read need not declare a checked exception for it.
    try{
      return Class.forName(name);
    } catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
