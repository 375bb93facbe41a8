/*
 * Builds a browser through the singleton factory from an XML description, once from a file on disk
 * and once from a string. It checks the widgets the factory registers and that a chunk naming an
 * undeclared table makes parse throw DbbXMLException. Both tests work on the same getInstance
 * result.
 */
package org.renvivel.ohs.core.dbb.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbTextField;

/**
 * ExampleBrowser4's browser, put together from its XML file, and the
 * factory's refusal of a chunk naming a table the file does not declare.
 */
public class DbbFactoryTest {

    @Test
    public void browserComesFromTheShippedXmlFile() throws Exception {
        DbbFactory factory = DbbFactory.getInstance();
        // The path is relative, so the test must run from the folder above the 024_ohs module.
        factory.parse("024_ohs/src/main/resources/examples/src/org/renvivel/ohs/core/dbb/examples/dbbxmlbrowser.xml");
        assertNotNull(factory.getDbbView());
        assertNotNull(factory.getDbbSession());
        assertTrue(factory.getWidget("chunk2") instanceof DbbCheckBox);
        assertTrue(factory.getWidget("name") instanceof DbbTextField);
        int widgets = 0;
        // Counts the widgets by stepping the iterator, since it offers no size; the file declares
        // five.
        for (Iterator it = factory.getWidgets(); it.hasNext(); it.next()) {
            widgets++;
        }
        assertEquals(5, widgets);
    }

    @Test(expected = DbbXMLException.class)
    public void chunkOfAnUndeclaredTableIsRefused() throws Exception {
        // The XML declares no tables, so the chunk's table reference opc70..nowhere cannot be
        // resolved.
        DbbFactory.getInstance().parse(new StringReader("<DbbBrowser>"
            + "<DbbSqlChunk id='c' table='opc70..nowhere' column='id'/></DbbBrowser>"));
    }
}
