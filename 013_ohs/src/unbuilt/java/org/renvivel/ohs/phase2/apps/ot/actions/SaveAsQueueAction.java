/*
 * Saves the queue shown in a QueueView as a new stored queue under a name the user types, then
 * points that view at the copy. actionPerformedImpl creates a queue of the same kind, registers it
 * under the database root, copies the old queue's simple properties, stores and refreshes it, and
 * then drops the old queue from the object manager. The order matters: the view is looked up by
 * the old id before the old queue is forgotten, and the listener is attached only after setQueue
 * swaps in the new queue. Errors are caught and reported, some only to the log.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * The action fired when the user wants to save the current queue under
 * a different name. A queue changed to a new storage object.
 */

public class SaveAsQueueAction extends ActionSuperclass
{
    private QueueView queueView_ = null;

    private static Logger stdlog_ = Logger.getLogger(SaveAsQueueAction.class);

    public SaveAsQueueAction(QueueView queueView, String name)
    {
        super(queueView, name);
        queueView_ = queueView;
    }

    public void actionPerformedImpl(ActionEvent ev)
    {
        // Cancelling the dialog gives null and ends the action; any other text, even an empty one,
        // becomes the new name.
        String inputValue = JOptionPane.showInputDialog("Please enter a new queue name");
        if(inputValue != null)
        {
            try
            {
                ObjectManager objMgr = ObjectManager.getObjectManager();
                // updateQueue runs before the queue is read and copied, so whatever it changes on
                // the queue is carried over to the new one.
                queueView_.updateQueue();
                Queue oldQueue = queueView_.getQueue();
                Queue newQueue;
                // The copy keeps the subtype: a MaskQueue gives a new MaskQueue, any other queue a
                // plain Queue.
                if (oldQueue instanceof MaskQueue)
                {
                    newQueue = new MaskQueue();
                }
                else
                {
                    newQueue = new Queue();
                }
                objMgr.register(Media.DBASE, objMgr.getRoot(Media.DBASE), newQueue);
                // Only the simple properties are copied, and the name is set afterwards so the
                // typed name replaces the copied one.
                oldQueue.copyProperties(oldQueue.simpleProperties(), newQueue);
                newQueue.setName(inputValue);
                objMgr.putBusObj(newQueue);
                newQueue.setUpdate(false);
                // The class is looked up once from the old queue's id and used both to refresh the
                // new queue and to forget the old one.
                Class c = Config.getCfg().getClassFromQueueId(oldQueue.getId());
                objMgr.refreshBusObj(Media.DBASE, newQueue.getId(), c);
                newQueue.setUpdate(false);
                newQueue.setSize(oldQueue.getSize());
                OTViewManager otMgr = OTViewManager.getOTViewMgr();
                // The view is found by the old id, which has to happen before the old queue is
                // forgotten on the next line.
                QueueView mgr = otMgr.getQueueView(oldQueue.getId());
                objMgr.forgetBusObj(Media.DBASE, oldQueue.getId(), c);

                // now reattach the PropertyChangeListener to the new Queue
                mgr.setQueue(newQueue);
                mgr.getQueue().addPropertyChangeListener(mgr);
                newQueue.setIsNew(false);
                mgr.updateTitle();

            }
            catch (ObjectIOException ex)
            {
                ex.printStackTrace();
                ErrorMessages.announceIOError(null, ex);
                stdlog_.error(ex);
            }
            catch(ObjectNotFoundException e)
            {
                e.printStackTrace();
                ErrorMessages.announceNoObject(null,e);
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, "The queue could not be saved: " + ex.getMessage(), "Database error", JOptionPane.ERROR_MESSAGE);
                stdlog_.error(ex);

            }
            catch (InvocationTargetException ex)
            {
                // The three reflection exceptions are only logged; the user sees no dialog for
                // them.
                stdlog_.error(ex);
            }
            catch (IllegalAccessException ex)
            {
                stdlog_.error(ex);
            }
            catch (NoSuchMethodException ex)
            {
                stdlog_.error(ex);
            }

        }


    }
}
