/*
 * Holds one observing run as a review panel sees it, stored in the joined PANEL_OBSRUN table keyed
 * by PANEL_OBSRUN_ID. It records the run id, programme database id, grade, sigma, rank and its
 * bounds, period, nights and averages, observing conditions, title, applicants and pre-scheduling
 * status. Each field has a plain getter and setter, and only the grade, rank, period, nights,
 * sigma and obsMode setters fire a property change event. Numeric fields start at fixed defaults
 * until set, and accept returns null without visiting.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Panel view of an observing run.
 * 
 * @hibernate.joined-subclass table="PANEL_OBSRUN"
 * @hibernate.joined-subclass-key type="long" column="PANEL_OBSRUN_ID"
 * @hibernate.class lazy="false"
 */
public class PanelObsRun extends BusinessObject
{

	private static final long serialVersionUID = 5248673952635590184L;
	/**
	 * Both rank constants are -1: DEF_INVALID_RANK is the start value for the min and max rank,
	 * and DEF_RANK is the start value for the rank.
	 */
	public static final int DEF_INVALID_RANK = -1;
    public static final int DEF_RANK = -1;
    /**
     * Period used until one is set.
     */
    public static final int DEF_PERIOD = 67;

    /**
     * The run id is a string here, unlike the numeric id in ObservingRun, and starts empty.
     */
    private String runId_ = "";
    /**
     * These two start at -1 until a setter assigns them.
     */
    private long programmeDbId_ = -1;
    private float grade_ = -1;
    private int rank_ = DEF_RANK;
    private int period_ = DEF_PERIOD;
    /**
     * These floats start at 0.0 by Java default, unlike grade_, which starts at -1.
     */
    private float nights_;
    private float sigma_;
    private float avgGrade_;
    private float avgNights_;
    /**
     * Strings with no initializer start as null, while telescope_, instrument_ and reqTime_ start
     * empty, so callers reading the others must allow for null.
     */
    private String obsMode_;
    private String telescope_ = "";
    private String instrument_ = "";
    private String reqTime_ = "";
    private String month_;
    private String moon_;
    private String seeing_;
    private String skyTransparency_;
    private String title_;
    private String applicants_;
	
    /**
     * Rank bounds start at DEF_INVALID_RANK, and their setters fire no change event, unlike
     * setRank.
     */
    private int maxRank_ = DEF_INVALID_RANK;
	private int minRank_ = DEF_INVALID_RANK;
	
	//pre-scheduling status
        private String preSchedStatus;
	

    // ====================================================================
    // Public Methods/Defs
    // ====================================================================

    /**
     * @hibernate.property not-null="false"
     */
    public void setRunId(String newValue){
    	runId_ = newValue;
    }
    
    public String getRunId(){
    	return(runId_);
    }


    /**
     * @hibernate.property not-null="false"
     */
    public void setProgrammeDbId(long newValue){
    	programmeDbId_ = newValue;
    }
    
    public long getProgrammeDbId(){
    	return(programmeDbId_);
    }    
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setGrade(float newValue){
    	grade_ = newValue;
        // A grade change fires a property change event, while setAvgGrade and setAvgNights below
        // only store the value.
        firePropertyChangeEvent();
    }
    
    public float getGrade(){
    	return(grade_);
    }


    /**
     * @hibernate.property not-null="false"
     */
    public void setMaxRank(int newValue){
    	maxRank_ = newValue;
    }
    
    public int getMaxRank(){
    	return(maxRank_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setMinRank(int newValue){
    	minRank_ = newValue;
    }
    
    public int getMinRank(){
    	return(minRank_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setRank(int newValue){
    	rank_ = newValue;
        firePropertyChangeEvent();
    }
    
    public int getRank(){
    	return(rank_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setPeriod(int newValue){
    	period_ = newValue;
        firePropertyChangeEvent();
    }
    
    public int getPeriod(){
    	return(period_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setNights(float newValue){
    	nights_ = newValue;
        firePropertyChangeEvent();
    }
    
    public float getNights(){
    	return(nights_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setSigma(float newValue){
    	sigma_ = newValue;
        firePropertyChangeEvent();
    }
    
    public float getSigma(){
    	return(sigma_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setAvgGrade(float newValue){
    	avgGrade_ = newValue;
    }
    
    public float getAvgGrade(){
    	return(avgGrade_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setAvgNights(float newValue){
    	avgNights_ = newValue;
    }
    
    public float getAvgNights(){
    	return(avgNights_);
    }
    
    
    /**
     * @hibernate.property not-null="false"
     */
    public void setObsMode(String newValue){
    	obsMode_ = newValue;
        firePropertyChangeEvent();
    }
    
    public String getObsMode(){
    	return(obsMode_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setTelescope(String newValue){
    	// This setter and every text setter after it only store the value and fire no change
    	// event.
    	telescope_ = newValue;
    }
    
    public String getTelescope(){
    	return(telescope_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setInstrument(String newValue){
    	instrument_ = newValue;
    }
    
    public String getInstrument(){
    	return(instrument_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setReqTime(String newValue){
    	reqTime_ = newValue;
    }
    
    public String getReqTime(){
    	return(reqTime_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setMonth(String newValue){
    	month_ = newValue;
    }
    
    public String getMonth(){
    	return(month_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setMoon(String newValue){
    	moon_ = newValue;
    }
    
    public String getMoon(){
    	return(moon_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setSeeing(String newValue){
    	seeing_ = newValue;
    }
    
    public String getSeeing(){
    	return(seeing_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setSkyTransparency(String newValue){
    	skyTransparency_ = newValue;
    }
    
    public String getSkyTransparency(){
    	return(skyTransparency_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setTitle(String newValue){
    	title_ = newValue;
    }
    
    public String getTitle(){
    	return(title_);
    }

    /**
     * @hibernate.property not-null="false"
     */
    public void setApplicants(String newValue){
    	applicants_ = newValue;
    }
    
    public String getApplicants(){
    	return(applicants_);
    }

    public Object accept(BusinessVisitor v, Object arg)
    {
        // Returns null without calling the visitor, so a visitor gets no result for this type.
        return(null);
    }

    public void postProecess()
    {
    }

	
	/**
    * @hibernate.property not-null="false"
    */
	public void setPreSchedStatus(String status){
			// Stored as given, with no check on the status text and no change event.
			this.preSchedStatus = status;
	}
	
	public String getPreSchedStatus(){
		return this.preSchedStatus;
	}
}
