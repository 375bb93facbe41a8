/*
 * Holds the attributes of one observing run within a proposal: ids, telescope and instrument,
 * requested and assigned time, grade, rank, scheduling, sky conditions and a comment-display flag.
 * The constructor sets the starting values through initialize. Setters for grade, assigned time,
 * proprietary period, rank, schedule, description, code, observing mode and sigma call
 * firePropertyChangeEvent, while the other setters only store the value.
 */
package org.renvivel.ohs.dfs;

/** This class represents an observing run within an proposal.
 *  It contains attributes of the observing run.
 */
public class ObsRun extends  BusinessObject  {

  
  /**
   * Both are -1. initialize also uses DEF_INVALID_RANK as the unset value for the float grade and
   * assigned time, so those read -1.0 until they are set.
   */
  public static final int  DEF_INVALID_RANK=-1;
  public static final int  DEF_RANK=-1;
    /**
     * Not final, so changing it affects only runs constructed afterwards, because initialize
     * copies the current value into proprietaryPeriod_.
     */
    public static int DEF_PROPRIETARY_PERIOD =12;
    /**
     * Values for showCommentFlag_; every new run starts with DONTSHOWCOMMENT, which is 0.
     */
    public static int SHOWCOMMENT=1;
    public static int DONTSHOWCOMMENT=0;
  
  private String note_;
  /**
   * Backing field for the table id, read and written by getTableId and setTableId; no accessor
   * uses the name run id.
   */
  private long runId_;
  private String status_;
  private String telescope_;
  private String instrument_;
  private String reqTime_;
  private float grade_;
  private float assignedTime_;
  private String scheduled_;
  private String runDesc_;
  private String runCode_;
  private int rank_;
  private int proprietaryPeriod_;
  private String obsMode_;
  private String month_;
  private String moon_;
  private String seeing_;
  private float sigma_;
  private String skyTransparency_;
  /**
   * Id of the owning programme, which stays -1 after construction until setProgrammeId is called.
   */
  private long programmeId_;
    private int showCommentFlag_;

    public void setProgrammeId (long programmeId) {
        this.programmeId_ = programmeId;
    }

    public long getProgrammeId () {
        return programmeId_;
    }
    

    public void setTableId (long tableId) {
        this.runId_ = tableId;
    }

    public long getTableId () {
        return runId_;
    }
    
    public void setTelescope(String telescope) {
        this.telescope_ = telescope;
    }
    
    public String getTelescope() {
        return this.telescope_;
    }
  
    public void setStatus(String status_) {
        this.status_ = status_;
    }
    
    public String getStatus() {
        return this.status_;
    }
    
    public void setNote(String note) {
        this.note_ = note;
    }
    
    public String getNote() {
        return this.note_;
    }
    

    
    public void setInstrument(String instrument) {
        this.instrument_ = instrument;
    }
    
    public String getInstrument() {
        return this.instrument_;
    }
    
    public void setReqTime(String reqTime) {
        this.reqTime_ = reqTime;
    }
    
    public String getReqTime() {
        return this.reqTime_;
    }
    
    public void setGrade(float grade_) {
        this.grade_ = grade_;
        firePropertyChangeEvent();
    }
    
    public float getGrade() {
        return this.grade_;
    }
    
    public void setAssignedTime(float assignedTime_) {
        this.assignedTime_ = assignedTime_;
        firePropertyChangeEvent();
    }
    
    public float getAssignedTime() {
        return this.assignedTime_;
    }
    
    /**
     * The accessor names say time, but the value is stored in proprietaryPeriod_, which defaults
     * to DEF_PROPRIETARY_PERIOD months-agnostic units as given.
     */
    public void setProprietaryTime(int proprietaryPeriod_) {
        this.proprietaryPeriod_ = proprietaryPeriod_;
        firePropertyChangeEvent();
    }
    
    public int getProprietaryTime() {
        return this.proprietaryPeriod_;
    }
    
    public void setRank(int rank_) {
        this.rank_ = rank_;
        firePropertyChangeEvent();
    }
    
    public int getRank() {
        return this.rank_;
    }
    
    public String getScheduled() {
        return this.scheduled_;
    }
    
    public void setScheduled(String scheduled_) {
        this.scheduled_ = scheduled_;
        firePropertyChangeEvent();
        
    }
  
    public String getRunDesc() {
        return this.runDesc_;
    }
    
    public void setRunDesc(String runDesc_) {
        this.runDesc_ = runDesc_;
        firePropertyChangeEvent();
    }
    
    public String getRunCode() {
        return this.runCode_;
    }
    
    public void setRunCode(String runCode_) {
        this.runCode_ = runCode_;
        firePropertyChangeEvent();
    }
    
    public void setObsMode(String obsmode_) {
        this.obsMode_ = obsmode_;
        firePropertyChangeEvent();
    }
    
    public String getObsMode() {
        return this.obsMode_;
    }
    
    public void setMonth(String month_) {
        this.month_ = month_;
    }
    
    public String getMonth() {
        return this.month_;
    }
    


    public void setMoon(String moon_) {
        this.moon_ = moon_;
    }
    
    public String getMoon() {
        return this.moon_;
    }
    
    public void setSeeing(String seeing_) {
        this.seeing_ = seeing_;
    }
    
    public String getSeeing() {
        return this.seeing_;
    }
    
    public void setSigma(float sigma_) {
        this.sigma_ = sigma_;
        firePropertyChangeEvent();
    }
    
    public float getSigma() {
        return this.sigma_;
    }
    
    public void setSkyTransparency(String skyTransparency_) {
        this.skyTransparency_ = skyTransparency_;
    }
    
    public String getSkyTransparency() {
        return this.skyTransparency_;
    }
    
    public Object accept(BusinessVisitor visitor, Object payLoad) {
        return null;
    }
    
    /**
     * By convention this takes SHOWCOMMENT or DONTSHOWCOMMENT, but any int is stored as given, and
     * no change event is fired.
     */
    public void setShowCommentFlag (int showCommentFlag) {
        this.showCommentFlag_ = showCommentFlag;
    }

    public int getShowCommentFlag () {
        return this.showCommentFlag_;
    }

    public void postProecess() {
        
    }

    /**
     * Most text fields start as empty strings, while obsMode_, month_, moon_, seeing_ and
     * skyTransparency_ stay null. sigma_ keeps 0.0 and runId_ starts at 0.
     */
    private  final void initialize() {
        note_ = "";
        runId_ = 0;
        status_ = "";
        telescope_ = "";
        instrument_ = "";
        reqTime_ = "";
        grade_ = DEF_INVALID_RANK;
        assignedTime_ = DEF_INVALID_RANK;
        scheduled_ = "";
        runDesc_ = "";
        runCode_ = "";
        rank_ = DEF_RANK;
        proprietaryPeriod_ = DEF_PROPRIETARY_PERIOD;
        programmeId_ = -1;
        showCommentFlag_ = DONTSHOWCOMMENT;
    }
    
    public ObsRun() {
        initialize();
    }
}
