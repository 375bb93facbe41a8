/*
 * Shows the first selected observation block of a queue browser in an optional tree view. The id
 * is converted to a table id to find its class in the browser view. The block is then loaded from
 * the database and passed to the tree view. Lookup and I/O errors are announced against the
 * browser's table.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

public class DisplayOBAction extends AbstractAction {
	private OTQueueBrowserView queueBrowserView_;
	private OBTreeView treeView_;
	private JTable table_;

	public DisplayOBAction(OTQueueBrowserView queueBrowserView, OBTreeView treeView) {
		super("Display");
		queueBrowserView_ = queueBrowserView;
		treeView_ = treeView;
		table_ = queueBrowserView_.getView().getTable().getTable();
	}
	  
	public void actionPerformed(ActionEvent ev) {
		long[] selectedOBsId = queueBrowserView_.getSelectedOBIDs(true);
		// An empty selection does nothing, and when several blocks are selected only the first is
		// shown.
		if (selectedOBsId.length > 0) {
			try {
				CalibrationBlock cb = null;

				ObjectManager objMgr = ObjectManager.getObjectManager();

				Class c =
					queueBrowserView_.getView().getClassForId(
						Config.getCfg().uniqueToTableId(selectedOBsId[0]));

				cb = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, selectedOBsId[0], c);
				// With no tree view, the block is loaded but not displayed anywhere.
				if (treeView_ != null) {
					treeView_.updateView(cb);
				}
			} catch (ObjectIOException ex) {
				ErrorMessages.announceIOError(table_, ex);
			} catch (ObjectNotFoundException ex) {
				ErrorMessages.announceNoObject(table_, ex);
			}
		}
	}
}
