package org.renvivel.ohs.dfs;

import java.util.Vector;

import org.renvivel.ohs.persistence.Config;

public class MaskQueue extends Queue
{
    private QueueItem[] execSequenceQueueItems_;

    /**
     * Abbreviation of this class.
     */
    public static String getType()
    {
        return "M";
    }

    /**
     * The method <code>setExecutionSequence</code> setts the execution sequence and the size.
     *
     * @param     aQueueItemsArray an array of execution sequence queue items.
     */
    public void setExecutionSequence(QueueItem[] aQueueItemsArray)
    {
        execSequenceQueueItems_ = aQueueItemsArray;

        if (execSequenceQueueItems_ != null)
        {
            setSize(execSequenceQueueItems_.length);
        }
        else
        {
            setSize(0);
        }

        System.out.println("ID = " + getId());
        setUpdate(true);
    }

    /**
     * The method <code>getExecutionSequence.</code>
     *
     * @return     the execution sequence queue items array.
     */
    public QueueItem[] getExecutionSequence()
    {
        return execSequenceQueueItems_;
    }

    /**
     * The methode <code>appendToExecSequence</code> appends the execution sequence.
     *
     * @param     aNewExecSequence the new execution sequence.
     */
    public void appendToExecSequence(long[] aNewExecSequence)
    {
        setExecutionSequence(appendQueueItems(aNewExecSequence, execSequenceQueueItems_));
    }

    /**
     * The methode <code>removeExecQueueItems</code> removes queue items from the execution sequence.
     *
     * @param aExecSequence an array of execution sequence IDs.
     */
    public void removeExecQueueItems(long[] aExecSequence)
    {
        Vector vector = new Vector();

        for (int i = 0; execSequenceQueueItems_ != null && i < execSequenceQueueItems_.length; i++)
        {
            // get the queue item id converted from unique to table
            boolean found = false;

            for (int ii = 0; ii < aExecSequence.length; ii++)
            {
                // compare
                if (execSequenceQueueItems_[i].getObId() == Config.getCfg().uniqueToTableId(
                                                                aExecSequence[ii]))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                vector.addElement(execSequenceQueueItems_[i]);
            }
        }

        QueueItem[] qi = new QueueItem[vector.size()];
        vector.copyInto(qi);
        setExecutionSequence(qi);
    }

    /**
     * The method <code>toString</code> for debugging purposes.
     *
     * @return     the string.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();

        for (int i = 0; execSequenceQueueItems_ != null && i < execSequenceQueueItems_.length; i++)
        {
            b.append(execSequenceQueueItems_[i].toString());
        }

        return b.toString();
    }

    /**
     * The method <code>initialize</code> initializes all class members.
     *
     */
    private final void initialize()
    {
        execSequenceQueueItems_ = new QueueItem[0];
    }

    //------------------------------------------------
    //   constructors
    //--------------------------------------------------------------/
    /**
     * Constructs a <code>MaskQueue</code> instance.
     */
    public MaskQueue()
    {
        initialize();
    }
}
