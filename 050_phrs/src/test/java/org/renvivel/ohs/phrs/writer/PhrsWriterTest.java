/*
 * Runs the writer as a separate java process on an H2 file database and checks what it leaves
 * behind: a LaTeX file named after each summary id, the tab-separated VLTI targets file and the
 * rows in the phase1 tables. Each test first adds or changes proposal_summary rows through the
 * Sybase URL, with sybase.h2.url set. It then starts the child, waits for an output file, deletes
 * writer.run and waits for the exit before reading. The rule gives each test its own folder, so
 * every test starts again from the shipped rows.
 */
package org.renvivel.ohs.phrs.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PhrsWriter as the README starts it: in its own JVM, from a directory holding config/writer.cf,
 * on the Phase 1 database of the Sybase stand-in (here an H2 file database, so that the rows it
 * writes can be read afterwards). It runs while writer.run is there.
 */
public class PhrsWriterTest {

    /**
     * A new empty folder for each test method, deleted afterwards. It is the child's working
     * directory and holds the database file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Connections made through this URL reach the H2 file only while sybase.h2.url is set in the
     * connecting JVM.
     */
    private static final String SYBASE_URL = "jdbc:sybase:Tds:localhost:4100/phase1";

    @Test
    public void writesTheSubmittedProposalAndRefusesOneOfAnotherCycle() throws Exception {
        // The child starts in this folder, so config/writer.cf is copied here from the test
        // resources.
        File dir = tmp.getRoot();
        new File(dir, "config").mkdir();
        InputStream cf = getClass().getResourceAsStream("/phrs/config/writer.cf");
        Files.copy(cf, new File(dir, "config/writer.cf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        cf.close();
        // Created before the child starts and deleted only when the wait below ends.
        File run = new File(dir, "writer.run");
        run.createNewFile();
        // MODE=MSSQLServer makes H2 accept that dialect, and NON_KEYWORDS lets MONTH and VALUE
        // serve as plain column names.
        String h2 = "jdbc:h2:file:" + new File(dir, "db").getAbsolutePath()
            + ";MODE=MSSQLServer;NON_KEYWORDS=MONTH,VALUE";

        // the shipped rows, and a summary received earlier whose XML names another cycle
        String before = System.getProperty("sybase.h2.url");
        // The property is set only for the setup connection and restored in finally, so later
        // tests in this JVM see the old value. A previous null must be cleared, because
        // System.setProperty rejects null.
        System.setProperty("sybase.h2.url", h2);
        try {
            // Loads the driver class so that DriverManager can serve the jdbc:sybase URL.
            Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
            Connection c = DriverManager.getConnection(SYBASE_URL, "opc", "");
            Statement s = c.createStatement();
            // Summary 99 starts in status 3 like summary 100, and both leave it during the run
            // (100 ends at 5, 99 at 4). Its cycle_label P67 differs from the P68 inside its XML.
            s.executeUpdate("INSERT INTO proposal_summary (id, cycle_label, submitter_email, pi_email, prog_id,"
                + " date_received, proposal_code, status, summary) VALUES (99, 'P67', 'a@example.org',"
                + " 'a@example.org', 5, 1, '067.D-0005', 3, '<programme><cycle>P68</cycle></programme>')");
            c.close();
        } finally {
            if (before == null)
                System.clearProperty("sybase.h2.url");
            else
                System.setProperty("sybase.h2.url", before);
        }

        // Uses the java executable and the class path of the JVM running the test, so the child
        // loads the same classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The URL is passed with -D because system properties do not carry over to a child
        // process. Standard error is merged into standard output, and both go to out.log in the
        // folder.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dsybase.h2.url=" + h2, PhrsWriter.class.getName())
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        // Polls every 100 ms for at most 600 rounds, about 60 s, and stops early once the file
        // exists or the child has exited.
        File vlti = new File(dir, "vlti_targets.txt");
        for (int i = 0; i < 600 && !vlti.exists() && p.isAlive(); i++)
            Thread.sleep(100);
        // waitFor makes sure the child has exited before any of its files or rows are read;
        // out.log keeps its output if an assertion fails.
        run.delete();
        p.waitFor();
        assertTrue("VLTI targets written", vlti.exists());

        // the LaTeX file of summary 100 carries the proposal code after the document class
        String latex = new String(Files.readAllBytes(new File(dir, "100").toPath()), "UTF-8");
        assertTrue(latex, latex.startsWith("\\documentclass{esoform}\n\\ProposalID{067.C-0004}\n"));
        // The whole file is split on tabs, not on lines. Column 0 is 4, the same value as the
        // programme id checked below.
        String[] vltiRow = new String(Files.readAllBytes(vlti.toPath()), "UTF-8").split("\t");
        assertEquals("4", vltiRow[0]);
        assertEquals("6.7", vltiRow[2]);
        assertEquals("UT1-UT2", vltiRow[7]);

        // Opened directly on the H2 URL, after the child has exited.
        Connection c = DriverManager.getConnection(h2, "sa", "");
        try {
            Statement s = c.createStatement();
            // row joins the columns with blanks, so code, panel, subpanel, period and title must
            // each match.
            assertEquals("067.C-0004 C 1 67 Dark matter in dwarf spheroidals", row(s, "SELECT proposal_code, panel, subpanel, period, title"
                + " FROM phase1.obs_programmes WHERE id = 4"));
            assertEquals("2", row(s, "SELECT count(*) FROM phase1.obs_runs WHERE programme_id = 4"));
            // Ordered by pi_flag, so the user with flag 0 comes first, followed by the second
            // user.
            assertEquals("J. 0 smith@example.org M. 1 rossi@example.org", row(s, "SELECT u.item_name, p.pi_flag, u.email"
                + " FROM phase1.proposed p, phase1.eso_users u WHERE p.user_id = u.id AND p.programme_id = 4 ORDER BY p.pi_flag"));
            assertEquals("Sculptor dSph", row(s, "SELECT item_name FROM phase1.targets WHERE programme_id = 4"));
            assertEquals("2", row(s, "SELECT count(*) FROM phase1.text_fields WHERE programme_id = 4"));
            // There is no WHERE clause, so run_links must hold only this single row.
            assertEquals("after 30", row(s, "SELECT when_flag, when_delay FROM phase1.run_links"));
            // written: status 5; the other cycle's summary was taken (4) and left unwritten
            assertEquals("5", row(s, "SELECT status FROM phase1.proposal_summary WHERE id = 100"));
            assertEquals("4", row(s, "SELECT status FROM phase1.proposal_summary WHERE id = 99"));
            // Nothing is written for programme 5, the prog_id of summary 99.
            assertEquals("0", row(s, "SELECT count(*) FROM phase1.obs_programmes WHERE id = 5"));
        } finally {
            c.close();
        }
    }

    /** A PI not yet a user gets a new user id (Sybase's UPDATE-then-SELECT batch of unique_keys). */
    @Test
    public void writesAProposalWhosePiIsNotYetAUser() throws Exception {
        // Same setup in a fresh folder, so the database starts again from the shipped rows.
        File dir = tmp.getRoot();
        new File(dir, "config").mkdir();
        InputStream cf = getClass().getResourceAsStream("/phrs/config/writer.cf");
        Files.copy(cf, new File(dir, "config/writer.cf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        cf.close();
        File run = new File(dir, "writer.run");
        run.createNewFile();
        String h2 = "jdbc:h2:file:" + new File(dir, "db").getAbsolutePath()
            + ";MODE=MSSQLServer;NON_KEYWORDS=MONTH,VALUE";
        String before = System.getProperty("sybase.h2.url");
        System.setProperty("sybase.h2.url", h2);
        try {
            Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
            Connection c = DriverManager.getConnection(SYBASE_URL, "opc", "");
            Statement s = c.createStatement();
            // Copies summary 100 as 300, with its own submitter and PI email, programme 11, code
            // 067.C-0011 and the surname in the XML replaced, so that the PI matches no existing
            // user.
            s.executeUpdate("INSERT INTO proposal_summary (id, cycle_label, submitter_email, pi_email, prog_id,"
                + " date_received, proposal_code, status, summary, latex_source) SELECT 300, cycle_label,"
                + " 'okafor@example.org', 'okafor@example.org', 11, date_received, '067.C-0011', 3,"
                + " REPLACE(summary, '<name>Smith</name>', '<name>Okafor</name>'), latex_source"
                + " FROM proposal_summary WHERE id = 100");
            // Puts summary 100 in status 5, the written status from the first test, so only 300 is
            // in status 3 for this run.
            s.executeUpdate("UPDATE proposal_summary SET status = 5 WHERE id = 100");
            c.close();
        } finally {
            if (before == null)
                System.clearProperty("sybase.h2.url");
            else
                System.setProperty("sybase.h2.url", before);
        }

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dsybase.h2.url=" + h2, PhrsWriter.class.getName())
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        File vlti = new File(dir, "vlti_targets.txt");
        for (int i = 0; i < 600 && !vlti.exists() && p.isAlive(); i++)
            Thread.sleep(100);
        run.delete();
        p.waitFor();

        String latex = new String(Files.readAllBytes(new File(dir, "300").toPath()), "UTF-8");
        assertTrue(latex, latex.startsWith("\\documentclass{esoform}\n\\ProposalID{067.C-0011}\n"));
        Connection c = DriverManager.getConnection(h2, "sa", "");
        try {
            Statement s = c.createStatement();
            assertEquals("5", row(s, "SELECT status FROM phase1.proposal_summary WHERE id = 300"));
            // The new PI's user id and the ESOUSERS counter in unique_keys both read 4: the
            // counter was raised and its new value taken as the id.
            assertEquals("4 Okafor 4", row(s, "SELECT u.id, u.surname, k.keyvalue FROM phase1.proposed p,"
                + " phase1.eso_users u, phase1.unique_keys k WHERE p.user_id = u.id AND p.programme_id = 11"
                + " AND p.pi_flag = 0 AND k.keyname = 'ESOUSERS'"));
        } finally {
            c.close();
        }
    }

    /** Two summaries written in one run both keep their VLTI targets in the file. */
    @Test
    public void theVltiTargetsOfEachWrittenSummaryStay() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "config").mkdir();
        InputStream cf = getClass().getResourceAsStream("/phrs/config/writer.cf");
        Files.copy(cf, new File(dir, "config/writer.cf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        cf.close();
        File run = new File(dir, "writer.run");
        run.createNewFile();
        String h2 = "jdbc:h2:file:" + new File(dir, "db").getAbsolutePath()
            + ";MODE=MSSQLServer;NON_KEYWORDS=MONTH,VALUE";
        String before = System.getProperty("sybase.h2.url");
        System.setProperty("sybase.h2.url", h2);
        try {
            Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
            Connection c = DriverManager.getConnection(SYBASE_URL, "opc", "");
            // Summary 300 copies 100 with programme 11 and code 067.C-0011, while 100 stays in
            // status 3, so the run handles both.
            c.createStatement().executeUpdate("INSERT INTO proposal_summary (id, cycle_label, submitter_email,"
                + " pi_email, prog_id, date_received, proposal_code, status, summary, latex_source) SELECT 300,"
                + " cycle_label, submitter_email, pi_email, 11, date_received, '067.C-0011', 3, summary, latex_source"
                + " FROM proposal_summary WHERE id = 100");
            c.close();
        } finally {
            if (before == null)
                System.clearProperty("sybase.h2.url");
            else
                System.setProperty("sybase.h2.url", before);
        }

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dsybase.h2.url=" + h2, PhrsWriter.class.getName())
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        // Waits for summary 300's LaTeX file rather than for the targets file, which a single
        // written summary already creates.
        File latex = new File(dir, "300");
        for (int i = 0; i < 600 && !latex.exists() && p.isAlive(); i++)
            Thread.sleep(100);
        run.delete();
        p.waitFor();

        // split drops trailing empty strings, so a final newline adds no line. Two lines with
        // different first columns mean one line per summary.
        String[] lines = new String(Files.readAllBytes(new File(dir, "vlti_targets.txt").toPath()), "UTF-8").split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0] + " / " + lines[1], !lines[0].split("\t")[0].equals(lines[1].split("\t")[0]));
    }

    /** The values of the rows a query gives, separated by blanks. */
    private static String row(Statement s, String sql) throws Exception {
        // Joins every row and column of the result into one string, with a blank before every
        // value but the first. A SQL NULL becomes the text null, and an empty result gives an
        // empty string.
        ResultSet rs = s.executeQuery(sql);
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(sb.length() > 0 ? " " : "").append(rs.getString(i));
        rs.close();
        return sb.toString();
    }
}
