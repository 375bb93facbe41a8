/*
 * Writes one value holding a semicolon, a double quote and a backslash, parses the toString text
 * back through a StringReader and expects the value unchanged, so writing and reading must escape
 * alike.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

/**
 * What a parameter file writes, it reads back the same.
 */
public class ParamfileEscapingTest {

    @Test
    public void aValueWithSemicolonQuoteAndBackslashIsReadBackUnchanged() throws Exception {
        Paramfile written = new Paramfile();
        written.put("DET.NAME", "a;b\"c\\d");
        Paramfile read = new Paramfile(new StringReader(written.toString()));
        assertEquals("a;b\"c\\d", read.getValue("DET.NAME"));
    }
}
