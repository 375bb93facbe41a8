package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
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
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.utilities.ConnectionPool;

public class ConfigReportBrowser extends JPanel {
  /**
   * These indices match the order of addDefaultColumns: ob_id comes first and ob_type second.
   */
  protected int OB_ID_COLUMN = 0;
  protected int OB_TYPE_COLUMN = 1;

  protected int currentRow_;
  protected JToolBar toolBar_;

  protected String report_;


  protected Action deselectAllAction;

  JPanel panel_;
  JButton executeButton_;


  protected DbbSqlEngine engine_;
  protected OTDbbView view_;
  DbbSqlTable cr_table;

  /**
   * Title to put at the top of the GUI.
   */
  protected String title_;

  protected static TextDisplayWidget reportLog_ = null;

  protected TableListSelectionListener listListener_;

  protected static boolean configReportTempTableSetup = false;

  private static Category stdlog_ = Category.getInstance(ConfigReportBrowser.class);


/**
 * Constructor.
 */
  public ConfigReportBrowser(String title) {

    // The temp table must exist or be emptied before the view is built and queried, so each new
    // browser starts from an empty report.
    createConfigReportTable();

    try {
      boolean sort = false;
      boolean select = true;
      boolean edit = false;


      engine_ = BrowserConfig.getEngine();
      title_ = title;
      // cr_table must be set here, before addDefaultColumns and buildSort, because both build
      // their chunks from it.
      buildDefaults();
      view_ = new OTDbbView(engine_, sort, select, edit, OB_ID_COLUMN, OB_TYPE_COLUMN);
      listListener_ = new TableListSelectionListener();
      view_.addListSelectionListener(listListener_);
      // view_ must have sorting removed so that the table has the correct ordered that was
      // inserted.
      view_.getTable().removeSortListener();
      addDefaultColumns();
      buildSort();
      // The toolbar must exist before layoutBrowser, which adds toolBar_ to the panel.
      buildToolBar();

      executeButton_ =  new JButton("Add Selection to Execution Sequence");
      view_.addSummaryButton(executeButton_);
      executeButton_.addActionListener(new ExecutionSequenceAction(
                               view_, "Execution", ExecutionSequenceBView.getInstance()));

      JButton reportDisplayButton = new JButton("View Text Report");
      reportDisplayButton.addActionListener(
         new ActionListener() { public void actionPerformed(ActionEvent e) {
           displayReportViewer();
         }});
      view_.addSummaryButton(reportDisplayButton);


      layoutBrowser();

    } catch(RemoteException e) {
      JOptionPane.showMessageDialog(null, "Error: " + e.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    } catch(MalformedURLException e) {
      JOptionPane.showMessageDialog(null, "Error: " + e.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    } catch(NotBoundException e) {
      JOptionPane.showMessageDialog(null, "Error: " + e.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    } catch(SQLException e) {
      JOptionPane.showMessageDialog(null, "Error: " + e.getMessage(),
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
  }


/**
 * Set whether the execute button is enabled or not.
 *
 * @param newValue the new value.
 */
  public void setEnabled(boolean newValue) {
    // Only the execute button is changed; the panel's own enabled state is left untouched.
    executeButton_.setEnabled(newValue);
  }

  protected void displayReportViewer() {
    // One viewer window is shared by all browsers because the field is static. It is hidden,
    // refilled and resized before being shown again.
    if (reportLog_ == null) {
      reportLog_ = new TextDisplayWidget("Configuration Report");
    }
    reportLog_.setVisible(false);
    reportLog_.clearTextArea();
    reportLog_.setTextArea(getReport());
    reportLog_.setSize(new Dimension(750, 900));
    reportLog_.setVisible(true);
  }


/**
 * Set the report shown by the text report viewer.
 *
 * @param report the report.
 */
  public void setReport(String report) {
    report_ = report;
  }

/**
 * Get the report shown by the text report viewer.
 *
 * @return the report, or an empty string if none is set.
 */
  public String getReport() {
    return (report_ == null) ? "" : report_;
  }


/**
 * remove listeners.
 */
  protected void removeListeners() {
    view_.removeListSelectionListener(listListener_);
  }

/**
 * Initialize the default table for the views.
 */
  public void buildDefaults() {
    cr_table = BrowserConfig.cr_tmp;
  }

/**
 * Layout the browser.
 */
  public void layoutBrowser() {

    JPanel topPanel = new JPanel(new BorderLayout());

    topPanel.add(toolBar_, BorderLayout.NORTH);
    topPanel.add(view_, BorderLayout.CENTER);
    setLayout(new BorderLayout());
    add(new JLabel(title_), BorderLayout.NORTH);
    add(topPanel, BorderLayout.CENTER);
  }

/**
 * Get the deselect-all action.
 */
  public Action getDeselectAction() {
    return deselectAllAction;
  }

/**
 * Start the query when the browser is added to its container.
 */
  public void addNotify() {
    // The query reruns every time the browser is added to a container, not only on first display.
    super.addNotify();
    startQuery();
  }

/**
 * get the DBbview being used.
 *
 * @return DbbView
 */
  public OTDbbView getView() {
    return view_;
  }

/**
 * Create the toolbar for the browser.
 */
  protected void buildToolBar() {
    toolBar_ = new JToolBar();
    toolBar_.setFloatable(false);
    deselectAllAction = new DeselectAllAction(view_);
  }



/**
 * Set the current selection.
 */
  public void setCurrentSelection() {
    int numRows = 0;

    numRows = view_.getTable().getRowCount();

    // An empty table disables the execute button and marks that no row is current with -1.
    if (numRows == 0) {
      setEnabled(false);
      currentRow_ = -1;
      return;
    }

    // When the row count has shrunk, the previous selection is kept if it still exists. If it was
    // one past the end, for example currentRow_ 5 with 5 rows, the new last row 4 is selected.
    if (currentRow_ < view_.getTable().getRowCount()) {
      view_.setSelectedRow(currentRow_);
    } else if (currentRow_ == numRows) {
      view_.setSelectedRow(currentRow_ - 1);
    }

    JTable jTable = view_.getTable().getTable();
    Rectangle cellRect = jTable.getCellRect(currentRow_, 1, true);
    jTable.scrollRectToVisible(cellRect);

  }


/**
 * Select all the rows.
 */
  public void selectAll() {
    view_.selectAllRows();
  }

/**
 * Clear the selection.
 */
  public void clearSelection() {
    view_.clearSelection();
  }

/**
 * is the Id in the list?
 */
  public boolean containsOB(long OBID) {
    for (int i = 0; i < view_.getRows(); i++) {
      if (OBID == getOBID(i)) {
        return true;
      }
    }
    return false;
  }

/**
 * get the rowid that a OB is at.
 */
  public int getRowID(long OBID) {
    for (int i = 0; i < view_.getRows(); i++) {
      if (OBID == getOBID(i)) {
        return i;
      }
    }
    return -1;
  }


/**
 * get the rowids that a OB is at.
 *
 * @param OBID the OB ID of the target OB
 */
  public int[] getRowsForOBID(long OBID) {
    Vector rowIds = new Vector();
    // Returns an empty array when the ID is not present.
    for (int i = 0; i < view_.getRows(); i++) {
      if (OBID == getOBID(i)) {
        rowIds.addElement(new Integer(i));
      }
    }
    int retVal[] = new int[rowIds.size()];
    for (int i = 0; i < retVal.length; i++) {
      retVal[i] = ((Integer)rowIds.elementAt(i)).intValue();
    }
    return retVal;
  }

/**
 * get the first rowid of each of the given OBs that is in the list.
 *
 * @param OBID the OB IDs of the target OBs
 */
  public int[] getRowIDs(long[] OBID) {
    Vector obIds = new Vector();
    for (int i = 0; i < OBID.length; i++) {
      // Only the first matching row of each ID is used, and IDs not in the list are skipped, so
      // the result can be shorter than the input.
      int id = getRowID(OBID[i]);
      if (id >= 0) {
        obIds.addElement(new Integer(id));
      }
    }
    int retVal[] = new int[obIds.size()];
    for (int i = 0; i < obIds.size(); i++) {
      retVal[i] = ((Integer)obIds.elementAt(i)).intValue();
    }
    return retVal;
  }

/**
 * get selected rows.
 */
  public int[]  getSelectedRows() {
    return view_.getSelectedRows();
  }


  /**
   * get the rowid of any other OBs that are the same as the one in rowId.
   *
   * @param rowId the row number.
   */
  public int[] getDuplicatedRows(int rowId) {
    Vector rows = new Vector();
    // Every row of the view is compared, including rowId itself, so the result always contains
    // rowId when it is a valid row.
    long obsId[] = getAllOBsId(true);
    for (int i = 0; i < obsId.length; i++) {
      if (getOBID(rowId) == obsId[i]) {
        rows.addElement(new Integer(i));
      }
    }
    int retVal[] = new int[rows.size()];
    for (int i = 0; i < rows.size(); i++) {
      retVal[i] = ((Integer)rows.elementAt(i)).intValue();
    }
    return retVal;
  }

 /**
   * get the ids of all the OBS being dealt with
   * @param allowDups include duplicate entries
   */

  public long[] getAllOBsId(boolean allowDups) {
    Vector obIds = new Vector();
    for (int i = 0; i < view_.getRows(); i++) {
      Long id = new Long(getOBID(i));
      // With allowDups true every row is kept in row order, so index i of the result is row i.
      // getDuplicatedRows relies on that. With false, only the first occurrence of each ID is
      // kept.
      if (!obIds.contains(id) || allowDups) {
        obIds.addElement(id);
      }
    }
    long obsId[] = new long[obIds.size()];
    for (int i = 0; i < obIds.size(); i++) {
      obsId[i] = ((Long)obIds.elementAt (i)).longValue();
    }
    return obsId;
  }


  /**
   * get the OBID for the currently selected rows.
   */
  public long[] getSelectedOBIDs(boolean allowDups) {
    return getOBIDs(view_.getSelectedRows(), allowDups);
  }


  /**
   * get the unique OB ID for a row.
   *
   * @param row the row number
   */

  public long getOBID(int row) {
    // The ID cell holds text, so it is parsed to a number here; a non-numeric value throws
    // NumberFormatException.
    Long OBID = new Long((String)view_.getValueAt(row, OB_ID_COLUMN));
    String type = (String)view_.getValueAt(row, OB_TYPE_COLUMN);
    // Only type "O" maps to an observation block; every other type is treated as a calibration
    // block.
    if (type.equals("O")) {
      return Config.getCfg().tableToUniqueId(OBID,
                                          ObservationBlock.class);
    } else {
      return Config.getCfg().tableToUniqueId(OBID,
                                          CalibrationBlock.class);
    }
  }


  /**
   * get the OBIDs for the selected rows.
   *
   * @param rows the selected rows
   * @param allowDups include duplicate entries
   */

  public long[] getOBIDs(int rows[], boolean allowDups) {
    Vector obIds = new Vector();
    for (int i = 0; i < rows.length; i++) {
      Long id = new Long(getOBID(rows[i]));
      if (!obIds.contains(id) || allowDups) {
        obIds.addElement(id);
      }
    }
    long obsId[] = new long[obIds.size()];
    for (int i = 0; i < obIds.size(); i++) {
      obsId[i] = ((Long)obIds.elementAt (i)).longValue();
    }
    return obsId;
  }


  /**
   * start Query.
   */
  public void startQuery() {
    view_.sqlStartAction();
  }


/**
 * The config report table columns.
 */
  public void addDefaultColumns() throws
             NotBoundException, MalformedURLException, SQLException, RemoteException  {


    DbbSqlChunk defaultChunk = new DbbSqlChunk(cr_table, "ob_id", "OB ID");
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "ob_type", "Type");
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "ob_status", "Status");
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "progid", "ProgID", String.class);
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "item_name", "OB Name");
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "ra", "RA");
    engine_.addDefaultColumnsChunk(defaultChunk);

    defaultChunk = new DbbSqlChunk(cr_table, "config_idx", "Configuration");
    engine_.addDefaultColumnsChunk(defaultChunk);
  }


/**
 * Build all the sort options and initialize for configuration index, OB ID and RA.
 */
  public void buildSort() {

    DbbPanel sortPanel = new DbbPanel("Sorting Criteria", 1);

/**
 * Sorting Criterion #1 - Configuration Idx
 */
    String sort1Label = "Configuration Idx";
    DbbSqlChunk chunk1 = new DbbSqlChunk(cr_table, "config_idx", sort1Label);
    DbbArrowButton button = new DbbArrowButton(sort1Label, chunk1, 1);
    sortPanel.addWidget(button);
    // Each button is fired once so that its criterion is active from the start. The firing order,
    // configuration index, then OB ID, then RA, matches the order described above.
    button.actionPerformed(new ActionEvent(this, 0, null));

/**
 * Sorting Criterion #2 - OB ID 
 */
    String sort2Label =  "OB ID";
    DbbSqlChunk chunk2 = new DbbSqlChunk(cr_table, "ob_id", sort2Label);
    DbbArrowButton button2 = new DbbArrowButton(sort2Label, chunk2, 1);
    sortPanel.addWidget(button2);
    button2.actionPerformed(new ActionEvent(this, 0, null));

/**
 * Sorting Criterion #3 - RA
 */
    String sort3Label =  "RA";
    DbbSqlChunk chunk3 = new DbbSqlChunk(cr_table, "ra", sort3Label);
    DbbArrowButton button3 = new DbbArrowButton(sort3Label, chunk3, 1);
    sortPanel.addWidget(button3);
    button3.actionPerformed(new ActionEvent(this, 0, null));


    view_.setSortPanel(sortPanel, BorderLayout.WEST, true);
  }

