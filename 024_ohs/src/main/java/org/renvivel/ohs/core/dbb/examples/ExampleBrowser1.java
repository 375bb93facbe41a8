package org.renvivel.ohs.core.dbb.examples;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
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
 * This class builds a browser for the <em>eso-users</em> table.
 * <p>
 * The aim is to provide a basic GUI interface where
 * we may choose the columns to be displayed in the
 * table, to add also a simple sorting. The SQL engine is 
 * coded directly in this class as a {@link DbbSqlEngine}. 
 * <p>
 * In this example no joins of database tables are necessary, 
 * but it is possible to add them to the sql-engine by using, e.g.,
 * <em>addJoinCondition()</em> as described in {@link DbbSqlEngineImpl}.
 * <p>
 * The GUI of this browser has now three elements in the Panels section: the 
 * Selection Criteria, the Columns Criteria and the Sorting Criteria. 
 * DBB checks the widgets added to the Panel and
 * builds automatically the right string which is in charge of forming 
 * the <em>WHERE</em>
 * clause of the SQL query.  See the source code for more details.
 */
class ExampleBrowser1 extends JFrame {
  // =======================
  //      Constants
  // =======================

  /**
   * The CVS ID
   */
  private static final String rcsid = 
    "$Id: ExampleBrowser1.java,v 1.3 2004/08/02 10:12:50 jdoe Exp $";

  
  // =======================
  //    Private Members
  // =======================

  /**
   * Standard Output Logger
   */
  private static Logger stdlog_ = 
  Logger.getLogger(ExampleBrowser1.class);

  /**
   * The view is accessed by all the different methods
   */
  DbbSqlEngine    sqle = null;
  /**
   * Fields rather than locals, because each build method below reads the engine, view and table
   * set by the constructor.
   */
  DbbView         view = null;
  DbbSqlTable    table = null;

  /**
   * Column labels, just to use them properly in all the
   * places of the code... in case it is necessary to make some
   * changes in the future.
   */
  String labName  = "Name";
  String labID    = "UserID";
  String labEmail = "E-mail";
  
  /**
   * Constructor with db_user and db_password
   */
  public ExampleBrowser1(String user, String passwd) {
    //
    // Declare here the table we are going to use to
    // build this demo-browser.
    //
    table = new DbbSqlTable("opc70", "", "eso_users");
    
    //
    // There are three steps in the construction of this browser.
    // First, build the SQL engine which will launch the queries
    // to the database
    //
    buildSqlEngine(user, passwd);

    //
    // Second, build the view
    //
    view = new DbbView(sqle);

    //
    // Third, build the panels with the different criteria
    //
    buildColumns();
    // Order matters: the engine must exist before the view, and the view must exist before any
    // panel is attached to it.
    buildRows();
    buildSort();

    //
    // Finally, add the view to the application contents
    //
    this.getContentPane().add(view);
  }

  /**
   * Build the SQL Engine, which is used by Swing components
   * for querying the database. Needs db account info and
   * the name of the table. 
   */
  private void buildSqlEngine(String user, String passwd) {
    // A failure here is logged and thrown on, so no view is built on a null engine.
    try {
      // Create the database session
      DbbSession session = 
        new DbbSession("jdbc:sybase:Tds:dbtest.example:4100", 
                       "opc70", user, passwd); 
      // Let's plug this session to the engine factory.
      // Create an engine able to deal directly with a database.
      sqle = new DbbSqlEngineImpl(session, false);
      // The id column is shown in every query result; the check boxes only add further columns.
      DbbSqlChunk id = new DbbSqlChunk(table, "id", labID);
      sqle.addDefaultColumnsChunk(id);
    } catch (Exception e) {
      stdlog_.warn("", e);	
      throw new RuntimeException("Cannot build the SQL engine", e);
    }
  }

  /**
   * Build and add the Columns Selection Panel. 
   */
  private void buildColumns() {
    DbbPanel panel = new DbbPanel("Selected Columns", 1); 
    try {
      /**
       * Build a checkbox. A checkbox is attached to a 
       * DbbSqlChunk.
       * The object DbbCheckBox is then added to the panel
       */
      DbbSqlOperator oper = new DbbSqlOperator("=");
      // One operator object is shared by both check boxes; it is given to each chunk rather than
      // copied here.
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper);
      panel.addWidget(new DbbCheckBox(labName, chunk));

      DbbSqlChunk chunk2 = new DbbSqlChunk(table, "email", labEmail, oper);
      panel.addWidget(new DbbCheckBox(labEmail, chunk2));
    } catch (Exception e) {
      stdlog_.warn("", e);
    }

    //
    // Add the panel to the west of the view.
    //
    view.setColumnsPanel(panel, BorderLayout.WEST);
  }

  /**
   * Add the Selection Criteria Panel
   * <p>
   * Build a panel. In this case the panel is going to hold
   * only one widget. 
   */
  private void buildRows() {
    // A failure building the widget leaves an empty panel, which is still attached to the view.
    DbbPanel panel = new DbbPanel("Selection Criteria", 1); 
    try {
      // Build a text field, in this case there is only one. 
      // A textfield is attached to a DbbSqlChunk.
      // The object DbbTextField is then added to the panel.
      DbbSqlOperator oper = new DbbSqlOperator("LIKE");
      // The column surname_dl also backs a check box and a sort button, each with its own chunk.
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper);
      panel.addWidget(new DbbTextField(labName, chunk));
    } catch (Exception e) {
      stdlog_.warn("", e);
    }

    //
    // Add the panel to the north of the view.
    //
    view.setWherePanel(panel, BorderLayout.NORTH);
  }


  /**
   * Add the Sorting Criteria Panel. Similar to the previous
   * panels.
   */
  private void buildSort() {
    DbbPanel panel = new DbbPanel("Sorting Criteria", 1); 
    try {
      // Sort chunks take no operator, since they only name a column for ordering.
      DbbSqlChunk chunk_id = new DbbSqlChunk(table, "id", labID);
      panel.addWidget(new DbbArrowButton(labID, chunk_id));

      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName);
      panel.addWidget(new DbbArrowButton(labName, chunk));
    } catch (Exception e) {
      stdlog_.warn("", e);
    }
    
    //
    // Add the panel to the west of the view.
    //
    view.setSortPanel(panel, BorderLayout.WEST);
  }

  /**
   * Program's Entry point
   */
  public static void main(String[] args) {
  	/**
  	 * Command line arguments must be provided in order
  	 * to connect to the database.
  	 */
    int      narg  = args.length;
    String   usage = "Usage: ExampleBrowser1 db_login db_password";
    
    // Check entry arguments
    if (narg < 2) { 
      stdlog_.info(usage);
      // Exits with status 1 when the login or password is missing.
      System.exit(1);
    }
    
    // Build the frame and the GUI
    ExampleBrowser1 frame = new ExampleBrowser1(args[0], args[1]);
    
    frame.setTitle("Example 1");

    // makes it respond to the red button.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    
    frame.pack();
    frame.setVisible(true);
  } // main
}
