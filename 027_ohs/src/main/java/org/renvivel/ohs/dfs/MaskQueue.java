/*
 * Keeps a mask queue's execution sequence as an array of queue items. Every change goes through
 * setExecutionSequence, which also sets the inherited size to the array length and marks the queue
 * as updated. Appending and removing both build a new array and pass it there.
 */
package org.renvivel.ohs.dfs;

import java.util.Vector;

public class MaskQueue extends Queue {
  private static final long serialVersionUID = 1L;
  /**
   * Starts as an empty array rather than null, but a caller may still set null, so the loops below
   * test for it.
   */
  private QueueItem[] execSequenceQueueItems_ = new QueueItem[0];

  public MaskQueue() {
  }

  public static String getType(){
    return("M");
  }

  public void setExecutionSequence(QueueItem[] queueItems){
    this.execSequenceQueueItems_ = queueItems;
    if(this.execSequenceQueueItems_ != null){
        // A null sequence counts as size 0.
        this.setSize(this.execSequenceQueueItems_.length);
    }else{
      this.setSize(0);
    }

    System.out.println("ID = " + this.getId());
    setUpdate(true);
  }


  public QueueItem[] getExecutionSequence(){
    return(this.execSequenceQueueItems_);
  }

  public void appendToExecSequence(long[] obIds, String[] types){
    this.setExecutionSequence(appendQueueItems(obIds,
                                 execSequenceQueueItems_, types));
  }

   /**
    * Keeps, in order, each item whose block id is not in obIds. Example: items for 10, 20 and 30
    * with obIds {20} leave 10 and 30.
    */
   public void removeExecQueueItems(long[] obIds) {
    Vector<QueueItem> queueList = new Vector<QueueItem>();

    for (int i = 0; this.execSequenceQueueItems_ != null && i < this.execSequenceQueueItems_.length; i++) {
        boolean found = false;
        for (int j = 0; j < obIds.length; j++) {
          if(execSequenceQueueItems_[i].getObId() == obIds[j]){
            found = true;
            break;
          }
        }

        if (!found) {
          queueList.addElement(execSequenceQueueItems_[i]);
        }
      }
      QueueItem[] queueItems = new QueueItem[queueList.size()];
      queueList.copyInto(queueItems);
      this.setExecutionSequence(queueItems);
    }


  /**
   * Joins the items' strings with no separator and gives "" when there are none.
   */
  public String toString(){
    StringBuffer buf = new StringBuffer();
    for(int i = 0; this.execSequenceQueueItems_ != null && i < this.execSequenceQueueItems_.length; i++){
        buf.append(this.execSequenceQueueItems_[i].toString());
    }
    return(buf.toString());
  }

}
