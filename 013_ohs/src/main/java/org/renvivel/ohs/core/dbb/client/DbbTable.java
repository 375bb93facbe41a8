package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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
 * Display file records stored in a Vector. 
 */
public class DbbTable {

    /* Default font size */
    private int defaultFontSize_=12; 
    /**
     * Release Version
	 */
    private static final String rcsid = "$Id: DbbTable.java,v 1.29 2005/11/30 14:13:41 devuser Exp $";

    /**
     * Logger from Apache Group
	 */
    private static Logger stdlog_ = Logger.getLogger(DbbTable.class);

    /** Scroll pane */
    protected JScrollPane scrollPanel_;

    protected JTable jtable_=null;

    /** The following maps relate column to special (for a column) colors */
    protected Hashtable columnBgMap_=null;
    protected Hashtable columnFgMap_=null;

    /** The current number of rows in the table */
    protected int rowCount_=0;
    /** The current number of columns in the table */
    protected int colCount_=0;

    /** Padding between table cells, to be used to calculate the optimal
     * table column width
     */
    private static final int PADDING_ = 6;

    /** The TableModel containing the data to display */
    protected DbbTableModel model_ = null;

    /** Sorter placed between the model and the JTable */
    protected OhsTableSorter sorter = null;

    /**
     * column model holds the column information
     */
    protected TableColumnModel column_model=null;

    private boolean repaintTable_ = true;

    /** Hashtable with column name as key and column name as value to hide that column */
    private Hashtable hideCols = new Hashtable();

    // header renderer with sort arrow
    private SortButtonRenderer headerRenderer_;
    
    private HashMap defaultColWidth_=null;

    /**
     * Constructor
     */
    public DbbTable() {

	super();
		
	columnBgMap_ = new Hashtable();
	columnFgMap_ = new Hashtable();

	// Create JTable with sorter
	model_ = new DbbTableModel();
	// The JTable sees the sorter, not model_, so view rows follow the sort order and must be
	// mapped back to model rows.
	sorter = new OhsTableSorter(model_);
	jtable_ = new JTable(sorter);
	scrollPanel_ = new JScrollPane(jtable_);
	// add listener to table header
	JTableHeader header = jtable_.getTableHeader();
	
	// The renderer is set first because HeaderListener receives it below.
	setHeaderRenderer(new SortButtonRenderer());
	header.addMouseListener(new HeaderListener(header,
											   getHeaderRenderer(),this));
	// no automatic column resizing
	jtable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	setUI();
	setDefaultRenderers();
	
    }

    /**
     * Save col. sort criteria into model (called after sorting columns)
     */
    public void saveSortCriteriaToModel(){
	 // indexes[i] is the model row shown at view row i, so the data vector is rewritten in
	 // displayed order. Example: indexes {2,0,1} gives rows 2, 0, 1 of the old vector.
	 int[] indexes = sorter.getIndexes();
	 Vector newVec = new Vector();
	 Vector dataVector = model_.getDataVector();
	  for (int i = 0; i < indexes.length;i++) {
	   newVec.addElement(dataVector.elementAt(indexes[i]));
	  }
	 
	 model_.setDataVector(newVec);
    }

    /**
     * Remove sorting listener from the table's header
     */
    public void removeSortListener(){
	sorter.removeMouseListenerToHeaderInTable(jtable_);
    }
	
    /**
     * Associate the DbbTableUI looks and behaviour with the table
    */
    protected void setUI() {
	jtable_.setUI(new DbbTableUI());
    }

    /**
     * set the database renderers to be used when displaying this table
     * Currently only for Integer, Boolean and Float classes
     */
    protected void setDefaultRenderers() {
		
	// Only these three classes get custom renderers; other classes keep JTable defaults unless a
	// column sets its own.
	jtable_.setDefaultRenderer(Integer.class,
							   new DbbIntegerRenderer());
	jtable_.setDefaultRenderer(Float.class,
							   new DbbFloatRenderer());
	jtable_.setDefaultRenderer(Boolean.class,
							   new DbbBooleanRenderer());
	
    }

