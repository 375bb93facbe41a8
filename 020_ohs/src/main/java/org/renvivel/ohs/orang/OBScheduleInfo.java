package org.renvivel.ohs.orang;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.visibility.PCF;
import org.renvivel.ohs.visibility.PCFInterval;
import org.renvivel.ohs.visibility.VisicalcOptions;

/**
 * This object describes the observation block in terms of scheduling information.
 */
public class OBScheduleInfo implements Comparable<OBScheduleInfo> {

	/**
	 * Threshold on the fraction returned by whereInInterval: above 0.5 means the period start lies
	 * in the second half of a time constraint.
	 */
	private final static double TIME_INTERVAL_THRESOLD = 0.5;

	/**
	 * The OB for which the following information is being calculated.
	 */
	private ObDataContainer ob;

	/**
	 * The result of Orang calculations.
	 */

	private PCF resultPCF_;

	private PCF airmassPCF_;

	private PCF meetsAirmassConstraintPCF_;

	private PCF sunDownPCF_;

	private PCF moonUpPCF_;

	private PCF moonAnglePCF_;

	private PCF fliPCF_;

	private PCF execTimePCF_;

	private PCF timeIntervalPCF_;

	private PCF siderealTimeIntervalPCF_;

	private PCF meetsZenithConstraintPCF_;

	private double[] result_;

	private double[] airmass_;

	private double[] meetsAirmassConstraint_;

	private double[] sunDown_;

	private double[] moonUp_;

	private double[] moonAngle_;

	private double[] fli_;

	private double[] execTime_;

	private double[] timeInterval_;

	private double[] siderealTimeInterval_;

	private double[] meetsZenithConstraint_;

	/**
	 * The period for which the calculation were made
	 */
	private Date periodStart, periodEnd_;

	/**
	 * The interval period in minutes
	 */
	private int computeInterval_;

	/**
	 * this is OB scheduled date
	 */
	protected Date schedStart, schedEnd;

	/**
	 * the observable intervals of this OB during the simulation time
	 */
	private LinkedList<PCFInterval> observIntervals_;

	/**
	 * The ranking score of this OB
	 */
	private String rankingScore_;

	/**
	 * describes the reason for the ranking score
	 */
	private String rankingDesc_;

	/**
	 * Indicates whether the OB is executable or not given the current assigned start
	 * and end time.
	 */
	private Boolean executable = null;

	/**
	 * Only consulted for OBs that are first in a time link; when false, isObservable reports false
	 * even if observable intervals exist.
	 */
	private boolean validFutureTimeLinkOB = true;;

	/**
	* bascially the PRE would fail - should the scheduling be done?
	*/
	private boolean runnable = true;

	private VisicalcOptions options;

	/*
	 * The constructor needs to generate all lists so that they can be queried by the
	 * client using the access methods in this class.
	 */

	/**
	 * Create the OBScheduleInfo. Nothing is yet calculated at this point only the
	 * members are initialized.
	 */
	public OBScheduleInfo() {
		// Created empty here, so an OB with no added intervals is reported not observable.
		observIntervals_ = new LinkedList<PCFInterval>();
	}

	/**
	 * Adds a observable time interval to the object.
	 * 
	 * @param start
	 *            the time of the interval start
	 * @param end
	 *            the end of the interval
	 */
	public void addObservableInterval(Date start, Date end) {
		// Any new interval can change whether the period start falls inside one, so the cached
		// executability answer is dropped and recomputed on the next isExecutable call.
		executable = null;
		PCFInterval interval = new PCFInterval(start, end, 0);
		observIntervals_.add(interval);
	}

	/**
	 * Gets the observable time intervals for this Observation Block. A copy array is generated and returned to the
	 * caller.
	 * 
	 * @return the observable intervals for this OB.
	 */
	public PCFInterval[] getObservableIntervals() {
		// Returns a new array each time, but the PCFInterval objects in it are the same instances
		// held by this object.
		PCFInterval[] intervals = new PCFInterval[observIntervals_.size()];
		int i = 0;
		for (Iterator<PCFInterval> iter = observIntervals_.iterator(); iter.hasNext(); i++) {
			PCFInterval interval = iter.next();
			intervals[i] = interval;
		}
		return intervals;
	}

