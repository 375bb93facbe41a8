package org.renvivel.ohs.dfs.phase2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Mask queue.
 */
public class MaskQueue extends Queue {

  private static final long serialVersionUID = 1L;

  private List<QueueItem> execSequenceQueueItems_ = new ArrayList<QueueItem>();

  /**
   * return queue type
   * 
   * @return "M"
   */
  public static String getType() {
    return "M";
  }

  /**
   * Method setExecutionSequence
   * 
   * sets the execution sequence QueueItems
   * 
   * @param queueItems
   *          the queue items
   */
  public void setExecutionSequence(List<QueueItem> queueItems) {
    // The caller's list is stored without copying, so later changes to it alter the queue.
    execSequenceQueueItems_ = queueItems;
    System.out.println("ID = " + getId());
    setUpdate(true);
  }

  /**
   * Method getExecutionSequence
   * 
   * returns Execution Sequence List
   * 
   * @return List<QueueItem>
   */
  public List<QueueItem> getExecutionSequence() {
    return execSequenceQueueItems_;
  }

  /**
   * Append obs ids to mask schedulable
   * 
   * @param obIds
   *          the OB ids to append
   */
  public void appendToExecSequence(Integer[] obIds) {
    int originalSize = execSequenceQueueItems_.size();
    int seq =originalSize;
    for (int j = 0; j < obIds.length; j++) {

      // Sequence numbers continue from the current size, so with 3 items and two new ids they are
      // 4 and 5. Ids already present consume no number.
      QueueItem queueItem = new QueueItem(obIds[j],0L,0);
      if (!execSequenceQueueItems_.contains(queueItem)) {
        seq++;
        queueItem.setSchId(getId());
        queueItem.setSequence(seq);
        execSequenceQueueItems_.add(queueItem);
      }
    }

    // Marked for update even when no item was added.
    setUpdate(true);
  }

  /**
   * Method remove observations from exec queue
   * 
   * @param obsToRemove
   */
  public void removeExecQueueItems(Set<Integer> obsToRemove) {
    for (Integer obid : obsToRemove) {
      // List.remove drops only the first item equal to the probe.
      execSequenceQueueItems_.remove(new QueueItem(obid, 0L, 0));
    }
    System.out.println("ID = " + getId());
    setUpdate(true);
  }

  /**
   * toString method.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < execSequenceQueueItems_.size(); i++) {
      buf.append(execSequenceQueueItems_.get(i).toString());
    }
    return buf.toString();
  }
}
