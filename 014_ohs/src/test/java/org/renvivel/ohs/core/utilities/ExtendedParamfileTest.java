/*
 * Checks that ExtendedParamfile still reads its earlier entries when the text ends on a line with
 * a trailing backslash continuation.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

public class ExtendedParamfileTest {

    @Test
    public void lastLineEndingWithAContinuationIsRead() throws Exception {
        ExtendedParamfile pf = new ExtendedParamfile(new StringReader("TITLE Crab\nNOTES dark time \\\n"));

        assertEquals("Crab", pf.getValue("TITLE"));
    }
}