	/**
	 * Gets the airmass PCF for this OB.
	 * 
	 * @return the PCF corresponding to the airmass of this program.
	 */
	public PCF getAirmassPCF() {
		// Built lazily on first request and cached; setting a new array or start time afterwards
		// does not rebuild an already built PCF.
		if (airmassPCF_ == null) {
			airmassPCF_ = new PCF();
			airmassPCF_.buildFromArray(periodStart, computeInterval_, airmass_);
		}
		return airmassPCF_;
	}

	/**
	 * Gets the ending time for the calculations.
	 * 
	 * @return the end time used in the calculations of the PCF.
	 */
	public Date getEnd() {
		return periodEnd_;
	}

	/**
	 * Sets the end date of the calculation to be interpreted by the PCF
	 * 
	 * @param end
	 *            the end date of the calculation of the PCF.
	 */
	public void setEnd(Date end) {
		periodEnd_ = end;
	}

	/**
	 * Gets the time interval over which the PCF access methods calculate time.
	 * 
	 * @return the time interval in minutine for each element of the PCF
	 */
	public int getInterval() {
		return computeInterval_;
	}

	/**
	 * The interval for the PCF.
	 * 
	 * @param interval
	 *            of the PCF.
	 */
	public void setInterval(int interval) {
		computeInterval_ = interval;
	}

	/**
	 * Gets the moon Angle PCF.
	 * 
	 * @return the PCF of the moon angle for this OB.
	 */
	public PCF getMoonAnglePCF() {
		if (moonAnglePCF_ == null) {
			moonAnglePCF_ = new PCF();
			moonAnglePCF_.buildFromArray(periodStart, computeInterval_, moonAngle_);
		}
		return moonAnglePCF_;
	}

	/**
	 * Gets the ObDataContainer associated with this Object.
	 * 
	 * @return the ObDataContainer for this object.
	 */
	public ObDataContainer getOb() {
		return ob;
	}

	/**
	 * Sets The ObDataContainer for this OB to a reference value.
	 * 
	 * @param ob
	 *            reference to set for the ob.
	 */
	public void setOb(ObDataContainer ob) {
		this.ob = ob;
	}

	/**
	 * Is the OB observables at all?
	 * 
	 * @return true if the OB is observables.
	 */
	public boolean isObservable() {
		boolean result = false;
		if (observIntervals_.size() > 0) {
			result = true;
		} else {
			result = false;
		}
		// A first time-link OB flagged as having no valid future interval is never observable,
		// regardless of its intervals.
		if (ob.isFirstTL() && !validFutureTimeLinkOB) {
			return false;
		} else {
			return result;
		}
	}

	/**
	 * Gets the calculated PCF result(obervability) in a PCF form
	 * 
	 * @return the PCF which carries the observability information
	 */
	public PCF getResultPCF() {
		// Unlike the other PCF getters this one checks the array, so it returns null until
		// setResult has been called with a non-null array.
		if (resultPCF_ == null && result_ != null) {
			resultPCF_ = new PCF();
			resultPCF_.buildFromArray(periodStart, computeInterval_, result_);
		}
		return resultPCF_;
	}

	/**
	 * Gets the start calculation time.
	 * 
	 * @return get the time for which this OB has started
	 */
	public Date getStart() {
		return periodStart;
	}

	/**
	 * Sets the starting time for the calculation to be interpreted by the PCF
	 * 
	 * @param start
	 *            the start of the calculation for the PCF.
	 */
	public void setStart(Date start) {
		periodStart = start;
	}

