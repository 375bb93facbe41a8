/*
 * Opens the database window on the database media once the user is confirmed as authenticated,
 * sizing it to the screen before showing it.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;

/**
 *
 * Calls the dbaseWindow to display the Runs.
 *
 */
public class ShowDbaseAction extends ActionSuperclass
{
	public static final String cvsID_ =
		"$Id: ShowDbaseAction.java,v 1.10.4.1 2007/07/20 11:58:33 auser Exp $";

	/**
	 * A reference to a log4j category.
	 */
	private static Logger stdlog_ = Logger.getLogger(ShowDbaseAction.class);

    /**
     * The main window is the action's parent, and the menu label is the check-out entry.
     */
    public ShowDbaseAction(MainWindow mwdw)
	{
	    super(mwdw,"Check-out...");
	}
    
	/**
	 * If ensureAuthenticated returns false the action ends without a message. An ObjectIOException
	 * from getting the database window is logged and then shown as a connection warning with no
	 * parent window.
	 */
	public void actionPerformedImpl(ActionEvent evt)
	{
		try
		{
		    // Ensure OK to proceed and authenticated
	        if ( !OHSApplication.ensureAuthenticated() ) { return; }

	        JFrame frame = DbaseWindow.getDbaseWindow(Media.DBASE);
	        P2PP.setScreenSize(frame);
	    	frame.setVisible(true);  	
	    } 
	    catch (ObjectIOException e) 
	    {
    		stdlog_.error(e);
    		JOptionPane.showMessageDialog(null,new Object[] { "Your objects in the ESO database could not be displayed.",
    		"This is usually because the server at ESO cannot be contacted for some reason." ," ",
    		"Check your Internet connection to ESO and try again.", "If error persists, contact ESO User Support."},
    		"Connection Error", JOptionPane.WARNING_MESSAGE);
    		
	    }
	}
}
