package org.renvivel.ohs.dal.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renvivel.ohs.core.utilities.TimeIntervalAPI;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * The time intervals of an observation block (absolute or sidereal, in seconds) seen through
 * TimeIntervalSetAPI, as the ranking scripts and the time critical checks read them.
 */
public class TimeIntervalSetAdaptor implements TimeIntervalSetAPI {

    private final List<TimeInterval> timeIntervals;

    /**
     * @param timeInts the intervals, in the order they are indexed; null is an empty set
     */
    public TimeIntervalSetAdaptor(Collection<TimeInterval> timeInts) {
        timeIntervals = timeInts == null ? new ArrayList<TimeInterval>() : new ArrayList<TimeInterval>(timeInts);
    }

    public String getName() {
        return "TimeIntervalSet";
    }

    public String getId() {
        return getName();
    }

    public int getNumberOfTimeIntervals() {
        return timeIntervals.size();
    }

    public TimeIntervalAPI getTimeInterval(int index) {
        if (index < 0 || index >= timeIntervals.size()) {
            return null;
        }
        final TimeInterval interval = timeIntervals.get(index);
        final String id = interval.getTiId() == null ? String.valueOf(index) : String.valueOf(interval.getTiId());
        return new TimeIntervalAPI() {
            public String getId() {
                return id;
            }

            public String getName() {
                return "TimeInterval";
            }

            public long getStartTime() {
                return interval.getStartInterval();
            }

            public long getEndTime() {
                return interval.getEndInterval();
            }

            public int getPreference() {
                return (int) interval.getPreference();
            }
        };
    }

    public long getTotalTimeSeconds() {
        long total = 0;
        for (TimeInterval interval : timeIntervals) {
            total += interval.getEndInterval() - interval.getStartInterval();
        }
        return total;
    }

    /**
     * The share of the set's total time that has passed at <code>nowTimeSeconds</code>: 0 while
     * every interval still lies ahead, 1 once they have all ended, so the closer an observation
     * block is to losing its last window, the higher it ranks. A set without time (no interval,
     * or only empty ones) puts no time limit on the block and ranks 1.
     */
    public double getTimeRank(long nowTimeSeconds) {
        long total = getTotalTimeSeconds();
        if (total <= 0) {
            return 1.0;
        }
        long remaining = 0;
        for (TimeInterval interval : timeIntervals) {
            long from = Math.max(interval.getStartInterval(), nowTimeSeconds);
            if (interval.getEndInterval() > from) {
                remaining += interval.getEndInterval() - from;
            }
        }
        return 1.0 - ((double) remaining) / total;
    }

    /**
     * @return the latest end of all intervals, or 0 for an empty set
     */
    public long getLastEndInterval() {
        long last = 0;
        for (TimeInterval interval : timeIntervals) {
            last = Math.max(last, interval.getEndInterval());
        }
        return last;
    }

    /**
     * @return the earliest start among the intervals that have not ended at <code>startDate</code>
     *         (one already begun gives its own start), or -1 when all have ended
     */
    public long getFutureStartInterval(long startDate) {
        long first = -1;
        for (TimeInterval interval : timeIntervals) {
            if (interval.getEndInterval() >= startDate
                    && (first < 0 || interval.getStartInterval() < first)) {
                first = interval.getStartInterval();
            }
        }
        return first;
    }
}
