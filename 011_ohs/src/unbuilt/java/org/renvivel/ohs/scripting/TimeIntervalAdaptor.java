/*
 * Exposes a TimeInterval to scripts. Start, end and preference are read directly from the
 * interval's public fields. Its own id and the ids of the neighbouring observation blocks are
 * mapped to table ids through Config and returned as text.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/** Conversion of TimeInterval to API expressed in terms of strings.
  */
public class TimeIntervalAdaptor implements TimeIntervalAPI {

    private TimeInterval timeInt_;

    /** Handle to TimeInterval is acquired in constructor signature. */
    public TimeIntervalAdaptor(TimeInterval timeInt) {
	timeInt_ = timeInt;
    }

    public String getName() {
	// getDisplayName is called on the class, not on timeInt_, so every instance reports the same
	// name.
	return ScriptingUtilities.nullToEmptyString(TimeInterval.
						    getDisplayName());
    }

    public String getId() {
	return String.valueOf(Config.getCfg().
			      uniqueToTableId(timeInt_.getId()));
    }

    public long getStartTime() {
	return timeInt_.startTime;
    }

    public long getEndTime() {
	return timeInt_.endTime;
    }

    public int getPreference() {
	return timeInt_.preference;
    }

    public String getPrevOBID() {
	// The previous block id goes through the same uniqueToTableId mapping as getId.
	return new String(String.valueOf(Config.getCfg().
				 uniqueToTableId(timeInt_.prevObId)));
    }

    public String getNextOBID() {
	// The next block id is mapped the same way as the previous one.
	return new String(String.valueOf(Config.getCfg().
				 uniqueToTableId(timeInt_.nextObId)));
    }
}
