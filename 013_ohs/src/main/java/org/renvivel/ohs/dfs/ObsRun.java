/*
 * Holds the data for one observing run of a programme: identifiers, telescope and instrument,
 * requested and assigned time, grade, rank, schedule and sky conditions. Most state sits in plain
 * fields behind getter and setter pairs. Setters for grade, assigned time, proprietary period,
 * rank, schedule, suspension, run description, run code, observing mode and sigma call the
 * inherited firePropertyChangeEvent after storing the value, while the other setters store
 * silently. Two methods derive values from stored fields: isAlternate reads the run description,
 * and buildRunCode rewrites the run code.
 */
package org.renvivel.ohs.dfs;

public class ObsRun extends BusinessObject {
  /**
   * -1 marks a run with no rank, and DEF_RANK reuses it so every new run starts unranked.
   */
  public static final int DEF_INVALID_RANK = -1;
  private boolean delayedInstrument_=false;
  public static final int DEF_RANK = DEF_INVALID_RANK;

  /**
   * Copied into proprietaryPeriod_ when each run is constructed; since it is not final, changing
   * it affects only runs created afterwards.
   */
  public static int DEF_PROPRIETARY_PERIOD = 12;
  /**
   * Values stored in showCommentFlag_; new runs start at DONTSHOWCOMMENT.
   */
  public static int SHOWCOMMENT=1;
  public static int DONTSHOWCOMMENT=0;

  private String note_ = "";

  private long runId_ = 0;
  private String status_ = "";
  private String telescope_ = "";
  private int period_=0;
  private String instrument_ = "";
  private String reqTime_ = "";
  private float grade_= -1;
  /**
   * The int and float assigned times are separate fields with separate setters, so setting one
   * leaves the other unchanged, and only setAssignedTime fires a change event.
   */
  private int intAssignedTime_=-1;
  private float assignedTime_ = -1;
  private String scheduled_ ="";
  private String runDesc_ = "";
  private String runCode_ = "";
  private int rank_ = DEF_RANK;
  private int proprietaryPeriod_ = DEF_PROPRIETARY_PERIOD;

  private String obsMode_ = "";
  private String month_="";
  private String moon_="";
  private String seeing_="";
  private float sigma_=0;
  private String skyTransparency_ = "";

  /**
   * Stays -1 until setProgrammeId links the run to a programme.
   */
  private long programmeId_ = -1;
  private int showCommentFlag_=DONTSHOWCOMMENT;
  private int suspended_ = 0;


  public ObsRun() {
  }

  public void setProgrammeId(long newValue) {
    this.programmeId_ = newValue;
  }

  public long getProgrammeId() {
    return this.programmeId_;
  }

  /**
   * The table id accessors read and write runId_, the run's only identifier field.
   */
  public void setTableId(long newValue) {
    this.runId_ = newValue;
  }

  public long getTableId() {
    return this.runId_;
  }

  /**
   * The pattern must match the whole description: at least one character, then "/alt" at the end,
   * so "A/alt" is true but "/alt" and "A/alt2" are false.
   */
  public boolean isAlternate() {
    return getRunDesc().matches(".+/alt$");
  }

  public void setTelescope(String newValue) {
    this.telescope_ = newValue;
  }

  public String getTelescope() {
    return this.telescope_;
  }

  public void setStatus(String newValue){
    this.status_ = newValue;
  }

  public String getStatus() {
    return this.status_;
  }

  public void setNote(String newValue) {
    this.note_ = newValue;
  }

  public String getNote() {
    return this.note_;
  }

  public void setInstrument(String newValue) {
    this.instrument_ = newValue;
  }

  public String getInstrument() {
    return this.instrument_;
  }

  public void setReqTime(String newValue) {
    this.reqTime_ = newValue;
  }

  public String getReqTime() {
    return this.reqTime_;
  }

  public void setGrade(float newValue) {
    this.grade_ = newValue;
    // The event fires only after the new grade is stored, so it sees the updated value.
    firePropertyChangeEvent();
  }

