/*
 * Forwards impersonated-username change callbacks to the status bar so the UI can show the current
 * name. The status bar is injected through setStatusBar, and until it is set, callbacks are only
 * logged.
 */
package org.renvivel.ohs.p2pp.app.network;

import org.apache.log4j.Logger;
import org.renvivel.ohs.p2pp.gui.springrc.P2PPStatusBarCommandGroup;

/**
 * Mediator between P2PP service and status bar
 * group- listens for changes in the impersonated username and notifies the UI.
 *
 */
public class ImpersonatedUserAdvice implements ImpersonatedUserListener {
    private static final Logger LOG = Logger.getLogger(P2ppServerAdvice.class);

    private P2PPStatusBarCommandGroup statusBar;

    private void updateUiImpersonatedUserChanged(String username) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> updateUiUserChanged(" + username + ")");
        }

        // A change arriving before setStatusBar has been called is dropped, not queued, so the bar
        // only shows later changes.
        if (statusBar != null) {
            statusBar.setImpersonatedUsername(username);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- updateUiUserChanged");
        }
    }

    @Override
    public void impersonatedUserChanged(String username) {
        updateUiImpersonatedUserChanged(username);

    }

    public void setStatusBar(P2PPStatusBarCommandGroup statusBar) {
        this.statusBar = statusBar;
    }
}
