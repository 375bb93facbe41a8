/*
 * Sets the Readme status of an observing run from a popup menu choice. The run comes from the
 * first object selected in the owning queue items view, which is loaded from the database as a
 * calibration block; the run is then marked with the status fixed at construction through
 * QueueView.markReadmeStatus. Lookup and I/O failures appear as error dialogs over that view's
 * parent.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A class to handle the action when the user sets the status
 * of the run Readme.
 */
class PopupReadmeStatusActionListener implements ActionListener {
	/**
	 * Set once per menu item, so each status choice needs its own listener.
	 */
	private final int status ;

    private final QueueItemsBView.PopupReadmeStatusListener readmeStatusListener ;

    PopupReadmeStatusActionListener (
            QueueItemsBView.PopupReadmeStatusListener readmeStatusListener ,
                int status ) {
        this.readmeStatusListener = readmeStatusListener ;
        this.status = status ;
    }

    /**
     * Handle the user menu actions.
     */
    public void actionPerformed ( ActionEvent e ) {
        ObjectManager objMgr = ObjectManager.getObjectManager() ;
        long[] obIDs = readmeStatusListener.queueItemsBView.getSelectedOBIDs ( false ) ;
        // Get the run by getting the first selected CB object and then its run
        try {
            // The concrete class is resolved from the ID through Config; the cast expects it to be
            // a calibration block.
            CalibrationBlock cb = (CalibrationBlock)
                    objMgr.getBusObj ( Media.DBASE,
                obIDs[0], Config.getCfg().getClassFromId( obIDs[0] ) ) ;
            ObservingRun obsRun = cb.getObsRun() ;
            QueueView.markReadmeStatus ( obsRun, status ) ;
        } catch ( ObjectNotFoundException ex ) {
            ErrorMessages.announceNoObject ( readmeStatusListener.
                queueItemsBView.getParent(), ex ) ;
        } catch ( ObjectIOException ex ) {
            // Object I/O and plain I/O failures both end in the same I/O error dialog.
            ErrorMessages.announceIOError ( readmeStatusListener.
                queueItemsBView.getParent(), ex ) ;
        } catch ( IOException ex ) {
            ErrorMessages.announceIOError ( readmeStatusListener.
                queueItemsBView.getParent(), ex ) ;
        }
    }
}
