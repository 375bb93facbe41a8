/*
 * Holds one queue entry: an observing block's table id, a schedule id, a sequence number and
 * integer start and end times, with plain getters and setters.
 */
package org.renvivel.ohs.dfs;

public class QueueItem {
  private int startTime , endTime ;
  private long obId; // this is the table ID
  /**
   * When the no-argument constructor is used, sequence and schId read -1 and obId reads 0.
   */
  private int sequence = -1;
  private long schId = -1;
  public QueueItem( long obId, long schId, int sequence ) {
    this.obId = obId ;
    this.schId = schId ;
    this.sequence = sequence ;
  }
  public QueueItem() {
  }
  public void setStartTime( int newStartTime ) {
    startTime = newStartTime;
  }
  public void setEndTime( int newEndTime ) {
    endTime = newEndTime;
  }
  public int getStartTime() {
    return startTime ;
  }
  public int getEndTime() {
    return endTime;
  }
  public long getObId() {
    return obId;
  }
  public void setObId (long obId) {
    this.obId = obId;
  }
  public long getSchId() {
    return schId;
  }
  public void setSchId( long newSchId ) {
    schId = newSchId;
  }
  public void setSequence( int newSequence ) {
    sequence = newSequence;
  }
  public int getSequence () {
    return sequence;
  }
}
