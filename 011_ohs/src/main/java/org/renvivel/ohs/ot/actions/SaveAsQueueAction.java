/*
 * Lets the user save the queue shown in a QueueView as a new queue under a name they enter. It
 * creates and registers a fresh Queue in the database, copies the simple properties of the shown
 * queue into it, renames it and saves it. It then refreshes both queues and drops the original
 * from the object manager. Finally it points the original's view manager at the copy, so the open
 * view now shows the new queue.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.ot.gui.QueueView;
import org.renvivel.ohs.ot.gui.QueueViewManager;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class for a handling the "Save As" menu item for queues.
 * @see QueueView
 * @see ActionSuperclass
 *
 */
public class SaveAsQueueAction extends ActionSuperclass {

    private static Category stdlog_ = Category.getInstance(SaveAsQueueAction.class);
    private QueueView queueView_;
    
    /**
     * The view is kept so that its current queue is read each time the action runs, not when the
     * action is built.
     */
    public SaveAsQueueAction(QueueView queueView, String name) {
        super(queueView,name);
        queueView_ = queueView;
    }
    
    public void actionPerformedImpl(ActionEvent evt) {
        String name = JOptionPane.showInputDialog("Please enter a new queue name");
        // The dialog returns null when the user cancels, and then nothing is created or saved.
        if(name != null){
            
            try{
                ObjectManager om = ObjectManager.getObjectManager();
                //Create new Queue
                Queue couldBeACopy = queueView_.getQueue();
                
                Queue Q = new Queue();
                // The new queue is registered under the database root before any properties are
                // copied or the queue is saved.
                om.register(Media.DBASE,om.getRoot(Media.DBASE),Q);
                
                
                // copy over simple properties
                couldBeACopy.copyProperties(couldBeACopy.simpleProperties(),Q);
                
                // The name is set after the copy, so the copied name is replaced by the one the
                // user entered.
                Q.setName(name);
                //And save it                
                om.putBusObj(Q);
                //This new object may now be identical to couldBeACopy, so we
                //tell it not to bother with updates
                Q.setUpdate(false);
                // Both queues are reloaded from the database, the copy by its new id and the
                // original by its own id.
                om.refreshBusObj(Media.DBASE,Q.getId(),Queue.class);
                om.refreshBusObj(Media.DBASE,couldBeACopy.getId(),Queue.class);
                Q.setUpdate(false);
                couldBeACopy.setSize(couldBeACopy.getSize());
                stdlog_.debug("Old Queue "+ couldBeACopy.getSize());
                
                // The view manager is looked up by the original queue's id, before that queue is
                // forgotten, so the view that showed it can be found.
                QueueViewManager qvm = OTViewManager.getOTViewMgr().getQueueViewManager(couldBeACopy.getId());
                
                om.forgetBusObj(Media.DBASE,couldBeACopy.getId(),Queue.class);
                
                // Pointing the manager at the copy makes the open view show the new queue in place
                // of the forgotten original.
                qvm.setQueue(Q);
                
                
            } catch (SQLException ex){
                // Database failures are reported in a dialog with the exception message and are
                // also logged.
                JOptionPane.showMessageDialog(null, "The queue could not be saved: " + ex.getMessage(), "Database error", JOptionPane.ERROR_MESSAGE);
                stdlog_.error(ex);
            } catch (ObjectIOException ex) {
                ErrorMessages.announceIOError(null, ex);
                stdlog_.error(ex);
            } catch (ObjectNotFoundException ex) {
                // A missing object is announced to the user but not logged.
                ErrorMessages.announceNoObject(null, ex);
            } catch (InvocationTargetException ex) {
                // This and the two reflection-related catches below only log the exception and
                // show the user no dialog.
                stdlog_.error(ex);
            } catch (IllegalAccessException ex) {
                stdlog_.error(ex);
            } catch (NoSuchMethodException ex) {
                stdlog_.error(ex);
            }
            
        }
    }
}