    /**
     * Calculate and set the width for the table columns based on the column
     * header length, the column data type length and the constant
     * parameter PADDING_
     */
    protected void setColumnSizes() {

	int width=0;
	int columnIndex=0;
	String column_name=null;
	TableColumn column=null;
	
	/* the column size is updated depending on the data it contains */
	defaultColWidth_=new HashMap();
	
	FontMetrics fmTable = jtable_.getFontMetrics(jtable_.getFont());
	
	for (int i = 0; i < colCount_; i++) {
	    column_name = model_.getColumnName(i);
	    if (!hideCols.containsKey(column_name)) {
		Class column_class = model_.getColumnClass(i);
				
		DbbDataTypeRenderer cell_renderer=null;
		/* Set the column size for this column */
		int column_len=0;
		int realDataSize=0;
		
		if (DbbDataType.class.isAssignableFrom(column_class)) {
		    cell_renderer = new DbbDataTypeRenderer(column_class, (DbbDataType) dataTypes_.get(column_class));
		    /* this is a DbbDataType, so get the specified len for that data type */
		    int column_class_len=0;
		    try {
			DbbDataType new_inst = dataTypes_.containsKey(column_class) ? (DbbDataType) dataTypes_.get(column_class) : (DbbDataType) column_class.newInstance();
			column_class_len=new_inst.getDataTypeLength();
			realDataSize = column_class_len*fmTable.stringWidth("B"); 
		    } catch (Exception e) { 
			stdlog_.warn("",e);
		    }
		} else {
		    realDataSize = model_.getColumnSize(i)*fmTable.stringWidth("0");
		}

		// With column_len at 0 the width is six "B" widths, e.g. 48 pixels when "B" is 8 pixels
		// wide.
		width=column_len+PADDING_*fmTable.stringWidth("B");;

		column = new TableColumn(i,width);
		column.setHeaderValue(column_name);

		column_model.addColumn(column);

		defaultColWidth_.put(column_name,new Integer(width));

		/* Use a special renderer based on the data type */
		if (cell_renderer!=null) {
		    column.setCellRenderer(cell_renderer);
		}
				
	    }
	}
    }

    /**
     * Calculate and set the width for the table columns based on the column
     * header length, the size of the data inside the column and the constant
     * parameter PADDING_. The width of the header is probably longer than this
     * calculated and so better taken.
     */
    protected void setColumnSizes2() {

		int width=0;
		int columnIndex=0;
		String column_name=null;
		TableColumn column=null;
		
		/* the column size is updated depending on the data it contains */
		defaultColWidth_=new HashMap();
		
		FontMetrics fmTable = jtable_.getFontMetrics(jtable_.getFont());
		FontMetrics fmHeader = jtable_.getTableHeader().getFontMetrics(jtable_.getTableHeader().getFont());
	
		for (int i = 0; i < colCount_; i++) {
			column_name = model_.getColumnName(i);
			// Hidden columns get no TableColumn, so view column indexes no longer match model
			// indexes; TableColumn(i, width) keeps the model index i so cell lookup still reaches
			// the right model column.
			if (!hideCols.containsKey(column_name)) {
				Class column_class = model_.getColumnClass(i);
				
				DbbDataTypeRenderer cell_renderer=null;
				/* Set the column size for this column */
				int column_len=0;
				
				// get table sort header renderer
				SortButtonRenderer headerButtonRenderer = getHeaderRenderer();
			
				if (DbbDataType.class.isAssignableFrom(column_class)) {
					cell_renderer = new DbbDataTypeRenderer(column_class, (DbbDataType) dataTypes_.get(column_class));
					/* this is a DbbDataType, so get the specified len for that data type */
					int column_class_len=0;
					try {
						headerButtonRenderer.setText(column_name);
						Dimension d = headerButtonRenderer.getPreferredSize();
						DbbDataType new_inst = dataTypes_.containsKey(column_class) ? (DbbDataType) dataTypes_.get(column_class) : (DbbDataType) column_class.newInstance();
						column_class_len=new_inst.getDataTypeLength();
						
						// take the max width from data type string and column name
						column_len = Math.max(column_class_len,column_name.length());

						int char_len = fmTable.stringWidth("0");
						// PADDING_ is in pixels here. Example: "0" 7 pixels wide and column_len 10
						// give 7*10+6 = 76; a header preferred width of 90 then wins with 96.
						width = char_len*column_len + PADDING_;
						
						// now take max from column itself or column name length (we take maximum of both)
						width = Math.max(width, d.width+PADDING_);

					} catch (Exception e) { 
						stdlog_.warn("",e);
					}
				} else {
					headerButtonRenderer.setText(column_name);
					column_len = model_.getColumnSize(i);
					int char_len = fmTable.stringWidth("0");
					// Plain Java classes use the model's column size in characters instead of a
					// data type length, then the same header comparison.
					width = char_len*column_len + PADDING_;
					// now get width from column name size and determine max width
					Dimension d = headerButtonRenderer.getPreferredSize();
				
					width = Math.max(width, d.width+PADDING_);
				}

				column = new TableColumn(i,width);
				column.setHeaderValue(column_name);

				column_model.addColumn(column);

				// Stored under the column name so getDefaultColumnWidth can restore this width
				// after the user resizes the column.
				defaultColWidth_.put(column_name,new Integer(width));

				/* Use a special renderer based on the data type */
				if (cell_renderer!=null) {
					column.setCellRenderer(cell_renderer);
				}
			}
		}
    }
  
