/*
 * Reads and writes ObsRun rows in a single runs table whose name comes from
 * Phase1SelectStmt.runsTable. Both read methods run the shared run_sql select, with either an id
 * or a caller-supplied where condition, and pass each row to setRunFields, which relies on the
 * column aliases in run_sql. Grade, sigma and assigned time are stored as integers: reads divide
 * them by INTFLOAT_CONV or TIME_CONV, and writes multiply by the same factor. write inserts a row
 * built by buildWriteStmt, and update rewrites a subset of columns by id. buildRunId derives a run
 * key from programme id and run letter, and delete always fails.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Handles the interaction with the OPC database
 * to load <code>ObsRun</code> objects.
 * <p>  
 * For an ObservingRun reading, see <code>DbaseHandlerOR</code>.
 * <p>
 *
 * @see org.renvivel.ohs.dfs.ObsRun
 * @see org.renvivel.ohs.persistence.StorageManager
 * @see org.renvivel.ohs.dbase.phase1.DbaseHandlerOR
 */
public class DbaseHandlerObsRun extends DbaseIOHandler{

  /**
   * Scale between the integer grade and sigma columns and the float values on ObsRun: a stored 35
   * reads as 3.5, and a grade of 3.5 is stored as 35.
   */
  public final static float INTFLOAT_CONV=10.0F;
 /**
  * TIME_CONV This class behaves as follows:
  * To the setter it passes a value which had been obtrained by dividing
  * three digit value by this factor.
  * To the getter it returns the three digit value multiplied with this factor.
  */
  public final static float TIME_CONV=10.0F;
  /**
  * The id of ObsRun objects is built from the programmeId
  * (DB column 'programme_id') and the RUN_DESC_INT code matching
  * the run's character in RUN_DESC.
  */ 
  public static final String[] RUN_DESC = {"A", "B", "C", "D", "E", "F", "G", 
                                           "H", "I", "J", "K", "L", "M", "N",
                                           "O", "P", "Q", "R", "S", "T", "U",
                                           "V", "W", "X", "Y", "Z"};

  /**
   * Parallel to RUN_DESC: the code for a letter sits at the same index, so both arrays must keep
   * the same length and order for buildRunId to work. The values are not simply the index from the
   * eleventh letter on, e.g. J maps to 9 but K maps to 11.
   */
  public static final Integer[] RUN_DESC_INT = {
                                                new Integer(0), new Integer(1), new Integer(2), 
                                                new Integer(3), new Integer(4), new Integer(5),
                                                new Integer(6), new Integer(7), new Integer(8),
                                                new Integer(9), new Integer(11), new Integer(12),  
                                                new Integer(13), new Integer(14), new Integer(15), 
                                                new Integer(16), new Integer(17), new Integer(18),
                                                new Integer(19), new Integer(20), new Integer(21),
                                                new Integer(22), new Integer(23), new Integer(24),
                                                new Integer(25), new Integer(26), new Integer(27)};

  /**
   * Instance field, so runsTable.get() is evaluated each time a handler is constructed. The alias
   * = expression form names the scaled columns d_grade, d_assigned_time and d_sigma that
   * setRunFields reads; the float constant is concatenated as 10.0, so the stored integer is
   * divided by a decimal literal. The string ends with the bare table name and a space, so callers
   * append either extra join tables or a WHERE clause.
   */
  final String run_sql = 
    "SELECT " + Phase1SelectStmt.runsTable.get() + ".id,  " 
   + Phase1SelectStmt.runsTable.get() + ".run_desc, "
   + Phase1SelectStmt.runsTable.get() + ".note, "
   + Phase1SelectStmt.runsTable.get() + ".status, "
   + Phase1SelectStmt.runsTable.get() + ".run_code, "
   + Phase1SelectStmt.runsTable.get() + ".programme_id, "
   + "d_grade = " + Phase1SelectStmt.runsTable.get() + ".grade/" + INTFLOAT_CONV + ", "
   + Phase1SelectStmt.runsTable.get() + ".rank, "
   + Phase1SelectStmt.runsTable.get() + ".scheduled, "
   + Phase1SelectStmt.runsTable.get() + ".supersede,"
   + "d_assigned_time = " + Phase1SelectStmt.runsTable.get() + ".assigned_time/" + TIME_CONV + ", "
   + "d_sigma = " + Phase1SelectStmt.runsTable.get() + ".sigma/" + INTFLOAT_CONV + ", "
   + Phase1SelectStmt.runsTable.get() + ".obs_mode, "
   + Phase1SelectStmt.runsTable.get() + ".tel_code, "
   + Phase1SelectStmt.runsTable.get() + ".inst_code, "
   + Phase1SelectStmt.runsTable.get() + ".requested_time, "
   + Phase1SelectStmt.runsTable.get() + ".month, "
   + Phase1SelectStmt.runsTable.get() + ".moon, "
   + Phase1SelectStmt.runsTable.get() + ".seeing, "
   + Phase1SelectStmt.runsTable.get() + ".proprietary_time, "
   + Phase1SelectStmt.runsTable.get() + ".sky_transparency \n"
   + "FROM " + Phase1SelectStmt.runsTable.get() + " " ;

