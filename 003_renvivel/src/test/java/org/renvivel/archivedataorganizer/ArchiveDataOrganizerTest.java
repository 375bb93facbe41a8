/*
 * Runs the archive data organizer end to end inside a temporary folder. Each test creates raw and
 * incoming, places FITS header files in raw with symbolic links to them in incoming, then calls
 * start, which writes a rule file and a properties file, creates the other folders and opens an
 * ADOStream. The tests then wait for transfer request files to appear in nts or dts, or for links
 * to appear in rejected. Results are read as Java properties. tearDown closes the stream after
 * each test.
 */
package org.renvivel.archivedataorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveDataOrganizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by start; it stays null if a test fails before then, which is why tearDown checks
     * for null.
     */
    private ADOStream stream;

    @After
    public void tearDown() {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Builds one 80-character FITS header card: the keyword padded to 8 characters, then "=
     * value", then spaces to column 80. For example, card("NAXIS", "0") gives "NAXIS   = 0"
     * followed by 69 spaces.
     */
    private static String card(String keyword, String value) {
        String s = String.format("%-8s= %s", keyword, value);
        return String.format("%-80s", s);
    }

    /** Puts a FITS header file in the raw tree and its link in the incoming directory. */
    private void arrive(String id, String catg) throws Exception {
        StringBuilder h = new StringBuilder();
        h.append(card("SIMPLE", "T")).append(card("BITPIX", "8")).append(card("NAXIS", "0"));
        h.append(card("ARCFILE", "'" + id + ".fits'")).append(card("MJD-OBS", "55198.128"));
        h.append(card("HIERARCH ESO DPR CATG", "'" + catg + "'"));
        h.append(String.format("%-80s", "END"));
        // The seven cards, END included, take 560 characters. Padding brings this to one 2880-byte
        // block, the UNCOMPRESSED.SIZE that the first test expects.
        while (h.length() % 2880 != 0) {
            h.append(' ');
        }
        File raw = new File(tmp.getRoot(), "raw/" + id + ".fits");
        FileOutputStream out = new FileOutputStream(raw);
        out.write(h.toString().getBytes("US-ASCII"));
        out.close();
        // The link is named id.fits.link and points at the raw file. Both raw and incoming must
        // already exist, so each test creates them before calling arrive.
        Files.createSymbolicLink(new File(tmp.getRoot(), "incoming/" + id + ".fits.link").toPath(),
                                 raw.toPath());
    }

    private void start() throws Exception {
        // newFolder fails on a folder that already exists, so start can run only once per test.
        for (String d : new String[] {"processing", "processed", "rejected", "nts", "dts"}) {
            tmp.newFolder(d);
        }
        FileWriter rules = new FileWriter(new File(tmp.getRoot(), "rules.oca"));
        // SCIENCE sets network transfer, priority 2 and gzip. CALIB sets only disk transfer. ODD
        // asks for zip compression, which the second test expects to lead to rejection.
        rules.write("if DPR.CATG == \"SCIENCE\" then { TRANSFER.METHOD = \"network\";"
                    + " TRANSFER.PRIORITY = 2; COMPRESSION.METHOD = \"gzip\"; }\n"
                    + "if DPR.CATG == \"CALIB\" then { TRANSFER.METHOD = \"disk\"; }\n"
                    + "if DPR.CATG == \"ODD\" then { COMPRESSION.METHOD = \"zip\"; }\n");
        rules.close();
        String root = tmp.getRoot().getPath();
        FileWriter w = new FileWriter(new File(root, "ado.properties"));
        // Database ingestion is enabled, so the first test needs a database server reachable at
        // this URL.
        w.write("ado.oca.rules=" + root + "/rules.oca\n"
                + "ado.directories.data.raw=" + root + "/raw\n"
                + "ado.directories.incoming=" + root + "/incoming\n"
                + "ado.directories.processing=" + root + "/processing\n"
                + "ado.directories.processed=" + root + "/processed\n"
                + "ado.directories.rejected=" + root + "/rejected\n"
                + "ado.directories.nts.incoming=" + root + "/nts\n"
                + "ado.directories.dts.incoming=" + root + "/dts\n"
                + "ado.polling.interval=1\n"
                + "ado.timeout.after.error=1\n"
                + "ado.systemcommands.checksum=md5sum $INPUTFILE\n"
                + "ado.database.ingestion.enabled=true\n"
                + "ado.database.url=jdbc:sybase:Tds:localhost:4100/ngas\n"
                + "ado.database.username=dfs\nado.database.password=dfs\n");
        w.close();
        ADOConfiguration config =
            new ADOConfiguration("org/renvivel/archivedataorganizer/ADOMetaConfiguration.properties");
        // The test fails at once if initConfig does not accept the properties file named after
        // "-c".
        assertTrue(config.initConfig(new String[] {"-c", root + "/ado.properties"}));
        ADOUtils.init(config);
        stream = new ADOStream(config);
        stream.open();
    }

    private static boolean await(File f) throws InterruptedException {
        // Checks up to 100 times at 100 ms intervals, so it gives up after about 10 seconds. It
        // returns whether the file exists at the end.
        for (int i = 0; i < 100 && !f.exists(); i++) {
            Thread.sleep(100);
        }
        return f.exists();
    }

    private static Properties request(File trq) throws Exception {
        Properties p = new Properties();
        java.io.FileReader r = new java.io.FileReader(trq);
        p.load(r);
        r.close();
        return p;
    }

    @Test
    public void aScienceFrameIsCompressedRecordedAndQueuedForTheNetwork() throws Exception {
        tmp.newFolder("raw");
        tmp.newFolder("incoming");
        arrive("ADO.2010-01-02T03:04:05.678", "SCIENCE");
        start();

        // The ".gz" in the name comes from gzip compression. The nts folder follows from network
        // transfer.
        File trq = new File(tmp.getRoot(), "nts/ADO.2010-01-02T03:04:05.678.fits.gz.trq");
        assertTrue(await(trq));
        Properties p = request(trq);
        assertEquals("ADO.2010-01-02T03:04:05.678", p.getProperty("FILEID"));
        assertEquals("2", p.getProperty("TRANSFER.PRIORITY"));
        assertEquals("gzip", p.getProperty("COMPRESSION.METHOD"));
        assertEquals("2880", p.getProperty("UNCOMPRESSED.SIZE"));
        assertTrue(new File(tmp.getRoot(), "raw/ADO.2010-01-02T03:04:05.678.fits.gz").isFile());

        // Confirms that the compressed file was recorded in the database. This needs the JDBC
        // driver on the classpath.
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/ngas", "dfs", "dfs");
        ResultSet rs = c.createStatement().executeQuery(
            "select file_name, compression, file_size from ngas..ngas_files"
            + " where file_id = 'ADO.2010-01-02T03:04:05.678'");
        assertTrue(rs.next());
        assertEquals("ADO.2010-01-02T03:04:05.678.fits.gz", rs.getString(1));
        assertEquals("gzip", rs.getString(2));
        c.close();
    }

    @Test
    public void rulesPickTheTransferAndAnUnknownCompressionRejectsTheFile() throws Exception {
        tmp.newFolder("raw");
        tmp.newFolder("incoming");
        arrive("ADO.CALIB.1", "CALIB");
        arrive("ADO.ODD.1", "ODD");
        start();

        File trq = new File(tmp.getRoot(), "dts/ADO.CALIB.1.fits.trq");
        assertTrue(await(trq));
        // The CALIB rule sets neither compression nor priority, so the test expects "none" and "5"
        // in the request.
        assertEquals("none", request(trq).getProperty("COMPRESSION.METHOD"));
        assertEquals("5", request(trq).getProperty("TRANSFER.PRIORITY"));
        assertFalse(new File(tmp.getRoot(), "nts/ADO.CALIB.1.fits.trq").exists());

        // ODD's zip compression is expected to move the link to rejected without producing any
        // transfer request.
        assertTrue(await(new File(tmp.getRoot(), "rejected/ADO.ODD.1.fits.link")));
        assertFalse(new File(tmp.getRoot(), "nts/ADO.ODD.1.fits.trq").exists());
    }

    @Test
    public void aLinkThatCannotBeMovedToProcessingIsRejectedAndNotProcessed() throws Exception {
        tmp.newFolder("raw");
        tmp.newFolder("incoming");
        start();
        // a folder of the link's name in processing/ makes the move there fail
        assertTrue(new File(tmp.getRoot(), "processing/ADO.SCI.2.fits.link/x").mkdirs());
        // The file arrives only after the stream is open and the blocking folder exists, so the
        // stream meets the failing move.
        arrive("ADO.SCI.2", "SCIENCE");

        File rejected = new File(tmp.getRoot(), "rejected/ADO.SCI.2.fits.link");
        assertTrue(await(rejected));
        // Waiting 2 seconds lets several polling and error-timeout periods of 1 pass. The checks
        // then show that the rejected link stays where it is and is never processed.
        Thread.sleep(2000);
        assertTrue(rejected.exists());
        assertFalse(new File(tmp.getRoot(), "nts/ADO.SCI.2.fits.gz.trq").exists());
    }
}