    /**
     * Create the columns in the table. The columns contain the records read (with the
     * other read methods, from the 'model_'.
     */
    protected void buildTableColumns() {
		// A fresh column model replaces every previous column, so each rebuild starts from the
		// model's current columns and hidden set.
		column_model = new DefaultTableColumnModel();

		setColumnSizes2();

		jtable_.setColumnModel(column_model);
		
		/* apply column renderer configuration */
		applyColRendererConf();
		
		
		// create the table header
		JTableHeader table_header =
		new JTableHeader(column_model);

		table_header.setTable(jtable_);
		
	
		
		int rows = jtable_.getRowCount();
		// With rows present the first column is selected; an empty table has its selection
		// cleared.
		if ( rows > 0 ) {
	    	if(jtable_.getColumnCount() > 0)
				jtable_.setColumnSelectionInterval(0,0);
		}
		else {
	    	jtable_.clearSelection();
		}
		
		TableColumnModel model = jtable_.getColumnModel();
		int colCount = model.getColumnCount();
		for ( int i = 0; i < colCount; i++ ) {
		    TableColumn col = model.getColumn(i);
		    // Every column gets the shared sort button renderer so the sort arrow is drawn in each
		    // header.
		    col.setHeaderRenderer(getHeaderRenderer());
		} 
    }

    /**
     * get row count
     */
    public int getRows() {
		return rowCount_;
    }
    /**
     * get column count
     */
    public int getColumns() {
		return colCount_;
    }

    /**
     * Return the column index for the name given specified. From performance point of view, the
     * column id should be remembered by client, instead of doing calls to this method during
     * row reading.
     */
    public int getColIndex(String colName) {
		return sorter.getColIndex(colName);
	}

	/**
	 * returns distinct number of cell entries beneath each other
	 */
	public int getDistinctCellCountAtColumn(int column){
		// Values are compared with equals and null counts as one value. Example: a, b, a gives 2.
		// Cost grows with the square of the row count.
		Vector v = new Vector();
		Object o;
		// Reads through the sorter, so row i is the displayed row.
		for (int i = 0; i < getRows();i++){
			o = getValueAt(i,column);
			if ( ! v.contains(o))
				v.addElement(o); 
		}
			
		return v.size();
	}

    /**
     * Get indexes of selected rows
     */
    public int[] getSelectedRows() {
		return jtable_.getSelectedRows();
    }

    /**
     * Get the selected row (only one in one-row selection mode)
     */
    public int getSelectedRow() {
		return jtable_.getSelectedRow();
    }
	/**
	 * Get the number of rows in the table
	 */
	public int getRowCount() {
		return jtable_.getRowCount();
	}
	
    /**
     * Get the JTable contained in this file record table
     */
    public JTable getTable() {
		return jtable_;
	}
    
    /** 
     * return model
     */
    public TableModel getModel() {
		return jtable_.getModel();
	}
    
	/**
	 * return table model
	 */
	public TableModel getTableModel() {
		return model_;
	}
    
    /**
     * Replace the sorter, attach it to the data model and use it as the table model
     */
    public void setSorter(OhsTableSorter new_sorter) {
		sorter = new_sorter;
		// The sorter gets the data model before it becomes the table model, so the JTable never
		// queries a sorter without data.
		sorter.setModel(model_);
		jtable_.setModel(sorter);
		
	}

    /** Enable or disable sorting by clicking on the table header */
    public void enableHeaderSorting(boolean b) {
    	if (b) {
			sorter.addMouseListenerToHeaderInTable(jtable_);
	    } else {
			sorter.removeMouseListenerToHeaderInTable(jtable_);
	    }    	
    }
    

    /** hide in a JTable a certain column whose name is given */
    public void hideColumn(String columnName) {
		hideCols.put(columnName,columnName);
	}

    /**
     * Select only the record whose row number is specified
    */
    public void setSelectedRow(int row) {

	if (row < 0) {
	    jtable_.clearSelection();
	} else {
	    jtable_.setRowSelectionInterval(row,row);
		}
	}

	/**
	* Deselect row
	*/
	public void deselectRow(int row) {
		jtable_.removeRowSelectionInterval(row,row);
	}

    /**
     * Select all records
     */
    public void selectAllRows() {
		jtable_.selectAll();
	}

    /**
     * Unselect all rows
     */
    public void clearSelection() {
		jtable_.clearSelection();
	}

	/**
	 * set a new font for table
	 */
	public void setFont(Font newFont) {
		jtable_.setFont(newFont);
	}
    
