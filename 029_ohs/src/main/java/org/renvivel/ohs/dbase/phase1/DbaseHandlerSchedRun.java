/*
 * Maps SchedRun objects to and from rows of the table named by Phase1SelectStmt.schedRepTable.
 * Both read methods append a WHERE condition to the shared run_sql prefix and fill each row's
 * object through setRunFields. write stores an object with one INSERT. update issues a literal
 * UPDATE, then a parameterised UPDATE for the night assistant and support astronomer columns. Ids
 * move between the database key and the unique id through Config's tableToUniqueId and
 * uniqueToTableId, and deletion is always refused.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Database handler for scheduled runs.
 */

public class DbaseHandlerSchedRun extends DbaseIOHandler {

  private static final String rcsid = "$Id: DbaseHandlerSchedRun.java,v 1.11 2003/11/10 15:27:34 devuser Exp $";
  public static final float GRADE_CONV = 10.0f;
  public static final float TIME_CONV = 10.0f;

  /**
   * Column prefix shared by both read methods. setRunFields reads columns by name, so a column it
   * uses must also appear here. The string ends with a space after the table name, so callers can
   * append "WHERE ..." or extra text directly. Because the field is static final,
   * schedRepTable.get() is evaluated once, when the class is initialised.
   */
  static final String run_sql = "SELECT "
      + Phase1SelectStmt.schedRepTable.get() + ".period, "
      + Phase1SelectStmt.schedRepTable.get() + ".progid, "
      + Phase1SelectStmt.schedRepTable.get() + ".obs_mode, "
      + Phase1SelectStmt.schedRepTable.get() + ".tel, "
      + Phase1SelectStmt.schedRepTable.get() + ".from_date, "
      + Phase1SelectStmt.schedRepTable.get() + ".to_date, "
      + Phase1SelectStmt.schedRepTable.get() + ".nights, "
      + Phase1SelectStmt.schedRepTable.get() + ".pi_coi, "
      + Phase1SelectStmt.schedRepTable.get() + ".affil, "
      + Phase1SelectStmt.schedRepTable.get() + ".inst, "
      + Phase1SelectStmt.schedRepTable.get() + ".remarks, "
      + Phase1SelectStmt.schedRepTable.get() + ".title, "
      + Phase1SelectStmt.schedRepTable.get() + ".observer, "
      + Phase1SelectStmt.schedRepTable.get() + ".id, "
      + Phase1SelectStmt.schedRepTable.get() + ".run_id, "
      + Phase1SelectStmt.schedRepTable.get() + ".night_assistant, "
      + Phase1SelectStmt.schedRepTable.get() + ".support_astronomer, "
      + Phase1SelectStmt.schedRepTable.get() + ".month, "
      + Phase1SelectStmt.schedRepTable.get() + ".moon, "
      + Phase1SelectStmt.schedRepTable.get() + ".seeing, "
      + Phase1SelectStmt.schedRepTable.get() + ".rank, "
      + Phase1SelectStmt.schedRepTable.get() + ".night_fract , "
      + Phase1SelectStmt.schedRepTable.get() + ".rank_class, "
      + Phase1SelectStmt.schedRepTable.get() + ".last_mod , "
      + Phase1SelectStmt.schedRepTable.get() + ".published, "
      + Phase1SelectStmt.schedRepTable.get() + ".ipversion, "
      + Phase1SelectStmt.schedRepTable.get() + ".observer_email \n" + "FROM "
      + Phase1SelectStmt.schedRepTable.get() + " ";

  /**
   * Every query built below is logged at debug level before it runs, which makes the exact SQL
   * visible when diagnosing a failed statement.
   */
  private static Category stdlog_ = Category
      .getInstance(DbaseHandlerSchedRun.class);

  /**
   * Get the Class object for the objects handled by this class.
   */
  public Class getManagedClass() {
    return SchedRun.class;
  }

