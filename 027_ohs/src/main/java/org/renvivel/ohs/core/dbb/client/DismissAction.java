/*
 * Action labelled "Close" that disposes the frame passed to its constructor whenever the action
 * fires.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;

/**
 Dismiss a Gui window by disposing it.
 @see Action
 */
public class DismissAction extends ActionSuperclass {



    private JFrame window_ ;

    /**
     * The same frame is also handed to the base action together with the "Close" label.
     */
    public DismissAction( JFrame wdw ) {
        super( wdw, "Close" ) ;
        window_ = wdw ;
    }

    public void actionPerformedImpl(ActionEvent evt) {
        window_.dispose() ;
    }

}
