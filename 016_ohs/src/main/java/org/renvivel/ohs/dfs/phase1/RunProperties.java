/*
 * Holds flags for one run (pre-imaging, Chilean, carry-over, time-critical and started) along with
 * the programme type code. The only derived query is isLarge, which reads that code. accept
 * returns null for any visitor.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class RunProperties extends BusinessObject {

	private static final long serialVersionUID = 1L;
	private boolean preImaging = false;
	private boolean isChilean = false;
	private boolean isCarryOver = false;
	/**
	 * Holds a ProposalType code and stays 0 (NORMAL) until setType is called.
	 */
	private int type;
	private boolean timeCritical = false;
	private boolean runStarted;

	public boolean isCarryOver() {
		return isCarryOver;
	}

	public void setCarryOver(boolean isCarryOver) {
		this.isCarryOver = isCarryOver;
	}

	public boolean isChilean() {
		return isChilean;
	}

	public void setChilean(boolean isChilean) {
		this.isChilean = isChilean;
	}

	public boolean isPreImaging() {
		return preImaging;
	}

	public void setPreImaging(boolean preImaging) {
		this.preImaging = preImaging;
	}

	public void setType(int programmeType) {
		this.type = programmeType;
	}
	
	public boolean isLarge() {
        boolean result = false;
		
		// Compares the code with LARGE_INT, so setType(4) makes this true and every other code
		// makes it false.
		if (ProposalType.LARGE_INT.intValue() == type) {
			result = true;
		}
		
		return result;
    }

	public void setTimeCritical(boolean timeCritical) {
		this.timeCritical = timeCritical;
	}

	public boolean isTimeCritical() {
		return timeCritical;
	}

	/**
	 * @return the runStarted
	 */
	public boolean isRunStarted() {
		return runStarted;
	}

	/**
	 * @param runStarted
	 *            the runStarted to set
	 */
	public void setRunStarted(boolean runStarted) {
		this.runStarted = runStarted;
	}

	@Override
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

}
