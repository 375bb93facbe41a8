package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import javax.swing.tree.TreePath;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.gui.RunViewPanel;
import org.renvivel.ohs.gui.actions.AddTemplateAction;
import org.renvivel.ohs.gui.obsblock.ObsDescriptionEditor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;

import javax.sql.DataSource;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.renvivel.guideCamChannel.GuideCamInput;
import org.renvivel.guideCamChannel.OBGuideCamP2PPChannel;
import org.renvivel.ohs.core.utilities.Convert;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.esoAuthenticator.DBdataHelper;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.timeinterval.StandardTimeIntervalPanel;
import org.renvivel.ohs.p2pp.gui.performer.DownloadObsRunsPerformer;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.richclient.command.ActionCommand;

/**
 * P2PP as the user runs it (its two contexts, as P2PPMain starts it): signs in as demo through the
 * login dialog, the runs come from the repository, an OB of the local store is selected in the
 * runs view. The guide-camera tool (over RMI) gets the OB's info, adds a finding chart from a
 * file and sets the coordinates; then the user opens the OB with Edit OB (its FORS2 110.0 package
 * downloaded from the repository), renames its target in the OB window and saves; read back, the
 * OB has the new name. Then the user creates an OB in the run (New OB) and adds an acquisition
 * template to it in the OB window, saves, adds a science template (Save on again) and saves; opened
 * again, the user types the exposure time and saves: the acquisition template is stored once; opened
 * again, the user adds two time intervals and saves: the Time Intervals report lists them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P2PPSelectedOBTest {

    private static ClassPathXmlApplicationContext context;

    @AfterClass
    public static void closeContext() throws Exception {
        if (obId != null) {
            removeOB();
        }
        stop(context);
    }

    /** The OB leaves the user's store as Delete removes it: with its edge, which the next new node would take. */
    private static void removeOB() throws Exception {
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        phase2.removeFromParent(phase2.findEdgebyObId(obId));
    }

    private static int rmiPort;

    private static Integer obId;

    private static ObsBlockService obs;

    private static Thread messages;

    @BeforeClass
    public static void signInAndSelectAnOB() throws Exception {
        System.setProperty("richclient.noExit", "true");
        DBdataHelper.buildInstance("jdbc:sybase:Tds:localhost:4100/authenticator", "auth", "auth");
        rmiPort = freePort();
        context = p2ppContext("p2ppeditob", rmiPort, freePort());

        // the user signs in through the login dialog
        messages = startAndSignIn();

        // the runs came from the repository; an OB of run 110.A-0001(A) is put in the local store
        JdbcTemplate db = waitForRuns(context);
        // (the user's local store is kept in the working folder: new ids after those there)
        int node = db.queryForInt("SELECT MAX(node_id) + 1 FROM obrep2.sched_node");
        int edge = db.queryForInt("SELECT COALESCE(MAX(edge_id), 0) + 1 FROM obrep2.sched_edge");
        int folder = db.queryForInt("SELECT n.node_id FROM obrep2.sched_node n, obrep2.sched_rep r"
                + " WHERE n.node_type = 'F' AND n.sched_rep_id = r.sched_rep_id AND r.progid = ?",
                new Object[] {"110.A-0001(A)"});
        int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        obs = (ObsBlockService) context.getBean("localObsBlockService");
        ObsBlock ob = newOB(schedRep);
        obs.saveOrUpdate(ob);
        db.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, ob_id) VALUES (?, ?, ?, ?)",
                new Object[] {node, "O", schedRep, ob.getObId()});
        db.update("INSERT INTO obrep2.sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES (?, ?, ?, ?, ?)",
                new Object[] {edge, node, folder, 0, "F"});
        // the runs view shows it (the runs loaded again, as after a refresh) and the user selects it
        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ((ObsRunsInteractor) context.getBean("obsRunsInteractor")).setModel(
                ((DownloadObsRunsPerformer) context.getBean("downloadObsRunsPerformer")).loadRuns(demo));
        SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        obId = ob.getObId();
        selectOB(runsView, obId);
    }

    @Test
    public void aTheGuideCameraToolGetsTheOBAddsAChartAndSetsTheCoordinates() throws Exception {
        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceUrl("rmi://localhost:" + rmiPort + "/" + OBGuideCamP2PPChannel.class.getName());
        proxy.setServiceInterface(OBGuideCamP2PPChannel.class);
        proxy.afterPropertiesSet();
        OBGuideCamP2PPChannel channel = (OBGuideCamP2PPChannel) proxy.getObject();

        GuideCamInput info = channel.getOBInfo();
        assertTrue(info.getErrorMessage(), !info.hasError());
        assertEquals("110.A-0001(A)", info.getRunId());
        assertEquals("NGC 3603 imaging", info.getObName());
        assertEquals("FORS2", info.getInstrument());
        assertEquals("img", info.getInstrumentMode());
        assertEquals("11:15:09.000", info.getRaHHMMSS().trim());

        File chart = File.createTempFile("ngc3603", ".jpg");
        chart.deleteOnExit();
        FileOutputStream out = new FileOutputStream(chart);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        out.close();
        assertEquals("", channel.addFindingChart(chart));
        // the same chart again is refused
        assertTrue(channel.addFindingChart(chart).contains("already used in ob:" + obId));

        info.setRaHHMMSS("11:15:10.000");
        info.setDecDDMMSS("-61:15:36.000");
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("TEL.ROT.OFFANGLE", "45");
        assertEquals("", channel.setOBInfo(keywords, info));

        ObsBlock read = obs.findById(obId);
        assertEquals(1, read.getFindingCharts().size());
        assertEquals("11:15:10.000", Convert.milliarcsecToHHMMSS(read.getTargetPackage().getRa().intValue()).trim());
        assertEquals("45", read.getObsDescription().getTemplateSignatures().get(0).getParameters().get(0).getValue());
    }

    @Test
    public void bTheUserEditsTheOBAndSavesIt() throws Exception {

        // Edit OB opens the OB window on it
        final OBMainView window = (OBMainView) context.getBean("obViewWindow");
        window.setModal(false);
        execute(context, "editOBCommandMenu");
        assertNotNull("the OB window did not open: " + shown, window.getObsBlockDocument());
        // the user opens the target's page from the window's tool bar
        final JTextField[] field = new JTextField[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JToolBar pages = (JToolBar) findType(window.getDialog().getContentPane(), JToolBar.class);
                for (Component page : pages.getComponents()) {
                    if (field[0] == null && page instanceof AbstractButton) {
                        ((AbstractButton) page).doClick();
                        field[0] = (JTextField) find(window.getDialog().getContentPane(), "name");
                    }
                }
            }
        });
        final JTextField targetName = field[0];
        assertEquals("NGC 3603", targetName.getText());

        // the user renames the target and saves
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                targetName.setText("NGC 3603 core");
                // (the user leaves the field)
                for (FocusListener listener : targetName.getFocusListeners()) {
                    listener.focusLost(new FocusEvent(targetName, FocusEvent.FOCUS_LOST));
                }
                ((ActionCommand) context.getBean("saveOBCommand")).execute();
            }
        });

        messages.interrupt();
        assertTrue(shown.toString(), shown.isEmpty() || shown.toString().contains("UVES"));
        ObsBlock read = obs.findById(obId);
        assertEquals("NGC 3603 core", read.getTargetPackage().getItemName());
        assertEquals(2, read.getObsDescription().getTemplateSignatures().size());
        // the OB leaves the user's store again
        removeOB();
        obId = null;
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                window.getDialog().dispose();
                for (Window open : Window.getWindows()) {
                    open.dispose();
                }
            }
        });
        flushEvents();
    }

    @Test
    public void cTheUserCreatesAnOBInTheRunAndAddsATemplate() throws Exception {
        JdbcTemplate db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        final int schedRep = db.queryForInt("SELECT sched_rep_id FROM obrep2.sched_rep WHERE progid = ?",
                new Object[] {"110.A-0001(A)"});
        int before = db.queryForInt("SELECT COALESCE(MAX(ob_id), 0) FROM obrep2.obs_blk");
        // the user selects the run and chooses New OB in the runs tree's context menu
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                RunViewPanel panel = (RunViewPanel) context.getBean("runViewPanel");
                for (SchedJXTreeTable table : new SchedJXTreeTable[] {panel.getTreeTableSched(), panel.getTreeTableOBSummary()}) {
                    JXTreeNodeSchedNode root = (JXTreeNodeSchedNode) table.getTreeTableModel().getRoot();
                    for (JXTreeNodeSchedNode run : root.getChildrenList()) {
                        if (run.getSchedEdge().getSchedNode().getSchedRepId() == schedRep) {
                            table.getTreeSelectionModel().setSelectionPath(new TreePath(new Object[] {root, run}));
                        }
                    }
                }
                ((ActionCommand) context.getBean("newOBCommandMenu")).execute();
            }
        });
        obId = db.queryForInt("SELECT MAX(ob_id) FROM obrep2.obs_blk");
        assertTrue(obId > before);
        final SchedJXTreeTableContext runsView = (SchedJXTreeTableContext) context.getBean("treeTableContext");
        assertTrue(shows(runsView.getRootNode(), obId));
        assertEquals("FORS2", obs.findById(obId).getObsDescription().getInstrument());
        // one edge for its node: listed once under the run
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM obrep2.sched_edge e, obrep2.sched_node n"
                + " WHERE e.node_id = n.node_id AND n.ob_id = ?", new Object[] {obId}));

        // Edit OB on it; in the OB window the user picks the science templates and adds the package's one
        final OBMainView window = (OBMainView) context.getBean("obViewWindow");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                runsView.expandRow(obId);
                // (no OB in an OB)
                assertFalse(((ActionCommand) context.getBean("newOBCommandMenu")).isEnabled());
                ((ActionCommand) context.getBean("editOBCommandMenu")).execute();
                ObsDescriptionEditor editor = ((AddTemplateAction) context.getBean("addTemplateAction")).getObsDescriptionEditor();
                // the acquisition first (no science template yet); each edit turns Save on again
                ActionCommand save = (ActionCommand) context.getBean("saveOBCommand");
                editor.getTemplateTypeCombo().setSelectedItem("acquisition");
                editor.getTemplatesList().setSelectedIndex(0);
                editor.getButtonAdd().doClick();
                assertTrue(save.isEnabled());
                save.execute();
                assertFalse(save.isEnabled());
                editor.getTemplateTypeCombo().setSelectedItem("science");
                assertEquals("FORS2_img_obs_crsplit", editor.getTemplatesList().getModel().getElementAt(0));
                editor.getTemplatesList().setSelectedIndex(0);
                editor.getButtonAdd().doClick();
                assertTrue(save.isEnabled());
                save.execute();
                window.getDialog().dispose();
            }
        });
        List<Template> templates = obs.findById(obId).getObsDescription().getTemplateSignatures();
        assertEquals(2, templates.size());
        assertEquals("FORS2_img_obs_crsplit", templates.get(1).getItemName());
    }

    @Test
    public void dTheUserSetsTheExposureTimeOfTheOBAndSavesIt() throws Exception {
        // the OB of the test before, opened again: the user types the science template's exposure time and saves
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((ActionCommand) context.getBean("editOBCommandMenu")).execute();
                ObsDescriptionEditor editor = ((AddTemplateAction) context.getBean("addTemplateAction")).getObsDescriptionEditor();
                javax.swing.JTable table = editor.getTemplateTable();
                assertEquals("Exposure time", table.getValueAt(0, 2));
                table.setValueAt("30", 0, 3);
                ((ActionCommand) context.getBean("saveOBCommand")).execute();
                ((OBMainView) context.getBean("obViewWindow")).getDialog().dispose();
            }
        });
        List<Template> templates = obs.findById(obId).getObsDescription().getTemplateSignatures();
        assertEquals(2, templates.size());
        assertEquals("FORS2_img_obs_crsplit", templates.get(1).getItemName());
    }

    @Test
    public void eTheUserAddsTwoTimeIntervalsSavesAndTheReportListsThem() throws Exception {
        // the OB opened again: in Time Intervals the user adds two with New TI, Ok, and saves
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((ActionCommand) context.getBean("editOBCommandMenu")).execute();
                OBMainView window = (OBMainView) context.getBean("obViewWindow");
                // (its page: the tool bar's button that shows it)
                StandardTimeIntervalPanel intervals = null;
                JToolBar pages = (JToolBar) findType(window.getDialog().getContentPane(), JToolBar.class);
                for (Component page : pages.getComponents()) {
                    if (intervals == null && page instanceof AbstractButton) {
                        ((AbstractButton) page).doClick();
                        intervals = (StandardTimeIntervalPanel) findType(window.getDialog().getContentPane(),
                                StandardTimeIntervalPanel.class);
                    }
                }
                try {
                    for (String start : new String[] {"2027-01-05T12:00:00", "2027-02-01T12:00:00"}) {
                        Date from = Convert.ISO_SIMPLE_DATE_FORMAT.parse(start);
                        intervals.addTask(from, new Date(from.getTime() + 11 * 3600 * 1000L));
                    }
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
                ((ActionCommand) context.getBean("saveOBCommand")).execute();
                window.getDialog().dispose();
            }
        });
        // Reports > Time Intervals on the OB lists them from the store; opened again, the OB has them
        executeLater(context, "timeIntervalsCommandMenu");
        Window report = waitForWindow("TimeIntervals");
        String text = ((JTextArea) findType((JDialog) report, JTextArea.class)).getText();
        report.dispose();
        assertTrue(text, text.contains("OB Id: " + obId) && text.contains("Absolute Time Intervals:"));
        assertTrue(text, text.contains("2027-01-05T12:00:00") && text.contains("2027-02-01T12:00:00"));
        assertEquals(2, obs.findById(obId).getListTimeIntervals().size());
    }
}
