/*
 * Reads one run through the object manager as a PanelObsRun and checks the fields its detail view
 * shows. These include values worked out from other rows: the average grade, the applicants and
 * the rank range. Storage and config are set up once per class, before the read.
 */
package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * PanelTool: the run picked in the browser is read for its detail view, as PanelBrowser.displayRun
 * reads it (the Phase 1 stand-in, with PanelTool's own settings and storage).
 */
public class PanelToolRunTest {

    @BeforeClass
    public static void panelToolStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        // Both param files are added before the database and owner keys are read for
        // defineTableDb.
        config.addParamfile("029_ohs/src/main/resources/phrs/config/panel-db.cf");
        config.addParamfile("029_ohs/src/main/resources/phrs/config/site.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @Test(timeout = 30000)
    public void aRunOfThePanelIsReadForItsDetailView() throws Exception {
        // Converts table id 11 into the unique id that getBusObj takes for a PanelObsRun on the
        // Phase 1 medium.
        long id = Config.getCfg().tableToUniqueId(11, PanelObsRun.class);
        PanelObsRun run = (PanelObsRun) PhrsObjectManager.getObjectManager()
            .getBusObj(Media.PHASE1_DB, id, PanelObsRun.class);
        assertEquals("A-0001(A)", run.getRunId());
        assertEquals(67, run.getPeriod());
        assertEquals(1.6f, run.getAvgGrade(), 1e-6f);
        // Applicant names each come with a trailing space, including the last one.
        assertEquals("Smith Rossi ", run.getApplicants());
        // the only ranked run of its grade, panel, subpanel and telescope
        assertEquals(1, run.getMaxRank());
        assertEquals(1, run.getMinRank());
    }
}
