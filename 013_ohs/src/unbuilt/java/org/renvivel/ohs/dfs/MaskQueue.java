/*
 * Keeps a mask queue's execution sequence as an array of queue items. Every replacement, whether
 * direct, by appending or by removal, goes through setExecutionSequence, which keeps the inherited
 * size equal to the array length and flags the queue for update.
 */
package org.renvivel.ohs.dfs;

import java.util.Vector;

public class MaskQueue extends Queue
{

	/**
	 * Starts as an empty array rather than null, but the setter may later store null.
	 */
	private QueueItem[] execSequenceQueueItems_ = new QueueItem[0];

    public MaskQueue ()
    {

    }

    /**
     * Static type code for mask queues, returned without any instance.
     */
    public static String getType ()
    {
        return "M";
    }

    /**
     * Accepts null, which sets the size to 0, and the array is stored without copying. Every call
     * prints the queue id and marks the queue as needing an update.
     */
    public void setExecutionSequence (QueueItem[] queueItems)
    {
        execSequenceQueueItems_ = queueItems;
        if (execSequenceQueueItems_ != null)
            setSize(execSequenceQueueItems_.length);
        else
            setSize(0);
        System.out.println ("ID = "+getId());
        setUpdate(true);
    }

    public QueueItem[] getExecutionSequence ()
    {
        return execSequenceQueueItems_;
    }

    /**
     * The inherited appendQueueItems builds the new array from the current one and the given ids
     * and types, and that result replaces the sequence.
     */
    public void appendToExecSequence(long[] obIds, String[] types){
	setExecutionSequence (appendQueueItems (obIds,
						execSequenceQueueItems_,
						types));
    }

    /**
     * Keeps, in their original order, only the items whose OB id matches none of the given ids.
     * For item ids [4, 7, 4, 9] and obIds [4], the result is [7, 9].
     */
    public void removeExecQueueItems (long[] obIds){
	Vector queueList = new Vector();

	for (int i = 0; execSequenceQueueItems_ != null && i < execSequenceQueueItems_.length; ++ i){

	    boolean found = false;
	    for (int j = 0; j < obIds.length; ++ j){
		if (execSequenceQueueItems_[i].getObId() == obIds[j]){
		    found = true;
		    break;
		}
	    }
	    if (!found)
		queueList.addElement(execSequenceQueueItems_[i]);

	}

	QueueItem[] queueItems = new QueueItem[queueList.size()];
	queueList.copyInto (queueItems);
	setExecutionSequence (queueItems);
    }

    /**
     * Joins the item strings with no separator, and gives "" when the sequence is null or empty.
     */
    public String toString ()
    {
        StringBuffer buf = new StringBuffer ();
        for (int i=0; execSequenceQueueItems_ != null && i<execSequenceQueueItems_.length; i++)
            buf.append (execSequenceQueueItems_[i].toString());
        return buf.toString();
    }
}
