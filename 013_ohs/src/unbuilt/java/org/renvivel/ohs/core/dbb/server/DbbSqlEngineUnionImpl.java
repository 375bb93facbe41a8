/*
 * Runs a UNION of two queries built by the same engine from separate query chunks. startQuery
 * builds the principal SQL first, then the union SQL, and places the union part before the
 * principal one, so whatever the principal query ends with also ends the whole statement.
 * sqlBuildUnionQuery repeats the build steps of a plain query but stops after SELECT, FROM and
 * WHERE. It works on table and clause lists held by the engine, so each build resets them, and
 * after startQuery they reflect the union chunks.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;

//------------------------------------------------------------
public class DbbSqlEngineUnionImpl extends DbbSqlEngineImpl {

    //------------------------------------------------------------
    /**
     * Constructor
     * 
     * @param session database session
     * @param get_db_keys see {@link DbbSqlJoinBuilder#DbbSqlJoinBuilder(DbbSession, boolean)}
     */
    public DbbSqlEngineUnionImpl(DbbSession session, boolean get_db_keys) 
			throws SQLException
	{
		super(session, get_db_keys);
    }

    //------------------------------------------------------------
    /**
     * Constructor
     * 
     * @param db_session database session
     */
    public DbbSqlEngineUnionImpl(DbbSession db_session) throws SQLException {
	super(db_session);
    }

    //------------------------------------------------------------
    /**
     * start a union query
     * 
     * @param (DbbSqlQueryChunks) chunks
     * @param (DbbSqlQueryChunks) chunksUnion
     * @return (DbbQuery) results
     */
	public DbbQuery startQuery(DbbSqlQueryChunks chunks,
			DbbSqlQueryChunks chunksUnion ) throws SQLException {
		// Must be built before the union part, since sqlBuildUnionQuery clears and refills the
		// engine's shared table and where state.
		String sqlPrincipal = sqlBuildQuery(chunks, false);
		String sqlUnion = sqlBuildUnionQuery(chunksUnion, false);
		StringBuffer sql = new StringBuffer();
		sql.append(sqlUnion).append(" UNION ").append(sqlPrincipal);

		stdlog_.debug(sql);
		return execSql(sql.toString());
	}

    //------------------------------------------------------------
	/**
	 * @param (DbbSqlQueryChunks) chunks
	 * @param (boolean) isCount
	 * @return the SQL query without sort and group parts
	 * @throws SQLException
	 */
    public String sqlBuildUnionQuery(DbbSqlQueryChunks chunks, boolean isCount)
	    throws SQLException {

	// initialise the 2 vectors:

	tablesClear();
	// Without these resets, tables and conditions from the previous build would leak into this
	// query.
	whereClausesClear();

	// now build the SQL code:

	String sql = "";
	String sqlSELECT = "";
	String sqlFROM = "";
	String sqlWHERE = "";

	// prepend the default ones:

	chunks.columns = concatenate(defColumns_, chunks.columns);
	// The defaults are assigned back into chunks, so the caller's object is changed by this call.
	chunks.rows = concatenate(defRows_, chunks.rows);
	chunks.sort = concatenate(defSort_, chunks.sort);
	// Sort and group still feed tablesCompute, so their tables are joined even though no ORDER BY
	// or GROUP BY is emitted.
	chunks.group = concatenate(defGroup_, chunks.group);

	// compute now the list of tables to join
	// in the "FROM ..." part

	tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);

	sqlSELECT = sqlBuildSELECT(chunks.columns, isCount);

	// compute the row selection clause

	// and add the table join clauses

	computeRowSelectionClauses(chunks.rows);

	// Needs the table list computed above, because join conditions are added only for the tables
	// this query uses.
	computeTableJoinClauses();

	// now Build the code that depends on the logic found:

	sqlWHERE = sqlBuildWHERE();

	sqlFROM = sqlBuildFROM();

	// Each part sits on its own line; the text ends with a newline, which then comes just before "
	// UNION ".
	sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n";

	stdlog_.debug(sql);

	return sql;
    }

}
