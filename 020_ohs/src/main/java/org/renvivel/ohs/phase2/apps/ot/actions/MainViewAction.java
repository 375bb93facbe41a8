/*
 * Swing action that brings a given frame back into view: it restores the frame if it is minimised,
 * raises it and asks for focus.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class MainViewAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private JFrame dialog;

	/**
	 * This constructor leaves the frame unset, so only instances built with the two-argument
	 * constructor can be fired.
	 */
	public MainViewAction() {
		
	}

	public MainViewAction(final JFrame container, final String text) {
		super(text);
		dialog = container;
	}

	/**
	 * Brings window to front,
	 * de-iconifies it, if necessary and requests focus
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (dialog.getState() == Frame.ICONIFIED) {
			dialog.setState(Frame.NORMAL);
		}
		dialog.toFront();
		dialog.requestFocusInWindow();
	}

}
