package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * This example shows how a simple browser can be built.
 *
 */
public class ExampleBrowser0 extends JFrame {
  /**
   * The constructor rely on the
   * {@link org.renvivel.ohs.dbb.server.DbbSqlEngineImpl} to query the
   * database. All SQL generation and execution is delegated to the
   * <b>DbbSqlEngine</b> instance. In order to communicate with the
   * <b>DbbSqlEngine</b>, a <b>DbbSession</b> object must be
   * provided as constructor argument.
   *
   * <b>DBB</b> also offers the possibility to query the database not
   * locally, but from a remote processes. In this case instead of a
   * <b>DbbSqlEngineImpl</b>, the <b>DbbLocalEngine</b> must be
   * instantiated using the URL of the RMI server. This is explained
   * in example 2.
   *
   * The <b>DbbView</b> is instantiated using the previously
   * created <b>DbbSqlEngine</b> as constructor argument.
   *
   * The algorithm used to create this browser is quite simple:
   * <li>instantiate a single row selection criteria placeholder (i.e. a <b>DbbPanel</b>).
   * <li>instantiate a text field asking for the 'surname_dl' pattern.
   * <li>add the text field to the previously created row selection criteria placeholder.
   * <li>pass the row selection criteria placeholder to the <b>DbbView</b>.
   *
   * In this example "surname_dl" is displayed using a column label (i.e. "Name").
   *
   * @see org.renvivel.ohs.dbb.sql.DbbSqlOperator
   *
   */
  public ExampleBrowser0(String username, String passwd) {

    // Construct the target table:
    DbbSqlTable tblUserCard =
      new DbbSqlTable("opc63", "", "eso_users");

    // Use column labels instead of fully qualified column names
    String labName = "Name";
    String labID = "ID";

    // Instantiate a static data selection engine (DbbSqlEngine):
    DbbSqlEngine sqle = null;

    // Instantiate a session which is needed to communicate
    // with the DbbSqlEngine:
    DbbSession session = new DbbSession(
      "jdbc:sybase:Tds:localhost:55500",
      "opc63",
      username,
      passwd);

    // Without an engine the view cannot work, so a failure here ends the process.
    try {
      // Instantiate
      sqle = new DbbSqlEngineImpl(session, false);

      // N.B.: the following statement sets the columns
      // always shown by the browser
      sqle.addDefaultColumnsChunk(new DbbSqlChunk(tblUserCard, "id", labID));
      // Default columns are always shown, so "id" and "surname_dl" appear in every result whatever
      // the user picks.
      sqle.addDefaultColumnsChunk(
        new DbbSqlChunk(tblUserCard, "surname_dl", labName));
    } catch (Exception e) {
      e.printStackTrace();
      // Exits with status 0 even though the engine could not be built.
      System.exit(0);
    }

    // Instantiate a data browser (DbbView):
    DbbView browser = new DbbView(sqle);

    // Disable the triangle buttons inside the data browser:
    browser.hideSortButton();

    // Build a Row Selection Criteria Palette:
    DbbPanel panel1 = new DbbPanel("Selection Criteria", BoxLayout.Y_AXIS);
    // A failure building the criteria is only printed, and the view still gets an empty panel.
    try {
      DbbSqlOperator opLike = new DbbSqlOperator("LIKE");

      // Construct a new SQL chunk pointing to the "surname_dl"
      // column, using the 'LIKE' relational operator:
      DbbSqlChunk chunk = new DbbSqlChunk(tblUserCard, "surname_dl", labName, opLike);
      
      // Add a text field specific for the SQL chunk just built:
      panel1.addWidget(new DbbTextField(labName, chunk));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Use the 'North' area to place the Row Selection Criteria Palette
    browser.setWherePanel(panel1, "North");

    // Add the browser to the window:
    getContentPane().add(browser);

  }
 
  
  /**
   * Usage: ExampleBrowser0 login password
   * @param args login password
   */
  public static void main(String[] args) {
    String user = null;
    String pass = null;
    // Index into args; the check below guarantees at least two entries before it is used.
    int k = 0;
    
    String msg = "Usage: ExampleBrowser0 db_login db_password";
    // Both login and password are required, and extra arguments are ignored.
    if (args.length < 2) {
           System.out.println(msg);
           System.exit(1);
    }

    user = args[k++];
    pass = args[k++];

    ExampleBrowser0 f = new ExampleBrowser0(user, pass);
    f.setTitle("DBB Example 0");

    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.out.println("Exiting...");
        System.exit(0);
      }
    });
    // pack must run before setVisible so the frame opens already sized to the view and its
    // palettes.
    f.pack();
    f.setVisible(true);

  }

}
