package org.renvivel.ohs.core.dbb.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbQueryImpl;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The default implementation of the abstract class Paginator.
 */
public class BasicPagination extends Paginator {
    /**
     * Holds the full query, ORDER BY included, built once by the constructor and reused for every
     * page.
     */
    String sql = null;

  
    /**
     * If obj is an object of the class SqlElements, select, where, orderBy and
     * count Sql queries are copied by accessing to the vectors attributes of obj
     */
    public BasicPagination(SqlElements obj, String urlDbase, String userid,
            String password, String databaseEngine) throws ObjectIOException,
            SQLException {
        super(obj, urlDbase, userid, password, databaseEngine);
        sql = buildQuery();
        // Runs after buildQuery, so sqlCount is already set when items are counted.
        count = countItems();
    }

    /**
     * Most of the time obj queries are unchangeable. As a consequence it is
     * more efficient to create a sql query using all the sql fragments. That
     * final sql query is then used during all pagination operations
     * 
     * @return the final sql query as a String
     */
    private String buildQuery() {
        StringBuffer result = new StringBuffer();
        StringBuffer bufCount = new StringBuffer();
        result.append("SELECT ");
        bufCount.append("SELECT count(*) ");
        ArrayList<Object> select = elements.getSelect();
        for (int i = 0; i < select.size(); i++) {
            result.append(select.get(i)).append(", ");
        }
        // Removes only the last comma and keeps its trailing space, which separates the next
        // keyword. This relies on the list holding at least one fragment.
        result.delete(result.length() - 2, result.length() - 1);
        result.append("FROM ");
        bufCount.append("FROM ");
        ArrayList<Object> from = elements.getFrom();
        for (int i = 0; i < from.size(); i++) {
            result.append(from.get(i)).append(", ");
            bufCount.append(from.get(i)).append(", ");
        }
        result.delete(result.length() - 2, result.length() - 1);
        bufCount.delete(bufCount.length() - 2, bufCount.length() - 1);
        
        ArrayList<Object> where = elements.getWhere();
        if (!where.isEmpty()) {
            result.append("WHERE ");
            bufCount.append("WHERE ");
            for (int i = 0; i < where.size(); i++) {
                result.append(where.get(i)).append(" AND ");
                bufCount.append(where.get(i)).append(" AND ");
                
            }       
            result.delete(result.length() - 4, result.length());
            bufCount.delete(bufCount.length() - 4, bufCount.length());
        }
        
        // The count query keeps FROM and WHERE but gets no ORDER BY. The sql set here is replaced
        // by the constructor with the returned full query.
        sql = result.toString();
        sqlCount = bufCount.toString();
        result.append("ORDER BY ");
        ArrayList<Object> orderBy = elements.getOrderBy();
        for (int i = 0; i < orderBy.size(); i++) {
            result.append(orderBy.get(i)).append(", ");
        }
        result.delete(result.length() - 2, result.length() - 1);
        return result.toString();
    }

    /**
     * Move to the exact page with pageSize items per page.
     */
    public DbbQuery moveTo(int pageNumber, int pageSize) throws SQLException {
        DbbQuery result = null;
        // Pages are 1-based. For example, page 3 with pageSize 10 gives rows 21 to 30; execSql
        // fetches up to endRow, and DbbQueryImpl starts at startRow.
        int startRow = pageSize * (pageNumber - 1) + 1;
        int endRow = startRow + pageSize - 1;
        ResultSet queryResult = session.execSql(sql, endRow);
        result = new DbbQueryImpl(queryResult, session, startRow);
        return result;
    }

}
// Mode dans Emacs
// Local Variables:
// mode: java
// c-basic-offset: 4
// fill-column: 76
// End:
