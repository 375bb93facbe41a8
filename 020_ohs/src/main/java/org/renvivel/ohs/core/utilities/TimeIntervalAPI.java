/*
 * Read-only accessors for one interval: identifiers, start and end seconds, and a preference
 * value.
 */
package org.renvivel.ohs.core.utilities;

/**
 * View of one time interval of an observation block, times in seconds.
 */
public interface TimeIntervalAPI {

    public String getId();

    public String getName();

    public long getStartTime();

    public long getEndTime();

    public int getPreference();
}
