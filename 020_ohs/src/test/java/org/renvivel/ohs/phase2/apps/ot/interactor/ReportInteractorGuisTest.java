/*
 * Drives the OT's modal report dialogs end to end, with no database and no person at the screen.
 * Each test starts a dialog's askForData on a worker thread, because that call blocks until the
 * dialog closes. The test thread then finds the shown window by its name, fills and clicks its
 * named components on the event thread, and reads the report data once the dialog has closed.
 * setUp installs a static OB controller whose phase-2 and run services are anonymous subclasses
 * with fixed answers. The subclasses of the dialogs keep the warning text instead of showing it,
 * so a refused OK can be asserted.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunServiceImpl;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObReport.WeatherCondition;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * The OT's report dialogs on an OB the test gives (run 110.A-0001(A), FORS2, a twilight
 * constraint): the night report of an executed OB, the abort of an OB of a concatenation, the
 * reclassification; what the user enters comes back as the OB's report data, and a report
 * without a grade or comment is refused with the dialog left open.
 */
public class ReportInteractorGuisTest {

    @Before
    public void setUp() {
        // The config must be set before setStandardOTConfigurationKeys, since getAppConfig returns
        // the instance just installed.
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        // Final so the anonymous services can capture it. Both lookups return this same report for
        // any id, so the dialog's run label shows 110.A-0001(A) whatever schedule report id the OB
        // carries.
        final SchedRep rep = new SchedRep();
        rep.setProgid("110.A-0001(A)");
        ObsRun run = new ObsRun();
        run.setRunCode("110.A-0001(A)");
        rep.setObsRun(run);
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(new Phase2ServiceImpl() {
            @Override
            public SchedRep findSchedRepLight(Integer schedRepId) {
                return rep;
            }

            // Any instrument at any version gets exactly one constraint, named Twilight, which is
            // what the night report asks about and what the first test's last assertion reads
            // back.
            @Override
            public InstrumentConstraintConfig[] instrumentConstraints(String instrument, float ipVersion) {
                InstrumentConstraintConfig twilight = new InstrumentConstraintConfig();
                twilight.setName("Twilight");
                return new InstrumentConstraintConfig[] {twilight};
            }

            // Every OB is reported with no parent node.
            @Override
            public SchedNode findParent(Integer obId) {
                return null;
            }
        });
        manager.setObservingRunService(new ObservingRunServiceImpl() {
            @Override
            public SchedRep findSchedRepById(Integer schedRepId) {
                return rep;
            }
        });
        // The controller is static, so it outlives the test; replacing it in each setUp also
        // discards the failing run service that the abort test installs.
        QueueManager.setObController(manager);
    }

    /**
     * Every test uses this OB: id 302001, schedule report 1000 (ignored by the stubbed lookups),
     * grade C preset, FORS2 at version 110. Only the status varies with the dialog under test.
     */
    private static ObsBlock ob(Status status) {
        ObsBlock ob = new ObsBlock();
        ob.setObId(302001);
        ob.setItemName("NGC 300 imaging");
        ob.setSchedRepId(1000);
        ob.setStatus(status);
        ob.setObsGrade("C");
        ObsDescription description = new ObsDescription();
        description.setInstrument("FORS2");
        description.setIpversion(110.0f);
        ob.setObsDescription(description);
        return ob;
    }

