/*
 * Holds one scheduled observing run as a mutable bean: programme and observing mode, telescope and
 * instrument, a from/to date pair kept as long values, allocated nights, people, scheduling
 * constraints and a published flag. The affiliation, remarks, observer, observer email and
 * assistant setters trim their input through a private null-safe helper before storing it. Dates
 * are kept raw and converted on demand to strings, Date objects and DateContainer fields through
 * DateConverter and DateContainer. Seeing is held as an integer in thousandths, with string
 * accessors converting to and from the decimal form, and cloneObj copies a run through the same
 * setters.
 */
package org.renvivel.ohs.dfs;

import java.math.BigDecimal;
import java.util.Date;

import org.renvivel.ohs.core.utilities.DateContainer;
import org.renvivel.ohs.core.utilities.DateConverter;

public class SchedRun extends BusinessObject
{

		/**
		 * Seeing is stored in thousandths, so this default reads back as "2.0" from
		 * getSeeingString.
		 */
		public static final int SEEING_DEFAULT = 2000;
	 	private int period_ = 0;              // period

	    private long tableId_  = 0;
	    private String progId_ = "";
        private String obsMode_ = "";
	    private String telescope_ = "";
	    private long fromDate_ = 0;
	    private long toDate_ = 0;
		private float nights = 0;    // nights allocated
	    private String piCoi_ = "";
	    private String affil_ = "";   // affiliation
	    private String instrument_ = "";
	    private String remarks_ = "";
		private String title_ = "";			
		private String observer_ = "";
		private String observerEmail_ = "";
		private long runId_= 0;
	    private String nightAssistant_ = "";
	    private String supportAssistant_ = "";
		public static final String ANY_MONTH = "any";
		/**
		 * Month starts as the "any" marker rather than empty, so a new run carries no month
		 * restriction until one is set.
		 */
		private String month_ = ANY_MONTH;
	    private String moon_ = "";
		private int seeing_ = SEEING_DEFAULT;
	    private int rank_ ;
	    private String nightFract_  = "";
	    private String rankClass_   = "";
	    private String lastMod_  = "";
        private int published_ = 0;
        private BigDecimal ipversion_ = null;
        private ObsRun obsRun_;
        /**
         * These two values feed the published field; isPublished treats only PRIVATE_FLAG as
         * unpublished.
         */
        public static final int PUBLIC_FLAG = 1;
        public static final int PRIVATE_FLAG = 0;
		
	
	public void setTableId(long value){tableId_ = value;}
	public long getTableId() {return tableId_;}

	public int getPeriod() {return period_;}
	public void setPeriod(int value){period_ = value;}

	public String getProgId() { return progId_; }
	public void setProgId(String value){progId_ = value;}

	public String getObsMode() { return obsMode_; }
	public void setObsMode(String value){obsMode_ = value;}
	
	public String getTelescope() { return telescope_; }
	public void setTelescope(String value){ telescope_ = value;}	

	public long getFromDate() { return fromDate_; }
	/**
	 * Both date-string getters convert the stored long on every call, so they always follow the
	 * latest setFromDate or setToDate.
	 */
	public String getFromDateString() { return DateConverter.longToString(getFromDate()); }
	public Date getFromDateObj() 
	{
		Date dateObj = DateConverter.longToDate(getFromDate());
		return dateObj;
	}
	public Date getToDateObj() 
	{
		Date dateObj = DateConverter.longToDate(getToDate());
		return dateObj;
	}
	/**
	 * Builds a fresh DateContainer from a freshly converted Date on each call; changing the
	 * returned fields does not alter fromDate_.
	 */
	public DateContainer getFromDateFields()
	{
		DateContainer date = DateContainer.convertDate(getFromDateObj());
		return date;
	}
	public DateContainer getToDateFields()
	{
		DateContainer date = DateContainer.convertDate(getToDateObj());
		return date;
	}
	
	public void setFromDate(long value){fromDate_ = value;}

	public long getToDate() { return toDate_; }
	public String getToDateString() { return DateConverter.longToString(getToDate()); }

	public void setToDate(long value){toDate_ = value;}

	public float getNight() { return nights; }
	public void setNight(float value){nights = value;}

	public String getPiCoi() { return piCoi_; }
	public void setPiCoi(String value){piCoi_ = value;}

	public String getAffil() { return affil_; }
	/**
	 * Trimming happens on the way in, so getAffil returns the trimmed text; a null argument is
	 * stored as null, not as the empty default.
	 */
	public void setAffil(String value){
		value = trim(value);
		affil_ = value;
	}

	public String getInstrument() { return instrument_; }
	public void setInstrument(String value){instrument_ = value;}

	public String getRemarks() { return remarks_; }
	public void setRemarks(String value){
		value = trim(value);
		remarks_ = value;
	}

	public String getTitle() { return title_; }
	public void setTitle(String value){title_ = value;}

	public String getObserver() { return observer_; }
	public void setObserver(String value){
		value = trim(value);
		observer_ = value;
	}

