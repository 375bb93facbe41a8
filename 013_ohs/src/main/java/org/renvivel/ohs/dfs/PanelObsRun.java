package org.renvivel.ohs.dfs;

/**
 * This class represents the panel information of an observing run.
 * It contains the information needed for a program or run.
 *
 *
 */
public class PanelObsRun extends BusinessObject
{
 /**
  * Default invalid rank
  */
  public static final int DEF_INVALID_RANK = - 1;

 /**
  * Default rank
  */
  public static final int DEF_RANK = - 1;

 /**
  * Default period
  */
  public static final int DEF_PERIOD = 67;

 /**
  * runId_ attribute
  */
  private String runId_;

 /**
  * programmeDbId_ attribute
  */
  private long programmeDbId_;

 /**
  * grade_ attribute
  */
  private float grade_;

 /**
  * rank_ attribute
  */
  private int rank_;

 /**
  * period_ attribute
  */
  private int period_;

 /**
  * nights_ attribute
  */
  private float nights_;

 /**
  * sigma_ attribute
  */
  private float sigma_;

 /**
  * avgGrade_ attribute
  */
  private float avgGrade_;

 /**
  * avgNights_ attribute
  */
  private float avgNights_;

 /**
  * obsMode_ attribute
  */
  private String obsMode_;

 /**
  * telescope_ attribute
  */
  private String telescope_;

 /**
  * instrument_ attribute
  */
  private String instrument_;

 /**
  * reqTime_ attribute
  */
  private String reqTime_;

 /**
  * month_ attribute
  */
  private String month_;

 /**
  * moon_ attribute
  */
  private String moon_;

 /**
  * seeing_ attribute
  */
  private String seeing_;

 /**
  * skyTransparency_ attribute
  */
  private String skyTransparency_;

 /**
  * title_ attribute
  */
  private String title_;

 /**
  * applicants_ attribute
  */
  private String applicants_;

 /**
  * In case of a program
  * the maximum rank of the observing run associated
  * with the program
  */
  private int maxRank_;

 /**
  * In case of a program
  * the minimum rank of the observing run associated
  * with the program
  */
  private int minRank_;

  /**
   * Constructs a new PanelObsRun object
   */
  public PanelObsRun()
  {
    // Identifiers and grade start at -1 as an unset marker, and period at DEF_PERIOD. month_,
    // moon_, seeing_, skyTransparency_, title_, applicants_ and obsMode_ start null; nights_,
    // sigma_ and the averages start at 0.
    runId_ = "";
    programmeDbId_ = - 1;
    grade_ = - 1;
    // DEF_INVALID_RANK and DEF_RANK have the same value, -1, so testing a rank against either
    // gives the same result.
    rank_ = DEF_INVALID_RANK;
    period_ = DEF_PERIOD;

    telescope_ = "";
    instrument_ = "";
    reqTime_ = "";
    // These stay at -1 unless set; per the field comments they apply only when the object
    // describes a programme.
    maxRank_ = DEF_RANK;
    minRank_ = DEF_RANK;
  }

 /**
  * Sets the runId_ attribute
  *
  * @param newValue The new runId_ value
  */
  public void
  setRunId(String newValue)
  {
    runId_ = newValue;
  }

 /**
  * Retrieves the runId_ attribute
  *
  * @return The runId_ value
  */
  public String
  getRunId()
  {
    return runId_;
  }

 /**
  * Sets the programmeDbId_ attribute
  *
  * @param newValue The new programmeDbId_ value
  */
  public void
  setProgrammeDbId(long newValue)
  {
    programmeDbId_ = newValue;
  }

 /**
  * Retrieves the programmeDbId_ attribute
  *
  * @return The programmeDbId_ value
  */
  public long
  getProgrammeDbId()
  {
    return programmeDbId_;
  }

