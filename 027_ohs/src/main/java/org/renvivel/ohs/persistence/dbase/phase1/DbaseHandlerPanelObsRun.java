/*
 * Maps panel observation runs between the runs, programmes and referee-average tables and
 * PanelObsRun objects, scaling grades and times by ten between stored and in-memory form. read
 * builds the object from up to three queries run in order on one Statement: the run row, the
 * applicants' surnames, and, for graded and ranked runs, the rank range of comparable runs. update
 * writes the run's scores and then spreads its rank to sibling runs of the same programme. Ids are
 * converted between unique ids and table ids through Config on the way in and out.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Handles persistence needs for panel observation runs.
 */
public class DbaseHandlerPanelObsRun extends DbaseIOHandler {

    private static Logger stdlog_ = Logger
            .getLogger(DbaseHandlerPanelObsRun.class);

    /**
     * Grades are stored as ten times their value, so read divides by this and update multiplies by
     * it; a stored 25 reads as 2.5 and 2.5 is written back as 25.0.
     */
    public static final float GRADE_CONV = (float) 10;

    /**
     * Same scale factor for assigned time, sigma and average nights: a stored assigned_time of 35
     * reads as 3.5 nights.
     */
    public static final float TIME_CONV = (float) 10;

    public DbaseHandlerPanelObsRun() {
    }

	@Override
	public Class getManagedClass() {
		return PanelObsRun.class;
	}

