/*
 * Connects the execution sequence panel's table and model to the rest of the application. It turns
 * row selections into entries, OB ids or node ids, reorders and sorts rows, and updates OB and
 * collision status. It also forwards GUI locking, tree view and collision display calls to the
 * panel. Every operation goes through execSeqView, so setExecSeqView must be called first. Most
 * public methods are synchronized on this instance, and because Java locks are reentrant, methods
 * such as getSelectedOBId can call other synchronized methods here. Changes to row order reset the
 * header sort indicator through clearSorting.
 */
package org.renvivel.ohs.executionsequence;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.ProgressBarMonImpl;
import org.renvivel.ohs.gui.interactor.OBTableInteractor;
import org.renvivel.ohs.instruments.Instrument;

public class ExecutionSequenceInteractor implements Interactor, OBTableInteractor {

	private static final Logger LOG = Logger.getLogger(ExecutionSequenceInteractor.class);

	private ExecutionSequencePanel execSeqView;

	private ProgressMon progressMonitor;

	private Set<Integer> obIdsToRemove;

	/**
	 * Run by reloadExecutionSequence; null until setPerformer is called.
	 */
	private Performer performer;

	private ProgressBarMonImpl progressBarMonitor;
	
	

	public synchronized ExecutionSequenceEntry getSelectedExecSeqEntry() {
		ExecutionSequenceEntry entry = null;

		// getSelectedRow returns -1 when nothing is selected; with several rows selected, only the
		// lowest selected index is used.
		int selectedRow = execSeqView.getExecSeqTable().getSelectedRow();
		if (selectedRow == -1) {
			return null;
		} else {
			// The view row is used unchanged as the model index; sorting here reorders the model
			// itself (see sortByColumn).
			int selectedModelIndex = selectedRow;
			entry = execSeqView.getExecSeqModel().getEntryAt(selectedModelIndex);
		}
		return entry;
	}

