package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.utilities.ObjUtils;

/** Closes the selected open queues. */
public class CloseQueueAction extends ActionSuperclass {

    private static Category stdlog_ = Category.getInstance(CloseQueueAction.class);
    
    private QueueContainer  queueContainer_;

    public CloseQueueAction(QueueContainer pqueueContainer, String name) {
        super(pqueueContainer.getParentFrame(), name);
        queueContainer_ = pqueueContainer;
        }

    /** if the menu item is selected, this is what happens.
     *  The currently selected open queues are closed one by one
     *  by an IncrementalActionAutomaton */
    public void  actionPerformedImpl(ActionEvent ev) {

        // Only open queues are taken, so doClose normally finds a view for each id; an empty array
        // still starts the automaton.
        long []queueIds = queueContainer_.getSelectedOpenQueueIds();
         
        new IncrementalActionAutomaton( new
                IncrementalCloseQueue(queueIds),(MenuGroups)queueContainer_ ,   "Closing....");
        }//actionPerformed

    /**
     * Closes one queue per step, so a long selection can be driven in increments by the automaton.
     */
    public class IncrementalCloseQueue implements  IncrementalAction  {

        private long []queueIds_;
        private int objCount_;

        /**
         * The array is kept as given, not copied; the step index i is used directly as an index
         * into it.
         */
        public IncrementalCloseQueue (long [] queueIds) {
            queueIds_ = queueIds;
            objCount_ = queueIds_.length;
            stdlog_.debug("Afer constructing Incremental Open Queue");
            }

        /** call if you wish to find out how many steps are remaining.*/
        public int  getNumStepsRemaining(int  i) {
            // Every element is boxed, so no entry is ever null here; the count depends only on
            // what ObjUtils.howManyNotNull does with the start index i.
            Long []longArr = new Long[queueIds_.length];
            for (int  j=0; j<queueIds_.length; j++)  {
                longArr[j] = new Long(queueIds_[j]);
                }
            return(ObjUtils.howManyNotNull(longArr, i));
            }//getNumStepsRemaining

        /** do whatever you need to do for the i-th step, if this is
             * only one step, then just do nothing if i != 0 */
        public void performStep(int i)  {
            doClose(queueIds_[i]);
            }//performStep

        /** this method will be called before the first  call
             * to performStep is made, so that preparations
             * for the following steps can be made*/
        public void startOfAction()  {
            }

        /** this method will be called after the last  call
             * to performStep has been made*/
        public void endOfAction()  {
            }

    /**
     * A queue with no open view is skipped without notice, so ids that are already closed are
     * harmless.
     */
    public void  doClose(long qid) {

        OTViewManager  otvm = OTViewManager.getOTViewMgr();
        QueueView  queueView = otvm.getQueueView(qid);
        if (queueView != null)  {
            queueView.closeQueue();
            }
        }//doClose
        }

    }//class
