/*
 * Reads and updates panel observing-run records for PanelObsRun objects through a JDBC Statement,
 * building SQL text by concatenation with table names taken from Phase1SelectStmt. read runs up to
 * three queries in order: the main join of run, programme and referee averages, then the applicant
 * surnames, then the rank range among comparable runs. The rank query needs grade, panel,
 * subpanel, period and telescope, which are copied out of the first result before it is closed.
 * update writes the editable fields back in stored units and then copies the rank to sibling runs.
 * Grades, sigma and times are held as tenths, so values are divided by the conversion constants on
 * read and multiplied on write.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

public class DbaseHandlerPanelObsRun extends DbaseIOHandler {
  private static Logger stdlog_ = Logger.getLogger(DbaseHandlerPanelObsRun.class);

  /**
   * Grades and sigma are stored as ten times their value: a stored 25 reads as 2.5, and 2.5 writes
   * back as 25.0.
   */
  public static final float GRADE_CONV       = 10.0f;
  /**
   * Assigned time uses the same tenths scaling, so a stored 15 reads as 1.5 nights.
   */
  public static final float TIME_CONV        = 10.0f;

  public Class getManagedClass() { return org.renvivel.ohs.dfs.PanelObsRun.class; }

  /**
   * The returned wrapper holds panel_run, which is filled in place after the wrapper is built.
   * ObjectNotFoundException is thrown when the join gives no row, and that also happens if the run
   * has no referee_avg row.
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id) throws ObjectNotFoundException, IOException, SQLException {
    ResultSet rs = null;
    PanelObsRun panel_run = (org.renvivel.ohs.dfs.PanelObsRun) newInstance();
    StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(panel_run);
    String sql; 
    // Uses the "alias = expression" column form; runid is the proposal id followed by the run
    // description in parentheses. The grade is fetched both scaled and raw because the raw integer
    // is needed by the later rank query.
    sql = 
      "SELECT runid = " + Phase1SelectStmt.programmesTable.get() + ".proposalID+'('+" + 
      	Phase1SelectStmt.runsTable.get() + ".run_desc+')', "  +
      "d_grade = " + Phase1SelectStmt.runsTable.get() +".grade/"+GRADE_CONV+", " +
      "int_grade = " + Phase1SelectStmt.runsTable.get() + ".grade, " +
      "rank, " +
      "d_assigned_time = " + Phase1SelectStmt.runsTable.get() + ".assigned_time/"+TIME_CONV+", " +
      "d_sigma = " + Phase1SelectStmt.runsTable.get() + ".sigma/" + GRADE_CONV + ", " +
      Phase1SelectStmt.runsTable.get() + ".obs_mode, " +
      "dav_grade = av_grade/" + GRADE_CONV + ", " +
      "dav_nights = av_nights/" + GRADE_CONV + ", " +
      Phase1SelectStmt.runsTable.get() + ".tel_code, " +
      Phase1SelectStmt.runsTable.get() + ".inst_code, " +
      Phase1SelectStmt.runsTable.get() + ".requested_time, " +
      Phase1SelectStmt.programmesTable.get() + ".panel, " +
      Phase1SelectStmt.programmesTable.get() + ".opc_subpanel, " +
      Phase1SelectStmt.programmesTable.get() + ".period, " +
      Phase1SelectStmt.runsTable.get() + ".month, " +
      Phase1SelectStmt.runsTable.get() + ".moon, " +
      Phase1SelectStmt.runsTable.get() + ".seeing, " +
      Phase1SelectStmt.runsTable.get() + ".sky_transparency, " +
      Phase1SelectStmt.programmesTable.get() + ".title, " +
      Phase1SelectStmt.runsTable.get() + ".programme_id \n" +
      "FROM " + Phase1SelectStmt.runsTable.get() + ", " + Phase1SelectStmt.programmesTable.get() + ", referee_avg\n" +
      "WHERE " + Phase1SelectStmt.runsTable.get() + ".id = " + id + "\n" +
      "AND " + Phase1SelectStmt.programmesTable.get() + ".id = " + Phase1SelectStmt.runsTable.get() + ".programme_id\n" +
      "AND " + Phase1SelectStmt.runsTable.get() + ".id = referee_avg.run_id\n";

    stdlog_.debug(sql);
    rs = stmt.executeQuery(sql);
    // Only the first row of the result is used.
    if (!rs.next())
      throw new ObjectNotFoundException("Object not found in database");

    // The table id is turned into the application-wide unique id for PanelObsRun, and update
    // reverses this with uniqueToTableId.
    panel_run.setId(Config.getCfg().tableToUniqueId(id, PanelObsRun.class));
    panel_run.setRunId(rs.getString("runid"));
    panel_run.setPeriod(rs.getInt("period"));
    panel_run.setGrade(rs.getFloat("d_grade"));
    panel_run.setRank(rs.getInt("rank"));
    panel_run.setNights(rs.getFloat("d_assigned_time"));
    panel_run.setSigma(rs.getFloat("d_sigma"));
    panel_run.setObsMode(rs.getString("obs_mode"));
    panel_run.setAvgGrade(rs.getFloat("dav_grade"));
    panel_run.setAvgNights(rs.getFloat("dav_nights"));
    panel_run.setTelescope(rs.getString("tel_code"));
    panel_run.setInstrument(rs.getString("inst_code"));
    panel_run.setReqTime(rs.getString("requested_time"));
    panel_run.setMonth(rs.getString("month"));
    panel_run.setMoon(rs.getString("moon"));
    panel_run.setSeeing(rs.getString("seeing"));
    panel_run.setSkyTransparency(rs.getString("sky_transparency"));
    panel_run.setTitle(rs.getString("title"));
    panel_run.setProgrammeDbId(rs.getLong("programme_id"));
    // These values are kept in locals because rs is closed before the rank query uses them.
    int int_grade = rs.getInt("int_grade");
    String panel = rs.getString("panel");
    int opc_subpanel = rs.getInt("opc_subpanel");
    int period = rs.getInt("period");

    rs.close();
    // This query names obs_runs directly rather than going through runsTable.
    sql = "SELECT surname_dl FROM eso_users, proposed, obs_runs\n" +
          "WHERE obs_runs.id = " + id + "\n" +
          "AND obs_runs.programme_id = proposed.programme_id\n" +
          "AND eso_users.id = proposed.user_id\n" +
      	  "ORDER BY pi_flag\n";
    stdlog_.debug(sql);
    rs = stmt.executeQuery(sql);
    // Surnames are joined in pi_flag order, each followed by a space, so a non-empty result ends
    // with a space and no rows give an empty string.
    String applicants = "";
    while (rs.next())
      applicants = applicants + rs.getString("surname_dl") + " ";
    panel_run.setApplicants(applicants);
    rs.close();
    // The rank range is looked up only for runs with both a positive grade and a positive rank;
    // otherwise max and min rank keep whatever newInstance gave them.
    if (int_grade > 0 && panel_run.getRank() > 0) {
      // Finds the rank span among ranked runs that share this run's raw grade, panel, subpanel,
      // telescope and period.
      sql = "SELECT max_rank = max(rank),\n" + 
               "min_rank = min(rank)\n" + 
        	 "FROM " + Phase1SelectStmt.runsTable.get() + ", " + Phase1SelectStmt.programmesTable.get() + "\n" +
             "WHERE " + Phase1SelectStmt.programmesTable.get() + ".id = " + Phase1SelectStmt.runsTable.get() + ".programme_id\n" +
             "AND " + Phase1SelectStmt.runsTable.get() + ".grade = " + int_grade + "\n" +
             "AND " + Phase1SelectStmt.programmesTable.get() + ".panel = '" + escapeQuotes(panel) + "'\n" +
             "AND " + Phase1SelectStmt.programmesTable.get() + ".opc_subpanel = " + opc_subpanel + "\n" +
             "AND " + Phase1SelectStmt.runsTable.get() + ".tel_code = '" + escapeQuotes(panel_run.getTelescope()) + "'\n" +
             "AND " + Phase1SelectStmt.runsTable.get() + ".rank > 0 \n" +
             "AND " + Phase1SelectStmt.programmesTable.get() + ".period = " + period + "\n";
      stdlog_.debug(sql);
      rs = stmt.executeQuery(sql);
      // An aggregate without GROUP BY returns a single row, so the setters run once.
      while (rs.next()) {
        panel_run.setMaxRank(rs.getInt("max_rank"));
        panel_run.setMinRank(rs.getInt("min_rank"));
      }
      rs.close();
    }
    return uso;
  }

  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
  }
  /**
   * Unwraps the stored object and passes it to the two-argument update, which finds the row from
   * the object's own id.
   */
  public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject objSpec) throws SQLException {
    stdlog_.debug("update object");
    StorableObject obj = objSpec.getObject();
    update(stmt, obj);
    stdlog_.debug("update object done");
  }
  /**
   * The object must be a PanelObsRun or the cast throws ClassCastException. Values are scaled back
   * to stored units, so a grade of 2.5 is written as 25.0.
   */
  public void update(Statement stmt, StorableObject obj) throws SQLException {
    PanelObsRun panel_run = (PanelObsRun) obj;
    StringBuffer sb;
    sb = new StringBuffer();
    sb.append("grade = ");
    sb.append(panel_run.getGrade()*GRADE_CONV);
    sb.append(", rank = "); sb.append(panel_run.getRank());
    sb.append(", assigned_time = "); sb.append(panel_run.getNights()*TIME_CONV);
    sb.append(", sigma = "); sb.append(panel_run.getSigma()*GRADE_CONV);
    sb.append(", obs_mode = '"); sb.append(escapeQuotes(panel_run.getObsMode()));
    sb.append("'\n");

    String sqlText = "UPDATE " + Phase1SelectStmt.runsTable.get() + " SET " + sb + 
                         " WHERE id = " + Config.getCfg().uniqueToTableId(panel_run.getId());
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
    // Give the other runs of the same programme with the same grade and
    // telescope the same rank
    sqlText = "UPDATE " + Phase1SelectStmt.runsTable.get() + " SET " + Phase1SelectStmt.runsTable.get() + ".rank = " + panel_run.getRank() +
             " WHERE " + Phase1SelectStmt.runsTable.get() + ".programme_id = " + panel_run.getProgrammeDbId() +
             " AND " + Phase1SelectStmt.runsTable.get() + ".grade = " + panel_run.getGrade()*GRADE_CONV +
             " AND " + Phase1SelectStmt.runsTable.get() + ".tel_code = '" + escapeQuotes(panel_run.getTelescope()) + "'\n";
    // The sibling filter compares against the newly scaled grade, so it also matches the row just
    // updated, which already holds this rank.
    stdlog_.debug(sqlText);
    stmt.executeUpdate(sqlText);
    
  }
  public void delete(Statement stmt, long id) throws SQLException {
  }

  // Doubles single quotes so the value can sit inside a quoted SQL literal
  private static String escapeQuotes(String s) {
    // For example O'Neil becomes O''Neil, and null is returned unchanged.
    return s == null ? null : s.replace("'", "''");
  }
}
