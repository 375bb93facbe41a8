/*
 * Tests DfsExport and DfsImport together over a local socket. One importer process is started for
 * the whole class on a port the OS reported free, saving into work/recv; its merged output is
 * copied into importerLog by a daemon thread, and tests poll that log with waitFor because saving
 * happens asynchronously in the other process. The exporter reads .dfsexport.rc from user.home,
 * which both runExport and startJava point at work. sendRaw and the short-transfer test use the
 * wire format directly: a name message, a length message, then the raw bytes. All tests share one
 * importer and recv directory, so each uses its own file names.
 */
package org.renvivel.dfs.dfsexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DfsImport runs as its own process (its main never returns); DfsExport runs
 * in this JVM, or in a child JVM where it ends with System.exit.
 */
public class DfsExportImportTest {

    /**
     * Temporary directory holding the inputs, the config file and recv; it also serves as
     * user.home for the exporter.
     */
    private static File work;
    private static File recvDir;
    /**
     * Port the importer listens on, shared by every test.
     */
    private static int port;
    private static Process importer;
    /**
     * A StringBuffer, because the drain thread appends to it while the test thread reads it.
     */
    private static final StringBuffer importerLog = new StringBuffer();

    @BeforeClass
    public static void startImporter() throws Exception {
        work = Files.createTempDirectory("dfsexport").toFile();
        recvDir = new File(work, "recv");
        recvDir.mkdir();
        // Binding port 0 lets the OS pick a free port; the socket is closed so the importer can
        // take it.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        importer = startJava(DfsImport.class, work,
                recvDir.getPath(), "127.0.0.1", String.valueOf(port));
        // Reading starts at once so the importer's output is captured as it arrives.
        drain(importer.getInputStream(), importerLog);
        // No test may connect before the importer reports that it is listening.
        waitFor("Waiting for connections.");
    }

    @AfterClass
    public static void stopImporter() throws Exception {
        if (importer != null) {
            // The importer's main never returns, so it must be destroyed; waitFor lets it end
            // before the class finishes.
            importer.destroy();
            importer.waitFor();
        }
    }

    @Test
    public void exportedFileIsImportedUnchanged() throws Exception {
        byte[] content = new byte[10000];
        // The fixed seed gives the same 10000 bytes on every run.
        new Random(5).nextBytes(content);
        File sent = new File(work, "data.bin");
        write(sent, content);
        writeConfig("RECEIVER.IP 127.0.0.1\nRECEIVER.PORT " + port
                + "\nKEYWORD.OBS.PROG.ID service\n");

        String out = runExport(sent.getPath());

        assertTrue(out, out.contains("Sent data.bin (10000 bytes)."));
        // The export returns once the file is sent, but the importer saves asynchronously, so the
        // test waits for its log line before comparing bytes.
        waitFor("File (10000 bytes) saved: " + new File(recvDir, "data.bin").getPath());
        assertArrayEquals(content, Files.readAllBytes(new File(recvDir, "data.bin").toPath()));
    }

    @Test
    public void fitsFilesAreSentOnlyForTheOwnProgramOrAnOldPeriod() throws Exception {
        // The configured ID is written as the header holds it, quotes included.
        writeConfig("RECEIVER.IP 127.0.0.1\nRECEIVER.PORT " + port
                + "\nKEYWORD.OBS.PROG.ID '075.B-0001'\n");
        // Each case holds the file name, the OBS PROG ID value (or no keyword), and the expected
        // output. With '075.B-0001' configured, the own ID and the period 060 ID are sent, while
        // another 075 program, period 061 and a header without the keyword are ignored.
        String[][] cases = {
            { "own.fits", "'075.B-0001'", "Sent own.fits" },
            { "other.fits", "'075.C-0002'", "Ignoring other.fits" },
            { "old.fits", "'060.A-9000'", "Sent old.fits" },
            { "later.fits", "'061.A-9000'", "Ignoring later.fits" },
            { "nokey.fits", null, "Ignoring nokey.fits" },
        };
        for (int i = 0; i < cases.length; i++) {
            File f = new File(work, cases[i][0]);
            write(f, fitsHeader(cases[i][1]));
            String out = runExport(f.getPath());
            assertTrue(out, out.contains(cases[i][2]));
            boolean sent = cases[i][2].startsWith("Sent");
            if (sent) {
                // Only sent files are awaited; an ignored file is never sent, so its absence can
                // be checked right away.
                waitFor("saved: " + new File(recvDir, cases[i][0]).getPath());
            }
            assertEquals(cases[i][0], sent, new File(recvDir, cases[i][0]).exists());
        }
    }

    @Test
    public void importerRefusesNamesOutsideItsDirectoryAndExistingFiles() throws Exception {
        // sendRaw bypasses the exporter, so the importer's own name checks are what is tested.
        sendRaw("../escaped.txt", "abc".getBytes());
        waitFor("Invalid destination file name: ../escaped.txt");
        assertFalse(new File(work, "escaped.txt").exists());

        File existing = new File(recvDir, "kept.txt");
        write(existing, "old".getBytes());
        sendRaw("kept.txt", "new".getBytes());
        waitFor("Destination file already exists: " + existing.getPath());
        // The refused transfer leaves the existing content in place.
        assertEquals("old", new String(Files.readAllBytes(existing.toPath())));
    }

    @Test
    public void connectionTestAndConfigurationErrorsSetTheExitStatus() throws Exception {
        writeConfig("RECEIVER.IP 127.0.0.1\nRECEIVER.PORT " + port + "\nKEYWORD.OBS.PROG.ID service\n");
        // The exporter ends with System.exit, so it runs in a child JVM; exit status 0 means the
        // connection test passed.
        assertExport(0, "Connecting to 127.0.0.1, port " + port + "...OK", "-testconnection");
        waitFor("Test message received OK");

        // The configuration is an empty file: no receiver.
        writeConfig("");
        // Configuration errors give exit status 255 with a message naming the problem.
        assertExport(255, "Error: missing/invalid key RECEIVER.IP", "-testconnection");

        // A quoted value without its closing quote makes the file unreadable.
        writeConfig("RECEIVER.IP \"127.0.0.1\nRECEIVER.PORT " + port + "\nKEYWORD.OBS.PROG.ID service\n");
        assertExport(255, "Error: unable to read config file", "-testconnection");

        // No configuration file at all.
        new File(work, ".dfsexport.rc").delete();
        assertExport(255, "Error: unable to read config file", "-testconnection");
    }

    @Test
    public void aShortTransferLeavesNoFileAndMayBeSentAgain() throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        OutputStream out = s.getOutputStream();
        Message.sendMessage(out, "short.txt");
        Message.sendMessage(out, "10");
        // Ten bytes are announced but only three are written before the socket closes.
        out.write("abc".getBytes());
        out.flush();
        s.close();
        waitFor("expected 10 bytes, read 3 bytes.");
        // The importer logs the shortfall and keeps no partial file.
        assertFalse(new File(recvDir, "short.txt").exists());

        // The same name is accepted afterwards, so the short transfer left nothing behind that the
        // existing-file check would refuse.
        sendRaw("short.txt", "abc".getBytes());
        waitFor("File (3 bytes) saved: " + new File(recvDir, "short.txt").getPath());
    }

    @Test
    public void aFailedSendSetsTheExitStatus() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int closedPort = probe.getLocalPort();
        // Nothing listens on the closed port, so the export cannot connect and must fail with
        // status 255.
        probe.close();
        writeConfig("RECEIVER.IP 127.0.0.1\nRECEIVER.PORT " + closedPort + "\nKEYWORD.OBS.PROG.ID service\n");
        File f = new File(work, "unsent.bin");
        write(f, "data".getBytes());
        assertExport(255, "Error sending file", f.getPath());
    }

    @Test
    public void messagesAreFixedBlocksOfFiftyBytes() throws Exception {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        Message.sendMessage(block, "name.fits");
        String full = "12345678901234567890123456789012345678901234567890";
        Message.sendMessage(block, full);
        // Each message takes exactly 50 bytes, so two give 100.
        assertEquals(100, block.size());
        InputStream in = new ByteArrayInputStream(block.toByteArray());
        assertEquals("name.fits", Message.getMessage(in));
        // The padded block comes back as the original text, and a full 50-character message fits
        // exactly.
        assertEquals(full, Message.getMessage(in));

        try {
            // A 51-character message does not fit in a block and is refused.
            Message.sendMessage(new ByteArrayOutputStream(), full + "1");
            fail("a 51-character message was sent");
        } catch (IOException expected) {
        }
        try {
            // Twenty bytes are less than one block, so reading stops with an end-of-stream error.
            Message.getMessage(new ByteArrayInputStream(Arrays.copyOf(block.toByteArray(), 20)));
            fail("a cut block was read");
        } catch (IOException expected) {
            assertEquals("Unexpected end of stream", expected.getMessage());
        }
    }

    /* A primary header with the given OBS PROG ID (none if null), padded to a block. */
    private static byte[] fitsHeader(String progId) {
        // Three mandatory cards, the optional HIERARCH card and END, padded to one 2880-byte
        // block.
        StringBuilder h = new StringBuilder();
        h.append(card("SIMPLE  =                    T"));
        h.append(card("BITPIX  =                    8"));
        h.append(card("NAXIS   =                    0"));
        if (progId != null) {
            h.append(card("HIERARCH ESO OBS PROG ID = " + progId + " / program"));
        }
        h.append(card("END"));
        while (h.length() % 2880 != 0) {
            h.append(' ');
        }
        return h.toString().getBytes();
    }

    private static String card(String s) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 80) {
            b.append(' ');
        }
        return b.toString();
    }

    /**
     * The length goes as decimal text in the second message; closing the socket ends the transfer.
     */
    private static void sendRaw(String name, byte[] content) throws IOException {
        Socket s = new Socket("127.0.0.1", port);
        OutputStream out = s.getOutputStream();
        Message.sendMessage(out, name);
        Message.sendMessage(out, String.valueOf(content.length));
        out.write(content);
        out.flush();
        s.close();
    }

    private static String runExport(String arg) {
        PrintStream out = System.out;
        String home = System.getProperty("user.home");
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        // The exporter runs in this JVM, so user.home is redirected here, and both it and
        // System.out are restored in finally.
        System.setProperty("user.home", work.getPath());
        try {
            DfsExport.main(new String[] { arg });
        } finally {
            System.setProperty("user.home", home);
            System.setOut(out);
        }
        return seen.toString();
    }

    private static void assertExport(int status, String output, String arg) throws Exception {
        Process p = startJava(DfsExport.class, work, arg);
        StringBuffer out = new StringBuffer();
        Thread t = drain(p.getInputStream(), out);
        // If the status differs, the output collected so far becomes the failure message.
        assertEquals(out.toString(), status, p.waitFor());
        // Joining the drain thread makes sure all output has been read before its content is
        // checked.
        t.join();
        assertTrue(out.toString(), out.toString().contains(output));
    }

    private static void writeConfig(String text) throws IOException {
        write(new File(work, ".dfsexport.rc"), text.getBytes());
    }

    private static void write(File f, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
    }

    private static Process startJava(Class main, File home, String... args) throws IOException {
        List<String> cmd = new ArrayList<String>();
        // The child runs with the same java binary and class path as this JVM.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Duser.home=" + home.getPath());
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so one drain thread sees all of it.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    private static Thread drain(final InputStream in, final StringBuffer into) {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[1024];
                int n;
                try {
                    // read blocks until data arrives or the stream ends; it returns -1 at the end,
                    // which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        into.append(new String(buf, 0, n));
                    }
                } catch (IOException e) {
                    // process ended
                }
            }
        };
        // A daemon thread does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void waitFor(String text) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, before failing with the whole log as
        // the message.
        for (int i = 0; i < 200 && importerLog.indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(importerLog.toString(), importerLog.indexOf(text) >= 0);
    }
}
