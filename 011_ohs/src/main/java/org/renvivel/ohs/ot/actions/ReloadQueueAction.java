/*
 * Reloads each queue selected among a QueueContainer's open queues. actionPerformedImpl hands an
 * IncrementalReloadQueue holding the selected ids to an IncrementalActionAutomaton labelled
 * "Reverting....", parented on the container's frame. Each performStep looks up the
 * QueueViewManager for one id through the shared OTViewManager and calls its reloadQueue.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueContainer;
import org.renvivel.ohs.ot.gui.QueueViewManager;
import org.renvivel.ohs.utilities.ObjUtils;

public class  ReloadQueueAction extends ActionSuperclass
	{
	private static Category stdlog_ = Category.getInstance(ReloadQueueAction.class);


	private QueueContainer queueContainer_;
	private JFrame parentFrame_;

	public ReloadQueueAction(final QueueContainer queueContainer, final String cmdName)
		{
		// The container's frame serves as the parent for ActionSuperclass and, through
		// parentFrame_, as the owner of the automaton.
		super(queueContainer.getParentFrame(), cmdName);
		queueContainer_ = queueContainer;
		parentFrame_ = queueContainer.getParentFrame();
		}


	

	//
	// Implementation of the Action interface
	//

	public void actionPerformedImpl(ActionEvent e)
		{
		IncrementalActionAutomaton action;

		
		long[] selqq = queueContainer_.getSelectedOpenQueueIds();
		

		action  = new  IncrementalActionAutomaton(
			new IncrementalReloadQueue(selqq), parentFrame_,
			"Reverting....");
		}



	public class IncrementalReloadQueue implements IncrementalAction
		{
		private long[] queueIds_;
		private int objCount_;
		private Queue queue_;


		public IncrementalReloadQueue(long[] queueIds)
			{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			stdlog_.debug("Afer constructing Incremental Open Queue");
			}

		public int getNumStepsRemaining (int stepNum)
			{
			// The ids are boxed only to reuse ObjUtils.howManyNotNull with the step number; none
			// of them can be null.
			Long[] ids = new Long[queueIds_.length];
			for(int i=0;i<queueIds_.length;i++)
				{
				ids[i] = new Long(queueIds_[i]);
				}
			return ObjUtils.howManyNotNull(ids, stepNum);
			}

		public void performStep(int stepNum)
			{
			doReload(queueIds_[stepNum]);
			}

		public void startOfAction()
			{
			}

		public void endOfAction()
			{
			}

		public void doReload(long queueId)
			{
			//get The instance of the Queue panel from the View Manager
			stdlog_.debug("doReload: " + queueId);
			QueueViewManager qvmgr = OTViewManager.getOTViewMgr().getQueueViewManager(queueId);
			// The returned view manager is dereferenced directly, so every id passed here must
			// have a queue view; queue_ keeps only the most recently reloaded queue.
			queue_ = qvmgr.reloadQueue();
			}

		}
	}
