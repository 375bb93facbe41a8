package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.obHistory.DbWin;

/**
 * Displays the database history of OBs.
 * 
 *
 */
public class OBHistoryAction extends AbstractAction {

	/**
	 * Database id.
	 */
	private long dbId = -1;

	/**
	 * QueueBrowserView on which to perform the action (assigned during
	 * construction).
	 */
	private ObjectContainer queueBrowserView_ = null;

	// --- THE METHODS`--------------------------------------

	/**
	 * Constructor
	 * 
	 * @param queueBrowserView
	 *            QueueBrowserView on which to perform the action
	 */
	public OBHistoryAction(ObjectContainer queueBrowserView) {
		// Only this constructor sets a view, so the selected OB is taken into account only for
		// actions built with it.
		super("OB History");
		queueBrowserView_ = queueBrowserView;
	}

	/**
	 * Constructor
	 */
	public OBHistoryAction(String name) {
		super(name);
	}

	/**
	 * Implementation of the action (called by Swing).
	 */
	public void actionPerformed(ActionEvent ev) {
		if (queueBrowserView_ != null) {
			long obId = queueBrowserView_.getSelected(); 

			if (obId != -1) {
				// The unique OB ID is converted into a table ID, and -1 means nothing is selected.
				dbId = Config.getCfg().uniqueToTableId(obId);
			} else {
				dbId = -1;
			}

		}

		// Reuse the shared history window instance
		DbWin dbWin = DbWin.getInstance((int) dbId);
		dbWin.setVisible(true);
	}

}
