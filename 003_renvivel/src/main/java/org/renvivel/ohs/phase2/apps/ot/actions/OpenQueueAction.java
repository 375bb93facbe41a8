package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;

/**
 * Opens the selected queues.
 * 
 * @see IncrementalAction
 * 
 *
 */
public class OpenQueueAction extends ActionSuperclass {

	private static Logger stdlog_ = Logger.getLogger(OpenQueueAction.class);

	/**
	 * Table of summary attributes<br>.
	 */
	private JTable queueTable_;

	/**
	 * Table of summary descriptions present in the window below.<br>
	 */
	private JTable openQueueTable_;

	/**
	 * OTMainView on which to perform the action (assigned during construction).
	 */
	private OTMainView otMainView_;

	/**
	 * Type of objects in the lower panel ... <br>
	 */
	private Class dispClass_;

	/**
	 * Constructor : creates an action to open the queues selected in the
	 * queue table.<br>
	 * 
	 * @param otMView
	 *            The MainView on which the action should be performed (see
	 *            super.)
	 * @param name
	 *            The name of the action (to be shown by menu etc. if
	 *            implemented)
	 */
	public OpenQueueAction(OTMainView otMView, String name) {
		super(otMView, name);
		queueTable_ = otMView.getQueueTable();

		openQueueTable_ = otMView.getOpenQueueTable();
		otMainView_ = otMView;
		dispClass_ = otMainView_.getDisplayedObjectClass();

	}

	private long[] getSelectedQueueIds() {
		int[] rows = queueTable_.getSelectedRows();
		long[] queueIds = new long[rows.length];
		int i;
		QueueSummaryModel model = (QueueSummaryModel) queueTable_.getModel();
		for (i = 0; i < rows.length; i++) {
			queueIds[i] = model.getQueueId(rows[i]);

		}
		return queueIds;
	}

	/**
	 * Implementation of the action (called by Swing). Opens the selected
	 * queues incrementally.
	 * 
	 * @param ev
	 */

	@Override
	public void actionPerformedImpl(ActionEvent ev) {
		QueueSummaryModel model = (QueueSummaryModel) queueTable_.getModel();

		long[] queueIds = getSelectedQueueIds();
		// The result is always YES, so the automaton always starts without asking the user to
		// confirm.
		int result = JOptionPane.YES_OPTION;

		switch (result) {
		case JOptionPane.YES_OPTION:

			// The selected queues are opened one at a time through the incremental automaton, with
			// progress shown under the main view.
			new IncrementalActionAutomaton(new IncrementalOpenQueue(queueIds),
					otMainView_, "Opening....");

			break;
		}

	}

	/**
	 * 
	 * <p>
	 * Implementation of Incremental Action interface .The open queue action
	 * 
	 * 
	 *  
	 */

	public class IncrementalOpenQueue implements IncrementalAction {

		/**
		 * These are the IDs of the queues to open, in the order they were selected, and each step
		 * works on the entry at its counter.
		 */
		private long[] queueIds_;

		/**
		 * Number of queues to open
		 */

		private int objCount_;

		/**
		 * Constructor
		 * 
		 * @param queueIds
		 *            IDs of the queues to open
		 */

		public IncrementalOpenQueue(long[] queueIds) {
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			stdlog_.debug("IncrementalOpenQueue: Afer constructing Incremental "
					+ "Open Queue");

		}

		/**
		 * Return the number of elements to open == summaries which are not
		 * opened yet.
		 */

		public int getNumStepsRemaining(int counter) {

			// The IDs are boxed on every call so that the remaining count can be worked out from
			// position counter onward.
			Long[] queueObjs = new Long[queueIds_.length];

			for (int i = 0; i < queueIds_.length; i++) {
				queueObjs[i] = new Long(queueIds_[i]);
			}
			return ObjUtils.howManyNotNull(queueObjs, counter);

		}

		/**
		 * Perform open ... on the <code>counter</code>-th item in the list of
		 * summaries .
		 * 
		 * @param counter
		 *            Counter: number of summary passed already.
		 */

		public void performStep(int counter) {
			QueueSummaryModel model = ((QueueSummaryModel) queueTable_
					.getModel());
			// The summary is looked up again by queue ID, so the queue has to be in the summary
			// table when this step runs.
			int row = model.getRowFromQueueId(queueIds_[counter]);
			Summary summ = model.getObjectAt(row);
			doOpen(queueIds_[counter], summ.getObjectClass());
			stdlog_.debug("performStep: Queue ID counter " + queueIds_[counter]);
			stdlog_.debug("performStep: Summ = " + summ.getPropertyValue("QueueId"));
			// Two object table events, with codes 1 and 3, are fired for the opened summary.
			otMainView_.fireObjectTableEvent(summ, 1);
			otMainView_.fireObjectTableEvent(summ, 3);
		}

		/**
		 * Implement startOfAction() (nothing is printed).
		 */

		public void startOfAction() {
		}

		/**
		 * Implement endOfAction() (nothing is printed).
		 */

		public void endOfAction() {
		}

		/**
		 * Actually perform the open.
		 * <p>
		 * Warns explicitly if the queue is already open.
		 * 
		 * @param queueId
		 *            ID of the queue to open
		 * @param c
		 *            Class of the queue object
		 * 
		 */

		public void doOpen(long queueId, Class c) {
			ObjectManager objMgr = ObjectManager.getObjectManager();
			// A queue that is already in the registry is not loaded a second time; the user gets a
			// warning instead.
			if (!objMgr.isInRegistry(queueId)) // not already open
			{

				try {
					BusinessObject busObj = (BusinessObject) objMgr.getBusObj(
							Media.DBASE, queueId, c);
					// The loaded queue is flagged as existing rather than new before its view is
					// opened.
					busObj.setIsNew(false);

					OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
					otViewMgr.showObject(busObj, c);

				} catch (ObjectNotFoundException ex) {
					String message = " An error occured while loading queue "
							+ queueId + ": " + ex.getMessage();

					JOptionPane.showMessageDialog(otMainView_, message,
							"I/O Error", JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();

				} catch (ObjectIOException ex) {
					String message = " An error occured while loading queue "
							+ queueId + ": " + ex.getMessage();

					JOptionPane.showMessageDialog(otMainView_, message,
							"I/O Error", JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();

				}

			} else // already open!
			{
				String message = "Queue " + queueId + " is already open";

				JOptionPane.showMessageDialog(otMainView_, message, "WARNING",
						JOptionPane.WARNING_MESSAGE);
			}
		}

	}
}
