/*
 * Shows query results in a Swing table and keeps the data and its display in step. Data goes into
 * a DbbTableModel, which an OhsTableSorter wraps, and the JTable and its scroll pane display that
 * sorter. Each call that changes data updates the model, refreshes the cached row and column
 * counts, and sends the sorter a TableModelEvent so it can rebuild its row order. The column model
 * is rebuilt on the first addRows after construction or clear() and on every column change. Column
 * widths come from the pixel width of "0", and printTable reverses that sum to get its text
 * widths. Colours are given by the name of a java.awt.Color constant, and per-class colours are
 * stored so they can be applied again whenever the columns are rebuilt.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.gui.widgets.OhsTableSorter;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * <p>Description: This class contains both data and presentation components.
 * The data is stored into an object of type DbbTableModel which implements
 * the standard SWING TableModel
 */
public class DbbTable {

  private static final String rcsid="$Id: DbbTable.java,v 1.46 2003/07/03 08:49:48 jdoe Exp $";

  private static Category log=Category.getInstance(DbbTable.class);

  //---------- GTable members----------
  private final static int PADDING=6;
  /** the scrollpane containing this object */
  protected JScrollPane scrollPanel_;

  /** the widget containing the data */
  protected JTable jtable_;

  /** the map of actual bg color for each column type */
  protected Hashtable columnBgMap_;

  /** the map of actual fg color for each column type */
  protected Hashtable columnFgMap_;

  /**
   * Cached from model_ after each changing call; setColumnSizes, sort and printTable loop over
   * these values rather than asking the model, so they must be refreshed before the columns are
   * rebuilt.
   */
  protected int  rowCount_;
  protected int  colCount_;

  /** the actual data model */
  protected DbbTableModel model_;

  /** reference to the data sorter */
  protected OhsTableSorter sorter;
  
  /** reference to the column data model */
  protected TableColumnModel column_model;
  
  /** flag to tell if we have to repaint the table when new data is added */
  private boolean repaintTable_;

  /** names of columns that should not be shown, each mapped to itself */
  private Hashtable hideCols;

  /**
   * Resets every field to its empty state and the constructor then replaces the null references;
   * hideCols is created here so hideColumn works before any data arrives.
   */
  private void init() {    	   
    jtable_=null;
    columnBgMap_=null;
    columnFgMap_=null;
    
    rowCount_=0;
    colCount_=0;
    
    model_=null;
    sorter=null;
    column_model=null;
    
    
    // Starts as true so the first addRows builds the column model; clear() sets it back to true.
    repaintTable_=true;
    
    hideCols=new Hashtable();
  }
  
  /**
   * Enables the sorting criteria of this table according to current sorting
   * status. This method is of use when you are perform manual operations on
   * data (e.g. move rows up or down) and you want to save them.
   */
  public void saveSortCriteriaToModel() {
      // Entry i of indexes is the model row shown at view row i, so copying rows in that order
      // makes the current view order the model's own order; for example indexes {2,0,1} gives a
      // new data vector of old rows 2, 0, 1.
      int indexes[]=sorter.getIndexes();
      Vector data=new Vector();
      Vector oldData=model_.getDataVector();
      for (int i=0;i<indexes.length;i++) {
	  data.addElement(oldData.elementAt(indexes[i]));
      }
      model_.setDataVector(data);
  }

  /**
   * Builds the chain model_ -> sorter -> jtable_ -> scrollPanel_, so the table always shows rows
   * in the sorter's order, and header clicks sort the table until removeSortListener or
   * enableHeaderSorting(false) is called.
   */
  public DbbTable() {    
    super();
    init();	
    columnBgMap_=new Hashtable();
    columnFgMap_=new Hashtable();
    model_=new DbbTableModel();
    sorter=new OhsTableSorter(model_);
    jtable_=new JTable(sorter);
    //
    scrollPanel_=new JScrollPane(jtable_); 
    //
    sorter.addMouseListenerToHeaderInTable(jtable_);


    // With auto-resize off, the widths from setColumnSizes are kept as they are and any extra
    // width scrolls sideways in the scroll pane instead of being squeezed.
    jtable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    
    setUI();
    setDefaultRenderers();
  }
    
