/*
 * Maps ObsRun objects to the runs table named by Phase1SelectStmt.runsTable. The read methods
 * select with run_sql, either by id or by a caller-supplied WHERE clause, and fill each object
 * through setRunFields. write sends an INSERT built by buildWriteStmt, and update sends an UPDATE
 * that also rewrites the flags column; delete is refused. Grade, sigma and assigned time are
 * stored as integers scaled by ten and divided back inside the select.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.phrs.common.DelayedInstrumentType;

public class DbaseHandlerObsRun
  extends DbaseIOHandler
{

  /**
   * update starts from this all-zero flag string and changes only its first character.
   */
  public static final String BASIC_FLAG = "00000000000000000";
  /**
   * Name of the flags column that setRunFields reads and hands to checkDelayedInstrument.
   */
  public static final String FLAGS = "flags";

  /**
   * Writes multiply by INTFLOAT_CONV and reads divide by TIME_CONV, so the two must stay equal for
   * values to round-trip. For example, grade 2.5 is stored as 25 and read back as 25/10.0 = 2.5.
   */
  public static final float INTFLOAT_CONV = 10.0f;
  public static final float TIME_CONV = 10.0f;

  //permissible values for components of a run code
  public static final String[] RUN_DESC = {
    "A", "B",
    "C", "D", "E", "F",
    "G", "H", "I", "J",
    "K", "L", "M", "N",
    "O", "P", "Q", "R",
    "S", "T", "U", "V",
    "W", "X", "Y", "Z"};

  /**
   * Parallel to RUN_DESC by index. buildRunId takes the entry at the index of the matched letter;
   * for example, "C" at index 2 gives 2.
   */
  public static final Integer[] RUN_DESC_INT = {
    new Integer(0), new Integer(1),
    new Integer(2), new Integer(3), new Integer(4), new Integer(5),
    new Integer(6), new Integer(7), new Integer(8), new Integer(9),
    new Integer(11), new Integer(12), new Integer(13), new Integer(14),
    new Integer(15), new Integer(16), new Integer(17), new Integer(18),
    new Integer(19), new Integer(20), new Integer(21), new Integer(22),
    new Integer(23), new Integer(24), new Integer(25), new Integer(26),
    new Integer(27)};

  /**
   * Built once when the class loads, so the table name is fixed at that time. The d_grade,
   * d_assigned_time and d_sigma columns use the "alias = expression" form to divide the stored
   * integers by TIME_CONV. The text ends with "FROM <runs> " so callers can append extra tables or
   * a WHERE clause.
   */
  static final String run_sql =
    new StringBuffer()
    .append("SELECT ").append(Phase1SelectStmt.runsTable.get()).append(".id,  ")
    .append(Phase1SelectStmt.runsTable.get()).append(".run_desc, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".note, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".status, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".run_code, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".programme_id, ")
    .append("d_grade = ").append(Phase1SelectStmt.runsTable.get()).append(".grade/")
    .append(TIME_CONV).append(", ")
    .append(Phase1SelectStmt.runsTable.get()).append(".rank, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".scheduled, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".period, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".supersede,")
    .append(Phase1SelectStmt.runsTable.get()).append(".assigned_time,")
    .append("d_assigned_time = ").append(Phase1SelectStmt.runsTable.get()).append(".assigned_time/")
    .append(TIME_CONV).append(", ").append("d_sigma = ")
    .append(Phase1SelectStmt.runsTable.get()).append(".sigma/")
    .append(TIME_CONV).append(", ")
    .append(Phase1SelectStmt.runsTable.get()).append(".obs_mode, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".tel_code, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".inst_code, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".requested_time, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".month, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".moon, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".seeing, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".proprietary_time, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".flags, ")
    .append(Phase1SelectStmt.runsTable.get()).append(".sky_transparency \n")
    .append("FROM ").append(Phase1SelectStmt.runsTable.get()).append(" ")
    .toString();

  /** define log4J standard logger for PHASE1 classes.
   */

  private static Logger stdlog_
    = Logger.getLogger(DbaseHandlerObsRun.class.getName());

  public Class getManagedClass()
  {

    return (ObsRun.class);
  }

  /**
   * Only the first matching row is used, and no row gives ObjectNotFoundException. The unique id
   * comes from the id argument, and the returned uso wraps the same obj that was filled here.
   */
  public UnpackedStorableObject read(Statement stmt, long id)
    throws ObjectNotFoundException,
    IOException,
    SQLException
  {

    Object[] pv = null;
    ObsRun obj = (ObsRun) newInstance();
    UnpackedStorableObject uso = new UnpackedStorableObject(obj);

    // Build the SQL command
    String sqlcmd =
      new StringBuffer()
      .append(run_sql)
      .append("WHERE ").append(Phase1SelectStmt.runsTable.get()).append(".id = ").append(id)
      .append("\n")
      .toString();

    stdlog_.debug(sqlcmd);
    ResultSet rs = stmt.executeQuery(sqlcmd);

    if (rs.next())
    {

      // Set the internal attributes using data retrieved from the DB.
      obj.setId(Config.getCfg().tableToUniqueId(id, ObsRun.class));

      setRunFields(obj, rs);
    }
    else
    {
      throw new ObjectNotFoundException("Object not found in database");
    }

    rs.close();

    return uso;
  }

  /**
   * Each row becomes a new ObsRun whose unique id comes from its own id column; if nothing
   * matches, the result is an empty array. whereClause is inserted as given.
   */
  public UnpackedStorableObject[] read(Statement stmt,
    String whereClause,
    String tableListClause)
    throws ObjectIOException,
    ObjectNotFoundException,
    SQLException
  {

    // tableListClause is appended straight after "FROM <runs> ", so extra tables must start with a
    // comma; null is treated as no extra tables.
    if (tableListClause == null)
    {
      tableListClause = "";
    }

    Object[] pv = null;
    UnpackedStorableObject[] usos = null;
    ObsRun obj = null;
    // build the command string and execute the query.
    String sqlcmd = buildSqlQuery(whereClause, tableListClause);

    stdlog_.debug(sqlcmd);

    //make the query now.
    ResultSet rs = stmt.executeQuery(sqlcmd);

    // The SQLException is printed and then passed on unchanged.
    try
    {
      Vector v = new Vector();

      while (rs.next())
      {
        obj = (ObsRun) newInstance();
        v.addElement(obj);
        obj.setId(Config.getCfg().tableToUniqueId(rs.getInt("id"), ObsRun.class));
        setRunFields(obj, rs);
      }

      rs.close();

      usos = new UnpackedStorableObject[v.size()];

      for (int i = 0; i < v.size(); i++)
      {
        obj = (ObsRun) v.elementAt(i);

        usos[i] = new UnpackedStorableObject(obj);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }

    return usos;
  }

  /**
   * For example, whereClause "period = 75" with an empty table list produces run_sql followed by "
   * WHERE period = 75".
   */
  public static String buildSqlQuery(String whereClause, String tableListClause)
  {
    StringBuffer sqlcmd = new StringBuffer()
      .append(run_sql)
      .append(tableListClause)
      .append(" WHERE ")
      .append(whereClause);

    return (sqlcmd.toString());
  }

  /**
   * Every column read here must appear in run_sql. Scaled values come from the d_* columns as
   * floats, while assigned_time is also kept in its raw integer form.
   */
  protected void setRunFields(ObsRun obj, ResultSet rs) throws SQLException
  {

    // Set the internal attributes using data retrieved from the DB.
    obj.setTableId(rs.getInt("id"));

    obj.setStatus(rs.getString("status"));
    obj.setGrade(rs.getFloat("d_grade"));

    obj.setScheduled(rs.getString("scheduled"));
    obj.setPeriod(rs.getInt("period"));
    obj.setShowCommentFlag(rs.getInt("supersede"));
    obj.setNote(rs.getString("note"));
    obj.setRank(rs.getInt("rank"));
    obj.setAssignedTime(rs.getFloat("d_assigned_time"));
    obj.setIntAssignedTime(rs.getInt("assigned_time"));
    obj.setSigma(rs.getFloat("d_sigma"));

    obj.setObsMode(rs.getString("obs_mode"));
    obj.setTelescope(rs.getString("tel_code"));
    obj.setInstrument(rs.getString("inst_code"));
    obj.setReqTime(rs.getString("requested_time"));
    obj.setMonth(rs.getString("month"));
    obj.setMoon(rs.getString("moon"));
    obj.setSeeing(rs.getString("seeing"));
    obj.setProprietaryTime(rs.getInt("proprietary_time"));
    obj.setSkyTransparency(rs.getString("sky_transparency"));

    obj.setProgrammeId(rs.getLong("programme_id"));
    obj.setRunDesc(rs.getString("run_desc"));
    obj.setRunCode(rs.getString("run_code"));

    // Read last; it sets only the delayed-instrument state on obj.
    checkDelayedInstrument(obj, rs.getString(FLAGS));
  }

  /**
   * The id argument is only logged; buildWriteStmt takes the row id from the object's own unique
   * id. A failure is rethrown as ObjectIOException carrying the statement text.
   */
  public void write(Statement stmt, long id, UnpackedStorableObject uso)
    throws ObjectIOException
  {
    stdlog_.debug("the obj must be saved with id " + id);

    String sqlcmd = buildWriteStmt((ObsRun) uso.getObject());

    try
    {
      stmt.executeUpdate(sqlcmd);
    }
    catch (SQLException e)
    {
      stdlog_.error("INSERT error", e);

      throw new ObjectIOException("Error executing write: " + sqlcmd);
    }
  }

  /**
   * Scaled values are truncated by intValue; for example, grade 2.57 becomes 25.7 and is stored as
   * 25. Text fields pass through String.valueOf, so a null field is written as the text "null" in
   * quotes. supersede is fixed at 0, rank_class at 'A' and rated_flag at 0, and flags is not
   * inserted.
   */
  public static String buildWriteStmt(ObsRun obj)
  {
    long id = Config.getCfg().uniqueToTableId(obj.getId());
    int grade = new Float(obj.getGrade() * INTFLOAT_CONV).intValue();
    int sigma = new Float(obj.getSigma() * INTFLOAT_CONV).intValue();
    int assgTime = new Float(obj.getAssignedTime() * INTFLOAT_CONV).intValue();

    String sqlcmd =
      new StringBuffer()
      .append("  \n")
      .append(" INSERT INTO ").append(Phase1SelectStmt.runsTable.get()).append(" ")
      .append("(programme_id, run_desc, status, id, tel_code, \n")
      .append("inst_code, requested_time, grade, assigned_time, \n")
      .append("note, rank, scheduled, period, supersede, obs_mode, \n")
      .append("month, moon, seeing, ").append("rank_class, rated_flag, sigma, sky_transparency, \n")
      .append("run_code, proprietary_time) \n")
      .append(" VALUES ")
      .append("(")
      .append(obj.getProgrammeId())
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getRunDesc()))).append("'")
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getStatus()))).append("'")
      .append(", ")
      .append(id)
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getTelescope()))).append("'")
      .append(", \n ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getInstrument()))).append("'")
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getReqTime()))).append("'")
      .append(", ")
      .append(grade)
      .append(", ")
      .append(assgTime)
      .append(",\n ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getNote()))).append("'")
      .append(", ")
      .append(obj.getRank())
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getScheduled()))).append("'")
      .append(",")
      .append(obj.getPeriod())
      .append(", ")
      .append("0")
      .append(" , ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getObsMode()))).append("'")
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getMonth()))).append("'")
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getMoon()))).append("'")
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getSeeing()))).append("'")
      .append(", 'A', 0, ")
      .append(sigma)
      .append(", ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getSkyTransparency()))).append("'")
      .append(",\n ")
      .append("'").append(TextUtils.quoteSqlString(String.valueOf(obj.getRunCode()))).append("'")
      .append(", ")
      .append(obj.getProprietaryTime())
      .append(")")
      .toString();

    stdlog_.debug(sqlcmd);

    return sqlcmd;
  }

  /**
   * Every listed column is rewritten, and the WHERE clause uses the object's own unique id
   * converted back to a table id. Scaled values are appended as float products, so grade 2.5 is
   * written as 25.0.
   */
  public void update(Statement stmt, StorableObject uso)
    throws SQLException
  {
    String sqlcmd = "";
    StringBuffer assign = new StringBuffer();

    ObsRun obj = (ObsRun) uso;

    // comulsFlags and obj refer to the same object.
    ObsRun comulsFlags = (ObsRun) uso;
    StringBuffer aFlag = new StringBuffer(BASIC_FLAG);
    stdlog_.debug("Initial flags:           " + aFlag);

    // Flags are rebuilt from BASIC_FLAG on every update, so only the first character reflects the
    // object and the rest are written as '0'.
    if (comulsFlags.isDelayedInstrument())
    {
      aFlag.replace(0, 1, "1");
    }
    stdlog_.debug("Flags after delayedInstrument set: " + aFlag);

    assign.append(" tel_code = ").
      append("'").append(TextUtils.quoteSqlString(obj.getTelescope())).
      append("', inst_code = ").
      append("'").append(TextUtils.quoteSqlString(obj.getInstrument())).
      append("', requested_time = ").
      append("'").append(TextUtils.quoteSqlString(obj.getReqTime())).
      append("', grade = ").
      append(obj.getGrade() * INTFLOAT_CONV).
      append(", assigned_time = ").
      append(obj.getAssignedTime() * INTFLOAT_CONV).
      append(", rank = ").
      append(obj.getRank()).
      append(", proprietary_time = ").
      append(obj.getProprietaryTime()).
      append(", scheduled = ").
      append("'").append(TextUtils.quoteSqlString(obj.getScheduled())).
      append("', period = ").
      append(obj.getPeriod()).
      append(", supersede = ").
      append(obj.getShowCommentFlag()).
      append(", status = ").
      append("'").append(TextUtils.quoteSqlString(obj.getStatus())).
      append("', obs_mode = ").
      append("'").append(TextUtils.quoteSqlString(obj.getObsMode())).
      append("', run_code = ").
      append("'").append(TextUtils.quoteSqlString(obj.getRunCode())).
      append("', sigma = ").
      append(obj.getSigma() * INTFLOAT_CONV).
      append(", flags = ").
      append("'").append(TextUtils.quoteSqlString(aFlag.toString())).
      append("', note = ").
      append("'").append(TextUtils.quoteSqlString(obj.getNote())).
      append("'").
      append("\n");

    sqlcmd = new StringBuffer().
      append("UPDATE ").append(Phase1SelectStmt.runsTable.get()).append("").append(" SET ").
      append(assign).append(" WHERE id = ").append(Config.getCfg().uniqueToTableId(obj.getId())).
      toString();

    stdlog_.debug(sqlcmd);

    stmt.executeUpdate(sqlcmd);
  }

  /**
   * The id argument is ignored; the row is chosen by the object's own id in update(Statement,
   * StorableObject).
   */
  public void update(Statement stmt, long id, UnpackedStorableObject uso)
    throws SQLException
  {
    stdlog_.debug("update object");
    update(stmt, uso.getObject());
    stdlog_.debug("update object done");
  }

  /***
   * build the run id to complement the period id.
   */
  public static long buildRunId(long period_id, String run_code)
    throws ObjectIOException
  {
    // The result is period_id * 10 plus the number matched for run_code; for example, period_id
    // 750 with "B" gives 7501. Matching is case-sensitive, so "b" finds no entry and throws.
    long run_id = -1;
    int aux = -1;

    for (int i = 0; i < RUN_DESC.length; i++)
    {
      if (run_code.equals(RUN_DESC[i]))
      {
        aux = ((Integer) (RUN_DESC_INT[i])).intValue();

        break;
      }
    }

    if (aux >= 0)
    {
      run_id = (period_id * 10) + aux;
    }
    else
    {
      throw new ObjectIOException("run description invalid value must be [A-Z]: \"" +
        run_code + "\"");
    }

    return run_id;
  }

  public void delete(Statement stmt, long id)
    throws ObjectIOException
  {

    // Runs cannot be deleted through this handler; every call throws.
    throw new ObjectIOException("Operation not supported for this object");
  }

  /**
   * set Delayed Instrument Flag
   * first char in flags
   * @param aRun
   * @param flags
   */
  private void checkDelayedInstrument(ObsRun aRun, String flags)
  {
    // sanity check
    if (flags != null && flags.length() > 0)
    {
       // Only the first character is examined; null or empty flags leave the run marked as not
       // delayed.
       if (flags.charAt(0) == DelayedInstrumentType.DELAYEDINSTRUMENT_FLAG)
       {
         aRun.setDelayedInstrument(true);
       } else {
         aRun.setDelayedInstrument(false);
       }
    } else {
      // field not initialised: default to FALSE
      aRun.setDelayedInstrument(false);
      return;
    }
  }

}
