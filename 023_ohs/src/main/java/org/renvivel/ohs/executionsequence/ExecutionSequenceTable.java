package org.renvivel.ohs.executionsequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.renvivel.ohs.core.dbb.client.PrintFormat;
import org.renvivel.ohs.domain.phase2.CollisionReport;

/**
 * Table of execution sequence entries whose rows are tinted by collision status and whose column
 * widths, order and visibility persist in user preferences under the table name.
 */
public class ExecutionSequenceTable extends JTable {

	private static final long serialVersionUID = -1579784845362898997L;
	
	private static final String EXEC_SEQ_TABLE_NAME = "executionSequenceTable";
	private static final String EXEC_SEQ_COL_SELECT_MENU_NAME = "executionSequenceTableColSelectorMenu";
	
	private static final int DEFAULT_MAX_WIDTH = 250;
	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_MIN_WIDTH = 15;

	//main table color
	private static final Color GREEN = new Color(226,247,234);
	private static final Color RED = new Color(239,78,80);
	private static final Color YELLOW = new Color(251,248,96);
	private static final Color DEFAULT_COLOR = Color.WHITE; //background color for rows without a mapped collision status
		
	//renderer used for the table header
	TableCellRenderer headerRenderer;
	
	//pop up menu to select the columns to be displayed
	JPopupMenu menu =  null;
	
	//map the collision status to the color
	private static final Map<CollisionReport.CollisionStatus, Color> colorMap= new HashMap<CollisionReport.CollisionStatus, Color>();

	public ExecutionSequenceTable(ExecutionSequenceTableModel model, ExecutionSequenceTableRendererManager rendererMgr, 
								  ExecutionSequenceEventListener eventListener, ExecutionSequenceHeaderListener headerListener) {
		super(model);
		
		// The map is static and refilled by every constructor; the puts overwrite the same three
		// keys, so repeated construction leaves it unchanged.
		colorMap.put(CollisionReport.CollisionStatus.NONE,GREEN); 
		colorMap.put(CollisionReport.CollisionStatus.COLLISION,RED); 
		colorMap.put(CollisionReport.CollisionStatus.PREDICTED,YELLOW);

		addMouseListener(eventListener);
		getSelectionModel().addListSelectionListener(eventListener);
		
		headerRenderer = rendererMgr.getHeaderRenderer();
		getTableHeader().addMouseListener(headerListener);
		
		// The header renderer must be assigned before building, because default column widths are
		// measured with it.
		buildTable(rendererMgr);
				
	}

	private void buildTable(ExecutionSequenceTableRendererManager rendererMgr) {
		
		setName(EXEC_SEQ_TABLE_NAME);
				
		//set the selection to allow multiple selection
		getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		
		//table is resized whenever it is contained in a vp in order to
		//use the full vp height.
	    this.setFillsViewportHeight(true);
	    
	    //Columns are resized without changing the table size
	    this.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

	    // load previous column preference (the column width and order) and assign to the table
	    
   	    prepareColumns(rendererMgr, loadColumnWidth());
   	    
   	    //reorder the columns to the match the saved configuration
   	    reorderColumns(loadColumnOrder());

	}
	
	/**
	 * Obtain default width of a column = max(DEFAULT_WIDTH, min(header_width, DEFAULT_MAX_WIDTH)) + intercell spacing
	 * @param col
	 * @return
	 */
	private int getDefaultColumnWidth(TableColumn col) {
		// compute width from header. Do not allow more than DEFAULT_MAX_WIDTH.
		int colIndex = this.convertColumnIndexToView(col.getModelIndex());
		// The header renderer is asked for its component only to measure preferred width; row 0
		// and not-selected are placeholders for that call.
		Component headerComp = headerRenderer.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, 0, colIndex);
		int headerWidth = Math.min(DEFAULT_MAX_WIDTH, headerComp.getPreferredSize().width);
		
		//the preferred size is not less than DEFAULT_WIDTH
		int preferredWidth = Math.max(DEFAULT_WIDTH, headerWidth) + getIntercellSpacing().width;
		
