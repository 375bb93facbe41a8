/*
 * Holds one observing run's request and allocation data (telescope, instrument, requested and
 * assigned time, grade, rank, scheduling, observing conditions) plus the id of the programme it
 * belongs to. Setters for grade, assigned time, rank, scheduled, observing mode and sigma fire a
 * property change; the remaining setters only store their value.
 */
package org.renvivel.ohs.dfs;

/**
 * An instance of this class represents an observing run.
 */

public class ObsRun extends BusinessObject
{

  /** Value marking an invalid rank. */
  public static final int DEF_INVALID_RANK = -1;
  /** Default value for rank in case it is not specified. */
  public static final int DEF_RANK = -1;

  private String telescope_ = "";
  private String instrument_ = "";
  private String reqTime_ = "";
  /**
   * Grade, assigned time and programme id start at -1, while sigma_ starts at 0 and the condition
   * strings start null.
   */
  private float grade_ = -1.0f;
  private float assignedTime_= -1.0f;
  private String scheduled_ = "";
  /**
   * DEF_RANK equals DEF_INVALID_RANK, so a run whose rank is never set reports the invalid rank
   * value.
   */
  private int rank_ = DEF_RANK;
  private String obsMode_;
  private String month_;
  private String moon_;
  private String seeing_;
  private float sigma_;
  private String skyTransparency_;
  private long programmeId_ = -1;


	/**
	 * Stores the link to the owning programme without firing a property change event, like the
	 * telescope, instrument, requested time and condition setters.
	 */
	public void setProgrammeId(long programmeId)
	{
		programmeId_ = programmeId;
	}

	public long getProgrammeId()
	{
		return programmeId_;
	}

  public void setTelescope(String telescope)
  {
    telescope_ = telescope;
  }

  public String getTelescope()
  {
    return telescope_;
  }

  public void setInstrument(String instrument)
  {
    instrument_ = instrument;
  }

  public String getInstrument()
  {
    return instrument_;
  }

  public void setReqTime(String reqTime)
  {
    reqTime_ = reqTime;
  }

  public String getReqTime()
  {
    return reqTime_;
  }

  public void setGrade(float grade)
  {
    grade_ = grade;
    firePropertyChangeEvent();
  }

  public float getGrade()
  {
    return grade_;
  }

  public void setAssignedTime(float assignedTime)
  {
    assignedTime_ = assignedTime;
    firePropertyChangeEvent();
  }

  public float getAssignedTime()
  {
    return assignedTime_;
  }

  public void setRank(int rank)
  {
    rank_ = rank;
    firePropertyChangeEvent();
  }

  public String getScheduled()
  {
	return scheduled_;
  }

  public void setScheduled(String scheduled)
  {
    scheduled_=scheduled;
    firePropertyChangeEvent();	  
  }
  
  public int getRank()
  {
    return rank_;
  }

  public void setObsMode (String obsMode)
  {
    obsMode_ = obsMode;
    firePropertyChangeEvent();
  }

  public String getObsMode ()
  {
    return obsMode_;
  }

  public void setMonth(String month_)
  {
    this.month_ = month_;
  }

  public String getMonth()
  {
    return month_;
  }

  public void setMoon(String moon_)
  {
    this.moon_ = moon_;
  }

  public String getMoon()
  {
    return moon_;
  }

  public void setSeeing(String seeing_)
  {
    this.seeing_ = seeing_;
  }

  public String getSeeing()
  {
    return seeing_;
  }

  public void setSigma(float sigma)
  {
    sigma_ = sigma;
    firePropertyChangeEvent();
  }

  public float getSigma()
  {
    return sigma_;
  }

  public void setSkyTransparency(String sky_)
  {
    this.skyTransparency_ = sky_;
  }

  public String getSkyTransparency()
  {
    return skyTransparency_;
  }
  
	/**
	 * Always returns null and ignores the visitor and argument.
	 */
	public Object accept(BusinessVisitor visitor, Object arg)
	{
		// visitor currently not needed
		return null;
	}

}
