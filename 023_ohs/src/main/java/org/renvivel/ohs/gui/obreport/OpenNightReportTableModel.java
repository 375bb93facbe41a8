/*
 * Supplies a read-only Swing table of night report rows: a fixed array of column descriptors gives
 * titles, widths and alignments, and getValueAt maps each column index to one getter of
 * NightReportData. setNewData copies the incoming rows into the model's own list, sorts them with
 * a NightComparator built from the public sortCol and sortAsc fields, then fires a data-changed
 * event so the table redraws. As a column model listener the class keeps its column count in step
 * with added and removed columns, and getColumnIcon shows an up or down arrow on the sorted
 * column.
 */
package org.renvivel.ohs.gui.obreport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.NightReportData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.VerifyConcatenationData;

public class OpenNightReportTableModel extends AbstractTableModel implements TableColumnModelListener{

    /**
     * Descriptor order defines the column indices used by getValueAt, getColumnClass and
     * NightComparator; index 0 is "OB Id" and index 10 is "PI Last Name", so reordering entries
     * here changes what each switch case shows and sorts.
     */
    public ColumnData nightReportTableColumns[] = {
        new ColumnData("OB Id", 100, JLabel.CENTER),
        new ColumnData("Name", 320, JLabel.LEFT),
        new ColumnData("Container Id", 100, JLabel.CENTER),
        new ColumnData("Start time", 175, JLabel.CENTER),
        new ColumnData("Instrument", 100, JLabel.CENTER),
        new ColumnData("Status", 100, JLabel.CENTER),
        new ColumnData("Group contribution/score", 175, JLabel.CENTER),
        new ColumnData("User priority", 100, JLabel.CENTER),
        new ColumnData("Target", 320, JLabel.LEFT),        
        new ColumnData("QC grade", 100, JLabel.CENTER),
        new ColumnData("PI Last Name", 100, JLabel.CENTER)
    };

    /**
     * Owned by the model and kept as the same list object for its whole life: setNewData and
     * setDefaultData clear and refill it rather than replacing it.
     */
    private List<NightReportData> nightReportDataList;

    /**
     * Shared sort state read by sortData and getColumnIcon; sortCol is a column index, and the
     * value -1 set by columnRemoved matches no column, so no icon is shown and every comparison
     * returns 0.
     */
    public int sortCol = 0;
    public boolean sortAsc = true;
    
    /**
     * Starts at the descriptor count and then follows the column model through columnAdded and
     * columnRemoved, so getColumnCount can differ from the array length.
     */
    private int columnsCount;

    /**
     * Static and shared with TimeCriticalTableModel; each icon is null when its resource is absent
     * from the classpath.
     */
    public static ImageIcon columnUpIcon = createImageIcon("/icons/SortUp.gif");
    public static ImageIcon columnDownIcon = createImageIcon("/icons/SortDown.gif");

    
    /**
     * Creates a new empty Night report table model
     */
    public OpenNightReportTableModel() {
        columnsCount = nightReportTableColumns.length;
        nightReportDataList = new ArrayList<NightReportData>();
        // Leaves the model with zero rows; no listeners are attached yet during construction, so
        // the event it fires reaches nobody.
        setDefaultData();
    }

    /*-------------------------------------------------
    Implement AbstractTableModel interface
    --------------------------------------------------*/
 
    @Override
    public int getColumnCount() {
        return columnsCount;
    }

    @Override
    public int getRowCount() {
        return nightReportDataList == null ? 0 : nightReportDataList.size();
    }

    @Override
    public Object getValueAt(int rowNo, int colNo) {
        // Rows outside 0..getRowCount()-1, a null row entry, and any column index without a case
        // all fall through to the empty string instead of throwing.
        if (rowNo >= 0 && rowNo < getRowCount()) {
            NightReportData nightReport = getDataAtRow(rowNo);
            if( nightReport != null )
              switch (colNo) {
                   case 0:
                     return nightReport.getId();
                   case 1:
                     return nightReport.getName();
                   case 2:
                     return nightReport.getContainer();
                   case 3:
                    return nightReport.getStartTimeString();
                   case 4:
                     return nightReport.getInstrument();
                   case 5:
                     return nightReport.getStatus();
                   case 6:
                     return nightReport.getGrpContibutionScore();
                   case 7:
                     return nightReport.getUserPriority();
                   case 8:
                     return nightReport.getTargetItemName();
                   case 9:
                     return nightReport.getQCGrade();
                   case 10:
                     return nightReport.getPiName();
                   case 11:
                     return nightReport.getParentId();
              }
        }
        return "";
    }
    
    /**
     * Unlike getValueAt there is no range check here: an index outside the list throws
     * IndexOutOfBoundsException from List.get.
     */
    public NightReportData getDataAtRow(int rowNo) {
        NightReportData nightReport = nightReportDataList.get(rowNo);

        return nightReport;
    }

    /**
     * The column index must lie inside the descriptor array, otherwise the array access throws.
     */
    @Override
    public String getColumnName(int column) {
        return nightReportTableColumns[column].title;
    }

    @Override
     public boolean isCellEditable(int nRow, int nCol) {
        return false;
    }
     
    /**
     * Indices 0 (OB Id) and 2 (Container Id) report Integer, which lets JTable choose a numeric
     * renderer; every other listed index is String, and an index outside the switch falls back to
     * Object.
     */
    @Override
    public Class<?> getColumnClass(int colNo) {
        switch (colNo) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return Integer.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
        }

