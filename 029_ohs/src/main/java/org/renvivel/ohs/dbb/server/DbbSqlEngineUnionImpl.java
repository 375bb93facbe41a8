/*
 * SQL engine that runs two chunk sets as a single UNION query, using the base class's query
 * builder and executor.
 */
package org.renvivel.ohs.dbb.server;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;

/**
 * The engine of DbbUnionView: a query joined by UNION to a second query
 * built from the union WHERE criteria.
 */
public class DbbSqlEngineUnionImpl extends DbbSqlEngineImpl
{
	public DbbSqlEngineUnionImpl( DbbSession s )
		throws SQLException
	{
		super(s);
	}

	/**
	 * Runs the union part, then UNION, then the main query. The ORDER BY
	 * of a UNION stands only after its last part, so the union part is
	 * built without sorting.
	 */
	public DbbQuery startQuery
		(
		 DbbSqlQueryChunks dbbSqlQueryChunks,
		 DbbSqlQueryChunks dbbSqlUnionChunks
			)
		throws SQLException
	{
		String sqlPrincipal = sqlBuildQuery(dbbSqlQueryChunks, false);
		// This clears sort on the caller's own union chunks object, so the change is still visible
		// after the call returns.
		dbbSqlUnionChunks.sort = null;
		String sqlUnion = sqlBuildQuery(dbbSqlUnionChunks, false);
		return execSql(sqlUnion + "\nUNION\n" + sqlPrincipal);
	}
}
