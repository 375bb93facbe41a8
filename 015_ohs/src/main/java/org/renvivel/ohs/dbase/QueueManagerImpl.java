package org.renvivel.ohs.dbase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class contains implementation details needed for the QueueManager in the 
 * dbase package
 */
public class QueueManagerImpl{

    /**
     * The "tempdb.." prefix names this table in the tempdb database with the default owner, so it
     * is separate from the regular schedule_items table named below.
     */
    public static String sch_tmp = "tempdb..tmp_schedule_items";
    public static String sch = "schedule_items";    
    
    /** Updates the sequence numbers of the observation blocks
     * @param obsIds an array of unique IDs of observation blocks
     * @param id the ID of the queue containing the ObservationBlocks
     */
    private void updateOBsSequences(Statement statement, long[] obsIds, 
                                    long id, String table) throws SQLException{

        //for each of the obs-ids the sequence number is written into the db
        //the sequence number is the index in the long array.
        //ids of -1 are skipped
        for(int i=0; i < obsIds.length; i++){
            // An id of -1 marks an empty slot. Skipping it leaves every other OB's sequence equal
            // to its array index, so {7, -1, 9} gives 7 -> 0 and 9 -> 2.
            if(obsIds[i] != -1){
                System.out.println("!!!!!!!!! Updating OB Sequence");         
                this.updateOBSequence(statement, obsIds[i], i, id, table);
            }
        }
    }

    /** Updates the sequence numbers of a SINGLE observation block
     */
    private void updateOBSequence(Statement statement,
                                  long obsId, int sequence, 
                                  long id, String table) throws SQLException{
        
        Config cfg = Config.getCfg();
        StringBuffer sql = new StringBuffer();            
        sql = new StringBuffer().append("UPDATE").append(" ").append(table).append(" ").append("SET");
        sql.append(" ");
        sql.append("sequence = ");
        sql.append(sequence);
        sql.append(" ");
        sql.append("WHERE ob_id = ");
        // Both ids are unique ids and must be converted to table ids before they can match the
        // ob_id and sch_id columns.
        sql.append(cfg.uniqueToTableId(obsId));
        sql.append(" ");
        sql.append("AND sch_id = ");
        sql.append(cfg.uniqueToTableId(id));
        
        System.out.println(sql.toString());
        statement.executeUpdate(sql.toString());
    }

    /** Updates the sequence numbers of the observation blocks
     * @param obsIds an array of unique IDs of observation blocks
     * @param id the ID of the queue containing the ObservationBlocks
     */
    public void updateOBsSequences(long[] obsIds, 
                                   long id, String table) throws ObjectIOException{
        Config cfg = Config.getCfg();
        Connection connection = null;
        Statement statement = null;
        try{
            // get a connection from the pool
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            // get a statement object
            statement = connection.createStatement();
            //call update 
            this.updateOBsSequences(statement, obsIds, id, table);
        }
        catch(SQLException sqle){
            // Callers only see ObjectIOException. The SQLException is carried inside it.
            throw new ObjectIOException(sqle);
        }
        finally{
            // The nested finally releases the connection even when closing the statement throws.
            // Close errors are only printed, so they never replace an exception already in flight.
            try{
                if(statement != null)
                    statement.close(); //release the statement
            }
            catch(SQLException sqle){
                sqle.printStackTrace();
            }
            finally{
                if(connection != null)
                    ConnectionPool.getPool().releaseConnection(connection);
            }
        }
    }
    

