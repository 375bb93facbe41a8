/*
 * Supplies a read-only Swing table model for concatenation verification rows. Both the column
 * layout and the row list live in the nested VerifyConcatenationModelData held in the public data
 * field. The model's getters delegate to it, and setNewData refills it before firing a full
 * table-changed event. The last column descriptor (background color) is not reported to the table,
 * yet getValueAt still answers its index, so a renderer can read each row's switch-color flag.
 */
package org.renvivel.ohs.gui.obreport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.VerifyConcatenationData;

public class VerifyConcatenationModel extends AbstractTableModel implements TableColumnModelListener {

	

    /**
     * Eight column descriptors, each with a title, a preferred width and a SwingConstants
     * alignment. Their order must match the case numbers in getValueAt and getColumnClass, and the
     * zero-width last entry is the hidden one.
     */
    public VerifyConcatenationModelData data = new VerifyConcatenationModelData(new ColumnData[] {
            new ColumnData("", 100, SwingConstants.CENTER),
            new ColumnData("Id", 100, SwingConstants.CENTER),
            new ColumnData("Name", 320, SwingConstants.LEFT),
            new ColumnData("Start time", 175, SwingConstants.CENTER),
            new ColumnData("Instrument", 100, SwingConstants.CENTER),
            new ColumnData("Status", 100, SwingConstants.CENTER),
            new ColumnData("Target", 320, SwingConstants.LEFT),
            new ColumnData("Background color", 0, SwingConstants.LEFT)
          });

    public VerifyConcatenationModel() {
    	// Installs a fresh synchronized ArrayList, so single add, clear and get calls on the row
    	// list lock the same monitor even if issued from different threads.
    	data.setVerifyConcatenationDataList(Collections.synchronizedList(new ArrayList<VerifyConcatenationData>()));
        setDefaultData();
    }//constructor

    @Override
    public int getColumnCount() {
        // With eight descriptors this reports 7, so JTable only shows indexes 0 to 6 and never
        // asks for the color column on its own.
        return data.getColumnsCount()-1; //one column is hidden.
    }//getColumnCount

    @Override
    public int getRowCount() {
        return data.getRowCount();
    }//getRowCount


    @Override
    public Object getValueAt(int rowNo, int colNo) {
    	// getRow returns null for a negative or too-large row instead of throwing, so such cells
    	// come back as null here.
    	VerifyConcatenationData verifyConcatenationData = data.getRow(rowNo);
        if(verifyConcatenationData == null)
            return null;

        switch(colNo) {
        case 0: return verifyConcatenationData.getConcatenationId();
            case 1: return verifyConcatenationData.getId();
            case 2: return verifyConcatenationData.getName();
            case 3: return verifyConcatenationData.getStartTimeString();
            case 4: return verifyConcatenationData.getInstrument();
            case 5: return verifyConcatenationData.getStatus();
            case 6: return verifyConcatenationData.getTargetItemName();
            // Index 7 lies outside the reported column count, so it is only reached when code asks
            // for it directly, for example a renderer choosing the row background.
            case 7: return verifyConcatenationData.isSwitchColor();
            case 8: return verifyConcatenationData.getParentId();
            default: return "";
        }

    }//getValueAt

    @Override
    public String getColumnName(int column) {
        return data.getColTitle(column);
    }//getColumnName

    @Override
    public boolean isCellEditable(int nRow, int nCol) {
        return false; 
    }

    @Override
    public Class<?> getColumnClass(int colNo) {
        switch(colNo) {
        case 0: return Integer.class;
            case 1: return Integer.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return Boolean.class;
            default: return Object.class;
        }
    }//getColumnClass

    public void columnAdded(TableColumnModelEvent e) {}
    public void columnRemoved(TableColumnModelEvent e) {}
    public void columnMarginChanged(ChangeEvent e) {}
    public void columnMoved(TableColumnModelEvent e) {}
    public void columnSelectionChanged(ListSelectionEvent e) {}


    /**
     * Both width and alignment lookups index the descriptor array directly, so a column outside 0
     * to 7 throws ArrayIndexOutOfBoundsException, whereas getColTitle returns null for the same
     * input.
     */
    public int getColumnAlignment(int column) {
        return data.getColumnData(column).alignment;
    }//getColumnAlignment

    public int getColumnWidth(int column) {
        return data.getColumnData(column).width;
    }//getColumnWidth

    String getTitle() {
		return "Verify Concatenations";
	}


    private void setDefaultData() {
        data.clear();
        fireTableDataChanged();
    }//setDefaultData




	/**
     * Sets the data to show in the UI.
     * @param newVerifyConcatenationData
     */
    public void setNewData(List<VerifyConcatenationData> newVerifyConcatenationData) {
        // The old rows are dropped before the new ones are copied in one by one, so a null
        // argument leaves the table empty and the caller's list object itself is not retained.
        data.clear();
        if(newVerifyConcatenationData != null) {
            for (VerifyConcatenationData e : newVerifyConcatenationData) {
                data.add(e);
            }
        }
        // A single fireTableDataChanged after all adds makes the JTable reread every row once
        // rather than per insertion.
        fireTableDataChanged();
    }//setNewData

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // A path starting with a slash is searched from the classpath root; a missing resource
        // gives a null URL and therefore a null icon.
        URL imgURL = VerifyConcatenationModel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }//createImageIcon



   /**
    * Holds the column descriptors, fixed at construction, and the replaceable row list. getRow and
    * getRowCount tolerate a null list, while clear and add call it directly and expect it to be
    * set.
    */
   class VerifyConcatenationModelData {

	    private ColumnData[] verifyConcatenationTableColumns;
	    private List<VerifyConcatenationData> verifyConcatenationDataList = Collections.synchronizedList(new ArrayList<VerifyConcatenationData>());
	
	    public VerifyConcatenationData getRow(int row) {
	        if (verifyConcatenationDataList == null)
	            return null;
	        if (row >= verifyConcatenationDataList.size())
	            return null;
	        if (row < 0)
	            return null;
	        return verifyConcatenationDataList.get(row);
	    }//getRow
	    public int getRowCount() {
	        if (verifyConcatenationDataList == null)
	            return 0;
	        return verifyConcatenationDataList.size();
	    }//getRowCount
	    public void setVerifyConcatenationDataList(List<VerifyConcatenationData> verifyConcatenationDataList) {
			this.verifyConcatenationDataList = verifyConcatenationDataList;
		}
	    public VerifyConcatenationModelData(ColumnData[] verifyConcatenationTableColumns) {
	        this.verifyConcatenationTableColumns = verifyConcatenationTableColumns;
	    }//constructor
	
	    public int getColumnsCount(){
	        if (verifyConcatenationTableColumns == null)
	            return 0;
	
	        return verifyConcatenationTableColumns.length;
	    }//getColumnsCount
	
	    /**
	     * Out-of-range indexes give null rather than throwing, so getColumnName returns null for
	     * them.
	     */
	    public String getColTitle(int column) {
	        if (column < 0 || column >= verifyConcatenationTableColumns.length)
	            return null;
	
	        return verifyConcatenationTableColumns[column].title;
	    }//getColTitle
	
	    public ColumnData getColumnData(int column) {
	        return verifyConcatenationTableColumns[column];
	    }//getColumnData
	
	    public void clear() {
	        verifyConcatenationDataList.clear();
	    }//clear
	
	    public void add(VerifyConcatenationData e) {
	        verifyConcatenationDataList.add(e);
	    }//add
	
	}
}
