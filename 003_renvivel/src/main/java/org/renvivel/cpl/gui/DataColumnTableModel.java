/*
 * Turns a list of DataColumns into a Swing table model: column count, name, class, value and
 * editability are all looked up from the column at that index. Subclasses supply only the row
 * count. Edits go to the column's setValue, and listeners are then told the cell changed.
 */
package org.renvivel.cpl.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose columns are {@link DataColumn}s; subclasses give the row count.
 */
public abstract class DataColumnTableModel extends AbstractTableModel {

    /**
     * Starts empty, so a new model reports zero columns until setDataColumns is called.
     */
    private List columns_ = new ArrayList();

    /**
     * Sets the columns of the model, in display order.
     *
     * @param  columns  list of {@link DataColumn}s
     */
    public void setDataColumns( List columns ) {
        // Copies the list, so later changes to the caller's list do not alter the table until
        // setDataColumns is called again.
        columns_ = new ArrayList( columns );
        // A structure change makes the table rebuild its columns; a plain data change would keep
        // the old column count and headings.
        fireTableStructureChanged();
    }

    /**
     * @param  icol  column index
     * @return  the column
     */
    public DataColumn getDataColumn( int icol ) {
        // An index outside the list throws IndexOutOfBoundsException from the list; there is no
        // null fallback.
        return (DataColumn) columns_.get( icol );
    }

    public int getColumnCount() {
        return columns_.size();
    }

    public String getColumnName( int icol ) {
        return getDataColumn( icol ).getName();
    }

    public Class getColumnClass( int icol ) {
        return getDataColumn( icol ).getContentClass();
    }

    public Object getValueAt( int irow, int icol ) {
        return getDataColumn( icol ).getValue( irow );
    }

    public boolean isCellEditable( int irow, int icol ) {
        return getDataColumn( icol ).isEditable();
    }

    public void setValueAt( Object value, int irow, int icol ) {
        getDataColumn( icol ).setValue( irow, value );
        // Fired even when the column ignores the value, such as a button column, so the cell is
        // repainted after every edit.
        fireTableCellUpdated( irow, icol );
    }
}
