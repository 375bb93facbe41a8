/*
 * Wraps ConnectionPool for one database URL and one set of credentials held in the instance. Each
 * read method borrows a connection from the pool singleton, runs its query, and then, in a finally
 * block, closes the statement and returns the connection, so the connection goes back even when
 * the query fails. The public read methods turn SQLException and IllegalArgumentException into
 * ObjectIOException. The Statement-taking overloads throw SQLException and leave acquiring and
 * freeing to their caller. A static singleton is built from a DatabaseContainer on the first
 * getInstance call, or replaced by buildInstance.
 */
package org.renvivel.ohs.esoAuthenticator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Class for accessing the database through the connection pool
 */
public class DBdataHelper {
    private String url = null;
    private String userName = null;
    private String passwd = null;
    private static DBdataHelper singleton = null;
    private Level logLevel_ = null;

    public DBdataHelper() {}

    /**
     * URL and credentials come from the container's getters. No connection is opened until the
     * first acquire.
     */
    public DBdataHelper(Authenticator.DatabaseContainer databaseContainer) throws Exception {
        url = databaseContainer.getUrl();
        userName = databaseContainer.getDbUsername();
        passwd = databaseContainer.getDbPassword();


        initializeConnection(url, userName, passwd);
    }

    public DBdataHelper(String url, String userName, String passwd) {

        initializeConnection(url, userName, passwd);
    }

    /**
     * Only stores the values; no connection is opened here.
     */
    public void initializeConnection(String url, String userName, String passwd) {

        this.url = url;
        this.userName = userName;
        this.passwd = passwd;

    }

    /**
     * Later calls return the first instance and ignore the container passed in.
     */
    public static DBdataHelper getInstance(Authenticator.DatabaseContainer databaseContainer) throws Exception {
        if (singleton == null) singleton = new DBdataHelper(databaseContainer);
        return singleton;
    }

    public static void buildInstance(String url, String userName, String passwd) {
        // Unlike getInstance, this always replaces any existing singleton.
        singleton = new DBdataHelper(url, userName, passwd);
    }

    /**
     * Aquire connection without exception handling is not considered since is supposed to be done on the calling metod.
     * @throws SQLException
     */
    public Connection acquireConnection() throws ObjectIOException, SQLException {

        // Blocks inside the pool until a connection is free or a new one can be opened. The caller
        // owns the result until it is released.
        Connection acquireConnection = ConnectionPool.getPool().acquireConnection(url, userName, passwd);
        return acquireConnection;
    }

    /**
     * Execute a SELECT query.  Not all queries can return a ResultSet (UPDATE does not)
     * @param selectClause
     * @param stmt
     */
    public ResultSet execQuery(String selectClause, Statement stmt) throws SQLException {
        // The caller must close the ResultSet; under JDBC, closing the Statement also closes it.
        ResultSet rs = stmt.executeQuery(selectClause);
        return rs;
    }