  public void removeSortListener(){
      sorter.removeMouseListenerToHeaderInTable(jtable_);

  }
  protected void setUI() {
    jtable_.setUI(new DbbTableUI());
  }
  
	
  protected void setDefaultRenderers() {
    jtable_.setDefaultRenderer(Integer.class, new DbbIntegerRenderer());
    jtable_.setDefaultRenderer(Float.class, new DbbFloatRenderer());
    jtable_.setDefaultRenderer((Boolean.class), 
			       new DbbBooleanRenderer());
  }
  
  /**
   * Needs column_model to be set by buildTableColumns and colCount_ to be current. For each column
   * not hidden, the width is the pixel width of "0" times a character count, plus PADDING. The
   * count is at least the length of the column name. For example, with "0" at 7 px, a size of 10
   * and the name "ID", the width is 7*10+6=76. Each TableColumn keeps its model index i, so hidden
   * columns leave no gap in the data mapping.
   */
  protected void setColumnSizes() {
    DbbDataTypeRenderer cellRenderer;
    int productPlus=0;
    String titles=null;
    FontMetrics fontmetrics=jtable_.getFontMetrics(jtable_.getFont());
    int width;
    //define min width
    for (int i=0;i<colCount_;i++) {
      String name=model_.getColumnName(i);
      if (!hideCols.containsKey(name)) {
        Class klass=model_.getColumnClass(i);
        cellRenderer=null;
        int size=0;
        if (DbbDataType.class.isAssignableFrom(klass)) {
	  cellRenderer=new DbbDataTypeRenderer(klass);
	  productPlus=0;

	  try {
	    // Needs a public no-argument constructor on the column class; if creating it fails, the
	    // warning is logged, size stays 0 and the column gets only PADDING pixels.
	    size=(((DbbDataType)klass.newInstance()).getDataTypeLength());
	    size=Math.max(size,name.length());
	  } catch (Exception except) {
	    log.warn("",except);
	  }

	  width=fontmetrics.stringWidth("0")*(size)+PADDING;
        } else {
          // Columns of other classes take their character count from the model's stored column
          // size.
          size=model_.getColumnSize(i);
          size=Math.max(size,name.length());
          width=fontmetrics.stringWidth("0")*size+PADDING;
        }
	
        TableColumn column=new TableColumn(i, width);
        column.setMinWidth(width);
	
        column.setHeaderValue(name);
        column_model.addColumn(column);
  
        // Only DbbDataType columns get their own renderer; the rest use the JTable's default
        // renderer for their class, which setBackground(Class,...) and setForeground(Class,...)
        // colour directly.
        if (cellRenderer!=null) column.setCellRenderer(cellRenderer);
      }
    }

  }

  /**
   * Replaces the whole column model on each call, so widths or order the user has changed are
   * lost. Sizes are computed before the model is installed, and per-class colours are applied
   * afterwards because applyColRendererConf reads jtable_'s current column model.
   */
  protected void buildTableColumns() {

    column_model=new DefaultTableColumnModel();

    setColumnSizes();
        
    jtable_.setColumnModel(column_model);

    applyColRendererConf();

    JTableHeader th=new JTableHeader(column_model);

    th.setTable(jtable_);

    int rowCounter=jtable_.getRowCount();
    // When rows exist, every row and the first column are selected; an empty table has its
    // selection cleared.
    if (rowCounter>0) {
      jtable_.setRowSelectionInterval(0,rowCounter-1);
      jtable_.setColumnSelectionInterval(0,0);
    } else {
      jtable_.clearSelection();
    }

  }
	
  public int getRows(){
    return rowCount_;
  }