	/**
	 * show/hide grid
	 */
	public void setShowGrid(boolean grid){
		jtable_.setShowGrid(grid);
	}
    
    public void setShowVerticalLines(boolean grid){
    	jtable_.setShowVerticalLines(grid);	
    }
    
    public void setShowHorizontalLines(boolean grid){
    	jtable_.setShowHorizontalLines(grid);	
    }
    
    public void setGridColor(String colorString){
        Color color = getColor(colorString);
    	jtable_.setGridColor(color);
    }
    
    /**
     * set background for ALL columns matching this renderclass
     * @param renderClass
     * @param colorString
     */
    public void setBackground(Class renderClass,String colorString){
    	Color color = getColor(colorString);
    	
        // get  Renderer and set THE (RUNTIME!!!) background color
        JComponent render =  (JComponent) jtable_.getDefaultRenderer(renderClass);
        if (render != null){
        	render.setBackground(color);
        
        }
        // Remembered so applyColRendererConf can apply the color again to per-column renderers
        // whenever the columns are rebuilt.
        columnBgMap_.put(renderClass,color);
    }
    
    public void setSelectionBackground(String colorString){
		Color bgColor = getColor(colorString);
	   	jtable_.setSelectionBackground(bgColor);
	}
    
	public void setBackground(String colorString){
		Color bgColor = getColor(colorString);

		jtable_.setBackground(bgColor);
				
		// get  Renderer and set THE RUNTIME background color
		((JComponent)jtable_.getDefaultRenderer(Boolean.class)).setBackground(bgColor);
		((JComponent)jtable_.getDefaultRenderer(Integer.class)).setBackground(bgColor);
		((JComponent)jtable_.getDefaultRenderer(Float.class)).setBackground(bgColor);
		
		}
    
	public void setForeground(String colorString){
		Color bgColor = getColor(colorString);
		
		jtable_.setForeground(bgColor);
				
		// get  Renderer and set THE RUNTIME foreground color
		((JComponent)jtable_.getDefaultRenderer(Boolean.class)).setForeground(bgColor);
		((JComponent)jtable_.getDefaultRenderer(Integer.class)).setForeground(bgColor);
		((JComponent)jtable_.getDefaultRenderer(Float.class)).setForeground(bgColor);
		
		}
	
/**
 * set selection foreground
 */
public void setSelectionForeground(String colorString){
		Color bgColor = getColor(colorString);
		jtable_.setSelectionForeground(bgColor);
		
		}
	/**
	 * Sets the configured column colors
	 */
	protected void applyColRendererConf() {
		
		/* check if at least a override color exists */
		if ( (columnFgMap_.size() > 0) || (columnBgMap_.size() > 0) ) {
		
			TableColumnModel col_model = jtable_.getColumnModel();
			
			int colCount = col_model.getColumnCount();
			String column_name=null;
			
			for (int i =0; i < colCount;i++) {
			    
			    column_name=jtable_.getColumnName(i);
			    if ( !hideCols.containsKey(column_name)) {
				TableColumn col = col_model.getColumn(i);
				
				JComponent customRender =  (JComponent)col.getCellRenderer();
				// Columns without their own renderer return null here and keep the table's default
				// renderer colors.
				if (customRender != null){
					Class rendererClass=null;
					
					/* at this step, verify if this column was declared as "DbbDataType" and not a normal java class, e.g. Integer */
					if ( DbbDataTypeRenderer.class.isAssignableFrom(customRender.getClass())) {
					    // DbbDataType columns are keyed by their data type class, not the renderer
					    // class, so colors set with setBackground(Class, ...) for a DbbDataType
					    // reach these columns.
					    rendererClass = ((DbbDataTypeRenderer) customRender).getDbbDataTypeRenderer();
					} else { 
					    rendererClass = customRender.getClass();
					}
					
					
					Color color=null;
					if ((color = (Color) columnFgMap_.get(rendererClass)) != null) {
					    customRender.setForeground(color);
					}
					if ((color = (Color) columnBgMap_.get(rendererClass)) != null) {
					    customRender.setBackground(color);
					}
				}
			    }
		    }
	}
}