  private static Category stdlog_ = 
    Category.getInstance(DbaseHandlerObsRun.class);


  /**
   * Returns the class of the objects handled by this persistence warden 
   * (overriden)
   */
  public  Class getManagedClass() {
    return org.renvivel.ohs.dfs.ObsRun.class;
  }
    
  /**
   * Executes a <code>read</code> query that retrieves 
   * values for an <code>ObsRun</code> from a DB
   * Returns an "unpacked" object. See <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * It is assumed that statement is not null
   * and the connection is open. 
   *
   * @param statement The SQL statement to use for the read
   * @param objid The Id specifying which object(s)
   * @return Object which contains loaded data
   */
    public  StorageManager.UnpackedStorableObject read(Statement statement,long objid) 
        throws ObjectNotFoundException, IOException, SQLException {
    Object []run = null;
    ObsRun curobj = (ObsRun)newInstance();
    StorageManager.UnpackedStorableObject retUso = new StorageManager.UnpackedStorableObject(curobj);

    // link ObsRun to DB
    String query = run_sql +
      "WHERE "+ Phase1SelectStmt.runsTable.get() + ".id = " + objid + "\n";

    stdlog_.debug(query);
     
    ResultSet r = statement.executeQuery(query);

    // set the ObservingRun attributes
    if (r.next() ){
        // The unique id is derived from the requested objid rather than from the id column; both
        // are equal because the WHERE clause matches on that id.
        curobj.setId(Config.getCfg().tableToUniqueId(objid,
                                                     ObsRun.class));
        setRunFields(curobj,r);
        r.close();
    } else {
        // No row in the runs table has this id.
        throw new ObjectNotFoundException("Object not found in database");
    } 
    return retUso;
    }

  /**
   * Executes a <code>read</code> query that retrieves 
   * values for an <code>ObsRun</code> (or an array of the same) from a DB,
   * using a "where" condition. Returns an "unpacked" object. 
   * See <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * It is assumed that statement is not null
   * and the connection is open. 
   *
   * @param statement The SQL statement to use for the read
   * @param whereCondition the "where" condition to use in the query
   * @param extraClause an optional additional SQL clause (extra tables for
   *                    joins, for instance. Could be null
   * @return A list of unpacked ObsRun objects
   */
  public  StorageManager.UnpackedStorableObject[] read(Statement statement, 
                                                 String whereCondition,
                                                 String extraClause) 
                throws ObjectIOException, ObjectNotFoundException, SQLException {
    
    // A null extra clause is treated as empty, so the query becomes run_sql followed directly by
    // WHERE and the caller's condition.
    if( extraClause == null ) extraClause ="";
    StorageManager.UnpackedStorableObject[] uso = null;
    
    Object []run = null;
    // The extra clause goes between the FROM table and the WHERE, e.g. ", other_table o" to join
    // another table; whereCondition is inserted verbatim.
    String query = 
      run_sql+extraClause+" WHERE "+whereCondition;
    stdlog_.debug(query);
    // executeQuery sits outside the try, so a failure here propagates without the stack trace
    // being printed.
    ResultSet r = statement.executeQuery(query);
    try{
      Vector v = new Vector();
      // set the ObservingRun attributes
      while( r.next() ) {
        // Each row gets its own new ObsRun; here the id comes from the row's id column, because
        // the condition may match many runs.
        ObsRun runobj = (ObsRun)newInstance();
        v.addElement(runobj);
        runobj.setId(Config.getCfg().tableToUniqueId(r.getInt("id"),
                                                     ObsRun.class));
        setRunFields(runobj, r);
      }
      r.close();
      // An empty result yields a zero-length array rather than an ObjectNotFoundException, unlike
      // the single-id read.
      uso = new StorageManager.UnpackedStorableObject[v.size()];
      for( int i=0;i<v.size();i++){
        ObsRun aRun = (ObsRun)v.elementAt(i);
        uso[i] =  new StorageManager.UnpackedStorableObject(aRun);
      }
    }catch (SQLException sqle){
      // The exception is printed and then rethrown unchanged.
      sqle.printStackTrace();
      throw sqle;
    }

    return uso;
  }
  
