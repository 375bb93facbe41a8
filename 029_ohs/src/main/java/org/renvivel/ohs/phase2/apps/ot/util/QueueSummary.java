/*
 * Subclass that adds no state or behaviour; its one constructor forwards the queue id, name and
 * description to the superclass.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

/**
 * The summary of one queue (schedule) as DBQueueLister reads it from the Phase 2 database:
 * the older OT's summary (org.renvivel.ohs.ot.util.QueueSummary) under this package's name.
 */
public class QueueSummary extends org.renvivel.ohs.ot.util.QueueSummary {

    public QueueSummary(int id, String name, String description) {
        super(id, name, description);
    }
}
