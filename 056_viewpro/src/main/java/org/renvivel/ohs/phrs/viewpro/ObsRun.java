/*
 * Holds one observation run as a mutable bean and supplies class-level lookups that load runs by
 * id or by programme id. Each setter stores its value and then calls firePropertyChangeEvent, so
 * every change goes through the same notification path. Database work is delegated to the single
 * ObsRunSql instance kept in sqlHandler. The update method passes this object to that handler. The
 * static finders build an SQL fragment starting with AND and hand it to getByClause. The public
 * static arrays list the codes for each coded field, can be replaced through their static setters,
 * and are not checked by the instance setters.
 */
package org.renvivel.ohs.phrs.viewpro;

/**
 * This class represents an observation run. An observation run is a request for time on a
 * telescope, on some instrument, for a set amount of observation time. Each observation run
 * object contains a programmeID reference back to its containing programme.
 */
public class ObsRun extends PhrsBusinessObject
{
  /**
   * Shared by every instance and by the static finders; it is the singleton from
   * ObsRunSql.getObsRunSql, so all reads and writes go through one handler object.
   */
  protected static ObsRunSql sqlHandler = ObsRunSql.getObsRunSql();

  /**
   * These value lists are public, static and mutable, so a change made through a field or a static
   * setter is seen by all code that reads them afterwards.
   */
  public static String [] runDescValues_ =
    {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};

  /**
   * Ends with an empty string, as does the instrument list, so a blank code is one of the listed
   * values.
   */
  public static String [] telescopeValues_ =
    {"UT1", "UT2", "UT3", "UT4", "3.6", "NTT", "2.2", "1.5", "1.5D", "SEST",""};

  public static String [] instrumentValues_ =
    {"FORS1", "ISAAC", "FORS2", "UVES", "VIMOS", "EFOSC2", "TIMMI2", "SUSI2", "EMMI", "SOFI",""};

  public static String [] obsModeValues_ =
    {"v", "s"};

