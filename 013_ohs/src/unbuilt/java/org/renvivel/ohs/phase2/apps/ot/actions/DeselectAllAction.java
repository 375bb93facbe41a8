/*
 * Menu action labelled Deselect All that clears the selection of the given OTDbbView.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public class DeselectAllAction extends AbstractAction {
    private OTDbbView dbbView_;
    
    public DeselectAllAction(OTDbbView dbbView){
        super("Deselect All");
        dbbView_ = dbbView;
    }

    public void actionPerformed(ActionEvent ev) {
        dbbView_.clearSelection();
    }
	
}
