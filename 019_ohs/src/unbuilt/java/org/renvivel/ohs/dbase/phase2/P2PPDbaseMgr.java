/*
 * Collects Summary objects for the current user's observation blocks, calibration blocks, targets,
 * observation descriptions and constraint sets. It makes one inherited addObjectFileEntry call per
 * kind, in that fixed order, and all five share one Statement and one summaries vector. Each call
 * receives a table list, a user_id filter built from getUserId and an extra join condition, empty
 * for single-table kinds. The Class objects passed along are loaded lazily and cached in static
 * fields. The connection comes from the inherited acquireConnection and is always returned through
 * releaseConnection.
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

public class P2PPDbaseMgr extends DbaseMgr   {

    public static final String cvsID_ = "$Id: P2PPDbaseMgr.java,v 1.6 2003/07/03 08:49:48 jdoe Exp $";
    private static Category stdlog_;

  /**
   * Obtain a summary of the observation blocks, calibration blocks,
   * targets, observation descriptions and constraint sets of the current user.
   */
    public Summary[] listObjects(DirectoryNode selectedDir) throws ObjectIOException {
        Vector summaries = new Vector();
        Connection conn = null;
        java.sql.Statement stmt = null;

        try {
            conn =  acquireConnection();
            stmt = conn.createStatement();
            stdlog_.debug("URL: " + conn.getMetaData().getURL());

            if (observationBlockClass == null)
                observationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;", false);
            // Observation and calibration blocks both live in obs_blocks and differ only by type
            // 'O' or 'C'; observation blocks also join target_packages on tp_id.
            addObjectFileEntry(stmt, summaries, observationBlockClass, "obs_blocks,target_packages,obs_descriptions",
                "obs_blocks.user_id=" + getUserId(),"obs_blocks.tp_id = target_packages.tp_id AND obs_blocks.ob_id = obs_descriptions.od_id AND type = 'O'");

             if (calibrationBlockClass == null)
                 calibrationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.CalibrationBlock;", false);
             // Calibration blocks join only obs_descriptions, so the table list here must not name
             // target_packages.
             addObjectFileEntry(stmt, summaries, calibrationBlockClass, "obs_blocks,obs_descriptions",
                 "obs_blocks.user_id=" + getUserId(),"obs_blocks.ob_id = obs_descriptions.od_id AND type = 'C'");

             if (targetClass == null)
                 targetClass = loadClass("[Lorg.renvivel.ohs.dfs.Target;", false);
             // An empty join condition is passed for kinds that come from one table, with user_id
             // left unqualified.
             addObjectFileEntry(stmt, summaries, targetClass, "target_packages",
                 "user_id=" + getUserId(),"");

            if (observationDescriptionClass == null)
                observationDescriptionClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationDescription;", false);
            addObjectFileEntry(stmt, summaries, observationDescriptionClass, "obs_descriptions",
                 "user_id=" + getUserId(),"");

             if (constraintSetClass == null)
                 constraintSetClass = loadClass("[Lorg.renvivel.ohs.dfs.ConstraintSet;", false);
             addObjectFileEntry(stmt, summaries, constraintSetClass, "constraint_sets",
                 "user_id=" + getUserId(),"");

            // Closing and nulling here stops the finally block from closing the same statement
            // again; on an exception the finally block does the closing.
            stmt.close();
            stmt = null;

        } catch (SQLException x) {
            // Any SQL failure in one of the five calls aborts the whole listing; nothing collected
            // so far is returned.
            x.printStackTrace();
            throw new ObjectIOException(x);
            } finally {

            try {
              if (stmt != null)
                stmt.close();
            }catch(SQLException x){
               x.printStackTrace();
            }finally{
                if (conn != null)
                  releaseConnection(conn);
            }
        }
        // If no kind has rows the result is a zero-length array.
        Summary [] sumArray = new Summary[summaries.size()];
        summaries.copyInto( sumArray );
        return sumArray;
    }

  static  Class otDbaseMgrClass;
  static Class observationBlockClass;
  static Class calibrationBlockClass;
  static Class targetClass;
  static Class observationDescriptionClass;
  static Class constraintSetClass;

  static Class loadClass(String className, boolean isClassName){
      try {
          Class clazz = Class.forName(className);
          return (isClassName)?
                clazz : clazz.getComponentType();
      } catch (ClassNotFoundException x) {
          String msg = x.getMessage();
          throw new NoClassDefFoundError(msg);
      }
    }

  static  {
      // Runs at class load, so the logger exists before the first listObjects call.
      if (otDbaseMgrClass == null)
        otDbaseMgrClass = loadClass("[Lorg.renvivel.ohs.dbase.phase2.OTDbaseMgr;", false);
      stdlog_ = Category.getInstance(otDbaseMgrClass);
  }
}
