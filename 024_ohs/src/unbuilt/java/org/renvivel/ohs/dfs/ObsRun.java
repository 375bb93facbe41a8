/*
 * Holds one observing run's attributes as a business object: programme and table ids, telescope,
 * instrument, period, requested and assigned times, grade, rank, proprietary period, mode and sky
 * conditions. Fields start from defaults such as -1 for the grade, the assigned times and the
 * programme id, 12 for the proprietary period, and empty strings for text. Only the setters for
 * grade, assigned time, proprietary time, rank, scheduled, run description, run code, observing
 * mode and sigma fire a property change event. The other setters only store the value.
 */
package org.renvivel.ohs.dfs;

public class ObsRun extends BusinessObject {

	/**
	 * DEF_INVALID_RANK and DEF_RANK are both -1; rank_ starts at DEF_INVALID_RANK.
	 */
	public static final int DEF_INVALID_RANK = -1;
	public static final int DEF_RANK = -1;
	/**
	 * This is not final, and proprietaryPeriod_ copies it when an object is created, so a change
	 * here only affects objects made afterwards.
	 */
	public static int DEF_PROPRIETARY_PERIOD = 12;
	/**
	 * SHOWCOMMENT and DONTSHOWCOMMENT are the values meant for showCommentFlag_, which starts at
	 * DONTSHOWCOMMENT (0).
	 */
	public static int SHOWCOMMENT = 1;
	public static int DONTSHOWCOMMENT = 0;

	private boolean delayedInstrument_ = false;

	private long programmeId_ = -1L;

	private String note_ = "";
	/**
	 * runId_ is read and written only through getTableId and setTableId.
	 */
	private long runId_ = 0;
	private String status_ = "";
	private String telescope_ = "";
	private int period_ = 0;
	private String instrument_ = "";
	private String reqTime_ = "";

	/**
	 * grade_ and assignedTime_ are floats and intAssignedTime_ is a separate int; this class never
	 * derives one from another.
	 */
	private float grade_ = -1;
	private int intAssignedTime_ = -1;
	private float assignedTime_ = -1;
	private String scheduled_ = "";

	private String runDesc_ = "";
	private String runCode_ = "";

    private int rank_ = DEF_INVALID_RANK;
	private int proprietaryPeriod_ = DEF_PROPRIETARY_PERIOD;
	
	private String obsMode_ = "";
	private String month_ = "";
	private String moon_ = "";
	private String seeing_ = "";
	private float sigma_ = 0;
	private String skyTransparency_ = "";

	private int showCommentFlag_ = DONTSHOWCOMMENT;

	/**
	Set the Programme Id that will be associated with this ObsRun
	*/
	public void setProgrammeId(long val) {
		this.programmeId_ = val;
	}
	/**
	Return the programme id
	@return long
	*/
	public long getProgrammeId() {
		return programmeId_;
	}

	public void setTableId(long val) {
		this.runId_ = val;
	}

	public long getTableId() {
		return runId_;
	}

	public void setTelescope(String val) {
		this.telescope_ = val;
	}

	public String getTelescope() {
		return telescope_;
	}

	public void setStatus(String val) {
		this.status_ = val;
	}

	public String getStatus() {
		return status_;
	}

	public void setNote(String val) {
		this.note_ = val;
	}

	public String getNote() {
		return note_;
	}

	public void setInstrument(String val) {
		this.instrument_ = val;
	}

	public String getInstrument() {
		return instrument_;
	}

	public void setReqTime(String val) {
		this.reqTime_ = val;
	}

	public String getReqTime() {
		return reqTime_;
	}

	public void setGrade(float val) {
		this.grade_ = val;
        firePropertyChangeEvent();
	}

	public float getGrade() {
		return grade_;
	}

	public void setAssignedTime(float v) {
		assignedTime_ = v;
        firePropertyChangeEvent();
	}

	public float getAssignedTime() {
		return assignedTime_;
	}

	/**
	 * The proprietary-time accessors read and write proprietaryPeriod_.
	 */
	public void setProprietaryTime(int val) {
		this.proprietaryPeriod_ = val;
        firePropertyChangeEvent();
	}

	public int getProprietaryTime() {
		return proprietaryPeriod_;
	}

	public void setRank(int val) {
		this.rank_ = val;
        firePropertyChangeEvent();
	}

	public int getRank() {
		return rank_;
	}

    public String getScheduled() {
        return scheduled_ ;
    }

    public void setScheduled(String val) {
        scheduled_ = val;
        firePropertyChangeEvent();
    }

    public String getRunDesc(){
        return runDesc_;
    }

    public void setRunDesc(String runDesc_){
        this.runDesc_ = runDesc_;
        firePropertyChangeEvent();
    }

    public String getRunCode(){
        return runCode_;
    }

    public void setRunCode(String runCode_){
        this.runCode_ = runCode_;
        firePropertyChangeEvent();
    }

	/**
	 * Set the instrument mode for this observing block
	 */
	public void setObsMode(String v) {
		obsMode_ = v;
		firePropertyChangeEvent();
	}
	public String getObsMode() {
		return obsMode_;
	}

	public void setMonth(String v) {
		month_ = v;
	}
	public String getMonth() {
		return month_;
	}

	public void setMoon(String v) {
		moon_ = v;
	}
	public String getMoon() {
		return moon_;
	}

	public void setSeeing(String v) {
		seeing_ = v;
	}
	public String getSeeing() {
		return seeing_;
	}

	public void setSigma(float v) {
		sigma_ = v;
		firePropertyChangeEvent();
	}
	public float getSigma() {
		return sigma_;
	}

	public void setSkyTransparency(String v) {
		skyTransparency_ = v;
	}
	public String getSkyTransparency() {
		return skyTransparency_;
	}


	/**
	 * Ignores the visitor and the argument and returns null.
	 */
	public Object accept(BusinessVisitor bdv, Object arg) {
		return null;
	}
	public void setShowCommentFlag(int v) {
		showCommentFlag_ = v;
	}
	public int getShowCommentFlag() {
		return showCommentFlag_;
	}
	public void postProecess() {
	}
	public void setPeriod(int period){
		this.period_ = period;
	}
	public int getPeriod(){
		return period_;
	}
	public void setIntAssignedTime(int intAssignedTime){
		this.intAssignedTime_ = intAssignedTime;
	}
	public int getIntAssignedTime(){
		return intAssignedTime_;
	}
	public boolean isDelayedInstrument(){
		return delayedInstrument_;
	}
	public void setDelayedInstrument(boolean delayedInstrument){
		this.delayedInstrument_ = delayedInstrument;
	}
}
