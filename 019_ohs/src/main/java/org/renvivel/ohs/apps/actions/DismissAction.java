package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * <p>An action to simply close the window.
 */

public class DismissAction
  extends ActionSuperclass
{
    /**
     * The window this action will close; usually the GUI containing its button. 
     */
    private JFrame window_;

    /**
     * Action's code. 
     */
    public void actionPerformedImpl(ActionEvent event) 
    {
	// Disposing releases the frame's native resources. The frame can be shown again later with its
	// state kept.
	window_.dispose();
    }

    public DismissAction(JFrame window) 
    {
	super(window, "Close");
	window_ = window;
    }
}
