/*
 * A plain holder for the settings of one tree table column, filled through setters and read by
 * whatever builds the columns. Every field can be changed at any time, and nothing here checks
 * that the values agree with each other.
 */
package org.renvivel.ohs.gui.treetable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One column of a scheduling tree table: its title, the node property it shows, whether it can be
 * edited, its widths, renderer and editor.
 */
public class JXTableColumnInfo {

	private String title;

	/**
	 * Kept as given; nothing here checks that the nodes have such a property.
	 */
	private String propertyName;

	private boolean editable;

	/**
	 * The width defaults to 75, between a minimum of 15 and a maximum of Integer.MAX_VALUE. The
	 * setters do not keep min ≤ width ≤ max, so a caller who changes one must keep the others
	 * consistent.
	 */
	private int width = 75;

	private int minWidth = 15;

	private int maxWidth = Integer.MAX_VALUE;

	/**
	 * The renderer and editor are both null until set.
	 */
	private TableCellRenderer cellRenderer;

	private TableCellEditor cellEditor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public TableCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public void setCellRenderer(TableCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	public TableCellEditor getCellEditor() {
		return cellEditor;
	}

	public void setCellEditor(TableCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}
}
