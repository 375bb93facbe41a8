/*
 * Runs each utility test program in its own JVM, using this JVM's java executable and class path,
 * with the reference-data folder as its working directory. Standard output and error are collected
 * together, exit status 0 is required, and the test then looks for the counts and messages the
 * program printed. Each run blocks until the child exits, so the slow connection-pool programs
 * make their tests long.
 */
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

    /**
     * Builds java -cp with the class path, followed by the program. The first argument, unless it
     * contains a dot, is taken as a class name in this package, and later arguments pass through
     * unchanged. For example, run("PeriodTest") runs org.renvivel.ohs.core.utilities.PeriodTest,
     * while run("junit.textui.TestRunner", "-m", ...) runs the runner exactly as given.
     */
    private static String run(String... program) throws Exception {
        String[] command = new String[3 + program.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        for (int i = 0; i < program.length; i++) {
            command[3 + i] = i > 0 || program[i].contains(".") ? program[i]
                : "org.renvivel.ohs.core.utilities." + program[i];
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        // The path is relative, so the child directory exists only when the tests run from the
        // folder above 024_ohs.
        pb.directory(new File("024_ohs/src/main/resources/utilities-tests"));
        // Merging stderr into stdout lets a single read loop drain the child, so it cannot stall
        // on a full error pipe.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // With a non-empty buffer, read returns -1 only at end of stream, which comes when the
        // child closes its output.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The output serves as the failure message, so a nonzero exit shows what the program
        // printed; a program that reports JUnit failures can still exit 0 and pass this check.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    @Test
    public void paramfileChecksumAndDomProgramsPassOnTheShippedData() throws Exception {
        String paramfile = run("ParamfileTest");
        // Each count is matched against the JUnit text runner's summary line, such as "OK (16
        // tests)".
        assertTrue(paramfile, paramfile.contains("OK (16 tests)"));
        String fits = run("FitsChecksumTest");
        assertTrue(fits, fits.contains("OK (2 tests)"));
        // DOMNodeTest is handed to the JUnit text runner by its full class name.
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

    @Test
    public void configPafAndChecksumProgramsOnTheShippedData() throws Exception {
        String config = run("OHSConfigTest");
        assertTrue(config, config.contains("OK (6 tests)"));
        // PafTest's own data folder (org/<maker>/ohs/core/utilities/test/refdata) does not ship:
        // the missing-file case runs, the others say they skip
        String paf = run("PafTest");
        assertTrue(paf, paf.contains("OK (6 tests)"));
        // This message shows that the keyword case went through its skip path.
        assertTrue(paf, paf.contains("Unable to run PAF keyword test because file does not exist"));
        // 1000-1.adp passes; the first vimos file fails on the signed sum the test expects
        String crc = run("CRC32PAFTest");
        // Pins the runner's summary of one test and one failure, and the program line it points
        // to.
        assertTrue(crc, crc.contains("Tests run: 1,  Failures: 1"));
        assertTrue(crc, crc.contains("CRC32PAFTest.testChecksum(CRC32PAFTest.java:52)"));
    }

    @Test
    public void convertDriversFailOnlyOnTheOlderCoordinateReading() throws Exception {
        String driver = run("ConvertDriver");
        // Pins the failure counts of both programs, which two cases failed in each, and the syntax
        // message for "90:".
        assertTrue(driver, driver.contains("Tests run: 13,  Failures: 4"));
        String seconds = run("ConvertToSeconds");
        assertTrue(seconds, seconds.contains("Tests run: 6,  Failures: 2"));
        for (String failed : new String[] { "testHHMMSS001", "testHHMMSS003" }) {
            assertTrue(driver, driver.contains(failed + "(org.renvivel.ohs.core.utilities.ConvertDriver)"));
            assertTrue(seconds, seconds.contains(failed + "(org.renvivel.ohs.core.utilities.ConvertToSeconds)"));
        }
        assertTrue(driver, driver.contains("Invalid coordinate syntax \"90:\""));
    }

    @Test
    public void otKeyCheckReportsMissingKeysThenTheNonIntegerOne() throws Exception {
        String keys = run("OTCommonKeys");
        // The output is split at its markers: first between "start" and the first "end" line, then
        // between that and "end2".
        String first = keys.substring(keys.indexOf("start\n"), keys.indexOf("\nend\n"));
        assertTrue(keys, first.contains("Error: KEY secondKey reason missing key"));
        // In the first section THIRD has an empty value, so the message ends right after the
        // colon.
        assertTrue(keys, first.contains("Error: KEY THIRD reason wrong value: \n"));
        assertTrue(keys, first.contains("Error: KEY firstKey reason missing key"));
        String second = keys.substring(keys.indexOf("\nend\n"), keys.indexOf("\nend2"));
        assertTrue(keys, second.contains("Error: KEY THIRD reason wrong value: test"));
        // In the second section only THIRD is reported, and secondKey is no longer missing.
        assertTrue(keys, !second.contains("secondKey"));
    }

    @Test
    public void connectionPoolSharesThreeConnectionsAmongFiveThreads() throws Exception {
        // the P2PP-style case alone (the OT-style one, a single connection, takes half a minute)
        String pool = run("junit.textui.TestRunner", "-m",
                "org.renvivel.ohs.core.utilities.ConnectionPoolTest.testP2PPStyleConnectionPool");
        assertTrue(pool, pool.contains("OK (1 test)"));
        // No exception text may appear even when the summary says OK.
        assertTrue(pool, !pool.contains("Exception"));
    }

    @Test
    public void hundredThreadsShareAPoolOfTenConnections() throws Exception {
        // the program's only case: 100 threads of 99 rounds, then the idle connections closed (about 140 s)
        String pool = run("DriverConnectionPool");
        assertTrue(pool, pool.contains("OK (1 test)"));
    }
}
