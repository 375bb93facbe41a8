/*
 * Tests core configuration helpers on small parameter texts held in memory. A helper parses text
 * into an OHSConfig, which is then read by dotted path, by sub-config and with defaults. Key
 * classes with static key fields are checked against such configs. Separate tests cover the SQL
 * censor, tree node path names, parameter-file paths and reading a file through the resource
 * stream.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;

/** The rules the configuration tree, its key checks and the SQL censor rest on. */
public class CoreConfigRulesTest {

    /**
     * Each test gets a fresh config parsed from a string, so tests share no state and need no
     * file.
     */
    private static OHSConfig config(String text) throws Exception {
        OHSConfig c = new OHSConfig();
        c.addParamData(new Paramfile(new StringReader(text)));
        return c;
    }

    @Test
    public void dottedKeywordsBecomeATreeReadByPathAndSubConfig() throws Exception {
        OHSConfig c = config("DB.SERVER \"localhost\";\nDB.PORT \"4100\";\nTITLE \"P2PP\";\n");
        assertEquals("localhost", c.getValue("DB.SERVER"));
        assertEquals(4100, c.getInteger("DB.PORT"));
        assertEquals("P2PP", c.getValue("TITLE"));
        assertEquals("localhost", c.getSubConfig("DB").getValue("SERVER"));
        // A missing path yields the given default, here 7.
        assertEquals(7, c.getInteger("DB.MISSING", 7));
        assertTrue(c.setValue("DB.PORT", 5000));
        assertEquals(5000, c.getInteger("DB.PORT"));
        c.removeKeyword("TITLE");
        // A removed keyword reads back as the empty string, not null.
        assertEquals("", c.getValue("TITLE"));
    }

    /**
     * The key names match the dotted keywords in the config text, and checkKeys receives an
     * instance of this class.
     */
    static class Keys extends OHSCommonKeys {
        public static OHSKeyString host = generateKeyString("DB.SERVER", null);
        public static OHSKeyInt port = generateKeyInt("DB.PORT", null);
    }

    @Test
    public void keyCheckReportsMissingAndNonIntegerEntries() throws Exception {
        ArrayList<OHSKeyWrong> wrong = OHSCommonKeys.checkKeys(config("DB.PORT \"many\";\n"), new Keys());
        // Only DB.PORT is given, with "many" as its value, so there are two reports: DB.SERVER is
        // missing and DB.PORT is not an integer.
        assertEquals(2, wrong.size());
        for (OHSKeyWrong w : wrong) {
            if (w.getKey().getName().equals("DB.SERVER")) {
                assertEquals("missing key", w.getReport());
            } else {
                assertEquals("wrong value: many", w.getReport());
            }
        }
        assertTrue(OHSCommonKeys.checkKeys(config("DB.SERVER \"h\";\nDB.PORT \"1\";\n"), new Keys()).isEmpty());
    }

    @Test
    public void censorMarksForbiddenWordsAndPassesPlainQueries() {
        // A plain select returns false. A forbidden word throws IllegalArgumentException, with the
        // word marked as ->drop<- in the message.
        CISP censor = new CISP(true);
        assertTrue(!censor.censor("select name from users"));
        try {
            censor.censor("drop table users");
            fail("a drop statement must be refused");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("->drop<-"));
        }
    }

    @Test
    public void theRootNodeHasItsNameAsPathAndNoParentPath() {
        DefaultGTreeNode root = new DefaultGTreeNode("config");
        DefaultGTreeNode db = new DefaultGTreeNode("DB");
        root.addChild(db);
        assertEquals("config", root.getPathName());
        // The root's path is its own name, and the child's path is only its own name, without the
        // root as a prefix.
        assertEquals("", root.getPathParentName());
        assertEquals("DB", db.getPathName());
    }

    @Test
    public void paramfileTreePathSplitsAtDotsAndRejectsNonKeywords() {
        ParamfileTreePath p = new ParamfileTreePath("DB.SERVER.NAME");
        // Three dot-separated parts give a path of length 3, and toString joins them back with
        // dots.
        assertEquals(3, p.getPath().length);
        assertEquals("DB.SERVER.NAME", p.toString());
        assertTrue(!new ParamfileTreePath("not a keyword").isValidPath());
    }

    @Test
    public void resourceStreamFallsBackToTheFileSystemAndFailsWhenNeitherExists() throws Exception {
        java.io.File f = java.io.File.createTempFile("ohs", ".txt");
        f.deleteOnExit();
        // The temporary file exists only on disk, yet getResourceStream reads it. Adding .none
        // gives a path that exists nowhere, which must raise IOException.
        FileIOUtils.stringToFile("abc", f.getPath());
        assertEquals("abc", FileIOUtils.fileToString(FileIOUtils.getResourceStream(f.getPath())));
        try {
            FileIOUtils.getResourceStream(f.getPath() + ".none");
            fail("missing file must be reported");
        } catch (java.io.IOException expected) {
        }
    }
}
