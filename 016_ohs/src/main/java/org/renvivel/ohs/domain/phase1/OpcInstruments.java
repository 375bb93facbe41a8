/*
 * Serializable bean whose only state is the minimum time, an Integer that stays null until set; no
 * unit is fixed by this code.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * An instrument offered to the OPC in a cycle, with the minimum time a run on it may ask for.
 */
public class OpcInstruments implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer minimumTime;

	public Integer getMinimumTime() {
		return minimumTime;
	}

	public void setMinimumTime(Integer minimumTime) {
		this.minimumTime = minimumTime;
	}
}
