/*
 * Exposes an array of TimeIntervals to scripts by count and by index, wrapping each requested
 * element in a new TimeIntervalAdaptor.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;

/**
 * A class allowing the wrapping of an array of
 * TimeIntervals as a TimeIntervalSetAPI.
 */
public class TimeIntervalSetAdaptor implements TimeIntervalSetAPI {
    private TimeInterval[] timeIntervals_;
    
    public TimeIntervalSetAdaptor(TimeInterval[] timeInts) {
        timeIntervals_ = timeInts;
    }
    
    public int getNumberOfTimeIntervals() {
        return timeIntervals_.length;
    }
    
    /**
     * Builds a new adaptor on every call, so two calls with the same index return distinct
     * objects; an index outside 0 to length-1 returns null.
     */
    public TimeIntervalAPI getTimeInterval(int index) {
        TimeIntervalAdaptor rc;
        if(index >= 0 && index < timeIntervals_.length) {
            rc = new TimeIntervalAdaptor(timeIntervals_[index]);
        }
        else {
            rc = null;
        }
        return rc;
    }
    
    public String getName() {
        return "TimeIntervalSet";
    }
    
    /**
     * The id and the name are both the fixed string "TimeIntervalSet".
     */
    public String getId() {
        return getName();
    }
}
