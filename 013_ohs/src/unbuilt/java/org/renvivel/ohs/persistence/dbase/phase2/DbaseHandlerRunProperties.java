package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.phase1.RunProperties;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;

/**
 * This class handles the data retrieval of RunProperties objects from the database.
 */
public class DbaseHandlerRunProperties  extends DbaseIOHandler
{
   private static final String IS_CHILEAN_COL = "is_chilean";
   private static final  String PRE_IMAGING_COL = "pre_imaging";
   private static final  String CARRYOVER_COL = "carryover_not_derived";
   private static final  String ID_COL = "id";
   private static final  String TYPE_COL= "proposal_type";
   private static final  String IS_TIME_CRITICAL_COL = "time_criti";
   private static final  String RUN_STARTED = "run_started";

   /**
   * Call to return the class object managed by this DbaseIOHandler
   */
   @Override
   public Class getManagedClass()
   {
      return RunProperties.class;
   }

   /** Not supported for this object. */
   @Override
   public UnpackedStorableObject read(Statement stmt, long id)
     throws ObjectNotFoundException,IOException,SQLException
   {
      throw new IOException("Operation not supported for this object");
   }

   /**
    * Reads the run properties matching the given WHERE clause.
    *
    * @param stmt The database connetion statement to build queries
    * @param whereClause The WHERE SQL clause (eg SELECT * FROM t1 WHERE third_column > "bad"
    *   in this case whereClause = 'third_column > "bad"').
    * @param otherTables The comma seperated list of tables in SQL syntax
    * @throws ObjectIOException On a problem formating requested informaion into a StorableObject
    * @throws SQLException On a lower level DB server error
    * @return Array of StorableObjects
   */
   @Override
   public UnpackedStorableObject[] read(Statement stmt, String whereClause,String otherTables) throws
     ObjectIOException,ObjectNotFoundException,SQLException
   {
     if(otherTables == null) otherTables = "";
      UnpackedStorableObject[] ob_array = null;
      ResultSet rs;
      RunProperties obj = null;

      String sql = buildSqlQuery(whereClause,otherTables);
      stdlog_.debug(sql);

      rs = stmt.executeQuery(sql);

      try
      {
        Vector<RunProperties> obj_vector = new Vector<RunProperties>();
        while(rs.next())
        {
           obj = new RunProperties();
           setFields(obj,rs);
           obj_vector.addElement(obj);
        }
        rs.close();
        ob_array = new UnpackedStorableObject[obj_vector.size()];
        for (int i=0;i<obj_vector.size();i++)
        {
          obj = (RunProperties)obj_vector.elementAt(i);
          ob_array[i] = new UnpackedStorableObject(obj);
        }
      }
      catch (SQLException e) {
         e.printStackTrace();
         rs.close();
         throw e;
      }
      return ob_array;
   }

   /**
    * Called to build the sql query.
    * @param whereClause The WHERE SQL clause (eg SELECT * FROM t1 WHERE third_column > "bad"
    *   in this case whereClause = 'third_column > "bad"').
    * @param otherTables The comma seperated list of tables in SQL syntax
    * @return Formated SQL SELECT query.
    */
   public static String buildSqlQuery(final String whereClause,final String otherTables)
   {
    String sql = getSelectSql() + otherTables + "\n WHERE "+Phase1SelectStmt.runsTable.get()+".id *= "
       +Phase2SelectStmt.usgFileTable.get()+".run_id "+
       "\n AND "+Phase1SelectStmt.proposalsTable.get()+".proposal_id  = "+Phase1SelectStmt.runsTable.get()+".programme_id "+
       " \n AND "+ whereClause+" ORDER BY "+Phase1SelectStmt.runsTable.get()+".id  ";

    return sql;
   }
   /**
   * Sets the non static fields common to obj and rs
   * @param obj The RunProperties object to be written to
   * @param rs The SQL ResultSet to be read from
   * @throws SQLException Problem reading from db via the ResultSet
   */
   protected void setFields(RunProperties obj,ResultSet rs) throws
      SQLException
   {
      obj.setCarryOver(rs.getBoolean(CARRYOVER_COL));
      obj.setPreImaging(rs.getBoolean(PRE_IMAGING_COL));
      obj.setChilean(rs.getBoolean(IS_CHILEAN_COL));

      obj.setTimeCritical(rs.getBoolean(IS_TIME_CRITICAL_COL));
      obj.setType(rs.getInt(TYPE_COL));

     obj.setRunStarted(rs.getBoolean(RUN_STARTED));

   }

/**
 * Returns the SQL column names to be used.
 * Join on runs and proposals so that the proposal types can be
 * found.
 */
  private static String getSelectSql()
  {
       String run_sql = "SELECT DISTINCT "
         +Phase2SelectStmt.usgFileTable.get()+"."+CARRYOVER_COL +
         ",  "+Phase2SelectStmt.usgFileTable.get()+"."+PRE_IMAGING_COL+
         ",  "+Phase2SelectStmt.usgFileTable.get()+"."+IS_CHILEAN_COL+
         ",  "+Phase2SelectStmt.usgFileTable.get()+"."+RUN_STARTED+
         ",  "+Phase2SelectStmt.usgFileTable.get()+"."+IS_TIME_CRITICAL_COL+
         ",  "+Phase1SelectStmt.runsTable.get()+"."+ID_COL+
         ",  "+Phase1SelectStmt.proposalsTable.get()+"."+TYPE_COL +
         " "+
         " FROM " +Phase2SelectStmt.usgFileTable.get()+
         ",  "+Phase1SelectStmt.runsTable.get()+
         ",  "+Phase1SelectStmt.proposalsTable.get()

         ;

       return run_sql;
  }

   /** Not supported for this object. */
   @Override
   public void write(Statement stmt, long id, UnpackedStorableObject obj) throws SQLException
   {
      throw new SQLException("Operation not supported for this object");
   }


   /** Not supported for this object. */
   @Override
   public void update(Statement stmt,long id,UnpackedStorableObject obj) throws SQLException
   {
      throw new SQLException("Operation not supported for this object");
   }

   /** Not supported for this object. */
   @Override
   public void delete(Statement stmt,long id) throws ObjectIOException
   {
      throw new ObjectIOException("Operation not supported for this object");
   }

}
