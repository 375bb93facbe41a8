package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
* This class provides methods to read, write and update objects which
* represent data in the obs_blocks database table and which are
* items in queue.
*/
public class QueueItemDBIO
{

   /**
   * standard logger
   */
   private static Logger stdlog_ = Logger.getLogger( QueueItemDBIO.class) ;
    /**
   *   <code> rcsid </code> stores the CVS revision.
   */
  private static final String rcsid = "$Id: QueueItemDBIO.java,v 1.4 2005/10/05 13:41:54 jdoe Exp $";

  /**
   * Resolved once when the class loads; every table below is addressed as "<db>..<table>" in this
   * database.
   */
  private static String obrepDbName_ = Config.getCfg().
                                    getDbName(ObservationBlock.getSuffix());

  /**
  * Read OB Queue from the database
  *
  * @param stmt the query statement associated with the caller's database connection.
  * @param queueId the identifier of the queue of interest.
  * @return the QueueItems of the specified queue.
  * @throws ObjectIOException if the Queue cannot be read.
  * @throws IOException if the Queue cannot be read.
  * @throws SQLException if the Queue cannot be read.
  */
  public static QueueItem[] read( final Statement stmt, final long queueId)
      throws ObjectIOException, IOException, SQLException, ObjectNotFoundException
  {
    // Rows come back ordered by sequence, so the returned array follows the stored order. An empty
    // queue gives a zero-length array.
    final Vector items = new Vector();

    // The inner join with obs_blocks drops any queue row whose ob_id has no obs_blocks row, and it
    // supplies the block type.
    ResultSet rs=null;
         //
       //     Get details of queue, incl items.
       //

      final String sqlText= new StringBuffer().
          append("SELECT ").
          append(obrepDbName_).append("..").
          append(DbaseHandlerQueue.SCHEDULE_ITEMS).
          append(".*,").append(obrepDbName_).append("..obs_blocks.type FROM ").
          append(obrepDbName_).append("..").
          append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(",").
          append(obrepDbName_).append("..obs_blocks").
          append(" WHERE ").
          append(obrepDbName_).append("..").
          append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" .sch_id = ").
          append(queueId).append(" AND ").
          append(obrepDbName_).append("..").
          append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" .ob_id = ").
          append(obrepDbName_).append("..obs_blocks.ob_id").
          append(" order by ").
          append(obrepDbName_).append("..").
          append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sequence").
          toString();
      stdlog_.info(sqlText);
      rs = stmt.executeQuery(sqlText);

      //
     // Use this bag of data to build up the queue.
     //
      while (rs.next()) {
        // This is the table id. It becomes a unique id below, through the block class that matches
        // the row's type.
        final long ob_id = rs.getInt("ob_id");
        final int sequence = rs.getInt("sequence");
        final int startTime = rs.getInt("start_time");
        final int endTime = rs.getInt("end_time");
        final String type = rs.getString("type");

        // A type of "O" maps the id through ObservationBlock, and any other value through
        // CalibrationBlock. A null type throws NullPointerException at equals.
        final QueueItem item = new QueueItem();

            item.setSequence(sequence);
            item.setStartTime( startTime);
            item.setEndTime( endTime);
          // must lookup item depending on it's type.
         if (type.equals("O")) //observation block
            item.setObId(Config.getCfg().tableToUniqueId(ob_id,
                                                                 ObservationBlock.class));
         else //it is a calibration block
            item.setObId(Config.getCfg().tableToUniqueId(ob_id,
                                                                 org.renvivel.ohs.dfs.CalibrationBlock.class));
         // The raw type letter is kept on the item as stored, for example "O".
         item.setType(type);

            items.addElement( item);

         }
     rs.close();

    // Copy Vectors to arrays
    final QueueItem[] queueItems = new QueueItem[items.size()];
    items.copyInto(queueItems);

    return queueItems;
  }


  /**
  * Write  Queue to database.
  * @param stmt the query statement associated with the caller's database connection.
  * @param schId the unique identifier of the Queue.
  * @param queueItemList the Queue data to be written.
  * @throws SQLException if the write does not succeed.
  */
  public static void write( final Statement stmt, final long schId, final QueueItem[] queueItemList)
      throws SQLException
  {
     // The buffer is reused for each item's VALUES list and reset at the start of every pass.
     final StringBuffer sb = new StringBuffer();
          Config.getCfg();
    if ( queueItemList != null && queueItemList.length > 0) {
      for (int i = 0; i < queueItemList.length; i++) {

        final StringBuffer sqlText = new StringBuffer();
        sb.setLength(0);

        final QueueItem crrItem = queueItemList[i];

         // The sequence column takes the array index i, not the item's own sequence, so positions
         // are stored as 0..n-1. Because read orders by sequence, the array order survives a write
         // followed by a read.
         sb.append(schId).append(",").
            append(Config.getCfg().uniqueToTableId(crrItem.getObId())).append(",").
            append(i).append(",").
            append("'").append(TextUtils.quoteSqlString(crrItem.getRank())).append("',").
            append(crrItem.getStartTime()).append(",").
            append(crrItem.getEndTime());
         // Each row becomes one INSERT that is added to the batch. Nothing reaches the database
         // until executeBatch.
         sqlText.append(" INSERT INTO ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(" ( ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sch_id, ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".ob_id, ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".sequence, ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".rank, ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".start_time, ").
             append(obrepDbName_).append("..").
             append(DbaseHandlerQueue.SCHEDULE_ITEMS).append(".end_time)").
             append(" VALUES (").
             append(sb.toString()).
             append(")\n");

        stdlog_.info(sqlText.toString());
        stmt.addBatch(sqlText.toString());
       }
    }
          // Runs even when the list is null or empty, in which case the batch holds no statements.
          stmt.executeBatch();
 }


  /**
  * Update  Queue to database.
  * @param stmt the query statement associated with the caller's database connection.
  * @param queueId the unique identifier of the Queue.
  * @param  items the Queue data to be written.
  * @throws SQLException if the write does not succeed.
  */
  public static void update( final Statement stmt, final long queueId, final QueueItem[] items)
      throws SQLException
  {
    // First delete old Queue from the database, then write the new one.
    delete( stmt, queueId, obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS);
    // The delete must come first. Otherwise the new rows, numbered again from 0, would sit next to
    // the old ones under the same sch_id. Both steps use the caller's statement, so any
    // transaction around them belongs to the caller's connection.
    write( stmt, queueId, items);
  }


  /**
  * Delete Queued Items from database.
  * @param stmt the query statement associated with the caller's database connection.
  * @param id the unique identifier of the Queue.
  * @throws SQLException if the delete does not succeed.
  */
  public static void delete( final Statement stmt, final long id, final String table)
      throws SQLException
  {
    // Delete rows from the existing table that match the given ID.
    // These may be null if we are creating for the first time - but
    // no matter.
    final String sqlText= new StringBuffer().
          append("DELETE FROM ").
          append(table).append(" WHERE ").
          append(table).append(".sch_id = ").
          append(id).
          toString();
    // The table name is used as passed, without the database prefix, so it resolves in the
    // connection's current database.
    stdlog_.info(sqlText);
    stmt.executeUpdate(sqlText);

  }


  /**
  * Remove ObservationBlocks from queue.
  * @param id the unique identifier of the Queue.
  * @param obIds the unique identifiers of the ObservationBlocks.
  * @throws SQLException if one of the SQL statements fails.
  */
  public static void removeQueueItems( final long id, final long[] obIds)
      throws  SQLException
  {

      // Unlike the other methods, this one opens its own pooled connection to the OB repository
      // instead of taking a caller's statement.
      final     Config cfg = Config.getCfg();
      final     Connection con = ConnectionPool.getPool().
                         acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                          cfg.getDbUserName(),
                                          cfg.getDbPassword());

      Statement stmt = null;
      try {
      stmt = con.createStatement();
      final    StringBuffer sb=new StringBuffer();

              // Builds a comma-separated list of table ids. For example, three unique ids become
              // "t1,t2,t3". An empty obIds yields "IN ()".
              for (int i = 0; i < obIds.length; i++) {
                 sb.append(cfg.uniqueToTableId(obIds[i]));
                 if(i < obIds.length - 1)
                        sb.append(",");
              }
        // Works on TMP_SCHEDULE_ITEMS, not SCHEDULE_ITEMS. The queue id passes through
        // uniqueToTableId here, while read, write and delete use the id exactly as given.
        final String sqlText= new StringBuffer().
              append("DELETE from ").
              append(obrepDbName_).append("..").
              append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(" WHERE ").
              append(obrepDbName_).append("..").
              append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).
                             append(".ob_id IN (").append(sb.toString()).append(") ").
              append(" AND ").
              append(obrepDbName_).append("..").
              append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).
                             append(".sch_id = ").
              append(cfg.uniqueToTableId(id)).
              toString();
        stdlog_.info(sqlText);
        stmt.executeUpdate(sqlText);
      } finally {
        if (stmt != null) stmt.close();
        ConnectionPool.getPool().releaseConnection(con);
      }
  }



  /**
   * Read OB executiion sequence from the database
   *
   * @param stmt the query statement associated with the caller's database connection.
   * @param queueId the identifier of the queue of interest.
   * @return the QueueItems of the specified queue.
   * @throws ObjectIOException if the Queue cannot be read.
   * @throws IOException if the Queue cannot be read.
   * @throws SQLException if the Queue cannot be read.
   * @throws ObjectNotFoundException OBML Exception
   */
   public static QueueItem[] readExecSeq( final Statement stmt, final long queueId)
       throws ObjectIOException, IOException, SQLException, ObjectNotFoundException
   {
     // Same join and ordering as read, but on EXEC_SEQ. Only ob_id and sequence are set, and start
     // time, end time and type stay at their QueueItem defaults.
     final Vector items = new Vector();

     ResultSet rs=null;


       final String sqlText= new StringBuffer().append("SELECT ").
           append(obrepDbName_).append("..").
           append(DbaseHandlerMaskQueue.EXEC_SEQ).
           append(".*,").append(obrepDbName_).append("..obs_blocks.type FROM ").
           append(obrepDbName_).append("..").
           append(DbaseHandlerMaskQueue.EXEC_SEQ).append(",").
           append(obrepDbName_).append("..obs_blocks").
           append(" WHERE ").
           append(obrepDbName_).append("..").
           append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" .sch_id = ").
           append(queueId).append(" AND ").
           append(obrepDbName_).append("..").
           append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" .ob_id = ").
           append(obrepDbName_).append("..obs_blocks.ob_id").
           append(" order by ").
           append(obrepDbName_).append("..").
           append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".sequence").
           toString();
       stdlog_.info(sqlText);
       rs = stmt.executeQuery(sqlText);

       //
      // Use this bag of data to build up the queue.
      //
       while (rs.next()) {
         // The table id is widened to long and mapped by block type below, as in read.
         final long ob_id = rs.getInt("ob_id");
         final int sequence = rs.getInt("sequence");
         final String type = rs.getString("type");

         final QueueItem item = new QueueItem();

             item.setSequence(sequence);
           // must lookup item depending on it's type.
          if (type.equals("O")) //observation block
             item.setObId(Config.getCfg().tableToUniqueId(ob_id,
                                                                  ObservationBlock.class));
          else //it is a calibration block
                   item.setObId(Config.getCfg().tableToUniqueId(ob_id,
                                                                        org.renvivel.ohs.dfs.CalibrationBlock.class));


            items.addElement( item);

          }
      rs.close();

     // Copy Vectors to arrays
     final QueueItem[] queueItems = new QueueItem[items.size()];
     items.copyInto(queueItems);

     return queueItems;
   }


   /**
   * Write  Queue to database.
   * @param stmt the query statement associated with the caller's database connection.
   * @param schId the unique identifier of the Queue.
   * @param queueItemList the Queue data to be written.
   * @throws SQLException if the write does not succeed.
   */
   public static void writeExecSeq( final Statement stmt, final long schId, final QueueItem[] queueItemList)
       throws SQLException
   {
      final StringBuffer sb = new StringBuffer();

           Config.getCfg();

     // A null list writes nothing. An empty list loops zero times.
     if ( queueItemList == null )
        return;
          for (int i = 0; i < queueItemList.length; i++) {

            sb.setLength(0);

            final QueueItem crrItem = queueItemList[i];

            sb.append(schId);
            sb.append(",").append(Config.getCfg().uniqueToTableId(crrItem.getObId()));

            // The sequence column is the array index, giving 0..n-1, matching the order
            // readExecSeq returns.
            sb.append(",").append(i);

            final StringBuffer sqlText= new StringBuffer()
                .append("INSERT INTO ").
                 append(obrepDbName_).append("..").
                 append(DbaseHandlerMaskQueue.EXEC_SEQ).append(" ( ").
                 append(obrepDbName_).append("..").
                 append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".sch_id, ").
                 append(obrepDbName_).append("..").
                 append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".ob_id, ").
                 append(obrepDbName_).append("..").
                 append(DbaseHandlerMaskQueue.EXEC_SEQ).append(".sequence)").
                 append(" VALUES (").
                 append(sb).
                 append(")");

                 stdlog_.info(sqlText.toString());
                 // Each INSERT runs immediately rather than in a batch. If one row fails, the rows
                 // already inserted for this call remain.
                 stmt.executeUpdate(sqlText.toString());

             }

   }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName_ = dbName;
    }
}