    /**
     * Read a panel observation run from the db.
     * 
     * The db fields that will be read include: runid =
     * programme.proposalID+'('+ run_desc+')' d_grade = grade/10 int_grade =
     * grade rank d_assigned_time = assigned_time/10 d_sigma = sigma/10
     * dav_grade = av_grade/10, dav_nights = av_nights/10 obs_mode
     * telescope, instrument requested_time
     * 
     * @param stmt
     *            Statement used to run the queries
     * @param id
     *            Database id of the run
     * @return The unpacked run
     * @exception IOException
     *                Description of Exception
     */
    @Override
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
            throws ObjectNotFoundException, IOException, SQLException {

        ResultSet rs = null;

        // The object is wrapped once here and the same wrapper is returned at the end, so the
        // fields set below reach the caller through it.
        PanelObsRun panel_run = (PanelObsRun) newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(panel_run);

        // Uses the "alias = expression" column form and '+' string concatenation of the query
        // dialect; runid becomes the proposal id followed by the run description in parentheses.
        // Because referee_avg is joined on run_id, a run with no row there is reported as not
        // found.
        String sql = ("SELECT runid = "
                + Phase1SelectStmt.programmesTable.get()
                + ".proposalID+'('+"
                + Phase1SelectStmt.runsTable.get() + ".run_desc+')', "
                + "d_grade = " + Phase1SelectStmt.runsTable.get()
                + ".grade/" + GRADE_CONV + ", " + "int_grade = "
                + Phase1SelectStmt.runsTable.get() + ".grade, "
                + "rank, " + "d_assigned_time = "
                + Phase1SelectStmt.runsTable.get() + ".assigned_time/"
                + TIME_CONV + ", " + "d_sigma = "
                + Phase1SelectStmt.runsTable.get() + ".sigma/"
                + TIME_CONV + ", " + Phase1SelectStmt.runsTable.get()
                + ".obs_mode, " + "dav_grade = av_grade/"
                + GRADE_CONV + ", " + "dav_nights = av_nights/"
                + TIME_CONV + ", "
                + Phase1SelectStmt.runsTable.get() + ".tel_code, "
                + Phase1SelectStmt.runsTable.get() + ".inst_code, "
                + Phase1SelectStmt.runsTable.get()
                + ".requested_time, "
                + Phase1SelectStmt.programmesTable.get() + ".panel, "
                + Phase1SelectStmt.programmesTable.get() + ".opc_subpanel, "
                + Phase1SelectStmt.programmesTable.get() + ".period, "
                + Phase1SelectStmt.runsTable.get() + ".month, "
                + Phase1SelectStmt.runsTable.get() + ".moon, "
                + Phase1SelectStmt.runsTable.get() + ".seeing, "
                + Phase1SelectStmt.runsTable.get() + ".sky_transparency, "
                + Phase1SelectStmt.programmesTable.get() + ".title, "
                + Phase1SelectStmt.runsTable.get()
                + ".programme_id \n"
                + "FROM "
                + Phase1SelectStmt.runsTable.get()
                + ", "
                + Phase1SelectStmt.programmesTable.get()
                + ", referee_avg\n"
                + "WHERE " + Phase1SelectStmt.runsTable.get() + ".id = " + id + "\n"
                + "AND "
                + Phase1SelectStmt.programmesTable.get()
                + ".id = "
                + Phase1SelectStmt.runsTable.get() + ".programme_id\n"
                + "AND " + Phase1SelectStmt.runsTable.get()
                + ".id = referee_avg.run_id\n");

        stdlog_.debug(sql);

        rs = stmt.executeQuery(sql);

        // Only the first matching row is used; an id matching nothing throws
        // ObjectNotFoundException.
        if (rs.next()) {

            // The table id is turned into a unique id here; update turns it back with
            // uniqueToTableId, so the two calls must stay paired.
            panel_run.setId(Config.getCfg().tableToUniqueId(id,
                    PanelObsRun.class));
            // Scaled aliases such as d_grade and d_assigned_time are already divided in SQL, so
            // they are set as they are without further conversion.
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

            // These values are copied into locals before the result set is closed, because the
            // rank-range query further down still needs the unscaled grade, panel, subpanel and
            // period.
            int int_grade = rs.getInt("int_grade");
            String panel = rs.getString("panel");
            int opc_subpanel = rs.getInt("opc_subpanel");
            int period = rs.getInt("period");

            // The statement is reused for the next query, so this result set is finished with
            // here.
            rs.close();

            // get the names of the applicants sorted by pidepi flag
            // for each request for the run

            sql = ("SELECT surname_dl FROM eso_users, proposed, obs_runs\n"
                    + "WHERE obs_runs.id = " + id
                    + "\n"
                    + "AND obs_runs.programme_id = proposed.programme_id\n"
                    + "AND eso_users.id = proposed.user_id\n"
                    + "ORDER BY pi_flag\n");

            stdlog_.debug(sql);

            rs = stmt.executeQuery(sql);

            // Surnames are joined with a trailing space after each, ordered by pi_flag; runs with
            // surnames A and B give "A B ", and a programme with no proposers gives an empty
            // string.
            String applicants = "";

            while (rs.next()) {
                applicants += rs.getString("surname_dl") + " ";
            }

            panel_run.setApplicants(applicants);

            rs.close();

            // The rank range is looked up only when the run has both a positive stored grade and a
            // positive rank; otherwise max and min rank keep whatever newInstance set.
            if (int_grade > 0 && panel_run.getRank() > 0) {

                // Compares the run with others of equal raw grade, panel, subpanel, telescope and
                // period that already have a rank, using the raw integer grade rather than the
                // scaled one.
                sql = ("SELECT max_rank = max(rank),\nmin_rank = min(rank)\n"
                        + "FROM "
                        + Phase1SelectStmt.runsTable.get()
                        + ", "
                        + Phase1SelectStmt.programmesTable.get()
                        + "\n"
                        + "WHERE "
                        + Phase1SelectStmt.programmesTable.get()
                        + ".id = "
                        + Phase1SelectStmt.runsTable.get()
                        + ".programme_id\n"
                        + "AND "
                        + Phase1SelectStmt.runsTable.get()
                        + ".grade = "
                        + int_grade
                        + "\n"
                        + "AND "
                        + Phase1SelectStmt.programmesTable.get()
                        + ".panel = '"
                        + (panel == null ? null : TextUtils.quoteSqlString(panel))
                        + "'\n"
                        + "AND "
                        + Phase1SelectStmt.programmesTable.get()
                        + ".opc_subpanel = "
                        + opc_subpanel
                        + "\n"
                        + "AND "
                        + Phase1SelectStmt.runsTable.get()
                        + ".tel_code = '"
                        + (panel_run.getTelescope() == null ? null
                                : TextUtils.quoteSqlString(panel_run.getTelescope()))
                        + "'\n" + "AND "
                        + Phase1SelectStmt.runsTable.get() + ".rank > 0 \n"
                        + "AND " + Phase1SelectStmt.programmesTable.get()
                        + ".period = " + period + "\n");

                stdlog_.debug(sql);

                rs = stmt.executeQuery(sql);

                // The aggregate yields a single row, so this loop sets max and min rank once.
                while (rs.next()) {
                    panel_run.setMaxRank(rs.getInt("max_rank"));
                    panel_run.setMinRank(rs.getInt("min_rank"));
                }

                rs.close();

            }

        } else
            throw new ObjectNotFoundException("Object not found in database");

        // Returns the wrapper created at the start, now holding the filled-in run.
        return uso;

    }
    
