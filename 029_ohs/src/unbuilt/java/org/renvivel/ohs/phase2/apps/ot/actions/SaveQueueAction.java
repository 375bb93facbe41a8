/*
 * Saves the first selected open queue to the database. The queue is fetched by id through
 * ObjectManager and its open view, if any, pushes pending edits into it. A new queue still named
 * "No Name" must be given a name, and a start time above the int range is refused. putBusObj then
 * stores it, with the update flag restored if storing throws. Lookup or storage errors are shown
 * in a dialog and logged.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Save the details in the displayed form to the database.
 *  
 */

public class SaveQueueAction extends ActionSuperclass {

  private static Category stdlog_ = Category
      .getInstance(SaveQueueAction.class);

  private QueueContainer queueContainer_;

  private JFrame parentFrame_;

  /**
   * Constructor.
   * 
   * @param queueContainer
   *          view to save
   * @param name
   *          action name
   */
  public SaveQueueAction(QueueContainer queueContainer, String name) {
    super(queueContainer.getParentFrame(), name);
    queueContainer_ = queueContainer;
    parentFrame_ = queueContainer.getParentFrame();
  }

  public void actionPerformedImpl(ActionEvent e) {
    try {
      ObjectManager objManager = ObjectManager.getObjectManager();
      // Only qIds[0] is used, so at least one id must be selected; an empty array throws
      // ArrayIndexOutOfBoundsException, which no catch here handles.
      long[] qIds = queueContainer_.getSelectedOpenQueueIds();
      System.out.println("Queue Ids " + qIds[0]);
      // The business-object class depends on the queue id and is needed to fetch the right object
      // type.
      Class queueLocalObClass = Config.getCfg().getClassFromQueueId(qIds[0]);
      Queue queue = (Queue) objManager.getBusObj(Media.DBASE, qIds[0],
          queueLocalObClass);
      QueueView queueView = OTViewManager.getOTViewMgr().getQueueView(
          queue.getId());
      // getQueueView returns null when the queue is not open; otherwise updateQueue copies the
      // form's edits into the queue before it is stored.
      if (queueView != null) queueView.updateQueue();

      // Only a queue that is both new and still has the default name is prompted; a renamed or
      // already-saved queue skips this.
      if (queue.isNew() && queue.getName().equals("No Name")) {
        // get the queue Name
        JTextField textField = new JTextField();
        SimpleInputDialog dialog = new SimpleInputDialog(queueContainer_
            .getParentFrame(), "Enter new name", "", new String[] {
          "New name:"
        }, new Component[] {
          textField
        });
        dialog.show();
        // Any choice other than 0 abandons the save with nothing stored.
        if (dialog.getUserChoice() != 0) return;
        String name = textField.getText();
        // An empty entry, such as pressing OK with a blank field, leaves the name unchanged, shows
        // the error below and returns without saving.
        if (name.length() > 0) queue.setName(name);
        else {
          JOptionPane.showMessageDialog(parentFrame_,
              new Object[] {
                "Cannot save a queue with a name that has no characters"
              }, "Cannot save", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

        // The start time is compared as a wider type, so a value such as 2147483648 is refused. A
        // name set just above stays on the in-memory queue, but nothing is stored.
        if (queue.getStartTime() > Integer.MAX_VALUE) {
          JOptionPane.showMessageDialog(parentFrame_, new Object[] {
              "Start Time is not valid. "
          }, "Cannot save", JOptionPane.ERROR_MESSAGE);
          return;
        }

      // The update flag is cleared before storing; if putBusObj throws, the finally block sets it
      // back so the queue stays marked as unsaved.
      queue.setUpdate(false);
      boolean saved = false;
      try {
        objManager.putBusObj(queue);
        saved = true;
      } finally {
        if (!saved) queue.setUpdate(true);
      }

      // The new flag is cleared only after a successful store, so a failed first save still counts
      // as new next time.
      queue.setIsNew(false);
    } catch (ObjectNotFoundException objNE) {
      JOptionPane
          .showMessageDialog(
              null,
              "The following error occured while  saving the Queue: \n "
                  + objNE.getMessage(), "Error",
              javax.swing.JOptionPane.ERROR_MESSAGE);
      stdlog_.error(objNE);
    } catch (ObjectIOException objectExc) {
      objectExc.printStackTrace();
      JOptionPane
          .showMessageDialog(
              null,
              "The following error occured while  saving the Queue: \n "
                  + objectExc.getMessage(), "Error",
              javax.swing.JOptionPane.ERROR_MESSAGE);
      stdlog_.error(objectExc);
    }

  }
}
