/*
 * Carries the readme details of a phase 2 submission: two text fields, five boolean flags, OB and
 * CB totals, a review status code, log entries and an array of constraint sets. Getters for the
 * two text fields and the two arrays turn a stored null into an empty string or an empty array, so
 * callers need no null checks there. The other getters return exactly what was stored. The review
 * status is a one-letter code that statusValues maps to a longer label, and it starts as
 * NOT_DEFINED.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Data Transfer Object used to relate phase 2 readme details
 */

public class UsdReadmeDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public UsdReadmeDetails() {
		super();
	}

	/**
	 * Returns "" when the field is unset, which includes every deserialized copy, because the
	 * field is transient.
	 */
	public String getMtsAbstract() {
	    if (mtsAbstract == null) { return ""; }
		return mtsAbstract;
	}

	public void setMtsAbstract(String mtsAbstract) {
		this.mtsAbstract = mtsAbstract;
	}

	public String getSpecialComments() {
        if (specialComments == null) { return ""; }
		return specialComments;
	}

	public void setSpecialComments(String specialComments) {
		this.specialComments = specialComments;
	}
	
	public void postProecess(){
		
	}
	
	public Object accept(BusinessVisitor visitor, Object arg){
		return null;
	}

	public boolean isCarryOver() {
		return this.carryOver;
	}

	public void setCarryOver(boolean carryOver) {
		this.carryOver = carryOver;
	}

	public boolean isChilean() {
		return this.chilean;
	}

	public void setChilean(boolean chilean) {
		this.chilean = chilean;
	}

	public boolean isPreImaging() {
		return this.preImaging;
	}

	public void setPreImaging(boolean preImaging) {
		this.preImaging = preImaging;
	}

	public boolean isSpecialCal() {
		return this.specialCal;
	}

	public void setSpecialCal(boolean specialCal) {
		this.specialCal = specialCal;
	}

	public boolean isTimeCritical() {
		return this.timeCritical;
	}

	public void setTimeCritical(boolean timeCritical) {
		this.timeCritical = timeCritical;
	}

	/**
	 * While the field is null, each call builds a new zero-length array; once set, the stored
	 * array itself is returned.
	 */
	public UsgLog[] getUsgLog() {
		if( usgLog == null ){
			return new UsgLog[0];		
		}
		return this.usgLog;
	}

	public void setUsgLog(UsgLog[] usgLog) {
		this.usgLog = usgLog;
	}

	public String getReviewStatus() {
		return this.reviewStatus;
	}
	
	/** Returns the long description text of the review status. */
	public String getReviewStatusDescription(){
	    // Looks up the current code in statusValues; for example, the default "N" yields
	    // "NOT_REVIEWED_YET" and "0" yields "OK".
	    return statusValues.get( reviewStatus);
	}

	public void setReviewStatus(String reviewStatus) {
		this.reviewStatus = reviewStatus;
	}
	
	/**
	 * @return Returns the statusValues.
	 */
	public static AssocList<String,String> getStatusValues() {
		// Hands out the shared static list itself, not a copy.
		return statusValues;
	}

	public int getTotalCBS() {
		return this.totalCBs;
	}

	public void setTotalCBS(int totalCBS) {
		this.totalCBs = totalCBS;
	}

	public int getTotalOBs() {
		return this.totalOBs;
	}

	public void setTotalOBs(int totalOBs) {
		this.totalOBs = totalOBs;
	}

	public String getUsdStaffName() {
		return this.usdStaffName;
	}

	public void setUsdStaffName(String usdStaffName) {
		this.usdStaffName = usdStaffName;
	}

	public UsdReadmeConstraintSet[] getCsDtos() {
		if (csDtos == null) { return new UsdReadmeConstraintSet[0];}
		return this.csDtos;
	}

	public void setCsDtos(UsdReadmeConstraintSet[] csDtos) {
		this.csDtos = csDtos;
	}

	public String getObservatoryNotes() {
		return this.observatoryNotes;
	}

	public void setObservatoryNotes(String observatoryNotes) {
		this.observatoryNotes = observatoryNotes;
	}
	
	/**
	 * Transient, so Java serialization skips this field and mtsAbstract; a deserialized copy sees
	 * both as null, and their getters return "".
	 */
	private transient String specialComments;

	private transient String mtsAbstract;

	private boolean preImaging;

	private boolean chilean;

	private boolean specialCal;

	private boolean timeCritical;

    private boolean carryOver;

	private UsgLog[] usgLog;

	private int totalCBs;

	private int totalOBs;

	private String usdStaffName;

	private String observatoryNotes;

	public static final String NOT_DEFINED ="N";
	public static final String WIP ="W";
	/**
	 * The OK code is the digit zero, not the letter O.
	 */
	public static final String OK ="0";
	public static final String FAULT ="F";
	
	/**
	 * Built once at class load by chaining add calls, with one entry for each status code above.
	 */
	public static final AssocList<String,String> statusValues = new AssocList<String,String>()
	.add(NOT_DEFINED, "NOT_REVIEWED_YET")
	.add(WIP, "WIP")
	.add(OK, "OK")
	.add(FAULT, "FAULT");
	
	private String reviewStatus = NOT_DEFINED;
	
	private UsdReadmeConstraintSet[] csDtos;
	
}
