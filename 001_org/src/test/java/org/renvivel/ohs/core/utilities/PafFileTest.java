/*
 * Checks the PAF file parser through both its command-line main and its constructors. The cases
 * are header keywords that must be present, quoted values that span lines or hold escaped quotes,
 * unterminated values reported as compile errors, and a missing file reported by main. Files are
 * written to a JUnit temporary folder that is new for every test.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PafFileTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every mandatory header keyword, so tests that prepend it see a valid file and only
     * their own lines differ.
     */
    private static final String HEADER =
        "PAF.HDR.START ;\nPAF.TYPE \"Instrument Setup\";\nPAF.ID \"\";\nPAF.NAME \"test.paf\";\n"
        + "PAF.DESC \"A test\";\nPAF.CRTE.NAME \"me\";\nPAF.CRTE.DAYTIM \"2004-01-01\";\n"
        + "PAF.LCHG.NAME \"\";\nPAF.LCHG.DAYTIM \"\";\nPAF.CHCK.NAME \"\";\nPAF.CHCK.DAYTIM \"\";\n"
        + "PAF.CHCK.CHECKSUM \"\";\nPAF.HDR.END ;\n";

    private String write(String text) throws IOException
    {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /**
     * Swaps System.out for a buffer while main runs and restores it in finally, so a throwing main
     * still leaves output working for later tests.
     */
    private static String runMain(String path)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            PafFile.main(new String[] {path});
        }
        finally
        {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void mainReportsTheKeywordsOfAPafFile() throws Exception
    {
        String out = runMain(write(HEADER + "INS.MODE \"IMG\";\n# a comment\n"));
        // The report itself is the failure message, so a failed check shows what main printed.
        assertTrue(out, out.contains("Compile Error: false"));
        assertTrue(out, out.contains("Is PAF File  : true"));
        assertTrue(out, out.contains("<INS.MODE>\t\t<IMG>"));
        assertTrue(out, out.contains("Paf Name=test.paf"));
    }

    @Test
    public void mainReportsAMalformedOrMissingFile() throws Exception
    {
        String out = runMain(write("PAF.HDR.START ;\nPAF.NAME \"unterminated\n"));
        assertTrue(out, out.contains("Compile Error: true"));
        assertTrue(out, out.contains("no terminating quote at line number(2)"));
        assertTrue(out, out.contains("Is PAF File  : false"));

        // The path names a file that was never created in the temporary folder.
        out = runMain(new File(tmp.getRoot(), "none.paf").getPath());
        assertTrue(out, out.contains("Error reading paf file: java.io.FileNotFoundException"));
    }

    @Test
    public void valuesSpanLinesAndKeepEscapedQuotes() throws Exception
    {
        PafFile f = new PafFile(write(HEADER + "A.B \"first\nsecond\";\nC.D \"say \\\"hi\\\"\";\n"));
        assertFalse(f.compileError());
        // A line break inside a value becomes one space, and the escaped quotes come back without
        // their backslashes.
        assertEquals("first second", f.getValueForKeyword("A.B"));
        assertEquals("say \"hi\"", f.getValueForKeyword("C.D"));
    }

    @Test
    public void listsTheMandatoryKeywordsThatAreMissing() throws Exception
    {
        PafFile f = new PafFile(write("PAF.HDR.START ;\nPAF.NAME \"x\";\nPAF.HDR.END ;\n"));
        assertFalse(f.isPafFile());
        // The file holds only PAF.NAME, so all the other mandatory keywords are listed, in this
        // order.
        assertArrayEquals(new String[] {"PAF.TYPE", "PAF.ID", "PAF.DESC", "PAF.CRTE.NAME", "PAF.CRTE.DAYTIM",
                                        "PAF.LCHG.NAME", "PAF.LCHG.DAYTIM", "PAF.CHCK.NAME", "PAF.CHCK.DAYTIM",
                                        "PAF.CHCK.CHECKSUM"},
                          f.getPafLinesMissing());
    }

    @Test
    public void anUnterminatedValueFromAReaderIsACompileError() throws Exception
    {
        // The Reader constructor reports the same error as a path when the text ends inside a
        // quote.
        assertTrue(new PafFile(new StringReader(HEADER + "A.B \"first\n")).compileError());
    }

    @Test
    public void aContinuationLineWithASemicolonInsideIsKept() throws Exception
    {
        String path = write(HEADER + "A.B \"first\nsecond; third\nfourth\";\n");
        // The semicolon inside the quotes does not end the value; the three-argument constructor
        // with false and true keeps the line breaks instead of turning them into spaces.
        assertEquals("first second; third fourth", new PafFile(path).getValueForKeyword("A.B"));
        assertEquals("first\nsecond; third\nfourth",
                     new PafFile(path, false, true).getValueForKeyword("A.B"));
    }
}