	/**
	 * Gets the Fractional Lunar Illumination for this OB in PCF format.
	 * 
	 * @return
	 */
	public PCF getFliPCF() {
		if (fliPCF_ == null) {
			fliPCF_ = new PCF();
			fliPCF_.buildFromArray(periodStart, computeInterval_, fli_);
		}
		return fliPCF_;
	}

	/**
	 * Gets the PCF of the execution time.
	 * 
	 * @return the PCF of the execution time.
	 */
	public PCF getExecTimePCF() {
		if (execTimePCF_ == null) {
			execTimePCF_ = new PCF();
			execTimePCF_.buildFromArray(periodStart, computeInterval_, execTime_);
		}
		return execTimePCF_;
	}

	/**
	 * Gets the sidereal time interval PCF
	 * 
	 * @return the PCF of the Siderealtime interval.
	 */
	public PCF getSiderealTimeIntervalPCF() {
		if (siderealTimeIntervalPCF_ == null) {
			siderealTimeIntervalPCF_ = new PCF();
			siderealTimeIntervalPCF_.buildFromArray(periodStart, computeInterval_, siderealTimeInterval_);
		}
		return siderealTimeIntervalPCF_;
	}

	/**
	 * Gets the time intervals from the current time.
	 * 
	 * @return the PCF of the time intervals.
	 */
	public PCF getTimeIntervalPCF() {
		if (timeIntervalPCF_ == null) {
			timeIntervalPCF_ = new PCF();
			timeIntervalPCF_.buildFromArray(periodStart, computeInterval_, timeInterval_);
		}
		return timeIntervalPCF_;
	}

	/**
	 * Gets the moon Up PCF for this OB.
	 * 
	 * @return the PCF for the moon up
	 */
	public PCF getMoonUpPCF() {
		if (moonUpPCF_ == null) {
			moonUpPCF_ = new PCF();
			moonUpPCF_.buildFromArray(periodStart, computeInterval_, moonUp_);
		}
		return moonUpPCF_;
	}

	/**
	 * Gets the sun down PCF for this OB.
	 * 
	 * @return the PCF of the sun down.
	 */
	public PCF getSunDownPCF() {
		if (sunDownPCF_ == null) {
			sunDownPCF_ = new PCF();
			sunDownPCF_.buildFromArray(periodStart, computeInterval_, sunDown_);
		}
		return sunDownPCF_;
	}

	/**
	 * Gets the ranking score for this OB computed by the scheduler.
	 * 
	 * @return The ranking score of an OB with respect at the scheduling time.
	 */
	public String getRankingScore() {
		return rankingScore_;
	}

	/**
	 * Sets the ranking score for this OB computed by the scheduler.
	 * 
	 * @param rankingScore
	 *            of an OB with respect at the scheduling time.
	 */
	public void setRankingScore(String rankingScore) {
		rankingScore_ = rankingScore;
	}

	/**
	 * Where we are in interval? 0.5 - the middle
	 * 
	 * @param now
	 * @return
	 */
	public double whereInInterval(Date now) {
		/* TIME CONSTRAINT */
		double res = -1;
		// Constraint bounds are in seconds and are scaled to milliseconds. When several intervals
		// contain "now", the last one in the list wins. The result is -1 when none contains it.
		List<TimeInterval> intervals = ob.getTimeConstraints();
		for (int i = 0; i < intervals.size(); i++) {
			TimeInterval ti = intervals.get(i);
			Date startTime = new Date(ti.getStartInterval() * 1000L);
			Date endTime = new Date(ti.getEndInterval() * 1000L);
			// Both ends are inclusive: with start 1000 s, end 2000 s and now 1500 s the result is
			// 500000 / 1000000 = 0.5.
			if (startTime.getTime() <= now.getTime() && now.getTime() <= endTime.getTime()) {
				double a = now.getTime() - startTime.getTime();
				double b = endTime.getTime() - startTime.getTime();
				res = a / b;
			}
		}
		return res;
	}

