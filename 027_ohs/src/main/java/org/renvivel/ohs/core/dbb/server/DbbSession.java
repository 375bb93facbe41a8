package org.renvivel.ohs.core.dbb.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.ConnectionPool;

/**
 * Provides all the necessary interfaces for query
 * processing and DB metadata catching
 *
 * <b>NOTE</b>: <i>Instances of this class are used server-side within Dbb.</i>
 */

public class DbbSession
{
    /**
     * The version control identification string
     */
    private static final String rcsid = "$Id: DbbSession.java,v 1.10 2006-04-26 09:26:44 cwhite Exp $";

    private static Logger stdlog_ = Logger.getLogger(DbbSession.class);

    //====================================================
    //  Private Instance Data
    //====================================================

    /**
     * Database connection URL
     */
    private String url_ = null;

    /**
     * We keep a reference to the connections associated
     * to this session in a Hashtable
     */
    private Hashtable connHashtable_ = new Hashtable();

    /**
     * We keep a reference to the DatabaseMetaData objects knowed by this session,
     * keyed by database name.
     */
    private Hashtable<String, DatabaseMetaData> dbmdHashtable_ = new Hashtable<String, DatabaseMetaData>();

    /**
     * Default database
     */
    private String database_;

    /**
     * Default owner
     */
    private String owner_ = null;

    /**
     * Database user
     */
    private String username_ = null;

    /**
     * Database user passwor
     */
    private String password_ = null;

    /**
     * The connection currently taken from the pool; each method that acquires one hands it back
     * and sets this to null, so null means none is held.
     */
    private Connection conn_ = null;

    //====================================================
    //  Constructor
    //====================================================
    public DbbSession(
        String url, String default_db, String username, String password)
    {
        url_ = url;
        username_ = username;
        password_ = password;
        database_ = default_db;
    }

    /**
     * Session with a row limit and a query timeout (seconds), which this session's
     * statements do not apply.
     */
    public DbbSession(String url, String default_db, String username, String password,
        int maxRowNumber, int timeoutQuery)
    {
        this(url, default_db, username, password);
    }

    public String getDefaultDatabase()
    {
        return database_;
    }

    /**
     * Return the first owner connected (default)
     */
    public String getDefaultOwner()
    {
        return owner_;
    }

    public void releaseCurrentConnection()
    {
        if (null != conn_)
        {
            ConnectionPool.getPool().releaseConnection(conn_);
        }
        conn_ = null;
    }

    /**
     * Change account of this session
     */
    public void setAccount(String username, String password)
    {
        username_ = username;
        password_ = password;
        // The held connection is dropped so later calls acquire with the new account; metadata
        // already cached in dbmdHashtable_ is kept.
        releaseCurrentConnection();
    }

    /**
     * Return database metadata relative to the specified
     * @param db_name the database to lookup
     */
    public DatabaseMetaData getDatabaseMetadata(String db_name)
        throws SQLException
    {
        // A null or empty name falls back to the default database, so these calls share its cache
        // entry.
        if (null == db_name || db_name.equals(""))
        {
        	db_name = database_;
        }
        // Metadata is cached per database name; only the first lookup acquires a connection, which
        // goes back to the pool right after getMetaData.
        DatabaseMetaData dbmd = dbmdHashtable_
            .get(db_name);

        if (dbmd == null)
        {
            conn_ = ConnectionPool.getPool().acquireConnection(url_, username_,
                password_);

            dbmd = conn_ .getMetaData();
            dbmdHashtable_.put(db_name, dbmd);
            ConnectionPool.getPool().releaseConnection(conn_);
            conn_ = null;
        }

        return dbmd;
    }


    /**
     * Return database metadata relative to the specified
     *  DEFAULT database
     */
    public DatabaseMetaData getDatabaseMetadata() throws SQLException
    {
        return getDatabaseMetadata(database_);
    }

    /**
     * Return the Java class of the data type of given column.
     */
    public Class getColumnDataType(DbbSqlTable table, String column)
    throws SQLException {
      // Stays -1 when no column matches, which getDataTypeClass maps to Object.class.
      int type = -1;
      ResultSet rs = null;
      //  Complete table metadata information
      table.completeTable(this);

      DatabaseMetaData dbmd = getDatabaseMetadata(table.getDatabase());
      
      // Follows the JDBC argument order catalog, schema pattern, table pattern, column pattern:
      // database, owner, table, column.
      rs = dbmd.getColumns(table.getDatabase(), table.getOwner(), table.getTable(), column);
      // Column 5 of getColumns is DATA_TYPE; if several rows match, the last one wins.
      while (rs.next())
        type = rs.getInt(5);
      //return type
      Class c = getDataTypeClass(type);
      return c;
    }

