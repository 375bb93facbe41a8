/*
 * Builds the same kind of eso_users browser window, but in steps that share instance fields. The
 * constructor sets table, buildSqlEngine sets sqle, a DbbView is made on sqle, and then
 * buildColumns, buildRows and buildSort each build one DbbPanel and attach it to view. This order
 * is required: the builders read table and dereference view, so view must exist before any of them
 * runs.
 */
package org.renvivel.ohs.core.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

class ExampleBrowser1 extends JFrame {
    private static final long serialVersionUID = 1L;
    private static Logger stdlog_ = Logger.getLogger(ExampleBrowser1.class);

    /**
     * These fields are set by the constructor steps and read by the builder methods.
     */
    DbbSqlEngine sqle;
    DbbView           view;
    DbbSqlTable table;
    /**
     * The label strings are used both for chunks and for widgets, so a column keeps the same label
     * across the column, criteria and sort panels.
     */
    String            labName    = "Name";
    String            labID      = "UserID";
    String            labEmail   = "E-mail";
    
    public ExampleBrowser1(String user_id, String user_password) {
	// The table is assigned first because buildSqlEngine and every builder create chunks on it.
	table  = new DbbSqlTable("opc70", "", "eso_users");
	
   
	/* First you need a DbbSqlEngine with the connection to the DB */
	buildSqlEngine(user_id, user_password);

	/* define the view on the table */
	view = new DbbView(sqle); 

	/* build and set the different panels */
	buildColumns();
	buildRows();
	buildSort();

	/* add the view to your user interface */
	getContentPane().add(view);
    }
    
    /**
     * On failure this logs the error and throws it on, so no DbbView is built without an engine.
     */
    private void buildSqlEngine(String user_id, String user_password) {
	try {
	    DbbSession session = new DbbSession(
		"jdbc:sybase:Tds:dbhost.example:6789", 
		"opc70", user_id, user_password, 1000,200);
	    
	    sqle = new DbbSqlEngineImpl(session, false);
    
	    // Only id is registered as a default column here.
	    DbbSqlChunk def = new DbbSqlChunk(table, "id", labID);
	    sqle.addDefaultColumnsChunk(def);
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	    // Wrapping the exception as unchecked lets it leave the constructor without a throws
	    // clause, so main stops before the frame is shown.
	    throw new RuntimeException("Cannot build the SQL engine", e);
	}
    }
    
    /**
     * Builds a "Selected Columns" panel holding one check box each for surname_dl and email, and
     * places it on the west side.
     */
    private void buildColumns() {
	DbbPanel           panel = null;
	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;
	DbbSqlOperator     op    = null;
	
	panel = new DbbPanel("Selected Columns", 1);
	try {
	    // One "=" operator object is passed to both column chunks.
	    op = new DbbSqlOperator("=");
	    
	    c = new DbbSqlChunk(table, "surname_dl", labName,op);
	    w = new DbbCheckBox(labName, c);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	
	    c = new DbbSqlChunk(table, "email", labEmail,op);
	    w = new DbbCheckBox(labEmail, c);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    // A failure here is only logged, and the panel is still attached with whatever widgets
	    // were added before the failure.
	    stdlog_.warn("", e);
	}
	view.setColumnsPanel(panel, "West");
    }
    

    /**
     * Builds the "Selection Criteria" panel with a single text field that matches surname_dl using
     * LIKE, and places it to the north.
     */
    private void buildRows() {
	DbbPanel           panel = null;

	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;
	DbbSqlOperator     op    = null;

	panel = new DbbPanel("Selection Criteria", 1);
	try {
	    op = new DbbSqlOperator("LIKE");
	    c = new DbbSqlChunk(table, "surname_dl", labName,op);
	    w = new DbbTextField(labName, c, true);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setWherePanel(panel, "North");
    }
    

    /**
     * Builds a "Sorting Criteria" panel with arrow buttons for id and then surname_dl; their
     * chunks are built without an operator.
     */
    private void buildSort() {
	DbbPanel         panel = null;
	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;

	panel = new DbbPanel("Sorting Criteria", 1);
	try {
	    c = new DbbSqlChunk(table, "id", labID);
	    w = new DbbArrowButton(labID, c);
	    panel.addWidget(w);
	    c = new DbbSqlChunk(table, "surname_dl", labName);
	    w = new DbbArrowButton(labName, c);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setSortPanel(panel, "West");
    }
    
    public static void main(String[] args) {
	int len = args.length;
	
	/* REQUIRED ARGUMENTS */
	String msg = "Usage: ExampleBrowser1 db_login db_password";
	// With fewer than two arguments, the usage text is logged and the process exits with status 1.
	if (len < 2) {
	    stdlog_.info(msg);
	    System.exit(1);
	}

	// Building the frame opens the database session, and an engine failure ends main here through
	// the rethrown exception.
	ExampleBrowser1 dbb = new ExampleBrowser1(args[0], args[1]);

	dbb.setTitle("Example 1");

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