  public int getColumns(){
    return colCount_;
  }

  
  /**
   * Get the number of distinct cell for a given column (so that they may be
   * used for example to set a color map for them).
   * @param column int
   * @return int
   */
  public int getDistinctCellCountAtColumn(int column){
      // Compares values with equals through a Vector, so the work grows with the square of the row
      // count; a null cell counts as one distinct value, and the view order has no effect. For
      // example A, B, A gives 2.
      Vector distinctVector=new Vector();
      
      for (int i=0;i<getRows();i++){
	  Object in=getValueAt(i,column);
	  if (!distinctVector.contains(in)){
	      distinctVector.addElement(in);
	  }
      }
      return distinctVector.size();
  }
  
  
  public int[] getSelectedRows() {
    return jtable_.getSelectedRows();
  }

  public int getSelectedRow() {
    return jtable_.getSelectedRow();
  }

  /**
   * Returns the sorter's row count as seen by the JTable, while getRows returns the cached model
   * count.
   */
  public int getRowCount(){
    return jtable_.getRowCount();
  }

  public JTable getTable(){
    return jtable_;
  }

  /**
   * Returns the sorter, whose rows are in view order; getTableModel below returns the unsorted
   * DbbTableModel.
   */
  public TableModel getModel() {
    return jtable_.getModel();
  }

  public TableModel getTableModel() {
    return model_;
  }

  /**
   * The new sorter is bound to the existing model and shown by the table, but it gets no header
   * mouse listener unless enableHeaderSorting(true) is called.
   */
  public void setSorter(OhsTableSorter sorter){
    this.sorter=sorter;
    this.sorter.setModel(model_);
    jtable_.setModel(sorter);
  }

  /**
   * Sets whether the table can be sorted by clicking on its header
   * @param sort boolean
   */
  public void enableHeaderSorting(boolean sort){
    if (sort){
      sorter.addMouseListenerToHeaderInTable(jtable_);
    }else{
      sorter.removeMouseListenerToHeaderInTable(jtable_);
    }
  }
  
  /**
   * Hide a given column to the view
   * @param colName String
   */
  public void hideColumn(String colName){
    // Matching is by exact column name and only takes effect at the next buildTableColumns;
    // columns already shown stay as they are.
    hideCols.put(colName,colName);
  }
    
  public void setSelectedRow(int i) {
    // A negative index clears the selection instead of selecting a row.
    if (i < 0) {
      jtable_.clearSelection();
    }
    else {
      jtable_.setRowSelectionInterval(i, i);
    }
  }

  public void deselectRow(int i) {
    jtable_.removeRowSelectionInterval(i, i);
  }

  public void selectAllRows() {
    jtable_.selectAll();
  }
  
  public void clearSelection() {
    jtable_.clearSelection();
  }

  public void setFont(Font fnt) {
    jtable_.setFont(fnt);
  }

  public void setShowGrid(boolean bool) {
    jtable_.setShowGrid(bool);
  }

  public void setShowVerticalLines(boolean bool) {
    jtable_.setShowVerticalLines(bool);
  }

  public void setShowHorizontalLines(boolean bool){
    jtable_.setShowHorizontalLines(bool);
  }


  public void setGridColor(String bg) {
    Color bgc=getColor(bg);
    jtable_.setGridColor(bgc); 
  } 
  
  /**
   * Colours the current default renderer for the class and also records the colour by class, so
   * applyColRendererConf can apply it again to per-column renderers after every rebuild.
   */
  public void setBackground(Class klass,String bg) {
    
    Color bgc=getColor(bg);
    
    JComponent component=(JComponent) jtable_.getDefaultRenderer(klass);
    if (component != null)  component.setBackground(bgc);
    //registered as filter
    columnBgMap_.put(klass,bgc);
    
  }

  public void setSelectionBackground(String bg) {    
    Color bgc=getColor(bg);
    jtable_.setSelectionBackground(bgc);
  } 

  /**
   * The three default renderers paint their own background, so they are recoloured along with the
   * table.
   */
  public void setBackground(String bg) {
    
    Color bgc=getColor(bg);
    this.jtable_.setBackground(bgc);
    
    ((JComponent)jtable_.getDefaultRenderer(Boolean.class)).setBackground(bgc);
    ((JComponent)jtable_.getDefaultRenderer(Integer.class)).setBackground(bgc);
    ((JComponent)jtable_.getDefaultRenderer(Float.class)).setBackground(bgc);    
  } 
  