    /**
     * Create the configuration reports temp table, or empty it if it
     * has already been created.
     * Return true if create, false if fail to create
     */
  public static boolean createConfigReportTable() {

    // The flag is static, so only the first browser creates the table; later calls only empty it.
    // The # prefix marks a temporary table in the Transact-SQL dialect these statements use.
    if (configReportTempTableSetup) {
      return emptyConfigReport();
    }

    stdlog_.debug("Creating config report");

    Connection c = null;


    try {


      String sql = "create table #tmp_config_report ";
      sql += " ( ";

      sql += " ob_id       int not null, ";
      sql += " ob_type     char(1) not null, ";
      sql += " ob_status   char(1) not null, ";
      sql += " progid      varchar(32) not null, ";
      sql += " item_name   varchar(32) not null, ";
      sql += " ra          varchar(32), ";
      sql += " config_idx  tinyint not null";


      sql += " )";

      Config config = Config.getCfg();

      ConnectionPool cPool = ConnectionPool.getPool();

      c = cPool.acquireConnection(config.getUrl(ObservationBlock.getSuffix()),
                                       config.getDbUserName(), config.getDbPassword());

      Statement  stmt = c.createStatement();
      stdlog_.info(sql);

      stmt.executeUpdate(sql);
      stmt.close();

      configReportTempTableSetup = true;
      return true;

    } catch (SQLException e) {
      stdlog_.error("Failed to create config report table. " + e.toString());
      // Clearing the flag on failure means the next call tries to create the table again instead
      // of emptying it.
      configReportTempTableSetup = false;
      return false;

    } finally {
      if (c != null) {
        ConnectionPool.getPool().releaseConnection(c);
      }
    }
  }

