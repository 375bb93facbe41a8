/*
 * Table cell editor for duration columns. TimeLinkEdge rows, other than a parent's first child,
 * are handed to one shared SchedJXTimeAmountEditor; every other row is shown as a plain rendered
 * cell. The edited value comes back as a Long of total seconds.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

public class SchedJXTimeCellEditor extends AbstractCellEditor implements
	TableCellEditor {
    private static final long serialVersionUID = 1L;
    /**
     * Created lazily on first edit and then reused, so setAllowDisable only has an effect if it is
     * called before the first edit.
     */
    private SchedJXTimeAmountEditor editor;
    private boolean allowDisable;
    
    public Object getCellEditorValue() {
	if (editor != null) {
	    return editor.getValue();
	}
	else {
	    return null;
	}
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value,
	    boolean isSelected, int row, int column) {
	SchedJXTreeTable jxTable = (SchedJXTreeTable) table;
	TreePath path = jxTable.getPathForRow(row);
	if (path != null) {
	    JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) path
		    .getLastPathComponent();
	    SchedEdge edge = node.getSchedEdge();
	    // The cell value is parsed from its string form as a Long, so it must be numeric text such
	    // as "3600".
	    if (edge instanceof TimeLinkEdge
		    && node.getParent().getChildAt(0) != node && value != null) {
		getEditor().setValue(new Long(value.toString()));
		return editor;
	    }
	}
	// Rows that may not be edited get a fresh renderer component, so the cell looks the same as
	// when it is not being edited.
	return new SchedJXTableCellRenderer().getTableCellRendererComponent(
		table, value, isSelected, false, row, column);
    }
    
    private SchedJXTimeAmountEditor getEditor() {
	if (editor == null) {
	    editor = new SchedJXTimeAmountEditor(allowDisable);
	}
	return editor;
    }
    
    public void setAllowDisable(boolean allowDisable) {
	this.allowDisable = allowDisable;
    }
    
    @Override
    public boolean stopCellEditing() {
	// The spinners' typed text is committed first, so the value that getCellEditorValue reads
	// after stopping includes it.
	if (editor != null) {
	    editor.stopEditing();
	}
	return super.stopCellEditing();
    }
}
