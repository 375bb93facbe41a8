package org.renvivel.ohs.phase2.orang;

import java.math.BigDecimal;
import java.util.Date;

import org.renvivel.ohs.core.utilities.DateContainer;
import org.renvivel.ohs.scripting.TimeIntervalSetAPI;

/**
 * 
 * An interface to access OB information from script environment
 *
 */
public interface ObScheduleInfoAPI 
{
	/**
	 * Read-only view of one OB and its scheduling run for scripts. Only the rank score and rank
	 * description can be written through it.
	 */
	long getCreationDate() ;
	
	int getRepeats() ;
	
	int getRunId() ;
	
	String getStatus() ;
	
	String getType() ;
	
	int getUserId() ;
	
	String getUserPriority() ;
	
	/**
	 * The string getters for airmass, declination, RA, seeing and lunar illumination return
	 * formatted numbers such as "001.20", not raw values.
	 */
	String getAirmass() ;
	
	String getDec() ;
	
	double getDiffDec() ;
	
	double getDiffRA() ;
	
	String getFractionalLunarIllumination() ;
	
	int getMoonAngularDistance() ;
	
	double getPropDec() ;
	
	double getPropRA() ;
	
	String getRa() ;
	
	String getSeeing() ;
	
	String getSkyTransparency() ;
	
	float getStrehlRatio() ;
	
	int getExecutionTime() ;
	
	int getPeriod() ;
	
	String getProgId() ;
	
	String getObsMode() ;
	
	String getTelescope() ;
	
	long getFromDate() ;
	
	String getFromDateString() ;
	
	Date getFromDateObj() ;
	
	Date getToDateObj() ;
	
	DateContainer getFromDateFields() ;
	
	DateContainer getToDateFields() ;
	
	long getToDate() ;
	
	String getToDateString() ;
	
	float getNight() ;
	
	String getPiCoi() ;
	
	String getAffil() ;
	
	String getInstrument() ;
	
	String getRemarks() ;
	
	String getTitle() ;
	
	String getObserver() ;
	
	String getObserverEmail() ;
	
	String getNightAssistant() ;
	
	String getSupportAssistant() ;
	
	String getMonth() ;
	
	String getMoon() ;
	
	int getSchedSeeing() ;
	
	int getRank() ;
	
	String getNightFract() ;
	
	String getRankClass() ;
	
	/**
	 * The adaptor always returns "0" here.
	 */
	String getLastMod() ;
	
	int getPublished() ;
	
	BigDecimal getIpversion() ;
	
	boolean isPublished() ;
	
	String getSeeingString() ;
	
	boolean getChilean() ; 
	
	boolean getPreImaging() ; 
	
	boolean getCarryOver() ;
	
	boolean getLarge() ; 
	
	boolean getTimeCritical() ;
	
	boolean isRunStarted() ; 
	
	/**
	 * 
	 * @return the time intervals for this OB
	 */
	TimeIntervalSetAPI getTimeIntervals() ;
	
	/**
	 * 
	 * @return the sidereal time intervals in case the OB contains related constraints
	 */
	TimeIntervalSetAPI getSTTimeIntervals() ;  	
	
	/**
	 * 
	 * @param rank a string representing the resulting rank 
	 */
	void setRankScore( String rank ) ; 
   /**
    * 
    * @param desc a string describing the resulting rank 
    */
	void setRankDescription( String desc ) ; 
	/**
	 * 
	 * @return the rank score of the rank algorithm in case it has been executed
	 */
	String getRankScore() ; 
   /**
    * 
    * @return the rank description in case it has been used
    */
	String getRankDescription() ; 
	
	/**
	 * Reports whether the wrapped schedule info flags the second half of the time interval.
	 */
	boolean getSecondHalfTimeInterval() ;
   OBScheduleInfo getObSchedInfo();
}
