/*
 * Supplies a read-only, sortable Swing table model for night-verification rows and exposes the OB
 * id and status of a selected row through OBStatusContainer. setNewData copies rows into an
 * internal list, sorts them with a VerifyNightComparator built from the public sortCol and sortAsc
 * fields, and announces them with one data-changed event. getColumnIcon returns the up or down
 * arrow for the sorted column so a header renderer can show the direction. Column add and remove
 * events from the column model keep the reported column count in step.
 */
package org.renvivel.ohs.gui.obreport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.gui.OBStatusContainer;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.VerifyNightData;

public class VerifyNightTableModel extends AbstractTableModel 
			implements TableColumnModelListener, OBStatusContainer {

	
	 /**
	  * Seven column descriptors; their order must match the case numbers in getValueAt,
	  * getColumnClass and the comparator.
	  */
	 public  ColumnData[] verifyNightTableColumns = {
	              new ColumnData("OB Id", 100, SwingConstants.CENTER),
	              new ColumnData("Name", 320, SwingConstants.LEFT),
	              new ColumnData("Container Id", 100, SwingConstants.CENTER),
	              new ColumnData("Start time", 175, SwingConstants.CENTER),
	              new ColumnData("Instrument", 100, SwingConstants.CENTER),
	              new ColumnData("Status", 100, SwingConstants.CENTER),
	              new ColumnData("Target", 320, SwingConstants.LEFT)
	          };

	 private List<VerifyNightData> verifyNightDataList; //the verify night data to be displayed
	 /**
	  * Index of the column rows are ordered by. columnRemoved sets it to -1 when it falls off the
	  * end, and the comparator treats any index outside 0 to 6 as all rows equal.
	  */
	 public  int                     sortCol      = 0;
	 public  boolean                 sortAsc      = true;
	 /**
	  * Starts at 7 and then moves by one for each columnAdded or columnRemoved event, so it can
	  * differ from the descriptor array length.
	  */
	 private int                     columnsCount = verifyNightTableColumns.length;
	 /**
	  * Both icons are loaded once when the class initializes. Either is null if its gif is not on
	  * the classpath, and getColumnIcon then returns null for the sorted column as well.
	  */
	 public static ImageIcon           columnUpIcon = createImageIcon("/icons/SortUp.gif");
	 public static ImageIcon           columnDownIcon = createImageIcon("/icons/SortDown.gif");


	 public VerifyNightTableModel() {
	        verifyNightDataList = new ArrayList<VerifyNightData>();
	        setDefaultData();
	    }//constructor


    @Override
    public int getColumnCount() {
        return columnsCount;
    }//getColumnCount

   @Override
   public int getRowCount() {
        return verifyNightDataList == null ? 0 : verifyNightDataList.size();
    }//getRowCount

    @Override
    public Object getValueAt(int rowNo, int colNo) {
    	
        // Out-of-range rows yield an empty string rather than an exception.
        if(rowNo < 0 || rowNo >= getRowCount() )
            return "";

        VerifyNightData verifyNightData = getDataAtRow(rowNo);
        if(verifyNightData == null)
            return "";

        switch(colNo) {
            case 0: return verifyNightData.getId();
            case 1: return verifyNightData.getName();
            case 2: return verifyNightData.getContainer();
            case 3: return verifyNightData.getStartTimeString();
            case 4: return verifyNightData.getInstrument();
            case 5: return verifyNightData.getStatus();
            case 6: return verifyNightData.getTargetItemName();
            case 7: return verifyNightData.getParentId();
            default: return "";
        }

    }//getValueAt

    
    public VerifyNightData getDataAtRow(int rowNo){
        // Unlike getValueAt, this does not check the index, so callers must pass a row from 0 to
        // getRowCount()-1.
        VerifyNightData verifyNightData = verifyNightDataList.get(rowNo);
        return verifyNightData;
    }
    
    @Override
    public String getColumnName(int column) {
        return verifyNightTableColumns[column].title;
    }//getColumnName

    @Override
    public boolean isCellEditable(int nRow, int nCol) {
        return false; 
    }

    @Override
    public Class<?> getColumnClass(int colNo) {
        switch(colNo) {
            case 0: return Integer.class;
            case 1: return String.class;
            case 2: return Integer.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            default: return Object.class;
        }
    }//getColumnClass

    public void columnMarginChanged(ChangeEvent e) {}
    public void columnMoved(TableColumnModelEvent e) {}
    public void columnSelectionChanged(ListSelectionEvent e) {}

    public void columnAdded(TableColumnModelEvent e) {
        columnsCount++;
    }//columnAdded

    public void columnRemoved(TableColumnModelEvent e) {
        columnsCount--;
        // Example: with sortCol 6 and seven columns, removing one leaves 6, so sortCol becomes -1
        // and no header shows a sort icon.
        if(sortCol >= columnsCount)
            sortCol = -1;
    }//columnRemoved

    public int getColumnAlignment(int column) {
        return verifyNightTableColumns[column].alignment;
    }//getColumnAlignment

    public int getColumnWidth(int column) {
        return verifyNightTableColumns[column].width;
    }//getColumnWidth

    public Icon getColumnIcon(int column){

        if(column == sortCol)
            return sortAsc ? columnUpIcon : columnDownIcon;
        return null;
 
    }//getColumnIcon
    String getTitle() {
		return "Verify night report";
	}

    /**
     * Sorts the list in place, and Collections.sort is stable, so rows that compare equal keep
     * their current order. No event is fired here, so a caller changing sortCol or sortAsc must
     * also notify the table.
     */
    public void sortData() {

        VerifyNightComparator verifyNightComparator = new VerifyNightComparator(sortCol, sortAsc);
        Collections.sort(verifyNightDataList, verifyNightComparator);
    }//sortData

    private void setDefaultData() {
    	verifyNightDataList.clear();
        fireTableDataChanged();
    }//setDefaultData




	/**
     * Sets the data to show in the UI.
     * @param newVerifyNightData
     */
    public void setNewData(List<VerifyNightData> newVerifyNightData) {
    	// Clearing first means a null argument ends with an empty list. Sorting before the event
    	// means listeners never see the rows unsorted.
    	verifyNightDataList.clear();
        if(newVerifyNightData == null) {
        	verifyNightDataList.clear();
        }
        else {
            for (VerifyNightData e : newVerifyNightData) {
            	verifyNightDataList.add(e);
            }
        }
        sortData();
        fireTableDataChanged();
    }//setNewData

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // The icon paths start with a slash, so the lookup resolves from the classpath root
        // whichever class performs it.
        URL imgURL = OpenNightReportTableModel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }//createImageIcon

	private class VerifyNightComparator implements Comparator<VerifyNightData> {

	    protected int      sortCol;
	    protected boolean sortAsc;

	    public VerifyNightComparator(int sortCol, boolean sortAsc) {
	        this.sortCol = sortCol;
	        this.sortAsc = sortAsc;
	    }
	
	    public int compare(VerifyNightData obj1 , VerifyNightData obj2) {
	    	int result = 0;
	    	int int1, int2;
			switch (sortCol) {
			case 0:
				int1 = obj1.getId();
				int2 = obj2.getId();
				// Explicit three-way comparison of the ids: 3 against 7 gives -1, and equal ids
				// give 0.
				result = (int1<int2 ? -1 : (int1>int2 ? 1 :0));
				break;
			// The string columns use natural String order, which is case-sensitive, so "Z" sorts
			// before "a".
			case 1: result = obj1.getName().compareTo(obj2.getName());
				break;
			case 2: 
				// This column is ordered by parent id, with a null parent counted as 0. With
				// parents null and 5, the null-parent row comes first when ascending.
				int1=0;int2=0;
				if (obj1.getParentId()!=null) int1 = obj1.getParentId();
				if (obj2.getParentId()!=null) int2 = obj2.getParentId();
				result = (int1<int2 ? -1 : (int1>int2 ? 1 :0));
				break;
			case 3:	result = obj1.getStartTimeString().compareTo(obj2.getStartTimeString());
				break;
			case 4:	result = obj1.getInstrument().compareTo(obj2.getInstrument());
				break;
			case 5:	result = obj1.getStatus().compareTo(obj2.getStatus());
				break;
			case 6:	result = obj1.getTargetItemName().compareTo(obj2.getTargetItemName());
				break;
			default:
				break;
			}  
	        // Descending order negates the result, so 3 against 7 becomes 1 and the row with id 7
	        // is placed first.
	        if (!sortAsc) result = -result;
	        return result;
	    }//compare
	
	    /**
	     * Two comparators are equal when they sort by the same column in the same direction.
	     */
	    public boolean equals(Object obj) {
	        if (obj instanceof VerifyNightComparator) {
	        	VerifyNightComparator compObj = (VerifyNightComparator)obj;
	            return (compObj.sortCol==sortCol) && (compObj.sortAsc==sortAsc);
	        }
	        return false;
	    }//equals
	
	}//VerifyNightComparator

	@Override
	public int getObId(Integer selectedRow) {
		// Casts the column-0 value, which getValueAt fills from getId for rows in range, to
		// Integer and unboxes it as the OB id.
		return (Integer) getValueAt(selectedRow, 0);
	}

	@Override
	public OBStatus.Status getObStatus(Integer selectedRow) {
		// Maps the status text shown in column 5 back to an OBStatus.Status through fromCode.
		String statusString = (String) getValueAt(selectedRow, 5);
		return OBStatus.Status.fromCode(statusString);
	}

}
