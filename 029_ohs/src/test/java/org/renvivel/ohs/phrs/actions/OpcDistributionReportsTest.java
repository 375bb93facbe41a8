/*
 * Drives three Opc report actions through their dialogs as a user would, then reads the text of
 * the report window. report starts an action, answers the cycle dialog with P67 and the panel
 * dialog with panel A, and waits for the report window. Each dialog is found by polling the open
 * windows by title and is answered on the event thread. The Phase 1 storage is set up once for the
 * class, and every window is disposed after each test so that a dialog left by one test is never
 * found by the next.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's Opc menu reports (the Phase 1 database of the stand-in, ViewPro's settings): for cycle
 * P67 and panel A, the panel distribution (each subpanel's referees and proposals, with conflicts),
 * the referees distribution (a referee's proposals, primary ones apart) and the runs not rated.
 */
public class OpcDistributionReportsTest {

    /**
     * Owner and event source for the actions; it is never made visible.
     */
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
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Disposed on the event thread; otherwise leftover windows with the same titles
                // would be matched by shownWindow in the next test.
                for (Window w : Window.getWindows()) w.dispose();
            }
        });
    }

    /**
     * Depth-first search for the first component of the given type. When a text is given, only
     * buttons whose label equals it match, so a JCheckBox is found by its label and a non-button
     * never matches a text.
     */
    private static Component find(Container c, Class type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Window shownWindow(String title) throws InterruptedException {
        // Polls the open windows every 100 ms for up to 20 seconds. A match must also be showing,
        // and windows that are neither a Dialog nor a Frame get no title here and never match.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Window w : Window.getWindows()) {
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) return w;
            }
        return null;
    }

    /** Answers the cycle dialog with P67. */
    private static void answerCycle() throws Exception {
        final Window cycle = shownWindow("Enter Cycle name");
        assertNotNull("the cycle is asked", cycle);
        // invokeLater lets the test thread go on polling for the next window without waiting for
        // the click's handlers to return.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JComboBox cycles = (JComboBox) find(cycle, JComboBox.class, null);
                for (int i = 0; i < cycles.getItemCount(); i++)
                    if (cycles.getItemAt(i).toString().contains("P67")) cycles.setSelectedIndex(i);
                ((AbstractButton) find(cycle, AbstractButton.class, "OK")).doClick();
            }
        });
    }

    /** Runs the action, answers cycle P67 and panel A, and gives the text of the report window. */
    private String report(AbstractAction action) throws Exception {
        // The dialogs are looked for right after this call returns, so each step waits for its
        // window by title rather than assuming it is already there.
        action.actionPerformed(new ActionEvent(viewPro, 0, "report"));
        answerCycle();
        final Window panels = shownWindow("Panels for cycle P67");
        assertNotNull("the panels are asked", panels);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((JCheckBox) find(panels, JCheckBox.class, "A")).setSelected(true);
                ((AbstractButton) find(panels, AbstractButton.class, "OK")).doClick();
            }
        });
        // All three actions are expected to show their report under this one title.
        Window report = shownWindow("Referee distribution in cycle: P67");
        assertNotNull("the report shows", report);
        // The report's text is taken from the first text component in the window.
        return ((JTextComponent) find(report, JTextComponent.class, null)).getText();
    }

    @Test(timeout = 60000)
    public void panelDistributionListsEachSubpanelsRefereesAndConflicts() throws Exception {
        String text = report(new CheckPanelDistrAction(viewPro, "Check panel distribution..."));
        // The expected lines must match the report's spacing and line breaks exactly, including
        // the double spaces and the slash after each referee entry.
        assertTrue(text, text.contains("PANEL A  SUBPANEL 1  \nReferees: MR OpcMember Chair/"));
        assertTrue(text, text.contains("#### Conflict  found referees MR, in proposal: A-0001   Smith/Rossi/"));
        assertTrue(text, text.contains("PANEL A  SUBPANEL 2  \nReferees: AD OpcMember/"));
        // the programmes it read are the stored ones: a later change of one is written in place
        PhrsObjectManager om = PhrsObjectManager.getObjectManager();
        om.putBusObjNoRecursive(om.getBusObjNoRecursive(1, ObsProgramme.class));
    }

    @Test(timeout = 60000)
    public void refereesDistributionCountsEachRefereesProposals() throws Exception {
        String text = report(new CheckRefDistrAction(viewPro, "Check referees distribution..."));
        // Dupont rated run 11 (UT1, 067.A-0001) as primary referee
        assertTrue(text, text.matches("(?s).*\nA2 +1 +1/0 +1 +1/0 +AD +Dupont .*"));
        assertTrue(text, text.matches("(?s).*\nA1 +0 +0/0 +0 +0/0 +MR +Rossi .*"));
    }

    @Test(timeout = 60000)
    public void runsNotRatedAreListedWithTheirReferee() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "phrs", "phrs");
        try {
            // Dupont is given run 21 (067.A-0002, 3.6, EFOSC2) and has not rated it yet
            c.createStatement().executeUpdate("INSERT INTO phase1..rated (user_id, run_id, grade) VALUES (3, 21, -1)");
            c.createStatement().executeUpdate("UPDATE phase1..obs_runs SET run_code = '067.A-0002(A)' WHERE id = 21");
            String text = report(new ShowNotRatedRun(viewPro, "Show not rated runs..."));
            // The subpanel column may be 1 or 2. The row ends with the referee's email, optional
            // trailing spaces and a line break.
            assertTrue(text, text.matches("(?s).*Panel: A\n\n067.A-0002\\(A\\) +A +[12] +3.6 +EFOSC2 +AD +dupont@example.org *\n.*"));
        } finally {
            // Undoes both changes even when the report fails, setting run 21's code back to NULL.
            c.createStatement().executeUpdate("DELETE FROM phase1..rated WHERE user_id = 3 AND run_id = 21");
            c.createStatement().executeUpdate("UPDATE phase1..obs_runs SET run_code = NULL WHERE id = 21");
            c.close();
        }
    }
}
