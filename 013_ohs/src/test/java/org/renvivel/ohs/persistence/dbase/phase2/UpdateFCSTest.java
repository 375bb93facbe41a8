/*
 * Checks a program that takes a list of finding chart ids and writes one JPEG, with its CRC32
 * checksum, into each listed chart's row. The end-to-end tests put db.cf, the image and the ids
 * file into a fresh temporary folder. They start the program's main in a child JVM inside that
 * folder, then check its printed output and, for a full run, the rows read back over the same H2
 * URL the child was given. The last test calls updateFindingChartContents directly on a connection
 * and reads back what it wrote.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.ohs.dfs.FindingChart;

/**
 * UpdateFCS puts one JPEG into the finding charts whose ids a file lists, with its CRC32 checksum,
 * in the obrep2 finding_charts table of the database stand-in.
 */
public class UpdateFCSTest {

    /**
     * TemporaryFolder gives each test an empty root that is deleted afterwards, so files written
     * by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Nine bytes written as the image file; the first test compares the stored data and checksum
     * against exactly these bytes.
     */
    private static final byte[] JPEG = new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9};

    private static void write(File f, byte[] data) throws IOException {
        // Creates or overwrites the file so it holds exactly the given bytes.
        OutputStream os = new FileOutputStream(f);
        os.write(data);
        os.close();
    }

    /** Runs UpdateFCS's main in its own JVM, in folder dir (it reads db.cf and the JPEG there). */
    private static String runMain(File dir, String h2Url, String idsFile) throws Exception {
        // Builds a command line for the java binary of the running JVM with the same class path,
        // so the child loads the same classes as the test; the H2 URL reaches it as the system
        // property sybase.h2.url.
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Dsybase.h2.url=" + h2Url);
        cmd.add(UpdateFCS.class.getName());
        cmd.add(idsFile);
        // Running in dir makes the child's relative paths, such as db.cf and the ids file name,
        // resolve in the test's folder; stderr is merged so error messages are part of the
        // returned text.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream, where read returns -1; the output is drained before waitFor,
        // so a child that prints a lot cannot stall on a full pipe.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // Every run must exit with status 0, including runs that only print an error message; any
        // other exit code fails the calling test here.
        assertEquals(0, p.waitFor());
        // The collected bytes are decoded with the platform's default charset.
        return out.toString();
    }

    /**
     * Lists ids 1001 and 1003 and expects each one to be reported as processed and updated, while
     * the chart between them keeps a zero checksum.
     */
    @Test
    public void mainWritesTheJpegIntoEachListedChart() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "db.cf"), ("DBASE.URL=jdbc:sybase:Tds:localhost:4100/obrep2\n"
                + "DBASE.USER=ohs\nDBASE.PASSWORD=secret\n").getBytes("US-ASCII"));
        write(new File(dir, "dummy_finding_chart.jpg"), JPEG);
        write(new File(dir, "ids.txt"), "1001\n1003\n".getBytes("US-ASCII"));
        // An H2 file database in the temporary folder, opened in H2's MSSQLServer compatibility
        // mode; it is a file so the rows outlive the child JVM and can be opened here after it
        // exits.
        String h2Url = "jdbc:h2:" + new File(dir, "fcs").getAbsolutePath() + ";MODE=MSSQLServer";

        String out = runMain(dir, h2Url, "ids.txt");
        assertTrue(out, out.contains("Processing finding chart 1001"));
        assertTrue(out, out.contains("Processing finding chart 1003"));

        // CRC32 over all nine bytes; getValue returns an unsigned 32-bit value held in a long,
        // which is what fc_checksum is compared against.
        CRC32 crc = new CRC32();
        crc.update(JPEG);
        Connection con = DriverManager.getConnection(h2Url, "sa", "");
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(
                    "SELECT fc_id, fc_checksum, fc_data FROM obrep2.finding_charts ORDER BY fc_id");
            // Rows come back in ascending fc_id order, so the first three rows are expected to be
            // 1001, the unlisted chart and 1003; the results of next are not checked.
            rs.next();
            assertEquals(1001, rs.getLong(1));
            assertEquals(crc.getValue(), rs.getLong(2));
            assertArrayEquals(JPEG, rs.getBytes(3));
            rs.next();
            // Only the checksum of the second row is checked, so that chart must already be in the
            // table with a checksum of 0 before the run.
            assertEquals("a chart not listed stays as it was", 0, rs.getLong(2));
            rs.next();
            assertEquals(1003, rs.getLong(1));
            assertEquals(crc.getValue(), rs.getLong(2));
        } finally {
            con.close();
        }
    }

    /**
     * The ids file does not exist: the program must print a message and still exit with 0. The
     * in-memory H2 database lives only inside the child JVM.
     */
    @Test
    public void missingIdFileEndsTheRunWithAMessage() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "db.cf"), "DBASE.URL=jdbc:sybase:Tds:localhost:4100/obrep2\n".getBytes("US-ASCII"));
        String out = runMain(dir, "jdbc:h2:mem:fcs;MODE=MSSQLServer", "no-such-file.txt");
        assertTrue(out, out.contains("ids file does not exist"));
    }

    /**
     * db.cf holds a user entry; the output must show it after the User label and never after the
     * URL label, even though the run stops at the missing ids file.
     */
    @Test
    public void databaseUserIsPrintedUnderItsOwnLabel() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "db.cf"), "DBASE.URL=jdbc:sybase:Tds:localhost:4100/obrep2\nDBASE.USER=ohs\n".getBytes("US-ASCII"));
        String out = runMain(dir, "jdbc:h2:mem:fcs;MODE=MSSQLServer", "no-such-file.txt");
        assertTrue(out, out.contains("User ohs") && !out.contains("URL ohs"));
    }

    /**
     * Calls updateFindingChartContents in this JVM on chart 1002 with checksum 4242, which is not
     * the CRC of the data, so the assertion shows the method stores the checksum it is given
     * rather than computing one; last_mod_date must come back positive.
     */
    @Test
    public void updateSetsDataChecksumAndModificationTime() throws Exception {
        FindingChart fc = new FindingChart();
        fc.setFcData(JPEG);
        fc.setCheckSum(4242L);
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ohs", "secret");
        try {
            UpdateFCS.updateFindingChartContents(con, 1002L, fc);
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT fc_checksum, fc_data, last_mod_date FROM finding_charts WHERE fc_id = 1002");
            assertTrue(rs.next());
            assertEquals(4242L, rs.getLong(1));
            assertArrayEquals(JPEG, rs.getBytes(2));
            assertTrue(rs.getLong(3) > 0);
        } finally {
            con.close();
        }
    }
}