	public void setObserverEmail(String value){
		value = trim(value);
		observerEmail_ = value;
	}
	
	// null-safe trim of surrounding white space
	private String trim(String value)
	{
		if (null != value)
			value  = value.trim();
		return value;
	}
	
	public String getObserverEmail() {  return observerEmail_; }
	public void setRunId(long value){
		this.runId_ = value;
	}

	public long getRunId() {
	    return runId_;
	}	
	
	
	public void setNightAssistant(String value){
		value  = trim(value);
		nightAssistant_ = value;
	}

	public String getNightAssistant() {
	    return nightAssistant_;
	}	
	
	public String getSupportAssistant() {
	    return supportAssistant_;
	}	
	
	public void setSupportAssistant(String value){
		value  = trim(value);
		supportAssistant_ = value;
	}

	public String getMonth() {return month_;}
	public void setMonth(String value){ month_ = value; }
	
	public String getMoon() { return moon_; }
	public void setMoon(String value){ moon_ = value; }

	public int getSeeing() {return seeing_;}
	public void setSeeing(int value){seeing_ = value;}
	
	public int getRank() {return rank_;}
	public void setRank(int value){rank_ = value;}
	
	public String getNightFract_() { return nightFract_; }
	public void setNightFract_(String value){nightFract_ = value;}
	
	public String getRankClass() { return rankClass_; }
	public void setRankClass(String value){rankClass_ = value;}
	
	public String getLastMod() { return lastMod_; }
	public void setLastMod(String value){lastMod_ = value;}
	
	public int getPublished() {return published_;}
	public void setPublished(int value){published_ = value;}
	
	public BigDecimal getIpversion() { return ipversion_; }
	public void setIpversion(BigDecimal value){ipversion_ = value;}
	
	/**
	 * Visitors get nothing back from this run; the visitor and argument are not used.
	 */
	public Object accept(BusinessVisitor v, Object arg)
	{
		return null;
	}
	
	/**
	 * Returns the published flag.
	 * @return boolean
	 */
	public boolean isPublished() 
	{
		boolean result = false;
		if (getPublished()==PRIVATE_FLAG)
			result = false;
		else
			result = true;
		return result;
	}

	public void postProecess()
	{
		
	}
	
	
	
	/**
	 * Builds a new run by calling each setter with the matching getter, so trimmed fields are
	 * trimmed again; tableId_ and obsRun_ are not copied and stay at their defaults in the copy,
	 * and the ipversion BigDecimal reference is shared.
	 */
	public SchedRun cloneObj() {
		
		SchedRun schedRun = new SchedRun();
		
		schedRun.setAffil(getAffil());
		schedRun.setFromDate(getFromDate());
		schedRun.setInstrument(getInstrument());
		schedRun.setIpversion(getIpversion());
		schedRun.setLastMod(getLastMod());
		schedRun.setMonth(getMonth());
		schedRun.setMoon(getMoon());
		schedRun.setNight(getNight());
		schedRun.setNightAssistant(getNightAssistant());
		schedRun.setNightFract_(getNightFract_());
		schedRun.setObserver(getObserver());
		schedRun.setObserverEmail(getObserverEmail());
		schedRun.setObsMode(getObsMode());
		schedRun.setPeriod(getPeriod());
		schedRun.setPiCoi(getPiCoi());
		schedRun.setProgId(getProgId());
		schedRun.setPublished(getPublished());
		schedRun.setRank(getRank());
		schedRun.setRankClass(getRankClass());
		schedRun.setRemarks(getRemarks());
		schedRun.setRunId(getRunId());
		schedRun.setSeeing(getSeeing());
		schedRun.setSupportAssistant(getSupportAssistant());
		schedRun.setTelescope(getTelescope());
		schedRun.setTitle(getTitle());
		schedRun.setToDate(getToDate());

		
		return schedRun;
	}
	
/**
 * Divides the thousandths value by 1000, e.g. 1500 becomes "1.5" and the default 2000 becomes
 * "2.0"; zero or negative seeing, including the -1 stored for a blank string, yields null.
 */
public String getSeeingString() {
		String seeingString = null;
		int seeing = getSeeing();
		if (seeing > 0) {
			float f = (float)seeing / 1000;
			Float fFloat = new Float(f);
			seeingString = fFloat.toString();
		}
		
		return seeingString;
	}

	/**
	 * Reverses getSeeingString: "1.5" is parsed as a float, multiplied by 1000 and truncated to
	 * 1500. A null or empty string stores -1, which getSeeingString then reports as null. Text
	 * that is not a number makes the Float constructor throw NumberFormatException before anything
	 * is stored.
	 */
	public void setSeeingString(String seeingString) {
		int seeing = -1;
		if ((seeingString != null) && (!seeingString.equals(""))) {

			Float seeingFloat = new Float(seeingString);
			float f = seeingFloat.floatValue();
			f = f * 1000;
			seeing = (int) f;
		}
		setSeeing(seeing);
	}
	



}
