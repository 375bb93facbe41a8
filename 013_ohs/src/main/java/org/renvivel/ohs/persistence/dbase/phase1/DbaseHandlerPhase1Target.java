package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.Phase1Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
  * Phase1Target persistence handler class. Extends
  * DbaseIOHandler to include the handling of phase1 targets.
  * Provides all the SQL string building and type
  * conversions such that the object can be stored in a
  * relational database.
  */
public class DbaseHandlerPhase1Target extends DbaseIOHandler {

    //The quotient of the unique ID represents the programme ID and
    //the remainder represents the target id.
    private static long MAX_PHASE1_TARGET  = 10000L;

  /*---------------------------------------------------------------*
    * CLASS VARIABLES
   *---------------------------------------------------------------*/
  private static Logger stdlog_ = Logger.getLogger
                                        (DbaseHandlerPhase1Target.class);

  /**
    * Specification of the class to be handled by this handler
    */
  public Class getManagedClass() {
    return Phase1Target.class;
  }

  /**
    * singleton object
    */
  private static DbaseHandlerPhase1Target singleton_ = null;
  /**
    * Programme id column of the targets table.
    */
  private static String PROG_ID = "programme_id";
  /**
    * CLI: Alias for unique identifier attribute
    */
  public static final String ID                                   = "id";

  /**
    * CLI: Target name, e.g. 16265B.
    */
  public static final String ITEM_NAME                       = "item_name";
  /**
    * CLI: Right ascension of the target
    */
  public static final String R_A                          = "r_a";
  /**
    * CLI: Declination of the target
    */
  public static final String DEC                                  = "dec";
  /**
    * CLI: Target magnitude
    */
  public static final String MAGNITUDE                            = "magnitude";
  /**
    * CLI: Target diameter
    */
  public static final String DIAMETER                             = "angular_diam";
  /**
    * CLI: Optional comment
    */
  public static final String COMMENT                              = "comments";
  /**
    * CLI: Target equinox
    */
  public static final String EQUINOX                              = "equinox";
  /**
    * CLI: Time on target
    */
  public static final String TIME_ON_TARGET                       = "time_targets";
  /**
    * CLI: run_references
    */
  public static final String RUN_REFERENCES                            = "run_references";
  /**
    * CLI: Reference stars
    */
  public static final String REF_STARS_NAME                         = "item_name";
  /**
    * CLI: Target id reference
    */
  public static final String REF_STARS_TARGET_ID                    = "target_id";
  /**
    * CLI: Programme id reference
    */
  private static String REF_STARS_PROG_ID              = "programme_id";

  /**
    * SQL fields
    */
  protected static final String target_fields =
                     Phase1SelectStmt.targetsTable.get() + "." + ID            + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + PROG_ID       + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + ITEM_NAME     + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + R_A           + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + DEC           + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + TIME_ON_TARGET   + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + MAGNITUDE     + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + DIAMETER      + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + COMMENT       + ",\n" +
                     Phase1SelectStmt.targetsTable.get() + "." + EQUINOX       + "," +
                     Phase1SelectStmt.targetsTable.get() + "." + RUN_REFERENCES        ;

    /**
     * Column order here is target id, programme id, name; the values built for the reference star
     * insert follow the same order.
     */
    protected static final String star_fields =
                     Phase1SelectStmt.refStarTable.get() + "." + REF_STARS_TARGET_ID + "," +
                     Phase1SelectStmt.refStarTable.get() + "." + REF_STARS_PROG_ID   + "," +
                     Phase1SelectStmt.refStarTable.get() + "." + REF_STARS_NAME;



  /**
   * Instance field built from the static column lists; DISTINCT removes duplicate rows that joins
   * with extra tables can produce.
   */
  protected final String target_select_sql =
      "SELECT DISTINCT " + target_fields;

  protected final String target_sql =
    target_select_sql + "\n FROM " + Phase1SelectStmt.targetsTable.get() + " ";


  //---------------------------------------------------------------
  // Helper methods
  //---------------------------------------------------------------
  public static int targetIdFromId(long id) {
       // The remainder keeps only the target part of a combined id, so it is always below 10000
       // for non-negative ids; e.g. 1230042 gives target 42.
       return (int) (id % MAX_PHASE1_TARGET);
  }

  public static long programmeIdFromId(long id) {
       // Integer division drops the target part; e.g. 1230042 gives programme 123.
       return id / MAX_PHASE1_TARGET;
  }

  public static long idForPhase1Target(long targetId, long progId) {
       // Inverse of the two helpers above only while targetId stays in 0..9999; a larger target id
       // would spill into the programme part and decode to a different pair.
       return progId * MAX_PHASE1_TARGET + targetId;
  }

