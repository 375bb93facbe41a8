package org.renvivel.ohs.executionsequence;

import java.util.Comparator;

import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;

/**
 * Orders execution sequence entries by the values the table model shows in one of its columns
 * (model index); entries with no value come first in ascending order, last in descending order.
 */
public class ExecutionSequenceTableComparator implements Comparator<ExecutionSequenceEntry> {

	private final ExecutionSequenceTableModel model;

	private final String columnName;

	private final boolean isAscending;

	public ExecutionSequenceTableComparator(ExecutionSequenceTableModel model, int col, boolean isAscending) {
		this.model = model;
		this.columnName = model.getColumnName(col);
		this.isAscending = isAscending;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public int compare(ExecutionSequenceEntry entry1, ExecutionSequenceEntry entry2) {
		Object value1 = model.getValueAt(entry1, columnName);
		Object value2 = model.getValueAt(entry2, columnName);
		int result;
		if (value1 == null || value2 == null) {
			result = (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
		} else if (value1 instanceof Comparable) {
			result = ((Comparable) value1).compareTo(value2);
		} else {
			result = value1.toString().compareTo(value2.toString());
		}
		return isAscending ? result : -result;
	}
}
