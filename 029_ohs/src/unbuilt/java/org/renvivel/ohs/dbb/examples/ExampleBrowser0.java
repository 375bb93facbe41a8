/*
 * Opens a Swing window that queries a user table over a JDBC session. The constructor builds the
 * engine with two default columns, creates a view on it and adds one text field that filters by
 * surname with LIKE. main checks the arguments, builds the frame and shows it.
 */
package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

class ExampleBrowser0 extends JFrame {
    private static final String rcsid = "$Id: ExampleBrowser0.java,v 1.11 2003/07/03 08:49:48 jdoe Exp $";
    /**
     * The class is loaded by name once and cached in exampleBrowser0Class; that field has no
     * initializer, so the value set here during static initialization is kept.
     */
    private static Category stdlog_ = Category.getInstance(ExampleBrowser0.exampleBrowser0Class == null ? (ExampleBrowser0.exampleBrowser0Class = loadClass("org.renvivel.ohs.dbb.examples.ExampleBrowser0")) : ExampleBrowser0.exampleBrowser0Class);
    static Class exampleBrowser0Class;

    public  ExampleBrowser0 (String user, String pw){
        // Build the Sql Engine
        DbbSqlTable eso_usersTable = new DbbSqlTable("opc63", "", "eso_users");
	String labName = null;
	String labID = null;
	DbbSqlEngine sqle = null;    
	labName = "Name";
	labID = "ID";
	DbbSession sqi = new DbbSession( "jdbc:sybase:Tds:dbhost.example:55500", 
					 "opc63", 
					 user, 
					 pw
					 );
	// Any failure to build the engine or add its columns is logged and ends the program with
	// status 0, so no view is built without an engine.
	try {
	  sqle = new DbbSqlEngineImpl(sqi, false);
          sqle.addDefaultColumnsChunk(new DbbSqlChunk(eso_usersTable, "id",  labID));
          sqle.addDefaultColumnsChunk(new DbbSqlChunk(eso_usersTable, "surname_dl", labName));
        } catch (Exception e) {
          stdlog_.warn("", e);
	  System.exit(0);
        }

	// Create the starting view
	DbbView initialView = new DbbView(sqle);
        // Hide the sort button.
        initialView.hideSortButton();

	// Build the 'Selected Rows' panel
	DbbPanel selectedRowsPanel = new DbbPanel("Selection Criteria", 1);
	// A failure here is only logged, so the window still opens, just without the surname field.
	try {
	    DbbSqlOperator like = new DbbSqlOperator("LIKE");
	    DbbSqlChunk scSurname = new DbbSqlChunk(eso_usersTable, "surname_dl", labName, like);
	    DbbTextField tfSurname = new DbbTextField(labName, scSurname);
	    selectedRowsPanel.addWidget(tfSurname);
	} catch (Exception e) {
	    stdlog_.warn("", e);
	}
	// Add the selected Rows panel to the view
	initialView.setWherePanel(selectedRowsPanel,"North");

        getContentPane().add(initialView);

    }

    public static void main (String[] args) {
        int numberParams = args.length;
        String usage = "Usage: ExampleBrowser0 db_login db_password";
        // With fewer than two arguments the usage line is logged and the program exits with status
        // 1.
        if (numberParams < 2) {
            stdlog_.info(usage);
            System.exit(1);
        }

	ExampleBrowser0 browser = new ExampleBrowser0(args[0], args[1]);
        browser.setTitle("DBB Example 0");

	browser.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
		System.exit(0);
            }
        });
        // pack sizes the frame to its components' preferred sizes before it is shown.
        browser.pack();
        browser.setVisible(true);
    }

    static Class loadClass(String className) {
        Class res = null;
        try {
            res = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Convert to a NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
        return res;
    }
}
