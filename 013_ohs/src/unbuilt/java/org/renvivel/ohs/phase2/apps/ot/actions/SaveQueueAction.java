/*
 * Saves the first selected open queue to the database from the queue container's window.
 * actionPerformedImpl loads the queue by its id and class, lets its view, if one is open, call
 * updateQueue, asks for a name when a new queue still has the name "No Name", checks the start
 * time, and then stores it. The update flag is cleared before the store and set back to true if
 * the store throws; the new flag is cleared only after a successful store. Missing objects and I/O
 * errors are shown in a dialog and logged.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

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
 * The Action fired when the "Save" button is pressed after the user has made some modifications
 * to the current window.
 *
 */

public class SaveQueueAction extends ActionSuperclass
{
    private QueueContainer queueContainer_;
    private JFrame parentFrame_;

    private static Logger stdlog_ = Logger.getLogger(SaveQueueAction.class);

    /**
     * Creates a new SaveQueueAction.
     * @param name The name for the button fired when the object is instantiated.
     */
    public SaveQueueAction(QueueContainer queueContainer, String name)
    {
        super(queueContainer.getParentFrame(), name);
        queueContainer_ = queueContainer;
        parentFrame_ = queueContainer.getParentFrame();
    }

    public void actionPerformedImpl(ActionEvent ev)
    {
        try
        {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            // Only the first selected id is used; an empty array throws
            // ArrayIndexOutOfBoundsException on the next line, which is not caught here.
            long[] queueIds = queueContainer_.getSelectedOpenQueueIds();
            System.out.println("Queue Ids "+ queueIds[0]);
            Class c = Config.getCfg().getClassFromQueueId(queueIds[0]);
            Queue queue = (Queue) objMgr.getBusObj(Media.DBASE, queueIds[0], c);
            QueueView qv = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
            // No view may be open for this queue, so updateQueue is skipped when the lookup gives
            // null.
            if (qv != null)
            {
                qv.updateQueue();
            }
            if (queue.isNew())
            {
                // Only a new queue still named "No Name" is prompted for a name; a stored queue or
                // a named new one keeps its name.
                if (queue.getName().equals("No Name"))
                {
                    JTextField newNameTF = new JTextField();
                    SimpleInputDialog dlg = new SimpleInputDialog(queueContainer_.getParentFrame(), "Enter new name", "", new String[]
                            {"New name:"}, new Component[]
                            {newNameTF});
                    dlg.show();
                    // Closing or cancelling the dialog returns without saving.
                    if (dlg.getUserChoice() != JOptionPane.OK_OPTION)
                    {
                        return;
                    }
                    String name = newNameTF.getText();
                    // An empty entry is refused with an error dialog and nothing is saved.
                    if(name.length() > 0)
                    {
                        queue.setName(newNameTF.getText());
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Cannot save a queue with a name that has no characters"}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                }
            }

            // A start time above Integer.MAX_VALUE (2147483647), for example 2147483648, stops the
            // save with an error dialog.
            if(queue.getStartTime() > Integer.MAX_VALUE)
            {
                JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Start Time is not valid. "}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                return;
            }
            queue.setUpdate(false);
            boolean saved = false;
            try
            {
                objMgr.putBusObj(queue);
                saved = true;
            }
            finally
            {
                // If putBusObj throws, saved is still false, so the flag goes back to true before
                // the exception reaches the catch below, and setIsNew is skipped.
                if(!saved) queue.setUpdate(true);
            }
            queue.setIsNew(false);
        }
        catch (ObjectNotFoundException e)
        {
            String message = "The following error occured while  saving the Queue: \n "+ e.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        }
        catch (ObjectIOException e)
        {
            e.printStackTrace();
            String message = "The following error occured while  saving the Queue: \n "+ e.getMessage();
            JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        }
    }
}
