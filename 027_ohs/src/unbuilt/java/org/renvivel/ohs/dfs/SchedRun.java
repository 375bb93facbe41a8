package org.renvivel.ohs.dfs;

import java.math.BigDecimal;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.DateContainer;

/**
 *
 * Superclass to define properties and methods relating
 * to a class of Scheduleable observing runs
 */
public class SchedRun extends BusinessObject {

    /**
     * Seeing is kept in thousandths of an arc value unit, so 2000 stands for 2.0, matching
     * Seeing.MAX_SEEING.
     */
    public static final int SEEING_DEFAULT = 2000;

	private int period_=0;
	private long tableId_=0;
	private String progId_="";
	private String obsMode_="";
	private String telescope_ = "";
	private long fromDate_ = 0;
	private long toDate_ = 0;
	private float nights = 0;
	private String piCoi_ = "";
	private String affil_ = "";
	private String instrument_ = "";
	private String remarks_ = "";
	private String title_ = "";
	private String observer_ = "";
	private String observerEmail_ = "";
	private long runId_=0;
	private String nightAssistant_ = "";
	private String supportAssistant_ = "";

	public static final String ANY_MONTH = "any";
	private String month_ = ANY_MONTH;
	private String moon_ = "";
	private int seeing_ = SEEING_DEFAULT;
	private int rank_;

    private String nightFract_ = "";

    private String rankClass_ = "";

    private int published_ = 0;

    private BigDecimal ipversion_ = null;

    public static final int PUBLIC_FLAG = 1;
    public static final int PRIVATE_FLAG = 0;

	/**
	 * Primary key for hibernate database storage
	 * @param newValue
	 */
	public void setTableId(long newValue){
		this.tableId_ = newValue;
	}
	/**
	 * Primary key for hibernate database storage
	 * @return
	 */
	public long getTableId(){
		return tableId_;
	}

