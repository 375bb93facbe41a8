/*
 * Reverts the open queues selected in a QueueContainer, one queue per step of an
 * IncrementalActionAutomaton labelled "Reverting....". The automaton is parented to the
 * container's frame. Each step finds the queue's QueueView through OTViewManager and has that view
 * reload its queue.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.utilities.ObjUtils;

public class ReloadQueueAction extends ActionSuperclass  {
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction.class.getName());
    private QueueContainer queueContainer_;
    private JFrame parentFrame_;

    public ReloadQueueAction(QueueContainer queueContainer,String s) {
	super(queueContainer.getParentFrame(),s);
	queueContainer_ = queueContainer;
	parentFrame_ = queueContainer_.getParentFrame();
    }

    public void actionPerformedImpl(ActionEvent event) {
        // Only the ids of queues that the container reports as open and selected are used.
        long [] openQIds = queueContainer_.getSelectedOpenQueueIds();
	new IncrementalActionAutomaton(new IncrementalReloadQueue(openQIds),parentFrame_,"Reverting....");
    }

    /** Reload selected queues.
     */
    public class IncrementalReloadQueue implements IncrementalAction {  

        /** Queue ids to reload.
         */
        private long [] queueIds_;

        private int objCount_;

        /**
         * Holds the queue returned by the latest reloadQueue call; each step overwrites it.
         */
        private Queue queue_;
        /** Construct incremental action.
         ** @param queueIds queue ids to reload
         */

        public IncrementalReloadQueue(long [] queueIds) {
	  queueIds_ = queueIds;
          objCount_ = queueIds_.length;
          stdlog_.debug("Afer constructing Incremental Open Queue");
        }


        /**
         * Same counting as the other queue actions: the ids are boxed, and ObjUtils.howManyNotNull
         * works out the count from the counter.
         */
        public int getNumStepsRemaining(int currentCounter) {
          Long objIds []= new Long[queueIds_.length];
	  for(int i=0;i<queueIds_.length;i++){
            objIds[i] = new Long(queueIds_[i]);
	  }
          return(ObjUtils.howManyNotNull(objIds,currentCounter));
        }

        public void performStep(int currentCounter) {
	    doReload(queueIds_[currentCounter]);
	}

	public void startOfAction() { }

	public void endOfAction() { }

	public void doReload(long queueId) {
	    stdlog_.debug("doReload: "+ queueId);
	    // The view returned by getQueueView is used without a null check, so every id passed in
	    // must have an open QueueView.
	    queue_=OTViewManager.getOTViewMgr().getQueueView(queueId).reloadQueue();
	}
    }	
}