  public void setForeground(String fg) {
    Color fgc=getColor(fg);
    
    this.jtable_.setForeground(fgc);
		
    ((JComponent)jtable_.getDefaultRenderer(Boolean.class)).setForeground(fgc);
    ((JComponent)jtable_.getDefaultRenderer(Integer.class)).setForeground(fgc);
    ((JComponent)jtable_.getDefaultRenderer(Float.class)).setForeground(fgc);    
  } 
  
  public void setSelectionForeground(String fg) {
    Color fgc=getColor(fg);
    jtable_.setSelectionForeground(fgc);
  } 
  
  
  /**
   * Does nothing unless a per-class colour has been registered. For each shown column that has its
   * own renderer, the lookup key is the value from getDbbDataTypeRenderer for a
   * DbbDataTypeRenderer, and the renderer class otherwise. Columns with no own renderer are
   * skipped because their default renderers were coloured when the colour was set.
   */
  protected void applyColRendererConf() {
    if ((columnFgMap_.size()>0)||(columnBgMap_.size()>0)) {
      TableColumnModel colModel=jtable_.getColumnModel();
      int colCount=colModel.getColumnCount();
      JComponent renderer=null;
      Object key=null;
      Color color=null;
      for (int i=0;i<colCount;i++) {
	String colName=jtable_.getColumnName(i);
	
	if (!hideCols.containsKey(colName)) {
	  
	  renderer=(JComponent) colModel.getColumn(i).getCellRenderer();
	  if (renderer!=null) {
	    key=null;
	    if (DbbDataTypeRenderer.class.isAssignableFrom(renderer.getClass())) {
	      key=((DbbDataTypeRenderer)renderer).getDbbDataTypeRenderer();
	    } else {
	      key=renderer.getClass();
	    }
	    color=null;
	    if ((color=(Color)columnFgMap_.get(key))!=null)	renderer.setForeground(color);
	    if ((color=(Color)columnBgMap_.get(key))!=null)	renderer.setBackground(color);
	  }
	}
      }
    }
  }

  /**
   * Works like setBackground(Class,...) but for the foreground, storing the colour in
   * columnFgMap_.
   */
  public void setForeground(Class klass,String fg) {
    
    Color fgc=getColor(fg);
		
    JComponent component=(JComponent) jtable_.getDefaultRenderer(klass);
    if (component != null)  component.setForeground(fgc);

    //registered as filter
    columnFgMap_.put(klass,fgc);
  }
  

  /**
   * Looks up a public field of java.awt.Color, of type Color, whose name matches colorStr exactly,
   * so "red" and "RED" both work. An unknown or differently cased name such as "Red" gives white,
   * and so do the two caught reflection errors.
   */
  protected Color getColor(String colorStr) {
    
    Color aColor=Color.white;
    // get the property names
    try {
      Class colorClass=java.lang.Class.forName("java.awt.Color");
      Field[] color_fields=colorClass.getFields();
      // look at all the properties to find the actual color
      for (int i=0;i<color_fields.length;i++){
	if ((color_fields[i].getType().getName().equals("java.awt.Color"))&&
	    (color_fields[i].getName().equals(colorStr))){
	  aColor=(Color)(color_fields[i].get(null));
	}
      }
    }catch (ClassNotFoundException e){
      log.error("Class Color not found",e);
    }catch (IllegalAccessException e){
      log.error("field \""+colorStr+"\" not accessible",e);
    }
    return aColor;
  }
  
  /** get the value of the given cell */
  public Object getValueAt(int rowIndex,int colIndex){
    // rowIndex is a view row, turned into a model row by the sorter.
    return sorter.getValueAt(rowIndex,colIndex);
  }
  
  /** get the value of the given cell */
  public Object getValueAt(int rowIndex,String colName){
    return sorter.getValueAt(rowIndex,colName);
  }
  
