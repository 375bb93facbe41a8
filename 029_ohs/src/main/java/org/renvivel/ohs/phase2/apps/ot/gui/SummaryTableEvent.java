/*
 * Event that carries a queue Summary and an event type code, with the summary's id, boxed as a
 * Long, as its source.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.EventObject;

import org.renvivel.ohs.dfs.Summary;

/**
 * Object to represent a table event
 **/

public class SummaryTableEvent extends EventObject {

   public static final int OBJECT_ADDED = 1;
   public static final int OBJECT_CHANGED = 3;
   public static final int OBJECT_REMOVED = 5;

   private Summary queueSumm_;
   private int eventType_;

   /**
    * The summary must not be null, because its id is read before the fields are set; the type code
    * is stored without being checked.
    */
   public SummaryTableEvent(Summary queueSumm, int eventType) {
      super(new Long(queueSumm.getId()));
      queueSumm_ = queueSumm;
      eventType_ = eventType;
   }

   public Summary getQueueSummary() {
      return queueSumm_;
   }

   public int getEventType() {
      return eventType_;
   }

}
