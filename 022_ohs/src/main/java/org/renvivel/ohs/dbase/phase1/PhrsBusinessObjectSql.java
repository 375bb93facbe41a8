/*
 * Base class for the table mappers: subclasses supply a select statement, an update statement and
 * a result-set mapper, and this class does the JDBC work. Connection parameters are static and
 * shared by every subclass, so setConnectionParams must run before any query. Reads go from
 * getByClause to getObjects, which runs the SQL on a pooled connection and passes the ResultSet to
 * the subclass; writes go from update to executeUpdate. SQL errors are printed rather than thrown.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dfs.PhrsBusinessObject;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * PhrsBusinessObjectSql maps PhrsBusinessObject to database tables.
 *
 * Retrieves data from database, commits modified PhrsBusinessObjects to
 * database using SQL.
 *
 * @see org.renvivel.ohs.dfs.PhrsBusinessObject
 */


public abstract class PhrsBusinessObjectSql {

    static private String url_ = null;
    static private String username_ = null;
    static private String password_ = null;


    /**
     * Shared by all subclasses; when true, getByClause and executeUpdate print the SQL they run.
     */
    static public boolean DEBUG = false;

    static public final char QUOTE = '\'';

    abstract protected String defineSelectStatement();

    abstract protected String defineUpdateStatement(PhrsBusinessObject obj);

    abstract protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs);

    /**
    * Return array of PhrsBusinessObject corresponding to ResultSet
    * representation of <code>sql</code> query.
    *
    * @param sql the SQL query.
    *
    * @return PhrsBusinessObject[] the result of the database query.
    */

    protected PhrsBusinessObject[] getObjects(String sql) {

	Connection  con    = null;
	Statement   stmnt  = null;
	ResultSet   rs     = null;
	PhrsBusinessObject[] objects = null;

	try {
      // The connection always goes back to the pool in finally, with the result set and statement
      // closed first, each in its own try so that one failing close does not skip the rest.
      con = ConnectionPool.getPool().acquireConnection(url_,
                                                        username_,
                                                        password_);

      stmnt = con.createStatement();

	    rs    = stmnt.executeQuery(sql);

	    // The subclass reads the ResultSet while it is still open; on a SQLException objects stays
	    // null and null is returned.
	    objects = getObjectsFromResultSet(rs);

	} catch (SQLException e) {

	    e.printStackTrace();

	} finally {
	    try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
	    try { if (stmnt != null) stmnt.close(); } catch (SQLException e) { e.printStackTrace(); }
	    try { if (con != null) ConnectionPool.getPool().releaseConnection(con); } catch (Exception e) { e.printStackTrace(); }
	}

	return objects;

    }

  /**
   * Double every single quote in <code>s</code> for use in a SQL literal.
   */
  static public String quoteSqlString(String s) {
    if (s == null) {

      return s;

    }

    // Strings without a quote are returned unchanged; otherwise each quote is written twice, so
    // it's becomes it''s, and null passes through as null.
    int pos = s.indexOf('\'');

    if (pos == -1) {

      return s;

    }
    else {

      int i, len = s.length();

      String newStr = "";

      char c;

      for (i=0; i<len; i++) {

        c = s.charAt(i);

        if (c == '\'')
          newStr += c;

        newStr += c;

      }

      return newStr;

    }

  }

  /**
    * Return array of PhrsBusinessObject corresponding to <code>clause</code>
    * part of full SQL query.
    *
    * @param clause the suffix of the SQL query.
    *
    * @return PhrsBusinessObject[] the result of the database query.
    */

    public PhrsBusinessObject[] getByClause(String clause) {

	// The clause is appended with no separator, so it must supply its own leading space or AND to
	// follow the subclass's WHERE.
	String sql = defineSelectStatement() + clause;

	if (DEBUG) {

	    System.out.println(sql);

	}

	return getObjects(sql);

    }

    /**
    *
    * Update database with data in PhrsBusinesObject <code>obj</code>.
    *
    * @param obj the PhrsBusinesObject to commit to database.
    */

    public void update(PhrsBusinessObject obj) {

	String statement = defineUpdateStatement(obj);

	executeUpdate(statement);

    }

    /**
    *
    * Execute <code>statement</code> against the database.
    *
    * @param statement to be executed.
    */

    public void executeUpdate(String statement) {

	if (DEBUG) System.out.println(statement);

	Connection con = null;
	Statement  stmnt = null;

	try {

      con = ConnectionPool.getPool().acquireConnection(url_,
                                                        username_,
                                                        password_);

      stmnt = con.createStatement();

	    // The string may hold several statements, as the subclasses' update methods build it.
	    stmnt.executeUpdate(statement);

      if (DEBUG) System.out.println("PhrsBusinessObject updated");

	}

        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try { if (stmnt != null) stmnt.close(); } catch (SQLException e) { e.printStackTrace(); }
            try { if (con != null) ConnectionPool.getPool().releaseConnection(con); } catch (Exception e) { e.printStackTrace(); }
        }

    }

    static public void setConnectionParams(String hostname,
                                           String portnumber,
                                           String username,
                                           String password) {

      // The URL names no database, and the subclasses qualify their table names instead; the
      // password itself is never printed in debug output.
      url_ = "jdbc:sybase:Tds:"+hostname+":"+portnumber+"/";
      username_ = username;
      password_ = password;

      if (PhrsBusinessObjectSql.DEBUG) {

          System.out.println("url_:      '"+PhrsBusinessObjectSql.url_+"'");
          System.out.println("username_: '"+PhrsBusinessObjectSql.username_+"'");
          System.out.println("password_: '"+"****"+"'");

      }

    }

}
