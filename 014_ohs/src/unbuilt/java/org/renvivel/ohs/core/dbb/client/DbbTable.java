/*
 * Wraps a Swing JTable that shows rows from DbbSqlQueryResult objects, keeping a DbbTableModel
 * behind an OhsTableSorter so the view can be sorted without reordering the stored data. Rows
 * enter through addRows and the column methods, which update the model, refresh the cached row and
 * column counts, rebuild a fresh column model, and then notify the sorter. Column widths in that
 * model come from font metrics, header size and saved or custom widths. Column names, order and
 * widths persist in user Preferences: the first addRows after construction loads them, an addRows
 * that follows clear stores the current layout, and rearrangeColumns reapplies the stored order.
 * Colors, fonts, padding and row height come from a GTreeNode configuration, and the print methods
 * turn rendered cell text into fixed-width text or a string matrix.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.core.gui.widgets.OhsTableSorter;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;

/**
 * Provides the functionalities of the JTable and uses a DbbTableModel.
 * 
 */
public class DbbTable {

    /**
     * JTable that remembers the row selection present when a popup-trigger mouse event arrives, so
     * a context action can put that selection back later with restoreSelection.
     */
    public class MyJTable extends JTable {

        public MyJTable() {
            super();
        }

        public MyJTable(TableModel dm) {
            super(dm);
        }

        public MyJTable(TableModel dm, TableColumnModel cm) {
            super(dm, cm);
        }

        public MyJTable(int numRows, int numColumns) {
            super(numRows, numColumns);
        }

        public MyJTable(Vector rowData, Vector columnNames) {
            super(rowData, columnNames);
        }

        public MyJTable(Object[][] rowData, Object[] columnNames) {
            super(rowData, columnNames);
        }

        public MyJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
            super(dm, cm, sm);
        }

        /**
         * The rows are copied before super handles the event, because the normal mouse handling
         * run by super may change the selection on that same click. isPopupTrigger depends on the
         * platform, so the capture may happen on press or on release.
         */
        protected void processMouseEvent(MouseEvent e) {
            if (e.isPopupTrigger()) {
                currentRows = this.getSelectedRows();
            }

            // let the rest of the event be processed as normal
            super.processMouseEvent(e);

        }


        /**
         * Selected view rows captured at the last popup trigger; null until the first one, and
         * replaced on each later trigger.
         */
        public int[] currentRows;


