/*
 * Exercises the paramfile utilities on small inputs, with a temporary PAF holding a header and two
 * keyword lines written before each test and deleted after it. The tests check that Paramfile
 * lists and round-trips values, that EncryptPafFile copies plain keywords and that Encrypt.deCrypt
 * rejects text that is not hexadecimal. They also cover PafFile continuation lines and open
 * values, and check that ConnectionPool does not hand one user's connection to another.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reading a parameter file, writing it out again, and the hexadecimal form
 * of encrypted values.
 */
public class UtilitiesTest {

    /**
     * Recreated for every test by writePaf, so no test sees another's changes.
     */
    private File paf;
    private File out;

    @Before
    public void writePaf() throws Exception {
        paf = File.createTempFile("sample", ".paf");
        out = File.createTempFile("copy", ".paf");
        FileWriter w = new FileWriter(paf);
        w.write("PAF.HDR.START;\nPAF.TYPE \"Configuration\";\nPAF.HDR.END;\n"
                + "phrs.database.user \"observer\";\nOBS.TARGET.NAME \"NGC 1068\";\n");
        w.close();
    }

    @After
    public void removeFiles() {
        paf.delete();
        out.delete();
    }

    @Test
    public void paramfileListsKeywordsAndValues() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Paramfile.main prints to System.out, so that stream is captured here and restored in
        // finally even if main throws.
        System.setOut(new PrintStream(seen, true));
        try {
            Paramfile.main(new String[] {paf.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String text = seen.toString();
        // The listing shows the keyword and the value separated by one space, with the quotes
        // removed.
        assertTrue(text, text.indexOf("phrs.database.user observer") >= 0);
        assertTrue(text, text.indexOf("OBS.TARGET.NAME NGC 1068") >= 0);
    }

    @Test
    public void paramfileValuesAreWrittenSoTheyReadBackUnchanged() throws Exception {
        Paramfile written = new Paramfile();
        // These values hold the characters a writer must escape: a semicolon, a double quote and
        // backslashes. DET.PATH has a trailing backslash that would otherwise sit right against
        // the closing quote.
        written.put("DET.NAME", "a;b\"c\\d");
        written.put("DET.PATH", "e\\");
        Paramfile read = new Paramfile(new StringReader(written.toString()));
        assertEquals("a;b\"c\\d", read.getValue("DET.NAME"));
        assertEquals("e\\", read.getValue("DET.PATH"));
    }

    @Test
    public void encryptPafFileCopiesPlainKeywords() throws Exception {
        EncryptPafFile.encryptPafFile(new PafFile(paf.getPath()), out.getPath());
        String text = FileUtils.readFileToString(out);
        // The copy pads the keyword with spaces before the quoted value, and the expected text
        // pins that exact spacing.
        assertTrue(text, text.indexOf("phrs.database.user          \"observer\"") >= 0);
        assertTrue(text, text.indexOf("OBS.TARGET.NAME          \"NGC 1068\"") >= 0);
    }

    @Test
    public void encryptedTextThatIsNotHexadecimalIsRejected() {
        // Empty input decodes to empty. An odd length such as abc and a non-hex pair such as zz
        // both throw IllegalArgumentException, with a message that mentions corrupted after its
        // first character.
        assertEquals("", Encrypt.deCrypt(""));
        try {
            Encrypt.deCrypt("abc");
            throw new AssertionError("odd length accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().indexOf("corrupted") > 0);
        }
        try {
            Encrypt.deCrypt("zz");
            throw new AssertionError("non-hexadecimal accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().indexOf("corrupted") > 0);
        }
    }

    @Test
    public void pafValuesKeepContinuationLinesAndReportAnOpenEnd() throws Exception {
        PafFile f = new PafFile(new StringReader("A.B \"first\nsecond; third\nfourth\";\n"));
        // Newlines inside a quoted value become single spaces, and a semicolon inside the quotes
        // does not end the value.
        assertEquals("first second; third fourth", f.getValueForKeyword("A.B"));
        // A quote still open at the end of input sets compileError instead of throwing.
        assertTrue(new PafFile(new StringReader("A.B \"first\n")).compileError());
    }

    @Test
    public void theReportOfAPafWithAnOpenValueShowsTheError() throws Exception {
        String report = new PafFile(new StringReader("A.B \"first\n")).reportToString();
        assertTrue(report, report.indexOf("Compile Error: true") >= 0);
    }

    @Test
    public void aReleasedConnectionIsNotHandedToAnotherUser() throws Exception {
        String url = "jdbc:sybase:Tds:localhost:4100/obrep2";
        // A pool of size 2. Each acquire passes the same URL with a different user and password,
        // and the two connections are compared by identity.
        ConnectionPool pool = new ConnectionPool(2);
        java.sql.Connection first = pool.acquireConnection(url, "ot", "otpw");
        pool.releaseConnection(first);
        java.sql.Connection other = pool.acquireConnection(url, "mt", "mtpw");
        pool.releaseConnection(other);
        assertNotSame("the pool handed the first user's connection to another user", first, other);
    }
}
