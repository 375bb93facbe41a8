/*
 * Checks, through JUnit assertions, how a chunk built from a table, a column, a default operator
 * and a Java type turns a typed value into a condition string, and how a table's database, owner
 * and name combine into its qualified name. Each chunk test calls setValue and then reads
 * getSelectClause. A later setValue replaces the earlier value, so each clause depends only on the
 * latest value.
 */
package org.renvivel.ohs.dbb.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How a typed criterion becomes the WHERE condition of a column, and how a
 * table is named in the SQL.
 */
public class DbbSqlChunkTest {

    private final DbbSqlTable programmes = new DbbSqlTable("obs_programmes");
    /**
     * A database with a null owner is written with two dots, as in obrep..obs_runs.
     */
    private final DbbSqlTable runs = new DbbSqlTable("obrep", null, "obs_runs");

    @Test
    public void aLeadingOperatorReplacesTheDefaultOne() throws Exception {
        DbbSqlChunk chunk = new DbbSqlChunk(runs, "programme_id", new DbbSqlOperator("="),
                                            Integer.class);
        chunk.setValue(" >= 1685");
        assertEquals("obrep..obs_runs.programme_id >= 1685", chunk.getSelectClause());
        // A bare number falls back to the default operator, and the check below shows the leading
        // ">=" left that default unchanged.
        chunk.setValue("1685");
        assertEquals("obrep..obs_runs.programme_id = 1685", chunk.getSelectClause());
        assertEquals("=", chunk.getDefaultOperator().get());
    }

    @Test
    public void textValuesAreQuotedWithTheirQuotesDoubled() throws Exception {
        DbbSqlChunk chunk = new DbbSqlChunk(programmes, "title", new DbbSqlOperator("="),
                                            String.class);
        chunk.setValue("it's");
        assertEquals("obs_programmes.title = 'it''s'", chunk.getSelectClause());
        // After a leading like, the double quotes around the value become single quotes.
        chunk.setValue("like \"ISAAC%\"");
        assertEquals("obs_programmes.title like 'ISAAC%'", chunk.getSelectClause());
        // a word operator needs a space after it: "island" is a value, not "is land"
        chunk.setValue("island");
        assertEquals("obs_programmes.title = 'island'", chunk.getSelectClause());
    }

    @Test
    public void aListValueIsTakenAsItIs() throws Exception {
        DbbSqlChunk chunk = new DbbSqlChunk(runs, "programme_id", new DbbSqlOperator("in"),
                                            Integer.class);
        // With in as the default operator, the parenthesised list goes in unquoted.
        chunk.setValue("(1671, 1685)");
        assertEquals("obrep..obs_runs.programme_id in (1671, 1685)", chunk.getSelectClause());
    }

    @Test
    public void aTableIsNamedByDatabaseOwnerAndName() {
        assertEquals("opc63.dbo.eso_users", new DbbSqlTable("opc63", "dbo", "eso_users").get());
        assertEquals("opc63..eso_users", new DbbSqlTable("opc63", null, "eso_users").get());
        // Without a database the owner is dropped, which is why the next check finds this table
        // equal to one built from the name alone.
        assertEquals("eso_users", new DbbSqlTable(null, "dbo", "eso_users").get());
        assertTrue(new DbbSqlTable(null, "dbo", "eso_users").equals(new DbbSqlTable("eso_users")));
        assertFalse(new DbbSqlTable("opc63", "dbo", "eso_users")
                    .equals(new DbbSqlTable("eso_users")));
        // Only checks that main runs without throwing when given no arguments.
        DbbSqlTable.main(new String[0]);
    }

    @Test
    public void aWordOperatorAloneIsTakenAsTheValue() throws Exception {
        DbbSqlChunk chunk = new DbbSqlChunk(programmes, "title", new DbbSqlOperator("="),
                                            String.class);
        // A word operator with nothing after it is quoted as the value under the default operator.
        chunk.setValue("like");
        assertEquals("obs_programmes.title = 'like'", chunk.getSelectClause());
    }

    @Test
    public void aNumericValueWithTextAfterTheNumberIsQuoted() throws Exception {
        DbbSqlChunk chunk = new DbbSqlChunk(runs, "programme_id", new DbbSqlOperator("="),
                                            Integer.class);
        chunk.setValue("in (1671, 1685)");
        assertEquals("obrep..obs_runs.programme_id in (1671, 1685)", chunk.getSelectClause());
        // Text after the number makes the whole value one quoted string, unlike the leading in
        // list above.
        chunk.setValue("1685 or 1686");
        assertEquals("obrep..obs_runs.programme_id = '1685 or 1686'", chunk.getSelectClause());
    }
}
