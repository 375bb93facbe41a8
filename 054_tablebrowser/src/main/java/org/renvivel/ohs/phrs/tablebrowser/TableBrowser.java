package org.renvivel.ohs.phrs.tablebrowser;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;

/** The class that implements the application.
 *
 */
public class TableBrowser extends OHSApplication {

  private static final String rcsid =
                    "$Id: TableBrowser.java,v 1.2 2002/01/11 12:49:58 jdoe Exp $";

  private static Category stdlog_= Category.getInstance( TableBrowser.class);

  // Static initializers; register the Sybase JDBC driver

  static {
    // The Sybase driver comes first and any drivers given in the jdbc.drivers property are
    // appended after a colon; DriverManager reads this property when it loads.
    Properties sysProps = System.getProperties();
    StringBuffer jdbcDrivers = new StringBuffer("com.sybase.jdbc.SybDriver");
    String providedJdbcDrivers = sysProps.getProperty("jdbc.drivers");
    if ( providedJdbcDrivers != null)
      jdbcDrivers.append(":" + providedJdbcDrivers);
      sysProps.put("jdbc.drivers", jdbcDrivers.toString());
  }

  // Instance variables

  private Connection connection_;
  private MainWindow window_;

  /** SQL URL of the archive server */
  private String sqlURL_ = "jdbc:sybase:Tds:dbserver.example:55500";

  /** SQL user to connect to the archive server */
  private String sqlUser_;

  /** SQL password to connect to the archive server */
  private String sqlPassword_;

  /** Database of interest */
  private String database_;

  /** Schema table of interest */
  private String table_;

  /** The result set of our query
   */
  private ResultSet rows_;

  /** The SQL statement associated with the current query.
   */
  private Statement sqlstmt_;

  /** Number of rows in the query
   */
  private int rowCount_;

  /** Number of rows retrieved so far. A value of -1 means the query is
   *  over, or was never started.
   */
  private int rowIndex_ = -1;

  /** Descriptions of schema for this table */
  ColumnDescriptor[] columns_;



  /** Constructor. Connects to a SQL server if needed to list the
   * databases, and builds a GUI.
   */
  public TableBrowser (String   user,
                       String   password,
                       String   database,
                       String   table) {

    // If getAllDatabases fails the process exits, so DBnames is never null when the window is
    // built.
    String DBnames[] = null;

    this.sqlUser_ = user;
    this.sqlPassword_ = password;

    OHSApplication.getApplication().init("TableBrowser", "TableBrowser", TableBrowserVersion.getVersion());

    // If the user specified a database, use it

    if (database != null) {
      DBnames = new String[1];
      DBnames[0] = database;
      database_ = database;
    }

    // Else retrieve a list of available databases

    else {
      try {
        DBnames = getAllDatabases();
      }
      catch (SQLException sqle) {
        stdlog_.fatal(sqle);
        System.exit(1);
      }
    }

    buildMainWindow(DBnames, table);
  }




  /** Gets a connection from the SQL server.
   */
  private Connection getConnection () throws SQLException {

    // Only one connection and statement are kept; getting a new one first closes the old ones.
    endSQL();
    String url=sqlURL_;
    // The database name is added as a URL path, e.g. ".../Tds:host:port/mydb".
    if (database_!=null) url+='/'+database_;

    stdlog_.debug("SQL URL: "+url);
    connection_ = DriverManager.getConnection (
                                               url,
                                               sqlUser_,
                                               sqlPassword_);

    stdlog_.debug("getConnection(): got: " + connection_);

    // Let's hope this statement will throw a nice exception if there's
    // a problem

    connection_.createStatement().executeQuery("select 0");

    SQLWarning warn = connection_.getWarnings();
    if (warn != null) {
      // Any warning on the new connection is thrown as an error, with the connection left open.
      throw warn;
    }
    return connection_;
  }




  /** Closes the connection to the SQL server, if any
   */
  private void releaseConnection() throws SQLException {

    if (connection_ == null)
      return;

    connection_.close();

    stdlog_.debug("releaseConnection(): closed: " + connection_);
    connection_ = null;
  }




