/*
 * Deletes the queues selected in a queue summary table, one queue per step of an
 * IncrementalActionAutomaton that shows a progress dialog titled "Deleting....". The table's
 * QueueSummaryModel turns the selected rows into queue ids. Each step asks the user to confirm
 * before deleting. A queue that is open in a QueueView is first closed without saving. Then the
 * stored queue object is deleted from the database, using the class that Config maps to its id.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class DeleteQueueAction extends ActionSuperclass
{
	private static final long serialVersionUID = 1L;
	private JTable table_;
	
	private static Logger LOG = Logger.getLogger(DeleteQueueAction.class);
	
	//The main OT view
	private OTMainView view_;
	
	//Progress Dialog stuff
	IncrementalActionAutomaton actionAutomaton_;
	
	public DeleteQueueAction(OTMainView view,JTable table,String name)
	{
		super(view,name);
		view_=view;
		table_=table;
	}

	/**
	 * Maps each selected row to its queue id through the model, which must be a QueueSummaryModel.
	 * With no selection it returns an empty array.
	 */
	private long[] getSelectedQueueIds()
	{
		int[] rows = table_.getSelectedRows();	
		long[] queueIds = new long[rows.length];
		QueueSummaryModel model = (QueueSummaryModel) table_.getModel();
		for(int i = 0; i < rows.length; i++)
		{
			queueIds[i] = model.getQueueId(rows[i]);
		}
		
		return queueIds;
	}
	
	@Override
	public void actionPerformedImpl(ActionEvent ev)
	{  
		LOG.debug("@@@@@@@@@@@@@@ Delete Action Event "+ev);

		int[] rows = table_.getSelectedRows(); 
		long[] queueIds = getSelectedQueueIds();
		// The automaton drives IncrementalDeleteQueue. The field is stored because doDeletion
		// reads its progress dialog.
		actionAutomaton_ = new IncrementalActionAutomaton(new IncrementalDeleteQueue(queueIds,rows),view_.getParentFrame(),"Deleting....");

	}
	public class IncrementalDeleteQueue implements IncrementalAction 
	{
		private long[] queueIds_;
		public IncrementalDeleteQueue(long[] queueIds,int[] rows)
		{
			queueIds_=queueIds;
		}
		/**
		 * Boxes the ids and lets ObjUtils.howManyNotNull, given the step counter, work out the
		 * steps remaining.
		 */
		public int getNumStepsRemaining(int counter)
		{
			Long queueObjs[] = new Long[queueIds_.length];
			for(int i=0;i<queueIds_.length;i++)
			{
				queueObjs[i]=new Long(queueIds_[i]);
			}
			return ObjUtils.howManyNotNull(queueObjs,counter);
		}
		/**
		 * The step counter is used directly as the index into queueIds_.
		 */
		public void performStep(int counter)
		{
			doDeletion(queueIds_[counter]);
		}
		public void startOfAction()
		{
			//nothing needed
		}
		public void endOfAction()
		{
			//nothing needed
		}
		/**
		 * Each queue gets its own confirmation. Any answer other than Yes skips that queue without
		 * an error.
		 */
		public void doDeletion(long id) {

			OTViewManager manager = OTViewManager.getOTViewMgr();
			QueueView queueManager = manager.getQueueView(id);

			String message = "Do you really want to remove queue ? ";
			int n = JOptionPane.showConfirmDialog(view_,message, "Delete Queue",
					JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) 
			{

				try 
				{

					ObjectManager objMgr = ObjectManager.getObjectManager();

					if (queueManager != null) 
					{				
						queueManager.closeQueueWithoutSaving();
						// After the open view is closed, the progress dialog, if there is one, is
						// made visible again.
						if(actionAutomaton_.getProgressDialog()!=null)
						{
							actionAutomaton_.getProgressDialog().setVisible(true);
						}
					}
					// deleteBusObj needs the storable class as well as the id, so the class is
					// looked up from the id.
					Class <? extends StorableObject> c = Config.getCfg().getClassFromQueueId(id);
					objMgr.deleteBusObj(Media.DBASE,id,c);
				}
				catch (ObjectNotFoundException ex) 
				{
					// A queue that is not found is only logged as a warning. I/O errors are also
					// shown to the user.
					LOG.warn("error",ex);
				} 
				catch (ObjectIOException ex) 
				{
					LOG.error("error",ex);
					ErrorMessages.announceError(null,"error while deleting queue");
				}
			}
		}
	}
}
