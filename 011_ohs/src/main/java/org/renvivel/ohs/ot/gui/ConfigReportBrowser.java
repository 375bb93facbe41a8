/*
 * Shows the rows of a temporary configuration-report table in a sortable query view, and maps
 * selected rows back to unique observation or calibration block IDs. The constructor creates the
 * temporary table, or empties it if it already exists, so rows inserted before a new instance is
 * built are cleared. It then builds the view on the shared browser engine and registers seven
 * report columns and three sort criteria. It adds buttons for the execution sequence and a text
 * report, and the query runs whenever the panel is attached to a displayable parent. Static
 * helpers create, empty and fill the table through pooled connections, guarded by one static flag
 * that every instance shares.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.ot.actions.DeselectAllAction;
import org.renvivel.ohs.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.ot.dbb.BrowserConfig;
import org.renvivel.ohs.ot.dbb.OTDbbView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

public class ConfigReportBrowser
    extends JPanel {

  /**
   * Index of the view column holding the table ID. It is left at 0, the position of ob_id in
   * addDefaultColumns, and is passed to the view before any columns are added.
   */
  protected int OB_ID_COLUMN;
  /**
   * Index of the ob_type column, second in addDefaultColumns; getOBID reads it to choose between
   * the observation and calibration block class.
   */
  protected int OB_TYPE_COLUMN = 1;

  /**
   * Lowest selected row, kept by the selection listener; -1 when nothing is selected or the table
   * is empty.
   */
  protected int currentRow_;
  protected JToolBar toolBar_;

  /**
   * Text shown by the View Text Report button; getReport turns null into an empty string.
   */
  protected String report_;
  protected Action deselectAllAction;

  JPanel panel_;
  JButton executeButton_;

  protected DbbSqlEngine engine_;
  protected OTDbbView view_;
  /**
   * Set by buildDefaults, and it must be set before addDefaultColumns and buildSort, which build
   * every column chunk on it.
   */
  DbbSqlTable cr_table;

  protected String title_;


  /**
   * One text window shared by every browser instance and created on first use; each call refills
   * it with the calling instance's report.
   */
  protected static TextDisplayWidget reportLog_ = null;

  protected TableListSelectionListener listListener_;

  /**
   * Static flag shared by all instances: true once the create statement succeeded. The empty and
   * insert helpers return false while it is false.
   */
  protected static boolean configReportTempTableSetup = false;

  private static Category stdlog_ = Category.getInstance(
        ConfigReportBrowser.class);

  /**
   * Order matters: buildDefaults must set cr_table before addDefaultColumns and buildSort use it,
   * and view_ must exist before the listener, tool bar and buttons are attached. Each of the four
   * checked failures is shown in an error dialog and logged, and construction stops at that point.
   */
  public ConfigReportBrowser(String title) {
    // Creates the temporary table on the first call in the process, or empties it if an earlier
    // instance already created it.
    createConfigReportTable();
    try {
      boolean expandCollapseBoxes = false; // Do NOT want Expand/Collapse
                                           // Buttons
                                           // included.
      boolean sqlWidget = true; // Want SQL Widget included.
      boolean dbbApplicationMode = false; // Expanded layout in Browser
                                          // display.

      engine_ = BrowserConfig.getEngine();

      title_ = title;
      buildDefaults();

      view_ = new OTDbbView(engine_,
                            expandCollapseBoxes,
                            sqlWidget,
                            dbbApplicationMode,
                            OB_ID_COLUMN,
                            OB_TYPE_COLUMN);

      listListener_ = new TableListSelectionListener();
      view_.addListSelectionListener(listListener_);

      // The table's own sort listener is removed before buildSort installs the sort panel.
      view_.getTable().removeSortListener();

      addDefaultColumns();
      buildSort();

      buildToolBar();
      executeButton_ = new JButton("Add Selection to Execution Sequence");
      view_.addSummaryButton(executeButton_);
      executeButton_.addActionListener(new ExecutionSequenceAction(view_,
          "Execution"));

      JButton reportButton_ = new JButton("View Text Report");

      reportButton_.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          displayReportViewer();
        }
      });

      view_.addSummaryButton(reportButton_);

      layoutBrowser();

    } catch (RemoteException exc) {
      JOptionPane.showMessageDialog(null,
                                    "Error: " + exc.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(exc);
    } catch (MalformedURLException exc) {
      JOptionPane.showMessageDialog(null,
                                    "Error: " + exc.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(exc);
    } catch (NotBoundException exc) {
      JOptionPane.showMessageDialog(null,
                                    "Error: " + exc.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(exc);
    } catch (SQLException exc) {
      JOptionPane.showMessageDialog(null,
                                    "Error: " + exc.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(exc);
    }
  }

  /**
   * Overrides JPanel.setEnabled to toggle only the execute button; the panel itself and the report
   * button keep their state. The selection listener calls it so the button is enabled only while a
   * row is selected.
   */
  public void setEnabled(boolean enabled) {
    executeButton_.setEnabled(enabled);
  }

  protected void displayReportViewer() {
    if (reportLog_ == null) {
      reportLog_ = new TextDisplayWidget("Configuration Report");
    }

    // Hidden before its text is replaced and then shown again at 750 by 900, so a window left open
    // from an earlier call is refreshed and re-shown.
    reportLog_.setVisible(false);
    reportLog_.clearTextArea();
    reportLog_.setTextArea(getReport());
    reportLog_.setSize(new Dimension(750, 900));
    reportLog_.setVisible(true);
  }

  public void setReport(String report) {
    report_ = report;
  }

  public String getReport() {
    return (report_ == null ? "" : report_);
  }

  protected void removeListeners() {
    view_.removeListSelectionListener(listListener_);
  }

  public void buildDefaults(){
     cr_table =  BrowserConfig.cr_tmp;
  }

  public void layoutBrowser() {
    JPanel bPanel = new JPanel(new BorderLayout());
    bPanel.add(toolBar_, BorderLayout.NORTH);
    bPanel.add(view_, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(new JLabel(title_), BorderLayout.NORTH);
    add(bPanel, BorderLayout.CENTER);
  }

  public Action getDeselectAction() {
    return deselectAllAction;
  }

  /**
   * Runs the query each time the panel gains a native peer, such as when it is added to a shown
   * window, so re-adding the panel queries the table again.
   */
  public void addNotify() {
    super.addNotify();
    startQuery();
  }

  public OTDbbView getView() {
    return view_;
  }

  protected void buildToolBar() {
    toolBar_ = new JToolBar();
    toolBar_.setFloatable(false);

    // The action is exposed through getDeselectAction rather than placed on the tool bar, which
    // stays empty here.
    deselectAllAction =
        new DeselectAllAction(view_);
  }

  /**
   * Restores the remembered row after the table changes. With no rows it disables the execute
   * button and resets currentRow_ to -1.
   */
  public void setCurrentSelection() {
    int rows = view_.getTable().getRowCount();

    if (rows == 0) {
      setEnabled(false);
      currentRow_ = -1;
      return;
    }

    // With 5 rows, a currentRow_ of 3 reselects row 3, and a currentRow_ of 5 (one past the end)
    // selects row 4; values above 5 select nothing.
    if (currentRow_ < view_.getTable().getRowCount()) {
      view_.setSelectedRow(currentRow_);
    } else if (currentRow_ == rows) {
      view_.setSelectedRow(currentRow_ - 1);
    }

    JTable t = view_.getTable().getTable();
    // Scrolls so that column 1 of currentRow_ is in view.
    t.scrollRectToVisible(t.getCellRect(currentRow_, 1, true));
  }

  public void selectAll() {
    view_.selectAllRows();
  }

  public void clearSelection() {
    view_.clearSelection();
  }

  /**
   * Linear scan that compares unique IDs from getOBID, stopping at the first matching row.
   */
  public boolean containsOB(long obid) {
    for (int i = 0; i < view_.getRows(); ++i) {
      if (obid == getOBID(i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first row whose unique ID matches, or -1 if none does.
   */
  public int getRowID(long obid) {
    for (int i = 0; i < view_.getRows(); ++i) {
      if (obid == getOBID(i)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Collects every matching row in ascending order; an empty array means the ID is not shown.
   */
  public int[] getRowsForOBID(long obid) {
    Vector v = new Vector();
    for (int i = 0; i < view_.getRows(); ++i) {
      if (obid == getOBID(i)) {
        v.addElement(new Integer(i));
      }
    }
    int[] rowIDs = new int[v.size()];
    for (int i = 0; i < rowIDs.length; ++i) {
      rowIDs[i] = ( (Integer) v.elementAt(i)).intValue();
    }
    return rowIDs;
  }

  /**
   * Maps each ID to its first row only and drops IDs not shown, so an ID repeated in obids yields
   * its row twice. Example: obids {7, 9, 7} with 7 in row 2 and 9 absent gives {2, 2}.
   */
  public int[] getRowIDs(long[] obids) {
    Vector v = new Vector();
    for (int i = 0; i < obids.length; ++i) {
      int rowID = getRowID(obids[i]);
      if (rowID >= 0) {
        v.addElement(new Integer(rowID));
      }
    }
    int[] rowIDs = new int[v.size()];
    for (int i = 0; i < v.size(); ++i) {
      rowIDs[i] = ( (Integer) v.elementAt(i)).intValue();
    }
    return rowIDs;
  }

  public int[] getSelectedRows() {
    return view_.getSelectedRows();
  }

  /**
   * getAllOBsId(true) returns one ID per row in row order, so index j is a row number. The result
   * is every row whose unique ID equals that of sRow, sRow included.
   */
  public int[] getDuplicatedRows(int sRow) {

    Vector v = new Vector();

    long[] obids = getAllOBsId(true);
    for (int j = 0; j < obids.length; j++) {
      if (getOBID(sRow) == obids[j]) {
        v.addElement(new Integer(j));
      }
    }

    int[] rowIDs = new int[v.size()];
    for (int j = 0; j < v.size(); ++j) {
      rowIDs[j] = ( (Integer) v.elementAt(j)).intValue();
    }
    return rowIDs;

  }

  /**
   * With b true every row contributes its ID, repeats included; with b false only the first
   * occurrence is kept. Vector.contains makes each check a linear search.
   */
  public long[] getAllOBsId(boolean b) {
    Vector allOBs = new Vector();
    for (int i = 0; i < view_.getRows(); ++i) {
      Long obid = new Long(getOBID(i));
      if (!allOBs.contains(obid) || b) {
        allOBs.addElement(obid);
      }
    }
    long[] IDs = new long[allOBs.size()];
    for (int i = 0; i < allOBs.size(); i++) {
      IDs[i] = ( (Long) allOBs.elementAt(i)).longValue();
    }
    return IDs;
  }

  public long[] getSelectedOBIDs(boolean b) {
    return getOBIDs(view_.getSelectedRows(), b);
  }

  /**
   * Parses the ob_id cell as a number, so a non-numeric cell throws NumberFormatException. The
   * table ID is then converted into a unique ID through Config, using the block class chosen by
   * the type column.
   */
  public long getOBID(int row) {

    Long l = new Long((String)view_.getValueAt(row, OB_ID_COLUMN));

    // Type "O" marks an observation block, anything else a calibration block
    if (((String)view_.getValueAt(row,OB_TYPE_COLUMN)).equals("O")) {
      return Config.getCfg().tableToUniqueId( l, ObservationBlock.class);
    } else {
      return Config.getCfg().tableToUniqueId( l, CalibrationBlock.class);
    }
  }


  /**
   * Keeps row order. For rows whose IDs are 4, 4 and 6, the result is {4, 6} with duplicate false,
   * or {4, 4, 6} with duplicate true.
   */
  public long[] getOBIDs(int[] rows, boolean duplicate) {
    Vector obids = new Vector();
    for (int i = 0; i < rows.length; ++i) {
      Long obid = new Long(getOBID(rows[i]));
      if (duplicate || !obids.contains(obid)) {
        obids.addElement(obid);
      }
    }
    long[] IDs = new long[obids.size()];
    for (int i = 0; i < obids.size(); ++i) {
      IDs[i] = ( (Long) obids.elementAt(i)).longValue();
    }
    return IDs;
  }

  public void startQuery() {
    view_.sqlStartAction();
  }

  /**
   * Registers the seven report columns on cr_table, pairing each table column with its display
   * heading. ob_id and ob_type come first and second, matching OB_ID_COLUMN and OB_TYPE_COLUMN.
   */
  public void addDefaultColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException{
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "ob_id",
      "OB ID"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "ob_type",
      "Type"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "ob_status",
      "Status"));
    // Only progid is given an explicit value class, String.
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "progid",
      "ProgID", new String().getClass()));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "item_name",
      "OB Name"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "ra",
      "RA"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,
      "config_idx",
      "Configuration"));

  }


  /**
   * Builds a sort panel with criteria on config_idx, ob_id and ra, added in that order, and places
   * it west of the view.
   */
  public void buildSort() {

    DbbPanel sort = new DbbPanel("Sorting Criteria", 1);

    String chanColName0 = "Configuration Idx";
    DbbSqlChunk tmpChunk0 =
        new DbbSqlChunk(cr_table,
                        "config_idx",
                        chanColName0);
    DbbArrowButton b0 =
        new DbbArrowButton(chanColName0,
                           tmpChunk0,
                           1);
    sort.addWidget(b0);
    // Fires the button's action once with a synthetic event, as a click would, so the criterion
    // takes effect without user input.
    b0.actionPerformed(new ActionEvent(this, 0, null));

    String chanColName = "OB ID";
    DbbSqlChunk tmpChunk =
        new DbbSqlChunk( cr_table,"ob_id",chanColName);
    DbbArrowButton b =
        new DbbArrowButton(chanColName,
                           tmpChunk,
                           1);
    sort.addWidget(b);
    b.actionPerformed(new ActionEvent(this, 0, null));


    String chanColName3 = "RA";
    DbbSqlChunk tmpChunk3 =
        new DbbSqlChunk(cr_table,
                        "ra",
                       chanColName3);
    DbbArrowButton b3 =
        new DbbArrowButton(chanColName3,
                           tmpChunk3,
                           1);
    sort.addWidget(b3);
    b3.actionPerformed(new ActionEvent(this, 0, null));


    view_.setSortPanel(sort, BorderLayout.WEST, true);

  }

  /**
   * Tracks the lowest selected row and enables the execute button only while the selection is
   * non-empty.
   */
  private class TableListSelectionListener
      implements ListSelectionListener {
    public TableListSelectionListener() {
    }

    public void valueChanged(ListSelectionEvent e) {
      // Skips intermediate events while a drag selection is still changing, so the row and button
      // update once per final selection.
      if (e.getValueIsAdjusting())
        return;

      ListSelectionModel lsm =
          (ListSelectionModel) e.getSource();

      // getMinSelectionIndex returns -1 for an empty selection, which the check below also treats
      // as nothing selected.
      currentRow_ = lsm.getMinSelectionIndex();

      if (lsm.isSelectionEmpty() ||
          (currentRow_ < 0)) {

        setEnabled(false);

      } else {

        setEnabled(true);
      }
    }
  }

  /**
   * Returns true if the table now exists and is empty.
   */
  public static boolean createConfigReportTable() {
    // Only run once...
    // Set a flag if it has been run once!
    if (configReportTempTableSetup) {
      // Later calls empty the existing table instead and return that result.
      return ConfigReportBrowser.emptyConfigReport();
    }

    stdlog_.debug("Creating config report");

    boolean createdOK = false;
    Connection conn = null;

    try {
      // In Transact-SQL a '#' prefix marks a session-scoped temporary table, visible only within
      // the database session that created it. Its column names and order match the insert in
      // addToOBToConfigReportTable and the chunks in addDefaultColumns.
      String sql = "create table #tmp_config_report "
          +
          " (" +
          "  ob_id       int not null," +
          "  ob_type     char(1) not null," +
          "  ob_status   char(1) not null," +
          "  progid      varchar(32) not null," +
          "  item_name   varchar(32) not null," +
          "  ra          varchar(32)," +
          "  config_idx  tinyint not null" +
          " )";

      Config cfg = Config.getCfg();

      conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword());

      Statement stm = conn.createStatement();

      stdlog_.info(sql);
      stm.executeUpdate(sql);
      stm.close();

      // Set only after the create statement succeeds.
      configReportTempTableSetup = true;

      createdOK = true;
    } catch (SQLException sqe) {
      stdlog_.error("Failed to create config report table. " + sqe.toString());
      // A failure leaves the flag false, so the next instance tries to create the table again.
      configReportTempTableSetup = false;
    } finally {
      if (conn != null) {
        // Runs on success and on failure, so the pooled connection is always returned.
        ConnectionPool.getPool().releaseConnection(conn);
      }
    }

    return createdOK;
  }

  /**
   * Removes all rows while keeping the table; returns false without touching the database if the
   * table was never created.
   */
  public static boolean emptyConfigReport() {
    if (configReportTempTableSetup != true) {
      return false;
    }

    stdlog_.debug("Adding to config report");

    boolean createdOK = false;
    Connection conn = null;

    try {
      Config cfg = Config.getCfg();

      conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword());

      Statement stm = conn.createStatement();

      // Deletes every row but keeps the table definition.
      stm.executeUpdate("delete from #tmp_config_report");
      stm.close();

      createdOK = true;

    } catch (SQLException sqe) {
      createdOK = false;

      stdlog_.error("Failed to empty config report: " + sqe.toString());

    } finally {
      if (conn != null) {
        ConnectionPool.getPool().releaseConnection(conn);
      }
    }

    return createdOK;
  }

  /**
   * Inserts one report row; returns false if the table was never created or the insert fails.
   */
  public static boolean addToOBToConfigReportTable(int ob_id, String ob_type,
      String ob_status, String progid, String item_name, String ra,
      int config_idx) {
    if (configReportTempTableSetup != true) {
      return false;
    }

    // A null ra is stored as an empty string.
    if (ra == null) {
      ra = "";
    }

    stdlog_.debug("Adding to config report");

    boolean createdOK = false;
    Connection conn = null;

    try {
      Config cfg = Config.getCfg();

      conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword());

      String sql = "insert #tmp_config_report "
          +
          " ( ob_id, ob_type, ob_status, progid, item_name, ra, config_idx ) "
          +
          " values ( ?, ?, ?, ?, ?, ?, ? )";

      // Values are bound by position 1 to 7 in the column-list order. config_idx goes into a
      // tinyint column, so values outside 0 to 255 make the insert fail and the method return
      // false.
      PreparedStatement stm = conn.prepareStatement(sql);
      stm.setInt(1, ob_id);
      stm.setString(2, ob_type);
      stm.setString(3, ob_status);
      stm.setString(4, progid);
      stm.setString(5, item_name);
      stm.setString(6, ra);
      stm.setInt(7, config_idx);
      stm.executeUpdate();

      stm.close();

      createdOK = true;
    } catch (SQLException sqe) {
      createdOK = false;

      stdlog_.error("Failed to insert into config report: " + sqe.toString());
    } finally {
      if (conn != null) {
        ConnectionPool.getPool().releaseConnection(conn);
      }
    }

    return createdOK;
  }
}
