/*
 * Lists the mask queues held in the observation repository database as Summary objects.
 * listObjects borrows a connection from the DbaseMgr superclass and builds one query over the
 * schedules table, restricted to the mask queue schedule type. A correlated subquery counts each
 * schedule's items. Each result row becomes a Summary carrying an id, a name and a size, and the
 * statement and connection are handed back in a finally block.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class MTDbaseMgr
    extends DbaseMgr {
  /**
   * Resolved once, when the class loads, from the configured database name for the
   * ObservationBlock suffix; every table in the query is then qualified as database..table.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName(
					ObservationBlock.getSuffix());

  
  /**
   * Reads the repository list of Mask Queues.
   */
  public Summary[] listObjects(DirectoryNode parent)
      throws ObjectIOException {

    Vector summaries = new Vector();
    Connection con = null;
    Statement statement = null;
    try {
    	con = acquireConnection(); 
      System.out.println("CLASS DbaseMgr - listObjects: Meta data url " +
          con.getMetaData().getURL());

      ResultSet inst = null;
      String sql = null;
      Vector v = new Vector();
     
      
      
      Config cfg = Config.getCfg();
      boolean superUser = cfg.isSuperUser();
      // Super users get a query with no user filter and so no placeholder; the check at the bind
      // step must follow this same flag or the parameter count will not match.
      if(superUser) {
      	// Super user : list all mask queues in database irrespective of value from login name.
    	sql = new StringBuffer(
	    	"select ").append(obrepDbName_).append(
			"..schedules.sch_id, ")
			.append(obrepDbName_).append("..schedules.item_name, ")
			.append(
			"(SELECT count(*) from ").append(obrepDbName_).append(
			"..schedule_items where ")
			.append(obrepDbName_).append("..schedules.sch_id  = ")
					.append(obrepDbName_).append(
				"..schedule_items.sch_id)  AS num_items from ")
					.append(obrepDbName_).append("..schedules where ")
					.append(obrepDbName_).append("..schedules.schedule_type = ")
					.append(SqlUtils.sqlEscapedString(MaskQueue.getType()))
				.append(" order by upper(item_name) ").toString();

      } else 
		{
	    		// Return only mask queues for this user.
	    		sql = new StringBuffer(
		    	"select ").append(obrepDbName_).append("..schedules.sch_id, ")
				.append(obrepDbName_).append("..schedules.item_name, ")
		.append(
			"(SELECT count(*) from ").append(obrepDbName_).append("..schedule_items where ")
			.append(obrepDbName_).append("..schedules.sch_id  = ")
			.append(obrepDbName_).append("..schedule_items.sch_id) AS num_items from ")
					.append(obrepDbName_).append("..schedules WHERE ")
					.append(obrepDbName_).append("..schedules.user_id = ? AND ")
					.append(obrepDbName_).append("..schedules.schedule_type = ")
					.append(SqlUtils.sqlEscapedString(MaskQueue.getType()))
					.append(" order by upper(item_name)")
			 .toString();
		}

      Summary summary = null;
      System.out.println(sql);
      PreparedStatement ps = con.prepareStatement(sql);
      statement = ps;
      if (!superUser) {
        // Binds the only placeholder, schedules.user_id, which exists only in the non-super-user
        // query.
        ps.setInt(1, cfg.getUserName());
      }
      inst = ps.executeQuery();
      while (inst.next()) {
          summary = new Summary();
          Config theCfg = Config.getCfg();
          // The table's sch_id is mapped through Config to the repository-wide unique id for the
          // MaskQueue class.
          summary.setPropertyValue("QueueId",
                                   new Long(theCfg.tableToUniqueId(
              inst.getInt("sch_id"), MaskQueue.class)));
          summary.setPropertyValue("Name",
                                   inst.getString("item_name"));
          summary.setObjectClass(MaskQueue.class);
          // Comes from the subquery count, so a queue with no schedule_items rows reports 0.
          summary.setPropertyValue("Size", new Integer(inst.getInt("num_items")));
          summaries.add(summary);
      }
      inst.close();
      
    }
    catch (SQLException e) {
      e.printStackTrace();
      // Callers see only ObjectIOException, wrapping the SQL failure.
      throw new ObjectIOException(e);
    }
    finally {
		// The nested finally releases the connection even when closing the statement throws.
		try {
	    		if (statement != null) {  	
	    			statement.close();
	    		    }
		    }			
		catch (SQLException e) {
      			e.printStackTrace();
	    	      }
		finally {
	    		if (con != null) {
	    			releaseConnection(con);
	    		}
		}
	  } 

    // When no rows match, this returns a zero-length array rather than null.
    Summary[] out = new Summary[summaries.size()];
    summaries.copyInto(out);
    return out;
  }

  
}
