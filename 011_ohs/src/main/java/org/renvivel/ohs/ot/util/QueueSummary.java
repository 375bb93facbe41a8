/*
 * Holds one queue's id, name, description and item count, read through getId and getSize. The
 * count starts at 1 on construction and changes only through setSize.
 */
package org.renvivel.ohs.ot.util;

/**
 * The summary of one queue (schedule) as DBQueueLister reads it from the DB: its id, name,
 * description and number of items. A summary made from one item row counts that item.
 */
public class QueueSummary {

    private int id_;
    private String name_;
    private String description_;
    private int size_;

    public QueueSummary(int id, String name, String description) {
        id_ = id;
        name_ = name;
        description_ = description;
        size_ = 1;
    }

    public int getId() {
        return id_;
    }

    public int getSize() {
        return size_;
    }

    public void setSize(int size) {
        size_ = size;
    }
}
