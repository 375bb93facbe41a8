/*
 * Drives the running P2PP client through its menu commands end to end. Class setup starts the
 * client, signs in and waits for the runs to download. It then creates two OBs with New OB and
 * gives the first one the instrument package's templates. Each test selects OBs in the run tree,
 * fires commands by bean name and then reads the dialogs, files and database rows they produce,
 * polling because the work finishes on the event thread or in the background. NAME_ASCENDING fixes
 * the a-to-f order: b exports the file it then imports, and later tests reuse the shared folder
 * and OB ids, while closeContext removes every OB created after the recorded maximum id.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.renvivel.ohs.core.gui.widgets.HTMLDisplayWidget;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP 3's File, Finding Charts, Reports, View > Font and Help commands as the user reaches them
 * after signing in as demo: two OBs made with New OB in run 110.A-0001(A), then each command on
 * them through the program's own context, its file choosers and report windows answered.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPFileReportCommandsTest {

    /**
     * One running client shared by every test; built in signInAndMakeTwoOBs and stopped in
     * closeContext.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Local store access as returned by waitForRuns, used to look up ids and to check rows.
     */
    private static JdbcTemplate db;

    /**
     * sched_rep_id of run 110.A-0001(A), the run every selection targets.
     */
    private static int schedRep;

    /**
     * Ids of the two New OB results, in creation order; index 0 gets the package templates, and
     * index 1 stays without any.
     */
    private static final Integer[] obIds = new Integer[2];

    /**
     * Temporary folder for exported files, charts, the ephemeris and the survey file.
     */
    private static File dir;

    /**
     * Largest ob_id before this class created anything (0 on an empty table, through COALESCE);
     * every larger id belongs to this class, including import and SAD copies.
     */
    private static int first;

    /**
     * Thread returned by startAndSignIn; interrupted first so it stops before the context does.
     */
    private static Thread messages;

    /** The OBs made here (New OB, Import) leave the user's store as Delete removes them. */
    @AfterClass
    public static void closeContext() throws Exception {
        if (messages != null) {
            messages.interrupt();
        }
        // db is still null when setup failed before the runs loaded, and then no OBs exist to
        // remove.
        if (db != null) {
            Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
            // ob_id greater than first catches New OB, import and SAD results alike.
            for (Object id : db.queryForList("SELECT ob_id FROM obrep2.obs_blk WHERE ob_id > ?",
                    new Object[] {first}, Integer.class)) {
                // Removes each OB through the phase 2 service by its edge to the parent rather
                // than by SQL.
                phase2.removeFromParent(phase2.findEdgebyObId((Integer) id));
            }
        }
        stop(context);
    }

    @BeforeClass
    public static void signInAndMakeTwoOBs() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        // A context name of its own, distinct from the other test classes, with two free ports.
        context = p2ppContext("p2ppfilereport", freePort(), freePort());
        messages = startAndSignIn();
        db = waitForRuns(context);
        // Looked up by program id because the sched_rep_id is assigned during the download.
        schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        // New OB twice on the run; the first gets the package's acquisition and science templates
        first = db.queryForInt("SELECT COALESCE(MAX(ob_id), 0) FROM obrep2.obs_blk");
        // Each pass selects the run node again, so each New OB starts from the run; flushEvents
        // lets the command finish before MAX(ob_id) reads the new id.
        for (int i = 0; i < 2; i++) {
            selectInRun(context, schedRep);
            executeLater(context, "newOBCommandMenu");
            flushEvents();
            obIds[i] = db.queryForInt("SELECT MAX(ob_id) FROM obrep2.obs_blk");
        }
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = obs.findById(obIds[0]);
        // The templates come from a separate OB that newOB builds for the run; each is re-parented
        // to the first OB's description before being added, so the save below stores them under
        // that OB.
        for (Template template : newOB(schedRep).getObsDescription().getTemplateSignatures()) {
            template.setObsDescription(ob.getObsDescription());
            ob.getObsDescription().getTemplateSignatures().add(template);
        }
        obs.saveOrUpdate(ob);
        // createTempFile reserves a unique name; the file is deleted, and mkdir makes a folder at
        // the same path.
        dir = File.createTempFile("p2ppexport", "");
        dir.delete();
        dir.mkdir();
    }

    /** The text of the report window of that name, which the user then closes. */
    private static String report(String name) throws Exception {
        // Blocks until a window with that name appears; the text is read and the window disposed
        // on the event thread, where Swing components must be touched.
        final Window window = waitForWindow(name);
        // One-element array, so the anonymous Runnable can hand its result back.
        final String[] text = new String[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = ((JTextArea) findType((JDialog) window, JTextArea.class)).getText();
                window.dispose();
            }
        });
        return text[0];
    }

    /**
     * Latest entry of the shared shown list, or an empty string when nothing has been shown;
     * events are flushed and 500 ms allowed so that a message posted late has arrived.
     */
    private static String lastMessage() throws Exception {
        flushEvents();
        Thread.sleep(500);
        return shown.isEmpty() ? "" : String.valueOf(shown.get(shown.size() - 1));
    }

    @Test
    public void aReportsOnTheOBs() throws Exception {
        selectInRun(context, schedRep, obIds[0]);
        executeLater(context, "obsBlockBreakdownCommandMenu");
        // The breakdown lists the OB under its default name followed by the run code.
        String breakdown = report("ObsBlockBreakdown");
        assertTrue(breakdown, breakdown.contains("Observation Block Breakdown"));
        assertTrue(breakdown, breakdown.contains("No name 110.A-0001(A)"));

        // the package's script: 30 s exposure, 300 s acquisition, 60 s for the science template
        executeLater(context, "executionTimeCommandMenu");
        String time = report("ExecutionTimeReport");
        // 00:06:30 is 300 s acquisition plus 30 s exposure plus 60 s science, 390 s in all, while
        // the 30 s exposure also appears on its own.
        assertTrue(time, time.contains("00:00:30.000") && time.contains("00:06:30.000"));
        executeLater(context, "displayOBDCommandMenu");
        String obd = report("OBDReport");
        // The OBD holds the template id keyword with the science template's quoted value.
        assertTrue(obd, obd.contains("TPL.ID") && obd.contains("\"FORS2_img_obs_crsplit\""));
        // an OB that New OB made has no templates yet: no OBD
        selectInRun(context, schedRep, obIds[1]);
        executeLater(context, "displayOBDCommandMenu");
        // Up to 50 polls; each lastMessage call waits 500 ms itself, so the loop can take about 30
        // s before the assertion decides.
        for (int i = 0; i < 50 && !lastMessage().contains("Acquisition Template not defined"); i++) {
            Thread.sleep(100);
        }
        // The message starts with the second OB's id, so it concerns that OB.
        assertTrue(lastMessage(), lastMessage().startsWith("ID: " + obIds[1]));

        // the two OBs side by side
        selectInRun(context, schedRep, obIds);
        // Both ids are selected just before this, since compare works on two OBs.
        executeLater(context, "compareObsBlockCommandMenu");
        HTMLDisplayWidget html = null;
        // Up to 100 polls of 100 ms for a showing HTMLDisplayWidget; the last matching window
        // wins.
        for (int i = 0; i < 100 && html == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof HTMLDisplayWidget && window.isShowing()) {
                    html = (HTMLDisplayWidget) window;
                }
            }
        }
        String difference = ((JEditorPane) findType(html.getContentPane(), JEditorPane.class)).getText();
        // The comparison names the instrument package row, where the two OBs differ, and FORS2.
        assertTrue(difference, difference.contains("Instrument package") && difference.contains("FORS2"));
        html.dispose();
    }

    @Test
    public void bExportThenImport() throws Exception {
        selectInRun(context, schedRep, obIds[0]);
        executeLater(context, "exportCommandMenu");
        // Answers the chooser that export opens with the folder.
        choose(dir);
        // Export names the file after the OB, No name, with the .obx extension.
        File exported = new File(dir, "No name.obx");
        // Up to 10 s for the file to appear, since it is written after the chooser closes.
        for (int i = 0; i < 100 && !exported.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(exported.exists());
        executeLater(context, "exportOBDCommandMenu");
        choose(dir);
        File obd = new File(dir, "No name.obd");
        for (int i = 0; i < 100 && !obd.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(obd.exists());

        // imported into the run (asked whether to overwrite the OB of the same name: Yes)
        selectInRun(context, schedRep);
        // Import targets the run node selected just before.
        executeLater(context, "importCommandMenu");
        choose(exported);
        // The summary window is titled Import and counts one imported OB.
        String imported = report("Import");
        assertTrue(imported, imported.contains("Successfully imported: 1"));
    }

    @Test
    public void cAttachThenClearFindingCharts() throws Exception {
        File chart = new File(dir, "chart.jpg");
        // A blank 60 by 40 RGB image written as JPEG gives a real image file to attach.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", chart);
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        selectInRun(context, schedRep, obIds[1]);
        executeLater(context, "attachFindingChartCommandMenu");
        choose(chart);
        // Reloads the OB from the service on every poll, so the loop ends once the stored OB has a
        // chart, within 10 s.
        for (int i = 0; i < 100 && obs.findById(obIds[1]).getFindingCharts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one chart for the one chosen file.
        assertEquals(1, obs.findById(obIds[1]).getFindingCharts().size());

        // Clear asks first (answered Yes)
        executeLater(context, "clearFindingChartsCommandMenu");
        // Same polling, now waiting for the chart list to become empty.
        for (int i = 0; i < 100 && !obs.findById(obIds[1]).getFindingCharts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, obs.findById(obIds[1]).getFindingCharts().size());
    }

    @Test
    public void dFontAndHelp() throws Exception {
        final RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
        // Font size of the scheduling tree table before any change.
        int size = panel.getTreeTableSched().getFont().getSize();
        executeLater(context, "biggerFontCommand");
        flushEvents();
        // Bigger Font adds 2 points, and reset goes back to the size read before, so the checks
        // hold whatever the starting size is.
        assertEquals(size + 2, panel.getTreeTableSched().getFont().getSize());
        executeLater(context, "resetFontCommand");
        flushEvents();
        assertEquals(size, panel.getTreeTableSched().getFont().getSize());

        // Help > Check for Updates: a notification names the download page
        executeLater(context, "checkUpdateCommandMenu");
        Window notification = null;
        // Polls up to 10 s for a showing dialog titled NOTIFICATION.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && "NOTIFICATION".equals(((JDialog) window).getTitle())) {
                    notification = window;
                }
            }
        }
        JTextArea text = (JTextArea) findType((JDialog) notification, JTextArea.class);
        assertTrue(text.getText(), text.getText().contains("P2PP3Download"));
        notification.dispose();
    }

    @Test
    public void eAttachViewDetachEphemerisFile() throws Exception {
        File eph = new File(dir, "comet.eph");
        // A minimal ephemeris file: a header block of type Ephemeris and one record of time, RA
        // and Dec.
        FileWriter writer = new FileWriter(eph);
        writer.write("PAF.HDR.START;\nPAF.TYPE \"Ephemeris\";\nPAF.HDR.END;\n"
                + "INS.EPHEM.RECORD \"2026-12-14T00:00:00.000, 05:35:17.300, -05:23:28.000\";\n");
        writer.close();
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        selectInRun(context, schedRep, obIds[1]);
        executeLater(context, "attachEphemerisFileCommandMenu");
        choose(eph);
        // An empty file name means no file is attached; the loop waits until the attach is stored.
        for (int i = 0; i < 100 && obs.findById(obIds[1]).getEphemerisFile().getFileName().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("comet.eph", obs.findById(obIds[1]).getEphemerisFile().getFileName());
        executeLater(context, "viewEphemerisFileCommandMenu");
        // View opens a report window titled with the file's name.
        String shownFile = report("comet.eph");
        assertTrue(shownFile, shownFile.contains("INS.EPHEM.RECORD"));

        // Detach asks first (answered Yes)
        executeLater(context, "detachEphemerisFileCommandMenu");
        for (int i = 0; i < 100 && !obs.findById(obIds[1]).getEphemerisFile().getFileName().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Detach leaves an empty name on the OB's ephemeris rather than removing the ephemeris
        // object.
        assertEquals("", obs.findById(obIds[1]).getEphemerisFile().getFileName());
        // nothing left to view
        flushEvents();
        // flushEvents first lets the enabling update run; with nothing attached, View is disabled.
        assertFalse(((ActionCommand) context.getBean("viewEphemerisFileCommandMenu")).isEnabled());
    }

    @Test
    public void fImportSAD() throws Exception {
        File sad = new File(dir, "survey.xml");
        FileWriter writer = new FileWriter(sad);
        // Two tiles in area A1 of survey S1, with priorities 1 and 2 and angles 45 and 90.
        writer.write("<survey id=\"S1\"><area id=\"A1\">"
                + "<tile id=\"T1\" priority=\"1\" ra=\"05:35:17.300\" dec=\"-05:23:28.000\" angle=\"45\"><pattern>P1</pattern></tile>"
                + "<tile id=\"T2\" priority=\"2\" ra=\"05:36:00.000\" dec=\"-05:30:00.000\" angle=\"90\"><pattern>P1</pattern></tile>"
                + "</area></survey>");
        writer.close();
        // the OB with the package's templates, copied for each tile (asked first: Yes)
        selectInRun(context, schedRep, obIds[0]);
        executeLater(context, "importSADCommandMenu");
        choose(sad);
        // T2's OB, with its rotator angle (set after the copy is stored)
        String angle = "SELECT p.param_value FROM obrep2.template_parameter p, obrep2.template_signature t, obrep2.obs_blk o"
                + " WHERE p.ts_id = t.ts_id AND t.ob_id = o.ob_id AND o.item_name = 'No name_S1_A1_T2'"
                + " AND p.item_name = 'TEL.ROT.OFFANGLE' AND o.ob_id > " + first;
        // Copies are named from the OB, survey, area and tile joined by underscores, so T2's copy
        // is No name_S1_A1_T2; the loop polls its TEL.ROT.OFFANGLE parameter until 90 appears.
        for (int i = 0; i < 100 && !db.queryForList(angle, String.class).contains("90"); i++) {
            Thread.sleep(100);
        }
        // queryForObject needs exactly one row, so this also checks that only one such parameter
        // exists among this class's OBs.
        assertEquals("90", db.queryForObject(angle, String.class));
        // One new OB per tile.
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM obrep2.obs_blk WHERE item_name LIKE 'No name_S1_A1_T%' AND ob_id > ?",
                new Object[] {first}));
    }
}
