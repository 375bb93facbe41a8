/*
 * Maps OpcReferee objects to rows of the referees table, which every query joins with the cycles
 * table to pick up the cycle label. A referee has no single key column, so its long id packs the
 * pair (user_id, cycle_id), and the static helpers split and rebuild it. The two read methods turn
 * result rows into OpcReferee objects through setRefFields. write, update and delete decode the id
 * and build SQL text by hand, passing text fields through TextUtils.quoteSqlString. When these
 * three fail, the SQLException is logged and an ObjectIOException carrying the SQL text is thrown.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  Database interface for OpcReferee objects.
 *
 */
public class DbaseHandlerOpcReferee extends DbaseIOHandler {

  /**
   * The packing multiplier for referee ids. A cycle index only survives the round trip if it lies
   * between 0 and 99999; a larger one would carry into the user part.
   */
  private static final int MAX_PHASE1_CYCLES = 100000;

   DbaseHandlerEsoUser esoUserHandler = null;

  private static Category stdlog_ = Category.
      getInstance(DbaseHandlerOpcReferee.class);
  private static DbaseHandlerOpcReferee singleton_ = new
      DbaseHandlerOpcReferee();

  /**
   * Returns managed class
   */
  public Class getManagedClass() {
    return OpcReferee.class;
  }

  /* Column labels for reading database */
  public final static String CYCLE_LABEL = "label";
  public final static String CYCLE_ID = "cycle_id";
  public final static String USER_ID = "user_id";
  public final static String PANEL = "panel";
  public final static String EMAIL = "email";
  public final static String CHAIR = "chair";
  public final static String OPC_MEMBER = "opc_member";
  public final static String SUBPANEL = "opc_subpanel";
  public final static String ACRONYM = "acronym";

  /**
   * The column order here is also the order of the VALUES list that write builds: cycle_id,
   * user_id, panel, opc_subpanel, email, acronym, opc_member, chair.
   */
  protected final static String ref_fields = Phase1SelectStmt.refereesTable.get() +
      "." +
      CYCLE_ID + "," +
      Phase1SelectStmt.refereesTable.get() + "." + USER_ID + "," +
      Phase1SelectStmt.refereesTable.get() + "." + PANEL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + SUBPANEL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + EMAIL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + ACRONYM + "," +
      Phase1SelectStmt.refereesTable.get() + "." + OPC_MEMBER + "," +
      Phase1SelectStmt.refereesTable.get() + "." + CHAIR;

  /**
   * The selected label belongs to the cycles table, so any query built from this must also list
   * that table and include cycle_join.
   */
  protected final static String ref_select_sql = "SELECT DISTINCT " +
      ref_fields + "," +
      Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;

  /**
   * Without this condition, the two tables in the FROM list would pair every referee row with
   * every cycle.
   */
  protected final static String cycle_join =
      Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID +
      " = " + Phase1SelectStmt.cyclesTable.get() + ".id ";

  /**
   * The trailing space lets fromText or " WHERE" be appended directly.
   */
  protected final static String referee_sql = ref_select_sql +
      " FROM " +
      Phase1SelectStmt.refereesTable.get() + ", " +
      Phase1SelectStmt.cyclesTable.get() + " ";

  /**
   * The OpcReferee id combines the user id and the phase1 cycle index as
   * user_id*MAX_PHASE1_CYCLES + cycle_index, matching the database tuple
   * (user_id, cycle_id).
   */
   public static int cycleIndexFromId(long id) {
     // For example, id 4200007 gives cycle index 4200007 % 100000 = 7.
     return (int)(id%MAX_PHASE1_CYCLES);
   }

   public static long userIdFromId(long id) {
     // Integer division drops the cycle part, so 4200007 gives user id 42.
     return id/MAX_PHASE1_CYCLES;
   }

   public static long idForPhase1Referee(long user_id, int cycle_index) {
     // This is the inverse of the two helpers above: user 42 and cycle 7 give 42*100000 + 7 =
     // 4200007.
     return user_id*MAX_PHASE1_CYCLES + (long)cycle_index;
   }

  public DbaseHandlerOpcReferee() {
    esoUserHandler  = new DbaseHandlerEsoUser();
  }