    public void setForeground(Class renderClass,String colorString){
        Color color = getColor(colorString);
       
        // get  Renderer and set THE (RUNTIME!!!) foreground color
        JComponent render =  (JComponent) jtable_.getDefaultRenderer(renderClass);
        if (render != null){
        	render.setForeground(color);
        }
        // Remembered so applyColRendererConf can apply the color again when the columns are
        // rebuilt.
        columnFgMap_.put(renderClass,color);
    }
    /**
     * return color object
     */
    protected Color getColor(String colorString){
	    Color retColor = Color.white;
	    try {
			Class colorClass = Class.forName("java.awt.Color");
			Field[] colors = colorClass.getFields();
	
			for (int i =0; i < colors.length;i++){
				// Matches the public static Color fields by exact name, e.g. "blue" or "BLUE"; an
				// unknown name leaves white. get(null) reads the static field.
				if (colors[i].getType().getName().equals("java.awt.Color") && colors[i].getName().equals(colorString)) {
					retColor = (Color) colors[i].get(null);
		    	}
			}
			return retColor;
	    	}
		catch (ClassNotFoundException e) {
	            stdlog_.error("Class Color not found", e);
		}
		catch (IllegalAccessException e) {
	            stdlog_.error("field \"" + colorString + "\" not accessible", e);
		}
		return retColor;
    }
    
    /**
     * Get data at row,column position
     */
    public Object getValueAt(int row, int column) {
		// Column is a model index as the sorter sees it; getValueFromJtableAt uses view indexes,
		// which differ once columns are hidden or reordered.
		return sorter.getValueAt(row, column);
		
    }

	/**
	* Get data at row,column_name position
	*/
	public Object getValueAt(int row, String column_name) {
		return sorter.getValueAt(row, column_name);
		}
		

    /**
     * Get data at row,column position
     */
    public Object getValueFromJtableAt(int row, int column) {
		return jtable_.getValueAt(row, column);
		
    }
    
    /**
     * we need to find location of col w.r.t. to a (sorted) model
     */
    public int getColIdFromName(String aColumn){
    	return sorter.getColIdFromName(aColumn);
    }
    
    /**
     * Return the internal scroll pane (this allows registering listeners, etc)
     */
    public JScrollPane getScrollPanel() {
		return scrollPanel_;
    }

    /**
     * Enable or disable column reordering in the table
     * @param b false for disabling, true for enabling
     */
    public void setReorderingAllowed(boolean b) {
	JTableHeader table_header = jtable_.getTableHeader();
	table_header.setReorderingAllowed(b);
    }
    
    /**
     * Append all rows read as result of an SQL query to the rows
     * stored by now in the table.
     */
    public void addRows(DbbSqlQueryResult result) {

	model_.addRows(result);
	// Counts are cached so getRows and the loops here avoid asking the model each time.
	rowCount_ = model_.getRowCount();
	colCount_ = model_.getColumnCount();
	// Columns are built only on the first addRows after construction or clear(); later calls just
	// append rows, so user column widths and order survive. clear() sets the flag again.
	if (repaintTable_) {
	    repaintTable_ = false;
	    buildTableColumns();
	} 
	// The sorter must rebuild its index after rows are added, or it maps view rows to the old row
	// set.
	sorter.tableChanged(new TableModelEvent(model_));
    }

    /**
     * add a column by giving the name of column, the table column class (for rendering) and
     * pass an Object[] array with all column values (one entry for each row)
     */
    public void addColumn(String col_name,Object[] items,Class col_class) {
			model_.addColumn(col_name,items,col_class);
			colCount_ = model_.getColumnCount();
			buildTableColumns();
			// Reattaching the model makes the sorter index the new column before the change event
			// reaches the table.
			sorter.setModel(model_);
			sorter.tableChanged(new TableModelEvent(model_));
	}	
		
	/**
	* add a column by giving the name of column, the table column class (for rendering) and
	* pass an Object[] array with all column values (one entry for each row)
	*/
	public void addColumn(String col_name,Object[] items,Class col_class,int pos) {
		model_.addColumn(col_name,items,col_class,pos);
		colCount_ = model_.getColumnCount();
		
		buildTableColumns();
		sorter.setModel(model_);
		sorter.tableChanged(new TableModelEvent(model_));
		
		}	

	
		
	/**
	* replace the column named oldCol by a column of the given name, class (for rendering) and
	* values (one entry for each row) at the given position
	*/
	public void recalcColumn(String col_name, Object[] items, Class<?> col_class, int pos, String oldCol) {
		model_.recalcColumn(col_name, items, col_class, pos, oldCol);
		colCount_ = model_.getColumnCount();

		buildTableColumns();
		sorter.setModel(model_);
		sorter.tableChanged(new TableModelEvent(model_));
	}

    /**
     * set values for a column in the model. Of course no checking is done on row sizes
     * etc.
     */
    public void setColumn(String col_name,Object[] items,Class col_class,int pos) {
	model_.setColumn(col_name,items,col_class,pos);
	buildTableColumns();
	sorter.setModel(model_);
	sorter.tableChanged(new TableModelEvent(model_));
    }

