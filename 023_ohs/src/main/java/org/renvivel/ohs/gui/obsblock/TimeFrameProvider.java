package org.renvivel.ohs.gui.obsblock;

import java.util.Date;

/**
 * An implementation of this interface is defining one or more executions time frames (i.e.
 * ObservingWindows or SchedulingConstraints.)Together with the night duration it defines the front
 * and the back end visualisation time scale.
 */
public interface TimeFrameProvider {

  // command strings will be fired from the time window whenever start/end
  // dates are changed for the frames
  final public static String CMD_CHANGE_FRAME_START_DATE = "changeFrameStartDate";
  /**
   * Fired when a frame end date changes; listeners compare the action command against these exact
   * strings, so the values must not change.
   */
  final public static String CMD_CHANGE_FRAME_END_DATE   = "changeFrameEndDate";

  /**
   * First visibility window start date.
   */
  public Date getFrameStart();

  /**
   * Last visibility window end date.
   */
  public Date getFrameEnd();

}
