/*
 * Saves the first selected open queue to the database. actionPerformedImpl loads that queue by id,
 * brings its view up to date, asks for a name when the queue is new and still called "No Name",
 * refuses start times above Integer.MAX_VALUE, then stores it through the ObjectManager. The main
 * view's queue model is refreshed afterwards whatever the outcome, including cancel and refusal.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class SaveQueueAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;

  private QueueContainer queueContainer_;
  
  private JFrame parentFrame_;

  public SaveQueueAction(QueueContainer queueContainer, String name) {
    super(queueContainer.getParentFrame(), name);
    queueContainer_ = queueContainer;
    parentFrame_ = queueContainer.getParentFrame();
  }

  /**
   * parentFrame_ stays null with this constructor, so the empty-name and start-time dialogs have
   * no parent.
   */
  public SaveQueueAction(QueueContainer queueContainer, JComponent comp, String name) {
    super(comp, name);
    queueContainer_ = queueContainer;
  }

  public void actionPerformedImpl(ActionEvent ev) {
    try {
      ObjectManager objMgr = ObjectManager.getObjectManager();
      // Only the first id is used; an empty array throws an index exception, which the outer catch
      // reports.
      long[] queueIds = queueContainer_.getSelectedOpenQueueIds();

      // Config maps the id to the concrete queue class, which the object manager needs to load it.
      Class<? extends StorableObject> c = Config.getCfg().getClassFromQueueId(queueIds[0]);
      Queue queue = (Queue)objMgr.getBusObj(Media.DBASE, queueIds[0], c);

      // Update the QueueView for the specified Queue in the QueueModel
      // before changing the queue.
      QueueView qv = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
      if (qv !=  null) {
        qv.updateQueue();
      }
      if (queue.isNew() && queue.getName().equals("No Name")) {

        JTextField newNameTF = new JTextField();
        newNameTF.setName("newNameQueue");

        SimpleInputDialog dlg = new SimpleInputDialog(queueContainer_.getParentFrame(),
            "Enter new name", "", new String[] {"New name:"}, new Component[] {newNameTF});

        dlg.setVisible(true);
        if (dlg.getUserChoice() != JOptionPane.OK_OPTION) {
          return;
        }

        String name = newNameTF.getText();
        // An empty name returns before the queue is changed, so it keeps "No Name".
        if (name.length() <= 0) {
          JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Cannot save a queue with a name that has no characters"}, "Cannot save", JOptionPane.ERROR_MESSAGE);
          return;
        }
        queue.setName(name);
      }

      // The start time has to fit the int range; Integer.MAX_VALUE + 1 is already refused.
      if (queue.getStartTime() > Integer.MAX_VALUE) {
        JOptionPane.showMessageDialog(parentFrame_, new Object[]{"Start Time is not valid. "}, "Cannot save", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Save Queue - set update to false
      queue.setUpdate(false);
      // If putBusObj throws, the finally restores the update flag to true and setIsNew below is
      // skipped, so the queue still counts as new and unsaved.
      boolean saved = false;
      try {
        objMgr.putBusObj(queue);
        saved = true;
      } finally {
        if (!saved) queue.setUpdate(true);
      }
      queue.setIsNew(false);

    }
    catch (Exception e) {
      String message = "The following error occured while " + " saving the Queue: \n " + e.getMessage();
      ErrorMessages.announceError(null, message, e);
    }
    finally {
      // Refresh the queue model in any case
      OTMainView.getInstance().refreshQueueModel();

    }
  }
}
