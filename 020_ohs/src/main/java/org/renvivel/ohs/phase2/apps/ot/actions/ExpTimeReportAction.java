/*
 * Builds an execution-time report for OBs gathered from a view. actionPerformedImpl collects
 * scheduling nodes per run code through the interactor and counts them; if there are any, it
 * starts a background thread running RunVerify while the interactor shows a long-running task
 * sized to that count. RunVerify asks the verification service for one ExecutionTimeReport per run
 * code, stores each one in the interactor, sorts it by the gathered OB ids and merges it into one
 * formatted report, which the interactor then displays. Both threads share the interactor, which
 * carries progress, cancellation and the per-run reports.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractorImpl;
import org.renvivel.ohs.report.ExecutionReportFormatter;

/**
 * ExpTimeReportAction creates a report with information about the execution
 * time of all selected OBs.
 * 
 * 
 */
public class ExpTimeReportAction extends ActionSuperclass {

	private static final long serialVersionUID = 1L;

	protected DbbView folderView_;

	/**
	 * Passed unchanged to whichever gather method is used.
	 */
	protected boolean applyAll;

	/**
	 * When true, OB ids are gathered with gatherObIdsNoContainer instead of
	 * gatherAllNodesAndObIds.
	 */
	protected boolean noContainer = false;

	/** The interactor responsible for this object. */
	private ReportsInteractorImpl interactor;

	/**
	 * Runs on its own thread so the event thread is free to show progress while each run code is
	 * verified in turn.
	 */
	private final class RunVerify implements Runnable {
		private ReportsInteractorImpl.NodesAndObIds allNodesAndObIds;
		private ReportsInteractorImpl interactor;
		/**
		 * Holds the per-run reports in loop order; only runs finished before a cancel are
		 * included.
		 */
		private ExecutionReportFormatter finalReport = new ExecutionReportFormatter();

		public RunVerify(ReportsInteractorImpl.NodesAndObIds allNodesAndObIds,
				ReportsInteractorImpl interactor) {
			this.allNodesAndObIds = allNodesAndObIds;
			this.interactor = interactor;
		}

		public void run() {
			try {
				Map<String, Set<SchedNode>> reachableSchedNodes = allNodesAndObIds
						.getCollectedNodes();
				Set<String> keySet = reachableSchedNodes.keySet();

				Set<Integer> obIdSet = allNodesAndObIds.getObIdSet();

				for (String runCode : keySet) {
					Set<SchedNode> nodeSet = reachableSchedNodes.get(runCode);
					
					ExecutionTimeReport report = QueueManager.getObController().getVerificationService()
							.calculateOT_ETCS(nodeSet, interactor
									.getProgressMonitor());
					interactor.add(runCode, report);

					LOG.info("run code verification " + runCode);

					// The cancel check comes after the current run's report has been stored in the
					// interactor, so a cancelled run is kept there but is neither sorted nor added
					// to finalReport; the partial report is still shown.
					if (interactor.isCancelled())
						break;

					report.sortOBs(obIdSet);

					finalReport.add(report, runCode);
				}

				interactor.showExecutionTimeReport(finalReport);
			} catch (Exception e) {
				LOG.error("Error", e);
			} finally {
				// Runs even when verification throws, so the progress display is always closed.
				interactor.setProgressComplete();
			}
		}
	}

	/**
	 * Constructor for the class.
	 * 
	 * @param folderView
	 *            The view providing the OBs to report on.
	 * @param name
	 *            Usual parameter in a RCP application.
	 */
	public ExpTimeReportAction(DbbView folderView, boolean allSel,
			boolean noContainer, String name) {
		super(folderView, name);

		folderView_ = folderView;

		interactor = new ReportsInteractorImpl();

		interactor.setDbbView(folderView);

		applyAll = allSel;

		this.noContainer = noContainer;
	}

	public void actionPerformedImpl(ActionEvent evt) {
		try {
			// Reports from an earlier invocation are dropped before gathering again.
			interactor.clearReports();
						
			ReportsInteractorImpl.NodesAndObIds allNodesAndObIds;
			if (noContainer) {
				allNodesAndObIds = interactor.gatherObIdsNoContainer(applyAll);
			} else {
				allNodesAndObIds = interactor.gatherAllNodesAndObIds(applyAll);
			}
			Map<String, Set<SchedNode>> reachableSchedNodes = allNodesAndObIds
					.getCollectedNodes();

			// Count the total number of nodes in order to set the progress bar
			// max
			// number
			int maxNodes = 0;

			// Example: run code A with 3 nodes and B with 5 give maxNodes 8, the progress bar's
			// upper bound.
			for (Set<SchedNode> valSet : reachableSchedNodes.values()) {
				maxNodes = maxNodes + valSet.size();
			}

			// With nothing to verify, no thread is started and only a warning is shown.
			if (maxNodes == 0) {
				ErrorMessages.announceWarn(
						"No OBs to be verified");
			} else {

				// The worker is started before the progress task is opened; it ends that task
				// through setProgressComplete in its finally block.
				Thread thread = new Thread(new RunVerify(allNodesAndObIds,
						interactor));
				thread.start();

				interactor.startLongRunningTask("Verifying", 0, maxNodes);
			}
		} catch (Throwable e) {
			// Failures while gathering are logged and passed to the global error handler; failures
			// inside RunVerify are only logged.
			LOG.error(e, e);
			ErrorHandler.handleThrowable(e);
		}

	}
}
