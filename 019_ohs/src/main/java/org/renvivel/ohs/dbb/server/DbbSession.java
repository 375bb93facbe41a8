package org.renvivel.ohs.dbb.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * This class is the core access of DBB server to the database. It handles
 * the connection and executes the statements.
 */
public class DbbSession extends java.lang.Object {

    /** CVS version number  **/
    private static final String rcsid =
        "$Id: DbbSession.java,v 1.18 2003/09/10 16:52:29 rroe Exp $";

    /** class logger **/
    private static Category stdlog_ = Category.getInstance(DbbSession.class);

    /* //////////////////////////////////////////////////////////////////// */

    /** JDBC data source **/
    private String url_;

    /**
     * Database Connections Hashtable
     */
    private Hashtable connHashtable_;

    /**
     * The hashtable containing databaseMetadata for each
     * database
     */
    private Hashtable dbmdHashtable_;

    /**
     * default database
     */
    private String database_;

    /**
     * default owner
     */
    private String owner_;

    // The username and password to be used for connecting to the database

    private String username_;

    /**
     * Account and password are kept here and passed to the pool on each acquire.
     */
    private String password_;

    // Hold the active connection, if any. In any case it must be returned
    // to the pool or closed

    private Connection conn_;

    /* //////////////////////////////////////////////////////////////////// */

    // Wrap some frequently used classes

    private static Class stringClass = String.class;
    private static Class longClass = Long.class;
    private static Class bigDecimalClass = BigDecimal.class;
    private static Class booleanClass = Boolean.class;
    private static Class integerClass = Integer.class;
    private static Class floatClass = Float.class;
    private static Class doubleClass = Double.class;
    private static Class objectClass = Object.class;

    /* //////////////////////////////////////////////////////////////////// */

    public String getDefaultDatabase() {
        return database_;
    }

    public String getDefaultOwner() {
        return owner_;
    }

    public Connection getCurrentConnection() {
        return conn_;
    }

    // Return the current connection to it's underlying pool

    public void releaseCurrentConnection() {
        // conn_ is cleared even when it was already null, so this call can be repeated.
        if (conn_ != null)
            ConnectionPool.getPool().releaseConnection(conn_);
        conn_ = null;
    }

    /* //////////////////////////////////////////////////////////////////// */

    // Constructor -------------------------------------------------------------

    /**
     * Object constructor; stores the connection parameters
     */
    public DbbSession(String dburi, String db, String user, String password) {
        this_();

        this.url_ = dburi;
        this.username_ = user;
        this.password_ = password;

        this.database_ = db;

    }

    // Account-related ---------------------------------------------------------

    public void setAccount(String username, String password) {
        username_ = username;
        password_ = password;
        // Changing the account drops the held connection so the next query connects with the new
        // account.
        releaseCurrentConnection();
    }

    // Database- and table-related ---------------------------------------------

    public DatabaseMetaData getDatabaseMetadata(String database)
        throws SQLException {
        // A null or empty name falls back to the session's default database, which is also the
        // cache key.
        if (database == null || database.equals(""))
            database = database_;

        DatabaseMetaData databaseMetadata =
            (DatabaseMetaData) dbmdHashtable_.get(database);
        // Metadata is fetched once per database name and cached for the session's life.
        if (databaseMetadata == null) {
            // The database metadata is not there,
            // so fill it in
            conn_ =
                ConnectionPool.getPool().acquireConnection(
                    url_,
                    username_,
                    password_);
            databaseMetadata = conn_.getMetaData();
            dbmdHashtable_.put(database, databaseMetadata);
            // The connection goes back to the pool right after getMetaData, while the cached
            // metadata object is still used later.
            ConnectionPool.getPool().releaseConnection(conn_);
            conn_ = null;
        }
        return databaseMetadata;
    }

    /**
     * Gets the DB metadata for the "current" database, i.e. the default database
     * defined for this session.
     */
    public DatabaseMetaData getDatabaseMetadata() throws SQLException {
        return getDatabaseMetadata(database_);
    }

    /** Return the given column's data type **/
    public Class getColumnDataType(DbbSqlTable table, String columnName)
        throws SQLException {

        int type = -1;
        ResultSet columns = null;

        // The table is first completed against this session before its database and owner are
        // read.
        table.completeTable(this);
        DatabaseMetaData databaseMetadata =
            getDatabaseMetadata(table.getDatabase());
        columns =
            databaseMetadata.getColumns(
                table.getDatabase(),
                table.getOwner(),
                table.getTable(),
                columnName);
        // Column 5 of getColumns is DATA_TYPE; if several rows match, the last one wins, and with
        // none type stays -1, giving Object.
        while (columns.next())
            type = columns.getInt(5);

        return getDataTypeClass(type);
    }

    // SQL-related -------------------------------------------------------------

    /**
     * Execute Sql method
     * 
     * @param optimizeSql
     *            not used
     */

