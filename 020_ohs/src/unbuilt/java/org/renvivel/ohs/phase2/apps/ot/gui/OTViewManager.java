package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.phase2.MaskQueue;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectSelector;

/**
 * This class knows which are the open QueuViews. It allows multiple views to
 * the same queue
 */
public class OTViewManager {

    // Log4j logger
    private static Logger LOG = Logger.getLogger(OTViewManager.class);

    /**
     * Must be set through setOTMainView before any selection method is called, otherwise those
     * calls throw NullPointerException.
     */
    private OTMainView otMainView = null;

    /**
     * Holds QueueView instances as ObjectSelector. New views go in at index 0, so the list runs
     * from newest to oldest and its indexes match the rows of the main view table.
     */
    private Vector<ObjectSelector> queueViewMgrVector = new Vector<ObjectSelector>();

    /**
     * Eagerly created singleton; setInstance can replace it.
     */
    private static OTViewManager otViewMgr = new OTViewManager();

    protected OTViewManager() {
    }

    /**
     * Returns an instance of this class
     * 
     * @return Returns the instance.
     */
    public static OTViewManager getOTViewMgr() {
        return otViewMgr;
    }

    /**
     * Returns the QueueViews. It could be done better
     * 
     * @return Returns the queueViews.
     */
    public Vector<ObjectSelector> getQueueViews() {
        return queueViewMgrVector;
    }

    /**
     * Sets the instance of this class
     * 
     * @param instance
     */
    public static void setInstance(OTViewManager instance) {
        // Lets a subclass or another instance take the place of the shared manager.
        otViewMgr = instance;
    }

    /**
     * Returns the OTMainView
     * 
     * @return Returns the otMainView.
     */
    public OTMainView getOTMainView() {
        return otMainView;
    }

    /**
     * Sets the OTMainView
     * 
     * @param otMainView
     *            The otMainView to set.
     */
    public void setOTMainView(OTMainView otMainView) {
        this.otMainView = otMainView;
    }

    /**
     * Returns the queue view identified by queueId or null if hasn't a queue
     * open.
     * 
     * @param queueId
     *            the queue Identifier
     * @return a QueueView identified by queueId or null if not opened.
     */
    public QueueView getQueueView(long queueId) {

        LOG.debug("queue id: " + queueId);

        for (int i = 0; i < queueViewMgrVector.size(); i++) {

            // Every element is assumed to be a QueueView; any other ObjectSelector causes a
            // ClassCastException.
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);

            // If two views show the same queue id, the newest one is returned.
            if (mgr.getQueue().getId() == queueId) {
                return mgr;
            }
        }

