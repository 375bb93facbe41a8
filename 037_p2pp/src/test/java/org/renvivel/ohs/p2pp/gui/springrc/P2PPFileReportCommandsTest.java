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
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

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
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.instruments.InstrumentList;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP 3's File, Finding Charts, Reports, View > Font and Help commands as the user reaches them
 * after signing in as demo: two OBs made with New OB in run 110.A-0001(A), then each command on
 * them through the program's own context, its file choosers and report windows answered.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPFileReportCommandsTest {

    private static ClassPathXmlApplicationContext context;

    private static JdbcTemplate db;

    private static int schedRep;

    private static final Integer[] obIds = new Integer[2];

    private static File dir;

    private static int first;

    private static Thread messages;

    /** The OBs made here (New OB, Import) leave the user's store as Delete removes them. */
    @AfterClass
    public static void closeContext() throws Exception {
        if (messages != null) {
            messages.interrupt();
        }
        if (db != null) {
            Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
            for (Object id : db.queryForList("SELECT ob_id FROM obrep2.obs_blk WHERE ob_id > ?",
                    new Object[] {first}, Integer.class)) {
                phase2.removeFromParent(phase2.findEdgebyObId((Integer) id));
            }
        }
        if (context != null) {
            context.close();
        }
        InstrumentList.resetInstrumentList();
        Field application = Application.class.getDeclaredField("instance");
        application.setAccessible(true);
        application.set(null, null);
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    @BeforeClass
    public static void signInAndMakeTwoOBs() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml",
                        "org/renvivel/ohs/p2pp/ctx/guidecam-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        local.setProperty("local.db.url", "jdbc:h2:mem:p2ppfilereport;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        local.setProperty("guidecam.rmi.port", String.valueOf(freePort()));
        local.setProperty("guidecam.http.port", String.valueOf(freePort()));
        configurer.setProperties(local);
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        context.refresh();
        Thread signIn = new Thread() {
            public void run() {
                try {
                    final Window login = waitForWindow("loginDialog");
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ((JTextField) find(login, "username")).setText("demo");
                            ((JTextField) find(login, "password")).setText("demo");
                            ((JButton) find(login, "okCommand")).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        signIn.start();
        messages = answerMessages();
        Application.instance().start();
        signIn.join();
        db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        waitFor(db, "SELECT COUNT(*) FROM obrep2.sched_node WHERE node_type = 'F'", 2);
        schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        // New OB twice on the run; the first gets the package's acquisition and science templates
        first = db.queryForInt("SELECT COALESCE(MAX(ob_id), 0) FROM obrep2.obs_blk");
        for (int i = 0; i < 2; i++) {
            select();
            execute("newOBCommandMenu");
            flushEvents();
            obIds[i] = db.queryForInt("SELECT MAX(ob_id) FROM obrep2.obs_blk");
        }
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = obs.findById(obIds[0]);
        for (Template template : newOB(schedRep).getObsDescription().getTemplateSignatures()) {
            template.setObsDescription(ob.getObsDescription());
            ob.getObsDescription().getTemplateSignatures().add(template);
        }
        obs.saveOrUpdate(ob);
        dir = File.createTempFile("p2ppexport", "");
        dir.delete();
        dir.mkdir();
    }

    /** Selects the run (no id) or its OBs of the ids given, in both tables of the runs view. */
    private static void select(final Integer... obs) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
                for (SchedJXTreeTable table : new SchedJXTreeTable[] {panel.getTreeTableSched(), panel.getTreeTableOBSummary()}) {
                    JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) table.getTreeTableModel().getRoot();
                    table.getTreeSelectionModel().clearSelection();
                    for (JXTreeNodeSchedNode run : root.getChildrenList()) {
                        if (run.getSchedEdge().getSchedNode().getSchedRepId() != schedRep) {
                            continue;
                        }
                        if (obs.length == 0) {
                            table.getTreeSelectionModel().setSelectionPath(new TreePath(new Object[] {root, run}));
                        }
                        for (JXTreeNodeSchedNode ob : run.getChildrenList()) {
                            for (Integer id : obs) {
                                if (ob instanceof JXTreeNodeObsBlock
                                        && id.equals(((JXTreeNodeObsBlock) ob).getSummaryObsBlock().getObId())) {
                                    table.getTreeSelectionModel().addSelectionPath(new TreePath(new Object[] {root, run, ob}));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /** Runs the command as its menu item does (its dialogs are modal: the test goes on meanwhile). */
    private static void execute(final String command) throws Exception {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ((ActionCommand) context.getBean(command)).execute();
            }
        });
    }

    /** The user picks the files in the file chooser that the command shows. */
    private static void choose(final File... files) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (final Window window : Window.getWindows()) {
                final JFileChooser chooser = window instanceof JDialog && window.isShowing()
                        ? (JFileChooser) findType((JDialog) window, JFileChooser.class) : null;
                if (chooser != null) {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            chooser.setCurrentDirectory(files[0].getParentFile());
                            if (chooser.isMultiSelectionEnabled()) {
                                chooser.setSelectedFiles(files);
                            } else {
                                chooser.setSelectedFile(files[0]);
                            }
                            chooser.approveSelection();
                        }
                    });
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no file chooser");
    }

    /** The text of the report window of that name, which the user then closes. */
    private static String report(String name) throws Exception {
        final Window window = waitForWindow(name);
        final String[] text = new String[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = ((JTextArea) findType((JDialog) window, JTextArea.class)).getText();
                window.dispose();
            }
        });
        return text[0];
    }

    private static String lastMessage() throws Exception {
        flushEvents();
        Thread.sleep(500);
        return shown.isEmpty() ? "" : String.valueOf(shown.get(shown.size() - 1));
    }

    @Test
    public void aReportsOnTheOBs() throws Exception {
        select(obIds[0]);
        execute("obsBlockBreakdownCommandMenu");
        String breakdown = report("ObsBlockBreakdown");
        assertTrue(breakdown, breakdown.contains("Observation Block Breakdown"));
        assertTrue(breakdown, breakdown.contains("No name 110.A-0001(A)"));

        // the package's script: 30 s exposure, 300 s acquisition, 60 s for the science template
        execute("executionTimeCommandMenu");
        String time = report("ExecutionTimeReport");
        assertTrue(time, time.contains("00:00:30.000") && time.contains("00:06:30.000"));
        execute("displayOBDCommandMenu");
        String obd = report("OBDReport");
        assertTrue(obd, obd.contains("TPL.ID") && obd.contains("\"FORS2_img_obs_crsplit\""));
        // an OB that New OB made has no templates yet: no OBD
        select(obIds[1]);
        execute("displayOBDCommandMenu");
        for (int i = 0; i < 50 && !lastMessage().contains("Acquisition Template not defined"); i++) {
            Thread.sleep(100);
        }
        assertTrue(lastMessage(), lastMessage().startsWith("ID: " + obIds[1]));

        // the two OBs side by side
        select(obIds);
        execute("compareObsBlockCommandMenu");
        HTMLDisplayWidget html = null;
        for (int i = 0; i < 100 && html == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof HTMLDisplayWidget && window.isShowing()) {
                    html = (HTMLDisplayWidget) window;
                }
            }
        }
        String difference = ((JEditorPane) findType(html.getContentPane(), JEditorPane.class)).getText();
        assertTrue(difference, difference.contains("Instrument package") && difference.contains("FORS2"));
        html.dispose();
    }

    @Test
    public void bExportThenImport() throws Exception {
        select(obIds[0]);
        execute("exportCommandMenu");
        choose(dir);
        File exported = new File(dir, "No name.obx");
        for (int i = 0; i < 100 && !exported.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(exported.exists());
        execute("exportOBDCommandMenu");
        choose(dir);
        File obd = new File(dir, "No name.obd");
        for (int i = 0; i < 100 && !obd.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(obd.exists());

        // imported into the run (asked whether to overwrite the OB of the same name: Yes)
        select();
        execute("importCommandMenu");
        choose(exported);
        String imported = report("Import");
        assertTrue(imported, imported.contains("Successfully imported: 1"));
    }

    @Test
    public void cAttachThenClearFindingCharts() throws Exception {
        File chart = new File(dir, "chart.jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", chart);
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        select(obIds[1]);
        execute("attachFindingChartCommandMenu");
        choose(chart);
        for (int i = 0; i < 100 && obs.findById(obIds[1]).getFindingCharts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, obs.findById(obIds[1]).getFindingCharts().size());

        // Clear asks first (answered Yes)
        execute("clearFindingChartsCommandMenu");
        for (int i = 0; i < 100 && !obs.findById(obIds[1]).getFindingCharts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, obs.findById(obIds[1]).getFindingCharts().size());
    }

    @Test
    public void dFontAndHelp() throws Exception {
        final RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
        int size = panel.getTreeTableSched().getFont().getSize();
        execute("biggerFontCommand");
        flushEvents();
        assertEquals(size + 2, panel.getTreeTableSched().getFont().getSize());
        execute("resetFontCommand");
        flushEvents();
        assertEquals(size, panel.getTreeTableSched().getFont().getSize());

        // Help > Check for Updates: a notification names the download page
        execute("checkUpdateCommandMenu");
        Window notification = null;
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
        FileWriter writer = new FileWriter(eph);
        writer.write("PAF.HDR.START;\nPAF.TYPE \"Ephemeris\";\nPAF.HDR.END;\n"
                + "INS.EPHEM.RECORD \"2026-12-14T00:00:00.000, 05:35:17.300, -05:23:28.000\";\n");
        writer.close();
        ObsBlockService obs = (ObsBlockService) context.getBean("localObsBlockService");
        select(obIds[1]);
        execute("attachEphemerisFileCommandMenu");
        choose(eph);
        for (int i = 0; i < 100 && obs.findById(obIds[1]).getEphemerisFile().getFileName().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("comet.eph", obs.findById(obIds[1]).getEphemerisFile().getFileName());
        execute("viewEphemerisFileCommandMenu");
        String shownFile = report("comet.eph");
        assertTrue(shownFile, shownFile.contains("INS.EPHEM.RECORD"));

        // Detach asks first (answered Yes)
        execute("detachEphemerisFileCommandMenu");
        for (int i = 0; i < 100 && !obs.findById(obIds[1]).getEphemerisFile().getFileName().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("", obs.findById(obIds[1]).getEphemerisFile().getFileName());
        // nothing left to view
        flushEvents();
        assertFalse(((ActionCommand) context.getBean("viewEphemerisFileCommandMenu")).isEnabled());
    }

    @Test
    public void fImportSAD() throws Exception {
        File sad = new File(dir, "survey.xml");
        FileWriter writer = new FileWriter(sad);
        writer.write("<survey id=\"S1\"><area id=\"A1\">"
                + "<tile id=\"T1\" priority=\"1\" ra=\"05:35:17.300\" dec=\"-05:23:28.000\" angle=\"45\"><pattern>P1</pattern></tile>"
                + "<tile id=\"T2\" priority=\"2\" ra=\"05:36:00.000\" dec=\"-05:30:00.000\" angle=\"90\"><pattern>P1</pattern></tile>"
                + "</area></survey>");
        writer.close();
        // the OB with the package's templates, copied for each tile (asked first: Yes)
        select(obIds[0]);
        execute("importSADCommandMenu");
        choose(sad);
        // T2's OB, with its rotator angle
        String angle = "SELECT p.param_value FROM obrep2.template_parameter p, obrep2.template_signature t, obrep2.obs_blk o"
                + " WHERE p.ts_id = t.ts_id AND t.ob_id = o.ob_id AND o.item_name = 'No name_S1_A1_T2'"
                + " AND p.item_name = 'TEL.ROT.OFFANGLE' AND o.ob_id > " + first;
        for (int i = 0; i < 100 && db.queryForList(angle).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("90", db.queryForObject(angle, String.class));
        assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM obrep2.obs_blk WHERE item_name LIKE 'No name_S1_A1_T%' AND ob_id > ?",
                new Object[] {first}));
    }
}
