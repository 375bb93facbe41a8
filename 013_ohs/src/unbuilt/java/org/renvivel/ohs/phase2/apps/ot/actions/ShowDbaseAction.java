/*
 * Opens the repository browser window from the main view: it gets the window from
 * RepositoryBrowserView, sizes it to the screen and shows it.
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

public class ShowDbaseAction extends ActionSuperclass
{
    private static Logger stdlog_ = Logger.getLogger(ShowDbaseAction.class);
    /**
     * Constructor for the ShowDbaseAction object
     *
     * @param mwdw  A reference to the calling window control.
     */

    public ShowDbaseAction(OTMainView mwdw)
    {
        // The main view becomes the superclass owner and "Repository Browser" the action's name.
        super(mwdw,"Repository Browser");
    }//Constructor

    /**
     * An action performed when the button is pressed.
     * Code to show the Repository Browser window
     */

    public void actionPerformedImpl(ActionEvent evt)
    {
        try
        {
            // Getting the window may throw ObjectIOException, in which case nothing is sized or
            // shown.
            JFrame frm = RepositoryBrowserView.getDbaseWindow();
            Utilities.setScreenSize(frm);
            frm.show();
        }
        catch (ObjectIOException e)
        {
            stdlog_.error(e);
            // The failure is logged first, then a warning tells the user the database objects
            // could not be displayed, most often because the server could not be reached, and asks
            // them to check the connection and retry.
            JOptionPane.showMessageDialog(null,
                                          new Object[]
                    {
                    "Your objects in the ESO database could not be displayed.",
                    "This is usually because the server at ESO cannot be contacted for some reason.",
                    " ",
                    "Check your Internet connection to ESO and try again.",
                    "If error persists, contact ESO User Support."
                    },
                                          "Connection Error",
                                          JOptionPane.WARNING_MESSAGE);
        }

    }

}
