/*
 * Keeps an ordered list of execution sequence entries behind a Swing table and exposes a fixed set
 * of 23 columns. Column order comes from the columnNames array, and each column's declared class
 * comes from columnClasses. A cell read builds a name-to-value map from the entry's getters and
 * then picks the requested column. Most mutating methods change the list while holding the
 * instance lock, then fire a table event so attached views repaint. moveRows also renumbers every
 * entry's sequence to match its new list position.
 */
package org.renvivel.ohs.executionsequence;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dfs.phase1.CommentType;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;

public class ExecutionSequenceTableModel extends AbstractTableModel{

	private static final long serialVersionUID = -6063934408163395012L;
	
	/**
	 * A row index in this model is the entry's position in this vector, so sort and moveRows
	 * change which entry a given index returns.
	 */
	private Vector<ExecutionSequenceEntry> data = new Vector<ExecutionSequenceEntry>();
	
	private static final String OB_ID = "OB ID";
	private static final String OB_NAME = "OB name";
	private static final String CONTAINER_ID = "Container ID";
	private static final String PROG_ID = "Prog.ID";
	private static final String STATUS = "Status";
	private static final String OB_COMMENT = "OB comment";
	private static final String INST_COMMENT = "Inst comment";
	private static final String CONTAINER = "Container";
	private static final String INSTRUMENT = "Instrument";
	private static final String PI = "PI";
	private static final String RA = "RA";
	private static final String DEC = "Dec";
	private static final String EXEC_TIME = "Exec.time";
	private static final String RANK_CLASS = "Rank class";
	private static final String SEEING = "Seeing";
	private static final String TWILIGHT = "Twilight";
	private static final String AIRMASS = "Airmass";
	private static final String SKY_TRANS = "Sky Tran.";
	private static final String FLI = "FLI";
	private static final String MOON_DIST = "Moon dis.";
	private static final String STREHL = "Strehl";
	private static final String PWV = "PWV";
	private static final String ATM = "ATM";
	
	//both the column names and the column classes are stored in static vars. to make the order
	//of the columns deterministic.
	private static final String [] columnNames = new String[]{OB_ID, OB_NAME, CONTAINER_ID, PROG_ID, 
															  STATUS, OB_COMMENT, INST_COMMENT, 
															  CONTAINER, INSTRUMENT, PI, RA, DEC, 
															  EXEC_TIME, RANK_CLASS, SEEING, TWILIGHT, 
															  AIRMASS, SKY_TRANS, FLI, MOON_DIST, STREHL,  
															  PWV, ATM};
	
	/**
	 * Keyed by column name rather than by index, so getColumnClass goes index to name through
	 * columnNames and then looks the name up here; a name missing from this map yields a null
	 * class.
	 */
	private static final Map<String, Class<?>> columnClasses = new HashMap<String, Class<?>>();
	
	static{
		//init the column model
		columnClasses.put(OB_ID, Integer.class);
		columnClasses.put(OB_NAME, String.class);
		columnClasses.put(CONTAINER_ID, Integer.class);
		columnClasses.put(PROG_ID, String.class);
		columnClasses.put(STATUS, String.class);
		columnClasses.put(OB_COMMENT, CommentType.class);
		columnClasses.put(INST_COMMENT, CommentType.class);
		columnClasses.put(CONTAINER, ContainerDataType.class);
		columnClasses.put(INSTRUMENT, String.class);
		columnClasses.put(PI, String.class);
		columnClasses.put(RA, DbaseRA.class);
		columnClasses.put(DEC, DbaseDec.class);
		columnClasses.put(EXEC_TIME, DbbExecutionTime.class);
		columnClasses.put(RANK_CLASS, String.class);
		columnClasses.put(SEEING, BigDecimal.class);
		columnClasses.put(TWILIGHT, Integer.class);
		columnClasses.put(AIRMASS, BigDecimal.class); 
		columnClasses.put(SKY_TRANS, String.class);
		columnClasses.put(FLI, BigDecimal.class);
		columnClasses.put(MOON_DIST, MoonDistance.class);
		columnClasses.put(STREHL, BigDecimal.class);
		columnClasses.put(PWV, BigDecimal.class);
		columnClasses.put(ATM, String.class);
	}


