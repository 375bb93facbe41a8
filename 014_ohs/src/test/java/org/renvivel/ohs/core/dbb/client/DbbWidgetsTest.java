package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.gui.DataProvider;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbWidgetsTest {

    private final DbbSqlTable table = new DbbSqlTable("opc70", "obs");

    @Test
    public void checkBoxNoLinkToSortIgnoresOneAndMapsItsOwnDefaults() throws Exception {
        DbbCheckBoxNoLinkToSort box = new DbbCheckBoxNoLinkToSort("Sorted", new DbbSqlChunk(table, "sorted"));
        JCheckBox check = (JCheckBox) box.getWidget();

        box.set("yes");
        assertTrue(check.isSelected());
        box.set("1");
        assertTrue(check.isSelected());
        box.set("0");
        assertFalse(check.isSelected());
        box.set("1");
        assertFalse(check.isSelected());

        box.setDefaultValuesChunk("Y", "N");
        box.set("Y");
        assertTrue(check.isSelected());
        box.set("y");
        assertFalse(check.isSelected());
    }

    @Test
    public void externalDataRetrieverQueriesWithTheProvidersSelection() throws Exception {
        DataProvider provider = new DataProvider() {
            public String retrieveSelected(String parameter) {
                return "080.A-0001";
            }
        };
        DbbSqlChunk chunk = new DbbSqlChunk(table, "prog_id");
        DbbExternalDataRetriever retriever = new DbbExternalDataRetriever("Selected", chunk, provider);

        assertEquals("080.A-0001", retriever.get());
        assertSame(chunk, retriever.getSqlChunk());
        assertEquals("'080.A-0001'", chunk.getValue());
        assertTrue(retriever.isEmpty());
        retriever.set("On");
        assertFalse(retriever.isEmpty());
    }

    @Test
    public void conditionChunksComeFromTheElementRegistry() throws Exception {
        Dbb dbb = new Dbb() { };
        DbbSqlChunk ra = new DbbSqlChunk(table, "ra");
        DbbSqlChunk dec = new DbbSqlChunk(table, "dec");
        dbb.getElementRegistry().putElement("ra", ra);
        dbb.getElementRegistry().putElement("dec", dec);

        List<DbbSqlChunk> chunks = dbb.getConditionChunks("dec,,ra");
        assertEquals(2, chunks.size());
        assertSame(dec, chunks.get(0));
        assertSame(ra, chunks.get(1));
        try {
            dbb.getConditionChunks("ra,alpha");
            throw new AssertionError("an unknown element was accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("alpha"));
        }
    }

    @Test
    public void contrastFieldKeepsValuesFromZeroToThirteen() throws Exception {
        DbbContrastTextField field = new DbbContrastTextField("Contrast min", new DbbSqlChunk(table, "contrast"));
        JTextField text = (JTextField) field.getWidget();

        assertEquals("", field.get());
        text.setText("12.5");
        assertEquals("12.5", field.get());
        text.setText("");
        text.getDocument().insertString(0, "1", null);
        text.getDocument().insertString(1, "4", null);
        assertEquals("1", text.getText());
        text.getDocument().insertString(1, "3.25", null);
        assertEquals("1", text.getText());
        text.getDocument().insertString(1, "2.251", null);
        assertEquals("1", text.getText());
        text.getDocument().insertString(1, "2.25", null);
        assertEquals("12.25", text.getText());
    }
}
