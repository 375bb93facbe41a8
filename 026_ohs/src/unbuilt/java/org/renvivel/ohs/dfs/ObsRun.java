/*
 * Holds the data of one observing run, mostly as plain fields read and written through getters and
 * setters. Only some setters fire a property change event, so listeners hear about grade, assigned
 * time, proprietary time, rank, scheduled, suspended, run description, run code, observing mode
 * and sigma, but not about telescope, instrument, month or the other unfiring fields. cloneObj
 * derives a sibling run from this one under a new description: it copies most fields, builds a run
 * code from this run's code, and computes table and unique ids from the programme id and a suffix
 * looked up by description.
 */
package org.renvivel.ohs.dfs;

import java.math.BigInteger;

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phrs.common.ScheduleDataInfo;

/**
 * This class represents an Observing Run.
*/
public class ObsRun extends BusinessObject
{

	/**
	 * Both constants are -1; rank_ starts at DEF_INVALID_RANK, so an unset rank reads as -1.
	 */
	public static final int DEF_INVALID_RANK = -1 ;
	public static final int DEF_RANK = -1 ;
	/**
	 * Not final, so changing it changes the starting proprietaryPeriod_ of runs created
	 * afterwards.
	 */
	public static int DEF_PROPRIETARY_PERIOD = 12;
	public static int SHOWCOMMENT = 1;
	public static int DONTSHOWCOMMENT = 0;
	
	private boolean delayedInstrument_ = false;
	private String note_ = "";
	/**
	 * Backs setTableId and getTableId, and is separate from programmeId_; buildId derives it for
	 * clones.
	 */
	private long runId_ = 0;
	private String status_ = "";
	private String telescope_ ="";
	private int period_=0;
	private String instrument_="" ;
	private String reqTime_="";
	/**
	 * Grade and both assigned-time fields start at -1 until a setter is called.
	 */
	private float grade_= -1.0f ;
	private int intAssignedTime_=-1;
	private float assignedTime_= -1.0f ;
	private String scheduled_ ="";
	private String runDesc_="";
	private String runCode_ ="";  
	private int rank_=DEF_INVALID_RANK;
	private int proprietaryPeriod_= DEF_PROPRIETARY_PERIOD ;
	private String obsMode_ = "";
	private String month_="";
	private String moon_ ="";
	private String seeing_="";
	private float sigma_ = 0.0f;
	private String skyTransparency_="";
	/**
	 * Starts at -1 until set; buildId multiplies this value, so a clone made before it is set gets
	 * an id derived from -1.
	 */
	private long programmeId_ = -1;
	// comment visibility: SHOWCOMMENT or DONTSHOWCOMMENT
	private int showCommentFlag_ = DONTSHOWCOMMENT;
	// suspended flag
	private int suspended_ = 0;
	
	public void setProgrammeId( long arg)
	{
		programmeId_ = arg;
	}
	
	public long getProgrammeId( )
	{
	  return programmeId_;
	}

	public void setTableId( long id )
	{
		runId_ = id;
	}
	
	public long getTableId( )
	{
	  return runId_;
	}

	public void setTelescope( String argTelescope )
	{
		telescope_ = argTelescope;
	}
	
	public String getTelescope( )
	{
	  return telescope_;
	}

	/**
	 * Despite the parameter name, the argument becomes the run's status.
	 */
	public void setStatus( String realm )
	{
		status_ = realm;
	}
	
	public String getStatus( )
	{
	  return status_;
	}
	
	public void setNote( String realm )
	{
		note_ = realm;
	}
	
	public String getNote( )
	{
	  return note_;
	}
	
	public void setInstrument(String instrument)
	{
		instrument_ = instrument;
	}
	
	public String getInstrument()
	{
	  return instrument_;
	}
	
	public void setReqTime(String requestedTime)
	{
		reqTime_ = requestedTime ;
	}
	
	public String getReqTime()
	{
	  return reqTime_;
	}
	
