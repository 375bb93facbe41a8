package org.renvivel.ohs.gui.performer;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;

/**
 * Removes the selected (or all) execution sequence entries by their OB ids.
 * 
 * When only selected entries are removed and an entry belongs to a concatenation, all entries sharing its
 * container id are removed as well.
 */
public class RemoveFromExecSeqActionPerformer extends ActionPerformer {

	/* set to true if the all OBs are required */
	private boolean selectAll = false;

	@Override
	public Object perform() {
		final ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();
		// The GUI stays locked until done() or the early return releases it.
		interactor.lockGUI();

		// Get either all or only the selected exec seq entries
		Vector<ExecutionSequenceEntry> entries = null;
		if (selectAll) {
			entries = interactor.getAllExecSeqEntries();
		} else {
			entries = interactor.getSelectedExecSeqEntries();
		}

		final Vector<ExecutionSequenceEntry> allEntries = interactor.getAllExecSeqEntries();

		if (entries == null || entries.size() == 0) {
			JOptionPane.showMessageDialog(null, new Object[] { "There are no OBs Selected", "Please select an OB " }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);
			// This early return skips the worker, so the GUI is released here.
			interactor.releaseGUI();
			return null;
		}

		final Vector<ExecutionSequenceEntry> selectedEntries = entries;

		SwingWorker<Set<Integer>, Void> worker = new SwingWorker<Set<Integer>, Void>() {

			@Override
			protected Set<Integer> doInBackground() throws Exception {
				// A TreeSet drops duplicate ids, so an OB reached through several concatenation
				// members is deleted once.
				Set<Integer> obIds = new TreeSet<Integer>();
				for (ExecutionSequenceEntry selectedEntry : selectedEntries) {
					if (!selectAll) {
						// An id already added with its concatenation needs no second scan of all
						// entries.
						if (obIds.contains(selectedEntry.getObId())) {
							continue;
						}
						if (selectedEntry.getContainerType().equals(SchedEdge.ContainerType.CONCATENATION)) {
							// Concatenations are removed as a whole: every entry with the same
							// container id goes, selected or not.
							for (ExecutionSequenceEntry entry : allEntries) {
								if (selectedEntry.getContainerId().equals(entry.getContainerId())) {
									obIds.add(entry.getObId());
								}
							}
						}
					}
					obIds.add(selectedEntry.getObId());
				}
				System.out.println(new Date());
				getPhase2Service().deleteFromExecutionSequence(obIds);
				System.out.println(new Date());
				return obIds;
			}

			@Override
			protected void done() {
				try {
					// get() rethrows any failure from the background delete, which is reported
					// here; rows are removed only on success.
					Set<Integer> obIds = get();
					interactor.remove(obIds);

				} catch (Exception e) {
					interactor.showErrorMessageWithStackTrace("Error removing rows", e);
				} finally {
					interactor.releaseGUI();
				}
			}
		};
		worker.execute();

		return null;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

}
