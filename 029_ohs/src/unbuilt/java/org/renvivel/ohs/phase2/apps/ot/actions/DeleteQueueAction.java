package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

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

/** Deletes the queues selected in the queue summary table. */
public class DeleteQueueAction extends ActionSuperclass {

    private JTable table_;
    private static Category stdlog_ = Category.getInstance(DeleteQueueAction.class);
    private QueueSummaryModel queueModel_;
    private OTMainView view_;
    IncrementalActionAutomaton actionAutomaton_;

    public DeleteQueueAction(OTMainView mainView, JTable pTable,  String name) {
        super(mainView, name);
        view_ = mainView;
        table_ = pTable;
        queueModel_ = (QueueSummaryModel)table_.getModel();

    }

    /**
     * Maps the selected view rows to queue ids through the model; the row order gives the order of
     * deletion.
     */
    private long[] getSelectedQueueIds() {
        int   []array = table_.getSelectedRows();
        long  [] queueIds = new long[array.length];
        QueueSummaryModel qsm = (QueueSummaryModel) table_.getModel();
        for (int i = 0; i< array.length; i++) {
            queueIds[i] = qsm.getQueueId(array[i]);
            }
        return queueIds;
        }

    /** if the menu item is selected, this is what happens.
     *  The selected queues are deleted one by one by an IncrementalActionAutomaton,
     *  each deletion being confirmed by the user */
    public void  actionPerformedImpl(ActionEvent ev) {

        stdlog_.debug("@@@@@@@@@@@@@@ Delete Action Event "  + ev);
        QueueSummaryModel qsm = (QueueSummaryModel) table_.getModel();
        int [] array = table_.getSelectedRows();
        long [] queueIds = getSelectedQueueIds();
        // Kept in a field because doDeletion shows the automaton's progress dialog again after a
        // queue view has been closed.
        actionAutomaton_ = new IncrementalActionAutomaton( new
                IncrementalDeleteQueue(queueIds, array) , view_,
                "Deleting....");
        }//actionPerformed

    public class IncrementalDeleteQueue implements  IncrementalAction  {

        private long []queueIds_;
        private int []rows_;
        private int objCount_;
        private int currrentRow_;

        public IncrementalDeleteQueue (long [] queueIds, int[] rows) {
            queueIds_ = queueIds;
            objCount_ = queueIds_.length;
            rows_ = rows;
            }

        /** call if you wish to find out how many steps are remaining.*/
        public int  getNumStepsRemaining(int  i) {
            Long []longArr = new Long[queueIds_.length];
            for (int  j=0; j<queueIds_.length; j++)  {
                longArr[j] = new Long(queueIds_[j]);
                }
            return(ObjUtils.howManyNotNull(longArr, i));
            }//getNumStepsRemaining

        /** do whatever you need to do for the i-th step, if this is
             * only one step, then just do nothing if i != 0 */
        public void performStep(int i)  {

            doDeletion(queueIds_[i]);

            }//perform


        /** this method will be called before the first  call
             * to performStep is made, so that preparations
             * for the following steps can be made*/
        public void startOfAction()  {
            }//start

        /** this method will be called after the last  call
             * to performStep has been made*/
        public void endOfAction()  {
            }
    /**
     * Each queue needs its own yes/no confirmation, and any answer other than yes skips that
     * queue. An open view is closed without saving before the object is removed from the database.
     */
    public void  doDeletion(long qid) {

        OTViewManager  otvm = OTViewManager.getOTViewMgr();
        QueueView  queueView = otvm.getQueueView(qid);
        int confirm = -1;
        // The name is taken from the model before any deletion happens.
        String qname =  queueModel_.getQueueName(qid);
        String   warningMsg     =  new StringBuffer().append( "Do you really want to remove queue ")
                                    .append(qname).append(" ? ").toString();
        confirm = JOptionPane.showConfirmDialog(table_, warningMsg, "Delete Queue",
                                    JOptionPane.YES_NO_OPTION);

        if (confirm != JOptionPane.YES_OPTION) {
            return;
            }

        Media m;
        Class z;
        ObjectManager objectManager;

        try {
            objectManager = ObjectManager.getObjectManager();
             if (queueView != null)  {

                otvm.getQueueViews().indexOf(queueView);
                queueView.closeQueueWithoutSaving();
                // Closing the view can hide the progress dialog, so it is made visible again if
                // one exists.
                if (actionAutomaton_.getProgressDialog() != null) {
                    actionAutomaton_.getProgressDialog().setVisible(true);
                    }
            }
            m = Media.DBASE;
            z = Config.getCfg().getClassFromQueueId(qid);
            Queue myQ = (Queue) objectManager.getBusObj(m, qid, z);
            // A missing object is ignored quietly; an I/O error only prints a stack trace, and the
            // next queue is still processed.
            objectManager.deleteBusObj(m, qid, z);
            }

        catch(ObjectNotFoundException e) {
            }
        catch(ObjectIOException oioe) {
            oioe.printStackTrace();
            }
        }//doDeletion
        }

    }