  /**
   * Function that maps the value of the resultset into the given ObsRun;
   * to be called when the resultset is on a current valid row
   * @param obj the obsrun to be set
   * @param r the rs
   * @exception SQLException if result set access fails
   */
  protected void setRunFields(ObsRun obj, ResultSet r) throws SQLException{
    // Column names here must match run_sql, including the d_ aliases for the scaled values; the
    // raw table id is stored alongside the unique id that the callers set.
    obj.setTableId(r.getInt("id"));
    obj.setStatus(r.getString("status"));
    // d_grade has already been divided by INTFLOAT_CONV in SQL, so a stored 35 arrives here as
    // 3.5.
    obj.setGrade(r.getFloat("d_grade"));
    obj.setScheduled(r.getString("scheduled"));
    // The supersede column is exposed on ObsRun as the show-comment flag; update writes it back
    // from there, while buildWriteStmt always inserts 0.
    obj.setShowCommentFlag(r.getInt("supersede"));
    obj.setNote(r.getString("note"));
    obj.setRank(r.getInt("rank"));
    // Divided by TIME_CONV in SQL, so a stored assigned_time of 125 becomes 12.5.
    obj.setAssignedTime(r.getFloat("d_assigned_time"));
    obj.setSigma(r.getFloat("d_sigma"));
    obj.setObsMode(r.getString("obs_mode"));
    obj.setTelescope(r.getString("tel_code"));
    obj.setInstrument(r.getString("inst_code"));
    obj.setReqTime(r.getString("requested_time"));
    obj.setMonth(r.getString("month"));
    obj.setMoon(r.getString("moon"));
    obj.setSeeing(r.getString("seeing"));
    obj.setProprietaryTime(r.getInt("proprietary_time"));
    obj.setSkyTransparency(r.getString("sky_transparency"));
    obj.setProgrammeId(r.getLong("programme_id"));
    obj.setRunDesc(r.getString("run_desc"));
    obj.setRunCode(r.getString("run_code"));
  }

  /**
   * Executes a <code>write</code> query that stores the values of 
   * a storable object (whose information is available through the passed
   * <code>UnpackedStorableObject</code>). See 
   * <code>StorageManager</code>
   * for details on persistence techniques.
   * <p>
   * It is assumed that statement is not null
   * and the connection is open.
   * @param statement The SQL statement to use for the read
   * @param objid The ID specifying which object(s)
   * @param uso The UnpackedStorableObject containing the 
   *            related data
   */
  public  void write(Statement statement,long objid, 
                     StorageManager.UnpackedStorableObject uso) throws ObjectIOException {
    // The objid argument is only logged; the id written comes from the object's own id inside
    // buildWriteStmt.
    stdlog_.debug("the obj must be saved with id "+objid);
    ObsRun ro = (ObsRun)uso.getObject();
    String query = buildWriteStmt(ro);
    try{
      statement.executeUpdate(query);
    }catch(SQLException sqle){
      stdlog_.error("INSERT error",sqle);
      // The SQL error is logged with its cause and replaced by an ObjectIOException that carries
      // the failing statement text.
      throw new ObjectIOException("Error executing write: "+query);
    }
  }
  
