/*
 * Adds a new observing block, or a calibration block when the OB flag is false, as the last child
 * of the selected tree node. execute() rejects a locked parent, loads the sched rep and resolves
 * its instrument package, then creates and saves the block. It then links it under the parent
 * through the phase-2 service and inserts a matching tree node built from the new edge and the
 * block summary. canPerform() gates the action on a selected, unlocked parent whose instrument can
 * be found. The observing run and instrument services are injected through setters and must be set
 * before execute() runs.
 */
package org.renvivel.ohs.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;

public class NewObActionPerformer extends SchedJXTreeActionPerformer {

	private static Logger LOG = Logger.getLogger(NewObActionPerformer.class);

	/**
	 * Loads the sched rep in execute(); if it is unset, the resulting NullPointerException is
	 * caught and passed to ErrorHandler.
	 */
	private ObservingRunService obsRunService;

	/**
	 * Defaults to false, so a calibration block is made unless setOBaction(true) was called.
	 */
	private boolean isOBaction;

	private InstrumentService instrService;

	public NewObActionPerformer() {
		super();

	}

	public void execute() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		JXTreeNodeSchedNode parent = interactor.getSelectedNode();

		if (parent.isLocked()) {
			interactor.displayTitledWarning("Invalid operation.",
					"Parent node is locked.");
			return;
		}

		Integer schedRepId = parent.getSchedEdge().getSchedNode()
				.getSchedRepId();
		SchedNode parentNode = parent.getSchedEdge().getSchedNode();

		try {
			SchedRep rep = obsRunService.findSchedRepById(schedRepId);
			Long currentUserId = getCurrentUserId();
			// A user id of -1 means no logged-in user; the exception goes to the catch below,
			// which logs and reports it.
			if (currentUserId == -1L) {
				throw new IllegalStateException("No current user.");
			}

			// The package is resolved from the rep's instrument name plus its version converted to
			// float.
			float version = rep.getIpversion().floatValue();
			String instrName = rep.getInst();
			Instrument instrument = getInstrService().getInstrument(instrName,
					version);

			// Returning here means nothing has been created or saved yet.
			if (instrument == null) {
				interactor.displayErrorMessage("Couldn't find the instrument package: "
						+ instrName + " version: " + version);
				return;
			}

			// Create the observing block

			ObsBlock ob;
			if (isOBaction()) {
				ob = getObsBlockService().createObsBlock(rep,
						currentUserId);
			} else {
				ob = getObsBlockService().createCalibBlock(rep,
						currentUserId);
			}

			// The block is saved before its id is read for the tree node and the summary lookup.
			getObsBlockService().saveOrUpdate(ob);

			ObsBlockNode obNode = new ObsBlockNode(schedRepId,
					ob.getObId(), getUserPriority(parentNode));

			SchedEdge edge = null;
			// add this node to the parent as the last node
			int index = parent.getChildCount();
			edge = getPhase2Service().addChild(obNode, parentNode, index);

			// create a new node model
			SummaryObsBlock summary = getObsBlockService()
					.findSummaryObsBlock(ob.getObId(), true);
			SchedTreeModel newModel = new SchedTreeModel(edge, summary);
			JXTreeNodeSchedNode newNode = getJxTreeNodeFactory()
					.getSchedJXTreeNode(newModel, parent);

			// insert the node into the interactor into the tree
			interactor.insertNodeInto(newNode, parent, index);

			interactor.expandCurrentRow();
		} catch (Throwable t) {
			LOG.error(t, t);
			ErrorHandler.handleThrowable(t);
		}

	}

	/**
	 * A new ob can only be made if we have a parent node and the parent node is
	 * not a locked node (OB or Target) and the instrument exists
	 * 
	 * @return true if the preconditions are ok, false otherwise.
	 */
	@Override
	public boolean canPerform() {
		boolean can = true;

		try {

			SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

			JXTreeNodeSchedNode parent = interactor.getSelectedNode();

			if (parent == null) {
				can = false;
			} else if (parent.isLocked()) {
				can = false;
			} else {
				// When no sched rep is found, the instrument check is skipped and can stays true.
				SchedRep schedRep = getSelectedSchedRep();
				if (schedRep != null) {

					Instrument instrument = getInstrument(schedRep);

					if (instrument == null) {
						can = false;
					}
				}
			}

		} catch (ServiceException e) {
			// A ServiceException can only come from the rep or instrument lookup, before can is
			// set to false, so the method then returns true.
			LOG.error(e, e);
		}
		return can;
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
	@Override
	public Object perform() {
		execute();
		return null;
	}

	public ObservingRunService getObsRunService() {
		return obsRunService;
	}

	public void setObsRunService(ObservingRunService obsRunService) {
		this.obsRunService = obsRunService;
	}

	public boolean isOBaction() {
		return isOBaction;
	}

	public void setOBaction(boolean isOBaction) {
		this.isOBaction = isOBaction;
	}

	public InstrumentService getInstrService() {
		return instrService;
	}

	public void setInstrService(InstrumentService instrService) {
		this.instrService = instrService;
	}

}
