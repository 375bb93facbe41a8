/*
 * Shows one OB from a queue browser in an OB tree view. When triggered, it takes the browser's
 * selected OB ids and loads the first one from the database as a CalibrationBlock. The class is
 * looked up through the browser view from the id's table id. The block is then passed to the tree
 * view. Load failures are announced through ErrorMessages, with the browser's table as the dialog
 * parent.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class DisplayOBAction extends AbstractAction {

    private OTQueueBrowserView queueBrowserView_;
    private OBTreeView treeView_;
    private JTable    table_;

    public DisplayOBAction(OTQueueBrowserView queueBrowserView, OBTreeView treeView) {
        super("Display");
        queueBrowserView_ = queueBrowserView;
        treeView_ = treeView;

        // Looked up once at construction and used only as the parent for error dialogs.
        table_ = queueBrowserView_.getView().getTable().getTable();
    }

    public void actionPerformed(ActionEvent e) {

        long [] obIDs = queueBrowserView_.getSelectedOBIDs(true);

        // An empty selection does nothing. When several OBs are selected, only the first is
        // displayed.
        if (obIDs.length > 0) {
            try {

                ObjectManager objectManager;
                objectManager = ObjectManager.getObjectManager();

                // The unique id is converted to a table id, which the view uses to find the
                // business-object class to load.
                Class z = queueBrowserView_.getView().getClassForId(Config.getCfg().uniqueToTableId(obIDs[0]));
                CalibrationBlock ob = (CalibrationBlock) objectManager.getBusObj(Media.DBASE, obIDs[0], z);

                // Without a tree view the object is still loaded, but nothing is displayed.
                if (treeView_ != null) {
                    treeView_.updateView(ob);
                }

            }
            catch(ObjectIOException oioe) {
                ErrorMessages.announceIOError(table_, oioe);
            }
            catch(ObjectNotFoundException onfe) {
                ErrorMessages.announceNoObject(table_, onfe);
            }
        }
    }
}
