/*
 * Runs OTVersion's main in a child JVM and checks that its whole merged output is the single debug
 * line carrying the version it read.
 */
package org.renvivel.ohs.phase2.apps.ot;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * OTVersion as the README starts it: in its own JVM (it reads its version resource through the
 * system class loader and keeps the first version read), logging at debug level.
 */
public class OTVersionTest {

    @Test
    public void logsTheVersionOfItsResource() throws Exception {
        // The child uses the same java binary and class path as the running tests. Its stderr is
        // merged into stdout, so the log line is caught whichever stream the logger writes to.
        Process p = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Dlog4j.configuration=ot-debug-log4j.properties",
            "org.renvivel.ohs.phase2.apps.ot.OTVersion").redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The output is drained to the end before waitFor, so the child never blocks on a full
        // pipe while the test waits for it to exit.
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        assertEquals(0, p.waitFor());
        assertEquals("OT version: '2.2'", out.toString().trim());
    }
}
