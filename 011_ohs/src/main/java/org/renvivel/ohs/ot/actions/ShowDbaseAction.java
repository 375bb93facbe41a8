/*
 * Opens the Repository Browser window when the menu action fires. The window comes from
 * RepositoryBrowserView and is packed, then shown. If it cannot be obtained, the user sees a
 * connection warning instead.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.ot.gui.OTMainView;
import org.renvivel.ohs.ot.gui.RepositoryBrowserView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action to handle the display of the Repository Browser
 *
 */
public class ShowDbaseAction extends ActionSuperclass
{
    private static Category stdlog_ = Category.getInstance(ShowDbaseAction.class);

    public ShowDbaseAction(OTMainView vc)
    {
        super(vc, "Repository Browser");
    }

    public void actionPerformedImpl(ActionEvent evt)
    {
        try
        {
            Window dbWindow = RepositoryBrowserView.getDbaseWindow();
            // Packing sizes the window to its preferred layout before it is displayed.
            dbWindow.pack();
            dbWindow.show();
        }
        catch (ObjectIOException ex)
        {
            // An ObjectIOException is logged, and a multi-line warning is shown with no parent
            // window.
            stdlog_.error(ex);
            Object text[] = {"Your objects in the ESO database could not be displayed.","This is usually because the server at ESO cannot be contacted for some reason.", " ", "Check your Internet connection to ESO and try again.", "If error persists, contact ESO User Support."};
            JOptionPane.showMessageDialog(null, text, "Connection Error", JOptionPane.WARNING_MESSAGE);
        }
    }
}
