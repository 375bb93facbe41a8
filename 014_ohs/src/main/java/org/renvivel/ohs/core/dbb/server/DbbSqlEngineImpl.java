/*
 * Builds SQL SELECT statements from query chunks and runs them through a DbbSession. Every build
 * method clears the shared table and where-clause lists, merges in the default chunks, collects
 * the tables the chunks touch, and assembles the SELECT, FROM, WHERE and ORDER BY text. Join
 * conditions between collected tables come from a DbbSqlJoinBuilder fed by the addJoinCondition
 * methods. Pagination queries also rebuild orderingClauseInfo, which their WHERE clause and
 * execPaginatedQuery later read. The builds mutate instance fields, so a call sequence on one
 * instance must finish before the next build starts.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbSqlPagingInfo;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * Holds per-build state in tables_, whereClauses_, orderingClauseInfo and selectPaginationInfo,
 * which every sqlBuild*Query method resets at its start; the default chunk arrays and registered
 * join keys persist across builds.
 */
public class DbbSqlEngineImpl implements DbbSqlEngine {
    protected static Logger stdlog_ = Logger.getLogger(DbbSqlEngineImpl.class);

    /*
     * Joiner to compute join clauses between tables
     */
    protected DbbSqlJoinBuilder joiner_ = null;

    /*
     * DbbSession instance from which i get db connections
     */
    private DbbSession session_ = null;

    /*
     * Default columns - these are columns that we add to every return result
     */
    protected DbbSqlChunk[] defColumns_ = new DbbSqlChunk[0];

    /*
     * Default row selection chunks - if present, these are always added as a
     * set of (conjuctive) selection constraints to the where clause of every
     * query.
     */
    protected DbbSqlChunk[] defRows_;

    /*
     * Default record ordering criteria
     */
    protected DbbSqlChunk[] defSort_;
    
    /*
     * Default record grouping criteria
     */
    protected DbbSqlChunk[] defGroup_;
    
    /**
     * Vector of tables needed by main query (initialized in tablesCompute)
     */
    protected Vector<DbbSqlTable> tables_ = new Vector<DbbSqlTable> ();

    /**
     * Vector of where clauses needed by main query (filled by
     * computeRowSelectionClauses and computeTableJoinClauses)
     */
    protected Vector<String> whereClauses_ = new Vector<String>();

    /**
     * Holds the ordering columns and their directions for pagination queries
     */ 
    private DbbOrderingClauseInfo orderingClauseInfo = new DbbOrderingClauseInfo() ;

    /**
     * Stores all columns present in the SELECT clause of pagination queries
     */
    private ArrayList<String> selectPaginationInfo = new ArrayList<String>();
    
    
    /**
     * HashMap of the composite joins, containing DbbSqlCompositeKey as values.
     * The keys are the foreign tables. 
     */
    private HashMap<DbbSqlTable, DbbSqlCompositeKey> compositeMap = new HashMap<DbbSqlTable, DbbSqlCompositeKey>();
    
    /**
     * Leaves session_ and joiner_ null, so tables are completed against a null session and no
     * joiner exists until one is set elsewhere.
     */
    public DbbSqlEngineImpl() {
    }


    public DbbSqlEngineImpl(DbbSession db_session) throws SQLException {
        session_ = db_session;
        // The joiner shares the same session, so the join keys it looks up come from the same
        // database the queries run against.
        joiner_ = new DbbSqlJoinBuilder(db_session) ;
    }

    public DbbSqlEngineImpl(DbbSession db_session, boolean get_db_keys)
            throws SQLException {
        session_ = db_session;
        // Same as the one-argument constructor, but passes get_db_keys on to the join builder.
        joiner_ = new DbbSqlJoinBuilder(db_session, get_db_keys) ;
    }
    

    /*
     * helper method for sqlBuild
     */
    private String sqlBuildSelectLine(DbbSqlChunk chunk, boolean first) {
        // Produces one select-list entry; e.g. a first chunk labelled name with spec t.nm gives
        // "\n     name = t.nm", and a later unlabelled t.id gives ",\n    t.id".
        String sql = "";
        if (first == false) {
            sql += ",";
        }  sql += "\n    "; 
        String label = chunk.getLabel();
        if (label != null) {
            sql += " " + label + " = ";
        }
        sql += chunk.getColumnSpec();
        return sql;
    }