  /** 
   * get the value of the given cell directly from the JTable 
   */
  public Object getValueFromJtableAt(int rowIndex,int colIndex){
    // Both indexes are view indexes, which differ from model indexes once columns are hidden or
    // moved.
    return jtable_.getValueAt(rowIndex,colIndex);
  }
  
  public int getColIdFromName(String colName){
    return sorter.getColIdFromName(colName);
  }
  
  public JScrollPane getScrollPanel() {
    return scrollPanel_;
  }
  
  public void setReorderingAllowed(boolean flag) {
    jtable_.getTableHeader().setReorderingAllowed(flag);
  }
  
  /**
   * Appends the result rows and refreshes both counts. The columns are built only on the first
   * call after construction or clear(), so later batches reuse the existing column model. The
   * event at the end makes the sorter index the new rows.
   */
  public void addRows(DbbSqlQueryResult entryTable_){
    model_.addRows(entryTable_);
    rowCount_=model_.getRowCount();
    colCount_=model_.getColumnCount();
    
    if (repaintTable_) {
      repaintTable_=false;
      buildTableColumns();
    }
    TableModelEvent tableEvent=new TableModelEvent(model_);    
    sorter.tableChanged(tableEvent);
  }

  public void addColumn(String columnName,
			Object[]  data,
			Class     type) {
    
    // Unlike addRows, this always rebuilds the columns so the new column gets a header and width,
    // and then binds the sorter to the model again before notifying it.
    model_.addColumn(columnName,data,type);
    
    colCount_=model_.getColumnCount();
    buildTableColumns();
    sorter.setModel(model_);

    TableModelEvent tableEvent;
    tableEvent=new TableModelEvent(model_);
    sorter.tableChanged(tableEvent);
  }

  public void addColumn(String columnName,
			Object[]  data,
			Class     type,
			int num) {
    
    model_.addColumn(columnName,data,type,num);
    
    colCount_=model_.getColumnCount();
    buildTableColumns();
    sorter.setModel(model_);

    TableModelEvent tableEvent;
    tableEvent=new TableModelEvent(model_);
    sorter.tableChanged(tableEvent);
  }
  
  public void setColumn(String columnName,
			Object[]  data,
			Class     type,
			int num) {
    
    // Rebuilds the columns from the cached colCount_, which is not refreshed here.
    model_.setColumn(columnName,data,type,num);

    buildTableColumns();
    sorter.setModel(model_);

    TableModelEvent tableEvent;
    tableEvent=new TableModelEvent(model_);
    sorter.tableChanged(tableEvent);
  }
  
  public void insertRow(Object[] data, int num) {

    // Only the row count changes, so the column model is kept and the sorter is only rebound and
    // notified.
    model_.insertRow(data,num);

    rowCount_=model_.getRowCount();

    sorter.setModel(model_);

    TableModelEvent tableEvent;
    tableEvent=new TableModelEvent(model_);
    sorter.tableChanged(tableEvent);
  }
  

  public void removeRows(int[] rowsToRemove) {

    // This first read only feeds the "before" debug line; the counts are read again after the rows
    // are removed.
    rowCount_=model_.getRowCount();
    log.debug("before rows "+rowCount_);
    model_.removeRows(rowsToRemove);

    rowCount_=model_.getRowCount();
    colCount_=model_.getColumnCount();
    log.debug("after rows "+rowCount_);

  }//end remove row    

  /** move up selected rows - selected rows are assumed to be in a continuos block  - handle invisible rows
   *  rowsToMove     - view rows to move up
   *  dim            - passed on to the model
   */
  public void moveUpRows(int[] rowsToMove, int dim) {
    model_.moveUpRows(rowsToMove, dim);
    
    // Selection follows the block one row up; for example moving rows {3,4} selects rows 2 to 3.
    // When the block starts at row 0, the selection is left alone.
    if (rowsToMove[0]-1>=0) {
      jtable_.setRowSelectionInterval(rowsToMove[0]-1,rowsToMove[0]-1+rowsToMove.length-1);
    }
  }  

  /** move down selected rows  - selected rows are assumed to be in a continuos block  - handle invisible rows
   *  rowsToMove     - view rows to move down
   *  dim            - passed on to the model
   */
  public void moveDownRows(int[] rowsToMove, int dim) {
    model_.moveDownRows(rowsToMove, dim);
  }  
  
