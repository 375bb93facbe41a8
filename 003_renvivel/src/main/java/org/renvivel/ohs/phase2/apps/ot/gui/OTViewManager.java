/*
 * Keeps the application-wide list of open queue windows together with the main window, whose table
 * rows index into that list. One shared instance is created statically, is reached through
 * getOTViewMgr, and can be swapped with setInstance. New views go in at position 0, so the list
 * runs newest first, and row i of the main window's selection is taken to be list element i. Views
 * are found by queue id with a linear scan. Quitting asks the user, closes queues flagged for
 * update, then closes the rest, and exits only if no close returns false.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

public class OTViewManager {

    //  Default Logger

    private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger
            .getLogger(OTViewManager.class);
    private OTMainView otMainView = null;

    /**
     * Every element is cast to QueueView when read, so only QueueView instances may be added here.
     */
    private Vector<ObjectSelector> queueViewMgrVector = new Vector<ObjectSelector>();

    /**
     * Created when the class loads, so getOTViewMgr never returns null unless setInstance is given
     * null.
     */
    private static OTViewManager otViewMgr = new OTViewManager();

    protected OTViewManager() {

    }

    public static OTViewManager getOTViewMgr() {

        return otViewMgr;
    }

    public Vector<ObjectSelector> getQueueViews() {

        return queueViewMgrVector;
    }

    /**
     * The older OT's name for the open queue views (its QueueViewManager looks itself up here).
     */
    public Vector<ObjectSelector> getQueueViewManagers() {

        return queueViewMgrVector;
    }

    public static void setInstance(OTViewManager instance) {

        otViewMgr = instance;
    }

    public OTMainView getOTMainView() {

        return otMainView;
    }

    public void setOTMainView(OTMainView otMainView) {

        this.otMainView = otMainView;
    }

    public QueueView getQueueView(long queueId) {

        for (int i = 0; i < queueViewMgrVector.size(); i++) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
            if (mgr.getQueue().getId() == queueId)
                return mgr;
        }
        return null;

    }

    /**
     * Returns null when nothing is selected and otherwise uses only the first selected row.
     * setOTMainView must have been called first, because otMainView is dereferenced.
     */
    public QueueView getSelectedQueueView() {

        // Get the selected rows from the JTable //
        if (!isQueueSelected())
            return null;

        int[] selectedRows = otMainView.getSelectedRows();
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt(selectedRows[0]);
        return qvm;
    }

    public void addQueueView(ObjectSelector queueView) {

        // Inserting at the front keeps the newest view first, which has to match the row order
        // shown by the main window.
        queueViewMgrVector.insertElementAt(queueView, 0);
    }

    /**
     * A view is opened only when c is Queue or MaskQueue, and busObj is then cast to Queue. Any
     * Queue passed in is marked as not needing an update, whether or not a view was opened for it.
     */
    public void showObject(BusinessObject busObj, Class c) {

        {
            if (c.equals(Queue.class) || c.equals(MaskQueue.class)) {
                QueueView queueView = new QueueView((Queue) busObj);
                addQueueView(queueView);
                ((Queue) busObj).setUpdate(false);
            }
        }

        if (busObj instanceof Queue) {
            ((Queue) busObj).setUpdate(false);
        }
    }

    //  This method displays a ranked queue

    public void showOrangObservableQueue(Queue queue, VisiPlotOptions settings, OrangModel model,
                                         OBScheduleInfo[] obs, QueueItem[] queueItems, OrangEngine engine) {

        QueueOrangView queueView = new QueueOrangView(obs, model, engine);
        // The view is initialised before it is registered, and the SQL query starts only after the
        // items have been appended.
        queueView.initRankedQueueView(queue, settings);
        addQueueView(queueView);
        queue.setUpdate(false);
        queueView.appendQueueItems(queueItems);
        queueView.getQueueItemsView().getView().sqlStartAction();

    }

    public void showOrangNotObservableQueue(Queue queue, VisiPlotOptions settings,
            OrangModel model, OBScheduleInfo[] obs, QueueItem[] queueItems, OrangEngine engine) {

        QueueOrangView queueView = new QueueOrangView(obs, model, engine);
        queueView.initQueueView(queue, settings);
        addQueueView(queueView);
        queue.setUpdate(false);
        // The not-ranked view takes bare OB ids, so each item is reduced to getObId(); an empty
        // array gives an empty list.
        long[] queueItemsLong = new long[queueItems.length];
        for (int i = 0; i < queueItems.length; i++) {
            queueItemsLong[i] = queueItems[i].getObId();
        }
        queueView.appendOB(queueItemsLong);
        queueView.getQueueItemsView().getView().sqlStartAction();
    }

    public void askAndQuit() {
        //  Answer returned by user in dialog box
        //  if YES (default quits now) 

        boolean quit = true;

        // Ask user if they want to quit now 

        int result = JOptionPane.showConfirmDialog(otMainView,
                "Would you like to quit now ?", "Quit Now?", JOptionPane.YES_NO_OPTION);

        // Any answer other than YES, including closing the dialog, leaves the application running.
        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        //  First do all queues needing update
        for (int i = queueViewMgrVector.size() - 1; i >= 0; i--) {
            // Iterating from the last index down keeps the remaining indices valid if closeQueue
            // removes the view from the list.
            QueueView qvm = (QueueView) queueViewMgrVector.elementAt(i);
            Queue queue = qvm.getQueue();
            // Only queues flagged for update are closed in this pass; a false from closeQueue
            // stops every later close and cancels the quit.
            if (queue.isUpdate()) {
                quit = qvm.closeQueue();
            }
            if (!quit) {
                break;
            }
        }

        if (!quit) {
            return;
        }

        //  Now do all other queues
        for (int i = queueViewMgrVector.size() - 1; i >= 0; i--) {
            QueueView qvm = (QueueView) queueViewMgrVector.elementAt(i);
            // This second pass closes each view still in the list, whether or not its queue needs
            // an update.
            quit = qvm.closeQueue();
            if (!quit) {
                break;
            }
        }

        if (!quit) {
            return;
        }

        // Otherwise quit the application! 

        System.exit(0);
    }

    public boolean isQueueSelected() {

        // Get the selected rows from the JTable //

        int[] selectedRows = otMainView.getSelectedRows();
        return (selectedRows.length != 0);
    }

    //  Method for checking if a queue is open

    public boolean isQueueOpen(long queueId) {

        for (int i = 0; i < queueViewMgrVector.size(); i++) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
            if (mgr.getQueue().getId() == queueId)
                return true;
        }
        return false;

    }

    public Queue getSelectedQueue() {

        // Get the selected rows from the JTable //

        if (!isQueueSelected())
            return null;
        int[] selectedRows = otMainView.getSelectedRows();
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt(selectedRows[0]);
        return qvm.getQueue();

    }

    public void forceQueueClose(Queue queue) {

        // Does nothing for null or for a queue with no open view. Otherwise the view is disposed
        // without saving, and ObjectManager is told to forget the queue by id under Media.DBASE.
        if ((queue != null) && isQueueOpen(queue.getId())) {

            QueueView queueView = getQueueView(queue.getId());
            queueView.disposeNoSave();
            ObjectManager.getObjectManager().forgetBusObj(Media.DBASE, queue.getId(), Queue.class);
        }
    }

    //  Method for checking if a queue is selected

    public boolean isQueueSelected(Queue queue) {

        // Compares ids only, against the queue in the first selected row.
        if (isQueueSelected() && (getSelectedQueue().getId() == queue.getId())) {
            return true;
        }
        return false;
    }

}
