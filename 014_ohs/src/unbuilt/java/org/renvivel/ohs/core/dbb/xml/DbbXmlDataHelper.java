package org.renvivel.ohs.core.dbb.xml;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Class is used to make users more comfortable with accessing the database.  freeConnection, etc
 */

public class DbbXmlDataHelper {

	private String url = null;
	private String userName = null;
	private String passwd = null;

	static private Logger stdlog_ =  Logger.getLogger(DbbXmlDataHelper.class.getName());

	private static DbbXmlDataHelper singleton = null;

	public DbbXmlDataHelper () {
	}

	/**
	 * Only stores the parameters; no connection is opened until acquireConnection is called.
	 */
	public DbbXmlDataHelper(String url, String userName, String passwd) {
		initializeConnection(url, userName, passwd);
	}

	/**
	 * Initialize connection parameters
	 * 
	 */

	public void initializeConnection(String url, String userName, String passwd) {
		this.url = url;
		this.userName = userName;
		this.passwd = passwd;
	}

	/**
	 * Get Instance
	 */

	public static DbbXmlDataHelper getInstance () {
		// The shared instance starts with no connection parameters; callers set them through
		// initializeConnection.
		if (singleton == null) {
			singleton = new DbbXmlDataHelper();
		}
		return singleton;
	}

	/**
	 * Acquire a SQL connection from the pool.
	 */

	public Connection acquireConnection () throws ObjectIOException, SQLException {

		if ((url == null) || (userName == null) || (passwd == null)) {
			// Fall back to default connection parameters
			url = "jdbc:sybase:Tds:dbhost.example:6789";
			userName = "dbuser";
			passwd = "PASSWORD_PLACEHOLDER";

		}
		// Every connection comes from the shared pool for this url, user and password, and must go
		// back through releaseConnection, which freeConnection does.
		return ConnectionPool.getPool().acquireConnection(url, userName, passwd);
	}

	/**
	 * Reads a String array from the database.
	 * If no rows are returned, the array will be empty.
	 *
	 * @param selectClause the select query
	 */

	public String[] readStringArray(String selectClause) throws ObjectIOException {

		Connection con = null;
		Statement stmt = null;

		try {
			// con and stmt stay null until acquired, so the finally block frees only what was
			// actually created.
			con = acquireConnection();
			stmt = con.createStatement();

			// The array is built before the finally block runs, so the statement is closed only
			// after all rows have been copied out.
			return readStringArray(selectClause, stmt);
		}
		catch (SQLException e) {
			stdlog_.error("Sql statement error: " + selectClause, e);

			throw new ObjectIOException(e);
		}
		catch (IllegalArgumentException e) {
			stdlog_.error("IllegalArgumentException error Sql statement: " + selectClause, e);

			throw new ObjectIOException(e);
		}
		finally {
			freeConnection(con, stmt);
		}
	}

	/**
	 * Reads a String array from the database.
	 * If no rows are returned, the array will be empty.
	 *
	 * @param selectClause the select query
	 * @param stmt Sql Statement to be used for the query
	 */

	public String[] readStringArray(String selectClause, Statement stmt) throws SQLException {
		// JDBC columns are 1-based; only the first column of each row is read.
		int fieldId = 1;

		Vector<String> result = new Vector<String>();
		ResultSet rs = execQuery(selectClause, stmt);

		// Rows keep query order and a NULL column becomes a null entry; with no rows the array has
		// length zero.
		while (rs.next()) {
			result.addElement(rs.getString(fieldId));
		}

		rs.close();

		String[] usoArray = new String[result.size()];
		result.copyInto(usoArray);

		return usoArray;
	}

	/**
	 * Helper method to call executeQuery on the given statement
	 * @param selectClause SQL statement to eventually be sent to the server

	 */
	public ResultSet execQuery(String selectClause, Statement stmt) throws SQLException {
		// The caller owns the returned ResultSet and must close it.
		stdlog_.debug(selectClause);

		ResultSet rs =  stmt.executeQuery(selectClause);
		return rs;
	}


	/**
	 * Close connection and statement in the finally block
	 *
	 */