  /**
   * Read a single object.
   * 
   * @param stmt
   *          SQL statement to be used.
   * @param id
   *          The id of the object.
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
      throws ObjectNotFoundException, IOException, SQLException {

    // Create an instance of the appropriate type
    SchedRun obj_proc = null;
    SchedRun obj = (SchedRun) newInstance();
    StorageManager.UnpackedStorableObject the_obj = new StorageManager.UnpackedStorableObject(
        obj);

    // Set up the query
    String query = run_sql + "WHERE "
        + Phase1SelectStmt.schedRepTable.get() + ".id = " + id + "\n";
    stdlog_.debug(query);

    // Execute the query
    ResultSet rs = stmt.executeQuery(query);

    // Create an object using the id (keys!)
    if (rs.next()) {
      // Set the fields
      Config conf = Config.getCfg();
      // The id argument is the table key. It is converted to a unique id for setId, while
      // setRunFields stores the raw "id" column as the table id. Only the first matching row is
      // used; any further rows are ignored.
      obj.setId(conf.tableToUniqueId(id, SchedRun.class));
      setRunFields(obj, rs);
    } else {
      // An empty result is an error for a single read, whereas the array read below returns an
      // empty array instead.
      throw new ObjectNotFoundException("Object not found in database");
    }

    // Cleanup
    rs.close();

    return the_obj;
  }

  /**
   * Read a set of objects.
   * 
   * @param stmt
   *          SQL statement to be used.
   * @param whereClause
   *          The condition following WHERE in the SQL query.
   * @param x1
   *          Text inserted before the WHERE keyword; may be null.
   */
  public StorageManager.UnpackedStorableObject[] read(Statement stmt,
      String whereClause, String x1) throws ObjectIOException,
      ObjectNotFoundException, SQLException {

    StorageManager.UnpackedStorableObject[] the_obj = null;
    SchedRun obj_proc = null;

    // A null x1 becomes "" so the literal text "null" never reaches the SQL. For example, x1 null
    // and whereClause "period = 72" give run_sql + " WHERE period = 72".
    if (x1 == null) {
      x1 = "";
    }

    // Setup the query
    String query = run_sql + x1 + " WHERE " + whereClause;
    stdlog_.debug(query);

    // Execute the query
    ResultSet rs = stmt.executeQuery(query);

    // Get all objects
    try {
      // A Vector collects the rows because their count is unknown until the cursor is exhausted.
      Vector objects = new Vector();
      while (rs.next()) {
        SchedRun obj = (SchedRun) newInstance();
        objects.addElement(obj);

        // Set the fields
        Config conf = Config.getCfg();
        // The key is read with getInt and widened to long, the same column that setRunFields
        // stores as the table id.
        long id = rs.getInt("id");

        obj.setId(conf.tableToUniqueId(id, SchedRun.class));
        setRunFields(obj, rs);
      }
      rs.close();

      // Create return array
      the_obj = new StorageManager.UnpackedStorableObject[objects.size()];
      // The collected objects are wrapped one by one into the result array. With no matching rows
      // the array has length zero and nothing is thrown.
      for (int i = 0; i < objects.size(); i++) {
        obj_proc = (SchedRun) objects.elementAt(i);
        the_obj[i] = new StorageManager.UnpackedStorableObject(obj_proc);
      }

    } catch (SQLException se) {
      // The trace is printed and the same exception is rethrown, so the caller still receives the
      // SQLException.
      se.printStackTrace();
      throw se;
    }

    return the_obj;
  }

  /**
   * Copies one result row into obj by column name. The row must come from a query that selects
   * every column listed in run_sql.
   */
  protected void setRunFields(SchedRun obj, ResultSet rs) throws SQLException {
    obj.setTableId(rs.getInt("id"));
    obj.setPeriod(rs.getInt("period"));
    obj.setProgId(rs.getString("progid"));
    obj.setObsMode(rs.getString("obs_mode"));
    obj.setTelescope(rs.getString("tel"));
    obj.setFromDate(rs.getLong("from_date"));
    obj.setToDate(rs.getLong("to_date"));
    obj.setNight(rs.getFloat("nights"));
    obj.setPiCoi(rs.getString("pi_coi"));
    obj.setAffil(rs.getString("affil"));
    obj.setInstrument(rs.getString("inst"));
    obj.setRemarks(rs.getString("remarks"));
    obj.setTitle(rs.getString("title"));
    // observer, observer_email and rank_class pass through getEmptySqlStringIfNull, so an SQL NULL
    // in those columns is replaced rather than stored as null.
    obj.setObserver(TextUtils.getEmptySqlStringIfNull(rs.getString("observer")));
    obj.setObserverEmail(TextUtils.getEmptySqlStringIfNull(rs.getString("observer_email")));
    obj.setRunId(rs.getLong("run_id"));
    obj.setNightAssistant(rs.getString("night_assistant"));
    obj.setSupportAssistant(rs.getString("support_astronomer"));
    obj.setMonth(rs.getString("month"));
    obj.setMoon(rs.getString("moon"));
    // JDBC getInt returns 0 for an SQL NULL, so a missing seeing, rank or published value reads
    // back as 0.
    obj.setSeeing(rs.getInt("seeing"));
    obj.setRank(rs.getInt("rank"));
    obj.setNightFract_(rs.getString("night_fract"));
    // The null replacement happens before trim(), because calling trim() on a raw null column
    // value would throw.
    obj.setRankClass(TextUtils.getEmptySqlStringIfNull(rs.getString("rank_class")).trim());

    // last_mod is read here, but neither the INSERT nor the UPDATE below lists that column.
    obj.setLastMod(rs.getString("last_mod"));
    obj.setPublished(rs.getInt("published"));
    // getBigDecimal returns null for an SQL NULL. write and update turn that null back into the
    // literal NULL.
    obj.setIpversion(rs.getBigDecimal("ipversion"));

  }

