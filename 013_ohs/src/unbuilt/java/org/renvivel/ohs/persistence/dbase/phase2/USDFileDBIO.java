package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSetDTO;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * USDFileDBIO. This class is responsible for the JDBC IO with the relevant USD information stored in the Observing Run Report
 * database. The methods so far provide for a UI to retrieve information to display to the different types of users, and for
 * certain information to be written.
 */
public class USDFileDBIO {

    private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    private static String opcDbName = Config.getCfg().getDbName(ObservingRun.getSuffix());
    public static String usgFile = obrepDbName + "..usg_file";
    private static String CS = obrepDbName + "..constraint_sets";
    public static String usgSupportNotes = obrepDbName + "..usg_support_notes";
    public static String usgFileReplicate = obrepDbName + "..usg_file_replicate";
    public static String OB = obrepDbName + "..obs_blocks";
    private static String obs_runs = opcDbName + "..obs_runs";
    private static String proposed = opcDbName + "..proposed";
    private static String user_affialiations = opcDbName + "..user_affiliations";

    public USDFileDBIO() {
    }

    /**
     * Reads the USD details of one run, whose table id (not the unique id) is expected, and throws
     * SQLException when no usg_file row joins with the readme table. Only the last row is kept if
     * several match.
     */
    public static USDReadmeDatails read(Connection conn, long runId) throws SQLException {

        // Raises the text column limit on this session before the SELECT, so that long remarks and
        // abstracts are not cut at the server default.
        setTextSize(conn);

        USDReadmeDatails details = new USDReadmeDatails();

        // The SQL Statement
        // 1 Bind Variable the DB Identifier of the Observing Run
        // The Observing Run Id was passed to this method

        String sqlText =
                "SELECT " + usgFile + ".review_status, " + usgFile + ".special_remarks, " + usgFile + ".mts_abstract, "
                        + usgFile + ".pre_imaging, "
                        + usgFile + ".special_cal,"
                        + usgFile + ".time_criti,"
                        + usgFile + ".carryover_not_derived from "
                        + usgFile + "," + ReadmeFileDBIO.readmeFile
                        + " where " + usgFile + ".run_id = ? AND " + usgFile + ".run_id = "
                        + ReadmeFileDBIO.readmeFile + ".run_id";

        System.out.println(sqlText);


        // Create the Prepared Statement

        PreparedStatement pstmt = conn.prepareStatement(sqlText);

        // Set the Run ID

        pstmt.setLong(1, runId);

        // Execute the Statement

        ResultSet rs = pstmt.executeQuery();

        // Extract the Results from the Result Set.
        // Note that there should only be at most one row. The Run ID is used to retrieve the
        // USD Information.
        // We are therefore not expecting a vector of entries.

        boolean found = false;

        while (rs.next()) {

            // A NULL review_status, like the nullable text columns below, is left unset.
            String reviewStatus = rs.getString("review_status");
            if (reviewStatus != null)
                details.setReviewStatus(reviewStatus.trim());

            String specialRemarks = rs.getString("special_remarks");

            if (specialRemarks != null)
                details.setSpecialComments(specialRemarks.trim());

            String mtsAbstract = rs.getString("mts_abstract");

            if (mtsAbstract != null)
                details.setMtsAbstract(mtsAbstract.trim());

            // A SQL NULL in these bit columns reads as false.
            details.setPreImaging(rs.getBoolean("pre_imaging"));
            details.setSpecialCal(rs.getBoolean("special_cal"));
            details.setTimeCritical(rs.getBoolean("time_criti"));
            details.setCarryOver(rs.getBoolean("carryover_not_derived"));

            found = true;
        }

        rs.close();
        pstmt.close();

        // The not-found check comes before the optional queries, so a missing usg_file row stops
        // the read early.
        if (!found)
            throw new SQLException("USD file not available for this Observing Run");

        // Statement to retrieve the USG Log entries
        // Only made if the USD Feature is enabled

        if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {

            sqlText =
                    "SELECT " + usgSupportNotes + ".log_time," + usgSupportNotes + ".support_history" + " from " + usgSupportNotes
                            + " where "
                            + usgSupportNotes + ".run_id = ?";

            pstmt = conn.prepareStatement(sqlText);

            // Set the Run ID

            pstmt.setLong(1, runId);

            // Execute the Statement

            rs = pstmt.executeQuery();

            // Extract the Results from the Result Set.
            // Note that there may be multiple rows. The Run ID is used to retrieve the USG Support Notes

            Vector vec = new Vector();

            while (rs.next()) {

                USGLog usgLog = new USGLog();

                usgLog.setLogMessage(rs.getString("support_history"));

                usgLog.setLogTime(rs.getLong("log_time"));

                // Insert the Entry into the Vector

                vec.addElement(usgLog);
            }

            rs.close();
            pstmt.close();

            // Now copy the contents of the Vector into the array.

            USGLog[] logArray = new USGLog[vec.size()];

            vec.copyInto(logArray);

            details.setUsgLog(logArray);

            details.setUsdStaffName(getUSDStaffName(conn, runId));

        }

        // These run for every found row, whatever USD.ENABLED says.
        totalCalAndOB(conn, details, runId);
        details.setChilean(isChileanFlag(conn, runId));
        details.setCsDtos(getConstraintSet(conn, runId));

        // Return the USD Details of the Observing Run

        return details;
    }

