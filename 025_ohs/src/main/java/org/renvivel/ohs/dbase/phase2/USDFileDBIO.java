/*
 * Reads and writes one run's support details, kept in usg_file, usg_support_notes and
 * usg_file_replicate, together with figures derived from other tables: block counts, a staff name
 * and a country flag. Table names are built once at class load from configured database names plus
 * "..table". The public read and write methods convert the caller's run id with uniqueToTableId
 * and query by that table id. The overloads without a connection get a pooled connection from
 * configuration and pass it to the overloads that take one. The write that takes a connection runs
 * its statements as one transaction and releases the connection to the pool on every path.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.persistence.Config;

public class USDFileDBIO 
{
	/**
	 * Shared by every method; the SQL text of most queries is logged here at debug level.
	 */
	private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);
	/**
	 * Resolved once when the class loads, so configuration changes after that are not seen by any
	 * table name below.
	 */
	private static String obrepDbName = Config.getCfg().getDbName((ObservationBlock.getSuffix()));
	private static String opcDbName = Config.getCfg().getDbName((ObservingRun.getSuffix()));

	/**
	 * The database..table form names the table inside that database, so the statements do not
	 * depend on the connection's current database.
	 */
	public static String usgFile = obrepDbName + "..usg_file";

	public static String usgSupportNotes = obrepDbName + "..usg_support_notes";

	public static String usgFileReplicate = obrepDbName + "..usg_file_replicate";
	public static String OB = obrepDbName + "..obs_blocks";

	/**
	 * These tables from the second database are used only by isChileanFlag.
	 */
	private static String obs_runs = opcDbName + "..obs_runs";
	private static String proposed = opcDbName + "..proposed";
	private static String user_affialiations = opcDbName + "..user_affiliations";


	public USDFileDBIO()
	{
	}

	/**
	 * Gathers one run's details on a connection it neither closes nor releases, so the caller
	 * keeps ownership. Any SQLException propagates unchanged, and statements are closed only on
	 * the success path. Steps run in order: usg_file fields, log entries, block counts, staff
	 * name, and last the country flag.
	 */
	public static USDReadmeDatails read( Connection conn,long runId) throws SQLException
	{
		setTextSize( conn);

		String sql = null;
		PreparedStatement stmt = null;
		
		USDReadmeDatails readMeDetails = new USDReadmeDatails();
		
		// Every query below, including those in the helper calls, uses this table id and not
		// runId.
		long seqnum=Config.getCfg().uniqueToTableId(runId);
		
		sql =
			"SELECT "
			+ usgFile + ".review_status, "
			+ usgFile + ".special_remarks, "
			+ usgFile + ".mts_abstract, "
			+ usgFile + ".pre_imaging, "
			+ usgFile + ".special_cal,"
			+ usgFile + ".time_criti,"
			+ usgFile + ".carryover_not_derived "			
			+ "from "
			+ usgFile
			+ " where "
			+ usgFile + ".run_id = ?";	
		stdlog_.debug(sql);	

		stmt = conn.prepareStatement(sql);
		stmt.setLong(1,seqnum);
		ResultSet rset = stmt.executeQuery();
		// If no usg_file row exists the object keeps its defaults; if several exist the last one
		// wins. A null review_status is left unset.
		while (rset.next())
		{
			
			String reviewStatus = rset.getString("review_status");
			if (reviewStatus != null)
			{
				readMeDetails.setReviewStatus(reviewStatus.trim());
			}
			String specialCom = rset.getString("special_remarks");
			if (specialCom != null)
			{
				readMeDetails.setSpecialComments(specialCom.trim());
			}
			String mtsAbs = rset.getString("mts_abstract");
			if (mtsAbs != null)
			{
				readMeDetails.setMtsAbstract(mtsAbs.trim());
			}
			// getBoolean returns false for SQL NULL, so a null flag column reads as false.
			readMeDetails.setPreImaging(rset.getBoolean("pre_imaging"));
			readMeDetails.setSpecialCal(rset.getBoolean("special_cal"));
			readMeDetails.setTimeCritical(rset.getBoolean("time_criti"));
			readMeDetails.setCarryOver(rset.getBoolean("carryover_not_derived"));
		}
		rset.close();
		stmt.close();
		
		/**********************************************************************
		 *  GET THE USD LOGS
		 *********************************************************************/
		sql = "SELECT "
			+ usgSupportNotes+".log_time,"
			+ usgSupportNotes + ".support_history"
			+ " from "
			+ usgSupportNotes		
		    + " where "				
			+ usgSupportNotes + ".run_id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setLong(1,seqnum);
		rset = stmt.executeQuery();
		// No ORDER BY is used, so entries keep the order the database returns. No rows gives a
		// zero-length array.
		java.util.Vector vec = new java.util.Vector();
		USGLog log;
		while (rset.next())
		{
			log = new USGLog();
			log.setLogMessage(rset.getString("support_history"));
			// A null log_time reads as 0.
			log.setLogTime(rset.getLong("log_time"));
			vec.addElement(log);				
		}
		rset.close();
		stmt.close();
		USGLog[] usgLog = new USGLog[vec.size()];
		vec.copyInto(usgLog);
		readMeDetails.setUsgLog(usgLog);

		
		totalCalAndOB( conn, readMeDetails,seqnum);		
		
		readMeDetails.setUsdStaffName(getUSDStaffName( conn, seqnum));
		// This replaces the carryOver value set from carryover_not_derived in the loop above, so
		// that column never reaches the result.
		readMeDetails.setCarryOver(isChileanFlag(conn, seqnum));		
		
		return readMeDetails;
	}
	
	
	/**
	 * Expects the table id, not a run id. The same count query runs twice: type "C" fills
	 * setTotalCBS and type "O" fills setTotalOBs.
	 */
	public static void totalCalAndOB( Connection conn, USDReadmeDatails usdReadmeDataObj, long seqnum) throws SQLException 
	{
		String sql= 
		"SELECT count(*) from " + OB
		+ " WHERE " + OB +".run_id = ?"
		+ " AND " + OB + ".type = ?";	
		
		PreparedStatement stmt = null;
		ResultSet rset;
		
		//get the total CBS		
		stmt = conn.prepareStatement(sql);
		stmt.setLong(1,seqnum);
		stmt.setString(2,"C");	
		rset = stmt.executeQuery();
		
		// The -1 stays only if no row comes back. count(*) without GROUP BY returns one row, so a
		// run with no blocks of a type gets 0.
		int count = -1;
		while (rset.next())
		{
			count = rset.getInt(1);
		}
		usdReadmeDataObj.setTotalCBS(count);
		rset.close();
		stmt.close();	
		
		
		// The same SQL is prepared again and bound with the other type code.
		stmt = conn.prepareStatement(sql);
		stmt.setLong(1,seqnum);
		stmt.setString(2,"O");	
		count = -1;
		rset = stmt.executeQuery();
		while (rset.next())
		{
			count = rset.getInt(1);
		}
		usdReadmeDataObj.setTotalOBs(count);
		rset.close();
		stmt.close();		
		
	}
	
	/**
	 * Saves one run's details as one transaction and then releases conn to the pool on every path,
	 * so the caller must not use conn afterwards. Every SQLException becomes an ObjectIOException
	 * carrying only its message.
	 */
	public static void write(Connection conn, USDReadmeDatails usdReadmeDataObj, long runId) throws ObjectIOException
	{
		ObjectIOException ex = null;
		
		try
		{
			PreparedStatement stmt = null;
			
			long seqnum=Config.getCfg().uniqueToTableId(runId);	
		
			/**************************************************************************************/
			/* Allocates a DB id for each log entry to be stored
			/**************************************************************************************/		
			USGLog[] u = usdReadmeDataObj.getUsgLog();
			// One id per log entry, matched by index with u for the inserts below. These calls
			// come before setAutoCommit(false).
			long[] ids = new long[u.length];
			for (int i=0; i< ids.length; i++)
			{
				ids[i] = DbaseIOHandler.getDbId(conn);
			}
			
			setTextSize( conn);			
			// Every statement from here to commit belongs to one transaction, which the
			// SQLException handler rolls back.
			conn.setAutoCommit(false);
			/********************************************************************************************
			*UPDATE THE REVIEW STATUS AND SPECIAL COMMENTS
			********************************************************************************************/			
			
			String sql =
			"UPDATE " 
			+ usgFile + " set "
			+ usgFile + ".review_status = ?, "			
			+ usgFile + ".special_remarks = ? , "
			+ usgFile + ".mts_abstract = ? , "
			+ usgFile + ".pre_imaging = ?, "
			+ usgFile + ".special_cal= ? ,"
			+ usgFile + ".time_criti = ? ,"
			+ usgFile + ".carryover_not_derived = ? "
			+ " where "
			+ usgFile + ".run_id = ?";

			stdlog_.debug(sql);
			// An UPDATE that matches no run_id changes nothing and creates no usg_file row, unlike
			// the replicate table handled below.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,usdReadmeDataObj.getReviewStatus());
			stmt.setString(2,usdReadmeDataObj.getSpecialComments());
			stmt.setString(3,usdReadmeDataObj.getMtsAbstract());
			stmt.setBoolean(4,usdReadmeDataObj.isPreImaging());			
			stmt.setBoolean(5,usdReadmeDataObj.isSpecialCal());			
			stmt.setBoolean(6,usdReadmeDataObj.isTimeCritical());
			stmt.setBoolean(7,usdReadmeDataObj.isCarryOver());
			
			stmt.setLong(8,seqnum);				
			stmt.execute();
			stmt.close();
			
			/********************************************************************************************
			 * REPLACE THE LOG MESSAGES
			 * ********************************************************************************************/
			stmt = conn.prepareStatement
			(" DELETE from " 
			+ usgSupportNotes
			+ " where " 
			+ usgSupportNotes + ".run_id = ?");
			// All existing notes for the run are deleted and the array is inserted again, so the
			// array is the complete new set. An empty array leaves the run with no notes.
			stmt.setLong(1,seqnum);				
			stmt.execute();
			stmt.close();			

			for (int i=0; i< u.length; i++)
			{
				// The insert is prepared once per entry, and each row gets its own id from ids[i].
				stmt = conn.prepareStatement
				(" INSERT INTO "
				+ usgSupportNotes
				+ " (run_id,usg_support_notes_id,support_history,log_time)" 
				+ " VALUES (?,?,?,?)");
				stmt.setLong(1 ,seqnum);		
				stmt.setLong(2 ,ids[i]);				
				stmt.setString(3 ,u[i].getLogMessage());
				stmt.setLong(4,u[i].getLogTime());				
				stmt.execute();
				stmt.close();
			}

			
			
			// The row count decides between update and insert for the replicate table.
			sql =
				" SELECT count(*) from "
				+ usgFileReplicate + " where " + usgFileReplicate + ".run_id = ?";				
			stdlog_.debug(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1,seqnum);			
			int count = -1;			
			ResultSet rset = stmt.executeQuery();
			while (rset.next())
			{
				count = rset.getInt(1);
			}

			rset.close();
			stmt.close();
			
			// Example: on the first save of a run the count is 0, so a row is inserted; on the
			// next save the count is 1, so that row is updated.
			if(count>0){
				sql =
					"UPDATE " 
					+ usgFileReplicate + " set "
					+ usgFileReplicate + ".review_status = ?, "
					+ usgFileReplicate + ".special_remarks = ? , "		
					+ usgFileReplicate + ".mts_abstract = ? , "
					+ usgFileReplicate + ".pre_imaging = ?, "
					+ usgFileReplicate + ".special_cal= ? ,"
					+ usgFileReplicate + ".time_criti = ? ,"
					+ usgFileReplicate + ".carryover_not_derived = ? "
					+ " where "
					+ usgFileReplicate + ".run_id = ?";
				stdlog_.debug(sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1,usdReadmeDataObj.getReviewStatus());
				stmt.setString(2,usdReadmeDataObj.getSpecialComments());
				stmt.setString(3,usdReadmeDataObj.getMtsAbstract());
				stmt.setBoolean(4,usdReadmeDataObj.isPreImaging());			
				stmt.setBoolean(5,usdReadmeDataObj.isSpecialCal());			
				stmt.setBoolean(6,usdReadmeDataObj.isTimeCritical());
				stmt.setBoolean(7,usdReadmeDataObj.isCarryOver());
				stmt.setLong(8,seqnum);				
				stmt.execute();
				stmt.close();
			}else{
				sql = "INSERT INTO " 				 
				+ usgFileReplicate 
				+ " (run_id,review_status,special_remarks, "
				+ "mts_abstract,pre_imaging,special_cal,"
				+ "time_criti,carryover_not_derived) VALUES"				
				+ " (?,?,?,?,?,?,?,?)";
				stdlog_.debug(sql);				
				stmt = conn.prepareStatement(sql);

				stmt.setLong(1, seqnum);
				stmt.setString(2, usdReadmeDataObj.getReviewStatus());
				stmt.setString(3, usdReadmeDataObj.getSpecialComments());
				stmt.setString(4, usdReadmeDataObj.getMtsAbstract());
				stmt.setBoolean(5,usdReadmeDataObj.isPreImaging());
				stmt.setBoolean(6, usdReadmeDataObj.isSpecialCal());
				stmt.setBoolean(7, usdReadmeDataObj.isTimeCritical());
				stmt.setBoolean(8,usdReadmeDataObj.isCarryOver());
				stmt.execute();
				stmt.close();
			}
			conn.commit();
			
				
		}
		catch(SQLException e)
		{
			// Rollback undoes the changes made since auto-commit was turned off; if it fails it
			// is only printed so the original error is still reported.
			try{conn.rollback();}catch (SQLException sqe){sqe.printStackTrace();}
			// Only the message is kept; the cause's stack trace is not carried into the new
			// exception.
			ex = new ObjectIOException(e.getMessage());
		}
		catch(ObjectIOException e)
		{
			// An ObjectIOException raised inside the try is rethrown unchanged once the cleanup
			// below has run.
			ex = e;
		}
		finally
		{
			if (conn != null)
			{
				try{conn.setAutoCommit(true);}
				catch(java.sql.SQLException sqle2){sqle2.printStackTrace();}
				// The connection is released on success as well, not only on failure.
				ConnectionPool.getPool().releaseConnection(conn);			
			}
	
			if (ex != null)
			{
				// Thrown from finally, so the connection is always reset and released before the
				// caller sees the error.
				throw ex;
			}
		}
	}
	
	
	
	
	/**
	 * Gets a pooled connection using the observation block URL and the configured user and
	 * password, then hands it to the transactional write.
	 */
	public static void write(USDReadmeDatails usdReadmeDataObj,long runId) throws ObjectIOException
	{
		String urlOb = BusinessObject.getSuffix(ObservationBlock.class);		
		String url = Config.getCfg().getUrl(urlOb);		
		String userName = Config.getCfg().getDbUserName();		
		String userPass = Config.getCfg().getDbPassword();		
		ObjectIOException ex = null;
		
		// Logs the URL and user name only; the password is not logged.
		stdlog_.debug("The url: \"" + url + "\" the user \"" + userName + "\" ");
		Connection conn = null;
		try
		{
			conn = ConnectionPool.getPool().acquireConnection(url, userName, userPass);
			// The inner write releases the connection to the pool, whether it succeeds or not, so
			// conn is cleared first and not released a second time below.
			Connection writeConn = conn;
			conn = null;
			write(writeConn, usdReadmeDataObj,runId);
			
		}
		catch(SQLException e)
		{
			// An SQLException here can only come from acquiring the connection, before conn is
			// set. It is wrapped as an ObjectIOException.
			try{if (conn != null) conn.rollback();}catch (SQLException sqe){sqe.printStackTrace();}
			ex = new ObjectIOException(e.getMessage());
		}
		
		finally
		{
			if (conn != null)
			{
				try{conn.setAutoCommit(true);}
				catch(java.sql.SQLException sqle2){sqle2.printStackTrace();}
				ConnectionPool.getPool().releaseConnection(conn);			
			}
	
			if (ex != null)
			{
				throw ex;
			}
		}		
	}

	
