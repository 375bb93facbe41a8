/*
 * Opens the queues selected in the main view's queue table as object views, one queue per step of
 * an IncrementalActionAutomaton labelled "Opening....". The selected rows are turned into queue
 * ids first. Each step then looks the id up again in the table model and loads the queue from the
 * database through ObjectManager, unless it is already registered. It shows the queue through
 * OTViewManager and fires two table events on the main view. A queue that is already in the
 * registry gives a warning instead of a second load.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class OpenQueueAction extends ActionSuperclass  {
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.apps.ot.actions.OpenQueueAction.class.getName());
    private JTable queueTable_;
    private JTable openQueueTable_;
    private OTMainView otMainView_;
    private Class dispClass_;

    public OpenQueueAction(OTMainView otMainView,String s) {
	super(otMainView,s);
	queueTable_ = otMainView.getQueueTable();
	openQueueTable_ = otMainView.getOpenQueueTable();
	otMainView_ = otMainView;
	dispClass_=otMainView_.getDisplayedObjectClass();
    }

    /**
     * Maps each selected row index to the queue id that the QueueSummaryModel holds for it; with
     * no rows selected the array is empty.
     */
    private long [] getSelectedQueueIds() {
        int [] rowsselect = queueTable_.getSelectedRows();
        long [] idselects = new long[rowsselect.length];
        QueueSummaryModel model = 
               (QueueSummaryModel) queueTable_.getModel();
        for(int i=0;i<rowsselect.length;i++)
          idselects[i] = model.getQueueId(rowsselect[i]);
        return idselects;
    }

    public void actionPerformedImpl(ActionEvent event) {
        QueueSummaryModel model =
               (QueueSummaryModel) (queueTable_.getModel());
        long [] idselects = getSelectedQueueIds();
	new IncrementalActionAutomaton(new IncrementalOpenQueue(idselects),otMainView_,"Opening....");
    }

    /** Open selected queues.
     */
    public class IncrementalOpenQueue implements IncrementalAction {  


        /** Queue ids to open.
         */
        private long [] queueIds_;

        private int objCount_;

        /** Construct incremental action.
         ** @param queueIds queue ids to open
         */

        public IncrementalOpenQueue(long [] queueIds) {
	  queueIds_ = queueIds;
          objCount_ = queueIds_.length;
          stdlog_.debug("IncrementalOpenQueue: Afer constructing Incremental Open Queue");
        }


        /**
         * Boxes every id into a Long and leaves the count to ObjUtils.howManyNotNull, starting
         * from the current counter.
         */
        public int getNumStepsRemaining(int currentCounter) {
          Long objIds []= new Long[queueIds_.length];
	  for(int i=0;i<queueIds_.length;i++){
            objIds[i] = new Long(queueIds_[i]);
	  }
          return(ObjUtils.howManyNotNull(objIds,currentCounter));
        }

        public void performStep(int currentCounter) {
          QueueSummaryModel model =
               (QueueSummaryModel) queueTable_.getModel();
	  // The row is found again from the queue id rather than kept from selection time, so the
	  // summary still matches the id if rows have moved since.
	  Summary summ=model.getObjectAt(model.getRowFromQueueId(queueIds_[currentCounter]));
	  doOpen(queueIds_[currentCounter],summ.getObjectClass());
          stdlog_.debug("performStep: Queue ID counter "+queueIds_[currentCounter]);
          stdlog_.debug("performStep: Summ = "+ summ.getPropertyValue("QueueId"));
          // These events fire even when doOpen only warned or reported an error.
          otMainView_.fireObjectTableEvent(summ,1);
          otMainView_.fireObjectTableEvent(summ,3);
	}
	public void doOpen(long queueId,Class objClass){
	    ObjectManager objMan =  ObjectManager.getObjectManager();
	    // The registry check keeps one in-memory copy per queue id; an id that is already there
	    // gets a warning instead of a second load.
	    if (!objMan.isInRegistry(queueId)) {
		try {
		    //Should be of a queue class
		    BusinessObject queue = (BusinessObject) objMan.getBusObj(Media.DBASE,queueId,objClass); 
		    // Marks the object as one that already exists in the database, since it was just
		    // loaded from there.
		    queue.setIsNew(false);
		    OTViewManager.getOTViewMgr().showObject(queue,objClass);
		}
		catch (ObjectNotFoundException exc) {
		    String errms = " An error occured while loading queue "
			+ queueId + ": " + exc.getMessage();
		    JOptionPane.showMessageDialog(otMainView_, errms, "I/O Error",
						  JOptionPane.ERROR_MESSAGE);
		    exc.printStackTrace();
		}catch (ObjectIOException exc) {
		    String errms = " An error occured while loading queue "
			+ queueId + ": " + exc.getMessage();
		    JOptionPane.showMessageDialog(otMainView_, errms, "I/O Error",
						  JOptionPane.ERROR_MESSAGE);
		    exc.printStackTrace();
		}
	    }
	    else {
		String errms = "Queue "+queueId +" is already open";
		JOptionPane.showMessageDialog(otMainView_, errms, "WARNING",
					      JOptionPane.WARNING_MESSAGE);
	    }
	}
	
        public void startOfAction() {}
        public void endOfAction() {}
    }
	
}
