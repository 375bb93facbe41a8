package org.renvivel.ohs.dfs.phase2;

import java.io.Serializable;

/**
 * One observation block of a queue (schedule): its OB id, the id of the schedule it belongs to,
 * its place in the sequence and its rank. Two items are the same item when they hold the same OB
 * id, so a queue finds, tests and removes an item by a new item made from the OB id alone.
 */
public class QueueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obId;

    private long schId = -1;

    private int sequence = -1;

    private String rank = "";

    private int startTime;

    private int endTime;

    public QueueItem() {
    }

    public QueueItem(Integer obId, long schId, int sequence) {
        this.obId = obId;
        this.schId = schId;
        this.sequence = sequence;
    }

    /**
     * @param rank the ranking score, or "O" for an item of the not-observable list
     */
    public QueueItem(Integer obId, long schId, int sequence, String rank) {
        this(obId, schId, sequence);
        this.rank = rank;
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getRank() {
        return rank;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean equals(Object o) {
        if (!(o instanceof QueueItem)) {
            return false;
        }
        Integer other = ((QueueItem) o).obId;
        return obId == null ? other == null : obId.equals(other);
    }

    public int hashCode() {
        return obId == null ? 0 : obId.hashCode();
    }

    public String toString() {
        return "OB ID " + obId;
    }
}
