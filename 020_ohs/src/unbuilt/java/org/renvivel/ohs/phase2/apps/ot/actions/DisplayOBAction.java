package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.springframework.richclient.application.Application;

/**
 * It is activated when the button "Display" is clicked. It shows the first
 * selected OB in the tree view.
 */

public class DisplayOBAction extends ActionSuperclass {

	private static final long serialVersionUID = 1L;
	Phase2Service phase2Service = null;
	private ObservingRunService obsRunService;
	private OTDbbView otDbbView_;
	private OBTreeView treeView_;

	/**
	 * Constructor for the class.
	 * 
	 * @param otDbbView
	 *            The view providing the selected OBs.
	 * @param treeView
	 *            The tree view the OB is displayed in.
	 */
	public DisplayOBAction(OTDbbView otDbbView,
			OBTreeView treeView) {
		// The parent component is the tree view, so the action is built before the null check
		// below runs.
		super(treeView, "Display");
		// Both views are required; a missing one fails here rather than on the first click.
		if (otDbbView == null || treeView == null) {
			throw new IllegalArgumentException("OtdbbView is " + otDbbView
					+ " ObTreeView is " + treeView);
		}
		otDbbView_ = otDbbView;
		treeView_ = treeView;

		// Services are fetched from the Spring application context by bean name, so the
		// application must be started before this action is built.
		Phase2Service phase2service = (Phase2Service) Application.instance()
				.getApplicationContext().getBean("remotePhase2Service");
		setPhase2Service(phase2service);

		ObservingRunService runService = (ObservingRunService) Application
				.instance().getApplicationContext()
				.getBean("observingRunService");
		setObsRunService(runService);
	}

	public void actionPerformedImpl(ActionEvent ev) {
		// get selected item tree.
		Integer[] selectedOBsId = otDbbView_.getSelectedIds();

		// With no selection the click does nothing; only the first selected OB is shown, even if
		// more are selected.
		if (selectedOBsId.length > 0) {
			Integer obId = selectedOBsId[0];

			try {

				// Update the TreeView showing the OB.
				ObsBlock ob = phase2Service
						.findObsBlock(obId);
				// The run is looked up from the OB's own scheduling reference, so the OB must be
				// loaded first.
				SchedRep run = obsRunService
						.findSchedRepById(ob.getSchedRepId());
				treeView_.updateView(ob, run);
			} catch (Exception e) {
				// Any failure in loading the OB, its run or the view is reported to the user
				// instead of propagating.
				ErrorMessages.announceError(null, "Error while loading tree view", e);
			}
		}

	}

	public ObservingRunService getObsRunService() {
		return obsRunService;
	}

	/**
	 * Sets the Observing run service.
	 * 
	 * @param obsRunService
	 *            The run service
	 */
	public void setObsRunService(ObservingRunService obsRunService) {
		this.obsRunService = obsRunService;
	}

	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	/**
	 * Sets the Phase 2 service.
	 * 
	 * @param phase2Service
	 *            The Phase 2 service
	 */
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

}
