package org.renvivel.ohs.dbb.client;

import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.gui.widgets.OhsTableSorter;

/**
 * Muliplexes the operations between a JTable and a DbbTableModel.
 */
public class DbbTable
 {
  /**
   * When true, column sizing and sort-column matching are printed to standard output.
   */
  public boolean debug = false;

  private JScrollPane scrollPanel_;
  private JTable jtable_;
  private int rowCount_;
  private int colCount_;
  private String[] longValues_;
  private DbbTableModel model_;
  private OhsTableSorter sorter;
  private TableColumnModel column_model;
  /**
   * True means the columns must be rebuilt on the next addRows; set at construction and by clear.
   */
  private boolean repaintTable_;
  /**
   * Column names left out of the column model; only read when columns are built, so hide before
   * adding rows.
   */
  private Hashtable hideCols;
			       
  public DbbTable()
   {
    repaintTable_ = true;
    hideCols = new Hashtable();

    model_ = new DbbTableModel();
    sorter = new OhsTableSorter(model_);
    jtable_ = new JTable(sorter);
    jtable_.setUI(new DbbTableUI());

    scrollPanel_ = new JScrollPane(jtable_);
  
    sorter.addMouseListenerToHeaderInTable(jtable_);
   
    // Keeps the widths computed in setColumnSizes; wide tables scroll horizontally instead of
    // squeezing.
    jtable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Install renderers for numbers to make them right justified. 
    jtable_.setDefaultRenderer(Integer.class, new DbbIntegerRenderer());

    // Install a renderer for Booleans to make them look better.
    jtable_.setDefaultRenderer(Boolean.class, new DbbBooleanRenderer());
   }

  /**
   * Calculate all the column sizes
   */
  protected void setColumnSizes()
   {
    // Width = 6 + width of "0" * max(data length, header length); e.g. 7 px, length 10, header
    // "RA" gives 6 + 70 = 76 px.
    int pixelInc = 6;
    FontMetrics fontStats = null;
    int charWidth;
    int maxColSize = 0;
    int pixelSize = 1;
    int columnSize = 0;
    Class columnType = null;
    String colName = null;
    DbbDataTypeRenderer renderer = null;
    DbbDataType dbbDataType = null;

    fontStats = jtable_.getFontMetrics(jtable_.getFont());

    for (int i = 0; i < colCount_; i++)
     {
      colName = model_.getColumnName(i);
      if (hideCols.containsKey(colName))
       {
	continue;
       }

      columnType = model_.getColumnClass(i);
      renderer = null;
      columnSize = 0;

      // If instantiating the type fails, columnSize stays 0 and the column is only pixelInc wide.
      if (DbbDataType.class.isAssignableFrom(columnType))
       {
	renderer = new DbbDataTypeRenderer(columnType);
	maxColSize = 0;

	// For DbbDataType just use the character length specified for the column.
	try
	 {
	  dbbDataType = (DbbDataType) columnType.newInstance();
	  maxColSize = dbbDataType.getDataTypeLength();
	  columnSize = Math.max(maxColSize, colName.length());
	 }
	catch (Exception ex)
	 {
	  ex.printStackTrace();
	 }
	
	// Equivalent of '0' is the widest character.
	charWidth = fontStats.stringWidth("0");
	pixelSize = pixelInc + charWidth * columnSize;

	if (debug) System.out.print("+++Column: <" + i + "> " +
				    " Class: <" + columnType + ">" + 
				    " Column Length: <" + maxColSize + ">" +
				    " Column Length2: <" + columnSize + ">" +
				    " Column Width: <" + pixelSize + ">\n");
       }
      else
       {
	maxColSize = model_.getColumnSize(i);
	columnSize = Math.max(model_.getColumnSize(i), colName.length());
	                
	// Equivalent of '0' is the widest character.
	charWidth = fontStats.stringWidth("0");
	pixelSize = pixelInc + charWidth * columnSize;
	
	if (debug) System.out.print("===Column: <" + i + "> " +
				    " Class: <" + columnType + ">" + 
				    " Column Length: <" + maxColSize + ">" +
				    " Column Length2: <" + columnSize + ">" +
				    " Column Width: <" + pixelSize + ">\n");
       }
      
      // Model index i is kept, so hidden columns leave gaps but visible columns still read the
      // right model data.
      TableColumn column = new TableColumn(i, pixelSize);
      column.setHeaderValue(colName);
      column_model.addColumn(column);

      if (renderer != null)
       {
	column.setCellRenderer(renderer);
       }
     }

   }

  /**
   * Extract the list of columns from the JTable and then build the corresponding
   * JTableColumns and then set these into the JTable.
   */
  protected void buildTableColumns()
   {
    // A new column model on each rebuild discards the previous columns.
    column_model = new DefaultTableColumnModel();

    setColumnSizes();
    jtable_.setColumnModel(column_model);
    JTableHeader header = new JTableHeader(column_model);
    header.setTable(jtable_);

    jtable_.clearSelection();
   }

  public int getRows()
   {
    return rowCount_;
   }

  /**
   * Returns the indices of all selected rows.
   */
  public int[] getSelectedRows()
   {
    return jtable_.getSelectedRows();
   }

  /**
   * Returns the first selected row.
   */
  public int getSelectedRow()
   {
    return jtable_.getSelectedRow();
   }

  /**
   * Return the number of elements in the table.
   */
  public int getRowCount()
   {
    return jtable_.getRowCount();
   }
  
  public JTable getTable()
   {
    return jtable_;
   }
  
  public TableModel getModel()
   {
    return jtable_.getModel();
   }
  
  public void hideColumn(String col)
   {
    hideCols.put(col, col);
   }

  public void setSelectedRow(int index)
   {

    // Select a single row 
    jtable_.setRowSelectionInterval(index, index);
   }

  public void deselectRow(int index)
   {

    // Deselect a single row.
    jtable_.removeRowSelectionInterval(index, index);
   }

  public void selectAllRows()
   {
    jtable_.selectAll();
   }
  
  public Object getValueAt(int row, int col)
   {
    return sorter.getValueAt(row, col);
   }

  public JScrollPane getScrollPanel()
   {
    return scrollPanel_;
   }

  public void addRows(DbbSqlQueryResult dbbQueryResult)
   {
    // Retain the columns that contain long text entries.
    longValues_ = dbbQueryResult.getLongValues();
  
    // Add the rows.
    model_.addRows(dbbQueryResult);

    // Keep a copy of these values
    rowCount_ = model_.getRowCount();
    // colCount_ bounds the loops in setColumnSizes and sort.
    colCount_ = model_.getColumnCount();

    // Build the table columns once after the table was cleared.
    if (repaintTable_)
     {
      // Columns are built only for the first batch after construction or clear; later batches
      // reuse them, so they must share the same columns.
      repaintTable_ = false;
      buildTableColumns();
     }
   }
  
  /**
   * Remove all the selected rows.
   * @param rows The rows selected from the screen JTable.
   */
  public void removeRows(int[] rows)
   {
    rowCount_ = model_.getRowCount();

    System.out.println("before rows " + rowCount_);

    // Row indices are handed to the model unchanged.
    model_.removeRows(rows);

    rowCount_ = model_.getRowCount();
    colCount_ = model_.getColumnCount();

    System.out.println("after rows " + rowCount_);
   }

  /**
   * Move up all the selected rows.
   * @param rows The rows selected from the screen JTable.
   */
  public void moveUpRows(int[] rows)
   {
    model_.moveUpRows(rows);

    // Expects a non-empty array; a moved block starting at row 0 is not reselected. Example: rows
    // {3,4} reselects rows 2 to 3.
    if ((rows[0] - 1) >= 0)
     {
      jtable_.setRowSelectionInterval((rows[0] - 1), (rows[0] - 1) + rows.length - 1);
     }
   }

  /**
   * The model is emptied now; columns are rebuilt on the next addRows.
   */
  public void clear()
   {
    model_.clear();
    rowCount_ = model_.getRowCount();

    // Indicate that the table is now empty.
    repaintTable_ = true;
   }
  

  /**
   * Names with no matching column are skipped; a missing flag means ascending. Example: names
   * {"A","B"}, flags {false} sorts A descending, then B ascending.
   */
  public void sort(Vector columnNames, Vector ascending)
   {
    int columns = columnNames.size();
    int ascendingCount = ascending.size();
    String columnString = null; 
    Integer columnInt = null;
    Boolean ascendFlag = null;
    Boolean defaultFlag = new Boolean(true);
   
    Vector indexes = new Vector();
    Vector ascendFlags = new Vector();

    // m always equals i, so flags stay paired with names even when a name is skipped.
    for (int i = 0, m = 0; i < columns; i++, m++)
     {
      columnString = (String) columnNames.elementAt(i);
      if (m < ascendingCount) ascendFlag = (Boolean) ascending.elementAt(m);
      else ascendFlag = defaultFlag;
    
      // Search the table for the column with this name.
      for (int j = 0; j < colCount_; j++)
       {
	String title = model_.getColumnName(j);
	if (debug) System.out.println("Comparing <" + columnString + "> with <" + title + ">");
	if (columnString.equals(title) == true)
	 {
	  columnInt = new Integer(j);
	  indexes.addElement(columnInt);
	  ascendFlags.addElement(ascendFlag);
	  break;
	 }
       }
     }

    sorter.sortByColumns(indexes, ascendFlags);
   }
 }