	/**
	 * Time constraints. If the start date of the simulation is in the second half of the time interval then we need to set
	 * it TC penalty.
	 * 
	 * @return true if it is in the second half of the TI
	 */
	public boolean isSecondHalfTimeInterval() {
		// Measured at the calculation period start, not at the scheduled start time.
		double critical = whereInInterval(periodStart);
		// A result of -1 (not inside any constraint) or exactly 0.5 gives false.
		if (critical > TIME_INTERVAL_THRESOLD) {
			return true;
		}
		return false;
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("OB #");
		buf.append(this.getOb().getObId());
		buf.append("\n");

		buf.append("-- FLI: \n");
		buf.append(this.getFliPCF().toStringCommas());
		buf.append("-- FLI: \n");

		buf.append("-- Moon Angle: \n");
		buf.append(this.getMoonAnglePCF().toStringCommas());
		buf.append("-- Moon Angle: \n");

		buf.append("-- Moon Down: \n");
		buf.append(this.getMoonUpPCF().toStringCommas());
		buf.append("-- Moon Down: \n");

		buf.append("-- Sun down: \n");
		buf.append(this.getSunDownPCF().toStringCommas());
		buf.append("-- Sun down: \n");

		buf.append("-- TI: \n");
		buf.append(this.getTimeIntervalPCF().toStringCommas());

		buf.append("-- TI: \n");

		buf.append("-- STI: \n");

		buf.append(this.getSiderealTimeIntervalPCF().toStringCommas());
		buf.append("-- STI: \n");

		buf.append("-- Airmass: \n");

		buf.append(this.getAirmassPCF().toStringCommas());
		buf.append("-- Airmass: \n");

		buf.append("-- Result Observable intervals: ");
		buf.append(observIntervals_.size());
		buf.append("\n");

		if (this.getResultPCF() != null) {
			buf.append(this.getResultPCF().toStringCommas());
		}
		buf.append("-- Result: \n");

		return buf.toString();
	}

	/**
	 * Details of observable intervals.
	 * 
	 * @return
	 */
	public String pcfIntervalInfo() {
		StringBuffer buf = new StringBuffer();
		// Moon details are reported only when options were set and moon calculation is enabled; a
		// null options reports the constraint as disabled.
		if (options != null && options.calcMoon()) {

			// Zero in the moon-up data is read as the moon being below the horizon; any other
			// value counts as visible.
			if (this.getMoonUpPCF().getFirstElementData() == 0) {
				buf.append("\n Moon: NOT visible at start");
			} else {
				buf.append("\n Moon: visible at start");
			}

			if (this.getMoonUpPCF().getLastElementData() == 0) {
				buf.append("\n Moon: NOT visible at end");
			} else {
				buf.append("\n Moon: visible at end");
			}

			if (options.calcMoonDist()) {
				buf.append("\n Moon angular distance:");
				buf.append(" constraint requested:" + getOb().getMoonAngularDistance());
				buf.append(" start interval:" + Convert.round(this.getMoonAnglePCF().getFirstElementData(), 2));
				buf.append(" end interval:" + Convert.round(this.getMoonAnglePCF().getLastElementData(), 2));
			} else {
				buf.append("\n Moon distance constraint disabled");
			}

			if (options.calcFli()) {
				buf.append("\n FLI:");
				buf.append(" constraint requested:" + getOb().getFractionalLunarIllumination());
				buf.append(" start interval:" + Convert.round(this.getFliPCF().getFirstElementData(), 2));
				buf.append(" end interval:" + Convert.round(this.getFliPCF().getLastElementData(), 2));

			} else {
				buf.append("\n FLI constraint disabled");
			}
		} else {
			buf.append("\n Moon constraint disabled");
		}
		return buf.toString();
	}

