/*
 * Builds a frame that shows one database table and can be searched by surname. main needs a login
 * and a password, builds the frame and shows it. The constructor opens a session on a fixed JDBC
 * URL and builds an engine whose default columns are the table's id and surname_dl columns. It
 * hands that engine to a DbbView with the sort button hidden, then adds a panel above the view
 * holding one text field tied to a LIKE chunk on surname_dl.
 */
package org.renvivel.ohs.dbb.examples;

import java.awt.BorderLayout;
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

/**
 * constructs a simple database browser.  This code comes close
 * to being the minimum that has to be done in order to have a 
 * functional searchable database view.
 * No sorting is enabled.
 *
 */

class ExampleBrowser0 extends javax.swing.JFrame {
    private static final String rcsid = "$Id: ExampleBrowser0.java,v 1.11 2003/07/03 08:49:48 jdoe Exp $";
    private static Category stdlog_ = Category.getInstance(ExampleBrowser0.class);

    public static void main (String[] args) {
	int argc = args.length;
	String syntax = "Usage: ExampleBrowser0 db_login db_password";
	// With fewer than two arguments the usage line is logged and the program exits with status 1.
	if (argc < 2) {
	    stdlog_.info(syntax);
	    System.exit(1);
	}
        String login = args[0];
        String pass  = args[1];
        
	ExampleBrowser0 demo = new ExampleBrowser0(login,pass);
	demo.setTitle("DBB Example 0");
	demo.addWindowListener(new WindowAdapter() {
	    public final void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	
	demo.pack();
	demo.setVisible(true);
    }

    public ExampleBrowser0(String username, String password) {	
	DbbSqlTable eso_users_table = new DbbSqlTable("opc63", "", "eso_users");
	DbbSession session = null;
	DbbSqlEngine engine = null;
	String colname = "Name";
	String idattr = "ID";	
	String url="jdbc:sybase:Tds:db.example:55500";
	session = new DbbSession(url, "opc63", username, password);
	try {
	    engine = new DbbSqlEngineImpl(session, false);
	    // Each chunk pairs a table column with a label; here id gets "ID" and surname_dl gets
	    // "Name".
	    engine.addDefaultColumnsChunk(new DbbSqlChunk(eso_users_table,
							  "id",
							  idattr));
	    engine.addDefaultColumnsChunk(new DbbSqlChunk(eso_users_table,
							  "surname_dl",
							  colname));
	} catch (Exception e) {
	    // Any failure while building the engine is logged and the program exits, so the view is
	    // never built with a null engine.
	    stdlog_.warn("",e);
	    System.exit(0);
	}
	
	//
	// build the View
	//
	DbbView fv = new DbbView(engine);
	fv.hideSortButton();
	
	//
	// build the selection criteria panel
	//
	DbbPanel wherePanel = new DbbPanel("Selection Criteria", 1);	
	try {
	    DbbSqlOperator lop = new DbbSqlOperator("LIKE");

	    //
	    // select the entries whose surname matches
	    // the text entered (LIKE).
	    //
	    DbbSqlChunk surnameChunk  = 
		new DbbSqlChunk(eso_users_table, 
				"surname_dl", 
				colname, 
				lop);
	    // colname serves as both the field label and the chunk label, so the search field and the
	    // result column share the name "Name".
	    DbbTextField stextField = new DbbTextField(colname, surnameChunk);
	    wherePanel.addWidget(stextField);
	} catch (Exception e) {
	    // A failure here is only logged, and the panel is still attached, possibly without its
	    // text field.
	    stdlog_.warn("",e);
	}
	fv.setWherePanel(wherePanel, BorderLayout.NORTH);
	
	//
	// add the view to the frame
	//
        getContentPane().add(fv);	
    }
}
