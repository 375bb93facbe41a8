package org.renvivel.ohs.core.dbb.server;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;

/**
 * This class extends DbbSqlEngineImpl.
 * It is the variant used for an SQL query with a UNION operator
 * with a user defined format.
 */

public class DbbSqlEngineUnionImpl extends DbbSqlEngineImpl
{
  /**
   * Constructor requires a valid database session and if distinct or not.
   * @param session A valid database session.
   * @param b Boolean value to specify if the query makes use of
   *    the elimination of duplicate results (distinct clause).
   * @exception SQLException If an SQL error occurs.
   */
  public DbbSqlEngineUnionImpl(final DbbSession session, boolean b) throws SQLException
  {
    super(session,b);
  }

  /**
   * Constructor requires a valid database session.
   * It creates a default instance.
   * @param db_session A valid database session.
   * @exception SQLException If an SQL error occurs.
   */
  public DbbSqlEngineUnionImpl(final DbbSession db_session) throws SQLException
  {
    super(db_session);
  }

  /**
   * Starts a query.
   * @param chunks The user query format.
   * @param chunksUnion The user query format of the query joined by UNION.
   * @return An object describing the query just started.
   * @exception SQLException If an SQL error occurs.
   */
  public DbbQuery startQuery(final DbbSqlQueryChunks chunks, final DbbSqlQueryChunks chunksUnion) throws
      SQLException
  {
    // The principal query is built first but placed after UNION in the final text.
    String sqlPrincipal = sqlBuildQuery(chunks, false);
    // sqlBuildUnionQuery clears the table and WHERE state before computing, so building it second
    // does not mix in the principal query's tables.
    String sqlUnion = sqlBuildUnionQuery(chunksUnion, false);
    final StringBuffer sql = new StringBuffer().
        append(sqlUnion).
        append(" UNION ").
        append(sqlPrincipal);
    stdlog_.debug(sql);
    return execSql(sql.toString());
  }

  /**
   * Builds a SQL query (string) based upon the user defined 'chunks'.
   * @param chunks The chunks the user describe the query with.
   * @param isCount If true a SQL count query string is returned,
   *    if false, it is returned a normal select query string.
   * @return The SQL query string.
   * @exception SQLException If an SQL error occurs.
   */
  public String sqlBuildUnionQuery(DbbSqlQueryChunks chunks, boolean isCount) throws
      SQLException
  {
    tablesClear();
    whereClausesClear();
    String sql = "";
    String sqlSELECT = "";
    String sqlFROM = "";
    String sqlWHERE = "";
    // The defaults are concatenated back into the caller's chunks object, so that object is
    // modified in place.
    chunks.columns = concatenate(defColumns_, chunks.columns);
    chunks.rows = concatenate(defRows_, chunks.rows);
    chunks.sort = concatenate(defSort_, chunks.sort);
    chunks.group = concatenate(defGroup_, chunks.group);
    tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);
    // Component construction begins here.
    sqlSELECT = sqlBuildSELECT(chunks.columns, isCount);
    // Row and join clauses are computed only after tablesCompute has run. WHERE and FROM are built
    // after both computations; keep that order.
    computeRowSelectionClauses(chunks.rows);
    computeTableJoinClauses();
    sqlWHERE = sqlBuildWHERE();
    sqlFROM = sqlBuildFROM();
    sql = sqlSELECT + "\n" + sqlFROM + "\n" + sqlWHERE + "\n";
    stdlog_.debug(sql);
    return sql;
  }
}
