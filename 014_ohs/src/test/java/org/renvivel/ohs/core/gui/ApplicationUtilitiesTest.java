/*
 * Checks that ApplicationUtilities.rememberSizeJSplit keeps a separate divider position for each
 * named split pane, using the real user preferences of this package. The keys present before the
 * test are noted, and the finally block removes only the keys added during the run.
 */
package org.renvivel.ohs.core.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

import org.junit.Test;

public class ApplicationUtilitiesTest {

    /** A split pane class of this package, so the test keeps to this package's preferences. */
    private static class SplitPane extends JSplitPane {
        private static final long serialVersionUID = 1L;

        SplitPane(String name) {
            setName(name);
        }
    }

    @Test
    public void twoSplitPanesKeepTheirOwnDividers() throws Exception {
        Preferences preferences = Preferences.userNodeForPackage(SplitPane.class);
        List<String> kept = Arrays.asList(preferences.keys());
        try {
            JSplitPane upper = new SplitPane("upper");
            // Upper is moved to 150 after it is registered, so the check on lower passes only if
            // lower does not pick up that 150.
            ApplicationUtilities.rememberSizeJSplit(upper, 100);
            upper.setDividerLocation(150);
            JSplitPane lower = new SplitPane("lower");
            ApplicationUtilities.rememberSizeJSplit(lower, 200);
            assertEquals(200, lower.getDividerLocation());
        } finally {
            for (String key : preferences.keys()) {
                if (!kept.contains(key)) {
                    preferences.remove(key);
                }
            }
        }
    }
}
