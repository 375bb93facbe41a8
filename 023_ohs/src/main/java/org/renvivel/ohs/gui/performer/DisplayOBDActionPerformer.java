/*
 * Builds an OBD report for the selected observation blocks. perform rejects the request if any
 * selected node is not an observation block node. Otherwise it loads each block from the obs block
 * service and runs simple verification on all of them. Only when every block passes does it ask
 * the OBD service for the text, which is then shown in a dialog and returned. applyToAll is passed
 * to the interactor's getSelectedNodes, and both services are injected through setters before
 * perform runs.
 */
package org.renvivel.ohs.gui.performer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.interactor.DisplayOBDInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.richclient.application.Application;

public class DisplayOBDActionPerformer extends SchedJXTreeActionPerformer {

	private static Logger LOG = Logger
			.getLogger(DisplayOBDActionPerformer.class);

	private VerificationService verificationService;

	private OBDService obdService;

	private boolean applyToAll = false;

	public Object perform() {

		// Get particular interactions with the tree
		DisplayOBDInteractor interactor = 
			(DisplayOBDInteractor) getInteractor();

		try {
			interactor.waitCursor();

			JXTreeNodeSchedNode[] selectedNodes = interactor
					.getSelectedNodes(applyToAll);
			// With nothing selected, the method only logs a warning and returns null.
			if (selectedNodes.length > 0) {

				for (JXTreeNodeSchedNode node : selectedNodes) {
					// One node that is not an observation block aborts the whole request before
					// any block is loaded.
					if (!(node instanceof JXTreeNodeObsBlock)) {
						interactor.normalCursor();
						interactor
								.displayWarning("Please select only Observation/Calibration blocks");
						return null;
					}
				}

				StringWriter writer = new StringWriter();

				interactor.waitCursor();
				// The progress range is 0 to the node count, and the OBD service advances it
				// through the progress monitor it receives.
				interactor.startLongRunningTask("Generating OBS report(s)", 0,
						selectedNodes.length);

				Collection<ObsBlock> obs = getObs(selectedNodes);

				// When verification fails, the writer stays empty, so no dialog is shown and an
				// empty string is returned rather than null.
				if (verify(obs)) {

					String generatingTool = Application
							.instance().getDescriptor().getDisplayName();
					String obd = obdService.generateOBD(obs, generatingTool,
							interactor.getProgressMon());
					writer.append(obd);
				}

				interactor.normalCursor();
				interactor.setProgressComplete();

				String report = writer.toString();
				if (report.length() > 0) {
					interactor.displayTextDialog("OBD Report", report);
				}

				return report;
			} else {
				LOG.warn("No element selected");
			}

		} catch (Throwable e) {
			LOG.error(e, e);
			interactor.handleThrowable(e);
			return null;
		} finally {
			interactor.normalCursor();
			interactor.setProgressComplete();
		}

		return null;
	}

	private Collection<ObsBlock> getObs(JXTreeNodeSchedNode[] selectedNodes)
			throws ServiceException {
		Collection<ObsBlock> res = new ArrayList<ObsBlock>();
		for (JXTreeNodeSchedNode treeNode : selectedNodes) {
			JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock) treeNode;

			ObsBlockNode obsBlockNode = (ObsBlockNode) obNode.getSchedEdge()
					.getSchedNode();

			// A missing block throws IllegalStateException, which perform's Throwable handler logs
			// and passes to the interactor.
			ObsBlock ob = getObsBlockService().findById(
					obsBlockNode.getObId());

			if (ob == null) {
				throw new IllegalStateException("Ob id: "
						+ obsBlockNode.getObId() + " not found in the DB.");
			}

			res.add(ob);
		}

		return res;
	}

	/**
	 * Stops at the first block with a non-empty verification report and shows its id together with
	 * the report; blocks after it are not verified.
	 */
	private boolean verify(Collection<ObsBlock> selectedNodes) {

		DisplayOBDInteractor interactor = 
			(DisplayOBDInteractor) getInteractor();

		for (ObsBlock ob : selectedNodes) {
			String report = verificationService.simpleVerify(ob);

			if (report.length() > 0) {

				interactor.setProgressComplete();
				interactor.displayTitledWarning(
						"Invalid Observation/Calibration block", "ID: "
								+ ob.getObId() + "\n" + report);
				return false;
			}
		}

		return true;
	}

	public void setVerificationService(VerificationService verificationService) {
		this.verificationService = verificationService;
	}

	public void setObdService(OBDService obdService) {
		this.obdService = obdService;
	}

	public void setApplyToAll(boolean applyToAll) {
		this.applyToAll = applyToAll;
	}
}