  /** Retrieves the available databases from the server
   */
  private String[] getAllDatabases() throws SQLException {

    // master..sysdatabases is Sybase's system table of databases.
    ResultSet r=startSQL("select name from master..sysdatabases order by name");
    Vector v = new Vector(100);

    while (r.next()) {
      v.addElement(r.getString(1));
    }
    endSQL();

    String[] s = new String[v.size()];
    v.copyInto(s);

    return s;
  }




 /** Return the names of the available tables and views.
 */
  public String[] getAllTables() throws SQLException {

    ResultSet resultSet=null;
    String[] s=null;
    String catalog, schema, table, tableType;
    String[] types = {"TABLE", "VIEW"};
    Vector v = new Vector(100);

    // A connection is opened just for the metadata lookup and closed before returning; the result
    // set must be fully read before that.
    getConnection();
    DatabaseMetaData metadata=connection_.getMetaData();
    resultSet = metadata.getTables( null, // String catalog
                                    null, // String schemaPattern
                                    null, // String tableNamePattern
                                    types);

    while (resultSet.next()) {
      catalog = resultSet.getString(1);
      schema = resultSet.getString(2);
      table = resultSet.getString(3);
      tableType = resultSet.getString(4);
      // Only the table name is kept; catalog, schema and type are only logged.
      v.addElement(table);
      stdlog_.debug(tableType+" "+catalog+"."+schema+"."+table);
    }
    releaseConnection();

    s = new String[v.size()];
    v.copyInto(s);

    return s;
  }




  /** Get the list of all columns in the table.
   * The metadata information is retrieved for each col, stored in
   * ColumnDescriptor objects, and appended to the output list.
   */
  public ColumnDescriptor[] getAllColumns(String tableName) throws SQLException {

    Vector v = new Vector(255);
    Object[] row = null;
    ResultSet resultSet=null;

    // Try to retrieve a metadata object with attribs of each column

    getConnection();
    DatabaseMetaData metadata=connection_.getMetaData();

    // Uses the column numbers of the JDBC getColumns result: 5 DATA_TYPE, 7 COLUMN_SIZE, 9
    // DECIMAL_DIGITS, 11 NULLABLE, 17 ORDINAL_POSITION, 18 IS_NULLABLE.
    resultSet = metadata.getColumns( null,     // String catalog
                                     null,     // String schemaPattern
                                     tableName,
                                     null);
    while (resultSet.next()) {

      ColumnDescriptor col = new ColumnDescriptor (
                               resultSet.getString(1),
                               resultSet.getString(2),
                               resultSet.getString(3),
                               resultSet.getString(4),
                               resultSet.getShort(5),
                               resultSet.getString(6),
                               resultSet.getInt(7),
                               resultSet.getInt(9),
                               resultSet.getInt(11),
                               resultSet.getString(12),
                               resultSet.getString(13),
                               resultSet.getInt(17),
                               resultSet.getString(18));
      v.addElement(col);
      stdlog_.debug(col.toString());
    }

    releaseConnection();

    // The result is also cached in columns_, which buildQuery and getNextRow read.
    columns_ = new ColumnDescriptor[v.size()];
    v.copyInto(columns_);

    return columns_;
  }




  /** Start a new JDBC statement and query on it. The result set for the
  * query is returned
  */
  private ResultSet startSQL(String s) throws SQLException {

    ResultSet r=null;

    // Opening the statement closes whatever statement and connection were open, so two result sets
    // from startSQL cannot be read at the same time.
    getConnection();
    sqlstmt_ = connection_.createStatement();
    stdlog_.debug("startSQL: created "+sqlstmt_);

    r=sqlstmt_.executeQuery(s);

    return r;
  }




  /** Closes the current statement and connection, if any */
  private void endSQL() throws SQLException {

    closeStatement();
    releaseConnection();
  }




  /** Closes the current sql statement */
  private void closeStatement() throws SQLException {

    if (sqlstmt_ == null) return;

    sqlstmt_.close();
    stdlog_.debug("closeStatement: closed "+sqlstmt_);
    sqlstmt_ = null;
  }




  /** Build main window for the app */
  private void buildMainWindow(String[] DBNames,
                               String table) {   // may be null
    this.setDefaultGUIResources();
    this.setLookAndFeel();

    window_ = new MainWindow(OHSApplication.getShortDesc(),
                             this,
                             DBNames,
                             table);
    window_.addWindowListener(new WindowAdapter() {
      public void windowClosing (WindowEvent we) {
        exit();
      }
    });
    window_.pack();
    window_.setVisible(true);
  }




