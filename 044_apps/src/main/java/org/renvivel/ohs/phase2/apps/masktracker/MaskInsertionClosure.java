package org.renvivel.ohs.phase2.apps.masktracker;

//Shows the insertion report in the log widget.
class MaskInsertionClosure implements Runnable {
	private final MaskInsertion theOwner;

	MaskInsertionClosure(MaskInsertion mi) {
		theOwner = mi;
	}

	/**
	 * Copies the current list of masks that cannot be inserted into the shared report widget.
	 */
	public void run() {
		MaskInsertion.log_.setTextArea(theOwner.reportString());
	}

}
