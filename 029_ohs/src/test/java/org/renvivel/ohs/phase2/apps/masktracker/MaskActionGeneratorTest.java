/*
 * Checks getIndexString on an anonymous MaskActionGenerator whose abstract methods do nothing. The
 * trailing digits of a parameter name are read as one whole number, and a name without digits
 * gives -1.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;

/**
 * The mask number of an INS.ADP parameter name is the whole number at its end.
 */
public class MaskActionGeneratorTest {

    @Test
    public void aTwoDigitIndexIsReadWhole() {
        // A config is installed only when none is set, so a config set elsewhere is left in place;
        // this one returns the same database name for every key.
        if (Config.getCfg() == null)
            Config.setCfg(new DefaultPersistConfig() {
                public String getDbName(String key) { return "obrep2"; }
            });
        MaskActionGenerator g = new MaskActionGenerator() {
            public void receiveReport(String report) { }
            public String generateOrder(int index) { return ""; }
        };
        // 12, not 2: both trailing digits count.
        assertEquals(12, g.getIndexString("INS.ADP12"));
    }

    @Test
    public void aKeyWithoutDigitGivesMinusOne() {
        if (Config.getCfg() == null)
            Config.setCfg(new DefaultPersistConfig() {
                public String getDbName(String key) { return "obrep2"; }
            });
        MaskActionGenerator g = new MaskActionGenerator() {
            public void receiveReport(String report) { }
            public String generateOrder(int index) { return ""; }
        };
        assertEquals(-1, g.getIndexString("INS.ADP"));
    }
}