	public void setGrade(float argGrade)
	{
		grade_ = argGrade;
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
	
	/**
	 * Writes the same field that getProprietaryTime reads and that DEF_PROPRIETARY_PERIOD
	 * initialises.
	 */
	public void setProprietaryTime(int proprietaryTime)
	{
		proprietaryPeriod_ = proprietaryTime;
		firePropertyChangeEvent();
	}
	
	public int getProprietaryTime()
	{
	  return proprietaryPeriod_;
	}
	
	public void setRank(int rank)
	{
		rank_ = rank;
		firePropertyChangeEvent();
	}
	
	public int getRank()
	{
	  return rank_;
	}
	
	public String getScheduled()
	{
	  return scheduled_;
	}
	
	public void setScheduled( String arg )
	{	
		scheduled_ = arg ;
		firePropertyChangeEvent();
	}
	
	/**
	 * Set the suspended flag.
	 */
	public void setSuspended( ) {
		suspended_ = 1;
		firePropertyChangeEvent();
	}
	
	public String getRunDesc()
	{
	  return runDesc_;
	}
	
	public void setRunDesc(String runarg)
	{
		runDesc_ = runarg;
		firePropertyChangeEvent();
	}
	
	public String getRunCode()
	{
	  return runCode_;
	}
	
	public void setRunCode(String codearg)
	{
		runCode_ = codearg;
		firePropertyChangeEvent();
	}
	
	public void setObsMode(String mode)
	{
		obsMode_ = mode;
		firePropertyChangeEvent();
	}
	
	public String getObsMode()
	{
	  return obsMode_;
	}
	  
	public void setMonth(String month)
	{
		month_ = month;
	}
	
	public String getMonth()
	{
	  return month_;
	}

	public void setMoon(String mo)
	{
		moon_ = mo;
	}
	
	public String getMoon()
	{
	  return moon_;
	}
	  
	public void setSeeing(String seeing)
	{
		seeing_ = seeing;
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

	public void setSkyTransparency(String sky)
	{
		skyTransparency_ = sky;
	}
	
	public String getSkyTransparency()
	{
	  return skyTransparency_;
	}

	/**
	 * Visitor support is not implemented; always returns null.
	 */
	public Object accept( BusinessVisitor v, Object arg )
	{
		return null;
	}
	
	/**
	 * Set/reset the value for the show comment flag variable
	 * @param arg. Defined as value for the static flag variable
	 *        SHOWCOMMENT, DONTSHOWCOMMENT. 
	 */
	public void setShowCommentFlag(int arg) {
		showCommentFlag_ =  arg;
	}
	
	/**
	 * Returns the value of the show comment flag variable,
	 * SHOWCOMMENT or DONTSHOWCOMMENT.
	 */
	public int getShowCommentFlag() {
		return showCommentFlag_;
	}
		
	/**
	 * No post-processing is done here.
	 */
	public void postProecess(){
	}
	
	public void setPeriod(int semester) {
		period_ = semester;
	}
	
	public int getPeriod()
	{
		return period_;
	}

	public void setIntAssignedTime(int time) {
		intAssignedTime_ = time;
	}
	
	public int getIntAssignedTime(){
		return intAssignedTime_;
	}
	
	public boolean isDelayedInstrument() {
		return delayedInstrument_;
	}
	
	public void setDelayedInstrument(boolean delayedInstrument) {
		delayedInstrument_ = delayedInstrument;
	}
	
	/**
	 * Built a instance of similar ObsRun with the exception of the const name tag.
     */
	public ObsRun cloneObj( String constPartDescription ) {
		// The clone is not given this run's show-comment flag, suspended flag or integer assigned
		// time, so it keeps their defaults.
		ObsRun retValue =  new ObsRun( );
		ObsRun equal = this;
		
		retValue.setProgrammeId( equal.getProgrammeId() ) ;
		retValue.setRunDesc( constPartDescription );
		// buildRunCode works on this run's code, not the clone's, so the new code keeps this run's
		// prefix.
		retValue.setRunCode( buildRunCode( constPartDescription ) );
		retValue.setStatus( equal.getStatus())  ;
		
		retValue.setTelescope( equal.getTelescope() )   ;
		retValue.setInstrument( equal.getInstrument() )  ;
		retValue.setReqTime( equal.getReqTime() ) ;
		
		retValue.setGrade( (float) equal.getGrade() );
		retValue.setAssignedTime( (float) equal.getAssignedTime() )   ;
		retValue.setNote( equal.getNote() ) ;
		
		retValue.setRank( (int) equal.getRank() );
		retValue.setScheduled( equal.getScheduled() ) ;
		retValue.setObsMode( equal.getObsMode() ) ;
		
		retValue.setMonth( equal.getMonth() );
		retValue.setMoon( equal.getMoon() )	;
		retValue.setSeeing( equal.getSeeing() )   ;
		
		retValue.setSigma( equal.getSigma() )   ;
		retValue.setSkyTransparency( equal.getSkyTransparency() )   ;
		retValue.setProprietaryTime( equal.getProprietaryTime()  ) ;
		
		retValue.setPeriod(  (int) equal.getPeriod() );
		retValue.setDelayedInstrument(isDelayedInstrument()) ;
		// Must come after the copies above only in that it sets ids on the clone; it reads the
		// programme id from this run.
		buildId(constPartDescription, retValue);
		
		return retValue;
	}

	/**
	 * Sets the table id of the clone to programme id * 10 plus the suffix
	 * mapped to the run description, and derives its unique id from it.
	 */
	private void buildId( String constPartDescription, ObsRun retValue )
	{
		// A description missing from the mapping gives a null suffix, and the BigInteger
		// constructor below then throws; a non-numeric suffix throws NumberFormatException.
		String suffix = ( String )ScheduleDataInfo.getRunDescMapping().get( constPartDescription )     ;
		// The programme id is shifted one decimal place and the suffix added: programme id 4521
		// with suffix "3" gives 45213.
		BigInteger idNewBigInt = BigInteger.valueOf( getProgrammeId() ).multiply(BigInteger.valueOf(10)).add(new BigInteger(suffix));
		retValue.setTableId( idNewBigInt.longValue() );
		// The same derived number, passed through the configuration's conversion for the ObsRun
		// class, becomes the clone's unique id.
		retValue.setId(
			Config.getCfg().tableToUniqueId(
				idNewBigInt.longValue(),
				ObsRun.class));
	}
	
	// replaces the last three characters of the run code with "(description)"
	private String buildRunCode(String constPartDescription) {
		String retValue = getRunCode();
		retValue = retValue.trim();
		// The trimmed code must be at least three characters long, otherwise substring throws
		// StringIndexOutOfBoundsException.
		int pos = retValue.length();
		// The last three characters are dropped and the description is wrapped in parentheses:
		// code "XY(A)" with description "B" gives "XY(B)".
		StringBuffer sBuff = new StringBuffer( retValue.substring(0, pos-3)) ;
		sBuff.append("(");
		sBuff.append(constPartDescription);
		sBuff.append(")");
		retValue = sBuff.toString();
		return retValue;
	}
}