    /** Deletes array of observation blocks from a queue table
     */
    public void deleteOBsFromQueueTable(long[] obsIds, long id, String table) throws ObjectIOException{
        
        Connection connection = null;
        Statement statement = null;
        try{
            // The row filter is the queue id plus the IN list built below. No rows of other queues
            // are touched.
            String sql = " DELETE " + table;
            sql += " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(id);
            sql += " AND ob_id IN ( ";
            Config cfg = Config.getCfg();
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            // get a statement object
            statement = connection.createStatement();
            // Every id but the last gets a trailing separator, e.g. {a, b, c} gives "a ,b ,c)".
            // obsIds must hold at least one id, because an empty array makes the index below -1
            // and throws ArrayIndexOutOfBoundsException.
            for(int i =0;i < obsIds.length-1; i++){
                sql += Config.getCfg().uniqueToTableId(obsIds[i]) + " ,";
            }
            sql += Config.getCfg().uniqueToTableId(obsIds[obsIds.length-1]) + ")";
            System.out.println(sql);
            statement.executeUpdate(sql);
        }
        catch(SQLException sqle){
            throw new ObjectIOException(sqle);
        }
        finally{
            try{
                if(statement != null)
                    statement.close(); //release the statement
            }
            catch(SQLException sqle){
                sqle.printStackTrace();
            }
            finally{
                if(connection != null)
                    ConnectionPool.getPool().releaseConnection(connection);
            }
        }
    }
        
    /** Appends observation blocks to a queue
     * @param existingOBIds an array of unique IDs of observation blocks already in the queue
     * @param newOBIds an array of unique IDs of observation blocks to append
     * @param startSeq the starting sequence number of the newly inserted  
               observing blocks
     */
    public void appendObsToQueue(Queue q, long[] existingOBIds, long[] newOBIds, 
                                 int startSeq, boolean updateSequence) throws ObjectIOException{
        Config cfg = Config.getCfg();
        Connection connection = null;
        Statement statement = null;
        try{
            // get a connection from the pool
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            // get a statement object
            statement = connection.createStatement();
            //update the insertion point sequence numbers
            if(updateSequence){
                // Existing OBs are renumbered in the temporary table only, and this happens before
                // the new rows are inserted.
                this.updateOBsSequences(statement, existingOBIds, q.getId(), sch_tmp);
            }

            // insert all id pairs
            StringBuffer buf = new StringBuffer();
            // New rows get consecutive sequences starting at startSeq. A startSeq of 4 with three
            // ids gives 4, 5 and 6.
            for(int i = 0; i < newOBIds.length; i++){
                // for all new ob-ids insert into the temporary schedule items table
                buf.setLength(0);
                // Value order must match the column list below: sch_id, ob_id, sequence,
                // start_time, end_time. Both times are written as 0.
                buf.append(cfg.uniqueToTableId(q.getId())).append(",");
                buf.append(cfg.uniqueToTableId(newOBIds[i])).append(",");
                buf.append(startSeq+i).append(",");
                buf.append(0).append(",");
                buf.append(0);

                String sql = "INSERT INTO ";
                sql += sch_tmp + " (";
                sql += "sch_id, ob_id, sequence, start_time,end_time)";
                sql += " VALUES ";
                sql += "(" + buf + ")";
                System.out.println(sql);
                statement.executeUpdate(sql);
            }
        }
        catch(SQLException sqle){
            throw new ObjectIOException(sqle);
        }
        finally{
            try{
                if(statement != null)
                    statement.close(); //release the statement
            }
            catch(SQLException sqle){
                sqle.printStackTrace();
            }
            finally{
                if(connection != null)
                    ConnectionPool.getPool().releaseConnection(connection);
            }
        }
    }

    /** Removes observation blocks using proc_uss_delete_ob */
    public void removeOBs(long[] obIds) throws ObjectIOException{
        Connection connection = null;
        Statement statement = null;
        try{
            Config cfg = Config.getCfg();
            // get a connection from the pool
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
                    
            // get a statement object
            statement = connection.createStatement();
            
            // All OBs share one statement. A failing call stops the loop at that OB, and earlier
            // calls are not undone here.
            for(int i=0; i < obIds.length; i++){ 
                this.removeOB(obIds[i], statement);
            }
        }
        catch(SQLException sqle){
            throw new ObjectIOException(sqle);     
        }
        finally{
          try{
            if(statement != null)
              statement.close(); //release the statement
          }
          catch(SQLException sqle){
            sqle.printStackTrace(); 
          }
          finally{
            if(connection != null)
              ConnectionPool.getPool().releaseConnection(connection);
          }
        }
    }