  /**
   * Construct object from input parameters.
   *
   * @param stmt reference to open SQL statement
   * @param objId combined programme and target id
   *
   * @return UnpackedStorableObject of type phase1target
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
                              throws ObjectIOException,
                                     ObjectNotFoundException,
                                     SQLException {

    // This first wrapper is not kept; the returned one is built at the end, after the reference
    // star is loaded.
    Phase1Target target = (Phase1Target) newInstance();
    new StorageManager.UnpackedStorableObject(target);

    // The combined id is split back into its two key columns, since the targets table is keyed by
    // programme and target id rather than by the combined value.
    String sql =  target_sql
                 + " WHERE "
                 + ID + " = " + targetIdFromId(objId)
                 + " AND " + PROG_ID + " = " + programmeIdFromId(objId);
    stdlog_.debug(sql);

    ResultSet rs = stmt.executeQuery(sql);
    // Only the first matching row is used; further rows with the same key pair are ignored.
    if (rs.next()) {
      // There is a dataset
      target.setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId(objId, Phase1Target.class));

      setTargetFields(target, rs);
    } else {
      // No dataset, return error
      throw new ObjectNotFoundException("Object not found in database");
    }

    // The result set is closed before the reference star query, because that query runs on the
    // same statement.
    rs.close();


    // Now retrieve the reference star related attributes for
    // the target ..
    loadReferenceStars(stmt, target);

     return new StorageManager.UnpackedStorableObject(target);
  }

  /**
   * Construct object(s) from input parameters. If multiple sets of objects
   * are returned these will be returned unpacked in the array.
   *
   * @param stmt reference to open JDBC SQL statement
   * @param whereClause valid SQL where clause to be applied.
   * @param otherTables comma seperated list of additional tables to be accessed
   *        using statement.
   *
   * @return UnpackedStorableObject array of phase1 targets
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt,
                               String whereClause,
                               String otherTables)
                          throws ObjectIOException,
                                 ObjectNotFoundException,
                                 SQLException {

    // A null table list becomes empty so the string join does not insert the text "null" into the
    // SQL.
    if (otherTables==null) otherTables = "";
    StorageManager.UnpackedStorableObject[] target_array = null;
    Phase1Target target = null;

    // otherTables is placed directly after the FROM table name, so when it is not empty it must
    // start with its own separator.
    String sql = target_sql
               + otherTables
               + "\n WHERE "
               + whereClause;
    stdlog_.debug(sql);

    ResultSet rs = stmt.executeQuery(sql);

    try {
      // A LinkedHashSet keeps row order while dropping targets that compare equal.
      Set<Phase1Target> targets = new LinkedHashSet<Phase1Target>();

      while (rs.next()) {
        target = (Phase1Target) newInstance();
        // The two key columns are combined into the same id form used by the single-object read.
        long targetId = rs.getInt(ID);
        long progId = rs.getInt(PROG_ID);
        
        target.setId(Config.getCfg().tableToUniqueId(idForPhase1Target(targetId, progId), Phase1Target.class));
        setTargetFields(target, rs);
        targets.add(target);
      }
      // All target rows are read and the set closed before any reference star query, since each of
      // those re-executes the shared statement and would close this result set.
      rs.close();

      // Target RS closed, now for the reference stars ..
      Phase1Target[] targetList = targets.toArray(new Phase1Target[targets.size()]);
      target_array = new StorageManager.UnpackedStorableObject[targetList.length];
      for (int i = 0; i < target_array.length; i++) {
        target = targetList[i];

        // load reference stars.
        loadReferenceStars(stmt, target);
        target_array[i] = new StorageManager.UnpackedStorableObject(target);
      }

    } catch (SQLException e) {
      // Only SQL errors from the loop and star loading are wrapped; an error from the first query
      // is thrown as SQLException.
      stdlog_.error(e);
      throw new ObjectIOException(e);
    }

    return target_array;
  }

  //--------------------------------------------------
  // SQL for target information
  //--------------------------------------------------
  protected void setTargetFields(Phase1Target target,
                                 ResultSet rs) throws SQLException {
    // Key columns are copied onto the target so the reference star lookup and updates can address
    // the row by target and programme id.
    target.setTargetId(rs.getInt(ID));
    target.setProgId(rs.getInt(PROG_ID));

    target.setItemName(rs.getString(ITEM_NAME));
    // Right ascension and declination are read as whole numbers; any fractional part stored in the
    // column is lost.
    target.setRa(rs.getInt(R_A));
    target.setDeclination(rs.getInt(DEC));
    
    target.setTimeOnTarget(rs.getInt(TIME_ON_TARGET));
    target.setRunReferences(rs.getString(RUN_REFERENCES));
    target.setMagnitude(rs.getString(MAGNITUDE));
    target.setDiameter(rs.getString(DIAMETER));
    target.setUserComment(rs.getString(COMMENT));
    target.setEquinox(rs.getDouble(EQUINOX));
    target.setMagnitude(rs.getString(MAGNITUDE));

  }

  protected void loadReferenceStars(Statement stmt, Phase1Target target)
      throws ObjectIOException,
      ObjectNotFoundException,
      SQLException {

    Vector<String> ref_stars = new Vector<>();
    // The star query selects star_fields from the reference star table; the keys come from the
    // target already read.
    String star_sql =  "SELECT " + star_fields
               + " FROM " + Phase1SelectStmt.refStarTable.get()
               + " WHERE " + REF_STARS_TARGET_ID + " = " + target.getTargetId()
               + " AND "   + REF_STARS_PROG_ID   + " = " + target.getProgId();

    stdlog_.debug(star_sql);

    ResultSet rs = stmt.executeQuery(star_sql);
    // Only the first star row is taken; a target holds a single reference star name.
    if (rs.next()) {
      String refStar = rs.getString(REF_STARS_NAME);
      target.setReferenceStar(refStar);

    }
    else {
      // No star row counts as a missing object, so callers reading a target always get one or the
      // exception.
      throw new ObjectNotFoundException("Object not found in database");
    }
    // Closing here frees the shared statement for the next target in the multi-row read.
    rs.close();


  }

  /**
   * Insert an object specification into the database  Uses the
   * buildInsertStm() method to construct an appropriate SQL string
   *
   * @param stmt reference to open JDBC SQL statement
   * @param id identification of the target
   * @param obj UnpackedStorableObject representing the target
   */
  public void write(Statement stmt,
                long id,
                StorageManager.UnpackedStorableObject obj)
         throws ObjectIOException {

    Phase1Target target = (Phase1Target) obj.getObject();

    // The built text holds two INSERT statements, so the driver must accept several statements in
    // one executeUpdate call.
    String sqlText = buildInsertStmt(target);

    try {
      stmt.executeUpdate(sqlText);
    } catch (SQLException e) {
        stdlog_.error("INSERT error", e);
      // The SQL cause is logged but only the statement text goes into the thrown exception.
      throw new ObjectIOException("Error executing write: " + sqlText);
    }
  }

