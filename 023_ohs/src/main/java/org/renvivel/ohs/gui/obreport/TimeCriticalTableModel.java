/*
 * Supplies a read-only Swing table of time-critical OB rows whose columns are built at
 * construction as ColumnWrapper objects, each pairing a ColumnData descriptor with a cell type.
 * Both cell extraction and sorting dispatch on the wrapper's title string, so a column's behavior
 * follows its title, not its position. ColumnWrapperList assigns indices in insertion order, and
 * getValueAt, getColumnName and the comparator look wrappers up by that index. setNewData copies
 * incoming rows and fires a change event; sorting is a separate sortData call driven by the public
 * sortCol and sortAsc fields.
 */
package org.renvivel.ohs.gui.obreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.TimeCriticalData;

public class TimeCriticalTableModel extends AbstractTableModel  implements TableColumnModelListener{
    
   /**
    * Binds one column descriptor to the cell type given at construction.
    */
   public class ColumnWrapper {
       ColumnData colData;
       Object cellData;
       Class<?> cellType;
       
       public ColumnWrapper(ColumnData colData, Class<?> cellType)
       {
           this.colData = colData;
           this.cellType = cellType;
       }
       public String getTitle()
       {
           return colData.getTitle();
       }
       
      /**
       * Tests the title against each known title in turn and returns the matching getter's value;
       * a title matching none returns the empty string, so renaming a descriptor in the
       * constructor without updating this chain yields blank cells.
       */
      public Object extractTimeCriticalValue(TimeCriticalData timeCriticalData) {
          if( colData.getTitle().equals("Id")){
              return timeCriticalData.getId();
          }
          if( colData.getTitle().equals("Name")){
              return timeCriticalData.getName();
          } 
          if( colData.getTitle().equals("Container Id")){
              return timeCriticalData.getParentId();
          }
          if( colData.getTitle().equals("Instrument")){
              return timeCriticalData.getInstrument();
          }
          if( colData.getTitle().equals("Status")){
              return timeCriticalData.getStatus();
          }
          if(  colData.getTitle().equals("Target")){
              return timeCriticalData.getTargetItemName();
          }
          if(  colData.getTitle().equals("Time rank")){
              return timeCriticalData.getTimeRank();
          }
          if(  colData.getTitle().equals("Execute after")){
              return timeCriticalData.getExecutedAfter();
          }
          if(  colData.getTitle().equals("Execute before")){
              return timeCriticalData.getExecutedBefore();
          }
          if(  colData.getTitle().equals("Prog.ID")){
              return timeCriticalData.getProgId();
          }
          if( colData.getTitle().equals("PI Last Name")){
              return timeCriticalData.getPi();
          }
          if( colData.getTitle().equals("FLI")){
              return timeCriticalData.getFli();
          }
          if( colData.getTitle().equals("Moon distance")){
              return timeCriticalData.getMoond();
          }
          if( colData.getTitle().equals("Sky Transparency")){
              return timeCriticalData.getSkyView();
          }
          if( colData.getTitle().equals("Airmass")){
              return timeCriticalData.getAirmass();
          }
          if( colData.getTitle().equals("Seeing")){
              return timeCriticalData.getSeeing();
          }
          return "";
      }
      /**
       * The title tests are independent ifs rather than an else chain, but since the titles are
       * distinct at most one assigns nResult; an unmatched title leaves 0, so every pair compares
       * equal.
       */
      public int compareRows(TimeCriticalData obj1, TimeCriticalData obj2, boolean sortAsc) {
            int int1 = 0;
            int int2 = 0;
            int nResult = 0;
          if( colData.getTitle().equals("Id")){
              int1 = obj1.getId();
              int2 = obj2.getId();
              // Three-way test avoids the overflow a plain subtraction could hit with widely
              // spread ids.
              nResult = (int1 < int2 ? -1 : (int1 > int2 ? 1 : 0));
          }
          if( colData.getTitle().equals("Name")){
              nResult = obj1.getName().compareTo(obj2.getName()); 
          }
          if( colData.getTitle().equals("Container Id")){
              // Missing parent ids sort as 0: parent ids null and 12 compare as 0 against 12,
              // giving -1 in ascending order.
              int1 = 0;
              int2 = 0;
              if (obj1.getParentId() != null) {
                  int1 = obj1.getParentId();
              }
              if (obj2.getParentId() != null) {
                  int2 = obj2.getParentId();
              }
              nResult = (int1 < int2 ? -1 : (int1 > int2 ? 1 : 0));
          }
          if( colData.getTitle().equals("Instrument")){
              nResult = obj1.getInstrument().compareTo(obj2.getInstrument());
          }
          if( colData.getTitle().equals("Status")){
              nResult = obj1.getStatus().compareTo(obj2.getStatus());
          }
          if(  colData.getTitle().equals("Target")){
              nResult = obj1.getTargetItemName().compareTo(obj2.getTargetItemName());
          }
          if(  colData.getTitle().equals("Time rank")){
              nResult = obj1.getTimeRank().compareTo(obj2.getTimeRank());
          }
          if(  colData.getTitle().equals("Execute after")){
              nResult = obj1.getExecutedAfter().compareTo(obj2.getExecutedAfter());
          }
          if(  colData.getTitle().equals("Execute before")){
              nResult = obj1.getExecutedBefore().compareTo(obj2.getExecutedBefore());
          }
          if(  colData.getTitle().equals("Prog.ID")){
              nResult = obj1.getProgId().compareTo(obj2.getProgId());
          }
          if( colData.getTitle().equals("PI Last Name")){
              nResult = obj1.getPi().compareTo(obj2.getPi());
          }
          if( colData.getTitle().equals("FLI")){
              nResult = obj1.getFli().compareTo(obj2.getFli());
          }
          if( colData.getTitle().equals("Moon distance")){
              nResult = obj1.getMoond().compareTo(obj2.getMoond());
          }
          if( colData.getTitle().equals("Sky Transparency")){
              nResult = obj1.getSky().compareTo(obj2.getSky());
          }
          if( colData.getTitle().equals("Airmass")){
              nResult = obj1.getAirmass().compareTo(obj2.getAirmass());
          }
          if( colData.getTitle().equals("Seeing")){
              nResult = obj1.getSeeing().compareTo(obj2.getSeeing());
          }
          
            // Negation flips direction: names "a" and "b" give a negative result ascending and a
            // positive one descending.
            if (!sortAsc) {
                nResult = -nResult;
            }
          return nResult;
      }
   }
   /**
    * Keeps wrappers in insertion order and indexes them two ways, by position and by title. Each
    * add uses the new list size minus one as the index, so the first wrapper gets 0. A repeated
    * title would map to the latest index in columnNameToId while both wrappers keep their own
    * positions.
    */
   public class ColumnWrapperList {
     HashMap <Integer, ColumnWrapper> columnIdToWrapper = new HashMap<Integer, ColumnWrapper>();
     HashMap <String, Integer> columnNameToId = new HashMap<String,Integer>(); 
     List<ColumnWrapper> colList =  new  ArrayList<ColumnWrapper>();
     public void add( ColumnWrapper columnWrapper) {
        colList.add(columnWrapper);
        int numColumns = colList.size();
        columnNameToId.put(columnWrapper.getTitle(), numColumns-1);
        columnIdToWrapper.put(numColumns-1, columnWrapper);
     }
     public int size(){
         return colList.size();
     }
     /**
      * Looks up by position through the map; an index never added returns null, so callers must
      * pass 0..size()-1.
      */
     public ColumnWrapper get(Integer colNo) {
         return columnIdToWrapper.get(colNo);
     }
   }

