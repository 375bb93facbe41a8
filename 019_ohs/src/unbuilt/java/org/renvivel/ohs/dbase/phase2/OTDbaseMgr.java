/*
 * Lists the schedules in the observation repository database as Summary objects for a directory
 * view. A super user gets every schedule row, any other user only the rows whose user_id equals
 * the configured user name. Each row becomes a Summary tagged with the Queue or MaskQueue class,
 * chosen by its schedule_type. The Summary also carries a unique id from Config, the name, the
 * telescope code and a count of schedule items. The Class objects are loaded on first use and
 * cached in static fields. The static initializer fixes the logger and database name once, so
 * Config must be usable when this class first loads.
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
 * Phase 2 specific database manager implementation for use with phase 2.
 */
public class OTDbaseMgr extends DbaseMgr   {

    public static final String cvsID_ = "$Id: OTDbaseMgr.java,v 1.14 2003/07/03 08:49:48 jdoe Exp $";
    private static Category stdlog_;

    /**
     * Database name placed before "..schedules" and the other tables to qualify them; read once
     * from Config at class load, so later Config changes are not seen.
     */
    private static String obrepDbName_;


  /**
   * Obtain a summary of every queue visible to the current user,
   * or of all queues for a super user.
   */
    public Summary[] listObjects(DirectoryNode selectedDir) throws ObjectIOException {
        Vector summaries = new Vector();
        Connection conn = null;


        java.sql.Statement stmt = null;

        try {
            conn =  acquireConnection();

            stdlog_.debug("URL: " + conn.getMetaData().getURL());

            // The correlated subquery counts schedule_items rows with the same sch_id, so a
            // schedule without items reports num_items 0 rather than being dropped.
            String fromClause = this.obrepDbName_ + "..schedules.sch_id, " + this.obrepDbName_ + "..schedules.item_name, " + this.obrepDbName_ + "..schedules.tel_code, " + this.obrepDbName_ + "..schedules.schedule_type, " +
                "(SELECT count(*) from " + this.obrepDbName_ + "..schedule_items where " + this.obrepDbName_ + "..schedules.sch_id  = " + this.obrepDbName_ + "..schedule_items.sch_id) AS num_items" +
                " from " + this.obrepDbName_ + "..schedules";
            String  objectSelection = null;

            Config cfg = Config.getCfg();
             if(cfg.isSuperUser())
             {
                  objectSelection = "select " + fromClause + " order by upper(item_name) ";
             }
            else {
                // Both variants sort by upper(item_name), so ordering ignores case; only this one
                // has a parameter, bound below to the user name.
                objectSelection = "select " + fromClause + " WHERE " + this.obrepDbName_ + "..schedules.user_id = ? order by upper(item_name)";
            }
            stdlog_.debug(objectSelection);

            Class nc = null;

          ResultSet set;
          // The branch must match the one that built the query: the parameterised text needs a
          // PreparedStatement, which is kept in stmt so the finally block closes it too.
          if (cfg.isSuperUser()) {
              stmt = conn.createStatement();
              set = stmt.executeQuery(objectSelection);
          } else {
              PreparedStatement pstmt = conn.prepareStatement(objectSelection);
              stmt = pstmt;
              pstmt.setString(1, cfg.getUserName());
              set = pstmt.executeQuery();
          }

            while (set.next()) {
                Summary s = new Summary();
                nc = queueClass;
                // loadClass with false returns the array descriptor's component type, here Queue;
                // the static cache means the lookup runs once per JVM.
                if (nc == null) { queueClass = nc = loadClass("[Lorg.renvivel.ohs.dfs.Queue;", false); }
                Class objectClass = nc;
                // Only the exact string "M" selects MaskQueue; any other value, including SQL
                // NULL, leaves the row typed as Queue.
                if("M".equals(set.getString("schedule_type")))
                {
                    nc = maskQueueClass;
                    if (nc == null) {
                      maskQueueClass = nc = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false); }
                      objectClass = nc;
                }

                // The class is chosen before this call because tableToUniqueId receives it
                // together with the table sch_id.
                s.setPropertyValue("QueueId", new Long(Config.getCfg().tableToUniqueId(set.getInt("sch_id"), objectClass)));

                s.setPropertyValue("Name", set.getString("item_name"));
                s.setPropertyValue("Telescope", set.getString("tel_code"));
                s.setObjectClass(objectClass);
                s.setPropertyValue("Size", new Integer(set.getInt("num_items")));

                summaries.addElement(s);
            }

          set.close();

        } catch (SQLException x) {
            // The SQLException is wrapped in ObjectIOException; the finally block still closes the
            // statement and releases the connection before it propagates.
            x.printStackTrace();
            throw new ObjectIOException(x);
        } finally {

            try {
              if (stmt != null)
                stmt.close();
            }catch(SQLException x){
               // A failure while closing is only printed, and the inner finally still returns the
               // connection.
               x.printStackTrace();
            }finally{
        if (conn != null)
          releaseConnection(conn);
      }
        }
        // No matching rows yield a zero-length array, never null.
        Summary [] sumArray = new Summary[summaries.size()];
        summaries.copyInto( sumArray );
        return sumArray;
    }

  static  Class otDbaseMgrClass;
  static  Class queueClass;
  static  Class maskQueueClass;

   /**
    * With isClassName false, the name must be an array descriptor. The method then returns its
    * component type, e.g. "[Lorg.renvivel.ohs.dfs.Queue;" yields the Queue class. A missing class is
    * raised as NoClassDefFoundError, an Error rather than a checked exception.
    */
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
      // The logger is created from the class resolved here, and the database name for the
      // observation block suffix is fetched once for every call.
      if (otDbaseMgrClass == null)
        otDbaseMgrClass = loadClass("[Lorg.renvivel.ohs.dbase.phase2.OTDbaseMgr;", false);
      stdlog_ = Category.getInstance(otDbaseMgrClass);
      obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
  }
}
