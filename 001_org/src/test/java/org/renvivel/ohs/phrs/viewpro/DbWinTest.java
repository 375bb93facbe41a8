package org.renvivel.ohs.phrs.viewpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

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
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
        cycle = (Cycle) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(1, Cycle.class);
    }

    private static String rows(JFrame win, int expected) throws Exception {
        DbbView view = (DbbView) win.getContentPane().getComponent(0);
        long end = System.currentTimeMillis() + 30000;
        while (view.getRows() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(expected, view.getRows());
        return view.printTable();
    }

    /** The referees of the cycle, with their panel and subpanel. */
    @Test(timeout = 60000)
    public void theRefereesOfTheCycleAreListed() throws Exception {
        DbWinWot win = new DbWinWot(cycle);
        try {
            assertEquals("Referees in cycle P67", win.getTitle());
            String table = rows(win, 4);
            assertTrue(table, table.contains("Rossi") && table.contains("Dupont") && table.contains("Smith")
                       && table.contains("Novak"));
        } finally {
            win.dispose();
        }
    }

    /** The applicants of the cycle's programmes, each once, with the programme's e-mail. */
    @Test(timeout = 60000)
    public void theApplicantsOfTheCycleAreListedForLetters() throws Exception {
        DbWinLetters win = new DbWinLetters(cycle);
        try {
            assertEquals("Send Letters for cycle P67", win.getTitle());
            String table = rows(win, 4);
            assertTrue(table, table.contains("smith@example.org") && table.contains("dupont@example.org"));
        } finally {
            win.dispose();
        }
    }
}