    public ResultSet execSql( String db_name, String sql, boolean connect_again)
    throws SQLException {
      Statement stmt = null;
      ResultSet rs = null;
      SQLException sqlExec = null;

      conn_ = ConnectionPool.getPool().acquireConnection(url_, username_, password_);

      stmt = conn_.createStatement();
      // execute
      try {
          // The failure is caught so the connection goes back to the pool before rethrowing; the
          // new SQLException carries only the message. The rows are copied out before that.
          rs = cache(stmt.executeQuery (sql));
      } catch (SQLException e) {
          e.printStackTrace();
          sqlExec = e;
      }

      ConnectionPool.getPool().releaseConnection(conn_);
      conn_ = null;

      if (sqlExec != null) {
          throw new SQLException(sqlExec.getMessage());
      }
      return rs;
    }

    /**
     * Execute a SQL query against DB
     */
    public ResultSet execSql(String db_name, String sql)
        throws SQLException
    {
        return execSql(db_name, sql, false);
    }

    public ResultSet execSql(String sql, boolean connect_again)
        throws SQLException
    {
        return execSql(database_, sql, connect_again);
    }

    /**
     * Execute a SQL query against DB
     * (DEFAULT database)
     */
    public ResultSet execSql(String sql)
        throws SQLException
    {
    	return execSql(database_, sql, false);
    }
    
