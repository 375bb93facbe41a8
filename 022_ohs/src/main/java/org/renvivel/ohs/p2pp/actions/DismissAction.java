package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * The same as the pervasive file close for any window you don't want
 * around
 */

public class DismissAction extends ActionSuperclass
{
    /**
     * Shadows the superclass field; this frame is the one disposed.
     */
    private JFrame window_;

    public DismissAction(JFrame window) {
	// Passes no component, so superclass announcements have no parent window.
	super(null, "Close");
	window_ = window;
    }

    public void actionPerformedImpl(ActionEvent evt) {
	window_.dispose();
    }
}
