package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/**
 * Class for representing a Valid Time Interval on the scripting level.
 */
public class TimeIntervalAdaptor implements TimeIntervalAPI {

    private TimeInterval timeInt_;

    /**
     * Basic constructor
     */
    public TimeIntervalAdaptor(TimeInterval ti) {
        timeInt_ = ti;
    }

    /**
     * Retrieve the Time Interval name
     *
     * @return Time Interval display name or empty string if name is null
     */
    public String getName() {
        // The name comes from the class display name, so it is the same for every interval.
        return ScriptingUtilities.nullToEmptyString(TimeInterval.getDisplayName());
    }

    /**
     * Retrieve the Time Interval id
     *
     * @return Time Interval id
     */
    public String getId() {
        // The interval id is always mapped through the table id; there is no database-id check
        // here, unlike the other adaptors.
        String rc = "" + Config.getCfg().uniqueToTableId(timeInt_.getId());
        return rc;
    }

    /**
     * Time Interval Start Time
     * @return start time
     */
    public long getStartTime() {
        return timeInt_.getStartTime();
    }

    /**
     * Time Interval End Time
     * @return end time
     */
    public long getEndTime() {
        return timeInt_.getEndTime();
    }

    /**
     * Time Interval preference number
     * @return preference
     */
    public int getPreference() {
        return timeInt_.getPreference();
    }
}