    public void insertRow(Object[] new_row,int pos) {
	model_.insertRow(new_row,pos);
	rowCount_ = model_.getRowCount();
	sorter.setModel(model_);
	sorter.tableChanged(new TableModelEvent(model_));
    }

    /** Remove rows from table */
    public void removeRows(int[] rows) {
	
	model_.removeRows(rows);
	rowCount_ = model_.getRowCount();
	colCount_ = model_.getColumnCount();

	stdlog_.debug("after rows "+rowCount_);
	
    }

    /**
     * Move the rows whose indexes in model_ positions are values in 'rows'
     * up by one.
     */
    public void moveUpRows(int[] rows, int insertPosition) {

	model_.moveUpRows(rows,insertPosition);
	
	// Rows must be non-empty, contiguous and ascending for this reselection to cover the moved
	// block. Rows {3,4,5} are reselected as 2..4; when the first row is 0 nothing is reselected.
	if ((rows[0]-1) >= 0 ) {
	    
	    jtable_.setRowSelectionInterval(rows[0]-1,(rows[0]-1)+rows.length-1);
	}
    }
	
    public void moveUpRows(int[] rows) {

	model_.moveUpRows(rows);
	
	// Same reselection as the overload above: rows {3,4,5} become 2..4, and an empty array fails
	// on rows[0].
	if ((rows[0]-1) >= 0 ) {
	    
	    jtable_.setRowSelectionInterval(rows[0]-1,(rows[0]-1)+rows.length-1);
	}
    }
    
    /**
     * Move the rows whose indexes in model_ positions are values in 'rows'
    	 * down by one.
    	 */
    	public void moveDownRows(int[] rows, int insertPosition) {

    	model_.moveDownRows(rows,insertPosition);
    	}
    	


    /**
     * Move rows to first line in table
     */
    public void moveToTop(int[] rows) {
	if (rows.length > 0) {
	    model_.moveToTop(rows);
	    // Only the first row is selected, even when several rows were moved to the top; an empty
	    // array changes nothing.
	    jtable_.setRowSelectionInterval(0,0);
	}
	
    }

	/**
	* General method for reading properties from configuration file
	* and setting the graphic properties
	*/
	public void setGraphicProperties(GTreeNode tableRootNode ) {

		OHSConfig config;
		String valueString=null;
		boolean valueBool;
		String fontFace=null;
		int fontStyle=Font.PLAIN;
		int fontSize = defaultFontSize_;
		
		if (tableRootNode != null) {
					
			config = new OHSConfig(tableRootNode);
			stdlog_.debug(" Table custom properties:\n"+config.toString());
			
			// enable horizontal grid						  
			valueBool = config.getBoolean("horizontal");
			stdlog_.debug("horizontal: " + valueBool);
			setShowHorizontalLines(valueBool);
			
			// enable vertical grid						  
			valueBool = config.getBoolean("vertical");
			stdlog_.debug("vertical: " + valueBool);
			setShowVerticalLines(valueBool);

			valueString = config.getValue("background");
			// An empty value leaves that property as it is; the grid line flags above are always
			// applied.
			if (!valueString.equals("")){
				stdlog_.debug("background: " + valueString);
				setBackground(valueString);
			}
	
			valueString = config.getValue("foreground");
			if (!valueString.equals("")){
				stdlog_.debug("foreground: " + valueString);
				setForeground(valueString);
			}
	
			valueString = config.getValue("gridColor");
			if (!valueString.equals("")){
				stdlog_.debug("gridColor: " + valueString);
				setGridColor(valueString);
			}
	
			valueString = config.getValue("activeForeground");
			if (!valueString.equals("")){
				stdlog_.debug("activeForeground: " + valueString);
				setSelectionForeground(valueString);
			}
			valueString = config.getValue("activeBackground");
			if (!valueString.equals("")){
				stdlog_.debug("activeBackground: " + valueString);
				setSelectionBackground(valueString);
			}
			/* now set the font if configured */
			fontFace = config.getValue("fontFace");
			// Font settings are read only when a face is given; a style other than BOLD or ITALIC
			// stays PLAIN and a missing size uses defaultFontSize_.
			if (!fontFace.equals("")) {
				stdlog_.debug("fontFace: " + fontFace);

				// Check for fontStyle
				String fontStyleString = config.getValue("fontStyle");
				if (fontStyleString.equals("BOLD")) {
					fontStyle = Font.BOLD;
				} else if (fontStyleString.equals("ITALIC")) {
					fontStyle = Font.ITALIC; }
				stdlog_.debug("fontStyle: "+ fontStyleString);

				// Read fontSize from the configuration
				fontSize=config.getInteger("fontSize",defaultFontSize_);

				stdlog_.debug("fontSize: "+ fontSize);

				// set the new font
				setFont(new Font(fontFace,fontStyle,fontSize));
			}
		}
		
	}

