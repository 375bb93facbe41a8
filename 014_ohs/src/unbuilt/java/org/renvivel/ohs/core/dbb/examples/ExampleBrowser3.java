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

/**
 * Like ExampleBrowser1, but the columns panel has three columns with placed widgets, the referee
 * acronym can be selected and filtered, and the where panel sits "West".
 */
class ExampleBrowser3 extends JFrame {
    private static final long serialVersionUID = 1L;
    private static Logger stdlog_ = Logger.getLogger(ExampleBrowser3.class);
    
    DbbSqlEngine sqle;
    DbbView           view;
    DbbSqlTable table;
    
    /** this are not required, as they are used in this class only,
     *  Then you could write "name" instead of labName
     *  It is just a way to make the code more readable
     *  "name" is the label viewed on the frame, so, if you want to be sure
     *  not to have twice the same name, the best is to use explicit names,
     *  labName is a solution. */
    String            labName    = "Name";
    String            labID      = "UserID";
    String            labEmail   = "E-mail";
    /**
     * Each label appears on screen and names the chunk, so two widgets should not share one label.
     */
    String            labRefAcr  = "Ref";
    
    public ExampleBrowser3(String user_id, String user_password) {
	table  = new DbbSqlTable("opc70", "", "eso_users");
	
	/* First you need a DbbSqlEngine with the connection to the DB. */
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
     * A failure here is logged only, and sqle stays null for the view.
     */
    private void buildSqlEngine(String user_id, String user_password) {
	try {
	    DbbSession session = new DbbSession(
		"jdbc:sybase:Tds:dbhost.example:6789", 
		"opc70", user_id, user_password, 1000,200);
	    
	    sqle = new DbbSqlEngineImpl(session, false);
    
	    DbbSqlChunk def = new DbbSqlChunk(table, "id", labID);
	    sqle.addDefaultColumnsChunk(def);
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
    }
    
    private void buildColumns() {
	DbbPanel           panel = null;
	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;
	DbbSqlOperator     op    = null;
	
	// The second argument is 3 here, against 1 elsewhere, to give room for the positions used
	// below.
	panel = new DbbPanel("Selected Columns", 3);
	
	try {
	    op = new DbbSqlOperator("=");
	    
	    c = new DbbSqlChunk(table, "surname_dl", labName,op);
	    w = new DbbCheckBox(labName, c);
	    // The two numbers place each check box; the three boxes go at (0,0), (1,1) and (2,2),
	    // forming a diagonal.
	    panel.addWidget(w,0,0);
	    /* add more widgets as you need */
	    
	    c = new DbbSqlChunk(table, "email", labEmail,op);
	    w = new DbbCheckBox(labEmail, c);
	    panel.addWidget(w,1,1);
	    /* add more widgets as you need */
	    
	    c = new DbbSqlChunk(table, "referee_acronym", labRefAcr,op);
	    w = new DbbCheckBox(labRefAcr, c);
	    panel.addWidget(w,2,2);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setColumnsPanel(panel, "West");
    }
    
    //----------------------------------------------------
    private void buildRows() {
	DbbPanel           panel = null;
	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;
	DbbSqlOperator     op    = null;
	
	panel = new DbbPanel("Selection Criteria", 1);
	try {
	    // The single LIKE operator is shared by both text fields, so both filters accept
	    // wildcards.
	    op = new DbbSqlOperator("LIKE");
	    c = new DbbSqlChunk(table, "surname_dl", labName,op);
	    w = new DbbTextField(labName, c, true);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	    c = new DbbSqlChunk(table, "referee_acronym", labRefAcr, op);
	    w = new DbbTextField(labRefAcr, c, true);
	    panel.addWidget(w);
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	// Placed "West" like the columns and sort panels, unlike the "North" used in the other
	// examples.
	view.setWherePanel(panel, "West");
    }
    
    //---------------------------------------------------
    
    private void buildSort() {
	DbbPanel         panel = null;
	DbbWidget          w     = null;
	DbbSqlChunk        c     = null;
	
	panel = new DbbPanel("Sorting Criteria", 1);
	
	try {
	    c = new DbbSqlChunk(table, "id", labID);
	    w = new DbbArrowButton(labID, c);
	    panel.addWidget(w);
	    /* add more widgets as you need */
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

    //---------------------------------------------------
    
    public static void main(String[] args) {
    	int len = args.length;
	
	/* REQUIRED ARGUMENTS */
	String msg = "Usage: ExampleBrowser3 db_login db_password";
	// This example writes the usage to stderr instead of the logger, so it shows whatever the log
	// configuration is; the exit status is 1.
	if (len < 2) {
	    System.err.println(msg);
	    System.exit(1);
	}
	
	ExampleBrowser3 dbb = new ExampleBrowser3(args[0], args[1]);
	dbb.setTitle("Example 3");
	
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
