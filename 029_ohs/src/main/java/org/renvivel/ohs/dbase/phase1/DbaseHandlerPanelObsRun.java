/*
 * Loads and saves PanelObsRun objects through SQL on the obs_runs, obs_programmes, referee_avg and
 * applicant tables. read issues up to three queries on one Statement in a fixed order: the run's
 * main row, then its applicants' surnames, then the rank bounds of comparable runs. Grades and
 * times are stored as scaled integers, so they are divided by GRADE_CONV or TIME_CONV on reading
 * and multiplied on updating. update writes the run's own row and then spreads its rank to the
 * programme's matching runs.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  Database interface for PanelObsRun objects.
 *
 */
public class DbaseHandlerPanelObsRun extends DbaseIOHandler {

  private static Category stdlog_ = Category.
      getInstance(DbaseHandlerPanelObsRun.class);

  /**
   * Scale for stored grades: a stored 25 reads as 2.5, and 2.5 is written back as 25.0.
   */
  public static final float GRADE_CONV = 10.0F;
  /**
   * Scale for assigned time, sigma and average nights: a stored 35 reads as 3.5.
   */
  public static final float TIME_CONV = 10.0F;


  /**
   * Returns managed class
   */
  public Class getManagedClass() {
    return PanelObsRun.class;
  }

  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
      throws
      ObjectNotFoundException,
      IOException, SQLException {
    PanelObsRun run = (PanelObsRun)newInstance();
    // upso wraps the same run object, so the setters below fill what is returned.
    StorageManager.UnpackedStorableObject upso = new StorageManager.UnpackedStorableObject(run);
    String sqlText;
    ResultSet rs;

    // runid is put together in SQL as proposalID followed by run_desc in parentheses. int_grade
    // keeps the unscaled grade for the rank query. Because all three tables are inner-joined, a
    // run with no referee_avg row yields no result and is reported as not found.
    sqlText = "SELECT " +
        "runid = proposalID+'('+run_desc+')', " +
        "d_grade = grade/"+GRADE_CONV+", " +
        "int_grade = grade, " +
        "rank, " +
        "d_assigned_time = assigned_time/"+TIME_CONV+", " +
        "d_sigma = sigma/"+TIME_CONV+", " +
        "obs_mode, " +
        "dav_grade = av_grade/"+GRADE_CONV+", " +
        "dav_nights = av_nights/"+TIME_CONV+", " +
        "tel_code, " +
        "inst_code, " +
        "requested_time, " +
        "panel, " +
        "opc_subpanel, " +
        "period, " +
        "month, " +
        "moon, " +
        "seeing, " +
        "sky_transparency, " +
        "title, " +
        "programme_id \n" +
        "FROM obs_runs, obs_programmes, referee_avg\n" +
        "WHERE obs_runs.id = " + id + "\n" +
        "AND obs_programmes.id = obs_runs.programme_id\n" +
        "AND obs_runs.id = referee_avg.run_id\n";

    stdlog_.debug("CLASS DbaseHandlerPanelObsRun - read: id = " + id);
    stdlog_.debug("CLASS DbaseHandlerPanelObsRun - read: sql = " + sqlText);

    rs = stmt.executeQuery(sqlText);

    if (rs.next()) {

      // The table row id is turned into the object's unique id through the configuration.
      run.setId(Config.getCfg().tableToUniqueId(id,PanelObsRun.class));

      run.setRunId(rs.getString("runid"));
      run.setPeriod(rs.getInt("period"));
      run.setGrade(rs.getFloat("d_grade"));
      run.setRank(rs.getInt("rank"));
      run.setNights(rs.getFloat("d_assigned_time"));
      run.setSigma(rs.getFloat("d_sigma"));

      run.setObsMode(rs.getString("obs_mode"));
      run.setAvgGrade(rs.getFloat("dav_grade"));
      run.setAvgNights(rs.getFloat("dav_nights"));
      run.setTelescope(rs.getString("tel_code"));
      run.setInstrument(rs.getString("inst_code"));
      run.setReqTime(rs.getString("requested_time"));
      run.setMonth(rs.getString("month"));
      run.setMoon(rs.getString("moon"));
      run.setSeeing(rs.getString("seeing"));
      run.setSkyTransparency(rs.getString("sky_transparency"));
      run.setTitle(rs.getString("title"));
      run.setProgrammeDbId(rs.getLong("programme_id"));

      // These values are copied out now because the later queries need them and this result set is
      // closed next.
      int grade = rs.getInt("int_grade");
      String panel = rs.getString("panel");
      int subpanel = rs.getInt("opc_subpanel");
      int period = rs.getInt("period");
      // stmt is reused for the next query, so the current result set is closed first.
      rs.close();

      // applicants as String separated by spaces
      // just the surnames

      rs = stmt.executeQuery("SELECT surname_dl FROM eso_users, proposed, obs_runs\n" +
                             "WHERE obs_runs.id = " + id + "\n" +
                             "AND obs_runs.programme_id = proposed.programme_id\n" +
                             "AND eso_users.id = proposed.user_id\n" +
                             "ORDER BY pi_flag\n");


      // Surnames come in pi_flag order, each followed by a space, so two applicants give "X Y "
      // with a trailing space; no applicants gives an empty string.
      String applicants = "";
      while(rs.next()){
        applicants +=  rs.getString("surname_dl") + " ";
      }
      run.setApplicants(applicants);
      rs.close();

      // Rank bounds are looked up only for runs with a positive grade and rank; otherwise max and
      // min rank are not set here.
      if ((grade>0) && (run.getRank()>0)){
        // Find the max/min rank in
        // this grade and panel / subpanel / telescope
        rs = stmt.executeQuery("SELECT max_rank = max(rank),\n" +
                               "min_rank = min(rank)\n" +
                               "FROM obs_runs, obs_programmes\n" +
                               "WHERE obs_programmes.id = obs_runs.programme_id\n" +
                               "AND grade = " + grade + "\n" +
                               "AND panel = '" + TextUtils.quoteSqlString(panel) + "'\n" +
                               "AND opc_subpanel = " + subpanel + "\n" +
                               "AND tel_code = '" + TextUtils.quoteSqlString(run.getTelescope()) + "'\n" +
                               "AND rank > 0 \n" +
                               "AND period = " + period + "\n" );

        // The aggregate query returns a single row, so this loop runs once and sets both bounds.
        while (rs.next()){
          run.setMaxRank(rs.getInt("max_rank"));
          run.setMinRank(rs.getInt("min_rank"));
        }
        rs.close();
      }
    } else {
      throw new ObjectNotFoundException("Object not found in database");
    }

    return upso;
  }


