/*
 * Checks that a JTable built on the model before any result picks up the column count and names of
 * a result given later through updateModel.
 */
package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

public class DbbTableModelTest {

    @Test
    public void updateModelShowsTheColumnsOfTheNewResult() {
        DbbTableModel model = new DbbTableModel();
        // The table exists before the result, so the test relies on the model telling it that the
        // structure changed.
        JTable table = new JTable(model);

        DbbSqlQueryResult result = new DbbSqlQueryResult();
        result.setColumns(2);
        result.setColumnNames(new String[] {"prog_id", "title"});
        result.setColumnTypes(new Class[] {String.class, String.class});
        model.updateModel(result);

        assertEquals(2, table.getColumnCount());
        assertEquals("title", table.getColumnName(1));
    }
}
