package org.renvivel.ohs.dfs.phase1;

/**
 * 	
 *  A class to hold information about a TOO run.
 */
public class TooRun {
	/**
	 * Unlike the numeric run ids elsewhere in this package, the run id here is held as a string.
	 */
	private String runId_ = "";
	private String nature_ = "";
	/**
	 * The counts start at -1, not 0, so a count that was never set differs from a set count of
	 * zero.
	 */
	private int numOfTargets_ = -1;
	private int numOfTriggers_ = -1;
	/**
	 * @return the nature
	 */
	public String getNature() {
		return nature_;
	}
	/**
	 * @param nature the nature to set
	 */
	public void setNature(String nature) {
		nature_ = nature;
	}
	/**
	 * @return the numOfTargets
	 */
	public int getNumOfTargets() {
		return numOfTargets_;
	}
	/**
	 * @param numOfTargets the numOfTargets to set
	 */
	public void setNumOfTargets(int numOfTargets) {
		numOfTargets_ = numOfTargets;
	}
	/**
	 * @return the numOfTriggers
	 */
	public int getNumOfTriggers() {
		return numOfTriggers_;
	}
	/**
	 * @param numOfTriggers the numOfTriggers to set
	 */
	public void setNumOfTriggers(int numOfTriggers) {
		numOfTriggers_ = numOfTriggers;
	}
	/**
	 * @return the runId
	 */
	public String getRunId() {
		return runId_;
	}
	/**
	 * @param runId the runId to set
	 */
	public void setRunId(String runId) {
		runId_ = runId;
	}
	
	
}
