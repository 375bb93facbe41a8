/*
 * Checks that the main methods of OTVersion and PanelToolVersion each print their version line,
 * captured from System.out.
 */
package org.renvivel.ohs.config;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    /**
     * Runs main with System.out redirected to a buffer and restores it in finally, even if main
     * throws. Returns the printed text with surrounding whitespace and the line end trimmed.
     */
    private static String printed(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return seen.toString().trim();
    }

    @Test
    public void otVersionPrintsItsVersion() {
        assertEquals("OT version: 'test'", printed(() -> OTVersion.main(new String[0])));
    }

    @Test
    public void panelToolVersionPrintsItsVersion() {
        assertEquals("PanelTool version: '68.7'", printed(() -> PanelToolVersion.main(new String[0])));
    }
}
