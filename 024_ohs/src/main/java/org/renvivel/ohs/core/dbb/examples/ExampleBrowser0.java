package org.renvivel.ohs.core.dbb.examples;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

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
 * This class builds a browser for the <em>eso-users</em> table.
 * <p>
 * The aim is to provide the most simple browser made with DBB, in
 * out to start using this component. The SQL engine is built in
 * such a way that it is able to deal only with one database table. 
 * No joins. See also {@link ExampleBrowser1}. 
 * <p>
 * The GUI for this browser has only two elements: the Selection Criteria. 
 * <em>DBB</em> checks the widgets added to the Panel and builds automatically
 * the right string which is in charge of forming the <em>WHERE</em>
 * clause of the SQL query.  See the source code for more details.
 */
class ExampleBrowser0 extends JFrame {
  // =======================
  //      Constants
  // =======================

  /**
   * The CVS ID
   */
  private static final String rcsid = 
    "$Id: ExampleBrowser0.java,v 1.3 2004/08/02 10:12:50 jdoe Exp $";

  
  // =======================
  //    Private Members
  // =======================

  /**
   * Standard Output Logger
   */
  private static Logger stdlog_ = 
  Logger.getLogger(ExampleBrowser0.class);

  
  /**
   * Constructor with db_user and db_password
   */
  public ExampleBrowser0(String user, String passwd) {
    //
    // Declare here the table we are going to use to
    // build this demo-browser.
    //
    DbbSqlTable table = new DbbSqlTable("opc70", "", "eso_users");
    

    //
    // Build the Sql Engine
    //
    DbbSession session = null;	
    // Both stay null if the engine cannot be built; the catch below exits before the view would
    // receive a null engine.
    DbbSqlEngine sqle = null;         

    //
    // Column labels, just to use them properly in all the
    // places of the code... in case it is necessary to make some
    // changes in the future.
    //
    String labName = "Name";
    // These labels are used both as default column headers and as widget captions, so the two
    // always match.
    String labID   = "ID";

    // Create the database session
    session = new DbbSession("jdbc:sybase:Tds:dbtest.example:4100", 
			     "opc70", user, passwd); 

    try {
      // Let's plug this session to the engine factory.
      // Create an engine able to deal directly with a database.
      //
      sqle = new DbbSqlEngineImpl(session, false); 
      // The id column is a default column, so it appears in every result regardless of the widgets
      // chosen.
      sqle.addDefaultColumnsChunk(new DbbSqlChunk(table, "id",         labID));
      sqle.addDefaultColumnsChunk(new DbbSqlChunk(table, "surname_dl", labName));
    } catch (Exception e) {
      // Any failure while building the engine or its default columns ends the program here, with
      // status 0 rather than an error status.
      stdlog_.warn("", e);	
      System.exit(0);
    }

    //
    // Build the view, similar to a MVC architecture.
    //
    DbbView view = new DbbView(sqle);
    //
    // Button not needed for this simple example
    //
    view.hideSortButton();

    //
    // Build a panel. In this case the panel is going to hold
    // only one widget, but the point of a layout manager is to
    // arrange the position of several widgets so it is always
    // convenient to use one.
    //
    DbbPanel panel = new DbbPanel("Selection Criteria", 1); 
    // A failure here is only logged; the frame is still shown, but without the text field.
    try {
      // Build a text field, in this case only one. A textfield
      // is attached to a DbbSqlChunk. The object
      // DbbTextField is then added to the panel
      DbbSqlOperator oper = new DbbSqlOperator("LIKE");
      // The LIKE operator passes the typed text to the WHERE clause as a pattern on surname_dl.
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, oper);
      panel.addWidget(new DbbTextField(labName, chunk));
    } catch (Exception e) {
      stdlog_.warn("", e);
    }

    //
    // Add the panel to the north of the view.
    //
    view.setWherePanel(panel, BorderLayout.NORTH);

    //
    // Finally, add the view to the application contents
    //
    this.getContentPane().add(view);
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
    // Both a login and a password are required; extra arguments are ignored.
    String   usage = "Usage: ExampleBrowser0 db_login db_password";
    
    // Check entry arguments
    if (narg < 2) { 
      stdlog_.info(usage);
      // Exits with status 1 when fewer than two arguments are given, before any database session
      // is attempted.
      System.exit(1);
    }

    // Build the frame
    ExampleBrowser0 frame = new ExampleBrowser0(args[0], args[1]);

    frame.setTitle("DBB Example 0");

    // makes it respond to the red button.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	System.exit(0);
      }
    });

    // pack must come before setVisible so the frame opens at the preferred size of the view and
    // panels.
    frame.pack();
    frame.setVisible(true);
  } // main
}
