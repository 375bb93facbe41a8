package org.renvivel.ohs.core.dbb.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.ConnectionPool;

public class DbbSession {

    public final static int TIMEOUT = 200; // max query timeout in seconds

    public final static int MAXROWS = 1000;

    private static Logger stdlog_ = Logger.getLogger(DbbSession.class);

    /**
     * url, database, username and passwd are static, so a new session or a setAccount call changes
     * them for every DbbSession in the JVM.
     */
    private static String url = null;

    private Hashtable<String, DatabaseMetaData> dbmdHashtable_;

    private static String database;

    private String owner_ = null; // Not used !!!

    private static String username = null;

    public static void setUsername(String value) {
        // Null or empty values are ignored, so the previous account is kept.
        if (value != null && value.length() > 0)
            username = value;
    }

    public static void setPasswd(String value) {
        if (value != null && value.length() > 0)
            passwd = value;
    }

    private static String passwd = null;

    private Connection conn_ = null;

    private int timeout;

    /** 
     * atts: 
     * 	urlWithoutDbName (jdbc, the connection jdbc string field including the server name but without the database part)
	 *  default_db (String, name of the destination database) 
	 *  user (String)
	 *  password (String)
	 *  maxRowNumber (int, not used)
	 *  timeout (in seconds)
	 */
    
    public DbbSession(String urlWithoutDbName, String default_db, String user,
	    String password, int maxRowNumber, int timeoutQuery) {
		dbmdHashtable_ = new Hashtable<String, DatabaseMetaData>();
		setUrl(urlWithoutDbName,default_db);
		setUsername(user);
		setPasswd(password);
		database = default_db;
		timeout = timeoutQuery;
    }
    
    private void setUrl(String urlWithoutDbName, String defaultDb) {
		if (urlWithoutDbName != null) {
		    if (urlWithoutDbName.length() > 3) {
		    	DbbSession.url = urlWithoutDbName+"/"+defaultDb;
		    }
		}
    }
    
	public static void setUrl(String url) {
		DbbSession.url = url;
	}

    public DbbSession(String urlWithoutDbName, String default_db, String user,
    	    String password) {
		dbmdHashtable_ = new Hashtable<String, DatabaseMetaData>();
		setUrl(urlWithoutDbName,default_db);
		setUsername(user);
		setPasswd(password);
		database = default_db;
		timeout = TIMEOUT;
    }
    
    
    /**
     * returns the default DB name of the currently used connection
     */
    public String getDefaultDatabase() {
	return database;
    }

    /**
     * get the default owner of the database
     * 
     * @return String
     */
    public String getDefaultOwner() {
	return owner_;
    }

    /**
     * Releases the connection currently held by this session, if any.
     */
    public void releaseCurrentConnection() {
		if (conn_ != null) {
		    ConnectionPool.getPool().releaseConnection(conn_);
		}
		conn_ = null;
    }

    /**
     * Set the database account.
     */
    public void setAccount(String user, String password) {
		setUsername(user);
		setPasswd(password);
		releaseCurrentConnection(); // force reconnection
    }


    /**
     * Returns the DatabaseMetaData for the given database, cached per database name.
     */
    public DatabaseMetaData getDatabaseMetadata(String db_name)
	    throws SQLException {
		if (db_name == null || db_name.equals("")){
		    db_name = database;
		}
		// Cached per name; the connection is given back right after getMetaData, so the cached
		// object outlives its connection.
		DatabaseMetaData dbmd = (DatabaseMetaData) dbmdHashtable_
		    .get(db_name);
		if (dbmd == null) {
		    conn_ = ConnectionPool.getPool().acquireConnection(url, username,
			    passwd);
		    dbmd = conn_.getMetaData();
	
		    dbmdHashtable_.put(db_name, dbmd);
		    ConnectionPool.getPool().releaseConnection(conn_);
		    conn_ = null;
		}
		return dbmd;
    }

    /**
     * Returns the DatabaseMetaData of the default database.
     */
    public DatabaseMetaData getDatabaseMetadata() throws SQLException {
	return getDatabaseMetadata(database);
    }

