package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
  * An action to close a bunch (or single)queues in a container.
  * This will be used by context sensitive menus.
  */
public class CloseQueueAction extends ActionSuperclass
{

    private static final long serialVersionUID = 1L;

    private static Logger LOG =  Logger.getLogger(CloseQueueAction.class);


  private QueueContainer queueContainer_;


  /**
    * @param queueContainer the queue container.
    * @param name the name of the action.
    */
  public CloseQueueAction(QueueContainer queueContainer, String name) {

    super(queueContainer.getParentFrame(), name);
    queueContainer_ = queueContainer;
  }


  /**
    * Constructor
    * @param queueContainer the queue container.
    * @param comp the parent component
    * @param name the name of the action.
    */
  public CloseQueueAction(QueueContainer queueContainer, JComponent comp,
    String name) {

    super(comp, name);
    queueContainer_ = queueContainer;
  }


  /**
    * This method is called whenever the action is performed.
    * This implementation performs the following actions:
    *
    * <UL>A new IncrementalCloseQueue object is constructed which
    * implements IncrementalAction and performs the close queue action.
    * <LI> create an IncrementalAction object which will sequentially perform
    * the close methods for the selected open queues.
    *
    *
    * @param ev the event that caused the action.
    */
  @Override
  public void actionPerformedImpl(ActionEvent ev) {

    // Only queues that are both selected and currently open are closed. The ids are read once
    // here, so later selection changes do not affect this run.
    long[] queueIds = queueContainer_.getSelectedOpenQueueIds();

    // No reference to the incremental action is kept; the parent frame is passed so progress is
    // shown in the queue container's window.
    new IncrementalActionNoSwingUtils(new IncrementalCloseQueue(queueIds),
            queueContainer_.getParentFrame(), "Closing....");
  }



 /**
   * this implementation of the IncrementalAction allows individual queues
   * to be closed one at a time and hence facilitates the use of a message
   * moniter
   */
  public class IncrementalCloseQueue implements IncrementalAction {


    private long[] queueIds_;

    /**
      * Construct an incremental close queue object
      * @param queueIds the queues to be closed
      */
    public IncrementalCloseQueue(long[] queueIds) {

        queueIds_ = queueIds;
        LOG.debug("Afer constructing Incremental Open Queue");
    }

    /**
      * Returns the number of steps remaining and takes the number completed
      * so far. this facilitates the use of a message moniter so the remaining
      * time to close all the
      * selected queues can be displayed.
      *
      * @param counter the number of steps completed so far
      * @return the number of steps remaining
      */
    public int getNumStepsRemaining(int counter) {

        // The ids are boxed so ObjUtils.howManyNotNull can count them. A boxed long is never null,
        // so every entry counts as a step.
        Long[] queueObjs = new Long[queueIds_.length];
        for (int i = 0; i < queueIds_.length; i++)
           queueObjs[i] = new Long(queueIds_[i]);
        return ObjUtils.howManyNotNull(queueObjs, counter);
    }

    /**
      * initialisation to perform
      */
    public void startOfAction() {};


    /**
      * clean up to execute at the end of the action
      */
    public void endOfAction() {};


    /**
     * this is the actual method that performs the
     * tasks with the chungs, one at a time
     * @param counter the number of steps completed so far including this one
     */
    public void performStep(int counter) {


         // counter is used directly as an array index, so it must stay below queueIds_.length.
         doClose(queueIds_[counter]);
    }


    /**
      * close the queue.
      */
    public void doClose(long queueId) {

      OTViewManager manager = OTViewManager.getOTViewMgr();

      // A queue may no longer have a view, for example if it was closed after being selected. A
      // null view is skipped so the remaining queues still close.
      QueueView qvm = manager.getQueueView(queueId);
      if(qvm != null)
        qvm.closeQueue();
    }
  }
}