    /**
     * Execute a SQL query against DB
     * (UPDATE statement without result set is returned)
     */
    public void execUpdateSql(String sql)
        throws SQLException
    {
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
    
    /**
     * Execute a SQL query against DB
     * (no result set is returned)
     */
    public void execSqlNoResulset(String sql)
    throws SQLException
    {
        Statement stmt = null;

        conn_ = ConnectionPool.getPool().acquireConnection(url_, username_, password_);

        try {
            stmt = conn_.createStatement();
            stdlog_.debug(toString() + " [execPaginatedQuery] = sql" + sql);
            stmt.execute(sql);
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

    /**
     * The 'set ROWCOUNT' statement runs on a connection of its own, which is handed back in the
     * finally block.
     */
    public void execSetRowCount(int rsSize) throws SQLException{
        //Statement Execution to set ROW_COUNT
        
         conn_ = ConnectionPool.getPool().acquireConnection(
                 url_, username_, password_);
        try{
            Statement stmt = conn_.createStatement();
            stmt.execute("set ROWCOUNT " + rsSize);
        }
        catch (SQLException e){
            // Failures are logged, not thrown, so the caller goes on with its query.
            stdlog_.error("Problem while create a Statement or " +
            "while executing a 'set rowcount' query");
            e.printStackTrace();
        }
        finally{
            ConnectionPool.getPool().releaseConnection(conn_);
            conn_ = null;
        }
        stdlog_.debug(toString() + " [execSetRowCount] = " + rsSize);
    
    }

    /**
     * Execute a SQL query against DB, limiting the number of rows
     * returned to rsSize
     */
    public ResultSet execPaginatedQuery(String sql, int rsSize)
    throws SQLException{
        ResultSet result = null;
        conn_ = ConnectionPool.getPool().acquireConnection(url_, username_, password_);
        //1- Set the maximum number of rows the server should send back,
        //by sending the request 'set ROWCOUNT XXX' on the connection of the query
        setRowCountOn(conn_, rsSize);
        stdlog_.debug(toString() + " [execPaginatedQuery] = sql" + sql);
        System.out.println(toString() + " [execPaginatedQuery] = sql" + sql);
        
        //2- Run the query
        try{
            PreparedStatement preparedSql = conn_.prepareStatement(sql);
            result = cache(preparedSql.executeQuery());
        }
        catch (SQLException e){
            stdlog_.error("Problem while create a Statement or " +
            "while executing a query");
            e.printStackTrace();
            // On failure null is returned rather than thrown, so callers must check the result.
            return result;
        }
        finally{
            // The limit is cleared before the connection goes back to the pool.
            setRowCountOn(conn_, 0);
            ConnectionPool.getPool().releaseConnection(conn_);
            conn_ = null;
        }
        return result;
    }

    /**
     * Return the Java Class associated to the SQL column type
     */
    public static Class getDataTypeClass(int type)
    {
        // TINYINT and SMALLINT widen to Integer; every unlisted type, such as Types.DATE or the -1
        // used for a missing column, gives Object.class.
        switch (type)
        {
            case Types.BIT :
                return Boolean.class;

            case Types.TINYINT :
            case Types.INTEGER :
            case Types.SMALLINT :
                return Integer.class;

            case Types.BIGINT :
                return Long.class;

            case Types.LONGVARBINARY :
            case Types.VARBINARY :
            case Types.BINARY :
                return Object.class;

            case Types.LONGVARCHAR :
            case Types.CHAR :
            case Types.VARCHAR :
                return String.class;

            case Types.NUMERIC :
            case Types.DECIMAL :
                return BigDecimal.class;

            case Types.REAL :
                return Float.class;

            case Types.DOUBLE :
                return Double.class;
        }

        return Object.class;
    }

    /**
     * Dump the content of a result set to the debug log
     */
    public static void dumpRs(String header, ResultSet rs) {
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            stdlog_.debug(header);
            StringBuffer printOut = new StringBuffer();
            // All rows are joined into a single debug line; the result set is left at its end.
            while(rs.next()){
                for(int i=1; i<=numberOfColumns; i++)
                {
                  printOut.append("   ");
                  printOut.append(rs.getString(i));
                  printOut.append("  ");
                }
            };
            stdlog_.debug(printOut.toString());
        } catch (SQLException e)
        {
            stdlog_.warn("", e);
        }
    }

    /**
     * @return An array containing all the tables contained in the input database
     * @param db_name the database to lookup
     */
    public String[] getTables(String db_name)
        throws SQLException
    {
        // Only base tables are listed, views and system tables excluded; column 3 of getTables is
        // TABLE_NAME.
        String[] types = { "TABLE" };
        String[] info_array = null;
        int len = 0;
        Vector<String> info_vector = new Vector<String>();

        ResultSet rs =
            getDatabaseMetadata(db_name).getTables(null, null, null, types);

        while (rs.next())
        {

            String s = rs.getString(3);
            info_vector.addElement(s);
        }
        rs.close();
        // getDatabaseMetadata has already handed back its connection, so this only clears any
        // connection still held.
        releaseCurrentConnection();

        len = info_vector.size();
        info_array = new String[len];
        info_vector.copyInto(info_array);

        return info_array;

    }
    
    public static void main(String args[]) {
    }

    /**
     * Copies the rows of rs, so they can be read after its connection has gone back to the pool.
     */
    private static ResultSet cache(ResultSet rs) throws SQLException {
        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
        crs.populate(rs);
        rs.close();
        return crs;
    }

    private static void setRowCountOn(Connection conn, int rsSize) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute("set ROWCOUNT " + rsSize);
            stmt.close();
        } catch (SQLException e) {
            stdlog_.error("Problem while create a Statement or " +
            "while executing a 'set rowcount' query");
        }
    }

    /**
     * Execute a SQL query against DB, after setting the server ROWCOUNT
     * @param setRowCount maximum number of rows returned
     */
    public ResultSet execSql(String sql, int setRowCount)
    throws SQLException {
      Statement stmt = null;
      ResultSet rs = null;
      SQLException sqlExec = null;
      
      conn_ = ConnectionPool.getPool().acquireConnection(url_, username_,password_);
      
      stmt = conn_.createStatement();
      // The row limit is set on the same statement and connection as the query, and cleared
      // before the connection goes back to the pool.
      stmt.execute("set ROWCOUNT " + setRowCount);
      // execute
      try {
          rs = cache(stmt.executeQuery (sql));
      } catch (SQLException e) {
          e.printStackTrace();
          sqlExec = e;
      }
      setRowCountOn(conn_, 0);
      ConnectionPool.getPool().releaseConnection(conn_);
      conn_ = null;
      if (sqlExec != null) {
          throw new SQLException(sqlExec.getMessage());
      }
      return rs;
    }

}
