package org.renvivel.ohs.phase2.apps.ot.interactor;

import org.renvivel.ohs.gui.interactor.DisplayOBDInteractor;
import org.renvivel.ohs.gui.interactor.ObsBlockBreakdownInteractor;
import org.renvivel.ohs.gui.interactor.VerifyOBInteractor;

/**
 * Brings together the breakdown, verify and OBD-display interactors and adds a switch for the
 * template display mode.
 */
public interface ReportsInteractor extends ObsBlockBreakdownInteractor,
		VerifyOBInteractor, DisplayOBDInteractor{
	/**
	 * sets the Template display mode to observation level only
	 * @param value true for observation level only, false for the whole breakdown
	 */
	public void setObOnlyNodes(boolean value);

}