  /** move up selected rows  - selected rows are assumed to be in a continuos block */
  public void moveUpRows(int[] rowsToMove ) {
    model_.moveUpRows(rowsToMove);
    if (rowsToMove[0]-1>=0) {
      jtable_.setRowSelectionInterval(rowsToMove[0]-1,rowsToMove[0]-1+rowsToMove.length-1);
    }
  }  

  /**
   * An empty array does nothing; otherwise only row 0 is selected afterwards, even when several
   * rows were moved.
   */
  public void moveToTop(int[] rowsToMove) {
    if (rowsToMove.length>0) {
      model_.moveToTop(rowsToMove);
      //select the first row
      jtable_.setRowSelectionInterval(0,0);
    }
  }

  /**
   * A null node leaves the table unchanged. Grid lines are always set from the boolean keys, while
   * the colour keys are applied only when their value is not the empty string. The font is built
   * only when fontFace is given: fontStyle BOLD or ITALIC picks that style and any other value
   * gives PLAIN, and fontSize defaults to 12.
   */
  public void setGraphicProperties(GTreeNode node) {
    String  value=null;
    OHSConfig c;
    boolean bool;
    int style=Font.PLAIN;
    int fontSize=12;
    if (node!=null) {
      c=new OHSConfig(node);
      //GUI config
      log.debug(" Table custom properties:\n"+c.toString());
      bool=c.getBoolean("horizontal");
      log.debug("horizontal: "+bool);
      setShowHorizontalLines(bool);
      bool=c.getBoolean("vertical");
      log.debug("vertical: "+bool);
      setShowVerticalLines(bool);
      value=c.getValue("background");
      if (!value.equals("")) {
        log.debug("background: "+value);
        this.setBackground(value);
      }
      value=c.getValue("foreground");
      if (!value.equals("")) {
        log.debug("foreground: "+value);
        this.setForeground(value);
      }
      value=c.getValue("gridColor");
      if (!value.equals("")) {
        log.debug("gridColor: "+value);
        this.setGridColor(value);
      }
      value=c.getValue("activeForeground");
      if (!value.equals("")) {
        log.debug("activeForeground: "+value);
        this.setSelectionForeground(value);
      }
      value=c.getValue("activeBackground");
      if (!value.equals("")) {
        log.debug("activeBackground: "+value);
        this.setSelectionBackground(value);
      }
      value=c.getValue("fontFace");
      if (!value.equals("")) {
        log.debug("fontFace: "+value);
        String fontStyle=c.getValue("fontStyle");
        if (fontStyle.equals("BOLD"))
	  style=Font.BOLD;
        else if (fontStyle.equals("ITALIC"))
	  style=Font.ITALIC;
        log.debug("fontStyle: "+fontStyle);
        fontSize=c.getInteger("fontSize", fontSize);
        log.debug("fontSize: "+fontSize);
        this.setFont(new Font(value,style,fontSize));
      }
    }
    
  }
  
  /** move down selected rows  - selected rows are assumed to be in a continuos block */
  public void moveDownRows(int[] rowsToMove) {
    model_.moveDownRows(rowsToMove);
    // Selection follows the block one row down unless it already ends at the last row; for example
    // rows {3,4} in 10 rows gives selection from 4+2-2=4 to 5.
    if (rowsToMove[rowsToMove.length-1]<(getRows()-1)) {
      jtable_.setRowSelectionInterval(rowsToMove[rowsToMove.length-1]+2-rowsToMove.length,rowsToMove[rowsToMove.length-1]+1);
    }
  }  
  
  /** Resets the content of the Model */
  public void clear(){
    // Clearing the selection first keeps it from pointing at rows that no longer exist;
    // repaintTable_ is set so that the next addRows builds the columns again.
    jtable_.clearSelection();
    model_.clear();
    rowCount_=model_.getRowCount();
    repaintTable_=true;
  }
  
