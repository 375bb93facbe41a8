/*
 * Collects Summaries of the current user's observation blocks, calibration blocks, target
 * packages, observation descriptions and constraint sets into one array. listObjects opens a
 * single Statement on a pooled connection. It passes that statement and a shared Vector to
 * addObjectFileEntry once per object class, so the result keeps that class order.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The class P2PPDbaseMgr implements retrieval operations
 * from the OBSREP database.
 */
public class P2PPDbaseMgr extends DbaseMgr {
	
  public static final String cvsID_ = "$Id: P2PPDbaseMgr.java,v 1.6 2003/07/03 08:49:48 jdoe Exp $";

  private static Category stdlog_ = Category.getInstance(OTDbaseMgr.class);

/**
 * This methods lists the Summaries of the user's observation blocks,
 * calibration blocks, targets, observation descriptions and constraint sets.
 */
public Summary[] listObjects(DirectoryNode dn) throws ObjectIOException {
  Vector vSumm = new Vector();
  Connection conn = null;
  Statement stat = null;

  try {
    conn = acquireConnection();
    stat = conn.createStatement();
    // Observation and calibration blocks both come from obs_blocks joined to obs_descriptions and
    // differ only by type 'O' or 'C'. Every call filters on the user id, and the last three pass
    // an empty join condition because each reads a single table.
    stdlog_.debug("URL: " + conn.getMetaData().getURL());

    // get observation blocks
    addObjectFileEntry(stat, vSumm, org.renvivel.ohs.dfs.ObservationBlock.class, "obs_blocks,target_packages,obs_descriptions", "obs_blocks.user_id=" + getUserId(), "obs_blocks.tp_id = target_packages.tp_id AND obs_blocks.ob_id = obs_descriptions.od_id AND type = 'O'");
    // get calib blocks
    addObjectFileEntry(stat, vSumm, org.renvivel.ohs.dfs.CalibrationBlock.class, "obs_blocks,obs_descriptions", "obs_blocks.user_id=" + getUserId(), "obs_blocks.ob_id = obs_descriptions.od_id AND type = 'C'");
    // get target packages
   addObjectFileEntry(stat, vSumm, org.renvivel.ohs.dfs.Target.class, "target_packages", "user_id=" + getUserId(), "");

    // get observation descriptions
   addObjectFileEntry(stat, vSumm, org.renvivel.ohs.dfs.ObservationDescription.class, "obs_descriptions", "user_id=" + getUserId(), "");

    // get constraint sets
    addObjectFileEntry(stat, vSumm, org.renvivel.ohs.dfs.ConstraintSet.class, "constraint_sets", "user_id=" + getUserId(), "");
    stat.close();
    // Clearing the reference after closing keeps the finally block from closing the statement a
    // second time.
    stat = null;
  } catch (SQLException se) {
     se.printStackTrace();
     throw new ObjectIOException(se);

  } finally {
     try {
        if (stat != null) stat.close();
     } catch (SQLException se) {
        se.printStackTrace();
     } finally {
          if (conn != null) releaseConnection(conn);
     }
  }

  Summary[] summaryArray = new Summary[vSumm.size()];
  vSumm.copyInto(summaryArray);

  return summaryArray;
} 
}
