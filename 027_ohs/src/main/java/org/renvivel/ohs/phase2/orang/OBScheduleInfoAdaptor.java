/*
 * Wraps one OBScheduleInfo and answers each ObScheduleInfoAPI query by walking from its OB to one
 * of three parts: the target and constraint info (getObInfo), the scheduling run (getSchedRun) or
 * the run properties (getRunProperties). Most values pass through unchanged. Airmass, seeing,
 * lunar illumination and the coordinates are turned into fixed-pattern strings by the format
 * helpers, and RA and Dec are first converted to degrees. Rank score and rank description are the
 * only values written; they are stored on the wrapped object, so any other holder of that
 * OBScheduleInfo sees them. Nothing is cached, so every call reads the current state.
 */
package org.renvivel.ohs.phase2.orang;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import org.renvivel.ohs.core.utilities.DateContainer;
import org.renvivel.ohs.scripting.TimeIntervalSetAPI;
import org.renvivel.ohs.scripting.TimeIntervalSetAdaptor;

/**
 * An adaptor for the OBScheduleInfo object, exposing it through the ObScheduleInfoAPI interface.
 *
 */
public class OBScheduleInfoAdaptor implements ObScheduleInfoAPI
{
   /**
    * The wrapped schedule entry must not be null, because every accessor dereferences it and the
    * constructor does not check.
    */
   private OBScheduleInfo obSchedInfo ; 
	
	public OBScheduleInfoAdaptor( OBScheduleInfo info )
	{
		this.obSchedInfo = info ; 
	}
	
	public String getAffil()
	{
		return obSchedInfo.getOb().getSchedRun().getAffil() ; 
	}
	
	public String getAirmass()
	{
		return format( obSchedInfo.getOb().getObInfo().getAirmass() ) ; 
	}
	
	public long getCreationDate()
	{
		return obSchedInfo.getOb().getObInfo().getCreationDate() ; 
	}
	
	public String getDec()
	{
		// The stored declination is divided by 206265.0 and then by 1000. Math.toDegrees treats
		// that result as radians, and the degrees are then padded by format, e.g. 12.5 becomes
		// "012.50".
		double dec = Math.toDegrees( obSchedInfo.getOb().getObInfo().getDec()/206265.0/1000 ) ;
		return format( dec ) ; 
	}
	
	public double getDiffDec()
	{
		double diffDec = obSchedInfo.getOb().getObInfo().getDiffDec() ; 
		return diffDec ; 
	}
	
	public double getDiffRA()
	{
		double diffRA = obSchedInfo.getOb().getObInfo().getDiffRA() ;
		return diffRA ; 
	}
	
	public int getExecutionTime()
	{
		return obSchedInfo.getOb().getObInfo().getExecutionTime() ; 
	}
	
	public String getFractionalLunarIllumination()
	{
		return format( obSchedInfo.getOb().getObInfo().getFractionalLunarIllumination() ) ;
	}
	
	public long getFromDate()
	{
		return obSchedInfo.getOb().getSchedRun().getFromDate() ;
	}
	
	public DateContainer getFromDateFields()
	{
		return obSchedInfo.getOb().getSchedRun().getFromDateFields() ; 
	}
	
	public Date getFromDateObj()
	{
		return obSchedInfo.getOb().getSchedRun().getFromDateObj() ; 
	}
	
	public String getFromDateString()
	{
		return obSchedInfo.getOb().getSchedRun().getFromDateString() ; 
	}
	
	public String getInstrument()
	{
		return obSchedInfo.getOb().getSchedRun().getInstrument() ;
	}
	
	public BigDecimal getIpversion()
	{
		return obSchedInfo.getOb().getSchedRun().getIpversion() ;
	}
	
	public String getLastMod()
	{
		// Always yields the constant string "0"; the wrapped OB is not consulted.
		return "0" ; 
	}
	
	public String getMonth()
	{
		return obSchedInfo.getOb().getSchedRun().getMonth() ; 
	}
	
	public String getMoon()
	{
		return obSchedInfo.getOb().getSchedRun().getMoon() ; 
	}
	
