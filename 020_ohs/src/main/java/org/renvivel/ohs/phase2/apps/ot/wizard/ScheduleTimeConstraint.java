/*
 * Stores a blocking period for a telescope and instrument, together with its constraint type. It
 * keeps both the Dates and their whole-second epoch values, which SchedulePeriod compares against.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Date;

public class ScheduleTimeConstraint {
	

	Date from;
	Date to;
	String telescope;
	String instrument;
	private long fromSec;
	private long toSec;
	ConstraintType type;
	

	@Override
	public String toString() {
		return "ScheduleTimeConstraint [from=" + from + ", to=" + to + ", telescope=" + telescope + ", instrument=" + instrument + ", type=" + type + "]";
	}



	public ScheduleTimeConstraint(Date from, Date to, String telescope, String instrument, ConstraintType type) {
		this.from = from;
		this.to = to;
		// Integer division drops the milliseconds, e.g. 1500 ms gives 1 s; a null from or to
		// throws NullPointerException here.
		this.fromSec = from.getTime() / 1000;
		this.toSec = to.getTime() / 1000;
		this.telescope = telescope;
		this.instrument = instrument;
		this.type = type;
	}

	public Date getFrom() {
		return from;
	}



	public Date getTo() {
		return to;
	}



	public long getFromSec() {
		return fromSec;
	}



	public long getToSec() {
		return toSec;
	}



	/**
	 * Only to is replaced; toSec keeps the value computed in the constructor, so SchedulePeriod's
	 * checks still use the original end.
	 */
	public void setTo(Date to) {
		this.to = to;
	}



	public String getTelescope() {
		return telescope;
	}



	public String getInstrument() {
		return instrument;
	}



	public ConstraintType getType() {
		return type;
	}

}
