/*
 * Runs the disk transfer scheduler for one pass in a separate JVM, against a temporary tree of
 * request, data and disk folders and a file-based H2 database, and then checks where each transfer
 * request ended up. The properties, the destination disk's disk.info, both requests and the
 * database rows are all written before the child process starts. DTS.2 has a row on the disk that
 * disk.info describes, and it is expected in rejected. DTS.3 is expected under processed/DISK01.
 */
package org.renvivel.disktransferscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskTransferSchedulerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolves a name below the temporary root; the name may contain slashes, as in DEST/DISK01.
     */
    private File folder(String name) {
        return new File(tmp.getRoot(), name);
    }

    private static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * Writes a data file and a request that names it; the data text is exactly 11 characters
     * (SIMPLE, two spaces, '=', a space, T), which matches the request's SIZE = 11.
     */
    private void request(String id, int priority) throws IOException {
        write(new File(folder("raw"), id + ".fits"), "SIMPLE  = T");
        write(new File(folder("incoming"), id + ".trq"), "TRANSFER.REQUEST.BEGIN\nFILEID = " + id + "\nFILENAME = " + id
              + ".fits\nSIZE = 11\nTRANSFER.PRIORITY = " + priority + "\nTRANSFER.METHOD = disk\nTRANSFER.REQUEST.END\n");
    }

    @Test
    public void aFileAlreadyOnTheDiskIsRejectedAndTheNextOneIngested() throws Exception {
        String[] dirs = {"raw", "incoming", "processing", "processed", "rejected", "DEST/DISK01"};
        StringBuilder conf = new StringBuilder();
        for (String d : dirs) {
            folder(d).mkdirs();
            // The DEST folders are only created here, because their parent is given once as the
            // destination; every other folder becomes a key, and raw maps to
            // dts.directories.data.raw=<root>/raw.
            if (!d.startsWith("DEST")) {
                conf.append("dts.directories.").append(d.equals("raw") ? "data.raw" : d).append('=').append(folder(d)).append('\n');
            }
        }
        // Single-pass, non-daemon mode with one-second intervals lets the child end on its own;
        // database ingestion is on, since the expected rejection depends on the rows written
        // below.
        conf.append("dts.directories.destination=").append(folder("DEST")).append('\n')
            .append("dts.single.pass.mode=true\ndts.daemon.mode=false\ndts.polling.interval=1\ndts.timeout.after.error=1\n")
            .append("dts.database.ingestion.enabled=true\ndts.database.url=jdbc:sybase:Tds:localhost:4100/ngas\n")
            .append("dts.database.username=dfs\ndts.database.password=dfs\n");
        write(folder("dts.properties"), conf.toString());
        // disk_id D1 ties this disk to the DTS.2 row inserted below, and logical_name DISK01
        // matches the folder under DEST.
        write(new File(folder("DEST/DISK01"), "disk.info"), "<?xml version=\"1.0\"?>\n<Disks><Disk><disk_id>D1</disk_id>"
                + "<archive>TEST</archive><installation_date>2010-01-01</installation_date>"
                + "<type>DATA</type><logical_name>DISK01</logical_name><mounted>1</mounted>"
                + "<number_of_files>0</number_of_files><available_mb>100</available_mb>"
                + "<bytes_stored>0</bytes_stored><completed>0</completed></Disk></Disks>\n");
        request("DTS.2", 2);
        request("DTS.3", 3);

        // the Archive Data Organizer's rows; DTS.2 is on the destination disk already
        String h2 = "jdbc:h2:" + folder("archive") + ";MODE=MSSQLServer";
        Connection c = DriverManager.getConnection(h2, "sa", "");
        Statement st = c.createStatement();
        st.execute("CREATE SCHEMA ngas");
        st.execute("SET SCHEMA ngas");
        st.execute("RUNSCRIPT FROM 'classpath:sybase/ngas/003_renvivel.sql'");
        PreparedStatement ins = c.prepareStatement("INSERT INTO ngas.ngas_files (disk_id, file_name, file_id, format, file_size,"
                + " uncompressed_file_size, compression, ignore, checksum, checksum_plugin, file_version, file_status,"
                + " ingestion_date, creation_date) VALUES (?, ?, ?, 'application/fits', 11, 11, '', 0, '1', 'cksum', 1,"
                + " '00000000', '2026-12-01 00:00:00', '2026-12-01 00:00:00')");
        // Each pair is a disk id and a file id, and the file name is built as id plus .fits; DTS.3
        // has a row only on disk ADO, not on D1.
        String[][] rows = {{"D1", "DTS.2"}, {"ADO", "DTS.3"}};
        for (String[] row : rows) {
            ins.setString(1, row[0]);
            ins.setString(2, row[1] + ".fits");
            ins.setString(3, row[1]);
            ins.executeUpdate();
        }
        c.close();

        // The child uses this JVM's own java binary and class path; the H2 URL reaches it only
        // through the sybase.h2.url system property, because the properties name a Sybase URL.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dsybase.h2.url=" + h2, "-cp", System.getProperty("java.class.path"),
                DiskTransferScheduler.class.getName(), "-c", folder("dts.properties").getPath(), "-s")
                .redirectErrorStream(true).redirectOutput(folder("dts.log")).start();
        // A pass that hangs is killed after 60 seconds, so it cannot outlive the test, and the
        // test fails.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("single pass did not end");
        }
        assertEquals(0, p.exitValue());

        assertTrue(new File(folder("rejected"), "DTS.2.trq").isFile());
        assertTrue(new File(folder("processed/DISK01"), "DTS.3.trq").isFile());
    }
}
