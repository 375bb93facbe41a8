package org.renvivel.ohs.dfs.phase1;

import java.math.BigDecimal;
import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.DateContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class SchedRun extends BusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * A default seeing value in milliarcsecs (2.0 arcsec). To be used when no other value is supplied.
	 */
	public static final int SEEING_DEFAULT = 2000;

	private int period_ = 0;
	
	private int pushPullFactor = 0;

	/**
	 * @return the pushPullFactor
	 */
	public int getPushPullFactor() {
		return pushPullFactor;
	}

	private long tableId_ = 0;
	private String progId_ = "";
	private String obsMode_ = "";
	private String telescope_ = "";
	/**
	 * Both dates are StarCAT date values. The get...String, ...Obj and ...Fields methods convert
	 * them through Convert.
	 */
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
	private long runId_ = 0;
	private String nightAssistant_ = "";
	private String supportAssistant_ = "";

	final public static String ANY_MONTH = "any";
	/**
	 * "any" means the run is not tied to a month.
	 */
	private String month_ = ANY_MONTH;
	private String moon_ = "";
	private int seeing_ = SEEING_DEFAULT;
	private int rank_;
	private String nightFract_ = "";
	private String rankClass_ = "";
	private int published_ = 0;
	private BigDecimal ipversion_ = null;
    
    /** Value of Public Flag */
    public static final int PUBLIC_FLAG = 1;
    
    /** Value of Private Flag */
    public static final int PRIVATE_FLAG = 0;

	
	/**
	 *  Sets the primary key of the SchedRun object
	 *
	 *@param  newValue  The new tableId value
	 */
	public void setTableId( long newValue ) {
		tableId_ = newValue;
	}


	/**
	 *  Gets the tableId attribute of the SchedRun object
	 *
	 *@return    The primary key value
	 */
	public long getTableId() {
		return tableId_;
	}

	/**
	 *  Gets the period.
	 *
	 *@return    The period.
	 */
	public int getPeriod() {
		return period_;
	}


	/**
	 *  Sets the period of this schedule run.
	 *
	 *@param  period  The period of the schedule run.
	 */
	public void setPeriod( int period ) {
		period_ = period;
	}


	/**
	 *  Gets the progId attribute of the SchedRun object
	 *
	 *@return    The progId value
	 */
	public String getProgId() {
		return progId_;
	}


	/**
	 *  Sets the progId attribute of the SchedRun object
	 *
	 *@param  progId  The new progId value
	 */
	public void setProgId( String progId ) {
		progId_ = progId;
	}


	/**
	 *  Gets the observation mode, either visitor or service.
	 *
	 *@return    The observation mode
	 */
	public String getObsMode() {
		return obsMode_;
	}


	/**
	 *  Sets the observation mode. These can either be visitor or service.
	 *
	 *@param  obsMode  The observation mode.
	 */
	public void setObsMode( String obsMode ) {
		obsMode_ = obsMode;
	}


	/**
	 *  Gets the telescope name.
	 *
	 *@return    The telescope name
	 */
	public String getTelescope() {
		return telescope_;
	}


	/**
	 *  Sets the telescope name.
	 *
	 *@param  telescope  The telescope name.
	 */
	public void setTelescope( String telescope ) {
		telescope_ = telescope;
	}


	/**
	 *  Gets the fromDate.
	 *
	 *@return    The date.
	 */
	public long getFromDate() {
		return fromDate_;
	}
	
	/**
	 *  Gets the fromDate as a string.
	 *
	 *@return    The date.
	 */
	public String getFromDateString() {
		return Convert.starcatDateToString(getFromDate());
	}


	/**
	 *  Gets the fromDate as a Date Object.
	 *
	 *@return    The date Object.
	 */
	public Date getFromDateObj() {
		Date dateObj = Convert.starcatDateToDate( getFromDate() );
		return dateObj;
	}

	/**
	 *  Gets the toDate as a Date Object.
	 *
	 *@return    The date Object.
	 */
	public Date getToDateObj() {
		Date dateObj = Convert.starcatDateToDate( getToDate() );
		return dateObj;
	}


	/**
	 *  Gets the fromDate as a DateContainer.
	 *
	 *@return    The date Container.
	 */
	public DateContainer getFromDateFields() {
		DateContainer date = DateContainer.convertDate( getFromDateObj() );
		return date;
	}

	/**
	 *  Gets the toDate as a DateContainer.
	 *
	 *@return    The date Container.
	 */
	public DateContainer getToDateFields() {
		DateContainer date = DateContainer.convertDate( getToDateObj() );
		return date;
	}

	/**
	 *  Sets the fromDate. The date format is in terms of the StarCAT Date
	 *  fields.
	 *
	 *@param  fromDate  Date fields.
	 */
	public void setFromDate( long fromDate ) {
		fromDate_ = fromDate;
	}


	/**
	 *  Gets the toDate.
	 *
	 *
	 *@return    The date.
	 */
	public long getToDate() {
		return toDate_;
	}
	
	/**
	 *  Gets the toDate as a string.
	 *
	 *@return    The date.
	 */
	public String getToDateString() {
		return Convert.starcatDateToString(getToDate());
	}



	/**
	 *  Sets the toDate. The date format is in terms of the StarCAT Date fields.
	 *
	 *@param  toDate  Date fields.
	 */
	public void setToDate( long toDate ) {
		toDate_ = toDate;
	}


	/**
	 *  Gets the number of nights.
	 *
	 *@return    The night.
	 */
	public float getNight() {
		return nights;
	}


	/**
	 *  Sets the number of nights.
	 *
	 *@param  night  The new night value
	 */
	public void setNight( float night ) {
		nights = night;
	}


	/**
	 *  Gets the PI/CoI name.
	 *
	 *@return    The PI/CoI name
	 */
	public String getPiCoi() {
		return piCoi_;
	}


	/**
	 *  Sets the persons name details for PI/CoI.
	 *
	 *@param  piCoi  The PI/CoI name value
	 */
	public void setPiCoi( String piCoi ) {
		piCoi_ = piCoi;
	}


	/**
	 *  Gets the affiliation details.
	 *
	 *@return    The affiliation details
	 */
	public String getAffil() {
		return affil_;
	}


	/**
	 *  Sets the affiliation details.
	 *
	 *@param  affil  The affiliation details
	 */
	public void setAffil( String affil ) {
		// Null is kept as null. Other values lose leading and trailing blanks.
		affil = trim(affil);
		affil_ = affil;
	}

	
	/**
	 *  Gets the instrument details.
	 *
	 *@return    The instrument name
	 */
	public String getInstrument() {
		return instrument_;
	}


	/**
	 *  Sets the instrument details.
	 *
	 *@param  instrument  The new instrument values
	 */
	public void setInstrument( String instrument ) {
		instrument_ = instrument;
	}


	/**
	 *  Gets the remarks details.
	 *
	 *@return    The remarks.
	 */
	public String getRemarks() {
		return remarks_;
	}


	/**
	 *  Sets the remarks details.
	 *
	 *@param  remarks  The new remarks value
	 */
	public void setRemarks( String remarks ) {
		remarks = trim(remarks);
		remarks_ = remarks;
	}

	/**
	 *  Gets the title of the run.
	 *
	 *@return    The run title
	 */
	public String getTitle() {
		return title_;
	}


	/**
	 *  Sets the title of the run
	 *
	 *@param  title  The new title value
	 */
	public void setTitle( String title ) {
		title_ = title;
	}


	/**
	 *  Gets the primary observer.
	 *
	 *@return    The observer
	 */
	public String getObserver() {
		return observer_;
	}


	/**
	 *  Sets the primary observer name details.
	 *
	 *@param  observer  The new observer value
	 */
	public void setObserver( String observer ) {
		observer = trim(observer);
		observer_ = observer;
	}


	/**
	 *  Sets the observer's email address.
	 *
	 *@param  observerEmail  The observer's email address.
	 */
	public void setObserverEmail( String observerEmail ) {
		observerEmail = trim(observerEmail);
		observerEmail_ = observerEmail;
	}
	
	/**
	 * Returns null for null input, so the trimmed setters can still store null even though the
	 * fields start as "".
	 */
	private String trim(String data){
		if (data != null) {
			data = data.trim();
		}
		return data;
	}

	/**
	 *  Gets the observer's email address.
	 *
	 *@return    The observer's email address.
	 */
	public String getObserverEmail() {
		return observerEmail_;
	}


	/**
	 *  Sets the schedule runId.
	 *
	 *@param  runId  The new runId value
	 */
	public void setRunId( long runId ) {
		runId_ = runId;
	}


	/**
	 *  Gets the schedule runId.
	 *
	 *@return    The runId value
	 */
	public long getRunId() {
		return runId_;
	}


	/**
	 *  Sets the name of the Night Assistant.
	 *
	 *@param  nightAssistant  The new night assistant value
	 */
	public void setNightAssistant( String nightAssistant ) {
		nightAssistant = trim(nightAssistant);
		nightAssistant_ = nightAssistant;
	}


	/**
	 *  Gets the name of the Night Assistant.
	 *
	 *@return    The night assistant value
	 */
	public String getNightAssistant() {
		return nightAssistant_;
	}


	/**
	 *  Gets the name of the assistant assigned to a run.
	 *
	 *@return    The name of the assistant.
	 */
	public String getSupportAssistant() {
		return supportAssistant_;
	}


	/**
	 *  Sets the name of an assistant assigned to a run.
	 *
	 *@param  supportAssistant  The name of the assistant assigned to a run.
	 */
	public void setSupportAssistant( String supportAssistant ) {
		supportAssistant = trim(supportAssistant);
		supportAssistant_ = supportAssistant;
	}


	/**
	 *  Gets the month assigned to an SchedRun.
	 *
	 *@return    The month
	 */
	public String getMonth() {
		return month_;
	}


	/**
	 *  Sets the month assigned to an SchedRun.
	 *
	 *@param  month  The month
	 */
	public void setMonth( String month ) {
		month_ = month;
	}


	/**
	 *  Gets the moon attribute of the SchedRun object
	 *
	 *@return    The moon value
	 */
	public String getMoon() {
		return moon_;
	}


	/**
	 *  Sets the moon attribute of the SchedRun object
	 *
	 *@param  moon  The new moon value
	 */
	public void setMoon( String moon ) {
		moon_ = moon;
	}


	/**
	 *  Gets the seeing attribute of the SchedRun object.
	 *  Units are milliarcsecs.
	 *
	 *@return    The seeing value
	 */
	public int getSeeing() {
		return seeing_;
	}


	/**
	 *  Sets the seeing attribute of the SchedRun object.
	 *  Units are milliarcsecs.
	 *
	 *@param  seeing  The new seeing value
	 */
	public void setSeeing( int seeing ) {
		seeing_ = seeing;
	}


	/**
	 *  Gets the rank attribute of the SchedRun object
	 *
	 *@return    The rank value
	 */
	public int getRank() {
		return rank_;
	}


	/**
	 *  Sets the rank attribute of the SchedRun object
	 *
	 *@param  rank  The new rank value
	 */
	public void setRank( int rank ) {
		rank_ = rank;
	}


	/**
	 *  Gets the nightFract_ attribute of the SchedRun object
	 *
	 *@return    The nightFract_ value
	 */
	public String getNightFract_() {
		return nightFract_;
	}


	/**
	 *  Sets the nightFract_ attribute of the SchedRun object
	 *
	 *@param  nightFract  The new nightFract_ value
	 */
	public void setNightFract_( String nightFract ) {
		nightFract_ = nightFract;
	}


	/**
	 *  Gets the rankClass attribute of the SchedRun object
	 *
	 *@return    The rankClass value
	 */
	public String getRankClass() {
		return rankClass_;
	}


	/**
	 *  Sets the rankClass attribute of the SchedRun object
	 *
	 *@param  rankClass  The new rankClass value
	 */
	public void setRankClass( String rankClass ) {
		rankClass_ = rankClass;
	}


	/**
	 *  Gets the published attribute of the SchedRun object.
	 *	It tells if information on the run can be published
	 *	or if is should be private.
	 *
	 *@return    The published.
	 */
	public int getPublished() {
		return published_;
	}


	/**
	 *  Sets the published attribute of the SchedRun object.
	 *	This method sets if information on the run can be published
	 *	or if is should be private. The default value is 0 which indicates private.
	 *	A value on 1 indicates that the information can be made available through
	 *	public interfaces.
	 *
	 *@param published      The new published value.
	 */
	public void setPublished( int published ) {
		published_ = published;
	}
	
	
	public BigDecimal getIpversion(){
		return ipversion_;
	}
	
	
	public void setIpversion( BigDecimal ipversion) {
		
		ipversion_ = ipversion;
	}

	@Override
	public Object accept(BusinessVisitor v, Object arg) { 
		return null;
	}
	
	public boolean isPublished(){
		
		boolean result = false;
		
		// Only 0 counts as private. Any other value, not just PUBLIC_FLAG, reads as published.
		if (getPublished() == PRIVATE_FLAG) {
			result = false;
		}
		else{
			result = true;
		}
		
		return result;
	}


	@Override
	public void postProecess() {
		
	}
	
	/**
	 * Copies through the setters, so affil, remarks, observer, email and assistant names are
	 * trimmed again. The table id and push-pull factor are not copied and keep their defaults of
	 * 0.
	 */
	public SchedRun cloneObj() {
		SchedRun schedRun = new SchedRun();
		
		schedRun.setAffil(getAffil());
		schedRun.setFromDate(getFromDate());
		schedRun.setInstrument(getInstrument());
		// The copy holds the same BigDecimal reference. BigDecimal is immutable.
		schedRun.setIpversion(getIpversion());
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
	 * 
	 * @return A string containing the seeing value in arcsecs or null, for no seeing value found.
	 */
	public String getSeeingString() {
		
		String seeingString = null;
		
		int seeing = getSeeing();
		// Database units are milliarcsecs so need to convert to a float e.g. 3200 -> 3.2
		if (seeing > 0) {
			 // Dividing by a float literal keeps the fraction, e.g. 3200 gives 3.2 where integer
			 // division would give 3.
			 float f = seeing / 1000.f;
			
			 Float fFloat = new Float(f);
			 seeingString = fFloat.toString();
		}
				
		return seeingString;
	}

	/**
	 * @param seeingString the seeingString to set
	 */
	public void setSeeingString(String seeingString) {
		
		// A null or empty string stores -1, which getSeeingString reports as null.
		int seeing = -1;
		
		if ((seeingString != null) && !seeingString.equals("")) {
			// Throws NumberFormatException for text that is not a number.
			Float seeingFloat = new Float(seeingString);
			float f = (seeingFloat*1000);
			// Converts arcsecs to milliarcsecs, e.g. "3.2" gives 3200. The cast drops any fraction
			// of a milliarcsec.
			seeing = (int) f;
		}
		
		setSeeing(seeing);
	}

}