	public void freeConnection(Connection con, Statement stmt) {

		stdlog_.debug(" freeConnection");

		// A statement is only closed when a connection was given, since statements are always
		// created from it.
		if (con != null) {
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (SQLException e) {
				stdlog_.error("SQLException ", e);
			}
			finally {
				try {
					releaseConnection(con);
				}
				catch (ObjectIOException e) {
					stdlog_.error("Error while releasing connection: ", e);
				}
			}
		}
	}

	/**
	 * Sets the autoCommit property to true
	 * and frees the connection
	 *
	 * @param con object to be used
	 * @throws ObjectIOException
	 */

	public void setAutoCommitAndFreeConnection(Connection con, Statement stmt)
		throws ObjectIOException {

		if (con != null) {
			try {
				// Autocommit is restored before the connection goes back to the pool so the next
				// user gets it in the default mode; a failure is only logged and the connection is
				// freed anyway.
				con.setAutoCommit(true);
			}
			catch (SQLException e) {
				stdlog_.error(e);
			}
		}

		freeConnection(con, stmt);
	}

	/**
	 * rollbacks all transactions
	 *
	 * @param conn object to be used
	 */

	public void rollbackConnection(Connection conn) {
		// A null connection is ignored and a failed rollback is only logged, never thrown.
		try {
			if (conn != null) {
				conn.rollback();
			} 
		}
		catch (SQLException e1) {
			stdlog_.error("rollback failed: ", e1);
		}
	}


	/**
	 *  Reads a String field out of a query.
	 *  If multiple rows (or columns) are retrieved, it parses
	 *  only the first one and ignores the rest.
	 *
	 * @param selectClause  Complete query statement
	 * @exception ObjectIOException
	 */

	public String readString(String selectClause) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		String result = "";

		// The ObjectIOException for a missing row is not caught here and reaches the caller
		// unchanged.
		try {
			con = acquireConnection();

			stmt = con.createStatement();
			result = readString(selectClause, stmt);

			return result;
		}
		catch (SQLException e) {
			stdlog_.error("Sql statement error: " + selectClause, e);

			throw new ObjectIOException(e);
		}
		catch (IllegalArgumentException e) {
			stdlog_.error("IllegalArgumentException error", e);

			throw new ObjectIOException(e);
		}
		finally {
			freeConnection(con, stmt);
		}
	}

	/**
	 *  Reads a String field out of a query.
	 *  If multiple rows (or columns) are retrieved, it parses
	 *  only the first one and ignores the rest.
	 *
	 * @param selectClause  Complete query statement
	 * @param stmt Sql Statement to be used for calling 
	 * @exception ObjectIOException
	 */

	public String readString(String selectClause, Statement stmt) 
		throws SQLException, ObjectIOException {
		int fieldId = 1;

		ResultSet rs=execQuery(selectClause, stmt);

		// Only column 1 of the first row is read; a NULL value returns null, while no row at all
		// throws.
		if (rs.next()) {
			String result = rs.getString(fieldId);
			rs.close();
			return result;
		} 
		else {
			rs.close();	
			throw new ObjectIOException(" value not found in select: " + selectClause);
		}
	}


	/**
	 * Releases the connection the pool.
	 *
	 * @param  con  the connection to release
	 */

	public void releaseConnection(Connection con) throws ObjectIOException {
		ConnectionPool.getPool().releaseConnection(con);
	}

	/**
	 * Executes a SQL Query Update statement
	 * 
	 * @param updateClause SQL Update statement
	 * @exception ObjectIOException 
	 */

	public void execUpdate(String updateClause) throws ObjectIOException {

		Connection con = null;
		Statement stmt = null;

		try {
			con = acquireConnection();
			stmt = con.createStatement();
			
			// The affected row count is discarded; the update runs in the connection's current
			// autocommit mode.
			execUpdate(updateClause, stmt);

		}
		catch (SQLException e) {
			e.printStackTrace();
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
		catch (IllegalArgumentException e) {
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
		finally {
			freeConnection(con, stmt);
		}
	}

	/**
	 * Executes a SQL Query Update statement
	 * 
	 * @param updateClause SQL Update statement
	 * @param stmt Statement to use to execute query
	 */

	public void execUpdate(String updateClause, Statement stmt) 
		throws SQLException{

		stdlog_.debug(updateClause);
		stmt.executeUpdate(updateClause);
		
	}

}
