/*
 * Builds SQL text with DbbSqlEngineImpl from DbbSqlQueryChunks without running it. The tests check
 * that building is repeatable and that a fetching query with no conditions still gets a WHERE
 * clause on its first column.
 */
package org.renvivel.ohs.core.dbb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbSqlEngineImplTest {

    @Test
    public void buildingTheSameChunksTwiceGivesTheSameQuery() throws Exception {
        DbbSqlTable users = new DbbSqlTable("opc63", "", "eso_users");
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(
            new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password"), false);
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.columns = new DbbSqlChunk[] {new DbbSqlChunk(users, "email", "E-mail")};

        String first = engine.sqlBuildQuery(q, false);

        // Equal results show that the first build left nothing in engine or q that changes the
        // second build.
        assertEquals(first, engine.sqlBuildQuery(q, false));
    }

    @Test
    public void fetchingQueryWithoutConditionsStartsItsWhere() throws Exception {
        DbbSqlTable users = new DbbSqlTable("opc63", "", "eso_users");
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(
            new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc63", "user", "password"), false);
        DbbSqlQueryChunks q = new DbbSqlQueryChunks();
        q.columns = new DbbSqlChunk[] {new DbbSqlChunk(users, "email")};
        // Empty arrays, not null, stand for the parts of the query that are not used.
        q.rows = new DbbSqlChunk[0];
        q.sort = new DbbSqlChunk[0];
        q.group = new DbbSqlChunk[0];

        String sql = engine.sqlBuildFetchingQuery(q, false);

        // The empty owner given to DbbSqlTable appears as the double dot in
        // opc63..eso_users.email, and ORDER BY must follow the single >= ? condition directly.
        assertTrue(sql, sql.contains("\nWHERE opc63..eso_users.email >= ?\nORDER BY"));
    }
}
