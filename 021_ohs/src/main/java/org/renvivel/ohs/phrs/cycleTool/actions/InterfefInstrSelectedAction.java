package org.renvivel.ohs.phrs.cycleTool.actions;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * Listens on the interferometric instrument list and refreshes the baselines and lambdas assigned
 * to the selected instrument.
 */
public class InterfefInstrSelectedAction implements ListSelectionListener {

	private CycleManager cycleManager_;

	/**
	 * This listener sets the assigned baselines and lambdas for the
	 * interferometric instrument selected
	 * 
	 * @param manager
	 *            The cycle manager object
	 */
	public InterfefInstrSelectedAction(final CycleManager manager) {
		cycleManager_ = manager;
	}

	/**
	 * Monitors the list selection event
	 * 
	 * @param event
	 *            The invoking event
	 */
	public void valueChanged(final ListSelectionEvent event) {

		// Refreshes only once the selection has settled, which avoids repeated updates while the
		// user is dragging.
		if (!event.getValueIsAdjusting()) {

			cycleManager_.setAssignedBaseline();
			cycleManager_.setAssignedLambda();
		}
	}

}
