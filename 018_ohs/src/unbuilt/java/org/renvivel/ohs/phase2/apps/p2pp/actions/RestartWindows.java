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

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Restart all the windows: show progress window, hide the viewers,
 * unlock the storage, restart the persistence, reset the userID,
 * create a new main window and dispose of the old windows.
 * This is a long mechanism, since all pieces have to be invoked sequentially but
 * if we invoke the whole block automatically, there is a risk to invoke
 * the next block while the first has not finished.
 */
public class RestartWindows implements java.lang.Runnable {
    /**
     * This object is run several times through invokeLater. Each run performs the single step
     * selected by progressPoint_ and then queues itself again, so other queued events are handled
     * between steps.
     */
    private JFrame inProgressMsg_;
    private int status_;
    /**
     * -1 stands for no previous user. The no-argument constructor keeps it, so step 2 never
     * downloads.
     */
    private int oldUserId_ = -1;
    private int progressPoint_ = 0;

    /**
     * Constructor.
     */
    public RestartWindows(int oldUserId, int status) {
        oldUserId_ = oldUserId;
        status_ = status;
    }

    /**
     * Constructor.
     */
    public RestartWindows() {
    }

    public void run() {
        Persistence persist = Persistence.getInstance();

        try {
            // Steps 0 to 4 run in order, one per event-queue pass.
            switch(progressPoint_) {
                // One unlogs first
                case 0:
                    // First create a progress window so that the
                    // user know what is happening.
                       inProgressMsg_ = createInProgressWindow();
                       // The window is shown before the views are hidden, so the user always sees
                       // something.
                       inProgressMsg_.setVisible(true);
                       MainWindow.getView().hideViews();
                       break;
                case 1:
                       // Notify the Stragglers remover Thread...
                       // should stop here
                       P2PP.fireSystemStatusEvent (5, null);

                       // Unlock local storage from the old userID
                       P2PP.lockMgr.unlockLocalStorage (oldUserId_);

                       // Restart persistence so that the
                       // new userId is taken into account
                       persist.restart ();

                       // Get (and re-set) the user id.
                       Persistence.getInstance().setUserId (Config.getCfg().getUserName());
                       break;

                 // Download obs programs if we are NOT in ESO mode
                 case 2:

                    // If there is an Old User, it is not in operations mode and
                    // it is a new User Id, then we must download the observing runs
                      if (
                         (oldUserId_ != -1) &&
                         (status_ == 0) &&
                           !Config.getCfg().isInOperationsMode())
                          P2PP.downloadObservingRuns ();
                          // This break is outside the if, so step 3 follows whether or not a
                          // download took place.
                          break;

                       // Notify the Stragglers remover Thread...
                       // ...can start again working
                       case 3:
                       P2PP.fireSystemStatusEvent (3, null);
                       break;

                       // Creates the main window
                       case 4:
                           // Step 4 returns without queuing itself again, which ends the chain.
                           restartMainWindows ();
                           // Dispose the progress window
                           disposeOfProgressWindow ();
                           // We should be done
                           return;
           }

        } catch (ObjectIOException ioe) {
            // Any lookup or I/O failure closes the progress window and ends the chain; no later
            // step runs.
            disposeOfProgressWindow ();
            ErrorMessages.announceIOError( MainWindow.getPrincipalWindow(), ioe );
            return;
        } catch (ObjectNotFoundException onfe) {
            disposeOfProgressWindow ();
            ErrorMessages.announceNoObject( MainWindow.getPrincipalWindow(), onfe );
            return;
        }
        // The progress window is made visible again after every completed step.
        inProgressMsg_.setVisible(true);
        progressPoint_++;

        // The runnable is queued again for the next step; progressPoint_ is already advanced.
        javax.swing.SwingUtilities.invokeLater(this);
    }

    // Dispose of the progress windows
    private void disposeOfProgressWindow() {
        inProgressMsg_.setVisible(false);
        inProgressMsg_.dispose();
    }


    // Create a progress window
    public JFrame createInProgressWindow () {
        JFrame jf = new JFrame ( "Login in progress..." );
        Container contentPane = jf.getContentPane();
        JLabel inProgress = new JLabel ("In Progress... Please wait");
        contentPane.setLayout(new BorderLayout());
        contentPane.add(inProgress, BorderLayout.CENTER);
        inProgress.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         jf.setSize(300,100);
         // This centres the window. On a 1280x1024 screen the 300x100 window is placed at (490,
         // 462).
         jf.setLocation((screenSize.width-jf.getSize().width)/2,
                        (screenSize.height-jf.getSize().height)/2);
         return jf;
    }

    /**
     * Handle the restart of the main window.
     */
    public void restartMainWindows() throws ObjectIOException {
        // Hide the current windows, while keeping them available
        MenuGroups[] openWindows = MenuGroups.getWindowList();
        // The old windows are hidden only when a principal window exists, but they are disposed
        // below in any case.
        if (MainWindow.getPrincipalWindow() != null) {
            for (int i = 0; i < openWindows.length; i++) {
                // HIDE_ON_CLOSE means that closing one of these windows during the switch only
                // hides it.
                openWindows[i].setDefaultCloseOperation(WindowConstants.
                        HIDE_ON_CLOSE);
                openWindows[i].setVisible(false);
            }
        }

        // If we are in OperationsMode, we deal only with the Observing Runs
        // and activities on the Central Database at ESO.
        if (Config.getCfg().isInOperationsMode()) {
           // In operations mode the database window replaces the local main window.
           JFrame dbWindow = DbaseWindow.getDbaseWindow (Media.DBASE);
           dbWindow.setVisible(true);
        }
        else {
        // create and display the new main window with all the hidden folders
            MainWindow mainWindow = new MainWindow (Media.LOCAL);
            mainWindow.setVisible(true);
        }

        // Dispose of the old windows
        for (int i = 0; i < openWindows.length; i++) {
            openWindows[i].dispose();
        }
    }
}
