/*
 * Reads and writes a run's USD report, kept in the usg_file and usg_support_notes tables of the
 * obrep database, and adds block counts, constraint-set summaries, a staff name and a country flag
 * from other tables. Table names are built when the class loads, from the database names in
 * Config, and setObrepDbName rebuilds the obrep ones. The read, readReplicate and write methods
 * that take a Connection run the SQL. The overloads without one acquire a pooled connection,
 * release it afterwards and report SQL errors as ObjectIOException. read(long) and both write
 * methods take the unique run id and turn it into the table id with uniqueToTableId, while
 * read(Connection,long), readReplicate and the helper queries expect the table id already.
 */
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
 * The low level IO manager of the USD file.
 */
public class USDFileDBIO {

  private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

  /**
   * Resolved once, when the class loads, from the ObservationBlock suffix. The '..' in the names
   * below is the database..table form, which uses the default owner.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  private static String opcDbName = Config.getCfg().getDbName(ObservingRun.getSuffix());

	public static String usgFile = obrepDbName + "..usg_file";

	private static String CS = obrepDbName + "..constraint_sets";

  /**
   * This table maps to USGLog
   */
  public static String usgSupportNotes = obrepDbName + "..usg_support_notes";

  public static String usgFileReplicate = obrepDbName + "..usg_file_replicate";

	public static String OB = obrepDbName + "..obs_blocks";

  private static String obs_runs = opcDbName + "..obs_runs";

  private static String proposed = opcDbName + "..proposed";

  private static String user_affialiations = opcDbName + "..user_affiliations";

