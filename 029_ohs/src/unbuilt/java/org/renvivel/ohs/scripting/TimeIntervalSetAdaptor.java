/*
 * Presents an array of TimeInterval objects to scripts as a set, creating a fresh
 * TimeIntervalAdaptor on each index lookup; the set's name and id are both the fixed text
 * TimeIntervalSet.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.TimeInterval;

public class TimeIntervalSetAdaptor implements TimeIntervalSetAPI {
  private TimeInterval [] timeIntervals_;

  public int getNumberOfTimeIntervals() {
    return timeIntervals_.length;
  }

  public TimeIntervalAPI getTimeInterval(int timeIntervalNo) {
    TimeIntervalAdaptor timeIntervalAdaptor;
    // An out-of-range index returns null instead of throwing; for example, with three intervals,
    // index 3 or -1 yields null.
    if (timeIntervalNo >= 0 && timeIntervalNo < timeIntervals_.length) {
      timeIntervalAdaptor =
        new TimeIntervalAdaptor(timeIntervals_[timeIntervalNo]);
    } //end if
    else {
      timeIntervalAdaptor = null;
    } //end else
    return timeIntervalAdaptor;
  } //end getTimeInterval

  public String getName() {
    return "TimeIntervalSet";
  } //end getName

  public String getId() {
    return getName();
  } //end getId

  public TimeIntervalSetAdaptor(TimeInterval [] timeIntervals) {
    timeIntervals_ = timeIntervals;
  } //end TimeIntervalSetAdaptor
} //end TimeIntervalSetAdaptor
