/*
 * Opens the queues selected in the main view's queue table, handling one queue per step of an
 * IncrementalActionAutomaton. actionPerformedImpl turns the selected rows into queue ids. For each
 * id, IncrementalOpenQueue.performStep finds the matching Summary in the table model and loads and
 * shows the queue, unless the object manager's registry already holds it. It then fires two
 * object-table events on the main view for that Summary.
 */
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
 * OpenQueueAction class. <BR>
 * This class is responsible for opening the queue either in the
 * OT main view or in a new window. It also fires a TableEvent onto the 
 * open queues list.
 * 
 */
public class OpenQueueAction extends ActionSuperclass
{
    //------------------------------ Class Attributes -------------------------------

	private static Logger stdlog_ = Logger.getLogger(OpenQueueAction.class);
	private JTable queueTable_;
	private JTable openQueueTable_;
	private OTMainView otMainView_;
	private Class dispClass_;
    
    //------------------------------ Class Methods -------------------------------
	
    /**
     * Constructor.
     */
    public OpenQueueAction( OTMainView otMView, String name)
    {
    		super(otMView,name);

		queueTable_ = otMView.getQueueTable();
		openQueueTable_ = otMView.getOpenQueueTable();
		otMainView_ = otMView;
		dispClass_ = otMainView_.getDisplayedObjectClass();
    }
    
    /**
     * Reads the queue id of each selected row from the model, in selection order. No selection
     * gives an empty array, so the automaton is built with no queues to open.
     */
    private long[] getSelectedQueueIds()
	{
		int[] rows = queueTable_.getSelectedRows();
		long[] queueIds = new long[rows.length];
	
		QueueSummaryModel model = (QueueSummaryModel)queueTable_.getModel();
		for(int i=0; i<rows.length; i++)
		{
			queueIds[i] = model.getQueueId(rows[i]);
		}
		return queueIds;
	}
    	
    /**
     * Perform the command when the activation event occurs. 
     */
    public void actionPerformedImpl(ActionEvent ev)
    {
       	QueueSummaryModel model = (QueueSummaryModel)queueTable_.getModel();
		long[] queueIds = getSelectedQueueIds();
		int answer = JOptionPane.NO_OPTION;

		// The automaton is only constructed here, with the main view as its parent and
		// "Opening...." as its label.
		new IncrementalActionAutomaton(new IncrementalOpenQueue(queueIds), 
									   otMainView_, 
									   "Opening....");
    }
    
    
    /**
     * Incremental open of queues
     *
     */
    public class IncrementalOpenQueue implements IncrementalAction
    {
    	/**
    	 * Ids are in selection order; the counter passed to performStep indexes this array.
    	 */
    	private long[] queueIds_;
		private int objCount_;
					
		/**
		 * Constructor
		 * @param queueIds ids of the queues to open
		 */
		public IncrementalOpenQueue(long[] queueIds)
		{
			queueIds_ = queueIds;
			objCount_ = queueIds.length;
			stdlog_.debug("IncrementalOpenQueue: Afer constructing Incremental Open Queue");
		}
		
		/**
		 * Number of steps remaining from the given position
		 * @param counter current position
		 */
		public int getNumStepsRemaining(int counter)
		{
			// Every id is boxed, so no element is null and the result depends only on the array
			// length and counter, as howManyNotNull counts them.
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
			QueueSummaryModel model = (QueueSummaryModel)queueTable_.getModel();
			// The row is looked up again by queue id at the time of each step rather than reusing
			// the originally selected row.
			int row = model.getRowFromQueueId(queueIds_[counter]);
        	Summary summ = (Summary)model.getObjectAt(row);
			doOpen(queueIds_[counter], summ.getObjectClass());
        	stdlog_.debug("performStep: Queue ID counter " + queueIds_[counter]);				
			stdlog_.debug("performStep: Summ = " + summ.getPropertyValue("QueueId"));
        	// Both events are fired after doOpen whatever its outcome, including when the queue
        	// was already open or failed to load.
        	otMainView_.fireObjectTableEvent(summ, 1);
			otMainView_.fireObjectTableEvent(summ, 3);
		}
			
		public void startOfAction() {}
		
		public void endOfAction() {}
    
		public void doOpen(long queueId, Class c)
		{	
			ObjectManager objMgr = ObjectManager.getObjectManager();
			// A queue already in the registry is treated as open: the user gets a warning and
			// nothing is loaded or shown.
			if (objMgr.isInRegistry(queueId) == false)
			{
				try
				{
					BusinessObject busObj = (BusinessObject)objMgr.getBusObj(Media.DBASE, queueId, c);
					// The object was just read from the database, so it is marked as not new
					// before the view manager shows it.
					busObj.setIsNew(false);
					OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
					otViewMgr.showObject(busObj, c);
				}
				catch (ObjectNotFoundException ex)
				{
					// Load failures are reported per queue with its id, and the exception does not
					// leave doOpen.
					String message = " An error occured while loading queue " + 
									 queueId + 
									 ": " + 
									 ex.getMessage();
					JOptionPane.showMessageDialog(otMainView_, 
												  message, 
												  "I/O Error", 
												  JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();
				}
				catch(ObjectIOException ex)
				{
					String message = " An error occured while loading queue " + 
									 queueId + 
									 ": " + 
									 ex.getMessage();
					JOptionPane.showMessageDialog(otMainView_, 
												  message, 
												  "I/O Error", 
												  JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();
				}
			}
			else
			{
				String message = "Queue " + queueId + " is already open";
				JOptionPane.showMessageDialog(otMainView_, 
											  message, 
											  "WARNING", 
											  JOptionPane.WARNING_MESSAGE);
			}
		}
		
    }
}
