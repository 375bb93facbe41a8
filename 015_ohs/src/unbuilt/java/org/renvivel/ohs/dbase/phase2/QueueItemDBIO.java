package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * QueueItemDBIO is a database persistence class between the QueueItem
 * array in the QueueItemGroup that belong to the Group to the "schedule_items"
 * table.
 *
 */
public class QueueItemDBIO {

    // get the OBSERVATION REPOSITORY database name
    private static String obrepDbName_ =
               Config.getCfg().getDbName(ObservationBlock.getSuffix());


    /**
     * Read the persistent data in the DFS database and write it to
     * a new QueueItem array.
     *
     * @param schId The schedule ID
     * @return The new QueueItem object [].
     */
    public static QueueItem[] read(Statement sql, long schId)
           throws ObjectIOException,
           IOException, SQLException,
           ObjectNotFoundException {

        // declare vector, declare result set
        Vector v = new Vector();
        ResultSet rs = null;

        // *********
        // sub query
        // *********


        String sub = new StringBuffer("SELECT * ")
              .append(" FROM ").append(obrepDbName_).append("..")
              .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
              .append(" WHERE ").append(obrepDbName_).append("..")
              .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
              .append(" .sch_id = ").append(schId)
              .append(" order by ").append(obrepDbName_).append("..")
              .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
              .append(".sequence").toString();


        // show sql statment
        System.out.println(sub);


        // *************************
        // execute the query
        // *************************

        rs = sql.executeQuery(sub);

        // read the data
        while (rs.next()) {


        long obId = 0;
        int sequence;
        int start;
        int end;


        // ob_id is read as an int and widened into the long obId, so identifiers beyond the int
        // range would not survive this read.
        obId = rs.getInt("ob_id");
        sequence = rs.getInt("sequence");
        start = rs.getInt("start_time");
        end = rs.getInt("end_time");


                // Rows arrive ordered by sequence, so the array index matches the stored sequence
                // order; the sequence value is also copied onto the item.
                QueueItem item = new QueueItem();
                item.setSequence(sequence);
                item.setStartTime(start);
                item.setEndTime(end);
                item.setObId(obId);
                v.addElement(item);

       }
       // close result set
       rs.close();


       // *************
       // create array
       // ************
       QueueItem[] ts = new QueueItem[v.size()];
       // An empty result gives a zero-length array, never null.
       v.copyInto(ts);


       return ts;
    }



    /**
     * Write the persistent data in the persistent object to the DFS database.
     * @param schId the schedule identifier
     * @param ts The queue items to be written.
     */
    public static void write(Statement sql, long schId,QueueItem[] ts)
           throws SQLException {

        // declare string buffer
        StringBuffer sb = new StringBuffer();

        // get config
        Config cfg = Config.getCfg();


        //load up
        if (ts == null) {
            // A null array writes nothing; together with update this leaves the schedule with no
            // items.
            return;
        }

        // write QueueItem to the dfs database
        for (int i = 0; i < ts.length; i++) {

            String insert = "";

            // clear string buffer
            sb.setLength(0);

            // Each item is assumed non-null; a null element throws before any later item is
            // written, leaving earlier inserts in place.
            QueueItem item = ts[i];


            // append tableIds names (SQL) for foreign keys
            //----------------------------

            // schedule id
            sb.append((schId));
            sb.append(",");

            // ob id
            sb.append((item.getObId()));
            sb.append(",");


            // The stored sequence is the array position, not item.getSequence(), so a write
            // followed by a read renumbers items 0, 1, 2 in array order.
            sb.append((i)); // serial no.
            sb.append(",");


            // time from
            sb.append(item.getStartTime());
            sb.append(",");
            // time to
            sb.append(item.getEndTime());


            // create insert statement
            insert = new StringBuffer("INSERT INTO ")
                   .append(obrepDbName_)
                   .append(".. ")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(" ( ")
                   .append(obrepDbName_)
                   .append("..")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(".sch_id, ")
                   .append(obrepDbName_)
                   .append("..")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(".ob_id, ")
                   .append(obrepDbName_)
                   .append("..")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(".sequence, ")
                   .append(obrepDbName_)
                   .append("..")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(".start_time, ")
                   .append(obrepDbName_)
                   .append("..")
                   .append(DbaseHandlerQueue.SCHEDULE_ITEMS)
                   .append(".end_time)")
                   .append(" VALUES (")
                   .append(sb)
                   .append(")")
                   .toString();


            // show so user knows what going on
            System.out.println(insert);


            // excute insert
            sql.executeUpdate(insert);


        }
    }


