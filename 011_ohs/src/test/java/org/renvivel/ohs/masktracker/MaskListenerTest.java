/*
 * Checks that MaskListener's NextObsBlocks calls the chosen generator only when asked for a PAF
 * with Boolean.TRUE. The listener is a singleton, so the generator set with setType is shared
 * state and the test puts it back to null in a finally block.
 */
package org.renvivel.ohs.masktracker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.persistence.Config;

/**
 * The OT's mask listener on the BOB's SCRIPT channel: a mask order is asked of the chosen
 * generator only when the caller asks for a PAF, and never before a generator is chosen.
 */
public class MaskListenerTest {

    /**
     * Runs once for the class and installs a new AppConfig and the OT Config without restoring the
     * earlier ones.
     */
    @BeforeClass
    public static void otConfiguration() {
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
    }

    @Test
    public void orderComesFromTheChosenGeneratorOnlyWhenAPafIsAskedFor() {
        MaskListener listener = MaskListener.getInstance();
        final List<Integer> asked = new ArrayList<Integer>();
        // With no generator, even a TRUE request yields an empty order.
        listener.setType(null);
        assertEquals("", listener.NextObsBlocks(7, Boolean.TRUE));
        listener.setType(new MaskActionGenerator() {
            public String generateOrder(int nord) {
                asked.add(nord);
                return "ORDER " + nord;
            }
            public void receiveReport(String msg) {
            }
        });
        try {
            // Boolean.FALSE and null both return "" without calling generateOrder, which is why
            // asked holds a single entry afterwards.
            assertEquals("", listener.NextObsBlocks(7, Boolean.FALSE));
            assertEquals("", listener.NextObsBlocks(7, null));
            assertEquals("ORDER 7", listener.NextObsBlocks(7, Boolean.TRUE));
        } finally {
            listener.setType(null);
        }
        assertEquals(1, asked.size());
        assertEquals(Integer.valueOf(7), asked.get(0));
    }
}
