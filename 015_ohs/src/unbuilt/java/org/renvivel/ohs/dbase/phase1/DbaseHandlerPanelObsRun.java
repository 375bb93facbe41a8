/*
 * Reads and updates Phase 1 observation runs for panel work. A read runs up to three queries in
 * sequence on one Statement: the run row joined with its programme and referee averages, then the
 * applicant surnames, then the minimum and maximum rank among comparable runs. Grades and times
 * are stored as integers scaled by 10; they are divided on read and multiplied on update. An
 * update writes the run's own columns and then copies its rank to the other runs of the same
 * programme that share its grade and telescope. write and delete do nothing.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * DbaseHandlerPanelObsRun gains access to Phase 1 observation runs through
 * a few tables and, in reality, saves a few things in the obs_runs table.
 */

public class DbaseHandlerPanelObsRun extends DbaseIOHandler {

  /**
   * Conversion factors between the stored database values and the
   * displayed grades and times.
   */
  public static final float GRADE_CONV = 10.0f;
  /**
   * A stored value equals the displayed value times this factor; for example 2.5 nights is stored
   * as 25.
   */
  public static final float TIME_CONV = 10.0f;

  public Class getManagedClass()
  {
    return org.renvivel.ohs.dfs.PanelObsRun.class;
  }

 /**
   * Read an Observation Run from the obs_runs table.
   */

  public UnpackedStorableObject read(
                                   Statement statement,
                                   long id)
                                   throws
                                   ObjectNotFoundException,
                                   IOException,
                                   SQLException  {

    ResultSet resultSet = null;
    PanelObsRun obsRun;

    obsRun = (PanelObsRun)newInstance();

    UnpackedStorableObject unpackedObstime = new UnpackedStorableObject(obsRun);

    String sqlText;
    // The aliases use the name = expression form. Dividing by a float constant gives fractional
    // results, while int_grade keeps the raw stored grade for the later rank query.
    sqlText = new StringBuffer( "SELECT runid = proposalID+'('+run_desc+')', " +
	  "d_grade = grade/" ) .append( GRADE_CONV ) .append( ", " +
  	"int_grade = grade, " +
	  "rank, " +
	  "d_assigned_time = assigned_time/" ) .append( TIME_CONV ) .append( ", " +
	  "d_sigma = sigma/" ) .append( TIME_CONV ) .append( ", " +
	  "obs_mode, " +
	  "dav_grade = av_grade/" ) .append( GRADE_CONV ) .append( ", " +
	  "dav_nights = av_nights/" ) .append( TIME_CONV ) .append( ", " +
  	"tel_code, inst_code, requested_time, " +
	"panel, opc_subpanel, period, " +
        "month, moon, seeing, sky_transparency, title, programme_id \n" +
	"FROM obs_runs, obs_programmes, referee_avg\n" +
	"WHERE obs_runs.id = " ) .append( id ) .append( "\n" +
	"AND obs_programmes.id = obs_runs.programme_id\n" +
	"AND obs_runs.id = referee_avg.run_id\n" ) .toString();

    System.out.println( new StringBuffer( "CLASS DbaseHandlerPanelObsRun - read: id = " ) .append( id ) .toString() );
    System.out.println( new StringBuffer( "CLASS DbaseHandlerPanelObsRun - read: sql = " ) .append( sqlText ) .toString() );

    resultSet = statement.executeQuery(sqlText);

    // Only the first row is used.
    if (!resultSet.next()) {
      throw new ObjectNotFoundException("Object not found in database");
    }

    // The table id is mapped to a unique id through Config for the PanelObsRun class.
    obsRun.setId(Config.getCfg()
                                    .tableToUniqueId(
				    id,
				    PanelObsRun.class)
				    );
    obsRun.setRunId(resultSet.getString("runid"));
    obsRun.setGrade(resultSet.getFloat("d_grade"));
    obsRun.setRank(resultSet.getInt("rank"));
    obsRun.setNights(resultSet.getFloat("d_assigned_time"));
    obsRun.setSigma(resultSet.getFloat("d_sigma"));
    obsRun.setObsMode(resultSet.getString("obs_mode"));
    obsRun.setAvgGrade(resultSet.getFloat("dav_grade"));
    obsRun.setAvgNights(resultSet.getFloat("dav_nights"));
    obsRun.setTelescope(resultSet.getString("tel_code"));
    obsRun.setInstrument(resultSet.getString("inst_code"));
    obsRun.setReqTime(resultSet.getString("requested_time"));
    obsRun.setMonth(resultSet.getString("month"));
    obsRun.setMoon(resultSet.getString("moon"));
    obsRun.setSeeing(resultSet.getString("seeing"));
    obsRun.setSkyTransparency(resultSet.getString("sky_transparency"));
    obsRun.setTitle(resultSet.getString("title"));
    // database id of the programme the run belongs to
    obsRun.setProgrammeDbId(resultSet.getLong("programme_id"));

    // These values are copied into locals before the result set is closed, because the rank query
    // built later needs them.
    int programIntGrade = resultSet.getInt("int_grade");
    String programPanel = resultSet.getString("panel");
    int opcSubpanel = resultSet.getInt("opc_subpanel");
    int period = resultSet.getInt("period");
    // Each result set is closed before the same Statement runs its next query.
    resultSet.close();

    // The applicant query is ordered by pi_flag, which decides the order of the names.
    sqlText =
      new StringBuffer( "SELECT surname_dl FROM eso_users, proposed, obs_runs\n" +
			"WHERE obs_runs.id = " ) .append( id ) .append( "\n" +
			"AND obs_runs.programme_id = proposed.programme_id\n" +
			"AND eso_users.id = proposed.user_id\n" +
			"ORDER BY pi_flag\n" ) .toString();

    resultSet = statement.executeQuery(sqlText);

    // fill up the String of the applicants

    String applicants = "";
    // Each surname is followed by a space; for example two rows give "A B " with a trailing space.
    // No rows leaves an empty string.
    while (resultSet.next())
     applicants = new StringBuffer( applicants ) .append( resultSet.getString("surname_dl") ) .append( " " ) .toString();

    obsRun.setApplicants(applicants);
    resultSet.close();

    //and now for the max and min rank

    if (programIntGrade > 0 && obsRun.getRank() > 0) {

      // This query runs only when both the stored grade and the rank are positive; otherwise
      // maxRank and minRank keep whatever newInstance gave them. It compares only ranked runs with
      // the same grade, panel, subpanel, telescope and period.
      sqlText =
              new StringBuffer( "SELECT max_rank = max(rank),\n" +
	                      "min_rank = min(rank)\n" +
                        "FROM obs_runs, obs_programmes\n" +
                        "WHERE obs_programmes.id = obs_runs.programme_id\n" +
                        "AND grade = " ) .append( programIntGrade ) .append( "\n" +
			"AND panel = '" ) .append( programPanel == null ? null : TextUtils.quoteSqlString(programPanel) ) .append( "'\n" +
		        "AND opc_subpanel = " ) .append( opcSubpanel ) .append( "\n" +
            "AND tel_code = '" ) .append( obsRun.getTelescope() == null ? null : TextUtils.quoteSqlString(obsRun.getTelescope()) ) .append( "'\n" +
		      "AND rank > 0 \n" +
		      "AND period = " ) .append( period ) .append( "\n" ) .toString();

     resultSet = statement.executeQuery(sqlText);

     // The aggregate query returns a single row, so the loop sets the values once.
     while (resultSet.next()) {
       obsRun.setMaxRank(resultSet.getInt("max_rank"));
       obsRun.setMinRank(resultSet.getInt("min_rank"));
     }

     resultSet.close();
   }

   // The wrapper created before the fields were filled is returned with the populated run.
   return unpackedObstime;
 }


