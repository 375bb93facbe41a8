/*
 * Builds a 25-row table in an in-memory H2 database and gives the paginator a session whose
 * execSql runs on that connection. It then checks the third page of 10 rows.
 */
package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;

/**
 * Paging through 25 rows, 10 a page: the pages past the middle are read with the reversed order.
 */
public class BasicPaginationOptTest {

    @Test
    public void theLastPageHoldsTheLastRows() throws Exception {
        // The named in-memory database lives only as long as this connection is open.
        final Connection conn = DriverManager.getConnection("jdbc:h2:mem:paging");
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE t (id INT)");
        for (int i = 1; i <= 25; i++) {
            st.execute("INSERT INTO t VALUES (" + i + ")");
        }
        DbbSession session = new DbbSession("", "", "", "") {
            public ResultSet execSql(String sql) throws SQLException {
                return conn.createStatement().executeQuery(sql);
            }
            // The row-count form maps onto setMaxRows, which caps how many rows the result set
            // returns.
            public ResultSet execSql(String sql, int setRowCount) throws SQLException {
                Statement s = conn.createStatement();
                s.setMaxRows(setRowCount);
                return s.executeQuery(sql);
            }
        };
        BasicPaginationOpt paginator = new BasicPaginationOpt(new DbbSqlEngineImpl(session));
        paginator.setSqlCount("SELECT count(*) FROM t");
        paginator.setSqlQuery("SELECT id FROM t ORDER BY id ASC");

        // Page 3 of 10 covers rows 21 to 30, of which only 5 exist; read in reverse order they
        // come back as 25 down to 21, which the asserts check at both ends.
        DbbQuery page = paginator.moveTo(3, 10);
        page.readRows();
        Vector rows = page.getResult().getDataVector();
        assertEquals(5, rows.size());
        assertEquals(25, ((Object[]) rows.get(0))[0]);
        assertEquals(21, ((Object[]) rows.get(4))[0]);
        conn.close();
    }
}
