/*
 * Changes the scheduled mark of run 12 through ScheduleAction and UnscheduleAction and stores it,
 * and reads run 11's grade, assigned time and telescope, all through ViewPro's object manager set
 * up once for the class. Each action only changes the object it is given; putBusObjNoRecursive
 * writes it, and a new read checks what was stored.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's Run menu: "Mark as scheduled" / "Mark as non-scheduled" change the selected runs of
 * the Phase 1 database (the stand-in, with ViewPro's own settings) through the object manager,
 * as ViewPro sets it up.
 */
public class ScheduleActionTest {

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

    private static ObsRun run(long id) throws Exception {
        // Asks the object manager each time, so the checks look at what it hands back after the
        // store rather than at the object that was changed.
        return (ObsRun) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(id, ObsRun.class);
    }

    @Test(timeout = 30000)
    public void markingARunScheduledAndBackIsStored() throws Exception {
        PhrsObjectManager om = PhrsObjectManager.getObjectManager();
        ObsRun run = run(12);
        // Actions are built without a parent or view; only changeValue is used.
        new ScheduleAction(null, null, "Mark as scheduled").changeValue(run);
        om.putBusObjNoRecursive(run);
        assertEquals("S", run(12).getScheduled());

        // The run is read again so that the second change starts from the stored state. The test
        // ends with run 12 marked N.
        run = run(12);
        new UnscheduleAction(null, null, "Mark as non-scheduled").changeValue(run);
        om.putBusObjNoRecursive(run);
        assertEquals("N", run(12).getScheduled());
    }

    /** The run's grade and assigned time are kept in tenths and read back divided (d_grade = grade/10.0). */
    @Test(timeout = 30000)
    public void aRunIsReadWithItsGradeInUnits() throws Exception {
        ObsRun run = run(11);
        // Under the tenths rule above, 1.5 and 2.0 stand for 15 and 20 in the row.
        assertEquals(1.5, run.getGrade(), 1e-6);
        assertEquals(2.0, run.getAssignedTime(), 1e-6);
        assertEquals("UT1", run.getTelescope());
    }
}
