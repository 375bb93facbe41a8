/*
 * Deletes the queues selected in a queue summary table, one queue per step of an
 * IncrementalActionAutomaton. actionPerformedImpl turns the selected rows into queue ids and hands
 * them to IncrementalDeleteQueue. For each id, that class asks the user to confirm the deletion.
 * If a view for the queue is open, it closes the view without saving and shows the progress dialog
 * again. It then loads the queue from the database and deletes it. The inner class reads the outer
 * fields table_, queueModel_ and actionAutomaton_, so those fields are shared by every step of a
 * run.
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
 * Delete a Queue. 
 */

public class DeleteQueueAction extends ActionSuperclass {

    /**
     * The model of this table must be a QueueSummaryModel, because the constructor and both
     * selection methods cast it to that type.
     */
    private JTable table_;

    private static Logger stdlog_ = Logger.getLogger(DeleteQueueAction.class);
    
    /**
     * Cached in the constructor and used by doDeletion to put the queue name into the confirmation
     * prompt.
     */
    private QueueSummaryModel queueModel_;

    /** Frame associated with this view */

    private OTMainView view_;

    /**
     * Holds the automaton of the latest run so that doDeletion can reach its progress dialog.
     */
    IncrementalActionAutomaton actionAutomaton_;

    /**
     * Construct with a reference to an OT view
     */
    public DeleteQueueAction(OTMainView view, JTable table, String name) {

        super(view, name);

        view_ = view;

        table_ = table;
        // Throws ClassCastException if the table was built with any other model type.
        queueModel_ = (QueueSummaryModel) table_.getModel();

    }
    
 

    /**
     * Maps each selected row index to its queue id, keeping the selection order. An empty
     * selection gives an empty array, so the automaton receives no ids.
     */
    private long[] getSelectedQueueIds() {

        int[] rows = table_.getSelectedRows();
        long[] queueIds = new long[rows.length];
        QueueSummaryModel model = (QueueSummaryModel) table_.getModel();

        for (int i = 0; i < rows.length; i++)
            queueIds[i] = model.getQueueId(rows[i]);

        return queueIds;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformedImpl(ActionEvent ev) {

        stdlog_.debug("@@@@@@@@@@@@@@ Delete Action Event "
                + ev);

        QueueSummaryModel model = (QueueSummaryModel) table_.getModel();
        // The row indices are collected alongside the ids, so the two arrays run in parallel.
        int[] rows = table_.getSelectedRows();
        long[] queueIds = getSelectedQueueIds();

        
        // The automaton drives the steps and shows progress over the main view under the title
        // "Deleting....".
        actionAutomaton_ = new IncrementalActionAutomaton(new IncrementalDeleteQueue(queueIds, rows),
                view_, "Deleting....");

    }

    /**
     * Inner class to delete queues step by step, so that the progress
     * dialog can be shown again after an open queue view has been closed.
     */
    public class IncrementalDeleteQueue implements IncrementalAction {

        private long[] queueIds_;

        private int[] rows_;

        private int objCount_;

        private int currrentRow_;

        public IncrementalDeleteQueue
            (long[] queueIds, int[] rows) {
                
            queueIds_ = queueIds;
            objCount_ = queueIds.length;
            rows_ = rows;

        }

        /**
         * Called by automaton to determine progress
         */
        public int getNumStepsRemaining(int counter) {

            // Boxes every id, so no element of the array is null, and passes the array with the
            // counter to ObjUtils.howManyNotNull, whose result is reported to the automaton as the
            // steps left.
            Long[] queueObjs = new Long[queueIds_.length];
            for (int i = 0; i < queueIds_.length; i++)
                queueObjs[i] = new Long(queueIds_[i]);

            return ObjUtils.howManyNotNull(queueObjs, counter);

        }

        public void performStep(int counter) {

            // The counter is used directly as an index, so the automaton must keep it between zero
            // and the number of ids minus one.
            doDeletion(queueIds_[counter]);
        }

        public void startOfAction() {
        }

        public void endOfAction() {
        }

        public void doDeletion(long id) {

            // First get rid of any associated view if it is open

            OTViewManager manager = OTViewManager.getOTViewMgr();
            // Null when no view is open for this queue.
            QueueView queueManager = manager.getQueueView(id);

            String message = "Do you really want to remove queue " +
                    queueModel_.getQueueName(id) +
                    " ? ";
            // One prompt is shown per queue. Choosing No or dismissing the dialog skips that
            // queue, and nothing is closed or deleted.
            int n = JOptionPane.showConfirmDialog(table_,
                    message,
                    "Delete Queue",
                    JOptionPane.YES_NO_OPTION);

            if (n == JOptionPane.YES_OPTION) {

                try {

                    ObjectManager objMgr = ObjectManager.getObjectManager();

                    if (queueManager != null) {

                        int index = OTViewManager.getOTViewMgr().getQueueViews()
                                .indexOf(queueManager);

                        // The view is closed before the database delete, and any unsaved edits in
                        // it are discarded.
                        queueManager.closeQueueWithoutSaving();

                        // The automaton may have no progress dialog, so the dialog is null-checked
                        // before it is shown again.
                        if (actionAutomaton_.getProgressDialog() != null)
                            actionAutomaton_.getProgressDialog().setVisible(true);
                    }

                    // Now delete the object

                    Class c = Config.getCfg().getClassFromQueueId(id);
                    // The class is resolved from the queue id and the object is loaded first. If
                    // the load throws ObjectNotFoundException, the delete is never reached.
                    Queue queue = (Queue)
                            objMgr.getBusObj(Media.DBASE, id, c);
                    objMgr.deleteBusObj(Media.DBASE, id, c);

                }

                catch (ObjectNotFoundException ex) {
                }

                catch (ObjectIOException ex) {

                    // An I/O failure affects only this queue and is printed to standard error.
                    // Later steps still run.
                    ex.printStackTrace();
                }
            }
        }

    }

}