	/**
	 * Get the zenith distance constraint PCF
	 * 
	 * @return
	 */
	public PCF getMeetsZenithConstraintPCF() {
		if (meetsZenithConstraintPCF_ == null) {
			meetsZenithConstraintPCF_ = new PCF();
			meetsZenithConstraintPCF_.buildFromArray(periodStart, computeInterval_, meetsZenithConstraint_);
		}
		return meetsZenithConstraintPCF_;
	}

	/**
	 * Sets array for airmass pcf
	 * 
	 * @param airmass_
	 *            The array to set.
	 */
	public void setAirmass(double[] airmass_) {
		this.airmass_ = airmass_;
	}

	public double getAirmassAtStartTime() {
		double airmassAtStart = -1;
		// Returns -1 when no airmass data was set or the array is empty, so callers can tell "no
		// value" from a real airmass.
		if (airmass_ != null && airmass_.length > 0) {
			airmassAtStart = airmass_[0];
		}
		return airmassAtStart;
	}

	/**
	 * Sets array for execution time pcf
	 * 
	 * @param execTime_
	 *            The array to set.
	 */
	public void setExecTime(double[] execTime_) {
		this.execTime_ = execTime_;
	}

	/**
	 * Sets array for fli pcf
	 * 
	 * @param fli_
	 *            The array to set.
	 */
	public void setFli(double[] fli_) {
		this.fli_ = fli_;
	}

	/**
	 * Sets array for meets Airmass constraint pcf
	 * 
	 * @param meetsAirmassConstraint_
	 *            The array to set.
	 */
	public void setMeetsAirmassConstraint(double[] meetsAirmassConstraint_) {
		this.meetsAirmassConstraint_ = meetsAirmassConstraint_;
	}

	/**
	 * Sets array for meets zenith constraint pcf
	 * 
	 * @param meetsZenithConstraint_
	 *            The array to set.
	 */
	public void setMeetsZenithConstraint(double[] meetsZenithConstraint_) {
		this.meetsZenithConstraint_ = meetsZenithConstraint_;
	}

	/**
	 * Sets array for moon angle pcf
	 * 
	 * @param moonAngle_
	 *            The array to set.
	 */
	public void setMoonAngle(double[] moonAngle_) {
		this.moonAngle_ = moonAngle_;
	}

	/**
	 * Sets array for moonup pcf
	 * 
	 * @param moonUp_
	 *            The array to set.
	 */
	public void setMoonUp(double[] moonUp_) {
		this.moonUp_ = moonUp_;
	}

	/**
	 * Sets array for result pcf
	 * 
	 * @param result_
	 *            The array to set.
	 */
	public void setResult(double[] result_) {
		this.result_ = result_;
	}

	/**
	 * Sets array for sidereal time interval pcf
	 * 
	 * @param siderealTimeInterval_
	 *            The array to set.
	 */
	public void setSiderealTimeInterval(double[] siderealTimeInterval_) {
		this.siderealTimeInterval_ = siderealTimeInterval_;
	}

	/**
	 * Sets array for sun down pcf
	 * 
	 * @param sunDown_
	 *            The array to set.
	 */
	public void setSunDown(double[] sunDown_) {
		this.sunDown_ = sunDown_;
	}

	/**
	 * Sets array for time interval pcf
	 * 
	 * @param timeInterval_
	 *            The array to set.
	 */
	public void setTimeInterval(double[] timeInterval_) {
		this.timeInterval_ = timeInterval_;
	}

	public long getDuration() {
		long t = this.getOb().getExecutionTime();
		return t;
	}

	public Integer getID() {
		return this.getOb().getObId();
	}

	public Date getStartTime() {
		return this.schedStart;
	}

	public void setStartTime(Date start) {
		this.schedStart = start;
		// The end is start plus the OB execution time, taken as seconds. For example, a 1800 s OB
		// starting at 20:00:00 ends at 20:30:00. A null start leaves the previous end time
		// unchanged.
		if (start != null) {
			// derive the end time
			this.schedEnd = new Date(start.getTime() + this.getDuration() * 1000);
		}
	}

	public String getName() {
		return ob.getItemName();
	}