  /**
   * Write an object.
   */
  public void write(Statement stmt, long owner,
      StorageManager.UnpackedStorableObject o_data) throws ObjectIOException {
    // owner is only logged; the row key comes from the object's own id.
    stdlog_.debug("the obj must be saved with id " + owner);
    SchedRun o = (SchedRun) o_data.getObject();

    // insert object in table
    Config conf = Config.getCfg();
    // This is the inverse of the conversion in read: the unique id is turned back into the table
    // key that becomes the id column.
    long key = conf.uniqueToTableId(o.getId());

    // The column list and the VALUES list must stay in the same order. rank_class comes after
    // support_astronomer and before month in both. Text values are passed through quoteSqlString
    // and wrapped in single quotes, while numbers are inserted bare.
    String query = "  \n INSERT INTO "
        + Phase1SelectStmt.schedRepTable.get()
        + " (id, period, progid, obs_mode, tel, from_date, to_date, nights, pi_coi, affil, inst, remarks, title, observer, observer_email, run_id, night_assistant, support_astronomer, rank_class, month, moon, seeing, rank, published, ipversion)"
        + " VALUES (" + key + ", " + o.getPeriod() + ", '" + TextUtils.quoteSqlString(o.getProgId())
        + "', '" + TextUtils.quoteSqlString(o.getObsMode()) + "', '" + TextUtils.quoteSqlString(o.getTelescope()) + "', "
        + o.getFromDate() + ", " + o.getToDate() + ", " + o.getNight()
        + ", '" + TextUtils.quoteSqlString(o.getPiCoi()) + "',  '" + TextUtils.quoteSqlString(o.getAffil()) + "', '"
        + TextUtils.quoteSqlString(o.getInstrument()) + "', '" + TextUtils.quoteSqlString(o.getRemarks()) + "', '" + TextUtils.quoteSqlString(o.getTitle())
        + "', '" + TextUtils.quoteSqlString(o.getObserver()) + "', '" + TextUtils.quoteSqlString(o.getObserverEmail()) + "', "
        + o.getRunId() + ", '" + TextUtils.quoteSqlString(o.getNightAssistant()) + "', '"
        + TextUtils.quoteSqlString(o.getSupportAssistant()) + "', '" + TextUtils.quoteSqlString(o.getRankClass()) + "', '"
        + TextUtils.quoteSqlString(o.getMonth()) + "', '" + TextUtils.quoteSqlString(o.getMoon()) + "', " + o.getSeeing() + ", "
        + o.getRank() + ", " + o.getPublished() + ", "
        + (o.getIpversion() == null ? "NULL" : o.getIpversion()) + ")";

    stdlog_.debug(query);

    try {
      // A failure is logged with the original SQLException. It is then rethrown as an
      // ObjectIOException carrying only the query text, not the cause.
      stmt.executeUpdate(query);
    } catch (SQLException se) {
      stdlog_.error("INSERT error", se);
      throw new ObjectIOException("Error executing write: " + query);
    }
  }

