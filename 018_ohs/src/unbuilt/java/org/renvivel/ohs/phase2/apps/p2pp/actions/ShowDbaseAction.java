/*
 * Opens the window listing the user's objects in the remote database, but only after
 * ensureAuthenticated succeeds. DbaseWindow.getDbaseWindow supplies the frame for the DBASE
 * medium, which is packed and shown. If that throws ObjectIOException, the error goes to a log4j
 * category named after this class and the user sees a connection warning.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Action class for Show Dbase.
 * To do this, the user must be authenticated.
 */


public class ShowDbaseAction extends ActionSuperclass {

    /** log4j category */
    private static Category stdlog_ =
        Category.getInstance(ShowDbaseAction.showDbaseActionClass != null?
        ShowDbaseAction.showDbaseActionClass : (ShowDbaseAction.showDbaseActionClass = loadClass("org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDbaseAction")));


    public ShowDbaseAction(MainWindow mainWindow) {
        super(mainWindow, "View ESO Database");
    }

    public void actionPerformedImpl(ActionEvent e) {
        // A false result ends the action before any database window is requested.
        if (!ensureAuthenticated())
            return;

        try {
            JFrame frame = org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow.getDbaseWindow(Media.DBASE);
            // pack sizes the frame to its contents before it is shown.
            frame.pack();
            frame.show();
        } catch (ObjectIOException ioe) {
            stdlog_.error(ioe);
            // With a null parent the warning dialog is not tied to the main window.
            JOptionPane.showMessageDialog(
                           null,
                           new Object[] {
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

    /**
     * Cached Class used only to name the log4j category; it is filled through loadClass when the
     * static logger field is initialised.
     */
    static Class showDbaseActionClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the static initialiser
     * needs no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
