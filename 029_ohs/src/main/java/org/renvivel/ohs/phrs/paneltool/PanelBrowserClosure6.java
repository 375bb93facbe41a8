/*
 * Named Swing action whose firing ignores the event and asks ExitAction to confirm quitting; the
 * browser passed in is only stored.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PanelBrowserClosure6 extends AbstractAction {
    private final PanelBrowser browser;

    PanelBrowserClosure6(final PanelBrowser browser, final String name) {
        super(name);
        this.browser = browser;
    }

    public final void actionPerformed(final ActionEvent event) {
        ExitAction.exitAction();
    }
}
