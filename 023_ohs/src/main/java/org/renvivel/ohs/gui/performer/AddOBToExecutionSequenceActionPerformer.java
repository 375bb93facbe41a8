/*
 * Adds the OBs selected in a source view to this host's execution sequence. perform locks the GUI,
 * reads the selection and passes it to a SwingWorker. In the background the worker expands
 * concatenation entries into their observable member OBs, drops OBs already queued on this host or
 * not observable, adds the rest, loads their new entries and writes an audit record. Skipped OBs
 * are gathered in string buffers there and reported on the event thread in done, after the new
 * rows are added.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.Dimension;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.HostName;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.AuditData;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.executionsequence.AddToExecutionSequenceInteractor;
import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;
import org.renvivel.ohs.gui.obreport.ObIdType;

public class AddOBToExecutionSequenceActionPerformer extends ActionPerformer {
	/**
	 * perform reads the selection from this field directly, so it must be set through
	 * setObSourceInteractor before the first perform.
	 */
	AddToExecutionSequenceInteractor obSourceInteractor;

	/**
	 * Evaluated once when the class is initialised, so every report in a session carries that same
	 * timestamp.
	 */
	private static final String HEADER = "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime()
			+ "(UT)\n==================================================\n";
	/**
	 * Static, so all instances share one report window; done clears it before writing a new
	 * report.
	 */
	private static final TextDisplayWidget report = new TextDisplayWidget("Execution Sequence Report");

	@Override
	public Object perform() {
		ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor)getInteractor();
		// Locked before any check. The empty-selection exit releases it here, and the worker path
		// releases it in done's finally block.
		interactor.lockGUI();
		ObIdType[] selectedObs = obSourceInteractor.getAllSelectedOBIdTypes();

		if (selectedObs == null || selectedObs.length == 0) {
			interactor.releaseGUI();
			JOptionPane.showMessageDialog(null, new Object[] {"There are no OBs Selected",
					"Please select an OB "}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The worker does the service calls off the event thread; perform returns at once and the
		// result arrives in done.
		SwingWorker<List<ExecutionSequenceEntry>, Void> worker = new AddToExecSeqWorker(selectedObs,
				interactor);
		worker.execute();
		return null;
	}

	public void setObSourceInteractor(AddToExecutionSequenceInteractor obSourceInteractor) {
		this.obSourceInteractor = obSourceInteractor;
	}

	/**
	 * Background methods fill the three StringBuffers, and done reads them after get() returns, so
	 * they are only read once the background work has finished.
	 */
	class AddToExecSeqWorker extends SwingWorker<List<ExecutionSequenceEntry>, Void> {
		ObIdType[] selectedObs;
		List<Integer> addedObs = new Vector<Integer>();
		ExecutionSequenceInteractor interactor;
		String errorMessage = null;
		StringBuffer duplicatedOBsBuffer = new StringBuffer();
		StringBuffer ioErrorBuffer = new StringBuffer();
		StringBuffer wrongStatusBuffer = new StringBuffer();
		String hostName = "";
		boolean cancel = false;
		

		AddToExecSeqWorker(ObIdType[] selectedObs, ExecutionSequenceInteractor interactor) {
			super();
			this.selectedObs = selectedObs;
			this.interactor = interactor;
			// If the host name cannot be resolved, an empty string is used as the key for this
			// host's execution sequence.
			try {
				this.hostName = HostName.getHostNameNoDot();
			} catch (UnknownHostException e) {
				this.hostName = "";
			}
		}

		@Override
		protected List<ExecutionSequenceEntry> doInBackground() throws Exception {
			List<Integer> obIds = null;
			List<ExecutionSequenceEntry> newEntries = new ArrayList<ExecutionSequenceEntry>();
			// The first progress pass counts selected entries; the second, started below, is
			// re-sized to the expanded OB count.
			interactor.getProgressMonitor().startLongRunningTask("Adding OBs...", 0, selectedObs.length);
			// Example: selecting OB 5 and an entry of a concatenation whose observable members are
			// 5 and 7 gives [5, 7], because members already listed are skipped.
			List<Integer> allObs = getAllObsToAppend(selectedObs);
			// A null return from either pass means cancelled, and done then adds nothing.
			if (interactor.getProgressMonitor().isOperationCancelled())
				return null;
			interactor.getProgressMonitor().startLongRunningTask("Adding OBs...", 0, allObs.size());
			obIds = getValidObsToAppend(allObs);
			if (interactor.getProgressMonitor().isOperationCancelled())
				return null;
			
			// Cancel is switched off before the service writes, so the add, entry lookup and audit
			// run to the end once started.
			interactor.getProgressMonitor().enableCancel(false);
			if (obIds != null && obIds.size() > 0) {
				getPhase2Service().addToExecutionSequence(obIds, hostName);
				// The entries are looked up again by OB id and host so done gets the new rows from
				// the service.
				newEntries = getPhase2Service().findExecSeqEntriesByObIdAndHost(obIds, hostName);

				// The audit text lists one line per added OB, e.g. "\n OB id:5\n OB id:7".
				StringBuffer description = new StringBuffer();
				for (Integer id : obIds) {
					description.append("\n OB id:" + id);
				}
				
				getPhase2Service().saveAuditInfo(
						AuditData.AuditCategory.EXEC_SEQ_CATEGORY.getName(),
						description.toString());
			}
			return newEntries;
		}

		List<Integer> getAllObsToAppend(ObIdType[] OBIDs) throws ServiceException {
			Vector<Integer> obIdList = new Vector<>();
			for (int i = 0; i < OBIDs.length; i++) {
				if (interactor.getProgressMonitor().isOperationCancelled())
					return null;
				ObIdType ob = OBIDs[i];
				Integer id = ob.getId();
				if (!obIdList.contains(id)) {
					// For a concatenation entry, the parent node of that entry is treated as the
					// concatenation, and its observable members replace the entry itself.
					if (ob.getType().equals(SchedEdge.Type.CONCATENATION)) {
						SchedNode parentNode = getPhase2Service().findParent(ob.getId());
						// TODO check this is safe.
						List<Integer> obTmpList = getObservableConcatenationOBs((Concatenation) (Object) parentNode);
						for (Integer concatObId : obTmpList) {
							if (!obIdList.contains(concatObId)) {
								obIdList.add(concatObId);
							}
						}
					} else {
						obIdList.add(id);
					}
				}
				// Progress moves by one per selected entry, including entries skipped as already
				// listed, so it ends at selectedObs.length.
				interactor.getProgressMonitor().notchUpProgress(1);
			}
			return obIdList;
		}

		List<Integer> getObservableConcatenationOBs(Concatenation concatenation) throws ServiceException {
			List<Integer> obIdList = new Vector<>();
			List<ConcatenationEdge> edges = getPhase2Service().findConcatenationChildren(concatenation);
			Integer[] obIdConcList = new Integer[edges.size()];
			for (int i = 0; i < edges.size(); i++) {
				ObsBlockNode obNode = (ObsBlockNode) edges.get(i).getSchedNode();
				obIdConcList[i] = obNode.getObId();
			}
			// Member OBs are loaded in one call. Non-observable members are recorded with their
			// concatenation id and left out.
			List<ObsBlock> obsBlocks = getPhase2Service().findObsBlocksForStatusChange(obIdConcList);
			for (ObsBlock obsBlock : obsBlocks)
				if (OBStatus.Status.isObservableStatus(obsBlock.getStatus())) {
					obIdList.add(obsBlock.getObId());
				} else {
					wrongStatusBuffer.append("\n CONCATENATION[" + concatenation.getNodeId() + "] OB "
							+ obsBlock.getObId() + " has status " + obsBlock.getStatus() + ".");
				}
			return obIdList;
		}

		List<Integer> getValidObsToAppend(List<Integer> allObs) {
			Integer obId = null;
			List<Integer> obsToAppend = new Vector<Integer>();
			try {
				// load the OBs and the OBs already in the execution sequence of this host
				List<ObsBlock> oblist = getPhase2Service().findObsBlocksForStatusChange(
						allObs.toArray(new Integer[allObs.size()]));
				// The host's queued OB ids are fetched once and then checked against each loaded
				// OB.
				List<Integer> obsInExecSeq = getPhase2Service().findOBsInExecutionSequence(hostName);
				for (ObsBlock ob : oblist) {
					 if (interactor.getProgressMonitor().isOperationCancelled())
						 return null;
					obId = ob.getObId();
					// The duplicate check comes before the status check, so an OB already queued
					// is reported as a duplicate whatever its status.
					if (obsInExecSeq.contains(obId)) {
						duplicatedOBsBuffer.append("\n" + obId + " ");
					} else if (OBStatus.Status.isObservableStatus(ob.getStatus())) {
						obsToAppend.add(obId);
					} else {
						wrongStatusBuffer.append("\n OB " + obId + " has status " + ob.getStatus() + ".");
					}
					interactor.getProgressMonitor().notchUpProgress(1);
				}
				return obsToAppend;
			} catch (ServiceException e) {
				this.ioErrorBuffer.append(obId + ": ");
				this.ioErrorBuffer.append(e.getMessage());
				this.ioErrorBuffer.append("\n");
				return obsToAppend;
			}

		}

		/**
		 * Each section is added only when its buffer is non-empty, so the result is an empty
		 * string when nothing was skipped.
		 */
		private String buildErrorReport(String duplicatedOBs, String wrongStatusOBs, String ioErrors) {
			StringBuffer errorMessage = new StringBuffer();
			if (!duplicatedOBs.isEmpty())
				errorMessage
						.append("\n\nThe following OBs/CBs have already been added to the Execution Sequence:\n\n"
								+ duplicatedOBs + "\n\n");
			if (!ioErrors.isEmpty()) 
				errorMessage
					.append("\n\nThe following OBs/CBs have corrupted or missing data \nthus they cannot be added to the Execution Sequence:\n\n" 
						+ ioErrors);
			if (!wrongStatusOBs.isEmpty())
				errorMessage
						.append("\n\n Only OB with status A,+,M can be appended to Execution Sequence: \n" + wrongStatusOBs);

			return errorMessage.toString();
		}

		@Override
		protected void done() {
			try {
				// get() rethrows any exception from doInBackground, which leads to the catch block
				// below and a reload of the sequence.
				List<ExecutionSequenceEntry> newEntries = get();
				// A null result means the user cancelled; finally still unlocks the GUI and
				// completes the progress.
				if (newEntries == null) 
					return;
				interactor.addRows(newEntries);
				String errorMessage = buildErrorReport(duplicatedOBsBuffer.toString(),
						wrongStatusBuffer.toString(), ioErrorBuffer.toString());
				// The report window opens only if some OB was skipped or failed; otherwise the
				// added rows are the only feedback.
				if (!errorMessage.isEmpty()) {
					report.clearTextArea();
					report.setTextArea(HEADER + "\n OPERATION ERRORS \n" + errorMessage.toString());
					report.setSize(new Dimension(700,300));
					report.setVisible(true);
					report.setAlwaysOnTop(true);
					report.toFront();
				}
			} catch (Exception e) {
				ErrorMessages.announceError("Error appending ob to execution sequence. Execution sequence will be reloaded.", e);
				interactor.reloadExecutionSequence();
				return;
			} finally {
				interactor.releaseGUI();
				interactor.getProgressMonitor().setProgressComplete();
			}
		}
	}
}