	/**
	 * The period of the run is was submitted
	 * @return period
	 */
	public int getPeriod(){
		return period_;
	}
	/**
	 * The period of the run is was submitted
	 * @param newVal
	 */
	public void setPeriod(int newVal){
		period_ = newVal;
	}
	/**
	 * The ESO program id
	 * @return progId
	 */
	public String getProgId(){
		return progId_;
	}
	/**
	 * The ESO program id
	 * @param progId
	 */
	public void setProgId(String newVal){
		this.progId_ = newVal;
	}
	/**
	 * The observation mode
	 * whether it is VISITOR or SERVICE
	 * @return obsMode
	 */
	public String getObsMode(){
		return obsMode_;
	}
	/**
	 * The observation mode
	 * whether it is ESO or VISITOR operated
	 * @param obsMode
	 */
	public void setObsMode(String newVal){
		this.obsMode_ = newVal;
	}
	/**
	 * Which telescope
	 * @return telescope
	 */
	public String getTelescope(){
		return telescope_;
	}
	/**
	 * Which telescope
	 * @param telescope
	 */
	public void setTelescope(String newVal){
		this.telescope_ = newVal;
	}
	/**
	 * The start date of the run
	 * @return fromDate
	 */
	public long getFromDate(){
		return fromDate_;
	}
	/**
	 * The start date of the run
	 * @return String
	 */
	public String getFromDateString(){
		return Convert.starcatDateToString(getFromDate());
	}
        /**
         * The start date of the run as a date object
         * @return date
         */
            public Date getFromDateObj(){
                Date dateObj = Convert.starcatDateToDate(getFromDate());
                return dateObj;
            }
      /**
       * The end date of the run as a date object
       * @return date
       */
          public Date getToDateObj(){
              Date dateObj = Convert.starcatDateToDate(getToDate());
              return dateObj;
          }
	/**
	 * When the run begins
	 * @return DateContainer
	 */
	public DateContainer getFromDateFields(){
		DateContainer date = DateContainer.convertDate(getFromDateObj());
		return date;
	}
        /**
         * When the run ends
         * @return DateContainer
         */
        public DateContainer getToDateFields(){
                DateContainer date = DateContainer.convertDate(getToDateObj());
                return date;
        }
	/**
	 * The start date of the run
	 * @param fromDate
	 */
	public void setFromDate(long newVal){
		this.fromDate_ = newVal;
	}
	/**
	 * The end date of the run
	 * @return toDate
	 */
	public long getToDate(){
		return toDate_;
	}
	/**
	 * The end date of the run
	 * @return String
	 */
	public String getToDateString(){
		return Convert.starcatDateToString(getToDate());
	}
	/**
	 * The end date of the run
	 * @param toDate
	 */
	public void setToDate(long newVal){
		this.toDate_ = newVal;
	}
	/**
	 * The night(s) of the run
	 * @return night
	 */
	public float getNight(){
		return nights;
	}
	/**
	 * The night(s) of the run
	 * @param night
	 */
	public void setNight(float newVal){
		this.nights = newVal;
	}
	/**
	 * The PI and COIs
	 * @return piCoi
	 */
	public String getPiCoi(){
		return piCoi_;
	}
	/**
	 * The PI and COIs
	 * @param piCoi
	 */
	public void setPiCoi(String newVal){
		this.piCoi_ = newVal;
	}
	/**
	 * The institution of the PI and COIs
	 * @return affil
	 */
	public String getAffil(){
		return affil_;
	}
	/**
	 * The institution of the PI and COIs
	 * @param affil
	 */
	public void setAffil(String newVal){
		// Whitespace is trimmed; null is kept as null rather than turned into an empty string.
		newVal = trim(newVal);
		this.affil_ = newVal;
	}
	/**
	 * The instrument used (eg UVES)
	 * @return instrument
	 */
	public String getInstrument(){
		return instrument_;
	}
	/**
	 * The instrument used
	 * @param instrument
	 */
	public void setInstrument(String newVal){
		this.instrument_ = newVal;
	}
	/**
	 * Overriding site requirements
	 * (eg moon, conditions, etc)
	 * @return remarks
	 */
	public String getRemarks(){
		return remarks_;
	}
	/**
	 * Overriding site requirements
	 * @param remarks
	 */
	public void setRemarks(String newVal){
		newVal = trim(newVal);
		this.remarks_ = newVal;
	}
	/**
	 * The run title
	 * @return title
	 */
	public String getTitle(){
		return title_;
	}
	/**
	 * The run title
	 * @param title
	 */
	public void setTitle(String newVal){
		this.title_ = newVal;
	}
	/**
	 * The on-site observer (when known) for VISITOR runs
	 * @return observer
	 */
	public String getObserver(){
		return observer_;
	}
	/**
	 * The on-site observer (when known) for VISITOR runs
	 * @param observer
	 */
	public void setObserver(String newVal){
		newVal = trim(newVal);
		this.observer_ = newVal;
	}
	/**
	 * set the observer email value
	 * @param newVal the new observer email
	 */
	public void setObserverEmail(String newVal) {
	    newVal = trim(newVal);
		this.observerEmail_ = newVal;
	}
	/**
	 * Get the observer email
	 * @return the observer email
	 */
	public String getObserverEmail(){
		return observerEmail_;
	}
	/**
	 * hibernate generated runId
	 * @param runId
	 */
	public void setRunId(long newVal){
		this.runId_ = newVal;
	}
	/**
	 * hibernate generated runId
	 * @return runId
	 */
	public long getRunId(){
		return runId_;
	}
	/**
	 * The night assistant for the run
	 * @param nightAssistant
	 */
	public void setNightAssistant(String newVal){
		newVal = trim(newVal);
		this.nightAssistant_ = newVal;
	}
	/**
	 * The night assistant for the run
	 * @return nightAssistant
	 */
	public String getNightAssistant(){
		return nightAssistant_;
	}
	/**
	 * The  physical trip support astronomer
	 * @return supportAssistant
	 */
	public String getSupportAssistant(){
		return supportAssistant_;
	}
	/**
	 * The  physical trip support astronomer
	 * @param supportAssistant
	 */
	public void setSupportAssistant(String newVal){
		newVal = trim(newVal);
		this.supportAssistant_ = newVal;
	}

	/**
	 * The month of the run
	 * MAY BE "ANY"
	 * @return month
	 */
	public String getMonth(){
		return month_;
	}
	/**
	 * The month of the run
	 * MAY BE "ANY"
	 * @param month
	 */
	public void setMonth(String newVal){
		this.month_ = newVal;
	}
	/**
	 * The moon conditions of the run
	 * @return moon
	 */
	public String getMoon(){
		return moon_;
	}
	/**
	 * The moon conditions of the run
	 * @param moon
	 */
	public void setMoon(String newVal){
		this.moon_ = newVal;
	}



