/*
 * Carries a Summary and an integer event type as a standard EventObject; the constructor stores
 * whatever type it is given without checking it against the three constants.
 */
package org.renvivel.ohs.ot.gui;

import java.util.EventObject;

import org.renvivel.ohs.dfs.Summary;

public class SummaryTableEvent extends EventObject {
    public static final int OBJECT_CHANGED = 3;
    public static final int OBJECT_ADDED = 1;
    public static final int OBJECT_REMOVED = 5;
    private Summary queueSumm_;
    private int eventType_;


    public SummaryTableEvent(Summary queueSumm, int eventType) {
        // The event source is the summary's id boxed as a Long, so a null summary throws here.
        super(new Long(queueSumm.getId()));
        this.queueSumm_ = queueSumm;
        this.eventType_ = eventType;
    }

    public Summary getQueueSummary() {
        return queueSumm_;
    }


    public int getEventType() {
        return eventType_;
    }

}
