/*
 * Lists the stored queues (schedules) for the OT gui. One query against the schedules table of the
 * observation-block database returns each schedule's id, name and item count, and each row becomes
 * a Summary of class Queue. A super user sees every schedule; other users get a prepared query
 * bound to their user name. The connection comes from the inherited acquireConnection and is
 * handed back through releaseConnection whether or not the query fails.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
 *
 *  The storage manager for the OT gui connection to the database.
 */
public class OTDbaseMgr extends DbaseMgr 
{

    /**
     * Database name resolved once, when the class loads, from the config for the ObservationBlock
     * suffix; every table in the listing query is qualified with it.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());


    /**
     * Lists the queues (schedules) as Summary objects.
     */
    public Summary[] listObjects(DirectoryNode dir) throws ObjectIOException
    {
        Vector simpleNodes = new Vector();
        Connection con = null;
        Statement stmt = null;

        try
        {
            con = acquireConnection();

            System.out.println("CLASS DbaseMgr - listObjects: Meta data url " + con.getMetaData().getURL());

            Config cfg = Config.getCfg();
            String sql;
            boolean superUser = cfg.isSuperUser();

            // The super user sees all schedules, everyone else only their own
            if (superUser)
            {
                // The correlated subquery counts the schedule_items rows whose sch_id matches each
                // schedule, so a schedule with no items still appears with num_items 0; rows are
                // sorted by name ignoring case.
                sql = "select " + obrepDbName_ + "..schedules.sch_id, " + obrepDbName_ +
                      "..schedules.item_name, " + "(SELECT count(*) from " + obrepDbName_ +
                      "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " +
                      " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " +
                      obrepDbName_ + "..schedules order by upper(item_name) ";
            }
            else
            {
                sql = "select " + obrepDbName_ + "..schedules.sch_id, " + obrepDbName_ +
                      "..schedules.item_name, " + "(SELECT count(*) from " + obrepDbName_ +
                      "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " +
                      " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " +
                      obrepDbName_ + "..schedules " + "WHERE " + obrepDbName_ +
                      "..schedules.user_id = ? order by upper(item_name)";
            }

            System.out.println(sql);
            PreparedStatement pstmt = con.prepareStatement(sql);
            stmt = pstmt;
            // Only the restricted query has a ? placeholder, so parameter 1 is bound just in that
            // case; binding it for the super-user query would raise an SQLException.
            if (!superUser)
            {
                pstmt.setString(1, cfg.getUserName());
            }
            ResultSet result = pstmt.executeQuery();

            while (result.next())
            {
                Summary summ = new Summary();
                // QueueId holds the table sch_id mapped through tableToUniqueId for Queue, not the
                // raw table key.
                summ.setPropertyValue("QueueId",
                        new Long(Config.getCfg().tableToUniqueId(result.getInt("sch_id"), Queue.class)));
                summ.setPropertyValue("Name", result.getString("item_name"));
                summ.setObjectClass(Queue.class);
                summ.setPropertyValue("Size", new Integer(result.getInt("num_items")));
                simpleNodes.addElement(summ);
            }

            result.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();

            throw new ObjectIOException(e);
        }
        finally
        {
            // A failure to close the statement is only printed, so it never hides the exception
            // from the query, and the nested finally still releases the connection.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException se)
            {
                se.printStackTrace();
            }
            finally
            {
                if (con != null)
                {
                    releaseConnection(con);
                }
            }
        }
        
        // Now package up all of the nodes
        Summary[] ret = new Summary[simpleNodes.size()];
        simpleNodes.copyInto(ret);
        return ret;
    }

}
