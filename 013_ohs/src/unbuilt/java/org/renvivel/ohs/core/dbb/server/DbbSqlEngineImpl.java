/*
 * Builds SQL SELECT text from query chunks and runs it through a DbbSession. sqlBuildQuery first
 * clears the table and WHERE vectors and prepends the default chunks. It collects every referenced
 * table, builds the SELECT and ORDER BY parts, turns row chunks into WHERE conditions, and asks
 * DbbSqlJoinBuilder to join the collected tables. Only then does it build WHERE and FROM, because
 * joins can add tables and conditions. tables_ and whereClauses_ are instance state rebuilt on
 * each call, so one instance builds one query at a time.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.MsgManager;

//------------------------------------------------------------
public class DbbSqlEngineImpl implements DbbSqlEngine {

    //------------------------------------------------------------
    protected static Logger stdlog_ = Logger.getLogger(DbbSqlEngineImpl.class);
    /**
     * Computes joins between tables and holds the keys added through the addJoinCondition methods.
     */
    protected DbbSqlJoinBuilder joiner_ = null;
    /**
     * Every table is completed against this session, and every statement runs on it.
     */
    private DbbSession session_ = null;
    
    // DEFAULT DbbSqlChunk
    protected DbbSqlChunk[] defColumns_ = new DbbSqlChunk[0];

    /**
     * Unlike defColumns_, these start null; concatenate treats null as empty.
     */
    protected DbbSqlChunk[] defRows_;

    protected DbbSqlChunk[] defSort_;

    protected DbbSqlChunk[] defGroup_;

    //NOTA BENE: The table array is an "ordered set" that implies the
    // order matters in the "FROM" clause, and must follow the
    // natural order !!!
    protected Vector tables_ = new Vector();

    /**
     * Distinct WHERE conditions, which sqlBuildWHERE joins with AND in insertion order.
     */
    protected Vector whereClauses_ = new Vector();

    //------------------------------------------------------------
    public DbbSqlEngineImpl(DbbSession db_session) throws SQLException {

	session_ = db_session;
	// The joiner shares the engine's session.
	joiner_ = new DbbSqlJoinBuilder(db_session);
    }

    //------------------------------------------------------------
    public DbbSqlEngineImpl(DbbSession db_session, boolean get_db_keys)
	    throws SQLException {

	session_ = db_session;
	// The get_db_keys flag is passed straight to the joiner.
	joiner_ = new DbbSqlJoinBuilder(db_session, get_db_keys);
    }

    //------------------------------------------------------------
    private String sqlBuildSelectLine(DbbSqlChunk chunk, boolean first) {

	// Puts each column on its own indented line, with a comma before every column but the first. A
	// labelled chunk takes the label = expression alias form. Example: an unlabelled first chunk
	// a.x gives "\n    a.x", and a later chunk labelled n gives ",\n     n = a.y".
	String sql = "";
	if (!first) {
	    sql += ",";
	}

	sql += "\n    ";
	String label = chunk.getLabel();

	if (label != null) {
	    sql += " " + label + " = ";
	}

	sql += chunk.getColumnSpec();
	return sql;
    }


    //------------------------------------------------------------
    protected void tablesCompute(DbbSqlChunk[] columns, DbbSqlChunk[] rows,
	    DbbSqlChunk[] sort, DbbSqlChunk[] group) {

	// Tables are added in the order columns, rows, sort, group, which fixes their order in FROM.
	// tablesAdd drops duplicates.
	for (int i = 0; i < columns.length; i++) {
	    tablesAdd(columns[i].getTable());
	}

	for (int i = 0; i < rows.length; i++) {
	    tablesAdd(rows[i].getTable());
	}

	for (int i = 0; i < sort.length; i++) {
	    tablesAdd(sort[i].getTable());
	}

	for (int i = 0; i < group.length; i++) {
	    tablesAdd(group[i].getTable());
	}
    }

    //------------------------------------------------------------
    protected boolean whereClausesFound(String clause) {

	return whereClauses_.contains(clause);
    }

    //------------------------------------------------------------
    protected void whereClausesClear() {

	whereClauses_.removeAllElements();
    }

    //------------------------------------------------------------
    protected void whereClausesAdd(String clause) {

	// Null or empty conditions are ignored, and equal strings are kept once, so a condition
	// reached from two join paths appears once.
	if ((clause != null) && (clause.length() > 0)) {
	    if (!whereClauses_.contains(clause)) {
		whereClauses_.addElement(clause);
	    }
	}
    }

    //------------------------------------------------------------
    protected boolean tablesFound(DbbSqlTable table) {

	return tables_.contains(table);
    }

    //------------------------------------------------------------
    protected void tablesClear() {

	tables_.removeAllElements();
    }

    //------------------------------------------------------------
    protected void tablesAdd(DbbSqlTable table) {

	// Vector.contains uses DbbSqlTable.equals to spot duplicates. A table is completed with the
	// session's database only when first added.
	if (table != null) {

	    // Add to the tables vector if not already there:

	    if (!tables_.contains(table)) {

		// Add the database from the session if necessary:

		table.completeTable(session_);

		// Add the table:

		tables_.addElement(table);
	    }
	}
    }

    //------------------------------------------------------------
    protected String sqlBuildSELECT(DbbSqlChunk[] columns, boolean isCount) {

	// DISTINCT is used in every form. Count mode ignores the columns, and an empty column list
	// selects *.
	String sql = "SELECT DISTINCT ";

	if (isCount) {
	    return sql + " count(*)\n";
	}
	else if (columns.length == 0) {
	    return sql + "*\n";
	}
	else {
	    for (int i = 0; i < columns.length; i++) {
		sql += sqlBuildSelectLine(columns[i], (i == 0)); 
	    }

	    return sql + "\n";
	}
    }

    //------------------------------------------------------------
    protected String sqlBuildFROM() {

	// Lists the tables separated by commas, each on an indented line; with no tables the result is
	// the bare word FROM.
	int len = tables_.size();
	String sql = "";

	for (int i = 0; i < len; i++) {

	    DbbSqlTable table = (DbbSqlTable) tables_.elementAt(i);

	    if (!sql.equals("")) {
		sql += ",";
	    }

	    sql += "\n    " + table.get();
	}
	return "FROM" + sql;
    }

    //------------------------------------------------------------
    protected String sqlBuildWHERE() {

	String sql = "";
	int len = whereClauses_.size();

	for (int i = 0; i < len; i++) {

	    String clause = (String) whereClauses_.elementAt(i);
	    
	    // The first condition opens with WHERE and the rest with AND, one per line. With no
	    // conditions the string is empty and the WHERE part is left out.
	    if (i == 0) {
		sql = "WHERE " + clause + "\n";
	    }
	    else {
		sql += "AND " + clause + "\n";
	    }
	}
	return sql;
    }

    //------------------------------------------------------------
    protected String sqlBuildSORT(DbbSqlChunk[] sort) {

	String sql = "";

	for (int i = 0; i < sort.length; i++) {

	    if (!sql.equals("")) {
		sql += ",";
	    }

	    sql += "\n    " + sort[i].getColumnSpec();
	    DbbSqlOperator op = sort[i].getOperator();

	    // Only an operator whose text is exactly "descending" adds DESC; any other operator, or
	    // none, leaves the column ascending.
	    if ((op != null) && op.get().equals("descending")) {
		sql += " DESC";
	    }
	}

	// ORDER BY is prefixed only when at least one sort column exists.
	if (!sql.equals("")) {
	    sql = "ORDER BY" + sql;
	}
	return sql;
    }

    //------------------------------------------------------------
    protected String sqlBuildGROUP(DbbSqlChunk[] group) {

	String sql = "";
	// TODO add the code

	return sql;
    }

    //------------------------------------------------------------
    protected void computeRowSelectionClauses(DbbSqlChunk[] rows) {

	// Each row chunk's select clause becomes one WHERE condition; whereClausesAdd drops null or
	// empty ones.
	String sql = null;

	for (int i = 0; i < rows.length; i++) {

	    DbbSqlChunk chunk = rows[i];
	    sql = chunk.getSelectClause();
	    whereClausesAdd(sql);
	}
    }

    //------------------------------------------------------------
    protected void computeTableJoinClauses() throws SQLException {

	// Walks every pair (i, k) with k >= i over the collected tables. It skips a table paired with
	// itself and any target already inside the accumulated join, and merges each new join into the
	// first one found. For tables A, B, C: if the A–B join already passes through C, the A–C join
	// is skipped. The merged tables and clauses are added at the end, so FROM can gain
	// intermediate tables.
	DbbSqlJoinInfo join_info = null;
	DbbSqlJoinInfo prev_join = null;

	// The size is taken once, so tables added from the merged join at the end are not joined
	// again.
	int len = tables_.size();

	for (int i = 0; i < len; i++) {

	    DbbSqlTable from_table = (DbbSqlTable) tables_.elementAt(i);

	    for (int k = i; k < len; k++) {

		DbbSqlTable to_table = (DbbSqlTable) tables_.elementAt(k);
		
		stdlog_.debug("from table: " + from_table + " to table: " + to_table);

		// Because k starts at i, each table is first paired with itself, and that pair is skipped
		// here.
		if (from_table.equals(to_table)) {
			stdlog_.debug("SKIP!");	    
		}
		else if ((prev_join != null) && (prev_join.isContainedTable(to_table))) {
		    stdlog_.debug(
			    "prevJoin: " + prev_join
			      + "contains table: " + to_table);
		    
		}
		else {
		    stdlog_.debug(
			    "Computing join between <" + from_table + 
			    "> and <" + to_table + ">");
		    
		    // Things should be ok because these tables are known.
		    // The database should already be set.
		    join_info = joiner_.getJoin(from_table, to_table);

		    // The first computed join becomes the accumulator, and every later one is merged into
		    // it.
		    if (prev_join != null) {
			prev_join.mergeTables(join_info);
			prev_join.mergeClauses(join_info);
		    }
		    else {
			prev_join = join_info;
		    }
		}
	    }
	}

	// Stays null when fewer than two distinct tables were collected, in which case nothing is
	// added.
	if (prev_join != null) {

	    DbbSqlTable[] join_tables = prev_join.getTables();
	    for (int i = 0; i < join_tables.length; i++) {
		tablesAdd(join_tables[i]);
	    }

	    String[] join_clauses = prev_join.getClauses();
	    for (int i = 0; i < join_clauses.length; i++) {
		whereClausesAdd(join_clauses[i]);
	    }
	}
    }

    //------------------------------------------------------------
    public void addDefaultColumnsChunk(DbbSqlChunk chunk) {

	// Produces a new array one element longer; a null chunk leaves the array as it was.
	defColumns_ = append(defColumns_, chunk);
    }

    //------------------------------------------------------------
    public DbbSqlChunk[] getDefaultColumnsChunk() {

	return defColumns_;
    }

    //------------------------------------------------------------
    public void addJoinCondition(DbbSqlTable from_tbl, String from_col,
	    DbbSqlTable to_tbl, String to_col) {

	// A null or blank column, or a null table, makes the call return without registering a key.
	if ((from_col == null) || (from_col.trim().equals(""))) {
	    return;
	}

	if ((to_col == null) || (to_col.trim().equals(""))) {
	    return;
	}

	if ((from_tbl == null) || (to_tbl == null)) {
	    return;
	}

	// Complete the tables with the current database set in this session:

	from_tbl.completeTable(session_);
	to_tbl.completeTable(session_);

	// Create the new key:

	DbbSqlKey new_key = new DbbSqlKey(null, from_tbl, from_col, to_tbl,
		to_col);

	// The key is kept only by the joiner; this engine stores no copy.
	joiner_.addDbbSqlKey(new_key);
    }

    //------------------------------------------------------------
    public void addJoinCondition(DbbSqlTable from_tbl, String from_col,
	    DbbSqlTable to_tbl, String to_col, DbbSqlTable start_tbl,
	    DbbSqlTable end_tbl) {

	if ((from_col == null) || (from_col.trim().equals(""))) {
	    return;
	}

	if ((to_col == null) || (to_col.trim().equals(""))) {
	    return;
	}

	if ((from_tbl == null) || (to_tbl == null)) {
	    return;
	}

	// Complete the tables with the current database set in this session:

	from_tbl.completeTable(session_);
	to_tbl.completeTable(session_);

	// Create the new key:

	DbbSqlKey new_key = new DbbSqlKey(null, from_tbl, from_col, to_tbl,
		to_col);

	// start_tbl and end_tbl are completed without a null check, so callers must pass both.
	start_tbl.completeTable(session_);
	end_tbl.completeTable(session_);
	// Flags the key with the two tables before it is handed to the joiner.
	new_key.setPreferredKeyFlag(start_tbl, end_tbl);

	joiner_.addDbbSqlKey(new_key);
    }

    //------------------------------------------------------------
    public void addCompositeJoinCondition(DbbSqlTable from_tbl,
	    String[] from_cols, DbbSqlTable to_tbl, String[] to_cols,
	    boolean leftOutsideJoin) {

    
	if ((from_cols == null) || (from_cols.length == 0)) {
	    return;
	}

	if ((to_cols == null) || (to_cols.length == 0)) {
	    return;
	}

	if ((from_tbl == null) || (to_tbl == null)) {
	    return;
	}

	// Columns pair up by index, so arrays of different lengths register nothing.
	if (from_cols.length != to_cols.length) {
	    return;
	}

	// Complete the tables with the current
	// database set in this session:

	from_tbl.completeTable(session_);
	to_tbl.completeTable(session_);

	// Create the new key:

	DbbSqlKey new_key = new DbbSqlCompositeKey(null, from_tbl,
		from_cols, to_tbl, to_cols, leftOutsideJoin);

	// The composite key, carrying its leftOutsideJoin flag, goes to the joiner just like
	// single-column keys.
	joiner_.addDbbSqlKey(new_key);
    }

    //------------------------------------------------------------
    public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount)
	    throws SQLException {

    	    	// Both vectors are fields, so clearing them first keeps the previous query's
    	    	// tables and conditions out of this one.
    	    	stdlog_.debug("building query");
		// Initialise the 2 vectors:
		tablesClear();
		whereClausesClear();
	
		// Now build the SQL code:
	
		String sql = "";
		String sqlSELECT = "";
		String sqlFROM = "";
		String sqlWHERE = "";
		String sqlSORT = "";
		String sqlGROUP = "";
	
		// Prepend the default ones:
	
		DbbSqlChunk[] columns = concatenate(defColumns_, chunks.columns);
		// Defaults come first, so default columns lead the SELECT list and default sort keys lead
		// ORDER BY; null defaults count as empty.
		DbbSqlChunk[] rows = concatenate(defRows_, chunks.rows);
		DbbSqlChunk[] sort = concatenate(defSort_, chunks.sort);
		DbbSqlChunk[] group = concatenate(defGroup_, chunks.group);
	
		stdlog_.debug("added default chunks");	
	
		// Compute now the list of tables to join
		// in the "FROM ..." part
	
		tablesCompute(columns, rows, sort, group);
	
		// Built before the joins, so SELECT depends only on the chunks.
		sqlSELECT = sqlBuildSELECT(columns, isCount);
	
		// A count query gets no ORDER BY or group part.
		if (isCount) {
		    sqlSORT = "";
		    sqlGROUP = "";
		}
		else {
		    sqlSORT = sqlBuildSORT(sort);
		    sqlGROUP = sqlBuildGROUP(group);
		}
	
		// Row conditions are added before join conditions, so they follow WHERE first.
		computeRowSelectionClauses(rows);
		// Must run after tablesCompute and before sqlBuildWHERE and sqlBuildFROM, because it adds
		// join tables and conditions.
		computeTableJoinClauses();
	
		// Now Build the code that depends on the logic found:
	
		sqlWHERE = sqlBuildWHERE();
		sqlFROM = sqlBuildFROM();
	
		// The parts are joined with newlines, so an empty WHERE, ORDER BY or group part leaves a
		// blank line.
		sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n" + sqlSORT
			+ "\n" + sqlGROUP;
	
		stdlog_.debug("built sql");
	
		return sql;
    }

    //------------------------------------------------------------
    public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException {

    	
	    	// Builds the non-count form and logs it at debug level before running it.
	    	String sql = sqlBuildQuery(chunks, false);
	
	    	stdlog_.debug(sql);
	
	    	return execSql(sql);
    }

    //------------------------------------------------------------
    public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException {

		// Runs the count form. If several rows come back the last value wins, and no rows give 0.
		// The ResultSet is closed and the session's connection released after reading.
		String sql = sqlBuildQuery(chunks, true);
		int count = 0;
		ResultSet rs = null;
		stdlog_.debug(sql);
	
		rs = session_.execSql(sql);
	
		while (rs.next()) {
		    count = rs.getInt(1);
		}
	
		rs.close();
		session_.releaseCurrentConnection();
	
		return count;
    }

    //------------------------------------------------------------
    public DbbQuery execSql(String sql) throws SQLException {

		// The open ResultSet goes with the session into DbbQueryImpl; unlike execSqlCount, nothing
		// is closed or released here.
		ResultSet rs = session_.execSql(sql);
	
		return new DbbQueryImpl(rs, session_);
    }

    //------------------------------------------------------------
    static DbbSqlChunk[] concatenate(DbbSqlChunk[] first, DbbSqlChunk[] second) {

	// Null arrays count as empty, and the result is always a new array holding first's elements
	// and then second's. Lengths 2 and 3 give 5, with second[0] at index 2.
	if (first == null) {
	    first = new DbbSqlChunk[0];
	}

	if (second == null) {
	    second = new DbbSqlChunk[0];
	}

	int firstLength = first.length;
	int secondLength = second.length;
	DbbSqlChunk[] ret = new DbbSqlChunk[firstLength + secondLength];

	for (int i = 0; i < first.length; i++) {
	    ret[i] = first[i];
	}

	for (int i = 0; i < second.length; i++) {
	    ret[i + firstLength] = second[i];
	}

	return ret;
    }

    //------------------------------------------------------------
    // append a chunk at the end of the chunks array:

    static DbbSqlChunk[] append(DbbSqlChunk[] chunks, DbbSqlChunk new_chunk) {

	// A null array starts empty; a null chunk returns the input array itself rather than a new
	// one.
	if (chunks == null) {
	    chunks = new DbbSqlChunk[0];
	}

	if (new_chunk == null) {
	    return chunks;
	}

	int length = chunks.length;
	DbbSqlChunk[] ret = new DbbSqlChunk[length + 1];

	for (int i = 0; i < length; i++) {
	    ret[i] = chunks[i];
	}

	ret[length] = new_chunk;

	return ret;
    }

    //------------------------------------------------------------
    // this method dumps chunks into the stdlog_ stream in debug
    // verbosity level
    static void dumpchunks(String header, DbbSqlChunk[] columns,
	    DbbSqlChunk[] rows, DbbSqlChunk[] sort, DbbSqlChunk[] group) {

	// All four arrays must be non-null, since each is iterated without a check.
	String sep = "\n" + "----------------------------------------" + "\n";
	stdlog_.debug(sep + header + sep );

	stdlog_.debug("\nCOLUMNS:");

	for (int i = 0; i < columns.length; i++) {
	    stdlog_.debug(columns[i].toString());
	}

	stdlog_.debug("\nROWS:");

	for (int i = 0; i < rows.length; i++) {
	    stdlog_.debug(rows[i].toString());
	}

	stdlog_.debug("\nSORT:");

	for (int i = 0; i < sort.length; i++) {
	    stdlog_.debug(sort[i].toString());
	}

	stdlog_.debug("\nGROUP:");

	for (int i = 0; i < group.length; i++) {
	    stdlog_.debug(group[i].toString());
	}

	stdlog_.debug("\n");
    }

    //------------------------------------------------------------
    private void dumptables(String header) {

	int len = tables_.size();
	String sep = "\n" + "----------------------------------------" + "\n";
	stdlog_.debug(sep + header + sep);

	for (int i = 0; i < len; i++) {

	    DbbSqlTable t = (DbbSqlTable) tables_.elementAt(i);

	    stdlog_.debug("    <" + t.get() + ">");
	}

	stdlog_.debug("\n");
    }

    //------------------------------------------------------------
    private void dumpWhereClauses(String header) {

		int len = whereClauses_.size();
		String sep = "\n" + "----------------------------------------" + "\n";
		stdlog_.debug(sep + header + sep);
	
		for (int i = 0; i < len; i++) {
		    stdlog_.debug("    " + whereClauses_.elementAt(i));
		}
	
		stdlog_.debug("\n");
    }

    /** 
     * sets session_ noexec mode to "on" or "off" 
     * @param noExecMode one of the strings "on" or "off"
     * 
     */    
    public void setNoExec(String noExecMode) throws SQLException {

    
    	    if (noExecMode == null)
	    	    throw new IllegalArgumentException(MsgManager.errContract("noExecMode is null"));
    	    
    	    // Only exactly "on" or "off" passes, case-sensitively; the value is then placed into
    	    // "set noexec on" or "set noexec off" and run without a result set.
    	    if ( (noExecMode.compareTo("on")  != 0) && (noExecMode.compareTo("off")!= 0) )
	    	    throw new IllegalArgumentException(MsgManager.errContract("noExecMode unexpected value "+noExecMode));

    	    stdlog_.debug("setting sql noExec " + noExecMode);
    	    String sql = "set noexec "+ noExecMode;
	    	session_.execSqlNoResulset(sql);    
    }
    
    public void execSqlNoResulset(String sql) throws SQLException {

    	    if (sql == null)
    	    		throw new IllegalArgumentException(MsgManager.errContract("sql is null"));    	    
    	    // An empty string is rejected as well, with the same message as for null.
    	    if (sql.length() == 0)
    	    		throw new IllegalArgumentException(MsgManager.errContract("sql is null"));
	    	session_.execSqlNoResulset(sql);    
    }

}
//------------------------------------------------------------
