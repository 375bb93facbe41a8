/*
 * Tests FitsTokenizer on headers built in memory: card pads to 80 characters, block pads to a
 * 2880-byte FITS block, and twoHeaders assembles a primary header with data followed by an image
 * extension. tokens registers a listener that records each keyword as "extension/index NAME=VALUE"
 * and then reads the whole input; runMain captures what main prints. The static memory-mapping
 * switch is shared by every tokenizer, so it is set back to its default before and after each
 * test.
 */
package org.renvivel.dfs.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FitsTokenizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void defaultMapping() {
        // Running under both @Before and @After keeps a test that turns mapping off from affecting
        // the tests that follow, whatever their order.
        FitsTokenizer.setMemoryMappingEnabled(true);
    }

    @Test
    public void mainPrintsTheKeywordsOfEveryHeader() throws Exception {
        File f = write("two.fits", twoHeaders());
        String out = runMain(f.getPath(), "all");
        // The COMMENT card has no '=' and is not reported, so index numbers count only reported
        // keywords: OBJECT is the seventh card but idx:5. Values keep their quotes and padding,
        // trailing "/ ..." comments are cut, and END is not printed.
        assertEquals("Ext: 0\tidx:0\tSIMPLE\tT\n"
                + "Ext: 0\tidx:1\tBITPIX\t8\n"
                + "Ext: 0\tidx:2\tNAXIS\t2\n"
                + "Ext: 0\tidx:3\tNAXIS1\t10\n"
                + "Ext: 0\tidx:4\tNAXIS2\t10\n"
                + "Ext: 0\tidx:5\tOBJECT\t'NGC 1234'\n"
                + "Ext: 1\tidx:0\tXTENSION\t'IMAGE   '\n"
                + "Ext: 1\tidx:1\tBITPIX\t16\n"
                + "Ext: 1\tidx:2\tNAXIS\t1\n"
                + "Ext: 1\tidx:3\tNAXIS1\t4\n"
                + "Ext: 1\tidx:4\tEXTNAME\t'CHIP1   '\n", out);
    }

    @Test
    public void withoutAllOnlyThePrimaryHeaderIsRead() throws Exception {
        File f = write("two.fits", twoHeaders());
        String out = runMain(f.getPath());
        // Without "all" only the six primary keywords are printed.
        assertEquals(6, out.split("\n").length);
        assertEquals("Ext: 0\tidx:5\tOBJECT\t'NGC 1234'", out.split("\n")[5]);
    }

    @Test
    public void mappedBufferedAndGzippedFilesGiveTheSameTokens() throws Exception {
        File f = write("two.fits", twoHeaders());
        List<String> mapped = tokens(new FitsTokenizer(f.getPath(), true));
        FitsTokenizer.setMemoryMappingEnabled(false);
        List<String> buffered = tokens(new FitsTokenizer(f.getPath(), true));
        // Eleven tokens: six from the primary header and five from the extension.
        assertEquals(11, mapped.size());
        assertEquals(mapped, buffered);

        // Extensions are not read from compressed files.
        File gz = tmp.newFile("two.fits.gz");
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
        out.write(twoHeaders());
        out.close();
        // mapped.subList(0, 6) holds the primary header's tokens, so the gzip result must match
        // them exactly, indices included.
        assertEquals(mapped.subList(0, 6), tokens(new FitsTokenizer(gz.getPath(), true)));
    }

    @Test
    public void binaryDataDoesNotShiftTheNextHeader() throws Exception {
        // The 100 data bytes of the primary header are bytes above 127, here pairs that would
        // decode as one UTF-8 character each.
        byte[] content = twoHeaders();
        // The primary data block starts at byte 2880, right after the one-block header, and holds
        // 10 x 10 one-byte values (BITPIX 8). Reading them as 50 two-byte UTF-8 characters would
        // shorten that block by 50 and put the extension header at the wrong offset.
        for (int i = 0; i < 100; i += 2) {
            content[2880 + i] = (byte) 0xc3;
            content[2881 + i] = (byte) 0xa9;
        }
        File f = write("binary.fits", content);
        // The buffered path is where byte-to-char decoding would matter.
        FitsTokenizer.setMemoryMappingEnabled(false);
        List<String> buffered = tokens(new FitsTokenizer(f.getPath(), true));
        assertEquals(11, buffered.size());
        // EXTNAME is still found as the fifth keyword of extension 1.
        assertEquals("1/4 EXTNAME='CHIP1   '", buffered.get(10));
    }

    @Test
    public void malformedCardsAreSkippedAndCommentsCut() throws Exception {
        String header = card("SIMPLE  =                    T")
                + card("COMMENT no equals sign here")
                + card("= 5 / no keyword name")
                + card("")
                + card("RATIO   =                  1/2 / slash without blanks stays")
                + card("BARE    =")
                + card("END");
        // From this header only three cards qualify: the one without '=', the one with no name and
        // the blank one are dropped. In "1/2 / slash..." the slash inside 1/2 has no blanks and
        // stays, while " / " starts the comment; "BARE    =" yields an empty value.
        List<String> got = tokens(new FitsTokenizer(new StringReader(header), false));
        List<String> want = new ArrayList<String>();
        want.add("0/0 SIMPLE=T");
        want.add("0/1 RATIO=1/2");
        want.add("0/2 BARE=");
        assertEquals(want, got);
    }

    @Test
    public void emptyAndTruncatedFilesGiveWhatTheyHold() throws Exception {
        File empty = write("empty.fits", new byte[0]);
        // An empty file gives no tokens and no exception.
        assertEquals(0, tokens(new FitsTokenizer(empty.getPath(), true)).size());

        // A header cut inside its third card: the two whole cards are read.
        String cut = card("SIMPLE  =                    T") + card("BITPIX  =                    8") + "NAXIS   =";
        File part = write("cut.fits", cut.getBytes());
        // The trailing "NAXIS   =" is only 9 characters, short of a whole 80-character card, so it
        // yields nothing.
        assertEquals(2, tokens(new FitsTokenizer(part.getPath(), true)).size());
    }

    @Test
    public void aListenerCanStopTheReading() throws Exception {
        File f = write("two.fits", twoHeaders());
        FitsTokenizer t = new FitsTokenizer(f.getPath(), true);
        final List<String> seen = new ArrayList<String>();
        t.addKeywordListener(new KeywordListener() {
            public boolean tokenRead(KeywordToken k) {
                seen.add(k.getName());
                // Returning true at NAXIS stops the reading: NAXIS itself is seen, nothing after
                // it.
                return k.getName().equals("NAXIS");
            }
        });
        t.read();
        assertEquals("[SIMPLE, BITPIX, NAXIS]", seen.toString());
    }

    @Test
    public void dataSizeIsPaddedToWholeBlocks() {
        java.util.Hashtable keys = new java.util.Hashtable();
        keys.put("BITPIX", new KeywordToken("BITPIX", "-32", 0, 0));
        keys.put("NAXIS", new KeywordToken("NAXIS", "2", 0, 1));
        keys.put("NAXIS1", new KeywordToken("NAXIS1", "100", 0, 2));
        keys.put("NAXIS2", new KeywordToken("NAXIS2", "100", 0, 3));
        // BITPIX -32 means 4 bytes per value, so 100 x 100 x 4 = 40000 bytes; 40000 / 2880 is
        // about 13.9, rounded up to 14 blocks = 40320.
        assertEquals(14 * 2880, FitsTokenizer.calculateByteOffsetToNextHeader(keys));

        keys.put("NAXIS", new KeywordToken("NAXIS", "0", 0, 1));
        // NAXIS 0 means no data array, so the next header follows directly.
        assertEquals(0, FitsTokenizer.calculateByteOffsetToNextHeader(keys));

        // With none of the keywords present the method returns -1.
        assertEquals(-1, FitsTokenizer.calculateByteOffsetToNextHeader(new java.util.Hashtable()));
    }

    /** A primary header with 10x10 bytes of data, then an image extension with 4 shorts. */
    static byte[] twoHeaders() {
        // Four blocks in all: primary header, primary data, extension header and extension data,
        // 11520 bytes.
        StringBuilder b = new StringBuilder();
        b.append(block(card("SIMPLE  =                    T / conforms")
                + card("BITPIX  =                    8")
                + card("NAXIS   =                    2")
                + card("NAXIS1  =                   10")
                + card("NAXIS2  =                   10")
                + card("COMMENT a card without value")
                + card("OBJECT  = 'NGC 1234'           / target")
                + card("END")));
        // 40 + 40 + 20 = 100 characters, the NAXIS1 x NAXIS2 bytes of the primary data.
        b.append(block("0123456789012345678901234567890123456789"
                + "0123456789012345678901234567890123456789" + "01234567890123456789"));
        b.append(block(card("XTENSION= 'IMAGE   '           / image extension")
                + card("BITPIX  =                   16")
                + card("NAXIS   =                    1")
                + card("NAXIS1  =                    4")
                + card("EXTNAME = 'CHIP1   '")
                + card("END")));
        // Eight bytes hold the four 16-bit values that NAXIS1 announces.
        b.append(block("abcdefgh"));
        // All characters are ASCII, so getBytes gives one byte per character and the block offsets
        // hold.
        return b.toString().getBytes();
    }

    static String card(String s) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 80) {
            b.append(' ');
        }
        return b.toString();
    }

    private static String block(String s) {
        StringBuilder b = new StringBuilder(s);
        // An empty string stays empty, since 0 is already a multiple of 2880.
        while (b.length() % 2880 != 0) {
            b.append(' ');
        }
        return b.toString();
    }

    private File write(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    private static List<String> tokens(FitsTokenizer t) throws IOException {
        final List<String> got = new ArrayList<String>();
        t.addKeywordListener(new KeywordListener() {
            public boolean tokenRead(KeywordToken k) {
                got.add(k.getExtension() + "/" + k.getIndexInExtension() + " "
                        + k.getName() + "=" + k.getValue());
                // Returning false keeps reading through every header the tokenizer visits.
                return false;
            }
        });
        t.read();
        return got;
    }

    /**
     * System.out is swapped for a buffer and restored in finally even if main throws; carriage
     * returns are removed so the expected text can use \n.
     */
    private static String runMain(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            FitsTokenizer.main(args);
        } finally {
            System.setOut(out);
        }
        return seen.toString().replace("\r", "");
    }
}
