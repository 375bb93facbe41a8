/*
 * Presents a TimeInterval array to scripting as a TimeIntervalSetAPI, wrapping each requested
 * element in a fresh TimeIntervalAdaptor.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;

public class TimeIntervalSetAdaptor implements TimeIntervalSetAPI{

    public TimeIntervalSetAdaptor(TimeInterval[] timeInts) {
        timeIntervals_ = timeInts;
    }

    public int getNumberOfTimeIntervals() {
        return timeIntervals_.length;
    }

    public TimeIntervalAPI getTimeInterval(int index) {
        TimeIntervalAdaptor rc;
        // Indexes outside 0 to length-1 return null instead of throwing; with an empty array every
        // call returns null.
        if (index >= 0 && index < timeIntervals_.length) {
            rc = new TimeIntervalAdaptor( timeIntervals_[index]);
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
     * Every instance shares this fixed id.
     */
    public String getId(){
        return getName();
    }

    private TimeInterval[] timeIntervals_;

}