   /**
    * Owns all column definitions; its size is the column count, independent of column model
    * events, which this class ignores.
    */
   ColumnWrapperList columns = new ColumnWrapperList();
   private List<TimeCriticalData> timeCriticalDataList;
   /**
    * Sort state read by sortData and getColumnIcon; sortCol must be a valid column index whenever
    * sortData runs, because the comparator fetches the wrapper by it.
    */
   public int sortCol = 0;
   public boolean sortAsc = true;

    public TimeCriticalTableModel(){
       
        ColumnData columnData;
        // Add order here fixes the column indices: "Id" is 0 and "Seeing" is 15, sixteen columns
        // in all. Only "Id" declares Integer as its cell type.
        columnData = new ColumnData("Id", 100, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, Integer.class));
        
        columnData = new ColumnData("Name", 320, JLabel.LEFT);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Container Id", 100, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Instrument", 100, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));

        columnData = new ColumnData("Status", 100, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));

        columnData = new ColumnData("Target", 320, JLabel.LEFT);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Time rank", 100, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
          
        columnData = new ColumnData("Execute after", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Execute before", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Prog.ID", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("PI Last Name", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData  = new ColumnData("FLI", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Moon distance", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Sky Transparency", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Airmass", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        
        columnData = new ColumnData("Seeing", 150, JLabel.CENTER);
        columns.add(new ColumnWrapper(columnData, String.class));
        // The row list is created after the columns and before setDefaultData, which clears it and
        // fires an event that no listener can yet receive.
        timeCriticalDataList = new ArrayList<TimeCriticalData>();
        setDefaultData();
    }

    /*-------------------------------------------------
    Implement AbstractTableModel interface
    --------------------------------------------------*/
   @Override
    public int getColumnCount() {
        return columns.size();
    }
   @Override
    public int getRowCount() {
        return timeCriticalDataList == null ? 0 : timeCriticalDataList.size();
    }
   
   @Override
    public Object getValueAt(int rowNo, int colNo) {
        // Resolves the wrapper for colNo and lets it choose the getter by title; out-of-range rows
        // give the empty string.
        if (rowNo >= 0 && rowNo < getRowCount()) {
            TimeCriticalData timeCriticalData = timeCriticalDataList.get(rowNo);  
            ColumnWrapper columnWrapper = columns.get(colNo);
            return columnWrapper.extractTimeCriticalValue(timeCriticalData);
        }
        return "";
    }
   /* Get the data for the specified row
    */
   public TimeCriticalData getTimeCriticalData(int rowNo){
       // Returns null instead of throwing for an out-of-range row.
       if (rowNo >= 0 && rowNo < getRowCount()) {
           TimeCriticalData timeCriticalData = timeCriticalDataList.get(rowNo);  
           return timeCriticalData;
       }
       return null;
   }
   /* Find the column based on the title and return the value at that column
    */
  public Object getValueAt(int rowNo, String colTitle) {
      // Linear scan by display title returning the first match, at most sixteen string comparisons
      // per call; an unknown title gives the empty string, the same as an empty cell.
      int columnCount = this.getColumnCount();
      for( int i = 0; i < columnCount; i++) {
          String columnName = this.getColumnName(i);
          if( columnName.equals(colTitle)) {
               return getValueAt(rowNo,i);
          }
      } // end for (i)
      return  "";
  }
  
   @Override
    public String getColumnName(int column) {
        return columns.get(column).getTitle();
    }

   @Override
     public boolean isCellEditable(int nRow, int nCol) {
        return false;
    }
    @Override
    
    public Class<?> getColumnClass(int colNo) {
        ColumnWrapper columnWrapper = columns.get(colNo);
        return columnWrapper.getClass();
    }
    
    
    /*-------------------------------------------------
    Implement TableColumnModelListener interface
    --------------------------------------------------*/
   
    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }
    /**
     * This and the other column model callbacks do nothing; the column count comes only from the
     * wrapper list, so moving or removing view columns leaves the model unchanged.
     */
    @Override
    public void columnMarginChanged(ChangeEvent e){
    }
    @Override
    public void columnMoved(TableColumnModelEvent e){
    }
    @Override
    public void columnSelectionChanged(ListSelectionEvent e){
    }
    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }
    public int getColumnAlignment(int column) {
        return columns.get(column).colData.alignment;
    }
    
    public int getColumnWidth(int column) {
        return columns.get(column).colData.width;
    }
    
    public Icon getColumnIcon(int column) {
        // Reuses the static arrow icons of OpenNightReportTableModel, so both tables show the same
        // images; null for unsorted columns or when the resources are missing.
        if( column == sortCol)
            return (sortAsc ? OpenNightReportTableModel.columnUpIcon : OpenNightReportTableModel.columnDownIcon);
        return null;
    }
    
    String getTitle(){
        return " Upcoming time-critical OBs";
    }
    public void sortData() {
       // Sorts in place and fires no event, so callers must notify listeners afterwards; the
       // comparator captures sortCol and sortAsc at this moment.
       TimeCriticalComparator timeCriticalComparator =
            new TimeCriticalComparator(sortCol, sortAsc);
        Collections.sort(timeCriticalDataList, timeCriticalComparator);
    }
    private void setDefaultData() {
        timeCriticalDataList.clear();
        fireTableDataChanged();
    }
    public void setNewData(List<TimeCriticalData> newTimeCriticalData){
        // Copies element references into the model's list in the given order without sorting; a
        // null argument empties the table. The event fires after the copy so listeners see the new
        // rows.
        timeCriticalDataList.clear();
        if( newTimeCriticalData == null) {
            timeCriticalDataList.clear();
        } else {
            for( TimeCriticalData e : newTimeCriticalData) {
                timeCriticalDataList.add(e);
            }
        }
        fireTableDataChanged();
    }
    /**
     * Fetches the wrapper by the captured index on every comparison and delegates to its
     * title-based compareRows, which also applies the direction.
     */
    private class TimeCriticalComparator implements Comparator<TimeCriticalData>{
        protected int sortCol;
        protected boolean sortAsc;
        public TimeCriticalComparator(int sortCol, boolean sortAsc){
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }
        @Override
        public int compare(TimeCriticalData obj1, TimeCriticalData obj2) {
            ColumnWrapper columnWrapper = columns.get(sortCol);
            return columnWrapper.compareRows(obj1,obj2, sortAsc);
        }
        @Override
        public boolean equals(Object obj) {
            // Equal when both the column index and the direction match.
            if (obj instanceof TimeCriticalComparator) {
                TimeCriticalComparator compObj = (TimeCriticalComparator) obj;
                return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
            }
            return false;
        }
    }
}
