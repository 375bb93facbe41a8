/*
 * Drives the two replace actions of the scratch area end to end through real Swing dialogs. Before
 * each test a DbbView over proposal_summary is queried, summary 102 is found by its numeric Id and
 * selected, and ViewPro's current directory is set to the temporary folder. Each test writes a
 * file, starts the action, and lets chooseAndConfirm find the file chooser and then the
 * confirmation among the open windows and answer both on the event thread. The stored LaTeX or XML
 * of summary 102 is then read back through WriterStmt and DBdataHelper and compared with the file
 * written.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.viewpro.ViewPro;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The scratch area of a web submission (the proposal summaries of the Phase 1 database of the
 * stand-in, in a browser view whose "Id" is numeric as on Sybase): Replace LaTeX and Replace XML
 * put the file chosen, once confirmed, in place of the selected summary's LaTeX source (gzipped)
 * or XML summary. Summary 102 is used (received, not yet written).
 */
public class ScratchAreaActionsTest {

    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    private JFrame frame;

    private DbbView view;

    /**
     * Runs once: loads viewpro.cf, installs the persistence configuration and defines the Phase 1
     * database and owner for Phase1SelectStmt.
     */
    @BeforeClass
    public static void phase1() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @Before
    public void summariesView() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        String db = config.getValue("phrs.phase1.database");
        // The URL is built as driver:server/database from the configured values, and the stored
        // password is decrypted with Encrypt before it is used.
        DbbSession session = new DbbSession(config.getValue("phrs.database.driver") + ":"
                                            + config.getValue("phrs.database.server") + "/" + db,
                                            config.getValue("phrs.database.server"),
                                            config.getValue("phrs.database.userid"),
                                            Encrypt.deCrypt(config.getValue("phrs.database.password")));
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        // The Id column is cast to numeric(10). JDBC returns NUMERIC values as BigDecimal, which
        // the lookup by new BigDecimal(102) below relies on.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(new DbbSqlTable(db, "", "proposal_summary"), "id", "Id",
                                                      "cast(@column@ as numeric(10))"));
        view = new DbbView(engine);
        frame = new JFrame("Messages");
        frame.getContentPane().add(view);
        frame.pack();
        // Rows may arrive after sqlStartAction returns, so this polls every 100 ms for up to 20
        // seconds. If no row comes, the lookup below finds nothing and the test fails on the
        // count.
        view.sqlStartAction();
        long end = System.currentTimeMillis() + 20000;
        while (view.getRows() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        int[] rows = view.getRowsFromColumnName(new BigDecimal(102), "Id");
        // Exactly one row must carry Id 102; selecting it makes summary 102 the one the actions
        // work on.
        assertEquals(1, rows.length);
        view.getTable().setSelectedRow(rows[0]);
        // The test files are created in this folder, which becomes ViewPro's current directory.
        ViewPro.setCurrentDirectory(out.getRoot().getAbsolutePath());
    }

    @After
    public void close() throws Exception {
        // Disposing the frame on the event thread, and waiting for it, also disposes the dialogs
        // it owns before the next test scans the open windows.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void replaceLatexPutsTheChosenFileInTheScratchArea() throws Exception {
        File tex = out.newFile("102.tex");
        Files.write(tex.toPath(), "\\ProposalID{067.C-0005}\n".getBytes());
        // The action returns while its dialogs are shown on the event thread, which is what lets
        // chooseAndConfirm look for them afterwards.
        new InsertLatexIntoScratchArea(frame, view, "Replace LaTeX").actionPerformed(new ActionEvent(frame, 0, ""));
        chooseAndConfirm(tex);
        File read = new File(out.getRoot(), "read.tex");
        // Reads the stored LaTeX source of summary 102 into read.tex so it can be compared with
        // the text that was chosen.
        DBdataHelper.getInstance().getBinaryFile(read, WriterStmt.getLatexSource(102));
        assertEquals("\\ProposalID{067.C-0005}\n", new String(Files.readAllBytes(read.toPath())));
    }

    @Test(timeout = 60000)
    public void replaceXmlPutsTheChosenSummaryInTheScratchArea() throws Exception {
        File xml = out.newFile("102.xml");
        Files.write(xml.toPath(), "<programme><cycle>P67</cycle></programme>".getBytes());
        new InsertXmlIntoScratchArea(frame, view, "Replace XML").actionPerformed(new ActionEvent(frame, 0, ""));
        chooseAndConfirm(xml);
        assertEquals("<programme><cycle>P67</cycle></programme>",
                     DBdataHelper.getInstance().readString(WriterStmt.getXmlSummary(102)));
    }

    /**
     * Picks file in the file chooser shown, answers Yes to the replacement asked, and waits for
     * the action (on the event thread) to end.
     */
    private static void chooseAndConfirm(final File file) throws Exception {
        // Swing components are changed only on the event thread; approveSelection closes the
        // chooser as if Open had been pressed.
        final JFileChooser chooser = (JFileChooser) shown(JFileChooser.class);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // The confirmation appears only after the chooser has closed, so it is looked for second.
        // Setting YES_OPTION as the pane's value closes its dialog with Yes.
        final JOptionPane confirm = (JOptionPane) shown(JOptionPane.class);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                confirm.setValue(new Integer(JOptionPane.YES_OPTION));
            }
        });
        // This empty task runs only once the event thread has finished the work queued before it,
        // including the rest of the action after the confirmation. When invokeAndWait returns, the
        // database has therefore been written.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Polls all windows every 100 ms for up to 20 seconds. It looks for a showing JDialog whose
     * content pane's first component has the given type, which is how the chooser and option-pane
     * dialogs are laid out.
     */
    private static Component shown(Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    Container c = ((JDialog) w).getContentPane();
                    if (c.getComponentCount() > 0 && type.isInstance(c.getComponent(0))) {
                        return c.getComponent(0);
                    }
                }
            }
            Thread.sleep(100);
        }
        // On timeout, assertNotNull on null always fails with a message naming the type, so the
        // return after it is never reached.
        assertNotNull("no " + type.getName() + " shown", null);
        return null;
    }
}
