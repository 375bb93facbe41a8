package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Closes the views of the open queues selected in a queue container.
 */
public class CloseQueueAction extends ActionSuperclass {
    private static Logger stdlog_ =
        Logger.getLogger(CloseQueueAction.class);
    private QueueContainer queueContainer_;

    /**
     * The parent frame, not the container, is handed to the superclass.
     */
    public CloseQueueAction(QueueContainer queueContainer, String name) {
        super(queueContainer.getParentFrame(), name);
        queueContainer_ = queueContainer;
    }

    /**
     * The container must also implement MenuGroups for the cast below. The selected open queues
     * are closed one per step under a "Closing...." progress display.
     */
    public void actionPerformedImpl(ActionEvent ev) {
        long[] queueIds = queueContainer_.getSelectedOpenQueueIds();

        // Delegate updates to this class
        new IncrementalActionAutomaton(
                new IncrementalCloseQueue(queueIds),
                (MenuGroups) queueContainer_,
                "Closing....");
    }

    public class IncrementalCloseQueue implements IncrementalAction {
        private long[] queueIds_;
        private int objCount_;

        public IncrementalCloseQueue(long[] queueIds) {
            queueIds_ = queueIds;
            objCount_ = queueIds.length;
            stdlog_.debug("Afer constructing Incremental Open Queue");
        }

        /** How many ids are left to close */
        @Override
        public int getNumStepsRemaining(int counter) {
            // The ids are boxed on every call, because howManyNotNull takes an object array.
            Long[] queueObjs = new Long[queueIds_.length];
            for (int i = 0; i < queueIds_.length; i++)
                queueObjs[i] = new Long(queueIds_[i]);
            return ObjUtils.howManyNotNull(queueObjs, counter);
        }

        /** Close one queue */
        @Override
        public void performStep(int counter) {
            // The step counter indexes queueIds_ directly.
            doClose(queueIds_[counter]);
        }

        /** Override the following two methods for some fine control */
        @Override
        public void startOfAction() {}

        @Override
        public void endOfAction() {}

        /**
         * Use the OTViewManager to find an existing view for this Queue.
         * If found, close it.
         */
        public void doClose(long queueId) {
            OTViewManager manager = OTViewManager.getOTViewMgr();
            // A queue with no open view is passed over.
            QueueView qvm = manager.getQueueView(queueId);
            if (qvm != null)
                qvm.closeQueue();
        }
    } // END INNER CLASS
} // END CLASS
