/*
 * Packs a table id and a class into one unique id with tableToUniqueId on a PhrsPersistCfg and
 * checks that getClassFromId and getClassFromQueueId give the class back, also for a negative and
 * a two-digit table id.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.SchedRun;

public class ConfigTest {

    @Test
    public void classFromIdOfASmallTableId() {
        Config cfg = new PhrsPersistCfg();
        assertEquals(SchedRun.class, cfg.getClassFromId(cfg.tableToUniqueId(2, SchedRun.class)));
    }

    @Test
    public void classFromQueueIdOfNegativeAndTwoDigitTableIds() {
        Config cfg = new PhrsPersistCfg();
        assertEquals(SchedRun.class, cfg.getClassFromQueueId(cfg.tableToUniqueId(-2, SchedRun.class)));
        assertEquals(Phase1Target.class, cfg.getClassFromQueueId(cfg.tableToUniqueId(11, Phase1Target.class)));
    }
}
