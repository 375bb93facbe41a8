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

/**
 * Simple usage of the DbbBrowser for the user table
 * with a criterion on the user surname, chosen by
 * the user.
 */
class ExampleBrowser0 extends JFrame {

   //--------------------------------------------------------------------
   // CLASS MEMBERS
   //--------------------------------------------------------------------
   static final private String rcsid = 
     "$Id: ExampleBrowser0.java,v 1.4 2005/11/04 10:55:29 jdoe Exp $";

   /**
    * Class object is cached in exampleBrowser0Class; classForName throws NoClassDefFoundError if
    * the class is missing.
    */
   private static Logger stdlog_ = Logger.getLogger(
          ((ExampleBrowser0.exampleBrowser0Class!= null)
         ? ExampleBrowser0.exampleBrowser0Class
         : (ExampleBrowser0.exampleBrowser0Class = ExampleBrowser0.classForName("org.renvivel.ohs.core.dbb.examples.ExampleBrowser0"))));

   //-------
   // CLASS 
   //-------
   
    static Class exampleBrowser0Class;

    /**
     * Build the DbbBrowser setting the table and a
     * suitable WHERE panel. INSTANCE CONSTRUCTOR
     */
    public ExampleBrowser0(String user_id, String user_password) {     
	
	// get the table defining the data of interest
	DbbSqlTable table = new DbbSqlTable("opc70", "", "eso_users");
	// get the DbbBrowser object associated with this table
	DbbView view = null;
	// get the DbbPanel object associated this table
	DbbPanel panel = null;
	// get the DbbSqlEngine object associated this table
	DbbSqlEngine sqle = null;
      String labName = "Name";
      String labID = "ID";
      // Database name "opc70" matches the table's first argument. The login and password come
      // straight from the command line.
      DbbSession session = new DbbSession("jdbc:sybase:Tds:dbhost.example:6789", "opc70", user_id, user_password);


	// for the example DbbPanel and DbbWidget
	DbbSqlChunk chunk;

	// Any failure building the engine or its default columns exits with status 0, so sqle is
	// non-null after this block.
	try {
            // first creates a sql engine
	    sqle = new DbbSqlEngineImpl(session, false);
            // then intialize the default chunks to return when nothing else
            // is known
	    chunk = new DbbSqlChunk(table, "id", labID);
            sqle.addDefaultColumnsChunk(chunk);
	    // The default columns are id then surname_dl, in the order they are added.
	    chunk = new DbbSqlChunk(table, "surname_dl", labName);
            sqle.addDefaultColumnsChunk(chunk);
      } catch(Exception e){
            stdlog_.warn("", e);
            System.exit(0);
      }   
  
      view = new DbbView(sqle);
      view.hideSortButton();

      DbbSqlOperator op;
      DbbTextField widget;
	      
      // The where panel uses the same table, column and label as the surname default column.
      panel = new DbbPanel( "Selection Criteria", 1);
	
      try {	
        op = new DbbSqlOperator ("LIKE");
        chunk = new DbbSqlChunk (table, "surname_dl", labName, op);
	  widget = new DbbTextField (labName,  chunk);
		      
	  panel.addWidget(widget);
      } catch(Exception e){
        // A failure here is only logged; the panel is still attached below, possibly with no
        // widget.
        stdlog_.warn("", e);
      }      
      view.setWherePanel(panel, "North");
	
      // Put the DbbBrowser in the Java CONTENT PANE
      
      getContentPane().add(view);

    }

    
   /**
	* Setup the FRAME and display the DbbBrowser. STATIC
	*/
    
    public static void main(String[] args) 
    {
//--------------
// Check program arguments
//--------------
       int len = args.length;
       String msg = "Usage: ExampleBrowser0 db_login db_password";
       // Fewer than two arguments exits with status 1; extra arguments are ignored.
       if(len < 2) {
          stdlog_.info(msg);
          System.exit(1);
       }
	
 //--------------
 // Create FRAME window to display the DbbBrowser panel
 //--------------

    ExampleBrowser0 dbb = new ExampleBrowser0(args[0], args[1]);
	
	dbb.setTitle("DBB Example 0");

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
