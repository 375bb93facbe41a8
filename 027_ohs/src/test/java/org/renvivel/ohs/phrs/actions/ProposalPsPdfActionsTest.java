/*
 * Runs the proposal actions against a live browser view of programmes read from the Phase 1
 * database configured in viewpro.cf. The class setup registers the config, storage, factory and
 * both Phase 1 table definitions. Before each test a fresh view is built over obs_programmes with
 * the id column titled "DB ID", the test waits for its rows, and the current folder is pointed at
 * a temporary folder. Tests write their commands into a temporary parameter file, select a
 * programme by its DB ID, run an action, and check the files written or the printed flag in the
 * database. The print tests call createPsFiles with a set of ids and bypass the selection.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.viewpro.ViewPro;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's proposal actions on the programmes of a browser view (the Phase 1 database of the
 * stand-in, with ViewPro's settings): the selected programme's proposal is taken from the proposal
 * output cache (`proposalOut`, programme 1 holds a PDF), written to ViewPro's current folder as
 * <proposal code>.<format> and handed to the configured command.
 */
public class ProposalPsPdfActionsTest {

    /**
     * Expected bytes of programme 1's cached proposal, compared byte for byte with every file
     * written. The text is ASCII, so the default charset of getBytes does not change it.
     */
    private static final byte[] PDF = "%PDF-1.4 proposal 067.A-0001\n".getBytes();

    /**
     * A new folder for each test, removed afterwards. It holds the written proposals, the command
     * files and the save folder.
     */
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    private JFrame frame;

