/*
 * Passes impersonated-user change notifications on to the status bar. impersonatedUserChanged
 * hands the username to a private update that writes it into the injected status bar group, with
 * debug logging on entry and exit.
 */
package org.renvivel.ohs.p2pp.gui;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.ImpersonatedUserListener;
import org.renvivel.ohs.p2pp.app.network.P2ppServerAdvice;
import org.renvivel.ohs.p2pp.gui.springrc.P2PPStatusBarCommandGroup;

public class P2PPImpersonatedUserAdvice implements ImpersonatedUserListener {

	private static final Logger LOG = Logger
			.getLogger(P2ppServerAdvice.class);

	private P2PPStatusBarCommandGroup statusBar;

	private void updateUiImpersonatedUserChanged(String username) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> updateUiUserChanged(" + username + ")");
        }

		// The status bar arrives only through setStatusBar, so a notification received before
		// injection is logged and otherwise ignored.
		if(this.statusBar != null) {
			this.statusBar.setImpersonatedUsername(username);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- updateUiUserChanged");
        }
	}

	/**
	 * FROM: ImpersonatedUserListener
	 */
	public void impersonatedUserChanged(String username) {
		updateUiImpersonatedUserChanged(username);
	}

	public void setStatusBar(P2PPStatusBarCommandGroup statusBar) {
		this.statusBar = statusBar;
	}
	
}
