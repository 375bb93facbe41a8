/*
 * Loads, stores and replaces the list of time intervals kept under one ti_id in the time_intervals
 * table. read turns the matching rows into TimeInterval objects, and write inserts one row per
 * array element with its array position as ti_index. update is delete followed by write, so the
 * stored rows end up matching the given array.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class TimeIntervalDBIO {
  
  private static Category stdlog_ = Category.getInstance(TimeIntervalDBIO.class );
  
  /**
   * Resolved once when the class loads; read prefixes every table and column with this name and
   * ".." so its query names that database explicitly.
   */
  private static String obrepDbName=Config.getCfg().getDbName(ObservationBlock.getSuffix());
  
  public TimeIntervalDBIO() {
  }
  
  /**
   * return an array of TimeInterval objects and
   * read them from database
   */
  public static TimeInterval[] read(Statement st,long tiId)
  throws ObjectIOException, IOException,SQLException{
    
    ResultSet rs;
    java.lang.String query;
    
    java.util.Vector tiVec = new Vector();
    TimeInterval timeintervals;
    
    query = "SELECT "
    +obrepDbName+"..time_intervals.start_interval AS tiStartInterval,"
    +obrepDbName+"..time_intervals.end_interval AS tiEndInterval,"
    +obrepDbName+"..time_intervals.preference as tiPreference"
    +" FROM"
    +" "
    +obrepDbName+"..time_intervals"
    +" WHERE"
    +" "
    +obrepDbName+"..time_intervals.ti_id = "+tiId;
    
    stdlog_.debug(query);
    
    rs = st.executeQuery(query);
    
    // Each row becomes a new TimeInterval; the query has no ORDER BY, so the array order follows
    // the order in which the database returns the rows.
    while (rs.next()) {
      timeintervals = new TimeInterval();
      timeintervals.startTime = rs.getInt("tiStartInterval");
      timeintervals.endTime = rs.getInt("tiEndInterval");
      timeintervals.preference = rs.getInt("tiPreference");
      tiVec.addElement(timeintervals);
    }
    
    rs.close();
    
    // An id with no rows yields an empty array, not null.
    TimeInterval[] rv = new TimeInterval[tiVec.size()];
    tiVec.copyInto(rv);
    return rv;
  }
  
  
  /**
   * write time intervals already held in memory to database
   */
  
  public static void write(Statement st,long tiId,TimeInterval[] ti) throws SQLException{
    StringBuffer sbuff = new StringBuffer();
    
    // The array position is stored as ti_index, e.g. tiId 7 with two intervals inserts (7,0,...)
    // and (7,1,...); an empty array inserts nothing.
    for (int i = 0; i < ti.length; i++) {
      sbuff.setLength(0);
      sbuff.append(tiId); /*long*/
      sbuff.append(","); /*int*/
      sbuff.append(i); /*String */
      sbuff.append(",");
      sbuff.append(ti[i].startTime);
      sbuff.append(",");
      sbuff.append(ti[i].endTime);
      sbuff.append(",");
      sbuff.append(ti[i].preference);
      java.lang.String query = new StringBuffer().append(
      "INSERT INTO time_intervals (ti_id, ti_index,start_interval,end_interval,preference) VALUES (").append(sbuff).append(")").toString();
      stdlog_.debug(query);
      st.executeUpdate(query);
    }
  }
  
  /**
   * update all of the contents of a time interval in a phase2
   * observing block already in the database
   */
  
  public static void update(Statement st,long tiId,TimeInterval[] ti) throws SQLException
  {
    // Deleting first lets a shorter array replace a longer one without leaving extra ti_index rows
    // behind; whether both steps commit together depends on the caller's connection.
    delete(st,tiId);
    write(st,tiId,ti);
    
  }
  
  /**
   * delete the parts of an phase 2 observing block
   * associated with time intervals
   */
  
  public static void delete(Statement st,long tiId) throws SQLException{
    
    java.lang.String query = new StringBuffer().append(
    "DELETE FROM time_intervals WHERE ti_id = ").append(tiId).toString();
    stdlog_.debug(query);
    st.executeUpdate(query);
    
  }
  
}