  /**
   * Builds the correct SQL insert statement to write an observing run
   * @param obj the obs run to write
   * @return the ready to issue SQL statement
   */
  public static String buildWriteStmt(ObsRun obj){

    // Converts the object's unique id back to the table id stored in the id column, the reverse of
    // tableToUniqueId in the reads.
    long objid = Config.getCfg().uniqueToTableId(obj.getId());
    // Scaling then truncating with intValue drops anything finer than one tenth, e.g. a grade of
    // 3.57 gives 35.7 and is stored as 35; Java clamps values beyond the int range to its limits.
    int intgrade = new Float(obj.getGrade()*INTFLOAT_CONV).intValue(); // loose precision
    int sigma = new Float(obj.getSigma()*INTFLOAT_CONV).intValue(); // loose precision
    // Assigned time is scaled by TIME_CONV, so 12.5 is stored as 125.
    int assignedTime = new Float(obj.getAssignedTime()*TIME_CONV).intValue();

    // String values pass through TextUtils.quoteSqlString and are wrapped in single quotes, while
    // numbers are inlined. New rows always get supersede 0, rank_class 'A' and rated_flag 0, and
    // the column list and value list must stay in the same order.
    String query = 
        "  \n INSERT INTO "+Phase1SelectStmt.runsTable.get()+" (programme_id, run_desc, status, id, tel_code, \n"+
               "inst_code, requested_time, grade, assigned_time, \n"+
               "note, rank, scheduled, supersede, obs_mode, \n" +
               "month, moon, seeing, "+
               "rank_class, rated_flag, sigma, sky_transparency, \n" +
               "run_code, proprietary_time) \n VALUES ("+obj.getProgrammeId()+", '" +
      TextUtils.quoteSqlString(obj.getRunDesc())+"', '"+TextUtils.quoteSqlString(obj.getStatus())+"', "+ 
      objid + ", '"+TextUtils.quoteSqlString(obj.getTelescope())+"', \n '"+
      TextUtils.quoteSqlString(obj.getInstrument()) + "', '" + TextUtils.quoteSqlString(obj.getReqTime()) +"', "+
      intgrade +", "+assignedTime+",\n '"+
      TextUtils.quoteSqlString(obj.getNote()) + "', "+obj.getRank()+", '"+
      TextUtils.quoteSqlString(obj.getScheduled())+"', 0 , '"+
      TextUtils.quoteSqlString(obj.getObsMode()) + "', '" +
      TextUtils.quoteSqlString(obj.getMonth()) + "', '" + TextUtils.quoteSqlString(obj.getMoon()) + "', '" +
      TextUtils.quoteSqlString(obj.getSeeing()) + "', 'A', 0, " + sigma + ", '" + 
      TextUtils.quoteSqlString(obj.getSkyTransparency()) + "',\n '" + TextUtils.quoteSqlString(obj.getRunCode()) + "', " +
      obj.getProprietaryTime() + ")";
    
      stdlog_.debug(query);

      return query;
  }

