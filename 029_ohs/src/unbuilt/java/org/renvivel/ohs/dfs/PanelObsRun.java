/*
 * Holds one observing run as a review panel sees it: ids, grade, rank, period, nights, spread and
 * averages, plus plain descriptive strings, each behind a getter and setter. Six setters (grade,
 * rank, period, nights, sigma, obs mode) call firePropertyChangeEvent after storing. The other
 * setters only store. The constructor runs this_, which sets the starting values.
 */
package org.renvivel.ohs.dfs;

public class PanelObsRun extends BusinessObject {

    /**
     * DEF_INVALID_RANK and DEF_RANK share the value -1, so a test against either one matches the
     * same ranks.
     */
    public static final int DEF_INVALID_RANK = -1;
  
    public static final int DEF_RANK = -1; 

    /**
     * A new run has this period until setPeriod is called.
     */
    public static final int DEF_PERIOD = 67; 

    private String runId_;

    private long programmeDbId_;

    private float grade_;
 
    private int rank_;

    private int period_;

    private float nights_;

    private float sigma_;

    private float avgGrade_;

    private float avgNights_;

    private String obsMode_; 

    private String telescope_; 

    private String instrument_;

    private String reqTime_;

    private String month_;

    private String moon_;

    private String seeing_;

    private String skyTransparency_;

    private String title_;

    private String applicants_;

    /**
     * maxRank and minRank start at DEF_INVALID_RANK (-1), and their setters fire no event, so
     * listeners are not told when they change.
     */
    private int maxRank_;

    private int minRank_;
 
   public void setRunId(String runId){
	runId_ = runId;
    }

   public String getRunId(){
	return runId_;
    }

   public void setProgrammeDbId(long programmeDbId){
	programmeDbId_ = programmeDbId;
    }

   public long getProgrammeDbId(){
	return programmeDbId_;
    }

   /**
    * this_ sets the grade to -1.0, so it reads -1.0 until a grade is stored here.
    */
   public void setGrade(float grade){
	grade_ = grade;
	firePropertyChangeEvent();
    }

    public float getGrade() {
	return grade_;
    }

   public void setMaxRank(int maxRank){
	maxRank_ = maxRank;    
    }

   public int getMaxRank(){
	return maxRank_;
    }
 
   public void setMinRank(int minRank){
	minRank_ = minRank;    
    }

   public int getMinRank(){
	return minRank_;
    }

    public void setRank(int rank){
	rank_ = rank;
	firePropertyChangeEvent();
    }

    public int getRank() {
	return rank_;
    }

   public void setPeriod(int period){
	period_ = period;
	firePropertyChangeEvent();
    }

   public int getPeriod(){
	return period_;
    }

   public void setNights(float nights){
	nights_ = nights;
	firePropertyChangeEvent();
    }

   public float getNights(){
	return nights_;
    }

   public void setSigma(float sigma){
	sigma_ = sigma;
	firePropertyChangeEvent();
    }

   public float getSigma(){
	return sigma_;
    }

   /**
    * The two averages are stored without firing an event, unlike grade, nights and sigma, so a
    * listener that recomputes on change does not see them move.
    */
   public void setAvgGrade(float avgGrade){
	avgGrade_ = avgGrade;  
    }

   public float getAvgGrade(){
	return avgGrade_;
    }

   public void setAvgNights(float avgNights){
	avgNights_ = avgNights;  
    }

   public float getAvgNights(){
	return avgNights_;
    }

   public void setObsMode(String obsMode){
	obsMode_ = obsMode;
	firePropertyChangeEvent();
    }

   public String getObsMode(){
	return obsMode_;
    }

   public void setTelescope(String telescope){
	telescope_ = telescope;  
    }

   public String getTelescope(){
	return telescope_;
    }
    
   public void setInstrument(String instrument){
	instrument_ = instrument;  
    }

   public String getInstrument(){
	return instrument_;
    }
    
   public void setReqTime(String reqTime){
	reqTime_ = reqTime;  
    }

   public String getReqTime(){
	return reqTime_;
    }
    
   public void setMonth(String month){
	month_ = month;  
    }

   public String getMonth(){
	return month_;
    }

   public void setMoon(String moon){
	moon_ = moon;  
    }

   public String getMoon(){
	return moon_;
    }
    
   public void setSeeing(String seeing){
	seeing_ = seeing;  
    }

   public String getSeeing(){
	return seeing_;
    }
    
   public void setSkyTransparency(String skyTransparency){
	skyTransparency_ = skyTransparency;  
    }

   public String getSkyTransparency(){
	return skyTransparency_;
    }
    
   public void setTitle(String title){
	title_ = title;  
    }

   public String getTitle(){
	return title_;
    }
        
   public void setApplicants(String applicants){
	applicants_ = applicants;  
    }

   public String getApplicants(){
	return applicants_;
    }


    /**
     * Visitors are not supported by this object
     * @return always null
     */
    public Object accept(BusinessVisitor visitor, Object context) {
	return null;
    }


    /**
     * Post-process the object after it has been fetched
     */
    public void postProecess() {
    }


    /**
     * Fields not set here keep Java defaults: month, moon, seeing, sky transparency, title,
     * applicants and obs mode stay null, and nights, sigma and both averages start at 0.
     * Telescope, instrument, reqTime and runId start as empty strings instead.
     */
    private final void this_() {
	runId_ = "";
	// The programme id starts at -1 until setProgrammeDbId stores a real one.
	programmeDbId_ = -1;
	grade_ = -1.0f;
	rank_ = DEF_RANK;   
	period_ = DEF_PERIOD;

	telescope_ = "";
	instrument_ = "";
	reqTime_ = "";

	maxRank_ = DEF_INVALID_RANK;  
	minRank_ = DEF_INVALID_RANK; 
    }

  /**
     * The default constructor for the  PanelObsRun.
     */
    public PanelObsRun() {
	this_();
    }
}
