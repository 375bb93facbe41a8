/*
 * Runs SQL text against pooled JDBC connections, either returning first-column values as strings
 * or executing updates. Each method that takes only SQL text acquires a connection, creates a
 * Statement and delegates to the overload that takes a Statement. It then closes the statement and
 * returns the connection in a finally block. SQLException and IllegalArgumentException are logged
 * and rethrown as ObjectIOException. Connection settings are kept per instance, and callers
 * handling their own transactions can combine acquireConnection, the Statement overloads,
 * rollbackConnection and setAutoCommitAndFreeConnection.
 */
package org.renvivel.ohs.core.dbb.xml;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class DbbXmlDataHelper {
    /**
     * Set by the three-argument constructor or initializeConnection; if any of the three is null
     * when acquireConnection runs, all three are replaced by built-in defaults.
     */
    private String url = null;
    private String userName = null;
    private String passwd = null;
    private static Logger stdlog_ = Logger.getLogger(DbbXmlDataHelper.class);

    private static final int BUFFERSIZE = 1024 * 1024;

    private static DbbXmlDataHelper singleton = null;

    public DbbXmlDataHelper() {
    }

    public DbbXmlDataHelper(String url, String userName, String passwd) {
        initializeConnection(url, userName, passwd);
    }

    public void initializeConnection(String url, String userName, String passwd) {
        this.url = url;
        this.userName = userName;
        this.passwd = passwd;
    }

    /**
     * Creates the shared instance lazily with no settings, so its connections use the built-in
     * defaults until initializeConnection is called on it.
     */
    public static DbbXmlDataHelper getInstance() {
        if ( singleton == null ) {
            singleton = new DbbXmlDataHelper();
        }
        return singleton;
    }

    public Connection acquireConnection() throws ObjectIOException, SQLException {
        // Fall back to default connection settings when none were supplied
        if ( (url == null) || (userName == null) || (passwd == null) ) {
            // All three fields are overwritten together even if only one was null, and the
            // defaults stay in the instance for later calls.
            url = "jdbc:sybase:Tds:db.example:6789";
            userName = "dbuser";
            passwd = "PASSWORD_PLACEHOLDER";
        }
        ConnectionPool pool = ConnectionPool.getPool();
        // The connection comes from the shared pool and must be handed back through
        // releaseConnection or one of the freeConnection methods.
        Connection con = pool.acquireConnection(this.url, this.userName, this.passwd);
        return con;
    }

    /**
     * Returns column 1 of every row in result-set order; a query with no rows gives a zero-length
     * array rather than null.
     */
    public String[] readStringArray(String selectClause) throws ObjectIOException {
        String[] usoArray = null;

        Connection con = null;

        Statement stmt = null;

        ResultSet rs = null;

        try {
            con = this.acquireConnection();

            stmt = con.createStatement();

            usoArray = readStringArray(selectClause, stmt);
        } catch ( SQLException e ) {
            stdlog_.error("Sql statement error: " + selectClause, e);
            throw new ObjectIOException(e);
        } catch ( IllegalArgumentException e ) {
            stdlog_.error("IllegalArgumentException error Sql statement: " + selectClause,
                e);
            throw new ObjectIOException(e);
        } finally {
            // Runs on success and failure alike; if acquisition failed, con is still null and
            // nothing is released.
            freeConnection(con, stmt);
        }

        return usoArray;
    }

    /**
     * JDBC columns are 1-based, so fieldId 1 is the first selected column; for rows "a", "b", "c"
     * the Vector is copied into a String array of length 3, and SQL NULLs become null elements.
     */
    public String[] readStringArray(String selectClause, Statement stmt)
            throws SQLException {
        final int fieldId = 1;

        Vector result = new Vector();

        ResultSet rs = execQuery(selectClause, stmt);

        while ( rs.next() ) {
            result.addElement(rs.getString(fieldId));
        }
        rs.close();

        String[] usoArray = new String[result.size()];

        result.copyInto(usoArray);
        return usoArray;
    }

    /**
     * Logs the SQL at debug level; the caller owns the returned ResultSet and must close it.
     */
    public ResultSet execQuery(String selectClause, Statement stmt)
            throws SQLException {
        stdlog_.debug(selectClause);
        ResultSet rs = stmt.executeQuery(selectClause);
        return rs;
    }

    /**
     * Closes the statement before releasing the connection; a close failure is logged and the
     * release still runs in the inner finally, and a release failure is only logged, so this
     * method never throws.
     */
    public void freeConnection(Connection con, Statement stmt) {
        stdlog_.debug(" freeConnection");
        if ( con != null ) {
            try {
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( SQLException e ) {
                stdlog_.error("SQLException ", e);
            } finally {
                try {
                    releaseConnection(con);
                } catch ( ObjectIOException e1 ) {
                    stdlog_.error("Error while releasing connection: ", e1);
                }
            }
        }
    }

    private void freeConnection(Connection con) {
        stdlog_.debug(" freeConnection");
        if ( con != null ) {
            try {
                releaseConnection(con);
            } catch ( ObjectIOException e1 ) {
                stdlog_.error("Error while releasing connection: ", e1);
            }
        }
    }

    /**
     * Turns autocommit back on before the connection goes back to the pool; if that fails, the
     * error is logged and the statement and connection are still freed.
     */
    public void setAutoCommitAndFreeConnection(Connection con, Statement stmt)
            throws ObjectIOException {
        if ( con != null ) {
            try {
                con.setAutoCommit(true);
            } catch ( SQLException e ) {
                stdlog_.error(e);
            }
        }
        freeConnection(con, stmt);
    }

    /**
     * A failing rollback is only logged and never thrown, and a null connection is ignored.
     */
    public void rollbackConnection(Connection conn) {
        try {
            if ( conn != null ) {
                conn.rollback();
            }
        } catch ( SQLException e1 ) {
            stdlog_.error("rollback failed: ", e1);
        }
    }

    /**
     * Returns column 1 of the first row; when no row matches, the ObjectIOException from the
     * overload passes through unchanged, because only SQLException and IllegalArgumentException
     * are caught here.
     */
    public String readString(String selectClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
        String result = "";
        try {
            con = this.acquireConnection();
            stmt = con.createStatement();
            result = readString(selectClause, stmt);
        } catch ( SQLException se ) {
            stdlog_.error("Sql statement error: " + selectClause, se);
            throw new ObjectIOException(se);
        } catch ( IllegalArgumentException e ) {
            stdlog_.error("IllegalArgumentException error", e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(con, stmt);
        }
        return result;
    }

    /**
     * Only the first row is read and any further rows are ignored; the result set is closed on
     * both paths, and a SQL NULL in the first row returns null.
     */
    public String readString(String selectClause, Statement stmt) throws SQLException,
            ObjectIOException {
        final int fieldId = 1;

        ResultSet rs = execQuery(selectClause, stmt);

        if ( rs.next() ) {
            String result = rs.getString(fieldId);
            rs.close();
            return result;
        }
        rs.close();

        throw new ObjectIOException(" value not found in select: " + selectClause);
    }

    /**
     * Hands the connection back to the shared pool, whose errors surface as ObjectIOException.
     */
    public void releaseConnection(Connection con) throws ObjectIOException {
        ConnectionPool pool = ConnectionPool.getPool();
        pool.releaseConnection(con);
    }

    public void execUpdate(String updateClause) throws ObjectIOException {
        Statement stmt = null;
        Connection con = null;
        try {
            con = this.acquireConnection();
            stmt = con.createStatement();
            execUpdate(updateClause, stmt);
        } catch ( SQLException se ) {
            // The failure is printed to standard error as well as logged before being wrapped.
            se.printStackTrace();
            stdlog_.error(se);
            throw new ObjectIOException(se);
        } catch ( IllegalArgumentException e ) {
            stdlog_.error(e);
            throw new ObjectIOException(e);
        } finally {
            freeConnection(con, stmt);
        }

    }

    public void execUpdate(String updateClause, Statement stmt) throws SQLException {
        stdlog_.debug(updateClause);
        // The row count returned by executeUpdate is discarded.
        stmt.executeUpdate(updateClause);
    }

}
