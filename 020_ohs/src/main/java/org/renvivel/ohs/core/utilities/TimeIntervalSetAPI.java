/*
 * Read-only contract for a named set of intervals, reached by index from 0 to the count minus one,
 * plus totals and rank lookups computed over those intervals.
 */
package org.renvivel.ohs.core.utilities;

/**
 * View of the set of time intervals of an observation block, with indexed access and the
 * sums and ranks the scheduling tools compute over it; times in seconds.
 */
public interface TimeIntervalSetAPI {

    public String getName();

    public String getId();

    /**
     * Loops over the set run from 0 to this count minus one, fetching each interval with
     * getTimeInterval.
     */
    public int getNumberOfTimeIntervals();

    /**
     * @return the interval at <code>index</code>, or null if the index is out of bounds
     */
    public TimeIntervalAPI getTimeInterval(int index);

    /**
     * @return the summed length of all intervals
     */
    public long getTotalTimeSeconds();

    /**
     * @return the rank in [0, 1] of the set at the time <code>nowTimeSeconds</code>
     */
    public double getTimeRank(long nowTimeSeconds);

    /**
     * @return the latest end of all intervals
     */
    public long getLastEndInterval();

    /**
     * @return the start of the first interval that has not ended at <code>startDate</code>
     */
    public long getFutureStartInterval(long startDate);
}
