/*
 * Swing action labelled "Select All" and bound to one object container; triggering it only calls
 * that container's selectAllObjects, so the container alone decides what becomes selected.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;

/**
 * Action class for Select All.
 */
public class SelectAllAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {

    ObjectContainer folderView_;

    public SelectAllAction(ObjectContainer folderView) {
        super ( (JComponent) folderView, "Select All");
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent e) {
        folderView_.selectAllObjects ();
    }
}
