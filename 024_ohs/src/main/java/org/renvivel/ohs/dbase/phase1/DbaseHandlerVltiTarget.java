/*
 * Maps VltiTarget objects to rows in a target table and a run-link table, building each SQL
 * statement as text and running it on a JDBC Statement that the caller supplies. A read fetches
 * the target columns and turns the stored keys into a unique object id through
 * DbaseHandlerPhase1Target and Config. It then runs a second query for the linked run id. Insert
 * and update each send one SQL string that covers both tables, and deletion is refused.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.VltiTarget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Its only instance fields are final SQL strings, so all per-call work goes through the Statement
 * passed to each method.
 */
public class DbaseHandlerVltiTarget extends DbaseIOHandler {
    
    private static long MAX_PHASE1_TARGET=10000l;
    
    /**
     * Generated SQL text is logged here at debug level before it runs or is returned.
     */
    static private Logger stdlog_=
        Logger.getLogger(DbaseHandlerVltiTarget.class.getName()); 
    
     /**
      * Created on the first call to getDbaseHandlerEsoUser and returned on every later call.
      */
     private static DbaseHandlerVltiTarget singleton_ = null;

      private static String PROG_ID = "programme_id";
     
      public static final String ID = "target_id";
      public static final String MAG_VISUAL = "mag_visual";
      public static final String RESOLUTION = "resolution";
      public static final String MAG_WAVE = "mag_wave";
      public static final String OBS_WAVE = "obs_wave";
      public static final String SIZE_WAVE = "size_wave";
      public static final String BASELINE = "baseline";
      public static final String TIME_ON_TARGET = "time_targets";
      public static final String VISIBILITY = "visibility";
      public static final String MAG_C = "mag_c";
    
      public static final String RUN_ID = "run_id";
      /**
       * Equal to ID, so getRunId's WHERE clause, built with ID, matches the run-link table's
       * target column.
       */
      public static final String RUN_TARGET_ID = "target_id";
      
      private static String RUN_PROG_ID = "programme_id";

     
     
  /**
   * Qualified column list shared by the SELECT and the INSERT. buildInsertStmt appends values in
   * exactly this order, so any column added, removed or moved here needs the same change there.
   * The embedded newlines only break up the text.
   */
  protected static final String target_fields=
        Phase1SelectStmt.vltiTargetsTable.get()+"."+ID+","+
        Phase1SelectStmt.vltiTargetsTable.get()+"."+PROG_ID+","+
        Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_VISUAL+","+ 
        Phase1SelectStmt.vltiTargetsTable.get()+"."+RESOLUTION+","+   
        Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_WAVE+"\n,"+    
        Phase1SelectStmt.vltiTargetsTable.get()+"."+OBS_WAVE+","+
        Phase1SelectStmt.vltiTargetsTable.get()+"."+SIZE_WAVE+",\n"+    
        Phase1SelectStmt.vltiTargetsTable.get()+"."+BASELINE+","+  
        Phase1SelectStmt.vltiTargetsTable.get()+"."+VISIBILITY+"\n,"+  
        Phase1SelectStmt.vltiTargetsTable.get()+"."+MAG_C+","+ 
        Phase1SelectStmt.vltiTargetsTable.get()+"."+TIME_ON_TARGET;
       
     
     /**
      * Column list for the run-link table; insertRunLinkStmt supplies target id, programme id and
      * run id in this order.
      */
     protected static final String run_target_fields = 
        Phase1SelectStmt.runTargetsTable.get()+"."+RUN_TARGET_ID+","+
        Phase1SelectStmt.runTargetsTable.get()+"."+RUN_PROG_ID+","+   
        Phase1SelectStmt.runTargetsTable.get()+"."+RUN_ID;
      
     /**
      * DISTINCT removes identical rows, such as those a caller's join clause can repeat.
      */
     protected final String target_select_sql = 
       "SELECT DISTINCT "+target_fields ;
    
      protected final String run_target_select_sql = 
        "SELECT DISTINCT "+run_target_fields ;

     
     /**
      * Ends with a space so a join clause or a WHERE clause can be appended directly.
      */
     protected final String target_sql = target_select_sql+
         "\n FROM "+Phase1SelectStmt.vltiTargetsTable.get()+" ";

