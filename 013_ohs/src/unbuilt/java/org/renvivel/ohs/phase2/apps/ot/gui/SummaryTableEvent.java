/*
 * Event carrying a Summary and one of three event-type codes. Its source is the summary's id boxed
 * as a Long, so listeners can identify the object without reading the Summary.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.EventObject;

import org.renvivel.ohs.dfs.Summary;

public class SummaryTableEvent extends EventObject
{
  public static final int OBJECT_ADDED = 1;
  public static final int OBJECT_CHANGED = 3;
  public static final int OBJECT_REMOVED = 5;
  private Summary queueSumm_;
  private int eventType_;
  
  public SummaryTableEvent(Summary summ, int eventType)
  {
    super(new Long(summ.getId()));
    queueSumm_ = summ;
    eventType_ = eventType;
  }
 
  public Summary getQueueSummary() { return queueSumm_; }
  public int getEventType() { return eventType_; }
}
