/*
 * Builds and runs one query that is the UNION of two SELECTs drawn from two sets of chunks.
 * startQuery first renders the main query with the inherited sqlBuildQuery, then renders the
 * second set with sqlBuildUnionQuery. That method resets the engine's table and where-clause
 * state, folds in the default columns, rows, sort and group lists, and assembles SELECT, FROM and
 * WHERE from that state in a fixed order. The second query is placed in front, joined by UNION,
 * and the text is logged and executed through execSql.
 */
package org.renvivel.ohs.core.dbb.server;

import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;

/**
 * <em>DbbSqlEngineUnionImpl</em> extents the <em>SqlEngineImpl</em> interface to
 * construct a union query.
 * The details of constructing SQL queries are abstracted.
 * <p>
 * Add the list of appropriate "tables" to the query, add
 * the relevant columns to include in the result, and add the
 * relivant "where" clauses.
 * <p>
 * The way to use this class
 * <ol>
 *    <li>Insturtiate a DbbSqlEngineUnionImpl object (give it the db connection)
 *    <li>tableAdd() some tables
 *    <li>columnAdd() some columns
 *    <li>chunkAdd() to add the the where clause
 *    <li>execQuery() to execute the query
 *    <li>getNext() to get the response tuples
 * </ol>
 * <TofuDocs name="DbbSqlEngineUnionImpl">
 * <Group>database</Group>
 * <Level3>
 * <p>It extents the SQL engine interface for creating an execution union query.</p>
 * </TofuDocs>
 *
 * @see DbbSqlEngineImpl
 */
public class DbbSqlEngineUnionImpl extends DbbSqlEngineImpl {

    ////////////////////////////
    /// Constructors & Finalizers
    ////////////////////////////

    /**
     * This constructor initializes the Sql Engine class.
     *
     * @param session       an instantiated DB session (used to query)
     * @param wildcards     indicates whether or not the values supplied to the engine
     *                      are the wildcard characters.
     *
     */
    public DbbSqlEngineUnionImpl(DbbSession session, boolean wildcards) 
        throws SQLException {
    	super(session, wildcards);
    }

    /**
     * This constructor initializes the Sql Engine class.
     *
     * @param session       an instantiated DB session (used to query)
     */
    public DbbSqlEngineUnionImpl(DbbSession session) throws SQLException {

    	super(session);
    }

    //////////////////////////////
    /// Main Query Assembly Methods
    //////////////////////////////
    /** 
     * This method executes a query based on the arguments given to the engine.
     *
     * @throws SQLException if the query fails to execute
     */
    public DbbQuery startQuery(DbbSqlQueryChunks chunks,
        DbbSqlQueryChunks mindateChunks)
        throws SQLException {

        // Assemble the query

        String queryString, mindateQueryString;
        // First compute the regular query
        queryString = sqlBuildQuery(chunks, false);

        // This must run after the main query is rendered, because it clears and refills the
        // engine's table and where-clause state. The main query text is already captured as a
        // string by then, so it is not affected.
        mindateQueryString = sqlBuildUnionQuery(mindateChunks, false);

        // Now put the mindate query in front of the regular query
        StringBuffer sqlQuery = new StringBuffer();
        // Example: mindate text A and main text B become A UNION B. UNION rather than UNION ALL
        // returns rows found by both only once, and both SELECTs must yield matching column counts
        // for the database to accept the query.
        sqlQuery.append(mindateQueryString).append(" UNION ");
        sqlQuery.append(queryString);
        stdlog_.debug(sqlQuery);

        return execSql(sqlQuery.toString());

    }

    //////////////////////////////////
    /// SQL String Assembly Methods
    /////////////////////////////////

    public String sqlBuildUnionQuery(DbbSqlQueryChunks chunks, boolean noExecute)
        throws SQLException {

        // Clear out the previous tables and where clauses
        tablesClear();
        // Both clears are needed so that tables and conditions from an earlier build do not carry
        // into this one.
        whereClausesClear();

        String selectString = "";
        String whereString = "";
        String fromString = "";
        String sqlQuery = "";

        // Include the default stuf ....
        chunks.columns = concatenate(defColumns_, chunks.columns);
        // The chunks object is changed in place, since each list field is replaced by its
        // concatenation with the engine defaults; building twice from the same object would add
        // the defaults twice.
        chunks.rows = concatenate(defRows_, chunks.rows);
        chunks.sort = concatenate(defSort_, chunks.sort);
        chunks.group = concatenate(defGroup_, chunks.group);

        // Compute the tables included in the query
        tablesCompute(chunks.columns, chunks.rows, chunks.sort, chunks.group);

        // Make columns to search results in the SELECT clause
        selectString = sqlBuildSELECT(chunks.columns, noExecute);
        // Make the clauses to do the selection
        computeRowSelectionClauses(chunks.rows);
        // Make the clauses to do the join
        computeTableJoinClauses();
        // Order matters: the tables must be computed before SELECT and FROM are built, and both
        // the row-selection and join clauses must exist before sqlBuildWHERE collects them.
        whereString = sqlBuildWHERE();
        // Use the "comma" join syntax
        fromString = sqlBuildFROM();

        // Only SELECT, FROM and WHERE are emitted, each on its own line. The sort and group lists
        // affect which tables are included but add no ORDER BY or GROUP BY here.
        sqlQuery = selectString + "\n" + 
                   fromString + "\n" + 
                   whereString + "\n";
        stdlog_.debug(sqlQuery);
        return sqlQuery.toString();
    }
}
