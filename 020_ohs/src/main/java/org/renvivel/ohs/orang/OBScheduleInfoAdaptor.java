/*
 * Presents one OBScheduleInfo to display and ranking code as flat getters. Most values are read
 * from the wrapped info's observation block on each call, either returned as they are or formatted
 * into strings with the three DecimalFormat patterns below. The right ascension values are the
 * exception: they are read once in the constructor and returned from fields afterwards. The rank
 * score and description setters write through to the wrapped info, so anything else holding that
 * info sees the new values.
 */
package org.renvivel.ohs.orang;

import java.text.DecimalFormat;
import java.util.List;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.dal.utils.TimeIntervalSetAdaptor;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * Adapts an OBScheduleInfo towards the outside world.
 */
public class OBScheduleInfoAdaptor {

	private OBScheduleInfo obSchedInfo;

	@Override
	public String toString() {
		// The text includes the wrapped info's debug dump, which builds and caches each of its
		// PCFs the first time it runs.
		return "OBScheduleInfoAdaptor [obSchedInfo=" + obSchedInfo + "]";
	}

	/**
	 * Pads to three integer digits and two decimals, so an airmass of 1.5 prints as "001.50".
	 */
	private DecimalFormat format = new DecimalFormat("000.00");

	/**
	 * A lunar illumination of 0.4 prints as "0.40".
	 */
	private DecimalFormat fliFormat = new DecimalFormat("0.00");

	/**
	 * Pads integers to at least two digits, so 7 becomes "07" and 123 stays "123".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("00");

	// Here we cache target coordinates so that they would not got recalculated many times...
	private int ra;

	private String raHHMMSS;

	private double raRadiants;

	/**
	 * Wraps the given schedule info and caches its target coordinates.
	 */
	public OBScheduleInfoAdaptor(OBScheduleInfo info) {
		// The info and its observation block must be set before wrapping, because the block is
		// read here.
		this.obSchedInfo = info;
		this.ra = obSchedInfo.getOb().getRaMilliarcSec();
		this.raHHMMSS = obSchedInfo.getOb().getRaHHMMSS();
		this.raRadiants = obSchedInfo.getOb().getRaRadians();
	}

	public String getAirmass() {
		return format(obSchedInfo.getOb().getAirmass());
	}
	
	public float getAirmassFloat() {
		return obSchedInfo.getOb().getAirmass();
	}

	public long getCreationDate() {
		return obSchedInfo.getOb().getCreationDate();
	}

	public String getDecDegree() {
		return Convert.milliarcsecToDDMMSS(obSchedInfo.getOb().getDec());
	}

	public float getDecRadians() {
		// 2.06265E08 is the number of milliarcseconds in one radian, so 324,000,000
		// milliarcseconds (90 degrees) gives about 1.5708.
		return (float) (obSchedInfo.getOb().getDec() / 2.06265E08);
	}

	public double getDiffDec() {
		double diffDec = obSchedInfo.getOb().getDiffDec();
		return diffDec;
	}

	public double getDiffRA() {
		double diffRA = obSchedInfo.getOb().getDiffRA();
		return diffRA;
	}

	public int getExecutionTime() {
		Integer executionTime = obSchedInfo.getExecutionTime();
		int value;
		// A missing execution time is reported as 0 rather than null.
		if (executionTime == null) {
			value = 0;
		} else {
			value = executionTime.intValue();
		}
		return value;
	}

	public String getFractionalLunarIllumination() {
		String fli = fliFormat.format(obSchedInfo.getOb().getFractionalLunarIllumination());
		return fli;
	}
	
	public float getFLI() {
		float fractionalLunarIllumination = obSchedInfo.getOb().getFractionalLunarIllumination();
		return fractionalLunarIllumination;
	}

	// --------------------------- getLast Mod
	// -------------------------------------------------------
	public String getLastMod() {
		// Always "0", whatever the block holds.
		return "0";

	}

	public int getMoonAngularDistance() {
		return obSchedInfo.getOb().getMoonAngularDistance();
	}

	// --------------------------- getProp Dec
	// -------------------------------------------------------
	public double getPropDec() {
		double propDec = obSchedInfo.getOb().getPropDec();
		return propDec;
	}

	// --------------------------- getProp RA
	// -------------------------------------------------------
	public double getPropRA() {
		double propRA = obSchedInfo.getOb().getPropRA();
		return propRA;
	}

	public String getRaHHmmss() {
		return raHHMMSS;
	}

	public Integer getRaMilliarcsec() {
		return ra;
	}

	public double getRaRadians() {
		return raRadiants;
	}

	public String getRankClass() {
		return obSchedInfo.getOb().getRankClass();
	}

	public int getPullPushFactor() {
		return obSchedInfo.getOb().getPushPullFactor();
	}

	/**
	 * Returns the same rank class as getRankClass.
	 */
	public String getRank() {
		return obSchedInfo.getOb().getRankClass();
	}

	public int getRepeats() {
		// The cast to int drops any fractional part of the repeat count.
		return (int) obSchedInfo.getOb().getRepeats();
	}

	public String getSeeing() {
		return format(obSchedInfo.getOb().getNormalizedSeeing());
	}
	
	public double getSeeingDouble() {
		return obSchedInfo.getOb().getNormalizedSeeing();
	}

	public String getSkyTransparency() {
		return obSchedInfo.getOb().getSkyTransparency();
	}