  /**
   * Creating an observation run is not supported in phase1; does nothing.
   */
  public void write(Statement statement,
                    long id,
                    UnpackedStorableObject unpackedObject) throws SQLException {
   }


  /**
   * Update an object writing to database table obs_runs.
   */
  public void update(Statement statement,
                     long id,
                     UnpackedStorableObject unpackedObject) throws SQLException {

    PanelObsRun obsRun =
              (PanelObsRun)unpackedObject.getObject();

    StringBuffer valuesBuffer = new StringBuffer();
    String sqlText;

    // Values are scaled back for storage; for example grade 2.5 becomes 25.0, appended as float
    // text.
    valuesBuffer.append("grade = ");
    valuesBuffer.append(obsRun.getGrade()* GRADE_CONV);
    valuesBuffer.append(", rank = ");
    valuesBuffer.append(obsRun.getRank());
    valuesBuffer.append(", assigned_time = ");
    valuesBuffer.append(obsRun.getNights() * TIME_CONV);
    valuesBuffer.append(", sigma = ");
    valuesBuffer.append(obsRun.getSigma() * TIME_CONV);
    valuesBuffer.append(", obs_mode = '");
    valuesBuffer.append(obsRun.getObsMode() == null ? null : TextUtils.quoteSqlString(obsRun.getObsMode()));
    valuesBuffer.append("'\n");

    // The row is matched on the raw id, without any id conversion.
    sqlText = new StringBuffer( "UPDATE obs_runs SET " ) .append( valuesBuffer ) .append( " WHERE id = " ) .append( id ) .toString();

    System.out.println( new StringBuffer( "CLASS DbaseHandlerPanelObsRun - update: sqlText = " ) .append( sqlText ) .toString() );

    statement.executeUpdate(sqlText);

    //updating other Grade Entries if exist in obs_runs
    sqlText = new StringBuffer( "UPDATE obs_runs SET rank = " ) .append( obsRun.getRank() ) .append( " WHERE programme_id = " ) .append( obsRun.getProgrammeDbId() ) .append( " AND grade = " ) .append( obsRun.getGrade() * GRADE_CONV ) .append( " AND tel_code = '" ) .append( obsRun.getTelescope() == null ? null : TextUtils.quoteSqlString(obsRun.getTelescope()) ) .append( "'\n" ) .toString();

    System.out.println( new StringBuffer( "CLASS DbaseHandlerPanelObsRun - update: sqlText = " ) .append( sqlText ) .toString() );

    // This second update runs after the first and uses the same scaled grade, so it matches every
    // run of the programme with that grade and telescope. That includes the run itself if its
    // stored programme id equals getProgrammeDbId.
    statement.executeUpdate(sqlText);
  }


  /**
   * Deletion is not performed; the method returns without touching the database.
   */
  public void delete(Statement statement,
                      long id) throws SQLException {
  }
}
