/*
 * Swing action labelled "Move Up" that forwards every trigger to the OTQueueBrowserView given at
 * construction, which carries out the row move itself.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

public class MoveUpRowsAction extends AbstractAction {
    
    private OTQueueBrowserView dbbView_;

    public MoveUpRowsAction(OTQueueBrowserView view) {
	super("Move Up");
	this.dbbView_= view;
    }
    
    public void actionPerformed(ActionEvent e) {

	dbbView_.moveUpRows();

    }

}
