package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
*
* Class to read from and write to the exec_sequences table.
* 
*/

  public class ExecutionSequenceDBIO {

  private static Logger stdlog_ = Logger.getLogger(ExecutionSequenceDBIO.class);

  
/** 
* Static method to return the observation blocks of a sequence as a Vector
*/

  public static Vector read(Statement stmt,long queueId)  throws ObjectIOException,IOException,SQLException,ObjectNotFoundException
  {
    Vector v = new Vector();
    ResultSet rs = null;

    // Rows are ordered by sequence, so the returned vector follows the positions that write
    // stores.
    String sqlText = new StringBuffer().append("SELECT * FROM exec_sequences WHERE sch_id = ").append(queueId).append(" order by sequence").toString();
    
    stdlog_.debug(sqlText);
    rs = stmt.executeQuery(sqlText);
    while (rs.next()) {
      // The table holds the table-level OB id. It is turned into the unique id for
      // ObservationBlock before the object lookup.
      long ob_id = Config.getCfg().tableToUniqueId(rs.getInt("ob_id"),ObservationBlock.class);
      rs.getInt("sequence");
      ObjectManager objMgr = ObjectManager.getObjectManager();
      ObservationBlock ob = (ObservationBlock)objMgr.getBusObj(Media.DBASE,ob_id,ObservationBlock.class);
      v.addElement(ob);
    }
    rs.close();

    return v;
  }

/**
*  Static method to write an observing sequence given the observing schedule
*  identifier
*
*
*/

  public static void write(Statement stmt,long schId,Vector list) throws SQLException {

    StringBuffer sb = new StringBuffer();
    Config cfg = Config.getCfg();

    for ( int i=0; i < list.size() ; i++) {
      sb.setLength(0);
      ObservationBlock crrOB = (ObservationBlock)list.elementAt(i);
      sb.append(schId);
      sb.append(",");
      sb.append(cfg.uniqueToTableId(crrOB.getId()));
      sb.append(",");
      // The sequence value is the zero-based index in the list. For a list of three OBs, rows get
      // 0, 1 and 2, so read gives back the same order.
      sb.append(i);
      
      String sqlText = new StringBuffer().append("INSERT INTO exec_sequences (sch_id, ob_id, sequence) VALUES (").append(sb).append(")").toString();
      stdlog_.debug(sqlText);
      stmt.executeUpdate(sqlText);
      
    }

  }

/**
* Method to update an execution sequence. The existing entry is deleted and the
* new entry is written
*/
  public static void update(Statement stmt,long queueId,Vector items) throws SQLException {

    // All rows of the schedule are deleted before the new list is inserted, so an empty list
    // leaves the schedule with no rows. If write fails partway, the delete stays unless the
    // caller's transaction is rolled back.
    delete(stmt,queueId);
    write(stmt,queueId,items);

  }

/**
* Method to delete an execution sequence.
*/

  public static void delete(Statement stmt,long queueId) throws SQLException {


    String sqlText = new StringBuffer().append("DELETE FROM exec_sequences WHERE sch_id = ").append(queueId).toString();
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);

  }
  
}
