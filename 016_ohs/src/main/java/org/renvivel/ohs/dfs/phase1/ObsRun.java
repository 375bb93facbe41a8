/*
 * Holds the state of one observing run as a mutable bean on BusinessObject: identifiers,
 * scheduling conditions, time and grading values, and flags. Only the setters for grade, assigned
 * time, proprietary time, rank, scheduled, run description, run code, observing mode and sigma
 * call firePropertyChangeEvent. The other setters assign silently, so listeners hear nothing of
 * changes to telescope, instrument, period or the flags. Two values are derived rather than
 * stored: isAlternate reads the run description and buildRunCode reshapes the run code, so both
 * need those fields set first. accept visits nothing and returns null.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class ObsRun extends BusinessObject  {

	public static char FLAG_UP = '1';
	public static char FLAG_DOWN = '0';
	
	private static final long serialVersionUID = 1L;
	
	/** Invalid rank value */
	public static final int DEF_INVALID_RANK = -1;
	public static final int DEF_RANK = -1;
	/**
	 * Non-final and read by each new run's proprietaryPeriod_ initialiser, so reassigning it
	 * changes the default only for runs constructed afterwards.
	 */
	public static int DEF_PROPRIETARY_PERIOD = 12;

	public static int SHOWCOMMENT = 1;
	public static int DONTSHOWCOMMENT = 0;
	
	public static String runTypeString = "TOO";

	private boolean delayedInstrument_ = false;

	// TOO run flag
	private boolean tooRun_ = false;
	public boolean isTooRun() {
		return tooRun_;
	}
	public void setTooRun(boolean tooRun) {
		this.tooRun_ = tooRun;
	}
	
	
	private String note_ = "";
	private long runId_=0;	
	private String status_="";
	private String telescope_="";
	private int period_=0;
	private String instrument_="";
	private String reqTime_="";
	/**
	 * grade_, intAssignedTime_ and assignedTime_ start at DEF_INVALID_RANK (-1, or -1.0f for the
	 * floats) until a setter supplies a value.
	 */
	private float grade_=DEF_INVALID_RANK;
	private int intAssignedTime_=DEF_INVALID_RANK;
	private float assignedTime_=DEF_INVALID_RANK;
	private String scheduled_="";
	private String runDesc_="";
	private String runCode_="";
	private int rank_=DEF_RANK;
	private int proprietaryPeriod_= DEF_PROPRIETARY_PERIOD;
	private String obsMode_="";
	private String month_="";
	private String moon_="";
	private String seeing_="";
	private float sigma_=0;
	private String skyTransparency_="";
	private long programmeId_=-1;
	/** Flag to know that the observing run comment can be shown */ 
	private int showCommentFlag_ = DONTSHOWCOMMENT;
	private String flags = "";
	private boolean hasAlternate_;
	private String runType_ = "";

	public void setProgrammeId(long newValue){
		programmeId_=newValue;
	}

	public long getProgrammeId(){
		return programmeId_;
	}

	/**
	 * The table id is stored in runId_; there is no separate table-id field.
	 */
	public void setTableId(long newValue){
		runId_=newValue;
	}

	public long getTableId(){
		return runId_;
	}

    /**
     * matches() must cover the whole description, so it needs at least one character followed by a
     * final "/alt". "X/alt" gives true, while "/alt" and "X/alt2" give false, as does the default
     * empty description.
     */
    public boolean isAlternate() {
        return (this.getRunDesc().matches(".+/alt$") ? true : false);
    }
	public void setTelescope(String newValue){
		telescope_=newValue;
	}
	public String getTelescope(){
		return telescope_;
	}
	public void setStatus(String newValue){
		status_=newValue;
	}
	public String getStatus(){
		return status_;
	}
	public void setNote(String newValue){
		note_=newValue;
	}
	public String getNote(){
		return note_;
	}
	public void setInstrument(String newValue){
		instrument_=newValue;
	}
	public String getInstrument(){
		return instrument_;
	}

	public void setReqTime(String newValue){
		reqTime_=newValue;
	}
	public String getReqTime(){
		return reqTime_;
	}
	
	
	public void setGrade(float newValue){
		grade_=newValue;
		firePropertyChangeEvent();
	}

	public float getGrade(){
		return grade_;
	}

	public void setAssignedTime(float newValue){
		assignedTime_=newValue;
		firePropertyChangeEvent();
	}
	public float getAssignedTime(){
		return assignedTime_;
	}

	public void setProprietaryTime(int newValue){
		proprietaryPeriod_=newValue;
		firePropertyChangeEvent();
	}

	public int getProprietaryTime(){
		return proprietaryPeriod_;
	}

	public void setRank(int newValue){
		rank_=newValue;
		firePropertyChangeEvent();
	}

	public int getRank(){
		return rank_;
	}

	public String getScheduled(){
		return scheduled_;
	}

	public void setScheduled(String newValue){
		scheduled_=newValue;
		firePropertyChangeEvent();
	}

	public String getRunDesc(){
		return runDesc_;
	}

	
	public void setRunDesc(String newValue){
		runDesc_=newValue;
		firePropertyChangeEvent();
	}

	public String getRunCode(){
		return runCode_;
	}

	
	public void setRunCode(String newValue){
		runCode_=newValue;
		firePropertyChangeEvent();
	}

	public void setObsMode(String newValue){
		obsMode_=newValue;
		firePropertyChangeEvent();
	}
	public String getObsMode(){
		return obsMode_;
	}
	public void setMonth(String newValue){
		month_=newValue;
	}
	public String getMonth(){
		return month_;
	}
	public void setMoon(String newValue){
		moon_=newValue;
	}
	public String getMoon(){
		return moon_;
	}
	public void setSeeing(String newValue){
		seeing_=newValue;
	}
	public String getSeeing(){
		return seeing_;
	}

	
	public void setSigma(float newValue){
		sigma_=newValue;
		firePropertyChangeEvent();
	}
	public float getSigma(){
		return sigma_;
	}


	public void setSkyTransparency(String newValue){
		skyTransparency_=newValue;
	}
	public String getSkyTransparency(){
		return skyTransparency_;
	}

	@Override
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}
	
	public void setShowCommentFlag(int showComment) {
		showCommentFlag_ = showComment;
	}

	public int getShowCommentFlag() {
		return showCommentFlag_;
	}
	
	public void postProecess() {
		
	}

	public void setPeriod(int period_) {
		this.period_ = period_;
	}

	public int getPeriod() {
		return period_;
	}
	
	/**
	 * Holds an integer assigned time apart from assignedTime_. Neither setter updates the other,
	 * and this one fires no change event.
	 */
	public void setDBAssignedTime(int assignedTime){
		intAssignedTime_ = assignedTime;
	}
	public int getDBAssignedTime(){
		return intAssignedTime_;
	}

	public boolean isDelayedInstrument() {
		return delayedInstrument_;
	}

	public void setDelayedInstrument(boolean delayedInstrument_) {
		this.delayedInstrument_ = delayedInstrument_;
	}	
	// Replaces the last three characters of the run code with "(runDesc)"
	public String buildRunCode(String runDesc) {
		// Trims the run code, drops its last three characters and appends the description in
		// parentheses. For run code "ABCD(A) " the trim gives length 7, the code keeps "ABCD", and
		// runDesc "B" yields "ABCD(B)". A trimmed code shorter than three characters makes
		// substring throw StringIndexOutOfBoundsException. The stored run code is left unchanged.
		String runCodeString = getRunCode();
		runCodeString = runCodeString.trim();
		int strlen = runCodeString.length();
		String run_code = new StringBuilder().append(runCodeString.substring(0, strlen-3)).append("(").append(runDesc).append(")").toString();
		return run_code;

	}

	public void setFlags(String flags) {
		// A null argument is ignored, so flags keeps its previous value and getFlags never returns
		// null.
		if (flags != null){
			this.flags = flags;
		}
	}

	public String getFlags() {
		return flags;
	}

	public boolean hasAlternate() {
		return hasAlternate_;
	}

	public void setHasAlternate(boolean hasAlternate) {
		hasAlternate_ = hasAlternate;
	}

	public String getRunType() {
		return runType_ ;
	}

	public void setRunType(String runType) {
		this.runType_ = runType;		
	}

	
	
	/**
	 * Each index names one flag: delayed instrument 0, alternate run 1 and TOO run 2.
	 */
	public static final int DELAYEDINSTRUMENT_FLAG_POS = 0;
	public static final int ALTERNATE_RUN_FLAG_POS = 1;
	public static final int TOO_RUN_FLAG_POS = 2;

}
