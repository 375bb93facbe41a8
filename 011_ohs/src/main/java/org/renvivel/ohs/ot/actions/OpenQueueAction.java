/*
 * Opens every queue selected in the main view's queue table. actionPerformedImpl maps the selected
 * rows to queue ids and hands an IncrementalOpenQueue holding them to an
 * IncrementalActionAutomaton labelled "Opening....", together with the main view. Each performStep
 * opens one queue through the shared OTViewManager. It then finds that queue's summary in the
 * queue table's model and fires object table events 1 and 3 on the main view with it.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.ot.gui.OTMainView;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.utilities.ObjUtils;

public class  OpenQueueAction extends ActionSuperclass
	{
	private static Category stdlog_ = Category.getInstance(OpenQueueAction.class);

	private JTable queueTable_;
	private JTable openQueueTable_;
	private OTMainView otMainView_;


	public OpenQueueAction(final OTMainView mainView, final String cmdName)
		{
		super(mainView, cmdName);
		queueTable_ = mainView.getQueueTable();
		openQueueTable_ = mainView.getOpenQueueTable();
		otMainView_ = mainView;
		}



	/**
	 * Turns each selected row index of the queue table into its queue id through the
	 * QueueSummaryModel, keeping selection order; with no selection the array is empty.
	 */
	private long[] getSelectedQueueIds()
		{
		int[] sel = queueTable_.getSelectedRows();
		long[] selectedIds;
		selectedIds = new long[sel.length];

		QueueSummaryModel sumModel
			= (QueueSummaryModel)queueTable_.getModel();

		for(int i=0;i<sel.length;i++)
			{
			selectedIds[i] = sumModel.getQueueId(sel[i]);
			}
		return selectedIds;
		}


	//
	// Implementation of the Action interface
	//

	public void actionPerformedImpl(ActionEvent e)
		{
		final QueueSummaryModel sumModel
			= (QueueSummaryModel)queueTable_.getModel();
		IncrementalActionAutomaton actionAutomaton;
		long[] selectedIds;

		selectedIds = getSelectedQueueIds();
		actionAutomaton  = new  IncrementalActionAutomaton(
			new IncrementalOpenQueue(selectedIds), otMainView_,
			"Opening....");
		}



	public class IncrementalOpenQueue implements IncrementalAction
		{
		private long[] queueIds_;
		private int objCount_;


		public IncrementalOpenQueue(long[] queueIds)
			{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			stdlog_.debug("IncrementalOpenQueue: Afer constructing Incremental Open Queue");
			}

		public int getNumStepsRemaining (int stepNum)
			{
			// The ids are boxed only so the count can be delegated to ObjUtils.howManyNotNull with
			// the step number; since they come from primitives, no entry is null.
			Long[] ids = new Long[queueIds_.length];
			for(int i=0;i<queueIds_.length;i++)
				{
				ids[i] = new Long(queueIds_[i]);
				}
			return ObjUtils.howManyNotNull(ids, stepNum);
			}

		public void performStep(int stepNum)
			{
			Summary summ;

			// stepNum indexes queueIds_, so it must lie between 0 and one less than the number of
			// selected ids; the queue is opened before its summary row is looked up.
			doOpen(queueIds_[stepNum]);

			QueueSummaryModel sumModel2 = (QueueSummaryModel)queueTable_.getModel();
			stdlog_.debug("performStep: Queue ID counter "+ queueIds_[stepNum]);
			// The row is found again by queue id instead of reusing the selected row index.
			int r= sumModel2.getRowFromQueueId(queueIds_[stepNum]);
 			summ = sumModel2.getObjectAt(r);
			//fire an open event to the OTMainView
			//Nice entry point to keep sync of whats open and what not



			QueueSummaryModel sumModel3 =(QueueSummaryModel)openQueueTable_.getModel();
			
			stdlog_.debug("performStep: Summ = " + summ.getPropertyValue("QueueId"));
			
			otMainView_.fireObjectTableEvent(summ,1);
			otMainView_.fireObjectTableEvent(summ,3);
			}

		public void startOfAction()
			{
			}

		public void endOfAction()
			{
			}
		public void doOpen(long queueId)
			{
			OTViewManager mgr =OTViewManager.getOTViewMgr();
			mgr.openQueueView(queueId);
			}

		}


	}
