/*
 * Appends the OBs of a queue items view to the execution sequence, then stays disabled until the
 * execution sequence's database view reports that a query has ended. The constructor registers a
 * listener on the ExecutionSequenceBView singleton. unsubscribe removes that listener, and without
 * that call the listener stays registered on the singleton.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class ExecutionAction extends AbstractAction {
    
    private QueueItemsBView dbbQueueItemsView_;
    
    private ExecQueryTerminatedListener listener_;
    
    /** Frame associated with this view */
    
    private JFrame frm_;
    
    public ExecutionAction(QueueItemsBView dbbView) {
        
        super("Execution");
        dbbQueueItemsView_ = dbbView;
        listener_ = new ExecQueryTerminatedListener(this);
        ExecutionSequenceBView.getInstance().getDbbView().
        addQueryTerminatedListener(listener_);
        // getTopLevelAncestor returns null while the view is not inside a window. Any other
        // ancestor type makes this cast throw.
        frm_ = (JFrame) dbbQueueItemsView_.getView().getTopLevelAncestor();
    }
    
    public void actionPerformed(ActionEvent ev) {

        // Disabled before the append so the user cannot start a second append while the first is
        // running.
        setEnabled(false);
        
        // Re-enabled by the listener once the execution sequence query ends
       
        dbbQueueItemsView_.appendOBtoES();
        
    }
    
    public void unsubscribe() {

        ExecutionSequenceBView.getInstance().getDbbView().
                removeQueryTerminatedListener(listener_);
    }
    
    private class ExecQueryTerminatedListener implements
    DbbQueryTerminatedListener {
        
        private ExecutionAction action_;
        
        public ExecQueryTerminatedListener(ExecutionAction action) {
            action_ = action;
        }
        
        public void queryTerminatedAction (DbbQueryTerminated ev) {
            
            // Any query that ends on the execution sequence view re-enables the action, not only
            // the one this action started.
            action_.setEnabled(true);
        }
    }
}
