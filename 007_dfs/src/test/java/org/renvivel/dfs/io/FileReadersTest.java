/*
 * Exercises the io package readers on small files created in a JUnit temporary folder: ZCatReader
 * on a gzip-compressed file and on a missing one, FitsTokenizer on a compressed header, and
 * MemMappedFileReader and MemMappedFileInputStream for their main output and their read edge
 * cases. The write and gzip helpers create each input file, card pads a FITS card, and runMain
 * calls a class's static main by reflection while capturing what it prints.
 */
package org.renvivel.dfs.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.dfs.util.FitsTokenizer;
import org.renvivel.dfs.util.KeywordListener;
import org.renvivel.dfs.util.KeywordToken;

public class FileReadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TEXT = "first line\nsecond line: ok\n";

    @Test
    public void zcatReaderMainReadsACompressedFile() throws Exception {
        // The bytes are gzip-compressed under a .Z name, and ZCatReader is expected to decompress
        // them.
        File z = gzip("cat.txt.Z", TEXT.getBytes());
        String out = runMain(ZCatReader.class, z.getPath());
        // The elapsed time varies, so the regex accepts any digits; the whole output must be that
        // single line.
        assertTrue(out, out.matches("Read " + z.getPath() + " in: \\d+ms\\.\n"));

        BufferedReader r = ZCatReader.createZCatReader(z.getPath());
        assertEquals("first line", r.readLine());
        assertEquals("second line: ok", r.readLine());
        // After the second line the reader reports the end with null.
        assertEquals(null, r.readLine());
        r.close();
    }

    @Test
    public void aFailingZcatIsReportedAtTheEnd() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.txt.Z");
        // Creating the reader on a missing file does not throw; the failure shows up only once a
        // read reaches the end of zcat's output, and it carries zcat's exit status.
        BufferedReader r = ZCatReader.createZCatReader(missing.getPath());
        try {
            r.readLine();
            fail("the missing file read as empty");
        } catch (IOException expected) {
            assertEquals("zcat exited with status 1", expected.getMessage());
        }
        r.close();
    }

    @Test
    public void compressedFitsIsReadThroughZcat() throws Exception {
        StringBuilder h = new StringBuilder();
        h.append(card("SIMPLE  =                    T")).append(card("NAXIS   =                    0"))
                .append(card("OBJECT  = 'M 31'")).append(card("END"));
        // FITS headers come in 2880-byte blocks, so the four 80-byte cards (320 characters) are
        // padded with blanks to one block.
        while (h.length() % 2880 != 0) {
            h.append(' ');
        }
        File z = gzip("img.fits.Z", h.toString().getBytes());
        final List<String> got = new ArrayList<String>();
        FitsTokenizer t = new FitsTokenizer(z.getPath(), true);
        t.addKeywordListener(new KeywordListener() {
            public boolean tokenRead(KeywordToken k) {
                got.add(k.getName() + "=" + k.getValue());
                // Returning false lets the tokenizer continue; END produces no token, and the
                // quoted value keeps its quotes.
                return false;
            }
        });
        t.read();
        assertEquals("[SIMPLE=T, NAXIS=0, OBJECT='M 31']", got.toString());
    }

    @Test
    public void memMappedFileReaderMainPrintsTheFile() throws Exception {
        File f = write("notes.txt", TEXT.getBytes());
        assertEquals(TEXT, runMain(MemMappedFileReader.class, f.getPath()));
    }

    @Test
    public void memMappedFileInputStreamMainPrintsEachReadAndByte() throws Exception {
        File f = write("ab.txt", "ab".getBytes());
        // InputStreamPrinter prints "5" for each read() call, then main prints the byte.
        assertEquals("5\na5\nb5\n", runMain(MemMappedFileInputStream.class, f.getPath()));

        File gz = gzip("notes.txt.gz", TEXT.getBytes());
        // Only containment is checked here: the decompressed text must appear in the output as one
        // piece.
        assertTrue(runMain(MemMappedFileInputStream.class, gz.getPath()).contains(TEXT));
    }

    @Test
    public void mappedReadsReturnWholeChunksThenTheRestThenEnd() throws Exception {
        File f = write("ten.txt", "0123456789".getBytes());
        Reader r = new MemMappedFileReader(f);
        char[] buf = new char[4];
        assertEquals(4, r.read(buf));
        assertEquals("0123", new String(buf));
        assertEquals(4, r.read(buf));
        // The second read left "4567" in buf; reading 3 chars at offset 1 gets just "89", written
        // into positions 1 and 2, so position 3 keeps the 7 and buf reads "4897".
        assertEquals(2, r.read(buf, 1, 3));
        assertEquals("4897", new String(buf));
        // Once the ten chars are used up, both bulk and single reads give -1.
        assertEquals(-1, r.read(buf));
        assertEquals(-1, r.read());
        r.close();

        InputStream in = new MemMappedFileInputStream(f);
        byte[] b = new byte[6];
        assertEquals(6, in.read(b));
        assertEquals('6', in.read());
        // Six bytes and one single byte are gone, so only "789" remains and the read returns 3
        // rather than the 6 asked for.
        assertEquals(3, in.read(b, 0, 6));
        assertEquals("789", new String(b, 0, 3));
        assertEquals(-1, in.read(b));
        in.close();

        File empty = write("empty.txt", new byte[0]);
        Reader e = new MemMappedFileReader(empty);
        // A zero-length file gives end of stream at once.
        assertEquals(-1, e.read(buf));
        e.close();
    }

    @Test
    public void bytesAbove127AreReadUnsigned() throws Exception {
        File f = write("high.bin", new byte[] { (byte) 0xe9, (byte) 0xff });
        InputStream in = new MemMappedFileInputStream(f);
        // read() returns 0..255; as a signed byte 0xff would be -1 and look like end of stream.
        assertEquals(0xe9, in.read());
        assertEquals(0xff, in.read());
        in.close();
        Reader r = new MemMappedFileReader(f);
        // The reader gives the byte value itself as the char, so a lone 0xe9 is not treated as the
        // start of a multibyte sequence.
        assertEquals(0xe9, r.read());
        r.close();
    }

    private static String card(String s) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 80) {
            b.append(' ');
        }
        return b.toString();
    }

    private File write(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        OutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    private File gzip(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        // Closing writes the gzip trailer; the file is incomplete until then.
        OutputStream out = new GZIPOutputStream(new FileOutputStream(f));
        out.write(content);
        out.close();
        return f;
    }

    /**
     * The String[] is cast to Object so invoke passes it as main's one argument instead of
     * spreading it as varargs. System.out is restored in finally even when main throws, and
     * carriage returns are dropped so the expected output can use \n on every platform.
     */
    private static String runMain(Class main, String arg) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) new String[] { arg });
        } finally {
            System.setOut(out);
        }
        return seen.toString().replace("\r", "");
    }
}