  /**
   * Returns the detail of the review performed by the USD.
   */
  public static USDReadmeDatails read(Connection conn, long runId) throws SQLException {
    // Need to set text size 
    setTextSize(conn);
    USDReadmeDatails details = new USDReadmeDatails();
    // The join with the readme table means that a run with a usg_file row but no readme row
    // returns nothing, and so ends in the 'not available' exception.
    String sqlText = "SELECT " + usgFile + ".review_status, " + usgFile +
      ".special_remarks, " + usgFile + ".mts_abstract, " + usgFile +
      ".pre_imaging, " + usgFile + ".special_cal," + usgFile + ".time_criti," +
      usgFile + ".carryover_not_derived from " + usgFile + "," + ReadmeFileDBIO.README_FILE +
      " where " + usgFile + ".run_id = ? AND " + usgFile + ".run_id = " +
      ReadmeFileDBIO.README_FILE + ".run_id";
    System.out.println(sqlText);
    PreparedStatement pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1, runId);
    ResultSet rs = pstmt.executeQuery();
    boolean found = false;
    // If the join yields several rows, the last row's values win. A null review_status is left
    // unset.
    while (rs.next()) {
      String reviewStatus = rs.getString("review_status");
      if (reviewStatus != null)
        details.setReviewStatus(reviewStatus.trim());
      String specialRemarks = rs.getString("special_remarks");
      if (specialRemarks != null)
        details.setSpecialComments(specialRemarks.trim());
      String mtsAbstract = rs.getString("mts_abstract");
      if (mtsAbstract != null)
        details.setMtsAbstract(mtsAbstract.trim());
      // getBoolean returns false for SQL NULL, so a null flag is set to false rather than left
      // unset as the strings are.
      details.setPreImaging(rs.getBoolean("pre_imaging"));
      details.setSpecialCal(rs.getBoolean("special_cal"));
      details.setTimeCritical(rs.getBoolean("time_criti"));
      details.setCarryOver(rs.getBoolean("carryover_not_derived"));
      found = true;
    }
    rs.close();
    pstmt.close();
    // The exception comes before the support logs and totals are read, so a caller never gets
    // partly filled details from this method.
    if (!found)
      throw new SQLException("USD file not available for this Observing Run");
    /**
    * Now all the logs attached to the USD File
    */
    if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
      sqlText = "SELECT " + usgSupportNotes + ".log_time," + usgSupportNotes + ".support_history" +
        " from " + usgSupportNotes + " where " + usgSupportNotes + ".run_id = ?";
      pstmt = conn.prepareStatement(sqlText);
      pstmt.setLong(1, runId);
      rs = pstmt.executeQuery();
      Vector<USGLog> vec = new Vector<USGLog>();
      while (rs.next()) {
        USGLog usgLog = new USGLog();
        usgLog.setLogMessage(rs.getString("support_history"));
        usgLog.setLogTime(rs.getLong("log_time"));
        vec.addElement(usgLog);
      }
      rs.close();
      pstmt.close();
      // An empty result gives a zero-length array, not null.
      USGLog[] logArray = new USGLog[vec.size()];
      vec.copyInto(logArray);
      details.setUsgLog(logArray);
      details.setUsdStaffName(getUSDStaffName(conn, runId));
    }
    // These three queries run on every successful read, whether or not USD.ENABLED is set.
    totalCalAndOB(conn, details, runId);
    details.setChilean(isChileanFlag(conn, runId));
    details.setCsDtos(getConstraintSet(conn, runId));

    // The information on the observatory is not populated in the
    // observer's version of the USD.
    return details;
  }

  /**
   * @todo For non suspended runs the spec remarks/paranal notes fields will
   * be available in the usg_file table. However for suspended runs this
   * information should come from the usg_file_replicate table.
   */
  public static USDReadmeDatails readReplicate(Connection conn, long runId) throws SQLException {
    // Need to set text size
    setTextSize(conn);
    USDReadmeDatails details = new USDReadmeDatails();
    // Selects the same columns as read plus paranal_notes, joined against the readme replicate
    // table instead. Support logs and staff name are not loaded here.
    String sqlText = "SELECT " + usgFile + ".review_status, " + usgFile +
      ".special_remarks, " + usgFile + ".mts_abstract, " + usgFile +
      ".pre_imaging, " + usgFile + ".special_cal," + usgFile + ".paranal_notes," + usgFile +
      ".time_criti," + usgFile + ".carryover_not_derived from " + usgFile + "," +
      ReadmeFileDBIO.README_REPLICATE + " where " + usgFile + ".run_id = ? AND " +
      usgFile + ".run_id = " + ReadmeFileDBIO.README_REPLICATE +
      ".run_id";
    PreparedStatement pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1, runId);
    ResultSet rs = pstmt.executeQuery();
    boolean found = false;
    while (rs.next()) {
      String reviewStatus = rs.getString("review_status");
      if (reviewStatus != null)
        details.setReviewStatus(reviewStatus.trim());
      String specialRemarks = rs.getString("special_remarks");
      if (specialRemarks != null)
        details.setSpecialComments(specialRemarks.trim());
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
   // Unlike read, the totals, the Chilean flag and the constraint sets are queried before the
   // found check, so a run with no row still runs these queries before the exception.
   totalCalAndOB(conn, details, runId);
   details.setChilean(isChileanFlag(conn, runId));
   details.setCsDtos(getConstraintSet(conn, runId));
   if (!found)
      throw new SQLException("USD file not available for this Observing Run");
    return details;
  }

  /**
   * Stores the number of obs_blocks rows of type C in totalCBS and of type O in totalOBs for the
   * given table run id, preparing the same SQL text once per type. count keeps -1 only if a query
   * returns no row at all. A count(*) without GROUP BY returns one row, so a run with no blocks
   * gets 0.
   */
  public static void totalCalAndOB(Connection conn, USDReadmeDatails details, long dbId)
    throws SQLException {
    String sqlText = "SELECT count(*) from " + OB + " WHERE " +
      OB + ".run_id = ?" + " AND " + OB + ".type = ?";
    PreparedStatement pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1, dbId);
    pstmt.setString(2, "C");
    ResultSet rs = pstmt.executeQuery();
    int count = -1;
    while(rs.next()) {
      count = rs.getInt(1);
     }
    details.setTotalCBS(count);
    rs.close();
    pstmt.close();
    pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1, dbId);
    pstmt.setString(2, "O");
    count = -1;
    rs = pstmt.executeQuery();
    while(rs.next()) {
      count = rs.getInt(1);
     }
    details.setTotalOBs(count);
    rs.close();
    pstmt.close();
  }

 /**
  * This method updates the observatory notes in the usg_file table
  */
  public static void updateObservatoryNotes(String observatoryNotes, long id) 
    throws ObjectIOException {
    Connection con = null;
    Statement stmt = null;
    Config cfg = Config.getCfg();
    SQLException error = null;
    try {
      // Takes its own pooled connection rather than a caller's. An update that matches no run_id
      // row changes nothing and raises no error.
      con = ConnectionPool.getPool().acquireConnection(
        cfg.getUrl(ObservationBlock.getSuffix()),
        cfg.getDbUserName(),
        cfg.getDbPassword());
      String sqlText = "UPDATE " + usgFile + " set " + usgFile +
        ".paranal_notes = ?" + " where " + usgFile + ".run_id = ?";
      PreparedStatement ps = con.prepareStatement(sqlText);
      ps.setString(1, observatoryNotes);
      ps.setLong(2, id);
      ps.execute();
      ps.close();
      stdlog_.debug(sqlText + " " + id + " " + observatoryNotes);
    }
    catch (SQLException e) {
      // The SQLException is not thrown here but passed to QueueManager.closeConnection with the
      // connection. An ObjectIOException from that call is wrapped and rethrown, so what the
      // caller learns of the SQL error depends on closeConnection.
      error = e;
    } finally {
      try {
        QueueManager.closeConnection(con, stmt, error);
      } catch (ObjectIOException e1) {
        throw new ObjectIOException(e1);
      }
    }
  }

  /**
   * This method writes the details of the USD report to the database.
   *
   * @param conn The connection to the database. On error the method rolls back,
   * and it releases the connection when done
   * @param usdDetails The details of the usd report
   * @param runId The run id
   */
  public static void write(Connection conn, USDReadmeDatails usdDetails, long runId)
      throws ObjectIOException {
    ObjectIOException error = null;
    try  {
      // runId is the unique id. Every statement below uses the table id derived from it.
      long dbId = Config.getCfg().uniqueToTableId(runId);
      /**
       * Allocate the ids of the support logs.
       * Update the main USD table then clear all previous logs and write the current
       * logs.
       */
      USGLog[] usgLog = usdDetails.getUsgLog();
      // getUsgLog must return a non-null array, and an empty one just clears the stored logs. One
      // id is drawn per log before auto-commit is turned off, so with three logs three ids are
      // fetched even if the update later fails.
      long[] logIds = new long[usgLog.length];
      for (int i = 0; i < logIds.length; i++)
       logIds[i] = DbaseIOHandler.getDbId(conn);

      setTextSize(conn);
      // From here to commit, the update, the delete and the inserts form one transaction. A failed
      // insert therefore leaves both the old usg_file values and the old logs in place after the
      // rollback.
      conn.setAutoCommit(false);
      /**
       * First update the main USD file.
       */
      String sqlText = "UPDATE " + usgFile + " set " + usgFile +
        ".review_status = ?, " + usgFile + ".special_remarks = ? , " +
        usgFile + ".mts_abstract = ? , " + usgFile + ".pre_imaging = ?, " +
        usgFile + ".special_cal= ? ," + usgFile + ".time_criti = ? ," +
        usgFile + ".carryover_not_derived = ? " +
       " where " + usgFile + ".run_id = ?";
     stdlog_.debug(sqlText);
      PreparedStatement pstmt = conn.prepareStatement(sqlText);
      pstmt.setString(1, usdDetails.getReviewStatus());
      pstmt.setString(2, usdDetails.getSpecialComments());
      pstmt.setString(3, usdDetails.getMtsAbstract());
      pstmt.setBoolean(4, usdDetails.isPreImaging());
      pstmt.setBoolean(5, usdDetails.isSpecialCal());
      pstmt.setBoolean(6, usdDetails.isTimeCritical());
      pstmt.setBoolean(7, usdDetails.isCarryOver());
      pstmt.setLong(8, dbId);
      pstmt.execute();
      pstmt.close();
      // Clear previous logs
      sqlText = " DELETE from " + usgSupportNotes +
        " where " + usgSupportNotes + ".run_id = ?";
      pstmt = conn.prepareStatement(sqlText);
      pstmt.setLong(1, dbId);
      pstmt.execute();
      pstmt.close();

      //write the current logs
      for (int i = 0; i < usgLog.length; i++) {
        sqlText = " INSERT INTO " + usgSupportNotes + " (run_id,usg_support_notes_id,support_history,log_time)" +
          " VALUES (?,?,?,?)";
        // A new statement is prepared for each insert, although the SQL text is the same each
        // time.
        pstmt = conn.prepareStatement(sqlText);
        pstmt.setLong(1, dbId);
        pstmt.setLong(2,logIds[i]);
        pstmt.setString(3, usgLog[i].getLogMessage());
        pstmt.setLong(4, usgLog[i].getLogTime());
        pstmt.execute();
        pstmt.close();
      }
      conn.commit();
    } catch (SQLException e) {
      try {
        // The rollback undoes the partial update made since auto-commit was turned off.
        // Auto-commit is set back to true before the connection is released.
        conn.rollback();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      error = new ObjectIOException(e.getMessage());
    }
    catch (ObjectIOException e) {
      // This error is kept as it is and skips the rollback.
      error = e;
    }

    // The connection is released on success and on either failure, so a caller must not use or
    // release conn after this call.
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
	 * Acquires a connection and delegates. The inner write already releases conn, so conn is
	 * cleared after it and not released a second time below.
	 */
	public static void write(USDReadmeDatails details, long runId) throws ObjectIOException {
    String suffix = BusinessObject.getSuffix(ObservationBlock.class);
    String url = Config.getCfg().getUrl(suffix);
    String user = Config.getCfg().getDbUserName();
    String pwd = Config.getCfg().getDbPassword();
    ObjectIOException error = null;
    stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
    Connection conn = null;
    try {
      conn = ConnectionPool.getPool().acquireConnection(url, user, pwd);
      write(conn, details, runId);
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
   * Converts the unique run id to the table id and reads over a pooled connection. Auto-commit is
   * restored and the connection released whether or not the read failed. Any SQLException,
   * including the 'not available' one, reaches the caller as an ObjectIOException that carries its
   * message.
   */
  public static USDReadmeDatails read(long runId) throws ObjectIOException {
    String suffix = BusinessObject.getSuffix(ObservationBlock.class);
    String url = Config.getCfg().getUrl(suffix);
    String user = Config.getCfg().getDbUserName();
    String pwd = Config.getCfg().getDbPassword();
    ObjectIOException error = null;
    stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
    Connection conn = null;
    USDReadmeDatails details = null;
    long dbId = Config.getCfg().uniqueToTableId(runId);
    try {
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
   * Groups the run's blocks by their five constraint values and returns one DTO per distinct
   * combination, highest OBCOUNT first. A block is matched to its constraint set by ob_id equal to
   * cs_id. run_id is not qualified, so it must name a column in just one of the two tables.
   */
  public static ConstraintSetDTO[] getConstraintSet(Connection conn, long runId) throws SQLException {
    String sql = "select DISTINCT " + CS + ".seeing," + CS + ".airmass," + CS +
        ".moon_distance," + CS + ".sky_transparency," + CS + ".fli," +
        "count(*) AS OBCOUNT from " + OB + "," + CS + " where run_id = ? " +
         " AND " + OB + ".ob_id=" + CS + ".cs_id group by " + CS + ".seeing," +
        CS + ".airmass," + CS + ".moon_distance," + CS + ".sky_transparency," + CS +
        ".fli" + " order by OBCOUNT desc";
    stdlog_.debug(sql);
    PreparedStatement pstmt = conn.prepareStatement(sql);
    pstmt.setLong(1, runId);
    ResultSet rs = pstmt.executeQuery();
    Vector<ConstraintSetDTO> vec = new Vector<ConstraintSetDTO>();
    while (rs.next()) {
      ConstraintSetDTO cs = new ConstraintSetDTO();
      cs.setSeeing(rs.getFloat("seeing"));
      cs.setSkyTransparency(rs.getString("sky_transparency"));
      cs.setAirmass(rs.getFloat("airmass"));
      cs.setFractionalLunarIllumination(rs.getFloat("fli"));
      // Integer division truncates: a stored 5400000 gives 1 and 3599999 gives 0.
      cs.setMoonAngularDistance(rs.getInt("moon_distance") / 3600000);
      cs.setCount(rs.getInt("OBCOUNT"));
      vec.addElement(cs);
    }
    rs.close();
    pstmt.close();
    ConstraintSetDTO[] csSet = new ConstraintSetDTO[vec.size()];
    vec.copyInto(csSet);
    return csSet;
  }

  /**
   * Joins the run's run_states row to usg_staff through cs_acronym. If several staff match, the
   * last row returned wins, and with no match the result is 'N/A'. A null name part is joined as
   * the text "null".
   */
  public static String getUSDStaffName(Connection conn, long dbRunId)
    throws SQLException {
      String sql = "SELECT " + obrepDbName + "..usg_staff.firstname, " + obrepDbName + 
        "..usg_staff.lastname " +
      " from " + obrepDbName + "..run_states," + obrepDbName + "..usg_staff" +
      " WHERE " + obrepDbName + "..run_states.run_id = ?" +
      " AND " + obrepDbName + "..run_states.cs_acronym" +
      " = " + obrepDbName + "..usg_staff.cs_acronym";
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
    if (found) {
      return firstname + " " + secondname;
    } else {
      return "N/A";
    }
  }

  /**
   * True if any proposed row with pi_flag 0 for the run's programme has the country_code RCH. The
   * loop stops at the first such row, so a later row cannot replace it with another code.
   */
  public static boolean isChileanFlag(Connection conn, long dbRunId)
    throws SQLException {
    /**
     * Check whether the main bidding PI is a CHilean
     */
    String sqlText = " SELECT " + user_affialiations + ".country_code" +
      " FROM "  + user_affialiations + "," +  obs_runs  + "," +  proposed  +
      " WHERE " + obs_runs + ".programme_id =" +  proposed  + ".programme_id" +
      " AND " +  proposed  + ".pi_flag=0" +
      " AND " + proposed  + ".user_id =" + user_affialiations + ".user_id" +
      " AND " + obs_runs + ".id = ?";
    PreparedStatement pstmt = conn.prepareStatement(sqlText);
    pstmt.setLong(1,dbRunId);
    ResultSet rs = pstmt.executeQuery();
    String flag = null;
    while(rs.next()) {
      flag = rs.getString(1);
      if ("RCH".equals(flag)) break;
    }
    rs.close();
    pstmt.close();
     if ( (flag != null) && flag.equals("RCH"))
       return true;
     else
       return false;
  }

  /**
   * SET TEXTSIZE caps the bytes of text and image values a SELECT returns. It lasts for the
   * session, so it also holds for later users of a pooled connection.
   */
  private static void setTextSize(Connection conn) throws SQLException {
    Statement stmt = conn.createStatement();
    stmt.execute("set TEXTSIZE 1000000");
    stmt.close();
  }

  /** Sets the name of the obrep database, and with it the names of the obrep tables used here. */
  public static void setObrepDbName(String dbName) {
    // Only the obrep names are rebuilt. obs_runs, proposed and user_affiliations stay in the opc
    // database, and nothing changes opcDbName after load.
    obrepDbName = dbName;
    usgFile = obrepDbName + "..usg_file";
    CS = obrepDbName + "..constraint_sets";
    usgSupportNotes = obrepDbName + "..usg_support_notes";
    usgFileReplicate = obrepDbName + "..usg_file_replicate";
    OB = obrepDbName + "..obs_blocks";
  }
}
