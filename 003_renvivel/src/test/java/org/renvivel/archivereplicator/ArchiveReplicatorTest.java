/*
 * Black-box tests that run the replicator as a separate JVM in single-pass mode against
 * directories in a temporary folder. The tests check only files on disk and the exit status.
 */
package org.renvivel.archivereplicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveReplicatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws IOException {
        // Parent directories are created, so tasks/ and the properties files can be written in any
        // order.
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private File folder(String name) {
        return new File(tmp.getRoot(), name);
    }

    private void request(String id, long size) throws IOException {
        // Writes one request between the BEGIN and END markers. Its rawfile category matches the
        // copy task configured below.
        write(new File(folder("incoming"), id + ".trq"), "TRANSFER.REQUEST.BEGIN\nFILEID = " + id
              + "\nFILENAME = " + id + ".fits\nSIZE = " + size + "\nTRANSFER.PRIORITY = 5\n"
              + "TRANSFER.CATG = rawfile\nTRANSFER.REQUEST.END\n");
    }

    @Test
    public void singlePassCopiesTheGoodRequestsAndRejectsTheOthers() throws Exception {
        // "unpacking", "header" and "tasks" are also created, because the configuration names them
        // as directories.
        String[] dirs = {"incoming", "processing", "processed", "rejected", "unpacking", "raw", "header", "tasks", "dest"};
        for (String d : dirs) {
            folder(d).mkdirs();
        }
        // Both raw files hold the same 11 bytes. GOOD.1 declares SIZE 11 and BAD.1 declares SIZE
        // 12, which is the only difference between the two requests.
        write(new File(folder("raw"), "GOOD.1.fits"), "SIMPLE  = T");
        write(new File(folder("raw"), "BAD.1.fits"), "SIMPLE  = T");
        request("GOOD.1", 11);
        request("BAD.1", 12);
        StringBuilder conf = new StringBuilder();
        for (String d : new String[] {"incoming", "processing", "processed", "rejected", "unpacking"}) {
            conf.append("ar.directories.").append(d).append('=').append(folder(d)).append('\n');
        }
        // The per-category copy task settings are read from the tasks directory, not from this
        // file.
        conf.append("ar.directories.data.raw=").append(folder("raw")).append('\n')
            .append("ar.directories.data.header=").append(folder("header")).append('\n')
            .append("ar.directories.copy.task.configuration=").append(folder("tasks")).append('\n')
            .append("ar.polling.interval=1\n");
        write(folder("ar.properties"), conf.toString());
        // The copy task picks up rawfile requests and sends them to the local dest path. Its copy
        // command uses the $FILENAME and $DIR placeholders.
        write(new File(folder("tasks"), "raw.properties"), "ar.copy.task.name=rawcopy\nar.transfer.request.catg=rawfile\n"
              + "ar.destination.list=file://localhost" + folder("dest") + "\nar.directories.data.raw=" + folder("raw")
              + "\nar.systemcommands.copy=cp $FILENAME $DIR\n");

        // The program runs in a child JVM with the test's own java and classpath, so its exit
        // status can be read without ending the test JVM. Its output goes to ar.log.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), ArchiveReplicator.class.getName(),
                "-c", folder("ar.properties").getPath(), "-s").redirectErrorStream(true)
                .redirectOutput(folder("ar.log")).start();
        // A pass that does not end within 60 seconds is killed and treated as a failure.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("single pass did not end");
        }
        // Exit status 0 is expected after a normal single pass.
        assertEquals(0, p.exitValue());

        assertTrue(new File(folder("dest"), "GOOD.1.fits").isFile());
        assertTrue(new File(folder("processed"), "GOOD.1.trq").isFile());
        assertFalse(new File(folder("dest"), "BAD.1.fits").exists());
        assertTrue(new File(folder("rejected"), "BAD.1.trq").isFile());
        // Every request has to leave both incoming and processing, whether it was processed or
        // rejected.
        assertEquals(0, folder("incoming").list().length + folder("processing").list().length);
    }

    /** A configuration file that cannot be read ends the program with an error status. */
    @Test
    public void aFailedConfigurationEndsWithAnErrorStatus() throws Exception {
        // missing.properties is never written, so reading the configuration fails.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), ArchiveReplicator.class.getName(),
                "-c", folder("missing.properties").getPath(), "-s").redirectErrorStream(true)
                .redirectOutput(folder("ar.log")).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("the program did not end");
        }
        // The test expects exactly 255 as the status for this failure.
        assertEquals(255, p.exitValue());
    }
}
