/*
 * Renders a multi selection box that was given no items and inspects the select tag in the HTML it
 * produces.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * A multi selection box built without items shows only its blank option.
 */
public class DbbHtmlMultiBoxTest {

    @Test
    public void aBoxWithoutItemsRendersItsBlankOption() throws Exception {
        DbbHtmlMultiBox box = new DbbHtmlMultiBox("Flags", new DbbSqlChunk(new DbbSqlTable("obs"), "flags"));
        String html = box.render(0);
        // With only the blank option the size attribute is 1. The whole HTML is the failure
        // message, so a mismatch shows what was rendered.
        assertTrue(html, html.contains(" multiple size=1"));
    }
}
