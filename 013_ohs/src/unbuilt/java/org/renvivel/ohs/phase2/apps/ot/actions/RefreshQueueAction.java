/*
 * Reloads the selected queues from the database, one per step of an IncrementalActionAutomaton.
 * actionPerformedImpl maps the selected table rows to queue ids. For each id,
 * IncrementalRefreshQueue.doRefresh loads the queue, refreshes it through the object manager and
 * hands it to any open QueueView. Afterwards it drops the queue from the registry if it was not
 * there before. Errors are shown as warning dialogs and doRefresh returns normally.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * This class is responsible for refreshing selected Queue 
 * 
 */
public class RefreshQueueAction extends ActionSuperclass
{
	private static Logger stdlog_ = Logger.getLogger(RefreshQueueAction.class);
	private JTable table_;
	private QueueSummaryModel queueModel_;
	private OTMainView view_;
	/**
	 * Holds the automaton from the latest refresh; each new action replaces it.
	 */
	IncrementalActionAutomaton actionAutomaton_;

	public RefreshQueueAction(OTMainView view,
							  JTable table,
							  String name)
	{
		super(view, name);
		view_ = view;
		table_ = table;
		queueModel_ = (QueueSummaryModel)table_.getModel();
	}
	
	private long[] getSelectedQueueIds()
	{
		// Each selected row yields its queue id from the model, in selection order; no selection
		// yields an empty array.
		int[] rows = table_.getSelectedRows();
		long[] queueIds = new long[rows.length];
	
		QueueSummaryModel model = (QueueSummaryModel)table_.getModel();
		for(int i=0; i<rows.length; i++)
		{
			queueIds[i] = model.getQueueId(rows[i]);
		}
		return queueIds;
	}
	
	/**
	 * Refresh the selected queues.
	 * @param ev
	 */
	public void actionPerformedImpl(ActionEvent ev)
	{
		stdlog_.debug("RefreshQueueAction Event " + ev);

		QueueSummaryModel model = (QueueSummaryModel)table_.getModel();

		int[] rows = table_.getSelectedRows();
		long[] queueIds = getSelectedQueueIds();
			
		actionAutomaton_ = new IncrementalActionAutomaton(new IncrementalRefreshQueue(queueIds, rows), 
														  view_, 
														  "Refreshing....");
	}


	/**
	 * Incremental refresh of the selected queues
	 *
	 */
	public class IncrementalRefreshQueue implements IncrementalAction
	{
		private long[] queueIds_;
		private int[] rows_;
		private int objCount_;
		private int currrentRow_;

		/**
		 * Constructor
		 * @param queueIds ids of the queues to refresh
		 * @param rows selected table rows
		 */
		public IncrementalRefreshQueue(long[] queueIds, int[] rows)
		{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;

			rows_ = rows;
		}

		/**
		 * Number of steps remaining from the given position
		 * @param counter current position
		 * @return remaining steps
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
			// counter indexes queueIds_, which holds the ids in selection order.
			doRefresh(queueIds_[counter]);
		}

		public void startOfAction() {}

		public void endOfAction() {}

		/**
		 * Refresh one queue from the database
		 * @param id queue id
		 */
		public void doRefresh(long id)
		{
			OTViewManager manager = OTViewManager.getOTViewMgr();
			// This is null when no view is open for the queue, and then the refreshed queue is not
			// pushed to any view.
			QueueView queueManager = manager.getQueueView(id);

			try 
			{
			    ObjectManager objMgr = ObjectManager.getObjectManager();
				Queue queue = null;
				
				// Registry membership is captured before getBusObj so the final step can restore
				// it.
				boolean inRegistry = true;
				if (!objMgr.isInRegistry(id))
					inRegistry = false;
				
				// The class comes from the configuration by queue id, not from the table, and
				// selects which business object type is loaded and refreshed.
				Class c = Config.getCfg().getClassFromQueueId(id);
				queue  = (Queue)objMgr.getBusObj(Media.DBASE, id, c);
				objMgr.refreshBusObj(Media.DBASE, id, c);
				// Passes the queue's current size back through setSize and then fires the name
				// event, so both run after refreshBusObj.
				queue.setSize(queue.getSize());
				queue.fireNameEvent();
				if (queueManager != null)
					queueManager.setQueue(queue);
					
				// The update flag is cleared on every successful refresh, whether or not a view
				// was open.
				queue.setUpdate(false);
				if (inRegistry == false) // reset the queue to be inRegistry=false only if initially wasn't 
					objMgr.forgetBusObj(Media.DBASE, id, c);
				
			}
			catch (ObjectNotFoundException ex) 
			{
				// Dialogs use a null parent, so they are not tied to the main view; the stack
				// trace is printed and doRefresh returns normally.
				JOptionPane.showMessageDialog(null, "An error occured while loading the Queue",
											  "I/O Error", JOptionPane.WARNING_MESSAGE);
				ex.printStackTrace();
			} 
			catch (ObjectIOException ex)
			{
				JOptionPane.showMessageDialog(null, "An error occured while loading the Queue",
											  "I/O Error", JOptionPane.WARNING_MESSAGE);
				ex.printStackTrace();
			}catch (SQLException ex){
       			JOptionPane.showMessageDialog(null, "A SQL  occured while loading the Queue",
				"SQL Error", JOptionPane.WARNING_MESSAGE);
          		ex.printStackTrace();
			}
		}
	}
}