	public synchronized Vector<ExecutionSequenceEntry> getSelectedExecSeqEntries() {

		final Vector<ExecutionSequenceEntry> entries = new Vector<ExecutionSequenceEntry>();

		// getSelectedRows gives indices in ascending order, so entries follow table order; an
		// empty selection yields an empty vector.
		final int[] selectedRows = execSeqView.getExecSeqTable().getSelectedRows();

		for (int i = 0; i < selectedRows.length; i++) {
			ExecutionSequenceEntry entry = null;

			final int selectedModelIndex = selectedRows[i];
			entry = execSeqView.getExecSeqModel().getEntryAt(selectedModelIndex);
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * @see org.renvivel.ohs.gui.interactor.OBTableInteractor#getProgressMonitor()
	 */
	@Override
	public ProgressMon getProgressMonitor() {
		return progressMonitor;
	}

	public void setProgressMonitor(ProgressMon progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public ProgressBarMonImpl getProgressBarMonitor() {
	    return progressBarMonitor;
	}
	
	public void setProgressBarMonitor(ProgressBarMonImpl progressBarMonitor) {
	    this.progressBarMonitor = progressBarMonitor;
	}
	
	public synchronized boolean hasSelectedRows() {
		return execSeqView.getExecSeqTable().getSelectedRowCount() > 0;
	}

	/**
	 * @see org.renvivel.ohs.gui.interactor.OBTableInteractor#getSelectedOBId()
	 */
	@Override
	public synchronized Integer getSelectedOBId() {
		if (!hasSelectedRows()) {
			return null;
		}
		// hasSelectedRows above ensures getSelectedExecSeqEntry returns an entry here rather than
		// null.
		return getSelectedExecSeqEntry().getObId();
	}

	public synchronized Vector<Integer> getSelectedOBIds() {
		final Vector<Integer> obIds = new Vector<Integer>();

		final int[] selectedRows = execSeqView.getExecSeqTable().getSelectedRows();

		for (int i = 0; i < selectedRows.length; i++) {
			ExecutionSequenceEntry entry = null;

			final int selectedModelIndex = selectedRows[i];
			entry = execSeqView.getExecSeqModel().getEntryAt(selectedModelIndex);
			obIds.add(entry.getObId());
		}
		return obIds;
	}

	@Override
	public synchronized Vector<Integer> getOBIds(boolean selectAll) {
		if (selectAll) {
			return getAllOBIds();
		}
		return getSelectedOBIds();
	}

	public synchronized void updateObStatus(Integer[] obIds, final OBStatus.Status status) {
		execSeqView.getExecSeqModel().updateObStatus(obIds, status);
	}

	public synchronized Vector<Integer> getAllOBIds() {
		final Vector<Integer> obIds = new Vector<Integer>();

		final Vector<ExecutionSequenceEntry> entries = execSeqView.getExecSeqModel().getAllEntries();

		for (ExecutionSequenceEntry entry : entries) {
			obIds.add(entry.getObId());
		}

		return obIds;
	}

	public synchronized void setData(List<ExecutionSequenceEntry> entries) {
		// The sort indicator is reset because the new rows arrive in their given order, not a
		// sorted one.
		clearSorting();
		execSeqView.getExecSeqModel().clear();
		execSeqView.getExecSeqModel().addRows(entries);
	}

	/**
	 * Appends to the model without resetting the sort indicator, unlike setData.
	 */
	public synchronized void addRows(List<ExecutionSequenceEntry> entries) {
		execSeqView.getExecSeqModel().addRows(entries);
	}

	public synchronized int[] getSelectedRows() {
		return execSeqView.getExecSeqTable().getSelectedRows();
	}

	public synchronized int getNumberOfRows() {
		return execSeqView.getExecSeqTable().getRowCount();
	}

	public synchronized boolean moveUpRows() {
		final int[] rows = getSelectedRows();
		if (rows.length == 0) {
			return false;
		}
		// Moves the block to one row above the first selected row; if row 0 is selected there is
		// no room, so false is returned and nothing moves.
		final int insertPosition = rows[0] - 1;
		if (insertPosition < 0) {
			return false;
		}
		moveRows(rows, insertPosition);
		return true;
	}

	public synchronized boolean moveRowsToTop() {
		final int[] rows = getSelectedRows();
		if (rows.length == 0) {
			return false;
		}
		final int insertPosition = 0;
		moveRows(rows, insertPosition);
		return true;
	}

	public synchronized boolean moveDownRows() {
		final int[] rows = getSelectedRows();
		if (rows.length == 0) {
			return false;
		}
		final int lastRow = rows[rows.length - 1];
		// For a contiguous selection this is one row below its current start. Rows {2,3} give
		// 3+1-2+1 = 3, and with 5 rows the check 3+2 > 5 fails, so the move goes ahead. Rows {3,4}
		// give 4, and 4+2 > 5 stops the move.
		final int insertPosition = lastRow + 1 - rows.length + 1;
		if (insertPosition + rows.length > execSeqView.getExecSeqModel().getRowCount()) {
			return false;
		}
		moveRows(rows, insertPosition);
		return true;
	}

	private void moveRows(int[] rows, int insertPosition) {
		// A manual reorder no longer matches any column sort, so the indicator is reset. The rows
		// from insertPosition onward, as many as were moved, are then selected.
		clearSorting();
		execSeqView.getExecSeqModel().moveRows(rows, insertPosition);
		execSeqView.getExecSeqTable().setRowSelectionInterval(insertPosition, insertPosition + rows.length - 1);
	}

	public synchronized void remove(final Set<Integer> obIds) {
		clearSorting();
		execSeqView.getExecSeqModel().remove(obIds);
	}

	
	public void openContextMenu(final MouseEvent e){
		execSeqView.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	public synchronized void sortByColumn(int col, boolean isAscending) {
		// The header reports a view column, which can differ from the model column once columns
		// are dragged or hidden.
		final int tableModelColIndex = execSeqView.getExecSeqTable().convertColumnIndexToModel(col);
		execSeqView.getExecSeqModel().sort(tableModelColIndex, isAscending);
	}

	public void clearSorting() {
		((SortButtonRenderer)execSeqView.getExecSeqTable().getHeaderRenderer()).resetState();
	}

	
	
	public void lockGUI() {
		execSeqView.lockGUI();
	}

	public void releaseGUI() {
		execSeqView.releaseGUI();
	}

	/**
	 * @see org.renvivel.ohs.gui.interactor.OBTableInteractor#isGUI()
	 */
	@Override
	public boolean isGUI() {
		return false;
	}

	public void setPerformer(Performer performer) {
		this.performer = performer;
	}

	
	public void setExecSeqView(ExecutionSequencePanel execSeqView) {
		this.execSeqView = execSeqView;
	}

	public void showErrorMessageWithStackTrace(String errorMessage, Exception e) {
		ErrorMessages.announceErrorWithStackTrace(errorMessage, e);
	}

	@Override
	public void showErrorMessage(String errorMessage, Exception e) {
		ErrorMessages.announceError(errorMessage, e);
	}

	@Override
	public void showWarningMessage(String warningMessage) {
	    ErrorMessages.announceWarn(warningMessage);
	}

	@Override
	public void showNoOBSelectedWarning() {
		JOptionPane.showMessageDialog(null, "There are no OBs Selected.\nPlease select an OB ","Nothing selected", JOptionPane.ERROR_MESSAGE);		
	}

	
	public synchronized Vector<ExecutionSequenceEntry> getAllExecSeqEntries() {
		return execSeqView.getExecSeqModel().getAllEntries();
	}

	public Set<Integer> getObIdsToRemove() {
		return obIdsToRemove;
	}

	public void setObIdsToRemove(Set<Integer> obIdsToRemove) {
		this.obIdsToRemove = obIdsToRemove;
	}

	public String getTableAsString() {
		return execSeqView.getExecSeqTable().printTable();
	}

	public void updateTreeView(ObsBlock ob, SchedRep run, Instrument inst, Integer piId) {
		execSeqView.getOBTreeView().updateView(ob,run, inst, piId);
	}	

	public void clearTreeView() {
		execSeqView.getOBTreeView().clearView();
	}

	@Override
	public synchronized Set<Integer> getNodeIds(boolean applyToAll, boolean includeContainers) {
		// A TreeSet keeps the ids sorted and drops duplicates, so entries that share a container
		// produce a single id.
		final Set<Integer> nodeIdSet = new TreeSet<Integer>();
		Vector<ExecutionSequenceEntry> entries;
		if (applyToAll) {
			entries = getAllExecSeqEntries();
		} else {
			entries = getSelectedExecSeqEntries();
		}

		for (ExecutionSequenceEntry entry : entries) {
			final Integer containerId = entry.getContainerId();
			// With includeContainers, an entry whose container id is set and not negative
			// contributes that container id. Otherwise, including when the container id is
			// negative, the entry's own node id is used.
			if ((includeContainers) && (containerId != null) && (containerId >= 0)) {
				nodeIdSet.add(containerId);
			} else {
				final Integer nodeId = entry.getNodeId();
				nodeIdSet.add(nodeId);
			}
		}
		return nodeIdSet;
	}

	public void reloadExecutionSequence() {
		// Delegates the reload to the performer supplied through setPerformer.
		performer.perform();
	}
	
	public void displayCollisionsForSelectedEntry() {
		// Cleared first, so the details view ends up empty when nothing is selected or the
		// selected entry has no report.
		clearCollisionInfo();
		if (hasSelectedRows()) {
			ExecutionSequenceEntry entry = getSelectedExecSeqEntry();
			CollisionReport report = entry.getCollisionReport();
			if (report != null) {
				displayCollisionReport(entry.getCollisionReport());
			}
		}
	}

	public void displayCollisionReport(CollisionReport report) {
		execSeqView.displayCollisionReport(report);
	}

	public void clearCollisionInfo() {
		execSeqView.clearCollisionReport();
	}

	public void updateCollisionStatus(Integer obId, final CollisionReport report) {
		
		// The selected row indices are captured before the model update and reapplied afterwards
		// by restoreSelection.
		final int[] selected = getSelectedRows();
		
		execSeqView.getExecSeqModel().updateCollisionStatus(obId,report);
		
		restoreSelection(selected);
	}

	public void resetCollisionStatus() {
		final int[] selected = getSelectedRows();
		
		execSeqView.getExecSeqModel().resetCollisionStatus();
		
		restoreSelection(selected);
	}
	
	/**
	 * Reselects the same row indices, not the same entries, adding one single-row interval at a
	 * time after clearing.
	 */
	private void restoreSelection(int[] rows) {
		execSeqView.getExecSeqTable().clearSelection();
		for (int index : rows)
			execSeqView.getExecSeqTable().addRowSelectionInterval(index, index);
	}

	public void setEnabledCheckCollisionsCommand(boolean isEnabled) {
		execSeqView.getDisplayCollisionsCommand().setEnabled(isEnabled);
	}

}
