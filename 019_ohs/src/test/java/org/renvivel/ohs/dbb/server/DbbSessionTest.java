/*
 * Runs against a live database at a fixed JDBC URL, with opc63 as the default database. After each
 * successful or failing call, the test uses getCurrentConnection to check that the session no
 * longer holds a connection.
 */
package org.renvivel.ohs.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The DBB server's session: it runs a statement on a pooled connection and
 * gives the connection back, also when the statement fails; column types come
 * from the database's metadata.
 */
public class DbbSessionTest {

    /**
     * JUnit creates a new test instance for every test method, so each test gets its own session.
     */
    private final DbbSession session =
        new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password");

    @Test
    public void aQueryRunsAndItsConnectionGoesBack() throws Exception {
        ResultSet rs = session.execSql("SELECT surname_dl FROM opc63..eso_users WHERE id = 105");
        assertTrue(rs.next());
        assertEquals("Rossi", rs.getString(1));
        // The ResultSet was read just above, yet the session already reports no current
        // connection.
        assertNull(session.getCurrentConnection());
    }

    @Test
    public void aFailingQueryThrowsAndGivesItsConnectionBack() {
        try {
            session.execSql("SELECT nothing FROM opc63..no_such_table");
            fail("no exception");
        } catch (SQLException e) {
            // The message is upper-cased before the search, so the check holds whatever case the
            // server uses for the table name.
            assertTrue(e.getMessage(), e.getMessage().toUpperCase().indexOf("NO_SUCH_TABLE") >= 0);
        }
        assertNull(session.getCurrentConnection());
    }

    @Test
    public void aFailingUpdateThrowsAndGivesItsConnectionBack() {
        try {
            session.execUpdateSql("UPDATE opc63..no_such_table SET nothing = 1");
            fail("no exception");
        } catch (SQLException expected) {
        }
        assertNull(session.getCurrentConnection());
    }

    @Test
    public void columnTypesComeFromTheMetadata() throws Exception {
        // The table is named by database, an empty owner, and table name. The column types are
        // then looked up per column: id as Integer and the surname column as String.
        DbbSqlTable users = new DbbSqlTable("opc63", "", "eso_users");
        assertEquals(Integer.class, session.getColumnDataType(users, "id"));
        assertEquals(String.class, session.getColumnDataType(users, "surname_dl"));
    }
}