        return Object.class;
    }
    
    /*-------------------------------------------------
    Implement TableColumnModelListener interface
    --------------------------------------------------*/
   
    @Override
    public void columnMarginChanged(ChangeEvent e){
    }
    @Override
    public void columnSelectionChanged(ListSelectionEvent e){
    }
    @Override
    public void columnMoved(TableColumnModelEvent e){
    }
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        // Each added column raises the count by one without touching the descriptor array.
        columnsCount++;
    }
    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        // Example: with 11 columns sorted on index 10, removing one gives a count of 10; since 10
        // >= 10, sortCol becomes -1 and the sort arrow and ordering are dropped.
        columnsCount--;
        if (sortCol >= columnsCount) {
            sortCol = -1;
        }
    }

    public int getColumnAlignment(int column) {
        return nightReportTableColumns[column].alignment;
    }
    
    public int getColumnWidth(int column) {
        return nightReportTableColumns[column].width;
    }
    
    public Icon getColumnIcon(int column) {
        // Returns null for every unsorted column, and also for the sorted one when the icon
        // resources failed to load.
        if( column == sortCol)
            return (sortAsc ? columnUpIcon : columnDownIcon);
        return null;
    }
    
    public String getTitle(){
        return "OB report";
    }
    
    public void sortData() {
       // Sorts in place with a comparator that snapshots sortCol and sortAsc; no table event is
       // fired, so a caller changing the sort outside setNewData must notify listeners itself.
       // Collections.sort is stable, so rows that compare equal keep their previous order.
       NightComparator nightComparator =
            new NightComparator(sortCol, sortAsc);
        Collections.sort(nightReportDataList, nightComparator);
    }
    private void setDefaultData() {
        nightReportDataList.clear();
        fireTableDataChanged();
    }
    
    public void setNewData(List<NightReportData> newNightReportData){
        // Copies element references one by one, so later changes to the caller's list do not alter
        // the rows; a null argument leaves an empty table. Sorting runs before the event so the
        // table is redrawn already in the requested order.
        nightReportDataList.clear();
        if( newNightReportData == null) {
            nightReportDataList.clear();
        } else {
            for( NightReportData e : newNightReportData) {
                nightReportDataList.add(e);
            }
        }
        sortData();
        fireTableDataChanged();
    }

    /**
     * Captures the sort column and direction when built, so changing the outer fields later does
     * not affect a sort already in progress.
     */
    private class NightComparator implements Comparator<NightReportData>{
        protected int sortCol;
        protected boolean sortAsc;

        public NightComparator(int sortCol, boolean sortAsc){
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }
        @Override
        public int compare(NightReportData obj1, NightReportData obj2) {
            // A sortCol with no case, such as -1, leaves nResult at 0, making all rows equal and,
            // because the sort is stable, leaving their order unchanged.
            int nResult = 0;
            int int1 = 0;
            int int2 = 0;
            switch (sortCol) {
                case 0:
                    int1 = obj1.getId();
                    int2 = obj2.getId();
                    // Explicit three-way comparison rather than subtraction, which could overflow
                    // for ids of opposite sign that lie far apart.
                    nResult = (int1 < int2 ? -1 : (int1 > int2 ? 1 : 0));
                    break;
                case 1:
                    nResult = obj1.getName().compareTo(obj2.getName());
                    break;
                case 2:
                    // A null parent id counts as 0: null against 5 gives int1 0 and int2 5, a
                    // result of -1, so rows without one come first in ascending order.
                    int1 = 0;
                    int2 = 0;
                    if (obj1.getParentId() != null) {
                        int1 = obj1.getParentId();
                    }
                    if (obj2.getParentId() != null) {
                        int2 = obj2.getParentId();
                    }
                    nResult = (int1 < int2 ? -1 : (int1 > int2 ? 1 : 0));
                    break;
                case 3:
                    nResult = obj1.getStartTimeString().compareTo(obj2.getStartTimeString());
                    break;
                case 4:
                    nResult = obj1.getInstrument().compareTo(obj2.getInstrument());
                    break;
                case 5:
                    nResult = obj1.getStatus().compareTo(obj2.getStatus());
                    break;
                case 6:
                    nResult = obj1.getGrpContibutionScore().compareTo(obj2.getGrpContibutionScore());
                    break;
                case 7:
                    nResult = obj1.getUserPriority().compareTo(obj2.getUserPriority());
                    break;
                case 8:
                    nResult = obj1.getTargetItemName().compareTo(obj2.getTargetItemName());
                    break;
                case 9:
                    nResult = obj1.getQCGrade().compareTo(obj2.getQCGrade());
                    break;
                case 10:
                    nResult = obj1.getPiName().compareTo(obj2.getPiName());
                    break;
            }

            // Descending order negates the result: ids 3 and 7 give -1 ascending and 1 descending.
            if (!sortAsc) {
                nResult = -nResult;
            }
            return nResult;
        }
        /**
         * Two comparators are equal when they sort the same column in the same direction.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NightComparator) {
                NightComparator compObj = (NightComparator) obj;
                return (compObj.sortCol == sortCol) && (compObj.sortAsc == sortAsc);
            }
            return false;
        }
    }
    public void setConcatenationData(List<VerifyConcatenationData> reportDataList) {
    }
    protected static ImageIcon createImageIcon(String path) {
       // The leading slash makes getResource resolve the path from the classpath root rather than
       // relative to this class's package; a missing resource yields null instead of an icon.
       URL imgURL = OpenNightReportTableModel.class.getResource(path);
       if (imgURL != null) {
           return new ImageIcon(imgURL);
       } else {
           return null;
       }
   }
}
