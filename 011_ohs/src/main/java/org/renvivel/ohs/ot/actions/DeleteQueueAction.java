/*
 * Deletes the queues selected in a queue summary table from the database, one queue per step of an
 * incremental action. The action handler maps the selected table rows to queue ids through the
 * table's QueueSummaryModel and starts an IncrementalActionAutomaton over the inner
 * IncrementalDeleteQueue. It keeps that automaton in actionAutomaton_, because each deletion step
 * reads its progress dialog. Each step asks the user to confirm. On yes, it closes any open view
 * of the queue without saving, then deletes the stored queue.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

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
  The DeleteQueueAction class  deletes a given queue.

*/
public class DeleteQueueAction extends ActionSuperclass {

  private javax.swing.JTable table_;

  private static Category stdlog_=
    Category.getInstance(org.renvivel.ohs.ot.actions.DeleteQueueAction.class);

  private QueueSummaryModel queueModel_;

  private OTMainView view_;
  
  /**
   * Read by doDeletion to reach the progress dialog while steps run.
   */
  IncrementalActionAutomaton actionAutomaton_;

  /**
   Constructor
   @param  view  view in which the action is displayed
   @param  table  table containing the rows of the queues In the view
   @param name   the name of the  action
  */
  public DeleteQueueAction(OTMainView view,JTable table, String name) {
    super(view,  name);
    view_=view;
    table_ = table;
    // The table's model must be a QueueSummaryModel, or construction fails with
    // ClassCastException; it supplies queue names for the confirmation prompt.
    queueModel_ = (QueueSummaryModel) table_.getModel();
  }



  /**
   * ids[i] belongs to rows[i] in selection order. For example, selected rows {2,5} give the ids of
   * rows 2 and 5, and an empty selection gives an empty array.
   */
  private long[] getSelectedQueueIds() {
     int rows[] = table_.getSelectedRows();
     long ids[]=new long[rows.length];
     QueueSummaryModel model= (QueueSummaryModel) table_.getModel();
     for (int i=0; i<rows.length; i++) {
       ids[i]= model.getQueueId(rows[i]);
     }
     return(ids);
  }

  public void actionPerformedImpl(java.awt.event.ActionEvent event) {

    stdlog_.debug("@@@@@@@@@@@@@@ Delete Action Event "+event);
    QueueSummaryModel model = (QueueSummaryModel)table_.getModel();

    int rows[] = table_.getSelectedRows();

    long ids[]= getSelectedQueueIds();

    IncrementalDeleteQueue incrementalDeleteQueue= new IncrementalDeleteQueue(ids,rows);

    actionAutomaton_=new IncrementalActionAutomaton(
        incrementalDeleteQueue,
        view_,
        "Deleting....");

  }


  public class IncrementalDeleteQueue implements IncrementalAction {
    private long[] queueIds_;
    private int[] rows_;
    private int objCount_;
    private int currrentRow_;


    public IncrementalDeleteQueue(long[] queueIds,int[] rows) {
      queueIds_=queueIds;
      objCount_=queueIds.length;
      rows_=rows;
    }

    public int getNumStepsRemaining(int steps) {
      Long longids[] = new Long[queueIds_.length];
      for (int i=0; i<queueIds_.length; i++) {
        longids[i] = new Long(queueIds_[i]);
      }
      int count = ObjUtils.howManyNotNull( longids, steps);
      return( count);
    }

    public void performStep(int step) {
      doDeletion(queueIds_[step]);
    }

    public void startOfAction() {}  // empty
    public void endOfAction() {}  // empty


    public void doDeletion(long id) {
      OTViewManager vm = OTViewManager.getOTViewMgr();
      QueueViewManager qvm = vm.getQueueViewManager(id);

      String msg="Do you really want to remove queue "+queueModel_.getQueueName(id)+" ? ";
      // Any answer other than yes, including closing the dialog, leaves the queue untouched and
      // the step ends.
      int resp= JOptionPane.showConfirmDialog(table_,msg,"Delete Queue", JOptionPane.YES_NO_OPTION);
      if (resp==JOptionPane.YES_OPTION) {
        try {
          ObjectManager objMgr=ObjectManager.getObjectManager();
          if (qvm!=null) {
          int qvmIndex =OTViewManager.getOTViewMgr().getQueueViewManagers().indexOf(qvm);
          // The open view is closed without saving, so its edits are not written back for a queue
          // that is about to be deleted.
          qvm.closeQueueWithoutSaving();
          // The progress dialog is made visible again after the queue view has closed.
          if (actionAutomaton_.getProgressDialog()!=null)
            actionAutomaton_.getProgressDialog().setVisible(true);
        }
          // If the queue cannot be found, this throws before the delete runs, and the empty catch
          // below lets the step end silently.
          Queue q= (Queue) objMgr.getBusObj(Media.DBASE,id,Queue.class);
        objMgr.deleteBusObj(Media.DBASE,id,Queue.class);
        }
        catch (ObjectNotFoundException e) {
        }
        catch (ObjectIOException e) {
          // I/O failures are only printed to standard error, and the next step still runs.
          e.printStackTrace();
        }
      }
    }



  }


}