    public ResultSet execSql(String db, String sql, boolean optimizeSql)
        throws SQLException {

        Statement stmt = null;
        ResultSet resultSet = null;
        SQLException exc = null;

        // Acquire the connection

        conn_ =
            ConnectionPool.getPool().acquireConnection(
                url_,
                this.username_,
                this.password_);

        // If createStatement throws, conn_ is not returned to the pool.
        stmt = conn_.createStatement();

        try {
            resultSet = cache(stmt.executeQuery(sql));
        } catch (SQLException e) {
            e.printStackTrace();
            exc = e;
        }

        // The connection is returned to the pool before the result set is handed back; its rows
        // have already been copied into it.
        ConnectionPool.getPool().releaseConnection(conn_);
        conn_ = null;

        // The original exception is replaced by a new SQLException holding only its message, so
        // its SQL state and error code are lost.
        if (exc != null)
            // @todo is someother exception more appropriate?
            throw new SQLException(exc.getMessage());

        return resultSet;
    }

    public ResultSet execSql(String db, String sql) throws SQLException {
        return execSql(db, sql, false);
    }

    public ResultSet execSql(String sql, boolean optimizeSql)
        throws SQLException {
        return execSql(database_, sql, optimizeSql);
    }

    public ResultSet execSql(String sql) throws SQLException {
        return execSql(database_, sql, false);
    }

    /** Executes SQL statement that do updates */
    public void execUpdateSql(String sql) throws SQLException {
        Statement stmt = null;

        conn_ = ConnectionPool.getPool().acquireConnection(url_, username_, password_);
        try {
            stmt = conn_.createStatement();
            stmt.executeUpdate(sql);
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } finally {
                ConnectionPool.getPool().releaseConnection(conn_);
                conn_ = null;
            }
        }
    }

    // Misc. methods -----------------------------------------------------------

    /**
     * Returns the class corresponding to the java.sql.Types constant in input
     * E.g. if sqlType is a java.sql.Types.INTEGER, the Class object of
     * java.lang.Integer is returned.
     */
    static public Class getDataTypeClass(int sqlType) {
        switch (sqlType) {
            case Types.CHAR :
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
                return stringClass;

            case Types.BIT :
                return booleanClass;

            // BIGINT maps to Long, NUMERIC and DECIMAL to BigDecimal.
            case Types.BIGINT :
                return longClass;

            case Types.TINYINT :
            case Types.INTEGER :
            case Types.SMALLINT :
                return integerClass;

            case Types.NUMERIC :
            case Types.DECIMAL :
                return bigDecimalClass;

            case Types.REAL: // freeze to floating point
                return floatClass;

            case Types.DOUBLE :
                return doubleClass;

            // Any type not listed, including FLOAT and date types, maps to Object.
            default :
                return objectClass;
        }
    }

    /* helper method to dump resultsets */
    static public void dumpRs(String msg, ResultSet rs) {

        try {

            ResultSetMetaData rsmd = rs.getMetaData();
            int totCols = rsmd.getColumnCount();

            stdlog_.debug(msg);

            StringBuffer b = new StringBuffer();

            // All rows are appended to one buffer and logged in a single debug line, and the
            // result set is read to its end.
            while (rs.next()) {
                for (int i = 1; i <= totCols; i++) {
                    b.append("   ");
                    b.append(rs.getString(i));
                    b.append("  ");
                }
            }

            stdlog_.debug(b.toString());

        } catch (SQLException e) {
            stdlog_.warn("", e);
        }
    }

    /** Returns a string array of the proprietary tables defined in the current specified database */
    public String[] getTables(String database) throws SQLException {
        // Only entries of type TABLE are listed; null catalog, schema and pattern place no filter.
        String[] tableTypes = { "TABLE" };
        ResultSet rs;
        DatabaseMetaData databaseMetadata = null;
        String tableCat = null;
        String tableSchema = null;
        String tableNamePattern = null;

        int counter = 0;

        Vector vec = new Vector();

        databaseMetadata = getDatabaseMetadata(database);
        rs =
            databaseMetadata.getTables(
                tableCat,
                tableSchema,
                tableNamePattern,
                tableTypes);

        // Add the table names to a Vector

        while (rs.next())
            vec.addElement(rs.getString(3));

        // Close the result set and return the Vector's elements
        // in a String array

        rs.close();
        // getDatabaseMetadata has already released its connection, so this mostly clears conn_.
        releaseCurrentConnection();
        String[] tables = new String[vec.size()];
        vec.copyInto(tables);
        return tables;
    }

    public static void main(String[] args) {
    }

    /** Copies the rows, so they can be read after the connection has gone back to the pool. */
    private static ResultSet cache(ResultSet rs) throws SQLException {
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate(rs);
        rs.close();
        return crs;
    }

    // ----- Private stuff -------------------------------------

    private final void this_() {
        url_ = null;

        connHashtable_ = new Hashtable();
        dbmdHashtable_ = new Hashtable();

        owner_ = null;

        username_ = null;
        password_ = null;

        conn_ = null;
    }

}
