package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * 
 * Allows access to a collection of time interval objects.
 * <br>
 * Note that this interface represents a read-only view of the time interval 
 * objects.
 *  
 */
public interface TimeIntervalSetAPI {
    public String getId();

    public String getName();

    /**
     * Index range for getTimeInterval is 0 to this value minus one.
     */
    public int getNumberOfTimeIntervals();

    /**
     * <br>
     * NOTE that this method returns a read-only view of the
     * time interval object.
     * 
     * @param index  Index in the collection.
     * @return the time interval at the given index.
     */
    public TimeIntervalAPI getTimeInterval(int index);
}
