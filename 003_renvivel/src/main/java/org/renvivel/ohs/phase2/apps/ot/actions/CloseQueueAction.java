package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * An action to close one or more queue tabs.
 * 
 */
public class CloseQueueAction extends ActionSuperclass {

	/** Standard std out for error and debug messages . */
	private static Logger stdlog_ = Logger.getLogger(CloseQueueAction.class);

	/** The container contain the queues. */
	private QueueContainer queueContainer_;

	/**
	 * Constructor.
	 */
	public CloseQueueAction(QueueContainer queueContainer, String name) {

		// The container's parent frame owns the action's dialogs.
		super(queueContainer.getParentFrame(), name);

		queueContainer_ = queueContainer;
	}

	/**
	 * Constructor.
	 */
	public CloseQueueAction(QueueContainer queueContainer, JComponent comp, String name) {

		super(comp, name);

		queueContainer_ = queueContainer;
	}

	/**
	 * Perform an action on the target object.
	 */
	public void actionPerformedImpl(ActionEvent ev) {

		long[] queueIds = queueContainer_.getSelectedOpenQueueIds();

		// The ids are read once, when the action fires.
		new IncrementalActionAutomaton(new IncrementalCloseQueue(queueIds), queueContainer_.getParentFrame(), "Closing....");

	}

	/**
	 * Helper class to close the queues. The Automaton class will call perform
	 * step on each selected queue.
	 * 
	 */
	public class IncrementalCloseQueue implements IncrementalAction {

		/**
		 * The selected queue's ids.
		 * */
		private long[] queueIds_;

		/** The size of the array */
		private int objCount_;

		/**
		 * Constructor.
		 */
		public IncrementalCloseQueue(long[] queueIds) {
			queueIds_ = queueIds;
			// A null array throws NullPointerException here. An empty array gives zero steps.
			objCount_ = queueIds.length;

			stdlog_.debug("Afer constructing Incremental Open Queue");
		}

		/**
		 * Return the number of steps remaining. The automaton will invoke this
		 * count down and then call perform step.
		 * 
		 */
		public int getNumStepsRemaining(int counter) {
			// Every entry is boxed from a primitive, so none of them is null.
			Long[] queueObjs = new Long[queueIds_.length];
			for (int i = 0; i < queueIds_.length; i++) {
				queueObjs[i] = new Long(queueIds_[i]);
			}
			return ObjUtils.howManyNotNull(queueObjs, counter);
		}

		/**
		 * Close the queue at the given position.
		 * 
		 */
		public void performStep(int counter) {
			// The counter indexes queueIds_ directly and must stay below its length.
			doClose(queueIds_[counter]);
		}

		/** Start of action hook */
		public void startOfAction() {
		}

		/** End of action hook. */
		public void endOfAction() {
		}

		/**
		 * Do the close for a single queue.
		 */
		public void doClose(long queueId) {

			OTViewManager manager = OTViewManager.getOTViewMgr();
			QueueView qvm = manager.getQueueView(queueId);

			// A queue with no open view is skipped without notice.
			if (qvm != null) {

				qvm.closeQueue();

			}

		}

	}

}
