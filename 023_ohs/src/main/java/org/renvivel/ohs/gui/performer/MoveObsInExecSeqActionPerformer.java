package org.renvivel.ohs.gui.performer;

import java.util.Vector;

import javax.swing.SwingWorker;

import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;

/**
 * The class is used by all the actions for moving the rows of the execution
 * sequence table up, down, and to top.
 * 
 * 
 */
public class MoveObsInExecSeqActionPerformer extends ActionPerformer {

	/**
	 * Move selected rows to top.
	 */
	private static final int MOVE_TOP = 0;

	/**
	 * Move up selected rows.
	 */
	private static final int MOVE_UP = 1;

	/**
	 * Move down selected rows.
	 */
	private static final int MOVE_DOWN = 2;

	/**
	 * Indicate the type of move to perform.
	 */
	private int type = -1;

	@Override
	public Object perform() {

		ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();

		boolean hasRowsToMove;
		// The type starts at -1, so a performer whose setType() was never called moves nothing and
		// makes no database call.
		switch (type) {
		case MOVE_TOP:
			hasRowsToMove = interactor.moveRowsToTop();
			break;
		case MOVE_UP:
			hasRowsToMove = interactor.moveUpRows();
			break;
		case MOVE_DOWN:
			hasRowsToMove = interactor.moveDownRows();
			break;
		default:
			hasRowsToMove = false;
		}

		if (hasRowsToMove) {

			// The GUI is locked until the background save finishes, so no other edit can change
			// the order meanwhile.
			interactor.lockGUI();

			// Get all Ids
			final Vector<Integer> allObIds = interactor.getAllOBIds();

			SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

				@Override
				protected Void doInBackground() throws Exception {

					getPhase2Service().updateExecOBsSequences(allObIds);

					return null; // return value is ignored
				}

				@Override
				protected void done() {
					// get() throws whatever the save threw, so the error is shown here; the
					// finally block unlocks the GUI whether or not the save worked.
					try {
						get();

					} catch (Exception e) {
						interactor.showErrorMessageWithStackTrace(
								"Error moving rows", e);

					} finally {
						interactor.releaseGUI();
					}
				}
			};
			worker.execute();
		}

		return null;
	}

	/**
	 * Set the type of move to be performed.
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

}
