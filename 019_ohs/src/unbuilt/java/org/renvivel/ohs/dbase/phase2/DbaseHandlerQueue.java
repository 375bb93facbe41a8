/*
 * Stores a Queue as one header row in the schedules table plus its items, which QueueItemDBIO
 * handles. All tables except the temporary one are qualified with the observation-block database
 * name. read loads the header row, then the items, then refreshes this schedule's rows in the
 * temporary items table. write inserts the header before the items, delete removes the items
 * before the header, and update is a delete followed by a write.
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
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class DbaseHandlerQueue extends DbaseIOHandler {

   private static Category stdlog_ = Category.getInstance(DbaseHandlerQueue.class);
   private static final String rcsid =
      "$Id: DbaseHandlerQueue.java,v 1.32 2003/07/03 08:49:48 jdoe Exp $";
   /**
    * Resolved once when the class loads, from the configured database for the ObservationBlock
    * suffix, and used as the "db..table" prefix in every qualified name below.
    */
   private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
   /**
    * Unlike the other table names, this one is never prefixed with obrepDbName_ when it is used.
    */
   public static String TMP_SCHEDULE_ITEMS = "#tmp_schedule_items";
   public static String SCHEDULE_ITEMS = "schedule_items";
   public static String SCHEDULES = "schedules";

   public Class getManagedClass() {
      return org.renvivel.ohs.dfs.Queue.class;
   }


   /**
    * Throws ObjectNotFoundException when no schedules row has this sch_id; the returned wrapper
    * holds the same Queue instance that is filled in below.
    */
   public StorageManager.UnpackedStorableObject read(Statement statement, long id) throws ObjectNotFoundException,
      ObjectIOException, IOException, SQLException {
      Queue schedule = null;
      schedule = (Queue) newInstance();
      StorageManager.UnpackedStorableObject usobj = new StorageManager.UnpackedStorableObject(schedule);

      String sql = "SELECT * FROM " + obrepDbName_ + ".." + SCHEDULES + " WHERE " + obrepDbName_
         + ".." + SCHEDULES + ".sch_id = " + id;
      stdlog_.info("sql = " + sql);

      ResultSet rs = statement.executeQuery(sql);

      // select should have provided meaningful ResultSet
      if (!rs.next()) {
         throw new ObjectNotFoundException("Object not found in database");
      }

      Config cfg = Config.getCfg();
      long sch_id = rs.getLong("sch_id");
      // The raw table key is converted into the application-wide unique id for Queue, so getId()
      // differs from the id argument.
      schedule.setId(cfg.tableToUniqueId(sch_id, Queue.class));
      schedule.setOwnerId(rs.getInt("user_id"));
      schedule.setName(rs.getString("item_name"));
      // A NULL item_description in the row stays null; otherwise it is trimmed.
      String description = rs.getString("item_description");
      schedule.setDescription(description == null ? null : description.trim());
      schedule.setStartTime(rs.getInt("item_start"));
      schedule.setDuration(rs.getInt("item_duration"));
      schedule.setTelescope(rs.getString("tel_code"));
      // Closed before the same statement is reused for the item and temporary-table queries.
      rs.close();

      QueueItem[] qitemList = QueueItemDBIO.read(statement, id);

      schedule.setQueueList(qitemList);
      // Size always follows the number of items read, so a schedule with no items gets size 0.
      schedule.setSize(qitemList.length);

      // This schedule's old rows are removed from the temporary table first, so a second read does
      // not leave duplicate copies; both calls take the converted id, not the raw row id.
      TmpDBIO.deleteQueueReferenceData(schedule.getId(), TMP_SCHEDULE_ITEMS, statement);
      TmpDBIO.copyQueueReferenceData(schedule.getId(),
         obrepDbName_ + ".." + SCHEDULE_ITEMS,
         TMP_SCHEDULE_ITEMS, statement);

      return usobj;
   }


   public void write(Statement statement, long id, StorageManager.UnpackedStorableObject usobj)
      throws SQLException
   {
      Queue schedule = (Queue) usobj.getObject();

      // Values are appended in the same order as the column list in the INSERT below. Text fields
      // go through SqlUtils.sqlEscapedString and numbers are written raw.
      StringBuffer buff = new StringBuffer();
      buff.append(id);
      buff.append(",");
      buff.append(schedule.getOwnerId());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(schedule.getName()));
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(schedule.getDescription()));
      buff.append(",");
      buff.append(schedule.getStartTime());
      buff.append(",");
      buff.append(schedule.getDuration());
      buff.append(",");
      buff.append(SqlUtils.sqlEscapedString(schedule.getTelescope()));

      String sql = "INSERT INTO " + obrepDbName_ + ".." + SCHEDULES + " ( " + obrepDbName_ + ".."
         + SCHEDULES + ".sch_id, " + obrepDbName_ + ".." + SCHEDULES + ".user_id, " + obrepDbName_
         + ".." + SCHEDULES + ".item_name, " + obrepDbName_ + ".." + SCHEDULES
         + ".item_description, " + obrepDbName_ + ".." + SCHEDULES + ".item_start, " + obrepDbName_
         + ".." + SCHEDULES + ".item_duration, " + obrepDbName_ + ".." + SCHEDULES + ".tel_code) "
         + "VALUES (" + buff + ')';

      stdlog_.debug("sql = " + sql);
      statement.executeUpdate(sql);

      //write queue items

      QueueItemDBIO.write(statement, id, schedule.getQueueList());

   }


   /**
    * Replacing both the header row and every item means items dropped from the in-memory list also
    * disappear from the database.
    */
   public void update(Statement statement, long id, StorageManager.UnpackedStorableObject usobj)
      throws SQLException {
      delete(statement, id);
      write(statement, id, usobj);
   }


   public void delete(Statement statement, long id) throws SQLException {
      // Items are removed before their parent schedule row.
      QueueItemDBIO.delete(statement, id, obrepDbName_ + ".." + SCHEDULE_ITEMS);

      String sql = "DELETE FROM " + obrepDbName_ + ".." + SCHEDULES + " WHERE " + obrepDbName_
         + ".." + SCHEDULES + ".sch_id = " + id;
      stdlog_.info("sql = " + sql);
      statement.executeUpdate(sql);
   }


}
