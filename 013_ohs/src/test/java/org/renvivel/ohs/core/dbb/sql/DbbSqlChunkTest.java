/*
 * Checks the WHERE condition that getSelectClause gives after setValue, for columns whose default
 * operator is "=" and whose type is Integer or String. An operator at the start of the value
 * replaces the default.
 */
package org.renvivel.ohs.core.dbb.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The core chunk's main sets sample criteria without printing them: the same values here become
 * the WHERE conditions a browser query is built from.
 */
public class DbbSqlChunkTest {

    /**
     * The expected clauses below write this table as "obrep..obs_runs".
     */
    private final DbbSqlTable runs = new DbbSqlTable("obrep", null, "obs_runs");

    @Test
    public void typedCriteriaBecomeWhereConditions() throws Exception {
        DbbSqlChunk id = new DbbSqlChunk(runs, "programme_id", new DbbSqlOperator("="), Integer.class);
        // A bare number takes the default operator and stays unquoted because the type is Integer.
        id.setValue("1685");
        assertEquals("obrep..obs_runs.programme_id = 1685", id.getSelectClause());
        // The leading blank is dropped, and "<=" replaces "=".
        id.setValue(" <= 1685");
        assertEquals("obrep..obs_runs.programme_id <= 1685", id.getSelectClause());

        DbbSqlChunk title = new DbbSqlChunk(new DbbSqlTable("obs_programmes"), "title",
                                            new DbbSqlOperator("="), String.class);
        // With String type a plain value is quoted, while a value after "like" is kept as given.
        title.setValue("pippo");
        assertEquals("obs_programmes.title = 'pippo'", title.getSelectClause());
        title.setValue("like 'paperino'");
        assertEquals("obs_programmes.title like 'paperino'", title.getSelectClause());
        DbbSqlChunk.main(new String[0]);
    }

    @Test
    public void anOperatorWithoutValueGivesAnEmptyString() throws Exception {
        DbbSqlChunk title = new DbbSqlChunk(new DbbSqlTable("obs_programmes"), "title",
                                            new DbbSqlOperator("="), String.class);
        // An operator with nothing after it is expected to compare against an empty quoted string.
        title.setValue("=");
        assertEquals("obs_programmes.title = ''", title.getSelectClause());
    }

    @Test
    public void aWordOperatorAloneIsTakenAsTheValue() throws Exception {
        DbbSqlChunk title = new DbbSqlChunk(new DbbSqlTable("obs_programmes"), "title",
                                            new DbbSqlOperator("="), String.class);
        // A word operator with no value after it is read as the value.
        title.setValue("like");
        assertEquals("obs_programmes.title = 'like'", title.getSelectClause());
    }

    @Test
    public void aNegatedLikeStaysTheSameWhenAskedTwice() throws Exception {
        DbbSqlChunk title = new DbbSqlChunk(new DbbSqlTable("obs_programmes"), "title",
                                            new DbbSqlOperator("="), String.class);
        title.setValue("like %-12");
        assertEquals("obs_programmes.title not like '%12'", title.getSelectClause());
        // Asking again must give the same clause, so getSelectClause must not change the stored
        // value or operator.
        assertEquals("obs_programmes.title not like '%12'", title.getSelectClause());
    }

    @Test
    public void aNumericValueWithTextAfterTheNumberIsQuoted() throws Exception {
        DbbSqlChunk id = new DbbSqlChunk(runs, "programme_id", new DbbSqlOperator("="), Integer.class);
        id.setValue("in (1671, 1685)");
        assertEquals("obrep..obs_runs.programme_id in (1671, 1685)", id.getSelectClause());
        // Text after the number makes the whole value a quoted string under the default operator,
        // while "in" and "between" stay unquoted.
        id.setValue("1685 or 1686");
        assertEquals("obrep..obs_runs.programme_id = '1685 or 1686'", id.getSelectClause());
        id.setValue("between 1671 and 1685");
        assertEquals("obrep..obs_runs.programme_id between 1671 and 1685", id.getSelectClause());
    }
}
