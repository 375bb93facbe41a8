/*
 * Hides the given MaskBrowser when the user closes its window, so the browser object is kept
 * rather than discarded.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

    class MaskBrowser$1 extends WindowAdapter
    {
        private final MaskBrowser browser;

        MaskBrowser$1(MaskBrowser browser)
        {
            this.browser = browser;
        }

        public void windowClosing(WindowEvent ev)
        {
            browser.setVisible(false);
        }
    }
