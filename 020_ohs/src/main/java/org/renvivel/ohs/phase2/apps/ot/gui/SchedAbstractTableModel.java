package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;

/**
 * Table model holding the schedule edges to display in a schedule view subframe.
 */
public abstract class SchedAbstractTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	Object[][] data;

	/** A map from OB id to OB. */
	protected HashMap<Integer, ObsBlock> obMap;

	/** The id of the selected OB. */
	protected int selectedOb = 0;

	/** The row to highlight in the table. */
	protected int selectedRow = 0;

	/** The list of schedule edges. */
	List<SchedEdge> rows = new ArrayList<>();

	public SchedAbstractTableModel() {
		obMap = new HashMap<Integer, ObsBlock>();
	}

	/**
	 * Initialises the data array to the correct size.
	 */
	protected void initData() {
		// Call after changing rows and before updateModel, otherwise setRow writes past the old
		// array bounds.
		data = new Object[rows.size()][getColumnCount()];

	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	abstract public int getColumnCount();

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// data must be initialised via initData before the table asks for rows, or this throws.
		return data.length;

	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public abstract String getColumnName(int column);

	/**
	 * Updates the model when the table changes.
	 */
	public void tableChanged(TableModelEvent e) {
		updateModel();

	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		if (rows.size() > row && col < getColumnCount())
			return data[row][col];
		// Out-of-range cells yield "F" instead of throwing.
		return "F";
	}

	/**
	 * Updates the Data[][] Table.
	 */
	protected void updateModel() {

		for (int i = 0; i < rows.size(); i++) {
			SchedEdge edge = rows.get(i);
			setRow(i, edge);

			// Every edge's node is assumed to be an ObsBlockNode; any other node type fails the
			// cast.
			ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
			// If no row holds the selected OB, selectedRow keeps its previous value.
			if (obNode.getObId().intValue() == selectedOb)
				selectedRow = i;
		}
	}

	/**
	 * Sets the values of a row of the table model.
	 * 
	 * @param row
	 *            The row number to set
	 * @param edge
	 *            The edge to use to set the row
	 */
	protected abstract void setRow(int row, SchedEdge edge);

	/**
	 * Returns the row of the selected OB in the schedule table.
	 * 
	 * @return The row of the selected schedule node
	 */
	public int getSelectedObRow() {
		return selectedRow;
	}
}
