/*
 * Starts the WOT action from a hidden ViewPro frame, answers its cycle dialog on the event thread,
 * and checks which window follows: the referees window for P67 after OK, and none after Cancel. A
 * window that should appear is found by polling by title for up to 20 seconds; one that should not
 * is checked with a single look. All windows are disposed after each test, so a leftover referees
 * window cannot satisfy or spoil the next test.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's WOT action (the Phase 1 database of the stand-in, ViewPro's settings): it asks for a
 * cycle and opens the window of that cycle's referees.
 */
public class WotActionTest {

    private final JFrame viewPro = new JFrame("ViewPro");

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
    public void closeWindows() throws Exception {
        // Runs on the event thread and waits, so all windows are gone before the next test starts.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Depth-first search for the first component of the given type; when a text is given, only
     * buttons with exactly that label match.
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

    private static Window shownWindow(String title) throws InterruptedException {
        // Each pass looks at every window and then sleeps 100 ms; after 20 seconds without a
        // showing match it gives null.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Only dialogs and frames get a title here; other windows get null and never
                // match.
                String t = w instanceof Dialog ? ((Dialog) w).getTitle()
                         : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Answers the cycle dialog with the cycle labelled label, or cancels it (label null). */
    private static void answerCycleDialog(final String label) throws Exception {
        final Window dialog = shownWindow("Enter Cycle name");
        assertNotNull("the cycle is asked", dialog);
        // Queued rather than waited for, so the test thread is free to look for the next window
        // while the click's handlers run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (label != null) {
                    JComboBox cycles = (JComboBox) find(dialog, JComboBox.class, null);
                    // If several cycles contain the label, the last one stays selected.
                    for (int i = 0; i < cycles.getItemCount(); i++) {
                        if (cycles.getItemAt(i).toString().contains(label)) {
                            cycles.setSelectedIndex(i);
                        }
                    }
                }
                ((AbstractButton) find(dialog, AbstractButton.class, label != null ? "OK" : "Cancel")).doClick();
            }
        });
    }

    @Test(timeout = 60000)
    public void theRefereesWindowOfTheChosenCycleOpens() throws Exception {
        new WotAction(viewPro, "WOT").actionPerformed(new ActionEvent(viewPro, 0, "WOT"));
        answerCycleDialog("P67");
        Window referees = shownWindow("Referees in cycle P67");
        assertNotNull("the referees window of P67 shows", referees);
    }

    @Test(timeout = 60000)
    public void cancellingTheCycleOpensNothing() throws Exception {
        new WotAction(viewPro, "WOT").actionPerformed(new ActionEvent(viewPro, 0, "WOT"));
        answerCycleDialog(null);
        // An empty task waited for behind the queued Cancel click, so the click, and whatever it
        // queued before this task, has run by the time of the check.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // A single look instead of polling, since waiting 20 seconds for a window that should
        // never open would only slow the test.
        assertNull(shownWindowNow("Referees in cycle P67"));
    }

    /**
     * Unlike shownWindow, this looks only once and only at frames.
     */
    private static Window shownWindowNow(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle())) {
                return w;
            }
        }
        return null;
    }
}
