/*
 * Swing action that appends OBs from a queue items view to the execution sequence, then stays
 * disabled until the ExecutionSequenceBView singleton reports that a query has terminated.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class ExecutionAction extends AbstractAction implements
		DbbQueryTerminatedListener {

	private QueueItemsBView dbbQueueItemsView_;

	private static final long serialVersionUID = 1L;

	public ExecutionAction(QueueItemsBView dbbView) {
		super("Execution");
		dbbQueueItemsView_ = dbbView;
		// The singleton keeps a reference to this action until unsubscribe is called.
		ExecutionSequenceBView.getInstance().addQueryTerminatedListener(this);
	}

	public void actionPerformed(ActionEvent ev) {
		// Disabled first so it cannot be triggered again until queryTerminatedAction re-enables
		// it.
		setEnabled(false);
		dbbQueueItemsView_.appendOBtoES();

	}
	
	public void unsubscribe() {
		ExecutionSequenceBView.getInstance().removeQueryTerminatedListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener#queryTerminatedAction
	 * (org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated)
	 */
	public void queryTerminatedAction(DbbQueryTerminated ev) {
		// Any terminated query on the singleton re-enables it, not only one started by this
		// action.
		setEnabled(true);
	}
}
