package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A class to handle the action when popup items are selected.
 */
class PopupItemActionListener implements ActionListener {
	/**
	 * Fixed when the listener is built. Every event on this item replicates the OB at this index,
	 * whatever the event holds.
	 */
	private final int index ;
    private final QueueItemsBView.PopupListener popupListener ;

    PopupItemActionListener ( QueueItemsBView.PopupListener popupListener,
                int index ) {
        this.popupListener = popupListener ;
        this.index = index ;
    }

    /** Handle the user menu actions.
     * @param e
     */
    public void actionPerformed ( ActionEvent e ) {
        popupListener.
            queueItemsBView.replicateOB ( index ) ;
    }
}
