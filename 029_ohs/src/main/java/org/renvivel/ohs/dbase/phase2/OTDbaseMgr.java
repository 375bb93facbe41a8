/*
 * Lists the observation queues stored in the schedules table as Summary objects. listObjects takes
 * a pooled connection from DbaseMgr and builds one of two queries, depending on whether the
 * configured user is a superuser. Each row becomes a Summary whose object class is Queue, or
 * MaskQueue for schedule type "M". The database name is read from Config once, when the class
 * loads, and prefixes every table reference. Whenever a connection was acquired, it is handed back
 * through releaseConnection.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The class OTDbaseMgr implements retrieval operations
 * from the OBSREP database.
 */
public class OTDbaseMgr extends DbaseMgr {
	
  public static final String cvsID_ = "$Id: OTDbaseMgr.java,v 1.14 2003/07/03 08:49:48 jdoe Exp $";

  private static Category stdlog_ = Category.getInstance(OTDbaseMgr.class);
  

  /**
   * Resolved once at class load from the ObservationBlock suffix, so later changes to the
   * configuration are not seen by this class.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
  /**
   * Returns the queues in case-insensitive name order, and an empty table gives an empty array.
   * Any SQLException is printed and rethrown as ObjectIOException.
   */
  public Summary[] listObjects(DirectoryNode dn) throws ObjectIOException {
    Vector vSumm = new Vector();
    Connection conn = null;
    PreparedStatement stat = null;

    try {
      conn = acquireConnection();
      
      stdlog_.debug("URL: " + conn.getMetaData().getURL());

      String sql = null;

      Config cfg = Config.getCfg();
      if (cfg.isSuperUser()) // superuser can list everything
         sql = "select " + obrepDbName_ + "..schedules.sch_id, " +
               obrepDbName_ + "..schedules.item_name, " +
               obrepDbName_ + "..schedules.tel_code, " +
	       obrepDbName_ + "..schedules.schedule_type, " + 
               "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " +
               " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " + obrepDbName_ + "..schedules " +
               "order by upper(item_name) ";
      else
         sql = "select " + obrepDbName_ + "..schedules.sch_id, " +
               obrepDbName_ + "..schedules.item_name, " +
               obrepDbName_ + "..schedules.tel_code, " +
					obrepDbName_ + "..schedules.schedule_type, " +
               "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where " + obrepDbName_ + "..schedules.sch_id " +
               " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " + obrepDbName_ + "..schedules " +
               "WHERE " + obrepDbName_ + "..schedules.user_id = ? order by upper(item_name)";
               
      // get name, id, telescope, number of ob's for queue
      stdlog_.debug(sql);

      stat = conn.prepareStatement(sql);
      // Binds the user_id placeholder, which exists only in the non-superuser query; this test
      // must match the one that chose the SQL, or binding fails.
      if (!cfg.isSuperUser())
         stat.setInt(1, cfg.getUserName());

      ResultSet rs = null;
 
      rs = stat.executeQuery();

      while (rs.next()) {
        Summary aSummary = new Summary();
	Class objectClass = org.renvivel.ohs.dfs.Queue.class;
	// schedule type "M" marks a mask queue
	if( "M".equals(rs.getString("schedule_type")) ) {      
		objectClass = org.renvivel.ohs.dfs.MaskQueue.class;  
	}
        // sch_id becomes a unique id through Config.tableToUniqueId together with the chosen
        // class, so the same sch_id maps differently for plain and mask queues.
        aSummary.setPropertyValue("QueueId", new Long(Config.getCfg().tableToUniqueId(rs.getInt("sch_id"), objectClass)));
        aSummary.setPropertyValue("Name", rs.getString("item_name"));
        aSummary.setPropertyValue("Telescope", rs.getString("tel_code"));
        aSummary.setObjectClass(objectClass);
        aSummary.setPropertyValue("Size", new Integer(rs.getInt("num_items")));
        vSumm.addElement(aSummary);

      }

      rs.close();

      }
    
      catch (SQLException se) {
        se.printStackTrace();
        throw new ObjectIOException(se);

      } finally {
         try {
            if (stat != null) stat.close();
         } catch (SQLException se) {
            se.printStackTrace();
         } finally {
           // The release sits in a nested finally so that the connection returns to the pool even
           // when closing the statement throws.
           if (conn != null) releaseConnection(conn);
         }
      }

    Summary[] summaryArray = new Summary[vSumm.size()];
    vSumm.copyInto(summaryArray);
    return summaryArray;
  }

}
