/*
 * Builds a Swing window for browsing a database table through a DbbView. The constructor sets the
 * label strings, describes the table, opens an SQL engine with the given login, and wraps that
 * engine in a view. It then attaches three panels to the view: checkboxes that pick result
 * columns, text fields whose input is matched with LIKE, and arrow buttons for sorting. The steps
 * must run in this order, because the chunks read the label fields and the table, and the panels
 * need the view.
 */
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

class ExampleBrowser3 extends JFrame {
  private final static String rcsid = "$Id: ExampleBrowser3.java,v 1.8 2003/12/10 13:08:47 jdoe Exp $";

  private static Category stdlog_ = 
      Category.getInstance(ExampleBrowser3.class);

  DbbSqlEngine sqle;
  DbbView view;
  DbbSqlTable table;

  /**
   * Each label serves both as a widget caption and as the label of its SQL chunk; this_ sets them
   * before any chunk is built.
   */
  String labName, labID, labEmail, labRefAcr;
                                    
                                            
  // -------------------------------------------------
                      
  public static void main(String[] args) {
    String cmdLineTxt = "Usage: ExampleBrowser3 db_login db_password";
    // With fewer than two arguments, the usage line is printed and the program exits with status
    // 1. Any extra arguments are ignored.
    if (args.length < 2) {
      System.err.println (cmdLineTxt);
      System.exit (1);
    }
    ExampleBrowser3 mw = new ExampleBrowser3(args[0], args[1]);

    mw.setTitle("Example 3");
    mw.addWindowListener (new WindowAdapter() {
          public final void windowClosing(WindowEvent e) {

            // Closing the window ends the whole JVM with status 0.
            System.exit(0);
          }
    });

    // pack sizes the frame to the preferred size of the view added in the constructor.
    mw.pack();
    mw.setVisible(true);
  }

  // ----------------------------------------------------------
 
  final private void buildColumns() {
    DbbPanel panel = new DbbPanel("Selected Columns", 3);
    DbbCheckBox check;
    DbbSqlChunk chunk;
    DbbSqlOperator op=null;
    
    try {
      // The three column chunks below share this single "=" operator instance.
      op = new DbbSqlOperator("=");
    
      chunk = new DbbSqlChunk(table, "surname_dl", labName, op);
      check = new DbbCheckBox(labName, chunk);
      panel.addWidget(check, 0, 0);
    
      chunk = new DbbSqlChunk(table, "email", labEmail, op);
      check = new DbbCheckBox(labEmail, chunk);
      panel.addWidget(check, 1, 1);
    
      chunk = new DbbSqlChunk(table, "referee_acronym", labRefAcr, op);
      check = new DbbCheckBox(labRefAcr, chunk);
      panel.addWidget(check, 2, 2);

    } catch (Exception e) {
      stdlog_.warn ("", e);
    }
    
    view.setColumnsPanel(panel, "West");

  }

  // ----------------------------------------------------------
 
  final private void buildRows() {
    DbbTextField tfield;
    DbbSqlChunk chunk;
    DbbPanel panel = new DbbPanel("Selection Criteria", 1);
    DbbSqlOperator op = null;
    
    try {
      // The criteria chunks use LIKE, so the text typed into each field is applied as a LIKE
      // condition on its column.
      op = new DbbSqlOperator("LIKE");

      chunk = new DbbSqlChunk(table, "surname_dl", labName, op);
      tfield = new DbbTextField(labName, chunk);
      panel.addWidget(tfield);
    
      chunk = new DbbSqlChunk(table, "referee_acronym", labRefAcr, op);
      tfield = new DbbTextField(labRefAcr, chunk);
      panel.addWidget(tfield);

    } catch (Exception e) {
      stdlog_.warn ("", e);
    }

    view.setWherePanel(panel, "West");
  }

  // ----------------------------------------------------------
 
  final private void buildSort() {
    DbbArrowButton abutton;
    DbbSqlChunk chunk;
    DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
    
    try {
      // Sort chunks are built without an operator; they name only a table, a column and a label.
      chunk = new DbbSqlChunk(table, "id", labID);
      abutton = new DbbArrowButton(labID, chunk);
      panel.addWidget(abutton);
      
      chunk = new DbbSqlChunk(table, "surname_dl", labName);
      abutton = new DbbArrowButton(labName, chunk);
      panel.addWidget(abutton);

    } catch (Exception e) {
      stdlog_.warn ("", e);
    }

    view.setSortPanel(panel, "West");
  }

  // ----------------------------------------------------------
     
  private final void this_() {
    labName = "Name";
    labID = "UserID";
    labEmail = "E-mail";
    labRefAcr = "Ref";
  }
 
  // ----------------------------------------------------------
 
  public ExampleBrowser3(String login, String passw) {
    // This must run first; otherwise the chunks would be built with null labels.
    this_();

    // This one table descriptor is shared by the engine's default chunk and by every panel's
    // chunks.
    table = new DbbSqlTable("opc70", "", "eso_users");
    buildSqlEngine(login, passw);
    // The view is created only after buildSqlEngine has assigned sqle, because the view wraps that
    // engine.
    view = new DbbView(sqle);
    buildColumns();
    buildRows();
    buildSort();
    
    getContentPane().add(view);
  }

  // ----------------------------------------------------------
                     
  private final void buildSqlEngine(String user, String password) {

    try {
      String dbUrl="jdbc:sybase:Tds:dbhost.example:55500";
      DbbSession dbs = new DbbSession (dbUrl, "opc63", user, password);
      sqle = new DbbSqlEngineImpl(dbs, false);
    
      // The "id" column is registered with the engine as a default column chunk, separately from
      // the column checkboxes.
      DbbSqlChunk chunk = new DbbSqlChunk(table, "id", labID);
      sqle.addDefaultColumnsChunk(chunk);

    } catch (Exception e) {
      stdlog_.warn ("", e);
    }
  }

  // ------------------------------------------------------
}
