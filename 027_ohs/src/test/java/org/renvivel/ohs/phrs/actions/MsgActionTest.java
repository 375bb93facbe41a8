/*
 * Opens the message window through its action and queries it against the Phase 1 database that the
 * class setup prepares from viewpro.cf. The test finds the window by its title and locates its
 * browser view. It ticks the two log columns through the buttons their labels point to, then
 * starts the query. It then reprints the table until the last expected log text shows up or 30
 * seconds pass. Recursive helpers find the view and a label by its text, and a loop waits for a
 * frame to show. After each test every open window is disposed, including the frame the action
 * created.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's Messages action opens the message window: the proposal summaries of the Phase 1
 * database (the stand-in, ViewPro's settings) with their log entries.
 */
public class MsgActionTest {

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

    /**
     * Disposes every window in the process, because the message frame is created by the action and
     * this class holds no reference to it.
     */
    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Depth-first search that returns the first DbbView in the tree, or null.
     */
    private static DbbView findView(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof DbbView) {
                return (DbbView) child;
            }
            if (child instanceof Container) {
                DbbView found = findView((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches only a JLabel with exactly this text. The caller casts the label's getLabelFor
     * target to a button, so the label must point to one.
     */
    private static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same loop as the dialog wait, but it returns null after 20 seconds and leaves the
     * failure to the caller's assertion.
     */
    private static JFrame shownFrame(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && title.equals(((Frame) w).getTitle())) {
                    return (JFrame) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test(timeout = 60000)
    public void theMessageWindowListsTheSummariesWithTheirLog() throws Exception {
        JFrame viewPro = new JFrame("ViewPro");
        new MsgAction(viewPro, "Messages").actionPerformed(new ActionEvent(viewPro, 0, "Messages"));
        // The title is matched exactly, trailing space included.
        JFrame messages = shownFrame("ViewMessage ");
        assertNotNull("the message window shows", messages);

        final DbbView view = findView(messages.getContentPane());
        // tick the Log Category and Log Description columns, then Query
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) ((JLabel) find(view, "Log Category")).getLabelFor()).doClick();
                ((AbstractButton) ((JLabel) find(view, "Log Description")).getLabelFor()).doClick();
            }
        });
        // The query runs in the background and rows arrive later, hence the loop below.
        view.fireDbbQueryStartedAction();
        String table = "";
        long end = System.currentTimeMillis() + 30000;
        // Stops at the first print that contains the last log text, or after 30 seconds. The table
        // is printed only once rows exist, and the assertion message shows the last print.
        while (!table.contains("end processing proposal") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            table = view.getRows() > 0 ? view.printTable() : "";
        }
        // summary 101 with each of its two log entries (the writer's category 1 shows as "info")
        assertTrue(table, table.contains("rossi@example.org") && table.contains("start processing proposal")
                   && table.contains("end processing proposal") && table.contains(" info "));
    }
}