	public boolean isDoable() {
		return isObservable();
	}

	public boolean isExecutable() {
		// Computed once and cached in the Boolean; addObservableInterval resets it to null. The
		// period start must already be set.
		if (executable == null) {
			boolean result = false;

			Date startDate = getStart();
			for (int i = 0; i < observIntervals_.size(); i++) {
				result = false;
				PCFInterval interval = observIntervals_.get(i);
				// The period start counts as executable when it lies within an interval, inclusive
				// of both ends.
				if (!startDate.before(interval.getStart()) && !startDate.after(interval.getEnd())) {
					result = true;
					break;
				}
			}
			executable = result;
		}
		return executable.booleanValue();
	}

	public Date getEndTime() {
		return this.schedEnd;
	}

	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof OBScheduleInfo) {
			OBScheduleInfo currentOb = (OBScheduleInfo) obj;
			// Equality depends only on the OB id, so two infos for the same OB are equal whatever
			// their schedules or scores.
			result = Objects.equals(getID(), currentOb.getID());
		}
		return result;
	}

	public int hashCode() {
		return Objects.hashCode(getID());
	}

	public PCF getMeetsAirmassConstraintPCF() {
		if (meetsAirmassConstraintPCF_ == null) {
			meetsAirmassConstraintPCF_ = new PCF();
			meetsAirmassConstraintPCF_.buildFromArray(periodStart, computeInterval_, meetsAirmassConstraint_);

		}
		return meetsAirmassConstraintPCF_;
	}

	public String getRankingDesc() {
		return rankingDesc_;
	}

	public List<String> getParameterValue(String key) {
		return ob.getParameterValue(key);
	}

	public void setRankingDesc(String rankingDesc) {
		rankingDesc_ = rankingDesc;
	}

	public boolean isGroup() {
		SchedNode parent = ob.getParent();
		boolean result = false;
		if (parent != null && parent instanceof Group) {
			result = true;
		}
		return result;
	}

	public boolean isConcatenation() {
		SchedNode parent = ob.getParent();
		boolean result = false;
		if (parent != null && (Object) parent instanceof Concatenation) {
			result = true;
		}
		return result;
	}

	public SchedNode getParent() {
		SchedNode parent = ob.getParent();
		return parent;

	}

	public boolean isTimeLink() {
		SchedNode parent = ob.getParent();
		boolean result = false;
		if (parent != null && parent instanceof TimeLink) {
			result = true;
		}
		return result;
	}

	public Integer getExecutionTime() {
		return ob.getExecutionTime();
	}

	public double getGroupContribution() {
		return ob.getGroupContribution();
	}

	public double getGroupScore() {
		return ob.getGroupScore();
	}

	public int getGroupScoreMax() {
		return ob.getGroupScoreMax();
	}

	/**
	 * Defined in a way that objects are in order of decreasing Score.
	 * 
	 * @param o
	 * @return
	 */
	public int compareTo(OBScheduleInfo o) {
		// Compares ranking scores as strings with the arguments reversed, so sorting gives
		// descending lexical score order. Both scores must be non-null.
		if (o instanceof OBScheduleInfo) {
			OBScheduleInfo bo = o;
			return (bo.getRankingScore().compareTo(getRankingScore()));
		} else {
			return 0;
		}
	}

	/**
	 * Marks the concatenation of this OB as not observable.
	 */
	public void concNotObservable() {
		ob.setConcatenationNotObservable();
	}

	public boolean isConcatenationObservable() {
		return getOb().isConcatenationObservable();
	}

	public void setValidFutureInterval(boolean b) {
		validFutureTimeLinkOB = b;
	}

	/**
	 * There is no way back: once marked not runnable, the flag stays false for this object.
	 */
	public void notRunnable() {
		runnable = false;
	}

	public boolean isRunnable() {
		return runnable;
	}

	public void setOptions(VisicalcOptions options) {
		this.options = options;
	}
}