	public ExecutionSequenceTableModel(){
	}
	
	/**
	 * Entries are appended and one data-changed event is fired; an empty list adds nothing.
	 */
	public ExecutionSequenceTableModel(List<ExecutionSequenceEntry> entries){
		addRows(entries);		
	}
	
	public synchronized int getRowCount(){
		return data.size();
	}
	
	/**
	 * The event fires once after the whole batch, so views repaint once rather than once per
	 * entry.
	 */
	public synchronized void addRows(List<ExecutionSequenceEntry> entries){
		data.addAll(entries);
		this.fireTableDataChanged();
	}
	
	public synchronized void addRow(ExecutionSequenceEntry entry){
		data.add(entry);
		this.fireTableDataChanged();
	}
	
	/**
	 * A fresh map is built on every call, so each cell read runs all 23 getters; the keys are the
	 * same constants as columnNames, so a column added to the array also needs a put here or its
	 * cells read as null.
	 */
	private Map<String, ?> mapAsRow(ExecutionSequenceEntry entry){
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(OB_ID, entry.getObId());
		row.put(OB_NAME, entry.getObName());
		row.put(CONTAINER_ID, entry.getContainerId());
		row.put(PROG_ID, entry.getProgId());
		row.put(STATUS, entry.getStatus());
		row.put(OB_COMMENT, entry.getObComment());
		row.put(INST_COMMENT, entry.getInstComment());
		row.put(CONTAINER, entry.getContainer());
		row.put(INSTRUMENT, entry.getInstrument());
		row.put(PI, entry.getPi());
		row.put(RA, entry.getRa());
		row.put(DEC, entry.getDec());
		row.put(EXEC_TIME, entry.getExecTime());
		row.put(RANK_CLASS, entry.getRankClass());
		row.put(SEEING, entry.getSeeing());
		row.put(TWILIGHT, entry.getTwilight());
		row.put(AIRMASS, entry.getAirmass());
		row.put(SKY_TRANS, entry.getSkyTransparency());
		row.put(FLI, entry.getFli());
		row.put(MOON_DIST, entry.getMoonDistance());
		row.put(STREHL, entry.getStrehl());
		row.put(PWV, entry.getWaterVapour());
		row.put(ATM, entry.getAtm());
		
		return row;
	}
	
	public int getColumnCount(){
		return columnNames.length;
	}

