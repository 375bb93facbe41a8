/*
 * Starts P2PPVersion in a child JVM from the running JRE with this test's class path. It reads the
 * child's combined output to the end, then expects exit status 0 and exactly the one version line
 * after trimming.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * P2PPVersion reads its version through the system class loader, so it runs in its own JVM on
 * this build's class path, as the README starts it.
 */
public class P2PPVersionTest {

    @Test
    public void printsTheShippedVersion() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // redirectErrorStream merges stderr into the one stream read below, so a failure's stack
        // trace appears in the compared text and no second pipe can fill up.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                P2PPVersion.class.getName()).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The output is drained before waitFor, so the child cannot block on a full pipe while the
        // test waits for it to exit.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        assertEquals(0, p.waitFor());
        assertEquals("P2PP version: '2.2.2'", out.toString().trim());
    }
}
