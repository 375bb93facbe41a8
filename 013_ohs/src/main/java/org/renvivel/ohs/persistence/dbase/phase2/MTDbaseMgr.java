/*
 * Reads the schedule queues of one type from the observation database and returns them as Summary
 * objects. listObjects takes a pooled connection and runs one query that yields each schedule's id
 * and name, plus a correlated subquery count of its schedule_items rows. Each row becomes a
 * Summary carrying QueueId, Name, Size and the MaskQueue class. The statement is closed and the
 * connection released before the array is returned.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;

/**
 * Extension of manager for mapping to dbase.
 */
public class MTDbaseMgr extends DbaseMgr
{
    /**
     * Resolved once, when the class loads, from the config entry for the ObservationBlock suffix;
     * it prefixes every table as name..table.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * List all objects of some type. This will also get Summarys of aggregate items.
     *
     * @param dirNode node
     * @return array of Summary
     * @exception ObjectIOException exception
     */
    public Summary[] listObjects(DirectoryNode dirNode) throws ObjectIOException {
        Vector vec = new Vector();

        Connection con = null;
        Statement stmt = null;
        try
        {
            con = acquireConnection();

            System.out.println("CLASS DbaseMgr - listObjects: Meta data url " +
                    con.getMetaData().getURL());

            String sqlText = null;
            Vector links = new Vector();
            ResultSet rs = null;

            // are we a superuser?
            Config cfg = Config.getCfg();
            // Superusers see every schedule of the queue type; other users only see rows whose
            // user_id matches the bound parameter. Both queries sort by upper-cased name, so
            // ordering ignores case.
            if (cfg.isSuperUser()) {
                sqlText = "select " + obrepDbName_ + "..schedules.sch_id, " +
                        obrepDbName_ + "..schedules.item_name, " +
                        "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " + " = " +
                        obrepDbName_ + "..schedule_items.sch_id) " +
                        " AS num_items from " + obrepDbName_ + "..schedules " +
                        "where " + obrepDbName_ + "..schedules.schedule_type = " + SqlUtils.sqlEscapedString(MaskQueue.getType()) +
                        " order by upper(item_name) ";
            }
            else {
                sqlText =  "select " + obrepDbName_ + "..schedules.sch_id, " +
                                 obrepDbName_ + "..schedules.item_name, " +
                                 "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " + " = " +
                                 obrepDbName_ + "..schedule_items.sch_id)" +
                                 " AS num_items from " + obrepDbName_ + "..schedules " +
                                 "WHERE " + obrepDbName_ + "..schedules.user_id = ? AND "  +
                                 obrepDbName_ + "..schedules.schedule_type = " + SqlUtils.sqlEscapedString(MaskQueue.getType()) +
                                 " order by upper(item_name)";
            }

            Summary sum = null;

            System.out.println(sqlText);

            PreparedStatement pstmt = con.prepareStatement(sqlText);
            stmt = pstmt;
            // Only the non-superuser query contains a ? placeholder, so the parameter is bound
            // only in that case.
            if (!cfg.isSuperUser()) {
                pstmt.setInt(1, cfg.getUserName());
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                sum = new Summary();
                // The raw sch_id is turned into an id unique across classes by tableToUniqueId
                // with MaskQueue as the class.
                sum.setPropertyValue("QueueId", new Long(Config.getCfg().tableToUniqueId(rs.getInt("sch_id"), MaskQueue.class)));
                sum.setPropertyValue("Name", rs.getString("item_name"));
                sum.setObjectClass(MaskQueue.class);
                // This is the subquery count, so a schedule with no items gets Size 0 rather than
                // being dropped.
                sum.setPropertyValue("Size", new Integer(rs.getInt("num_items")));
                vec.addElement(sum);
            }
            rs.close();

        } catch (SQLException e) {
            e.printStackTrace();
            // The failure is printed and then wrapped, so callers only see ObjectIOException.
            throw new ObjectIOException(e) ;
        } finally {
            // Always make sure statements are closed,
            // and the connection is returned to the pool
            try {
                if (stmt != null) {stmt.close();}
            } catch (SQLException e) {
              e.printStackTrace();
            } finally {
                // This sits in an inner finally, so the connection goes back to the pool even if
                // closing the statement throws.
                if (con != null) {releaseConnection(con);}
            }
        }
        // The result is sized exactly to the row count; with no matching schedules an empty array
        // is returned, not null.
        Summary[] sums = new Summary[vec.size()];
        vec.copyInto(sums);
        return sums;
    }

} // end class