	public String getStatus() {
		OBStatus.Status status = obSchedInfo.getOb().getStatus();
		return status.toString();
	}

	public float getStrehlRatio() {
		return obSchedInfo.getOb().getStrehlRatio();
	}

	public String getType() {
		ObsBlock.Type type = obSchedInfo.getOb().getType();
		String typeStr = type.toString();
		return typeStr;
	}

	public String getUserPriority() {
		return format2Places(obSchedInfo.getOb().getUserPriority());
	}

	public TimeIntervalSetAPI getSTTimeIntervals() {
		// A new adaptor is built on every call, around the block's current sidereal intervals.
		TimeIntervalSetAPI rc = new TimeIntervalSetAdaptor(obSchedInfo.getOb().getSiderealTimeIntervals());
		return rc;
	}

	public TimeIntervalSetAPI getTimeIntervals() {
		TimeIntervalSetAPI rc = new TimeIntervalSetAdaptor(obSchedInfo.getOb().getTimeConstraints());
		return rc;
	}

	public String getRankScore() {
		return obSchedInfo.getRankingScore();
	}

	/**
	 * Sets the score for this obSchedInfo.
	 * @param rank the score to set.
	 */
	public void setRankScore(String rank) {
		obSchedInfo.setRankingScore(rank);
	}

	/**
	 * True only when the calculation start lies past the midpoint of a time constraint. For
	 * example, with an interval of 0 to 100 s, a start at 60 s gives 0.6, which is above 0.5, so
	 * the result is true. When no constraint contains the start, the position is -1, so the result
	 * is false.
	 */
	public boolean getSecondHalfTimeInterval() {
		return obSchedInfo.isSecondHalfTimeInterval();
	}

	public int getPeriod() {
		return obSchedInfo.getOb().getPeriod();
	}

	public String getProgId() {
		return obSchedInfo.getOb().getProgid();
	}

	public String getObsMode() {
		return obSchedInfo.getOb().getObsMode();
	}

	public String getTelescope() {
		return obSchedInfo.getOb().getTelescope();
	}

	/**
	 * Both overloads share the "000.00" pattern.
	 */
	public String format(float value) {
		return format.format(value);
	}

	public String format(double value) {
		return format.format(value);
	}

	/**
	 * Used for the user priority, so a priority of 3 prints as "03".
	 */
	public String format2Places(int value) {
		return decimalFormat.format(value);
	}

	public OBScheduleInfo getObSchedInfo() {
		return obSchedInfo;
	}

	public boolean getChilean() {
		return obSchedInfo.getOb().getChilean();
	}

	public String getInstrument() {
		return obSchedInfo.getOb().getInstrument();
	}

	public boolean getLarge() {
		return obSchedInfo.getOb().getLarge();
	}

	public boolean getTimeCritical() {
		List<TimeInterval> timeIntervals = obSchedInfo.getOb().getTimeConstraints();
		boolean timeCritical = false;
		// Any time constraint at all makes the block time critical, whether or not the calculation
		// start falls inside one.
		if (timeIntervals.size() > 0) {
			timeCritical = true;
		}
		return timeCritical;
	}

	public void setRankDescription(String desc) {
		obSchedInfo.setRankingDesc(desc);
	}

	public String getRankDescription() {
		return obSchedInfo.getRankingDesc();
	}

	public double getGroupContribution() {
		return obSchedInfo.getGroupContribution();
	}

	public double getGroupScore() {
		return obSchedInfo.getGroupScore();
	}

	public int getGroupTotal() {
		return obSchedInfo.getGroupScoreMax();
	}

	public boolean isGroupOB() {
		return obSchedInfo.isGroup();
	}

	public SchedNode getParent() {
		// Reads the parent from the observation block directly; this gives the same node as the
		// wrapped info's getParent.
		return obSchedInfo.getOb().getParent();
	}

	public boolean isConcatenationOB() {
		return obSchedInfo.isConcatenation();
	}

	public boolean isTimeLinkOB() {
		return obSchedInfo.isTimeLink();
	}

	public List<String> getParameterValue(String key) {
		return obSchedInfo.getParameterValue(key);
	}

	/**
	 * Returns -1 when no airmass array was set or the array is empty; otherwise it returns the
	 * first sample, at the calculation start.
	 */
	public double getAirMassAtStartTime() {
		return obSchedInfo.getAirmassAtStartTime();
	}

	public String getRankProperty(String parameterName) {
		return obSchedInfo.getOb().getRankProperty(parameterName);
	}

	public double getRequestedSeeing() {
		return obSchedInfo.getOb().getRequestedSeeing();
	}

	public double getNormalizedSeeing() {
		return obSchedInfo.getOb().getNormalizedSeeing();
	}

	public double getNormalizedSeeingAtAirmassLimit() {
		return obSchedInfo.getOb().getNormalisedSeeingAtAirmassLimit();
	}

	public double getTwilight() {
		return obSchedInfo.getOb().getTwilight();
	}

	public double getPwv() {
		return obSchedInfo.getOb().getPwv();
	}

	public String getAtm() {
		// The block's ATM value must be set before this is called, since its label is read here.
		return obSchedInfo.getOb().getATM().getLabel();
	}

	public boolean isLaserRequired() {
		return obSchedInfo.getOb().isLaserRequired();
	}

}