	/**
	 * computed seeing value (from the allocated instrument)
	 * @return the seeing value
	 */
	public int getSeeing() {
	        return this.seeing_;
	    }
	/**
	 * set the discrete seeing value
	 * @param newVal the actual value
	 * @see setSeeingString
	 */
	public void setSeeing(int newVal) {
	        this.seeing_ = newVal;
	    }


	/**
	 * rank for this run
	 * @return rank
	 */
	public int getRank(){
		return rank_;
	}
	/**
	 * rank for this run
	 * @param rank
	 */
	public void setRank(int newVal){
		this.rank_ = newVal;
	}

    /**
     * @return Returns the nightFract_.
     */
    public String getNightFract_() {
        return nightFract_;
    }
    /**
     * @param nightFract The nightFract_ to set.
     */
    public void setNightFract_(String nightFract) {
        this.nightFract_ = nightFract;
    }

    public String getRankClass() {
        return rankClass_;
    }

    public void setRankClass(String rankClass) {
        rankClass_ = rankClass;
    }

    public int getPublished() {
        return published_;
    }

    public void setPublished(int published) {
        published_ = published;
    }

    public BigDecimal getIpversion() {
          return ipversion_;
    }

    public void setIpversion(BigDecimal ipversion) {
        ipversion_ = ipversion;
    }

    /**
     * Returns null unchanged, so callers may store null.
     */
    private String trim(String data) {
            if(data != null){
                data = data.trim();
            }
        return data;
    }

	public Object accept( BusinessVisitor v , Object map) {
		return null;
	}

    /**
     * @return Returns the published.
     */
    public boolean isPublished() {

        boolean result = false;

        // Any non-zero value counts as published, not just PUBLIC_FLAG.
        if(this.getPublished() == 0){
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Operate (or do nothing) on the instance immediately after
     * a hibernate load
     */

   public void postProecess(){
   }

   /**
    * Copies every field but the table id, which stays 0 so the copy has its own primary key; the
    * trimming setters run again on copied text.
    */
   public SchedRun cloneObj() {
       SchedRun copy = new SchedRun();
       copy.setAffil(getAffil());
       copy.setFromDate(getFromDate());
       copy.setInstrument(getInstrument());
       copy.setIpversion(getIpversion());
       copy.setMonth(getMonth());
       copy.setMoon(getMoon());
       copy.setNight(getNight());
       copy.setNightAssistant(getNightAssistant());
       copy.setNightFract_(getNightFract_());
       copy.setObserver(getObserver());
       copy.setObserverEmail(getObserverEmail());
       copy.setObsMode(getObsMode());
       copy.setPeriod(getPeriod());
       copy.setPiCoi(getPiCoi());
       copy.setProgId(getProgId());
       copy.setPublished(getPublished());
       copy.setRank(getRank());
       copy.setRankClass(getRankClass());
       copy.setRemarks(getRemarks());
       copy.setRunId(getRunId());
       copy.setSeeing(getSeeing());
       copy.setSupportAssistant(getSupportAssistant());
       copy.setTelescope(getTelescope());
       copy.setTitle(getTitle());
       copy.setToDate(getToDate());

       return copy;
   }

   //get the seeing string parameter for public consumption
   public String getSeeingString() {

       String seeingString = null;

       int seeing = this.getSeeing();

       // Zero or negative seeing, such as the -1 for unconstrained, gives null instead of a
       // string.
       if (seeing > 0) {

           // Divides by 1000: 1500 becomes "1.5".
           float f = (float) seeing / 1000;
           Float fFloat = new Float(f);
           seeingString = fFloat.toString();
        }

       return seeingString;
   }

   //set the seeing value from a string
   //the value is not known or unconstrained then set to -1
   public void setSeeingString(
                                   String seeingString) {

       // -1 marks a null or empty string as unknown or unconstrained.
       int seeing = -1;

       if ( ( (seeingString != null) && !(seeingString.equals("")) )) {

           // A non-numeric string throws NumberFormatException out of this setter.
           Float seeingFloat = new Float(seeingString);

           float f = seeingFloat.floatValue() * 1000;
           // The cast truncates, so a product such as 799.99994 from float rounding would be
           // stored as 799, not 800.
           seeing = (int) f;

       }

       this.setSeeing(seeing);

   }

}