  /** sort table data according specified columns */
  public void sort(Vector colNamesVector,Vector colSortVector) {

    // Names are paired by position with Boolean directions, and a missing direction means
    // ascending. A name that matches no model column is dropped together with its direction, so
    // the two vectors passed on stay aligned. For example names [a,b,c] with directions [false]
    // sort a descending, then b and c ascending.
    int sections=colNamesVector.size();
    int sortingSize=colSortVector.size();
    String aCol=null;
    Boolean isAscending=null;
    int colId=-1;
    Boolean defaultIsAsc=new Boolean(true);
    
    Vector colIdVector=new Vector();
    Vector colSortVector_=new Vector();
    
    for (int i=0;i<sections;i++) {
      aCol=(String)colNamesVector.elementAt(i);
        
      if (i<sortingSize)
        isAscending=(Boolean)colSortVector.elementAt(i);
      else
        isAscending=defaultIsAsc;

      for (int j=0;j<colCount_;j++) {
	
        if (aCol.equals(model_.getColumnName(j))) {
	  colIdVector.addElement(new Integer(j));
	  colSortVector_.addElement(isAscending);
	  break;
	}
      }
    }
    sorter.sortByColumns(colIdVector,colSortVector_);
  }
  
  /**
   * Builds a plain-text table of the same widths as the shown columns, with a header line, a row
   * of '=' as long as the header, and one line for each row.
   */
  public String printTable(){
    long start=System.currentTimeMillis();
    StringBuffer buffer=new StringBuffer();
    String endBorder=" ";
    String value="";
    int colCount=0;
    PrintFormat[] formats=new PrintFormat[colCount_];
    String columnHeader="";
    int dim=jtable_.getFontMetrics(jtable_.getFont()).stringWidth("0");

    for (int i=0;i<jtable_.getColumnCount();i++) {
      String className=jtable_.getColumnClass(i).getName();
      String columnName=jtable_.getColumnName(i);
      // numeric columns get a different cell format
      boolean isNotNumber=true;
      if (className.equals((Integer.class).getName())
          ||className.equals((Long.class).getName())
          ||className.equals((Double.class).getName())
          ||className.equals((Float.class).getName())) {
        isNotNumber=false;
      }
      // Reverses the width sum of setColumnSizes, for example (76-6)/7 = 10 characters; it reads
      // column_model, so buildTableColumns must have run first.
      colCount=(column_model.getColumn(i).getWidth()-PADDING)/dim;
      formats[i]=new PrintFormat(colCount,isNotNumber);
      columnHeader=columnHeader+new PrintFormat(colCount).sprintf(columnName)+endBorder;
    }

    buffer.append(columnHeader);
    buffer.append('\n');
    //append a line (terminator)  
    for (int m=0;m<columnHeader.length();m++) {
      buffer.append('=');
    }
    buffer.append('\n');
    
    for (int j=0;j<rowCount_;j++) {  
      for (int k=0;k<jtable_.getColumnCount();k++) {
	// Cell text comes from the renderer's JLabel, so it matches what is shown on screen; a
	// renderer that is not a JLabel falls back to toString, and a null cell prints as empty.
	Object cell=jtable_.getValueAt(j,k);
	value="";
	if (cell!=null) {
	  try {
	    value=((JLabel)(jtable_.getCellRenderer(j,k)).
		   getTableCellRendererComponent(jtable_,
						 cell,
						 true,
						 true,
						 j,
						 k)).getText();
	  }catch (ClassCastException clExc) {
	    value=jtable_.getValueAt(j,k).toString();
	  }
	}
	// If the format fails, the unpadded text is written so the row is still printed.
	try {
	  buffer.append(formats[k].sprintf(value)+endBorder);
	}catch (Exception e) {
	  buffer.append(value+endBorder);
	}
      }
      buffer.append('\n');
    }

    //TEST the speed
    long took=System.currentTimeMillis()-start;
    log.debug("Print execution time: "+took+" ms");
    SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS"); 
    log.debug("Print execution time: "+formatter.format( new Date( took-12600000L) ));

    return buffer.toString();
  }//end printTable
}