	public int getMoonAngularDistance()
	{
		return obSchedInfo.getOb().getObInfo().getMoonAngularDistance() ; 
	}
	
	public float getNight()
	{
		return obSchedInfo.getOb().getSchedRun().getNight() ; 
	}
	
	public String getNightAssistant()
	{
		return obSchedInfo.getOb().getSchedRun().getNightAssistant() ;
	}
	
	public String getNightFract()
	{
		return obSchedInfo.getOb().getSchedRun().getNightFract_() ; 
	}
	
	public String getObserver()
	{
		return obSchedInfo.getOb().getSchedRun().getObserver() ; 
	}
	
	public String getObserverEmail()
	{
		return obSchedInfo.getOb().getSchedRun().getObserverEmail() ; 
	}
	
	public String getObsMode()
	{
		return obSchedInfo.getOb().getSchedRun().getObsMode() ; 
	}
	
	public int getPeriod()
	{
		return obSchedInfo.getOb().getSchedRun().getPeriod() ; 
	}
	
	public String getPiCoi()
	{
		return obSchedInfo.getOb().getSchedRun().getPiCoi() ;
	}
	
	public String getProgId()
	{
		return obSchedInfo.getOb().getSchedRun().getProgId() ; 
	}
	
	public double getPropDec()
	{
		double propDec = obSchedInfo.getOb().getObInfo().getPropDec() ; 
		return propDec ; 
	}
	
	public double getPropRA()
	{
		double propRA = obSchedInfo.getOb().getObInfo().getPropRA() ; 
		return propRA ; 
	}
	
	public int getPublished()
	{
		return obSchedInfo.getOb().getSchedRun().getPublished() ; 
	}
	
	public String getRa()
	{
		// The stored RA is multiplied by a fixed factor and the product is passed to
		// Math.toDegrees, so the product is treated as radians. A negative result keeps its minus
		// sign in the formatted string.
		double ra = Math.toDegrees( obSchedInfo.getOb().getObInfo().getRa() * 7.272205216643e-08 ) ; 
		return format( ra ) ; 
	}
	
	public int getRank()
	{
		return obSchedInfo.getOb().getSchedRun().getRank() ; 
	}
	
	public String getRankClass()
	{
		return obSchedInfo.getOb().getSchedRun().getRankClass() ; 
	}
	
	public String getRemarks()
	{
		return obSchedInfo.getOb().getSchedRun().getRemarks() ; 
	}
	
	public int getRepeats()
	{
		return obSchedInfo.getOb().getObInfo().getRepeats() ;
	}
	
	public int getRunId()
	{
		return obSchedInfo.getOb().getObInfo().getRunId() ;
	}
	
	/**
	 * Returns the run's integer seeing, unlike getSeeing, which formats the OB's own seeing
	 * constraint as a string.
	 */
	public int getSchedSeeing()
	{
		return obSchedInfo.getOb().getSchedRun().getSeeing() ;
	}
	
	public String getSeeing()
	{
		return format( obSchedInfo.getOb().getObInfo().getSeeing() ) ; 
	}
	
	public String getSeeingString()
	{
		return obSchedInfo.getOb().getSchedRun().getSeeingString() ;
	}
	
	public String getSkyTransparency()
	{
		return obSchedInfo.getOb().getObInfo().getSkyTransparency() ; 
	}
	
	public String getStatus()
	{
		return obSchedInfo.getOb().getObInfo().getStatus() ; 
	}
	
	public float getStrehlRatio()
	{
		return obSchedInfo.getOb().getObInfo().getStrehlRatio() ;
	}
	
	public String getSupportAssistant()
	{
		return obSchedInfo.getOb().getSchedRun().getSupportAssistant() ;
	}
	
	public String getTelescope()
	{
		return obSchedInfo.getOb().getSchedRun().getTelescope() ;
	}
	
	public String getTitle()
	{
		return obSchedInfo.getOb().getSchedRun().getTitle() ; 
	}
	
	public long getToDate()
	{
		return obSchedInfo.getOb().getSchedRun().getToDate() ;
	}
	
