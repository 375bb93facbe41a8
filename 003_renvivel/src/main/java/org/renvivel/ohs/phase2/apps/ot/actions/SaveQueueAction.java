/*
 * Saves the first selected open queue to the database. The queue is loaded by id through the
 * ObjectManager, updated from its open view, named if it is new and still called "No Name",
 * checked for a start time that fits an int, and then written with putBusObj. Its update flag is
 * cleared before the write and set again if the write throws, and the queue is marked as no longer
 * new only once the write succeeds.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Save a queue
 */
public class SaveQueueAction extends ActionSuperclass
{
    private static  Logger stdlog_ = Logger.getLogger(SaveQueueAction.class);

    private QueueContainer queueContainer_;
    
    /**
     * Set only by the container constructor; with the JComponent constructor it stays null, so the
     * error dialogs below then have no owner frame.
     */
    private JFrame parentFrame_;

    public SaveQueueAction(QueueContainer queueContainer, String name)
    {
        super(queueContainer.getParentFrame() , name);
        queueContainer_ = queueContainer;
        parentFrame_ = queueContainer.getParentFrame();
    }

    public SaveQueueAction(QueueContainer queueContainer, JComponent comp, String name)
    {
        super(comp , name);
        queueContainer_ = queueContainer;
    }

    /**
     * The updateQueue of a queue view is called before it is saved. If the queue is new and its name is
     * "No Name", a dialog pops up to ask the user for a new name, and if
     * confirmed the queue is saved using it.
     * @param ev
     */
    @Override
    public void actionPerformedImpl(ActionEvent ev)
    {
        try
        {

            ObjectManager objMgr = ObjectManager.getObjectManager();
            // At least one queue must be selected; only the first id is saved.
            long[] queueIds = queueContainer_.getSelectedOpenQueueIds();

            System.out.println("Queue Ids " + queueIds[0]);

            Class c = Config.getCfg().getClassFromQueueId(queueIds[0]);

            Queue queue = (Queue) objMgr.getBusObj(Media.DBASE, queueIds[0], c);


            QueueView qv = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
            if(qv != null)
            {
                // Edits held in an open view are pushed into the queue before any check, so they
                // are saved with it; with no open view the loaded object is saved as it is.
                qv.updateQueue();
            }

            if(queue.isNew() && queue.getName().equals("No Name"))
            {


                JTextField newNameTF = new JTextField();

                SimpleInputDialog dlg = new SimpleInputDialog(queueContainer_.getParentFrame(), "Enter new name", "", new String[]{"New name:"}, new Component[]{newNameTF});
                dlg.setVisible(true);
                // Cancelling the name dialog returns without saving.
                if(dlg.getUserChoice() != JOptionPane.OK_OPTION)
                {
                    return;
                }

                String name = newNameTF.getText();

                // An empty name shows an error and returns, so the queue keeps "No Name" and stays
                // new.
                if(name.length() > 0)
                {
                    queue.setName(name);
                }else
                {
                    JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Cannot save a queue with a name that has no characters"}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                    return;
                }

            }

            long start_time = queue.getStartTime();

            // Start times above Integer.MAX_VALUE (2147483647) are refused: 3000000000, for
            // example, shows the error and nothing is saved, while negative values pass.
            if(start_time > Integer.MAX_VALUE)
            {
                JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Start Time is not valid. "}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The flag is cleared before putBusObj and set again in finally only while saved is
            // still false, so a failed write leaves the queue marked for update and the exception
            // still reaches the catch blocks below.
            queue.setUpdate(false);
            boolean saved = false;
            try
            {
                objMgr.putBusObj(queue);
                saved = true;
            }
            finally
            {
                if(!saved) queue.setUpdate(true);
            }

            queue.setIsNew(false);



        } catch (ObjectNotFoundException e)
        {
            String message = "The following error occured while  saving the Queue: \n " + e.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        }
        catch (ObjectIOException e)
        {
            e.printStackTrace();
            String message = "The following error occured while  saving the Queue: \n " + e.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
           stdlog_.error(e);
        }
    }
}
