package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Reload the selected open queues from the dbase.
 */
public class ReloadQueueAction extends ActionSuperclass
{
    private static  Logger stdlog_ = Logger.getLogger(ReloadQueueAction.class);


    /** The container view for the queues being shown.*/
    private QueueContainer queueContainer_;

    /**The frame which needs to be disabled to stop user doing other stuff while this is loading.*/
    private JFrame parentFrame_;



    /**
     *  Constructor. The parent frame is passed in where needed for disabling
     * so the user cannot use the OT while it is loading.
     * @param queueContainer
     * @param frame
     * @param name
     */
    /**
     * On a queue view: the view is the container and the frame.
     */
    public ReloadQueueAction(QueueView queueView, String name)
    {
        this(queueView, queueView, name);
    }

    public ReloadQueueAction(QueueContainer queueContainer, JFrame frame, String name)
    {
        // The frame is both the action's parent and the automaton's parent. This keeps the user
        // out of the OT while the reload runs.
        super(frame , name);
        queueContainer_ = queueContainer;
        parentFrame_ = frame;

    }

    @Override
    public void actionPerformedImpl(ActionEvent ev)
    {

            long[] queueIds = queueContainer_.getSelectedOpenQueueIds();
            // No confirmation is asked; the reload always goes ahead
            int result=0;
            // result is 0, the value of JOptionPane.YES_OPTION, so the first case is always taken.
            switch (result)
            {
                case JOptionPane.YES_OPTION:
                    // The automaton is not kept. It drives itself over the ids that were selected
                    // when the action fired.
                    new IncrementalActionAutomaton(new IncrementalReloadQueue(queueIds) , parentFrame_, "Reverting....");
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    break;
            }
    }

    /**
     * Reloads each queue through its open queue view.
     */
    public class IncrementalReloadQueue implements IncrementalAction
	{
        private long[] queueIds_;
        private int objCount_;
        private Queue queue_;

        public IncrementalReloadQueue(long[] queueIds)
        {
            queueIds_ = queueIds;
            objCount_ = queueIds.length;
            stdlog_.debug("Afer constructing Incremental Open Queue");
        }

        public int getNumStepsRemaining(int counter)
        {
            Long[] queueObjs = new Long[queueIds_.length];
            for(int i = 0; i < queueIds_.length;i++)    queueObjs[i] = new Long(queueIds_[i]);

            return ObjUtils.howManyNotNull(queueObjs, counter);
        }

        /**
         * The counter indexes queueIds_ directly and must stay below its length.
         */
        public void performStep(int counter)
        {
            doReload(queueIds_[counter] );
        }

        public void startOfAction()
        {

        }
        public void endOfAction()
        {
        }

        public void doReload(long queueId)
        {

            stdlog_.debug("doReload: " + queueId);
             OTViewManager manager = OTViewManager.getOTViewMgr();
            // Each id must have an open view. The ids come from getSelectedOpenQueueIds.
            QueueView queueMgr = manager.getQueueView(queueId);

            // queue_ keeps only the last queue reloaded.
            queue_ = queueMgr.reloadQueue();
        }


    }
}
