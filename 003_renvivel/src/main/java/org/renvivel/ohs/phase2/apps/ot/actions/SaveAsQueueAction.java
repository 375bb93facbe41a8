package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.swing.JComponent;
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
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Handle save as for queues.
 */
public class SaveAsQueueAction extends ActionSuperclass
{
    private static  Logger stdlog_ = Logger.getLogger(SaveAsQueueAction.class);

    private QueueContainer queueContainer_;

    /**
     * On a queue view: the view is the container and the dialogs' frame.
     */
    public SaveAsQueueAction(QueueView queueView, String name)
    {
        super(queueView, name);
        queueContainer_ = queueView;
    }

    public SaveAsQueueAction(QueueContainer queueContainer, JComponent comp, String name)
    {
        super(comp , name);
        queueContainer_ = queueContainer;
    }

    /**
     * Do a save as on the first selected queue. A new persistent object is created with the simple
     * properties of the old queue copied over.
     * @param ev
     */
    @Override
    public void actionPerformedImpl(ActionEvent ev)
    {


        String inputValue = JOptionPane.showInputDialog(
                "Please enter a new queue name");

         // Cancel gives null and ends the action with no change.
         if(inputValue != null)
         {

         try
         {


            ObjectManager objMgr = ObjectManager.getObjectManager();


                 // Only the first selected queue is used, so at least one open queue must be
                 // selected.
                 long[] queueIds = queueContainer_.getSelectedOpenQueueIds();
                 System.out.println("Queue Ids " + queueIds[0]);

                Class c = Config.getCfg().getClassFromQueueId(queueIds[0]);
                Queue oldQueue = (Queue) objMgr.getBusObj(Media.DBASE, queueIds[0], c);

             Queue newQueue;
             // The copy keeps the MaskQueue subtype of the source. Only simpleProperties are
             // carried over.
             if(oldQueue instanceof  MaskQueue)
             {
                 newQueue = new MaskQueue();
             }else
             {
                 newQueue = new Queue();
             }

                // The new queue is registered under the dbase root before anything is copied into
                // it or stored.
                objMgr.register(Media.DBASE,objMgr.getRoot(Media.DBASE), newQueue );

                oldQueue.copyProperties(oldQueue.simpleProperties(), newQueue);
                 // The name is set after the copy, so the copied name is replaced by the one
                 // entered.
                 newQueue.setName(inputValue);
                 objMgr.putBusObj(newQueue );

                 newQueue.setUpdate(false);


                 // Refresh the newly saved copy of the queue from the dbase
                 c = Config.getCfg().getClassFromQueueId(oldQueue.getId());
                 // c comes from the old queue's id. It is used both to refresh the new id and to
                 // forget the old one.
                 objMgr.refreshBusObj(Media.DBASE, newQueue.getId(), c);

                 newQueue.setUpdate(false);
                 // The size is taken from the old queue after the refresh.
                 newQueue.setSize(oldQueue.getSize());


                 // Forget the old queue and swap the new one into its view
                 OTViewManager otMgr = OTViewManager.getOTViewMgr();
                 // The old queue must have an open view, since mgr is used without a check.
                 QueueView mgr = otMgr.getQueueView(oldQueue.getId());

                 objMgr.forgetBusObj(Media.DBASE, oldQueue.getId(), c);
                 mgr.setQueue(newQueue);
                 // The listener is added to the new object so the view hears its changes.
                 mgr.getQueue().addPropertyChangeListener(mgr);
                 newQueue.setIsNew(false);
                 // updateTitle keeps a clean title as it is: the view is named after the new queue first.
                 mgr.setTitle("Queue view: " + newQueue.getName() + " (" + newQueue.getTelescope() + ")");
                mgr.updateTitle();

         }catch (SQLException e)
         {
             e.printStackTrace();
             JOptionPane.showMessageDialog(null, "The queue could not be saved: " + e.getMessage(), "Database error", JOptionPane.ERROR_MESSAGE);
             stdlog_.error(e);
         }
         catch (ObjectIOException e)
         {
             e.printStackTrace();
                ErrorMessages.announceIOError(null, e);
             stdlog_.error(e);

         }catch(ObjectNotFoundException e)
         {
             e.printStackTrace();
             ErrorMessages.announceNoObject(null,e);

         }catch (InvocationTargetException e)
           {
               // Reflection errors are only logged. No dialog is shown.
               stdlog_.error(e);
            }
           catch (IllegalAccessException e)
           {
               stdlog_.error(e);
            }
           catch (NoSuchMethodException e)
           {
               stdlog_.error(e);
            }
       }
    }
}
