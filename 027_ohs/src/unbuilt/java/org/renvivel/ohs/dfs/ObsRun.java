package org.renvivel.ohs.dfs;

/**
 * Only the setters for grade, assigned time, proprietary time, rank, scheduled, run description,
 * run code, obs mode and sigma fire property change events.
 */
public class ObsRun extends BusinessObject {

    private static final long serialVersionUID = 1L;

	/**
	 * DEF_RANK equals the invalid rank, so a new run is unranked until setRank is called.
	 */
	public static final int DEF_INVALID_RANK = -1;
	public static final int DEF_RANK = DEF_INVALID_RANK;
	/**
	 * These statics are not final. Changing DEF_PROPRIETARY_PERIOD affects only runs created
	 * afterwards, since each copies it into proprietaryPeriod_ at construction.
	 */
	public static int DEF_PROPRIETARY_PERIOD = 12;
	public static int SHOWCOMMENT = 1;
	public static int DONTSHOWCOMMENT = 0;

    private boolean  delayedInstrument_ = false;
    private String   note_ = "";
    private long      runId_ = 0;
    private String   status_ = "";
    private String   telescope_ = "";
    private int      period_ = 0;
    private String   instrument_ = "";
    private String   reqTime_ = "";
    /**
     * -1 marks grade, both assigned times and the programme id as not yet set. The int and float
     * assigned times are separate fields, and neither setter updates the other.
     */
    private float     grade_ = -1;
    private int     intAssignedTime_ = -1;
    private float     assignedTime_ = -1;
    private String   scheduled_ = "";
    private String   runDesc_ = "";
    private String   runCode_ = "";
    private int      rank_ = DEF_INVALID_RANK;
    private int      proprietaryPeriod_ = DEF_PROPRIETARY_PERIOD;
    private String   obsMode_ = "";
    private String   month_ = "";
    private String   moon_ = "";
    private String   seeing_ = "";
    private float     sigma_ = 0;
    private String   skyTransparency_ = "";
    private long 	 programmeId_ = -1;	

    /**
     * Starts at DONTSHOWCOMMENT (0); the setter accepts any int, not only the two constants.
     */
    private int 	 showCommentFlag_ = DONTSHOWCOMMENT;


    /**
     * Sets the programmeId.
     */
    public void setProgrammeId( long newValue ) {
        programmeId_ = newValue;
    }


    /**
     * Gets the programmeId.
     */
    public long getProgrammeId()  {
        return programmeId_;
    }


    /**
     * Sets the table id.
     */
    public void setTableId( long newValue) {
        // Table id and run id share one field.
        runId_ = newValue;
    }


    /**
     * Gets the table id.
     */
    public long getTableId() {
        return runId_;
    }


	public boolean isAlternate() {
		// The whole string must match: "x/alt" is true, while "/alt" and "x/alt/" are false. A
		// null run description throws NullPointerException.
		return getRunDesc().matches(".+/alt$");
	}


    /**
     * Sets the telescope.
     */
    public void setTelescope( String newValue ) {
        telescope_ = newValue;
    }


    /**
     * Gets the telescope.
     */
    public String getTelescope() {
        return telescope_;
    }


    /**
     * Sets the status.
     */
    public void setStatus( String newValue ) {
        status_ = newValue;
    }


    /**
     * Gets the status.
     */
    public String getStatus() {
        return status_;
    }


    /**
     * Sets the note.
     */
    public void setNote( String newValue ) {
        note_ = newValue;
    }


    /**
     * Gets the note.
     */
    public String getNote() {
        return note_;
    }

    /**
     * Sets the instrument.
     */
    public void setInstrument( String newValue ) {
        instrument_ = newValue;
    }


    /**
     * Gets the instrument.
     */
    public String getInstrument() {
        return instrument_;
    }


    /**
     * Sets the reqtime.
     */
    public void  setReqTime( String newValue ) {
        reqTime_ = newValue;
    }


    /**
     * Gets the reqtime.
     */
    public String getReqTime() {
        return reqTime_;
    }


