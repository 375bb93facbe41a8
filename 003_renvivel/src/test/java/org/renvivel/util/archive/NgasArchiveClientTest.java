/*
 * Tests NgasArchiveClient against a local NgasServer whose archive holds three small files, each
 * in a folder named by its id. One test checks that retrieving a set after a single retrieval
 * returns only the ids in that set. The other expects an ArchiveException when streaming an id the
 * server lacks.
 */
package org.renvivel.util.archive;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import alma.ngas.client.NgasServer;

public class NgasArchiveClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NgasServer server;

    private NgasArchiveClient client;

    @Before
    public void start() throws IOException {
        File archive = tmp.newFolder("archive");
        for (String id : Arrays.asList("NGAS.A", "NGAS.B", "NGAS.C")) {
            File dir = new File(archive, id);
            dir.mkdirs();
            FileWriter w = new FileWriter(new File(dir, id + ".fits"));
            w.write("SIMPLE  = T");
            w.close();
        }
        server = new NgasServer(0, archive);
        // The client downloads into a fresh folder and has the one local server as its only host.
        client = new NgasArchiveClient(tmp.newFolder("download").getPath(),
                Collections.singletonList(new NgasHost("localhost", server.getPort())), 2, 10000);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aRetrieveOfSeveralFilesAfterASingleOneGivesJustThoseFiles() throws Exception {
        client.retrieve("NGAS.A");
        Map<String, File> files = client.retrieve(new HashSet<String>(Arrays.asList("NGAS.B", "NGAS.C")));
        // The key set must be exactly NGAS.B and NGAS.C; NGAS.A, fetched by the first call, must
        // not appear in the second result.
        assertEquals(new HashSet<String>(Arrays.asList("NGAS.B", "NGAS.C")), files.keySet());
    }

    @Test(expected = ArchiveException.class)
    public void aStreamOfAFileTheServerLacksFails() throws Exception {
        // The stream is closed in case it opens, but the test passes only if ArchiveException is
        // thrown.
        client.retrieveStream("NGAS.MISSING").close();
    }
}
