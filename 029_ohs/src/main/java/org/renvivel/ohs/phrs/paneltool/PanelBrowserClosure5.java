/*
 * Ends the JVM with status 0 as soon as the window starts closing, without the confirmation
 * ExitAction asks for.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelBrowserClosure5 extends WindowAdapter {
    private final PanelBrowser browser;

    PanelBrowserClosure5(final PanelBrowser browser) {
        super();
        this.browser = browser;
    }

    public void windowClosing(final WindowEvent e) {
        System.exit(0);
    }
}
