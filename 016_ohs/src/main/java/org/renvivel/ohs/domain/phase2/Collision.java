/*
 * Serializable bean for one collision found by the check: the two telescope names as strings, a
 * priority string, and the start and end times as Date.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Date;

/**
 * A laser collision found by the collision check of an observation block: the telescope whose
 * laser beam would cross the beam of the telescope observing the block, the priority of the
 * collision and when it starts and ends.
 */
public class Collision implements Serializable {

	private static final long serialVersionUID = 1L;

	private String laserTelescope;

	private String telescope;

	private String priority;

	/**
	 * Date is mutable, and both the setter and the getter hand over the same instance, so changing
	 * a returned Date changes this collision. Nothing here checks that the start precedes the end.
	 */
	private Date startTime;

	private Date endTime;

	public String getLaserTelescope() {
		return laserTelescope;
	}

	public void setLaserTelescope(String laserTelescope) {
		this.laserTelescope = laserTelescope;
	}

	public String getTelescope() {
		return telescope;
	}

	public void setTelescope(String telescope) {
		this.telescope = telescope;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
