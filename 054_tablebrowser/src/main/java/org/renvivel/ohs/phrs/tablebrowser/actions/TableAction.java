package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.phrs.tablebrowser.ColumnDescriptor;
import org.renvivel.ohs.phrs.tablebrowser.MainWindow;
import org.renvivel.ohs.phrs.tablebrowser.TableBrowser;
import org.renvivel.ohs.phrs.tablebrowser.TableView;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
     This action is performed when a table is selected from
     the "Tables" menu. Instances of this class will be
     used to create the "Table" menu.
*/

public class TableAction extends AbstractAction {

     /**
          The log4j logger used to log any messages from this class.
     **/

     private static Category stdlog_ = Category.getInstance (TableAction.class);

     /**
          The table that triggers this action.
     **/

     private String table_;

     /**
          The database that triggers this action.
     **/

     private String database_;

     /**
          The application's main window. We use this to print errors.
     **/

     private MainWindow mainWindow_;

     public TableAction (MainWindow mainWindow, String database, String table) {
	  super (table);
	  table_ = table;
	  database_ = database;
	  mainWindow_ = mainWindow;
     }


     /**
          Executed when the user selects a table from the "Table" menu.
     **/

     public void actionPerformed(ActionEvent ae) {

	  // Assumes the running application is a TableBrowser.
	  TableBrowser browser = (TableBrowser) OHSApplication.getApplication ();

	  // get all columns in selected table
	
	  ColumnDescriptor columns[] = null;
	  try {
	       // On SQLException the error is shown and the current view, title and actions are left
	       // unchanged.
	       columns = browser.getAllColumns (table_);
	  } catch (SQLException e) {
	       stdlog_.error (e);
	       ErrorMessages.sqlError (e, mainWindow_);
	       return;
	  }

	  // show table view in main window

	  TableView tv = new TableView (columns);
	  // Title reads database.table, for example "db1.stars" for database db1 and table stars.
	  mainWindow_.setTitle (database_ + "." + table_);
	  mainWindow_.clearMessage ();
	  mainWindow_.showTableView (tv);
	  // Only query actions are enabled here; browsing actions wait for a query to start.
	  mainWindow_.enableQueryActions ();
     }
}
