/*
 * Reloads the queues selected in a summary table from the database, one queue per step. The action
 * maps each selected row to a queue id through the table's QueueSummaryModel and hands the ids to
 * an IncrementalActionAutomaton, which calls back into IncrementalRefreshQueue to count and
 * perform the steps. Each step fetches the queue, refreshes it, pushes the new state to the table
 * and to any open queue view, and clears its update flag.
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
 * Refresh a queue from the dbase.
 * If the queue was not in the client registry before, it is forgotten again after the refresh.
 */
public class RefreshQueueAction extends ActionSuperclass
{
    private static  Logger stdlog_ = Logger.getLogger(RefreshQueueAction.class);
    private JTable table_;
    private QueueSummaryModel queueModel_;
    private OTMainView view_;


    /** The automaton driving the current refresh.  */
    IncrementalActionAutomaton actionAutomaton_;

    public RefreshQueueAction(OTMainView view, JTable table  , String name)
    {
        super(view , name);
        view_ = view;
        table_ = table;
        // The table must be backed by a QueueSummaryModel; any other model makes this cast throw
        // ClassCastException at construction.
        queueModel_ = (QueueSummaryModel)table_.getModel();

    }

    /**
     * Row indices from the JTable go to the model unconverted, in selection order: rows 3 and 7
     * give the ids of model rows 3 and 7. No selection yields an empty array.
     */
    private long[] getSelectedQueueIds( )
    {
        int[] rows = table_.getSelectedRows();
        long[] queueIds = new long[rows.length];

        QueueSummaryModel model = (QueueSummaryModel)table_.getModel();
        for(int i = 0; i < rows.length;i++)
        {
            queueIds[i] = model.getQueueId(rows[i]);
        }
        return queueIds;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev)
    {

            stdlog_.debug("RefreshQueueAction Event " + ev);
            QueueSummaryModel model = (QueueSummaryModel)table_.getModel();
            int[] rows = table_.getSelectedRows();
            long[] queueIds = getSelectedQueueIds();
            // Building the automaton is all this method does to start the refresh; stepping
            // through the ids is driven by the automaton through the IncrementalAction callbacks.
            actionAutomaton_ = new IncrementalActionAutomaton(new IncrementalRefreshQueue(queueIds, rows) ,view_ , "Refreshing....");
    }

    public class IncrementalRefreshQueue  implements IncrementalAction
	{
        private long[] queueIds_;
        private int[] rows_;
        private int objCount_;
        private int currrentRow_;

        public IncrementalRefreshQueue(long[] queueIds, int[] rows)
        {
            queueIds_ = queueIds;
            objCount_ = queueIds.length;
            rows_ = rows;
        }

        /**
         * Each id is boxed into a Long, so every entry passed to howManyNotNull is non-null.
         */
        public int getNumStepsRemaining(int counter)
        {
            Long[] queueObjs = new Long[queueIds_.length];
            for(int i = 0; i < queueIds_.length;i++)    queueObjs[i] = new Long(queueIds_[i]);

            return ObjUtils.howManyNotNull(queueObjs, counter);
        }

        /**
         * counter indexes queueIds_ directly, so it must stay within 0 to length - 1.
         */
        public void performStep(int counter)
        {
            doRefresh(queueIds_[counter] );
        }

        public void startOfAction()
        {

        }
        public void endOfAction()
        {

        }

        public void doRefresh(long id)
        {
            OTViewManager manager = OTViewManager.getOTViewMgr();
            QueueView queueManager = manager.getQueueView(id);

            try
            {
                ObjectManager objMgr = ObjectManager.getObjectManager();
                Queue queue = null;
                boolean inRegistry = true;

                // Membership is recorded before getBusObj runs, so the forgetBusObj at the end
                // reflects the state before this refresh; an already registered queue stays
                // registered.
                if (!objMgr.isInRegistry(id))
                {
                    inRegistry = false;
                }



                // The class is looked up from the id so getBusObj, refreshBusObj and forgetBusObj
                // all address the same object type.
                Class c = Config.getCfg().getClassFromQueueId(id);
                queue = (Queue) objMgr.getBusObj(Media.DBASE, id, c);

                objMgr.refreshBusObj(Media.DBASE, id, c);


                // Fire the queue name event so the table model updates the gui

                queue.setSize(queue.getSize());
                queue.fireNameEvent();
                // Only a queue with an open view is swapped into it; otherwise the fired event is
                // the only GUI update.
                if(queueManager != null) queueManager.setQueue(queue);
                queue.setUpdate(false);

                if (!inRegistry)
                {
                    objMgr.forgetBusObj(Media.DBASE, id, c);
                }
            } catch (ObjectNotFoundException ex)
            {
                // Each failure is caught and shown in its own warning dialog, so performStep
                // returns normally rather than throwing.
                JOptionPane.showMessageDialog(null, "An error occured while loading the Queue", "I/O Error", JOptionPane.WARNING_MESSAGE);
                ex.printStackTrace();
            } catch (ObjectIOException ex)
            {
                JOptionPane.showMessageDialog(null, "An error occured while loading the Queue", "I/O Error", JOptionPane.WARNING_MESSAGE);
                ex.printStackTrace();
            } catch (SQLException ex)
            {
                JOptionPane.showMessageDialog(null, "A SQL  occured while loading the Queue", "SQL Error", JOptionPane.WARNING_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
}
