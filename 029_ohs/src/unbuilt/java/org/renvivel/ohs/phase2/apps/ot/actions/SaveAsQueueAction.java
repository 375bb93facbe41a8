package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Save a queue with a new name and id. After the details are saved to the
 * database, the user views the new queue that is identical to the old one.
 *  
 */
public class SaveAsQueueAction extends ActionSuperclass {
  private static Category stdlog_ = Category
      .getInstance(org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction.class);

  /** Queue view */
  private QueueView queueView_;

  /**
   * Constructor.
   * 
   * @param queueView
   *          view that contains the queue
   * @param name
   *          action name
   */
  public SaveAsQueueAction(QueueView queueView, String name) {
    super(queueView, name);
    queueView_ = queueView;
  }

  /**
   * Copies the current queue under a new name, saves the copy, and swaps it into the old queue's
   * view.
   */
  public void actionPerformedImpl(ActionEvent e) {
    String strNewName = JOptionPane
        .showInputDialog("Please enter a new queue name");
    // A cancelled dialog returns null and aborts; an empty name is not rejected here.
    if (strNewName == null) { return; }
    try {
      ObjectManager objManager = ObjectManager.getObjectManager();
      // Pushes pending edits from the view into the queue so the copy includes them.
      queueView_.updateQueue();
      Queue queue = queueView_.getQueue();
      Queue copy;

      // The copy keeps the subtype, so a MaskQueue stays a MaskQueue.
      if (queue instanceof MaskQueue) {
        copy = new MaskQueue();
      } else { // Assume it's a normal queue
        copy = new Queue();
      }

      // Registering before copying properties gives the copy its own database identity, so it is
      // stored as a new queue.
      objManager.register(Media.DBASE, objManager.getRoot(Media.DBASE), copy);
      queue.copyProperties(queue.simpleProperties(), copy);

      // change only the new name
      copy.setName(strNewName);
      // register the new object in the database
      objManager.putBusObj(copy);
      copy.setUpdate(false);
      // The local class comes from the original id and is reused for the copy.
      Class queueLocalObClass = Config.getCfg().getClassFromQueueId(
          queue.getId());
      objManager
          .refreshBusObj(Media.DBASE, copy.getId(), queueLocalObClass);
      // Both queues are refreshed so each reflects what is now stored.
      objManager
          .refreshBusObj(Media.DBASE, queue.getId(), queueLocalObClass);

      copy.setUpdate(false);
      // The size is set by hand; it is not among the simple properties copied.
      copy.setSize(queue.getSize());
      // get the view associated with the old queue
      QueueView qV = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
      //remove the older copy from the manager
      objManager.forgetBusObj(Media.DBASE, queue.getId(), queueLocalObClass);

      // show the new queue in that view
      qV.setQueue(copy);
      // Cleared after the view switch so the copy is treated as an existing queue from then on.
      copy.setIsNew(false);
      qV.updateTitle();
    } catch (SQLException err) {
      err.printStackTrace();
      JOptionPane.showMessageDialog(null, "The queue could not be saved: " + err.getMessage(), "Database error", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(err);
    } catch (ObjectIOException ioe) {
      ioe.printStackTrace();
      ErrorMessages.announceIOError(null, ioe);
      stdlog_.error(ioe);
    } catch (ObjectNotFoundException objE) {
      objE.printStackTrace();
      ErrorMessages.announceNoObject(null, objE);
    } catch (InvocationTargetException ite) {
      stdlog_.error(ite);
    } catch (IllegalAccessException iae) {
      stdlog_.error(iae);
    } catch (NoSuchMethodException nsme) {
      stdlog_.error(nsme);
    }

  }
}