		return preferredWidth;
	}
	
	/**
	 * Return the header renderer used by the table
	 * @return
	 */
	public TableCellRenderer getHeaderRenderer() {
		return headerRenderer;
	}
	
	/**
	 * Load column order
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Vector<String> loadColumnOrder() {
		
		String tableName = this.getName();
		Vector<String> columnModelPrevious = new Vector<String>();
		Preferences prefs = Preferences.userNodeForPackage(getClass());
    	// The count stored under the bare table name tells how many indexed entries to read; with
    	// no saved configuration it is 0 and the result is empty.
    	int colCount = prefs.getInt(tableName, 0);
    	for (int i = 0; i < colCount; i++) {
    	    String colName = prefs.get(tableName + i, "");
    		// Empty names are skipped, so saved slots without a name never take a position in the
    		// order.
    		if (colName != null && colName.length() > 0) {
    			columnModelPrevious.add(colName);
    		}
    	}
		return columnModelPrevious;
	}
	
	/**
	 * Load column width from preference
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, Integer> loadColumnWidth() {
		
		String tableName = this.getName();
		HashMap<String, Integer> customColumnWidth = new HashMap<String, Integer>();
				
   	    Preferences prefs = Preferences.userNodeForPackage(getClass());
		// Widths share the indexing of the order: entry i has its name under name+i and its width
		// under name+i+"Size".
		int colCount = prefs.getInt(tableName, 0);
		
		for (int i = 0; i < colCount; i++) {
		    String colName = prefs.get(tableName + i, "");
			if (colName != null && colName.length() > 0) {
		        int colSize = prefs.getInt(tableName + i + "Size", -1); 
				// A width of 0 is kept, so a column hidden when saved comes back hidden; only a
				// missing width (-1) falls back to the default.
				if (colSize  > -1) {
		        	customColumnWidth.put(colName,  new Integer(colSize));
				}
			}
		}
		return customColumnWidth;
	}

	/**
	 * Set the visibility of the column
	 * @param col
	 * @param visible
	 */
	protected void setColumnVisible(TableColumn col, boolean visible) {
		//set preferred width to 0 to hide the column;
		int colWidth = visible ? getDefaultColumnWidth(col):0;
		// Hiding works only through width, so the column stays in the column model and keeps its
		// view position.
		setColumnWidth(col, colWidth);
	}
	
	/**
	 * Set the column preferred width. If width <=0 the column will 
	 * be hidden
	 * @param col
	 * @param width
	 */
	private void setColumnWidth(TableColumn col, int width) {
		if (width > 0) {
			// Limits are widened before the preferred width is set, because the preferred width is
			// clamped to min and max; a hidden column's max of 0 would otherwise swallow the new
			// width.
			col.setMaxWidth(Integer.MAX_VALUE);
			col.setMinWidth(DEFAULT_MIN_WIDTH);
			col.setPreferredWidth(width);
			col.setResizable(true);
			
		}else {
			//Set them to 0 to hide the column;
			col.setMaxWidth(0);
			col.setMinWidth(0);
			col.setPreferredWidth(0);
			col.setResizable(false);
		}
	}


	/**
	 * Writes every column in current view order, including hidden ones with width 0, so loading
	 * restores both order and visibility.
	 */
	protected void saveConfiguration(){
		TableColumnModel columnModel = this.getColumnModel();
		String tableName = this.getName(); //name of the table is used as the preferences key
		  
		// A null name would turn the keys into "null0", "null0Size"; the empty string gives "0",
		// "0Size" and so on instead.
		if (tableName == null ) {
			tableName = "";
		}
		
		synchronized (columnModel) {
			//save column names and sizes to preference
			Preferences prefs = Preferences.userNodeForPackage(getClass());
			Enumeration<TableColumn> columns = columnModel.getColumns();
			int i;
			for (i=0; columns.hasMoreElements(); i++) {
				TableColumn tableColumn = columns.nextElement();
				String colName = tableColumn.getHeaderValue().toString();
				
				prefs.put(tableName+i, colName);
				prefs.putInt(tableName+i+"Size", tableColumn.getPreferredWidth());
			}
			// The count is written last, after all indexed entries, and equals the number of
			// columns saved.
			prefs.putInt(tableName, i);
		}

	}
	
	/**
	 * Put the columns in an order defined by columnModelPrevious
	 * @param columnModelPrevious
	 */
	private void reorderColumns( Vector<String> columnModelPrevious){
		
		TableColumnModel columnModel = this.getColumnModel();
		synchronized(columnModel){
			int columnCount = columnModel.getColumnCount();
			
			//next view position for a column from the previous configuration
			//that matches a column in this table.
			int newIndexColumn = 0;
			// Saved names with no matching column are skipped without consuming a position, so
			// matched columns pack toward the left in saved order.
			for (int i=0; i<columnModelPrevious.size(); i++){
				
				String headerValuePrevious = columnModelPrevious.get(i);
				//iterate through the loaded current column models to look for a match with
				//a column from the previous configuration
				for (int j=0; j<columnCount; j++){
					Object headerValue = columnModel.getColumn(j).getHeaderValue();
					// Matching is by header text, so renaming a column detaches it from its saved
					// position and width.
					if(headerValue.equals(headerValuePrevious)){
						// Moving column j to newIndexColumn shifts the columns in between, but
						// each column already placed sits left of newIndexColumn and stays put, so
						// later scans still find the remaining columns.
						columnModel.moveColumn(j, newIndexColumn);
						newIndexColumn++;
						break;
					}
				}
			}
		}
	}

	/**
	 * Load the renderers to the table columns
	 * @param rendererMgr
	 * @param customColumnWidth map that stores the previous column widths
	 */
	private void prepareColumns(ExecutionSequenceTableRendererManager rendererMgr, HashMap<String, Integer> customColumnWidth) {

		// find all table columns
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			
			//get the column at view index i
			TableColumn col = getColumnModel().getColumn(i);

            //convert view index i to model index
			int tableModelIndex = convertColumnIndexToModel(i);

			// A class with no renderer entry, and that is not a DbbDataType, returns null, so the
			// column keeps the table's default renderer.
			Class<?> columnClass = getModel().getColumnClass(tableModelIndex);

			DefaultTableCellRenderer cellRenderer = rendererMgr.getRenderer(columnClass);
			if (cellRenderer != null) {
				col.setCellRenderer(cellRenderer);
			}


			// use the sort renderer for the headers
			col.setHeaderRenderer(headerRenderer);

			//set the previous column width
			String colName = col.getHeaderValue().toString();
            // Saved widths are keyed by header text; unknown columns get the header-based default
            // width.
            if(customColumnWidth.containsKey(colName) ){
				setColumnWidth(col, customColumnWidth.get(colName).intValue());
			}else{
				//set default size by checking the preferred header size
				setColumnWidth(col, getDefaultColumnWidth(col));
			}

		}
	}
	
	/**
	 * Give the row associated cell the color matching its status;
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
	    Component c = super.prepareRenderer(renderer, row, column);

	    // selected rows are not decorated
	    if (isRowSelected(row))
	    {
	        // Selected rows return early so the selection highlight stays visible and is not
	        // overwritten by status colors.
	        return c;
	    }
	    
	    //convert the row index to the control's underlying data model coords because
	    //row may have been moved, sorted, or filtered
	    row = convertRowIndexToModel(row);
		
		CollisionReport.CollisionStatus status = ((ExecutionSequenceTableModel)getModel()).getStatusAt(row);
		Color color = colorMap.get(status);
		if(color != null){
			c.setBackground(color);
		}
		else{
			// The background is set on every call because renderer components are reused across
			// cells; without it, a previous row's color would carry over.
			c.setBackground(DEFAULT_COLOR);
		}

	    return c;
	}
	
	/**
	 * Show a menu displaying the table column names.
	 * 
	 * @return
	 */
	protected JPopupMenu getColumnSelectorMenu(){
		
		//check if it was already created
		if (menu!=null){
			// Built only once; the check states show visibility when first opened and are kept by
			// the menu items afterwards.
			return menu;
		}
		
		menu = new JPopupMenu();
		menu.setName(EXEC_SEQ_COL_SELECT_MENU_NAME);
		
		//for each column, add a menu item to the menu
		for (int i=0; i<this.getModel().getColumnCount(); i++)
		{
			final String colName = this.getModel().getColumnName(i);
			//get the view index of the column. Column may have been moved by
			//the user or hidden using this menu
			int colViewIndex = this.convertColumnIndexToView(i);
			
			final TableColumn col = this.getColumnModel().getColumn(colViewIndex);
			// A column counts as visible exactly when its preferred width is positive, matching
			// how setColumnWidth hides columns.
			boolean checked = (col.getPreferredWidth()>0);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(colName, checked);
			item.setName(colName);
			
			//let the first column always visible
			if (i==0)
			{
				// The first model column cannot be toggled, so at least one column always stays
				// visible.
				item.setEnabled(false);
			}
			else
			{
				//set a listener to the menu item
				ActionListener aListener = new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						//event source is the menu item
						AbstractButton aButton = (AbstractButton) e.getSource();
						boolean selected = aButton.getModel().isSelected();
						setColumnVisible(col, selected);
						// Every toggle is saved at once, so visibility survives a restart without
						// needing an explicit save.
						saveConfiguration();
					}
				};
				item.addActionListener(aListener);
			}
			menu.add(item);

		}
		
		return menu;
	}
	
	/**
	 * Builds a fixed-width text dump of the visible table in view order, with column widths
	 * converted from pixels to characters.
	 */
	public String printTable() {

		   // padding subtracted from the column width
		   int padding = 6;

		   // define the separator between each column value
		   String separator = " ";

		   // create an array to store the formats
		   PrintFormat[] format = new PrintFormat[getColumnCount()];

		   // declare the varible that will store the header of the report
		   String header_str = "";

		   FontMetrics fm = this.getFontMetrics(this.getFont());

		   // measure one char length
		   int char_len = fm.stringWidth("0");

		   // print the column names for each column using the width of the column
		   for (int i = 0; i < this.getColumnCount(); i++) {

		      // get the column name
		 	  String column_name = this.getColumnName(i);

		 	  // get the column
		 	  TableColumn col = this.getColumnModel().getColumn(i);

		 	  // get the size of the current column
		      int col_width = col.getWidth();

		      // calculate the max number of chars
		 	  int numChars = (col_width - padding) / char_len;

		 	  // add two space between columns
		      if ( numChars > 0 ) {
		    	  // Example: a 100 px column with 7 px per "0" gives (100-6)/7 = 13, plus 2 = 15
		    	  // characters; columns of 0 or fewer characters, such as hidden ones, get no
		    	  // padding.
		    	  numChars = numChars + 2;
		      }

		 	  // instantiate the new format type to display the pattern of the content of the column
		 	  format[i] = new PrintFormat(numChars, true);

		 	  // add the column name formated
			  header_str += new PrintFormat(numChars).sprintf(column_name) + separator;
			}

		   // define the header line
		   StringBuffer header_line = new StringBuffer();
		   // The underline has the same length as the complete header string, separators included.
		   for (int i = 0; i < header_str.length(); i++){
		 	  header_line.append("=");
		   }

		   // create the return string
		   StringBuffer ret = new StringBuffer();

		   // add the header str
		   ret.append(header_str).append("\n");

		   // add the header line
		   ret.append(header_line).append("\n");

		   // add the body of the array
		   for (int i = 0; i < this.getRowCount(); i++) {

		      StringBuffer row_str = new StringBuffer();
		      for (int k = 0; k < this.getColumnCount(); k++) {

		         Object obj_value = this.getValueAt(i,k);
		         
		         //if value is null initialize to empty string
		         String v ="";
		         if(obj_value!=null){
		        	 try {
						 TableCellRenderer r = this.getCellRenderer(i, k);
						 Component cell = r.getTableCellRendererComponent(this, obj_value, true, true, i, k);
					     // Rendered text is used so the dump shows what the user sees; renderers
					     // whose component is not a JLabel fall back to toString.
					     v = ((JLabel) cell).getText();
					 }
					 catch (ClassCastException e) {
						 v = this.getValueAt(i,k).toString();
					 }
		         }	 

		         try {

		 	        row_str.append(format[k].sprintf(v)).append(separator);

		         } catch (Exception e) {

		 	        // If formatting fails, the raw text is appended unpadded, so that row loses
		 	        // alignment but the dump still completes.
		 	        row_str.append(v).append(separator);
			     }

		      }
		      ret.append(row_str).append("\n");
		   }

		   return ret.toString();
		}
	

}
