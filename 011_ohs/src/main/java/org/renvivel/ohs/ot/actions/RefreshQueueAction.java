package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.ot.gui.OTMainView;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.ot.gui.QueueViewManager;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Reloads the selected queues from the database into the object registry and updates any open
 * views.
 */
public class RefreshQueueAction extends ActionSuperclass
	{
	private static Category stdlog_ = Category.getInstance(RefreshQueueAction.class);
	private JTable table_;
	private QueueSummaryModel queueModel_;
	private OTMainView view_;
	IncrementalActionAutomaton actionAutomaton_;

	public RefreshQueueAction(final OTMainView parent,final JTable table, final String cmdName)
		{
		super(parent, cmdName);
		view_ = parent;
		table_ = table;
		queueModel_ =(QueueSummaryModel)table_.getModel();
		}

	private long[] getSelectedQueueIds()
		{
		int[] sel = table_.getSelectedRows();
		long[] selectedIds;

		selectedIds = new long[sel.length];

		QueueSummaryModel sumModel
			= (QueueSummaryModel)table_.getModel();

		for(int i=0;i<sel.length;i++)
			{
			selectedIds[i] = sumModel.getQueueId(sel[i]);
			}
		return selectedIds;
		}


	public void actionPerformedImpl(ActionEvent actionEvent)
		{
		stdlog_.debug("RefreshQueueAction Event " + actionEvent);

		//Get the current selection and pass it on to the 
		//IncrementalQueueRefresh
		final QueueSummaryModel sumModel = (QueueSummaryModel)table_.getModel();
		// The selected rows are passed along with the IDs, but the steps use only the IDs.
		int[] sel = table_.getSelectedRows();
		long[] queueIds ;
		queueIds = getSelectedQueueIds();
		actionAutomaton_ =  new IncrementalActionAutomaton(new IncrementalRefreshQueue(queueIds,sel), view_,"Refreshing....");
		}


	
	public class IncrementalRefreshQueue  implements IncrementalAction
		{ 
		private long[] queueIds_;
		private int[] rows_;
		private int objCount_;
		private int currrentRow_;
		
		public IncrementalRefreshQueue(long[] queueIds,int[] rows) 
			{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			rows_ = rows;
			}
		
		public int getNumStepsRemaining (int stepNum) 
			{
			Long[] ids = new Long[queueIds_.length];
			for(int i=0;i<queueIds_.length;i++)
			{
			ids[i] = new Long(queueIds_[i]);
				}
			return ObjUtils.howManyNotNull(ids, stepNum);
			}
		
		public void performStep (int stepNum) 
			{
			doRefresh(queueIds_[stepNum]);		
			}
		
		public void startOfAction () 
			{
			}
		
		public void endOfAction () 
			{
			}
		
		/**
		 * Every failure is reported in a dialog and the step ends, so the remaining queues still
		 * get refreshed.
		 */
		public void doRefresh(long id)
			{
			//get The instance of the Queue panel from the View Manager
			QueueViewManager qvmgr = OTViewManager.getOTViewMgr().getQueueViewManager(id);
			Queue qq = null;
			try
				{
				//Next get the Object Manager
				ObjectManager mgr = ObjectManager.getObjectManager();
				boolean queueInRegistry = true;


				//Check to see if the requested Queue went into the registry 
				//On an Add to the registry wouldnt have happened so we set the flag here to false.
				if (mgr.isInRegistry(id) == false)
					{ queueInRegistry = false;}

				// get the object for the persistent ID Use persitence to reload db to object bus / reg ...
				//This is the upper half of it
				qq = (Queue)mgr.getBusObj(Media.DBASE,id, Queue.class);

				// this will not load the Queue again but it does do an update to the object registry ...

				mgr.refreshBusObj(Media.DBASE,id, Queue.class);

				//set the queue size
				qq.setSize(qq.getSize());
				qq.fireNameEvent();

				//If there a view then set the Queue instance set the qq queue instance
				if (qvmgr != null)
					{
					qvmgr.setQueue(qq);
					}
				qq.setUpdate(false);


				//If not in the registry earlier then remove it now
				if (queueInRegistry  == true)
					{
					return;
					}
				else
					{
					mgr.forgetBusObj(Media.DBASE,id, Queue.class);
					}
				}
			catch (ObjectNotFoundException nf)
				{
				JOptionPane.showMessageDialog(null,"An error occured while loading the Queue","I/O Error", JOptionPane.WARNING_MESSAGE);
				nf.printStackTrace();
				}
			catch (ObjectIOException oe)
				{
				JOptionPane.showMessageDialog(null,"An error occured while loading the Queue","I/O Error", JOptionPane.WARNING_MESSAGE);
				oe.printStackTrace();
				}
			catch (SQLException se)
				{
				JOptionPane.showMessageDialog(null,"A SQL  occured while loading the Queue","SQL Error", JOptionPane.WARNING_MESSAGE);
				se.printStackTrace();
				}

			}
	
		
		}
	
	}
