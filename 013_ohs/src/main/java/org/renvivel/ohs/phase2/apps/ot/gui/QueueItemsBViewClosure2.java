/*
 * Fired from a popup menu, this listener loads the first selected block from the database and sets
 * the readme status of that block's observing run to the status given at construction. Lookup and
 * I/O failures are shown in an error dialog over the view's parent.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/** marks the readme status of the run of the first selected block
 */
class QueueItemsBViewClosure2 implements ActionListener {

	/**
	 * Status value fixed for this menu entry and passed unchanged to QueueView.markReadmeStatus on
	 * every action.
	 */
	private final int status;
	private final QueueItemsBView.PopupReadmeStatusListener listener;

	QueueItemsBViewClosure2(QueueItemsBView.PopupReadmeStatusListener listener, int newStatus) {
		this.listener = listener;
		this.status = newStatus;
	}

	public void actionPerformed(ActionEvent e) {
		ObjectManager om = ObjectManager.getObjectManager();
		
		// Only the first selected id is used, and that same id also selects the class the object
		// manager loads.
		long[] selected = listener.view.getSelectedOBIDs(false);
		try {
			CalibrationBlock block = (CalibrationBlock) om
					.getBusObj(Media.DBASE, selected[0], Config.getCfg().getClassFromId(selected[0]));
			QueueView.markReadmeStatus(block.getObsRun(), status);
		} catch (ObjectNotFoundException ex) {
			// A missing object and the two I/O exception types each get their own dialog; both I/O
			// types use the same I/O error message.
			ErrorMessages.announceNoObject(listener.view.getParent(), ex);
		} catch (ObjectIOException ex) {
			ErrorMessages.announceIOError(listener.view.getParent(), ex);
		} catch (IOException ex) {
			ErrorMessages.announceIOError(listener.view.getParent(), ex);
		}
	}

}