    /**
     * Same as read, but joins the replicate readme table and also loads paranal_notes as the
     * observatory notes.
     */
    public static USDReadmeDatails readReplicate(Connection conn, long runId) throws SQLException {

        setTextSize(conn);

        USDReadmeDatails details = new USDReadmeDatails();

        String sqlText =
                "SELECT " + usgFile + ".review_status, " +
                        usgFile + ".special_remarks, " +
                        usgFile + ".mts_abstract, " +
                        usgFile + ".pre_imaging, " +
                        usgFile + ".special_cal," +
                        usgFile + ".paranal_notes," +
                        usgFile + ".time_criti," +
                        usgFile + ".carryover_not_derived from " +
                        usgFile + "," +
                        ReadmeFileDBIO.RP +
                        " where " + usgFile + ".run_id = ? AND " + usgFile + ".run_id = " + ReadmeFileDBIO.RP + ".run_id";


        PreparedStatement pstmt = conn.prepareStatement(sqlText);
        pstmt.setLong(1, runId);
        ResultSet rs = pstmt.executeQuery();
        boolean found = false;

        while (rs.next()) {

            String reviewStatus = rs.getString("review_status");
            if (reviewStatus != null)
                details.setReviewStatus(reviewStatus.trim());
            String specialRemarks = rs.getString("special_remarks");

            if (specialRemarks != null) {
                details.setSpecialComments(specialRemarks.trim());
            }
            String mtsAbstract = rs.getString("mts_abstract");

            if (mtsAbstract != null)
                details.setMtsAbstract(mtsAbstract.trim());

            String notes = rs.getString("paranal_notes");

            if (notes != null)
                details.setObservatoryNotes(notes.trim());

            details.setPreImaging(rs.getBoolean("pre_imaging"));
            details.setSpecialCal(rs.getBoolean("special_cal"));
            details.setTimeCritical(rs.getBoolean("time_criti"));
            details.setCarryOver(rs.getBoolean("carryover_not_derived"));
            found = true;
        }

        rs.close();
        pstmt.close();

        // Unlike read, the counts, flag and constraint sets are queried before the not-found
        // check, and the exception then discards them.
        totalCalAndOB(conn, details, runId);
        details.setChilean(isChileanFlag(conn, runId));
        details.setCsDtos(getConstraintSet(conn, runId));

        if (!found)
            throw new SQLException("USD file not available for this Observing Run");

        // Return the USD Details of the Observing Run

        return details;
    }

    /**
     * Counts the run's OBs twice with the same statement text: first with type "C" into
     * setTotalCBS, then with type "O" into setTotalOBs.
     */
    public static void  totalCalAndOB(Connection conn, USDReadmeDatails details, long dbId) throws SQLException{

        String sqlText =
                "SELECT count(*) from " + OB +
                        " WHERE " + OB +
                        ".run_id = ?" + " AND " + OB + ".type = ?";

        PreparedStatement pstmt = conn.prepareStatement(sqlText);

        // Set the Database Observing Run Id

        pstmt.setLong(1, dbId);
        pstmt.setString(2,"C");

        // Execute the Statement

        ResultSet rs = pstmt.executeQuery();
        // -1 stays only if the query returns no row at all.
        int count = -1;

        while (rs.next()) {
            count = rs.getInt(1);
        }

        details.setTotalCBS(count);

        rs.close();
        pstmt.close();


        pstmt = conn.prepareStatement(sqlText);
        pstmt.setLong(1, dbId);
        pstmt.setString(2,"O");
        count = -1;

        rs = pstmt.executeQuery();

        while (rs.next()) {
            count = rs.getInt(1);
        }

        details.setTotalOBs(count);

        rs.close();
        pstmt.close();
    }

