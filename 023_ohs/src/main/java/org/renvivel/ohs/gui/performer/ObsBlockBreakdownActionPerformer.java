/*
 * Builds a breakdown report for every OB under the selected tree nodes and shows the combined
 * text. perform asks the interactor for the selection, gathers the OB nodes and fetches each OB.
 * It appends the service-generated report for each one while driving a progress range from 0 to
 * the OB count. A ServiceException stops the loop and is shown as an error. The method still
 * returns Boolean.TRUE.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.interactor.ObsBlockBreakdownInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;

public class ObsBlockBreakdownActionPerformer extends ActionPerformer {

	private Phase2Service phase2Service;

	private ObsBlockBreakdownInteractor interactor;
	private boolean applyToAll = false;

	@Override
	public Object perform() {
		try {
			// applyToAll is passed on to the interactor, which decides what the selection covers.
			JXTreeNodeSchedNode selectedNodes[] = interactor.getSelectedNodes(applyToAll);
			if (selectedNodes != null && selectedNodes.length > 0) {

				final StringBuilder finalReport = new StringBuilder();

				// Turns the selected schedule nodes into the OB nodes whose reports are built.
				// This count sets the top of the progress range.
				List<JXTreeNodeObsBlock> obsBlockNodes = TreeTableUtils.gatherObsBlockNodes(selectedNodes);

				interactor.startLongRunningTask("Creating Reports", 0, obsBlockNodes.size());
				try {
					for (JXTreeNodeObsBlock nextObNode : obsBlockNodes) {
						appendReport(nextObNode, finalReport);
					}
				} finally {
					// Runs in finally, so the progress display is closed even when a report fails
					// part way.
					interactor.setProgressComplete();
				}

				// show the report only if anything was produced
				if (!finalReport.toString().trim().isEmpty()) {
					interactor.showReport(finalReport.toString());
				}
			}

		} catch (ServiceException e) {
			interactor.showError("report failed", e);
		}

		return Boolean.TRUE;
	}

	/**
	 * Appends the breakdown report of the given OB to finalReport
	 * 
	 * @param obsBlockNode
	 * @param finalReport
	 * @throws ServiceException
	 */
	private void appendReport(JXTreeNodeObsBlock obsBlockNode, StringBuilder finalReport) throws ServiceException {
		// Loads the full OB by the summary's id and passes the summary's remote id along to the
		// report generator.
		Integer obId = obsBlockNode.getSummaryObsBlock().getObId();
		ObsBlock ob = phase2Service.findObsBlock(obId);
		String report = phase2Service.generateBreakdownReport(ob, obsBlockNode.getSummaryObsBlock().getRemoteId());
		finalReport.append(report);

	}

	@Override
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	@Override
	public Interactor getInteractor() {
		return interactor;
	}

	@Override
	public void setInteractor(Interactor interactor) {
		// The cast throws ClassCastException unless the injected interactor implements
		// ObsBlockBreakdownInteractor.
		this.interactor = (ObsBlockBreakdownInteractor) interactor;
	}

	@Override
	public boolean canPerform(List<String> reasonsForDisabledState) {
		// Uses the no-argument selection and adds a reason when it is empty. The action is enabled
		// only if the list holds no reasons at all, including any the caller added first.
		if (interactor.getSelectedNodes().length == 0) {
			reasonsForDisabledState.add("nothing has been selected");
		}
		return reasonsForDisabledState.isEmpty();
	}

	public boolean isApplyToAll() {
		return applyToAll;
	}

	public void setApplyToAll(boolean applyToAll) {
		this.applyToAll = applyToAll;
	}

}