    /** Remove a SINGLE obsblock 
     */
    private void removeOB(long obId, Statement statement) throws SQLException{

        // The stored procedure is invoked by name with the table id as its only argument.
        String sql = "proc_uss_delete_ob ";
        sql += Config.getCfg().uniqueToTableId(obId);
        System.out.println(sql);
        statement.executeUpdate(sql);
    }

    /** Deletes obsblocks with ids from all queues*/
    public void removeOBsFromAllQueues(long[] obIds) throws ObjectIOException{
        Connection connection = null;
        Statement statement = null;
        try{
            String sql = "DELETE FROM schedule_items WHERE ob_id  in ( ";
            Config cfg = Config.getCfg();
            // get a connection from the pool
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());                    
            // get a statement object
            statement = connection.createStatement();
            // As in deleteOBsFromQueueTable, obIds must not be empty, since the last element is
            // indexed directly. This deletes the OBs from every queue, with no sch_id filter.
            for(int i=0; i < obIds.length-1; i++){
                sql += Config.getCfg().uniqueToTableId(obIds[i]) + " , ";
            }
            sql += Config.getCfg().uniqueToTableId(obIds[obIds.length-1]) + " ) ";
            System.out.println(sql);
            statement.executeUpdate(sql);
        }
        catch(SQLException sqle){
            throw new ObjectIOException(sqle);
        }
        finally{
          try{
            if(statement != null)
              statement.close(); //release the statement
          }
          catch(SQLException sqle){
            sqle.printStackTrace(); 
          }
          finally{
            if(connection != null)
              ConnectionPool.getPool().releaseConnection(connection);
          }
        }
    }
    
    /** Returns a report on the queues where the OB is referenced
     */
    public String reportReferencingQueues(long[] obIds) throws ObjectIOException{
        Connection connection = null;
        Statement statement = null;
        try{
            Config cfg = Config.getCfg();
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            // get a statement object
            statement = connection.createStatement();
            String report = 
                "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName" + "\n" +
                "---------------------------------------------------------------------" + "\n";
            // remember (Queue,Obs) because a queue is referenced twice. Both from the
            // temp list and the regular list
            Vector handled = new Vector();
            // The temporary table is queried before the regular one for each OB. A (OB, queue)
            // pair found in both is therefore reported once, with the values from the temporary
            // table row.
            for(int i=0; i < obIds.length; i++){
                report += reportReferencingQueues(obIds[i], sch_tmp, statement, handled);
                report += reportReferencingQueues(obIds[i], sch, statement, handled);
            }
            return report;
        }
        catch(SQLException sqle){
            throw new ObjectIOException(sqle);
        }
        finally{
          try{
            if(statement != null)
              statement.close(); //release the statement
          }
          catch(SQLException sqle){
            sqle.printStackTrace(); 
          }
          finally{
            if(connection != null)
              ConnectionPool.getPool().releaseConnection(connection);
          }
        }
    }
    
    /** Returns a report on the queue where the OB is referenced
     */
    private String reportReferencingQueues(long obId, String schedule, Statement statement, Vector handled) throws SQLException{
        QueueManagerImpl qmi = new QueueManagerImpl();
        ResultSet resultSet = null;
        // sched_rep lives in the ObservingRun database, so it is qualified as
        // dbName.dbo.sched_rep. The other tables are resolved in the connection's database.
        String dbName = Config.getCfg().getDbName(ObservingRun.getSuffix());
        String sql = 
            "SELECT DISTINCT " + schedule + ".ob_id, " + 
            dbName + ".dbo.sched_rep.progid, " +
            schedule + ".sch_id, " +
            " schedules.item_name FROM obs_blocks, " +
            dbName + ".dbo.sched_rep," +
            schedule + " , schedules " +
            " WHERE obs_blocks.run_id = " + dbName + ".dbo.sched_rep.run_id " +
            " AND obs_blocks.ob_id = " +
            schedule + ".ob_id   AND schedules.sch_id = " + schedule + 
            ".sch_id " +
            " AND obs_blocks.ob_id = " +
            Config.getCfg().uniqueToTableId(obId);

        System.out.println(sql);
        resultSet = statement.executeQuery(sql);
        String report = "";
        while(resultSet.next()){
          // The reported OB id comes from the argument, not from the row. It equals the queried
          // ob_id because of the WHERE clause.
          long obsId = Config.getCfg().uniqueToTableId(obId);
          String progId = resultSet.getString("progid");
          // sch_id is read as an int and widened to long, so it compares with the long values
          // stored in handled.
          long schId = resultSet.getInt("sch_id");
          String schName = resultSet.getString("item_name");
          // handled is shared across both tables and all OBs of one report. That sharing is what
          // suppresses the duplicate rows.
          if(!qmi.contains(handled, obsId, schId)){
              System.out.println("added " + obsId + " " + schId);
              // Pairs are stored flat as (obId, schId) at even and odd indices. contains relies on
              // this layout.
              handled.addElement(new Long(obsId));
              handled.addElement(new Long(schId));
              
              report += obsId + "\t" + 
                  progId + "\t" +
                  " " +
                  "\t" + schId + "\t" + 
                  schName + 
                  "\n";
          }        
        }
        return report;
    }

    private boolean contains(Vector v, long obId, long q){
        // The loop steps two at a time and stops before the last index, so it reads only complete
        // pairs.
        for(int i=0; i < v.size() - 1; i+=2){
            Long lobId = (Long)v.elementAt(i);
            Long lq = (Long)v.elementAt(i+1);
            System.out.println("compare " + lobId + " " + 
                               lq + " " + obId + " " + q);
            if((lobId.longValue() == obId) && (lq.longValue() == q)){
                System.out.println("true");
                return true;
            }
        }
        System.out.println("false");
        return false;
    }

    /** Changes the observation Blocks handed in */
    public void updateOBs(long[] obIds, String status, String comments,
                          String obsGrade) throws ObjectIOException{
        Connection connection = null;
        Statement statement = null;
        try{
            Config cfg = Config.getCfg();
            connection = 
                ConnectionPool.getPool().
                    acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), 
                    cfg.getDbUserName(), cfg.getDbPassword());
            // With autocommit off, the updates for all OBs commit together. An SQLException skips
            // the commit.
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            for(int i=0; i < obIds.length; i++){ 
                this.updateOB(obIds[i], status, comments, obsGrade, statement);
            }
            connection.commit();
            // Autocommit is switched back on before the connection goes back to the pool.
            connection.setAutoCommit(true);
        }
        catch(SQLException sqle){
          try{
            if(connection != null)
              connection.rollback();
          }
          catch(SQLException rbe){
            rbe.printStackTrace();
          }
          try{
            if(connection != null)
              connection.setAutoCommit(true);
          }
          catch(SQLException ace){
            ace.printStackTrace();
          }
          throw new ObjectIOException(sqle);
        }
        finally{
          try{
            if(statement != null)
              statement.close(); //release the statement
          }
          catch(SQLException sqle){
            sqle.printStackTrace(); 
          }
          finally{
            if(connection != null)
              ConnectionPool.getPool().releaseConnection(connection);
          }
        }
    }

    private void updateOB(long obId, String status, String comments, 
                          String obsGrade, Statement statement) throws SQLException{
        // With no field to set there is nothing to update.
        if(comments == null && obsGrade == null && status == null)
            return;
        new StringBuffer();
        String sql = "UPDATE obs_blocks SET";
        // A null argument leaves its column unchanged. Each optional field ends with " ," and
        // status ends with a space.
        if(comments != null)
            sql += " obsComments = \'" + TextUtils.escapedString(comments) + "\'" + " ,";
        if(obsGrade != null)
            sql += " obs_grade = \'" + TextUtils.escapedString(obsGrade) + "\'" + " ,";
        if(status != null)
            sql += " status = \'" + TextUtils.escapedString(status) + "\'" + " ";
        // drop a dangling separator when status is not set
        if(sql.endsWith(" ,"))
            sql = sql.substring(0, sql.length() - 2) + " ";
        // The WHERE clause follows either the status field or the trimmed separator, so it is
        // always preceded by a space.
        sql += "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId);
        System.out.println(sql);
        statement.executeUpdate(sql);    
    }
}
