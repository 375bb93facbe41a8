/*
 * Holds one queue entry: a block's table id, a schedule id, a sequence number, start and end times
 * and a type code. Queue's appendQueueItems fills schId with the queue's own id, and Queue treats
 * type "O" as an observation block and any other value as a calibration block.
 */
package org.renvivel.ohs.dfs;

public class QueueItem {
    private int startTime;
    private int endTime;
    private long obId;
    private int sequence;
    private long schId;
    private String type_;

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public long getObId() {
        return obId;
    }

    public void setObId(long obId) {
        this.obId = obId;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Shows only the table id, so Queue.toString lists just the ids.
     */
    public String toString() {
        return new StringBuffer().append("OB ID ").append(obId).toString();
    }

    public String getType() {
        return type_;
    }

    public void setType(String type) {
        type_ = type;
    }

    /**
     * -1 marks sequence and schId as unset. type_ is left null, and the three-argument constructor
     * keeps it null.
     */
    private final void initialiseFields() {
        startTime = 0;
        endTime = 0;
        sequence = -1;
        schId = -1;
    }

    public QueueItem(long obId, long schId, int sequence, String type) {
        initialiseFields();
        this.obId = obId;
        this.schId = schId;
        this.sequence = sequence;
        type_ = type;
    }

    public QueueItem(long obId, long schId, int sequence) {
        initialiseFields();
        this.obId = obId;
        this.schId = schId;
        this.sequence = sequence;
    }

    public QueueItem() {
        initialiseFields();
    }
}