	/**
	 * Return the name of the column, or null for a negative index
	 **/
	@Override
	public String getColumnName(int col){
		// A negative index returns null, while an index at or past the column count throws
		// ArrayIndexOutOfBoundsException.
		if (col<0){
			return null;
		}
		return columnNames[col];
	}
	
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		// columnIndex is a model index; a caller working in view coordinates must convert it
		// first, because users can reorder columns in the table.
		String columnName = columnNames[columnIndex];
		ExecutionSequenceEntry entry = data.get(rowIndex);
		return mapAsRow(entry).get(columnName);
	}
	
	/**
	 * Lets a caller read one column by name for any entry, without needing its row index.
	 */
	public synchronized Object getValueAt(ExecutionSequenceEntry entry, String columnName){
		return mapAsRow(entry).get(columnName);
	}
	
	public synchronized ExecutionSequenceEntry getEntryAt(int rowIndex){
		return data.get(rowIndex);
	}
	
	/**
	 * Returns the live vector rather than a copy, so changes made through it fire no table event.
	 */
	public synchronized Vector<ExecutionSequenceEntry> getAllEntries(){
		return data;
	}
	
	/**
	 * use this method to make ExecutionSequenceTable.getColumnClass(int columnIndex)
	 * return the DbbDataType
	 **/
	public Class<?> getColumnClass(int columnIndex) {
		// For example, index 10 maps to "RA" and then to DbaseRA.class, which the table uses to
		// choose that column's cell renderer.
		String columnName = columnNames[columnIndex];
		return columnClasses.get(columnName);
	}
	
	public synchronized void removeRow(int row){
		data.removeElementAt(row);
		// Only a single-row deletion event is fired, covering just the removed index.
		this.fireTableRowsDeleted(row, row);
	}
	
	public synchronized void clear(){
		data.removeAllElements();
		// The event covers the whole table regardless of how many rows were removed.
		this.fireTableDataChanged();
	}


	/**
	 * Move the rows to the position defined by the insertPosition param
	 * @param rows selected rows to be moved
	 * @param insertPosition position where to insert the selected rows
	 */
	public synchronized void moveRows(int[] rows, int insertPosition){
		// A negative insertPosition leaves the data untouched; insertPosition is counted in the
		// list after the selected rows are removed.
		if (insertPosition<0){
			return;
		}
		
		ExecutionSequenceEntry[] rowsToMove = new ExecutionSequenceEntry[rows.length];
		
		//remove the selected rows from the table
		for (int i=rows.length-1; i>=0; i--){
			rowsToMove[i] = data.elementAt(rows[i]);
			data.removeElementAt(rows[i]);
		}
		
		//insert the selected rows at the required position
		for (int i=rows.length-1; i>=0; i--){
			data.insertElementAt(rowsToMove[i], insertPosition);
		}

		//update the sequence values
		for(int i=0; i<data.size(); i++){
			// Sequence values become zero-based list positions, so the example above assigns B 0,
			// D 1, A 2 and so on.
			data.elementAt(i).setSequence(i);
	    }  
		        
		this.fireTableDataChanged();
	}
	

	public synchronized ExecutionSequenceEntry getEntryByOBId(Integer obId){
		// This is a linear scan that returns the first entry with a matching OB id, so with
		// duplicate ids only the first entry is ever found.
		for (ExecutionSequenceEntry entry : data) {
			if (entry.getObId().equals(obId)) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Modify the status of the given OBs in the table so the user sees the updated value
	 * without querying the back end;
	 * @param obIds
	 * @param status
	 */
	public synchronized void updateObStatus(Integer[] obIds, OBStatus.Status status){
		// Ids with no matching entry are skipped. The status is stored in its string form, and one
		// event fires after the loop.
		for (Integer obId : obIds) {
			ExecutionSequenceEntry entry = getEntryByOBId(obId);
			if (entry !=null) {
				entry.setStatus(status.toString());
			}
		}
		this.fireTableDataChanged();
	}
	
	public synchronized void updateCollisionStatus(Integer obId, CollisionReport report) {
		ExecutionSequenceEntry entry = getEntryByOBId(obId);
		if (entry !=null) {
			entry.setCollisionReport(report);
		}
		// The event fires even when no entry matched obId.
		this.fireTableDataChanged();
	}
	
	/**
	 * Use java.util.Collections and ExecutionSequenceTableComparator
	 * to sort the table.
	 */
	public synchronized void sort(int col, boolean isAscending){
		// Sorting reorders the backing vector itself, so row indices afterwards follow the sorted
		// order; unlike moveRows, sequence values are not renumbered here.
		Collections.sort(data, new ExecutionSequenceTableComparator(this, col, isAscending));
		this.fireTableDataChanged();
	}
	
	public synchronized void remove(Set<Integer> obIds) {
		// Removing through the iterator avoids the ConcurrentModificationException that removing
		// from data inside a for-each loop would raise.
		Iterator<ExecutionSequenceEntry> it = data.iterator();
		while(it.hasNext()) {
			ExecutionSequenceEntry entry = it.next();
			if (obIds.contains(entry.getObId())) {
				it.remove();
			}
		}
		this.fireTableDataChanged();
	}
	
	public CollisionReport.CollisionStatus getStatusAt(int row){
		// row must be a model index, so the table converts its view row before calling.
		return getEntryAt(row).getGlobalCollisionStatus();
	}
	
	public void resetCollisionStatus() {
		// Every entry's collision report is cleared, then a single event fires so the row colours
		// refresh.
		for (ExecutionSequenceEntry entry : data) {
			entry.clearCollisionReport();
		}
		this.fireTableDataChanged();
	}

}
