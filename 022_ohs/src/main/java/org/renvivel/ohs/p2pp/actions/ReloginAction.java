package org.renvivel.ohs.p2pp.actions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
A user can use this action to log in as a different user. Use this
carefully.
*/

public class ReloginAction extends ActionSuperclass {
  private ObjectContainer folderView_;

    /** This class takes care of restarting the persistence layer and
    /** the main windows. Each step is queued separately on the event
    /** dispatch thread, so that the progress window can be updated
    /** between the steps. */

    public class Restart implements Runnable {
	private JFrame inProgressMsg_;

	// Variables needed for the re-login.
	private int oldUserId_;
	private int status_;

	private int progressPoint_;

	public Restart(int userId, int status) {
	    oldUserId_ = userId;
	    status_ = status;
	}

	public Restart() {
	}

	/**
	 * Each call performs one step, chosen by progressPoint_, then advances the counter and queues
	 * itself again so the progress window can repaint between steps. Step 4 returns without
	 * queuing, which ends the sequence. An I/O or lookup error closes the window and drops the
	 * remaining steps.
	 */
	public void run() {
	    ObjectManager objMgr = Persistence.getInstance();

	    try {
		switch (progressPoint_) {
		    case 0: // Create progress window
		 	inProgressMsg_ = createInProgressWindow();
			inProgressMsg_.setVisible(true);
			MainWindow.getView().hideViews();
			break;
		    case 1: // Restart the peristence manager.
			P2PP.fireSystemStatusEvent(5, null);
			// The old user's local storage lock is released before the persistence layer restarts
			// under the new login.
			P2PP.lockMgr.unlockLocalStorage(oldUserId_);
			objMgr.restart();
			Persistence.getInstance().setUserId(Config.getCfg().getUserName());
			break;
		    case 2: // Download the observing runs, if needed.
			// Observing runs are downloaded only for login status 0 outside operations mode.
			if ((status_ == 0) && !Config.getCfg().isInOperationsMode())
			    P2PP.downloadObservingRuns();
			break;
		    case 3: // Fire a system status event
			P2PP.fireSystemStatusEvent(3, null);
			break;
		    case 4: // Create the main windows
			restartMainWindows();
			disposeOfProgressWindow();
			return;
		}
	    } catch (ObjectIOException ioe) {
		disposeOfProgressWindow();
		ErrorMessages.announceIOError(MainWindow.getPrincipalWindow(), ioe);
		return;
	    } catch (ObjectNotFoundException onfe) {
		disposeOfProgressWindow();
		ErrorMessages.announceNoObject(MainWindow.getPrincipalWindow(), onfe);
		return;
	    }

	    // Relies on step 0 having created the window.
	    inProgressMsg_.setVisible(true);
	    progressPoint_++;
	    SwingUtilities.invokeLater(this);
	}


    private void disposeOfProgressWindow() {
	inProgressMsg_.setVisible(false);
	inProgressMsg_.dispose();
    }


    /** Restarts the main windows.*/

public void restartMainWindows() throws ObjectIOException {
	// Retrieve a list of all the current windows.
	MenuGroups[] windowList = MenuGroups.getWindowList();

	// Hide the current windows.
	if (MainWindow.getPrincipalWindow() != null) {
	    // The old frames are hidden first and disposed only after the new window is shown.
	    for (int i = 0; i  < windowList.length; i++) {
		windowList[i].setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		windowList[i].setVisible(false);
	    }
	}

	// Operations mode opens the database window instead of a local main window.
	try {
	if (Config.getCfg().isInOperationsMode()){
	    DbaseWindow.getDbaseWindow(Media.DBASE).setVisible(true);
	} else {
	    MainWindow pw = new MainWindow(Media.LOCAL);
	    pw.setVisible(true);
	}
	} catch (ObjectIOException ioe) {
	    // Show the old windows again if no new window could be opened.
	    for (int i = 0; i < windowList.length; i++) {
		windowList[i].setVisible(true);
	    }
	    throw ioe;
	}

	// Dispose of the old windows.
	for (int i = 0; i < windowList.length; i++) {
	    windowList[i].dispose();
	}
    }
}


    public ReloginAction(ObjectContainer folderView) {
	super((JComponent)folderView, "Login as ...");
	folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent ae) {
	StorageManager dbaseDevice =
				Persistence.getInstance().getStorageManager(Media.DBASE);

	try {
	    // The previous user id is kept so its local storage lock can be released during the
	    // restart.
	    int oldUserName = Config.getCfg().getUserName();
	    // Get the user to login.
	    int status = P2PP.login(((JFrame)folderView_.getTopLevelAncestor()), dbaseDevice);
	    // A negative status means the login dialog was cancelled, and nothing is restarted.
	    if (status < 0) {
	        return; // User pressed Cancel
	    }
	    // Run the restart steps on the event dispatch thread.
	    SwingUtilities.invokeLater(new Restart(oldUserName, status));
	} catch (ObjectIOException ioe) {
	    ErrorMessages.announceIOError((JComponent)folderView_, ioe);
	    return;
	}
    }


    public JFrame createInProgressWindow() {
	JFrame jw = new JFrame("Login in progress...");

	Container contentPane = jw.getContentPane();
	JComponent c = new JLabel("In Progress... Please wait");
	contentPane.setLayout(new BorderLayout());
	contentPane.add(c, BorderLayout.CENTER);
	c.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	jw.setSize(300, 100);
	jw.setLocation((screenSize.width - jw.getSize().width)/2,
	    (screenSize.height - jw.getSize().height)/2);
	return jw;
    }


  /** Restarts the main frames. */

  public void restartMainWindows() {
    // A Restart without login data is enough here, since only its window rebuilding is used.
    Restart r = new Restart();
    try {
      r.restartMainWindows();
    } catch (ObjectIOException ioe) {
      ErrorMessages.announceIOError((JComponent)folderView_, ioe);
    }  
  }
}
