/*
 * Gives a join builder two keys, one from users to affiliations and one from affiliations to
 * countries. It then checks the tables and clauses returned for a directly keyed pair, a pair one
 * table apart, and a pair with no keys.
 */
package org.renvivel.ohs.core.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * The core join builder links two tables through the keys it is given, also through a table
 * between them (DbbSqlJoinBuilder's main itself does nothing).
 */
public class DbbSqlJoinBuilderTest {

    @Test
    public void tablesAreJoinedThroughTheKeysBetweenThem() throws Exception {
        DbbSession session = new DbbSession("jdbc:sybase:Tds:localhost:4100", "opc70", "dbb", "secret");
        DbbSqlJoinBuilder joiner = new DbbSqlJoinBuilder(session);
        // An empty middle part still gives names of the form database, "..", table in the clauses
        // expected below.
        DbbSqlTable users = new DbbSqlTable("opc70", "", "eso_users");
        DbbSqlTable affiliations = new DbbSqlTable("opc70", "", "user_affiliations");
        DbbSqlTable countries = new DbbSqlTable("opc70", "", "countries");
        // Each key names two tables and the column on each side; the first argument is null in
        // both keys.
        joiner.addDbbSqlKey(new DbbSqlKey(null, users, "id", affiliations, "user_id"));
        joiner.addDbbSqlKey(new DbbSqlKey(null, affiliations, "country_code", countries, "code"));

        DbbSqlJoinInfo direct = joiner.getJoin(users, affiliations);
        assertEquals(2, direct.getTables().length);
        assertTrue(Arrays.asList(direct.getClauses()).toString(),
                   Arrays.asList(direct.getClauses()).contains(
                       "opc70..eso_users.id = opc70..user_affiliations.user_id"));

        // Users and countries share no key, so the join must pass through affiliations and take
        // all three tables.
        DbbSqlJoinInfo twoSteps = joiner.getJoin(users, countries);
        List clauses = Arrays.asList(twoSteps.getClauses());
        assertEquals(3, twoSteps.getTables().length);
        // each key gives its condition both ways round
        assertEquals(clauses.toString(), 4, clauses.size());
        assertTrue(clauses.toString(), clauses.contains("opc70..eso_users.id = opc70..user_affiliations.user_id"));
        assertTrue(clauses.toString(), clauses.contains("opc70..user_affiliations.country_code = opc70..countries.code"));
        // Any exception thrown by main fails the test.
        DbbSqlJoinBuilder.main(new String[0]);
    }

    @Test
    public void tablesWithoutKeysGiveAnEmptyJoin() throws Exception {
        DbbSession session = new DbbSession("jdbc:sybase:Tds:localhost:4100", "opc70", "dbb", "secret");
        DbbSqlJoinInfo none = new DbbSqlJoinBuilder(session).getJoin(
            new DbbSqlTable("opc70", "", "eso_users"), new DbbSqlTable("opc70", "", "countries"));
        // Two tables with no key added between them give no clauses at all.
        assertEquals(0, none.getClauses().length);
    }
}
