/*
 * Lists the repository's schedules for the current user as Summary objects, and installs a handler
 * registry that adds the OT queue handler to the phase 2 handlers. listObjects builds its SQL on
 * each call from the static database name, which setObrepDbName can replace at any time.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;

/**
 * Database manager listing the schedules (queues) of the repository.
 */
public class OTDbaseMgr extends DbaseMgr {
  /**
   * The CVS id
   */
  public static final String cvsID_ = "$Id: OTDbaseMgr.java,v 1.1 2005/03/30 09:56:12 bjones Exp $";

  /**
   * The local log4j logger
   */
  static private Logger stdlog_ =
          Logger.getLogger(OTDbaseMgr.class);
  /**
   * Read from the configuration when the class loads; because each query string is assembled per
   * call, a later setObrepDbName takes effect on the next listObjects.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix()); //OHS


/**
 * Lists the schedules in the repository as summaries. Super users get all
 * schedules, other users only their own ones. Mask schedules are reported
 * as mask queues, all others as queues.
 *
 * @param dn the directory node (not used).
 * @return the summaries of the schedules.
 */
public Summary[] listObjects(DirectoryNode dn)
    throws ObjectIOException {  
    Vector vec = new Vector();
    Connection con = null;
    Statement stmt = null;
    try {
      
      con = acquireConnection();
      stmt = con.createStatement();
      stdlog_.debug("URL: "+con.getMetaData().getURL());
      
      String sqlText = null;
        Config cfg = Config.getCfg();

        // Super users see every schedule; any other user gets the same query restricted to rows
        // whose user_id equals the configured user name. Both sort by upper-cased item_name.
        if (cfg.isSuperUser()) {
        // The correlated subquery counts the schedule_items rows sharing each schedule's sch_id,
        // so a schedule with no items still appears with num_items 0 instead of being dropped as
        // an inner join would do.
        sqlText = "select " + obrepDbName_ + "..schedules.sch_id, "
            + obrepDbName_ + "..schedules.item_name, "
            + obrepDbName_ + "..schedules.tel_code, "
            + obrepDbName_ + "..schedules.schedule_type, "
            + "(SELECT count(*) " +
                  "from " + obrepDbName_ + "..schedule_items where "
            + obrepDbName_ + "..schedules.sch_id "
                                    + " = "
            + obrepDbName_ + "..schedule_items.sch_id) AS num_items "
            + "from " + obrepDbName_ + "..schedules "
                      + "order by upper(item_name) ";
        } else {
            sqlText = "select " + obrepDbName_ + "..schedules.sch_id, "
                + obrepDbName_ + "..schedules.item_name, "
                + obrepDbName_ + "..schedules.tel_code, "
                + obrepDbName_ + "..schedules.schedule_type, "
                + "(SELECT count(*) " +
                "from " + obrepDbName_ + "..schedule_items where "
                + obrepDbName_ + "..schedules.sch_id "
                + " = "
                + obrepDbName_ + "..schedule_items.sch_id) AS num_items "
                + "from " + obrepDbName_ + "..schedules "
                + "WHERE " + obrepDbName_+ "..schedules.user_id = "+cfg.getUserName() 
                + " order by upper(item_name)";
        }

        stdlog_.debug(sqlText);

      Summary sum = null;
      ResultSet rs = stmt.executeQuery(sqlText);

      while(rs.next()) {
        sum = new Summary();
              // Queue is the default; only a schedule_type of exactly "M" selects MaskQueue, so
              // null or any other code stays a Queue.
              Class c = org.renvivel.ohs.dfs.Queue.class;
              String schType = rs.getString("schedule_type");
              if ("M".equals(schType)){
                  c = org.renvivel.ohs.dfs.MaskQueue.class;
              }   
              // The same class chosen above feeds both the unique id and setObjectClass, so a mask
              // schedule's id and type always agree.
              sum.setPropertyValue("QueueId", new Long(Config.getCfg().tableToUniqueId(rs.getInt("sch_id"),c)));
        sum.setPropertyValue("Name",rs.getString("item_name"));
        sum.setPropertyValue("Telescope",rs.getString("tel_code"));
        sum.setObjectClass(c);
              sum.setPropertyValue("Size", new Integer(rs.getInt("num_items")));
        vec.addElement(sum);
      }
      rs.close();
      
    } catch(SQLException e) {
      // Any SQL failure reaches the caller as an ObjectIOException; the nested finally below still
      // releases the connection even when closing the statement fails.
      e.printStackTrace();
      throw new ObjectIOException(e);
    } finally {
    
      try {
        if(stmt != null)
          stmt.close();      
      } catch(SQLException e) {
        e.printStackTrace();
      } finally {

        if(con != null)
          releaseConnection(con);
      }
    }
  
    // An empty result set yields a zero-length array, not null.
    Summary sums[] = new Summary[vec.size()];
    vec.copyInto(sums);
    return sums;
  }

    /**
     * The phase 2 handlers and the handler of the OT's <CODE>Queue</CODE>.
     */
    protected void createRegistry() {
        registry_ = new OTHandlerRegistry();
    }

    /**
     * Calls super.initialiseRegistry first so the phase 2 handlers are registered before the OT
     * queue handler is added.
     */
    protected static class OTHandlerRegistry extends Phase2HandlerRegistry {
        protected void initialiseRegistry() {
            super.initialiseRegistry();
            register(new DbaseHandlerOTQueue());
        }
    }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName_ = dbName;
    }
}
