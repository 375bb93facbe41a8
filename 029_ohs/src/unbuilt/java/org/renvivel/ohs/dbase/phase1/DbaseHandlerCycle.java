package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * A Handler class to provide access to Cycle objects in the database
 *
 * @see DbaseIOHandler
 * @see Cycle
 *
 */
public class DbaseHandlerCycle extends DbaseIOHandler
{
  private static final int MAX_PHASE1_CYCLES = 100000;

  private static Category stdlog_ = Category.getInstance(DbaseHandlerCycle.class);
  private static DbaseHandlerCycle singleton_ = 
                                                 new DbaseHandlerCycle();

  // dbase column names for this class
  public static final String CYCLE_LABEL = "label";
  public static final String CYCLE_ID = "id";
  public static final String PERIOD = "period";
  public static final String DESCRIPTION = "description";
  public static final String STEP_ID = "step_id";

  protected static final String cycle_fields = 
              Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL  + "," +
              Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_ID     + "," +
              Phase1SelectStmt.cyclesTable.get() + "." + PERIOD       + "," +
              Phase1SelectStmt.cyclesTable.get() + "." + DESCRIPTION  + "," +
              Phase1SelectStmt.cyclesTable.get() + "." + STEP_ID;

  protected static final String cycle_select_sql = 
                                              "SELECT DISTINCT " + 
                                               cycle_fields;

  protected static final String cycle_sql = 
                                            cycle_select_sql +
                                               " FROM " + 
                                               Phase1SelectStmt.cyclesTable.get();

  /**
   * Returns the class of the objects handled here.
   *
   * @return a <code>Class</code> value
   */
  public Class getManagedClass()
  {
    return Cycle.class;
  }

  /**
   * Reads the cycle with the given table id.
   *
   * @param stmt a <code>Statement</code> value
   * @param id a <code>long</code> value
   * @return an <code>UnpackedStorableObject</code> value
   * @exception ObjectIOException if an error occurs
   * @exception ObjectNotFoundException if an error occurs
   * @exception SQLException if an error occurs
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
    throws ObjectIOException, ObjectNotFoundException, SQLException
  {
    Cycle cycle = (Cycle) newInstance();
    ResultSet rs = stmt.executeQuery(cycle_sql + " WHERE "+CYCLE_ID+" = " + id);
    if(rs.next())
    {
      setCycleFields(cycle, rs);
    }
    else
    {
      throw new ObjectNotFoundException("Object not found in database");
    }
    rs.close();
    return new StorageManager.UnpackedStorableObject(cycle);
  }
  
  /**
   * Reads all cycles matching the given where clause.
   *
   * @param stmt a <code>Statement</code> value
   * @param whereClause a <code>String</code> value
   * @return an <code>UnpackedStorableObject[]</code> value
   * @exception ObjectIOException if an error occurs
   * @exception ObjectNotFoundException if an error occurs
   * @exception SQLException if an error occurs
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, 
                                                          String orderClause)
    throws ObjectIOException, ObjectNotFoundException, SQLException
  {
    StorageManager.UnpackedStorableObject[] cycleArr = null;
    Cycle cycle = null;

    if(orderClause == null)
      orderClause = "";
    
    String readsql = cycle_sql + orderClause + " WHERE " + whereClause;

    stdlog_.debug("read with whereClause SELECT: "+readsql);

    ResultSet rs = stmt.executeQuery(readsql);

    try
    {
      Vector cycleVec = new Vector();
      
      while(rs.next())
      {
        cycle = (Cycle) newInstance();
        cycleVec.addElement(cycle);
        setCycleFields(cycle, rs);
        
        cycle.setId(Config.getCfg().tableToUniqueId (rs.getInt(CYCLE_ID),
                                                     Cycle.class));
      }
      rs.close();
      
      cycleArr = new StorageManager.UnpackedStorableObject[cycleVec.size()];
      for(int i=0; i<cycleVec.size(); i++)
      {
        cycle = (Cycle) cycleVec.elementAt(i);
        
        cycleArr[i] = new StorageManager.UnpackedStorableObject(cycle);
      }
    }
    catch(SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
    return cycleArr;
  }
  

  /**
   * Not implemented for cycles; does nothing.
   *
   * @param stmt a <code>Statement</code> value
   * @param id a <code>long</code> value
   * @param sobj an <code>UnpackedStorableObject</code> value
   * @exception ObjectIOException if an error occurs
   */
  public void write(Statement stmt, long id, 
                             StorageManager.UnpackedStorableObject sobj)
    throws ObjectIOException
  {
  }
  
  /**
   * Not implemented for cycles; does nothing.
   *
   * @param stmt a <code>Statement</code> value
   * @param id a <code>long</code> value
   * @param sobj an <code>UnpackedStorableObject</code> value
   * @exception ObjectIOException if an error occurs
   */
  public void update(Statement stmt, long id, 
                              StorageManager.UnpackedStorableObject sobj)
    throws ObjectIOException
  {
  }

  /**
   * Not implemented for cycles; does nothing.
   *
   * @param stmt a <code>Statement</code> value
   * @param id a <code>long</code> value
   * @exception ObjectIOException if an error occurs
   */
  public void delete(Statement stmt, long id)
    throws ObjectIOException
  {
  }

  /**
   * Copies the columns of the current result set row into the cycle.
   *
   * @param cycle a <code>Cycle</code> value
   * @param rs a <code>ResultSet</code> value
   * @exception SQLException if an error occurs
   */
  protected void setCycleFields(Cycle cycle, ResultSet rs) 
                                                       throws SQLException
  {
    cycle.setCycleId(rs.getInt(CYCLE_ID));
    cycle.setLabel(rs.getString(CYCLE_LABEL));
    cycle.setPeriod(rs.getInt(PERIOD));
    cycle.setDescription(rs.getString(DESCRIPTION));
    cycle.setStepId(rs.getInt(STEP_ID));
  }

}