    /**
     * Uses the database metadata to extract the data type for a column
     * in a table
     */
    public Class<?> getColumnDataType(DbbSqlTable table, String column)
	    throws SQLException {
		int type = -1;
		ResultSet rs = null;
		table.completeTable(this);
	
		// Lookup uses table.getDatabase(); completeTable runs first so database and owner are
		// filled in.
		DatabaseMetaData dbmd = getDatabaseMetadata(table.getDatabase());
	
		rs = dbmd.getColumns(table.getDatabase(), table.getOwner(), table
			.getTable(), column);
		// Column 5 of DatabaseMetaData.getColumns is DATA_TYPE. If several rows match, the last
		// one wins; if none match, type stays -1 and the result is Object.class.
		while (rs.next())
		    type = rs.getInt(5);
	
		Class<?> c = getDataTypeClass(type);
		return c;
    }

    /**
     * execute an SQL query on the specified database. The DB connection
     * is always released at the end.
     * @param connect_again not used
     */
    public ResultSet execSql(String db_name, String sql, boolean connect_again)
	    throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		SQLException sqlExec =  null;
		// db_name is ignored; the query always goes to the static url.
		conn_  = ConnectionPool.getPool().acquireConnection(url, username, passwd);
		stmt = conn_.createStatement();
		stmt.setQueryTimeout(timeout);
		try{
		    if(stdlog_.isDebugEnabled()){
		        stdlog_.debug(sql);
		    }
			rs = cache(stmt.executeQuery(sql));
		}catch(Exception e){
			// Any failure, not only an SQLException, is wrapped together with the SQL text and
			// rethrown after the connection has been released.
			sqlExec = new SQLException("WARN:"+e.getMessage()+"\nSQL query :\n"+" (isolation level removed for next request)\n"+sql,e);
		}finally{
			// The connection goes back to the pool before the ResultSet is returned; its rows
			// have already been copied into it.
			ConnectionPool.getPool().releaseConnection(conn_);
			conn_ = null;
		}
		if(sqlExec!=null)
			throw sqlExec;
	
