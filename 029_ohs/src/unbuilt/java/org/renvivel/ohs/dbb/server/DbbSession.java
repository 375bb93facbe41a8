/*
 * Holds one user's credentials and default database, and runs queries and updates for that user
 * through the shared ConnectionPool. Each method that needs a connection stores it in conn_ and
 * gives it back before returning normally. For that reason query results are copied into a
 * CachedRowSet so they can still be read afterwards. DatabaseMetaData is cached per database name,
 * and the static getDataTypeClass maps JDBC type codes to the Java classes that describe result
 * columns.
 */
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
 * An instance of this class represents a single user session.  The session is
 * set up with the user name, the uesr password, and the user default
 * database.
 */

public class DbbSession {

    private static final String rcsid = 
        "$Id: DbbSession.java,v 1.18 2003/09/10 16:52:29 rsmith Exp $";
    private static Category stdlog_ =
        Category.getInstance(DbbSession.dbbSessionClass == null
            ? (DbbSession.dbbSessionClass = classForName("org.renvivel.ohs.dbb.server.DbbSession"))
            : DbbSession.dbbSessionClass);
    private String url_ = null;
    private Hashtable connHashtable_ = new Hashtable();
    /**
     * Maps a database name to its DatabaseMetaData and is filled lazily by getDatabaseMetadata.
     */
    private Hashtable dbmdHashtable_ = new Hashtable();
    private String database_,
            owner_ = null,
            username_ = null,
            password_ = null;
    /**
     * Pooled connection taken by the last acquiring call; releaseCurrentConnection returns it and
     * clears the field.
     */
    private Connection conn_ = null;
    
    /* Cached class objects */
    static Class dbbSessionClass,
                 stringClass,
                 longClass,
                 booleanClass,
                 integerClass,
                 floatClass,
                 doubleClass,
                 objectClass;

    public DbbSession(String url, String database, String userName,
                      String password) {

        url_ = url;
        username_ = userName;
        password_ = password;
        database_ = database;
    }

    public String getDefaultDatabase() {
        return database_;
    }

    public String getDefaultOwner() {
        return owner_;
    }

    public Connection getCurrentConnection() {
        return conn_;
    }

    /**
     * With no current connection this only leaves the field null, so repeated calls have no
     * further effect.
     */
    public void releaseCurrentConnection() {
        if (conn_ != null) {
            ConnectionPool.getPool().releaseConnection (conn_) ;
        }
        conn_= null;
    }

    public void setAccount(String username, String password) {
        username_ = username;
        password_ = password;
        // Drops any connection opened under the old account, so the next acquire uses the new
        // credentials.
        releaseCurrentConnection (); 
    }//method

    public DatabaseMetaData getDatabaseMetadata(String database) throws
             SQLException {
        // A null or empty name falls back to the default database, so both share one cache entry.
        if ((database == null) || database.equals(""))
            database = database_;

        DatabaseMetaData dmd = (DatabaseMetaData) dbmdHashtable_.get(database);

        // Only the first request for a name opens a connection, which is released right after
        // getMetaData; later calls return the cached object.
        if (dmd == null) {
            // throws SQLException
            conn_ = ConnectionPool.getPool().acquireConnection
                (url_, username_, password_);
            dmd = conn_.getMetaData();
            dbmdHashtable_.put(database, dmd);
            ConnectionPool.getPool().releaseConnection (conn_);
            conn_= null;
        }

        return dmd;
    }

    public DatabaseMetaData getDatabaseMetadata() throws SQLException {
        return getDatabaseMetadata(database_);
    }

    /**
     * We need to call completeTable to get the data type of a column so
     * we need the complete table entry.
     */
    public Class getColumnDataType(DbbSqlTable tab, String columnName) throws
            SQLException {
        Class dataTypeClass = null;
        int dataType = -1;
        ResultSet rs = null;

        // Runs before the lookup because getDatabase and getOwner supply the catalog and schema
        // passed to getColumns.
        tab.completeTable(this);
        rs = getDatabaseMetadata(tab.getDatabase()).getColumns(tab.getDatabase(), tab.getOwner(),
                tab.getTable(), columnName);

        // Column 5 of getColumns is DATA_TYPE; if several rows match, the last one read decides.
        while (rs.next()) {
            dataType = rs.getInt(5);
        } // while

        dataTypeClass = getDataTypeClass(dataType);

        return dataTypeClass;
    } // getColumnDataType


    /**
     * The shorter overloads fill in the default database and showSql = false, then delegate to the
     * four-argument form.
     */
    public ResultSet execSql(String sql) throws SQLException {
        return execSql(database_, sql, false);
    }
    public ResultSet execSql(String database, String sql) throws SQLException {
        return execSql(database, sql, false);
    }
    
    public ResultSet execSql(String sql, boolean showSql) throws SQLException {
        return execSql(database_, sql, showSql);
    }//method

