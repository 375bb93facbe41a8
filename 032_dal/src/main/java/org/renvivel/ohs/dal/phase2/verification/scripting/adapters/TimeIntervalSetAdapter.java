/*
 * Gives scripts indexed access to a List of time intervals and wraps each requested element in a
 * new TimeIntervalAdapter. The list passed in is held as it is, not copied.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.util.List;

import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * Supports the TimeIntervalSetAPI access to a user via 
 * a set of time intervals.
 *  
 */
public class TimeIntervalSetAdapter implements TimeIntervalSetAPI {

    private List<TimeInterval> timeIntervals;

    public TimeIntervalSetAdapter(List<TimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }

    public String getId() {
        throw new RuntimeException("not implemented");
    }

    public String getName() {
        throw new RuntimeException("not implemented");
    }

    public int getNumberOfTimeIntervals() {
        return timeIntervals.size();
    }

    public TimeIntervalAPI getTimeInterval(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0 to size - 1.
        TimeInterval interval = timeIntervals.get(index);
        return new TimeIntervalAdapter(interval);
    }

}