  /**
   * Buid an insert statement for the targets table to which the target belongs
   * and related tables (reference star).
   */
  public static String buildInsertStmt(Phase1Target target) {

    StringBuffer sb = new StringBuffer();

    // Values are appended in the same order as target_fields; changing one list without the other
    // shifts data into the wrong columns.
    sb.append(target.getTargetId());
    sb.append(",");

    sb.append(target.getProgId());
    sb.append(",");

    // Text values are escaped with quoteSqlString and wrapped in single quotes; numeric values go
    // in unquoted.
    sb.append("'");
    sb.append(TextUtils.quoteSqlString(target.getItemName()));
    sb.append("',");

    sb.append(target.getRa());
    sb.append(",");

    sb.append(target.getDeclination());
    sb.append(",");

    sb.append(target.getTimeOnTarget());
    sb.append(",'");

    sb.append(TextUtils.quoteSqlString(target.getMagnitude()));
    sb.append("','");

    sb.append(TextUtils.quoteSqlString(target.getDiameter()));
    sb.append("','");
    sb.append(TextUtils.quoteSqlString(target.getUserComment()));
    sb.append("',");

    sb.append(target.getEquinox());
    sb.append(",'");

    sb.append(TextUtils.quoteSqlString(target.getRunReferences()));
    sb.append("'");

    // Handle the insert statement for the reference star table
    StringBuffer starStmt = insertStarsStmt(target);
    // The target row is inserted first, then the reference star row, in a single SQL string.
    String sqlText = "INSERT INTO " + Phase1SelectStmt.targetsTable.get() +
          " (" + target_fields + " ) \n" +
          " VALUES (" + sb.toString() +
          " )\n " + starStmt.toString();
    stdlog_.debug(sqlText);


    return sqlText;
  }

  private static StringBuffer insertStarsStmt(Phase1Target target) {
    StringBuffer starStmt = new StringBuffer();

    String star = target.getReferenceStar();

    // Values follow star_fields: target id, programme id, then the quoted star name.
    starStmt.append("\n ")
            .append(" INSERT INTO ")
            .append(Phase1SelectStmt.refStarTable.get())
            .append(" (")
            .append(star_fields)
            .append(" ) ")
            .append(" VALUES (")

            .append(target.getTargetId())
            .append(',')

            .append(target.getProgId())
            .append(",'")

            .append(TextUtils.quoteSqlString(target.getReferenceStar()))
            .append("')");

    return starStmt;
  }


