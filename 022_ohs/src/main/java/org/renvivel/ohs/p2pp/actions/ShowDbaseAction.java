/*
 * Opens the window listing the user's objects on the network database (Media.DBASE), after an
 * authentication check inherited from ActionSuperclass. Connection failures are logged and turned
 * into a warning dialog instead of propagating.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.p2pp.DbaseWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/**Implements the display of objects on the network database.
*/

public class ShowDbaseAction extends ActionSuperclass {

  /**
   * Logger for this action, keyed by its class.
   */
  private static Category stdlog_ = Category.getInstance(
    ShowDbaseAction.class);

    public ShowDbaseAction(MainWindow mw) {
	super(mw, "View ESO Database");
    }

    public void actionPerformedImpl(ActionEvent ae) {
	// Check that the user is authenticated.
    if (!ensureAuthenticated()) {
	    return;
	}

	try {
	    DbaseWindow dw = DbaseWindow.getDbaseWindow(Media.DBASE);

	    // The window is packed each time before it is shown.
	    dw.pack();
	    dw.show();

	} catch (ObjectIOException ioe) {
	    // The exception goes to the class logger before the dialog, so its details are kept after
	    // the user dismisses the generic warning.
	    stdlog_.error(ioe);
	    JOptionPane.showMessageDialog(null,
		new Object[] {"Your objects in the ESO database could not be displayed.",
		"This is usually because the server at ESO cannot be contacted for some reason.",
		" ",
		"Check your Internet connection to ESO and try again.",
		"If error persists, contact ESO User Support."},
		"Connection Error",
		JOptionPane.WARNING_MESSAGE);
	}
    }

}
