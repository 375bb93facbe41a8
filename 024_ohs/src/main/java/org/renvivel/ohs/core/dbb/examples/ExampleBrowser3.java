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
 * The SQL engine is coded directly in this class as a 
 * {@link DbbSqlEngine}. 
 */
class ExampleBrowser3 extends JFrame {
  // =======================
  //      Constants
  // =======================

  /**
   * The CVS ID
   */
  private static final String rcsid = 
    "$Id: ExampleBrowser3.java,v 1.3 2004/08/02 10:12:50 jdoe Exp $";

  
  // =======================
  //    Private Members
  // =======================

  /**
   * Standard Output Logger
   */
  private static Logger stdlog_ = 
  Logger.getLogger(ExampleBrowser3.class);

  /**
   * The view is accessed by all the different methods
   */
  DbbSqlEngine    sqle = null;
  DbbView         view = null;
  DbbSqlTable    table = null;
  
  /**
   * Column labels, just to use them properly in all the
   * places of the code... in case it is necessary to make some
   * changes in the future.
   */
  String labName   = "Name";
  String labID     = "UserID";
  String labEmail  = "E-mail";
  /**
   * Label shared by the referee_acronym check box and its text field.
   */
  String labRefAcr = "Ref";
  
  /**
   * Set the db_user and db_password
   */
  public ExampleBrowser3(String user, String passwd) {
    //
    // Declare here the table we are going to use to
    // build this demo-browser.
    //
    table = new DbbSqlTable("opc70", "", "eso_users");
    
    // The engine must be built before the view, and the view before the panels that are attached
    // to it.
    buildSqlEngine(user, passwd);
    view = new DbbView(sqle);
    buildColumns();
    buildRows();
    buildSort();

    //
    // Finally, add the view to the application contents
    //
    this.getContentPane().add(view);
  }

  /**
   * Build SQL Engine.
   *
   * @param user The user account name
   * @param passwd The user password
   */
  private void buildSqlEngine(String user, String passwd) {
    try {

    // Create the database session
    DbbSession session = 
      new DbbSession("jdbc:sybase:Tds:dbtest.example:4100", 
                     "opc70", user, passwd); 
    // A local session and engine; a failure is logged and leaves sqle null.
    sqle = new DbbSqlEngineImpl(session, false);
    DbbSqlChunk id = new DbbSqlChunk(table, "id", labID);
    sqle.addDefaultColumnsChunk(id);
    } catch (Exception e) {
      stdlog_.warn("", e);	
    }
  }
  
  /**
   * Builds the column check boxes in a three-row panel, placed at explicit positions.
   */
  private void buildColumns() {
    // Three rows, one for each check box placed below.
    DbbPanel panel = new DbbPanel("Selected Columns", 3); 
    try {
      DbbSqlOperator oper = new DbbSqlOperator("=");

      //
      // First row
      //
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper);
      // Row 0, column 0; each next box moves one row down and one column right, so they form a
      // diagonal.
      panel.addWidget(new DbbCheckBox(labName, chunk), 0, 0);

      //
      // Second row
      //
      DbbSqlChunk chunk2 = new DbbSqlChunk(table, "email", labEmail, oper);
      panel.addWidget(new DbbCheckBox(labEmail, chunk2), 1, 1);

      //
      // Third row
      //
      DbbSqlChunk chunk3 = new DbbSqlChunk(table, "referee_acronym", 
                                           labRefAcr, oper);
      panel.addWidget(new DbbCheckBox(labRefAcr, chunk3), 2, 2);
    } catch (Exception e) {
      stdlog_.warn("", e);
    }

    //
    // Add the panel to the WEST of the view.
    //
    view.setColumnsPanel(panel, BorderLayout.WEST);
  }

  /**
   * Add the Selection Criteria Panel
   */
  private void buildRows() {
    // Two text fields; both use LIKE, so each field adds its own pattern condition.
    DbbPanel panel = new DbbPanel("Selection Criteria", 1); 

    try {

      DbbSqlOperator oper1 = new DbbSqlOperator("LIKE");

      //
      // First row
      //
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper1);
      panel.addWidget(new DbbTextField(labName, chunk));

      //
      // Second row
      //
      DbbSqlChunk chunk2 = new DbbSqlChunk(table, "referee_acronym", labRefAcr, oper1);
      panel.addWidget(new DbbTextField(labRefAcr, chunk2));


    } catch (Exception e) {
      stdlog_.warn("", e);
    }
    
    //
    // Add the panel to the WEST of the view.
    //
    view.setWherePanel(panel, BorderLayout.WEST);
  }


  /**
   * Builds the sort buttons for id and surname_dl, with no operator on either chunk.
   */
  private void buildSort() {

    //
    // Add the sorting panel
    //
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
    // Add the panel to the WEST of the view.
    //
    view.setSortPanel(panel, BorderLayout.WEST);
  }

  /**
   * Entry point; needs a login and a password.
   */
  public static void main(String[] args) {
    //
    // You may create here the G.U.I.
    // Build the frame. Get user and passwd
    //
    int      narg  = args.length;
    String   usage = "Usage: ExampleBrowser3 db_login db_password";
    
    if (narg < 2) { 
      // Here the usage text goes to standard error, not to the logger.
      System.err.println(usage);
      System.exit(1);
    }
    ExampleBrowser3 frame = new ExampleBrowser3(args[0], args[1]);
    
    frame.setTitle("Example 3");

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
