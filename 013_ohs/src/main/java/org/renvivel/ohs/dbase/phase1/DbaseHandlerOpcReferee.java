/*
 * Maps referee records between OpcReferee objects and a referee table joined to a cycle table,
 * using SQL built as text and run on a Statement the caller supplies. Each referee is keyed by the
 * pair of cycle id and user id. idForPhase1Referee packs that pair into one long, and
 * cycleIndexFromId and userIdFromId split it again before each single-row read, update or delete.
 * Both read methods select the same column list through referee_sql and fill objects through
 * setRefFields, and write inserts the columns in that same list order.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerOpcReferee extends DbaseIOHandler {

  /**
   * Multiplier that packs two ids into one long. The cycle id must lie in 0 to 99999, and the user
   * id must be small enough that user_id * 100000 fits in a long, or splitting no longer returns
   * the original pair.
   */
  private static final int MAX_PHASE1_CYCLES = 100000;
  DbaseHandlerEsoUser esoUserHandler = null;

  private static Logger stdlog_ = Logger.getLogger(org.renvivel.ohs.dbase.phase1.DbaseHandlerOpcReferee.class);
  private static DbaseHandlerOpcReferee singleton_ = new DbaseHandlerOpcReferee();

  public Class getManagedClass() {
    return org.renvivel.ohs.dfs.OpcReferee.class;
  }

  /**
   * Takes the lower five decimal digits of a packed id, so 4200007 gives 7. A negative id gives a
   * negative remainder.
   */
  public static int cycleIndexFromId(long id) {

    return (int) (id % MAX_PHASE1_CYCLES);
  }

  /**
   * Integer division drops the cycle part, so 4200007 gives 42.
   */
  public static long userIdFromId(long id) {


    return id / MAX_PHASE1_CYCLES;

  }

  /**
   * Reverses the two splitters: user 42 and cycle 7 give 42 * 100000 + 7 = 4200007.
   */
  public static long idForPhase1Referee(long user_id, int cycle_id) {

    return (user_id * MAX_PHASE1_CYCLES + cycle_id);

  }

  public static final String CYCLE_LABEL = "label";
  public static final String CYCLE_ID = "cycle_id";
  public static final String USER_ID = "user_id";
  public static final String PANEL = "panel";
  public static final String EMAIL = "email";
  public static final String CHAIR = "chair";
  public static final String OPC_MEMBER = "opc_member";
  public static final String SUBPANEL = "opc_subpanel";
  public static final String ACRONYM = "acronym";

  /**
   * Qualified column list in a fixed order that write relies on for its VALUES list, so adding or
   * reordering a column means changing both.
   */
  protected static final String ref_fields =
      Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + "," +
      Phase1SelectStmt.refereesTable.get() + "." + USER_ID + "," +
      Phase1SelectStmt.refereesTable.get() + "." + PANEL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + SUBPANEL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + EMAIL + "," +
      Phase1SelectStmt.refereesTable.get() + "." + ACRONYM + "," +
      Phase1SelectStmt.refereesTable.get() + "." + OPC_MEMBER + "," +
      Phase1SelectStmt.refereesTable.get() + "." + CHAIR;

  /**
   * Adds the cycle label from the cycle table after the referee columns. setRefFields reads that
   * label back, so every result set passed to it must include it.
   */
  protected static final String ref_select_sql = "SELECT DISTINCT " + ref_fields + "," +
      Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;

  /**
   * Join condition between the two tables. Each query must add it to its WHERE clause, because
   * referee_sql lists the tables with a comma and no ON.
   */
  protected static final String cycle_join = Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + " = " +
      Phase1SelectStmt.cyclesTable.get() + ".id ";

  /**
   * Ends after the two table names with a trailing space, so callers append an optional table list
   * and then their WHERE clause.
   */
  protected static final String referee_sql = ref_select_sql +
       " FROM " + Phase1SelectStmt.refereesTable.get() + ", " +
       Phase1SelectStmt.cyclesTable.get() + " ";

  /**
   * Every instance builds its own user handler, including the static singleton_ created when the
   * class loads.
   */
  public DbaseHandlerOpcReferee() {

    esoUserHandler = new DbaseHandlerEsoUser();
  }

  public StorageManager.UnpackedStorableObject read(Statement stmt, long id) throws org.renvivel.ohs.core.utilities.ObjectIOException, org.renvivel.ohs.persistence.ObjectNotFoundException, java.sql.SQLException {

    org.renvivel.ohs.dfs.OpcReferee referee = (org.renvivel.ohs.dfs.OpcReferee) newInstance();
    StorageManager.UnpackedStorableObject ous = new StorageManager.UnpackedStorableObject(referee);

    // The packed id is split back into cycle and user ids to filter on the two key columns.
    String query = referee_sql +

      " WHERE " + CYCLE_ID + " = " + cycleIndexFromId(id) +
      " AND    " + cycle_join +
      " AND    " + USER_ID + "  = " + userIdFromId(id);

    stdlog_.debug("read referee: " + query);

    stdlog_.debug(query);
    ResultSet rs = stmt.executeQuery(query);

    // ObjectNotFoundException is thrown if the object
    // does not exist in database.
    if (!rs.next())
      throw new ObjectNotFoundException("Object not found in database");

    // Only the first row is used, and the id passed in is stored on the object unchanged.
    referee.setId(id);

    setRefFields(referee,rs);

    rs.close();
    ous = new StorageManager.UnpackedStorableObject(referee);

    return ous;
  }

  /**
   * criteria follows the join condition after AND, so it must be a non-empty SQL condition.
   * extraTables is pasted directly after the FROM list, so it must begin with a comma to add
   * tables. No matching rows gives an empty array.
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt, String criteria, String extraTables)
          throws org.renvivel.ohs.core.utilities.ObjectIOException, org.renvivel.ohs.persistence.ObjectNotFoundException, java.sql.SQLException {

    StorageManager.UnpackedStorableObject ous[] = null;
    Object esoUser = null;
    org.renvivel.ohs.dfs.OpcReferee referee;

    if (extraTables == null)
      extraTables = "";

    String query = referee_sql + extraTables + " WHERE " + cycle_join + " AND " + criteria;

    stdlog_.debug(query);
    ResultSet rs = stmt.executeQuery(query);
    try {
      Vector vous = new Vector();
      while (rs.next()) {
        referee = (org.renvivel.ohs.dfs.OpcReferee) newInstance();
        vous.addElement(referee);
        setRefFields(referee,rs);
        // The packed key is rebuilt from the row's user and cycle ids and converted through the
        // configuration's tableToUniqueId before it becomes the object's id.
        long esoUserId = idForPhase1Referee(rs.getLong(USER_ID),
                                      rs.getInt(CYCLE_ID));

        referee.setId(Config.getCfg().tableToUniqueId(esoUserId,
          org.renvivel.ohs.dfs.OpcReferee.class));
      }

      // Objects are collected in a Vector first because the row count is only known once the
      // result set is exhausted.
      rs.close();
      ous = new StorageManager.UnpackedStorableObject [vous.size()];
      for (int i = 0; i < vous.size(); i++) {
        referee = (org.renvivel.ohs.dfs.OpcReferee) vous.elementAt(i);
        ous[i] = new StorageManager.UnpackedStorableObject(referee);
      }
    } catch (SQLException sqle) {
      // Only errors raised while walking the rows are logged here; a failure in executeQuery
      // itself propagates without a log entry.
      stdlog_.error("read error", sqle);
      throw sqle;
    }
    return ous;
  }

  /**
   * Inserts one row whose key columns come from splitting id, not from the object, with values in
   * ref_fields order. Strings are escaped by TextUtils.quoteSqlString and wrapped in single
   * quotes, and the two booleans are stored as 1 or 0.
   */
  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject ous) throws org.renvivel.ohs.core.utilities.ObjectIOException {

    org.renvivel.ohs.dfs.OpcReferee referee = (org.renvivel.ohs.dfs.OpcReferee) ous.getObject();

    StringBuffer values = new StringBuffer();

    values.append(cycleIndexFromId(id));
    values.append(",");
    values.append(userIdFromId(id));
    values.append(",");
    values.append("'");
    values.append(TextUtils.quoteSqlString(referee.getPanel()));
    values.append("',");
    values.append(referee.getOpcSubpanel());
    values.append(",");
    values.append("'");
    values.append(TextUtils.quoteSqlString(referee.getEmail()));
    values.append("',");
    values.append("'");
    values.append(TextUtils.quoteSqlString(referee.getRefereeAcronym()));
    values.append("',");
    values.append(referee.getOpcMember()?1:0);
    values.append(",");
    values.append(referee.getChair()?1:0);
    values.append(" ");



    String query = "  \n INSERT INTO " +
                    Phase1SelectStmt.refereesTable.get() +
                    " (" +
                      ref_fields +
                    " ) " +
                   " VALUES (" +
                      values.toString() +
                    " ) ";

    stdlog_.debug(query);
    try {
      int result = stmt.executeUpdate(query);
    }
    catch (SQLException e) {
      stdlog_.error("update error", e);
      // The SQLException is logged and replaced by an ObjectIOException carrying the query text;
      // update and delete report failures the same way.
      throw new ObjectIOException("Error executing write: " + query);
    }
  }

  /**
   * Rewrites every non-key column of the row matched by the split id; the cycle and user columns
   * themselves are never changed.
   */
  public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject ous) throws org.renvivel.ohs.core.utilities.ObjectIOException {

    org.renvivel.ohs.dfs.OpcReferee referee = (org.renvivel.ohs.dfs.OpcReferee) ous.getObject();
    StringBuffer values = new StringBuffer();

    values.append(PANEL);
    values.append(" = '");
    values.append(TextUtils.quoteSqlString(referee.getPanel()));
    values.append("',");
    values.append(SUBPANEL);
    values.append(" = ");
    values.append(referee.getOpcSubpanel());
    values.append(",");
    values.append(EMAIL);
    values.append(" = '");
    values.append(TextUtils.quoteSqlString(referee.getEmail()));
    values.append("',");
    values.append(ACRONYM);
    values.append(" = '");
    values.append(TextUtils.quoteSqlString(referee.getRefereeAcronym()));
    values.append("',");
    values.append(OPC_MEMBER);
    values.append(" = ");
    values.append(referee.getOpcMember()?1:0);
    values.append(",");
    values.append(CHAIR);
    values.append(" = ");
    values.append(referee.getChair()?1:0);
    values.append(" ");


    String query = "  \n UPDATE  " + Phase1SelectStmt.refereesTable.get() +
               " SET " + values.toString() +
               " WHERE " + CYCLE_ID + " = " + cycleIndexFromId(id) +
               " AND    " + USER_ID + "  = " + userIdFromId(id);

    stdlog_.debug(query);
    try {
      int result = stmt.executeUpdate(query);
    }
    catch (SQLException e) {
      stdlog_.error("update error", e);
      throw new ObjectIOException("Error executing write: " + query);
    }
  }

  /**
   * Removes the row whose cycle and user columns match the split id.
   */
  public void delete(Statement stmt, long id) throws org.renvivel.ohs.core.utilities.ObjectIOException {

    String query = "  \n  \n DELETE  FROM " + Phase1SelectStmt.refereesTable.get() +
               " WHERE " + CYCLE_ID + " = " + cycleIndexFromId(id) +
               " AND    " + USER_ID + "  = " + userIdFromId(id);

    stdlog_.debug(query);
    try {
      int result = stmt.executeUpdate(query);
    }
    catch (SQLException e) {
      stdlog_.error("update error", e);
      throw new ObjectIOException("Error executing write: " + query);
    }

  }


  /**
   * Copies one result-set row into the object by column label, so rs must already sit on a row and
   * include the cycle label. The boolean columns are read with getBoolean, matching the 1 or 0
   * that write and update store.
   */
  protected void setRefFields(OpcReferee opcReferee, ResultSet rs) throws SQLException {

    opcReferee.setOpcSubpanel(rs.getInt(SUBPANEL));
    opcReferee.setPanel(rs.getString(PANEL));
    opcReferee.setEmail(rs.getString(EMAIL));
    opcReferee.setRefereeAcronym(rs.getString(ACRONYM));
    opcReferee.setChair(rs.getBoolean(CHAIR));
    opcReferee.setOpcMember(rs.getBoolean(OPC_MEMBER));

    opcReferee.setUserId(rs.getLong(USER_ID));
    opcReferee.setCycleId(rs.getInt(CYCLE_ID));
    opcReferee.setCycleLabel(rs.getString(CYCLE_LABEL));

  }


}
