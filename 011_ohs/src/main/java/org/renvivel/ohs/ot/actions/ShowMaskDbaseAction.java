/*
 * Opens the Mask Browser window when the menu action fires. MaskBrowser supplies the window, which
 * is packed and then shown. If getting it throws ObjectIOException, the error is logged and a
 * connection warning dialog is shown instead.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.masktracker.MaskBrowser;
import org.renvivel.ohs.ot.gui.OTMainView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action to handle the display of the Mask Browser
 *
 */
public class ShowMaskDbaseAction extends ActionSuperclass
{
    private static Category stdlog_ = Category.getInstance(ShowMaskDbaseAction.class);

    public ShowMaskDbaseAction(OTMainView vc)
    {
        super(vc, "Mask Browser");
       
    }

    public void actionPerformedImpl(ActionEvent evt)
    {
        try
        {
              Window dbWindow = MaskBrowser.getDbaseWindow();
              // Packing lays out the window at its preferred size before it becomes visible.
              dbWindow.pack();
              dbWindow.show();
        }
        catch (ObjectIOException ex)
        {
            // The logged exception and the warning dialog are the only results on failure, and no
            // window is shown.
            stdlog_.error(ex);
            Object text[] = {"Your objects in the ESO database could not be displayed.","This is usually because the server at ESO cannot be contacted for some reason.", " ", "Check your Internet connection to ESO and try again.", "If error persists, contact ESO User Support."};
            JOptionPane.showMessageDialog(null, text, "Connection Error", JOptionPane.WARNING_MESSAGE);
        }
    }
}