	@Override
	public  void write(java.sql.Statement stmt,long id, StorageManager.UnpackedStorableObject obj) throws SQLException {


	}

	/**
     * Writes the data part for an object, including the rank.
     * 
     * @param stmt
     *            Statement used to run the update
     * @param objSpec
     *            Unpacked run to write
     * @exception SQLException
     *                Description of Exception
     */
	@Override
	public void update(Statement stmt,long id, StorageManager.UnpackedStorableObject objSpec)  throws SQLException {
        // The id argument is not used; the row is chosen from the id held by the object itself in
        // the two-argument update.
        stdlog_.debug("update object");

     	StorableObject obj = objSpec.getObject();   
     	
     	update(stmt,obj);
     	
        stdlog_.debug("update object done");
    }

    /**
     * Writes the data part for an object including rank num
     * 
     * @param stmt
     *            stmt
     * @param obj
     *            Run to write
     * @exception SQLException
     *                Description of Exception
     */
    @Override
    public void update(Statement stmt, StorableObject obj) throws SQLException {
        // The cast assumes the handler is only given PanelObsRun objects, as getManagedClass
        // reports.
        PanelObsRun panel_run = (PanelObsRun) obj;

        StringBuffer sb = new StringBuffer();

        sb.append("grade = ");
        // Multiplying the float by the scale yields text such as 25.0 in the SQL, the inverse of
        // the division done on read.
        sb.append(panel_run.getGrade() * GRADE_CONV);
        sb.append(", rank = ");
        sb.append(panel_run.getRank());
        sb.append(", assigned_time = ");
        sb.append(panel_run.getNights() * TIME_CONV);
        sb.append(", sigma = ");
        sb.append(panel_run.getSigma() * TIME_CONV);
        sb.append(", obs_mode = '");
        String obsMode = panel_run.getObsMode();
        sb.append(obsMode == null ? null : TextUtils.quoteSqlString(obsMode));
        sb.append("'\n");

        // The object's unique id is mapped back to the runs table id to pick the row.
        String sqlText = "UPDATE " + Phase1SelectStmt.runsTable.get() + " SET "
                + sb + " WHERE id = "
                + Config.getCfg().uniqueToTableId(panel_run.getId());

        stdlog_.debug(sqlText);

        stmt.executeUpdate(sqlText);
        
        // rank run grading is done at the programme level
        String telescope = panel_run.getTelescope();
        // Must run after the first update: it matches runs of the same programme by the newly
        // written scaled grade and the telescope, so every run sharing grade and telescope, this
        // one included, ends up with the same rank.
        sqlText = "UPDATE " + Phase1SelectStmt.runsTable.get() + " SET " 
        	+ Phase1SelectStmt.runsTable.get() + ".rank = " + panel_run.getRank() + " WHERE "
        	+ Phase1SelectStmt.runsTable.get()  + ".programme_id = " +  panel_run.getProgrammeDbId() + " AND "
        	+ Phase1SelectStmt.runsTable.get()  + ".grade = " +  panel_run.getGrade() * GRADE_CONV + " AND "      
        	+ Phase1SelectStmt.runsTable.get()  + ".tel_code = '"
        	+ (telescope == null ? null : TextUtils.quoteSqlString(telescope)) + "'\n"; 

        stdlog_.debug(sqlText);
        
        stmt.executeUpdate(sqlText);
    }

    /**
     * Not supported operation.
     * 
     * @param stmt
     *            stmt
     */
    @Override
    public void delete(Statement stmt,long id) throws SQLException{}

}
