/*
 * Checks that database entries stored under the SUB prefix count as connect info for SUB, even
 * while a P2PP.SERVER.URL is also set.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppConfigSubConfigTest {

    @Test
    public void subConfigDatabaseEntriesResolve() throws Exception {
        AppConfig cfg = new AppConfig();
        cfg.setValue("P2PP.SERVER.URL", "http://localhost:8080/p2pp");
        cfg.setValue("SUB.DATABASE.SERVER", "localhost:55500");
        cfg.setValue("SUB.DATABASE.PHASE2", "OBREP");
        cfg.setValue("SUB.OBREP", "obrep");
        assertTrue("database entries resolve under SUB", cfg.hasConnectInfo("SUB"));
    }
}
