/*
 * Lets the user append the queue items view's OBs to the execution sequence. The action disables
 * itself until a query in the ExecutionSequenceBView singleton's view terminates, when the inner
 * listener re-enables it.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class ExecutionAction
				extends
					AbstractAction {

	private QueueItemsBView dbbQueueItemsView_;
	private ExecQueryTerminatedListener listener_;
	private JFrame frm_;

	public ExecutionAction(final QueueItemsBView dbbView) {

		super("Execution");
		dbbQueueItemsView_ = dbbView;
		
		listener_ = new ExecQueryTerminatedListener(this);
		ExecutionSequenceBView.getInstance().getView().addQueryTerminatedListener(listener_);
		
		// getTopLevelAncestor returns null if the view is not yet inside a window.
		frm_ = (JFrame)dbbQueueItemsView_.getTopLevelAncestor();
	}

	public void actionPerformed(ActionEvent ev) {
		// Stays disabled until queryTerminatedAction runs, so further clicks have no effect
		// meanwhile.
		this.setEnabled(false);
		dbbQueueItemsView_.appendOBtoES();
	}

	/**
	 * Removes the listener added in the constructor; until then the singleton view keeps a
	 * reference to this action.
	 */
	public void unsubscribe() {
		ExecutionSequenceBView.getInstance().getView().removeQueryTerminatedListener(listener_);
	}

	private class ExecQueryTerminatedListener implements DbbQueryTerminatedListener {

		private ExecutionAction action_;

		public ExecQueryTerminatedListener(ExecutionAction action) {
			action_ = action;
		}

		public void queryTerminatedAction (DbbQueryTerminated ev) {
			action_.setEnabled(true);
		}
		 
  }
}