    /**
     * Depth-first search in component order: a child's own name is checked before its descendants,
     * and then the later siblings are searched. It returns null when nothing matches, and callers
     * cast and use the result at once, so a renamed component shows up as a NullPointerException.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the dialog as the user sees it (it is modal) and returns its window once shown. */
    private static JDialog open(final Runnable askForData, String name) throws InterruptedException {
        // askForData blocks until the modal dialog is closed, so it cannot run on the test thread;
        // this thread polls for the window instead.
        new Thread(askForData).start();
        // At most 200 polls, 50 ms apart, which gives about 10 seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // isShowing is needed because a window of the same name from an earlier test can
                // still be listed by Window.getWindows after it has been hidden or disposed.
                if (w instanceof JDialog && name.equals(w.getName()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + name);
    }

    private static void onScreen(Runnable r) throws Exception {
        // invokeAndWait returns only after r has run on the event thread, so the assertions that
        // follow see its effects. An exception thrown in r reaches the test wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitClosed(JDialog dialog) throws InterruptedException {
        // Gives up silently after about 10 seconds, so it is the assertions that follow which
        // catch a dialog that stays open.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * warnUser records the last message instead of showing one, so the test is not blocked by a
     * second modal window; warning stays null if the user is never warned.
     */
    static class NightReport extends CreateNightReportInteractorGui {
        String warning;

        @Override
        public void warnUser(String msg) {
            // Each call overwrites the earlier message, so only the last warning can be asserted.
            warning = msg;
        }
    }

    @Test
    public void anExecutedObIsGradedAndCommentedInItsNightReport() throws Exception {
        final NightReport gui = new NightReport();
        gui.setObIdList(new Integer[] {302001});
        gui.setSetting(ob(Status.EXECUTED), null);
        final JDialog dialog = open(new Runnable() {
            public void run() {
                gui.askForData();
            }
        }, "reportDialog");
        // A one-element array, because the anonymous Runnable can only capture final locals; it
        // carries the label text out of the event thread.
        final String[] runCode = new String[1];
        onScreen(new Runnable() {
            public void run() {
                runCode[0] = ((JLabel) named(dialog.getContentPane(), "lblRunIdValue")).getText();
                ((JTextArea) named(dialog.getContentPane(), "txtAreaPublicComment")).setText("Clear sky, seeing 0.7");
                // no grade chosen yet: refused, the dialog stays
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        // The run code comes from the schedule report the stubbed services return, not from the
        // OB.
        assertEquals("110.A-0001(A)", runCode[0]);
        assertEquals("Please assign a grade to the OB!", gui.warning);
        // The refused OK left the dialog open, which is why the second onScreen step can still
        // find its components.
        assertTrue(dialog.isShowing());
        onScreen(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "comboPossibleGrades"))
                        .setSelectedItem("(A) Fully within constraints");
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        // This second OK is accepted, so the worker thread's askForData returns and the report
        // below is filled.
        waitClosed(dialog);
        ObReportData report = gui.getReportData();
        // The combo entry "(A) Fully within constraints" comes back as the bare grade "A".
        assertEquals("A", report.getGrade());
        assertEquals("Clear sky, seeing 0.7", report.getPublicComment());
        assertEquals(Integer.valueOf(302001), report.getOb().getObId());
        // the instrument's twilight constraint is asked, "within" by default
        assertEquals(WeatherCondition.YES.getType(), report.getTwilightConstr());
    }

    @Test
    public void aNightReportRefusedForItsGradeAndThenClosedGivesNoReport() throws Exception {
        final NightReport gui = new NightReport();
        gui.setObIdList(new Integer[] {302001});
        gui.setSetting(ob(Status.EXECUTED), null);
        final JDialog dialog = open(new Runnable() {
            public void run() {
                gui.askForData();
            }
        }, "reportDialog");
        onScreen(new Runnable() {
            public void run() {
                // no grade chosen: refused, then the user closes the window instead
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
                // Dispatching WINDOW_CLOSING acts as the window's close box does; after it there
                // is no report at all, even though a comment-free attempt was made first.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        waitClosed(dialog);
        assertEquals("Please assign a grade to the OB!", gui.warning);
        assertNull(gui.getReportData());
    }

    @Test
    public void anAbortedObOfAConcatenationIsAbortedAloneGradedX() throws Exception {
        // The abort dialog for one OB of a concatenation needs the concatenation and the OB id,
        // besides the OB itself through setSetting.
        final CreateNightAbortConcInteractorGui gui = new CreateNightAbortConcInteractorGui();
        Concatenation concatenation = new Concatenation();
        concatenation.setName("NGC 300 mosaic");
        gui.setConcatenation(concatenation);
        gui.setObId(302001);
        gui.setSetting(ob(Status.ABORTED), null);
        final JDialog dialog = open(new Runnable() {
            public void run() {
                gui.askForData();
            }
        }, "reportAbortDialog");
        onScreen(new Runnable() {
            public void run() {
                ((JTextArea) named(dialog.getContentPane(), "txtAreaInternalComment")).setText("Clouds from the west");
                ((AbstractButton) named(dialog.getContentPane(), "abortOb")).doClick();
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        waitClosed(dialog);
        ObReportData report = gui.getReportData();
        // Pressing abortOb aborts only this OB, so the concatenation is not flagged, and the grade
        // becomes X without the user choosing one.
        assertFalse(report.isConcatenationAborted());
        assertEquals("X", report.getGrade());
        assertEquals("Clouds from the west", report.getInternalComment());
        // the same dialog again, for the next OB, while the run service is down: no report
        QueueManager.getObController().setObservingRunService(new ObservingRunServiceImpl() {
            @Override
            public SchedRep findSchedRepById(Integer schedRepId) throws ServiceException {
                // Every run lookup now fails, for any schedule report id.
                throw new ServiceException("run service unreachable");
            }
        });
        // Called directly on the test thread: the test can only go on if the failed lookup ends
        // askForData before a modal dialog would block it.
        gui.setSetting(ob(Status.ABORTED), null);
        gui.askForData();
        assertNull(gui.getReportData());
    }

    static class Reclassification extends ReclassificationPanel {
        String warning;

        @Override
        public void warnUser(String msg) {
            warning = msg;
        }
    }

    @Test
    public void aReclassificationWithoutCommentAndNameIsRefusedAndCancelGivesNoReport() throws Exception {
        // The reclassification panel takes its OB through setOb rather than setSetting, and its OB
        // carries the must-repeat status.
        final Reclassification gui = new Reclassification();
        gui.setOb(ob(Status.MUST_REPEAT));
        final JDialog dialog = open(new Runnable() {
            public void run() {
                gui.askForData();
            }
        }, "reportDialog");
        onScreen(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "comboPossibleGrades"))
                        .setSelectedItem("(A) Fully within constraints");
                ((JTextArea) named(dialog.getContentPane(), "txtAreaPublicComment")).setText("Seeing was in");
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        // A grade and a public comment are not enough here; the warning also asks for the username
        // field to be edited, and the dialog stays open.
        assertEquals("Please add a public comment and edit the username field!", gui.warning);
        assertTrue(dialog.isShowing());
        onScreen(new Runnable() {
            public void run() {
                ((AbstractButton) named(dialog.getContentPane(), "btnCancel")).doClick();
            }
        });
        waitClosed(dialog);
        // Cancel closes the dialog and leaves no report data.
        assertNull(gui.getReportData());
    }
}
