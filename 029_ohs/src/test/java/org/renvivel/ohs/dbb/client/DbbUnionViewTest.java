/*
 * Runs a union view over one table against a live database session and checks that the result
 * holds the rows of both criteria. Two panels each hold one LIKE criterion on surname_dl: one is
 * set as the WHERE panel and the other as the union WHERE panel. The ids in the first column of
 * the result go into a sorted set, so the order in which rows come back does not matter.
 */
package org.renvivel.ohs.dbb.client;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngineUnionImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * 029's union view on the users of opc70 (the Sybase stand-in's shipped rows): the rows of its
 * WHERE criteria and of its union WHERE criteria in one list.
 */
public class DbbUnionViewTest {

    @Test
    public void listsTheRowsOfItsCriteriaAndOfItsUnionCriteria() throws Exception {
        DbbSqlTable users = new DbbSqlTable("opc70", "", "eso_users");
        DbbSqlEngineUnionImpl engine = new DbbSqlEngineUnionImpl(
            new DbbSession("jdbc:sybase:Tds:localhost:55500", "opc70", "user", "password"));
        // Turns off the engine's print_sql_ flag for the test.
        engine.print_sql_ = false;
        // The id column is the default column, so it is cell 0 of each result row read below.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(users, "id", "ID"));
        DbbUnionView view = new DbbUnionView(engine);

        view.setWherePanel(namePanel(users, "S%"), "West");
        view.setWhereUnionPanel(namePanel(users, "Ba%"), "West", false, 0, 0);

        DbbQuery query = view.runQuery();
        query.readRows();
        Vector rows = query.getResult().getDataVector();
        Set ids = new TreeSet();
        for (int i = 0; i < rows.size(); i++)
            ids.add(String.valueOf(((Object[]) rows.get(i))[0]));
        query.close();
        // A TreeSet of strings sorts as text; that matches numeric order here because every id has
        // three digits.
        assertEquals("[102, 103, 106, 107, 108]", ids.toString());
    }

    private static DbbPanel namePanel(DbbSqlTable users, String pattern) throws Exception {
        DbbPanel panel = new DbbPanel("Selection Criteria", 1);
        DbbTextField name = new DbbTextField("Name",
            new DbbSqlChunk(users, "surname_dl", "Name", new DbbSqlOperator("LIKE")));
        panel.addWidget(name);
        name.set(pattern);
        return panel;
    }
}