  public static String [] obsMonthValues_ =
    {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec", "any"};

  public static String [] seeingValues_ =
    {"0.2", "0.4", "0.6", "0.8", "1.0", "1.2", "1.4", "1.6", "1.8", "None"};

  /**
   * The last entry is a single space, not an empty string.
   */
  public static String [] moonValues_ =
    {"d", "g", "n", " "};

  public static String [] statusValues_ =
    {"E", "+", "-"};

  /**
   * S and N match how ObsRunSql writes the boolean scheduled flag and reads it back.
   */
  public static String [] scheduledValues_ =
    {"S", "N"};



  /**
   * The int fields start at 0 and the string fields at an empty string, though a setter can still
   * store null.
   */
  private int programmeID_;
  private String programme_ = "" ;
  private String runDesc_ = "";
  private String telescope_ = "";
  private String instrument_ = "";
  private String obsMode_ = "";
  private String month_ = "";
  private String seeing_ = "";
  private String moon_ = "";
  /**
   * Kept as free text, unlike assignedTime_, which is an int and is written unquoted in the
   * UPDATE.
   */
  private String requestedTime_ = "";
  private int assignedTime_;
  private int grade_;
  private int rank_;
  private String note_ = "";
  private String status_ = "";
  private boolean scheduled_ = false;


  /**
   * Only the id is set; every other field keeps its default until a setter is called, as ObsRunSql
   * does when building runs from a query.
   */
  public ObsRun(int id)
  {
    setId(id);
  }

  public void setProgrammeID(int programmeID_)
  {
    this.programmeID_ = programmeID_;
    // Called after the assignment, so the getter already returns the new value when the event
    // fires; every setter below uses the same order.
    firePropertyChangeEvent();
  }

  public int getProgrammeID()
  {
    return(programmeID_);
  }
  
  public void setProgramme(String programme_)
  {
    this.programme_ = programme_;
    firePropertyChangeEvent();
  }

  public String getProgramme()
  {
    return(programme_);
  }
  
  public void setRunDesc(String runDesc_)
  {
    this.runDesc_ = runDesc_;
    firePropertyChangeEvent();
  }

  public String getRunDesc()
  {
    return(runDesc_);
  }
  
  public void setTelescope(String telescope_)
  {
    this.telescope_ = telescope_;
    firePropertyChangeEvent();
  }

  public String getTelescope()
  {
    return(telescope_);
  }

    public void setInstrument(String instrument_)
  {
    this.instrument_ = instrument_;
    firePropertyChangeEvent();
  }

  public String getInstrument()
  {
    return(instrument_);
  }

  public void setObsMode(String obsMode_)
  {
    this.obsMode_ = obsMode_;
    firePropertyChangeEvent();
  }

  public String getObsMode()
  {
    return(obsMode_);
  }

  public void setMonth(String month_)
  {
    this.month_ = month_;
    firePropertyChangeEvent();
  }

  public String getMonth()
  {
    return(month_);
  }


  public void setSeeing(String seeing_)
  {
    this.seeing_ = seeing_;
    firePropertyChangeEvent();
  }

  public String getSeeing()
  {
    return(seeing_);
  }

  public void setMoon(String moon_)
  {
    this.moon_ = moon_;
    firePropertyChangeEvent();
  }

  public String getMoon()
  {
    return(moon_);
  }


  public void setRequestedTime(String requestedTime_)
  {
    this.requestedTime_ = requestedTime_;
    firePropertyChangeEvent();
  }

  public String getRequestedTime()
  {
    return(requestedTime_);
  }

  public void setAssignedTime(int assignedTime_)
  {
    this.assignedTime_ = assignedTime_;
    firePropertyChangeEvent();
  }

  public int getAssignedTime()
  {
    return(assignedTime_);
  }

  public void setGrade(int grade_)
  {
    this.grade_ = grade_;
    firePropertyChangeEvent();
  }

  public int getGrade()
  {
    return(grade_);
  }

  public void setRank(int rank_)
  {
    this.rank_ = rank_;
    firePropertyChangeEvent();
  }

  public int getRank()
  {
    return(rank_);
  }

  public void setNote(String note_)
  {
    this.note_ = note_;
    firePropertyChangeEvent();
  }

  public String getNote()
  {
    return(note_);
  }

  public void setStatus(String status_)
  {
    this.status_ = status_;
    firePropertyChangeEvent();
  }

  public String getStatus()
  {
    return(status_);
  }

  public void setScheduled(boolean scheduled_)
  {
    this.scheduled_ = scheduled_;
    firePropertyChangeEvent();
  }

  public boolean getScheduled()
  {
    return(scheduled_);
  }
  
  /**
   * Persists this object through the shared ObsRunSql handler rather than with SQL of its own.
   */
  public void update() {
    sqlHandler.update(this);
  }

  public static String[] getRunDescValues()
  {
    return(runDescValues_);
  }

  public static void setRunDescValues(String [] runDescValues_)
  {
    ObsRun.runDescValues_ = runDescValues_;
  }

  public static String[] getTelescopeValues()
  {
    return(telescopeValues_);
  }

  public static void setTelescopeValue(String [] telescopeValues_)
  {
    ObsRun.telescopeValues_ = telescopeValues_;
  }

  public static String[] getInstrumentValues()
  {
    return(instrumentValues_);
  }

  public static void setInstrumentValues(String [] instrumentValues_)
  {
    ObsRun.instrumentValues_ = instrumentValues_;
  }

  public static String[] getObsModeValues()
  {
    return(obsModeValues_);
  }

  public static void setObsModeValues(String [] obsModeValues_)
  {
    ObsRun.obsModeValues_ = obsModeValues_;
  }

  public static String[] getMonthValues()
  {
    return(obsMonthValues_);
  }

  public static void setMonthValues(String [] obsMonthValues_)
  {
    ObsRun.obsMonthValues_ = obsMonthValues_;
  }

  public static String[] getSeeingValues()
  {
    return(seeingValues_);
  }

  public static void setSeeingValues(String [] seeingValues_)
  {
    ObsRun.seeingValues_ = seeingValues_;
  }

  public static String[] getMoonValues()
  {
    return(moonValues_);
  }

  public static void setMoonValues(String [] moonValues_)
  {
    ObsRun.moonValues_ = moonValues_;
  }

  public static String[] getStatusValues()
  {
    return(statusValues_);
  }

  public static void setStatusValues(String [] statusValues_)
  {
    ObsRun.statusValues_ = statusValues_;
  }

  public static String[] getScheduledValues()
  {
    return(scheduledValues_);
  }

  public static void setScheduledValues(String [] scheduledValues_)
  {
    ObsRun.scheduledValues_ = scheduledValues_;
  }



  //---------------------------------------------------------------------------
  // Class methods
  //---------------------------------------------------------------------------

  public static ObsRun []
    getByID(int [] idList)
  {
    String clause ;
    
    // Null returns null. A non-null array must have at least one element, because idList[0] is
    // read without a length check and an empty array throws ArrayIndexOutOfBoundsException.
    if(idList == null)
      return(null);
    
    // For {4, 7, 9} this builds AND id IN (4, 7, 9); the leading AND can follow the select in
    // ObsRunSql because it ends with WHERE id = id.
    clause  = "AND id IN (" + idList[0];
    for(int count = 1; count < idList.length; count++)
      clause += (", " + idList[count]);
    clause += ")";

    // The cast succeeds only if the handler's array was created as ObsRun[], which is what
    // getObjectsFromResultSet creates.
    return((ObsRun [])sqlHandler.getByClause(clause));
  }

  public static ObsRun []
    getByProgrammeID(int [] programmeIDlist)
  {
    String clause;

    // Same rules as getByID: null returns null, and an empty array fails on the first index.
    if(programmeIDlist == null)
      return(null);
    
    // Matches the programme_id column, so runs of several programmes come back in one array; {3,
    // 5} gives AND programme_id IN (3, 5).
    clause = "AND programme_id IN (" + programmeIDlist[0];

    for(int count = 1; count < programmeIDlist.length; count++)
      clause += (", " + programmeIDlist[count]);

    clause += ")";

    return((ObsRun [])sqlHandler.getByClause(clause));
  }





}//End of ObsRun
