/*
 * Builds a SQL SELECT statement from chunk descriptions (columns, row filters, sort and group)
 * merged with engine-wide default chunks, then runs it through the session. sqlBuildQuery first
 * resets the per-build containers tables_ and whereClauses_, which are instance fields shared by
 * all the build helpers. It then collects the tables named by the chunks, renders SELECT and ORDER
 * BY, adds row filter clauses, and asks the join builder for join tables and clauses. Only after
 * that does it render FROM and WHERE from the filled containers. startQuery and execSqlCount wrap
 * this build with execution, returning an open query or a row count.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public class DbbSqlEngineImpl
	implements DbbSqlEngine
{
	/**
	 * When true, the merged chunks, the table lists before and after joining, and every WHERE
	 * clause are printed to standard output during a build.
	 */
	public boolean debug = false;

	/**
	 * Defaults to true, so every statement built by sqlBuildQuery is printed to standard output
	 * unless this is switched off.
	 */
	public boolean print_sql_ = true;

	/**
	 * The joiner performing intelligent joins.
	 */
	protected DbbSqlJoinBuilder joiner_ = null;

	/**
	 * The current session in which this engine works.
	 */
	private DbbSession session_;

	/**
	 * Columns defined by default. These columns are displayed no matter
	 * what the user wants.
	 */
	protected DbbSqlChunk[] defColumns_;

	/**
	 * Rows defined by default. These rows are used in any query
	 */
	protected DbbSqlChunk[] defRows_;

	/**
	 * Sort by default.
	 */
	protected DbbSqlChunk[] defSort_;

	/**
	 * Group by default.
	 */
	protected DbbSqlChunk[] defGroup_;

	/**
	 * This is the list of tables involved in the current query.
	 * It is cleared and refilled each time the SQL is built.
	 */
	protected Vector tables_ = new Vector();
	
	/**
	 * This is an array of WHERE statements
	 */
	protected Vector whereClauses_ = new Vector();

	/**
	 * Constructor for the joiner with default strategies
	 */
	public DbbSqlEngineImpl( DbbSession s )
		throws SQLException
	{
		session_ = s;

		// Precalculate the default joiner
		joiner_ = new DbbSqlJoinBuilder(s);
	}

	/**
	 * Constructor for the joiner with optional
	 * strategies
	 */
	public DbbSqlEngineImpl( DbbSession s, boolean useOpt )
		throws SQLException
	{
		// Differs from the other constructor only in passing useOpt on to the join builder. Keys
		// registered later through addJoinCondition go into this engine's own joiner_.
		session_ = s;

		// Precalculate the joiner
		joiner_ = new DbbSqlJoinBuilder(s, useOpt);
	}

	/**
	 * The first line gets no leading comma. For example, label "Name" and column spec "t.name" on
	 * a later line give ",\n     Name = t.name". A null label emits the column spec alone.
	 */
	private String sqlBuildSelectLine( DbbSqlChunk chunk, 
																		 boolean first ) {
		
		String sqlLine = "";
		if( !first ) {
			sqlLine += ",";
		}
		
		sqlLine += "\n    ";
		
		String label = chunk.getLabel();
		if ( label != null ) {
			sqlLine += " " + label + " = ";
		}
		
		return sqlLine + chunk.getColumnSpec();
	}

	/**
	 * Given a list of columns, rows, sort stuff and group
	 * stuff, completes the tables set.
	 */
	private void tablesCompute
		(
		 DbbSqlChunk[] cols, 
		 DbbSqlChunk[] rows, 
		 DbbSqlChunk[] sort, 
		 DbbSqlChunk[] group
		 )
	{
		// All four arrays must be non-null; sqlBuildQuery guarantees this through concatenate.
		// Chunks whose getTable() is null are skipped inside tablesAdd.
		for( int i=0; i<cols.length; i++ )
			tablesAdd( cols[i].getTable() );

		for( int i=0; i<rows.length; i++ )
			tablesAdd( rows[i].getTable() );

		for( int i=0; i<sort.length; i++ )
			tablesAdd( sort[i].getTable() );

		for( int i=0; i<group.length; i++ )
			tablesAdd( group[i].getTable() );
	}
	
	/**
	 * Returns true if the givent where clause was already found
	 */
	protected boolean whereClausesFound( String clause )
	{
		// Vector.contains compares with String.equals, so only clauses with exactly the same text
		// count as found.
		return whereClauses_.contains(clause);
	}
	
	protected void whereClausesClear()
	{
		whereClauses_.removeAllElements();
	}
	
	protected void whereClausesAdd( String clause )
	{
		// Duplicates are dropped and first-insertion order is kept, so WHERE lists row selection
		// clauses before join clauses.
		if ( !whereClauses_.contains(clause) )
			whereClauses_.addElement(clause);
	}

	protected boolean tablesFound( DbbSqlTable table )
	{
		return tables_.contains( table );
	}

	protected void tablesClear()
	{
		tables_.removeAllElements();
	}

	protected void tablesAdd( DbbSqlTable table )
	{
		// Duplicates are judged by DbbSqlTable.equals. completeTable runs once per newly added
		// table per build, always before the table is stored.
		if( table != null && !tables_.contains( table ) )
		{
			// Before inserting the table in the list, we
			// need to complete its definition using
			// the DB meta datas
			table.completeTable(session_);
				
			// Now we can finally add the table to our list
			tables_.addElement( table );
		}
	}

	/**
	 * SELECT part of the query.
	 * @param countRowsOnly if true, only count(*) is selected
	 */
	protected String sqlBuildSELECT( DbbSqlChunk[] cols, 
																	 boolean countRowsOnly )
		
	{
		// DISTINCT is always emitted, including in front of count(*).
		String sql = "SELECT DISTINCT ";
		if( countRowsOnly ) {
			sql += " count(*)\n";
			return sql;
		}
		
		// With no columns at all, whether default or requested, every column is selected with "*".
		if ( cols.length == 0 ) {
			sql += "*\n";
			return sql;
		}
		
		for( int i=0; i<cols.length; i++ )
			sql += sqlBuildSelectLine( cols[i], i==0 ) ;

		sql += "\n";

		return sql;
	}

	/**
	 * Runs through all tables 
	 * Returns the FROM tables part of a SQL expression
	 */
	protected String sqlBuildFROM()
	{
		int nTables = tables_.size();
		String sql = "";
		for( int i=0; i<nTables; i++ )
		{
			DbbSqlTable table = (DbbSqlTable) tables_.elementAt(i);
			// A comma goes before every table except the first. With an empty tables_, the result
			// is the bare word "FROM".
			if( !sql.equals("") )
				sql += ",";
			sql += "\n    " + table.get();
		}

		return "FROM" + sql;
	}
	
	

	/**
	 * Builds the WHERE part of the SQL query. It's called
	 * by sqlBuildQuery() after the tables and clauses
	 * containers have been filled.
	 */
	protected String sqlBuildWHERE()
	{
		String sql = "";
		
		if ( debug ) dumpWhereClauses("dumpWhereClauses: sqlBuildWHERE");
		
		int nWheres = whereClauses_.size();
		for( int i=0; i<nWheres; i++ )
		{
			String sqlClause = (String)whereClauses_.elementAt( i ); 
			if ( debug ) System.out.println("Clause n:" + i + ": <" + sqlClause + ">" );
			
			// The first clause is prefixed with WHERE and later ones with AND. An empty clause
			// list returns "", so no WHERE line appears.
			if ( i == 0 ) {
				sql = "WHERE " + sqlClause + "\n";				
			}
			else 
				sql += "AND " + sqlClause + "\n";
		}

		return sql;
	}

	/**
	 * This function build the ORDER BY query part from the
	 * chunks substructures
	 */
	protected String sqlBuildSORT( DbbSqlChunk[] sort )
	{
		String sql = "";

		for( int i=0; i<sort.length; i++ )
		{
			if( !sql.equals("") )
				sql += ",";

			 // Each ORDER BY entry uses the chunk's column spec.
			 sql += "\n    " + sort[i].getColumnSpec();
			
			DbbSqlOperator operator = sort[i].getOperator();
			if ( operator != null ) {				
				// Only an operator whose text is exactly "descending" adds DESC. A null or any
				// other operator leaves the database's default ascending order. For example, sort
				// chunks a (descending) and b (none) give "ORDER BY\n    a DESC,\n    b".
				if ( operator.get().equals("descending") )
					sql += " DESC";
			}
		}
		
		// The ORDER BY keyword is added only when at least one sort chunk exists, otherwise "" is
		// returned.
		if( !sql.equals("") )
			sql = "ORDER BY" + sql;

		return sql;
	}

	/**
	 * This functions builds the GROUP part of the SQL query.
	 * Returns an empty string now.
	 */
	protected String sqlBuildGROUP( DbbSqlChunk[] group )
	{
		// Group chunks therefore affect only which tables join the query, never the SQL text
		// itself.
		return "";
	}
	

	
	/*
	 * We go through the list of rows of the HTML query an
	 * we build the additional where clauses.
	 */
	  protected void computeRowSelectionClauses
			( 
			 DbbSqlChunk[] rows
				)
	{
		// Go through all rows and add the corresponding
		// additional SQL clauses for an AND
		for( int i=0; i<rows.length; i++ )
		{
			DbbSqlChunk chunk = rows[i];
		
			String sql;
			
			// Each clause is column spec, operator text and value joined by spaces, with the value
			// inserted as given. For example, "t.age", ">" and 30 give "t.age > 30". Every row
			// chunk needs an operator, because getOperator().get() is called without a null check.
			sql = chunk.getColumnSpec() + " " ;
					
			sql += chunk.getOperator().get() + " ";

			sql += chunk.getValue();

			if ( debug ) System.out.println("computeRowSelectionClauses - SQL: " + sql );
			
			// Identical row filters collapse into a single WHERE clause.
			whereClausesAdd(sql);
		}
	}
	
	/**
	 * Computes the joins needed between the tables of the query
	 * and adds the resulting tables and WHERE clauses.
	 */
	protected void computeTableJoinClauses()						throws SQLException
	{
		DbbSqlJoinInfo totalJoin = null;
		
		// -----------------------------------------------
		// Compute a join between each pair of tables,
		// unless the second one is already contained
		// in the total join
		// -----------------------------------------------
		int nTables = tables_.size();
		// nTables is read once before the loops, so tables added by the join afterwards are not
		// paired here.
		for( int i=0; i<nTables; i++ )
		{
			DbbSqlTable table1 = (DbbSqlTable)tables_.elementAt(i);
			// j starts at i, so each unordered pair is visited once. The pair where a table meets
			// itself is skipped by the equals check below.
			for( int j=i; j<nTables; j++ )
			{
				DbbSqlTable table2 = (DbbSqlTable)tables_.elementAt( j );
				
				if ( !table1.equals( table2 ) ) {
					
					// A table2 that an earlier join already reaches is not joined again. This
					// keeps the total join from gaining redundant paths.
					if ( totalJoin != null 
							 && totalJoin.isContainedTable( table2 ) )
						continue;
					
					if ( debug ) System.out.println("Computing join between <" + table1 
																					+ "> and <" + table2 + ">" );
						
					// Compute a join between the 2 current tables
					DbbSqlJoinInfo join = joiner_.getJoin( table1, table2 );
					
					// Update the total join description adding new tables or new witheres
					if (totalJoin != null) {
						// The first join object becomes totalJoin and later joins are merged into
						// it in place, both tables and clauses.
						totalJoin.mergeTables(join);
						totalJoin.mergeClauses(join);
					} else {
						// if there was no joins yet we make this the first one.
						totalJoin = join;
					}
				}
			}
		}
		// With fewer than two distinct tables, totalJoin stays null and no join tables or clauses
		// are added.
		if ( totalJoin != null ) {
			// First all tables (in principle all the necessary tables
			// are already present, this is jsut in case!)
		
			DbbSqlTable[] aDbbSqlTableArray = totalJoin.getTables();
			for ( int i = 0; i < aDbbSqlTableArray.length; i++ ) {
				// tablesAdd skips tables already listed and completes any new intermediate tables
				// the join needed.
				tablesAdd(aDbbSqlTableArray[i]);
			}
			
			// Then all the clauses
			String[] sqlStringArray = totalJoin.getClauses();
			for ( int i = 0; i < sqlStringArray.length; i++ )
				whereClausesAdd(sqlStringArray[i]);
		}
	}

	/**
	 * To add a DbbSqlCunk which will be used for each query
	 */
	public void addDefaultColumnsChunk( DbbSqlChunk dbbSQLChunk )
	{
		// append returns a new array one element longer. A null chunk leaves the defaults
		// unchanged.
		defColumns_ = append( defColumns_, dbbSQLChunk );
	}

	/**
	 * Returns the columns shown by default.
	 */
	public DbbSqlChunk[] getDefaultColumnsChunk()
	{
		return defColumns_;
	}

	/**
	 * To add a join condition on several columns pairwise between two tables.
	 * Nothing is added when a table is missing or the column lists are empty
	 * or of different lengths.
	 */
	public void addCompositeJoinCondition(
			DbbSqlTable table1, String[] colNames1,
			DbbSqlTable table2, String[] colNames2,
			boolean leftOutsideJoin )
	{
		// Invalid input returns silently without registering anything, so callers get no signal
		// that a key was not added.
		if (colNames1 == null || colNames1.length == 0) return;
		if (colNames2 == null || colNames2.length != colNames1.length) return;
		if (table1 == null || table2 == null) return;

		// Both tables are completed from database metadata before the key is built from them.
		table1.completeTable(session_);
		table2.completeTable(session_);

		DbbSqlCompositeKey join = new DbbSqlCompositeKey(
			null, table1, colNames1, table2, colNames2, leftOutsideJoin);

		joiner_.addDbbSqlKey(join);
	}

	/**
	 * To add a join condition between columns and tables.
	 */
	public void addJoinCondition( 
			DbbSqlTable table1, String colName1, 
			DbbSqlTable table2, String colName2 )
	{
		// Blank or whitespace-only column names are rejected, as are null ones, again without any
		// error.
		if (colName1 == null || colName1.trim().equals("")) return;
		if (colName2 == null || colName2.trim().equals("")) return;
		if (table1 == null || table2 == null) return;
		
		table1.completeTable(session_);
		table2.completeTable(session_);
		
		DbbSqlKey join = 
			new DbbSqlKey(null, table1, colName1, table2, colName2);
		
		joiner_.addDbbSqlKey(join);
	}

	/**
	 * To add a join condition between columns and tables.
	 */
	public void addJoinCondition( 
			DbbSqlTable table1, String colName1, 
			DbbSqlTable table2, String colName2,
			DbbSqlTable preferredJoinTable,
			DbbSqlTable dependentJoinTable)
	{
		if (colName1 == null || colName1.trim().equals("")) return;
		if (colName2 == null || colName2.trim().equals("")) return;
		if (table1 == null || table2 == null) return;
		
		table1.completeTable(session_);
		table2.completeTable(session_);
		
		DbbSqlKey join = 
			new DbbSqlKey(null, table1, colName1, table2, colName2);

		// Unlike table1 and table2, these two tables are dereferenced without a null check, so
		// both must be supplied.
		preferredJoinTable.completeTable(session_);
		dependentJoinTable.completeTable(session_);

		join.setPreferredKeyFlag(preferredJoinTable, dependentJoinTable);
		
		joiner_.addDbbSqlKey(join);
	}
	
	public String sqlBuildQuery
		( 
		 DbbSqlQueryChunks dbbSqlQueryChunks,
		 boolean countRowsOnly
			)
		throws SQLException
	{
		// Clearing here makes each build start from empty containers, so tables and clauses from
		// an earlier query never leak into this one.
		tablesClear();
		whereClausesClear();
		String sql;
		String sql_select = "";
		String sql_from = "";
		String sql_where = "";
		String sql_sort = "";
		String sql_group = "";
		
		
		// Compute columns and rows, taking into account
		// those coming from the user and the default ones (the chunks passed in are not changed)
		DbbSqlChunk[] columns = concatenate(defColumns_, dbbSqlQueryChunks.columns);
		DbbSqlChunk[] rows = concatenate(defRows_, dbbSqlQueryChunks.rows);
		DbbSqlChunk[] sort = concatenate(defSort_, dbbSqlQueryChunks.sort);
		DbbSqlChunk[] group = concatenate(defGroup_, dbbSqlQueryChunks.group);

		if ( debug ) dumpchunks("buildSQL", columns, 
														rows, 
														sort, 
														group);

		// Compute the list of tables involved in the join
		tablesCompute( columns, 
									 rows, 
									 sort,
									 group );

		if ( debug ) dumptables("Precomputed tables");

		// SELECT depends only on the chunks, not on the tables, so it can be rendered before joins
		// are computed.
		sql_select = sqlBuildSELECT(columns, countRowsOnly);
		
		// Sorting and grouping are not needed when only counting rows
		if (!countRowsOnly ) { 
			// In count mode, ORDER BY and GROUP stay empty strings, because sorting a single count
			// row serves no purpose.
			sql_sort = sqlBuildSORT(sort);
			sql_group = sqlBuildGROUP(group);
		}

		// -----------------------------------------
		// Compute the rows selection clauses
		// -----------------------------------------
		computeRowSelectionClauses(rows);
		
		// -------------------------------------------
		// Compute the necessary table joins
		// -------------------------------------------
		computeTableJoinClauses();
		
		if ( debug ) dumptables("Join tables");
		
		// WHERE and FROM must be rendered after computeTableJoinClauses, since joining may add
		// both tables and clauses.
		sql_where = sqlBuildWHERE();
		sql_from = sqlBuildFROM();

		// Sections are joined with newlines even when empty, so missing parts just leave blank
		// lines in the statement.
		sql = sql_select + "\n"
			+ sql_from + "\n"
			+ sql_where + "\n"
			+ sql_sort + "\n"
			+ sql_group ;
		
		if ( print_sql_ )
			System.out.println( "SQL Statement:\n" + sql + "\n" ); 

		return sql;
	}
	
	/**
	 * This function runs sql code and returns an opened DbbQuery.
	 * To set the columns and rows of the query, the SQL 
	 * clauses are built and the corresponding SQL query is run.
	 */
	public DbbQuery startQuery
		(
		 DbbSqlQueryChunks dbbSqlQueryChunks
			)
		throws SQLException
	{
		// Builds the full non-count query, including ORDER BY.
		String sql = sqlBuildQuery(dbbSqlQueryChunks, false);
		return execSql(sql);
	}
	
	/**
	 * This function builds a count query from the given chunks,
	 * runs it and returns the number of rows.
	 */
	public int execSqlCount
		(
		 DbbSqlQueryChunks dbbSqlQueryChunks
			)
		throws SQLException
	{
		String sql = sqlBuildQuery(dbbSqlQueryChunks, true);
		
		int count = 0;
		// The count query yields one row, and the loop keeps the first column of the last row
		// read. No rows leaves the count at 0.
		ResultSet rs= session_.execSql(sql);
		while ( rs.next() ) {
			count = rs.getInt(1);
		}

		rs.close();
		// The connection is released only after the result set is closed.
		session_.releaseCurrentConnection();
		
		return count;
	}
	
	/**
	 * This function runs the specified sql.
	 * It returns a DbbQuery if successful.
	 */
	public DbbQuery execSql
		(
		 String sql
			)
		throws SQLException
	{
		if( debug )
			System.out.println( "Getting a result set cursor" );

		ResultSet cursor = 
			session_.execSql( sql);

		if( debug )
			System.out.println( "Processing a result set" );

		// Process the result set
		return new DbbQueryImpl(cursor,session_);
	}
	
	/**
	 * Null inputs are treated as empty arrays. For example, a of length 2 and b of length 1 give c
	 * = {a[0], a[1], b[0]}. Elements are shared, not copied.
	 */
	static DbbSqlChunk[] concatenate(
																	 DbbSqlChunk[] a,
																	 DbbSqlChunk[] b)
	{
		if( a==null ) a = new DbbSqlChunk[0];
		if( b==null ) b = new DbbSqlChunk[0];
		
		int aLen = a.length;
		int bLen = b.length;
		int cLen = aLen + bLen;
		DbbSqlChunk[] c = new DbbSqlChunk[cLen];
		
		for( int i=0; i<a.length; i++ )
			c[i] = a[i];
		
		for( int i=0; i<b.length; i++ )
			c[i+aLen] = b[i];
			
		return c;
	}
	
	/**
	 * A null array becomes empty before appending. A null obj returns the input array itself, or
	 * the new empty array when that input was null.
	 */
	static DbbSqlChunk[] append(	DbbSqlChunk[] a, DbbSqlChunk obj )
	{
		if( a==null ) a = new DbbSqlChunk[0];
		if( obj==null ) return a;		
		
		int aLen = a.length;
		int cLen = aLen + 1;
		DbbSqlChunk[] c = new DbbSqlChunk[cLen];
		
		for( int i=0; i<aLen; i++ )
			c[i] = a[i];
		
		c[aLen] = obj;
		
		return c;
	}			
	
	/**
	 * All four arrays must be non-null, and each chunk is printed with its own toString.
	 */
	static void dumpchunks(
												 String header,
												 DbbSqlChunk[] columns,
												 DbbSqlChunk[] rows,
												 DbbSqlChunk[] sort,
												 DbbSqlChunk[] group
												 )
	{

		String Separator = "\n----------------------------------------\n";
		System.out.println(
											 Separator + header + Separator 
											 );
		
		System.out.println("\nCOLUMNS:");
		for( int i=0; i<columns.length; i++ )
			System.out.println( columns[i].toString() );
		
		System.out.println("\nROWS:");
		for( int i=0; i<rows.length; i++ )
			System.out.println( rows[i].toString() );

		System.out.println("\nSORT:");
		for( int i=0; i<sort.length; i++ )
			System.out.println( sort[i].toString() );

		System.out.println("\nGROUP:");
		for( int i=0; i<group.length; i++ )
			System.out.println( group[i].toString() );

		System.out.println("\n");
	}
	
	/**
	 * Prints each table in tables_ through get(), in list order, which is also FROM order.
	 */
	private void dumptables
	( 
	 String header
	 )
	{
		int nTables = tables_.size();

		String Separator = "\n----------------------------------------\n";
		System.out.println( Separator + header + Separator );
				
		// Now we print out the tables
		for( int i=0; i<nTables; i++ )
		{
			DbbSqlTable dbbSqlTable = (DbbSqlTable) tables_.elementAt(i);
			System.out.println( "    <" + dbbSqlTable.get() + ">" );
		}

		System.out.println("\n");
	}


	/**
	 * Prints whereClauses_ in insertion order, which is the order sqlBuildWHERE emits them.
	 */
	private void dumpWhereClauses( String header )
	{
		int nWheres = whereClauses_.size();

		String Separator = "\n----------------------------------------\n";
		System.out.println( Separator + header + Separator );
				
		// Now we print out the WHERE clauses
		for( int i=0; i<nWheres; i++ )
		{
			System.out.println( "    " + whereClauses_.elementAt(i));
		}

		System.out.println("\n");
	}
	
}