    public ResultSet execSql(String database, String sql,
            boolean showSql) throws SQLException {
    
        Statement stmt = null;
        ResultSet rs = null;
        SQLException sEx = null;
        
        conn_ = ConnectionPool.getPool().acquireConnection
            (url_, username_, password_);
        stmt = conn_.createStatement (); 

        try {
            // cache copies every row into memory, so the result stays readable after the
            // connection goes back to the pool.
            rs = cache(stmt.executeQuery (sql));
        }
        
        catch (SQLException e) {
            e.printStackTrace();
            sEx = e;
        }

        // The connection is released before the rethrow, so a failed query does not keep it.
        ConnectionPool.getPool().releaseConnection (conn_) ;
        conn_= null;

        if (sEx != null) { // we threw a SQL exception
            // Only the message is carried over; the SQLState, vendor code and original stack trace
            // are dropped.
            throw (new SQLException(sEx.getMessage())) ;
        }

        return rs;
    }

    
    /**
    * execUpdateSql is for executing update statements.  ExecUpdateSql
    * is meant to parallel the execSql() method.
    * @param sql sql update statement to be executed
    * @throws SQLException
    */
    public void execUpdateSql(String sql) throws SQLException {
    
        Statement stmt = null;

        // The nested finally blocks close the statement and return the connection even when
        // executeUpdate or close throws.
        conn_ = ConnectionPool.getPool().acquireConnection (url_, username_, password_);
        try {
            stmt = conn_.createStatement (); 
        
            stmt.executeUpdate(sql); // Throws SQLException
        }
        finally {
            try {
                if (stmt != null)
                    stmt.close ();
            }
            finally {
                ConnectionPool.getPool().releaseConnection (conn_) ;
                conn_= null;
            }
        }
    }
    
    /**
     * Convert an int related to a column metadata request into a java class
     * object that describes it.
     */
    public static Class getDataTypeClass(int sqlType) {
        // For example, Types.SMALLINT gives Integer and Types.NUMERIC gives BigDecimal; any code
        // not listed, such as Types.FLOAT or Types.DATE, falls to Object.
        switch(sqlType) {
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                // Each Class object is looked up once and kept in a static field; later calls
                // return the stored object.
                return integerClass == null
                    ? (integerClass = classForName("java.lang.Integer"))
                    : integerClass;

            case 1: //Types.CHAR:
            case -1://Types.LONGVARCHAR:
            case 12://Types.VARCHAR:
                return stringClass == null
                    ? (stringClass = classForName("java.lang.String"))
                    : stringClass;

            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimal.class;
                      
            case 7: //Types.REAL:
                return floatClass == null
                    ? (floatClass = classForName("java.lang.Float"))
                    : floatClass;
                      
            case Types.DOUBLE:
                return doubleClass == null
                    ? (doubleClass = classForName("java.lang.Double"))
                    : doubleClass;
                      
            case -5: //Types.BIGINT:
                return longClass == null
                    ? (longClass = classForName("java.lang.Long"))
                    : longClass;
                      
            case -7: //Types.BIT:
                return booleanClass == null
                    ? (booleanClass = classForName("java.lang.Boolean"))
                    : booleanClass;

            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                return objectClass == null
                    ? (objectClass = classForName("java.lang.Object"))
                    : objectClass;
                      
            default:
                return objectClass == null
                    ? (objectClass = classForName("java.lang.Object"))
                    : objectClass;
                      
        }//switch
    }//method

    /**
     * Reads rs to its end, so a forward-only set cannot be walked again. All rows go into one
     * debug message, and an SQLException is only logged.
     */
    public static void dumpRs(String desc, ResultSet rs) {
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();

            stdlog_.debug (desc);

            StringBuffer sb = new StringBuffer() ;
            while (rs.next()) {
                for (int ii = 1; ii <= cols; ii++)
                    sb.append ("   ").append (rs.getString(ii)).append("  ");                            
            }
            stdlog_.debug (sb.toString());
        }
        catch (SQLException e) {
            stdlog_.warn ("", e) ;
        }
    }

    
    public String[] getTables(String database) throws SQLException {
    
        String[] types = { "TABLE" };
        ResultSet rs = null;

        Vector tempList = new Vector();   
        
        // get meta data and back it up in the session hashtable
        DatabaseMetaData dmd = getDatabaseMetadata(database);

        // Null catalog and schema patterns do not narrow the search; the database argument only
        // chooses which cached metadata object is used. Column 3 of each row is TABLE_NAME.
        rs = dmd.getTables(null, null, null, types);
        
        while (rs.next()) {
            //tableName
            tempList.addElement(rs.getString(3));
        }
        
        rs.close();
        releaseCurrentConnection ();
        //convert vector to array
        String[] tableArray = new String[tempList.size()];
        tempList.copyInto(tableArray);
        return tableArray;
    }//method

    /**
     * Copies the rows, so they can be read after the connection has gone back to the pool.
     */
    private static ResultSet cache(ResultSet rs) throws SQLException {
        // populate reads every row into memory; the source is then closed because nothing reads it
        // again.
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate(rs);
        rs.close();
        return crs;
    }

    public static void main(String[] args) {
    }
    
    /* Static methods */
    
    static java.lang.Class classForName(String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
