/*
 * Keeps one shared instance that holds the main window and a vector of QueueViewManager objects,
 * one for each queue the user has open. Opening or creating a queue loads it from, or registers it
 * with, the ObjectManager database store and puts its manager at the front of the vector. Removing
 * a queue drops its manager, then reloads the queue and releases it from the store. The vector is
 * also read by position: the first selected row of the main view is used directly as an index into
 * it, and quitting closes its managers from last to first. createView must run first so that
 * otMainView exists when dialogs and selection queries use it.
 */
package org.renvivel.ohs.ot.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.masktracker.MaskBrowser;
import org.renvivel.ohs.ot.dbb.OTDbbView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/** Manager class for the views
 */

public class OTViewManager
{

    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.ot.gui.OTViewManager.class.getName());
    private OTMainView otMainView;
    private RepositoryBrowserView repositoryBrowserView;
    private MaskBrowser maskBrowser;
    private Vector queueViewMgrVector = new Vector();
    /**
     * Created eagerly when the class loads; the private constructor leaves getOTViewMgr as the
     * only way to reach it.
     */
    private static OTViewManager otViewMgr = new OTViewManager();

    private OTViewManager()
    {
    }

    public static OTViewManager getOTViewMgr()
    {
        return otViewMgr;
    }

    /**
     * Hands out the field itself, so changes made by callers change the list this manager works
     * on.
     */
    public Vector getQueueViewManagers()
    {
        return queueViewMgrVector;
    }

    public OTMainView getOTMainView()
    {
        return otMainView;
    }

    public QueueViewManager getQueueViewManager(long queue_id)
    {
        // Linear scan that returns the first manager whose queue id matches, or null if none does.
        for(int i = 0; i < queueViewMgrVector.size(); i++)
        {
            QueueViewManager qvm = (QueueViewManager)queueViewMgrVector.elementAt(i);
            if(qvm.getQueue().getId() == queue_id) return qvm;
        }
        return null;
    }

    public void createView()
    {
        otMainView = new OTMainView();
    }

    public void removeQueue(Queue queue)
        throws ObjectIOException, ObjectNotFoundException
    {
        for(int i = 0; i < queueViewMgrVector.size(); i++)
        {
            QueueViewManager qvm = (QueueViewManager)queueViewMgrVector.elementAt(i);
            // Matching is by queue id, not by object identity, so a different Queue instance with
            // the same id still removes the manager.
            if(queue.getId() == qvm.getQueue().getId())
            {
                queueViewMgrVector.removeElementAt(i);
            }
        }

        // Once its view is gone, the queue is reloaded from the database and then forgotten by the
        // object manager.
        ObjectManager om = ObjectManager.getObjectManager();
        om.refreshBusObj(Media.DBASE, queue.getId(), Queue.class);
        queue.setSize(queue.getSize());
        om.forgetBusObj(Media.DBASE, queue.getId(), Queue.class);
    }

    public void openQueueView(long queue_id)
    {
        ObjectManager om = ObjectManager.getObjectManager();

        // A queue already held in the object manager's registry counts as open, and only a warning
        // is shown.
        if(!om.isInRegistry(queue_id))
        {
            try {
                Queue queue =
                    (Queue)om.getBusObj(Media.DBASE, queue_id, Queue.class);
                queue.setUpdate(false);
                QueueViewManager qvm = new QueueViewManager(queue);
                // The newest queue goes to index 0, ahead of those opened earlier.
                queueViewMgrVector.insertElementAt(qvm, 0);
            } catch(ObjectNotFoundException ex) {
                // Both load failures show the same error dialog and add no manager, so the vector
                // is unchanged.
                String msg = " An error occured while loading queue " +
                    queue_id + ": " + ex.getMessage();
                JOptionPane.showMessageDialog(otMainView,
                    msg, "I/O Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            } catch(ObjectIOException ex) {
                String msg = " An error occured while loading queue " +
                    queue_id + ": " + ex.getMessage();
                JOptionPane.showMessageDialog(otMainView,
                    msg, "I/O Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        } else {
            String msg = "Queue " + queue_id + " is already open";
            JOptionPane.showMessageDialog(otMainView,
                    msg, "WARNING", JOptionPane.WARNING_MESSAGE);
        }
    }


    public Queue newQueue()
    {
        /* newQueue does not ask any information to the user. Instead an
           empty queue is created and registered persistently. */

        try
        {
            Queue myQueue = new Queue();
            myQueue.setUpdate(false);
            myQueue.setIsNew(true);
            // Issue the object which will later allow to unload and retrieve the queue
            ObjectManager om = ObjectManager.getObjectManager();
            // The empty queue is stored under the database root before its manager is created, so
            // a registration failure leaves the vector untouched.
            om.register(Media.DBASE, om.getRoot(Media.DBASE), myQueue);
            // Create the associated manager and add it to the vector.
            QueueViewManager qvm = new QueueViewManager(myQueue);
            queueViewMgrVector.insertElementAt(qvm, 0);
            myQueue.setUpdate(false);

            return myQueue;
        } catch (ObjectIOException e)
        {
            JOptionPane.showMessageDialog(otMainView,
                "An error occured while registering the queue",
                "Error", JOptionPane.WARNING_MESSAGE);

            stdlog_.error(e);
            // Callers get null when registration fails and must check for it.
            return null;
        }
    }

    public void askAndQuit()
    {
        int response = JOptionPane.showConfirmDialog(otMainView,
            "Would you like to quit now ?", "Quit Now?",
            JOptionPane.YES_NO_OPTION);
        if(response != JOptionPane.YES_OPTION) return;

        boolean result = true;

        // Walks from the last manager to the first and stops at the first closeQueue that returns
        // false; managers before it stay open and the application keeps running.
        for (int i = queueViewMgrVector.size() - 1; i >= 0; i--)
        {
            result = ((QueueViewManager) queueViewMgrVector.elementAt(i)).
                closeQueue();

            if (result == false) break; // Something is wrong ! stop here !
        }
        if (!result) return;

        // Reached only when the user answered yes and every closeQueue returned true.
        System.exit(0);
    }

    /* Process if something is selected in the list of tables */
    public boolean isQueueSelected()
    {
        if (otMainView.getSelectedRows().length == 0)
            return false;
        else
            return true;
    }

    /* Returns true if the given key is already in the list of handled
       queues */
    public boolean isQueueOpen(long queueId)
    {
        for(int i = 0; i < queueViewMgrVector.size(); i++)
        {
            if(((QueueViewManager)queueViewMgrVector.elementAt(i)).
                getQueue().getId() == queueId) return true;
        }
        return false;
    }

    public Queue getSelectedQueue()
    {
        if (!isQueueSelected()) return null;
        int[] selectedRows = otMainView.getSelectedRows();

        // Only the first selected row is used, and it is taken as an index into the vector.
        return ((QueueViewManager) queueViewMgrVector.elementAt(selectedRows[0])).
            getQueue();
    }

    public void refreshViewsStatus(long queueDbaseId, String status)
    {
        ExecutionSequenceBView ess = ExecutionSequenceBView.getInstance();
        OTDbbView view = ess.getView();
        // The database id is turned into the table id and searched in column 0; -1 means the queue
        // has no row, and the status is then dropped.
        int row = view.getRowForId(Config.getCfg().uniqueToTableId(queueDbaseId), 0);
        if (row != -1)
        {
            // Column 2 of the execution sequence view holds the status text.
            view.setValueAt(status, row, 2);
        }
    }
}