  /**
   * Executes a <code>update</code> query that updates the values of 
   * an observing run in the DB. See <code>StorageManager</code>
   * for details on persistence techniques. 
   *
   * <p>
   * It is assumed that statement is not null
   * and the connection is open. 
   *
   * @param statement The SQL statement to use for the read
   * @param obj The ObservingRun object containing the 
   *            related data. No key attribute is used for this implementation;
   *            the information is retrieved from other object fields.
   */
  public void update(Statement statement,StorableObject obj)
    throws SQLException {
    
    // Throws ClassCastException if obj is not an ObsRun.
    ObsRun curobj = (ObsRun)obj;
    StringBuffer setStmt = new StringBuffer();

    // Only these columns are rewritten; programme_id, run_desc, month, moon, seeing and
    // sky_transparency keep their stored values.
    setStmt.append(" tel_code = '" + TextUtils.quoteSqlString(curobj.getTelescope()) + "'");
    setStmt.append(", inst_code = '" + TextUtils.quoteSqlString(curobj.getInstrument()) + "'");
    setStmt.append(", requested_time = '" + TextUtils.quoteSqlString(curobj.getReqTime()) + "'");
    // Unlike buildWriteStmt, the scaled value is appended as a float without truncation, e.g. a
    // grade of 3.5 is sent as 35.0 and the database converts it.
    setStmt.append(", grade = " + (curobj.getGrade()*INTFLOAT_CONV));
    setStmt.append(", assigned_time = " + (curobj.getAssignedTime()*TIME_CONV));
    setStmt.append(", rank = " + curobj.getRank());
    setStmt.append(", proprietary_time = " + curobj.getProprietaryTime());
    setStmt.append(", scheduled = '" + TextUtils.quoteSqlString(curobj.getScheduled()) + "'" );
    setStmt.append(", supersede = " + curobj.getShowCommentFlag());
    setStmt.append(", status = '" + TextUtils.quoteSqlString(curobj.getStatus()) + "'");
    setStmt.append(", obs_mode = '" + TextUtils.quoteSqlString(curobj.getObsMode()) + "'");
    setStmt.append(", run_code = '" + TextUtils.quoteSqlString(curobj.getRunCode()) + "'");
    setStmt.append(", sigma = " + (curobj.getSigma()*INTFLOAT_CONV));
    setStmt.append(", note = '" + TextUtils.quoteSqlString(curobj.getNote()) + "'");

    setStmt.append("\n");

    // The row is chosen by the table id derived from the object's unique id; the update count is
    // not checked, so a missing row raises no error here.
    String query = "UPDATE "+Phase1SelectStmt.runsTable.get()+""+
                   " SET "+setStmt+
                   " WHERE id = " + Config.getCfg().uniqueToTableId(curobj.getId());
    
    stdlog_.debug(query);

    statement.executeUpdate(query);
  }
  
  /**
   * Delegates to <code>update(Statement, StorableObject)</code>.
   */
  public  void update(Statement statement,long objid, 
                      StorageManager.UnpackedStorableObject uso)  
        throws SQLException {
    stdlog_.debug("update object");
    // The objid argument is not used; the row is chosen by the object's own id inside the
    // delegated update.
    update(statement, uso.getObject());
    stdlog_.debug("update object done");
  }     
  
  /**
   * Builds the unique key for an observing run, using the programme id
   * and the given run desc: the run code from RUN_DESC_INT matching
   * the run desc is added to the programme id multiplied by 10
   * @param programmeId  the proposal id
   * @param runDesc the run description
   * @return the unique obsrun key
   * @throws ObjectIOException if the runDesc is invalid
   */

  public static long buildRunId(long programmeId, String runDesc) throws ObjectIOException{

    // -1 marks that no letter has matched yet.
    int postfix=-1;
    long idPart = 0;

    // Linear search with a case-sensitive match, so "c" is rejected; a null runDesc throws a
    // NullPointerException on equals.
    for(int i=0; i<RUN_DESC.length; i++){
      if(runDesc.equals(RUN_DESC[i])){
        postfix=RUN_DESC_INT[i].intValue();
        break;
      } 
    }
    
    if(postfix<0){
      throw new ObjectIOException("run description invalid: "+runDesc);
    }
    // E.g. programmeId 4521 with runDesc C: C sits at index 2, so postfix is 2 and the id is 45210
    // + 2 = 45212.
    return (postfix + programmeId*10);
  }

  /**
   * Executes a SQL <code>delete</code> command. See 
   * <code>StorageManager</code>
   * for details on persistence techniques.
   * Not supported for this object: always throws.
   * @param statement The SQL statement to use for the delete
   * @param objid ID specifying which object to delete
   */
  public  void delete(Statement statement,long objid) throws ObjectIOException{
    // Always throws, so runs cannot be removed through this handler.
    throw new ObjectIOException("Operation not supported for this object");
 }

}
