/*
 * Checks several utility rules. Format identification reads a semicolon-separated format table and
 * matches magic bytes at each format's offset, and format descriptions accept magic bytes as hex
 * or as quoted text. Job listeners are called newest first and can be removed, and cardinalities
 * parse from a star, a plus, a number or a range. The PAF checksum leaves the stored checksum
 * value out of the sum. Each test builds its own objects; only the temporary folder comes from the
 * rule.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File formats told by their magic bytes, job events reaching their listeners, cardinalities
 * read from text.
 */
public class CoreUtilitiesRulesTest {

    /**
     * JUnit creates this folder before every test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatsAreToldByTheirMagicBytesAtTheirOffset() throws Exception {
        // Columns follow the header line: the PNG magic is hex, the PDF magic is quoted text, and
        // the AVI magic sits at offset 8 rather than 0.
        String formats = "# group;short;long;mime;extensions;offset;magic;minimum size\n"
            + "image;PNG;Portable Network Graphics (PNG);image/png;png;0;89504e470d0a1a;40\n"
            + "doc;PDF1.4;Portable Document Format (PDF);application/pdf;pdf;0;\"%PDF-1.4\";20\n"
            + "video;AVI;Audio Video Interleave (AVI);video/x-msvideo;avi;8;41564920;20\n";
        // The table is read from a Reader, so it can come straight from memory.
        FormatIdentification id = FormatIdentification.getInstance(
            new InputStreamReader(new ByteArrayInputStream(formats.getBytes("US-ASCII"))));

        File pdf = folder.newFile("a.pdf");
        write(pdf, "%PDF-1.4\n1 0 obj".getBytes("US-ASCII"));
        assertEquals("PDF1.4", id.identify(pdf).getShortName());
        // The listed PNG magic is seven bytes long and the eight bytes given begin with them, so a
        // match needs only a prefix.
        assertEquals("PNG", id.identify(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}).getShortName());
        // The AVI bytes sit at offset 8, after "RIFF" and four zero bytes, which is where the
        // table looks for them.
        assertEquals("AVI", id.identify("RIFF\0\0\0\0AVI LIST".getBytes("US-ASCII")).getShortName());
        // The same bytes at offset 0 must not match, which shows the offset is honoured.
        assertNull("AVI magic at offset 0", id.identify("AVI RIFF".getBytes("US-ASCII")));
        // An empty array matches nothing and yields null rather than an exception.
        assertNull(id.identify(new byte[0]));
    }

    @Test
    public void formatDescriptionsReadMagicBytesInHexOrQuoted() {
        FormatDescription d = new FormatDescription();
        // Unquoted text is read as hex, two digits per byte.
        d.setMagicBytes("ffd8ff");
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff}, d.getMagicBytes());
        // Surrounding double quotes mark the value as literal text, and the quotes themselves are
        // not part of the bytes.
        d.setMagicBytes("\"GIF8\"");
        assertArrayEquals("GIF8".getBytes(), d.getMagicBytes());
    }

    /**
     * Closes the stream in finally so the temporary file is released even when write fails.
     */
    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    @Test
    public void jobEventsReachTheListenersLastAddedFirst() {
        final List<String> heard = new ArrayList<String>();
        JobEventGenerator jobs = new JobEventGenerator();
        // Anonymous JobAdaptor subclasses override only onMessage.
        jobs.addJobListener(new JobAdaptor() {
            public void onMessage(String message) {
                heard.add("first " + message);
            }
        });
        JobAdaptor second = new JobAdaptor() {
            public void onMessage(String message) {
                heard.add("second " + message);
            }
        };
        jobs.addJobListener(second);
        // The listener added last is notified first, so "second saved" precedes "first saved".
        jobs.fireOnMessage("saved");
        // Removal needs the very instance that was added, which is why the second listener is kept
        // in a variable.
        jobs.removeJobListener(second);
        jobs.fireOnMessage("again");
        assertEquals("[second saved, first saved, first again]", heard.toString());
    }

    @Test
    public void cardinalitiesAreReadFromStarsNumbersAndRanges() {
        // Unbounded ends are Integer.MAX_VALUE above and Integer.MIN_VALUE below, as the expected
        // strings show: a star means zero or more, a plus one or more.
        assertEquals("0..2147483647", limits(new Cardinality("*")));
        assertEquals("1..2147483647", limits(new Cardinality("+")));
        assertEquals("3..3", limits(new Cardinality("3")));
        assertEquals("2..99", limits(new Cardinality("2..99")));
        // A range with no lower end gets Integer.MIN_VALUE as its lower limit.
        assertEquals("-2147483648..25", limits(new Cardinality("..25")));
        // A reversed range, a range with neither end, and non-numeric text must each throw a
        // RuntimeException.
        for (String bad : new String[] {"5..2", "..", "x"}) {
            try {
                new Cardinality(bad);
                fail(bad + " accepted");
            } catch (RuntimeException e) {
                // expected
            }
        }
    }


    @Test
    public void pafChecksumsLeaveOutTheValueStoredInTheFile() throws Exception {
        // The path is relative, so the test must run from the directory above 024_ohs.
        String paf = "024_ohs/src/main/resources/utilities-tests/test/org/renvivel/ohs/core/utilities/pafData/";
        assertEquals(580544126L, CRC32PAFFile.getCheckSum(paf + "1000-1.adp"));
        // The int overload compares against the file's sum, and a value three off is rejected.
        assertEquals(true, CRC32PAFFile.validateChecksum(paf + "1000-1.adp", 580544126));
        assertEquals(false, CRC32PAFFile.validateChecksum(paf + "1000-1.adp", 580544123));
        // the sum is the same before and after the value is filled in, and unsigned
        String empty = "PAF.HDR.START;\nPAF.CHCK.CHECKSUM \"\";\nPAF.HDR.END;\n";
        // The reference is a plain CRC32 of the text with an empty checksum value.
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(empty.getBytes("US-ASCII"));
        assertEquals(crc.getValue(), CRC32PAFFile.getChecksum(new StringBuffer(empty)));
        // Writing the sum into the quotes leaves the result unchanged, so the computation skips
        // the stored value.
        assertEquals(crc.getValue(), CRC32PAFFile.getChecksum(new StringBuffer(empty.replace("\"\"", "\"" + crc.getValue() + "\""))));
        // This file's sum exceeds Integer.MAX_VALUE; cast to int it turns negative and does not
        // validate, while the long overload with the unsigned value does.
        assertEquals(false, CRC32PAFFile.validateChecksum(paf + "vimosAQ4_LR_Blue_M1Q4.adp", (int) 2511777524L));
        assertEquals(true, CRC32PAFFile.validateChecksum(paf + "vimosAQ4_LR_Blue_M1Q4.adp", 2511777524L));
    }

    /**
     * Formats a cardinality as lower..upper from its public fields.
     */
    private static String limits(Cardinality c) {
        return c.lower + ".." + c.upper;
    }
}
