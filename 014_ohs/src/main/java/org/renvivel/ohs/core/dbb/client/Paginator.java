/*
 * Each constructor obtains the DbbSession that all queries run on, either by opening a new one
 * from connection details or by taking the one an engine holds. Subclasses fill sql, sqlCount and
 * the two order lists. countItems then runs sqlCount to size the result, and moveTo fetches one
 * page. setReversed lets a subclass record which order a page was read with.
 */
package org.renvivel.ohs.core.dbb.client;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Pages through the rows of a query: moveTo gives the rows of one page.
 * Subclasses build the query (sql) and the count query (sqlCount) and
 * decide how a page is fetched.
 */
public abstract class Paginator {

    private static Logger stdlog_ = Logger.getLogger(Paginator.class);

    /** The query fragments, when built from SqlElements. */
    protected SqlElements elements = null;

    /** The session the queries run on. */
    protected DbbSession session = null;

    /** The query, without its ORDER BY list. */
    protected String sql = null;

    /** The SELECT count(*) query giving the number of rows. */
    protected String sqlCount = null;

    /** The ORDER BY list, and the same list with each order reversed. */
    protected String orderBy = null;
    protected String orderByRev = null;

    /** The number of rows of the query. */
    protected int count = 0;

    /** True when the last page was read with the reversed order. */
    private boolean reversed = false;

    /**
     * Pages through the query made of the fragments of obj, run on the
     * database at urlDbase.
     */
    public Paginator(SqlElements obj, String urlDbase, String userid,
            String password, String databaseEngine) throws ObjectIOException,
            SQLException {
        elements = obj;
        // DbbSession takes the engine name second, before the user id and password, unlike the
        // order of this constructor's arguments.
        session = new DbbSession(urlDbase, databaseEngine, userid, password);
    }

    /**
     * Pages through queries run on the session of the given engine.
     */
    public Paginator(DbbSqlEngine dbbEngine) {
        // The cast requires a DbbSqlEngineImpl, so any other DbbSqlEngine fails with a
        // ClassCastException; elements stays null with this constructor.
        session = ((DbbSqlEngineImpl) dbbEngine).getSession();
    }

    /**
     * Runs the count query; returns -1 when it fails.
     */
    protected int countItems() {
        int result = 0;
        try {
            ResultSet rs = session.execSql(sqlCount);
            while (rs.next()) {
                // With several rows the last row's value is kept; with no rows the result stays 0,
                // which callers can tell apart from the -1 of a failure.
                result = rs.getInt(1);
            }
            rs.close();
            session.releaseCurrentConnection();
        } catch (SQLException e) {
            stdlog_.error("Count query failed: " + sqlCount, e);
            result = -1;
        }
        return result;
    }

    /**
     * Returns the rows of page pageNumber (from 1), pageSize rows a page.
     */
    public abstract DbbQuery moveTo(int pageNumber, int pageSize)
        throws SQLException;

    public boolean isReversed() {
        return reversed;
    }

    protected void setReversed(boolean reversed) {
        this.reversed = reversed;
    }
}
