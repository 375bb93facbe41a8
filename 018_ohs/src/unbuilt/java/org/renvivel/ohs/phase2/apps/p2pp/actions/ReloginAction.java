/*
 * Lets the user log in again, possibly as another user, from a folder view. It takes the database
 * StorageManager from Persistence and records the current user id. It then runs P2PP.login against
 * that database, with the view's frame as parent. A non-negative result schedules RestartWindows;
 * I/O failures are reported on the view instead.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class for Relogin.
 * @see org.renvivel.ohs.phase2.apps.p2pp.P2PP#login
 */
public class ReloginAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {

    private ObjectContainer folderView_;

    public ReloginAction(ObjectContainer folderView) {
        super((JComponent) folderView, "Login as ...");
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent e) {
        Persistence persist = Persistence.getInstance();

        // First get the database access so that the login
        // can be tested.
        StorageManager dbase = persist.getStorageManager(Media.DBASE);

        try {
            // Read before login so that RestartWindows still gets the previous id, which it uses
            // to unlock that user's local storage.
            int oldId = Config.getCfg().getUserName();
            int result = P2PP.login((JFrame) folderView_.getTopLevelAncestor(),
                                                dbase);

            // A negative result leaves all windows as they are; invokeLater lets this handler
            // return before the window rebuild begins.
            if (result >=0)
               javax.swing.SwingUtilities.invokeLater(new RestartWindows (oldId,result));

        } catch (ObjectIOException ioe) {
            ErrorMessages.announceIOError((JComponent) folderView_, ioe);
        }
    }
}
