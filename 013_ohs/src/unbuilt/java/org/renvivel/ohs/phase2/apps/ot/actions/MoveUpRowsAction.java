/*
 * Swing action labelled "Move Up"; each trigger calls moveUpRowsQueueItems on the queue browser
 * view given at construction.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

public class MoveUpRowsAction extends AbstractAction {


	private OTQueueBrowserView dbbView_;
	
	public MoveUpRowsAction(OTQueueBrowserView dbbView) {
			super("Move Up");
			dbbView_ = dbbView;
	}

	public void actionPerformed(ActionEvent ev) {
		dbbView_.moveUpRowsQueueItems();
	}

}