	public DateContainer getToDateFields()
	{
		return obSchedInfo.getOb().getSchedRun().getToDateFields() ; 
	}
	
	public Date getToDateObj()
	{
		return obSchedInfo.getOb().getSchedRun().getToDateObj() ; 
	}
	
	public String getToDateString()
	{
		return obSchedInfo.getOb().getSchedRun().getToDateString() ; 
	}
	
	public String getType()
	{
		return obSchedInfo.getOb().getObInfo().getType() ; 
	}
	
	public int getUserId()
	{
		return obSchedInfo.getOb().getObInfo().getUserId() ; 
	}
	
	public String getUserPriority()
	{
		// Priority is padded to at least two digits, e.g. 7 becomes "07"; values of three or more
		// digits are printed in full.
		return format2Places( obSchedInfo.getOb().getObInfo().getUserPriority() ) ;
	}
	
	public boolean isPublished()
	{
		return obSchedInfo.getOb().getSchedRun().isPublished() ; 
	}

	public TimeIntervalSetAPI getSTTimeIntervals()
	{
		// A new adaptor is built around the OB's sidereal intervals on every call, so two calls
		// return distinct wrapper objects.
		TimeIntervalSetAPI rc = new TimeIntervalSetAdaptor( obSchedInfo.getOb().getSiderealTimeIntervals() ) ;
		return rc ; 
	}
	
	public TimeIntervalSetAPI getTimeIntervals()
	{
		TimeIntervalSetAPI rc = new TimeIntervalSetAdaptor( obSchedInfo.getOb().getTimeIntervals() ) ; 
		return rc ; 
	}
	
	public String getRankScore()
	{
		return obSchedInfo.getRankingScore() ; 
	}
	
	public void setRankScore( String rank )
	{
		// Writes through to the wrapped object. getRankScore reads back the same field, so a
		// script can record a ranking result and read it later.
		obSchedInfo.setRankingScore( rank ) ;
	}
	
	public boolean getSecondHalfTimeInterval()
	{
		return obSchedInfo.isSecondHalfTimeInterval() ; 
	}

	public String format( float value )
	{
		// The pattern forces at least three integer digits and exactly two decimals: 1.5 gives
		// "001.50" and 1234.0 gives "1234.00". A new DecimalFormat is made per call, so the
		// helpers share no formatter state.
		DecimalFormat format =  new DecimalFormat( "000.00" ) ;
		return  format.format( value ) ; 
	}
	
	public String format( double value )
	{
	   DecimalFormat format =  new DecimalFormat( "000.00" ) ;
	   return  format.format( value ) ; 
	}
	
	public String format2Places( int value )
	{
	   DecimalFormat format =  new DecimalFormat( "00" ) ;
	   return  format.format( value ) ; 
	}

	/**
	 * Returns the wrapped object itself, so changes made through it are visible to this adaptor.
	 */
	public OBScheduleInfo getObSchedInfo() {
		return obSchedInfo ;
	}

	public boolean getChilean() {
		// This and the following flag accessors read the run properties rather than the scheduling
		// run.
		return obSchedInfo.getOb().getRunProperties().isChilean() ;
	}

	public boolean getPreImaging() {
		return obSchedInfo.getOb().getRunProperties().isPreImaging() ;
	}

	public boolean getCarryOver() {
		return obSchedInfo.getOb().getRunProperties().isCarryOver() ;
	}

	public boolean getLarge() {
		return obSchedInfo.getOb().getRunProperties().isLarge() ;
	}

	public boolean getTimeCritical() {
		return obSchedInfo.getOb().getRunProperties().isTimeCritical() ;
	}
	
	public boolean isRunStarted()
	{
		return obSchedInfo.getOb().getRunProperties().isRunStarted() ; 
	}

   public void setRankDescription( String desc )
   {
      // Stored on the wrapped object next to the rank score; getRankDescription returns it
      // unchanged.
      obSchedInfo.setRankingDesc( desc ) ;  
   }

   public String getRankDescription()
   {
      return obSchedInfo.getRankingDesc() ;
   }
}
