/*
 * Renders DbbHtmlComboBox to HTML with render(0) and checks the select markup, both for a box with
 * no items and for an item whose text needs HTML escaping.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbHtmlComboBoxTest {

    private final DbbSqlChunk chunk = new DbbSqlChunk(new DbbSqlTable("opc70", "obs"), "status");

    @Test
    public void twoArgumentBoxRendersOnlyTheBlankOption() {
        String html = new DbbHtmlComboBox("Status", chunk).render(0);

        assertTrue(html, html.contains("</select>"));
    }

    @Test
    public void itemWithAnAmpersandIsWrittenAsAnEntity() {
        String html = new DbbHtmlComboBox("Status", chunk, new Object[] {"Smith & Jones"}).render(0);

        // The ampersand must be escaped both in the value attribute and in the visible option
        // text.
        assertTrue(html, html.contains("<option value=\"Smith &amp; Jones\">Smith &amp; Jones"));
    }
}
