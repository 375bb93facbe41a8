package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;

/**
 * OTViewManager is a class that maintains the objects corresponding to
 * MaskQueueView or QueueView. It provides methods to carry on operations
 * on them thus it is univoquely acting as View Manager.
 */

public class OTViewManager
{
  /**
   * Log category shared by all instances of this manager.
   */
  private static Category stdlog_ = Category.getInstance(OTViewManager.class);
  private OTMainView otMainView = null;
  private Vector queueViewMgrVector = new Vector();
  /**
   * Created eagerly when the class loads; setInstance can replace it, and getOTViewMgr returns
   * whichever was set last.
   */
  private static OTViewManager otViewMgr = new OTViewManager();
/**
 * OTViewManager constructor.
 */
protected OTViewManager()
{
  super();
}

/**
 * getOTViewMgr method.
 * @return org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager
 */
public static OTViewManager getOTViewMgr() {
    // Returns the instance installed by the class initialiser or by the last setInstance call.
    return otViewMgr;
}

/**
 * getQueueViews method.
 * @return Vector
 */
public Vector getQueueViews() {
    // Returns the live list, not a copy, so changes made by callers alter the managed views
    // directly.
    return queueViewMgrVector;
}

/**
 * setInstance method.
 * @param otViewMgr OTViewManager.
 */
public static void setInstance(OTViewManager otViewMgr)
{
  OTViewManager.otViewMgr = otViewMgr;
}

/**
 * getOTMainView method.
 * @return OTMainView.
 */
public OTMainView getOTMainView() {
    return otMainView;
}

/**
 * setOTMainView method.
 * @param OTMainView.
 */
public void setOTMainView(OTMainView otMainView) {
    this.otMainView = otMainView;
}

/**
 * getQueueView method.
 * Return the QueueView associated to the queue
 * @param queueId long.
 * @return QueueView that matches the queueId.
 * @undocumented
 */
public QueueView getQueueView(long queueId) {
    // Linear search; the first view whose queue has this id wins, so a duplicate later in the list
    // is never returned.
    QueueView queueView = null;

        int index = 0;
        while (index < queueViewMgrVector.size()) {
            queueView = (QueueView)queueViewMgrVector.elementAt(index);
            if (queueView.getQueue().getId() == queueId)
                return queueView;
            index++;
        }
        return null;
}

/**
 * getSelectedQueueView method.
 * @return QueueView of the selected queue in the main OT view.
 */
public QueueView getSelectedQueueView() {
    // Only the first selected row counts when several are selected.
    QueueView queueView = null;

    if (!isQueueSelected())
        return null;

    int rows[] = otMainView.getSelectedRows();
    // Assumes the table row order matches the order of queueViewMgrVector, since the row index is
    // used directly as the vector index.
    queueView = (QueueView)queueViewMgrVector.elementAt(rows[0]);

    return queueView;
}

/**
 * addQueueView method.
 * Add the selector (QueueView or MaskQueueView) to the Vector queueViewMgrVector.
 * @param selector org.renvivel.ohs.apps.ObjectSelector.
 */
public void addQueueView(ObjectSelector selector) {
    // New views go to the front, so index 0 is always the most recently added view.
    queueViewMgrVector.insertElementAt(selector, 0);
}

        /**
         * Used to show queue given its object
         * @param object org.renvivel.ohs.dfs.BusinessOnject
         * @param cls Class
         * @undocumented
         */

 public void showObject(BusinessObject object, Class cls)  {
      ObjectSelector objectSelector = null;

      // Only Queue and MaskQueue get a view; any other class gets none.
      if (cls.equals(Queue.class) || cls.equals(MaskQueue.class)) {
        objectSelector = new QueueView((Queue)object);
        addQueueView(objectSelector);
        ((Queue)object).setUpdate(false);
     }

     if (object instanceof Queue)
        ((Queue)object).setUpdate(false);
 }

/**
 * askAndQuit method.
 */
public void askAndQuit() {
    // The initial YES_OPTION is always overwritten by the dialog result.
    int result = JOptionPane.YES_OPTION;
    boolean retVal = true;
    String message = "Would you like to quit now ?";
    result = JOptionPane.showConfirmDialog(otMainView, message, "Quit Now?",
                                      JOptionPane.YES_NO_OPTION);

    // Closing the dialog or answering No both leave the application running.
    if (result != JOptionPane.YES_OPTION)
        return;

    QueueView queueView = null;
    /* Close the modified queues first; stop as soon as one of them
       is not closed */

    for (int i=queueViewMgrVector.size()-1; i>=0; i--) {
         // Walks from the end so indices stay valid if closeQueue removes its view from the list.
         queueView = (QueueView)queueViewMgrVector.elementAt(i);

         if (queueView.getQueue().isUpdate())
            retVal = queueView.closeQueue();
         else
            retVal = true;

         // A refused close of a modified queue stops this pass, and the second pass below does
         // not run.
         if (retVal == false)
              break;
    }

    if (!retVal)
        return;

    //close the rest of Queues
    for (int i=queueViewMgrVector.size()-1; i>=0; i--) {
        // Closes every remaining view, including the unmodified ones.
        queueView = (QueueView)queueViewMgrVector.elementAt(i);
        retVal = queueView.closeQueue();
        if (!retVal)
            break;
    }


   // The application exits only if the last close attempted returned true.
   if (!retVal)
     return;
   else
     System.exit(0);
}

/**
 * isQueueSelected method.
 * @return boolean true if the queue is selected from the table in OTMainView,
 * false otherwise.
 */
public boolean isQueueSelected() {
    // Needs setOTMainView to have been called first, since otMainView starts as null.
    int[] selectedRows = otMainView.getSelectedRows();
    if (selectedRows.length == 0)
        return false;
    else
        return true;
}

/**
 * isQueueOpen method.
 * @param id long the unique identifier of the queue.
 * @return boolean true if the queue with the unique identifier id is
 * open, false otherwise.
 */
public boolean isQueueOpen(long id) {
    // Same id match as getQueueView, returning only whether a view exists.
    for (int i=0; i<queueViewMgrVector.size(); i++) {
         QueueView queueView = (QueueView)queueViewMgrVector.elementAt(i);
         if (queueView.getQueue().getId() == id)
            return true;
    }

    return false;
}

/**
 * getSelectedQueue method.
 * @return Queue which is the selected queue in the main OT view.
 */
public Queue getSelectedQueue() {

    if (!isQueueSelected()) {
        return null;
    }

    int rows[] = otMainView.getSelectedRows();
    // Row index is used as a position in queueViewMgrVector, as in getSelectedQueueView.
    QueueView mq = (QueueView)queueViewMgrVector.elementAt(rows[0]);

    return mq.getQueue();
}

} // End class OTViewManager
