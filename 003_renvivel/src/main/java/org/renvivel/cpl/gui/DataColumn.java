/*
 * Describes one table column: its heading, whether its cells accept edits, an optional preferred
 * width and the class of its values. Subclasses supply the per-row value. DataColumnTableModel
 * answers the table's questions column by column from these objects. DataColumnTable asks them for
 * renderers, editors, tool tips and widths, and a null or non-positive answer leaves the table's
 * default in place.
 */
package org.renvivel.cpl.gui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One column of a {@link DataColumnTableModel}: its name, whether its cells can be edited, its
 * preferred width, the class of its values, and how a row's value is read and written.
 */
public abstract class DataColumn {

    /**
     * Every field is final, so a column's heading, editability, width and class never change.
     * Changing any of them means building new columns and passing them to setDataColumns.
     */
    private final String name_;
    private final boolean editable_;
    /**
     * -1 means no preferred width; DataColumnTable applies only widths above zero.
     */
    private final int width_;
    /**
     * Passed as the model's column class, which is how JTable chooses its default renderer and
     * editor for the column.
     */
    private final Class clazz_;

    /**
     * @param  name  column heading
     * @param  editable  whether the cells can be edited
     */
    public DataColumn( String name, boolean editable ) {
        // Without a width or class, a column gets the table's default width and Object.class,
        // which JTable renders with toString.
        this( name, editable, -1, Object.class );
    }

    /**
     * @param  name  column heading
     * @param  editable  whether the cells can be edited
     * @param  width  preferred width in pixels
     */
    public DataColumn( String name, boolean editable, int width ) {
        this( name, editable, width, Object.class );
    }

    /**
     * @param  name  column heading
     * @param  editable  whether the cells can be edited
     * @param  clazz  class of the values
     */
    public DataColumn( String name, boolean editable, Class clazz ) {
        // No public constructor takes both a width and a class, so a column can set one or the
        // other, but not both.
        this( name, editable, -1, clazz );
    }

    /**
     * All public constructors funnel into this one, which is the only place the fields are
     * assigned.
     */
    private DataColumn( String name, boolean editable, int width, Class clazz ) {
        name_ = name;
        editable_ = editable;
        width_ = width;
        clazz_ = clazz;
    }

    public String getName() {
        return name_;
    }

    public boolean isEditable() {
        return editable_;
    }

    /**
     * @return  preferred width in pixels, or -1 for the table's default
     */
    public int getPreferredWidth() {
        return width_;
    }

    public Class getContentClass() {
        return clazz_;
    }

    /**
     * @param  irow  row index
     * @return  value of this column in the row
     */
    public abstract Object getValue( int irow );

    /**
     * Writes a value edited in the row; a column that is not written to ignores it (a
     * column of buttons is editable only so that clicks reach them).
     *
     * @param  irow  row index
     * @param  value  new value
     */
    public void setValue( int irow, Object value ) {
    }

    /**
     * @param  irow  row index
     * @return  renderer for the cell, or null for the table's default
     */
    public TableCellRenderer getCellRenderer( int irow ) {
        // The default null tells DataColumnTable to fall back to JTable's renderer for the column
        // class.
        return null;
    }

    /**
     * @param  irow  row index
     * @return  editor for the cell, or null for the table's default
     */
    public TableCellEditor getCellEditor( int irow ) {
        // Same fallback as the renderer: null lets JTable use its class-based default editor.
        return null;
    }

    /**
     * @param  irow  row index
     * @return  tool tip of the cell, or null for none
     */
    public String getRendererTip( int irow ) {
        // Null here makes DataColumnTable fall back to JTable's own tool tip handling.
        return null;
    }
}
