package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

/**
 *  Implements the functionality associated with the QueueItem Display frame's <b>Execution</b> button. This action appends the OBs/CBs of the queue items view to the Execution Sequence.
 */
public class ExecutionAction extends AbstractAction
{
    /**
     * The button disables itself on click and is re-enabled when a query on the Execution Sequence
     * view terminates.
     */
    private QueueItemsBView dbbQueueItemsView_;
    private ExecQueryTerminatedListener listener_;
    private JFrame frm_;

    /**
     *  Class constructor
     */
    public ExecutionAction(QueueItemsBView view) {
	super("Execution");
	this.dbbQueueItemsView_= view;

	listener_ = new ExecQueryTerminatedListener(this);
	// This registers with the singleton's view. Call unsubscribe to detach it, or the view keeps
	// referring to this action.
	ExecutionSequenceBView.getInstance().getView().addQueryTerminatedListener(listener_);
	
	frm_ = (JFrame) view.getTopLevelAncestor();
    }
    
    /**
     *  This method implements the ActionListener interface's action method.
     */
    public void actionPerformed(ActionEvent e) {
	// The action stays disabled until the append's query terminates, so a second click cannot
	// start another append meanwhile.
	this.setEnabled(false);
	this.dbbQueueItemsView_.appendOBtoES();
    }

    public void unsubscribe() {

	ExecutionSequenceBView.getInstance().getView().removeQueryTerminatedListener(listener_);
	
    }

    private class ExecQueryTerminatedListener implements DbbQueryTerminatedListener {

	private ExecutionAction action_;

	public ExecQueryTerminatedListener(ExecutionAction action) {
	    this.action_ = action;
	}
	

	public  void queryTerminatedAction(DbbQueryTerminated qt) {

	    action_.setEnabled(true);

	}

    }


}