  /**
   * Reads the OpcReferee whose cycle index and user id are encoded
   * in <code> id_</code>.
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id_) throws
      ObjectIOException,
      ObjectNotFoundException, SQLException {
    String sql;
    OpcReferee ref = (OpcReferee)newInstance();
    StorageManager.UnpackedStorableObject upso = new StorageManager.UnpackedStorableObject(ref);

    // Both halves of the key come from decoding id_, so the row must match the user and the cycle
    // at once, besides the join.
    sql = referee_sql +
          " WHERE " +
          CYCLE_ID + " = " +
          cycleIndexFromId(id_) +
          " AND    " +
          cycle_join +
          " AND    " +
          USER_ID + "  = " +
          userIdFromId(id_);

    stdlog_.debug("read referee: " + sql);
    ResultSet rs = stmt.executeQuery(sql);

    // Only the first matching row is used. The object keeps the id it was asked for instead of one
    // rebuilt from the row.
    if (rs.next()) {
      ref.setId(id_);
      setRefFields(ref, rs);

    } else {
      throw new ObjectNotFoundException("Object not found in database");
    }
    rs.close();
    return new StorageManager.UnpackedStorableObject(ref);
  }


  /**
   * Returns the OpcReferees which fulfill the WHERE clause
   * <code> whereClause </code>. The database  WHERE clause conditions are valid
   * when joining tables OpcReferee and Cycle in the FROM part of the
   * SQL SELECT statement.
   * <p>
   * This mechanism allows complete freedom with the database SQL SELECT
   * statements.
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
      String fromText) throws ObjectIOException,
      ObjectNotFoundException, SQLException {
    StorageManager.UnpackedStorableObject[] upso = null;
    Vector refs = null;

    // fromText goes straight after the two tables of the FROM list, so it can add more tables.
    // whereClause is then ANDed after the cycle join.
    if (fromText==null)
      fromText = "";
    String sql = referee_sql +
                    fromText +
                    " WHERE " +
                    cycle_join +
                    " AND " +
                    whereClause;

    stdlog_.debug("read with whereClause SELECT: " + sql);
    ResultSet rs1 = stmt.executeQuery(sql);

    try {
      refs = new Vector();
      while(rs1.next()) {
        OpcReferee ref = (OpcReferee)newInstance();
        refs.addElement(ref);

        setRefFields(ref, rs1);

        // The id is rebuilt from the row's own columns and then passed through tableToUniqueId.
        // For example, user 42 and cycle 7 give 4200007 before that conversion.
        long overriding_id = idForPhase1Referee(rs1.getLong(USER_ID), rs1.getInt(CYCLE_ID));
        long unique_id = Config.getCfg().tableToUniqueId(
            overriding_id, OpcReferee.class);
        ref.setId(unique_id);
      }

      rs1.close();
      // write the converted elements into the array.
      upso = new StorageManager.UnpackedStorableObject[refs.size()];
      for (int i=0; i<refs.size(); i++) {
        OpcReferee ref = (OpcReferee)(refs.elementAt(i));
        upso[i] = new StorageManager.UnpackedStorableObject(ref);
      }

    } catch (SQLException e) {
      stdlog_.error("read error", e);
      throw e;
    }

    return upso;
  }


  /**
   * Inserts the OpcReferee identified by <code> id </code> into the database.
   */
  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject upso)
      throws ObjectIOException {
    OpcReferee ref = (OpcReferee)upso.getObject();
    StringBuffer referee_data = new StringBuffer();
    // The values follow the ref_fields order. Text fields are quoted with single quotes after
    // escaping, the subpanel is written as a bare number, and the two flags become 1 or 0.
    referee_data.append( cycleIndexFromId(id));
    referee_data.append(",");
    referee_data.append(userIdFromId(id));
    referee_data.append(",'");

    referee_data.append(TextUtils.quoteSqlString(ref.getPanel()));
    referee_data.append("',");
    referee_data.append(ref.getOpcSubpanel());
    referee_data.append(",'");
    referee_data.append(TextUtils.quoteSqlString(ref.getEmail()));
    referee_data.append("','");
    referee_data.append(TextUtils.quoteSqlString(ref.getRefereeAcronym()));
    referee_data.append("',");
    referee_data.append(ref.getOpcMember()? 1:0);
    referee_data.append(",");
    referee_data.append(ref.getChair()? 1:0);
    referee_data.append(" ");

    String sqlText =
        "  \n INSERT INTO " + Phase1SelectStmt.refereesTable.get()
        + " (" + ref_fields + " ) "
        + " VALUES ("
        + referee_data.toString()
        + " ) ";

    stdlog_.debug(sqlText);
    try {
      stmt.executeUpdate(sqlText);
    }
    catch(SQLException e) {
      stdlog_.error("update error",e);
      // Only the SQL text reaches the caller; the SQLException itself goes to the log alone.
      throw new ObjectIOException("Error executing write: " + sqlText);
    }

  }


  /**
   * Updates the stored OpcReferee identified by <code> id </code>.
   */
  public void update(Statement stmt, long id,
      StorageManager.UnpackedStorableObject upso) throws ObjectIOException {
    String sqlText;
    OpcReferee ref = (OpcReferee)upso.getObject();

    StringBuffer referee_data = new StringBuffer();

    // All six data columns are overwritten from the object. The key columns are never changed,
    // because they only appear in the WHERE clause decoded from id.
    referee_data.append(PANEL); referee_data.append(" = '");
    referee_data.append(TextUtils.quoteSqlString(ref.getPanel()));
    referee_data.append("',");
    referee_data.append(SUBPANEL); referee_data.append(" = ");
    referee_data.append(ref.getOpcSubpanel());
    referee_data.append(",");
    referee_data.append(EMAIL); referee_data.append(" = '");
    referee_data.append(TextUtils.quoteSqlString(ref.getEmail()));
    referee_data.append("',");
    referee_data.append(ACRONYM); referee_data.append(" = '");
    referee_data.append(TextUtils.quoteSqlString(ref.getRefereeAcronym()));
    referee_data.append("',");
    referee_data.append(OPC_MEMBER); referee_data.append(" = ");
    referee_data.append(ref.getOpcMember()? 1:0);
    referee_data.append(",");
    referee_data.append(CHAIR); referee_data.append(" = ");
    referee_data.append(ref.getChair()? 1:0);
    referee_data.append(" ");


      sqlText =
          "  \n UPDATE  "
          + Phase1SelectStmt.refereesTable.get() + " SET "
          + referee_data.toString()
          + " WHERE " +
          CYCLE_ID + " = " + cycleIndexFromId(id) +
          " AND    " +
          USER_ID + "  = " + userIdFromId(id);
      stdlog_.debug(id + " the id " + sqlText);
      stdlog_.debug(" the id  " + id + " the user id " + userIdFromId(id));
    try {
      stmt.executeUpdate(sqlText);
    }
    catch(SQLException e) {
      stdlog_.error("update error",e);
      throw new ObjectIOException("Error executing write: " + sqlText);
    }
  }


  public void delete( Statement stmt,  long id)
      throws ObjectIOException  {
    // The row is chosen by the same decoded pair used in update. The row count returned by
    // executeUpdate is ignored, so deleting a missing referee raises no error.
    String sqlText =
        "  \n  \n DELETE  FROM "
        + Phase1SelectStmt.refereesTable.get()
        + " WHERE " +
          CYCLE_ID + " = " + cycleIndexFromId(id) + " AND    " +
          USER_ID + "  = " + userIdFromId(id);
    stdlog_.debug(sqlText);
    try {
      stmt.executeUpdate(sqlText);
    }
    catch(SQLException e) {
      stdlog_.error("update error",e);
      throw new ObjectIOException("Error executing write: " + sqlText);
    }

  }


  /**
   * Fills the OpcReferee fields from the current row of the result set.
   */
  protected void setRefFields(OpcReferee ref, ResultSet rs1) throws
      SQLException {

    // Columns are read by name, and CYCLE_LABEL is among them, so rs1 must come from a query built
    // on ref_select_sql. The flags stored as 1 or 0 are read back with getBoolean.
    ref.setOpcSubpanel(rs1.getInt(SUBPANEL));
    ref.setPanel(rs1.getString(PANEL));
    ref.setEmail(rs1.getString(EMAIL));
    ref.setRefereeAcronym(rs1.getString(ACRONYM));
    ref.setChair(rs1.getBoolean(CHAIR));
    ref.setOpcMember(rs1.getBoolean(OPC_MEMBER));
       // the two parts to the unique id
    ref.setUserId(rs1.getLong(USER_ID));
    ref.setCycleId(rs1.getInt(CYCLE_ID));
    ref.setCycleLabel(rs1.getString(CYCLE_LABEL));

  }
}
