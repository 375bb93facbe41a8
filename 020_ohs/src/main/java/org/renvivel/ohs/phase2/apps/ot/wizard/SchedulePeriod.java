/*
 * Holds a list of schedule time constraints and an active flag, and checks whether an observation
 * interval given in epoch seconds falls into one of those blocking periods. isValidInterval walks
 * the entries in list order, stops at the first conflict and appends a readable description of
 * both intervals to the caller's report.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvivel.ohs.domain.phase2.TimeInterval;

public class SchedulePeriod {

	
	
	
	
	public List<ScheduleTimeConstraint> getScheduleEntries() {
		return scheduleEntries;
	}

	public void setScheduleEntries(List<ScheduleTimeConstraint> scheduleEntries) {
		this.scheduleEntries = scheduleEntries;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String toString() {
		return "SchedulePeriod [scheduleEntries=" + scheduleEntries + ", active=" + active + "]";
	}

	List<ScheduleTimeConstraint> scheduleEntries = new ArrayList<ScheduleTimeConstraint>();
	
	boolean active = false;
	
	/*
	 * 
	 * true if interval is valid
	 */
	public boolean isValidInterval(TimeInterval timeInterval, StringBuffer report) {
		
		// An interval conflicts when its start lies in [fromSec, toSec) and its end is before
		// toSec; e.g. entry 1000–2000 rejects 1200–1800 but not 1200–2500. With no entries the
		// result is true and report is left untouched.
		boolean result = true;
		for (ScheduleTimeConstraint scheduleEntry : scheduleEntries) {
			if ((timeInterval.getStartInterval() >= scheduleEntry.getFromSec()) && (timeInterval.getStartInterval() < scheduleEntry.getToSec())
					&& (timeInterval.getEndInterval() < scheduleEntry.getToSec())) {

				{
					
					// The interval seconds are turned back into millisecond Dates for the message;
					// because of the break, only the first conflict is reported.
					report.append(" The OB interval is: [" + new Date(timeInterval.getStartInterval() * 1000L) + "-" +  new Date(timeInterval.getEndInterval() * 1000L) + 
							"]. The schedule blocking interval is: [" + scheduleEntry.getFrom() + "-" + scheduleEntry.getTo() + "]");

					result = false;
					break;
					
				}

			}

		}


		return result;
	}

}
