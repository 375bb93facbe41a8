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
 * Demo of a DbbBrowser with columns, selection and sort
 * panels.
 */
class ExampleBrowser1 extends JFrame {

   //--------------------------------------------------------------------
   // CLASS MEMBERS
   //--------------------------------------------------------------------
   static final private String rcsid = 
     "$Id: ExampleBrowser1.java,v 1.4 2005/11/04 10:55:29 jdoe Exp $";

   /**
    * Class object is cached in exampleBrowser1Class; classForName throws NoClassDefFoundError if
    * the class is missing.
    */
   private static Logger stdlog_ = Logger.getLogger(
          ((ExampleBrowser1.exampleBrowser1Class!= null)
         ? ExampleBrowser1.exampleBrowser1Class
         : (ExampleBrowser1.exampleBrowser1Class = ExampleBrowser1.classForName("org.renvivel.ohs.core.dbb.examples.ExampleBrowser1"))));
   //-------

       DbbSqlEngine sqle;
       /**
        * The constructor must set table first, then sqle, then view: the build methods use table
        * for their chunks and view to attach the panels.
        */
       DbbView view;
       DbbSqlTable table;
       String labName = "Name";
       String labID = "UserID";
       String labEmail = "E-mail";
       
   //-------
   // CLASS 
   //-------
   static Class exampleBrowser1Class;

    /**
     * Build the DbbBrowser 
     */
    public ExampleBrowser1(String user_id, String user_password) {     
	
	// get the table defining the data of interest
	table = 
	    new DbbSqlTable("opc70", "", "eso_users");

	// Get the DbbSqlEngine associated with this table
       buildSqlEngine(user_id, user_password);
    // now we can create the view containing the panels
    view = new DbbView(sqle);

	// Get the panel to address the columns of interest of the table
    buildColumns();

	// Get the panel to select the criterion for the row selection
    buildRows();
    
	// Get the panel to select the sort order
    buildSort();

	// Put the DbbBrowser in the Java CONTENT PANE
    getContentPane().add(view);
	
	}

    /**
     * getting the DBB sql engine for making sql transactions
     */
    private void buildSqlEngine(String user_id, String user_password) {
        DbbSqlChunk def;
        // A failure here is logged and thrown on, so no view is created without an engine.
        try {
            DbbSession session = new DbbSession("jdbc:sybase:Tds:dbhost.example:6789", "opc70", user_id, user_password);
            sqle = new DbbSqlEngineImpl(session, false);
            def = new DbbSqlChunk (table, "id", labID);
            // Only id is a default column here, unlike ExampleBrowser0, which also adds the
            // surname.
            sqle.addDefaultColumnsChunk(def);
        } catch(Exception e){
            stdlog_.warn("", e);
            throw new RuntimeException("Cannot build the SQL engine", e);
        }
    }


    /**
     * getting the column panel.
     */
    private void buildColumns() {
        DbbPanel panel;
        DbbSqlChunk chunk;
        DbbSqlOperator op;
        // this is the checkbox case
        DbbCheckBox widget;

        panel = new DbbPanel( "Selected Columns", 1);
        try {	
            // first of all, defines the default operator for the "="
            op = new DbbSqlOperator("=");
            // and add its widget to the panel

            // this is for recovering the data from the entry
            chunk = new DbbSqlChunk (table, "surname_dl", labName, op);
            // this is the label to correctly bound data to the correct field
            widget = new DbbCheckBox (labName,  chunk);
            // add the widget to the panel
            panel.addWidget(widget);

            // this is for recovering the data from the entry
            chunk = new DbbSqlChunk (table, "email", labEmail, op);
            // this is the label to correctly bound data to the correct field
            widget = new DbbCheckBox (labEmail,  chunk);
	      // add the widget to the panel
            panel.addWidget(widget);
            
        } catch(Exception e){
            stdlog_.warn("", e);
        }      
        // The columns panel is placed at "West".
        view.setColumnsPanel(panel, "West");
    }


    /**
     * construct the rows panel
     */
    private void buildRows() {
        DbbPanel panel;
        DbbSqlChunk chunk;
        DbbSqlOperator op;
        // this is the textbox case
        DbbTextField widget;

        panel = 
        new DbbPanel( "Selection Criteria", 1);
	
        try {	
            // LIKE is used on the same surname column that the columns panel offers.
            op = new DbbSqlOperator ("LIKE");
            chunk = new DbbSqlChunk (table, "surname_dl", labName, op);
            widget = new DbbTextField (labName, chunk);
		      
            panel.addWidget(widget);
            
        } catch(Exception e){
            stdlog_.warn("", e);
        }      
        view.setWherePanel(panel, "North");
    }

    /**
     * construct the sort panel
     */
    private void buildSort() {
        DbbPanel panel;
        DbbSqlChunk chunk;

        panel = new DbbPanel( "Sorting Criteria", 1);
	
        try {	
            // The sort chunks have no operator; each arrow button takes the column by label.
            chunk = new DbbSqlChunk (table, "id", labID);
            // for the sort case an arrow button is used
            DbbWidget widget = new DbbArrowButton (labID, chunk);
		      
            panel.addWidget(widget);
	     
            chunk = new DbbSqlChunk (table, "surname_dl", labName);
            widget = new DbbArrowButton (labName, chunk);
		      
            panel.addWidget(widget);
		   
        } catch(Exception e){
            stdlog_.warn("", e);
        }      
        // The sort panel is also placed at "West", like the columns panel.
        view.setSortPanel(panel, "West");
    }

    /**
	* Setup the FRAME and display the DbbBrowser. STATIC
	*/
    
    public static void main(String[] args) 
    {
        // Check arguments
        int len = args.length;
        String msg = "Usage: ExampleBrowser1 db_login db_password";
        // Fewer than two arguments exits with status 1; extra arguments are ignored.
        if(len < 2) {
            stdlog_.info(msg);
            System.exit(1);
        }

 //--------------
 // Create FRAME window to display the DbbBrowser panel
 //--------------

        ExampleBrowser1 dbb = new ExampleBrowser1(args[0], args[1]);

        dbb.setTitle("Example 1");

        WindowListener listener = 
	new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window ends the whole JVM.
                    System.exit(0);
                }
            };

        dbb.addWindowListener(listener);
        dbb.pack();
        dbb.setVisible(true);
    }

   static Class classForName(String className) {
      try {
        return(Class.forName(className));
      } catch(ClassNotFoundException e) {
        throw(new NoClassDefFoundError(e.getMessage()));
      }
   }
}
