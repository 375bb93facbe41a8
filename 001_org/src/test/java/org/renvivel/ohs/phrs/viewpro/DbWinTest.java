/*
 * Checks the ViewPro browser windows that list the referees and the letter recipients of one
 * cycle. The setup loads ViewPro's settings, installs the persistence configuration, the Phase 1
 * storage manager and the object factory, then reads the cycle with id 1 that every test passes to
 * a window. Each window starts its query when it is created, so the tests poll the window's view
 * until the expected number of rows has arrived.
 */
package org.renvivel.ohs.phrs.viewpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's browser windows of one cycle (read from the Phase 1 database, the stand-in, with
 * ViewPro's own settings) run their query as soon as they are shown.
 */
public class DbWinTest {

    private static Cycle cycle;

    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        // Table names are qualified with the configured database and owner, so this must run
        // before any query.
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
        // The cycle with id 1 is shared by all tests, and no test changes it.
        cycle = (Cycle) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(1, Cycle.class);
    }

    private static String rows(JFrame win, int expected) throws Exception {
        // The view is the first child of the window's content pane.
        DbbView view = (DbbView) win.getContentPane().getComponent(0);
        long end = System.currentTimeMillis() + 30000;
        // Polls every 200 ms for at most 30 seconds, since rows arrive while the query runs; the
        // count must then match exactly, so a timeout reports the count actually reached.
        while (view.getRows() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(expected, view.getRows());
        return view.printTable();
    }

    /** The referees of the cycle, with their panel and subpanel. */
    @Test(timeout = 60000)
    public void theRefereesOfTheCycleAreListed() throws Exception {
        // The 60-second timeout leaves room for the 30-second wait in rows.
        DbWinWot win = new DbWinWot(cycle);
        try {
            assertEquals("Referees in cycle P67", win.getTitle());
            // Four referees are expected for this cycle.
            String table = rows(win, 4);
            assertTrue(table, table.contains("Rossi") && table.contains("Dupont") && table.contains("Smith")
                       && table.contains("Novak"));
        } finally {
            // The window is disposed in finally, so a failed assertion does not leave it open.
            win.dispose();
        }
    }

    /** The text field placed after the label text (a filter of the window). */
    private static JTextField fieldAfter(Container c, String text) {
        // Searches depth first; the field must be the component right after the label among the
        // same parent's children, otherwise the search goes on inside each child.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                Component[] k = c.getComponents();
                int at = java.util.Arrays.asList(k).indexOf(child);
                if (at + 1 < k.length && k[at + 1] instanceof JTextField) {
                    return (JTextField) k[at + 1];
                }
            }
            if (child instanceof Container) {
                JTextField found = fieldAfter((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The referee whose acronym is typed in the Acronym filter. */
    @Test(timeout = 60000)
    public void theRefereeOfAnAcronymIsListed() throws Exception {
        DbWinWot win = new DbWinWot(cycle);
        try {
            // Waits for the unfiltered four rows first, so the filtered query starts after a
            // finished one.
            rows(win, 4);
            JTextField acronym = fieldAfter(win.getContentPane(), "Acronym");
            acronym.setText("MR");
            // The event is handed straight to the field's key listeners rather than posted to the
            // event queue, so the filter reads the new text at once.
            KeyEvent typed = new KeyEvent(acronym, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                                          KeyEvent.VK_R, 'R');
            for (KeyListener l : acronym.getKeyListeners()) {
                l.keyReleased(typed);
            }
            DbbView view = (DbbView) win.getContentPane().getComponent(0);
            // Starting the query by hand runs it with the filter just typed.
            view.fireDbbQueryStartedAction();
            long end = System.currentTimeMillis() + 30000;
            // Waits until exactly one row remains, again for at most 30 seconds.
            while (view.getRows() != 1 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(1, view.getRows());
            assertTrue(view.printTable(), view.printTable().contains("Rossi"));
        } finally {
            win.dispose();
        }
    }

    /** The applicants of the cycle's programmes, each once, with the programme's e-mail. */
    @Test(timeout = 60000)
    public void theApplicantsOfTheCycleAreListedForLetters() throws Exception {
        // The letters window lists the applicants of the cycle's programmes, four here, each with
        // the programme's e-mail address.
        DbWinLetters win = new DbWinLetters(cycle);
        try {
            assertEquals("Send Letters for cycle P67", win.getTitle());
            String table = rows(win, 4);
            // Two of the expected addresses are checked in the printed table.
            assertTrue(table, table.contains("smith@example.org") && table.contains("dupont@example.org"));
        } finally {
            win.dispose();
        }
    }
}
