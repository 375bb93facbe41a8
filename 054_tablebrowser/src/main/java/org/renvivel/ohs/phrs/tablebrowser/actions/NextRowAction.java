/*
 * Steps one row forward through the current query of the application's TableBrowser, then shows
 * that row in the main window's table view with a "row N of M" status message. When the browser
 * reports a negative row index, the end is reached instead: a message is shown and browsing
 * actions are disabled.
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
 * Retrieves the next row from the current table.
**/

public class NextRowAction extends AbstractAction {
    
    private static final String rcsid =
	"$Id: NextRowAction.java,v 1.3 2002/06/13 13:05:18 author2 Exp $" ;

    private static Category stdlog_ = Category.getInstance (NextRowAction.class);

    private MainWindow mainw_;
    
    /**
     * Constructor.
     * @param mainw The application's main window.
     * @param name The name for this action.
    **/
    
    public NextRowAction (MainWindow mainw, String name) {
	super (name);
	mainw_ = mainw;
    }
    
    /**
     * Performs this action.
    **/
    
    public void actionPerformed (ActionEvent ev) {
	TableBrowser browser = (TableBrowser) OHSApplication.getApplication ();

	String [] row;
	int rowsShown, rowsTotal;

	// The three calls share one try, so an SQLException from any of them leaves the view and the
	// message as they were.
	try {
	    row = browser.getNextRow ();
	    rowsTotal = browser.getRowCount ();
	    rowsShown = browser.getRowIndex ();
	} catch (SQLException e) {
	    stdlog_.error (e);
	    ErrorMessages.sqlError (e, mainw_);
	    return;
	}
	// The previously displayed row stays visible here.
	if (rowsShown < 0) {
	    mainw_.displayMessage ("No more rows");
	    mainw_.enableBrowsingActions (false);
	    return;
	}
	mainw_.getTableView().displayData (row);
	// E.g. index 3 and count 10 give "Displaying row 3 of 10".
	mainw_.displayMessage ("Displaying row " + rowsShown + " of " + rowsTotal);
    }
}