    /*
    * helper method for sqlBuild
    */
    protected void tablesCompute(DbbSqlChunk[] columns, DbbSqlChunk[] rows,
            DbbSqlChunk[] sort, DbbSqlChunk[] group) {
        // Gathers the tables of every chunk kind into tables_, so FROM and the join search see
        // tables used only in sorting or filtering as well as selected ones; tablesAdd drops nulls
        // and repeats.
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

    protected boolean whereClausesFound(String clause) {
        // Membership uses String.equals, so clauses that differ only in spacing count as
        // different.
        return whereClauses_.contains(clause);
    }

    protected void whereClausesClear() {
        whereClauses_.removeAllElements();
    }

    protected void whereClausesAdd(String clause) {
        // Null, empty and already-present clauses are ignored, so adding the same join or
        // selection twice yields it once in the WHERE clause.
        if (clause != null && clause.length() > 0 && (!whereClauses_.contains(clause))) {
            whereClauses_.addElement(clause);
        }
    }

    protected boolean tablesFound(DbbSqlTable table) {
        return tables_.contains(table);
    }

    protected void tablesClear() {
        tables_.removeAllElements();
    }

    protected void tablesAdd(DbbSqlTable table) {
        // completeTable is called only on the first add of a table, and equality is by
        // DbbSqlTable.equals.
        if (table != null && (!tables_.contains(table))) {
            table.completeTable(session_);
            tables_.addElement(table);
        }
    }

    /* Usage : chunks.columns/this.defColumns_
     */
    protected String sqlBuildSELECT(DbbSqlChunk[] columns, boolean isCount) {
        // DISTINCT is always emitted; with isCount the column list is ignored and the result is
        // "SELECT DISTINCT  count(*)\n".
        String sql = "SELECT DISTINCT ";
        if (isCount) {
            return sql + " count(*)\n";
        }

        // With no columns at all, every column is selected with "*".
        if (columns.length == 0) {
            return sql + "*\n";
        }
        
        for (int i = 0; i < columns.length; i++) {
            sql += sqlBuildSelectLine(columns[i], (i == 0));
        }
        return sql + "\n";
    }
    
    protected String sqlBuildPaginationSELECT(DbbSqlChunk[] columns, boolean isCount) {
        String sql = "SELECT DISTINCT ";
        // Cleared before the isCount check, so even a count build leaves the list empty; otherwise
        // it is refilled with each column spec in select order.
        selectPaginationInfo.clear();
        if (isCount) {
            return sql + " count(*)\n";
        }

        if (columns.length == 0) {
            return sql + "*\n";
        }
        
        for (int i = 0; i < columns.length; i++) {
            sql += sqlBuildSelectLine(columns[i], (i == 0));
            selectPaginationInfo.add(columns[i].getColumnSpec());
        }
        return sql + "\n";
    }
    protected String sqlBuildFROM() {
        // Joins the collected tables with commas; e.g. tables A and B give "FROM\n    A,\n    B",
        // and an empty list gives just "FROM".
        int len = tables_.size();
        String sql = "";
        for (int i = 0; i < len; i++) {
            DbbSqlTable table = tables_.elementAt(i);
            if (sql.equals("")) {
                sql += "";
            } else {
                sql += ",";
            }
            sql += "\n    " + table.get();
        }
        return "FROM" + sql;
    }

    protected String sqlBuildWHERE() {
        // Prefixes the first clause with WHERE and the rest with AND, each ending in a newline,
        // e.g. "WHERE a\nAND b\n"; with no clauses the result is the empty string.
        String sql = "";
        int len = whereClauses_.size();
        for (int i = 0; i < len; i++) {
            String clause = whereClauses_.elementAt(i);
            if (i == 0) {
                sql = "WHERE " + clause + "\n";
            } else {
                sql += "AND " + clause + "\n";
            }
        }
        return sql;
    }

    protected String sqlBuildSORT(DbbSqlChunk[] sort) {
        // Only an operator whose text is exactly "descending" yields DESC; any other operator or
        // none leaves the column in the database's default ascending order. No sort chunks give an
        // empty string, so no ORDER BY appears.
        String sql = "";
        for (int i = 0; i < sort.length; i++) {
            if (sql.equals("")) {
                sql += "";
            } else {
                sql += ",";
            }
            sql += "\n    " + sort[i].getColumnSpec();
            DbbSqlOperator op = sort[i].getOperator();
            if (op != null && op.get().equals("descending")) {
                sql += " DESC";
            }
        }
        if (!sql.equals("")) {
            sql = "ORDER BY" + sql;
        }
        return sql;
    }
    

    /**
     * Simply returns: := sqlBuildWhere AND columName CORRESP_OP ? ... AND columnName CORRESP_OP ? 
     * 
     * @return composite WHERE clause used by Positioning querys containing ? at the right places.
     */
    protected String sqlBuildPaginationWHERE(){
        // orderingClauseInfo must already hold the columns built by sqlBuildPaginationSORT for the
        // same query, otherwise no positioning conditions can be produced.
        assert(orderingClauseInfo.isReady()):MsgManager.errInvariant("OrderingClauseInfo is empty!Call sqlBuildPaginationSORT before!");

        String result = null;
        final String OP_FOR_ORDERBY_ASC = ">=";
        final String OP_FOR_ORDERBY_DESC = "<=";
        
        StringBuffer strBuf = new StringBuffer();
        
        // basic WHERE clause
        final String normalWhereClause = sqlBuildWHERE();
        strBuf.append(normalWhereClause);
        
        if(normalWhereClause.endsWith("\n")){
            strBuf.delete(strBuf.length(), strBuf.length());
        }
        
        // ... now last part:
        Iterator<String> iter = orderingClauseInfo.getColumns();
        while(iter.hasNext()){
            String item = iter.next();
            String direction = orderingClauseInfo.getDirectionFor(item);
            String op = null;
            // Directions are trimmed because user sort entries are stored as " ASC"/" DESC" with a
            // leading space while forced ones are "ASC"; anything that is not ASC, including DESC,
            // gets <=.
            if(direction.trim().equals("ASC")){
                op = OP_FOR_ORDERBY_ASC;
            }else{
                op = OP_FOR_ORDERBY_DESC;
            }
            // A new WHERE is started only when the normal clause was empty. E.g. base "WHERE x =
            // 1\n" with t.a DESC and t.b ASC gives "WHERE x = 1\n\nAND t.a <= ?\nAND t.b >= ?";
            // with no base it starts "\nWHERE t.a <= ?".
            strBuf.append(strBuf.length() == 0 ? "\nWHERE " : "\nAND ").append(item).append(" ").append(op).append(" ?");
            
        }
        result = strBuf.toString();
        return result;
    }

    /**
     * For pagination, the rules for sorting chunk are very special.
     * The ORDER BY clause lists, in this order:<br>
     * 1. -> the user-specified columns to be sorted <br> 
     * 2. -> each of the selected columns not already present, ascending <br>
     * 3. -> each of the default columns, descending
     * 
     * @param sort
     * @param sqlSELECT
     * @return the ORDERBY clause in the correct order
     */
    protected String sqlBuildPaginationSORT(DbbSqlChunk[] sort, final String sqlSELECT) {
        assert(sort!=null):MsgManager.errPrecondition("DbbSqlChunk array is null");
        assert(sqlSELECT!=null):MsgManager.errPrecondition("sqlSELECT string is null");
        assert(sqlSELECT.length()>0):MsgManager.errPrecondition("sqlSELECT string is empty");
        

        String result = null;
        // Rebuilt from scratch each call, in three passes: user sort columns, then select-list
        // columns not yet listed as ASC, then default columns as DESC.
        orderingClauseInfo.clear();
        addUserSortingInfo(sort);
        // Parses the SELECT text already built, so sqlBuildPaginationSELECT must run before this
        // method.
        addForcedSortingInfo(sqlSELECT);
        addDefaultChunksSortingInfo();

        StringBuffer sql = new StringBuffer();
        
        sql.append("ORDER BY ");
        Iterator<String> iterator = orderingClauseInfo.getColumns();
        while(iterator.hasNext()){
            String element = iterator.next();
            // E.g. user sort t.a descending, select t.a, t.b and default column t.id give "ORDER
            // BY \nt.a  DESC, \nt.b ASC, \nt.id DESC"; the trailing ", " is removed afterwards.
            sql.append("\n").append(element).append(" ").append(orderingClauseInfo.getDirectionFor(element)).append(", ");
        }
        // Drops the last ", " left after the final column.
        sql.delete(sql.length()-2, sql.length());
        result = sql.toString();
        return result;
    }
    
    
    
 

    /* Usage : chunks.group
     * No GROUP BY clause is generated.
     */
    protected String sqlBuildGROUP(DbbSqlChunk[] group) {
        String sql = "";
        return sql;
    }

    /*
     * adds the user-specified sort chunks with their direction to the orderingClauseInfo.
     */
    private void addUserSortingInfo(final DbbSqlChunk[] sort){
        assert(sort!=null):MsgManager.errPrecondition("sort chunks is null!");
        // Stores the column spec with " DESC" when the operator text is "descending" and " ASC"
        // otherwise; the leading space ends up in the ORDER BY text and is trimmed when the WHERE
        // clause reads it.
        for(int i=0; i<sort.length; i++){
            String sqlColumn = sort[i].getColumnSpec();
            DbbSqlOperator op = sort[i].getOperator();
            String orderingDirection = "";
            if (op != null && op.get().equals("descending")) {
                orderingDirection = " DESC";
            }else{
                orderingDirection =" ASC";
            }
            orderingClauseInfo.add(sqlColumn, orderingDirection);
        }
    }

    /*
     * adds forced sorting info obtained by parsing the sqlSELECT string 
     */
    private void addForcedSortingInfo(final String sqlSELECT){
        assert(sqlSELECT!=null):MsgManager.errPrecondition("sqlSELECT String can't be null!");
        final String DISTINCT = "distinct";
        // Skips past "distinct" and the following character. E.g. "SELECT DISTINCT \n     n =
        // t.nm,\n    t.id\n" starts at index 16, and the comma tokens "n = t.nm" and "t.id" become
        // t.nm and t.id after the label cut.
        int index = sqlSELECT.toLowerCase().indexOf(DISTINCT) + DISTINCT.length() + 1;
        String sql = sqlSELECT.substring(index);
        StringTokenizer tokenizer = new StringTokenizer(sql, ",");
        while(tokenizer.hasMoreTokens()){
            String token = tokenizer.nextToken().trim();
            // test for 'alias =' - we cut till after '='
            int indexEqualsOp = token.indexOf((int) '=')+1;  
            if(indexEqualsOp>0){
                token = token.substring(indexEqualsOp).trim();
            }
            
            // skip default columns and columns already present in the ordering
            if(!isDefaultChunk(token) && 
                    (!orderingClauseInfo.containsColumn(token))){
                orderingClauseInfo.add(token, "ASC");
            }
        }
        
    }
    
    /*
     * adds descending sorting info for each of the default chunk columns
     */
    private void addDefaultChunksSortingInfo(){
        // Appended last, so default columns break ties after all user and selected columns.
        for(int i=0; i< defColumns_.length; i++){
            orderingClauseInfo.add(defColumns_[i].getColumnSpec(), "DESC");
        }
    }

    
    /*
    * helper method for sqlBuild
    */
    protected void computeRowSelectionClauses(DbbSqlChunk[] rows) {
        String sql = null;
        // Adds each row chunk's select clause; nulls, empties and duplicates are dropped by
        // whereClausesAdd.
        for (int i = 0; i < rows.length; i++) {
            DbbSqlChunk chunk = rows[i];
            sql = chunk.getSelectClause();
            whereClausesAdd(sql);
        }
    }

    /*
     * helper method for sqlBuild
     */
    protected void computeTableJoinClauses() throws SQLException {
        DbbSqlJoinInfo join_info = null;
        DbbSqlJoinInfo prev_join = null;
        DbbSqlTable[] join_tables = null;
        String[] join_clauses = null;
        DbbSqlTable to_table, from_table;

        // len is read once, so tables that tablesAdd appends after the loop are not paired again.
        // Every pair (i, k) with k after i is tried, and identical tables are skipped.
        int len = tables_.size();
        for (int i = 0; i < len; i++) {
            from_table = tables_.elementAt(i);
            for (int k = i; k < len; k++) {
                to_table = tables_.elementAt(k);

                stdlog_.debug("from table: " + from_table + " to table: "
                        + to_table);

                if (from_table.equals(to_table)) {
                    stdlog_.debug("SKIP!");
                    continue;
                } else if ((prev_join != null)
                        && prev_join.isContainedTable(to_table)) {
                    stdlog_.debug("prevJoin: " + prev_join + "contains table: "
                            + to_table);
                    continue;
                }

                stdlog_.debug("Computing join between <" + from_table
                        + "> and <" + to_table + ">");

                join_info = joiner_.getJoin(from_table,
                        to_table);

                // All pairwise joins are merged into the first join found, so one combined set of
                // tables and clauses results.
                if (prev_join != null) {
                    prev_join.mergeTables(join_info);
                    prev_join.mergeClauses(join_info);
                } else {
                    prev_join = join_info;
                }
            }

        }

        if (prev_join != null) {
            // Intermediate tables found on the join path are added to tables_ so that FROM, built
            // afterwards, lists them; their clauses are appended after the row selection clauses.
            join_tables = prev_join.getTables();
            for (int i = 0; i < join_tables.length; i++) {
                tablesAdd(join_tables[i]);
            }
            join_clauses = prev_join.getClauses();
            for (int i = 0; i < join_clauses.length; i++) {
                whereClausesAdd(join_clauses[i]);
            }
        }
    }

    /*
     * Default columns
     */
  
    /**
     * Add a single chunk as a "default" column for this queryEngine.
     * 
     * Default columns are columns we always return when executing a query.
     */
    @Override
    public void addDefaultColumnsChunk(DbbSqlChunk chunk) {
        // append returns a new array, so arrays previously returned by getDefaultColumnsChunk keep
        // their old contents; a null chunk leaves the defaults unchanged.
        defColumns_ = append(defColumns_, chunk);
    }

    /**
     * Get the default column chunks
     * 
     */
    @Override
    public DbbSqlChunk[] getDefaultColumnsChunk() {
        return defColumns_;
    }

    /**
     * Set the default selected columns
     * 
     */
    @Override
    public void setDefaultColumnsChunk(DbbSqlChunk[] newDefCols) {
        defColumns_ = newDefCols;
    }

    @Override
    public void addJoinCondition(DbbSqlTable from_tbl, String from_col,
            DbbSqlTable to_tbl, String to_col) {
        // Blank or null columns and null tables make the call return without registering anything,
        // and no error is reported.
        if (from_col == null || from_col.trim().equals("")) {
            return;
        }
        if (to_col == null || to_col.trim().equals("")) {
            return;
        }

        if(from_tbl==null || to_tbl==null){
            return;
        }

        // Both tables are completed against the session before the key is built from them.
        from_tbl.completeTable(session_);
        to_tbl.completeTable(session_);

        DbbSqlKey new_key = new DbbSqlKey(null, from_tbl, from_col, to_tbl,
                to_col);
        joiner_.addDbbSqlKey(new_key);
    }

    /*
     * Second Version of addJoinCondition for preferred key setting
     */

    public void addJoinCondition(DbbSqlTable from_tbl, String from_col,
            DbbSqlTable to_tbl, String to_col, DbbSqlTable start_tbl,
            DbbSqlTable end_tbl) {
        if (from_col == null || from_col.trim().equals("")) {
            return;
        }
        if (to_col == null || to_col.trim().equals("")) {
            return;
        }

        if(from_tbl==null || to_tbl==null){
            return;
        }

        
        from_tbl.completeTable(session_);
        to_tbl.completeTable(session_);

        DbbSqlKey new_key = new DbbSqlKey(null, from_tbl, from_col, to_tbl,
                to_col);

        // The start and end tables are completed too, since they are passed to setPreferredKeyFlag
        // on the new key.
        start_tbl.completeTable(session_);
        end_tbl.completeTable(session_);

        new_key.setPreferredKeyFlag(start_tbl, end_tbl);

        joiner_.addDbbSqlKey(new_key);
    }

    /*
     * Third Version of addJoinCondition
     * for a join condition with a function
     */

    public void addJoinCondition(DbbSqlTable from_tbl, String from_col,
            String from_function, DbbSqlTable to_tbl, String to_col,
            String to_function) {
        if (from_col == null || from_col.trim().equals("")) {
            return;
        }
        if (to_col == null || to_col.trim().equals("")) {
            return;
        }

        if(from_tbl==null || to_tbl==null){
            return;
        }

        from_tbl.completeTable(session_);
        to_tbl.completeTable(session_);

        // Uses the key constructor that also takes a function for each side of the condition.
        DbbSqlKey new_key = new DbbSqlKey(from_tbl, from_col, from_function,
                to_tbl, to_col, to_function);
        joiner_.addDbbSqlKey(new_key);
    }

    @Override
    public DbbSqlCompositeKey addCompositeJoinCondition(DbbSqlTable from_tbl, String[] from_cols,
                                            DbbSqlTable to_tbl, String[] to_cols, boolean leftOutsideJoin) {
         // Returns null without registering anything when either column list is empty or null, a
         // table is null, or the two lists differ in length.
         if (from_cols == null || from_cols.length == 0) {
            return null;
        }
        if (to_cols == null || to_cols.length == 0) {
            return null;
        }

        if(from_tbl==null || to_tbl==null){
            return null;
        }
        
        if(from_cols.length != to_cols.length){
            return null;
        }

        from_tbl.completeTable(session_);
        to_tbl.completeTable(session_);

        DbbSqlCompositeKey new_key = new DbbSqlCompositeKey(null, from_tbl, from_cols,
                to_tbl, to_cols, leftOutsideJoin);
        joiner_.addDbbSqlKey(new_key);
        // Keyed by the target table, so a second composite join to the same table replaces the
        // earlier map entry; the joiner still received both keys.
        compositeMap.put(to_tbl, new_key);
        return new_key;
    }

    @Override
    public DbbSqlCompositeKey getCompositeJoin(DbbSqlTable to_tbl) {
        // Returns null when no composite join was registered for that table.
        DbbSqlCompositeKey key = compositeMap.get((Object) to_tbl);
        return key;
    }
    
    public String sqlBuildPositioningQuery(DbbSqlQueryChunks chunks,
            boolean addDefaultChunks) throws SQLException {
        stdlog_.debug("building query");
        // Resets the per-build lists so tables and clauses from a previous build do not leak into
        // this one.
        tablesClear();
        whereClausesClear();

        String sql = "";
        String sqlSELECT = "";
        String sqlFROM = "";
        String sqlWHERE = "";
        String sqlSORT = "";
        String sqlGROUP = "";

        // Unlike sqlBuildQuery, this writes the merged arrays back into the caller's chunks
        // object.
        if (addDefaultChunks) {
            chunks.columns = concatenate(defColumns_, chunks.columns);
            chunks.rows = concatenate(defRows_, chunks.rows);
            chunks.sort = concatenate(defSort_, chunks.sort);
            chunks.group = concatenate(defGroup_, chunks.group);
            stdlog_.debug("added default chunks");
        }

        tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);

        sqlSELECT = sqlBuildPaginationSELECT(chunks.columns, false);
        sqlGROUP = sqlBuildGROUP(chunks.group);
        // The order matters: SELECT is built first because the sort parses its text, and the sort
        // fills orderingClauseInfo, which later pagination steps read.
        sqlSORT = sqlBuildPaginationSORT(chunks.sort, sqlSELECT);
        computeRowSelectionClauses(chunks.rows);
        computeTableJoinClauses();
        // Uses the plain WHERE clause, without positioning placeholders.
        sqlWHERE = sqlBuildWHERE();
        // FROM is built after the join step because computeTableJoinClauses can add intermediate
        // tables.
        sqlFROM = sqlBuildFROM();
        sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n" + sqlSORT
                + "\n" + sqlGROUP;
        stdlog_.debug("built sql");
        return sql;
    }

