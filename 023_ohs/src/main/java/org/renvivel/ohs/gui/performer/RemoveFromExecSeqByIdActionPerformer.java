/*
 * Locks the GUI and deletes the execution sequence entries for the given OB ids on a SwingWorker
 * background thread. Afterwards, on the Swing event thread, it removes the same ids from the
 * interactor's view and releases the GUI.
 */
package org.renvivel.ohs.gui.performer;

import java.util.Set;

import javax.swing.SwingWorker;

import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;

/**
 * Removes the execution sequence entries whose OB ids are supplied by the interactor.
 */
public class RemoveFromExecSeqByIdActionPerformer extends ActionPerformer {

	@Override
	public Object perform() {
		final ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();
		interactor.lockGUI();

		// The ids are read on the calling thread before the worker starts; the same set is deleted
		// and then returned to done.
		final Set<Integer> obIdSet=interactor.getObIdsToRemove();

		SwingWorker<Set<Integer>, Void> worker = new SwingWorker<Set<Integer>, Void>() {

			@Override
			protected Set<Integer> doInBackground() throws Exception {
				getPhase2Service().deleteFromExecutionSequence(obIdSet);
				return obIdSet;
			}

			@Override
			protected void done() {
				try {
					// get rethrows any exception from the background deletion, wrapped in an
					// ExecutionException, so a failed delete reaches the error message instead of
					// removing rows.
					Set<Integer> obIds = get();
					interactor.remove(obIds);

				} catch (Exception e) {
					interactor.showErrorMessageWithStackTrace("Error removing rows", e);
				} finally {
					// The GUI is released even when the deletion failed, so it never stays locked
					// after the worker finishes.
					interactor.releaseGUI();
				}
			}
		};
		worker.execute();

		return null;
	}

}
