/*
 * Lets each DataColumn of a DataColumnTableModel override JTable's renderer, editor and tool tip
 * cell by cell, and its preferred width column by column. Every lookup turns the view column index
 * into a model index first, so dragging columns into a new order still reaches the right
 * DataColumn. With any other model, every override falls back to plain JTable behaviour.
 */
package org.renvivel.cpl.gui;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table that takes each cell's renderer, editor and tool tip, and each column's width, from
 * the {@link DataColumn}s of its {@link DataColumnTableModel}.
 */
public class DataColumnTable extends JTable {

    public DataColumnTable() {
        super();
    }

    public DataColumnTable( DataColumnTableModel model ) {
        super( model );
    }

    /**
     * convertColumnIndexToModel matters once the user has dragged columns: view column 0 may then
     * be model column 2. Returns null for a model that is not a DataColumnTableModel.
     */
    private DataColumn getDataColumn( int col ) {
        TableModel model = getModel();
        return model instanceof DataColumnTableModel
             ? ( (DataColumnTableModel) model )
              .getDataColumn( convertColumnIndexToModel( col ) )
             : null;
    }

    public TableCellRenderer getCellRenderer( int row, int col ) {
        DataColumn dcol = getDataColumn( col );
        TableCellRenderer r = dcol == null ? null : dcol.getCellRenderer( row );
        // A column that returns null keeps JTable's default renderer for the cell.
        return r == null ? super.getCellRenderer( row, col ) : r;
    }

    public TableCellEditor getCellEditor( int row, int col ) {
        DataColumn dcol = getDataColumn( col );
        TableCellEditor e = dcol == null ? null : dcol.getCellEditor( row );
        return e == null ? super.getCellEditor( row, col ) : e;
    }

    public String getToolTipText( MouseEvent evt ) {
        // rowAtPoint and columnAtPoint return -1 outside the cells, for example below the last
        // row. That case falls through to JTable's tool tip.
        int row = rowAtPoint( evt.getPoint() );
        int col = columnAtPoint( evt.getPoint() );
        DataColumn dcol = col < 0 ? null : getDataColumn( col );
        if ( dcol != null && row >= 0 ) {
            return dcol.getRendererTip( row );
        }
        return super.getToolTipText( evt );
    }

    /**
     * JTable calls this whenever the model's structure changes, which includes setDataColumns
     * firing fireTableStructureChanged. Widths are therefore reapplied each time the columns are
     * replaced.
     */
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        if ( getModel() instanceof DataColumnTableModel ) {
            for ( int i = 0; i < getColumnModel().getColumnCount(); i++ ) {
                TableColumn tcol = getColumnModel().getColumn( i );
                // Right after the columns are rebuilt, view and model order match. getDataColumn
                // is never null here, because the model was checked just above.
                int width = getDataColumn( i ).getPreferredWidth();
                // The default width of -1, and zero, leave the column at JTable's width.
                if ( width > 0 ) {
                    tcol.setPreferredWidth( width );
                }
            }
        }
    }
}
