package org.renvivel.ohs.core.dbb.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbQueryImpl;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The default BasicPagination plus the optimizations for ORDER BY clause. If
 * an ORDER BY statement exists, a reverse sql query is also built for the
 * items to retrieve
 * <pre>
 * If the required page is among the 1st half, it is retrieved by using the
 * simple sql query. Otherwise the items are retrieved using the reverse
 * sql query
 * </pre>
 */
public class BasicPaginationOpt extends Paginator {

    /**
     * The query ending in "ORDER BY " plus the ascending column list, used for the first half of
     * the pages.
     */
    String sqlNormal = null;

    /**
     * The same query with each ASC and DESC swapped, used to reach later pages from the end.
     */
    String sqlReverse = null;

    /**
     * If obj is an object of the class SqlElements, select, where, orderBy and
     * count Sql queries are copied by accessing to the vectors attributes of
     * obj and a reverse ORDER By clause is built
     */
    public BasicPaginationOpt(SqlElements obj, String urlDbase, String userid,
            String password, String databaseEngine) throws ObjectIOException,
            SQLException {
        super(obj, urlDbase, userid, password, databaseEngine);
        sql = buildQuery();
        count = countItems();
        // buildQuery has already filled orderBy and orderByRev, so both suffixes exist here.
        sqlReverse = sql + orderByRev;
        sqlNormal = sql + orderBy;

    }

    /**
     * Uses an existing engine; the queries are set later through
     * setSqlQuery() and setSqlCount().
     */
    public BasicPaginationOpt(DbbSqlEngine dbbEngine) {
        super(dbbEngine);
        sql = null;
        // -1 marks the count as unknown; moveTo returns null until setSqlCount sets a count.
        count = -1;
        sqlReverse = null;
        sqlNormal = null;
    }


    /**
     * Most of the time obj queries are unchangeable. As a consequence it is
     * more efficient to create a sql query using all the sql fragments. That
     * final sql query is then used during all pagination operations.
     * A reverse ORDER by clause is also built
     * 
     * @return the final sql (normal) query as a String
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

        result.append("WHERE ");
        bufCount.append("WHERE ");
        ArrayList<Object> where = elements.getWhere();
        for (int i = 0; i < where.size(); i++) {
            result.append(where.get(i)).append(i < where.size() - 1 ? " AND " : ", ");
            bufCount.append(where.get(i)).append(i < where.size() - 1 ? " AND " : ", ");
            
        }       
        result.delete(result.length() - 2, result.length() - 1);
        bufCount.delete(bufCount.length() - 2, bufCount.length() - 1);
        
        sql = result.toString();
        sqlCount = bufCount.toString();
        result.append("ORDER BY ");
        ArrayList<Object> orderBy = elements.getOrderBy();
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < orderBy.size(); i++) {
            tmp.append(orderBy.get(i)).append(", ");
        }        
        tmp.delete(tmp.length() - 2, tmp.length() - 1);
        // Only the comma is cut, so the list keeps a trailing space.
        this.orderBy = tmp.toString();
        
        tmp = new StringBuffer();
        for (int i = 0; i < orderBy.size(); i++) {
            String str = orderBy.get(i).toString();
            // The keyword follows the column name as a whole word. A fragment with neither keyword
            // is ascending by default, so DESC is appended.
            if (str.matches(".+\\bASC\\b.*")) {
                str = str.replaceAll("\\bASC\\b", "DESC");
            } else if (!str.matches(".+\\bDESC\\b.*")) {
                str = str + " DESC";
            } else {
                str = str.replaceAll("\\bDESC\\b", "ASC");                
            }
            tmp.append(str).append(", ");
        }        
        tmp.delete(tmp.length() - 2, tmp.length() - 1);
        orderByRev = tmp.toString();
        // The returned query ends with "ORDER BY " and no columns; the constructor appends orderBy
        // or orderByRev.
        return result.toString();
    }

    /**
     * Move to the exact page by putting pageSize items per page.
     * Internal values are checked and if item is found in past the first half
     * of the result set, proceed to the reverse query. It calls
     * setReversed(), for declaring to proceed to one in normal order or 
     * reversed order
     */    
    public DbbQuery moveTo(int pageNumber, int pageSize) throws SQLException {
                
        DbbQuery result = null;
        // A negative count means no count is known, and null is returned.
        if (count>=0) {
            // Ceiling division: count 25 with pageSize 10 gives 3 pages. pageSize 0 throws
            // ArithmeticException.
            int totalPages = (count+(pageSize-1))/pageSize;
            int startRow = 0, endRow = 0; 
            // Resets the flag so a previous reversed call does not carry over.
            setReversed(false);
            String sql = null;
            
            // deciding wich query to use
            if (pageNumber>(totalPages/2 + 1)) {
                //compute the alternate page number to proceed fast
                pageNumber = totalPages - pageNumber + 1;
                setReversed(true);
                sql = sqlReverse;
                // For example, count 100, pageSize 10, page 8: totalPages is 10, 8 exceeds 6, so
                // the page becomes 3, and rows 21 to 30 are read from the reversed order.
                endRow = count - pageSize * (totalPages - pageNumber);
                startRow = Math.max(1, endRow - pageSize + 1);
                
            } else {
                sql = sqlNormal;
                startRow = pageSize * (pageNumber - 1) + 1; 
                endRow = startRow + pageSize -1;              
            }
            System.out.println("Using query: "+sql);
            ResultSet queryResult = session.execSql(sql, endRow);
            result = new DbbQueryImpl(queryResult, session, startRow);   
        }
         
        return result;
    }


    
    /**
     * Sets the normal query and derives the reverse one by swapping ASC and
     * DESC. The query must include the optional ORDER BY clause.
     */
    public void setSqlQuery(String sql) {
        sqlNormal = new String (sql);
        sqlReverse = new String (sql);
        
        // The placeholder keeps the two swaps apart. "a ASC, b DESC" becomes "a tempDesc, b DESC",
        // then "a tempDesc, b ASC", then "a DESC, b ASC".
        sqlReverse = sqlReverse.replaceAll("\\bASC\\b", "tempDesc");
        sqlReverse = sqlReverse.replaceAll("\\bDESC\\b", "ASC");       
        sqlReverse = sqlReverse.replaceAll("tempDesc", "DESC");       

    }
    /**
     * The select query used to perform the count(*) on the query
     *
     * @param sql The sql Query
     */
    public void setSqlCount(String sql) {        
        sqlCount = sql;        
        // Recounts on every call, so count follows the latest count query.
        count = countItems();
    }

}

// Mode dans Emacs
// Local Variables:
// mode: java
// c-basic-offset: 4
// fill-column: 76
// End:
