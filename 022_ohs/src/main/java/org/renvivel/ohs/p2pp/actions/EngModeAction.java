package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.p2pp.EngMode;

/**
 * Opens the engineering mode for the objects of a folder contents view.
 * 
 */
public class EngModeAction extends ActionSuperclass {

    ObjectContainer folderView_;

    /**
     * Constructor.
     * 
     * @param folderContentsView
     *            Contains the selected objects.
     */
    public EngModeAction(ObjectContainer folderContentsView) {
        super((JComponent) folderContentsView,
                "Engineering Mode ");
        folderView_ = folderContentsView;
    }

    /**
     * Open the engineering mode window.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {

        // A new EngMode window is built on every call and given the whole container; no reference
        // to it is kept here.
        new EngMode("Engineering Mode", folderView_);

    }

}
