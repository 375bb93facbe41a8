/*
 * A drop target that, while a drag passes over its table, selects the row under the pointer. It
 * accepts the drag only when a node mover is set.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;

import javax.swing.JTable;

/**
 * Drop target of a scheduling tree table: while a node is dragged over the table, the row under
 * the pointer is selected, as the node mover drops onto the selected row.
 */
public class SchedJXTreeTableDropTarget extends DropTarget {
	private static final long serialVersionUID = 1L;

	private final JXTreeNodeMover handler;

	public SchedJXTreeTableDropTarget(JXTreeNodeMover handler) {
		this.handler = handler;
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (getComponent() instanceof JTable) {
			JTable table = (JTable) getComponent();
			int row = table.rowAtPoint(dtde.getLocation());
			// Outside any row, rowAtPoint gives -1 and the last selection is kept.
			if (row >= 0) {
				table.setRowSelectionInterval(row, row);
			}
		}
		// Without a mover, the drag is never accepted here.
		if (handler != null) {
			dtde.acceptDrag(dtde.getDropAction());
		}
	}
}
