/*
 * Loads a panel observing run from a runs table joined with its programme and a referee average.
 * It then adds the applicant surnames and, for ranked runs, the range of ranks among comparable
 * runs. update writes grade, rank, times and mode back and copies the rank to sibling runs. Grades
 * and times are stored in tenths and scaled by GRADE_CONV and TIME_CONV in both directions. The
 * queries run one after another on the caller's Statement, and each result set is read and closed
 * before the next query reuses it.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

  /** handles persistence of org.renvivel.ohs.dfs.PanelObsRun classes
   *in an SQL database
   *
   **/

public class DbaseHandlerPanelObsRun extends DbaseIOHandler {
    private static Logger stdlog_ = Logger.getLogger(org.renvivel.ohs.dbase.phase1.DbaseHandlerPanelObsRun.class);

    public Class getManagedClass () {
        return PanelObsRun.class;
    }

    /**
     * Stored grades and times are in tenths: read divides by 10, so a stored grade of 25 becomes
     * 2.5, and update multiplies by 10.
     */
    public static final float GRADE_CONV = 10.0f;
    public static final float TIME_CONV  = 10.0f;

    /**
     * id is the row id in the runs table; the object's own id is derived from it through
     * tableToUniqueId.
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt,
                                                      long id)
    throws ObjectNotFoundException, IOException,
    java.sql.SQLException {
        Object obj = null;

        PanelObsRun obsRun = (PanelObsRun)
            newInstance();
        StorageManager.UnpackedStorableObject ous = new StorageManager.UnpackedStorableObject(obsRun);

        // The filter is on the id of the configured runs table. The inner join with referee_avg
        // drops runs that have no average row.
        String query =
            "SELECT runid = " + Phase1SelectStmt.programmesTable.get() + ".proposalID+'('+" + Phase1SelectStmt.runsTable.get() + ".run_desc+')', " +
            "d_grade = " + Phase1SelectStmt.runsTable.get() + ".grade/" + GRADE_CONV + ", " +
            "int_grade = " + Phase1SelectStmt.runsTable.get() + ".grade, " +
            "rank, " +
            "d_assigned_time = " + Phase1SelectStmt.runsTable.get() + ".assigned_time/" + TIME_CONV + ", " +
            "d_sigma = " + Phase1SelectStmt.runsTable.get() + ".sigma/" + TIME_CONV + ", " +
            ""   + Phase1SelectStmt.runsTable.get() + ".obs_mode, " +
            "dav_grade = av_grade/" + GRADE_CONV + ", " +
            "dav_nights = av_nights/" + TIME_CONV + ", " +
            "" + Phase1SelectStmt.runsTable.get() + ".tel_code, " +
            "" + Phase1SelectStmt.runsTable.get() + ".inst_code, " +
            "" + Phase1SelectStmt.runsTable.get() + ".requested_time, " +
            "" + Phase1SelectStmt.programmesTable.get() + ".panel, " +
            "" + Phase1SelectStmt.programmesTable.get() + ".opc_subpanel, " +
            "" + Phase1SelectStmt.programmesTable.get() + ".period, " +
            "" + Phase1SelectStmt.runsTable.get() + ".month, " +
            "" + Phase1SelectStmt.runsTable.get() + ".moon, " +
            "" + Phase1SelectStmt.runsTable.get() + ".seeing, " +
            "" + Phase1SelectStmt.runsTable.get() + ".sky_transparency, " +
            "" + Phase1SelectStmt.programmesTable.get() + ".title, " +
            "" + Phase1SelectStmt.runsTable.get() + ".programme_id \n" +
            "FROM " + Phase1SelectStmt.runsTable.get() + ", " + Phase1SelectStmt.programmesTable.get() + ", referee_avg\n" +
            "WHERE " + Phase1SelectStmt.runsTable.get() + ".id = " + id + "\n" +
            "AND " + Phase1SelectStmt.programmesTable.get() + ".id = " + Phase1SelectStmt.runsTable.get() + ".programme_id\n" +
            "AND " + Phase1SelectStmt.runsTable.get() + ".id = referee_avg.run_id\n";

        stdlog_.debug(query);

        ResultSet rs = stmt.executeQuery(query);

        // ObjectNotFoundException is thrown if the object
        // does not exist in database.
        if (!rs.next())
            throw new ObjectNotFoundException("Object not found in database");

        // Fields are copied by the aliases set in the first query; for example, runid is the
        // proposal id followed by the run description in parentheses.
        obsRun.setId(Config.getCfg().tableToUniqueId(id, PanelObsRun.class));
        obsRun.setRunId (rs.getString("runid"));
        obsRun.setPeriod (rs.getInt("period"));
        obsRun.setGrade (rs.getFloat("d_grade"));
        obsRun.setRank (rs.getInt("rank"));
        obsRun.setNights (rs.getFloat("d_assigned_time"));
        obsRun.setSigma (rs.getFloat("d_sigma"));
        obsRun.setObsMode (rs.getString("obs_mode"));
        obsRun.setAvgGrade (rs.getFloat("dav_grade"));
        obsRun.setAvgNights (rs.getFloat("dav_nights"));
        obsRun.setTelescope (rs.getString("tel_code"));
        obsRun.setInstrument (rs.getString("inst_code"));
        obsRun.setReqTime (rs.getString("requested_time"));
	obsRun.setMonth (rs.getString("month"));
	obsRun.setMoon (rs.getString("moon"));
	obsRun.setSeeing (rs.getString("seeing"));
	obsRun.setSkyTransparency (rs.getString("sky_transparency"));
	obsRun.setTitle (rs.getString("title"));

        obsRun.setProgrammeDbId(rs.getLong("programme_id"));
        // The raw stored grade and the programme's panel, subpanel and period are kept for the
        // rank-range query, since the result set is closed next.
        int grade = rs.getInt("int_grade");
        String panel = rs.getString("panel");
        int subpanel = rs.getInt("opc_subpanel");
        int period = rs.getInt("period");

        rs.close();

        // Collects the surnames of the users linked to the run's programme, ordered by pi_flag.
        // This query names its tables directly rather than through the configured table names.
        String query2 =
                "SELECT surname_dl FROM eso_users, proposed, obs_runs\n"
                + "WHERE obs_runs.id = " + id + "\n" +
		"AND obs_runs.programme_id = proposed.programme_id\n" +
                "AND eso_users.id = proposed.user_id\n" +
                "ORDER BY pi_flag\n";

        stdlog_.debug(query2);

        ResultSet rs2 = stmt.executeQuery(query2);
	// Each surname is followed by one space, so the text ends with a space and stays empty when no
	// rows match.
	String applicants = "";
        while (rs2.next())
	    applicants = applicants + rs2.getString("surname_dl") + ' ';
	obsRun.setApplicants (applicants);
	    
        rs2.close();

        // The rank range is looked up only when both the stored grade and the rank are positive;
        // otherwise max and min rank are left unset.
        if (grade > 0 && obsRun.getRank() > 0) {
            // Selects runs that match this one on stored grade, panel, subpanel, telescope and
            // period and have a positive rank. A null panel or telescope is written as the quoted
            // text null.
            String query3 =
                    "SELECT max_rank = max(rank),\n" +
                    "min_rank = min(rank)\n" +
                    "FROM " + Phase1SelectStmt.runsTable.get() + ", " + Phase1SelectStmt.programmesTable.get() + "\n" +
                    "WHERE " + Phase1SelectStmt.programmesTable.get() + ".id = " + Phase1SelectStmt.runsTable.get() + ".programme_id\n" +
                    "AND " + Phase1SelectStmt.runsTable.get() + ".grade = " + grade + "\n" +
                    "AND " + Phase1SelectStmt.programmesTable.get() + ".panel = '" + (panel == null ? null : TextUtils.quoteSqlString(panel)) + "'\n" +
                    "AND " + Phase1SelectStmt.programmesTable.get() + ".opc_subpanel = " + subpanel + "\n" +
                    "AND " + Phase1SelectStmt.runsTable.get() + ".tel_code = '" + (obsRun.getTelescope() == null ? null : TextUtils.quoteSqlString(obsRun.getTelescope())) + "'\n" +
                    "AND " + Phase1SelectStmt.runsTable.get() + ".rank > 0 \n" +
                    "AND " + Phase1SelectStmt.programmesTable.get() + ".period = " + period + "\n";

            stdlog_.debug(query3);

            ResultSet rs3 = stmt.executeQuery(query3);
            // The aggregate yields a single row, so the loop sets max and min rank once.
            while (rs3.next()) {
                obsRun.setMaxRank(rs3.getInt("max_rank"));
                obsRun.setMinRank(rs3.getInt("min_rank"));
            }
            rs3.close();
        }

        return ous;
    }

    public void write
    (Statement stmt, long id, StorageManager.UnpackedStorableObject obsRun)
    throws SQLException {
    }


    /**
     * The id argument is not passed on; the row to change comes from the object's own id.
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject ous) throws java.sql.SQLException {
      stdlog_.debug("update object");

      update(stmt, ous.getObject());
      stdlog_.debug("update object done");
    }

  /**
   * Runs two statements in order. The first writes this run's grade, rank, times and mode. The
   * second copies the rank to every run of the same programme with the same stored grade and
   * telescope, and because the new grade is already stored, it also matches this run.
   */
  public void update(Statement stmt, StorableObject obsRun)
  throws SQLException {

        PanelObsRun falObsRun =
            (PanelObsRun) obsRun;

        StringBuffer buf = new StringBuffer();
        buf.append("grade = ");
        // A grade of 2.5 is written as 25.0, reversing the division done in read.
        buf.append(falObsRun.getGrade() * GRADE_CONV);
        buf.append(", rank = ");
        buf.append(falObsRun.getRank());
        buf.append(", assigned_time = ");
        buf.append(falObsRun.getNights() * TIME_CONV);
        buf.append(", sigma = ");
        buf.append(falObsRun.getSigma() * TIME_CONV);
        buf.append(", obs_mode = '");
        buf.append(falObsRun.getObsMode() == null ? null : TextUtils.quoteSqlString(falObsRun.getObsMode()));
        buf.append("'\n");

        String query = "UPDATE " + Phase1SelectStmt.runsTable.get() + " SET " + buf +
            " WHERE id = " + Config.getCfg().uniqueToTableId(falObsRun.getId());

        stdlog_.debug(query);

        stmt.executeUpdate(query);

        // the grade column holds the grade scaled by GRADE_CONV
        query = "UPDATE " + Phase1SelectStmt.runsTable.get() +
            " SET " +
             Phase1SelectStmt.runsTable.get() + ".rank = " + falObsRun.getRank() +
            " WHERE " +
            Phase1SelectStmt.runsTable.get() + ".programme_id = " + falObsRun.getProgrammeDbId() + " AND " +
            Phase1SelectStmt.runsTable.get() + ".grade = " + falObsRun.getGrade() * GRADE_CONV + " AND " +
            Phase1SelectStmt.runsTable.get() + ".tel_code = '" + (falObsRun.getTelescope() == null ? null : TextUtils.quoteSqlString(falObsRun.getTelescope())) + "'\n";
        stdlog_.debug(query);

        stmt.executeUpdate(query);
    }

    public void delete(Statement stmt, long id) throws java.sql.SQLException {
    }
}
