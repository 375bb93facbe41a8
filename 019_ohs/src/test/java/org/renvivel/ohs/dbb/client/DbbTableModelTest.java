/*
 * Fills a DbbTableModel with three one-column rows from a DbbSqlQueryResult, then registers a
 * listener. The test checks that clear() reports the removal as one DELETE event that spans every
 * former row.
 */
package org.renvivel.ohs.dbb.client;

import static org.junit.Assert.assertEquals;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

public class DbbTableModelTest {

    @Test
    public void clearTellsListenersThatEveryFormerRowIsGone() {
        DbbTableModel model = new DbbTableModel();
        DbbSqlQueryResult result = new DbbSqlQueryResult();
        result.setColumns(1);
        for (int i = 0; i < 3; i++) {
            result.getDataVector().addElement(new Object[] { "run " + i });
        }
        model.addRows(result);
        // A one-element array lets the anonymous listener hand the event back, because a captured
        // local must be final. A later event would overwrite it, so the checks see the last event
        // fired.
        final TableModelEvent[] told = new TableModelEvent[1];
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) { told[0] = e; }
        });

        model.clear();

        assertEquals(TableModelEvent.DELETE, told[0].getType());
        assertEquals(0, told[0].getFirstRow());
        // Three rows give indices 0 to 3 - 1 = 2.
        assertEquals(2, told[0].getLastRow());
    }
}