    /**
     * Opens its own pooled connection. Any SQLException is handed to closeConnection rather than
     * thrown here, so whether the caller sees it depends on that method.
     */
    public static void updateObservatoryNotes(String observatoryNotes, long id) throws ObjectIOException {

        Connection con = null;
        Statement stmt = null;
        Config cfg = Config.getCfg();
        SQLException error = null;

        try {

            // Acquire Connection

            con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(),
                    cfg.getDbPassword());

            // Updates only paranal_notes, for the given run id, and leaves the other usg_file
            // columns untouched.
            String sqlText = "UPDATE " + usgFile + " set " + usgFile + ".paranal_notes = ?" +

                    " where " + usgFile + ".run_id = ?";

            PreparedStatement ps = con.prepareStatement(sqlText);
            ps.setString(1, observatoryNotes);
            ps.setLong(2, id);
            ps.execute();
            ps.close();
            stdlog_.debug(sqlText + " " + id + " " + observatoryNotes);

        } catch (SQLException e) {
            error = e;

        } finally {

            // Close the Connection and the Statements

            try {
                QueueManager.closeConnection(con, stmt, error);
            } catch (ObjectIOException e) {
                throw new ObjectIOException(e);
            }
        }
    }

    /**
     * Writes the USD Information to the Database table using the supplied Database connection.
     * @param conn Connection
     * @param usdDetails USDReadmeDatails
     * @param runId long
     * @throws ObjectIOException
     */
    public static void write(Connection conn, USDReadmeDatails usdDetails, long runId) throws ObjectIOException {


        ObjectIOException error = null;

        try {

            // Get the Database Observing Run Id

            long dbId = Config.getCfg().uniqueToTableId(runId);

            // getUsgLog must not return null; an empty array removes all support notes and inserts
            // none.
            USGLog[] usgLog = usdDetails.getUsgLog();

            long[] logIds = new long[usgLog.length];

            // All log ids are drawn before any table is changed, so a failure here leaves the
            // tables as they were.
            for (int i = 0; i < logIds.length; i++) {
                logIds[i] = DbaseIOHandler.getDbId(conn);
            }

            // Now set the text size limit

            setTextSize(conn);

            conn.setAutoCommit(false);

            // Build the SQL Statement.

            String sqlText =
                    "UPDATE " + usgFile + " set " + usgFile + ".review_status = ?, " +
                            usgFile + ".special_remarks = ? , " +
                            usgFile + ".mts_abstract = ? , " +
                            usgFile + ".pre_imaging = ?, " +
                            usgFile + ".special_cal= ? ," +
                            usgFile + ".time_criti = ? ," +
                            usgFile + ".carryover_not_derived = ? " +
                            " where " + usgFile + ".run_id = ?";

            stdlog_.debug(sqlText);
            PreparedStatement pstmt = conn.prepareStatement(sqlText);

            // Set the Parameters

            pstmt.setString(1, usdDetails.getReviewStatus());
            // Null comment or abstract values are written as SQL NULL.
            pstmt.setString(2, usdDetails.getSpecialComments());
            pstmt.setString(3, usdDetails.getMtsAbstract());
            pstmt.setBoolean(4, usdDetails.isPreImaging());
            pstmt.setBoolean(5, usdDetails.isSpecialCal());
            pstmt.setBoolean(6, usdDetails.isTimeCritical());
            pstmt.setBoolean(7, usdDetails.isCarryOver());

            // Set the Database Observing Run Id

            pstmt.setLong(8, dbId);

            // Execute the Statement

            pstmt.execute();

            pstmt.close();

            // Remove existing Support Notes 

            sqlText = " DELETE from " + usgSupportNotes + " where " + usgSupportNotes + ".run_id = ?";
            pstmt = conn.prepareStatement(sqlText);
            pstmt.setLong(1, dbId);
            pstmt.execute();
            pstmt.close();

            // Add All the Support Notes

            for (int i = 0; i < usgLog.length; i++) {

                sqlText = " INSERT INTO " + usgSupportNotes + " (run_id,usg_support_notes_id,support_history,log_time)"
                        + " VALUES (?,?,?,?)";

                pstmt = conn.prepareStatement(sqlText);

                // Bind the Parameters

                // Long 1 Run Id
                pstmt.setLong(1, dbId);

                // Long 2 Log Id
                pstmt.setLong(2, logIds[i]);

                // Varchar 3 Log Message
                pstmt.setString(3, usgLog[i].getLogMessage());

                // Long 4 Time
                pstmt.setLong(4, usgLog[i].getLogTime());

                pstmt.execute();

                pstmt.close();

            }

            conn.commit();

        } catch (SQLException e) {

            //Rollback the update

            try {
                // The rollback undoes the changes made since auto-commit was turned off; a
                // failing rollback is printed and the original error is still thrown.
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            error = new ObjectIOException(e.getMessage());

        } catch (ObjectIOException e) {
            error = e;
        }

        // Now close connection.

        if (conn != null) {
            try {
                // Auto-commit is switched back on before the connection goes back to the pool, so
                // the next user gets it in its default mode.
                conn.setAutoCommit(true);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            ConnectionPool.getPool().releaseConnection(conn);
        }

        if (error != null)
            throw error;
    }

    /**
     * The version of the write method whereby a connection is created from within this method.
     * @param observingRunId long
     * @throws ObjectIOException
     */
    public static void write(USDReadmeDatails usdDetails, long observingRunId) throws ObjectIOException {

        String suffix = BusinessObject.getSuffix(ObservationBlock.class);
        String url = Config.getCfg().getUrl(suffix);
        String user = Config.getCfg().getDbUserName();
        String pwd = Config.getCfg().getDbPassword();

        // Create Connection and write the information to the database table

        ObjectIOException error = null;

        stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
        Connection conn = null;

        try {

            // Get Connection From Pool

            conn = ConnectionPool.getPool().acquireConnection(url, user, pwd);

            // The inner write releases conn, so it is cleared and not released again below.
            write(conn, usdDetails, observingRunId);
            conn = null;

        } catch (SQLException e) {

            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            error = new ObjectIOException(e.getMessage());
        }

        // Now close connection.

        if (conn != null) {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            ConnectionPool.getPool().releaseConnection(conn);
        }

        if (error != null)
            throw error;

    }

    /**
     * Converts the unique id to the table id before calling the inner read, which expects the
     * table id. Any SQLException, including "not available", comes back as ObjectIOException.
     */
    public static USDReadmeDatails read(long observingRunId) throws ObjectIOException {

        String suffix = BusinessObject.getSuffix(ObservationBlock.class);
        String url = Config.getCfg().getUrl(suffix);
        String user = Config.getCfg().getDbUserName();
        String pwd = Config.getCfg().getDbPassword();

        // Create Connection and read the information from the database table

        ObjectIOException error = null;

        stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
        Connection conn = null;
        USDReadmeDatails details = null;
        long dbId = Config.getCfg().uniqueToTableId(observingRunId);

        try {

            // Get Connection From Pool

            conn = ConnectionPool.getPool().acquireConnection(url, user, pwd);

            details = read(conn, dbId);

        } catch (SQLException e) {

            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            error = new ObjectIOException(e.getMessage());
        }

        // Now close connection.

        if (conn != null) {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            ConnectionPool.getPool().releaseConnection(conn);
        }

        if (error != null)
            throw error;

        return details;
    }


    /**
     * One entry per distinct combination of constraint values among the run's OBs, with the number
     * of OBs using it; the most used combination comes first.
     */
    public static ConstraintSetDTO[] getConstraintSet(Connection conn, long runId) throws SQLException {

        String sql =
                "select DISTINCT "
                        + CS + ".seeing,"
                        + CS + ".airmass,"
                        + CS + ".moon_distance,"
                        + CS + ".sky_transparency,"
                        + CS + ".fli,"
                        + "count(*) AS OBCOUNT"
                        + " from " + OB + "," + CS
                        + " where run_id = ? " + " AND "
                        + OB + ".ob_id=" + CS + ".cs_id"
                        + " group by " + CS + ".seeing,"
                        + CS + ".airmass,"
                        + CS + ".moon_distance,"
                        + CS + ".sky_transparency,"
                        + CS + ".fli"
                        + " order by OBCOUNT desc";

        stdlog_.debug(sql);
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setLong(1, runId);
        ResultSet rs = pstmt.executeQuery();
        Vector vec = new Vector();

        while (rs.next()) {
            ConstraintSetDTO cs = new ConstraintSetDTO();
            cs.setSeeing(rs.getFloat("seeing"));
            cs.setSkyTransparency(rs.getString("sky_transparency"));
            cs.setAirmass(rs.getFloat("airmass"));
            cs.setFractionalLunarIllumination(rs.getFloat("fli"));
            // Integer division truncates, e.g. 5400000 gives 1 and 7200000 gives 2.
            cs.setMoonAngularDistance(rs.getInt("moon_distance") / 3600000);
            cs.setCount(rs.getInt("OBCOUNT"));

            vec.addElement(cs);
        }

        rs.close();
        pstmt.close();

        // Copy into the array.

        ConstraintSetDTO csSet[] = new ConstraintSetDTO[vec.size()];
        vec.copyInto(csSet);
        return csSet;
    }

    /**
     * Returns "N/A" when the run has no state row or no staff row with a matching cs_acronym; with
     * several matches, the last row wins.
     */
    public static String getUSDStaffName(Connection conn, long dbRunId) throws SQLException {

        String sql = "SELECT " + obrepDbName + "..usg_staff.firstname, "
                + obrepDbName + "..usg_staff.lastname "
                + " from " + obrepDbName + "..run_states,"
                + obrepDbName + "..usg_staff"
                + " WHERE "
                + obrepDbName + "..run_states.run_id = ?"
                + " AND "
                + obrepDbName + "..run_states.cs_acronym"
                + " = "
                + obrepDbName + "..usg_staff.cs_acronym";

        stdlog_.debug(sql);
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setLong(1, dbRunId);
        ResultSet rs = pstmt.executeQuery();

        String firstname = null;
        String secondname = null;
        boolean found = false;
        while (rs.next()) {
            firstname = rs.getString(1);
            secondname = rs.getString(2);
            found = true;
        }

        rs.close();
        pstmt.close();

        // A NULL name column gives the text "null" in the result, because of string concatenation.
        if (found)
            return firstname + " " + secondname;
        else
            return "N/A";

    }

    /**
     * Takes the country code of a proposer with pi_flag 0 on the run's programme. When several
     * match, any "RCH" row decides.
     */
    public static boolean isChileanFlag(Connection conn, long dbRunId) throws SQLException {

        String sqlText =
                " SELECT "
                        + user_affialiations + ".country_code"
                        + " FROM "
                        + user_affialiations + ","
                        + obs_runs + ","
                        + proposed
                        + " WHERE "
                        + obs_runs + ".programme_id ="
                        + proposed + ".programme_id"
                        + " AND "
                        + proposed + ".pi_flag=0"
                        + " AND "
                        + proposed + ".user_id ="
                        + user_affialiations + ".user_id"
                        + " AND "
                        + obs_runs + ".id = ?";

        PreparedStatement pstmt = conn.prepareStatement(sqlText);
        pstmt.setLong(1, dbRunId);
        ResultSet rs = pstmt.executeQuery();
        String flag = null;

        while (rs.next()) {
            flag = rs.getString(1);
            if ("RCH".equals(flag)) break;
        }

        rs.close();
        pstmt.close();

        // The code is compared as read, without trim, so it must equal "RCH" exactly; no matching
        // row gives false.
        if (flag != null && flag.equals("RCH")) {
            return true;
        } else
            return false;
    }

    /**
     * Sets TEXTSIZE for this session, so text columns up to 1000000 bytes come back whole. It must
     * run on the same connection before the query that reads them.
     */
    private static void setTextSize(Connection conn) throws SQLException {

        Statement stmt = conn.createStatement();
        stmt.execute("set TEXTSIZE 1000000");
        stmt.close();


    }

}
