/*
 * Closes the queues selected as open in a queue container, one queue per step of an incremental
 * action. The action handler takes the selected ids, wraps them in the inner IncrementalCloseQueue
 * and hands that to an IncrementalActionAutomaton with a progress label. For step i, performStep
 * closes the i-th id through the queue view manager looked up in the shared OTViewManager. The ids
 * array is taken once when the action fires, so every step indexes into that same snapshot.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueContainer;
import org.renvivel.ohs.ot.gui.QueueViewManager;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * This class implements the action of closing a Queue.
 *
 */
public class CloseQueueAction extends ActionSuperclass {

  private static Category stdlog_= 
    Category.getInstance(
     org.renvivel.ohs.ot.actions.CloseQueueAction.class);

  private QueueContainer queueContainer_;

  public CloseQueueAction(QueueContainer queueContainer, String name) {
    super(queueContainer.getParentFrame(), name);
    queueContainer_=queueContainer;
  }

  public void actionPerformedImpl(ActionEvent event) {
    long[] ids = queueContainer_.getSelectedOpenQueueIds();
    IncrementalCloseQueue incrementalClose=
      new IncrementalCloseQueue(ids);
    // The container must also implement MenuGroups, or this cast throws ClassCastException.
    IncrementalActionAutomaton automaton=
      new IncrementalActionAutomaton(incrementalClose,
                                     (MenuGroups)queueContainer_,
                                     "Closing....");
  }



  public class IncrementalCloseQueue implements IncrementalAction {
    private long[] queueIds_;
    private int objCount_;

    public IncrementalCloseQueue(long[] queueIds) {
      queueIds_=queueIds;
      objCount_=queueIds.length;
      stdlog_.debug("Afer constructing Incremental Open Queue");
    }

    public int getNumStepsRemaining(int steps) {
      Long longids[] = new Long[queueIds_.length];
      for (int i=0; i<queueIds_.length; i++) {
        longids[i] = new Long(queueIds_[i]);
      }
      // Boxing a long never yields null, so every entry is non-null and the count depends only on
      // how howManyNotNull treats steps.
      int count = ObjUtils.howManyNotNull( longids, steps);
      return( count);
    }

    public void performStep(int step) {
      doClose(queueIds_[step]);
    }

    public void startOfAction() {}  // empty
    public void endOfAction() {}  // empty


    public void doClose(long id) {
      OTViewManager vm = OTViewManager.getOTViewMgr();
      QueueViewManager qvm = vm.getQueueViewManager(id);
      // When no view manager is registered for the id, the step does nothing.
      if (qvm!=null)
        qvm.closeQueue();
    }


  }


}
