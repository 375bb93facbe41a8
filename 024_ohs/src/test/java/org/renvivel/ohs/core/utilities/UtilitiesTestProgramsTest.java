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

    private static String run(String... program) throws Exception {
        String[] command = new String[3 + program.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        for (int i = 0; i < program.length; i++) {
            command[3 + i] = program[i].contains(".") ? program[i]
                : "org.renvivel.ohs.core.utilities." + program[i];
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(new File("024_ohs/src/main/resources/utilities-tests"));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    @Test
    public void paramfileChecksumAndDomProgramsPassOnTheShippedData() throws Exception {
        String paramfile = run("ParamfileTest");
        assertTrue(paramfile, paramfile.contains("OK (16 tests)"));
        String fits = run("FitsChecksumTest");
        assertTrue(fits, fits.contains("OK (2 tests)"));
        String dom = run("junit.textui.TestRunner", "org.renvivel.ohs.core.utilities.DOMNodeTest");
        assertTrue(dom, dom.contains("OK (13 tests)"));
    }

    @Test
    public void fileTextAndPeriodProgramsPassOnTheShippedData() throws Exception {
        String files = run("FileListTest");
        assertTrue(files, files.contains("OK (4 tests)"));
        String io = run("TestFileIOUtils");
        assertTrue(io, io.contains("OK (2 tests)"));
        String text = run("TextUtilsTest");
        assertTrue(text, text.contains("OK (7 tests)"));
        String period = run("PeriodTest");
        assertTrue(period, period.contains("OK (4 tests)"));
    }
}
