package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Handle non-interactive re-startup of the applicaction. <br>
 * This class is involved because upon login/log-out (re)-initialisation of application
 * is necessary, but from a user perspective this should be seen as "no restart".
 */
public class RestartWindows implements Runnable {

    public static final String cvsID_ = "$Id: $";

    // instance vars
    private JFrame inProgressMsg_;
    /**
     * -1 marks a restart that did not come from a relogin; step 2 then skips downloading observing
     * runs.
     */
    private int oldUserId_ = -1;
    private int status_;
    private int progressPoint_ = 0;

    public RestartWindows(int oldUserId,int status) {
        oldUserId_ = oldUserId;
        status_ = status;
    }

    public RestartWindows () {
    }
    
    /**
     * Perform re-initialisation of persistency and windows, as executed by event dispatcher thread.
     * <br>
     * Manages its own progress and is able to handle errors thrown by self methods.
     */
    public void run() {

        Persistence objMgr = Persistence.getInstance();
        try {
                // Each run performs one step and queues itself again, so the event thread can
                // repaint the progress window between steps.
                switch (progressPoint_) {
                case 0:
                    inProgressMsg_ = createInProgressWindow();
                    inProgressMsg_.setVisible(true);
                    // Prevent GUI from trying to display any more objects!!
                    MainWindow.getView().hideViews();
                    break;
                case 1:
                    // The user in charge has changed, so the local media must-reflect that.
                    P2PP.fireSystemStatusEvent(5,null);
                    // The lock must be released under the old user id before the restart, because
                    // the fresh Persistence instance works for the new account.
                    P2PP.lockMgr.unlockLocalStorage(oldUserId_);
                    // The new instance is fetched straight after the restart because the old one
                    // keeps the previous account data.
                    objMgr.restart();
                    // Must get this new objMgr object, since it is by-value caching the 
                    // accountIds etc.
                    objMgr = Persistence.getInstance();
                    objMgr.setAccountId(Config.getCfg().getAccountId());
                    objMgr.setUsername(Config.getCfg().getUsername());
                    break;
                case 2:
                    // Only in online mode and after real login (not just cancel of login window), do we actually
                    // DOWNLOAD/SYNCH observing runs.
                    if ((oldUserId_ != -1) && (status_ == 0) &&
                        (!Config.getCfg().isInOperationsMode())) {
                        P2PP.downloadObservingRuns();
                    }
                    break;
                case 3:
                    P2PP.fireSystemStatusEvent(3,null);
                    break;
                case 4:
                    // Old windows need to dispose so that "forgotten" windows are not in the twilight zone.
                    restartMainWindows();
                    disposeOfProgressWindow();
                    return;
                }
        } catch (ObjectIOException e) {
            // Any error cancels the rest of the steps; the progress window is closed so it does
            // not stay on screen.
            disposeOfProgressWindow();
            // We send the error/exiting message to the LATEST main window,
            // since the previous IS NOW LOST !!
            ErrorMessages.announceIOError(MainWindow.getPrincipalWindow(),e);
            return;
        } catch (ObjectNotFoundException e) {
            disposeOfProgressWindow();
            ErrorMessages.announceNoObject(MainWindow.getPrincipalWindow(),e);
            return;
        }

        // Reached only after steps 0 to 3; shows the progress window again in case a step hid it.
        inProgressMsg_.setVisible(true);
        progressPoint_++;
        SwingUtilities.invokeLater(this);
    }


    /**
     * Dispose of progress window message.
     */
    private void disposeOfProgressWindow()  {
        // dispose of progress window message
        inProgressMsg_.setVisible(false);
        inProgressMsg_.dispose();
    }

    /**
     * Creates a message window to be displayed while transient login activities are in progress.
     */
    public JFrame createInProgressWindow() {
        JFrame frm = new JFrame("Login in progress...");
        Container cont = frm.getContentPane();

        JLabel lab =  new JLabel("In Progress... Please wait");
        cont.setLayout(new BorderLayout());
        cont.add(lab, BorderLayout.CENTER);
        lab.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        
        // Position our in-progress window in the middle of the screen
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frm.setSize(300,100);
        // Centres the 300x100 frame; on a 1920x1080 screen it is placed at (810, 490).
        frm.setLocation((screen.width - frm.getSize().width) / 2,
                        (screen.height - frm.getSize().height) / 2);
        return frm;
    }
 
    /**
     * Hides the existing windows, opens the window matching the current mode
     * and then disposes of the old windows.
     */
    public void restartMainWindows() throws ObjectIOException {
        MenuGroups[] mgrps = MenuGroups.getWindowList();
        MainWindow wdw = MainWindow.getPrincipalWindow();

        // Old windows are only hidden when a principal window exists; they are disposed either way
        // after the new window is shown.
        if (wdw != null) {
            for (int j = 0; j < mgrps.length; j++) {
                mgrps[j].setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                mgrps[j].setVisible(false);
            }
        }

        // Check mode and put up the requested window.

        if (Config.getCfg().isInOperationsMode()) {
            DbaseWindow dbWin = DbaseWindow.getDbaseWindow(Media.DBASE);
            P2PP.setScreenSize(dbWin);
            dbWin.setVisible(true);
        } else {
            wdw = new MainWindow(Media.LOCAL);
            wdw.setVisible(true);
        }

        // Disposal happens after the replacement is visible, so the application is never left with
        // no open window.
        for (int j = 0; j < mgrps.length; j++) {
            mgrps[j].dispose();
        }
    }
}
