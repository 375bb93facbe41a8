package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase2.service.ObEventRegisterServiceImpl;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.AccountInfoOT;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;

/**
 * The OT's night report of an executed OB (not in a concatenation): the grade chosen in the report
 * dialog gives the OB its new status and grade, saved with the report as the OB's event; the
 * grade-to-status rule; an empty selection is refused. The phase-2 service hands over the OB the
 * test gives and keeps what is saved.
 */
public class CreateNightReportPerformerTest {

    static class GivenOb extends Phase2ServiceImpl {
        ObsBlock ob;
        final List<String> saved = new ArrayList<String>();
        final List<ObEvent> events = new ArrayList<ObEvent>();

        GivenOb() {
            setObEventRegisterService(new ObEventRegisterServiceImpl());
        }

        private ObsBlock copy() {
            ObsBlock copy = new ObsBlock();
            copy.setObId(ob.getObId());
            copy.setItemName(ob.getItemName());
            copy.setSchedRepId(ob.getSchedRepId());
            copy.setStatus(ob.getStatus());
            copy.setObsGrade(ob.getObsGrade());
            copy.setObsDescription(ob.getObsDescription());
            return copy;
        }

        @Override
        public List<ObsBlock> findObsBlockLightsWithTiList(Integer[] obId) {
            List<ObsBlock> obs = new ArrayList<ObsBlock>();
            obs.add(copy());
            return obs;
        }

        @Override
        public ObsBlock findObsBlockLight(Integer obId) {
            return copy();
        }

        @Override
        public List<ObEvent> findObEventsByObId(Integer obId) {
            return new ArrayList<ObEvent>();
        }

        @Override
        public SchedNode findParent(Integer obId) {
            return null;
        }

        @Override
        public SchedRep findSchedRepLight(Integer schedRepId) {
            SchedRep rep = new SchedRep();
            rep.setProgid("110.A-0001(A)");
            return rep;
        }

        @Override
        public InstrumentConstraintConfig[] instrumentConstraints(String instrument, float ipVersion) {
            return new InstrumentConstraintConfig[0];
        }

        @Override
        public List<Integer> updateSchedContainerLightData(ObsBlock obsBlock, Status oldStatus, Boolean validate,
                Character sitecode, Integer accountId, String appname) {
            saved.add(obsBlock.getObId() + ":" + oldStatus + "->" + obsBlock.getStatus() + " grade " + obsBlock.getObsGrade()
                    + " by " + accountId);
            List<Integer> ids = new ArrayList<Integer>();
            ids.add(obsBlock.getObId());
            return ids;
        }

        @Override
        public ObEvent saveObEvent(ObEvent obEvent) {
            events.add(obEvent);
            return obEvent;
        }
    }

    static class Gui extends CreateNightReportInteractorGui {
        String warning;

        @Override
        public void warnUser(String msg) {
            warning = msg;
        }
    }

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private GivenOb service;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(2);
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        Account account = new Account();
        account.setId(2);
        OTAppConfig.getAppConfig().setAccount(new AccountInfoOT(account));
        service = new GivenOb();
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(service);
        QueueManager.setObController(manager);
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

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

    private static JDialog reportDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "reportDialog".equals(w.getName()) && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report dialog");
    }

    @Test
    public void anExecutedObGradedBIsCompletedWithItsReport() throws Exception {
        ObsBlock ob = new ObsBlock();
        ob.setObId(302001);
        ob.setItemName("NGC 300 imaging");
        ob.setSchedRepId(1000);
        ob.setStatus(Status.EXECUTED);
        ObsDescription description = new ObsDescription();
        description.setInstrument("FORS2");
        description.setIpversion(110.0f);
        ob.setObsDescription(description);
        service.ob = ob;

        Gui gui = new Gui();
        gui.setObIdList(new Integer[] {302001});
        final CreateNightReportPerformer performer = new CreateNightReportPerformer();
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        Thread user = new Thread() {
            public void run() {
                performer.perform();
            }
        };
        user.start();
        final JDialog dialog = reportDialog();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) named(dialog.getContentPane(), "comboPossibleGrades"))
                        .setSelectedItem("(B) Mostly within constraints");
                ((JTextArea) named(dialog.getContentPane(), "txtAreaPublicComment")).setText("Thin cirrus at the end");
                ((AbstractButton) named(dialog.getContentPane(), "btnOK")).doClick();
            }
        });
        user.join(10000);

        assertNull(gui.warning);
        assertEquals(1, service.saved.size());
        assertEquals("302001:X->C grade B by 2", service.saved.get(0));
        assertEquals(1, service.events.size());
        ObEvent event = service.events.get(0);
        assertEquals(Integer.valueOf(302001), event.getObId());
        assertEquals(Status.COMPLETED, event.getObEventRegister().getStatus());
        assertEquals("B", event.getObReport().getGrade());
        assertEquals("Thin cirrus at the end", event.getObReport().getPublicComment());
    }

    @Test
    public void theGradeOfAnExecutedObGivesItsStatus() {
        assertEquals(Status.COMPLETED, QueueManager.statusFromGrade(Status.EXECUTED, "A"));
        assertEquals(Status.COMPLETED, QueueManager.statusFromGrade(Status.EXECUTED, "D"));
        assertEquals(Status.MUST_REPEAT, QueueManager.statusFromGrade(Status.EXECUTED, "C"));
        assertEquals(Status.MUST_REPEAT, QueueManager.statusFromGrade(Status.EXECUTED, "X"));
        // only an executed OB changes with its grade
        assertEquals(Status.ABORTED, QueueManager.statusFromGrade(Status.ABORTED, "A"));
    }

    @Test
    public void aReportWithoutSelectedObIsRefused() {
        Gui gui = new Gui();
        CreateNightReportPerformer performer = new CreateNightReportPerformer();
        performer.setPhase2Service(service);
        performer.setInteractor(gui);
        assertNull(performer.perform());
        assertEquals("no OB in selection", gui.warning);
        assertEquals(0, service.saved.size());
    }
}
