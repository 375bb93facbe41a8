package org.renvivel.ohs.scripting;

/**
 * Exposes the <code>TimeInterval</code> content.
 */
public interface TimeIntervalAPI {
    /**
     * Gets the time interval name.
     */
    public String getName();
    
    /**
     * Gets the ID of the time interval.
     * @return the ID of the time interval object
     */
    public String getId();

    /**
     * Start time of the interval
     * @return the start of the interval
     */
    public long getStartTime();


    /**
     * End time of the interval
     * @return the end of the interval
     */
    public long getEndTime();

    /**
     * Gets the preference of the interval
     * @return the preference
     */
    public int getPreference();

}
