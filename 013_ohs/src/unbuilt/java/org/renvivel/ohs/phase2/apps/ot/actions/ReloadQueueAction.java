package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * ReloadQueueAction class. <BR>
 * This class is responsible for reverting the selected open queues
 * by reloading them.
 * 
 */
public class ReloadQueueAction extends ActionSuperclass
{
    //------------------------------ Class Attributes -------------------------------

	private static Logger stdlog_ = Logger.getLogger(ReloadQueueAction.class);
	private QueueContainer queueContainer_;
	private JFrame parentFrame_;
    
    //------------------------------ Class Methods -------------------------------
	
    /**
     * Constructor.
     */
    public ReloadQueueAction( QueueContainer queueContainer, String name)
    {
    		super(queueContainer.getParentFrame(),name);
    		this.queueContainer_ = queueContainer;
			parentFrame_ = queueContainer.getParentFrame();
    }
    		
    /**
     * Perform the command when the activation event occurs. 
     */
    public void actionPerformedImpl(ActionEvent ev)
    {
       	long[] queueIds = queueContainer_.getSelectedOpenQueueIds();
		// answer is always NO_OPTION, so the switch below never changes the flow. The reload runs
		// for every activation.
		int answer = JOptionPane.NO_OPTION;
		
		switch(answer)
		{
			case JOptionPane.NO_OPTION:
			case JOptionPane.CANCEL_OPTION:
				break;
			case JOptionPane.YES_OPTION:
		}

		// One reload step runs per selected open queue, in the order the container returns them.
		new IncrementalActionAutomaton(new IncrementalReloadQueue(queueIds), 
									   parentFrame_, 
									   "Reverting....");
    }
    
    
    /**
     * Incremental reload of queues
     *
     */
    public class IncrementalReloadQueue implements IncrementalAction
    {
		private long[] queueIds_;
		private int objCount_;
		private Queue queue_;
					
		/**
		 * Constructor
		 * @param queueIds ids of the queues to reload
		 */
		public IncrementalReloadQueue(long[] queueIds)
		{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			stdlog_.debug("Afer constructing Incremental Open Queue");
		}
		
		/**
		 * Number of steps remaining from the given position
		 * @param counter current position
		 */
		public int getNumStepsRemaining(int counter)
		{
			Long[] queueObjs = new Long[queueIds_.length];
			for(int i=0; i<queueIds_.length; i++)
				queueObjs[i] = new Long(queueIds_[i]);
			
			return ObjUtils.howManyNotNull(queueObjs, counter);
		}
		
		/**
		 * perform Incremental Step 
		 * @param counter
		 */
		public void performStep(int counter)
		{
			doReload(queueIds_[counter]);
		}
			
		public void startOfAction() {}
		
		public void endOfAction() {}
    
		public void doReload(long queueId)
		{
			stdlog_.debug("doReload: " + queueId);
			OTViewManager manager = OTViewManager.getOTViewMgr();
			// A view is needed for every id. The ids come from the open-queue selection of the
			// container.
			QueueView queueMgr = manager.getQueueView(queueId);
			
			// Only the queue from the last reload step stays in queue_.
			queue_ = queueMgr.reloadQueue();
		}
		
    }
}
