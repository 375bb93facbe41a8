/*
 * Deletes the queues selected in a queue summary table, one queue per step under a progress
 * automaton. actionPerformedImpl maps the selected rows to queue ids through the table's
 * QueueSummaryModel and starts IncrementalDeleteQueue. Each step asks for confirmation, closes any
 * open view of that queue without saving, and then deletes the queue object from the database. The
 * automaton is kept in a field so a step can bring its progress dialog back after a view is
 * closed.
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

public class DeleteQueueAction extends ActionSuperclass {

    private JTable table_;

    private static Logger stdlog_ =
        Logger.getLogger(DeleteQueueAction.class);

    private QueueSummaryModel queueModel_;
    
    private OTMainView view_;
    
    public DeleteQueueAction(
        OTMainView view,
        JTable table,
        String name) {
            super(view, name);
            view_ = view;
            table_ = table;
            // The table must use a QueueSummaryModel, which also supplies queue names for the
            // confirmation text.
            queueModel_ = (QueueSummaryModel) table_.getModel();
        }
        
        /**
         * Ids come back in the order of the selected rows, so queueIds[i] belongs to rows[i].
         */
        private long[] getSelectedQueueIds() {
            int[] rows = table_.getSelectedRows();
            long[] queueIds = new long[rows.length];
            
            QueueSummaryModel model = (QueueSummaryModel) table_.getModel();
            
            for (int i = 0; i < rows.length; i++) {
                queueIds[i] = model.getQueueId(rows[i]);
            }
            return queueIds;
        }
        
        /**
         * Set on every action and read by the inner steps to reach the progress dialog.
         */
        IncrementalActionAutomaton actionAutomaton_;
        
        public void actionPerformedImpl(ActionEvent ev) {
            stdlog_.debug("@@@@@@@@@@@@@@ Delete Action Event "+ev);
            
            QueueSummaryModel model = (QueueSummaryModel) table_.getModel();
            int[] rows = table_.getSelectedRows();
            long[] queueIds = getSelectedQueueIds();
            
            // Delegate updates to this class
            actionAutomaton_ =
                new IncrementalActionAutomaton(
                                               new IncrementalDeleteQueue(queueIds, rows),
                                               view_,
                                               "Deleting....");
        }
        /**
         * Defines the incremental steps for deleting the queues.
         */		
        
        public class IncrementalDeleteQueue implements IncrementalAction {
            private long[] queueIds_;
            private int[] rows_;
            private int objCount_;
            private int currrentRow_;
            
            public IncrementalDeleteQueue(
                                            long[] queueIds,
                                            int[] rows) {
                queueIds_ = queueIds;
                objCount_ = queueIds.length;
                rows_ = rows;
            }
            
            /**
             * Each id is boxed into a Long so that ObjUtils.howManyNotNull can count the steps
             * left from counter.
             */
            public int getNumStepsRemaining(int counter) {
                Long[] queueObjs = new Long[queueIds_.length];
                for (int i = 0; i < queueIds_.length; i++) {
                    queueObjs[i] = new Long(queueIds_[i]);
                }
                return ObjUtils.howManyNotNull(queueObjs, counter);
            }
            
            /**
             * Each step deletes the queue at its own index, one id per step.
             */
            public void performStep(int counter) {
                doDeletion(queueIds_[counter]);
            }
            
            /** Override the following two methods for some fine control */
            public void startOfAction() {
                //could set and unset cursor or display a message
            }
            
            public void endOfAction() {
                // could set and unset cursor or display a message or
                // clean up after
            }	
            
            /**
             * Any open view is looked up before asking, so it can be closed if the user confirms.
             */
            public void doDeletion(long id) {
                OTViewManager manager = OTViewManager.getOTViewMgr();
                QueueView queueManager = manager.getQueueView(id);
                
                String message =
                    "Do you really want to remove queue "
                    + queueModel_.getQueueName(id)
                    + " ? ";
                // Answering No, or closing the dialog, skips this queue and the automaton moves on
                // to the next one.
                int n = 
                    JOptionPane.showConfirmDialog(
                                                  table_,
                                                  message,
                                                  "Delete Queue",
                                                  JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION) {
                    try {
                        ObjectManager objMgr = ObjectManager.getObjectManager();
                        
                        // An open view is closed without saving before the delete, so edits
                        // pending in that view are discarded.
                        if (queueManager != null) {
                            int iViewList = OTViewManager.getOTViewMgr().getQueueViews().indexOf(queueManager);
                            queueManager.closeQueueWithoutSaving();
                            // Makes the progress dialog visible again after the view is closed, if
                            // the automaton has one.
                            if (actionAutomaton_.getProgressDialog() != null) {
                                actionAutomaton_.getProgressDialog().setVisible(true);
                            }
                            
                        }
                        // The class is derived from the queue id, and the queue is loaded from and
                        // deleted in Media.DBASE.
                        Class c = Config.getCfg().getClassFromQueueId(id);
                        Queue queue =
                            (Queue) objMgr.getBusObj(Media.DBASE, id, c);
                        objMgr.deleteBusObj(Media.DBASE, id, c);
                        
                    } catch (ObjectNotFoundException ex) {
                    } catch (ObjectIOException ex) {
                        ex.printStackTrace();
                    }
                }
            } 
        } 		
        
    }
