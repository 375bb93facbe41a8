/*
 * Builds the ranking's OB detail view on the event thread and checks the labels of its tree tab,
 * read back as one preorder list. setUp installs a fresh app configuration, icon paths for the tab
 * icons, and a static OB controller whose phase-2 service has no instrument definitions. tearDown
 * clears the static controller and config, so that no other test inherits them. The OB is built in
 * full by the test, and its run is given directly to the view.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * The ranking's OB detail view, its "Ob Tree View" tab: an OB as the phase-2 service gives it is
 * shown as a tree labelled with its run's programme, with its details (rank class, status), its
 * target and its time window.
 */
public class ObDetailViewTest {

    @Before
    public void setUp() {
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        // the tab icons (the OT's images are not in the tree: the wizard's logo stands in)
        for (String key : new String[] {"RESOURCE.ICON.LOCK.ON", "RESOURCE.ICON.LOCK.OFF", "RESOURCE.ICON.JUSTIFYRANK.SMALL"}) {
            // All three icon keys point to the same image, so each key only has to resolve to a
            // loadable resource.
            Configuration.setParam(Parameter.create(key, "org/renvivel/ohs/icons/orangeSmall.gif", StringParameter.class));
        }
        OBEventManager manager = new OBEventManager();
        manager.setPhase2Service(new Phase2ServiceImpl() {
            @Override
            public Instrument getInstrument(String instrumentName, Float ipVersion) {
                return null;
            }
        });
        QueueManager.setObController(manager);
    }

    @After
    public void tearDown() {
        QueueManager.setObController(null);
        OTAppConfig.setAppConfig(null);
    }

    /**
     * Returns the first JTree in depth-first order, or null if there is none; the detail view's
     * tree tab is expected to hold exactly one.
     */
    private static JTree tree(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTree) {
                return (JTree) child;
            }
            if (child instanceof Container) {
                JTree found = tree((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Preorder: the root's label comes first, so shown.get(0) is the root, and each node's label
     * precedes those of its children.
     */
    private static List<String> labels(TreeNode node) {
        List<String> all = new ArrayList<String>();
        all.add(node.toString());
        for (int i = 0; i < node.getChildCount(); i++) {
            all.addAll(labels(node.getChildAt(i)));
        }
        return all;
    }

    @Test
    public void theTreeTabShowsTheOBOfItsRun() throws Exception {
        final ObsBlock ob = new ObsBlock();
        ob.setObId(302001);
        ob.setItemName("M 22");
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setStatus(Status.DEFINED);
        ob.setUserId(2L);
        TargetPackage target = new TargetPackage();
        target.setItemName("M 22");
        // 270 degrees in milliarcseconds, shown as 18:00:00.000; the Dec of -24 degrees below is
        // shown as -24:00:00.000.
        target.setRa(270 * 3600 * 1000);
        target.setDec(-24 * 3600 * 1000);
        ob.setTargetPackage(target);
        ob.setConstraintSet(new ConstraintSet());
        ObsDescription description = new ObsDescription();
        description.setInstrument("FORS2");
        description.setIpversion(80.0f);
        description.setMode("SM");
        ob.setObsDescription(description);
        TimeInterval window = new TimeInterval();
        window.setTiType(TimeInterval.STANDARD_TI_TYPE);
        // Only the presence of the "Time Intervals" node is asserted, not how these start and end
        // values are shown.
        window.setStartInterval(1781992800L);
        window.setEndInterval(1782036000L);
        ob.getTimeIntervals().add(window);
        final SchedRep run = new SchedRep();
        run.setProgid("110.A-0001(A)");
        // Shown as the bare rank class "A" in the tree.
        run.setRankClass("A");

        final ObDetailView view = new ObDetailView();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The tab is built before the model is set, because the tree is found inside the
                // tab's panel; both steps run on the event thread.
                view.buildTab(null);
                view.setObTreeModel(ob, run);
            }
        });
        List<String> shown = labels((TreeNode) tree(view.getTabbedPanel()).getModel().getRoot());
        // The root label joins the run's programme id and the OB's name with a hyphen.
        assertEquals("110.A-0001(A)-M 22", shown.get(0));
        // Each later assertion prints the whole label list on failure, so a missing or changed
        // label can be seen.
        assertTrue(shown.toString(), shown.contains("Repository ID : 302001"));
        assertTrue(shown.toString(), shown.contains("Rank Class : A"));
        assertTrue(shown.toString(), shown.contains("Status : " + Status.DEFINED));
        assertTrue(shown.toString(), shown.contains("Observing mode : SM"));
        assertTrue(shown.toString(), shown.contains("Instrument : FORS2"));
        assertTrue(shown.toString(), shown.contains("M 22  18:00:00.000 , -24:00:00.000"));
        assertTrue(shown.toString(), shown.contains("Time Intervals"));

    }
}