  /*
   * Writing is not supported; this method does nothing.
   */
  public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject upso)
      throws SQLException {
  }


  /**
   * Writes the scaled grade, rank, times and obs_mode to this run's row. A second statement then
   * copies the rank to the programme's other runs.
   */
  public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject upso)
      throws SQLException  {
    String sqlText;
    PanelObsRun run = (PanelObsRun)upso.getObject();

    StringBuffer dataText = new StringBuffer();

    dataText.append("grade = ");
    // The float product is appended as text, so a grade of 2.5 becomes "25.0" in the SQL.
    dataText.append(run.getGrade()*GRADE_CONV);
    dataText.append(", rank = ");
    dataText.append(run.getRank());
    dataText.append(", assigned_time = ");
    dataText.append(run.getNights()*TIME_CONV);
    dataText.append(", sigma = ");
    dataText.append(run.getSigma()*TIME_CONV);
    dataText.append(", obs_mode = '");
    dataText.append(TextUtils.quoteSqlString(run.getObsMode()));
    dataText.append("'\n");

    sqlText =
        "UPDATE obs_runs SET "     // update observing run table
        + dataText
        + " WHERE id = " + id;
    stdlog_.debug("CLASS DbaseHandlerPanelObsRun - update: sqlText = " + sqlText);
    stmt.executeUpdate(sqlText);


    // apply the rank to the programme's runs with the same grade and telescope
    dataText = new StringBuffer();
    dataText.append("rank = ");
    dataText.append(run.getRank());
    // Matches by programme, scaled grade and telescope. The edited run also matches, so its rank
    // is written again with the same value.
    sqlText =
        "UPDATE obs_runs SET "
        + dataText
        + " WHERE programme_id = " + run.getProgrammeDbId()
        + " AND grade = " + run.getGrade()*GRADE_CONV
        + " AND tel_code = '" + TextUtils.quoteSqlString(run.getTelescope()) + "'\n";

    stdlog_.debug("CLASS DbaseHandlerPanelObsRun - update: sqlText = " + sqlText);
    stmt.executeUpdate(sqlText);
  }

  public void delete(Statement stmt, long id)
      throws SQLException  {
  }

}
