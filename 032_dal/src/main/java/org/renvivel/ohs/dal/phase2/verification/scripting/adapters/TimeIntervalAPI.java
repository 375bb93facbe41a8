package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * A TimeInterval to present to the user. The user does not get write access.
 * 
 */
public interface TimeIntervalAPI {

    /**
     * Id as a string, whatever its numeric type underneath.
     */
    public String getId();

    public String getName();

    /**
     * Get the start time.
     * 
     * @return the start time.
     */
    public long getStartTime();

    /**
     * Get the end time.
     * 
     * @return the end time.
     */
    public long getEndTime();

    /**
     * Get the preference associated with this time interval.
     * 
     * @return the preference.
     */
    int getPreference();
}
