package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.persistence.ObjectContainer;

/**
 * The "select all" action. The
 * user has probably used the "edit" menu to get here.
 */
public class SelectAllAction extends ActionSuperclass {

    ObjectContainer folderView_;
    /**
     * Instantiate the action.
     * @param folderView The presenter of the object whose contents should be selected.
     */
    public SelectAllAction(ObjectContainer folderView)
	{
        super((JComponent) folderView,
		      "Select All");
		folderView_=folderView;
    }

    /**
	 * Event handler. It is called by the Swing system when this action
	* executes.
	*/
    public void actionPerformedImpl(ActionEvent ev) {
        // The container decides which objects count as selectable.
        folderView_.selectAllObjects();
    }
}
