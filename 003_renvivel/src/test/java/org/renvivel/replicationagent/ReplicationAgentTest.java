/*
 * Runs the replication agent for a single pass against a local NgasServer serving a temporary
 * archive. A properties file points the agent at the test database and at temporary retrieving and
 * destination folders. One test checks that a stored gzip file is fetched, uncompressed and moved,
 * and that its request row is removed. The other checks that a request for a missing file gets
 * status 1 and keeps its submission time. tearDown stops the server and clears the JVM-wide
 * uncaught-exception handler.
 */
package org.renvivel.replicationagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import alma.ngas.client.NgasServer;

public class ReplicationAgentTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/ngas";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NgasServer ngas;

    @After
    public void tearDown() {
        if (ngas != null) {
            ngas.stop();
        }
        // The agent's class installs a handler ending the JVM on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static Connection connect() throws Exception {
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        return DriverManager.getConnection(URL, "dfs", "dfs");
    }

    /**
     * Reads the port from ngas, so the server must be started first. The "retrieving" and "dest"
     * folders are created here, and TemporaryFolder.newFolder throws if they already exist, so
     * this runs at most once per test. Extra keys are appended at the end.
     */
    private File config(String extra) throws Exception {
        File conf = new File(tmp.getRoot(), "ra.properties");
        FileWriter w = new FileWriter(conf);
        w.write("ra.database.url=" + URL + "\nra.database.username=dfs\nra.database.password=dfs\n"
                + "ra.fileretrievingtask.ngas.port=" + ngas.getPort() + "\n"
                + "ra.fileretrievingtask.directories.retrieving=" + tmp.newFolder("retrieving") + "\n"
                + "ra.filemovingtask.directories.destination=" + tmp.newFolder("dest") + "\n"
                + "ra.pollingtask.polling.interval=1\n" + extra);
        w.close();
        return conf;
    }

    @Test
    public void singlePassRetrievesUncompressesAndMovesTheRequestedFile() throws Exception {
        File archive = tmp.newFolder("ngas");
        // The archive is laid out as a folder named by the file id, holding that file's stored
        // copy.
        File stored = new File(archive, "RA.TEST.1/RA.TEST.1.fits.gz");
        stored.getParentFile().mkdirs();
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(stored));
        // "SIMPLE  = T" is 11 ASCII bytes: 6 letters, 2 spaces, '=', a space and 'T'.
        out.write("SIMPLE  = T".getBytes("US-ASCII"));
        out.close();
        // Port 0 lets the server pick a free port, which config later reads back through getPort.
        ngas = new NgasServer(0, archive);
        File conf = config("");

        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into ngas..replication_requests (file_id, file_version, submitter_id, "
                        + "priority, status_id) values ('RA.TEST.1', 1, 'dfs', 1, 0)");

        // Runs one pass, selected by -s, and expects exit code 0.
        assertEquals(0, ReplicationAgent.execute(new String[] {"-c", conf.getPath(), "-s"}));

        File moved = new File(tmp.getRoot(), "dest/RA.TEST.1.fits");
        assertTrue(moved.isFile());
        // 11 bytes is the uncompressed text, so the stored file was gunzipped on its way to the
        // destination folder.
        assertEquals(11, moved.length());
        ResultSet rs = s.executeQuery("select count(*) from ngas..replication_requests where file_id = 'RA.TEST.1'");
        rs.next();
        // A count of 0 shows the request row was deleted once the file was delivered.
        assertEquals(0, rs.getInt(1));
        c.close();
    }

    @Test
    public void aRequestTheServerLacksKeepsItsSubmissionTime() throws Exception {
        ngas = new NgasServer(0, tmp.newFolder("ngas"));
        // The agent's ra.timeout.after.error key is set to 1 here, since the retrieval of this
        // file is expected to fail.
        File conf = config("ra.timeout.after.error=1\n");

        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into ngas..replication_requests (file_id, file_version, submitter_id, "
                        + "submission_time, priority, status_id) "
                        + "values ('RA.TEST.2', 1, 'dfs', '2026-12-01 13:45:30', 1, 0)");

        // The exit code is not checked; only the request row's state afterwards is.
        ReplicationAgent.execute(new String[] {"-c", conf.getPath(), "-s"});

        ResultSet rs = s.executeQuery("select status_id, submission_time from ngas..replication_requests "
                                      + "where file_id = 'RA.TEST.2'");
        assertTrue(rs.next());
        // The status goes from the 0 inserted above to 1, while the timestamp below is unchanged.
        assertEquals(1, rs.getInt(1));
        assertEquals(java.sql.Timestamp.valueOf("2026-12-01 13:45:30"), rs.getTimestamp(2));
        c.close();
    }
}
