package org.renvivel.ohs.core.dbb.examples;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

/**
 * This class builds a browser for the <em>eso-users</em> table.
 * <p>
 * The aim is to provide a basic GUI interface where
 * we may choose the columns to be displayed in the
 * table, to add sorting criteria. 
 * The SQL engine is built 
 * directly in this class as a {@link DbbSqlEngine}, but it is meant 
 * to be a <b>remote engine</b> (see <em>RMI_SERVER_URL</em> in this class).
 * <p>
 * In this example a join of two database tables is added
 * to the sql-engine by using <em>addJoinCondition()</em>.
 * <p>
 * The GUI of this browser has now three elements in the Panels section: the 
 * Selection Criteria, the Columns Criteria and the Sorting Criteria. 
 * DBB checks the widgets added to the Panel and
 * builds automatically the right string which is in charge of forming 
 * the <em>WHERE</em>
 * clause of the SQL query.  See the source code for more details.
 */
class ExampleBrowser2 extends JFrame {
  // =======================
  //      Constants
  // =======================

  /**
   * The CVS ID
   */
  private static final String rcsid = 
    "$Id: ExampleBrowser2.java,v 1.3 2004/04/08 12:09:51 jdoe Exp $";

  
  // =======================
  //    Private Members
  // =======================

  /**
   * Standard Output Logger
   */
  private static Logger stdlog_ = 
  Logger.getLogger(ExampleBrowser2.class);
  /**
   * The URL of the RMI server.
   */
  public static String RMI_SERVER_URL = "";

  /**
   * The view is accessed by all the different methods
   */
  DbbSqlEngine    sqle = null;
  DbbView         view = null;
  DbbSqlTable    table = null;
  /**
   * Second table, joined to eso_users so that users can be filtered by their affiliation country.
   */
  DbbSqlTable   table2 = null;
  
  /**
   * Column labels, just to use them properly in all the
   * places of the code... in case it is necessary to make some
   * changes in the future. 
   * @see ExampleBrowser1
   */
  String labName  = "Name";
  String labID    = "UserID";
  String labEmail = "E-mail";
  
  /**
   * Builds the browser using the server at <em>RMI_SERVER_URL</em>.
   */
  public ExampleBrowser2() {
    //
    // Declare here the tables we are going to use to
    // build this demo-browser.
    //
    table  = new DbbSqlTable("opc70", "", "eso_users");
    table2 = new DbbSqlTable("opc70", "", "user_affiliations");
    
    //
    // There are three steps in the construction of this browser.
    // First, build the SQL engine which will launch the queries
    // to the database
    //
    buildSqlEngine();

    //
    // Second, build the view
    //
    view = new DbbView(sqle);

    //
    // Third, build the panels with the different criteria
    //
    buildColumns();
    buildRows();
    buildSort();

    //
    // Finally, add the view to the application contents
    //
    this.getContentPane().add(view);
  }

  /**
   * Build the remote SQL Engine, which is used by Swing 
   * components for querying the database. Needs the RMI server URL. 
   */
  private void buildSqlEngine() {
    try {
      stdlog_.debug("DEBUG: Connecting the server via RMI: < " 
                        + RMI_SERVER_URL + " >");
      // The engine is remote: queries run on the server reached at RMI_SERVER_URL, and no database
      // account is needed here.
      sqle = new DbbLocalEngine(RMI_SERVER_URL);
      DbbSqlChunk id = new DbbSqlChunk(table, "id", labID);
      sqle.addDefaultColumnsChunk(id);
      // Joins eso_users.id to user_affiliations.user_id; without it, the country filter on table2
      // would not be tied to the user rows.
      sqle.addJoinCondition(table, "id", table2, "user_id");
      stdlog_.debug("DEBUG: Server connected: < " + RMI_SERVER_URL + " >");
    } catch (Exception e) {
      stdlog_.warn("", e);	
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
   * Build a panel.  
   */
  private void buildRows() {
    DbbPanel panel = new DbbPanel("Selection Criteria", 1); 
    try {
      // Build a text field and a selection list. 
      // Each widget is attached to a DbbSqlChunk
      // and is then added to the panel.
      //
      DbbSqlOperator oper1 = new DbbSqlOperator("LIKE");
      // IN matches any of the countries picked in the list below.
      DbbSqlOperator oper2 = new DbbSqlOperator("in");
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper1);
      panel.addWidget(new DbbTextField(labName, chunk));

      // This chunk belongs to table2 and so depends on the join added in buildSqlEngine.
      DbbSqlChunk chunk2 = new DbbSqlChunk(table2, "country_code", "Country", oper2);
      // These codes are the only values the list offers; a country missing here cannot be
      // selected.
      String []    countries = {"B","CH","D","DK","F",
                                "I","P","S","ESO","ESA",
                                "RCH","UK","USA", "OTHER"};
      panel.addWidget(new DbbSelectionList("Country", chunk2, countries));
                                      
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
    //
    // You may create here the G.U.I.
    // Build the frame. Get the rmi server url
    //
    int      narg  = args.length;
    // The URL is an RMI name in the form //host/name, as in the example text.
    String   usage = "Usage: ExampleBrowser2 rmi_server_url" + "\n" +
                     " - Example: ExampleBrowser2 //rmihost.example/DBB";
    
    if (narg < 1) { 
      // The usage text is logged at debug level, so it may not be shown before the exit with
      // status 1.
      stdlog_.debug(usage);
      System.exit(1);
    }
    // Must be set before the constructor runs, since buildSqlEngine reads this static field.
    RMI_SERVER_URL = args[0];

    ExampleBrowser2 frame = new ExampleBrowser2();
    
    frame.setTitle("Example 2 - Remote Connection");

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
