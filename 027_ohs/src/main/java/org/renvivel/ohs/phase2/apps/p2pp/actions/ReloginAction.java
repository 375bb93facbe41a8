package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Allow to enter new username/password, e.g. for supporting changing between users. <br>
 */
public class ReloginAction extends ActionSuperclass {

    private ObjectContainer folderView_;

    /**
     * Instantiate the action.
     * @param folderView The container whose top-level window hosts the login dialog.
     */
    public ReloginAction(ObjectContainer folderView) {
        super((JComponent) folderView,"Login as ...");
        folderView_ = folderView;
    }

    /**
     * Event handler. It is called by the Swing system when this action
     * executes.
     *
     * (Re-)login as a different user, and then decide what needs to be done w.r.t. restart
     * of the main and dbase windows and possible re-downloading of observing runs.
     */
    public void actionPerformedImpl(ActionEvent evt) {
        Persistence objMgr = Persistence.getInstance();
        StorageManager dbaseMgr =
                objMgr.getStorageManager(Media.DBASE);
        try {
            // Do the "client side" of the login.
            int oldUserId = Config.getCfg().getAccountId();
            int status =
                    P2PP.login((JFrame) folderView_.getTopLevelAncestor(), dbaseMgr);
            // If login failed/cancelled, retain the CURRENT main window and do nothing!!
            if (status >= 0) {
                //  Log in successfully ok -> (our way of) restart.
                SwingUtilities.invokeLater(new RestartWindows(oldUserId, status));
            }
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError((JComponent) folderView_, e);
        }
    }


}
