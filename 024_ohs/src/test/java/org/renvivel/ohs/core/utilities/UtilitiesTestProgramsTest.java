package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * The utilities' test programs, run as a user runs them: from the folder
 * holding their reference data (024_ohs/src/main/resources/utilities-tests),
 * which they read by relative paths.
 */
public class UtilitiesTestProgramsTest {

    private static String run(String program) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "org.renvivel.ohs.core.utilities." + program);
        pb.directory(new File("024_ohs/src/main/resources/utilities-tests"));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertEquals(0, p.waitFor());
        return out.toString();
    }

    @Test
    public void paramfileAndChecksumProgramsPassOnTheShippedData() throws Exception {
        String paramfile = run("ParamfileTest");
        assertTrue(paramfile, paramfile.contains("OK (16 tests)"));
        String fits = run("FitsChecksumTest");
        assertTrue(fits, fits.contains("OK (2 tests)"));
    }
}