        return null;
    }

    /**
     * Returns the QueueView for the selected queue or null if no queue is
     * selected
     * 
     * @return the selected QueueView or null if none is selected.
     */
    public QueueView getSelectedQueueView() {

        if (!isQueueSelected())
            return null;

        int[] selectedRows = otMainView.getSelectedRows();
        // Only the first selected row counts. Row index is used directly as the vector index.
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt(selectedRows[0]);

        return qvm;

    }

    /**
     * Adds a new queue view, this method must be called when a new instance of
     * queueview is created.
     * 
     * @param queueView
     *            a view to be added
     */
    public void addQueueView(ObjectSelector queueView) {
        // Insert at the front so the newest view appears at row 0.
        queueViewMgrVector.insertElementAt(queueView, 0);
    }

    /**
     * Shows a view for the given business object. If the business object don't
     * have an associated view, it creates an empty view.
     * 
     * @param busObj
     * @param objClass
     *            the kind of business object from which it must create the view
     */
    public void showObject(BusinessObject busObj, Class<? extends Object> objClass) {

        // TODO:And what if there are two views of the same Queue (DBASE and FS)

        if (objClass.equals(Queue.class) || objClass.equals(MaskQueue.class)) {
            // Only queue objects get a view; any other class gets none.
            QueueView queueView = new QueueView((Queue) busObj);
            addQueueView(queueView);
            ((Queue) busObj).setUpdate(false);
        }// Others, like the ScienceText bound to ItemBasic
        // busObj will not be saved to database automatically.
        if (busObj instanceof Queue)
            ((Queue) busObj).setUpdate(false);
    }

    /**
     * Checks if exists some QueueView that has modifications to save,if it's
     * understand that last queue is the last modified, and it's from the changes
     * The program asks to save the changes in the next upcoming order.
     * Then it will ask to the user if quits from the application.If the user
     * press yes, and some view with unsaved changes prompt to the user to save
     * this changes or not. By now, this saves the modified ones, and closes the
     * unmodified ones. #1)if there aren't QueueView open,then exists, if there
     * are some queueview open,the ask for saving #2)if there is one queueview
     * modified,then ask if the user wants to exit.If so, then saves. #3)if
     * there are more of a queueview modified, then ask to save the last one,
     * then the middle modified ones, and then the queuview that was openned
     * first, and to finish, if no more queueviews left, then exit
     */
    public void askAndQuit() {
        boolean quit = true;

        int result = JOptionPane.showConfirmDialog(otMainView, "Would you like to quit now ?", "Quit Now?",
                JOptionPane.YES_NO_OPTION);

        if (result != JOptionPane.YES_OPTION)
            return;
        QueueView qvm;
        Queue queue;

        // First pass goes from the oldest view to the newest and closes only modified queues,
        // stopping if the user cancels a close.
        for (int i = queueViewMgrVector.size() - 1; i >= 0; i--) {
            qvm = (QueueView) queueViewMgrVector.elementAt(i);
            queue = qvm.getQueue();

            if (queue.isUpdate())
                quit = qvm.closeQueue();
            if (!quit)
                break;
        }

        if (!quit)
            return;

        // Second pass closes every remaining view; it does not run after a cancel in the first
        // pass.
        for (int i = queueViewMgrVector.size() - 1; i >= 0; i--) {
            qvm = (QueueView) queueViewMgrVector.elementAt(i);
            quit = qvm.closeQueue();
            if (!quit)
                break;
        }
        // Dispose Method Should Be taken into account when Designing Life Cycle
        if (!quit)
            return;

        // The process exits only when every close succeeded.
        System.exit(0);

    }

    public boolean isQueueSelected() {
        int[] selectedRows = otMainView.getSelectedRows();
        // With no selected rows this returns false, which guards the selectedRows[0] accesses
        // elsewhere.
        return (selectedRows.length != 0);
    }

    /**
     * Checks if there is a QueueView for the queue identified by queueId
     * 
     * @param queueId
     * @return true if it exists,false,if it doesn't.
     */
    public boolean isQueueOpen(long queueId) {

        for (int i = 0; i < queueViewMgrVector.size(); i++) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
            if (mgr.getQueue().getId() == queueId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the selected queue, returns null if no one is selected
     * 
     * @return the instance of the Queue selected
     */
    public Queue getSelectedQueue() {

        if (!isQueueSelected())
            return null;

        int[] selectedRows = otMainView.getSelectedRows();
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt(selectedRows[0]);
        return qvm.getQueue();
    }

    /**
     * If the queue is open, then its associated queue view is closed without
     * saving the changes in the queue
     * 
     * @param queue
     *            to be closed
     */
    public void forceQueueClose(Queue queue) {

        if (queue == null) {
            return;
        }

        if (isQueueOpen(queue.getId())) {

            QueueView qview = getQueueView(queue.getId());

            // The view is closed without saving, then the cached queue is removed from the object
            // manager so a later open reloads it from the database.
            qview.disposeNoSave();

            // memory queue must be discarded
            ObjectManager.getObjectManager().forgetBusObj(Media.DBASE, queue.getId(), Queue.class);
        }
    }

    /**
     * Checks if the selected queue is the one that is passed as a parameter.
     * 
     * @param queue
     * @return true when the queue is selected,false, if it doesn't
     */
    public boolean isQueueSelected(Queue queue) {
        // Short-circuit evaluation keeps getSelectedQueue from returning null here; the queue
        // passed in must not be null.
        return isQueueSelected() && (getSelectedQueue().getId() == queue.getId());
    }

}
