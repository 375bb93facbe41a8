/*
 * Starts a new query through the application's TableBrowser, reports how many rows it will return,
 * and enables the browsing actions. An SQLException is logged and shown against the main window,
 * and nothing else changes.
 */
package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.phrs.tablebrowser.MainWindow;
import org.renvivel.ohs.phrs.tablebrowser.TableBrowser;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
 * Starts a scan session over the database.
**/

public class RestartQueryAction extends AbstractAction {
    
    private static final String rcsid =
	"$Id: RestartQueryAction.java,v 1.2 2002/01/08 17:52:28 author1 Exp $" ;

    private static Category stdlog_ =
	Category.getInstance (RestartQueryAction.class);

    private MainWindow mainw_;
    
    /**
     * Constructor.
     * @param name The name for this action.
    **/
    
    public RestartQueryAction (MainWindow mainw, String name) {
	super (name);
	mainw_ = mainw;
    }
    
    /**
     * Performs this action.
    **/
    
    public void actionPerformed (ActionEvent ev) {
	TableBrowser browser = (TableBrowser) OHSApplication.getApplication ();

	int rowsToScan;
	try {
	    // The returned count is shown as is, so 42 gives "Will retrieve 42 rows".
	    rowsToScan = browser.startQuery ();
	} catch (SQLException e) {
	    stdlog_.error (e);
	    ErrorMessages.sqlError (e, mainw_);
	    return;
	}
	mainw_.displayMessage ("Will retrieve " + rowsToScan + " rows");
	// Re-enables the browsing actions that NextRowAction disables once rows run out.
	mainw_.enableBrowsingActions (true);
    }
}