  public  static boolean emptyConfigReport() {
    // Returns false without touching the database if the table was never created, so callers
    // cannot tell that case from a failed delete.
    if (!configReportTempTableSetup) {
      return false;
    }

    stdlog_.debug("Adding to config report");

    Connection c = null;
    boolean success = false;
    try {

      Config config = Config.getCfg();

      ConnectionPool cPool = ConnectionPool.getPool();

      c = cPool.acquireConnection(config.getUrl(ObservationBlock.getSuffix()),
                                  config.getDbUserName(), config.getDbPassword());

      Statement  stmt = c.createStatement();
      String sql = "delete from #tmp_config_report";
      stmt.executeUpdate(sql);
      stmt.close();
      success = true;

    } catch (SQLException e) {
      stdlog_.error("Failed to empty config report: " + e.toString());

    } finally {
      if (c != null) {
        ConnectionPool.getPool().releaseConnection(c);
      }
    }
    return success;
  }



    /**
     * Add data to  temp table.
     * Return true if success, false if fail
     */
  public  static boolean addToOBToConfigReportTable(int obId, String obType,
                                                   String obStatus, String progid,
                                                   String itemName, String ra,
                                                   int configGrpId) {

    // Rows can only be added after createConfigReportTable has succeeded; otherwise this returns
    // false and no connection is taken.
    if (!configReportTempTableSetup) {
      return false;
    }

    // escapeSql passes null through, and concatenating null would put the text null into the
    // literal, so a missing RA is stored as an empty string even though the column allows NULL.
    if (ra == null) {ra = "";}

    stdlog_.debug("Adding to config report");

    Connection c = null;
    boolean success = false;
    try {

      Config config = Config.getCfg();

      ConnectionPool cPool = ConnectionPool.getPool();

      c = cPool.acquireConnection(config.getUrl(ObservationBlock.getSuffix()),
                                  config.getDbUserName(), config.getDbPassword());

      Statement  stmt = c.createStatement();
      String sql = "insert #tmp_config_report ";
      sql += " (";
      sql += " ob_id, ob_type, ob_status, progid, item_name, ra, config_idx";
      sql += " ) ";
      sql += " values (  ";
      sql += obId;
      sql += ", '";
      sql += escapeSql(obType);
      sql += "', '";
      sql += escapeSql(obStatus);
      sql += "', '";
      sql += escapeSql(progid);
      sql += "', '";
      sql += escapeSql(itemName);
      sql += "', '";
      sql += escapeSql(ra);
      sql += "', ";
      sql += configGrpId;
      sql += ")";

      stmt.executeUpdate(sql);
      stmt.close();
      success = true;

    } catch (SQLException e) {
      stdlog_.error("Failed to insert into config report: " + e.toString());

    } finally {
      if (c != null) {
        ConnectionPool.getPool().releaseConnection(c);
      }
    }
    return success;

  }

  /**
   * Double single quotes so the value can be placed inside a quoted SQL literal.
   */
  private static String escapeSql(String value) {
    // For example O'Brien becomes O''Brien, which stays inside the surrounding single quotes. A
    // null value is returned unchanged.
    return (value == null) ? null : value.replace("'", "''");
  }

    private class TableListSelectionListener implements ListSelectionListener {
      public TableListSelectionListener() {
      }

      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored; only the final selection updates
        // currentRow_.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        // The lowest selected index is used as the current row; it is -1 when nothing is selected.
        currentRow_ = lsm.getMinSelectionIndex();

        if (lsm.isSelectionEmpty() || currentRow_ < 0) {
          setEnabled(false);
        } else {
          setEnabled(true);
        }
      }
    }

}
