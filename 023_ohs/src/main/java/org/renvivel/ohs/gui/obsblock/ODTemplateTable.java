package org.renvivel.ohs.gui.obsblock;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table of an observation description's templates: one column per template, one row per
 * parameter. Its cells are drawn by a RendererFactory and edited by an EditorFactory. When the
 * model changes as a whole, the model's current column is selected; with more columns than fit,
 * a table in a scroll pane scrolls sideways instead of squeezing them.
 */
public class ODTemplateTable extends JTable {
	private static final long serialVersionUID = 1L;

	/** The number of template columns shown before the table scrolls sideways. */
	protected static final int MAX_COLUMNS_BEFORE_SCROLLING = 6;

	private static final int SCROLLING_COLUMN_WIDTH = 200;

	private EditorFactory editorFactory;

	private boolean inScrollPane;

	/** The event that started the last edit. */
	private EventObject editEvent;

	public ODTemplateTable() {
		super();
		setDefaultRenderer(Object.class, new RendererFactory());
		editorFactory = new EditorFactory(new JTextField(), this);
		setDefaultEditor(Object.class, editorFactory);
		setCellSelectionEnabled(true);
		setSurrendersFocusOnKeystroke(true);
	}

	public void setIsInScrollPane(boolean inScrollPane) {
		this.inScrollPane = inScrollPane;
	}

	public boolean isInScrollPane() {
		return inScrollPane;
	}

	/**
	 * Selects the given row and column; an index of zero or less leaves that selection as it is.
	 */
	public void setRowColumn(int row, int column) {
		if (column > 0) {
			setColumnSelectionInterval(column, column);
		}
		if (row > 0) {
			setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Ends a running edit and keeps the changes of the models that hold them before the new model
	 * is shown.
	 */
	public void setModel(TableModel model) {
		if (getCellEditor() != null) {
			getCellEditor().stopCellEditing();
		}
		if (dataModel instanceof AcquisitionModel) {
			((AcquisitionModel) dataModel).saveChanges();
		} else if (dataModel instanceof ODGridModel) {
			((ODGridModel) dataModel).saveChanges();
		}
		super.setModel(model);
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
			return;
		}
		clearSelection();
		if (getModel().getColumnCount() == 0 || getColumnModel().getColumnCount() == 0) {
			return;
		}
		if (getModel() instanceof TemplateModel) {
			int column = ((TemplateModel) getModel()).getCurrColumn();
			if (column >= 0 && column < getColumnCount()) {
				setColumnSelectionInterval(column, column);
			}
		}
		if (getModel().getColumnCount() > MAX_COLUMNS_BEFORE_SCROLLING && isInScrollPane()) {
			setAutoResizeMode(AUTO_RESIZE_OFF);
			for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
				TableColumn column = getColumnModel().getColumn(i);
				column.setPreferredWidth(SCROLLING_COLUMN_WIDTH);
			}
		} else {
			setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		}
	}

	/** Lets the cell editors hand their keys (tab, enter) on to the table. */
	public void processKeyEvent(KeyEvent event) {
		super.processKeyEvent(event);
	}

	/** Listens to the columns of the table (moves, selection). */
	public void addColumnModelListener(TableColumnModelListener listener) {
		getColumnModel().addColumnModelListener(listener);
	}

	public boolean editCellAt(int row, int column, EventObject e) {
		editEvent = e;
		return super.editCellAt(row, column, e);
	}

	/** Ends the running edit, keeping its value. */
	public void stopCellEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * The editor of the cell; it is told whether the edit was started with shift, meta or alt held
	 * (a shortcut edit).
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor editor = super.getCellEditor(row, column);
		boolean shortcut = false;
		if (editEvent instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) editEvent;
			shortcut = mouseEvent.isShiftDown() || mouseEvent.isMetaDown() || mouseEvent.isAltDown();
		} else if (editEvent instanceof KeyEvent) {
			shortcut = (((KeyEvent) editEvent).getModifiers() & InputEvent.META_MASK) != 0;
		}
		if (editor == editorFactory) {
			editorFactory.setShiftPressed(shortcut);
		}
		return editor;
	}
}
