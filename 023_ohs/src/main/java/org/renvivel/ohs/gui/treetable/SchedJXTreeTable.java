/*
 * Scheduling tree table that wires a model, an interactor and a node mover into a SwingX
 * JXTreeTable. The constructor installs SchedJXTreeTableEventHandler as the mouse, key, selection
 * and focus listener. It also sets up keyboard-only name editing in column 0, binds the copy, cut
 * and paste shortcuts to application commands, and takes each column's widths, renderer and editor
 * from the model. processMouseEvent saves the selection on a popup trigger before the listeners
 * run, and the handler then calls restoreSelection to bring that selection back.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableCellEditor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;

public class SchedJXTreeTable extends JXTreeTable {
    private static final long serialVersionUID = 1L;
    private SchedJXTreeTableEventHandler eventHandler;
    /**
     * Holds the rows that were selected at the last popup trigger; it stays null until the first
     * one, so restoreSelection may only be called after such an event.
     */
    private int[] currentRows;

    public SchedJXTreeTable(ExtendedSchedJXTreeTableModel treeTableModel,
	    SchedJXTreeTableInteractor interactor, JXTreeNodeMover handler) {
	super();
	setTreeTableModel(treeTableModel);
	// Stops JTable from rebuilding its columns when the model changes, which would discard the
	// widths, renderers and editors set in updateColumnModel.
	setAutoCreateColumnsFromModel(false);
	setColumnControlVisible(true);
	setShowGrid(false);
	setRootVisible(false);
	eventHandler = new SchedJXTreeTableEventHandler(interactor);
	addMouseListener(eventHandler);
	addKeyListener(eventHandler);
	getSelectionModel().addListSelectionListener(eventHandler);
	addFocusListener(eventHandler);
	setTreeCellRenderer(new SchedJXTreeCellRenderer());

	// In JXTreeTable, the renderer of hierarchical column 0 is the tree itself, and the name
	// editor is built on that tree.
	JXTree treeTableCellRenderer = (JXTree) getCellRenderer(0, 0);
	setCellEditor(new SchedJXTreeTableCellEditor(treeTableCellRenderer));
	putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
	TreeTableCellEditor trEditor = (TreeTableCellEditor) getCellEditor(0, 0);
	// No mouse can reach this click count, so clicks never start editing; editing starts through
	// editName, which is bound below to F2 and Enter.
	trEditor.setClickCountToStart(Integer.MAX_VALUE);
	String editNameKey = "editName";
	getInputMap().put(
		KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
		editNameKey);
	getInputMap().put(
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		editNameKey);
	getActionMap().put(editNameKey, new AbstractAction() {
	    private static final long serialVersionUID = 1L;

	    public void actionPerformed(ActionEvent e) {
		editName();
	    }
	});

	// bindAction combines each key with the platform's menu shortcut mask, for example Ctrl+C or
	// Cmd+C.
	bindAction("copyActionKey",
		KeyEvent.VK_C, "copyCommandMenu");
	bindAction("cutActionKey",
		KeyEvent.VK_X, "cutCommandMenu");
	bindAction("pasteActionKey",
		KeyEvent.VK_V, "pasteCommandMenu");

	JTextField textField = (JTextField) trEditor
		.getComponent();
	textField.setColumns(32);
	textField.setDocument(new LimitedCharsModel(64));
	updateColumnModel(treeTableModel);
	// Setting null removes the table's default editor for StringBuffer cells, so such a cell is
	// only edited if its column sets an editor.
	setDefaultEditor(StringBuffer.class, null);
	// The same node mover serves both as the transfer handler and behind the drop target.
	setTransferHandler(handler);
	setDropTarget(new SchedJXTreeTableDropTarget(handler));
	setDragEnabled(true);
	setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	requestFocusInWindow();
	packAll();
    }

    protected void processMouseEvent(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    // This runs before super passes the event to the listeners, so the event handler finds
	    // currentRows already set.
	    currentRows = getSelectedRows();
	}
	super.processMouseEvent(e);
    }

    public void restoreSelection() {
	clearSelection();
	// Each saved row is re-added on its own, so a non-contiguous saved selection comes back as it
	// was.
	for (int i = 0; i < currentRows.length; i++) {
	    addRowSelectionInterval(currentRows[i], currentRows[i]);
	}
    }

    private void bindAction(String actionKey, int acceleratorKey,
	    final String commandName) {
	KeyStroke accelerator = KeyStroke.getKeyStroke(acceleratorKey, Toolkit
		.getDefaultToolkit().getMenuShortcutKeyMask());
	getInputMap().put(accelerator, actionKey);

	getActionMap().put(actionKey, new AbstractAction() {
	    private static final long serialVersionUID = 1L;

	    public void actionPerformed(ActionEvent e) {
		// The command is looked up by name in the active window on every keystroke, and nothing
		// happens when it is missing or disabled.
		ActionCommand command = (ActionCommand) Application.instance()
			.getActiveWindow().getCommandManager().getCommand(
				commandName, ActionCommand.class);
		if (command != null && command.isEnabled()) {
		    command.execute();
		}
	    }
	});
    }

    private void updateColumnModel(ExtendedSchedJXTreeTableModel treeTableModel) {
	// Index i is used both for the column model and for the model's width, renderer and editor
	// getters; a null renderer or editor leaves the column's current one in place.
	for (int i = 0; i < getColumnCount(); i++) {
	    TableColumn vColumn = getColumnModel().getColumn(i);
	    int colMinWidth = treeTableModel.getColumnMinWidth(i);
	    int colMaxWidth = treeTableModel.getColumnMaxWidth(i);
	    int colWidth = treeTableModel.getColumnWidth(i);
	    vColumn.setMinWidth(colMinWidth);
	    vColumn.setMaxWidth(colMaxWidth);
	    vColumn.setPreferredWidth(colWidth);

	    // Rendering
	    vColumn.setHeaderRenderer(new SchedJXTableHeaderRenderer());
	    if (i >= 0) {
		TableCellRenderer renderer = treeTableModel
			.getTableCellRenderer(i);
		TableCellEditor editor = treeTableModel.getTableCellEditor(i);
		if (renderer != null) {
		    vColumn.setCellRenderer(renderer);
		}
		if (editor != null) {
		    vColumn.setCellEditor(editor);
		}
	    }
	}
    }

    public void setExpanded(int row, boolean val) {
	if (val) {
	    expandRow(row);
	}
	else {
	    collapseRow(row);
	}
    }

    public boolean isHierarchical(int column) {
	// A negative column, such as the -1 that columnAtPoint returns outside every column, gives
	// false without reaching the superclass.
	if (column >= 0) {
	    return super.isHierarchical(column);
	}
	else {
	    return false;
	}
    }

    public void editName() {
	// getSelectedRow gives the lowest selected row, so when several rows are selected only the
	// first one is edited.
	int row = getSelectedRow();
	if (row >= 0) {
	    boolean canBeEdited = editCellAt(row, 0);
	    if (canBeEdited) {
		TreeTableCellEditor trEditor = (TreeTableCellEditor) getCellEditor(
			row,
			0);
		JTextField field = (JTextField) trEditor.getComponent();
		// The field is focused and its text selected so that typing replaces the whole name.
		field.requestFocusInWindow();
		field.selectAll();
	    }
	}
    }

    protected TreeTableHacker createTreeTableHacker() {
	return new TreeTableHackerExt2() {
	    // Editing is stopped rather than cancelled, so a pending name edit is committed whenever
	    // the tree table completes editing.
	    protected void completeEditing() {
		if (isEditing()) {

		    getCellEditor().stopCellEditing();
		}
	    }
	};
    }
}
