package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

class ExampleBrowser1 extends JFrame {
    private static final String rcsid = "$Id: ExampleBrowser1.java,v 1.10 2003/11/10 15:27:34 asmith Exp $";
    /**
     * The array class name is loaded, and with arrayCl false its component type is taken.
     * "[Lorg.renvivel.ohs.dbb.examples.ExampleBrowser1;" therefore yields ExampleBrowser1 itself.
     */
    private static Category stdlog_ = Category.getInstance(ExampleBrowser1.exampleBrowser1Class == null ? (ExampleBrowser1.exampleBrowser1Class = loadClass("[Lorg.renvivel.ohs.dbb.examples.ExampleBrowser1;",false)) : ExampleBrowser1.exampleBrowser1Class);

    // Database parameters
    DbbSqlEngine sqle;
    DbbView view;
    DbbSqlTable table;
    String labName;
    String labID;
    String labEmail;

    /**
     * Failures are logged and then thrown on, so no view is built without an engine.
     */
    private final void buildSqlEngine(String user, String pw){
        // Build the Sql Engine
        try {
            DbbSession sqi = new DbbSession( "jdbc:sybase:Tds:dbhost.example:55500", 
                    "opc63", 
                    user,
                    pw
                    );
            sqle = new DbbSqlEngineImpl(sqi, false);
            // The id column is always returned as a default column.
            DbbSqlChunk dC = new DbbSqlChunk(table, "id", labID);
            sqle.addDefaultColumnsChunk(dC);
        } catch (Exception e) {
            stdlog_.warn("", e);
            throw new RuntimeException("Cannot build the SQL engine", e);
        }
    } 

    // Build the 'Selcte Columns' panel
    private final void buildColumns(){
	DbbPanel selectedColumnsPanel;
	selectedColumnsPanel = new DbbPanel("Selected Columns", 1);
	try {
	    DbbSqlOperator equal = new DbbSqlOperator("=");
	    // Each check box adds its column to the result when ticked.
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
	  DbbSqlChunk scSurname = new DbbSqlChunk(table, "surname_dl", labName, like);
	  DbbTextField tfSurname = new DbbTextField(labName, scSurname);
	  selectedRowsPanel.addWidget(tfSurname);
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
	    // The sort buttons are bound to the id and surname_dl columns.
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
        String usage = "Usage: ExampleBrowser1 db_login db_password";
        if (numberParams < 2) {
            stdlog_.info(usage);
            System.exit(1);
        }

        ExampleBrowser1 browser = new ExampleBrowser1(args[0], args[1]);
        browser.setTitle("Example 1");
        browser.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        browser.pack();
        browser.setVisible(true);
    }

    static Class exampleBrowser1Class;

    /**
     * With arrayCl true the named class is returned. With false, its component type is returned,
     * which is null for a non-array name.
     */
    static Class loadClass(String className, boolean arrayCl) {
        Class res = null;
        try {
            res = Class.forName(className);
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
        // Must run before any builder, because the chunks copy these labels when they are created.
        labName = "Name";
        labID = "UserID";
        labEmail = "E-mail";
    }

    /**
     * The order matters. Labels and table must exist before the engine, and the engine before the
     * view. The panel builders then attach to the view.
     */
    public  ExampleBrowser1 (String user, String pw){
        // Parameters initializations
	initialize();

	// This must be set before buildSqlEngine, which uses it for the default id column.
	table = new DbbSqlTable("opc70", "", "eso_users");
	// Build the Sql Engine
        buildSqlEngine(user, pw);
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
