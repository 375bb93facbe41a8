/*
 * Builds a DbbIntegerTextField on a chunk for an id column and types into its document. An empty
 * field gives the empty string, letters are refused, and 007 comes back as 7.
 */
package org.renvivel.ohs.gui.widgets.dbb;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * The integer field of the DBB browsers takes digits only and gives the
 * number without leading zeros.
 */
public class DbbIntegerTextFieldTest {

    @Test
    public void onlyDigitsAreTakenAndLeadingZerosDropped() throws Exception {
        DbbIntegerTextField field = new DbbIntegerTextField("ID",
            new DbbSqlChunk(new DbbSqlTable("opc63", "", "eso_users"), "id", "ID"));
        JTextField text = (JTextField) field.getWidget();
        assertEquals("", field.get());
        // Inserting through the document passes the IntModel filter just as typing would.
        text.getDocument().insertString(0, "abc", null);
        assertEquals("", text.getText());
        text.getDocument().insertString(0, "007", null);
        assertEquals("7", field.get());
    }
}
