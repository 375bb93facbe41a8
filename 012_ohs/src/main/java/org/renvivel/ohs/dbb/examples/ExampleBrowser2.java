package org.renvivel.ohs.dbb.examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * This example queries the database through an RMI server, using
 * multiple columns, a join and different widgets.
 *
 */
public class ExampleBrowser2 extends JFrame {

  /**
   * URL of the RMI server, set from the command line.
   * @see #main(String[] args)
   */
  public static String RMI_SERVER_URL = "";

  /**
   * Stays null if the RMI connection fails, because buildSqlEngine only prints the exception.
   */
  DbbSqlEngine sqle;
  DbbView view;
  /**
   * Set in the constructor before buildSqlEngine, which needs both tables for the join.
   */
  DbbSqlTable table;
  /**
   * Joined to table through user_id and supplies the "country_code" criterion.
   */
  DbbSqlTable table2;
  String labName = "Name";
  String labID = "UserID";
  String labEmail = "E-mail";

  /**
   * Relies on main having set RMI_SERVER_URL first, since buildSqlEngine reads it.
   */
  public ExampleBrowser2() {
    table = new DbbSqlTable("opc63", "", "eso_users"); // <-- DATABASE
    table2 = new DbbSqlTable("opc63", "", "user_affiliations");

    // Instantiate a DbbSqlEngine:
    buildSqlEngine();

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
   * Connects to the RMI server and sets the default column and the join
   * between the two tables.
   */
  private void buildSqlEngine() {
    // Any failure is only printed, so the window still opens and the second DEBUG line is then not
    // shown.
    try {
      System.out.println("DEBUG: Connecting the server via RMI: < " +
                         RMI_SERVER_URL + " >");
      // Use org.renvivel.ohs.dbb.rmi.DbbLocalEngine to query the
      // DB from a remote process:
      sqle = new DbbLocalEngine(RMI_SERVER_URL);

      // Add the mandatory select to the browser:
      DbbSqlChunk chunk = new DbbSqlChunk(table, "id", labID);
      sqle.addDefaultColumnsChunk(chunk);
      // Links table.id to table2.user_id, so the country criterion applies to each user's
      // affiliations.
      sqle.addJoinCondition(table, "id", table2, "user_id");
      System.out.println("DEBUG: Server connected: < " +
                         RMI_SERVER_URL + " >");
    } catch (Exception e) {
      e.printStackTrace();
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
   * Row Selection Criteria Palette: a name pattern and a country list.
   */
  private void buildRows() {
    // Panel #1:
    DbbPanel panel = new DbbPanel("Selection Criteria", BoxLayout.Y_AXIS);
    try {
      DbbSqlOperator opLike = new DbbSqlOperator("LIKE");// "like"
      // "in" tests the column against the several country codes chosen in the list.
      DbbSqlOperator opIn = new DbbSqlOperator("in"); // "in"
      DbbSqlChunk chunk = null;
      DbbSqlChunk chunk2 = null;

      chunk = new DbbSqlChunk(table, "surname_dl", labName, opLike);
      panel.addWidget(new DbbTextField(labName, chunk));
      String labCountry = "Country";
      // Built on table2, so this criterion depends on the join added in buildSqlEngine.
      chunk2 = new DbbSqlChunk(table2, "country_code", labCountry, opIn);

      // Fixed set of codes offered in the list; a code not listed here cannot be selected.
      String values[] = {"B", "CH", "D", "DK", "F",
                        "I", "P", "S", "ESO", "ESA",
                        "RCH", "UK", "USA", "OTHER"};
      // If any earlier step throws, the list is never added but the name field may already be
      // there.
      DbbSelectionList selectionMenu = new DbbSelectionList(labCountry, chunk2, values);
      panel.addWidget(selectionMenu);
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
   * Usage: <code>ExampleBrowser2 rmi_server_url</code>
   * @param args url of the RMI server
   */
  public static void main(String[] args) {
    String msg = "Usage: ExampleBrowser2 rmi_server_url";
    msg += "\n - Example: ExampleBrowser2 //rmihost.example/DBB";

    // The URL is required, and any extra arguments are ignored.
    if (args.length < 1) {
           System.out.println(msg);
           System.exit(1);
    }
    // Must be set before the constructor runs, because buildSqlEngine connects with it.
    RMI_SERVER_URL = args[0];

    ExampleBrowser2 f = new ExampleBrowser2();
    f.setTitle("Example 2 - Remote Connection");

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
