/*
 * Checks that DbbSqlJoinBuilder turns a registered key between two tables into a join whose
 * clauses contain the column equality and whose tables are those two. Tables with no registered
 * key get a join without clauses instead of an error. Both tests build a session to the opc63
 * database.
 */
package org.renvivel.ohs.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The join builder finds the condition that links two tables through the keys it knows.
 */
public class DbbSqlJoinBuilderTest {

    @Test
    public void twoTablesAreJoinedThroughTheirKey() throws Exception {
        DbbSession session =
            new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password");
        DbbSqlJoinBuilder joiner = new DbbSqlJoinBuilder(session);
        DbbSqlTable users = new DbbSqlTable("opc63", "", "eso_users");
        DbbSqlTable affiliations = new DbbSqlTable("opc63", "", "user_affiliations");
        // The key says eso_users.id matches user_affiliations.user_id; its first constructor
        // argument is left null.
        joiner.addDbbSqlKey(new DbbSqlKey(null, users, "id", affiliations, "user_id"));

        DbbSqlJoinInfo join = joiner.getJoin(users, affiliations);
        assertTrue(Arrays.asList(join.getClauses()).contains(
                       "opc63..eso_users.id = opc63..user_affiliations.user_id"));
        // Exactly the two keyed tables take part in the join.
        assertEquals(2, join.getTables().length);
        // The builder's own main runs with no arguments, and the test only requires it to finish
        // without throwing.
        DbbSqlJoinBuilder.main(new String[0]);
    }

    @Test
    public void tablesWithoutKeysGiveAnEmptyJoin() throws Exception {
        DbbSession session =
            new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password");
        DbbSqlJoinInfo none = new DbbSqlJoinBuilder(session).getJoin(
            new DbbSqlTable("opc63", "", "eso_users"), new DbbSqlTable("opc63", "", "countries"));
        // This builder has no key linking eso_users and countries, so the join has no clauses.
        assertEquals(0, none.getClauses().length);
    }
}
