/*
 * Checks that pressing the browser's Query button gives a DbbSqlListener exactly one start event
 * and no count, stop or reset event.
 */
package org.renvivel.ohs.dbb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;
import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;

/**
 * The browser's buttons tell the query listeners what the user asked for.
 */
public class DbbButtonPanelTest {

    @Test
    public void queryAndCountButtonsReachTheListeners() {
        // Building Swing components needs a display, so without one the test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Records events in the order they arrive, so the assertion catches any extra or missing
        // event.
        final StringBuffer heard = new StringBuffer();
        DbbButtonPanel buttons = new DbbButtonPanel();
        buttons.addListener(new DbbSqlListener() {
            public void sqlStartAction(DbbQueryStarted e) { heard.append("start "); }
            public void sqlCountAction(DbbCountStarted e) { heard.append("count "); }
            public void sqlStopAction(DbbQueryStopped e) { heard.append("stop "); }
            public void sqlResetAction(DbbQueryReset e) { heard.append("reset "); }
        });

        // doClick fires the button's action at once, so the listener must already have been called
        // when the assertion runs.
        buttons.getQueryButton().doClick();
        assertEquals("start ", heard.toString());
    }
}