    /**
     * Sets the grade.
     */
    public void setGrade( float newValue ) {
        grade_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the grade.
     */
    public float getGrade() {
        return grade_;
    }


    /**
     * Sets the assigned time.
     */
    public void setAssignedTime( float newValue ) {
        assignedTime_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the assigned time.
     */
    public float getAssignedTime() {
        return assignedTime_;
    }


    /**
     * Sets the proprietary time.
     */
    public void setProprietaryTime( int newValue ) {
        proprietaryPeriod_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the proprietary time.
     */
    public int getProprietaryTime() {
        return proprietaryPeriod_;
    }


    /**
     * Sets the rank.
     */
    public void setRank( int newValue ) {
        rank_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the rank.
     */
    public int getRank() {
        return rank_;
    }

    public String getScheduled() {
        return scheduled_;
    }

    public void   setScheduled( String newValue ) {
        scheduled_ = newValue;
        firePropertyChangeEvent();  
    }

    public String getRunDesc() {
        return runDesc_;
    }

    public void   setRunDesc( String newValue ) {
        runDesc_ = newValue;
        firePropertyChangeEvent();
    }

    public String getRunCode() {
        return runCode_;
    }

    public void   setRunCode( String newValue ) {
        runCode_ = newValue;
        firePropertyChangeEvent();
    }

    public void setObsMode(String newValue) {
        obsMode_ = newValue;
        firePropertyChangeEvent();
    }

    public String getObsMode() {
        return obsMode_;
    }


    public void   setMonth( String newValue ) {
        month_ = newValue;
    }


    public String getMonth() {
        return month_;
    }



    public void   setMoon( String newValue ) {
        moon_ = newValue;
    }



    public String getMoon() {
        return moon_;
    }



    public void   setSeeing( String newValue ) {
        seeing_ = newValue;
    }



    public String getSeeing() {
        return seeing_;
    }



    public void  setSigma( float newValue ) {
        sigma_ = newValue;
        firePropertyChangeEvent();
    }


    public float getSigma() {
        return sigma_ ;
    }


    public void setSkyTransparency( String newValue ) {
        skyTransparency_ = newValue;
    }


    public String getSkyTransparency() {
        return skyTransparency_ ;
    }


   @Override
   public Object accept(BusinessVisitor v, Object arg) {
       return null;
   }

   /**
    * This method is used for showing comment field.
    * 
    * @param showComment
    */
   public void setShowCommentFlag( int showComment ) {
       showCommentFlag_ = showComment;
   }

   
   /**
    * This method is used for showing comment field.
    * 
    * @return flag value
    */
   public int getShowCommentFlag() {
       return  showCommentFlag_;
   }

  @Override
public void  postProecess() {
  }

	public void setPeriod(int period_) {
	    this.period_ = period_;
	}
	
	public int getPeriod() {
		return this.period_;
	}

	
    public void setDBAssignedTime(int assignedTime) {
        this.intAssignedTime_ = assignedTime;
    }

	
    public int getDBAssignedTime() {
        return intAssignedTime_;
    }

	/**
	 * @return Returns the delayedInstrument.
	 */
	public boolean isDelayedInstrument() {
		return delayedInstrument_;
	}
	/**
	 * @param delayedInstrument The delayedInstrument to set.
	 */
	public void setDelayedInstrument(boolean delayedInstrument) {
		delayedInstrument_ = delayedInstrument;
	}
	
	
	/**
	 * Builds a run code by replacing the last three characters of the
	 * current run code with the given run description in parentheses.
	 * @param runDesc
	 * @return the new run code
	 */
	public String buildRunCode(String runDesc) 
	{
		// A run code shorter than three characters throws StringIndexOutOfBoundsException, and a
		// null one throws NullPointerException.
		String runCodeString = getRunCode();
		runCodeString = runCodeString.trim();
		final int strlen = runCodeString.length();
			
		// Length is taken from the trimmed code. Example:
		// "12345" with "alt" keeps "12" and gives "12(alt)".
		int indexOfClosedBrk = strlen - 3;
		String run_code = runCodeString.substring(0, indexOfClosedBrk) + "("
				+ runDesc + ")";
		return run_code;
	}

} // class ObsRun
