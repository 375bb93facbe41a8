/*
 * Opens a Swing window that queries two joined user tables through an engine reached over RMI.
 * main stores the server URL from its first argument in a static field. The constructor then sets
 * the labels, defines both tables, builds the engine, creates a view on it and adds column,
 * row-filter and sort panels. Each builder catches and logs its own exceptions instead of passing
 * them on.
 */
package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

class ExampleBrowser2 extends JFrame {
    private static final String rcsid = "$Id: ExampleBrowser2.java,v 1.9 2003/11/10 15:27:34 asmith Exp $";
    /**
     * The logger's class comes from loadClass on the array name with arrayCl false, and is cached
     * in exampleBrowser2Class; that field has no initializer, so the value set here is kept.
     */
    private static Category stdlog_ = Category.getInstance(ExampleBrowser2.exampleBrowser2Class == null ? (ExampleBrowser2.exampleBrowser2Class = loadClass("[Lorg.renvivel.ohs.dbb.examples.ExampleBrowser2;",false)) : ExampleBrowser2.exampleBrowser2Class);
    /**
     * Read by buildSqlEngine, so main must set it before the constructor runs.
     */
    public static String RMI_SERVER_URL = "";

    // Database parameters
    DbbSqlEngine sqle;
    DbbView view;
    DbbSqlTable table;
    DbbSqlTable table2;
    String labName;
    String labID;
    String labEmail;

    private final void buildSqlEngine(){
        // Build the Sql Engine
        try {
	    stdlog_.debug("DEBUG: Connecting the server via RMI: < "+RMI_SERVER_URL+" >");
	    // Exceptions from connecting, or from adding the default column and the join, are logged
	    // at warn level and not rethrown.
	    sqle = new DbbLocalEngine(RMI_SERVER_URL);
	    DbbSqlChunk dC = new DbbSqlChunk(table, "id", labID);
	    sqle.addDefaultColumnsChunk(dC);
	    // Join 'table' and 'table2' on table.id = table2.user_id
	    sqle.addJoinCondition(table, "id", table2, "user_id");
	    stdlog_.debug("DEBUG: Server connected: < "+RMI_SERVER_URL+" >");
        } catch (Exception e) {
          stdlog_.warn("", e);
        }
    } 

    // Build the 'Select Columns' panel
    private final void buildColumns(){
	DbbPanel selectedColumnsPanel;
	selectedColumnsPanel = new DbbPanel("Selected Columns", 1);
	try {
	    DbbSqlOperator equal = new DbbSqlOperator("=");
	    DbbSqlChunk scName = new DbbSqlChunk(table, "surname_dl", labName, equal);
	    selectedColumnsPanel.addWidget(new DbbCheckBox(labName, scName));
	    DbbSqlChunk scEmail = new DbbSqlChunk(table, "email", labEmail, equal);
	    selectedColumnsPanel.addWidget(new DbbCheckBox(labEmail, scEmail));
	} catch (Exception e) {
	    stdlog_.warn("", e);
	}

	// Add the selected columns panel to the view
	view.setColumnsPanel(selectedColumnsPanel,"West");
    }
    // Build the 'Selected Rows' panel
    private final void buildRows(){
	DbbPanel selectedRowsPanel;
	selectedRowsPanel = new DbbPanel("Selection Criteria", 1);
	try {
	  DbbSqlOperator like = new DbbSqlOperator("LIKE");
	  DbbSqlOperator in = new DbbSqlOperator("in");
	  DbbSqlChunk scSurname = new DbbSqlChunk(table, "surname_dl", labName, like);
	  DbbTextField tfSurname = new DbbTextField(labName, scSurname);
	  selectedRowsPanel.addWidget(tfSurname);

	  // The country list feeds an IN condition on the second table, which reaches the users only
	  // through the join set up in buildSqlEngine.
	  DbbSqlChunk scCountry = new DbbSqlChunk(table2, "country_code", "Country", in);
	  String[] countries = {"B","CH","D","DK","F","I","P","S","ESO", "ESA","RCH","UK","USA","OTHER"};
	  selectedRowsPanel.addWidget(new DbbSelectionList("Country", scCountry, countries));
	
	} catch (Exception e) {
	  stdlog_.warn("", e);
	}
	// Add the selected Rows panel to the view
	view.setWherePanel(selectedRowsPanel,"North");
    }
    // Build the 'Sort' panel
    private final void buildSort(){
	DbbPanel selectedSortPanel;
	selectedSortPanel = new DbbPanel("Sorting Criteria", 1);
	try {
	    // Each arrow button sorts on its own column: id under the UserID label, surname_dl under
	    // Name.
	    DbbSqlChunk scName = new DbbSqlChunk(table, "id", labID);
	    selectedSortPanel.addWidget(new DbbArrowButton(labID, scName));
	    DbbSqlChunk scEmail = new DbbSqlChunk(table, "surname_dl", labName);
	    selectedSortPanel.addWidget(new DbbArrowButton(labName, scEmail));
	} catch (Exception e) {
	    stdlog_.warn("", e);
	}
	// Add the selected sort panel to the view
	view.setSortPanel(selectedSortPanel, "West");

    } 

    public static void main (String[] args) {
        int numberParams = args.length;
        String usage = "Usage: ExampleBrowser2 rmi_server_url"+
	    "\n - Example: ExampleBrowser2 //rmihost.example/DBB";
        // Without an argument the usage text, with an example URL, is logged at debug level and
        // the program exits with status 1.
        if (numberParams < 1) {
            stdlog_.debug(usage );
            System.exit(1);
        }
	RMI_SERVER_URL = args[0];
        ExampleBrowser2 browser = new ExampleBrowser2();
        browser.setTitle("Example 2 - Remote Connection");
        browser.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        browser.pack();
        browser.setVisible(true);
    }

    static Class exampleBrowser2Class;

    static Class loadClass(String className, boolean arrayCl) {
        Class res = null;
        try {
            res = Class.forName(className);
            // For a name like "[Lpkg.Cls;" Class.forName returns the array class, and
            // getComponentType then gives Cls; with arrayCl true the array class itself is
            // returned.
            if (! arrayCl) res = res.getComponentType();
        } catch (ClassNotFoundException e) {
            // Convert to a NoClassDefFoundError
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
	return res;
    }

    /**
     * Sets the default labels.
     */
    private final void initialize() {
        labName = "Name";
        labID = "UserID";
        labEmail = "E-mail";
    }

    public  ExampleBrowser2 (){
        // Parameters initializations
	initialize();

	table = new DbbSqlTable("opc70", "", "eso_users");
	table2 = new DbbSqlTable("opc70", "", "user_affiliations");
	// Build the Sql Engine
        buildSqlEngine();
	// Create the starting view
	view = new DbbView(sqle);
	// Build the 'Select Columns' panel
 	buildColumns();
	// Build the 'Select Rows' panel
	buildRows();
	// Build the 'Sort' panel
	buildSort();
        getContentPane().add(view);
    }
}