        /**
         * Clears the selection and then adds each captured index as its own one-row interval. It
         * needs a popup trigger to have filled currentRows first, and each index must still be a
         * valid row of the table.
         */
        public void restoreSelection() {
            this.clearSelection();
            for (int i = 0; i < currentRows.length; i++) {
                this.addRowSelectionInterval(currentRows[i], currentRows[i]);
            }
        }


    }


    /**
     * Font size used by setGraphicProperties when the configuration gives a font face but no size.
     */
    private int defaultFontSize_ = 12;

    private static Logger stdlog_ = Logger
            .getLogger(org.renvivel.ohs.core.dbb.client.DbbTable.class);

    protected JScrollPane scrollPanel_; // The scrollpane containing jtable_.
    protected MyJTable jtable_ = null; // The javaswing table.
    /**
     * Colors keyed by a cell's value class or renderer class. They are kept so that
     * applyColRendererConf can put them on per-column renderers each time the columns are rebuilt,
     * since those renderers are not the table's default ones.
     */
    protected Hashtable<Class<?>, Color> columnBgMap_ = null;
    protected Hashtable<Class<?>, Color> columnFgMap_ = null;
    /**
     * Cached model row and column counts, refreshed after model changes; printTable and
     * getArrayTable iterate up to rowCount_, and sort and setColumnSizes scan up to colCount_.
     */
    protected int rowCount_ = 0;

    protected int colCount_ = 0;

    // Padding for the table cell.
    private static final int PADDING_ = 6;

    /**
     * Row height recorded the first time additionalCellHeight is applied; zero means not recorded
     * yet. Extra height is always added to this base, so repeated configuration does not pile up.
     */
    private int originalRowHeight = 0;

    /**
     * Table model: it is also part of the table sorter.
     */
    protected DbbTableModel model_ = null; // The table model.

    /**
     * Table sort: it is necessary to sort the model to display the rows sorted
     * by a column.
     */
    protected OhsTableSorter sorter = null;

    protected TableColumnModel column_model = null; // The table column model.

    /**
     * True when the next addRows must save or load the layout and rebuild the columns; it is true
     * at construction, set again by clear, and reset by the first addRows after that.
     */
    private boolean repaintTable_ = true;

    /**
     * Names of columns left out whenever the columns are built; key and value are the same name. A
     * newly hidden column stays in view until the next build.
     */
    private Hashtable<String, String> hideCols = new Hashtable<String, String>();

    private SortButtonRenderer headerRenderer_;

    /**
     * customColumnWidth holds widths loaded from preferences, captured from the view or set by
     * callers, and it wins over the computed width. defaultColumnWidth holds the latest computed
     * width for each shown column.
     */
    private HashMap<String, Integer> customColumnWidth = new HashMap<String, Integer>();
    private HashMap<String, Integer> defaultColumnWidth = new HashMap<String, Integer>();
    /**
     * Registered DbbDataType instances by class; setColumnSizes reads a column's length from here,
     * falling back to a new instance when the class has none registered.
     */
    private Map<Class<?>, DbbDataType> dataTypes_ = new Hashtable<Class<?>, DbbDataType>();

    /**
     * Column names in the order last loaded from or saved to preferences; rearrangeColumns moves
     * the current columns into this order.
     */
    private List<String> columnModelPrevious = new ArrayList<String>();
    /**
     * True from construction until the first saveConfiguration, which then loads from preferences
     * instead of storing.
     */
    private boolean classJustInitialize = false;

    /**
     * Setup the basic table object.
     */
    public DbbTable() {

        columnBgMap_ = new Hashtable<Class<?>, Color>();
        columnFgMap_ = new Hashtable<Class<?>, Color>();
        model_ = new DbbTableModel();
        // The sorter wraps the model and the JTable shows the sorter, so every view read goes
        // through the sort order while the data stays in model_. setSorter keeps this same
        // chaining.
        sorter = new OhsTableSorter(model_);
        jtable_ = new MyJTable(sorter);
        scrollPanel_ = new JScrollPane(jtable_);
        JTableHeader header = jtable_.getTableHeader();
        // The header renderer must exist before HeaderListener is built, because the listener
        // receives that renderer object here.
        setHeaderRenderer(new SortButtonRenderer());
        header.addMouseListener(new HeaderListener(header, getHeaderRenderer(),
                this));
        // Auto-resize off lets the widths from setColumnSizes hold exactly; a table wider than its
        // pane scrolls horizontally in scrollPanel_.
        jtable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setUI();

        setDefaultRenderers();

        // Marks that the first saveConfiguration should load the stored layout rather than
        // overwrite it.
        classJustInitialize = true;
    }

    public void saveSortCriteriaToModel() {
        // Rewrites the model's data vector in the sorter's current row order, so the displayed
        // order becomes the stored order. Example: indexes {2, 0, 1} give a new vector holding
        // model rows 2, 0 and 1, in that order.
        int indexes[] = sorter.getIndexes();

        Vector<Object> newVec = new Vector<Object>();

        Vector<Object> dataVector = model_.getDataVector();
        for (int i = 0; i < indexes.length; i++) {
            newVec.addElement(dataVector.elementAt(indexes[i]));
        }

        model_.setDataVector(newVec);
    }

    public void removeSortListener() {
        // Detaches the sorter's header click handling from this table; enableHeaderSorting(true)
        // attaches it again.
        sorter.removeMouseListenerToHeaderInTable(jtable_);
    }

    /**
     * Setup the User interface.
     */
    protected void setUI() {

        // Installs DbbTableUI as the table's look-and-feel delegate.
        jtable_.setUI(new DbbTableUI());

    }

    /**
     * Define the default cell renderers for the basic data type: Integer,
     * Float and Boolean.
     */
    protected void setDefaultRenderers() {

        // These are the renderers that setBackground, setForeground and setTableCellPadding later
        // adjust or wrap through getDefaultRenderer.
        jtable_.setDefaultRenderer(Integer.class, new DbbIntegerRenderer());
        jtable_.setDefaultRenderer(Float.class, new DbbFloatRenderer());
        jtable_.setDefaultRenderer(Boolean.class, new DbbBooleanRenderer());
    }

    /**
     * Set the column sizes from the data length and the header width, and add
     * the visible columns to the column model.
     */
    protected void setColumnSizes() {
        // width is declared outside the loop. When the data type branch throws, the warning is
        // logged and the column gets the width left over from the previous column, or 0 for the
        // first.
        int width = 0;
        String column_name = null;
        TableColumn column = null;

        // Widths are based on the pixel width of the digit zero in the current table font, so the
        // font should be set before columns are built.
        FontMetrics fmTable = jtable_.getFontMetrics(jtable_.getFont());

        // Model index i is stored on each TableColumn, so hidden columns leave gaps in the view
        // but not in the model mapping.
        for (int i = 0; i < colCount_; i++) {
            column_name = model_.getColumnName(i);
            if (!hideCols.containsKey(column_name)) {
                Class<?> column_class = model_.getColumnClass(i);

                DbbDataTypeRenderer cell_renderer = null;
                int column_len = 0;

                SortButtonRenderer headerButtonRenderer = getHeaderRenderer();

                // Columns whose class is a DbbDataType get a DbbDataTypeRenderer and take their
                // character count from the data type; other columns use the size the model
                // reports.
                if (DbbDataType.class.isAssignableFrom(column_class)) {
                    DbbDataType dbbDataType = dataTypes_.get(column_class);

                    cell_renderer = new DbbDataTypeRenderer(column_class,
                            dbbDataType);

                    int column_class_len =
                            0;
                    try {

                        headerButtonRenderer.setText(column_name);
                        Dimension d = headerButtonRenderer.getPreferredSize();

                        DbbDataType new_inst;

                        // Without a registered instance the class is instantiated reflectively,
                        // which needs an accessible no-argument constructor; a failure lands in
                        // the catch below.
                        if (dbbDataType == null) {
                            new_inst = (DbbDataType) column_class
                                    .newInstance();
                        } else {
                            new_inst = dbbDataType;
                        }

                        column_class_len =
                                new_inst.getDataTypeLength();
                        // The character count is the larger of the type's length and the length of
                        // the column name.
                        column_len =
                                Math.max(column_class_len, column_name
                                        .length());

                        int char_len = fmTable.stringWidth("0");

                        // Example: a zero 7 pixels wide and a length of 10 give 7 * 10 + 6 = 76; a
                        // header button preferring 90 pixels raises this to 90 + 6 = 96.
                        width =
                                char_len * column_len
                                        + PADDING_;

                        width =
                                Math.max(width,
                                        d.width
                                                + PADDING_);

                    } catch (Exception e) {
                        stdlog_.warn("", e);
                    }

                } else {

                    headerButtonRenderer.setText(column_name);
                    // The model's column size is used as a character count.
                    column_len = model_.getColumnSize(i);

                    int char_len = fmTable.stringWidth("0");

                    // A String may appear wider than the table column
                    // name: choose the larger value
                    width =
                            char_len * column_len
                                    + PADDING_;

                    Dimension d = headerButtonRenderer.getPreferredSize();
                    width =
                            Math.max(width,
                                    d.width + PADDING_);

                }

                // The preferred width gets 30 pixels on top of the computed width; continuing the
                // example, 96 becomes 126, which is also stored as the default width.
                column = new TableColumn(i, width);
                int colWidth = width + 30;

                column.setPreferredWidth(colWidth);
                column.setHeaderValue(column_name);
                column_model.addColumn(column);

                defaultColumnWidth.put(column_name,
                        new Integer(colWidth));

                // A loaded or caller-set width overrides the computed one. Otherwise the computed
                // width is recorded as custom, so later saves and getCustomColumnWidth find an
                // entry.
                if (customColumnWidth.containsKey(column_name)) {
                    column.setPreferredWidth(customColumnWidth.get(column_name));
                } else {
                    customColumnWidth.put(column_name,
                            new Integer(colWidth));
                }

                // Only data type columns get a per-column renderer; the others fall back to the
                // table's default renderers by class.
                if (cell_renderer != null) {
                    column.setCellRenderer(cell_renderer);
                }
            }
        }
    }

    /**
     * Build the jtable model columns by reading the attributes in the internal
     * class DbbTableModel.
     */
    protected void buildTableColumns() {

        // A new column model is built on every call, so moves, resizes and renderer changes on the
        // old one carry over only through customColumnWidth and columnModelPrevious.
        column_model = new DefaultTableColumnModel();

        setColumnSizes();

        jtable_.setColumnModel(column_model);
        // Must follow setColumnModel, because applyColRendererConf reads the table's current
        // column model.
        applyColRendererConf();

        JTableHeader table_header = new JTableHeader(column_model);
        table_header.setTable(jtable_);

        // With rows present the first view column is selected; with none, any stale selection is
        // cleared.
        int rows = jtable_.getRowCount();

        if (rows > 0) {
            if (jtable_.getColumnCount() > 0) {
                jtable_.setColumnSelectionInterval(0, 0);
            }
        } else {
            jtable_.clearSelection();
        }

        // Each column gets the shared SortButtonRenderer, so the header draws sort buttons.
        TableColumnModel model = jtable_.getColumnModel();
        int colCount = model.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            TableColumn col = model.getColumn(i);
            col.setHeaderRenderer(getHeaderRenderer());
        }

    }

    protected void saveConfiguration() {

        // Either loads or stores the layout in user preferences for this class's package, under
        // keys built from the table name. The name holds the column count, name plus index holds a
        // column name, and name plus index plus Size holds its width. Example: a table named
        // orders with columns id then qty writes orders=2, orders0=id, orders0Size, orders1=qty
        // and orders1Size.
        TableColumnModel columnModel = jtable_.getColumnModel();

        String tableName = jtable_.getName();

        // The order list is rebuilt from scratch in both branches.
        columnModelPrevious.clear();

        if (tableName == null) tableName = "";

        // First call: read the stored layout into columnModelPrevious and customColumnWidth, so
        // the next column build and rearrangeColumns use it. Entries with an empty name are
        // skipped, and a missing width (-1) leaves the computed width in place.
        if (classJustInitialize) {

            Preferences prefs = Preferences.userNodeForPackage(getClass());

            int colCount = prefs.getInt(tableName, 0);

            for (int i = 0; i < colCount; i++) {
                String colName = prefs.get(tableName + i, "");

                if (colName != null && colName.length() > 0) {
                    columnModelPrevious.add(colName);

                    int colSize = prefs.getInt(tableName + i + "Size", -1);

                    if (colSize > -1) {

                        customColumnWidth.put(colName, colSize);
                    }
                }
            }
            classJustInitialize = false;

        } else {

            // Later calls record the current view order and actual widths, both in memory and in
            // preferences. Keys beyond the new count, left by an earlier and longer layout, remain
            // stored but are not read, because loading stops at the stored count.
            synchronized (columnModel) {

                // ... save the names and widths of all columns in
                // columnModelPrevious and in the preferences
                Preferences prefs = Preferences.userNodeForPackage(getClass());

                Enumeration<TableColumn> columns = columnModel.getColumns();
                int i = 0;
                while (columns.hasMoreElements()) {
                    TableColumn tableColumn = columns.nextElement();

                    String colName =
                            tableColumn.getHeaderValue().toString();
                    columnModelPrevious.add(colName);

                    // Actual on-screen widths, including user resizing, become the custom widths
                    // for the next build.
                    customColumnWidth.put(colName, tableColumn.getWidth());

                    prefs.put(tableName + i, colName);
                    prefs.putInt(tableName + i + "Size", tableColumn.getWidth());

                    i++;
                }

                prefs.putInt(tableName, columnModelPrevious.size());
            }

        }

    }

    /**
     * Return the number of rows in the table.
     */
    public int getRows() {
        // Cached model count; getRowCount instead asks the JTable, which reads it through the
        // sorter.
        return rowCount_;
    }

    /**
     * Return the number of columns in the table.
     */
    public int getColumns() {
        return colCount_;
    }

    /**
     * Return the index of the column with name 'colName'.
     */
    public int getColIndex(String colName) {
        return sorter.getColIndex(colName);
    }

    /**
     * Return the number of distinct cell values in a certain column.
     */
    public int getDistinctCellCountAtColumn(int column) {
        // Counts distinct values with Vector.contains, so equality is by equals, a null counts
        // once, and the cost grows with the square of the row count. Example: values A, B, A, null
        // give 3.
        Vector<Object> v = new Vector<Object>();
        Object o;
        for (int i = 0; i < getRows(); i++) {
            o = getValueAt(i, column);
            if (!v.contains(o)) {
                v.addElement(o);
            }
        }
        return v.size();
    }

    /**
     * Return the ids of the selected rows.
     */
    public int[] getSelectedRows() {
        return jtable_.getSelectedRows();
    }

    /**
     * Return the id of the selected row in single selection mode. If no rows
     * are selected, -1 is returned.
     */
    public int getSelectedRow() {
        return jtable_.getSelectedRow();
    }

    /**
     * Return the number of rows in the table.
     */
    public int getRowCount() {
        return jtable_.getRowCount();
    }

    /**
     * Return the javax.swing.JTable.
     */
    public JTable getTable() {
        return jtable_;
    }

    /**
     * Return the javax.swing.table.TableModel of the JTable.
     */
    public TableModel getModel() {
        // Returns the sorter, since that is what the JTable shows; getTableModel returns the model
        // underneath it.
        return jtable_.getModel();
    }

    /**
     * Return the internal model of the table.
     */
    public TableModel getTableModel() {
        return model_;
    }

    /**
     * Return the column model of the table.
     */
    public TableColumnModel getColumnModel() {
        return jtable_.getColumnModel();
    }

    /**
     * Set the table sorter.
     */
    public void setSorter(OhsTableSorter new_sorter) {
        // The new sorter is pointed at the existing model and installed as the table's model.
        // Header listeners are not touched here; enableHeaderSorting manages those.
        sorter = new_sorter;
        sorter.setModel(model_);
        jtable_.setModel(sorter);
    }

    /**
     * Enable header sorting.
     */
    public void enableHeaderSorting(boolean b) {
        if (b) {
            sorter.addMouseListenerToHeaderInTable(jtable_);
        } else {
            sorter.removeMouseListenerToHeaderInTable(jtable_);
        }
    }

    /*
     * Remove the column from the current rendered table
     */
    public void hideColumn(String columnName) {
        // Takes effect only at the next column build.
        hideCols.put(columnName, columnName);
    }

    /**
     * Select the row 'row' in single selection mode or deselect all rows if
     * 'row' is < 0.
     */
    public void setSelectedRow(int row) {
        // setRowSelectionInterval(row, row) replaces any existing selection with that single row.
        if (row < 0) {
            jtable_.clearSelection();
        } else {
            jtable_.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Deselect the row 'row' in the table.
     */
    public void deselectRow(int row) {
        jtable_.removeRowSelectionInterval(row, row);
    }

    /**
     * Select all rows in the table.
     */
    public void selectAllRows() {
        jtable_.selectAll();
    }

    /**
     * Deselect all rows.
     */
    public void clearSelection() {
        jtable_.clearSelection();
    }

    /**
     * Set the cell font.
     */
    public void setFont(Font newFont) {
        jtable_.setFont(newFont);
    }

    /**
     * Set the grid mode.
     */
    public void setShowGrid(boolean grid) {
        jtable_.setShowGrid(grid);
    }

    public void setShowVerticalLines(boolean grid) {
        jtable_.setShowVerticalLines(grid);
    }

    public void setShowHorizontalLines(boolean grid) {
        jtable_.setShowHorizontalLines(grid);
    }

    /**
     * Set the grid color.
     */
    public void setGridColor(String colorString) {
        // Names that getColor does not know become white.
        Color color = getColor(colorString);
        jtable_.setGridColor(color);
    }

    /**
     * Set the background color of the cell renderer for certain column classes.
     */
    public void setBackground(Class<?> renderClass, String colorString) {
        Color color = getColor(colorString);
        // JTable returns the renderer registered for the nearest superclass when the class has
        // none of its own, so this may recolor a shared renderer such as Object's. The result must
        // be a JComponent, or the cast fails.
        JComponent render =
                (JComponent) jtable_.getDefaultRenderer(renderClass);
        if (render != null) {
            render.setBackground(color);
        }
        // Stored so that applyColRendererConf colors the per-column renderers at the next build.
        columnBgMap_.put(renderClass, color);
    }

    /**
     * Set the background color of a selected row.
     */
    public void setSelectionBackground(String colorString) {
        Color bgColor = getColor(colorString);
        jtable_.setSelectionBackground(bgColor);
    }

    /**
     * Set the background color to the jtable and to the cell renderers for the
     * basic data classes.
     */
    public void setBackground(String colorString) {
        Color bgColor = getColor(colorString);
        jtable_.setBackground(bgColor);

        // The viewport is colored too, so the area below the last row matches the table.
        scrollPanel_.getViewport().setBackground(bgColor);

        ((JComponent) jtable_.getDefaultRenderer(Boolean.class))
                .setBackground(bgColor);
        ((JComponent) jtable_.getDefaultRenderer(Integer.class))
                .setBackground(bgColor);
        ((JComponent) jtable_.getDefaultRenderer(Float.class))
                .setBackground(bgColor);
    }

    /**
     * Set the foreground (text) color of the jtable and to the cell renderers
     * for the basic data classes.
     */
    public void setForeground(String colorString) {
        Color bgColor = getColor(colorString);
        jtable_.setForeground(bgColor);

        ((JComponent) jtable_.getDefaultRenderer(Boolean.class))
                .setForeground(bgColor);
        ((JComponent) jtable_.getDefaultRenderer(Integer.class))
                .setForeground(bgColor);
        ((JComponent) jtable_.getDefaultRenderer(Float.class))
                .setForeground(bgColor);
    }

    /**
     * Set the foreground color of a selected row.
     */
    public void setSelectionForeground(String colorString) {
        Color bgColor = getColor(colorString);
        jtable_.setSelectionForeground(bgColor);
    }

    protected void applyColRendererConf() {
        // Nothing to do until some per-class color has been set.
        if ((columnFgMap_.size() <= 0) && (columnBgMap_.size() <= 0)) {
            return;
        }

        TableColumnModel col_model = jtable_.getColumnModel();
        int colCount = col_model.getColumnCount();
        String column_name = null;

        for (int i = 0; i < colCount; i++) {
            // Indexes here are view positions. Hidden columns are never added by setColumnSizes,
            // so this check only matters for a name hidden after the build.
            column_name = jtable_.getColumnName(i);

            if (!hideCols.containsKey(column_name)) {
                TableColumn col = col_model.getColumn(i);
                // Only columns given their own renderer, the data type columns, have one here;
                // getCellRenderer is null for the others, which keep using the defaults.
                JComponent customRender =
                        (JComponent) col.getCellRenderer();

                if (customRender != null) {
                    Class<?> rendererClass = null;

                    // For a data type renderer the lookup key is the data type class it renders,
                    // matching the class passed to setForeground or setBackground; otherwise the
                    // renderer's own class is the key.
                    if (DbbDataTypeRenderer.class.isAssignableFrom(customRender
                            .getClass())) {
                        // This is your renderer that you've passed to the
                        // MODEL column
                        rendererClass =
                                ((DbbDataTypeRenderer) customRender)
                                        .getDbbDataTypeRenderer();
                    } else {
                        rendererClass = customRender.getClass();
                    }

                    Color color = null;

                    // apply the foreground
                    if ((color = columnFgMap_.get(rendererClass)) != null) {
                        customRender.setForeground(color);
                    }

                    // apply the background
                    if ((color = columnBgMap_.get(rendererClass)) != null) {
                        customRender.setBackground(color);
                    }
                }
            }
        }
    }

    /**
     * Set the foregound color of the cell renderers for certain column classes.
     */
    public void setForeground(Class<?> renderClass, String colorString) {
        Color color = getColor(colorString);
        JComponent render =
                (JComponent) jtable_.getDefaultRenderer(renderClass);
        if (render != null) {
            render.setForeground(color);
        }
        columnFgMap_.put(renderClass, color);
    }

    /**
     * Convert a color string in a color object.
     */
    protected Color getColor(String colorString) {
        // Looks up a public field of java.awt.Color whose name equals colorString exactly, such as
        // red or RED, and reads it statically with get(null). Matching is case-sensitive. With no
        // match, or on a reflection error (which is logged), the result is white.
        Class<?> colorClass = null;
        Field[] colors = null;
        Color retColor = Color.white;

        try {
            colorClass = Class.forName("java.awt.Color");
            colors = colorClass.getFields();

            for (int i = 0; i < colors.length; i++) {
                // The type check skips public fields that are not Color values.
                if (colors[i].getType().getName().equals("java.awt.Color")
                        && colors[i].getName().equals(colorString)) {
                    retColor = (Color) colors[i].get(null);
                }
            }
        } catch (ClassNotFoundException e) {
            stdlog_.error("Class Color not found", e);
        } catch (IllegalAccessException e) {
            stdlog_.error("field \"" + colorString + "\" not accessible", e);
        }

        return retColor;
    }

    /**
     * Return the object at a cell specified by a row id and a column id.
     */
    public Object getValueAt(int row, int column) {
        // Reads through the sorter, so row numbers are the ones the JTable shows and the column
        // index is a model index, unaffected by dragging columns in the view.
        return sorter.getValueAt(row, column);
    }

    public Object getValueAt(int row, String column_name) {
        return sorter.getValueAt(row, column_name);
    }

    public Object getValueFromJtableAt(int row, int column) {
        // The column index here is a view position; JTable converts it to a model index before
        // asking the sorter.
        return jtable_.getValueAt(row, column);
    }

    /**
     * Return the column id of the column with name 'aColumn'.
     */
    public int getColIdFromName(String aColumn) {
        return sorter.getColIdFromName(aColumn);
    }

    /**
     * Return the scrollpane containing the jtable.
     */
    public JScrollPane getScrollPanel() {
        return scrollPanel_;
    }

    /**
     * Set the possibility to re-order the table columns by dragging from the
     * UI.
     */
    public void setReorderingAllowed(boolean b) {
        JTableHeader table_header = jtable_.getTableHeader();
        table_header.setReorderingAllowed(b);
    }

    /**
     * Add rows to the model table.
     */
    public void addRows(DbbSqlQueryResult result) {
        // Appends the result to the model and refreshes the cached counts. On the first call after
        // construction or clear, it also runs saveConfiguration and then buildTableColumns. That
        // order matters: the save must capture the old column model before the build replaces it,
        // and the build reads the widths the load supplies.
        model_.addRows(result);
        rowCount_ = model_.getRowCount();
        colCount_ = model_.getColumnCount();
        if (repaintTable_) {
            repaintTable_ = false;
            this.saveConfiguration();
            this.buildTableColumns();
        }
        // A TableModelEvent built with only a source means that all rows may have changed.
        sorter.tableChanged(new TableModelEvent(model_));
    }

    /**
     * Add the column 'col_name' at the end of the table. The items are filled
     * in 'items'.
     */
    public void addColumn(String col_name, Object[] items, Class<?> col_class) {
        // Columns are rebuilt without saveConfiguration, so current widths survive only through
        // customColumnWidth, and the order is not restored here, unlike in recalcColumn and
        // setColumn.
        model_.addColumn(col_name, items, col_class);
        colCount_ = model_.getColumnCount();

        buildTableColumns();
        // The sorter is set to the same model again before the change event.
        sorter.setModel(model_);
        sorter.tableChanged(new TableModelEvent(model_));
    }

    public void addColumn(String col_name, Object[] items, Class<?> col_class,
            int pos) {
        model_.addColumn(col_name, items, col_class, pos);
        colCount_ = model_.getColumnCount();

        buildTableColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new TableModelEvent(model_));
    }

    public void recalcColumn(String col_name, Object[] items,
            Class<?> col_class, int pos, String oldCol) {
        // After the rebuild, rearrangeColumns puts the columns back in the order recorded by the
        // last saveConfiguration.
        model_.recalcColumn(col_name, items, col_class, pos, oldCol);
        colCount_ = model_.getColumnCount();

        buildTableColumns();
        rearrangeColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new TableModelEvent(model_));
    }

    public void setColumn(String col_name, Object[] items, Class<?> col_class,
            int pos) {
        model_.setColumn(col_name, items, col_class, pos);

        buildTableColumns();
        rearrangeColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new TableModelEvent(model_));
    }

    /**
     * Insert the row new_row at the position 'pos' in the model table.
     */
    public void insertRow(Object[] new_row, int pos) {
        // Only the row count changes; the columns are not rebuilt.
        model_.insertRow(new_row, pos);
        rowCount_ = model_.getRowCount();

        sorter.setModel(model_);
        sorter.tableChanged(new TableModelEvent(model_));
    }

    /**
     * Remove the rows 'rows' from the model table.
     */
    public void removeRows(int[] rows) {
        // Only the cached counts are refreshed here.
        model_.removeRows(rows);
        rowCount_ = model_.getRowCount();
        colCount_ = model_.getColumnCount();
        stdlog_.debug("after rows " + rowCount_);
    }

    /**
     * Move up the rows 'rows' in the model table.
     */
    public void moveUpRows(int[] rows, int insertPosition) {
        // After the model moves the rows, the selection follows them one row up when the first
        // index is above 0. Example: rows {3, 4} select rows 2 to 3. The selection is one block,
        // so it matches the moved rows only when they were contiguous, and rows must not be empty.
        model_.moveUpRows(rows, insertPosition);
        if (rows[0] - 1 >= 0) {
            jtable_.setRowSelectionInterval(rows[0] - 1, rows[0] - 1
                    + rows.length - 1);
        }
    }

    public void moveUpRows(int[] rows) {
        model_.moveUpRows(rows);
        if (rows[0] - 1 >= 0) {
            jtable_.setRowSelectionInterval(rows[0] - 1, rows[0] - 1
                    + rows.length - 1);
        }
    }

    /**
     * Move down the rows 'rows' in the model table.
     */
    public void moveDownRows(int[] rows, int insertPosition) {
        model_.moveDownRows(rows, insertPosition);
    }

    public void moveToTop(int[] rows) {
        // Empty input does nothing; otherwise the selection becomes row 0 alone, however many rows
        // were moved.
        if (rows.length > 0) {
            model_.moveToTop(rows);
            jtable_.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Customize the graphic properties: font and cell borders.
     * 
     * @param tableRootNode
     *            The GtreeNode with the custom properties for the jtable.
     */
    public void setGraphicProperties(GTreeNode tableRootNode) {
        OHSConfig config;
        String valueString = null;
        boolean valueBool = false;

        // font default properties
        String fontFace = null;
        int fontStyle = Font.PLAIN;
        int fontSize = defaultFontSize_;

        // A null node leaves everything unchanged. Otherwise the horizontal and vertical grid
        // lines are always set from the config, while each color, padding, height and font entry
        // is applied only when its value is non-empty.
        if (tableRootNode != null) {
            config = new OHSConfig(tableRootNode);

            stdlog_.debug(" Table custom properties:\n" + config.toString());

            // cell borders:

            // horizontal

            valueBool = config.getBoolean("horizontal");
            stdlog_.debug("horizontal: " + valueBool);
            this.setShowHorizontalLines(valueBool);

            // vertical
            valueBool = config.getBoolean("vertical");
            stdlog_.debug("vertical: " + valueBool);
            this.setShowVerticalLines(valueBool);

            // background color
            valueString = config.getValue("background");
            if (!valueString.equals("")) {
                stdlog_.debug("background: " + valueString);
                this.setBackground(valueString);
            }

            // foreground color
            valueString = config.getValue("foreground");
            if (!valueString.equals("")) {
                stdlog_.debug("foreground: " + valueString);
                this.setForeground(valueString);
            }

            // grid color
            valueString = config.getValue("gridColor");
            if (!valueString.equals("")) {
                stdlog_.debug("gridColor: " + valueString);
                this.setGridColor(valueString);
            }

            // selection foreground
            valueString = config.getValue("activeForeground");
            if (!valueString.equals("")) {
                stdlog_.debug("activeForeground: " + valueString);
                this.setSelectionForeground(valueString);
            }

            // selection background
            valueString = config.getValue("activeBackground");
            if (!valueString.equals("")) {
                stdlog_.debug("activeBackground: " + valueString);
                this.setSelectionBackground(valueString);
            }

            valueString = config.getValue("leftRightCellPadding");
            if (!valueString.equals("")) {
                stdlog_.debug("leftRightCellPadding: " + valueString);

                this.setTableCellPadding(config.getInteger("leftRightCellPadding"));
            }

            valueString = config.getValue("additionalCellHeight");
            if (!valueString.equals("")) {
                stdlog_.debug("additionalCellHeight: " + valueString);
                // Example: a first recorded height of 16 and additionalCellHeight 4 give 20;
                // applying 4 again still gives 20, because the base stays 16.
                if (originalRowHeight == 0)
                    originalRowHeight = jtable_.getRowHeight();

                jtable_.setRowHeight(originalRowHeight
                        + config.getInteger("additionalCellHeight"));

                int newHeight =
                        originalRowHeight
                                + config.getInteger("additionalCellHeight");

                stdlog_.debug("" + originalRowHeight + " -> " + newHeight);

            }

            // font
            fontFace = config.getValue("fontFace");
            // The font is replaced only when a face is given; a style or size alone is ignored
            // without it.
            if (!fontFace.equals("")) {
                stdlog_.debug("fontFace: " + fontFace);

                // get font style (default: PLAIN)
                String fontStyleString = config.getValue("fontStyle");
                // Style strings other than BOLD or ITALIC, in exactly that case, keep PLAIN.
                if (fontStyleString.equals("BOLD")) {
                    fontStyle = Font.BOLD;
                } else if (fontStyleString.equals("ITALIC")) {
                    fontStyle = Font.ITALIC;
                }

                stdlog_.debug("fontStyle: " + fontStyleString);

                // get font size (default: defaultFontSize_)
                fontSize = config.getInteger("fontSize", defaultFontSize_);
                stdlog_.debug("fontSize: " + fontSize);

                // set the font now
                this.setFont(new Font(fontFace, fontStyle, fontSize));
            }
        }
    }

    /**
     * Wraps the current default renderers for Integer, Float, Boolean and Object in a decorator
     * that sets an empty left and right border of extraSpacing pixels on each rendered component,
     * and passes the same value to DbbDataTypeRenderer for data type columns. Each call wraps
     * whatever renderer is installed at that moment, so a second call wraps the first decorator.
     * The outer decorator sets its border last, so its border is the one that shows.
     */
    public void setTableCellPadding(final int extraSpacing) {
        // Delegates rendering and then overwrites the component's border; the delegate must return
        // a JComponent for the cast to succeed.
        class RendererDecorator implements TableCellRenderer {

            private final Border defaultborder =
                    new EmptyBorder(0, extraSpacing, 0, extraSpacing);
            private TableCellRenderer realOne;


            public RendererDecorator(TableCellRenderer realOne) {
                this.realOne = realOne;
            }

            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                JComponent c =
                        (JComponent) realOne.getTableCellRendererComponent(
                                table, value, isSelected, hasFocus, row, column);
                c.setBorder(defaultborder);
                return c;
            }
        }

        jtable_.setDefaultRenderer(Integer.class, new RendererDecorator(jtable_
                .getDefaultRenderer(Integer.class)));
        jtable_.setDefaultRenderer(Float.class, new RendererDecorator(jtable_
                .getDefaultRenderer(Float.class)));
        jtable_.setDefaultRenderer(Boolean.class, new RendererDecorator(jtable_
                .getDefaultRenderer(Boolean.class)));
        jtable_.setDefaultRenderer(Object.class, new RendererDecorator(jtable_
                .getDefaultRenderer(Object.class)));

        DbbDataTypeRenderer.setExtraSpacing(extraSpacing);
    }

    /**
     * Move down the rows 'rows' in the model table.
     */
    public void moveDownRows(int[] rows) {
        // The selection follows the block one row down unless the last index was already the final
        // row. Example: rows {3, 4} give index1 = 4 + 2 - 2 = 4 and index2 = 5, selecting rows 4
        // to 5.
        model_.moveDownRows(rows);
        if (rows[rows.length - 1] < this.getRows() - 1) {
            int index1 = rows[rows.length - 1] + 2 - rows.length;
            int index2 = rows[rows.length - 1] + 1;

            jtable_.setRowSelectionInterval(index1, index2);
        }
    }

    /**
     * Clear all table contents.
     */
    public void clear() {
        // Setting repaintTable_ makes the next addRows save the current layout and rebuild the
        // columns; colCount_ keeps its old value until then.
        jtable_.clearSelection();
        model_.clear();
        rowCount_ = model_.getRowCount();
        repaintTable_ = true;
    }

    /**
     * Sort the table rows by the columns 'column_vector' (from left to right)
     * in ascending or descending order.
     */
    public void sort(Vector<String> column_vector,
            Vector<Boolean> criteria_vector) {

        // Pairs each requested column name with its criterion, using true when criteria_vector is
        // shorter. Names not found among the first colCount_ model columns are skipped along with
        // their criterion, so the two vectors passed to the sorter stay aligned. Example: columns
        // {a, x, b} with criteria {false} and no column x give the indexes of a and b with {false,
        // true}.
        int column_len = column_vector.size();
        int criteria_len = criteria_vector.size();
        String column_name = null;
        String model_column_name = null;
        Boolean criterion = null;
        Boolean ascending_criterion = new Boolean(true);

        Vector<Integer> col_indexes = new Vector<Integer>();
        Vector<Boolean> boolean_values = new Vector<Boolean>();

        for (int i = 0; i < column_len; i++) {
            column_name = column_vector.elementAt(i);

            if (i < criteria_len) {
                criterion = criteria_vector.elementAt(i);
            } else {
                criterion = ascending_criterion;
            }

            for (int k = 0; k < colCount_; k++) {
                model_column_name = model_.getColumnName(k);
                if (column_name.equals(model_column_name)) {
                    col_indexes.addElement(new Integer(k));
                    boolean_values.addElement(criterion);
                    break;
                }
            }
        }

        sorter.sortByColumns(col_indexes, boolean_values);
    }

    /**
     * Organize the rows in the table in an ASCII format ready to be printed.
     */
    public String printTable() {

        // Builds fixed-width text: one header line, a line of equals signs as long as the header,
        // then one line per row, with each cell padded by a PrintFormat and followed by a space.
        long start_time = System.currentTimeMillis();

        String separator = " ";
        PrintFormat format[] = new PrintFormat[colCount_];
        String header_str = "";

        FontMetrics fm = jtable_.getFontMetrics(jtable_.getFont());
        int char_len = fm.stringWidth("0");

        // Loops over view columns, so the printed order follows the current arrangement and hidden
        // columns are absent.
        for (int i = 0; i < jtable_.getColumnCount(); i++) {
            Class<?> column_class = jtable_.getColumnClass(i);
            String column_name = jtable_.getColumnName(i);
            String class_name = column_class.getName();
            boolean left = true;

            // Integer, Long, Double and Float columns are printed right-aligned; all other columns
            // are left-aligned.
            if (class_name.equals(Integer.class.getName())
                    || class_name.equals(Long.class.getName())
                    || class_name.equals(Double.class.getName())
                    || class_name.equals(Float.class.getName())) {
                left = false;
            }

            // The width is read from column_model by view position, so the model built by
            // buildTableColumns must exist.
            TableColumn col = column_model.getColumn(i);

            int col_width = col.getWidth();

            // Example: a 126-pixel column with a 7-pixel zero gives (126 - 6) / 7 = 17, plus 2
            // makes 19 characters; a result of 0 or less is kept without the extra 2.
            int numChars = (col_width - PADDING_) / char_len;

            numChars = numChars > 0 ? numChars + 2 : numChars;
            format[i] = new PrintFormat(numChars, left);

            header_str +=
                    new PrintFormat(numChars).sprintf(column_name)
                            + separator;
        }

        StringBuffer header_line = new StringBuffer();

        for (int i = 0; i < header_str.length(); i++) {
            header_line.append("=");
        }

        StringBuffer ret = new StringBuffer();

        ret.append(header_str).append("\n").append(header_line).append("\n");

        // Rows run up to the cached rowCount_ and are read in the table's current sorted order.
        for (int i = 0; i < rowCount_; i++) {
            StringBuffer row_str = new StringBuffer();

            for (int k = 0; k < jtable_.getColumnCount(); k++) {

                Object obj_value = jtable_.getValueAt(i, k);
                String v = "";

                if (obj_value != null) {

                    try {

                        // Text is taken from the renderer so it matches what is on screen; a
                        // renderer that does not return a JLabel falls back to the value's
                        // toString.
                        TableCellRenderer r = jtable_.getCellRenderer(i, k);

                        Component cell =
                                r.getTableCellRendererComponent(jtable_,
                                        obj_value, true, true, i, k);
                        v = ((JLabel) cell).getText();

                    } catch (java.lang.ClassCastException e) {
                        v = jtable_.getValueAt(i, k).toString();
                    }
                }

                // If formatting throws, the raw text is appended without padding.
                try {
                    row_str.append(format[k].sprintf(v)).append(separator);
                } catch (Exception e) {
                    row_str.append(v).append(separator);
                }

            }
            ret.append(row_str).append("\n");
        }

        // Timing only feeds the debug log and has no effect on the returned text.
        long end_time = System.currentTimeMillis();
        long diff_time = end_time - start_time;

        stdlog_.debug("Print execution time: " + diff_time + " ms");

        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss.SSS");
        stdlog_.debug("Print execution time: "
                + date_format.format(new java.util.Date(diff_time - 12600000L)));
        return ret.toString();
    }


    /**
     * Produces the same text layout as printTable, but it is static and works on any JTable: it
     * reads the column model, widths and font from the given table and prints only its selected
     * rows, not all of them. Widths, alignment and renderer text follow the same rules, including
     * right-aligning Integer, Long, Double and Float columns and falling back to toString for
     * renderers that do not return a JLabel. With no selection, only the header and its underline
     * are returned.
     */
    public static String printSelectedTable(JTable table) {

        int[] rows = table.getSelectedRows();

        long start_time = System.currentTimeMillis();

        TableColumnModel columnModel = table.getColumnModel();

        String separator = " ";
        int columnCount = table.getColumnCount();

        PrintFormat format[] = new PrintFormat[columnCount];
        String header_str = "";

        FontMetrics fm = table.getFontMetrics(table.getFont());

        int char_len = fm.stringWidth("0");

        for (int i = 0; i < columnCount; i++) {

            Class<?> column_class = table.getColumnClass(i);
            String column_name = table.getColumnName(i);
            String class_name = column_class.getName();
            boolean left = true;

            if (class_name.equals(Integer.class.getName())
                    || class_name.equals(Long.class.getName())
                    || class_name.equals(Double.class.getName())
                    || class_name.equals(Float.class.getName())) {
                left = false;
            }

            TableColumn col = columnModel.getColumn(i);
            int col_width = col.getWidth();
            int numChars = (col_width - PADDING_) / char_len;
            numChars = numChars > 0 ? numChars + 2 : numChars;
            format[i] = new PrintFormat(numChars, left);

            header_str +=
                    new PrintFormat(numChars).sprintf(column_name)
                            + separator;
        }

        StringBuffer header_line = new StringBuffer();

        for (int i = 0; i < header_str.length(); i++) {
            header_line.append("=");
        }

        StringBuffer ret = new StringBuffer();

        ret.append(header_str).append("\n").append(header_line).append("\n");

        // Rows are printed in the order getSelectedRows returns them.
        for (int rowId : rows) {
            StringBuffer row_str = new StringBuffer();

            for (int k = 0; k < table.getColumnCount(); k++) {

                Object obj_value = table.getValueAt(rowId, k);
                String v = "";

                if (obj_value != null) {

                    try {

                        TableCellRenderer r =
                                table.getCellRenderer(rowId, k);

                        Component cell =
                                r.getTableCellRendererComponent(table,
                                        obj_value, true, true, rowId, k);
                        v = ((JLabel) cell).getText();

                    } catch (java.lang.ClassCastException e) {
                        v = table.getValueAt(rowId, k).toString();
                    }
                }

                try {
                    row_str.append(format[k].sprintf(v)).append(separator);
                } catch (Exception e) {
                    row_str.append(v).append(separator);
                }

            }
            ret.append(row_str).append("\n");
        }

        long end_time = System.currentTimeMillis();
        long diff_time = end_time - start_time;

        stdlog_.debug("Print execution time: " + diff_time + " ms");

        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss.SSS");
        stdlog_.debug("Print execution time: "
                + date_format.format(new java.util.Date(diff_time - 12600000L)));
        return ret.toString();
    }


    /**
     * Returns the table as strings: row 0 holds the view column names, and rows 1 to rowCount_
     * hold the renderer text of each cell, with empty strings for null values. The array is
     * colCount_ wide, so when fewer columns are shown the trailing entries stay null. Example: 2
     * rows and 3 shown columns give a 3 by 3 array.
     */
    public String[][] getArrayTable() {

        String[][] matrixTable = new String[rowCount_ + 1][colCount_];

        long start_time = System.currentTimeMillis();

        for (int i = 0; i < jtable_.getColumnCount(); i++) {
            String column_name = jtable_.getColumnName(i);

            matrixTable[0][i] = column_name;
        }

        for (int i = 0; i < rowCount_; i++) {

            for (int k = 0; k < jtable_.getColumnCount(); k++) {

                Object obj_value = jtable_.getValueAt(i, k);
                String v = "";

                if (obj_value != null) {

                    try {

                        TableCellRenderer r = jtable_.getCellRenderer(i, k);

                        Component cell =
                                r.getTableCellRendererComponent(jtable_,
                                        obj_value, true, true, i, k);
                        v = ((JLabel) cell).getText();

                    } catch (java.lang.ClassCastException e) {
                        v = jtable_.getValueAt(i, k).toString();
                    }
                }

                matrixTable[i + 1][k] = v;

            }

        }

        long end_time = System.currentTimeMillis();
        long diff_time = end_time - start_time;

        stdlog_.debug("Print execution time: " + diff_time + " ms");

        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss.SSS");
        stdlog_.debug("Print execution time: "
                + date_format.format(new java.util.Date(diff_time - 12600000L)));
        return matrixTable;
    }


    public int getDefaultFontSize() {
        return defaultFontSize_;
    }

    public void setDefaultFontSize(int defaultFontSize) {
        defaultFontSize_ = defaultFontSize;
    }

    public void setHeaderRenderer(SortButtonRenderer renderer) {
        // Only columns built after this call use the new renderer; HeaderListener keeps the
        // renderer it was given in the constructor.
        headerRenderer_ = renderer;
    }

    public SortButtonRenderer getHeaderRenderer() {
        return headerRenderer_;
    }


    public int getCustomColumnWidth(String columnName) {
        // Unboxing needs an entry for the name; a column that was never built or loaded gives null
        // and a NullPointerException.
        int result = customColumnWidth.get(columnName);

        return result;
    }

    public void setCustomColumnWidth(String columnName, int width) {
        customColumnWidth.put(columnName, new Integer(width));
    }

    public int getDefaultColumnWidth(String columnName) {
        // Same unboxing rule: the name must have been built at least once.
        return defaultColumnWidth.get(columnName);
    }

    public void addContainerDataType(Class<? extends ContainerDataType> clazz,
            ContainerDataType containerDataType) {
        // Both registration methods fill dataTypes_; setColumnSizes picks an instance by the
        // column's class at the next build.
        dataTypes_.put(clazz, containerDataType);
    }


    public void putColToRendererMapping(Class<? extends DbbDataType> key,
            DbbDataType objMapping) {
        dataTypes_.put(key, objMapping);
    }

    public void rearrangeColumns() {

        // Walks the saved names in order and moves each matching current column to the next front
        // position, so saved columns lead in saved order and unsaved ones follow in their existing
        // relative order. Example: saved [c, a] on columns [a, b, c] moves c to 0, giving [c, a,
        // b], and a is then already at 1. Saved names with no current column are skipped, and
        // column_model must already be built.
        synchronized (column_model) {

            // ... riordino le colonne secondo la lista degli ordini delle
            // colonne del column_model precedente

            int columnCount = column_model.getColumnCount();

            int newIndexColumn = 0;

            for (int i = 0; i < columnModelPrevious.size(); i++) {

                String headerValuePrevious = columnModelPrevious.get(i);

                for (int j = 0; j < columnCount; j++) {

                    Object headerValue =
                            column_model.getColumn(j).getHeaderValue();

                    // Header values are compared with equals against the saved name, and the first
                    // match from the left is moved.
                    if (headerValue.equals(headerValuePrevious)) {
                        column_model.moveColumn(j, newIndexColumn);
                        newIndexColumn++;
                        break;
                    }
                }
            }
        }

    }

    public void restoreSelection() {
        // Delegates to MyJTable, so the same precondition on captured rows applies.
        this.jtable_.restoreSelection();
    }

}
