/*
 * Builds SQL SELECT statements from chunks of columns, row conditions, sort keys and groups, and
 * runs them through a session. sqlBuildQuery first clears the shared table and where-clause lists
 * and puts the default chunks in front of the requested ones. It then collects every chunk's
 * table, builds the SELECT and ORDER BY text, and adds the row conditions and the join conditions
 * the join builder finds between the collected tables. Finally it joins the SELECT, FROM, WHERE,
 * ORDER BY and group parts. Because tables_ and whereClauses_ are instance fields rebuilt on each
 * call, two queries built on one engine at the same time would mix their tables and clauses.
 * startQuery runs the full statement and execSqlCount runs the count-only one, while join keys
 * registered through addJoinCondition feed the join builder.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public class DbbSqlEngineImpl implements DbbSqlEngine {

  /** Standard category-based log4j logger */
  private static Category stdlog_ = Category.getInstance(DbbSqlEngineImpl.class);

  /**
   * Tables and where clauses collected while building a query
   */
  protected Vector tables_ = new Vector();
  /**
   * Each clause is kept once, in the order added; sqlBuildWHERE puts the first after WHERE and
   * each later one after AND.
   */
  protected Vector whereClauses_ = new Vector();

  /** Default chunks (columns, rows,...) */
  protected DbbSqlChunk[] defColumns_;
  /**
   * defRows_, defSort_ and defGroup_ start as null, like defColumns_. concatenate treats null as
   * empty, and defaults always come before a query's own chunks.
   */
  protected DbbSqlChunk[] defRows_;
  protected DbbSqlChunk[] defSort_;
  protected DbbSqlChunk[] defGroup_;

  /**
   * joiner_ keeps the join keys registered through addJoinCondition and finds the join between two
   * tables. session_ completes tables, runs the SQL and releases its connection.
   */
  private DbbSqlJoinBuilder joiner_;
  private DbbSession session_;

  /**
   * Constructor
   */
  public DbbSqlEngineImpl(DbbSession session) throws SQLException {
    session_ = session;
    // The join builder shares the engine's session.
    joiner_ = new DbbSqlJoinBuilder(session);
  }

  /**
   * Constructor
   */
  public DbbSqlEngineImpl(DbbSession session, boolean useCache) throws SQLException {
    session_ = session;
    // useCache is passed straight to the join builder; the engine itself keeps no cache.
    joiner_ = new DbbSqlJoinBuilder(session, useCache);
  }

  /**
   * Produces one select-list entry on its own indented line, with a comma before every entry
   * except the first and an optional "label = " prefix. For example, a second chunk labelled L
   * with spec t.c gives ",\n     L = t.c".
   */
  private String sqlBuildSelectLine(DbbSqlChunk chunk, boolean first) {
    String str = "";

    if (first == false)
      str += ",";

    str += "\n    ";

    String label = chunk.getLabel();

    if (label != null)
      str += " " + label + " = ";

    str += chunk.getColumnSpec();

    return str;
  }

  /**
   * Collects the table of every chunk in the order columns, rows, sort, group, each table only
   * once. That order becomes the FROM order until join tables are appended.
   */
  private void tablesCompute(DbbSqlChunk[] columns, DbbSqlChunk[] rows, DbbSqlChunk[] sort,
      DbbSqlChunk[] group) {
    DbbSqlTable table;

    for (int i = 0; i < columns.length; i++) {
      table = columns[i].getTable();
      tablesAdd(table);
    }

    for (int i = 0; i < rows.length; i++) {
      table = rows[i].getTable();
      tablesAdd(table);
    }

    for (int i = 0; i < sort.length; i++) {
      table = sort[i].getTable();
      tablesAdd(table);
    }

    for (int i = 0; i < group.length; i++) {
      table = group[i].getTable();
      tablesAdd(table);
    }
  }

  protected boolean whereClausesFound(String clause) {
    return whereClauses_.contains(clause);
  }

  protected void whereClausesClear() {
    whereClauses_.removeAllElements();
  }

  /**
   * Null or empty clauses are dropped and repeats are ignored, so two chunks with the same
   * condition add it only once.
   */
  protected void whereClausesAdd(String clause) {
    if (clause == null || (clause.length() <= 0))
      return;

    if (whereClauses_.contains(clause) == false)
      whereClauses_.addElement(clause);
  }

  protected boolean tablesFound(DbbSqlTable table) {
    return tables_.contains(table);
  }

  protected void tablesClear() {
    tables_.removeAllElements();
  }

  /**
   * Add ths specified table to the directory but eliminate duplicates
   */
  protected void tablesAdd(DbbSqlTable table) {
    // A null table is ignored. A new table is completed against the session before it is stored,
    // so each distinct table is completed once per query; duplicates are detected with equals
    // through Vector.contains.
    if (!(table == null) && tables_.contains(table) == false) {
      table.completeTable(session_);
      tables_.addElement(table);
    }
  }

  /**
   * The statement always selects DISTINCT. A count-only query ignores the columns and gives
   * "SELECT DISTINCT  count(*)"; an empty column list gives "SELECT DISTINCT *".
   */
  protected String sqlBuildSELECT(DbbSqlChunk[] columns, boolean cntOnly) {
    String str = "SELECT DISTINCT ";

    if (cntOnly) {
      str += " count(*)\n";
      return str;
    }

    if (columns.length == 0) {
      str += "*\n";
      return str;
    }

    for (int i = 0; i < columns.length; i++)
      str += sqlBuildSelectLine(columns[i], i == 0);

    str += "\n";

    return str;
  }

  /**
   * Lists the tables in tables_ order, comma-separated, each on an indented line using
   * table.get(). With no tables the result is just "FROM".
   */
  protected String sqlBuildFROM() {
    DbbSqlTable table = null;
    int i = 0;

    String str = "";
    int size = tables_.size();

    for (i = 0; i < size; i++) {
      table = (DbbSqlTable) tables_.elementAt(i);

      if (str.equals("") == false)
        str += ",";

      str += "\n    " + table.get();
    }

    str = "FROM" + str;

    return str;
  }

  /**
   * Dumps all where clauses for debugging purposes
   */
  private void dumpWhereClauses(String title) {
    int size = whereClauses_.size();
    String dumpstring = "\n----------------------------------------\n";

    stdlog_.debug(dumpstring + title + dumpstring);

    for (int i = 0; i < size; i++)
      stdlog_.debug("    " + whereClauses_.elementAt(i));

    stdlog_.debug("\n");
  }

  /**
   * Returns an empty string when there are no clauses, so the query then has no WHERE. For
   * example, clauses a and b give "WHERE a\nAND b\n".
   */
  protected String sqlBuildWHERE() {
    String str = "";

    String clause;
    int size;

    if (stdlog_.isDebugEnabled()) {
      dumpWhereClauses("dumpWhereClauses: sqlBuildWHERE");
    }

    size = whereClauses_.size();

    for (int i = 0; i < size; i++) {
      clause = (String) whereClauses_.elementAt(i);
      stdlog_.debug("Clause n:" + i + ": <" + clause + ">");

      if (i == 0)
        str = "WHERE " + clause + "\n";
      else
        str += "AND " + clause + "\n";
    }

    return str;
  }

  /**
   * Writes each sort chunk's column spec, followed by DESC only when its operator's text is
   * exactly "descending"; no operator or any other text adds nothing. With no sort chunks the
   * result is empty and no ORDER BY is written.
   */
  protected String sqlBuildSORT(DbbSqlChunk[] sort) {
    String str = "";

    for (int i = 0; i < sort.length; i++) {
      if (str.equals("") == false)
        str += ",";

      str += "\n    " + sort[i].getColumnSpec();

      DbbSqlOperator op = sort[i].getOperator();

      if (op != null && op.get().equals("descending")) {
        str += " DESC";
      }
    }

    if (str.equals("") == false)
      str = "ORDER BY" + str;

    return str;
  }

  protected String sqlBuildGROUP(DbbSqlChunk[] group) {
    String str = "";

    return str;
  }

  /**
   * Each row chunk's select clause becomes a where clause; null or empty ones are dropped by
   * whereClausesAdd.
   */
  protected void computeRowSelectionClauses(DbbSqlChunk[] rows) {
    String clause = null;

    for (int i = 0; i < rows.length; i++) {
      clause = rows[i].getSelectClause();
      stdlog_.debug("computeRowSelectionClauses - SQL: " + clause);
      whereClausesAdd(clause);
    }
  }

  /**
   * Find needed tables (joins) and append the resulting clauses to the where clauses list
   */
  protected void computeTableJoinClauses() throws SQLException {
    Object obj = null;
    DbbSqlJoinInfo computed_join = null;
    DbbSqlJoinInfo current_join = null;

    // size is read once before the loops, so tables appended from the join at the end are not
    // paired again.
    int size = tables_.size();

    // Walks every pair of tables with j starting at i, skipping equal tables, and asks the join
    // builder for the join of each pair. For example, tables A, B and C give the pairs A-B, A-C
    // and B-C.
    for (int i = 0; i < size; i++) {
      DbbSqlTable one_table = (DbbSqlTable) tables_.elementAt(i);

      for (int j = i; j < size; j++) {
        DbbSqlTable another_table = (DbbSqlTable) tables_.elementAt(j);

        if ((one_table.equals(another_table)) == true)
          continue;

        // Once a join exists, a second table that computed_join reports as contained is not asked
        // about again.
        if (computed_join != null && computed_join.isContainedTable(another_table))
          continue;

        stdlog_.debug("Computing join between <" + one_table + "> and <" + another_table + ">");

        current_join = joiner_.getJoin(one_table, another_table);

        // Every later join is merged into the first one found, so a single join object gathers all
        // the tables and clauses.
        if (computed_join != null) {
          computed_join.mergeTables(current_join);
          computed_join.mergeClauses(current_join);
        } else {
          computed_join = current_join;
        }
      }
    }

    // With fewer than two distinct tables no join is requested, and nothing is added here.
    if (computed_join != null) {
      DbbSqlTable[] the_tables = computed_join.getTables();
      for (int i = 0; i < the_tables.length; i++)
        tablesAdd(the_tables[i]);

      String[] the_clauses = computed_join.getClauses();
      for (int i = 0; i < the_clauses.length; i++)
        whereClausesAdd(the_clauses[i]);
    }

    return;
  }

  /**
   * Add/Specify default columns
   */
  public void addDefaultColumnsChunk(DbbSqlChunk chunk) {
    // Each call appends one more default column; a null chunk leaves the existing columns
    // unchanged.
    defColumns_ = append(defColumns_, chunk);
  }

  /**
   * Returns null before any call to addDefaultColumnsChunk.
   */
  public DbbSqlChunk[] getDefaultColumnsChunk() {
    return defColumns_;
  }

  /**
   * Tells the join builder about a key that exists in the database and links two tables.
   */
  public void addJoinCondition(
    DbbSqlTable keyTable1,
    String keyName1,
    DbbSqlTable keyTable2,
    String keyName2) {
    // Parameters check
    if ((keyName1 == null) || (keyName1.trim().equals("")))
      return;

    if ((keyName2 == null) || (keyName2.trim().equals("")))
      return;

    if ((keyTable1 == null) || (keyTable2 == null))
      return;

    // Reached only with two non-blank key names and two tables; both tables are completed before
    // the key refers to them.
    keyTable1.completeTable(session_);
    keyTable2.completeTable(session_);

    DbbSqlKey dbb_sql_key = new DbbSqlKey(null, keyTable1, keyName1, keyTable2, keyName2);

    // Add key
    joiner_.addDbbSqlKey(dbb_sql_key);

    return;
  }

  /**
   * Tells the join builder about a key that exists in the database and links two tables. Add the
   * specified two tables as a referenced pair where the first table is "preferred".
   */
  public void addJoinCondition(
    DbbSqlTable keyTable1,
    String keyName1,
    DbbSqlTable keyTable2,
    String keyName2,
    DbbSqlTable preferredKeyTable1,
    DbbSqlTable preferredKeyTable2) {
    // Parameters check
    if ((keyName1 == null) || (keyName1.trim().equals("")))
      return;

    if ((keyName2 == null) || (keyName2.trim().equals("")))
      return;

    if ((keyTable1 == null) || (keyTable2 == null))
      return;

    keyTable1.completeTable(session_);
    keyTable2.completeTable(session_);

    DbbSqlKey dbb_sql_key = new DbbSqlKey(null, keyTable1, keyName1, keyTable2, keyName2);

    // The preferred pair is completed and flagged on the key before the key is registered.
    preferredKeyTable1.completeTable(session_);
    preferredKeyTable2.completeTable(session_);
    dbb_sql_key.setPreferredKeyFlag(preferredKeyTable1, preferredKeyTable2);

    // Add key
    joiner_.addDbbSqlKey(dbb_sql_key);

    return;
  }

  /**
   * Query(ies) methods
   */

  /**
   * Generates teh query string based on the provided chunks
   */
  public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean cntOnly) throws SQLException {
    // Both lists are cleared first because they still hold the previous query's tables and
    // clauses.
    tablesClear();
    whereClausesClear();

    String sql = "";

    String sql_select_part = "";
    String sql_sort_part = "";
    String sql_group_part = "";
    String sql_where_part = "";
    String sql_from_part = "";

    // Defaults come first: one default column and two requested columns give three select entries,
    // with the default leading.
    DbbSqlChunk[] columns = concatenate(defColumns_, chunks.columns);
    DbbSqlChunk[] rows = concatenate(defRows_, chunks.rows);
    DbbSqlChunk[] sort = concatenate(defSort_, chunks.sort);
    DbbSqlChunk[] group = concatenate(defGroup_, chunks.group);

    if (stdlog_.isDebugEnabled())
      dumpchunks("buildSQL", columns, rows, sort, group);

    /*
     * We have now all the columns (display columns, sort columns and rows columns).
     * 
     * First we prepare the query: tables, select clauses, sort and grouping.
     */

    /**
     * Compute table list from chunks
     */
    tablesCompute(columns, rows, sort, group);

    if (stdlog_.isDebugEnabled())
      dumptables("Precomputed tables");

    sql_select_part = sqlBuildSELECT(columns, cntOnly);

    // A count query drops the sort and group text, but the tables of its sort and group chunks
    // were already collected, so they still appear in FROM and are joined.
    if (cntOnly == true) {
      sql_sort_part = "";
      sql_group_part = "";
    } else {
      sql_sort_part = sqlBuildSORT(sort);
      sql_group_part = sqlBuildGROUP(group);
    }

    // Row conditions are added before the join clauses, so they come first in the WHERE. Joins
    // must be computed after tablesCompute, which supplies the tables to join.
    computeRowSelectionClauses(rows);
    computeTableJoinClauses();

    if (stdlog_.isDebugEnabled())
      dumptables("Join tables");

    // WHERE and FROM are built last because computeTableJoinClauses may add both tables and
    // clauses.
    sql_where_part = sqlBuildWHERE();
    sql_from_part = sqlBuildFROM();

    // The parts are separated by newlines even when empty, so a query without a sort or a WHERE
    // still ends in blank lines.
    sql =
      sql_select_part
        + "\n"
        + sql_from_part
        + "\n"
        + sql_where_part
        + "\n"
        + sql_sort_part
        + "\n"
        + sql_group_part;

    stdlog_.debug("SQL Statement:\n" + sql + "\n");

    return sql;
  }

  /**
   * Starts a query and returns a query object
   */
  public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException {
    // Builds the full statement, not the count-only one, and hands it to execSql.
    String sql = sqlBuildQuery(chunks, false);
    return execSql(sql);
  }

  /**
   * Executes a query that has only one column as a result
   */
  public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException {
    ResultSet result_set = null;

    String sql = sqlBuildQuery(chunks, true);

    // count stays 0 when no row comes back; otherwise it holds the first column of the last row
    // read.
    int count = 0;

    result_set = session_.execSql(sql);

    while (result_set.next()) {
      count = result_set.getInt(1); // get first column
    }

    // The result set is closed and the session's current connection is released once the count has
    // been read.
    result_set.close();
    session_.releaseCurrentConnection();
    return count;
  }

  /**
   * Execute the provided SQL statement and returns a query
   */
  public DbbQuery execSql(String sql) throws SQLException {
    ResultSet result_set = null;
    stdlog_.debug("Getting a result set cursor");
    result_set = session_.execSql(sql);
    stdlog_.debug("Processing a result set");
    // The result set is not closed here; it is passed to the returned DbbQueryImpl together with
    // the session.
    return new DbbQueryImpl(result_set, session_);
  }

  /**
   * Returns a new array holding arr1's elements followed by arr2's. Null arguments count as empty,
   * so the result is never null; for example, lengths 1 and 2 give length 3.
   */
  static DbbSqlChunk[] concatenate(DbbSqlChunk arr1[], DbbSqlChunk arr2[]) {
    if (arr1 == null)
      arr1 = new DbbSqlChunk[0];

    if (arr2 == null)
      arr2 = new DbbSqlChunk[0];

    DbbSqlChunk[] final_arr = new DbbSqlChunk[arr1.length + arr2.length];

    for (int i = 0; i < arr1.length; i++)
      final_arr[i] = arr1[i];

    for (int i = 0; i < arr2.length; i++)
      final_arr[i + arr1.length] = arr2[i];

    return final_arr;
  }

  /**
   * Returns a new array one element longer, with chunk last. A null arr1 counts as empty, and a
   * null chunk returns arr1 as it is, or a new empty array when arr1 was null.
   */
  static DbbSqlChunk[] append(DbbSqlChunk arr1[], DbbSqlChunk chunk) {
    if (arr1 == null)
      arr1 = new DbbSqlChunk[0];

    if (chunk == null)
      return arr1;

    DbbSqlChunk[] final_arr = new DbbSqlChunk[arr1.length + 1];

    for (int i = 0; i < arr1.length; i++)
      final_arr[i] = arr1[i];
    final_arr[arr1.length] = chunk;

    return final_arr;
  }

  /**
   * sqlBuildQuery calls this only when debug logging is enabled, since it builds every chunk's
   * string.
   */
  static void dumpchunks(
    String title,
    DbbSqlChunk[] columns,
    DbbSqlChunk[] rows,
    DbbSqlChunk[] sort,
    DbbSqlChunk[] group) {
    String dumpstring = "\n----------------------------------------\n";
    stdlog_.debug(dumpstring + title + dumpstring);

    stdlog_.debug("\nCOLUMNS:");
    for (int i = 0; i < columns.length; i++)
      stdlog_.debug(columns[i].toString());

    stdlog_.debug("\nROWS:");
    for (int i = 0; i < rows.length; i++)
      stdlog_.debug(rows[i].toString());

    stdlog_.debug("\nSORT:");
    for (int i = 0; i < sort.length; i++)
      stdlog_.debug(sort[i].toString());

    stdlog_.debug("\nGROUP:");
    for (int i = 0; i < group.length; i++)
      stdlog_.debug(group[i].toString());

    stdlog_.debug("\n");
  }

  /**
   * Dumps all tables in table list for debugging purposes
   */
  private void dumptables(String title) {
    // Logs table.get() for each table, which is the same text the FROM clause uses.
    int size = tables_.size();
    String dumpstring = "\n----------------------------------------\n";

    stdlog_.debug(dumpstring + title + dumpstring);

    for (int i = 0; i < size; i++) {
      DbbSqlTable one_table = (DbbSqlTable) tables_.elementAt(i);
      stdlog_.debug("    <" + one_table.get() + ">");
    }

    stdlog_.debug("\n");
  }
}
