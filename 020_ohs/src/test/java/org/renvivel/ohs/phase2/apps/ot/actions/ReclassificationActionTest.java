package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase1.service.ObservingRunServiceImpl;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * "Reclassification..." of the ranked OBs' popup menu: the OB is read through the phase-2 service
 * and its reclassification dialog opens on it (run 110.A-0001(A), must repeat).
 */
public class ReclassificationActionTest {

    @Before
    public void setUp() {
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        final SchedRep rep = new SchedRep();
        rep.setProgid("110.A-0001(A)");
        ObsRun run = new ObsRun();
        run.setRunCode("110.A-0001(A)");
        rep.setObsRun(run);
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(new Phase2ServiceImpl() {
            @Override
            public ObsBlock findObsBlockLight(Integer obId) {
                ObsBlock ob = new ObsBlock();
                ob.setObId(obId);
                ob.setItemName("NGC 300 imaging");
                ob.setSchedRepId(1000);
                ob.setStatus(Status.MUST_REPEAT);
                ObsDescription description = new ObsDescription();
                description.setInstrument("FORS2");
                description.setIpversion(110.0f);
                ob.setObsDescription(description);
                return ob;
            }

            @Override
            public SchedRep findSchedRepLight(Integer schedRepId) {
                return rep;
            }

            @Override
            public InstrumentConstraintConfig[] instrumentConstraints(String instrument, float ipVersion) {
                return new InstrumentConstraintConfig[0];
            }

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
        QueueManager.setObController(manager);
    }

    @After
    public void tearDown() {
        QueueManager.setObController(null);
        OTAppConfig.setAppConfig(null);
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

    @Test
    public void theDialogOpensOnTheOBReadThroughTheService() throws Exception {
        final ReclassificationAction action = new ReclassificationAction("Reclassification...", 302001, new JFrame());
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Reclassification..."));
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "reportDialog".equals(w.getName()) && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        final JDialog shown = dialog;
        final String[] runCode = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                runCode[0] = ((JLabel) named(shown.getContentPane(), "lblRunIdValue")).getText();
                ((AbstractButton) named(shown.getContentPane(), "btnCancel")).doClick();
            }
        });
        assertEquals("110.A-0001(A)", runCode[0]);
        for (int i = 0; i < 200 && shown.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(shown.isShowing());
    }
}
