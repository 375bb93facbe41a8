/*
 * Saves the first queue selected in a QueueContainer to the database. A new queue still named "No
 * Name" must first get a non-empty name from a dialog. A queue whose start time is above
 * Integer.MAX_VALUE is refused. The update flag is cleared around the save and restored if the
 * save throws, and the queue is marked as no longer new only after a save that succeeds.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.ot.gui.QueueContainer;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class for saving the queue to the dbMedium
 * @see ActionSuperclass
 *
 */
public class SaveQueueAction extends ActionSuperclass {

    private static Category stdlog_ = Category.getInstance(SaveQueueAction.class);
    private QueueContainer queueContainer_;
    private JFrame parentFrame_;
    
    /**
     * The container's parent frame serves as the action's owner and as the parent of its error
     * dialogs.
     */
    public SaveQueueAction(QueueContainer queueContainer, String name) {
        super(queueContainer.getParentFrame(),name);
        queueContainer_ = queueContainer;
        parentFrame_ = queueContainer.getParentFrame();
    }
    
    /**
     * On Action Performed, retrieves the current queue id and calls ObjectManager.putBusObj.
     */
    public void actionPerformedImpl(ActionEvent evt){
        try{
            ObjectManager om = ObjectManager.getObjectManager();
            // Only the first selected open queue id is used, so at least one queue must be
            // selected.
            long[] sqid = queueContainer_.getSelectedOpenQueueIds();
            Queue Q = (Queue) om.getBusObj(Media.DBASE,sqid[0],Queue.class);
            
            // Check if this is a new Queue and the Name is unchanged. Don't allow saving with the same name
            if(Q.isNew() && Q.getName().equals("No Name")){
                JTextComponent nameField = new JTextField();
                SimpleInputDialog sid = new SimpleInputDialog(queueContainer_.getParentFrame(),
                "Enter new name",
                "",
                new String[] {"New name:"},
                new Component[] { nameField});
                sid.show();
                // Cancelling or closing the dialog returns without saving.
                if(sid.getUserChoice() != JOptionPane.OK_OPTION){
                    return;
                }
                String name = nameField.getText();
                // An empty name is refused with an error dialog. A name made only of spaces has a
                // length above zero and is accepted.
                if(name.length() <= 0){
                    JOptionPane.showMessageDialog(parentFrame_, new Object[] {"Cannot save a queue with a name that has no characters"}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                    return;
                }else
                    Q.setName(name);
                
            }
            
            // The start time must fit in an int. For example, 2147483648 is one more than
            // Integer.MAX_VALUE, so it is refused and nothing is saved.
            if(Q.getStartTime() > Integer.MAX_VALUE){
                JOptionPane.showMessageDialog(parentFrame_, new Object[] {"Start Time is not valid. "}, "Cannot save", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The update flag is cleared before the write, and the saved flag records whether
            // putBusObj returned normally.
            Q.setUpdate(false);
            boolean saved = false;
            try{
                om.putBusObj(Q);
                saved = true;
            } finally {
                // If putBusObj throws, the flag is set back to true so the queue stays marked for
                // update, and the exception still reaches the catches below.
                if(!saved) Q.setUpdate(true);
            }
            // This line is reached only after a successful save, because an exception skips it.
            Q.setIsNew(false);
        } catch (ObjectNotFoundException ex){
            
            // Both failure kinds show the same dialog with the exception message and log the
            // exception.
            JOptionPane.showMessageDialog(null,"The following error occured while  saving the Queue: \n "+ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
        } catch (ObjectIOException ex){
            JOptionPane.showMessageDialog(null,"The following error occured while  saving the Queue: \n "+ ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
        }
    }
}