/**
 * Gets a connection the same way as the write overload and releases it in finally. It returns the
 * filled object, or throws an ObjectIOException wrapping the SQL error message.
 */
public static USDReadmeDatails read(long runId) throws ObjectIOException
	{
		String urlOb = BusinessObject.getSuffix(ObservationBlock.class);		
		String url = Config.getCfg().getUrl(urlOb);		
		String userName = Config.getCfg().getDbUserName();		
		String userPass = Config.getCfg().getDbPassword();		
		ObjectIOException ex = null;
		
		stdlog_.debug("The url: \"" + url + "\" the user \"" + userName + "\" ");
		Connection conn = null;
		
		USDReadmeDatails usdReadmeDataObj=null;		
		try
		{
			conn = ConnectionPool.getPool().acquireConnection(url, userName, userPass);
			usdReadmeDataObj =read(conn, runId);
			
		}
		catch(SQLException e)
		{
			try{if (conn != null) conn.rollback();}catch (SQLException sqe){sqe.printStackTrace();}
			ex = new ObjectIOException(e.getMessage());
		}
		
		finally
		{
			if (conn != null)
			{
				// Auto-commit is reset before the connection goes back to the pool, even though
				// this path never turns it off.
				try{conn.setAutoCommit(true);}
				catch(java.sql.SQLException sqle2){sqle2.printStackTrace();}
				ConnectionPool.getPool().releaseConnection(conn);			
			}
	
			if (ex != null)
			{
				throw ex;
			}
		}
		return usdReadmeDataObj;
	}	
	


	
	/**
	 * Receives the table id from read. It joins run_states to usg_staff on cs_acronym, and with
	 * several matches the last row wins. It returns "N/A" when nothing matches. A null name part
	 * is concatenated as the text null, so firstname "A" with a null lastname gives "A null".
	 */
	public static String getUSDStaffName(Connection conn, long runId) throws SQLException
	{
		String sql= 
		"SELECT " +obrepDbName+"..usg_staff.firstname, "+obrepDbName+"..usg_staff.lastname "  
		+ " from "+ obrepDbName+"..run_states" +","+ obrepDbName+"..usg_staff" 
		+ " WHERE "+obrepDbName+"..run_states.run_id = ?"
		+" AND "+obrepDbName+"..run_states.cs_acronym"+" = "+obrepDbName+"..usg_staff.cs_acronym";
		stdlog_.debug(sql);
		PreparedStatement stmt = null;
		ResultSet rset;

		stmt = conn.prepareStatement(sql);
		stmt.setLong(1,runId);
			
		String firstName,lastName;
		firstName=null;
		lastName=null;
		boolean userNameExits=false;
		
		rset = stmt.executeQuery();
		while (rset.next())
		{
			 firstName=rset.getString(1);
			 lastName=rset.getString(2);
			 userNameExits=true;
		}
		rset.close();
		stmt.close();
		
		String userName="N/A";
		
		
		
		if(userNameExits){
			userName= firstName+" "+lastName;
			return userName;
		}else{
			return userName;
		}
	}
	
	/**
	 * Receives the table id (seqnum) from read but compares it with obs_runs.id. Only rows with
	 * pi_flag 0 are considered, and with several any "RCH" country code decides.
	 */
	public static boolean isChileanFlag(Connection conn, long runId) throws SQLException
	{

		PreparedStatement stmt = null;
		ResultSet rset;
		String countryCode = null;
		
		// Each programme of the run is linked through proposed to the affiliation country code of
		// its users.
		stmt = conn.prepareStatement(" SELECT " +user_affialiations + ".country_code"
				+" FROM "
				+ user_affialiations
				+","
				+ obs_runs
				+","
				+ proposed
				+" WHERE "
				+obs_runs + ".programme_id ="
				+proposed + ".programme_id"
				+" AND "
				+proposed + ".pi_flag=0"
				+" AND "
				+proposed+".user_id ="
				+ user_affialiations+".user_id"
				+" AND "					
				+obs_runs + ".id = ?");		
		
		stmt.setLong(1,runId);			
		rset = stmt.executeQuery();
		
		while (rset.next())
		{	 
			countryCode=rset.getString(1);            
			// Stops at the first "RCH". Otherwise countryCode holds the last row's value. Example:
			// rows "D", "RCH", "F" give true; rows "D", "F" end with "F" and give false.
			if ("RCH".equals(countryCode)) break;
		}
		rset.close();
		stmt.close();		 
		
		// No rows, or a null code in the last row read, gives false.
		if(countryCode!=null){
			if(countryCode.equals("RCH")){
				return true;
			} else {
				return false;
			}			
		}
		else
		{
			return false;
		}
		
		
	}
	
	/**
	 * Sets, for this connection's session, the largest text value a SELECT returns to 1,000,000
	 * bytes; longer values come back cut to that length. read calls this before its first query,
	 * and write calls it before turning auto-commit off.
	 */
	private static void setTextSize( Connection conn) throws SQLException
	{
		Statement stmt = conn.createStatement();
		stmt.execute("set TEXTSIZE 1000000");
		stmt.close();
		
	}
}
