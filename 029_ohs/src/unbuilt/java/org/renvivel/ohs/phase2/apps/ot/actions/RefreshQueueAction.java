/*
 * Refreshes the queues selected in a given table from the database, one queue per step of an
 * IncrementalActionAutomaton labelled "Refreshing....". Row indices are mapped to queue ids when
 * the action fires. Each step reloads the queue through ObjectManager, fires size and name events
 * so listeners redraw, and hands the queue to its QueueView when one is open. A queue that was not
 * in the registry beforehand is fetched only for the refresh and dropped again afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class RefreshQueueAction extends ActionSuperclass  {
    private static Category stdlog_ =
        Category.getInstance(org.renvivel.ohs.phase2.apps.ot.actions.RefreshQueueAction.class.getName());
    private JTable table_;
    private QueueSummaryModel queueModel_;
    private OTMainView view_;
    /**
     * Holds the automaton from the latest run; each new action replaces it.
     */
    IncrementalActionAutomaton actionAutomaton_;

    public RefreshQueueAction(OTMainView view,JTable table,String s) {
	// Note that the parent is the view, not the table
	super(view,s);
	view_ = view;
	table_ = table;
	// The table's model must be a QueueSummaryModel, or this cast throws.
	queueModel_ = (QueueSummaryModel) table_.getModel();
    }

    private long [] getSelectedQueueIds() {
        int [] rowsselect = table_.getSelectedRows();
        long [] idselects = new long[rowsselect.length];
        QueueSummaryModel model = 
               (QueueSummaryModel) table_.getModel();
        for(int i=0;i<rowsselect.length;i++)
          idselects[i] = model.getQueueId(rowsselect[i]);
        return idselects;
    }

    public void actionPerformedImpl(ActionEvent event) {
	stdlog_.debug("RefreshQueueAction Event "+event);
        QueueSummaryModel model =
               (QueueSummaryModel) (table_.getModel());
        int []  rowsselect = table_.getSelectedRows();
        long [] idselects = getSelectedQueueIds();
	actionAutomaton_ = new IncrementalActionAutomaton(new IncrementalRefreshQueue(idselects,rowsselect),view_,"Refreshing....");
	
    }

    /** refresh selected queues.
     */
    public class IncrementalRefreshQueue implements IncrementalAction {  
        /** Queue ids to refresh.
         */
        private long [] queueIds_;
        /** Rows to refresh
         */
        private int [] rows_;

        private int objCount_;

        private int currrentRow_;

        /** Construct incremental action.
         ** @param queueIds queue ids to refresh
         ** @param rows_ rows to refresh
         */

        public IncrementalRefreshQueue(long [] queueIds,int []rows_) {
	  queueIds_ = queueIds;
          objCount_ = queueIds_.length;
          this.rows_ = rows_;
        }

        public int getNumStepsRemaining(int currentCounter) {
          Long objIds []= new Long[queueIds_.length];
	  for(int i=0;i<queueIds_.length;i++){
            objIds[i] = new Long(queueIds_[i]);
	  }
          return(ObjUtils.howManyNotNull(objIds,currentCounter));
        }
        /**
         * The counter indexes queueIds_ directly, so it must stay below the array length.
         */
        public void performStep(int currentCounter) {
	    doRefresh(queueIds_[currentCounter]);
	}
	public void startOfAction() { }
	
	public void endOfAction() { }

        public void doRefresh(long queueId) {
	    // Null when no view shows this queue; the refresh still runs, and only the view update is
	    // skipped.
	    QueueView view=OTViewManager.getOTViewMgr().getQueueView(queueId);
	    try {
		ObjectManager objMan = ObjectManager.getObjectManager();
		Queue newQueue = null; 
		// Records whether the queue was registered before this call, so the end of the method
		// knows whether to forget it.
		boolean loaded=true;
		if (!objMan.isInRegistry(queueId)){
		    // object is not loaded into registry
		    // retrieve queue on the fly
		    loaded=false;
		}
		// The class is looked up from the id through Config, so doRefresh needs nothing but the
		// id.
		Class queueClass=Config.getCfg().getClassFromQueueId(queueId);
		Queue queue =(Queue) objMan.getBusObj(Media.DBASE,queueId,
						      queueClass);
		// getBusObj supplies the object used below; refreshBusObj then reloads that id and class
		// from the database.
		objMan.refreshBusObj(Media.DBASE,queueId,queueClass); 
		// this calls set size which causes the view to be refreshed
		queue.setSize(queue.getSize());
		queue.fireNameEvent();
		if(view!=null)
		    view.setQueue(queue);
		// Clears the queue's update flag once the refresh has been announced.
		queue.setUpdate(false);
		// if queue was only retrieved to perform action then it needs to bee
		// removed from the registry
		if(!loaded){
		    objMan.forgetBusObj(Media.DBASE,queueId,queueClass);
		}
	    }
	    catch (ObjectNotFoundException exc) {
		// Each failure is shown in a warning dialog with no parent component and printed; the step
		// then returns normally instead of throwing.
		JOptionPane.showMessageDialog(null,"An error occured while loading the Queue", "I/O Error",JOptionPane.WARNING_MESSAGE);
		exc.printStackTrace();
	    }
	    catch (ObjectIOException exc) {
		JOptionPane.showMessageDialog(null,"An error occured while loading the Queue", "I/O Error",JOptionPane.WARNING_MESSAGE);
		exc.printStackTrace();
	    }catch (SQLException e) {
		JOptionPane.showMessageDialog(null,"A SQL  occured while loading the Queue", "SQL Error",JOptionPane.WARNING_MESSAGE);
		e.printStackTrace();
	    }
	}
    }
	
}