    /**
     * Build an SQL paginated query statement.
     * 
     * @param chunks DbbSqlQueryChunks
     * @param addDefaultChunks boolean
     * @return String
     * @throws SQLException
     */
    public String sqlBuildFetchingQuery(DbbSqlQueryChunks chunks,
            boolean addDefaultChunks) throws SQLException {
        stdlog_.debug("building paginated query");
        tablesClear();
        whereClausesClear();

        String sql = "";
        String sqlSELECT = "";
        String sqlFROM = "";
        String sqlWHERE = "";
        String sqlSORT = "";
        String sqlGROUP = "";

        if (addDefaultChunks) {
            chunks.columns = concatenate(defColumns_, chunks.columns);
            chunks.rows = concatenate(defRows_, chunks.rows);
            chunks.sort = concatenate(defSort_, chunks.sort);
            chunks.group = concatenate(defGroup_, chunks.group);
            stdlog_.debug("added default chunks");
        }

        tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);

        sqlSELECT = sqlBuildPaginationSELECT(chunks.columns, false);
        sqlGROUP = sqlBuildGROUP(chunks.group);
        sqlSORT = sqlBuildPaginationSORT(chunks.sort, sqlSELECT);
        computeRowSelectionClauses(chunks.rows);
        computeTableJoinClauses();
        // Needs orderingClauseInfo from the sqlBuildPaginationSORT call above; it appends one "?"
        // condition per ordering column to the normal WHERE clause.
        sqlWHERE = sqlBuildPaginationWHERE();
        sqlFROM = sqlBuildFROM();
        sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n" + sqlSORT
                + "\n" + sqlGROUP;
        stdlog_.debug("built sql");
        return sql;
    }

    /**
     * 
     * @param tableColumnName String
     * @return boolean
     */
    private boolean isDefaultChunk(String tableColumnName){
        assert(tableColumnName!=null):MsgManager.errPrecondition("tableColumnName can't be null");
        assert(tableColumnName.length()>0):MsgManager.errPrecondition("tableColumnName can't be empty");
        
        boolean result = false;
        // Matches by exact column-spec text against the current defColumns_.
        for(int i=0; i< defColumns_.length; i++){
            if(tableColumnName.equals(defColumns_[i].getColumnSpec())){
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Build an SQL counting query.
     * @param chunks DbbSqlQueryChunks
     * @param addDefaultChunks boolean
     * @return String
     * @throws SQLException
     */
    public String sqlBuildCoutingQuery(DbbSqlQueryChunks chunks,
            boolean addDefaultChunks) throws SQLException {
        tablesClear();
        whereClausesClear();

        String sql = "";
        String sqlSELECT = "";
        String sqlFROM = "";
        String sqlWHERE = "";

        // Only columns and rows get defaults, and the merged arrays are written back into chunks.
        if (addDefaultChunks) {
            chunks.columns = concatenate(defColumns_, chunks.columns);
            chunks.rows = concatenate(defRows_, chunks.rows);
            // We don't care about sorting and grouping for countingType query.
            stdlog_.debug("added default chunks");
        }
     
        // sort and group are still passed as given, without defaults, so their tables still enter
        // FROM and the join search.
        tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);

        sqlSELECT = sqlBuildPaginationSELECT(chunks.columns, false);
        computeRowSelectionClauses(chunks.rows);
        computeTableJoinClauses();
        sqlWHERE = sqlBuildWHERE();
        sqlFROM = sqlBuildFROM();

        // The distinct inner select is wrapped as a derived table named gtoBrowser, so the count
        // is of distinct rows rather than of all joined rows.
        sql = "SELECT count(*) FROM(" + sqlSELECT + "\n" + sqlFROM + "\n"
                + sqlWHERE + ") gtoBrowser";

        stdlog_.debug("built counting sql");
        return sql;
    }    

    /**
     * Returns a SQL query string. Based on the information provided by the
     * DbbSqlQueryChunks. The query is made up by a SELECT statement , a FROM
     * statement, a WHERE statement and, unless isCount is set, a SORT
     * statement and a GROUP statement. The default query information is
     * always added to the query; the DbbSqlQueryChunks object is not changed.
     */
    @Override
    public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount)
            throws SQLException {
        stdlog_.debug("building query");
        tablesClear();
        whereClausesClear();

        String sql = "";
        String sqlSELECT = "";
        String sqlFROM = "";
        String sqlWHERE = "";
        String sqlSORT = "";
        String sqlGROUP = "";

        // Defaults are always merged here, into local arrays; chunks is left unchanged.
        DbbSqlChunk[] columns = concatenate(defColumns_, chunks.columns);
        DbbSqlChunk[] rows = concatenate(defRows_, chunks.rows);
        DbbSqlChunk[] sort = concatenate(defSort_, chunks.sort);
        DbbSqlChunk[] group = concatenate(defGroup_, chunks.group);
        stdlog_.debug("added default chunks");

        tablesCompute(columns, rows, sort, group);

        sqlSELECT = sqlBuildSELECT(columns, isCount);

        // isCount: doesn't care about ORDER and GROUP by statements
        if (isCount) {
            sqlSORT = "";
            sqlGROUP = "";
        } else {
            sqlSORT = sqlBuildSORT(sort);
            sqlGROUP = sqlBuildGROUP(group);
        }
        computeRowSelectionClauses(rows);
        computeTableJoinClauses();
        sqlWHERE = sqlBuildWHERE();
        sqlFROM = sqlBuildFROM();
        sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n" + sqlSORT
                + "\n" + sqlGROUP;
        stdlog_.debug("built sql");
        return sql;
    }

    @Override
    public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException {
        if (chunks == null) {
            throw new IllegalArgumentException("chunks attribute is null");
        }
        DbbQuery result = null;

        // First generate the SQL code.
        String sql = sqlBuildQuery(chunks, false);
        stdlog_.debug(sql);

        try {
            result = execSql(sql);
        } catch (SQLException e) {
            stdlog_.error("query error:" + sql + "\n", e);
            // Logs the failing SQL and rethrows the exception unchanged.
            throw e;
        }

        return result;
    }

    @Override
    public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException {
        // Builds the count form of the query with "SELECT DISTINCT  count(*)", which passes the
        // isSqlCount check below.
        String sql = sqlBuildQuery(chunks, true);
        return execSqlCount(sql);
    }

    /**
     * Perform the requested count query and return the result.
     * 
     * @param sql String
     * @return int
     * @throws SQLException
     */
    public int execSqlCount(String sql) throws SQLException {
        if (sql == null) {
            throw new IllegalArgumentException("the String sql is null");
        }

        if (sql.length() <= 0) {
            throw new IllegalArgumentException("the String sql is empty");
        }
        if(!isSqlCount(sql)){
            throw new IllegalArgumentException("The String sql is not a valid SELECT count(*) statement.");
        }
        
        int result = 0;
        stdlog_.debug(sql);
        ResultSet rs = session_.execSql(sql);
        // Keeps the first column of the last row read, so 0 is returned when there are no rows.
        while (rs.next()) {
            result = rs.getInt(1);
        }
        // The result set is closed and the connection released only after the value is read.
        rs.close();
        session_.releaseCurrentConnection();
        return result;
    }
    
    /**
     * Checks whether the sql string contains "count" after its first character.
     * 
     * @param sql String
     * @return boolean
     */
    private boolean isSqlCount(String sql){
        assert(sql!=null):MsgManager.errPrecondition("The sqlString is null");
        assert(sql.length()>0):MsgManager.errPrecondition("The sqlString is empty");
        boolean result = false;
        
        final String COUNT = "count";
        // The match is case-insensitive, and "count" must occur after index 0; e.g. "SELECT
        // count(*) ..." finds it at 7 and passes.
        int index = sql.toLowerCase().indexOf(COUNT.toLowerCase());
        if(index > 0){
            result = true;
        }
        
        return result;
    }

    /**
     * Execute a query and returns a dbbQuery instance
     * 
     * @param sql String
     * @return DbbQuery
     * @throws SQLException
     */
    public DbbQuery execSql(String sql) throws SQLException {

        // The result set stays open and is handed with the session to DbbQueryImpl, which takes it
        // over for reading.
        ResultSet rs = session_.execSql(sql);
        // Then give this result to dbbQuery instance.
        DbbQuery result = new DbbQueryImpl(rs, session_);
        return result;
    }

    /**
     * Executes a paginated query identified by the info stored in the passed sqlPagingInfo
     *  
     * @param sqlPagingInfo DbbSqlPagingInfo
     * @return DbbQuery
     * @throws SQLException
     */
    public DbbQuery execPaginatedQuery(final DbbSqlPagingInfo sqlPagingInfo) throws SQLException {
        if (sqlPagingInfo == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("sqlPagingInfo is null"));
        }
        // obtaining all parameters from the DbbSqlPagingInfo instance:
        String positioning = sqlPagingInfo.getPositioningSqlString();
        int pageNumber = sqlPagingInfo.getPageNumber();
        int pageSize = sqlPagingInfo.getPageSize();
        
        
        DbbQuery result = null;
        
        // Hands the ordering built by the last pagination sort to the paging info, so the engine's
        // most recent pagination build must match this request.
        sqlPagingInfo.setOrderingClauseInfo(orderingClauseInfo);
        
        // Pages are numbered from 1; e.g. page 3 of size 20 gives startRow 41 and endRow 60.
        int startRow = pageSize * (pageNumber-1) + 1;
        int endRow = startRow + pageSize -1;
        
        // Passes the positioning SQL and endRow to the session; the DbbQueryImpl is then given
        // startRow as its first row.
        ResultSet rs = session_.execPaginatedQuery(positioning, endRow);

        // Then give this result to dbbQuery instance.
        result = new DbbQueryImpl(rs, session_, startRow);
        return result;
    }

    /**
     * Null arguments count as empty; e.g. lengths 2 and 3 give a new array of 5 with b[0] at index
     * 2.
     */
    static DbbSqlChunk[] concatenate(DbbSqlChunk[] a, DbbSqlChunk[] b) {
        if (a == null) {
            a = new DbbSqlChunk[0];
        }

        if (b== null) {
            b = new DbbSqlChunk[0];
        }
        
        int i, la = a.length, lb = b.length;
        DbbSqlChunk[] ret = new DbbSqlChunk[la + lb];
        for (i = 0; i < a.length; i++) {
            ret[i] = a[i];
        }
        for (i = 0; i < b.length; i++) {
            ret[i + la] = b[i];
        }
        return ret;
    }

    /**
     * Returns a new array one longer than a with the chunk at the end; a null chunk returns a, or
     * a new empty array if a was null.
     */
    static DbbSqlChunk[] append(DbbSqlChunk[] a, DbbSqlChunk new_chunk) {
        if (a == null) {
            a = new DbbSqlChunk[0];
        }
        if (new_chunk == null) {
            return a;
        }

        int i, la = a.length;
        DbbSqlChunk[] ret = new DbbSqlChunk[la + 1];
        for (i = 0; i < la; i++) {
            ret[i] = a[i];
        }
        ret[la] = new_chunk;
        return ret;
    }

    /**
     * Logs every chunk of each kind under a separator header; all four arrays must be non-null.
     */
    static void dumpchunks(String header, DbbSqlChunk[] columns,
            DbbSqlChunk[] rows, DbbSqlChunk[] sort, DbbSqlChunk[] group) {
        String sep = "\n----------------------------------------\n";
        int i;

        stdlog_.debug(sep + header + sep);
        stdlog_.debug("\nCOLUMNS:");
        for (i = 0; i < columns.length; i++) {
            stdlog_.debug(columns[i].toString());
        }
        stdlog_.debug("\nROWS:");
        for (i = 0; i < rows.length; i++) {
            stdlog_.debug(rows[i].toString());
        }
        stdlog_.debug("\nSORT:");
        for (i = 0; i < sort.length; i++) {
            stdlog_.debug(sort[i].toString());
        }
        stdlog_.debug("\nGROUP:");
        for (i = 0; i < group.length; i++) {
            stdlog_.debug(group[i].toString());
        }
        stdlog_.debug("\n");
    }

    public void setNoExec(String noExecMode) throws SQLException {
        if (noExecMode == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("noExecMode is null"));

        } else {
            // Only the exact strings "on" and "off" are accepted before "set noexec <mode>" is run
            // without a result set.
            if (noExecMode.compareTo("on") != 0
                    && noExecMode.compareTo("off") != 0) {
                throw new IllegalArgumentException(MsgManager
                        .errPrecondition("noExecMode unexpected value "
                                + noExecMode));
            }
        }
        stdlog_.debug("setting sql noExec " + noExecMode);
        String sql = "set noexec " + noExecMode;
        session_.execSqlNoResulset(sql);
    }

    public void execSqlNoResulset(String sql) throws SQLException {
        if (sql == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("sql is null"));

        }
        // An empty string is rejected with the same message as null.
        if (sql.length() == 0) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("sql is null"));

        }
        // Runs the statement directly on the session; nothing is returned.
        session_.execSqlNoResulset(sql);
    }
    
    public DbbSession getSession() {
      return this.session_;
    }
    
    
}
