/*
 * Opens the queues selected in the OT main view's queue table as an incremental action. The ids
 * are read from the table when the action fires, and an IncrementalOpenQueue then opens one queue
 * per step. Each step finds the queue's summary row by id and loads the queue from the database
 * unless the object manager already holds it. It shows the queue through the view manager and then
 * fires two table events on the main view.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase2.Summary;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueSummaryModel;

/**
 * Opens the queues selected in the queue table of the OT main view. <br>
 */

public class OpenQueueAction extends ActionSuperclass
{
private static final long serialVersionUID = 1L;

   static private Logger LOG = Logger.getLogger(OpenQueueAction.class);

    private JTable queueTable_;
    private OTMainView otMainView_;

    public OpenQueueAction(OTMainView otMView, String name)
    {
        super(otMView, name);
        queueTable_ = otMView.getQueueTable();
        otMainView_= otMView;
    }

   /**
    * Get the ids of all of the queues that are selected
    * @return queue ids
    */
    private long[] getSelectedQueueIds()
    {
        // Each selected row index is mapped to a queue id through the table's QueueSummaryModel;
        // no selected rows gives an empty array.
        int[] rows = queueTable_.getSelectedRows();
        long obIds[] = new long[rows.length];
        QueueSummaryModel sm = (QueueSummaryModel)queueTable_.getModel();
        for (int i = 0; i < rows.length; i++)
        {
            obIds[i] = sm.getQueueId(rows[i]);
        }

        return obIds;
    }

    public void actionPerformedImpl(ActionEvent ev)
    {
        int maybe;
        long[] queueIds = this.getSelectedQueueIds();

        // maybe is set to 0 just before the switch, so the case 0 branch runs on every call.
        maybe=0;

        switch(maybe)
        {
            case 0:
                // The ids are captured before the automaton starts, so selection changes made
                // while it runs do not alter which queues are opened.
                new IncrementalActionAutomaton(
                    new IncrementalOpenQueue(queueIds),
                    otMainView_.getParentFrame(),
                    "Opening....");
                break;
            default:
                return;
        }
    }

    public class IncrementalOpenQueue
        implements IncrementalAction
    {
        private long[] queueIds_;

        public IncrementalOpenQueue(long[] queueIds)
        {
            queueIds_ = queueIds;
            LOG.debug("IncrementalOpenQueue: Afer constructing Incremental Open Queue");
        }

        public int getNumStepsRemaining(int counter)
        {
            // Each id is boxed into a Long so ObjUtils.howManyNotNull can work on an object array
            // from the given counter.
            Long[] queueObjs = new Long[queueIds_.length];
        for (int i = 0; i < queueIds_.length; i++)
        {
            queueObjs[i] = new Long(queueIds_[i]);
        }
        return ObjUtils.howManyNotNull(queueObjs, counter);
        }

        public void performStep(int counter)
        {
        QueueSummaryModel model=
            (QueueSummaryModel)queueTable_.getModel();
        // The row is looked up again by queue id rather than by the selection index, so the
        // summary comes from the model's current contents.
        int row=model.getRowFromQueueId(queueIds_[counter]);
        Summary summ= (Summary)model.getObjectAt(row);

        // The summary supplies the object class used to load the queue from the database.
        doOpen(queueIds_[counter],
                           summ.getObjectClass());
            LOG.debug("performStep: Queue ID counter " + queueIds_[counter]);
        LOG.debug("performStep: Summ = " + summ.getPropertyValue("QueueId"));
        // These events are fired even when doOpen only showed a warning or an error, since doOpen
        // returns normally in every branch.
        otMainView_.fireObjectTableEvent(summ,1);
        otMainView_.fireObjectTableEvent(summ,3);
        }

        public void startOfAction()
        {
        }

        public void endOfAction()
        {
        }

        public void doOpen(long queueId,
                           Class<? extends StorableObject> objClass)
        {
            // Is it already open
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // A queue already in the registry is not loaded again; the user only gets a warning such
        // as "Queue 42 is already open".
        if (!objMgr.isInRegistry(queueId))
        {
            try
            {
            // Try to load it from the db

            BusinessObject busObj =
                    (BusinessObject) objMgr.getBusObj(Media.DBASE,
                                              queueId,
                                              objClass);
                // Need to say that this is no longer a new piece of
                // info because loading it from the db does this
                busObj.setIsNew(false);
                // Look after the creation of what to see and adding it
                OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
                // The view manager uses objClass to decide how the loaded object is displayed.
                otViewMgr.showObject(busObj,objClass);
            }
            catch (ObjectNotFoundException ex)
            {
                // Both load failures show the same error dialog naming the queue id and print the
                // stack trace. Neither is rethrown, so the remaining queues are still processed.
                String message =
                    " An error occured while loading queue " +
                    queueId + ": " +
                    ex.getMessage();
                JOptionPane.showMessageDialog(otMainView_,
                                              message,
                                              "I/O Error",
                                              JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
            catch (ObjectIOException ex)
            {
                String message =
                    " An error occured while loading queue " +
                    queueId + ": " +
                    ex.getMessage();
                JOptionPane.showMessageDialog(otMainView_,
                                              message,
                                              "I/O Error",
                                              JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
        else
        {
            String message = "Queue " + queueId + " is already open";
            JOptionPane.showMessageDialog(otMainView_,
                                          message,
                                          "WARNING",
                                          JOptionPane.WARNING_MESSAGE);
        }
        }
    }
}
