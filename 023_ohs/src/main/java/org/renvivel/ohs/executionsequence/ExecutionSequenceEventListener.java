package org.renvivel.ohs.executionsequence;

import alma.obops.perfint.Performer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Mouse and selection listener of the execution sequence table: a popup trigger opens the
 * context menu on the rows it acts on, and a new selection shows the collisions of the selected
 * entry and, through the tree view performer, its OB tree.
 */
public class ExecutionSequenceEventListener extends MouseAdapter implements ListSelectionListener {

	private ExecutionSequenceInteractor interactor;

	private Performer treeViewPerformer;

	public void setInteractor(ExecutionSequenceInteractor interactor) {
		this.interactor = interactor;
	}

	public void setTreeViewPerformer(Performer treeViewPerformer) {
		this.treeViewPerformer = treeViewPerformer;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		handlePopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		handlePopup(e);
	}

	/**
	 * A popup trigger outside the selection selects the row under the mouse first, so the menu
	 * acts on it.
	 */
	private void handlePopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		JTable table = (JTable) e.getSource();
		int row = table.rowAtPoint(e.getPoint());
		if (row < 0) {
			return;
		}
		if (!table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
		interactor.openContextMenu(e);
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		interactor.displayCollisionsForSelectedEntry();
		treeViewPerformer.perform();
	}
}
