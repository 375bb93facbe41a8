package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSetDTO;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.persistence.Config;

/**
 * Database IO for the User Support Duty File.
 *
 * The key attributes are the fields in the USG_FILE table, read together
 * with the support notes, the constraint sets and the OB totals of the run.
 */
public class USDFileDBIO {

    private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

    /** Default database name, retrieved from the config. */
    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static String opcDbName = Config.getCfg().getDbName(ObservingRun.getSuffix());

    /** fully qualified usg_file table */
    public static String usgFile = obrepDbName + ".." + "usg_file";

    /** fully qualifed Constraint Sets table */
    private static String CS = obrepDbName + ".." + "constraint_sets";

    /** fully qualified usg_support_notes table */
    public static String usgSupportNotes = obrepDbName + ".." + "usg_support_notes";

    /** fully qualified usg_file_replicate table */
    public static String usgFileReplicate = obrepDbName + ".." + "usg_file_replicate";

    /** fully qualified obs_blocks table */
    public static String OB = obrepDbName + ".." + "obs_blocks";

    /** fully qualified obs_runs table */
    private static String obs_runs = opcDbName + ".." + "obs_runs";

    /** fully qualified proposed table */
    private static String proposed = opcDbName + ".." + "proposed";

    /** fully qualified user_affliations  table */
    private static String user_affialiations = opcDbName + ".." + "user_affiliations";

    /**
     * Read the usg_file table associated to the passed in Observing Run's run_id.
     *
     * @param conn the connection
     * @param runId the run id
     * @return the USD file details
     * @throws SQLException if no USD file exists for the run or the query fails
     */
    public static USDReadmeDatails read(Connection conn,long runId) throws SQLException {

        //ensure we can store text of omic proportions
        setTextSize(conn);

        USDReadmeDatails usdDet = new USDReadmeDatails();

        String sQuery = "SELECT " + usgFile + ".review_status, "
                                  + usgFile + ".special_remarks, "
                                  + usgFile + ".mts_abstract, "
                                  + usgFile + ".pre_imaging, "
                                  + usgFile + ".special_cal,"
                                  + usgFile + ".time_criti,"
                                  + usgFile + ".carryover_not_derived"
                                  + " from " + usgFile +
                                  "," + ReadmeFileDBIO.readmeFile
                                  + " where " + usgFile + ".run_id = ? AND " + usgFile + ".run_id = "
                                  + ReadmeFileDBIO.readmeFile + ".run_id";
        System.out.println(sQuery);
        PreparedStatement readmeStmt = conn.prepareStatement(sQuery);
        readmeStmt.setLong(1,runId);

        ResultSet resultSet = readmeStmt.executeQuery();

        // When several joined rows match, the last row's values win. The exception is thrown only
        // when there is no usg_file row that joins to the readme table.
        boolean found = false;
        while (resultSet.next()) {
            // review_status, like special_remarks and mts_abstract, is left unset when null.
            String reviewStatus = resultSet.getString("review_status");
            if (reviewStatus != null)
                usdDet.setReviewStatus(reviewStatus.trim());
            String sc = resultSet.getString("special_remarks");
            if (sc != null)usdDet.setSpecialComments(sc.trim());
            String ma = resultSet.getString("mts_abstract");

            if (ma != null) usdDet.setMtsAbstract(ma.trim());
            usdDet.setPreImaging(resultSet.getBoolean("pre_imaging"));
            usdDet.setSpecialCal(resultSet.getBoolean("special_cal"));
            usdDet.setTimeCritical(resultSet.getBoolean("time_criti"));
            usdDet.setCarryOver(resultSet.getBoolean("carryover_not_derived"));

            found = true;
        }

        resultSet.close();
        readmeStmt.close();

        if (!found) throw new SQLException("USD file not available for this Observing Run");

        // Support notes and the USD staff name are loaded only when USD.ENABLED is set. Otherwise
        // the usg log and staff name on usdDet are left unset.
        if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
            String uQuery = "SELECT " + USDFileDBIO.usgSupportNotes + ".log_time,"
                                      + USDFileDBIO.usgSupportNotes + ".support_history"
							+ " from " + USDFileDBIO.usgSupportNotes + " where "
                            + USDFileDBIO.usgSupportNotes + ".run_id = ?";
            PreparedStatement getLog = conn.prepareStatement(uQuery);
            getLog.setLong(1, runId);
            resultSet = getLog.executeQuery();
            Vector logs = new Vector();
            while (resultSet.next()) {
                USGLog log = new USGLog();

                log.setLogMessage(resultSet.getString("support_history"));
                log.setLogTime(resultSet.getLong("log_time"));
                logs.addElement(log);
            }

            resultSet.close();
            getLog.close();

            USGLog[] uLogs = new USGLog[logs.size()];
            logs.copyInto(uLogs);

            usdDet.setUsgLog(uLogs);
            usdDet.setUsdStaffName(getUSDStaffName(conn, runId));
        }

