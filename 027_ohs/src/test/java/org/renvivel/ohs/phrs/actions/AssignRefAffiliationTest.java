/*
 * Runs the referee-affiliation action end to end through its Swing dialogs, against the Phase 1
 * database set up from viewpro.cf. The class setup registers the persistence config, the Phase 1
 * storage manager and the object factory once. The test then fires the action, picks the P68 cycle
 * in the first dialog, and checks that the confirmation names user 90 before answering yes. It
 * then reads that user back to check the new affiliation. Two helpers find a component inside a
 * window and wait for a dialog with a given title, because the action opens its dialogs while the
 * test thread keeps running.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * Assign referee affiliations (the Phase 1 database of the stand-in, ViewPro's settings): for the
 * cycle chosen, each referee's user without an affiliation for it gets, once confirmed, a copy of
 * the last one, marked as a web update. P. Novak (user 90) referees in P68 and has a P67
 * affiliation only (zz_referee_affiliation.sql).
 */
public class AssignRefAffiliationTest {

    /**
     * Owner of the action's dialogs. It is disposed after each test so the frame does not outlive
     * the test.
     */
    private final JFrame frame = new JFrame("Letters");

    /**
     * Fills static singletons, so it runs once for the class, and every later getObj call reaches
     * the Phase 1 database named in viewpro.cf.
     */
    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @After
    public void close() throws Exception {
        // Disposal runs on the event thread and this call waits for it, so the next test starts
        // with the frame gone.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void aRefereeOfTheCycleChosenGetsHisLastAffiliation() throws Exception {
        // The view is null and the event has a blank command, so the action is started directly
        // rather than from a menu.
        new AssignRefAffiliation(frame, (DbbView) null, "Assign referee affiliations")
            .actionPerformed(new ActionEvent(frame, 0, ""));
        // Blocks this thread until the cycle dialog is showing.
        final Window cycleDialog = shownDialog("Enter Cycle name");
        // invokeLater does not wait for the click to finish. A modal dialog that the OK click
        // opens therefore cannot keep this thread from finding and answering it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JComboBox cycles = (JComboBox) find(cycleDialog, JComboBox.class, null);
                // If several items contain P68, the last one is selected. If none does, the combo
                // keeps its initial selection.
                for (int i = 0; i < cycles.getItemCount(); i++) {
                    if (cycles.getItemAt(i).toString().contains("P68")) {
                        cycles.setSelectedIndex(i);
                    }
                }
                ((AbstractButton) find(cycleDialog, AbstractButton.class, "OK")).doClick();
            }
        });
        // Waits for the confirmation dialog, then takes its option pane to read the message and to
        // set the answer.
        final JOptionPane confirm = (JOptionPane) find(shownDialog("Confirm update of affiliation"), JOptionPane.class, null);
        assertEquals(true, String.valueOf(confirm.getMessage()).contains("\"Novak\" with id: 90"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Setting the pane's value closes its dialog with that answer, the same as
                // pressing Yes.
                confirm.setValue(new Integer(JOptionPane.YES_OPTION));
            }
        });
        // This empty task returns only after every event queued before it has run, so the work
        // triggered by the answer has had its turn on the event thread before the database is
        // read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        EsoUser novak = (EsoUser) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(90, EsoUser.class), EsoUser.class);
        // Affiliation index 2 is expected to hold P68, copied from the earlier affiliation with
        // "WEB update:" in front of the institution.
        Affiliation p68 = novak.getAffiliation(2);
        assertNotNull("Novak has a P68 affiliation", p68);
        assertEquals("CZ", p68.getCountryCode());
        assertEquals("WEB update:Charles University Prague", p68.getInstitution());
    }

    /**
     * Depth-first search that returns the first component of the type. When text is given, the
     * match must also be a button whose label equals that text exactly. Returns null when nothing
     * matches.
     */
    private static Component find(Container c, Class type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks all windows every 100 ms for a showing JDialog with exactly this title. After 20
     * seconds the assertion fails the test with that title, so callers never receive the null.
     */
    private static JDialog shownDialog(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((Dialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no dialog " + title, null);
        return null;
    }
}