  /**
   * Update an instance.
   * 
   * @param stmt
   *          SQL statement to be used.
   * @param obj
   *          StorableObject to be used for the SQL update. The Object has to
   *          be fully instantiated.
   */
  public void update(Statement stmt, StorableObject obj)
      throws SQLException {
    // The cast requires a SchedRun; any other StorableObject type raises ClassCastException here.
    SchedRun o = (SchedRun) obj;

    // Builds the SET clause. Every assignment after the first starts with a comma, so a new field
    // must follow the same pattern. night_assistant and support_astronomer are left out here and
    // are set by the prepared statement further down.
    StringBuffer updBuf = new StringBuffer();
    updBuf.append(" period = ");
    updBuf.append(o.getPeriod());
    updBuf.append("\n");
    updBuf.append(", progid = '");
    updBuf.append(TextUtils.quoteSqlString(o.getProgId()));
    updBuf.append("'\n");
    updBuf.append(", obs_mode = '");
    updBuf.append(TextUtils.quoteSqlString(o.getObsMode()));
    updBuf.append("'\n");
    updBuf.append(", tel = '");
    updBuf.append(TextUtils.quoteSqlString(o.getTelescope()));
    updBuf.append("'\n");
    updBuf.append(", from_date = ");
    updBuf.append(o.getFromDate());
    updBuf.append("\n");
    updBuf.append(", to_date = ");
    updBuf.append(o.getToDate());
    updBuf.append("\n");
    updBuf.append(", nights = ");
    updBuf.append(o.getNight());
    updBuf.append("\n");
    updBuf.append(", pi_coi = '");
    updBuf.append(TextUtils.quoteSqlString(o.getPiCoi()));
    updBuf.append("'\n");
    updBuf.append(", affil = '");
    updBuf.append(TextUtils.quoteSqlString(o.getAffil()));
    updBuf.append("'\n");
    updBuf.append(", inst = '");
    updBuf.append(TextUtils.quoteSqlString(o.getInstrument()));
    updBuf.append("'\n");
    updBuf.append(", remarks = '");
    updBuf.append(TextUtils.quoteSqlString(o.getRemarks()));
    updBuf.append("'\n");
    updBuf.append(", title = '");
    updBuf.append(TextUtils.quoteSqlString(o.getTitle()));
    updBuf.append("'\n");
    updBuf.append(", observer = '");
    updBuf.append(TextUtils.quoteSqlString(o.getObserver()));
    updBuf.append("'\n");
    updBuf.append(", run_id = ");
    updBuf.append(o.getRunId());
    updBuf.append("\n");
    updBuf.append(", month = '");
    updBuf.append(TextUtils.quoteSqlString(o.getMonth()));
    updBuf.append("'\n");
    updBuf.append(", moon = '");
    updBuf.append(TextUtils.quoteSqlString(o.getMoon()));
    updBuf.append("'\n");
    updBuf.append(", seeing = ");
    updBuf.append(o.getSeeing());
    updBuf.append("\n");
    updBuf.append(", rank = ");
    updBuf.append(o.getRank());
    updBuf.append("\n");
    updBuf.append(", rank_class = '");
    updBuf.append(TextUtils.quoteSqlString(o.getRankClass()));
    updBuf.append("'\n");
    updBuf.append(", published = ");
    updBuf.append(o.getPublished());
    updBuf.append("\n");
    updBuf.append(", ipversion = ");

    // The conditional has type Object, so a non-null BigDecimal is appended through its string
    // form. A null value yields the literal NULL.
    updBuf.append(o.getIpversion() == null ? "NULL" : o.getIpversion());
    updBuf.append("\n");
    updBuf.append(", observer_email = '");
    updBuf.append(TextUtils.quoteSqlString(o.getObserverEmail()));
    updBuf.append("'\n");

    // Update the table
    String query = "UPDATE " + Phase1SelectStmt.schedRepTable.get()
        + " SET " + updBuf + " WHERE id = " + o.getTableId();
    // The row is located by getTableId(), not by converting getId() as write does, so the object
    // must carry its table id.
    stdlog_.debug(query);
    // This first UPDATE is already executed before the prepared statement runs. If the second
    // statement fails, the first one's changes stay in effect unless the connection's transaction
    // is rolled back.
    stmt.executeUpdate(query);

    // Night assistant and support astronomer are bound as parameters on the same connection.
    PreparedStatement ps = stmt.getConnection().prepareStatement("UPDATE "
        + Phase1SelectStmt.schedRepTable.get()
        + " SET night_assistant = ?, support_astronomer = ? WHERE id = ?");
    // The prepared statement runs on stmt's connection, so both updates share that connection's
    // transaction state. The row key is bound as a long, matching getTableId().
    try {
      ps.setString(1, o.getNightAssistant());
      ps.setString(2, o.getSupportAssistant());
      ps.setLong(3, o.getTableId());
      ps.executeUpdate();
    } finally {
      // Closing in finally releases the prepared statement even when setString or executeUpdate
      // throws.
      ps.close();
    }
  }

  /**
   * Update the object wrapped in the given data.
   * 
   * @param stmt
   *          SQL statement to be used.
   */
  public void update(Statement stmt, long owner,
      StorageManager.UnpackedStorableObject o_data) throws SQLException {
    // owner is ignored; the work is delegated to the two-argument update, with debug lines around
    // it.
    stdlog_.debug("update object");
    update(stmt, o_data.getObject());
    stdlog_.debug("update object done");
  }

  /**
   * Deleting is not supported for this object.
   */
  public void delete(Statement stmt, long the_id) throws ObjectIOException {

    // Every call throws, so callers cannot remove scheduled-run rows through this handler.
    throw new ObjectIOException("Operation not supported for this object");
  }


}
