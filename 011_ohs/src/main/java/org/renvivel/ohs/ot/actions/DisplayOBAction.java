package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.ot.gui.OBTreeView;
import org.renvivel.ohs.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The DisplayOBAction class shows the first selected OB of a queue
 * browser in the OB tree view.
 *
 *
 */
public class DisplayOBAction extends AbstractAction {

  private OTQueueBrowserView queueBrowserView_;
  private OBTreeView treeView_;
  private JTable table_;

  /**
   * the constructor.
   * @param queueBrowserView the queue browser view of the OBs in the queue
   * @param treeView the treeView for the OB
   */
  public DisplayOBAction(
     OTQueueBrowserView queueBrowserView,
     OBTreeView treeView) {
     super("Display");
     queueBrowserView_=queueBrowserView;
     treeView_=treeView;

     // The table is resolved once here and used as the parent for error dialogs.
     table_ =queueBrowserView_.getView().getTable().getTable();
  }


  /**
   * perform the action.
   * @param event this is the Action event
   */
  public void actionPerformed(ActionEvent event) {
    CalibrationBlock ob;
    org.renvivel.ohs.persistence.ObjectManager objMgr;

    // Only the first selected OB is shown; an empty selection does nothing.
    long[] ids = queueBrowserView_.getSelectedOBIDs(true);

    if (ids.length>0) {
      try {
        objMgr= ObjectManager.getObjectManager();
        org.renvivel.ohs.persistence.Config cfg=  org.renvivel.ohs.persistence.Config.getCfg();
        // The class comes from the table id derived from the unique id, then the object is loaded
        // from the database.
        Class cls = queueBrowserView_.getView().getClassForId(cfg.uniqueToTableId(ids[0]));
        ob = (CalibrationBlock)objMgr.getBusObj(Media.DBASE,ids[0],cls);
        treeView_.updateView(ob);
      } catch (ObjectIOException e) {
        ErrorMessages.announceIOError(table_,e);
      } catch (org.renvivel.ohs.persistence.ObjectNotFoundException e) {
        ErrorMessages.announceNoObject(table_,e);
      }
    }

  }


}
