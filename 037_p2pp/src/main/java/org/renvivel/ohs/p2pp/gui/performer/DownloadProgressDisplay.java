/*
 * Drives a 100-unit progress bar through the interactor, so start must be called first.
 * setNumProposals gives each proposal an equal share and setNumSchedReps splits that share among
 * the folders of the current proposal: with 4 proposals of 5 folders each, every showProgress adds
 * 5 units.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;

class DownloadProgressDisplay {
	

	private ObsRunsInteractor interactor;
	
	private double majorProgressTick, minorProgressTick;
	

	public DownloadProgressDisplay(ObsRunsInteractor interactor) {
		this.interactor = interactor;
	}
	
	public void start(String message) {
		interactor.startLongRunningTask(message, 100);
	}
	
	
	public void setNumProposals(int numProposals) {
		majorProgressTick = (100.00 / numProposals);
	}
	
	public void setNumSchedReps(int numSchedReps) {
		minorProgressTick = (majorProgressTick / numSchedReps);
	}
	
	public void showProgress() {
		interactor.notchUpProgress(minorProgressTick);
	}
	
	public void showFinished() {
		interactor.setProgressComplete();
	}
	
}
