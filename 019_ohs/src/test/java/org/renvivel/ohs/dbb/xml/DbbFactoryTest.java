/*
 * Each case writes an XML string to a temporary file and feeds it through the shared DbbFactory,
 * which is also the handler of its own SAX events. Elements are built and registered as they are
 * read. A refused configuration must throw a JDOMException whose message contains the given text.
 * HEAD supplies the session and table that later elements refer to.
 */
package org.renvivel.ohs.dbb.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.jdom.JDOMException;
import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * A DBB XML configuration: definitions are registered under their keys and
 * must come before their use; a key given twice, an undefined table or chunk,
 * and an unknown panel type are refused.
 */
public class DbbFactoryTest {

    /**
     * Root element b holds everything. The session comes first, then the table, which chunks name
     * as 'opc63..eso_users', that is, database, empty owner and table.
     */
    private static final String HEAD = "<b><DbbSession url='jdbc:sybase:Tds:localhost:55500' defdb='opc63'/>"
        + "<DbbSqlTable db_name='opc63' owner_name='' table_name='eso_users'/>";

    /**
     * The first test relies on getInstance giving back a factory with none of the earlier file's
     * keys, so every read starts from an empty registry.
     */
    private static DbbFactory read(String xml) throws Exception {
        File f = File.createTempFile("dbb", ".xml");
        // deleteOnExit removes the file only when the JVM ends, so the files pile up during the
        // run.
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        DbbFactory factory = DbbFactory.getInstance();
        factory.fireSAXEvents(f.getPath(), factory);
        return factory;
    }

    /**
     * Passes only on a JDOMException containing message. Any other exception propagates and fails
     * the test.
     */
    private static void refused(String xml, String message) throws Exception {
        try {
            read(xml);
            fail("accepted: " + xml);
        } catch (JDOMException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
        }
    }

    @Test
    public void chunksAreRegisteredUnderTheirIdOnTheirTable() throws Exception {
        DbbFactory f = read(HEAD + "<DbbSqlChunk id='c' table='opc63..eso_users' column='email' "
                            + "operator='LIKE'/></b>");
        DbbSqlChunk c = (DbbSqlChunk) f.getElement("c");
        assertEquals("email", c.getColumn());
        assertEquals("eso_users", c.getTable().getTable());
        // A configuration with no DbbView element gives a null view, not an empty one.
        assertNull(f.getDbbView());
        // the next configuration starts empty
        assertNull(DbbFactory.getInstance().getElement("c"));
    }

    @Test
    public void panelsWithoutTitleAllLoad() throws Exception {
        DbbFactory f = read(HEAD + "<DbbView><DbbPanel type='COLS'/><DbbPanel type='ROWS'/>"
                            + "</DbbView></b>");
        assertNotNull(f.getDbbView());
    }

    @Test
    public void undefinedOrRepeatedNamesAreRefused() throws Exception {
        // Each case adds one error to an otherwise valid setup: a chunk on an undefined table, the
        // same operator twice, an operator outside the known set, a text field naming an undefined
        // chunk, an unknown panel type, and a view with no session before it.
        refused(HEAD + "<DbbSqlChunk id='c' table='opc63..nothing' column='x'/></b>",
                "table 'opc63..nothing' not found");
        refused(HEAD + "<DbbSqlOperator value='LIKE'/><DbbSqlOperator value='LIKE'/></b>",
                "duplicate key: LIKE");
        refused(HEAD + "<DbbSqlOperator value='ALMOST'/></b>", "invalid operator");
        refused(HEAD + "<DbbView><DbbPanel type='ROWS'><DbbTextField chunk='none'/></DbbPanel>"
                + "</DbbView></b>", "Chunk id 'none' not found");
        refused(HEAD + "<DbbView><DbbPanel type='TOP'/></DbbView></b>", "Unknown DbbPanel type TOP");
        refused("<b><DbbView/></b>", "no DbbSession found");
    }
}
