/*
 * Lists the user's observation blocks, calibration blocks, targets, observation descriptions and
 * constraint sets for the P2PP gui. It calls the inherited addObjectFileEntry once per class on a
 * single statement, so all summaries land in one Vector in that order. Each call builds and runs
 * its own SELECT DISTINCT query from the configured summary columns. SQL errors are wrapped in
 * ObjectIOException, and the connection is released in every case.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
 *
 *   This class is specifically for the P2PP gui
 *   connection to the database.
 */
public class P2PPDbaseMgr extends DbaseMgr
{

    /**
     * Lists the OBs, CBs, targets, observation descriptions and
     * constraint sets as Summary objects.
     */
    public Summary[] listObjects(DirectoryNode dir) throws ObjectIOException
    {
        Vector simpleNodes = new Vector();
        Connection con = null;
        Statement stmt = null;

        try
        {
            con = acquireConnection();
            stmt = con.createStatement();

            System.out.println("CLASS DbaseMgr - listObjects: Meta data url " + con.getMetaData().getURL());

            // Each kind of object is restricted to the current user's id
             String userCondition = "obs_blocks.user_id=" + getUserId();

            // For an operations-mode user id, addObjectFileEntry leaves out userCondition and
            // keeps only the extra condition, so the user_id restriction applies only to other
            // users. The extra condition joins OBs to their target packages and descriptions and
            // keeps type 'O' rows.
            addObjectFileEntry(stmt, simpleNodes, ObservationBlock.class,
                               "obs_blocks,target_packages," + 
                               "obs_descriptions",
                               userCondition, 
                               "obs_blocks.tp_id = target_packages.tp_id AND " +
                               "obs_blocks.ob_id = obs_descriptions.od_id AND " +
                               "type = 'O'");

            // Calibration blocks share the obs_blocks table with OBs and are told apart by type
            // 'C'; they have no target package join.
            addObjectFileEntry(stmt, simpleNodes, CalibrationBlock.class,
                               "obs_blocks," + 
                               "obs_descriptions",
                               "obs_blocks.user_id=" + getUserId(), 
                               "obs_blocks.ob_id = obs_descriptions.od_id AND " +
                               "type = 'C'");

            // An empty extra condition adds nothing to the WHERE clause, leaving just the user
            // restriction, or no WHERE at all in operations mode.
            addObjectFileEntry(stmt, simpleNodes, Target.class,
                               "target_packages",
                               "user_id=" + getUserId(), "");

            addObjectFileEntry(stmt, simpleNodes, ObservationDescription.class,
                               "obs_descriptions",
                                "user_id=" + getUserId(), "");

            addObjectFileEntry(stmt, simpleNodes, ConstraintSet.class,
                               "constraint_sets",
                                "user_id=" + getUserId(), "");

            // Setting stmt to null after the normal close keeps the finally block from closing it
            // a second time.
            stmt.close();
            stmt = null;

        }
        catch (SQLException e)
        {
            e.printStackTrace();

            throw new ObjectIOException(e);
        }
        finally
        {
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
