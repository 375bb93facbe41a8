/*
 * Pairs an instrument's OCA rules text with the half-open time range it applies to, and answers
 * whether a moment, given as a timestamp or as an MJD, lies in that range. equals and hashCode
 * look only at instrument, start and stop, never at the rules text. Two sets for the same
 * instrument and range are therefore equal even when their text differs, and a hash set keeps only
 * one of them.
 */
package org.renvivel.calselector.domain;

import java.sql.Timestamp;

import org.renvivel.calselector.util.Util;

/**
 * An OCA rules set of an instrument, valid from its start (included) to its stop (excluded).
 */
public class RulesObject {

	private String instrument;
	private StringBuffer rules;
	private Timestamp start;
	private Timestamp stop;

	/**
	 * @return true if the date falls within the validity range of the rules
	 */
	public boolean contains(Timestamp date) {
		// start is included and stop excluded, so with back-to-back ranges a date exactly on the
		// shared boundary matches only the later one; date, start and stop must all be set.
		return !date.before(start) && date.before(stop);
	}

	/**
	 * @return true if the modified Julian date falls within the validity range of the rules
	 */
	public boolean contains(double mjd) {
		// The MJD is rounded to the millisecond by Util.fromMjd before the same half-open test is
		// applied.
		return contains(Util.fromMjd(mjd));
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public StringBuffer getRules() {
		return rules;
	}

	public void setRules(StringBuffer rules) {
		this.rules = rules;
	}

	public Timestamp getStart() {
		return start;
	}

	public void setStart(Timestamp start) {
		this.start = start;
	}

	public Timestamp getStop() {
		return stop;
	}

	public void setStop(Timestamp stop) {
		this.stop = stop;
	}

	/**
	 * Two rules sets are the same when instrument and validity range are.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RulesObject)) {
			return false;
		}
		RulesObject other = (RulesObject) obj;
		return same(instrument, other.instrument) && same(start, other.start) && same(stop, other.stop);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		// Built only from instrument and start, which equals also compares, so equal objects
		// always hash alike.
		return (instrument == null ? 0 : instrument.hashCode()) ^ (start == null ? 0 : start.hashCode());
	}
}
