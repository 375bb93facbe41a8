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
 * Class takes care of closing and re-opening the database
 * and main windows after a previous account was shut
 * down and has been restarted.
 *
 */

public class RestartWindows
	implements Runnable
{
	/**
	 * An unexpanded version-control keyword.
	 */
	public static final String cvsID_ = "$Id: $";

	
	private JFrame inProgressMsg_;
	
    /**
     * User id to unlock
     */
    private int oldUserId_ = -1;
    /**
     * Zero is taken to mean the reconnect succeeded; see step 2.
     */
    private int status_;
	
	/**
	 * Which restart step run() performs next, 0 to 4; it goes up by one on each call.
	 */
	private int progressPoint_ = 0;
	
	
	
	public RestartWindows(int oldUserId, int status)
	{
		oldUserId_ = oldUserId;
		status_ = status;
	}
	
	public RestartWindows()
	{	    
	}
	
	/**
	 * Performs one step of the restart per call and then re-queues
	 * itself on the event dispatch queue, so that the login actions
	 * take place there as a sequential list.
	 */
	public void run()
	{   
		Persistence objMgr = Persistence.getInstance();
		
    	try 
    	{
			 // Each step runs in its own event-queue turn, so the progress window can repaint
			 // between the longer steps.
			 switch(progressPoint_)
			 {
			  case 0: inProgressMsg_ = createInProgressWindow();
					  inProgressMsg_.setVisible(true);
					  MainWindow.getView().hideViews();
			  		  break;
			  case 1: P2PP.fireSystemStatusEvent(5,null);
					  P2PP.lockMgr.unlockLocalStorage(oldUserId_);	
			 		  objMgr.restart();
					  // restart() replaces the singleton, so the reference fetched earlier is
					  // stale and must be fetched again before use.
					  objMgr = Persistence.getInstance(); // reset the stale pointer to the persistence layer object
					  objMgr.setAccountId(Config.getCfg().getAccountId());
			  		  break;
			  case 2: // download the observing runs after a successful reconnect
					  // Runs are downloaded only when a user was logged in before, the reconnect
					  // succeeded, and the program is not in operations mode.
					  if ((oldUserId_ != -1) 			// Was previously connected
						  && (status_ == 0) 			// Now reconnected successfully 
						  && (! Config.getCfg().isInOperationsMode()))
					  {
						  P2PP.downloadObservingRuns();
					  }
					  break;
			  case 3: P2PP.fireSystemStatusEvent(3,null);
			  		  break;
			  case 4: restartMainWindows();
			          disposeOfProgressWindow();
			  		  // Returns without re-queuing, which ends the sequence.
			  		  return;
		      default:break; 
			 }
			 
    	}
    	catch (ObjectIOException e)
    	{
    	    // Any failure stops the sequence without re-queuing; later steps never run.
    	    disposeOfProgressWindow();
	        ErrorMessages.announceIOError(MainWindow.getPrincipalWindow(),e);
	        return;
    	}
    	catch (ObjectNotFoundException e)
    	{
    	    disposeOfProgressWindow();
	        ErrorMessages.announceNoObject(MainWindow.getPrincipalWindow(),e);
	        return;
    	}
    	 
    	// Shown again on every step in case it has dropped behind other windows.
    	inProgressMsg_.setVisible(true);
		++progressPoint_;
		SwingUtilities.invokeLater(this);
    }
	
	
    private void disposeOfProgressWindow()
    {
        inProgressMsg_.setVisible(false);
        inProgressMsg_.dispose();         
    }
	
	
	public JFrame createInProgressWindow()
	{
       JFrame frm = new JFrame("Login in progress...");
	   Container cont = frm.getContentPane();
  	   JLabel lab = new JLabel("In Progress... Please wait");
	   cont.setLayout(new BorderLayout());
	   cont.add(lab,BorderLayout.CENTER);
	   lab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	   Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
       frm.setSize(300,100);
	   // Centres the 300x100 frame; on a 1920x1080 screen it is placed at (810, 490).
	   frm.setLocation(
			(screen.width - frm.getSize().width) / 2,
			(screen.height - frm.getSize().height) / 2 );
	    return frm;
	}
	


    /**
     * Closing and disposing of the current main windows, and opening
     * up the new ones for the new user
     */
    public void restartMainWindows()
    	throws ObjectIOException
    {
        MenuGroups[] mgrps = MenuGroups.getWindowList();
        
        MainWindow wdw = MainWindow.getPrincipalWindow();
      
        // Old windows are only hidden, not disposed, until the new main window has been shown.
        if (wdw != null) 
        {
        	for (int j = 0; j < mgrps.length;j++)
    		{
        		mgrps[j].setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        		mgrps[j].setVisible(false);
    		}
        }
        
        // Display new windows appropriate for the new user
    	if (Config.getCfg().isInOperationsMode())
    	{
    		DbaseWindow dbWin = DbaseWindow.getDbaseWindow(Media.DBASE);
			P2PP.setScreenSize(dbWin);
			dbWin.setVisible(true);
    	}
    	else
    	{
	    	wdw = new MainWindow(Media.LOCAL);
	        wdw.setVisible(true);
    	}
        
	    // Disposes only the windows listed before the new one was created, so the new window stays
	    // open.
	    for (int j = 0; j < mgrps.length;j++)
	    {
	        mgrps[j].dispose(); 
	    }
    }
    
  
}