    /**
     * Update the persistent data in the persistent object.
     * <p>
     * The data is updated to the
     * database by first deleting old queue items associated with this
     * schedule, then a new set of queue items is written to the
     * database.
     *
     * @param schId the schedule identifier.
     * @param ts The new queue items of the persistent object.
     */
    public static void  update(Statement sql,long schId,QueueItem[] ts)
           throws SQLException{

        // The delete runs first so rows already stored for this schedule are replaced rather than
        // duplicated; the table name is qualified like the name used by read and write.
        delete(sql,schId,obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS);
        // If write fails partway, the old rows are already gone and only some new rows exist,
        // unless the caller's connection wraps both steps in a transaction.
        write(sql,schId,ts);
    }

    /**
     * Delete the persistent data in the persistent object from the database.
     *
     * @param schId the schedule identifier.
     * @param tableName the table to delete from.
     */
    public static void delete(Statement sql, long schId,String tableName)
           throws SQLException {

        // set the delete statment
        String sqlCmd = new StringBuffer(
                 "DELETE FROM ")
                 .append(tableName)
                 .append(" WHERE ")
                 .append(tableName)
                 .append(".sch_id = ")
                 .append(schId).toString();


         // display for the user
         System.out.println(sqlCmd);

         // execute delete
         sql.executeUpdate(sqlCmd);
    }



    /**
     * Remove these queue items from the group item in
     * the database.
     *
     * @param schId the permanent schedule identifier.
     * @param propId The array containing the permanent unique obIds to be removed.
     */
    public static void removeQueueItems(long schId,long propId[])
           throws SQLException{

        // get config
        Config cfg = Config.getCfg();

        //Create statement
        Connection conn = ConnectionPool.getPool().acquireConnection
                   (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
        // This connection is acquired from the pool here and given back, with the statement
        // closed, when this method ends.
        Statement sql = null;
        try {
        sql = conn.createStatement();


        // parametes for string buffer
        StringBuffer sb = new StringBuffer();

         //clear buffer
         sb.setLength(0);

         // put tmp ids in string buf seperated by comma for the in (...) sql agruments
         for (int i=0;i<propId.length;i++){

              // Ids are converted from unique ids to table ids, matching the converted sch_id
              // below; read and write use schId unconverted.
              sb.append(cfg.uniqueToTableId(propId[i]));

              // The comma goes only between ids, giving for three ids "a,b,c"; an empty propId
              // array gives "IN (  )", which the database rejects.
              if(i < propId.length -1) {
                  sb.append(",");
              }

         }

        // set the delete statment
        String sqlCmd = new StringBuffer(
                 "DELETE from ")
                 .append(obrepDbName_)
                 .append("..")
                 .append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS)
                 .append(" WHERE ")
                 .append(obrepDbName_)
                 .append("..")
                 .append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS)
                 .append(".ob_id IN ( ")
                 .append(sb.toString())
                 .append(" ) ")
                 .append(" AND ")
                 .append(obrepDbName_)
                 .append("..")
                 .append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS)
                 .append(".sch_id = ")
                 .append(cfg.uniqueToTableId(schId)).toString();


        // display for the user
        System.out.println(sqlCmd);

        // execute delete
        sql.executeUpdate(sqlCmd);
        } finally {
            if (sql != null) sql.close();
            ConnectionPool.getPool().releaseConnection(conn);
        }
    }

}
