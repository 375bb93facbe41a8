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
 * This action displays a window that allows management of the user's projects
 * in the ESO database.
 */
public class ShowDbaseAction extends ActionSuperclass {

    public static final String cvsID_ =
            "$Id: ShowDbaseAction.java,v 1.10.4.1 2007-07-20 11:58:33 devuser Exp $";

    private static Logger stdlog_ = Logger.getLogger(ShowDbaseAction.class);

    /**
     * Instantiate the action.
     * @param mwdw Main window, used as context for warning message if necessary.
     */
    public ShowDbaseAction(MainWindow mwdw) {
        super(mwdw, "Check-out...");
    }

    /**
     * Event handler. It is called by the Swing system when this action
     * executes.
     */
    public void actionPerformedImpl(ActionEvent evt) {

        // Stops quietly when authentication is not confirmed; that method is left to do any
        // prompting.
        if (! OHSApplication.ensureAuthenticated())
            return;

        try {
            // In the catch below the warning has no parent window, so it is shown centred on the
            // screen rather than over the main window.
            JFrame frame = DbaseWindow.getDbaseWindow(Media.DBASE);
            P2PP.setScreenSize(frame);
            frame.setVisible(true);

        } catch (ObjectIOException e) {
            stdlog_.error(e);
            JOptionPane.showMessageDialog(null, new Object[] {
                    "Your objects in the ESO database could not be displayed.",
                            "This is usually because the server at ESO cannot be contacted for some reason.",
                            " ",
                            "Check your Internet connection to ESO and try again.",
                            "If error persists, contact ESO User Support."},
                    "Connection Error",
                    JOptionPane.WARNING_MESSAGE);
        }
    }
}
