/*
 * Closes its given window by disposing it, through the superclass cursor handling with that window
 * as base frame.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class DismissAction extends ActionSuperclass {
    private JFrame window_;

    public DismissAction(JFrame window) {
        super(window, "Close");
        window_ = window;
    }

    public void actionPerformedImpl(ActionEvent ev) {
        window_.dispose();
    }
}
