package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Date;

/**
 * Time interval of standard, time link or sidereal type to constrain ObsBlocks to an observing period.
 */
public class TimeInterval implements Comparable<TimeInterval>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	
	// Constants: interval types that are expected in the DB.
	public static String STANDARD_TI_TYPE = "T";
	public static String TIME_LINK_TI_TYPE = "L";
	public static String SIDEREAL_TI_TYPE = "S";

	/**
	 * Largest value that fits a signed 32 bit time_t.
	 */
	public static final long MAX_TIME_T = Integer.MAX_VALUE; // seconds since the unix epoch : 2147483647

	private ObsBlock obsBlock;

	private Integer tiId;

	private Integer tiIndex;

	private String tiType; /* time interval type */

	private long startInterval; /* start of time interval [absolute or relative] [unit: time_t secs] */

	private long endInterval; /* end of time interval [absolute or relative] [unit: time_t secs] */

	private long preference;

	/**
	 * Get the starting date/time of the interval
	 * 
	 * @return the startInterval
	 */
	public long getStartInterval() {
		return startInterval;
	}

	/**
	 * Set the starting date/time of the interval
	 * 
	 * @param startInterval
	 *            the startInterval to set
	 */
	public void setStartInterval(long startInterval) {
		this.startInterval = startInterval;
	}

	/**
	 * Get the ending date/time of the interval
	 * 
	 * @return the endInterval
	 */
	public long getEndInterval() {
		return endInterval;
	}

	/**
	 * Set the ending date/time of the interval
	 * 
	 * @param endInterval
	 *            the endInterval to set
	 */
	public void setEndInterval(long endInterval) {
		this.endInterval = endInterval;
	}

	/**
	 * Get the preference for the constraint to be fulfilled.
	 * 
	 * @return the preference
	 */
	public long getPreference() {
		return preference;
	}

	/**
	 * set the preference for the constraint to be fulfilled.
	 * 
	 * @param preference
	 *            the preference to set
	 */
	public void setPreference(long preference) {
		this.preference = preference;
	}

	/**
	 * Stored in whole seconds, and the milliseconds are dropped by integer division. For example
	 * 1999 ms becomes 1 s and reads back as 1000 ms.
	 */
	public void setStartIntervalAsDate(Date date) {
		// startInterval in DB is in secs (unix time)
		long milliSecs = date.getTime();
		
		long secs = milliSecs / 1000;
		setStartInterval(secs);
	}

	/**
	 * Multiplies the stored seconds by 1000 to get milliseconds, so sub-second precision from the
	 * setter is not restored.
	 */
	public Date getStartIntervalAsDate() {
		// startInterval in DB is in secs (unix time)
		return new Date(getStartInterval() * 1000);
	}

	public void setEndIntervalAsDate(Date date) {
		// endInterval in DB is in secs (unix time)
		long milliSecs = date.getTime();
		
		long secs = milliSecs / 1000;
		setEndInterval(secs);
	}

	public Date getEndIntervalAsDate() {
		// endInterval in DB is in secs (unix time)
		return new Date(getEndInterval() * 1000);
	}

	public Integer getTiId() {
        return this.tiId;
    }

	
	
	/**
	 * Throws NullPointerException while tiType is null. A new TimeInterval has no type until one
	 * is set.
	 */
	public boolean isSiderealTimeInterval () {
		if ( tiType.equals(SIDEREAL_TI_TYPE) ) {
			return true;
		}
		return false;
	}
	
	public boolean isStandardTimeInterval () {
		if ( tiType.equals(STANDARD_TI_TYPE) ) {
			return true;
		}
		return false;
	}
	
	
	public boolean isTimeLinkTimeInterval () {
		if ( tiType.equals(TIME_LINK_TI_TYPE) ) {
			return true;
		}
		return false;
	}
	
	
	public void setTiId(Integer tiId) {
        this.tiId = tiId;
    }

    public Integer getTiIndex() {
        return this.tiIndex;
    }

    public void setTiIndex(Integer tiIndex) {
        this.tiIndex = tiIndex;
    }

    public String getTiType() {
        return this.tiType;
    }

    public void setTiType(String tiType) {
        this.tiType = tiType;
    }
    
    @Override
    public String toString() {
    	return new StringBuilder().append("Time Interval {").append(this.getTiType()).append(", ").append(this.getTiId()).append(", ")
    			.append(this.getTiIndex()).append("}").toString();
    }
    
    public ObsBlock getObsBlock() {
        return this.obsBlock;
    }

    public void setObsBlock(ObsBlock obsBlock) {
        this.obsBlock = obsBlock;
    }
    
    /**
     * tiId and obsBlock are not copied, so the clone is unattached and has no id.
     */
    @Override
    public Object clone() {
	    TimeInterval obj = null;
	    
	    obj = new TimeInterval();
	    
	    if (this.tiIndex != null) {
	    	obj.tiIndex = this.tiIndex;
	    }
	    if (this.tiType != null) {
	    	obj.tiType = this.tiType;
	    }
	    obj.startInterval = this.startInterval;
	    obj.endInterval = this.endInterval;
	    obj.preference = this.preference;
	    
	    return obj;
    }

    /**
     * Leaves out tiType while equals compares it. Equal objects still get equal hashes, but
     * intervals of different types collide.
     */
    @Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + (int) (endInterval ^ (endInterval >>> 32));
	    result = prime * result + (int) (preference ^ (preference >>> 32));
	    result = prime * result + (int) (startInterval ^ (startInterval >>> 32));
	    return result;
    }
    
    @Override
    public boolean equals(Object obj) {
	    if (this == obj)
		    return true;
	    if (obj == null)
		    return false;
	    if (getClass() != obj.getClass())
		    return false;
	    TimeInterval other = (TimeInterval) obj;
	    if (endInterval != other.endInterval)
		    return false;
	    // Throws NullPointerException when this tiType is null.
	    if (!tiType.equals(other.tiType))
		    return false;
	    if (preference != other.preference)
		    return false;
	    if (startInterval != other.startInterval)
		    return false;
	    return true;
    }
    
    /**
     * Returns new TimeInterval containing startDate = now and endDate = six hours later. The type is set to standard.
     * @param ob
     * @return
     */
	public static TimeInterval createTimeInterval(ObsBlock ob) {
        String type = TimeInterval.STANDARD_TI_TYPE;
        TimeInterval timeInterval = createTimeInterval(type);
        return timeInterval;
        
    }
    
	public static TimeInterval createSidTimeInterval(ObsBlock ob) {
        String type = TimeInterval.SIDEREAL_TI_TYPE;
        TimeInterval timeInterval = createTimeInterval(type);
        return timeInterval;
        
    }

    private static TimeInterval createTimeInterval(String type) {
        // 6 h × 3600 s × 1000 = 21600000 ms.
        long sixHoursInMillis = 21600000;
        TimeInterval timeInterval = new TimeInterval();
        timeInterval.setTiType(type);
        timeInterval.setTiIndex(0);
        Date now = new Date();
        Date later = new Date(now.getTime()+sixHoursInMillis);
        timeInterval.setStartIntervalAsDate(now);
        timeInterval.setEndIntervalAsDate(later);
        timeInterval.setPreference(0);
        return timeInterval;
    }
    
    
    
    /**
     * Returns TimeInterval of standard type between startDate and endDate
     * @param startDate
     * @param endDate
     * @return timeInterval
     */
    public static TimeInterval createStdTimeIntervalWithDate(Date startDate, Date endDate) {
        
        // Equal dates are accepted, which gives a zero-length interval.
        if (startDate.after(endDate) ) {
            throw new RuntimeException ("wrong time interval limit: " + startDate + " to " + endDate);
        }
        TimeInterval timeInterval = new TimeInterval();
        timeInterval.setTiType(TimeInterval.STANDARD_TI_TYPE);
        timeInterval.setTiIndex(0);
        timeInterval.setStartIntervalAsDate(startDate);
        timeInterval.setEndIntervalAsDate(endDate);
        timeInterval.setPreference(0);
        return timeInterval;
    }
    
 
    
    /**
     * Returns TimeInterval of time link type between absEarliest and absLatest, which become the startInterval and endInterval.
     * @param absEarliest
     * @param absLatest
     * @return TimeInterval
     */
    public static TimeInterval createTimeLinkInterval(Long absEarliest, Long absLatest) {
        TimeInterval timeInterval = new TimeInterval();
        timeInterval.setTiType(TimeInterval.TIME_LINK_TI_TYPE);
        timeInterval.setStartInterval(absEarliest);
        timeInterval.setEndInterval(absLatest);
        return timeInterval;
    }

    /**
     * Compare two TimeInterval based on the startInterval values.
     */

	@Override
	public int compareTo(TimeInterval arg0) {
		// Returns 0 for equal starts, so the ordering is not consistent with equals.
		if (this.startInterval > arg0.startInterval)
			return 1;
		else if (this.startInterval < arg0.startInterval)
			return -1;
		else
			return 0;
	}
	
	/**
	 * Generate a sidereal time interval.
	 * 
	 * @param startDate  time and sidereal time of day
	 * @param endDate time and sidereal time of day
	 * @return timeInterval
	 */
	public static TimeInterval createSiderealTimeIntervalWithDate(Date startDate, Date endDate) {
        
        // the end may not lie beyond one day (24 hours in millis)
        long dayLengthMillis = 86400000L;
		// The end must be no later than 86400000 ms, one day after the epoch. The dates are used
		// as a time of day, not as a calendar date.
		if (startDate.after(endDate) || endDate.getTime() > dayLengthMillis ) {
            throw new RuntimeException ("wrong sidereal time interval limit: " + startDate + " to " + endDate);
        }
        TimeInterval timeInterval = new TimeInterval();
        timeInterval.setTiType(TimeInterval.SIDEREAL_TI_TYPE);
        timeInterval.setTiIndex(0);
        timeInterval.setStartIntervalAsDate(startDate);
        timeInterval.setEndIntervalAsDate(endDate);
        timeInterval.setPreference(0);
        return timeInterval;
    }

}