    /**
     * Move the rows whose indexes in model_ positions are values in 'rows'
     * down by one.
     */
    public void moveDownRows(int[] rows) {

	model_.moveDownRows(rows);

	if (rows[rows.length-1] < getRows()-1) {
	    // Rows {3,4,5} moved down end at 4..6, so index1 = 5+1+1-3 = 4 and index2 = 6. This
	    // assumes the rows were contiguous and sorted ascending; the bound check above skips
	    // reselection when the last row is already the bottom one.
	    int index1 = (rows[rows.length-1]+1+1-rows.length);
	    int index2 = (rows[rows.length-1]+1);
	    // select last row selected and the row moved (all were moved by 1)
	    jtable_.setRowSelectionInterval(index1,index2);
	}

    }

    /**
     * Clear the file records (this method doesn't clear columns
     * in order to avoid flickerings). The file records are associated
     * to model_, which can be reset by calling model_.clear() or by calling
     * this method 'clear()'
     */
    public void clear() {
	jtable_.clearSelection();
	model_.clear();
	rowCount_ = model_.getRowCount();
	// Columns are kept so the display does not flicker; the next addRows sees the flag and
	// rebuilds them from the new result.
	repaintTable_ = true;
    }

    /**
     * Sort the rows by the columns whose names are given in column_vector, according to the given criteria.
     * If 'criteria_vector' has less elements than 'column_vector', then the remaining columns
     * are sorted in ascending order. Column names not found in the model are ignored.
     */
    public void sort(Vector column_vector, Vector criteria_vector) {

	int column_len = column_vector.size();
	int criteria_len = criteria_vector.size();
	// for a column the criterion corresponding to the column vector index is used,
	// ascending if there is none
	String column_name=null;
	String model_column_name=null;
	Boolean criterion=null;
	Boolean ascending_criterion = new Boolean(true);

	Vector col_indexes = new Vector();
	Vector boolean_values = new Vector();
	
	for (int i=0; i<column_len; i++) {

	    column_name = (String) column_vector.elementAt(i);
	    // Criteria pair with columns by position; missing criteria mean ascending. Example:
	    // columns {A,B,C} and criteria {false} sort A descending, B and C ascending.
	    if ( i < criteria_len) {
		criterion = (Boolean) criteria_vector.elementAt(i);
	    } else {
		criterion = ascending_criterion;
	    }

	    /* get the corresponding col index */
	    for (int k=0; k<colCount_; k++) {
		model_column_name = model_.getColumnName(k);
		if ( column_name.equals(model_column_name)) {

		    col_indexes.addElement(new Integer(k));
		    boolean_values.addElement(criterion);
		    break;
		}
	    }
	}


	// Pass the columns and the boolean informations to the OhsTableSorter which
	// will do the sorting
	sorter.sortByColumns(col_indexes, boolean_values);

	
    }
    /**
	 * print the table content
	 * What is important is to understand and use renderer to convert values into a string
	 */
    /**
     * The table as text: row 0 the column names, row i + 1 the text view row i shows (as its
     * renderer draws it); the array is as wide as all columns, hidden ones included, and only
     * the shown columns are filled.
     */
    /**
     * Data type instances registered for column classes: their columns are rendered by these
     * instances instead of new ones of the class (needed for types without a no-argument
     * constructor).
     */
    private java.util.Map dataTypes_ = new java.util.Hashtable();

    public void putColToRendererMapping(Class key, DbbDataType objMapping) {
        dataTypes_.put(key, objMapping);
    }

    public void addContainerDataType(Class clazz, ContainerDataType containerDataType) {
        dataTypes_.put(clazz, containerDataType);
    }

    public String[][] getArrayTable() {
        String[][] matrixTable = new String[rowCount_ + 1][colCount_];
        for (int i = 0; i < jtable_.getColumnCount(); i++) {
            matrixTable[0][i] = jtable_.getColumnName(i);
        }
        for (int i = 0; i < rowCount_; i++) {
            for (int k = 0; k < jtable_.getColumnCount(); k++) {
                Object obj_value = jtable_.getValueAt(i, k);
                String v = "";
                if (obj_value != null) {
                    try {
                        TableCellRenderer r = jtable_.getCellRenderer(i, k);
                        Component cell = r.getTableCellRendererComponent(jtable_, obj_value, true, true, i, k);
                        v = ((JLabel) cell).getText();
                    } catch (java.lang.ClassCastException e) {
                        v = obj_value.toString();
                    }
                }
                matrixTable[i + 1][k] = v;
            }
        }
        return matrixTable;
    }

