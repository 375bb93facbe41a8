package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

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

/**
 * This example uses multiple columns and different widgets to enhance
 * the capabilities of <b>example 0</b>.
 *
 */
public class ExampleBrowser1 extends JFrame {
  /**
   * Set in buildSqlEngine; if that fails, buildSqlEngine throws and no view is built.
   */
  DbbSqlEngine sqle;
  DbbView view;

  /**
   * Must be assigned before any build method runs, because every chunk is built on this table.
   */
  DbbSqlTable table;
  String labName = "Name";
  String labID = "UserID";
  String labEmail = "E-mail";

  public ExampleBrowser1(String username, String passwd) {
    // 1) Construct the target table:
    table = new DbbSqlTable("opc63", "", "eso_users");
    // Instantiate a DbbSqlEngine:
    buildSqlEngine(username, passwd);

    // Instantiate a data browser (DbbView)
    view = new DbbView(sqle);

    // Build the Palettes of the View
    // 2) Build a Column Selection Criteria Palette:
    buildColumns();
    // 3) Build a Row Selection Criteria Palette:
    buildRows();
    // 4) Build a Sorting Criteria Palette:
    buildSort();

    // Add the view to the window:
    getContentPane().add(view);
  }

  /**
   * Builds the engine relying on
   * org.renvivel.ohs.dbb.server.DbbSqlEngineImpl to query the
   * database. All SQL generation and execution is delegated to the
   * <b>DbbSqlEngine</b> instance. In order to communicate with the
   * <b>DbbSqlEngine</b>, a <b>DbbSession</b> object must be
   * provided as constructor argument.
   *<p>
   * - DBB also offers the possibility to query the database not
   * locally, but from a remote processes. In this case instead of a
   * <b>DbbSqlEngineImpl</b>, the <b>DbbLocalEngine</b> must be
   * instantiated using the URL of the RMI server. This is explained
   * in example 2.
   */
  private void buildSqlEngine(String username, String passwd) {
    try {
      // Instantiate a session which is needed to communicate with the DbbSqlEngine:
      DbbSession session = new DbbSession(
                                          "jdbc:sybase:Tds:localhost:55500",
                                          "opc63",
                                          username,
                                          passwd);

      // Use org.renvivel.ohs.dbb.server.DbbSqlEngineImpl to query the DB locally:
      sqle = new DbbSqlEngineImpl(session, false);

      // Add the mandatory select to the browser:
      DbbSqlChunk chunk = new DbbSqlChunk(table, "id", labID);
      // "id" is the only default column; name and e-mail are shown only when their check boxes are
      // selected.
      sqle.addDefaultColumnsChunk(chunk);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Cannot build the SQL engine", e);
    }

  }

  /**
   * Column Selection Criteria Palette
   * Check boxes let the user choose the 'Name' and 'E-mail' columns.
   */
  private void buildColumns() {
    // Build a Column Selection Criteria Palette:
    DbbPanel panel = new DbbPanel("Selected Columns", BoxLayout.Y_AXIS);
    // If building either chunk fails, any check box already added stays and the rest are skipped.
    try {
      // Construct a new SQL chunk using the '=' relational operator:
      DbbSqlOperator opEQ = new DbbSqlOperator("=");
      //--- Build the 'Name' column: ---
      // Construct a SQL chunk pointing to the "surname_dl" column:
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, opEQ);
      // Add a check box (associated with that SQL chunk) to the window:
      panel.addWidget(new DbbCheckBox(labName, chunk));
      //--- Build the 'E-mail' column: ---
      // Construct a SQL chunk pointing to the "email" column:
      DbbSqlChunk chunk2 = new DbbSqlChunk(table, "email", labEmail, opEQ);
      // Add a check box (associated with that SQL chunk) to the window:
      panel.addWidget(new DbbCheckBox(labEmail, chunk2));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Use the 'West' area to place the Column Selection Criteria Palette:
    view.setColumnsPanel(panel, "West");
  }

  /**
   * Row Selection Criteria Palette
   * Project/"where" criteria are the same as in example 0
   */
  private void buildRows() {
    // Panel #1:
    DbbPanel panel = new DbbPanel("Selection Criteria", BoxLayout.Y_AXIS);

    // Criteria are the same as in example 0: a LIKE pattern on "surname_dl".
    try {
      DbbSqlOperator opLike = new DbbSqlOperator("LIKE");

      // Construct a new SQL chunk pointing to the "surname_dl"
      // column, using the 'LIKE' relational operator:
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName, opLike);
      // Add a text field specific for the SQL chunk just built:
      panel.addWidget(new DbbTextField(labName, chunk));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Use the 'North' area to place the Row Selection Criteria Palette
    view.setWherePanel(panel, "North");
  }

  /**
   * Sort Criteria Palette
   *
   * Two new arrow buttons are shown in the west panel, enabling the user to
   * change sort criteria at run time.
   */
  private void buildSort() {
    // Panel #3:
    DbbPanel panel = new DbbPanel("Sorting Criteria", BoxLayout.Y_AXIS);
    // Order of addWidget sets the order of the buttons, with UserID above Name.
    try {
      //--- Build the 'UserID' button: ---

      // Construct a new SQL chunk pointing to the "id" column:
      DbbSqlChunk chunk2 = new DbbSqlChunk(table, "id", labID);

      // Add an arrow button specific for the SQL chunk just built:
      panel.addWidget(new DbbArrowButton(labID, chunk2));
      //--- Build the 'Name' button: ---

      // Construct a new SQL chunk pointing to the "surname_dl" column:
      DbbSqlChunk chunk = new DbbSqlChunk(table, "surname_dl", labName);

      // Add an arrow button specific for the SQL chunk just built:
      panel.addWidget(new DbbArrowButton(labName, chunk));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Use the 'West' area to place the Sorting Criteria Palette
    view.setSortPanel(panel, "West");
  }

  /**
   * Usage: ExampleBrowser1 login password
   */
  public static void main(String[] args) {
    String user = null;
    String pass = null;
    // Index into args; the length check guarantees two entries exist.
    int k = 0;
    
    String msg = "Usage: ExampleBrowser1 db_login db_password";
    // Login and password are both required, and extra arguments are ignored.
    if (args.length < 2) {
           System.out.println(msg);
           System.exit(1);
    }

    user = args[k++];
    pass = args[k++];
    
    ExampleBrowser1 f = new ExampleBrowser1(user, pass);
    f.setTitle("Example 1");

    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.out.println("Exiting...");
        System.exit(0);
      }
    });
    // pack must precede setVisible so the frame opens already sized.
    f.pack();
    f.setVisible(true);

  }

}
