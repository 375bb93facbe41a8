package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.phrs.tablebrowser.MainWindow;
import org.renvivel.ohs.phrs.tablebrowser.TableBrowser;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
     This action is performed when a database is selected from
     the "Databases" menu. Instances of this class will be
     used to create the "Databases" menu.
*/

public class DatabaseAction extends AbstractAction {

     /** This class' CVS Version Tag. **/
     private static final String rcsid =
	"$Id: DatabaseAction.java,v 1.2 2002/01/08 17:52:27 author1 Exp $" ;

     /**
          The log4j logger used to log any messages from this class.
     **/

     private static Category stdlog_ = Category.getInstance (DatabaseAction.class);

     /**
          The database we must turn into current when this action is performed.
     **/

     private String database_;

     /**
          The application's main window: we print errors into it and
          populate its tables menu.
     **/

     private MainWindow mainWindow_;

     public DatabaseAction (MainWindow mainWindow, String database) {
	  super (database);
	  database_ = database;
	  mainWindow_ = mainWindow;
     }


     /**
          Executed when the user selects a database from the "Databases" menu.
     **/

     public void actionPerformed(ActionEvent ae) {

	  // Assumes the running application is a TableBrowser; any other type fails this cast with
	  // ClassCastException.
	  TableBrowser browser = (TableBrowser) OHSApplication.getApplication ();

	  // set newly-selected database
	
	  browser.setDatabase (database_);

	  // read table names from database

	  String tables[] = null;
	  try {
	       tables = browser.getAllTables();
	  } catch (SQLWarning w) {
	       stdlog_.warn (w);
	       ErrorMessages.sqlWarning (w, mainWindow_);
	       return;
	  } catch (SQLException e) {
	       stdlog_.error (e);
	       ErrorMessages.sqlError (e, mainWindow_);
	       return;
	  }
	  
	  // show table names in the tables menu
	  
	  mainWindow_.setTitle (database_);
	  mainWindow_.clearMessage ();
	  // Actions are disabled before the new menu is filled, so no action stays live for a table of
	  // the previous database.
	  mainWindow_.disableAllActions ();
	  mainWindow_.populateTablesMenu (database_, tables);
     }
}
