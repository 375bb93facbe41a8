/*
 * Opens the repository browser window sized to the screen, and shows a connection warning if the
 * window cannot be obtained.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.RepositoryBrowserView;

/**
 * Show the browser to the ESO database.
 */
 public class ShowDbaseAction extends ActionSuperclass
 {
     private static  Logger stdlog_ = Logger.getLogger(ShowDbaseAction.class);

        public  ShowDbaseAction(OTMainView mwdw)
        {
        	super(mwdw, "Repository Browser");
        }

        @Override
        public void actionPerformedImpl(ActionEvent  evt)
        {
        	try
        	{
	            // If getDbaseWindow throws ObjectIOException, the window is never sized or shown.
	            JFrame frm = RepositoryBrowserView.getDbaseWindow();		
				Utilities.setScreenSize(frm);
	            frm.setVisible(true);
        	} catch(ObjectIOException e)
        	{
    			// The error is logged before the multi-line warning dialog, which has no owner
    			// frame.
    			stdlog_.error(e);
        		JOptionPane.showMessageDialog(null,new Object[] {"Your objects in the ESO database could not be displayed.","This is usually because the server at ESO cannot be contacted for some reason."," ","Check your Internet connection to ESO and try again.","If error persists, contact ESO User Support."},
        				"Connection Error", JOptionPane.WARNING_MESSAGE);
        	}
        }
    }