  public float getGrade() {
    return this.grade_;
  }

  public void setAssignedTime(float newValue) {
     this.assignedTime_ = newValue;
     firePropertyChangeEvent();
   }

   public float getAssignedTime() {
    return this.assignedTime_;
  }


  public void setProprietaryTime(int newValue) {
    this.proprietaryPeriod_ = newValue;
    firePropertyChangeEvent();
  }

  public int getProprietaryTime() {
    return this.proprietaryPeriod_;
  }

  public void setRank(int newValue) {
    this.rank_ = newValue;
    firePropertyChangeEvent();

  }

  public int getRank() {
    return this.rank_;
  }

  public String getScheduled() {
      return this.scheduled_;

   }

   public void setScheduled(String newValue) {
     this.scheduled_ = newValue;
     firePropertyChangeEvent();

  }

  /**
   * Sets the flag to 1 and fires a change event; nothing in this class clears or reads it.
   */
  public  void setSuspended() {
      this.suspended_ = 1;
      firePropertyChangeEvent();

    }


  public String getRunDesc() {
      return this.runDesc_;

  }

  public void setRunDesc(String newValue) {
      this.runDesc_ = newValue;
      firePropertyChangeEvent();

  }

  public String getRunCode() {
    return this.runCode_;
  }

  public void setRunCode(String newValue) {
      this.runCode_ = newValue;
      firePropertyChangeEvent();
  }

  public void setObsMode(String newValue) {
    this.obsMode_ = newValue;
    firePropertyChangeEvent();
  }

  public String getObsMode() {
    return this.obsMode_;
  }

  public void setMonth(String newValue) {
     this.month_=newValue;
   }

   public String getMonth() {
     return this.month_;
   }


  public void setMoon(String newValue) {
    this.moon_=newValue;
  }

  public String getMoon() {
    return this.moon_;
  }


  public void setSeeing(String newValue) {
    this.seeing_=newValue;
  }

  public String getSeeing() {
    return seeing_;
  }

  public void setSigma(float newValue) {
    this.sigma_=newValue;
    firePropertyChangeEvent();
  }

  public float getSigma() {
    return this.sigma_;
  }

  public void setSkyTransparency(String newValue) {
    this.skyTransparency_ = newValue;
  }

  public String getSkyTransparency() {
    return this.skyTransparency_;
  }

  public Object accept(BusinessVisitor v, Object arg) {
    return null;
  }

  public void setShowCommentFlag(int showComment) {
    showCommentFlag_=showComment;
  }

  public int getShowCommentFlag() {
    return showCommentFlag_;
  }

  public void postProecess() {
  }


  /**
   * The parameter shadows the field, so the this qualifier is what stores the value.
   */
  public void setPeriod(int period_) {
    this.period_ = period_;
  }

  public int getPeriod() {
    return period_;
  }

  public void setIntAssignedTime(int assignedTime) {
    this.intAssignedTime_ = assignedTime;
  }

  public int getIntAssignedTime() {
    return intAssignedTime_;
  }

  public boolean isDelayedInstrument() {
    return delayedInstrument_;
  }

  public void setDelayedInstrument(boolean delayedInstrument_) {
    this.delayedInstrument_ = delayedInstrument_;
  }


  /**
   * Trims the stored run code, drops its last three characters and appends runDesc in parentheses,
   * without changing runCode_. For example, " RUN1XYZ " trims to "RUN1XYZ" and with "B" gives
   * "RUN1(B)". A trimmed code shorter than three characters makes substring throw
   * StringIndexOutOfBoundsException.
   */
  public String buildRunCode(String runDesc) {
    String runCodeString = getRunCode();
    runCodeString = runCodeString.trim();
    int strlen = runCodeString.length();
    String run_code = runCodeString.substring(0, strlen-3)+"("+runDesc+")";
    return run_code;
  }
}
