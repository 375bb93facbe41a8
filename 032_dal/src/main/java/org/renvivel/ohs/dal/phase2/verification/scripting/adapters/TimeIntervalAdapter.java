/*
 * Exposes a phase 2 TimeInterval to scripts for reading only. Start and end times pass through
 * unchanged, the id becomes text, the name is fixed and the preference is narrowed to int.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * Adapter to present a TimeInterval to the user.
 * 
 */
public class TimeIntervalAdapter implements TimeIntervalAPI {

    private static final Logger LOG = Logger.getLogger(TimeIntervalAdapter.class);
    
    public TimeIntervalAdapter(TimeInterval interval) {
        timeInterval = interval;
    }

    public long getEndTime() {
        long time = timeInterval.getEndInterval();
        return time;
    }

    public String getId() {
        return String.valueOf(timeInterval.getTiId());
    }

    public String getName() {
        // Fixed name; time intervals carry no name of their own here
        return "TimeInt";
    }

    public int getPreference() {
        // The cast can change the value, for example a preference above Integer.MAX_VALUE.
        // Comparing the result with the original detects this; the change is logged and the cast
        // value is still returned.
        int preference = (int) timeInterval.getPreference();
        if (preference != timeInterval.getPreference()) {
            LOG.error("narrowing exception while converting preference value " + timeInterval.getPreference() + " to int type");
        }
        return preference;
    }

    public long getStartTime() {
        return timeInterval.getStartInterval();
    }

    private TimeInterval timeInterval;

}
