/*
 * Serves the breakdown action as a GUI interactor by passing selection, progress and dialogs to an
 * injected SchedJXTreeTableContext. The error and report dialogs are posted to the Swing event
 * thread with invokeLater, so the performer can call them from any thread and return at once. The
 * progress calls go to the delegate on the calling thread. The delegate must be set before any
 * method other than isGUI is used.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.gui.interactor.ObsBlockBreakdownInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

public class ObsBlockBreakdownInteractorImpl implements ObsBlockBreakdownInteractor {

	/**
	 * Only stored and returned by its accessors here. Progress goes through the delegate.
	 */
	private ProgressMon progressMon;
	private SchedJXTreeTableContext delegate;

	@Override
	public boolean isGUI() {
		return true;
	}

	public void setPerformer(Performer performer) {

	}

	@Override
	public JXTreeNodeSchedNode[] getSelectedNodes() {
		return delegate.getSelectedNodes();
	}

	public void setDelegate(SchedJXTreeTableContext delegate) {
		this.delegate = delegate;
	}

	@Override
	public void showError(final String basicMessage, final Throwable details) {
		// The message and cause are final locals, so the posted Runnable can show them after this
		// method returns.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				delegate.displayErrorMessage(basicMessage, details);
			}
		});

	}

	@Override
	public void showReport(final String report) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				delegate.displayTextDialog("Obs Block Breakdown", report);
			}
		});

	}

	public ProgressMon getProgressMon() {
		return progressMon;
	}

	public void setProgressMon(ProgressMon progressMon) {
		this.progressMon = progressMon;
	}

	@Override
	public JXTreeNodeSchedNode[] getSelectedNodes(boolean applyToAll) {
		// Returns the same delegate selection as the no-argument form.
		return delegate.getSelectedNodes();
	}

	@Override
	public void setProgressComplete() {
		// Unlike the dialogs, the progress calls are not moved to the event thread. They run on
		// whichever thread calls them.
		delegate.setProgressComplete();

	}

	@Override
	public void startLongRunningTask(String title, int min, int max) {
		delegate.startLongRunningTask(title, min, max);

	}

}
