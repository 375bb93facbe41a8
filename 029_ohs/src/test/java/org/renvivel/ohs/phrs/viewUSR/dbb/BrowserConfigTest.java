/*
 * Runs the second of BrowserConfig's query engines with one column from each of EU, CYC, REF, OBB
 * and PRO, keeps the rows of period 70, and checks the results. A user with no referee role and no
 * blocks must still appear, with nulls in those columns, while users with a block or a referee
 * acronym must show them.
 */
package org.renvivel.ohs.phrs.viewUSR.dbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phrs.viewUSR.MyPersistCfg;

/**
 * ViewUSR's "P.I.s & Co.I.s" list: the investigators with their referee role and observation
 * blocks, both joined with Sybase's outer join "*=", so an investigator with neither still shows.
 * ViewUSR's own database settings, the stand-in's opc70 and obrep2 rows.
 */
public class BrowserConfigTest {

    @Test(timeout = 30000)
    public void investigatorsShowWithOrWithoutRefereeRoleAndBlocks() throws Exception {
        // Sets up the application's direct database config from the ViewUSR file, then the
        // persistence config, before the engine is picked.
        AppConfig.setAppConfig(new AppConfig());
        AppConfig.getAppConfig().setupDbDirectConfig("",
            new File("029_ohs/src/main/resources/viewusr/config/viewusr-db.cf"));
        Config.setCfg(new MyPersistCfg());
        DbbSqlEngine engine = BrowserConfig.getEngines()[1];

        DbbSqlQueryChunks chunks = new DbbSqlQueryChunks();
        // The column order fixes the indices read below: 0 is the user id, 1 the period, 2 the
        // referee acronym, 3 the block's user id and 4 the investigator flag.
        chunks.columns = new DbbSqlChunk[] {
            new DbbSqlChunk(BrowserConfig.EU, "id", "UserID"),
            new DbbSqlChunk(BrowserConfig.CYC, "period", "Period"),
            new DbbSqlChunk(BrowserConfig.REF, "acronym", "Ref"),
            new DbbSqlChunk(BrowserConfig.OBB, "user_id", "OBs"),
            new DbbSqlChunk(BrowserConfig.PRO, "pi_flag", "Inv Type") };
        DbbQuery query = engine.startQuery(chunks);
        // At most 100 rows are read in this single batch.
        query.setNumOfRowsToGet(100);
        query.readRows();
        java.util.Vector rows = query.getResult().getDataVector();
        query.close();

        Map byUser = new HashMap();
        // Keeps only rows whose period reads "70", keyed by the user id as text. A user with
        // several rows keeps the last one read.
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            if (String.valueOf(row[1]).equals("70"))
                byUser.put(String.valueOf(row[0]), row);
        }
        assertTrue(byUser.keySet().toString(), byUser.containsKey("104"));
        Object[] dupont = (Object[]) byUser.get("104");
        // Both outer-joined columns are null for user 104, so the join still kept a user who has
        // neither.
        assertEquals(null, dupont[2]);
        assertEquals(null, dupont[3]);
        assertEquals("101", String.valueOf(((Object[]) byUser.get("101"))[3]));
        // The acronym is trimmed so that padding in the stored value does not affect the
        // comparison.
        assertEquals("HS", String.valueOf(((Object[]) byUser.get("106"))[2]).trim());
    }
}
