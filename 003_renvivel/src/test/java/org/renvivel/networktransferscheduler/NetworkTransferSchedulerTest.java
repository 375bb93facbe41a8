/*
 * Runs the network transfer scheduler in single-pass mode in a separate JVM over temporary
 * folders. It checks the order in which files are handed to the configured transfer command and
 * the folder each request ends in. Both tests write the same directory keys and give a command
 * containing $FILENAME, which the scheduler fills with each file's path. The first test logs every
 * call through a small shell script; the second turns on packing.
 */
package org.renvivel.networktransferscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkTransferSchedulerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder(String name) {
        return new File(tmp.getRoot(), name);
    }

    private static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * When withData is false, no data file is written, which is how NTS.NODATA is set up to be
     * rejected; the data text is 11 characters, matching SIZE = 11.
     */
    private void request(String id, int priority, boolean withData) throws IOException {
        if (withData) {
            write(new File(folder("raw"), id + ".fits"), "SIMPLE  = T");
        }
        write(new File(folder("incoming"), id + ".trq"), "TRANSFER.REQUEST.BEGIN\nFILEID = " + id + "\nFILENAME = " + id
              + ".fits\nSIZE = 11\nTRANSFER.PRIORITY = " + priority + "\nTRANSFER.REQUEST.END\n");
    }

    @Test
    public void singlePassSendsTheDataThenTheRequestsLowestPriorityValueFirst() throws Exception {
        String[] dirs = {"raw", "incoming", "processing", "processed", "rejected", "packing", "remote"};
        StringBuilder conf = new StringBuilder();
        for (String d : dirs) {
            folder(d).mkdirs();
            conf.append("nts.directories.").append(d.equals("raw") ? "data.raw" : d).append('=').append(folder(d)).append('\n');
        }
        File sent = folder("sent.log");
        // the command notes the file it sends, then copies it
        File script = folder("send.sh");
        // The script logs its argument before copying, so sent.log records the order of calls even
        // if a copy fails; it needs /bin/sh and the executable bit, so this test assumes a
        // Unix-like system.
        write(script, "#!/bin/sh\necho \"$1\" >> " + sent + "\ncp \"$1\" " + folder("remote") + "\n");
        script.setExecutable(true);
        // The same command sends both raw data and transfer requests; $FILENAME stays literal here
        // for the scheduler to replace.
        String send = script + " $FILENAME";
        conf.append("nts.systemcommands.transfer.raw.data=").append(send).append('\n')
            .append("nts.systemcommands.transfer.transfer.requests=").append(send).append('\n')
            .append("nts.polling.interval=1\n");
        write(folder("nts.properties"), conf.toString());
        // The priorities make value order (1, 2, 7) differ from creation order; NTS.NODATA has the
        // lowest value and would be sent first if it were not rejected.
        request("NTS.LOW", 7, true);
        request("NTS.HIGH", 2, true);
        request("NTS.NODATA", 1, false);

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), NetworkTransferScheduler.class.getName(),
                "-c", folder("nts.properties").getPath(), "-s").redirectErrorStream(true)
                .redirectOutput(folder("nts.log")).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("single pass did not end");
        }
        assertEquals(0, p.exitValue());

        // Strips the raw and processing folder prefixes so that only file names remain; data files
        // are sent from raw and requests from processing.
        String order = FileUtils.readFileToString(sent).replace(folder("raw") + "/", "").replace(folder("processing") + "/", "");
        // A lower priority value goes first, and each request's data file comes before its .trq:
        // HIGH (2) before LOW (7).
        assertEquals("NTS.HIGH.fits\nNTS.HIGH.trq\nNTS.LOW.fits\nNTS.LOW.trq\n", order);
        assertEquals(2, folder("processed").list().length);
        assertTrue(new File(folder("rejected"), "NTS.NODATA.trq").isFile());
    }

    @Test
    public void singlePassSendsThePackageStillOpenAfterTheLastRequest() throws Exception {
        String[] dirs = {"raw", "incoming", "processing", "processed", "rejected", "packing", "remote"};
        StringBuilder conf = new StringBuilder();
        for (String d : dirs) {
            folder(d).mkdirs();
            conf.append("nts.directories.").append(d.equals("raw") ? "data.raw" : d).append('=').append(folder(d)).append('\n');
        }
        // Plain cp without logging, because this test checks only where requests end, not the
        // order in which they are sent.
        String send = "cp $FILENAME " + folder("remote");
        conf.append("nts.systemcommands.transfer.raw.data=").append(send).append('\n')
            .append("nts.systemcommands.transfer.transfer.requests=").append(send).append('\n')
            .append("nts.polling.interval=1\n")
            .append("nts.pack.transfer.requests.enabled=true\n")
            .append("nts.requested.package.size=100\n");
        write(folder("nts.properties"), conf.toString());
        request("NTS.A", 1, true);
        request("NTS.B", 2, true);
        // sorted last: a multifile request is rejected, as it will be re-created
        write(new File(folder("incoming"), "NTS.M.trq"), "TRANSFER.REQUEST.BEGIN\nFILEID = NTS.M\nFILENAME = NTS.M.fits\n"
              + "SIZE = 11\nTRANSFER.PRIORITY = 9\nTRANSFER.CATG = multifile\nTRANSFER.REQUEST.END\n");

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), NetworkTransferScheduler.class.getName(),
                "-c", folder("nts.properties").getPath(), "-s").redirectErrorStream(true)
                .redirectOutput(folder("nts.log")).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("single pass did not end");
        }
        assertEquals(0, p.exitValue());

        // Both packed requests count as processed, although no package ever reached the size
        // limit.
        assertTrue(new File(folder("processed"), "NTS.A.trq").isFile());
        assertTrue(new File(folder("processed"), "NTS.B.trq").isFile());
        assertTrue(new File(folder("rejected"), "NTS.M.trq").isFile());
    }
}
