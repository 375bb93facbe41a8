/*
 * Base for performers that call the phase 2 service. It holds a Phase2Service injected through the
 * setter, which stays null until set, and inherits the canPerform that returns true.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.dal.phase2.service.Phase2Service;

public abstract class ActionPerformer extends AbstractConditionalPerformer {
	protected static final String OB_VIEW_WINDOW = "obViewWindow";
	protected static final String OB_EDIT_COMMAND = "editOBCommandMenu";
	
	private Phase2Service phase2Service;
	
	/**
	 * @return the phase2Service
	 */
	public Phase2Service getPhase2Service() {
		return phase2Service;
	}
	
	/**
	 * @param phase2Service the phase2Service to set
	 */
	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}
	
}
