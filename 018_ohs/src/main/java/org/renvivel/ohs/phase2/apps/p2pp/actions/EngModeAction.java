/*
 * Swing menu action that, each time it fires, opens a new engineering mode window titled
 * "Engineering Mode" for the object container given at construction.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.EngMode;

/**
 * Opens the engineering mode window for the given object container.
 */

public class EngModeAction extends ActionSuperclass
{
   ObjectContainer folderView_;
	public EngModeAction(ObjectContainer view_)
	{
        // The container is cast to JComponent, so a container that is not a Swing component fails
        // here with ClassCastException.
        super((JComponent) view_,"Engineering Mode ");
        folderView_=view_;
	}

	public void actionPerformedImpl(ActionEvent ev)
	{
        new EngMode("Engineering Mode" , folderView_);
	}
}