        totalCalAndOB(conn,usdDet,runId);

        usdDet.setChilean(isChileanFlag(conn, runId));
        usdDet.setCsDtos(getConstraintSet(conn, runId));
        return usdDet;
    }

    /**
     * WARNING this is reading replicate as well
     * @param conn the connection
     * @param runId the run id
     * @return the USD file details
     * @throws SQLException if no USD file exists for the run or the query fails
     */
    public static USDReadmeDatails readReplicate(Connection conn,long runId) throws SQLException {

        //ensure we can store text of omic proportions
        setTextSize(conn);

        USDReadmeDatails usdDet = new USDReadmeDatails();

        String sQuery = "SELECT " + usgFile + ".review_status, "
                                  + usgFile + ".special_remarks, "
                                  + usgFile + ".mts_abstract, "
                                  + usgFile + ".pre_imaging, "
                                  + usgFile + ".special_cal,"
                                  + usgFile + ".time_criti,"
                                  + usgFile + ".carryover_not_derived"
                                  + " from " + usgFile +
                                  "," + ReadmeFileDBIO.RP
                                  + " where " + usgFile + ".run_id = ? AND " + usgFile + ".run_id = "
                                  + ReadmeFileDBIO.RP + ".run_id";
        PreparedStatement readmeStmt = conn.prepareStatement(sQuery);
        readmeStmt.setLong(1,runId);

        ResultSet resultSet = readmeStmt.executeQuery();

        boolean found = false;
        // The matching is the same as in read, except that the join is against ReadmeFileDBIO.RP.
        while (resultSet.next()) {
            String reviewStatus = resultSet.getString("review_status");
            if (reviewStatus != null)
                usdDet.setReviewStatus(reviewStatus.trim());
            String sc = resultSet.getString("special_remarks");
            if (sc != null)usdDet.setSpecialComments(sc.trim());
            String ma = resultSet.getString("mts_abstract");

            if (ma != null) usdDet.setMtsAbstract(ma.trim());
            usdDet.setPreImaging(resultSet.getBoolean("pre_imaging"));
            usdDet.setSpecialCal(resultSet.getBoolean("special_cal"));
            usdDet.setTimeCritical(resultSet.getBoolean("time_criti"));
            usdDet.setCarryOver(resultSet.getBoolean("carryover_not_derived"));

            found = true;
        }

        resultSet.close();
        readmeStmt.close();

        // Unlike read, the counts, the Chilean flag and the constraint sets are fetched before the
        // not-found check. A missing USD file still costs those queries before the exception is
        // thrown.
        totalCalAndOB(conn,usdDet,runId);

        usdDet.setChilean(isChileanFlag(conn, runId));
        usdDet.setCsDtos(getConstraintSet(conn, runId));
        if (!found) throw new SQLException("USD file not available for this Observing Run");

        return usdDet;
    }

    /**
     * Fills in the calibration and observation OB counts for the run. The one query is run twice,
     * with type "C" for calibrations and "O" for observation blocks. Each count starts at -1 and
     * stays there only if the query returns no row.
     */
    public static void totalCalAndOB(Connection conn, USDReadmeDatails usdDet, long runId)throws SQLException {
        String jQuery = "SELECT count(*) from " + USDFileDBIO.OB
                                + " WHERE " + USDFileDBIO.OB + ".run_id = ?"
                                    + " AND " + USDFileDBIO.OB + ".type = ?";
        PreparedStatement calJDBC = conn.prepareStatement(jQuery);
        calJDBC.setLong(1,runId);
        calJDBC.setString(2, "C");

        ResultSet resultSet = calJDBC.executeQuery();

        // count(*) yields exactly one row, so -1 survives only when no row comes back at all. A
        // run with no OBs of this type gets 0.
        int cal = -1;
        while (resultSet.next()) {
            cal = resultSet.getInt(1);
        }
        usdDet.setTotalCBS(cal);

        resultSet.close();
        calJDBC.close();

        PreparedStatement obJDBC = conn.prepareStatement(jQuery);
        obJDBC.setLong(1,runId);
        obJDBC.setString(2, "O");

        cal = -1;
        resultSet = obJDBC.executeQuery();
        while (resultSet.next()) {
            cal = resultSet.getInt(1);
        }
        usdDet.setTotalOBs(cal);

        resultSet.close();
        obJDBC.close();
    }

    /** update the information into the DB */
    public static void write(Connection conn, USDReadmeDatails usdDet, long runId)
                        throws ObjectIOException {

        ObjectIOException objIOException = null;
        try {
            //ensure runId is unique to this table
            runId = Config.getCfg().uniqueToTableId(runId);

            USGLog[] logs = usdDet.getUsgLog();

            // The ids for the new support notes are all taken before any statement runs. If
            // getting an id fails, nothing in the tables has been changed yet.
            long[] logIds = new long[logs.length];
            for (int i = 0; i < logIds.length; i++) {
                logIds[i] = DbaseIOHandler.getDbId(conn);
            }

            //ensure we can store text of omic proportions
            setTextSize(conn);
            conn.setAutoCommit(false);

            String uQuery = "UPDATE " + USDFileDBIO.usgFile + " set "
                            + USDFileDBIO.usgFile + ".review_status = ?, "
                            + USDFileDBIO.usgFile + ".special_remarks = ? , "

                            + USDFileDBIO.usgFile + ".mts_abstract = ? , "
                            + USDFileDBIO.usgFile + ".pre_imaging = ?, "
                            + USDFileDBIO.usgFile + ".special_cal= ? ,"
                            + USDFileDBIO.usgFile + ".time_criti = ? ,"
                            + USDFileDBIO.usgFile +".carryover_not_derived = ? "
                            + " where " + USDFileDBIO.usgFile + ".run_id = ?";

            stdlog_.debug(uQuery);

            PreparedStatement updateFileTable = conn.prepareStatement(uQuery);
            updateFileTable.setString(1,usdDet.getReviewStatus());
            updateFileTable.setString(2,usdDet.getSpecialComments());
            updateFileTable.setString(3,usdDet.getMtsAbstract());
            updateFileTable.setBoolean(4,usdDet.isPreImaging());
            updateFileTable.setBoolean(5,usdDet.isSpecialCal());
            updateFileTable.setBoolean(6,usdDet.isTimeCritical());
            updateFileTable.setBoolean(7,usdDet.isCarryOver());
            updateFileTable.setLong(8,runId);

            /** do the update */
            updateFileTable.execute();
            updateFileTable.close();

            /** NOW the logs */
            String logQuery = " DELETE from " + USDFileDBIO.usgSupportNotes +
                    " where " + USDFileDBIO.usgSupportNotes + ".run_id = ?";

            PreparedStatement delStmt = conn.prepareStatement(logQuery);
            delStmt.setLong(1,runId);
            delStmt.execute();
            delStmt.close();

            for (int i = 0; i < logs.length; i++) {
                logQuery = " INSERT INTO " + USDFileDBIO.usgSupportNotes
                        + " (run_id,usg_support_notes_id,support_history,log_time)"
                        + " VALUES (?,?,?,?)";
                PreparedStatement logStmt = conn.prepareStatement(logQuery);
                logStmt.setLong(1,runId);
                logStmt.setLong(2,logIds[i]);
                logStmt.setString(3,logs[i].getLogMessage());
                logStmt.setLong(4,logs[i].getLogTime());
                logStmt.execute();
                logStmt.close();
            }
            conn.commit();
        }
        catch (SQLException sqlE) {
            // This rollback undoes the changes made since auto-commit was turned off.
            try { conn.rollback();} catch (SQLException sqle) { sqle.printStackTrace(); }
            objIOException = new ObjectIOException(sqlE.getMessage());
        }
        catch (ObjectIOException ioe) {
            objIOException = ioe;
        }

        // This method releases the connection it was given back to the pool. The caller must not
        // use conn after this call returns, whether the call succeeded or failed.
        if (conn!= null) {
            try {conn.setAutoCommit(true);} catch (SQLException sqle) { sqle.printStackTrace(); }

            ConnectionPool pool = ConnectionPool.getPool();
            pool.releaseConnection(conn);
        }

        if (objIOException != null) throw objIOException;
    }

    /** StandAlone method linked to a connection */
    public static void write(USDReadmeDatails usdDet, long runId)
                                            throws ObjectIOException {
        Connection conn = null;
        ObjectIOException objIOException = null;
        String ob = BusinessObject.getSuffix(ObservationBlock.class);

        String obURL = Config.getCfg().getUrl(ob);
        String userName = Config.getCfg().getDbUserName();
        String pWord = Config.getCfg().getDbPassword();

        stdlog_.debug("The url: \"" + obURL + "\" the user \""
                                    + userName +"\" ");
        conn = null;

        try {
            ConnectionPool pool = ConnectionPool.getPool();
            conn = pool.acquireConnection(obURL, userName, pWord);

            // The inner write has already released conn to the pool by the time it returns, so
            // conn is cleared here and not released a second time below.
            write(conn,usdDet,runId);
            conn = null;
        }
        catch (SQLException sqlE) {
            try { if (conn != null) conn.rollback();} catch (SQLException sqle) { sqle.printStackTrace(); }
            objIOException = new ObjectIOException(sqlE.getMessage());
        }

        if (conn!= null) {
            try {conn.setAutoCommit(true);} catch (SQLException sqle) { sqle.printStackTrace(); }

            ConnectionPool pool = ConnectionPool.getPool();
            pool.releaseConnection(conn);
        }

        if (objIOException != null) throw objIOException;
    }

    /**
     * stand alone method linked to a connection
     * @param runId the runId from the run_id column in obs_runs
     * @return the object from the DB
     * @throws ObjectIOException
     */
    public static USDReadmeDatails read(long runId) throws ObjectIOException {
        Connection conn = null;
        ObjectIOException objIOException = null;
        USDReadmeDatails result = null;



        String ob = BusinessObject.getSuffix(ObservationBlock.class);
        String obURL = Config.getCfg().getUrl(ob);
        String userName = Config.getCfg().getDbUserName();
        String pWord = Config.getCfg().getDbPassword();

        stdlog_.debug("The url: \"" + obURL + "\" the user \""
                                    + userName +"\" ");
        conn = null;

        //ensure we are pointed at the correct table
        long tableRunId = Config.getCfg().uniqueToTableId(runId);

        try {
            ConnectionPool pool = ConnectionPool.getPool();
            conn = pool.acquireConnection(obURL, userName, pWord);

            result = read(conn,tableRunId);
        }
        catch (SQLException sqlE) {
            try { if (conn != null) conn.rollback();} catch (SQLException sqle) { sqle.printStackTrace(); }
            objIOException = new ObjectIOException(sqlE.getMessage());
        }

        if (conn!= null) {
            try {conn.setAutoCommit(true);} catch (SQLException sqle) { sqle.printStackTrace(); }

            ConnectionPool pool = ConnectionPool.getPool();
            pool.releaseConnection(conn);
        }

        if (objIOException != null) throw objIOException;

        return result;
      }

    /**
     * Return the database constraint sets distilled from the OBS_Blocks associated with a run
     * @param conn the connection
     * @param runId the run id
     * @return an array of ConstraintSetDTOs, most used first
     * @throws SQLException
     */
    public static ConstraintSetDTO[] getConstraintSet(Connection conn, long runId) throws SQLException {

        // Rows are grouped by the five constraint columns, so each result row is one distinct
        // constraint set with the number of OBs using it in OBCOUNT. The descending order puts the
        // most used set first.
        String conQuery = "select DISTINCT " + CS + ".seeing,"
                          + CS + ".airmass,"
                          + CS + ".moon_distance,"
                          + CS + ".sky_transparency,"
                          + CS + ".fli,"
                          + "count(*) AS OBCOUNT"

                          + " from " + OB + "," + CS
                          + " where run_id = ? "
                          + " AND " + OB + ".ob_id=" + CS + ".cs_id"
                          + " group by "
                          + CS + ".seeing,"
                          + CS + ".airmass,"
                          + CS + ".moon_distance,"
                          + CS + ".sky_transparency,"
                          + CS + ".fli"
                          + " order by OBCOUNT desc";

        stdlog_.debug(conQuery);

        PreparedStatement conStmt = conn.prepareStatement(conQuery);
        conStmt.setLong(1, runId);
        ResultSet conSet = conStmt.executeQuery();

        Vector conVec = new Vector();
        while (conSet.next()) {
            ConstraintSetDTO csdto = new ConstraintSetDTO();
            csdto.setSeeing(conSet.getFloat("seeing"));
            csdto.setSkyTransparency(conSet.getString("sky_transparency"));
            csdto.setAirmass(conSet.getFloat("airmass"));
            csdto.setFractionalLunarIllumination(conSet.getFloat("fli"));

            /** stored value divided by 3600000 (milliarcseconds to degrees) */
            csdto.setMoonAngularDistance(conSet.getInt("moon_distance") / 3600000);
            csdto.setCount(conSet.getInt("OBCOUNT"));
            conVec.add(csdto);
        }

        conSet.close();
        conStmt.close();

        ConstraintSetDTO[] result = new ConstraintSetDTO[conVec.size()];
        conVec.copyInto(result);
        return result;
    }

    /**
     * Returns the name of the USD listed on run_states for the run
     * @param conn the connection
     * @param runId the runId
     * @return the USD staff member's name in order firstname lastname, or "N/A"
     * @throws SQLException
     */
    public static String getUSDStaffName(Connection conn,long runId) throws SQLException {
      String query = "SELECT " + obrepDbName + "..usg_staff.firstname, "
                               + obrepDbName + "..usg_staff.lastname "
                               + " from " + obrepDbName + "..run_states,"
                                    + obrepDbName + "..usg_staff"
                               + " WHERE " + obrepDbName + "..run_states.run_id = ?"
                                   + " AND " + obrepDbName + "..run_states.cs_acronym"
                                   + " = " + obrepDbName + "..usg_staff.cs_acronym";

      stdlog_.debug(query);
      PreparedStatement namePS = conn.prepareStatement(query);
      namePS.setLong(1,runId);
      ResultSet resultSet = namePS.executeQuery();

      String fName = null;
      String lName = null;
      boolean found = false;
      while (resultSet.next()) {
          fName = resultSet.getString(1);
          lName = resultSet.getString(2);
          found = true;
      }

      resultSet.close();
      namePS.close();

      // If several staff rows match, the last one wins. A null first or last name is concatenated
      // as the text "null".
      if (found) return(fName + " " + lName);
      else return "N/A";
    }

    /**
     * if the corresponding programme has a user affliated to the programme from
     * Chile then true
     * @param conn the connection
     * @param runId the run id
     * @return true if a chilean is affiliated with the programe
     * @throws SQLException
     */
    public static boolean isChileanFlag(Connection conn,long runId) throws SQLException {
      // Only rows with pi_flag=0 in proposed are joined. The run is matched on obs_runs.id.
      String query = " SELECT " + user_affialiations + ".country_code"
        + " FROM " + user_affialiations + "," + obs_runs + ","
        + proposed + " WHERE " + obs_runs + ".programme_id ="
        + proposed + ".programme_id"
        + " AND " + proposed + ".pi_flag=0"
        + " AND " + proposed + ".user_id =" + user_affialiations + ".user_id"
        + " AND " + obs_runs + ".id = ?";

      PreparedStatement flagStmt = conn.prepareStatement(query);
      flagStmt.setLong(1,runId);
      ResultSet resultSet = flagStmt.executeQuery();

      String countryCode = null;
      // The loop stops at the first row whose country code is "RCH", so the result is true when
      // any of the matching users is affiliated to Chile.
      while (resultSet.next()) {
        countryCode = resultSet.getString(1);
        if ("RCH".equals(countryCode)) break;
      }

      resultSet.close();
      flagStmt.close();

      if (countryCode != null && countryCode.equals("RCH")) return true;
      else return false;
    }

    /**
     * raises the TEXTSIZE limit of the session so long text columns are not truncated
     */
    private static void setTextSize(Connection conn) throws SQLException {
      Statement stmt = conn.createStatement();
      // Raises the session's text-value limit to 1000000 so that long text columns such as
      // special_remarks, mts_abstract and support_history are read and written whole. Every read
      // and write path runs this before touching those columns.
      stmt.execute("set TEXTSIZE 1000000");
      stmt.close();
    }

}
