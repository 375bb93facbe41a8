package org.renvivel.ohs.dfs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Class implementing the TimeInterval data structure.
 */
public class TimeInterval extends SimpleStorableObject
{
    private static Logger stdlog_ =
        Logger.getLogger(TimeInterval.class);

    static final long serialVersionUID = -5182388435966734083L;
    // maximum time_t value
    public static final long MAX_TIME_T = (long)Integer.MAX_VALUE;

    /**
     * Seconds since the epoch. verify accepts 0 to MAX_TIME_T (2,147,483,647) with start not after
     * end.
     */
    private long startTime; // start time in seconds since the epoch
    private  long endTime; // end time in seconds since the epoch
    private int preference; // preference this interval has over others
    private int indexId; // index this interval relates to

    private int obId; // Observation Block this interval refers to
    private String type;   // The type of the timeInterval, can be "T" (If limit 
			   // is expressed in terms of universal time)
                           // or "S" (if limits are expressed in terms of sidereal
                           // time.
    
    public static String STANDARD_TI_TYPE = "T";
    public static String SIDEREAL_TI_TYPE = "S";

    public static final int MILLISECS_PER_SEC = 1000;

    public TimeInterval()
    {

    }

    //copy constructor
    public TimeInterval(TimeInterval ti){

	// All fields are copied, and type shares the same String reference.
	startTime=ti.startTime;

	endTime=ti.endTime;

	preference=ti.preference;

	indexId = ti.indexId;

	obId=ti.obId;

	type=ti.type;
    }
    
    public static String getDisplayName()
    {
        return "TimeInt";
    }
    
    public static String getSuffix()
    {
        return "ERROR";
    }

    /**
    * Get the timeInterval start and end times as a formated string
    */
    public String toReportString(){
      StringBuffer buf = new StringBuffer();
         
         SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
         // startTime is a long, so the product with MILLISECS_PER_SEC does not overflow int.
         // SimpleDateFormat uses the JVM default time zone.
         Date dt = new Date(startTime*MILLISECS_PER_SEC);
         String minTime = timeFormat.format(dt);
         dt = new Date(endTime*MILLISECS_PER_SEC);
         String maxTime = timeFormat.format(dt);   
         buf.append(minTime + " " + maxTime);
         
         return buf.toString();  
    }

    /**
    * Get the timeInterval start and end sidereal times as a formated string
    */
    public String toReportStringSidereal(){
      StringBuffer buf = new StringBuffer();
         
         // Only the hour and minute of the instant are shown, so the date part of the interval is
         // dropped.
         SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
         Date dt = new Date(startTime*MILLISECS_PER_SEC);
         String minTime = timeFormat.format(dt);
         dt = new Date(endTime*MILLISECS_PER_SEC);
         String maxTime = timeFormat.format(dt);   
         buf.append(minTime + " " + maxTime);
         
         return buf.toString();  
    }
 

    public String verify()
    {
        // Checks run in order and return the first failure. An empty result means valid, and
        // startTime equal to endTime is allowed.
        if ((startTime < 0) || (endTime < 0) || (startTime > endTime))
              return "Invalid time interval";

        if ((startTime > MAX_TIME_T)   ||
             (endTime > MAX_TIME_T)) {
            stdlog_.debug("CLASS TimeInterval - verify: INTERVAL BORDER(S) OUT OF RANGE");
            stdlog_.debug("CLASS TimeInterval - verify: startTime = " + startTime);
            stdlog_.debug("CLASS TimeInterval - verify: endTime = " + endTime);
            return "Interval border(s) out of Range";
        }

         return "";

    }

    public void postProecess()
    {
        return;
    }

    /** Check if two time interval start and end equal.
     */
    
    public boolean equals(TimeInterval other)
    {
        // Overload, not an override of Object.equals. Preference, indexId, obId and type are
        // ignored.
        if ((this.startTime == other.startTime) && (this.endTime == other.endTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the end time of this time interval
     *
     * @return the end time of the time interval in seconds from the epoch
     */
    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Set the end time for this time interval
     *
     * @param endTime the end time of the time interval in seconds
     * from the epoch
     */
    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Get the Observation Block id this time interval relates to
     *
     * @return the Observation Block id
     */
    public int getObId()
    {
        return obId;
    }

    /**
     * Set the Observation Block id this time interval relates to
     *
     * @param obId the Observation Block id
     */
    public void setObId(int obId)
    {
        this.obId = obId;
    }

    /**
     * get the preference for this interval.
     *
     * @return the preference for this interval
     */
    public int getPreference()
    {
        return preference;
    }

    /**
     * set the preference for this time interval
     *
     * @param preference the preference this interval has over others
     */
    public void setPreference(int preference)
    {
        this.preference = preference;
    }

    /**
     * get the index this time interval relates to
     *
     * @return the index this is an interval for
     */
    public int getIndexId()
    {
        return indexId;
    }

    /**
     * Set the index this time interval relates to
     *
     * @param indexId the index this time interval is for
     */
    public void setIndexId(int indexId)
    {
        this.indexId = indexId;
    }

    /**
     * Get the start time of this time interval
     *
     * @return the start time of the time interval in seconds from the epoch
     */
    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Set the start time for this time interval
     *
     * @param startTime the start time of the time interval in seconds
     * from the epoch
     */
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

}
