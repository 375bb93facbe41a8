/*
 * Implements the user-change interactor by forwarding to a tree table interactor, which must be
 * set before any call. disableAll starts an indeterminate progress task and disables the trigger
 * actions; updateActions completes the task and refreshes them. The authentication comes from the
 * application's security manager service.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;

import org.acegisecurity.Authentication;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.security.ApplicationSecurityManager;

public class ChangeUserInteractorImpl implements ChangeUserInteractor {

	private SchedJXTreeTableInteractor delegateInteractor;

	public void disableAll() {
		delegateInteractor.startLongRunningTask("changing user...", 0, -1);
		delegateInteractor.getProgressMonitor().showIndeterminate("changing user...");
		delegateInteractor.disableTriggerActions();
	}

	public Authentication getAuthentication() {
		ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services()
				.getService(ApplicationSecurityManager.class);
		return sm.getAuthentication();
	}

	/**
	 * Posted to the Swing event thread with invokeLater, so it can be called from a worker thread;
	 * the one-argument overload calls the delegate directly.
	 */
	public void showError(final String shortInfo, final Exception ex) {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				delegateInteractor.displayErrorMessage( shortInfo, ex);
			}
		});
	}

	public void updateActions() {
		delegateInteractor.setProgressComplete();
		delegateInteractor.refreshTriggerActions();

	}

	public void setDelegateInteractor(SchedJXTreeTableInteractor delegateInteractor) {
		this.delegateInteractor = delegateInteractor;
	}

	public boolean isGUI() {
		return true;
	}

	public void setPerformer(Performer performer) {
		// there is nothing to do here
	}

	public void showError(String message) {
		delegateInteractor.displayErrorMessage(message);
	}

}
