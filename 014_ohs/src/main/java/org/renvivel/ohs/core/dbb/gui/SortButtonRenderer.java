/*
 * Renders each table header cell with one of three shared buttons: itself for an unsorted column,
 * or a down or up button chosen from a map of column name to sort direction. setSelectedColumn
 * toggles a column's direction and forgets every other column, so at most one column is sorted at
 * a time. The same button objects serve every cell; only their text is reset on each call.
 */
package org.renvivel.ohs.core.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * SortButtonRenderer - renders table column headers as buttons showing
 * the sort direction of the selected column.
 */
public class SortButtonRenderer extends JButton
    implements TableCellRenderer
{
  private static final long serialVersionUID = 1L;
  /**
   * Direction codes kept in state. NONE is never stored; only getState returns it.
   */
  public static final int NONE    = 0;
  public static final int UP      = 1;
  public static final int DOWN    = 2;
  private final Color arrowColor = new Color(57, 105, 138);
  private final Color buttonColor = new Color(204, 211, 244);
    
  int    pushedColumn;
  String pushedColumnName = "";
  /**
   * Maps column name to direction. Lookups go by name only, so the column index arguments
   * elsewhere play no part in them.
   */
  Hashtable<String,Integer> state;
  JButton downButton, upButton;

  public SortButtonRenderer()
  {
    pushedColumn = -1;
    state        = new Hashtable<String,Integer>();

    setMargin(new Insets(0, 0, 0, 0));
    setHorizontalTextPosition(LEADING);
    setIcon(new BlankIcon());

    // Set icons in the buttons
    downButton = new JButton();
    downButton.setMargin(new Insets(0, 0, 0, 0));
    downButton.setHorizontalTextPosition(LEADING);
    downButton.setBackground(buttonColor);
    downButton.setIcon(new BevelArrowIcon(arrowColor, arrowColor, arrowColor,
                                           10, 1));
    downButton.setPressedIcon(new BevelArrowIcon(arrowColor, arrowColor,
                                            arrowColor, 10, 1));

    // Built the same way as downButton; the two differ only in the last BevelArrowIcon argument.
    upButton = new JButton();
    upButton.setMargin(new Insets(0, 0, 0, 0));
    upButton.setHorizontalTextPosition(LEADING);
    upButton.setBackground(buttonColor);
    upButton.setIcon(new BevelArrowIcon(arrowColor, arrowColor, arrowColor,
                                           10, 0));
    upButton.setPressedIcon(new BevelArrowIcon(arrowColor, arrowColor,
                                            arrowColor, 10, 0));
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column)
  {
    JButton button;

    button = this;

    // Looks up by the column's display name; a stored UP, or any value other than DOWN, selects
    // upButton.
    Object obj = state.get(table.getColumnName(column));
    if (obj != null) {
        if (((Integer)obj).intValue() == DOWN) {
            button = downButton;
        } else {
            button = upButton;
        }
    }

    button.setText(value == null ? "" : value.toString());
    return button;
  }
   
  public void setPressedColumn(String colName, int col)
  {
     pushedColumn     = col;
     pushedColumnName = colName;
  }
    
  /**
   * The first click on a column stores DOWN, the next UP, then DOWN again. Switching to another
   * column clears the old one, which restarts at DOWN when chosen again. A negative column index
   * is ignored.
   */
  public void setSelectedColumn(String colName, int col)
  {
    if (col < 0) return;

    Integer value = null;
    Object obj    = state.get(colName);

    if (obj == null) {
        value = new Integer(DOWN);
    } else {
        if (((Integer)obj).intValue() == DOWN) {
            value = new Integer(UP);
        } else {
            value = new Integer(DOWN);
        }
    }
    state.clear();
    state.put (colName,value);
  }

  public void resetState()
  {
    state.clear();
  }

  /**
   * Returns NONE for a column not in state, UP for a stored DOWN and DOWN for a stored UP.
   */
  public int getState(String colName, int col) {

    int retValue;
    Object obj = state.get(colName);

    if (obj == null) {
        retValue = NONE;
    } else {
        if (((Integer)obj).intValue() == DOWN) {
            retValue = UP;
        } else {
            retValue = DOWN;
        }
    }
    return retValue;
  }
}