  /** Return the column descriptions */
  public ColumnDescriptor[] getColumns() {
    return columns_;
  }




  /** Set the column descriptions */
  public void setColumns(ColumnDescriptor[] c) {
    columns_ = c;
  }




  /** Returns the current database */
  public String getDatabase() {
    return database_;
  }




  /** Sets the current database */
  public void setDatabase(String db) {
    database_ = db;
  }




  /** Returns the current table */
  public String getTable() {
    return table_;
  }




  /** Sets the current table */
  public void setTable(String table) {
    table_ = table;
  }




  /** Returns the current row count */
  public int getRowCount() {
    return rowCount_;
  }




  /** Returns the current row index */
  public int getRowIndex() {
    return rowIndex_;
  }




  /** Builds a SQL statement out of the table definition */
  public String buildQuery(boolean rowsOnly) {

    // Needs at least one column in columns_; the table name is taken from the first column's
    // descriptor.
    String tableName = columns_[0].getFullTableName();
    StringBuffer s = new StringBuffer();

    s.append("SELECT");

    // With rowsOnly the query is "SELECT count(*) FROM t"; otherwise it lists every column by
    // name, one per line.
    if (rowsOnly == false) {
      s.append('\n');
      for (int i=0; i<columns_.length; i++) {
        if (i > 0)
          s.append(",\n");
        s.append("   ");
        s.append(columns_[i].getName());
      }
      s.append('\n');
    }
    else {
      s.append(" count(*)\n");
    }

    s.append("\nFROM ");
    s.append(tableName);
    return s.toString();
  }




  /** Start up a new query and returns the number of returned rows
  */
  public int startQuery() throws SQLException {

    // In case we had an ongoing query, terminate it

    terminateQuery();
    ResultSet r=null;

    // Count the rows and close that statement before asking for the
    // row data.

    r=startSQL(buildQuery(true));
    // A count query always returns one row, so next() is not checked.
    r.next();
    rowCount_ = r.getInt(1);
    rowIndex_=0;
    // The count statement must be closed before the data query starts, since only one statement is
    // kept.
    endSQL();

    // rows_ stays open on the live connection until terminateQuery or the next startSQL closes it.
    rows_=startSQL(buildQuery(false));
    return rowCount_;
  }




  /** Terminates the current query, if any */
  public void terminateQuery() throws SQLException {

    rows_   = null;
    rowCount_ = 0;
    // -1 marks that no query is running, as described for rowIndex_.
    rowIndex_ = -1;

    endSQL();
  }




  /** Returns the next rows in the query result set, or
  * null for the last one */
  public String[] getNextRow() throws SQLException {

    String[] s;
    int      i;

    // If no query is currently defined, nothing to do

    if (rows_ == null) {
      return null;
    }

    // If no row is left to return, end the query so that we may restart
    // when needed, and return null

    if (rows_.next() == false) {
      // Reaching the end closes the query, so later calls return null until startQuery runs again.
      terminateQuery();
      return null;
    }

    // One row left, let's build the output

    s = new String[columns_.length];
    for (i=0; i<s.length; i++) {
      // JDBC columns are numbered from 1; the row has as many entries as columns_.
      s[i] = rows_.getString(i+1);
    }

    rowIndex_++;
    return s;
  }




  /** Method to halt the program, closing any connection to the server
  * first
  */
  public void exit() {

    try {
      endSQL();
    }
    catch (Exception e) {
      // we don't care any longer
    }
    stdlog_.debug("Exiting");
    System.exit(0);
  }




  /** Run method for TableBrowser. The syntax is <PRE>
  * Usage: TableBrowser user password [database [table]]</PRE> */
  public static void main( String[] args ) {

    String usage = "Usage: TableBrowser user password [database [table]]";

    /* Parse command line args */

    if (args.length < 2) {
      stdlog_.fatal(usage);
      System.exit(1);
    }

    String database = null;
    if (args.length >= 3) {
      database = args[2];
    }

    String table = null;
    if (args.length >= 4) {
      table = args[3];
    }

    new TableBrowser(args[0], args[1], database, table);
  }
}