     /**
      * The class of the objects this handler reads and writes.
      */
     public Class getManagedClass() {
        return VltiTarget.class;
    }

     public StorageManager.UnpackedStorableObject read(Statement stmt, 
                                             long id)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        
        StorableObject target = newInstance();
       
        StorageManager.UnpackedStorableObject uso =
            new StorageManager.UnpackedStorableObject(target);

    
        // A target row is keyed by the pair of target number and programme number, so both are
        // taken from the single id through DbaseHandlerPhase1Target.
        String sql= target_sql +" WHERE "+ ID + " = " +
            DbaseHandlerPhase1Target.targetIdFromId(id) + " AND " + 
            PROG_ID + " = " + DbaseHandlerPhase1Target.programmeIdFromId(id);
        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first matching row is used; when there is none, ObjectNotFoundException is
        // raised.
        if (!rs.next()) throw new ObjectNotFoundException
            ("Object not found in database");
        ((VltiTarget)target).setId(Config.getCfg().tableToUniqueId(id, 
              VltiTarget.class));
        // Fields must be copied before getRunId runs, because executing another query on the same
        // Statement closes this ResultSet.
        setTargetFields((VltiTarget)target,rs);
        rs.close();
        // If no run link exists, ObjectNotFoundException is raised here even though the target row
        // was found.
        getRunId(stmt, (VltiTarget)target);
        return new StorageManager.UnpackedStorableObject(target);
    }

     public StorageManager.UnpackedStorableObject [] read(Statement stmt, 
                                               String whereClause,
                                               String joinClause)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        // A null join becomes empty, so the SQL is just target_sql followed by the WHERE clause.
        if (joinClause == null)     {
            joinClause = "";
        }
       
        VltiTarget t = null;
        Set resultSet = null;
        
        // Example: join "JOIN t2 ON ..." with where "programme_id = 12" gives "SELECT DISTINCT ...
        // FROM <table> JOIN t2 ON ...", a newline, then " WHERE programme_id = 12". A null
        // whereClause becomes the text "WHERE null".
        String sql= target_sql+joinClause + "\n" + 
                                      " WHERE "+ whereClause;
        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        try {
            // LinkedHashSet keeps row order and drops objects that VltiTarget's equals and
            // hashCode treat as duplicates.
            resultSet = new LinkedHashSet();

            while  (rs.next()) {
                VltiTarget mt = (VltiTarget)newInstance();
                long id=rs.getInt(ID);
                long progId=rs.getInt(PROG_ID);
                 
                // The stored target number and programme number are combined into one key, then
                // converted to a unique id, in the same way read by id converts its key.
                id=DbaseHandlerPhase1Target.idForPhase1Target(id, progId);
                mt.setId(Config.getCfg().tableToUniqueId(id,VltiTarget.class));
                setTargetFields(mt,rs);
                resultSet.add(mt);
            }
            // Every row is collected before any run lookup, because getRunId reuses the Statement
            // and would close rs partway through the loop.
            rs.close();
            // No matching rows gives an empty array, not ObjectNotFoundException.
            VltiTarget [] vlti = new VltiTarget[resultSet.size()];
            vlti = (VltiTarget [])resultSet.toArray(vlti);
            StorageManager.UnpackedStorableObject [] usos = 
                new StorageManager.UnpackedStorableObject[vlti.length];
        
            for(int j = 0; j < usos.length; j++) {
                VltiTarget e = vlti[j];
                
                // Every target needs a run link; a single missing link fails the whole call with
                // ObjectNotFoundException, which the catch below does not handle.
                getRunId(stmt, e);
                usos[j] = new StorageManager.UnpackedStorableObject(e);
            }
            return usos;
        
        } catch (SQLException e1) {
            stdlog_.error(e1);
            throw new ObjectIOException(e1);
        }
    }
     
     /**
      * Reads columns by name. getInt gives 0 for SQL NULL, while getBigDecimal and getString give
      * null.
      */
     protected void setTargetFields(VltiTarget t, ResultSet rs) 
                    throws SQLException {
         
         t.setTargetId(rs.getInt(ID));
         t.setProgrammeId(rs.getInt(PROG_ID));
         t.setMagVisual(rs.getBigDecimal(MAG_VISUAL));
         t.setResolution(rs.getInt(RESOLUTION));
         t.setMagWave(rs.getBigDecimal(MAG_WAVE));
         t.setObsWave(rs.getBigDecimal(OBS_WAVE));
         t.setSizeWave(rs.getInt(SIZE_WAVE));
         t.setBaseline(rs.getString(BASELINE));
         t.setVisibility(rs.getBigDecimal(VISIBILITY));
         t.setMag(rs.getBigDecimal(MAG_C));
         t.setTimeTarget(rs.getInt(TIME_ON_TARGET));
     }
     
     /**
      * Needs the target and programme ids already set on target, since both go into the WHERE
      * clause.
      */
     protected void getRunId(Statement stmt, VltiTarget target) 
                    throws ObjectIOException, ObjectNotFoundException, 
                    SQLException {
                    
       
         
        ResultSet rs;
        new Vector();
           
            // look up the run linked to this target
        String sql= run_target_select_sql +"\n FROM "+
                        Phase1SelectStmt.runTargetsTable.get()+
                        " WHERE "+ ID + " = " + 
                        target.getTargetId() + " AND " + 
                        RUN_PROG_ID + " = " + target.getProgrammeId();
            
        stdlog_.debug(sql);
            
            
        // Executing on the shared Statement closes any ResultSet it still had open.
        rs = stmt.executeQuery(sql);
        if (!rs.next()) throw new ObjectNotFoundException
                ("Object not found in database");
                    
        // Only the first link row is read; any further rows for the same target are ignored.
        target.setRunId(rs.getLong(RUN_ID));
       
        rs.close();
     }

    /**
     * The SQL holds the target INSERT followed by the run-link INSERT, both sent in one
     * executeUpdate call. The cause is logged, but the thrown ObjectIOException carries only the
     * SQL text.
     */
    public void write(Statement stmt, 
                      long expKey, 
                      StorageManager.UnpackedStorableObject uso)
            throws ObjectIOException {
        
        String sql = 
             buildInsertStmt((VltiTarget)uso.getObject());
      try  {        
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            stdlog_.error("INSERT error",e);
            throw new ObjectIOException
                ("Error executing write: "+sql);
        }
    }
     
    
      /**
       * Values are appended in target_fields order. If a getter returns a null object,
       * StringBuffer writes the word null, which SQL reads as NULL. Baseline is the only quoted
       * value: null becomes NULL, and any other value is escaped by TextUtils.quoteSqlString and
       * wrapped in single quotes.
       */
      public static String buildInsertStmt(VltiTarget t) {
        
        StringBuffer insert = new StringBuffer();

        insert.append(t.getTargetId()) .append(",")
              .append(t.getProgrammeId()). append(",")
              .append(t.getMagVisual()) .append(",")
              .append(t.getResolution()).append("\n,")
              .append(t.getMagWave()).append(",")
              .append(t.getObsWave()).append(",")
              .append(t.getSizeWave()).append(",")
              .append(t.getBaseline() == null ? "NULL"
                      : "'" + TextUtils.quoteSqlString(t.getBaseline()) + "'").append(",")
              .append(t.getVisibility()).append("\n,")
              .append(t.getMag()).append(",")
              .append(t.getTimeTarget()).append("");

        
         // The run-link insert is appended after the target insert, so one string carries both
         // rows.
         StringBuffer runInsert= insertRunLinkStmt(t);
             
        String sql = "INSERT INTO "+
                       Phase1SelectStmt.vltiTargetsTable.get()+"\n"+
                      " ("+
                      target_fields+" ) \n"+
                      " VALUES ("+
                      insert.toString()+" )\n " +runInsert.toString();
        stdlog_.debug(sql);
       return sql;
      
      }
      
      /**
       * Example: target 5, programme 12, run 7 gives " INSERT INTO <run table>
       * (<run_target_fields> )  VALUES (5,12,7)".
       */
      private static StringBuffer insertRunLinkStmt (VltiTarget t) {
        
        StringBuffer insert = new StringBuffer();
        insert.append("\n ").append(" INSERT INTO ") .append( 
                    Phase1SelectStmt.runTargetsTable.get()) .append(" (")
                    .append( run_target_fields).append(" ) ")
              .append(" VALUES (")
                    .append(  t.getTargetId()).append(",")
                    .append(  t.getProgrammeId()).append(",")
                    .append( t.getRunId()).append(")");
         
       return insert;
      
      }


    public void update(Statement stmt,
                       long expKey, 
                       StorageManager.UnpackedStorableObject uso) 
                           throws ObjectIOException {
              
        // Delegates to the two-argument update.
        update(stmt,(VltiTarget)uso.getObject());
        
    }
    
    /**
     * Same error handling as write: the cause is logged, and the SQL text goes into the
     * ObjectIOException.
     */
    public void update(Statement stmt, 
                       StorableObject object)
                 throws ObjectIOException {
        
        String sql = 
             buildUpdateStmt((VltiTarget)object);
      try  {        
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            stdlog_.error("INSERT error",e);
            throw new ObjectIOException
                ("Error executing write: "+sql);
        }
    }
    

    /**
     * Target id and programme id appear only in the WHERE clause, so an update cannot move a
     * target to another key. The run-link UPDATE is placed before the target UPDATE in the same
     * string.
     */
    public static String buildUpdateStmt(VltiTarget t) {
        
         StringBuffer update = new StringBuffer();
         

        update .append( MAG_VISUAL ) .append( " = " ) .
              append( t.getMagVisual()).append(",")
              .append(RESOLUTION) .append(" = ") .
              append( t.getResolution()).append(",")
              .append(TIME_ON_TARGET) .append(" = ") .
              append( t.getTimeTarget()).append(",")
              .append( MAG_WAVE) .append(" = ") .append(t.getMagWave()).append(",")
              .append( OBS_WAVE ) .append( " = " ) .
              append( t.getObsWave()).append(",")
              .append( BASELINE) .append( " = ") .
              append( t.getBaseline() == null ? "NULL"
                      : "'" + TextUtils.quoteSqlString(t.getBaseline()) + "'").append(",")
              .append( SIZE_WAVE) .append(" = ") .append(t.getSizeWave()).append(",")
              .append(VISIBILITY)  .append( " = ") .
              append(t.getVisibility()).append(",")
              .append(MAG_C)  .append( " = ") .append(t.getMag())
              .append(" ");
      
        String runUpdate = updateRunStmt(t);
        
        String sql = runUpdate+" \n "+
                        "UPDATE " +
                       Phase1SelectStmt.vltiTargetsTable.get()+
                       " SET " +
                       update.toString()+
                       " WHERE " +
                        ID + " = " + 
                        t.getTargetId()+ " AND " + 
                        PROG_ID + " = " + 
                        t.getProgrammeId();
       stdlog_.debug(sql);
       return sql;
      
      }
    

    /**
     * Example: target 5, programme 12, run 7 gives "UPDATE <run table> SET run_id = '7' WHERE
     * target_id = 5 AND programme_id = 12", with the run id quoted here but written bare by
     * insertRunLinkStmt.
     */
    private static String updateRunStmt(VltiTarget t) {
        
         StringBuffer update = new StringBuffer();
         

        update .append( RUN_ID)  .append( " = '" ) .
              append( t.getRunId()).append("' WHERE ")
              .append(RUN_TARGET_ID) .append(" = ") .
              append( t.getTargetId()).append(" AND ")
              .append( RUN_PROG_ID )  .append( " = ") .
              append( t.getProgrammeId());
       
        
        String sql = 
                        "UPDATE " +
                       Phase1SelectStmt.runTargetsTable.get()+
                       " SET " +
                       update.toString();
                     
        return sql;
      
      }



    /**
     * Every call throws, whatever the key.
     */
    public void delete(Statement stmt, long objectKey)
            throws ObjectIOException {
        
        throw new ObjectIOException("Operation not supported for this object");
    
    }

    /**
     * Returns null for every visitor and object.
     */
    public Object accept(BusinessVisitor visitor, Object object) {
        
        return null;
    }

    
    /**
     * The first call creates the instance and stores it in singleton_; later calls return that
     * same object.
     */
    public static DbaseHandlerVltiTarget getDbaseHandlerEsoUser() {
        
        if (singleton_ == null) {
            singleton_ = new DbaseHandlerVltiTarget();
        }
            
        return singleton_;
    }
    
}