 /**
  * Sets the grade_ attribute
  *
  * @param newValue The new grade_ value
  */
  public void
  setGrade(float newValue)
  {
    // Grade, rank, period, nights, sigma and obsMode setters notify listeners. The other setters
    // in this class change their field without an event.
    grade_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the grade_ attribute
  *
  * @return The grade_ value
  */
  public float
  getGrade()
  {
    return grade_;
  }

 /**
  * Sets the maximum rank_ attribute value associated with
  * the program
  *
  * @param newValue The new rank_ value
  */
  public void
  setMaxRank(int newValue)
  {
    // No check against minRank_ or rank_ is made here, so any int is stored.
    maxRank_ = newValue;
  }

 /**
  * Retrieves the maximum rank_ attribute value
  * associated with program
  *
  * @return The rank_ value
  */
  public int
  getMaxRank()
  {
    return maxRank_;
  }

 /**
  * Sets the minimum rank_ attribute value associated with
  * the program
  *
  * @param newValue The new rank_ value
  */
  public void
  setMinRank(int newValue)
  {
    minRank_ = newValue;
  }

 /**
  * Retrieves the minimum rank_ attribute value
  * associated with program
  *
  * @return The rank_ value
  */
  public int
  getMinRank()
  {
    return minRank_;
  }


/**
  * Sets the rank_ attribute
  *
  * @param newValue The new rank_ value
  */
  public void
  setRank(int newValue)
  {
    rank_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the rank_ attribute
  *
  * @return The rank_ value
  */
  public int
  getRank()
  {
    return rank_;
  }

 /**
  * Sets the period_ attribute
  *
  * @param newValue The new period_ value
  */
  public void
  setPeriod(int newValue)
  {
    period_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the period_ attribute
  *
  * @return The period_ value
  */
  public int
  getPeriod()
  {
    return period_;
  }

 /**
  * Sets the nights_ attribute
  *
  * @param newValue The new nights_ value
  */
  public void
  setNights(float newValue)
  {
    nights_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the nights_ attribute
  *
  * @return The nights_ value
  */
  public float
  getNights()
  {
    return nights_;
  }

 /**
  * Sets the sigma_ attribute
  *
  * @param newValue The new sigma_ value
  */
  public void
  setSigma(float newValue)
  {
    sigma_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the sigma_ attribute
  *
  * @return The sigma_ value
  */
  public float
  getSigma()
  {
    return sigma_;
  }

 /**
  * Sets the avgGrade_ attribute
  *
  * @param newValue The new avgGrade_ value
  */
  public void
  setAvgGrade(float newValue)
  {
    avgGrade_ = newValue;
  }

 /**
  * Retrieves the avgGrade_ attribute
  *
  * @return The avgGrade_ value
  */
  public float
  getAvgGrade()
  {
    return avgGrade_;
  }

 /**
  * Sets the avgNights_ attribute
  *
  * @param newValue The new avgNights_ value
  */
  public void
  setAvgNights(float newValue)
  {
    avgNights_ = newValue;
  }

 /**
  * Retrieves the avgNights_ attribute
  *
  * @return The avgNights_ value
  */
  public float
  getAvgNights()
  {
    return avgNights_;
  }

 /**
  * Sets the obsMode_ attribute
  *
  * @param newValue The new obsMode_ value
  */
  public void
  setObsMode(String newValue)
  {
    obsMode_ = newValue;

      firePropertyChangeEvent();
  }

 /**
  * Retrieves the obsMode_ attribute
  *
  * @return The obsMode_ value
  */
  public String
  getObsMode()
  {
    return obsMode_;
  }

 /**
  * Sets the telescope_ attribute
  *
  * @param newValue The new telescope_ value
  */
  public void
  setTelescope(String newValue)
  {
    // Silent setter: listeners are not told about telescope, instrument or requested time changes.
    telescope_ = newValue;
  }

 /**
  * Retrieves the telescope_ attribute
  *
  * @return The telescope_ value
  */
  public String
  getTelescope()
  {
    return telescope_;
  }

 /**
  * Sets the instrument_ attribute
  *
  * @param newValue The new instrument_ value
  */
  public void
  setInstrument(String newValue)
  {
    instrument_ = newValue;
  }

 /**
  * Retrieves the instrument_ attribute
  *
  * @return The instrument_ value
  */
  public String
  getInstrument()
  {
    return instrument_;
  }

 /**
  * Sets the reqTime_ attribute
  *
  * @param newValue The new reqTime_ value
  */
  public void
  setReqTime(String newValue)
  {
    reqTime_ = newValue;
  }

 /**
  * Retrieves the reqTime_ attribute
  *
  * @return The reqTime_ value
  */
  public String
  getReqTime()
  {
    return reqTime_;
  }

 /**
  * Retrieves the requested time as a number: the text before the first '=', less the
  * character just before it (the unit), e.g. "3.5n=..." gives 3.5
  *
  * @return The requested time
  */
  public float
  getNumReqTime()
  {
    int p = reqTime_.indexOf('=');
    if (p == -1) p = reqTime_.length();
    return Float.parseFloat(reqTime_.substring(0, p - 1));
  }

 /**
  * Sets the month_ attribute
  *
  * @param newValue The new month_ value
  */
  public void
  setMonth(String newValue)
  {
    month_ = newValue;
  }

 /**
  * Retrieves the month_ attribute
  *
  * @return The month_ value
  */
  public String
  getMonth()
  {
    return month_;
  }

 /**
  * Sets the moon_ attribute
  *
  * @param newValue The new moon_ value
  */
  public void
  setMoon(String newValue)
  {
    moon_ = newValue;
  }

 /**
  * Retrieves the moon_ attribute
  *
  * @return The moon_ value
  */
  public String
  getMoon()
  {
    return moon_;
  }

 /**
  * Sets the seeing_ attribute
  *
  * @param newValue The new seeing_ value
  */
  public void
  setSeeing(String newValue)
  {
    seeing_ = newValue;
  }

 /**
  * Retrieves the seeing_ attribute
  *
  * @return The seeing_ value
  */
  public String
  getSeeing()
  {
    return seeing_;
  }

 /**
  * Sets the skyTransparency_ attribute
  *
  * @param newValue The new skyTransparency_ value
  */
  public void
  setSkyTransparency(String newValue)
  {
    skyTransparency_ = newValue;
  }

 /**
  * Retrieves the skyTransparency_ attribute
  *
  * @return The skyTransparency_ value
  */
  public String
  getSkyTransparency()
  {
    return skyTransparency_;
  }

 /**
  * Sets the title_ attribute
  *
  * @param newValue The new title_ value
  */
  public void
  setTitle(String newValue)
  {
    title_ = newValue;
  }

 /**
  * Retrieves the title_ attribute
  *
  * @return The title_ value
  */
  public String
  getTitle()
  {
    return title_;
  }

 /**
  * Sets the applicants_ attribute
  *
  * @param newValue The new applicants_ value
  */
  public void
  setApplicants(String newValue)
  {
    applicants_ = newValue;
  }

 /**
  * Retrieves the applicants_ attribute
  *
  * @return The applicants_ value
  */
  public String
  getApplicants()
  {
    return applicants_;
  }
  
  /**
   * accept always returns null and calls no visitor method, and postProecess does nothing.
   */
  public Object accept(BusinessVisitor v, Object arg) {
      return null;
  }

  public void postProecess() {
      return;
  }
}