    private DbbView view;

    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
        // A second Phase1SelectStmt class, in the persistence package, gets the same database and
        // owner, so both statement classes address the same tables.
        org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt.definePhase1TableDb(
            config.getValue("phrs.phase1.database"), config.getValue("phrs.phase1.owner"));
    }

    /** The programmes of the Phase 1 database in a browser view, with their "DB ID". */
    @Before
    public void programmesView() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        String db = config.getValue("phrs.phase1.database");
        // The URL is built as driver:server/database from the same settings. The password is
        // stored encrypted in the settings and decrypted here.
        DbbSession session = new DbbSession(config.getValue("phrs.database.driver") + ":"
                                            + config.getValue("phrs.database.server") + "/" + db,
                                            config.getValue("phrs.database.server"),
                                            config.getValue("phrs.database.userid"),
                                            Encrypt.deCrypt(config.getValue("phrs.database.password")));
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        // Adds the obs_programmes id column under the title "DB ID", which is the column
        // selectProgramme searches.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(new DbbSqlTable(db, "", "obs_programmes"), "id", "DB ID"));
        view = new DbbView(engine);
        frame = new JFrame("ViewPro");
        frame.getContentPane().add(view);
        frame.pack();
        // The query runs in the background, so the loop waits up to 20 seconds for a first row. If
        // none arrive, the wait ends without error and the failure shows later in selectProgramme.
        view.sqlStartAction();
        long end = System.currentTimeMillis() + 20000;
        while (view.getRows() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The actions write <code>.<format> into this folder, so each test gets its own copy
        // there.
        ViewPro.setCurrentDirectory(out.getRoot().getAbsolutePath());
    }

    @After
    public void close() {
        frame.dispose();
    }

    /** The proposal commands of the run (the core settings the actions read). */
    private void commands(String... keyValues) throws Exception {
        // Arguments come in key, value pairs, and an odd count throws when the missing value is
        // read. Each pair becomes a line such as proposal.pdf.view "cp,%file%,<path>"; and the
        // file is added to the core package's OHSConfig, which is not the OHSConfig used in the
        // class setup.
        File cf = out.newFile();
        FileWriter w = new FileWriter(cf);
        for (int i = 0; i < keyValues.length; i += 2) {
            w.write(keyValues[i] + " \"" + keyValues[i + 1] + "\";\n");
        }
        w.close();
        org.renvivel.ohs.core.utilities.OHSConfig.getInstance().addParamfile(cf.getAbsolutePath());
    }

    private void selectProgramme(long id) {
        // The id is narrowed to int and boxed as Integer for the lookup. Exactly one row must
        // match before it is selected.
        int[] rows = view.getRowsFromColumnName(new Integer((int) id), "DB ID");
        assertEquals(1, rows.length);
        view.getTable().setSelectedRow(rows[0]);
    }

    /**
     * A one-element, insertion-ordered set holding the id as a Long, which is the form
     * createPsFiles is given here.
     */
    private static Set ids(long id) {
        Set set = new LinkedHashSet();
        set.add(new Long(id));
        return set;
    }

    /** Show: the viewer command of the proposal's format runs on the file (here it copies it). */
    @Test(timeout = 30000)
    public void showRunsTheViewerOnTheCachedProposal() throws Exception {
        File shown = new File(out.getRoot(), "shown.pdf");
        // The test expects the command to be split at commas and %file% to be replaced by the
        // written proposal, so the viewer's copy lands at shown.pdf.
        commands("proposal.pdf.view", "cp,%file%," + shown.getAbsolutePath());
        selectProgramme(1);
        ProposalViewAction show = new ProposalViewAction(frame, view, "Show");
        show.actionPerformed(new ActionEvent(frame, 0, "Show"));
        // The action works in the background, so completion is polled for up to 20 seconds. Then
        // both the viewer's copy and the file in the current folder are compared.
        long end = System.currentTimeMillis() + 20000;
        while (!show.isOperationCompleted() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(show.isOperationCompleted());
        assertArrayEquals(PDF, Files.readAllBytes(shown.toPath()));
        assertArrayEquals(PDF, Files.readAllBytes(new File(out.getRoot(), "067.A-0001.pdf").toPath()));
    }

    /** Get Pdf/Ps: the selected programme's proposal is saved in the folder chosen. */
    @Test(timeout = 30000)
    public void getPdfPsSavesTheProposalInTheChosenFolder() throws Exception {
        final File folder = out.newFolder("saved");
        selectProgramme(1);
        new GetPdfPs(frame, view, "Get Pdf/Ps").actionPerformed(new ActionEvent(frame, 0, "Get Pdf/Ps"));
        final JFileChooser chooser = shownFileChooser();
        // invokeLater lets this thread go on to poll for the saved file while the approval is
        // handled on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.setSelectedFile(folder);
                chooser.approveSelection();
            }
        });
        // The proposal is named by code and format and saved in the chosen folder, not in the
        // current folder.
        File saved = new File(folder, "067.A-0001.pdf");
        long end = System.currentTimeMillis() + 20000;
        while (!saved.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // This empty task returns once the events queued so far have run, so the action's
        // remaining event-thread work finishes before the check and the teardown.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Finds a showing dialog whose content pane starts with a JFileChooser, checking every 100 ms.
     * After 20 seconds it fails the test, so the null is never returned to a caller.
     */
    private static JFileChooser shownFileChooser() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog
                    && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
            Thread.sleep(100);
        }
        fail("no folder is asked");
        return null;
    }

    /**
     * Print: a PDF proposal is converted to PostScript for the printer (the conversion command of
     * the settings), and once printed the programme is marked printed in the database.
     */
    @Test(timeout = 30000)
    public void printConvertsToPostScriptAndMarksTheProgrammePrinted() throws Exception {
        // The PDF-to-PostScript conversion is set to a copy, so the .ps file holds the PDF bytes,
        // as asserted below.
        commands("proposal.pdftops.print.all", "cp,%filePdf%,%filePs%");
        ProposalPrintAction print = new ProposalPrintAction(frame, view, "Print");
        Set psFiles = new LinkedHashSet();
        // The call returns the number of files it made and adds each one to psFiles. Programme 1
        // gives one file.
        assertEquals(1, print.createPsFiles(ids(1), psFiles));
        ProposalFile ps = (ProposalFile) psFiles.iterator().next();
        assertEquals("ps", ps.getFormat());
        assertArrayEquals(PDF, Files.readAllBytes(ps.getFile().toPath()));

        // The step after printing. Programme 1 is then read back, and its printed flag is expected
        // to be 1.
        print.execPostAction(ps);
        ObsProgramme prog = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(1, ObsProgramme.class), ObsProgramme.class);
        assertEquals(1, prog.getPrinted());
    }

    /** Print submission: the first page and the whole proposal, each as PostScript. */
    @Test(timeout = 30000)
    public void printSubmissionMakesTheFirstPageAndTheWholeProposal() throws Exception {
        // Both conversions are copies. Because the set keeps insertion order, the first-page file
        // is expected before the whole proposal.
        commands("proposal.pdftops.print.all", "cp,%filePdf%,%filePs%",
                 "proposal.pdftops.print.first", "cp,%filePdf%,%filePs%");
        Set psFiles = new LinkedHashSet();
        new ProposalPrintSubmission(frame, view, "Print submission").createPsFiles(ids(1), psFiles);
        assertEquals(2, psFiles.size());
        Iterator it = psFiles.iterator();
        assertTrue(((ProposalFile) it.next()).getFile().getName().endsWith("067.A-0001_firstPage.ps"));
        assertTrue(((ProposalFile) it.next()).getFile().getName().endsWith("067.A-0001.ps"));
    }

    /** A failing conversion stops the print with the command's error. */
    @Test(timeout = 30000)
    public void aFailingConversionIsAnError() throws Exception {
        // The command false exits with a non-zero status, and the action is expected to report
        // that as an ObjectIOException.
        commands("proposal.pdftops.print.first", "false");
        try {
            new ProposalPrintFirstPage(frame, view, "Print first page").createPsFiles(ids(1), new LinkedHashSet());
            fail("the conversion failed");
        } catch (ObjectIOException expected) {
        }
    }

    /** The first-page print takes PDF proposals only (programme 2's is PostScript). */
    @Test(timeout = 30000)
    public void theFirstPageIsPrintedFromPdfProposalsOnly() throws Exception {
        try {
            // Programme 2's cached proposal is PostScript, so the first-page print is expected to
            // refuse it with a message that says so.
            new ProposalPrintFirstPage(frame, view, "Print first page").createPsFiles(ids(2), new LinkedHashSet());
            fail("programme 2's proposal is PostScript");
        } catch (ObjectIOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("only on pdf proposals"));
        }
    }
}
