/*
 * Checks the SQL text that DbbSqlEngineImpl builds from a DbbSqlQueryChunks: select list, FROM
 * tables, WHERE conditions, joins, sort order and count form. The tables are given the opc63
 * database and an empty owner, so every column is written as opc63..table.column. All but the last
 * test compare text only, and the last runs a count on the live database.
 */
package org.renvivel.ohs.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The SQL the DBB engine builds from the chunks of a query.
 */
public class DbbSqlEngineImplTest {

    private DbbSession session;
    private DbbSqlEngineImpl engine;
    private DbbSqlTable users;
    private DbbSqlTable affiliations;

    @Before
    public void setUp() throws Exception {
        session = new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password");
        engine = new DbbSqlEngineImpl(session, false);
        engine.print_sql_ = false;
        // The empty owner makes these tables print as opc63..eso_users and
        // opc63..user_affiliations, as the expected SQL shows.
        users = new DbbSqlTable("opc63", "", "eso_users");
        affiliations = new DbbSqlTable("opc63", "", "user_affiliations");
    }

    private static DbbSqlChunk[] chunks(DbbSqlChunk a) {
        return new DbbSqlChunk[] {a};
    }

    private static String flat(String sql) {
        // Collapses every run of whitespace to one space and trims, so the expected strings need
        // not match the engine's line breaks or indentation.
        return sql.replaceAll("\\s+", " ").trim();
    }

    /**
     * Builds a WHERE chunk whose label is the column name itself, with the given operator and the
     * value as typed.
     */
    private DbbSqlChunk criterion(DbbSqlTable table, String column, String op, String value)
        throws Exception {
        DbbSqlChunk c = new DbbSqlChunk(table, column, column, new DbbSqlOperator(op));
        c.setValue(value);
        return c;
    }

    @Test
    public void defaultColumnsComeFirstLabelledAndRowsAreAndedInOrder() throws Exception {
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.columns = chunks(new DbbSqlChunk(users, "email", "E-mail"));
        q.rows = new DbbSqlChunk[] {
            criterion(users, "surname_dl", "like", "B%"),
            criterion(users, "id", "=", "> 101")};

        // Default columns come before the query's own, each written as 'label' = column. The two
        // conditions are joined by AND in array order. The leading > in "> 101" replaces the =
        // operator, yet 101 is still quoted.
        assertEquals("SELECT DISTINCT 'ID' = opc63..eso_users.id, 'E-mail' = opc63..eso_users.email"
                     + " FROM opc63..eso_users"
                     + " WHERE opc63..eso_users.surname_dl like 'B%'"
                     + " AND opc63..eso_users.id > '101'",
                     flat(engine.sqlBuildQuery(q, false)));
    }

    @Test
    public void noColumnsSelectsEverythingAndNoCriteriaGivesNoWhere() throws Exception {
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        // A lone sort chunk, with no column chunks and no default columns on this fresh engine,
        // still yields SELECT DISTINCT * and no WHERE.
        q.sort = chunks(new DbbSqlChunk(users, "id"));

        String sql = flat(engine.sqlBuildQuery(q, false));
        assertTrue(sql, sql.startsWith("SELECT DISTINCT *"));
        assertTrue(sql, sql.indexOf("WHERE") < 0);
    }

    @Test
    public void sortIsDescendingOnlyForTheDescendingOperatorAndCountsSortNothing() throws Exception {
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.sort = new DbbSqlChunk[] {
            new DbbSqlChunk(users, "surname_dl", "Name", new DbbSqlOperator("descending")),
            new DbbSqlChunk(users, "id", "ID", new DbbSqlOperator("ascending"))};

        String sql = flat(engine.sqlBuildQuery(q, false));
        // Descending adds DESC and ascending adds nothing, while the sort keys keep array order,
        // separated by commas.
        assertTrue(sql, sql.endsWith(
            "ORDER BY opc63..eso_users.surname_dl DESC, opc63..eso_users.id"));

        q = new DbbSqlQueryChunks();
        q.sort = chunks(new DbbSqlChunk(users, "id", "ID", new DbbSqlOperator("descending")));
        // In count form both the default column and the sort are dropped, leaving only count(*)
        // and FROM.
        assertEquals("SELECT DISTINCT count(*) FROM opc63..eso_users",
                     flat(engine.sqlBuildQuery(q, true)));
    }

    @Test
    public void buildingTheSameChunksTwiceGivesTheSameQuery() throws Exception {
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.columns = chunks(new DbbSqlChunk(users, "email", "E-mail"));

        String first = engine.sqlBuildQuery(q, false);
        // A second build of the same chunks gives identical text, so building must not add to the
        // engine's or the chunks' state.
        assertEquals(first, engine.sqlBuildQuery(q, false));
    }

    @Test
    public void tablesOfTheQueryAreJoinedByTheJoinConditions() throws Exception {
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        // Registers that eso_users.id equals user_affiliations.user_id; the criterion on
        // user_affiliations then pulls that table into the query.
        engine.addJoinCondition(users, "id", affiliations, "user_id");
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.rows = chunks(criterion(affiliations, "country_code", "=", "D"));

        String sql = flat(engine.sqlBuildQuery(q, false));
        // A check of > 0 suffices because none of these pieces can open the statement.
        assertTrue(sql, sql.indexOf("FROM opc63..eso_users, opc63..user_affiliations") > 0);
        assertTrue(sql, sql.indexOf("opc63..user_affiliations.country_code = 'D'") > 0);
        assertTrue(sql, sql.indexOf("opc63..eso_users.id = opc63..user_affiliations.user_id") > 0);
    }

    @Test
    public void aCompositeJoinPairsTheColumnsByPosition() throws Exception {
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        // Columns pair by position, id with user_id and surname_dl with country_code, giving one
        // equality per pair.
        engine.addCompositeJoinCondition(users, new String[] {"id", "surname_dl"},
                                         affiliations, new String[] {"user_id", "country_code"},
                                         false);
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.rows = chunks(criterion(affiliations, "country_code", "=", "D"));

        String sql = flat(engine.sqlBuildQuery(q, false));
        assertTrue(sql, sql.indexOf("opc63..eso_users.id = opc63..user_affiliations.user_id") > 0);
        assertTrue(sql, sql.indexOf(
            "opc63..eso_users.surname_dl = opc63..user_affiliations.country_code") > 0);
    }

    @Test
    public void theCountQueryRunsOnTheDatabase() throws Exception {
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.rows = chunks(criterion(users, "surname_dl", "like", "B%"));
        // Needs the database reachable at the session URL, holding exactly two users whose surname
        // starts with B.
        assertEquals(2, engine.execSqlCount(q));
    }
}