	public String printTable() {
	    long start_time = System.currentTimeMillis();
	    
	    String separator=" ";
		PrintFormat[] format=new PrintFormat[colCount_];
		
		String header_str="";
		
		FontMetrics fm = jtable_.getFontMetrics(jtable_.getFont());
		int char_len = fm.stringWidth("0");
				    
		for (int i=0; i<jtable_.getColumnCount(); i++) {
		
		    Class column_class = jtable_.getColumnClass(i);
		    String column_name = jtable_.getColumnName(i);
		
		    String class_name = column_class.getName();

		    boolean left = true;
		
		    /* numbers are right aligned */
		    if (class_name.equals(Integer.class.getName()) ||
			    		class_name.equals(Long.class.getName()) ||
			    		class_name.equals(Double.class.getName()) || 
			    		class_name.equals(Float.class.getName()) ) {
			    
			    left = false;
			}
		
			/* get always the current col width, maybe the user modified it...*/
			TableColumn col = column_model.getColumn(i);
			int col_width=col.getWidth();
			// Converts pixels back to characters. Example: width 76, "0" 7 pixels wide and
			// PADDING_ 6 give (76-6)/7 = 10, plus 2 extra = 12 characters.
			int numChars = (col_width-PADDING_)/char_len;
			/* add some extra room */
			if ( numChars > 0) { numChars += 2; }
			format[i] = new PrintFormat(numChars,left);
				
			header_str = header_str + new PrintFormat(numChars).sprintf(column_name) + separator;
		}


		/* create a string of '=' characters as long as col names */
		StringBuffer header_line = new StringBuffer();
		// The underline has the header length, separators included.
		for (int i=0;i< header_str.length();i++) {
			header_line.append("=");
		}

		StringBuffer ret = new StringBuffer();
		ret.append(header_str).append("\n").append(header_line).append("\n");

		for (int i=0;i< rowCount_; i++) {
		    // print a row formated according rules seen before
		    StringBuffer row_str =new StringBuffer();
				
				for (int k=0; k<jtable_.getColumnCount(); k++) {
		    // Row and column are view indexes here, after sorting, hiding and reordering.
		    Object obj_value = jtable_.getValueAt(i,k);
				    String v="";
				    TableCellRenderer r=null;
				    Component cell=null;
					// A null cell prints as an empty field.
					if ( obj_value != null) {
	    	    try {
			// will use the renderer associated to this cell
			r = jtable_.getCellRenderer(i,k);
			// The cell renderer's text is printed so values look as they do on screen; renderers
			// that are not labels fall back to toString below.
			cell = r.getTableCellRendererComponent(jtable_,obj_value,true,true,i,k);
			v = ((JLabel) cell).getText();
	    	    } catch (ClassCastException e) { 
			    	    // the renderer is not a label, we can get back text by simple "toString"
			    	    v = jtable_.getValueAt(i,k).toString();
			    	    } 
				}
					// If formatting fails the raw text is appended unpadded, so that row loses
					// alignment but is still printed.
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
		
		stdlog_.debug("Print execution time: "+diff_time+" ms");
		SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss.SSS");
		stdlog_.debug("Print execution time: "+date_format.format(new Date(diff_time-12600000L)));

		return ret.toString();
	}

	  /**
	 * Returns the defaultFontSize_.
	 * @return int
	 */
	public int getDefaultFontSize() {
		return defaultFontSize_;
	}

	/**
	 * Sets the defaultFontSize_.
	 * @param defaultFontSize The defaultFontSize_ to set
	 */
	public void setDefaultFontSize(int defaultFontSize) {
		defaultFontSize_ = defaultFontSize;
	}

    /**
     * @param renderer The headerRenderer to set.
     */
    public void setHeaderRenderer(SortButtonRenderer renderer) {
    	headerRenderer_ = renderer;
    }
    /**
     * @return Returns the headerRenderer_.
     */
    public SortButtonRenderer getHeaderRenderer() {
    	return headerRenderer_;
    }
    /**
     * Returns default column width (calculated upon column header and internal body)
     * @param columnName name of column to get default width
     * @return Returns the defaultColWidth_.
     */
    public int getDefaultColumnWidth(String columnName) {
    	// A name with no stored width, such as a hidden column, throws NullPointerException on
    	// unboxing; before the first column build the map itself is null.
    	int result = ((Integer) defaultColWidth_.get(columnName)).intValue();
    	return result;
    }
    /**
     * Sets the default column width.
     * @param columnName name of column
     * @param width
     */
    public void setDefaultColumnWidth(String columnName, int width) {
    	defaultColWidth_.put(columnName,new Integer(width));
    }


}
