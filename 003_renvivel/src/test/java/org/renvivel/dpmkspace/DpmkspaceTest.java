/*
 * Runs Dpmkspace.main on a single file that lies on a disk laid out in a temporary folder, and
 * checks whether the file and its ngas_files row are gone afterwards. Whether they go depends on a
 * matching ngas_files_safe row. The tests need a Sybase server at localhost:4100, reached through
 * the jConnect driver. FileSystemScan is tested on its own, on a symbolic-link loop.
 */
package org.renvivel.dpmkspace;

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
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DpmkspaceTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/ngas";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads the driver class by name before connecting; each test opens its own connection and
     * closes it when it ends.
     */
    private static Connection connect() throws Exception {
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        return DriverManager.getConnection(URL, "dfs", "dfs");
    }

    /** A disk as the Disk Transfer Scheduler leaves it: disk.info at its top, the file below. */
    private File disk(String diskId, String fileName) throws Exception {
        // TemporaryFolder.newFolder fails if DISK01 already exists, so this helper can run only
        // once per test. The file it writes is 2880 zero bytes, one FITS block, which agrees with
        // bytes_stored in disk.info and with file_size in the inserted rows.
        File top = tmp.newFolder("DISK01");
        FileWriter w = new FileWriter(new File(top, "disk.info"));
        w.write("<?xml version=\"1.0\"?>\n<Disks><Disk><disk_id>" + diskId + "</disk_id>"
                + "<archive>TEST</archive><installation_date>2010-01-01</installation_date>"
                + "<type>DATA</type><logical_name>DISK01</logical_name><mounted>1</mounted>"
                + "<number_of_files>1</number_of_files><available_mb>100</available_mb>"
                + "<bytes_stored>2880</bytes_stored><completed>0</completed></Disk></Disks>\n");
        w.close();
        File raw = new File(top, "data/raw");
        raw.mkdirs();
        File f = new File(raw, fileName);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[2880]);
        out.close();
        return f;
    }

    /**
     * Points Dpmkspace at the same database and account that the tests use for their own checks.
     */
    private File config() throws Exception {
        File conf = new File(tmp.getRoot(), "dpms.properties");
        FileWriter w = new FileWriter(conf);
        w.write("dpms.database.url=" + URL + "\ndpms.database.username=dfs\ndpms.database.password=dfs\n");
        w.close();
        return conf;
    }

    /**
     * Counts the ngas_files rows for one disk id and file id; the tests expect 0 after a deletion
     * and 1 when the file is kept.
     */
    private static int rows(Statement s, String diskId, String fileId) throws Exception {
        ResultSet rs = s.executeQuery("select count(*) from ngas..ngas_files where disk_id = '" + diskId
                                      + "' and file_id = '" + fileId + "'");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void deletesTheSafelyArchivedFileAndItsDiskRow() throws Exception {
        // Each test uses its own disk id and file id, so the rows of different tests do not meet
        // in the shared database.
        File f = disk("DPMS-DISK-1", "DPMS.TEST.1.fits");
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into ngas..ngas_files (disk_id, file_name, file_id, file_size, file_version) "
                        + "values ('DPMS-DISK-1', 'DPMS.TEST.1.fits', 'DPMS.TEST.1', 2880, 1)");
        s.executeUpdate("insert into ngas..ngas_files_safe (file_id, file_version) values ('DPMS.TEST.1', 1)");

        // The ngas_files_safe row with the same file id and version 1 is what separates this run,
        // which must delete both the file and its row, from the next test.
        Dpmkspace.main(new String[] {"-c", config().getPath(), "-e", "DISK", "-x", f.getPath()});

        assertFalse(f.exists());
        assertEquals(0, rows(s, "DPMS-DISK-1", "DPMS.TEST.1"));
        c.close();
    }

    @Test
    public void keepsAFileNotYetSafelyArchived() throws Exception {
        File f = disk("DPMS-DISK-2", "DPMS.TEST.2.fits");
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into ngas..ngas_files (disk_id, file_name, file_id, file_size, file_version) "
                        + "values ('DPMS-DISK-2', 'DPMS.TEST.2.fits', 'DPMS.TEST.2', 2880, 1)");

        // No ngas_files_safe row exists for DPMS.TEST.2, so the same call must leave both the file
        // and its row in place.
        Dpmkspace.main(new String[] {"-c", config().getPath(), "-e", "DISK", "-x", f.getPath()});

        assertTrue(f.exists());
        assertEquals(1, rows(s, "DPMS-DISK-2", "DPMS.TEST.2"));
        c.close();
    }

    /** A recursive scan lists each file once, although a link below points back to the top. */
    @Test(timeout = 20000)
    public void aRecursiveScanEndsAtALinkToAnAncestor() throws Exception {
        File f = disk("DPMS-DISK-3", "DPMS.TEST.3.fits");
        // The file sits in top/data/raw, so three getParentFile calls reach the disk top.
        File top = f.getParentFile().getParentFile().getParentFile();
        // The link data/raw/up points back at the top, which makes a cycle that a plain recursive
        // walk would follow without end; the 20-second timeout turns such a loop into a failure.
        Files.createSymbolicLink(new File(top, "data/raw/up").toPath(), top.toPath());

        FileSystemScan scan = new FileSystemScan(new String[] {top.getPath()}, true, Long.MAX_VALUE, FileType.FITS);

        assertEquals(1, scan.getFileList().size());
        // The single entry equals the canonical form of the file, so the list is expected to hold
        // canonical paths rather than paths through the link.
        assertEquals(f.getCanonicalFile(), scan.getFileList().get(0));
    }
}
