/*
 * Shows SQL query result rows in a Swing JTable. The rows live in a DbbTableModel that is viewed
 * through an OhsTableSorter, so clicking a header reorders what is displayed without changing the
 * model. addRows, addColumn, setColumn and insertRow each update the cached row and column counts
 * and send a TableModelEvent to the sorter. Columns are rebuilt into a fresh column model and
 * sized from character counts times the pixel width of "0", skipping names given to hideColumn.
 * Named java.awt.Color constants are recorded per class and reapplied to column renderers after
 * every rebuild, and printTable renders the visible columns as fixed-width text.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.gui.widgets.OhsTableSorter;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

public class DbbTable {

    

    protected JScrollPane scrollPanel_;
    /**
     * The Class object is cached in dbbTableClass the same lazy way as the other Class fields
     * below. That field has no initializer, so the value stored here is not overwritten when its
     * later declaration is reached in textual order.
     */
    private static Category stdlog_ = Category.getInstance(
            (DbbTable.dbbTableClass != null) ? DbbTable.dbbTableClass : ( DbbTable.dbbTableClass = classForName("org.renvivel.ohs.dbb.client.DbbTable")));
    
    protected JTable jtable_ ;
    /**
     * Maps a value class (a plain type or a DbbDataType subclass) to a Color. setBackground(Class,
     * String) fills it and applyColRendererConf reads it after each column rebuild; columnFgMap_
     * works the same way for foregrounds.
     */
    protected Hashtable columnBgMap_;
    protected Hashtable columnFgMap_;
    /**
     * Cached counts refreshed from model_ after mutations; getRows and printTable use these rather
     * than asking the JTable.
     */
    protected int rowCount_ ;
    protected int colCount_ ;
    /**
     * Extra pixels added to each computed column width; printTable subtracts it again to turn a
     * pixel width back into a character count.
     */
    private final static int PADDING_ = 6;
    protected DbbTableModel model_;
    protected OhsTableSorter sorter;
    protected TableColumnModel column_model;
    /**
     * True until the first addRows builds the columns; clear sets it back so the next addRows
     * rebuilds them for the new result.
     */
    private boolean repaintTable_ = true;
    /**
     * Used as a set of column names, with each name stored as both key and value; a name must
     * match model_.getColumnName exactly to take effect.
     */
    private Hashtable hideCols = new Hashtable();

    

    /**
     *  Constructor for the DbbTable object
     */
    public DbbTable()
    {
        columnBgMap_ = new Hashtable();
        columnFgMap_ = new Hashtable();
        model_ = new DbbTableModel();

        // The JTable sees the sorter, not model_, so view row indexes are sorted positions while
        // model_ keeps insertion order until saveSortCriteriaToModel runs.
        sorter = new OhsTableSorter(model_);
        jtable_ = new JTable(sorter);

        scrollPanel_ = new JScrollPane(jtable_);
        // Activate listener on the header for sorting
        sorter.addMouseListenerToHeaderInTable(jtable_);
        // With auto-resize off the JTable keeps the widths computed in setColumnSizes, and the
        // scroll pane scrolls sideways instead of squeezing columns.
        jtable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setUI();
        setDefaultRenderers();
    }

    /**
     * Makes the displayed order permanent by rewriting model_ in view order. indexes[i] is the
     * model row shown at position i, so indexes {2,0,1} over rows A,B,C produce C,A,B, and the new
     * vector holds exactly indexes.length rows.
     */
    public void saveSortCriteriaToModel(){
        int[] indexes = sorter.getIndexes();
        Vector newDataVector = new Vector();
        // save the rows from the model vector accordenly to the sort index
        Vector modelDataVector = model_.getDataVector();
        for (int i=0;i<indexes.length;i++){
            newDataVector.addElement(modelDataVector.elementAt(indexes[i]));
        }
        // copy the sorted vector into the model vector
        model_.setDataVector(newDataVector);
    }
    
    public void removeSortListener(){
        sorter.removeMouseListenerToHeaderInTable(jtable_);
    }
    
    protected void setUI()
    {
        jtable_.setUI(new DbbTableUI());
    }


    protected void setDefaultRenderers()
    {
        // Renderers are chosen by column value class; each Class object is loaded once and then
        // kept in its static field.
        jtable_.setDefaultRenderer((integerClass != null)? integerClass: (integerClass =classForName("java.lang.Integer")), new DbbIntegerRenderer());
        jtable_.setDefaultRenderer((floatClass != null)? floatClass: ( floatClass =classForName("java.lang.Float"))  , new DbbFloatRenderer());
        jtable_.setDefaultRenderer((booleanClass != null)? booleanClass: ( booleanClass =classForName("java.lang.Boolean")) , new DbbBooleanRenderer());
    }


    /**
     * Called by buildTableColumns after column_model has been replaced, so colCount_ must already
     * match model_. Each column that is not hidden becomes a TableColumn whose width is the
     * character count times the width of "0" plus PADDING_; for a column named "AMOUNT" (6 chars)
     * with model size 10 and a 7-pixel "0", that is 10*7+6 = 76.
     */
    protected void setColumnSizes()
    {
        int width = 0;
        int column_size=0;
        String column_name = null;
        Class class_in = null;
        DbbDataTypeRenderer renderer = null;
        FontMetrics header_fm = jtable_.getFontMetrics(jtable_.getFont());
        for (int i = 0; i < colCount_; i++)
        {
            column_name = model_.getColumnName(i);
            // do not add the column if the user doesnt want to display it
            if (!hideCols.containsKey(column_name)){
                class_in = model_.getColumnClass(i);

                renderer = null;
                column_size = 0;
                // For DbbDataType columns the length comes from a fresh instance, so the class
                // needs an accessible no-argument constructor. If instantiation fails the stack
                // trace is printed, column_size stays 0 and the width is just PADDING_.
                if (((dbbDataTypeClass != null) ? dbbDataTypeClass : (dbbDataTypeClass = classForName("org.renvivel.ohs.dbb.client.DbbDataType")))
                .isAssignableFrom(class_in)){
                    int l = 0;
                    renderer = new DbbDataTypeRenderer(class_in);
                    try {
                        DbbDataType type_ = (DbbDataType)class_in.newInstance();
                        l = type_.getDataTypeLength();
                        column_size = Math.max(l, column_name.length());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    width = column_size * header_fm.stringWidth("0") + PADDING_;
                    stdlog_.debug("+++Column: <"+i+">  Class: <"+class_in+"> Column Length: <"+l+"> Column Length2: <"+column_size+"> Column Width: <"+width+">\n");
                } else {
                    // Other columns use the larger of the model's declared size and the header
                    // name length, so the header text always fits.
                    column_size = Math.max(model_.getColumnSize(i), column_name.length());
                    width = column_size * header_fm.stringWidth("0") + PADDING_;
                    stdlog_.debug("===Column: <"+i+">  Class: <"+class_in+"> Column Length: <"+model_.getColumnSize(i)+"> Column Length2: <"+column_size+"> Column Width: <"+width+">\n");
                }
                // Passing model index i means a view column still reads the right model column
                // when earlier columns are hidden; the minimum width keeps users from shrinking it
                // below the computed size.
                TableColumn col = new TableColumn(i, width);
                col.setMinWidth(width);
                col.setHeaderValue(column_name);
                column_model.addColumn(col);
                // Only DbbDataType columns get their own renderer; the others fall back to the
                // JTable's default renderer for their value class.
                if(renderer != null)
                {
                    col.setCellRenderer(renderer);
                }
            }
        }
    }

    /**
     * Each call discards the previous column model, so user resizing and reordering are lost.
     * applyColRendererConf has to run after setColumnModel because it reads the columns from
     * jtable_.
     */
    protected void buildTableColumns()
    {
        column_model = new DefaultTableColumnModel();
        setColumnSizes();
        jtable_.setColumnModel(column_model);
        applyColRendererConf();
        // Add a table header
        JTableHeader header = new JTableHeader(column_model);
        header.setTable(jtable_);
        // Selected view indexes may point at different rows after a rebuild, so the selection is
        // dropped.
        jtable_.clearSelection();
    }

    public int getRows()
    {
        return rowCount_;
    }


    public int getColumns()
    {
        return colCount_;
    }


    /**
     * Walks every row in sorted order and keeps each value not already present, using equals
     * through Vector.contains, so all nulls count as one value. col is a model column index,
     * because it goes to the sorter rather than the JTable's column model.
     */
    public int getDistinctCellCountAtColumn(int col)
    {
        Vector col_vct = new Vector();
        for(int i = 0; i < getRows(); i++)
        {
            Object obj = getValueAt(i, col);
            if(!col_vct.contains(obj))
            {
                col_vct.addElement(obj);
            }
        }
        return col_vct.size();
    }

    public int[] getSelectedRows(){
        return jtable_.getSelectedRows();
    }
    
    public int getSelectedRow(){
        return jtable_.getSelectedRow();
    }
    
    
    /**
     * Asks the JTable, which gets its count from the sorter, whereas getRows returns the cached
     * rowCount_.
     */
    public int getRowCount(){
        return jtable_.getRowCount();
    }
    
    
    public JTable getTable()
    {
        return jtable_;
    }


    
    /**
     * Returns the sorter that the JTable displays; getTableModel below returns the unsorted
     * model_.
     */
    public TableModel getModel()
    {
        return jtable_.getModel();
    }


    

    

    
    public TableModel getTableModel(){
        return model_;
    }
    
    /**
     * The new sorter is pointed at model_ and then installed as the JTable's model, so later value
     * lookups through the sorter go to the replacement.
     */
    public void setSorter(OhsTableSorter srtr){
        sorter = srtr;
        sorter.setModel(model_);
        jtable_.setModel(sorter);
    }

    public void enableHeaderSorting(boolean yo){
        if (yo)sorter.addMouseListenerToHeaderInTable(jtable_);
        else sorter.removeMouseListenerToHeaderInTable(jtable_);
    }

    /**
     * Takes effect only at the next column rebuild, that is the next addColumn or setColumn, or
     * the first addRows after construction or clear.
     */
    public void hideColumn(String col_name){
        hideCols.put(col_name, col_name);
    }
    
    
    
    /**
     *  Sets the SelectedRow attribute of the DbbTable object
     *
     */
    public void setSelectedRow(int row){
        // row is a view index; the JTable throws IllegalArgumentException if it is outside the
        // current row range.
        JTable table = this.getTable();
        table.setRowSelectionInterval(row , row);
    }
    
    public void deselectRow(int row){
        jtable_.removeRowSelectionInterval(row, row);
    }
    
    public void selectAllRows(){
        jtable_.selectAll();
    }
    
    public void clearSelection(){
        jtable_.clearSelection();
    }
    
    public void setFont(Font table_font )
    {
        jtable_.setFont(table_font);
    }

    public void setShowGrid(boolean bln)
    {
        jtable_.setShowGrid(bln);
    }

    public void setShowVerticalLines(boolean bln)
    {
        jtable_.setShowVerticalLines(bln);
    }

    public void setShowHorizontalLines(boolean bln)
    {
        jtable_.setShowHorizontalLines(bln);
    }

    public void setGridColor(String color_)
    {
        // An unknown colour name gives white, the default returned by getColor.
        Color col = getColor(color_);
        jtable_.setGridColor(col);
    }

    

    /**
     * Colours the current default renderer for class_in straight away, if one exists, and also
     * records the colour so that column renderers keyed by the same class pick it up at the next
     * rebuild. The renderer is cast to JComponent.
     */
    public void setBackground(Class class_in, String color_)
    {
        Color col = getColor(color_);
        JComponent comp = (JComponent)jtable_.getDefaultRenderer(class_in);
        stdlog_.debug("set background ");
        if(comp != null)
        {
            comp.setBackground(col);
        }
        columnBgMap_.put(class_in, col);
    }

    public void setSelectionBackground(String sel_bg)
    {
        Color col = getColor(sel_bg);
        jtable_.setSelectionBackground(col);
    }


   
    
    /**
     * Besides the table itself, only the three renderers registered in setDefaultRenderers are
     * recoloured.
     */
    public void setBackground(String color_)
    {
        Color col = getColor(color_);
        jtable_.setBackground(col);
        ((JComponent)jtable_.getDefaultRenderer((booleanClass != null)? booleanClass: (booleanClass =classForName("java.lang.Boolean")))).setBackground(col);
        ((JComponent)jtable_.getDefaultRenderer((integerClass != null)? integerClass: (integerClass =classForName("java.lang.Integer")))).setBackground(col);
        ((JComponent)jtable_.getDefaultRenderer((floatClass != null)? floatClass: (floatClass =classForName("java.lang.Float")))).setBackground(col);
    }

    public void setForeground(String color_)
    {
        Color col = getColor(color_);
        jtable_.setForeground(col);
        ((JComponent)jtable_.getDefaultRenderer((booleanClass != null)? booleanClass: (booleanClass =classForName("java.lang.Boolean")))).setForeground(col);
        ((JComponent)jtable_.getDefaultRenderer((integerClass != null)? integerClass: ( integerClass =classForName("java.lang.Integer")))).setForeground(col);
        ((JComponent)jtable_.getDefaultRenderer((floatClass != null)? floatClass: (floatClass =classForName("java.lang.Float")))).setForeground(col);
    }

    public void setSelectionForeground(String sel_fg)
    {
        Color col = getColor(sel_fg);
        jtable_.setSelectionForeground(col);
    }



    /**
     * Does nothing until a per-class colour has been recorded. Only columns with their own
     * renderer are touched, which means the DbbDataType columns set up in setColumnSizes. The
     * lookup key is the data type held by a DbbDataTypeRenderer, or otherwise the renderer's own
     * class.
     */
    protected void applyColRendererConf()
    {
        if(columnFgMap_.size() > 0 || columnBgMap_.size() > 0)
        {
            TableColumnModel column_model = jtable_.getColumnModel();
            int cnt = column_model.getColumnCount();
            Color col = null;
            String col_name = null;
            // for each column
            for (int i=0;i<cnt;i++){
                // This is the header name at view position i, so it can be checked against the
                // hidden names.
                col_name = jtable_.getColumnName(i);
                stdlog_.debug(" apply render to col: "+col_name);
                // do not use render for hidden columns
                if (!hideCols.containsKey(col_name)){
                    JComponent comp = (JComponent)column_model.getColumn(i).getCellRenderer();
                    // if the column has a renderer
                    if (comp != null){
                        Class class_in = null;
                        if (((dbbDataTypeRendererClass != null)? dbbDataTypeRendererClass: (dbbDataTypeRendererClass = classForName("org.renvivel.ohs.dbb.client.DbbDataTypeRenderer")))
                                .isAssignableFrom(comp.getClass())){
                            class_in = ((DbbDataTypeRenderer)comp).getDbbDataTypeRenderer();
                        } else {
                            class_in = comp.getClass();
                        }
                        stdlog_.debug(" found renderer "+comp.getClass());
                        
                        col = null;
                        // Foreground and background are applied independently, each only when the
                        // map has an entry for this class.
                        if((col = (Color)columnFgMap_.get(class_in)) != null) {
                            comp.setForeground(col);
                        }
                        col = null;
                        if((col = (Color)columnBgMap_.get(class_in)) != null) {
                            comp.setBackground(col);
                        }
                    }
                }
            } //for columns
            
        }

    }                                               


    public void setForeground(Class class_in, String color_)
    {
        Color col = getColor(color_);
        JComponent comp = (JComponent)jtable_.getDefaultRenderer(class_in);
        stdlog_.debug("set foreground ");
        if(comp != null){
            comp.setForeground(col);
        }
        columnFgMap_.put(class_in, col);
    }


    /**
     * Looks the name up among the public fields of java.awt.Color whose type is Color, so "red"
     * and "RED" each resolve to a constant. The match is case-sensitive, and both a null and an
     * unmatched name leave the default white.
     */
    protected Color getColor(String field_)
    {
        Color col = Color.white;
        try
        {
            Class color_class = Class .forName("java.awt.Color");
            Field[] color_fields = color_class.getFields();
            int f = 0;
            for(f = 0; f < color_fields.length; f++)
            {
                if(color_fields[f].getType().getName().equals("java.awt.Color")
                        && color_fields[f].getName().equals(field_))
                {
                    col = (Color)color_fields[f].get(null);
                }
            }
        }
        catch(ClassNotFoundException cfe)
        {
            stdlog_.error("Calss Color not found" , cfe);
        }
        catch(IllegalAccessException iae)
        {
            stdlog_.error("field \"" + field_ + "\" not accessible" ,iae);
        }
        return col;
    }

    
    
    /**
     *  return the value from the sorted model
     */
    public Object getValueAt(int row, int col)
    {
        // row is a sorted view position, and the sorter maps it to the model row.
        return  sorter.getValueAt(row, col);
    }


    /**
     *  The getValueAt method, return a Object, the type depends of the column type.
     *  The column is referenced by the column_name string.
     */
    public Object getValueAt(int row, String column)
    {
        return  sorter.getValueAt(row, column);
    }
    
    /**
     * Both indexes are view indexes, so hidden or reordered columns change which model column col
     * refers to.
     */
    public Object getValueFromJtableAt(int row, int col){
        return jtable_.getValueAt(row, col);
    }
        
    /**
     *  Gets the ColIdFromName attribute of the DbbTable object
     */
    public int getColIdFromName(String full_name)
    {
        return sorter.getColIdFromName(full_name);
    }

    public JScrollPane getScrollPanel()
    {
        return scrollPanel_;
    }

    public void setReorderingAllowed(boolean bln)
    {
        this.jtable_.getTableHeader().setReorderingAllowed(bln);
    }


    

    /**
     * Appends the rows to model_ and refreshes both counts. Columns are built only on the first
     * call after construction or clear, so later calls keep the existing layout; the event lets
     * the sorter re-index over the grown model.
     */
    public void addRows(DbbSqlQueryResult data)
    {
        this.model_.addRows(data);
        this.rowCount_ = model_.getRowCount();
        this.colCount_ = model_.getColumnCount();
        if(repaintTable_)
        {
            repaintTable_ = false;
            buildTableColumns();
        }
        sorter.tableChanged(new javax.swing.event.TableModelEvent(model_));
    }


    
    /**
     * Unlike addRows, this always rebuilds the columns so the new column is sized, then rewires
     * the sorter to model_ and refreshes it.
     */
    public void addColumn(String name, Object[] values,  Class column_class)
    {
        this.model_.addColumn(name, values, column_class);
        this.colCount_ = model_.getColumnCount();
        buildTableColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new javax.swing.event.TableModelEvent(model_));
    }

    
    public void addColumn(String name, Object[] values,  Class column_class,int col)
    {
        this.model_.addColumn(name, values, column_class , col);
        this.colCount_ = model_.getColumnCount();
        buildTableColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new javax.swing.event.TableModelEvent(model_));
    }

    

    

    

    /**
     * Replaces the column at index col, so the column count is unchanged and colCount_ is not
     * refreshed.
     */
    public void setColumn(String name, Object[] values,  Class column_class, int col)
    {
        this.model_.setColumn(name, values, column_class , col);
        buildTableColumns();
        sorter.setModel(model_);
        sorter.tableChanged(new javax.swing.event.TableModelEvent(model_));
    }

    

    public void insertRow(Object[] values , int index)
    {
        model_.insertRow(values, index);
        rowCount_ = model_.getRowCount();
        sorter.setModel(model_);
        sorter.tableChanged(new javax.swing.event.TableModelEvent(model_));
    }

    

    /**
     * The indexes are handed to model_ unchanged, with no mapping through the sorter, and the
     * counts are re-read afterwards.
     */
    public void removeRows(int[] rows)
    {
        rowCount_ = model_.getRowCount();
        System.out.println("before rows "+rowCount_);
        model_.removeRows(rows);
        rowCount_ = model_.getRowCount();
        colCount_ = model_.getColumnCount();
        System.out.println("after rows "+rowCount_);
    }

    

    /**
     * After the model moves the block up, the same block is reselected one row higher. rows must
     * be non-empty and is read as an ascending run: {3,4,5} selects rows 2 to 4. When rows[0] is
     * 0, start is -1 and the selection is left as it was.
     */
    public void moveUpRows(int[] rows)
    {
        model_.moveUpRows(rows);
        int start = rows[0]-1;
        if (start >= 0){
            jtable_.setRowSelectionInterval(start, start + rows.length-1);
        }

    }
    
    /**
     * A null node changes nothing. Grid lines are always set from the config, while colours and
     * the font are applied only when their values are non-empty.
     */
    public void setGraphicProperties(GTreeNode cstm_graphic_props){
        int table_style = Font.PLAIN;
        if (null != cstm_graphic_props){
            OHSConfig cfg = new OHSConfig(cstm_graphic_props);
            stdlog_.debug(" Table custom properties:\n"+cfg.toString());
            // set table border
            boolean horizontal = cfg.getBoolean("horizontal");
            stdlog_.debug("horizontal: "+horizontal);
            setShowHorizontalLines(horizontal);
            boolean vertical = cfg.getBoolean("vertical");
            stdlog_.debug("vertical: "+vertical);
            setShowVerticalLines(vertical);
            // table background and foreground
            String value = cfg.getValue("background");
            if (!value.equals("")){
                stdlog_.debug("background: "+value);
                setBackground(value);
            }
            value = cfg.getValue("foreground");
            if (!value.equals("")){
                stdlog_.debug("foreground: "+value);
                setForeground(value);
            }
            value = cfg.getValue("gridColor");
            if (!value.equals("")){
                stdlog_.debug("gridColor: "+value);
                setGridColor(value);
            }
            
            // selected cell color
            value = cfg.getValue("activeForeground");
            if (!value.equals("")){
                stdlog_.debug("activeForeground: "+value);
                setSelectionForeground(value);
            }
            value = cfg.getValue("activeBackground");
            if (!value.equals("")){
                stdlog_.debug("activeBackground: "+value);
                setSelectionBackground(value);
            }
            // set font
            value = cfg.getValue("fontFace");
            if (!value.equals("")){
                stdlog_.debug("fontFace: "+value);
                String style = cfg.getValue("fontStyle");
                // Only the exact strings "BOLD" and "ITALIC" change the style; anything else keeps
                // Font.PLAIN.
                if (style.equals("BOLD"))table_style = Font.BOLD;
                else if (style.equals("ITALIC"))table_style = Font.ITALIC;
                stdlog_.debug("fontStyle: "+style);
                // The size falls back to 12 through the default argument of getInteger.
                int size = cfg.getInteger("fontSize", 12);
                stdlog_.debug("fontSize: "+size);
                setFont(new Font(value,table_style,size));
            }
        }        
    }

    /**
     * Reselects the moved block one row lower, reading rows as an ascending run. For {3,4,5} in a
     * ten-row table start is 5, so rows 4 to 6 are selected; when the last row is already at the
     * bottom, nothing is reselected.
     */
    public void moveDownRows(int[] rows)
    {
        model_.moveDownRows(rows);
        int start = rows[rows.length-1];
        if (start < (getRows()-1)){
            jtable_.setRowSelectionInterval(start + 2 - rows.length, start+1);
        }
    }

    

    /**
     * colCount_ is kept until the next addRows refreshes it, and repaintTable_ makes that call
     * rebuild the columns.
     */
    public void clear()
    {
        this.model_.clear();
        this.rowCount_ = model_.getRowCount();
        repaintTable_ = true;
    }

    

    /**
     *
     * sort the DbbTableModel accordengly to Key and column_order
     *
     * @param  key        vector of columns
     * @param  ascending  vector of boolean orders
     */
    public void sort(Vector key, Vector ascending)
    {
        // Each key is matched exactly against the model's column names. Keys without a matching
        // column are skipped, and keys beyond the length of ascending sort ascending. For key
        // {"A","B","C"} with ascending {false}, the orders are false, true, true; if "B" is not
        // found, the sorter gets only A and C.
        int num_cols = key.size();
        int num_orders = ascending.size();
        String column_name = null;
        String full_name = null;
        Boolean default_ordering = new Boolean(true);
        Boolean ordering = null;
        Vector columns_index = new Vector();
        Vector column_orders = new Vector();
        for(int i = 0; i < num_cols; i++)
        {
            column_name = (String)key.elementAt(i);
            // columns without an explicit order are sorted ascending
            if(i < num_orders)
            {
                ordering = (Boolean)ascending.elementAt(i);
            }
            else
            {
                ordering = default_ordering;
            }

            for(int i_col = 0; i_col < colCount_; i_col++)
            {
                full_name = model_.getColumnName(i_col);
                       
                stdlog_.debug("Comparing <"+column_name+"> with <"+full_name+ ">");
                if(column_name.equals(full_name))
                {

                    columns_index.addElement(new Integer(i_col));
                    column_orders.addElement(ordering);
                    break;
                }
            } //for cols

        }

        sorter.sortByColumns(columns_index , column_orders);

    }

    

    
    /**
     * Builds a title line, an underline of "=" as long as the title, and one line per row, with
     * each cell padded through PrintFormat. Rows are counted with rowCount_ and columns with the
     * JTable's view count, and the widths come from column_model, so the columns must already have
     * been built.
     */
    public String printTable()
    {
        long before = System.currentTimeMillis();
        // build the title
        String title = "";
        PrintFormat[] formats = new PrintFormat[this.colCount_];

        String field_data_type = null;
        String field_title = "";
        //compute the width of a character in pixel
        String sdummy = "0";
        FontMetrics hr = jtable_.getFontMetrics(jtable_.getFont());
        int stringWidth = hr.stringWidth(sdummy);
        for(int field_index = 0; field_index < jtable_.getColumnCount(); field_index++)
        {
            Class class_in = jtable_.getColumnClass(field_index);
            field_title = jtable_.getColumnName(field_index);
            field_data_type = class_in.getName();
            //compute the number of characters associated to the field
            boolean is_string = true;
            if((field_data_type.equals(((integerClass != null)? integerClass: (integerClass =classForName("java.lang.Integer"))).getName()))
            || field_data_type.equals(((longClass != null)? longClass: (longClass =classForName("java.lang.Long"))).getName()))
            {
                is_string = false;
            }
            else if(field_data_type.equals(((doubleClass != null)? doubleClass: (doubleClass =classForName("java.lang.Double"))).getName())
            || field_data_type.equals(((floatClass != null)? floatClass: (floatClass =classForName("java.lang.Float"))).getName()))
            {
                is_string = false;
            }
            // get the current column width
            TableColumn col = column_model.getColumn(field_index);
            int col_width = col.getWidth();
            // recompute the number of character associated to the display
            int numCharacters = (col_width - PADDING_)/ stringWidth;
            // formats carries the numeric-or-string flag for the data cells, while line_format
            // pads the header without that flag.
            formats[field_index] = new PrintFormat(numCharacters, is_string);
            PrintFormat line_format = new PrintFormat(numCharacters);
            // add the field name to title
            title += line_format.sprintf(field_title) + " ";
        }

        String under_line = "";
        // draw the under line
        for(int i = 0; i < title.length(); i++)
        {
            under_line += "=";
        }
        String result = "";
        result += title + "\n";
        result += under_line + "\n";

        int col_index = 0;
        int row_index = 0;
        Object obj = null;
        String objValue = "";
        PrintFormat format = null;
        String line = "";
        for(row_index = 0; row_index < rowCount_; row_index++)
        {
            line = "";
            for(col_index = 0; col_index < jtable_.getColumnCount();col_index++)
            {
                objValue = "";
                obj = jtable_.getValueAt(row_index , col_index);
                if(obj == null)
                {
                    // let a nul value
                }
                else
                {
                    try{
                        TableCellRenderer cellRenderer = jtable_.getCellRenderer(row_index , col_index);
                        // The text comes from the cell's renderer so that printed values look as
                        // they do on screen; a renderer that does not return a JLabel falls back
                        // to the value's toString.
                        JLabel cellLabel = (JLabel)cellRenderer.getTableCellRendererComponent(jtable_, obj, true, true, row_index, col_index);
                        objValue = cellLabel.getText();    
                    } catch(ClassCastException e) {
                        objValue = (jtable_.getValueAt(row_index , col_index)).toString();
                    }
                }
                try
                {
                    format = formats[col_index];
                    // If formatting throws, the raw text is appended without padding.
                    line += format.sprintf(objValue) + " ";
                }
                catch(Exception nfe)
                {
                    // well, it is a string
                    line += objValue + " ";
                }
            }
            result += line + "\n";
        }
        long after = System.currentTimeMillis();
        long diff = after - before;
        System.out.println("Print execution time: " + diff+" ms");
        java.text.DateFormat format1 = new java.text.SimpleDateFormat("HH:mm:ss.SSS");
        System.out.println("Print execution time: " + format1.format(new java.util.Date(diff-4200000*3)));
        return result;
    }

    /**
     * These Class caches start as null and are filled the first time a (x != null) ? x : (x =
     * classForName(...)) expression runs.
     */
    static Class dbbTableClass;

    static Class integerClass;

    static Class floatClass;

    static Class booleanClass;

    static Class dbbDataTypeClass;

    static Class dbbDataTypeRendererClass;

    static Class longClass;

    static Class doubleClass;

    /*
     * Load a class for a given name.
     */
    static Class classForName(String name) {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so this
        // can be called inside field initializers and conditional expressions without a try block.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    
}
