/*
 * Shows the items of one queue as rows of a database-backed table view and keeps that table, the
 * in-memory queue and the queue's temporary schedule table in step. The constructor reads the
 * table references, builds columns and rows, and wires selection listeners, and the query runs
 * each time the panel is added to a displayable parent. Row operations (move, remove) edit the
 * view and raise an order-dirty flag that status-change events later use to store the displayed
 * order. Each OB is found by turning the id and type cells of a row into a unique id, so a row
 * index can map to an OB and back.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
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
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.ot.actions.DeselectAllAction;
import org.renvivel.ohs.ot.actions.DisplayOBAction;
import org.renvivel.ohs.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.ot.actions.RemoveAllQueueItemsAction;
import org.renvivel.ohs.ot.dbb.BrowserConfig;
import org.renvivel.ohs.ot.dbb.OTDbbView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Subclasses supply the rows and sort order, and receive OB status changes through the listener
 * interface registered with the queue manager.
 */
public abstract class OTQueueBrowserView extends JPanel implements OBListener {

  private static Category stdlog_ = Category.getInstance(OTQueueBrowserView.class);

   /**
    * Column indices default to 1, 2 and 3 but are replaced by the constructor arguments before the
    * view is built.
    */
   protected int OB_ID_COLUMN = 1;
  protected int OB_TYPE_COLUMN = 2;
  protected int OB_STATUS_COLUMN = 3;
  
  /**
   * Set by every move and remove operation; cleared only by updateView and by obPropertyChange
   * once the current order has been written back.
   */
  protected boolean _orderDirtyFlag = false;
  /**
   * Index of the row that should carry the selection; set to -1 when the table is empty and to the
   * lowest selected index by the selection listener.
   */
  protected int currentRow_;
  
  protected DbbTextField queueIDTF;
  protected String tmpTable;
  protected String stdTable;
  protected Queue queue;

  protected JButton  deselectAllButton;
  protected JButton  displayButton;
  protected JButton  removeButton;
  protected JButton  markButton;
  protected JButton  commentButton;
  protected JButton  reloadButton;
  protected JButton  verifyButton;
  protected JButton  appendToExSequenceButton;
  protected JButton  moveUpButton;
  protected JButton  moveDownButton;
  protected JButton  copyButton;
  protected JButton  pasteButton;
  protected JButton  removeAllButton;
  protected JButton  obdFormatButton;

  protected JToolBar toolBar_;
  protected Action deselectAllAction;
  protected Action moveUpAction;
  protected Action moveDownAction;
  protected Action displayAction;
  protected Action removeAllQueueItemsAction;
  
  protected OBTreeView tree_;
  JPanel panel_;

  // DBB stuff
  protected  DbbSqlEngine engine_;
  protected OTDbbView view_;

  DbbSqlTable ob_table;
  DbbSqlTable od_table;
  DbbSqlTable ts_table;
  DbbSqlTable tp_table;
  DbbSqlTable pa_table;
  DbbSqlTable ti_table;
  DbbSqlTable cs_table;
  DbbSqlTable sr_table;
  DbbSqlTable pm_table;
  DbbSqlTable sc_table;
  DbbSqlTable si_table;
  DbbSqlTable es_table;
  DbbSqlTable masks_table;
  DbbSqlTable eu_table;  

  protected String title_;
  
  protected TableListSelectionListener listListener_;
  protected TreeViewClearer treeViewClearer_;

