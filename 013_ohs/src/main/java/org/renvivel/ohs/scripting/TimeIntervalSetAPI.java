package org.renvivel.ohs.scripting;

/**
 * Script view of a set of time intervals with indexed access.
 */
public interface TimeIntervalSetAPI {
    /**
     * Gets name of the time interval set
     * @return the name
     */
    public String getName();

    /**
     * Gets the id of the time interval set
     * @return the id
     */
    public String getId();

    /**
     * Gets the number of time intervals in the time interval set
     * @return the number of time intervals
     */
    public int getNumberOfTimeIntervals();
    /**
     * Gets the time interval  at the given index
     * @param index the index of the <code>TimeInterval</code>
     * @return the TimeIntervalAPI interface or null
     *         if the index is out-of-bounds.
     */
    public TimeIntervalAPI getTimeInterval(int index);

}