		return rs;
    }

    /**
     * execute an SQL query on the specified database. Here NULL can be used. The DB
     * connection is always reacquired.
     */
    public ResultSet execSql(String db_name, String sql) throws SQLException {
		return execSql(db_name, sql, false);
    }

    /**
     * execute an SQL query on the default database. The DB connection
     * is always released at the end.
     */
    public ResultSet execSql(String sql, boolean connect_again)
	    throws SQLException {
		return execSql(database, sql, connect_again);
    }

    /**
     * execute an SQL query on the default database. The DB connection
     * is always released at the end.
     */
    public ResultSet execSql(String sql) throws SQLException {
		return execSql(database, sql, false);
    }
    
    public void execUpdateSql(String sql) throws SQLException {
		Statement stmt = null;
		conn_ = ConnectionPool.getPool().acquireConnection(url, username, passwd);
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
     * Executes a statement that does not return a result set.
     * @see execUpdateSql()
     */
    public void execSqlNoResulset(String sql) throws SQLException {
		Statement stmt = null;
		conn_ = ConnectionPool.getPool().acquireConnection(url, username, passwd);
		try {
			stmt = conn_.createStatement();
			stdlog_.debug(this.toString() + " [execPaginatedQuery] = sql" + sql);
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
     * Sets the row count limit in the DBMS through a 'set ROWCOUNT' statement.
     */
    public void execSetRowCount(int rsSize) throws SQLException {
        conn_ = ConnectionPool.getPool().acquireConnection(url, username, passwd);
        try {
            Statement stmt = conn_.createStatement();
            // Sets a limit on rows returned, but only on the connection used here; a failure is
            // logged and not thrown.
            stmt.execute("set ROWCOUNT "+rsSize);
        } catch (SQLException e) {
            stdlog_.error("Problem while create a Statement or while executing a 'set rowcount' query");
            e.printStackTrace();
        } finally{
        	ConnectionPool.getPool().releaseConnection(conn_);
        	conn_ = null;
        }
        stdlog_.debug(this.toString() + " [execSetRowCount] = "+rsSize);
    }
    
    /**
     * Executes a query after setting the row count to rsSize; returns null if the query fails.
     */
    public ResultSet execPaginatedQuery(String sql, int rsSize) throws SQLException {
		ResultSet result = null;
		
		// The row count is set on the same pooled connection as the query, and is cleared again
		// before that connection is released.
		conn_	= ConnectionPool.getPool().acquireConnection(url, username, passwd);
		setRowCountOn(conn_, rsSize);

		stdlog_.debug(this.toString() + " [execPaginatedQuery] = sql" + sql);
		System.out.println(this.toString() + " [execPaginatedQuery] = sql" + sql);
		
		try 
		{	PreparedStatement preparedSql = conn_.prepareStatement(sql);
			result = cache(preparedSql.executeQuery());
		} catch (SQLException e) {
			stdlog_.error("Problem while create a Statement or while executing a query");
			e.printStackTrace();
			// On failure null is returned rather than an exception thrown; callers must check for
			// null.
			return result;
		} finally{
			setRowCountOn(conn_, 0);
			ConnectionPool.getPool().releaseConnection(conn_);
			conn_ = null;
		}
		return result;
    }

    /**
     * DECIMAL and NUMERIC map to BigDecimal. Unlisted
     * types, and -1, map to Object.
     */
    public static Class<?> getDataTypeClass(int type) {
		switch (type) {
		case java.sql.Types.CHAR:
		    return String.class;
		case java.sql.Types.VARCHAR:
		    return String.class;
		case java.sql.Types.LONGVARCHAR:
		    return String.class;
		case java.sql.Types.DECIMAL:
		    return BigDecimal.class;
		case java.sql.Types.NUMERIC:
		    return BigDecimal.class;
		case java.sql.Types.BIT:
		    return Boolean.class;
		case java.sql.Types.TINYINT:
		    return Integer.class;
		case java.sql.Types.SMALLINT:
		    return Integer.class;
		case java.sql.Types.INTEGER:
		    return Integer.class;
		case java.sql.Types.BIGINT:
		    return Long.class;
		case java.sql.Types.REAL:
		    return Float.class;
		case java.sql.Types.DOUBLE:
		    return Double.class;
	
		default:
		    return Object.class;
		}
    }

    public static void dumpRs(String header, ResultSet rs) {
		try {
		    ResultSetMetaData rsmd = rs.getMetaData();
		    int numberOfColumns = rsmd.getColumnCount();
	
		    stdlog_.debug(header);
		    
		    StringBuffer printOut = new StringBuffer();
	
		    // Reading this consumes the ResultSet; the caller cannot read it again afterwards.
		    while (rs.next()) {
			for (int i=1; i<=numberOfColumns; i++) {
	
	
			    printOut.append("   ");
			    printOut.append(rs.getString(i));
			    printOut.append("  ");
			}
		    }
		    stdlog_.debug(printOut.toString());
		} catch (SQLException e) {
		    stdlog_.warn("",e);
		}
    }

    /**
     * Retrieves the currently accessible tables for connection
     */
    public String[] getTables(String db_name) throws SQLException {
    	String[] types = { "TABLE" };
    	String[] info_array = null;
    	int len = 0;
    	Vector<String> info_vector = new Vector<String>();
    
    	ResultSet rs = this.getDatabaseMetadata(db_name).getTables(null, null, // schemas,etc
    		null, types);
    
    	while (rs.next()) {
    	    String s = rs.getString(3);
    	    info_vector.addElement(s);
    	}
    
    	rs.close();
    	// Releases any connection still held in conn_; the metadata lookup above has already given
    	// its own connection back.
    	releaseCurrentConnection();
    
    	len = info_vector.size();
    	info_array = new String[len];
    	info_vector.copyInto(info_array);
    	
    	return info_array;
    }
	
	public static void main(String[] args){
	}

	private static ResultSet cache(ResultSet rs) throws SQLException {
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		crs.populate(rs);
		rs.close();
		return crs;
	}

	private static void setRowCountOn(Connection conn, int rsSize) {
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("set ROWCOUNT "+rsSize);
		} catch (SQLException e) {
			stdlog_.error("Problem while create a Statement or while executing a 'set rowcount' query");
		}
	}

	/**
     * Execute a sql query after setting the current row count
     * on the DBMS server.
     */
    public ResultSet execSql(String sql, int setRowCount) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		SQLException sqlExec =  null;
		
		conn_  = ConnectionPool.getPool().acquireConnection(url, username, passwd);
		stmt = conn_.createStatement();
		// Unlike the rest of this method, a failure here is thrown directly, and the connection is
		// not given back to the pool.
		stmt.execute("set ROWCOUNT "+setRowCount);	
		try {
		    rs = cache(stmt.executeQuery(sql));
		}catch(SQLException e){
			e.printStackTrace();
			sqlExec = e;
		}
		setRowCountOn(conn_, 0);
		ConnectionPool.getPool().releaseConnection(conn_);
		conn_ = null;
		
		if(sqlExec!=null)
			throw new SQLException(sqlExec.getMessage());
	
		return rs;
    }
}
