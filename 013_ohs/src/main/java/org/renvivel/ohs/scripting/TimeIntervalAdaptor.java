/*
 * Presents one TimeInterval to scripts, passing its start time, end time and preference straight
 * through.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/**
 * A class allowing the wrapping of a TimeInterval as a TimeIntervalAPI.
 */
public class TimeIntervalAdaptor implements TimeIntervalAPI {
    private TimeInterval timeInt_;
    
    public TimeIntervalAdaptor(TimeInterval ti) {
        timeInt_ = ti;
    }
    
    public String getName() {
        // The name comes from a static call with no arguments, so every adaptor reports the same
        // name, with null turned into "".
        return ScriptingUtilities.nullToEmptyString(TimeInterval.getDisplayName());
    }
    
    public String getId() {
        // Maps the interval's id through the configuration's uniqueToTableId and returns it as a
        // decimal string.
        String rc = "" + Config.getCfg().uniqueToTableId(timeInt_.getId());
        return rc;
    }
    
    public long getStartTime() {
        return timeInt_.getStartTime();
    }
    
    public long getEndTime() {
        return timeInt_.getEndTime();
    }
    
    public int getPreference() {
        return timeInt_.getPreference();
    }
}
