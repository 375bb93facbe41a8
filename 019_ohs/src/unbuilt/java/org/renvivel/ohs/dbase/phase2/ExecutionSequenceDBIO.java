/*
 * Keeps the ordered list of Observation Blocks for a schedule in the exec_sequences table, one row
 * per OB keyed by sch_id with a 0-based sequence number. read rebuilds the ordered Vector by
 * loading each OB through ObjectManager, write inserts rows from a Vector, delete removes every
 * row for a schedule, and update is delete followed by write. All methods run SQL on a Statement
 * the caller supplies and leave it open.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

public class ExecutionSequenceDBIO {

  private static Category stdlog_ =
        Category.getInstance(ExecutionSequenceDBIO.class);

    /**
     * Returns the OBs in ascending sequence order; an unknown schId yields an empty Vector.
     */
    public static Vector read(final Statement dbStmnt,final long schId) 
                               throws ObjectIOException,IOException,SQLException,ObjectNotFoundException
   {
    Vector blocks = new Vector();
    ObservationBlock ob= null;

    String sql = new StringBuffer("SELECT * ")
                         .append("FROM exec_sequences ")
                         .append("WHERE sch_id = ")
                         .append(schId)
                         .append(" order by sequence")
                         .toString();

    stdlog_.debug(sql);

    ResultSet rs = dbStmnt.executeQuery(sql);

    while (rs.next()) {
      

            Config cfg = Config.getCfg();
            // The stored ob_id is a table id and is converted to the unique id that ObjectManager
            // expects.
            long obId = rs.getInt("ob_id");
           
            long sbId = cfg.tableToUniqueId(
                    obId,
                    ObservationBlock.class);

            long sequence = rs.getInt("sequence");
            // Each OB is fetched from Media.DBASE as it is read, so a missing OB stops the whole
            // read with an exception.
            ob =( ObservationBlock)ObjectManager.getObjectManager().getBusObj(Media.DBASE,sbId,ObservationBlock.class);
            blocks.addElement(ob);
     }

     rs.close();

    return blocks;
  }
  /**
   * Inserts one row per OB; with schId 7 and two OBs it writes (7, t0, 0) and (7, t1, 1), where
   * each t is the OB's unique id turned back into a table id.
   */
  public static void write(final Statement dbStmnt,long schId,Vector schedule) throws SQLException {
    StringBuffer values=new StringBuffer();
    Config cfg = Config.getCfg();
    long obId=0;
    long sbId=0;

    for(int idx=0;idx<schedule.size();idx++)
    {
      // The buffer is cleared so each INSERT holds exactly one row's values.
      values.setLength(0);
      ObservationBlock ob=(ObservationBlock)schedule.elementAt(idx);
      sbId=ob.getId();
            values.append(schId);
            values.append(",");
            obId=cfg.uniqueToTableId(sbId);
            values.append(obId);
            values.append(",");
            values.append(idx);
            String sql = new StringBuffer("INSERT INTO exec_sequences (sch_id, ob_id, sequence) VALUES (")
                    .append(values).append(')').toString();
            stdlog_.debug(sql);
            dbStmnt.executeUpdate(sql);

    }
  }


   /**
    * Deletes before writing so rows from the old schedule, including any beyond the new length, do
    * not remain.
    */
   public static void update(final Statement dbStmnt,final long schId,Vector schedule) throws SQLException {
    delete(dbStmnt,schId);
    write(dbStmnt,schId,schedule);
   }
   
   
   /**
    * Removes every exec_sequences row for the schedule; no rows is not an error.
    */
   public static void delete(final Statement dbStmnt,final long schId) throws SQLException {
   
    String sql = new StringBuffer("DELETE ")
                         .append("FROM exec_sequences ")
                         .append("WHERE sch_id = ")
                         .append(schId)
                         .toString();

       stdlog_.debug(sql);
       dbStmnt.executeUpdate(sql);        
   }
     
    }
