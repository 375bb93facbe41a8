/*
 * Swing action labelled "Move Down"; each trigger calls moveDownRowsQueueItems on the queue
 * browser view given at construction.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

public class MoveDownRowsAction extends AbstractAction {


	private OTQueueBrowserView dbbView_;
	
	public MoveDownRowsAction(OTQueueBrowserView dbbView) {
			super("Move Down");
			dbbView_ = dbbView;
	}

	public void actionPerformed(ActionEvent ev) {
		dbbView_.moveDownRowsQueueItems();
	}

}
