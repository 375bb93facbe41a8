package org.renvivel.ohs.core.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * second example for DBB. It implies that indirect connection with the
 * database is done through an RMI connection(DbbLocalEngine) with given
 * server. The selection criteria panel also has a country selection
 * list.
 */

class ExampleBrowser2 extends JFrame {
    /**
     * Same three panels as ExampleBrowser1, but the engine is reached through DbbLocalEngine, and
     * user_affiliations is joined so rows can be filtered by country.
     */
    private static final long serialVersionUID = 1L;
    private static Logger stdlog_ = Logger.getLogger(ExampleBrowser2.class);
    /**
     * Static and empty until main assigns args[0]; it must be set before the constructor runs,
     * because buildSqlEngine reads it.
     */
    public static String RMI_SERVER_URL = "";
    
    DbbSqlEngine sqle;
    DbbView           view;
    DbbSqlTable table;
    /**
     * Joined to table on eso_users.id = user_affiliations.user_id in buildSqlEngine.
     */
    DbbSqlTable table2;
    String            labName    = "Name";
    String            labID      = "UserID";
    String            labEmail   = "E-mail";
    
    public ExampleBrowser2() {
	table  = new DbbSqlTable("opc70", "", "eso_users");
	table2 = new DbbSqlTable("opc70", "", "user_affiliations");

	/* First you need a DbbSqlEngine with the connection to the DB. */
	buildSqlEngine();

	/* define the view on the table */
	view = new DbbView(sqle); 

	/* build and set the different panels */
	buildColumns();
	// buildRows filters on a table2 column, so the join added in buildSqlEngine must already be in
	// place.
	buildRows();
	buildSort();

	/* add the view to your user interface */
	getContentPane().add(view);
    }

    /**
     * Both debug messages include the URL. If the connection fails, only the warning is logged and
     * sqle stays null.
     */
    private void buildSqlEngine() {
	try {
	    stdlog_.debug("DEBUG: Connecting the server via RMI: < " + 
		       RMI_SERVER_URL + " >");
	    
	    // No session or credentials are created here; the connection is made through the remote
	    // engine at RMI_SERVER_URL.
	    sqle = new DbbLocalEngine(RMI_SERVER_URL);
    
	    DbbSqlChunk def = new DbbSqlChunk(table, "id", labID);
	    sqle.addDefaultColumnsChunk(def);
	    
	    // Without this join the country_code condition in buildRows would refer to a table not
	    // related to eso_users.
	    sqle.addJoinCondition(table, "id", table2, "user_id");
	    
	    stdlog_.debug("DEBUG: Server connected: < " + RMI_SERVER_URL + " >");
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
	
	panel = new DbbPanel("Selected Columns", 1);
	try {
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
	   stdlog_.warn("", e);
	}
	view.setColumnsPanel(panel, "West");
    }
    
    /** builds the selection criteria, including a country selection list */
    private void buildRows() {
	DbbPanel           panel = null;
	DbbWidget          w      = null;
	DbbSqlChunk        c     = null;
	DbbSqlOperator     op    = null;
	DbbSqlOperator     op2   = null;
	
	panel = new DbbPanel("Selection Criteria", 1);

	try {
	    op     = new DbbSqlOperator("LIKE");
	    // "in" lets several selected countries match at once, one row for any of them.
	    op2    = new DbbSqlOperator("in");
	    c = new DbbSqlChunk(table, "surname_dl", labName,op);
	    w = new DbbTextField(labName, c, true);
	    panel.addWidget(w);
	    
	    c = new DbbSqlChunk(table2, "country_code", "Country",op2);
	    // These codes are the values offered in the list. A code not listed here cannot be chosen
	    // from the panel.
	    String[] affiliationValues = {
		"B","CH","D","DK","F","I","P","S","ESO","ESA","RCH","UK","USA",
		    "OTHER"};
	    DbbSelectionList country = 
		new DbbSelectionList("Country", c, affiliationValues);
	    panel.addWidget(country);
	    
	    /* add more widgets as you need */
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setWherePanel(panel, "North");
    }
    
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
	}
	catch(Exception e) {
	    stdlog_.warn("", e);
	}
	view.setSortPanel(panel, "West");
    }
    
    /** Expects the RMI server URL as first argument,
     *  for example: "//rmihost.example/DBB".
     *  The RMI server must be running before the client is started. */
    public static void main(String[] args) {
    	int len = args.length;
	/* REQUIRED ARGUMENTS */
	String msg = "Usage: ExampleBrowser2 rmi_server_url";
	msg += "\n";
	msg += " - Example: ExampleBrowser2 //rmihost.example/DBB";
	// Only the URL is required. The usage message is logged at debug level, so at a higher log
	// level the program exits with status 1 and shows nothing.
	if (len < 1) {
	    stdlog_.debug(msg);
	    System.exit(1);
	}

	// Must be assigned before the frame is constructed; see RMI_SERVER_URL.
	RMI_SERVER_URL = args[0];

	ExampleBrowser2 dbb = new ExampleBrowser2();
	dbb.setTitle("Example 2 - Remote Connection");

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