  /**
   * @param stmt reference to open JDBC SQL statement
   * @param id identification of the target
   * @param obj UnpackedStorableObject representing the target
   */
  public void update(Statement stmt,
                     long id,
                     StorageManager.UnpackedStorableObject obj)
              throws ObjectIOException {
      // The id argument is not used; the row is found from the target and programme ids held by
      // the object.
      Phase1Target user = (Phase1Target) obj.getObject();
      update(stmt, user);
  }

  /**
   * Update table entry, overwriting any existing entry for this object's ID.
   *
   * Build an update statement for the targets table to which the target belongs
   * and related tables (reference star).
   *
   * @param stmt reference to open JDBC SQL statement
   * @param obj object representing the target
   */
  public void update(Statement stmt,
                     StorableObject obj)
              throws ObjectIOException {
      Phase1Target target = (Phase1Target) obj;
      // The text starts with the reference star update and then the target update, two statements
      // run by one call.
      String sqlText = buildUpdateStmt(target);

      try {
        stmt.executeUpdate(sqlText);
      } catch (SQLException e) {
          stdlog_.error("INSERT error", e);
        throw new ObjectIOException("Error executing write: " + sqlText);
      }
  }

  public static String buildUpdateStmt(Phase1Target target) {

    StringBuffer sb = new StringBuffer();
    sb.append(ITEM_NAME);
    sb.append(" = '");
    sb.append(TextUtils.quoteSqlString(target.getItemName()));
    sb.append("',");

    sb.append(R_A);
    sb.append(" = ");
    sb.append(target.getRa());
    sb.append(",");

    sb.append(DEC);
    sb.append(" = ");
    sb.append(target.getDeclination());
    sb.append(",");

    sb.append(TIME_ON_TARGET);
    sb.append(" = ");
    sb.append(target.getTimeOnTarget());
    sb.append(",");

    sb.append(MAGNITUDE);
    sb.append(" = '");
    sb.append(TextUtils.quoteSqlString(target.getMagnitude()));
    sb.append("',");
    sb.append(DIAMETER);
    sb.append(" = '");
    sb.append(TextUtils.quoteSqlString(target.getDiameter()));
    sb.append("',");
    sb.append(EQUINOX);
    sb.append(" = ");
    sb.append(target.getEquinox());
    sb.append(",");
    sb.append(COMMENT);
    sb.append(" = '");
    sb.append(TextUtils.quoteSqlString(target.getUserComment()));
    sb.append("',");
    sb.append(RUN_REFERENCES);
    sb.append(" = '");
    sb.append(TextUtils.quoteSqlString(target.getRunReferences()));
    sb.append("' ");

    String  starUpdateStmt = updateRefStarStmt(target);

    // Both updates use the same target and programme id pair, so each changes only the rows of
    // this target.
    String sqlText = starUpdateStmt + " \n "
               + "UPDATE " + Phase1SelectStmt.targetsTable.get() + " SET "
               + sb.toString()
               + " WHERE " + ID + " = "
               + target.getTargetId() + " AND " + PROG_ID + " = "
               + target.getProgId();
    stdlog_.debug(sqlText);
    return sqlText;
  }

  private static String updateRefStarStmt(Phase1Target target) {
    // This update is written against the reference star table, and its SET column has the same
    // name as the target name column.
    String sqlText = "UPDATE " + Phase1SelectStmt.refStarTable.get() +
    " SET " + ITEM_NAME + " = '" + TextUtils.quoteSqlString(target.getReferenceStar()) + "'" +
    " WHERE " + REF_STARS_TARGET_ID + " = " + target.getTargetId() +
    " AND " + REF_STARS_PROG_ID + " = " + target.getProgId();

    return sqlText;
  }

  /**
   * Operation not supported
   * @param stmt reference to open JDBC SQL statement
   * @param id identification of the target
   */
  public void delete(Statement stmt,
                     long id) throws ObjectIOException {
      // Deleting targets is always refused through this handler.
      throw new ObjectIOException("Operation not supported for this object");
  }

  public Object accept(BusinessVisitor v, Object arg) {
    return null;
  }

  /**
   * Get singleton instance
   */
  public static DbaseHandlerPhase1Target getDbaseHandlerEsoUser()
  {  if (singleton_ == null) {
     // Lazy creation without synchronisation; two threads calling this at the same moment could
     // each create an instance.
     singleton_ = new DbaseHandlerPhase1Target();
  }
  return singleton_;
}
}
