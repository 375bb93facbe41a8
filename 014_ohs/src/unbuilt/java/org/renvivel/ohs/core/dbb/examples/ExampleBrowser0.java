/*
 * Builds a Swing window that browses the eso_users table through the DBB client classes, all wired
 * together in the constructor. A DbbSession is made from the login and password given on the
 * command line and wrapped in a DbbSqlEngineImpl, with id and surname_dl as default columns. The
 * engine is then handed to a DbbView whose sort button is hidden. A "Selection Criteria" panel
 * with one text field, which filters surname_dl with LIKE, goes on the north side of the view.
 */
package org.renvivel.ohs.core.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

class ExampleBrowser0 extends JFrame {
    private static final long serialVersionUID = 1L;
    private static Logger stdlog_ = Logger.getLogger(ExampleBrowser0.class);

    public ExampleBrowser0(String user_id, String user_password) {
	DbbSqlTable table  = new DbbSqlTable("opc70", "", "eso_users");
	DbbView           view  = null;
	DbbPanel          panel = null;
	DbbTextField      w     = null;
	DbbSqlChunk       c     = null;
	DbbSqlOperator    o     = null;
	DbbSqlEngine      sqle  = null;
	String            labName = "Name";
	String            labID   = "ID";
	
	// This call sits outside the try below, so any unchecked exception from it escapes the
	// constructor without being logged.
	DbbSession session = new DbbSession(
	    "jdbc:sybase:Tds:dbhost.example:6789", 
	    "opc70", user_id, user_password, 1000,200);
	
	/* SQL Engine */
	try {
	    sqle = new DbbSqlEngineImpl(session, false);
	    // The variable c is reused for each chunk, so each chunk must be handed to the engine
	    // before c is reassigned.
	    c = new DbbSqlChunk(table, "id", labID);
	    sqle.addDefaultColumnsChunk(c);
	    c = new DbbSqlChunk(table, "surname_dl", labName);
	    sqle.addDefaultColumnsChunk(c);
	    
	}
	catch(Exception e) {
	    // Any engine failure logs and ends the JVM, so the view below is never built on a null
	    // engine.
	    stdlog_.warn("", e);
	    System.exit(0);
	}
	
	/* TABLE VIEW */
	view = new DbbView(sqle); 
	view.hideSortButton();
	
	/* SELECTION CRITERIA */
	panel = new DbbPanel("Selection Criteria", 1);
	
	// A failure here is only logged, and the panel is still attached, even if it holds no widget.
	try {
	    o = new DbbSqlOperator("LIKE");
	    // The label labName is shared with the default column chunk above.
	    c = new DbbSqlChunk(table, "surname_dl", labName, o);
	    w = new DbbTextField(labName, c, true);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setWherePanel(panel, "North");

	/* add the view to your user interface */
	getContentPane().add(view);
	
    }
    public static void main(String[] args) {
    	int len = args.length;
    	
	/* REQUIRED ARGUMENTS */
	String msg = "Usage: ExampleBrowser0 db_login db_password";
	
	// With fewer than two arguments, the usage text is logged at info level and the process exits
	// with status 1 before any connection is attempted.
	if (len < 2) {
	    stdlog_.info(msg);
	    System.exit(1);
	}

	ExampleBrowser0 dbb = new ExampleBrowser0(args[0], args[1]);
	dbb.setTitle("DBB Example 0");
	// Closing the window ends the whole JVM.
	WindowListener l = new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	};
	dbb.addWindowListener(l);
	dbb.pack();
	dbb.setVisible(true);
    }
}