  /**
   * Steps run in a fixed order: table references must be read before buildColumns uses them, and
   * the column indices must be set before the view is created with them.
   */
  public OTQueueBrowserView(Queue queue, String title, boolean sortable, boolean filterable, boolean selectable, OBTreeView tree, int ob_id_col, int ob_type_col, int ob_status_col) {

    try {
      engine_ = BrowserConfig.getEngine();
      
      this.queue = queue;
      tree_ = tree;
      title_ = title;

      buildDefaults();
      OB_ID_COLUMN = ob_id_col;
      OB_TYPE_COLUMN = ob_type_col;
      OB_STATUS_COLUMN = ob_status_col;

      view_ = new OTDbbView(engine_, sortable, filterable, selectable, ob_id_col, ob_type_col);

      listListener_ = new TableListSelectionListener();
      view_.addListSelectionListener(listListener_);
      treeViewClearer_ = new TreeViewClearer();
      view_.addListSelectionListener(treeViewClearer_);

      view_.getTable().removeSortListener();
            
      // Registration happens before the build steps so that a failure in any of them can
      // unregister this panel in the matching catch block.
      QueueManager.addOBListener(this);
      
      buildColumns();
      buildRows();
      buildSort();
      buildToolBar();
      layoutBrowser();

      
    } catch (RemoteException t) {
      // Each checked exception is handled the same way: shown in a dialog, logged, the listener
      // removed, and rethrown unchecked so the panel is never left half built.
      JOptionPane.showMessageDialog(null, "Error: " + t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(t);
      QueueManager.removeOBListener(this);
      throw new RuntimeException(t.getMessage(), t);
      
    } catch (MalformedURLException t) {
      JOptionPane.showMessageDialog(null, "Error: " + t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(t);
      QueueManager.removeOBListener(this);
      throw new RuntimeException(t.getMessage(), t);
      
    } catch (NotBoundException t) {
      JOptionPane.showMessageDialog(null, "Error: " + t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(t);
      QueueManager.removeOBListener(this);
      throw new RuntimeException(t.getMessage(), t);
      
    } catch (SQLException t) {
      JOptionPane.showMessageDialog(null, "Error: " + t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(t);
      QueueManager.removeOBListener(this);
      throw new RuntimeException(t.getMessage(), t);
      
    }

  }

  /**
   * Undoes the three registrations made by the constructor.
   */
  protected void removeListeners() {

    view_.removeListSelectionListener(listListener_);
    view_.removeListSelectionListener(treeViewClearer_);
    QueueManager.removeOBListener(this);

  }

  /** Sets the table references from the browser configuration.
   */
  public void buildDefaults() {
        
    // The si and es references take the temporary variants from the configuration, unlike the
    // other tables.
    ob_table  = BrowserConfig.ob;
    od_table = BrowserConfig.od;
    ts_table = BrowserConfig.ts;
    tp_table = BrowserConfig.tp;
    pa_table = BrowserConfig.pa;
    ti_table = BrowserConfig.ti;
    cs_table = BrowserConfig.cs;
    pm_table = BrowserConfig.pm;
    sr_table = BrowserConfig.sr;
    sc_table = BrowserConfig.sc;
    si_table = BrowserConfig.si_tmp;
    es_table = BrowserConfig.es_tmp;
    eu_table = BrowserConfig.eu;
    masks_table = BrowserConfig.masks;

  }
  
  /** Lays out the panel and its components.
   */
  public void layoutBrowser() {

    // The toolbar sits above the table, and both sit under the title label.
    Container tableToolBarPanel = new JPanel(new BorderLayout());
    tableToolBarPanel.add(toolBar_, "North");
    tableToolBarPanel.add(view_, "Center");
    setLayout(new BorderLayout());
    add(new JLabel(title_), "North");
    add(tableToolBarPanel, "Center");

  }

  /** Updates the queue list when an OB status is changed.
   */
  public void obPropertyChange(OBEvent event) {

    // An event may name several OBs; only those present in this view are acted on, and repeated
    // rows for the same OB are all updated.
    try {

      long[] ids = event.getOBsId();
      
      for (int i = 0; i < ids.length; ++i) 
      {
        
        if(containsOB(ids[i]))
        { 
                     
          // accept any pending sequence changes
          if(isOutOfOrder()) 
          {
            QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
            setOrderDirtyFlag(false);
          }
          
          refreshViewsStatus(ids[i], event.getValue());
          
        }
        
      }
      
    } catch (ObjectIOException t) {
      JOptionPane.showMessageDialog(null, "Error: " + t.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(t);
      
    }
    
  }

  /**
   * Writes the new status into every row showing the OB, then moves the selection to the first of
   * those rows.
   */
  private void refreshViewsStatus(long OBId, String newStatus) {
    
    int[] rows = getRowsForOBID(OBId);
    
    for (int i=0; i< rows.length; i++) 
    {
      view_.setValueAt(newStatus, rows[i], OB_STATUS_COLUMN);
    }
    
    if (rows.length > 0)
      currentRow_ = rows[0];
    
    setCurrentSelection();
    
  }

  public Action getDeselectAction() {
    return deselectAllAction;
  }

  public Action getMoveUpAction() {
    return moveUpAction;
  }

  public Action getMoveDownAction() {
    return moveDownAction;
  }

  public Action getRemoveAllQueueItemsAction() {
    return removeAllQueueItemsAction;
  }

  public Queue getQueue() {
    return queue;
  }

  public void setQueue(Queue queue) {
    this.queue = queue;
  }

  /**
   * Runs the query each time the panel joins a displayable hierarchy, so re-adding it reloads the
   * rows.
   */
  public void addNotify() {

    super.addNotify();
    startQuery();

  }

  public OTDbbView getView() {
    return view_;
  }

  /**
   * Only creates the actions; the toolbar stays empty here and the action getters expose them for
   * other code to place.
   */
  protected void buildToolBar() {

    toolBar_ = new JToolBar();
    toolBar_.setFloatable(false);
    deselectAllAction = new DeselectAllAction(view_);
    moveUpAction = new MoveUpRowsAction(this);
    moveDownAction = new MoveDownRowsAction(this);
    removeAllQueueItemsAction = new RemoveAllQueueItemsAction(this);
    displayAction = new DisplayOBAction(this, tree_);

  }

  public Action getDisplayAction() {
    return displayAction;
  }

  /**
   * Removes the selected OBs, one id per OB, and removeOBs(long[]) then drops all of their rows,
   * duplicates included.
   */
  public void removeOBs() {
    
    removeOBs(getSelectedOBIDs(false));

  }
  
  /**
   * Sets the current list selection. The idea is to ensure that the selected item
   * is the closest one to one before the deleted selection. 
   */
  public void setCurrentSelection() {

    // With 5 rows and currentRow_ at 5 (the old last row just deleted), the second branch selects
    // row 4; an index below 5 is selected as is.
    int tableRows = view_.getTable().getRowCount();
    
    if (tableRows == 0) 
    {
      setEnabled(false);
      currentRow_ = -1;
      return;
    }
           
    if (currentRow_ < view_.getTable().getRowCount()) 
    {
      view_.setSelectedRow(currentRow_);
    }
    else if (currentRow_ == tableRows)
    {
      view_.setSelectedRow(currentRow_ - 1);
    }
    
    // make the selection visible
    JTable table = view_.getTable().getTable();
    table.scrollRectToVisible(table.getCellRect(currentRow_, 1, true));
    
  }
  
  /**
   * Order matters: the database rows are removed before the view and queue object are changed, so
   * a failed delete leaves the display untouched.
   */
  public void removeOBs(long[] ids) {
    
    try {

      QueueManager.deleteOBsFromQueueTable(ids, queue.getId(), QueueManager.sch_tmp);
      view_.getSelectedRow();
      removeRows(getRowIDs(ids));
      queue.removeQueueItems(ids);
      setOrderDirtyFlag(true);

      // If the tree is showing one of the removed OBs it is emptied, so it never shows an OB that
      // is no longer queued.
      if (tree_.getOB() != null) {

        for (int i = 0; i < ids.length; ++i) {

          if (tree_.getOB().getId() == ids[i]) {

            tree_.updateView(null);
            break;

          }
        }
      }

      setCurrentSelection();

    } catch (ObjectIOException t) {
      ErrorMessages.announceIOError(view_.getTable().getTable(), t);

    }

  }

  /**
   * Passes every row's id, duplicates included, so removeRows gets each row index.
   */
  public void removeAllOBs() {

    removeOBs(getAllOBsId(true));
    view_.updateDisplayedRowCount();

  }

  public void selectAll() {

    view_.selectAllRows();

  }

  public void clearSelection() {

    view_.clearSelection();

  }

  public void setOrderDirtyFlag(boolean _orderDirtyFlag) {
    this._orderDirtyFlag = _orderDirtyFlag;
  }

  public boolean isOutOfOrder() {
    return _orderDirtyFlag;
  }
  
  /**
   * Linear scan over all rows, converting each row to a unique id.
   */
  public boolean containsOB(long OBId) {
    
    for (int row = 0; row < view_.getRows(); row++) 
    {
      if (OBId == getOBID(row)) 
      {
        return true;
      }
    }
    
    return false;
    
  }
  
  /**
   * Returns the first row for the id, or -1 when no row shows it.
   */
  public int getRowID(long id) {
    
    for (int i = 0; i < view_.getRows(); ++i) 
    {
      if (id == getOBID(i)) 
      {
        return i;
      }
    }

    return -1;
    
  }

  /**
   * Collects every row showing the OB; for an OB queued at rows 1 and 4 it returns {1, 4}, and an
   * empty array when absent.
   */
  public int[] getRowsForOBID(long OBid) {

    Vector rows = new Vector();

    for (int i = 0; i < view_.getRows(); ++i) {

      if (OBid == getOBID(i)) {

        rows.addElement(new Integer(i));

      }
    }

    int[] rowIDs = new int[rows.size()];

    for (int i = 0; i < rowIDs.length; ++i) {
      rowIDs[i] = ((Integer) rows.elementAt(i)).intValue();

    }
    return rowIDs;
  }

  /**
   * Gives one row per id, the first match, and skips ids not shown; duplicates are added later by
   * getDuplicateRows.
   */
  public int[] getRowIDs(long[] ids) {

    Vector rows = new Vector();

    for (int i = 0; i < ids.length; ++i) {

      int row = getRowID(ids[i]);

      if (row >= 0) {

        rows.addElement(new Integer(row));

      }
    }

    int[] rowIDs = new int[rows.size()];

    for (int i = 0; i < rows.size(); ++i) {
      rowIDs[i] = ((Integer) rows.elementAt(i)).intValue();

    }
    return rowIDs;
  }

  public int[] getSelectedRows() {
    return view_.getSelectedRows();
  }

  /**
   * An empty list returns early, so the dirty flag is not raised when nothing was removed.
   */
  public void removeRows(int[] rows) {

    if (rows.length < 1)
      return;

    getOBIDs(rows, false); // maybe not neccessary
    setOrderDirtyFlag(true);

    view_.removeRows(getDuplicateRows(rows));
    view_.updateDisplayedRowCount();

  }

  /**
   * Because getAllOBsId(true) yields one entry per row, the array index equals the row index, so
   * each match is a row holding the same OB as the given row.
   */
  public int[] getDuplicatedRows(int row) {

    Vector rows = new Vector();
    long[] ids = getAllOBsId(true);

    for (int i = 0; i < ids.length; ++i) {

      if (getOBID(row) == ids[i]) {

        rows.addElement(new Integer(i));

      }
    }

    int[] rowIDs = new int[rows.size()];

    for (int i = 0; i < rows.size(); ++i) {
      rowIDs[i] = ((Integer) rows.elementAt(i)).intValue();

    }
    return rowIDs;
  }

  /**
   * Expands each row to all rows of the same OB and merges them without repeats; rows {2} with OB
   * also at row 6 become {2, 6}.
   */
  private int[] getDuplicateRows(int[] rowIDs) {

    Vector tempRows = new Vector();

    for (int i = 0; i < rowIDs.length; ++i) {

      int[] tmp = getDuplicatedRows(rowIDs[i]);

      for (int j = 0; j < tmp.length; ++j) {

        if (!tempRows.contains(new Integer(tmp[j])))
          tempRows.addElement(new Integer(tmp[j]));

      }
    }

    int[] rows = new int[tempRows.size()];

    for (int i = 0; i < tempRows.size(); ++i) {

      rows[i] = ((Integer) tempRows.elementAt(i)).intValue();

    }
    return rows;
  }

  /**
   * The moves need a non-empty selection; with none the order and the flag are left as they are.
   */
  public void moveUpRows() {

    int[] rows = getSelectedRows();

    if (rows.length > 0) {

      view_.moveUpRows(rows);
      setOrderDirtyFlag(true);

    }

  }

  public void moveToTop() {

    int[] rows = getSelectedRows();

    if (rows.length > 0) {

      view_.moveToTop(rows);
      setOrderDirtyFlag(true);

    }

  }

  public void moveDownRows() {

    int[] rows = getSelectedRows();

    if (rows.length > 0) {

      view_.moveDownRows(rows);
      setOrderDirtyFlag(true);

    }

  }

  /**
   * Builds one item per unique OB in displayed order, with position i as its sequence number and
   * both ids turned from unique to table ids.
   */
  public QueueItem[] getQueueItems() {

    Vector itemList = new Vector();
    long[] ids = getAllOBsId(false);

    for (int i = 0; i < ids.length; ++i) {

      itemList.addElement(new QueueItem(Config.getCfg().uniqueToTableId(ids[i]), Config.getCfg()
          .uniqueToTableId(queue.getId()), i));

    }

    QueueItem[] items = new QueueItem[itemList.size()];
    itemList.copyInto(items);
    return items;
  }

  
  /**
   * Replaces the queue, shows its table id in the id field, drops any pending reorder and reloads
   * the rows.
   */
  public void updateView(Queue queue) throws SQLException {

    this.queue = queue;
    queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(this.queue.getId())));
    setOrderDirtyFlag(false);
    startQuery();

  }

  /**
   * Vector.contains compares Long values by equality, so without duplicates each OB keeps only its
   * first position; with them the array has one entry per row.
   */
  public long[] getAllOBsId(boolean includeDuplicates) {

    Vector ids = new Vector();

    for (int i = 0; i < view_.getRows(); ++i) {

      Long newId = new Long(getOBID(i));

      if (!ids.contains(newId) || includeDuplicates)
        ids.addElement(newId);

    }

    long[] obids = new long[ids.size()];

    for (int i = 0; i < ids.size(); ++i) {

      obids[i] = ((Long) ids.elementAt(i)).longValue();

    }

    return obids;
  }

  public long[] getSelectedOBIDs(boolean includeDuplicates) {

    return getOBIDs(view_.getSelectedRows(), includeDuplicates);

  }

  /** Gets the OB id at the specified row. Using the correct table id finder.
   */
  public long getOBID(int row) {

    // The id cell is read as a string and parsed, so a non-numeric or null cell throws here.
    Long tableId = new Long((String) view_.getValueAt(row, OB_ID_COLUMN));
    String id_and_type = ((String) view_.getValueAt(row, OB_TYPE_COLUMN));

    // A type cell of "O" maps through the observation block class; any other value maps through
    // the calibration block class.
    if (id_and_type.equals("O")) { // the config class maps between table and unique ids

      return Config.getCfg().tableToUniqueId(tableId, ObservationBlock.class);

    } else {

      return Config.getCfg().tableToUniqueId(tableId, CalibrationBlock.class);

    }

  }

  /**
   * Keeps the order of the given rows; without duplicates only the first row of each OB counts.
   */
  public long[] getOBIDs(int[] rows, boolean includeDuplicates) {

    Vector ids = new Vector();

    for (int i = 0; i < rows.length; ++i) {

      Long newId = new Long(getOBID(rows[i]));

      if (includeDuplicates || !ids.contains(newId))
        ids.addElement(newId);

    }

    long[] obids = new long[ids.size()];

    for (int i = 0; i < ids.size(); ++i)
      obids[i] = ((Long) ids.elementAt(i)).longValue();

    return obids;
  }

  public abstract void appendOBs(long[] obids);

  public void startQuery() {

    view_.sqlStartAction();

  }

  /** Adds the type and status columns to the DBB engine.
   */
  public void addDefaultColumns() throws NotBoundException, MalformedURLException, SQLException,
      RemoteException {

    // Adds type and status columns from the OB table; it is not called from the constructor.
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "type", "Type"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "status", "Status"));


  }

  /** Adds the OB id and type columns to the DBB engine.
   */
  public void buildColumns() throws NotBoundException, MalformedURLException, SQLException,
      RemoteException {

    if (es_table == null) {
      stdlog_.debug("!!!!!!!!! ES === TABLE ");
    }

    // The OB id column comes from the temporary es table read in buildDefaults, the type column
    // from the OB table.
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(es_table, "ob_id", "OB ID"));
    engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "type", "Type"));

  }

  /** Sets the data rows in the view. Implemented by subclasses.
   */
  public abstract void buildRows();

  /** Sets the display sort order. Implemented by subclasses.
   */
  public abstract void buildSort();

  /** Class implementing the listener for the table selection.
   */

  private class TableListSelectionListener implements ListSelectionListener {

    public TableListSelectionListener() {}

    /**
     * Events that are still adjusting are skipped, so the panel state changes once per finished
     * selection.
     */
    public void valueChanged(ListSelectionEvent e) {

      if (e.getValueIsAdjusting()) return;

      ListSelectionModel selection = (ListSelectionModel) e.getSource();
      currentRow_ = selection.getMinSelectionIndex();
      
      // The panel is disabled for an empty selection and enabled for any other, keeping enabled
      // state tied to whether a row is chosen.
      if (selection.isSelectionEmpty() || currentRow_ < 0) 
      {
        setEnabled(false);
        return;
      }
        
      setEnabled(true);
                 
    }
    
  }

  
  /**
   * Implements the clearing of the tree table class when the queue table row selection is cleared.
   */
  private class TreeViewClearer implements ListSelectionListener {

    /**
     * Empties the tree on every selection event, adjusting ones included, so the tree is cleared
     * whenever the queue selection changes.
     */
    public void valueChanged(ListSelectionEvent e) {
     
      tree_.updateView(null);
      
    }
    
  }
  
}
