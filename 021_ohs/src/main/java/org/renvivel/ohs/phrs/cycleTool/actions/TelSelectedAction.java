package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * Listens on the telescope list and refreshes the instruments assigned to the selected telescope.
 */
public class TelSelectedAction implements ListSelectionListener {

	private CycleManager cycleManager_;

	/**
	 * This listener sets the assigned instruments for the telescope selected
	 * 
	 * @param manager
	 *            The cycle manager object
	 */
	public TelSelectedAction(CycleManager manager) {
		cycleManager_ = manager;
	}

	/**
	 * Monitors the list selection event
	 * 
	 * @param event
	 *            The invoking event
	 */
	public void valueChanged(ListSelectionEvent event) {

		// Ignores the intermediate events fired while the selection is still changing.
		if (!event.getValueIsAdjusting()) {

			cycleManager_.setAssignedInstruments();
		}
	}

}
