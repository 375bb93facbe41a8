package org.renvivel.ohs.core.dbb.client;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.renvivel.ohs.core.gui.widgets.TableSorter;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
  * HeaderListener is a mouse listener added to every column header in every
  * table.
  * It changes the sort order on each column with the left mouse button and
  * toggles the column between closed and default width with the other buttons.
  * It works with the SortButtonRenderer, dbbTable, table model that is
  * implemented by TableSorter
  */
class HeaderListener extends MouseAdapter {

  SortButtonRenderer renderer;
  JTableHeader header;
  DbbTable dbbTable;
  /**
   * Width in pixels of a collapsed column.
   */
  final int closedWidth = 15;
  private TableColumn columnJustResized = null;

  HeaderListener(JTableHeader header,
                 SortButtonRenderer renderer,
                 DbbTable dbbTable) {
    this.header = header;
    this.renderer = renderer;
    this.dbbTable = dbbTable;
  }

  public void mousePressed(MouseEvent e) {

    JTableHeader tableHeader = (JTableHeader)e.getSource();
    // getResizingColumn is non-null only when the press starts a border drag. It is kept for
    // mouseReleased.
    columnJustResized = tableHeader.getResizingColumn();

  }

  public void mouseClicked(MouseEvent e) {

    TableSorter sorter = null;

    JTableHeader tableHeader = (JTableHeader)e.getSource();
    JTable table = tableHeader.getTable();

    if (table == null) {
      throw new IllegalArgumentException(MsgManager.errPrecondition(
          "I cannot find a valid JTable."
          + " The attribute table is null."));
    }

    TableColumnModel colModel = table.getColumnModel();

    if (colModel == null) {
      throw new IllegalArgumentException(MsgManager.errPrecondition(
          "I cannot find a valid JTableModel."
          + " The attribute tableModel is null."));
    }

    int viewColIndex = colModel.getColumnIndexAtX(e.getX());
    table.convertColumnIndexToModel(viewColIndex);

    // The index is -1 when the click lies past the last column.
    if (viewColIndex == -1) {
      return;
    }

    // ignore clicks on the column borders, used for resizing
    Rectangle headerRect = table.getTableHeader().getHeaderRect(viewColIndex);
    // The first column has no left border, so only its right edge shrinks. Other columns lose 3
    // pixels each side, so a header spanning x 100..200 reacts only to 103..197.
    if (viewColIndex == 0) {
      headerRect.width -= 3;
    }
    else {
      headerRect.grow( -3, 0);
    }

    if (headerRect.contains(e.getX(), e.getY())) {

      int col = header.columnAtPoint(e.getPoint());
      int colM = header.getTable().convertColumnIndexToModel(col);
      // Button 1 is the left button and sorts. Any other button toggles the width.
      if (e.getButton() == 1) {
        String colName = header.getTable().getColumnName(col);
        renderer.setPressedColumn(colName, col);
        renderer.setSelectedColumn(colName, col);
        boolean isAscent = false;
        // Only renderer state 2 sorts ascending; any other state sorts descending.
        if (2 == renderer.getState(colName, col)) {
          isAscent = true;
        }
        if (header.getTable().isEditing()) {
          header.getTable().getCellEditor().stopCellEditing();
        }
        // The table model must be a TableSorter, or this cast fails.
        sorter = (TableSorter)header.getTable().getModel();
        sorter.sortByColumn(colM, isAscent);
      }
      else {
        // Change the width of the column  IF the size is "default" size set the size
        // be closed to 15 OTHERWISE set the size to the default size
        TableColumn currentColumn = colModel.getColumn(col);
        String columnName = header.getTable().getColumnName(col);
        int defaultWidth = dbbTable.getDefaultColumnWidth(columnName);
        // Only an exact match with the stored default collapses the column. Any other width
        // restores it, e.g. default 80: a width of 80 becomes 15, and 15 becomes 80.
        if (currentColumn.getWidth() == defaultWidth) {
          currentColumn.setPreferredWidth(closedWidth);
        }
        else {
          currentColumn.setPreferredWidth(defaultWidth);
        }
      }
    }
    header.repaint();

    // Editing is stopped so an open cell editor does not stay over a column that was just sorted
    // or resized.
    if (header.getTable().isEditing()) {
      header.getTable().getCellEditor().stopCellEditing();
    }
  }

  /**
   * Store the values of the columns when its has resized.
   * So when it is required to return to the default values, I can
   * do it using this function.
   */
  public void mouseReleased(MouseEvent e) {
    // A width dragged by the user becomes the column's new default, so the toggle returns to it.
    // The header value must be a String.
    if (columnJustResized != null) {
        String columnName = (String)(columnJustResized.getHeaderValue());
        int width = columnJustResized.getWidth();
        dbbTable.setDefaultColumnWidth(columnName, width);
    }

    int col = header.columnAtPoint(e.getPoint());
    renderer.setPressedColumn(header.getTable().getColumnName(col), -1);
    header.repaint();
  }
}
