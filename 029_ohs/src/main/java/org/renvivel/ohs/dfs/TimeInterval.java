package org.renvivel.ohs.dfs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * Class representing a time interval (the startTime, endTime, preference,
 * id of the previous and next OB (observing blocks) in the chain).
 */
public class TimeInterval extends SimpleStorableObject
{
    /**
     * Logger for this class.
     */
    private static  Category
             stdlog_    = Category.getInstance(
                             TimeInterval.class );

    /**
     * Id for Serialisation.
     */
    static final long serialVersionUID = -5182388435966734083L;

    /** Maximum value of a "time_t" variable, a "time_t"
        is defined as the number of seconds since
        00:00:00 UTC, January 1, 1970 */
    public static final long MAX_TIME_T = 2147483647L; // 2**31 - 1

    /**
     * The number of milliseconds in a second of time.
     */
    public static final int MILLISECS_PER_SEC = 1000;

     /**
      * Start of interval or "PERIOD_BEGIN" in seconds.
      */
      public long startTime;

     /**
      * End of interval or "PERIOD_END" in seconds.
      */
      public long endTime;

     /**
      * Preference of this interval.
      */
      public int preference;

     /** Id of previous OB in chain. */
     public int  prevObId;

     /**
      * Id of next OB in chain.
      */
     public int  nextObId;







    /**
     * Return the display name of this class.
     *
     * @return a <code>String</code> name for display.
     */
    public static String getDisplayName()
    {
	return "TimeInt";
    }




    /**
     * Returns the suffix for this object (used in the filename).
     *
     * @return a <code>String</code> name of file suffix.
     */
    public static String getSuffix()
    {
	// The string "ERROR" is returned in place of a real file suffix.
	return "ERROR";
    }






    /**
     * Converts this element to another string representation
     * for easier reading. The string representation is
     * <code>startTime endTime</code>, both formatted as dates.
     */
    public String toReportString()
    {
	StringBuffer str = new StringBuffer();

	// Should be like 2000-03-23T12:45:28
	SimpleDateFormat  dateFormatter =
                           new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	// startTime is in seconds and is multiplied by 1000 to give milliseconds for Date. For example
	// 953815528 becomes 953815528000. The format uses the default time zone.
	String      startTimeStr  = dateFormatter.format(
                           new Date( startTime * MILLISECS_PER_SEC) );

	String      endTimeStr    = dateFormatter.format(
                           new Date( endTime * MILLISECS_PER_SEC) );

	str.append(startTimeStr+" "+endTimeStr);

	return str.toString();

    }



    /**
     * Verifies the fields in this object.
     * <P>
     * The following tests are made:
     * <OL>
     * <LI>startTime and endTime are not negative and startTime is not after endTime
     * <LI>startTime and endTime do not exceed MAX_TIME_T
     * </OL>
     *
     * @return A String with the appropriate error
     *	       message if any that should be alerted to the
     *	       user via a dialog box or equivalent.
     *	       Returned empty string for OK.
     */
    public String verify()
    {
	// The sign and order checks run first. A negative or reversed interval therefore returns this
	// message before the range check is reached.
	if ( (startTime < 0) || (endTime < 0) ||
	     (startTime > endTime) )
	{
	    return "Invalid time interval";
	}
				// Check the range of the interval limits.
	if ( (startTime > MAX_TIME_T) || (endTime > MAX_TIME_T) )
        {
            stdlog_.debug("CLASS TimeInterval - verify: "+
                          "INTERVAL BORDER(S) OUT OF RANGE");

            stdlog_.debug("CLASS TimeInterval - verify: "+
                          "startTime = "+startTime);

            stdlog_.debug("CLASS TimeInterval - verify: "+
                          "endTime = "+endTime);

	  return "Interval border(s) out of Range";
        }

				// no message

	return "";


    } // verify


    /**
     * No post-processing is needed for a TimeInterval.
     */
    public void postProecess()
    {
    }

    public TimeInterval()
    {
    }

    /**
     * Creates a copy of the supplied interval.
     *
     * @param interval the interval to copy.
     */
    public TimeInterval(TimeInterval interval)
    {
	// This is a field-by-field copy. All the fields are primitives, so the new interval shares no
	// state with the original.
	startTime = interval.startTime;
	endTime = interval.endTime;
	preference = interval.preference;
	prevObId = interval.prevObId;
	nextObId = interval.nextObId;
	indexId = interval.indexId;
	obId = interval.obId;
	type = interval.type;
    }

    private int indexId; // index this interval relates to

    private int obId; // Observation Block this interval refers to

    /**
     * "T" when the limits are universal time, "S" when they are sidereal time.
     */
    private String type;

    public static String STANDARD_TI_TYPE = "T";
    public static String SIDEREAL_TI_TYPE = "S";

    /**
     * The start and end sidereal times (hour and minute) as a formatted string.
     */
    public String toReportStringSidereal()
    {
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	String minTime = timeFormat.format(new Date(startTime * MILLISECS_PER_SEC));
	String maxTime = timeFormat.format(new Date(endTime * MILLISECS_PER_SEC));
	return minTime + " " + maxTime;
    }

    /** Check if two time interval start and end equal. */
    public boolean equals(TimeInterval other)
    {
	return (this.startTime == other.startTime) && (this.endTime == other.endTime);
    }

    public long getStartTime()
    {
	return startTime;
    }

    public void setStartTime(long startTime)
    {
	this.startTime = startTime;
    }

    public long getEndTime()
    {
	return endTime;
    }

    public void setEndTime(long endTime)
    {
	this.endTime = endTime;
    }

    public int getPreference()
    {
	return preference;
    }

    public void setPreference(int preference)
    {
	this.preference = preference;
    }

    public int getIndexId()
    {
	return indexId;
    }

    public void setIndexId(int indexId)
    {
	this.indexId = indexId;
    }

    public int getObId()
    {
	return obId;
    }

    public void setObId(int obId)
    {
	this.obId = obId;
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