    /** close the statement stmt and return the connection back into the pool. */
    public void freeConnection(Connection con, Statement stmt) {
        // With a null connection nothing is done, not even closing stmt. A failing stmt.close is
        // only printed, and the connection is still released in finally. An
        // IllegalArgumentException from the pool for an unknown connection is not caught here.
        if (con != null) {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                System.out.println("SQL exception");
            } finally {
                try {
                    releaseConnection(con);
                } catch (ObjectIOException ex) {
                    System.out.println("Error while releasing connection");
                }
            }
        }
    }

    /**
     * Same release without a statement; testConnection uses it.
     */
    private void freeConnection(Connection con) {
        if (con != null) {
            try {
                releaseConnection(con);
            } catch (ObjectIOException ex) {
                System.out.println("Error while releasing connection");
            }
        }
    }

    /**
     * Restores auto-commit before the connection goes back, so the next borrower from the pool
     * gets the default mode. A failure is only printed, and the connection is freed anyway.
     */
    public void setAutoCommitAndFreeConnection(Connection con, Statement stmt) throws ObjectIOException {

        if (con != null) {
            try {
                con.setAutoCommit(true);
            } catch (SQLException e) {
                System.out.println("SQL Error");
            }
        }
        freeConnection(con, stmt);

    }

    /**
     * Execute select/search.  IllegalArgumentException and SQLException exceptions are managed,
     * thrown and contexted as ObjectIOException
     * @param selectClause
     * 
     * @throws ObjectIOException
     */
    public String readString(String selectClause) throws ObjectIOException {
        Connection con = null;
        Statement stmt = null;
        // Stays "" only when an exception occurs, because the inner readString throws when no row
        // is found.
        String result = "";
        ObjectIOException exception = null;

        try {
            con = acquireConnection();
            stmt = con.createStatement();
            result = readString(selectClause, stmt);
        } catch (SQLException e) {
            // The exception is kept and thrown from finally after the connection has been freed.
            // An ObjectIOException from the inner call is not caught; it passes through after the
            // same cleanup.
            exception = new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            exception = new ObjectIOException(e);
        } finally {
            freeConnection(con, stmt);
            if (exception != null) {
                throw exception;
            }
        }

        return result;
    }

    /**
     * 
     * Execute query.  IllegalArgumentException and SQLException exceptions are managed,
     * thrown and contexted as ObjectIOException
     * @param selectClause
     * @param argument
     * 
     * @throws ObjectIOException
     */
    public String readString(String selectClause, String argument) throws ObjectIOException {
        Connection con = null;
        PreparedStatement prepStmt = null;
        String result = "";
        ObjectIOException exception = null;

        try {
            con = acquireConnection();
            prepStmt = con.prepareStatement(selectClause);
            // Binds argument to the first '?' placeholder. Unlike the one-argument form, a query
            // that finds no row yields "" instead of an exception.
            prepStmt.setString(1, argument);
            ResultSet rs = prepStmt.executeQuery();
            int fieldId = 1;
            if (rs.next()) {
                result = rs.getString(fieldId);
            }
            rs.close();
        } catch (SQLException e) {
            exception = new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            exception = new ObjectIOException(e);
        } finally {
            freeConnection(con, prepStmt);
            if (exception != null) {
                throw exception;
            }
        }

        return result;
    }

    /**
     * Read the first element of a SELECT query which has only one result.
     * SQLException exceptions are managed and thrown, but not solved 
     * Function must be used for queries that retrieves just one element.
     * @param selectClause
     * @throws SQLException
     */
    public String readString(String selectClause, Statement stmt) throws SQLException, ObjectIOException {
        // Only the first column of the first row is read. For example, a query returning the rows
        // ('a','x') and ('b','y') gives 'a'.
        int fieldId = 1;
        ResultSet rs = execQuery(selectClause, stmt);
        if (rs.next()) {
            String result = rs.getString(fieldId);
            rs.close();
            return result;
        }
        rs.close();
        // A query with no row is reported as an ObjectIOException that carries the query text.
        throw new ObjectIOException(" value not found in select: " + selectClause);
    }

    /**
     * 
     * @param selectClause
     * @param columnNumber  //number of columns in the Select clause
     * 
     * @throws ObjectIOException
     */

    public String[] readStringArray(String selectClause, int columnNumber) throws ObjectIOException {
        // Flattens row by row: 2 rows of 3 columns give an array of 6, with row one's columns at
        // positions 0 to 2.
        String[] usoArray = new String[0];
        Vector<String> result = readStringVector(selectClause, columnNumber);
        usoArray = new String[result.size()];
        result.copyInto(usoArray);
        return usoArray;
    }

    /**
     * Function to read a table consisting of any number of columns
     * @param selectClause
     * @param columnNumber
     */
    public Vector<String> readStringVector(String selectClause, int columnNumber) throws ObjectIOException {
        Vector<String> usoV = new Vector<String>();
        Connection con = null;
        Statement stmt = null;
        ObjectIOException exception = null;

        try {
            con = acquireConnection();
            stmt = con.createStatement();
            usoV = readStringVector(selectClause, stmt, columnNumber);
        } catch (SQLException e) {
            exception = new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            exception = new ObjectIOException(e);
        } finally {
            freeConnection(con, stmt);
            if (exception != null) {
                throw exception;
            }
        }
        return usoV;
    }

    /**
     * Function to read a table consisting of any number of columns
     * @param selectClause
     * @param columnNumber
     */

    public Vector<String> readStringVector(String selectClause, Statement stmt, int columnNumber) throws SQLException {
        // Columns 1 to columnNumber of each row are appended in order. A columnNumber of 0 yields
        // an empty result, and a number larger than the query's column count makes getString throw
        // SQLException.
        int fieldId = 1;
        Vector<String> result = new Vector<String>();
        ResultSet rs = execQuery(selectClause, stmt);
        while (rs.next()) {
            for (int i = fieldId; i <= columnNumber; i++) {
                result.addElement(rs.getString(i));
            }
        }
        rs.close();
        return result;
    }

    public void releaseConnection(Connection con) throws ObjectIOException {

        // Delegates to the pool. A connection the pool does not know raises
        // IllegalArgumentException, not ObjectIOException.
        ConnectionPool.getPool().releaseConnection(con);
    }

    /**
     * Borrows or opens one connection and returns it at once, which shows that the URL and
     * credentials work. If the pool is full, it waits like any other borrower.
     */
    public void testConnection() throws ObjectIOException {
        Connection con = null;
        ObjectIOException exception = null;

        try {
            con = acquireConnection();
        } catch (SQLException e) {
            exception = new ObjectIOException(e);
            throw exception;
        } finally {
            // Runs even on failure, when con is still null and nothing is released.
            freeConnection(con);
        }

    }
}
