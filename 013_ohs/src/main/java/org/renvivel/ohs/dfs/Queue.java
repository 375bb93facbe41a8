package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Holds an ordered array of QueueItems plus the telescope, a start time in seconds since the epoch
 * and a duration in seconds. Edits raise the update flag and notify listeners through property
 * change events.
 */
public class Queue extends BusinessObject
{
    public static final int SECONDS_PER_DAY = 86400;
    public static final String ITEMLIST = "itemlist";
    public static final String EXECUTION_SEQUENCE = "executionSequence";
    public static final String TELESCOPE = "telescope";
    public static final String DURATION = "duration";
    public static final String START_TIME = "startTime";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String QI_LIST_SIZE = "QIListSize";

    public static long OFFSET = 99000;
    public static long TIMEOFFSET = 16200; // 4.5 hours

    private String description;
    private long startTime;
    // default to 24 hours
    private long duration = SECONDS_PER_DAY;
    private String telescope;
    private QueueItem[] queueItems_ = new QueueItem[0];

    private boolean update = false;
    private int size = 0;

    public Queue()
    {
        description = "";

        // default to UT1
        telescope = "UT1";

        // default start time to 1800 hours on current
        // day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Sets today's date at 18:00:00 local time. The milliseconds of "now" are not cleared by
        // this call.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 18, 0, 0);

        // Integer division turns milliseconds into whole seconds and drops the leftover
        // milliseconds, e.g. 1700000000734 ms becomes 1700000000.
        startTime = calendar.getTime().getTime() / 1000;

        // default to 24 hours
        duration = SECONDS_PER_DAY;
    }

    /**
     * Sets the name attribute of the Queue object
     * @param value The new name value
     */
    public void setName( String value )
    {
        // getName() must not be null here. The NAME event fires only on a real change and carries
        // null old and new values, so listeners have to re-read the queue. The flag is set
        // directly, so the generic update event is not fired.
        boolean upd = !getName().equals( value );
        super.setName( value );
        if ( upd )
        {
            PropertyChangeEvent ev = new PropertyChangeEvent( this, NAME, null, null );
            update = true;
            firePropertyChangeEvent( ev );
        }
    }

    /**
     * Gets the size of the queue
     *
     * @return Number of QO(s) in the queue.
     */
    public int getSize()
    {
        return size;
    }

    /**
     * Sets the size of the queue.
     * @param value The new size value
     */
    public void setSize( int value )
    {
        // Always fires QI_LIST_SIZE, even when the size is unchanged, and never touches the update
        // flag.
        size = value;
        PropertyChangeEvent ev = new PropertyChangeEvent( this, QI_LIST_SIZE, null, null );
        firePropertyChangeEvent( ev );
    }

    /**
     * <code>setDescription</code> Sets the attribute describing the purpose of the queue.
     *
     * @param value The new Description value
     */
    public void setDescription( String value )
    {
        // The current description must not be null for this comparison. A null argument is stored
        // as is.
        if( !description.equals( value ) )
        {
            description = value;
            setUpdate( true );
        }
    }

    /**
     * Get a description of the purpose of the queue.
     *
     * @return The description value.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * <code>setStartTime</code> Set the start time of the Queue, in seconds from
     * midnight, Jan 1, 1970.
     *
     * @param time A <code>long</code> value time in seconds from midnight, Jan 1, 1970.
     */
    public void setStartTime( long time )
    {
        // The update flag is raised only when the time actually changes.
        boolean upd = startTime != time;
        startTime = time;
        if( upd )
            setUpdate( true );
    }

    /**
     * Gets the startTime attribute of the Queue object
     *
     * @return The startTime value
     */
    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Sets the duration attribute of the Queue object. A value of zero
     * resets it to one day.
     *
     * @param value The new duration value
     */
    public void setDuration( long value )
    {
        // The change test uses the raw argument. For example, setDuration(0) while duration is
        // already 86400 still marks the queue as updated, and the stored value stays 86400.
        boolean upd = duration != value;
        if( value == 0 )
            duration = SECONDS_PER_DAY;
        else
            duration = value;
        if( upd )
            setUpdate( true );
    }

    /**
     * Gets the duration
     *
     * @return The duration
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * <code>setTelescope</code> sets the name of the telescope for which this
     * Queue is destined.
     *
     * @param name The name of the telescope, such as UT1.
     */
    public void setTelescope( String name )
    {
        // The current telescope must not be null for this comparison.
        boolean upd = ( !telescope.equals( name ) );
        telescope = name;
        if( upd )
            setUpdate( true );
    }

    /**
     * Return the name of the telescope that will be used to execute
     * this queue.
     *
     * @return The telescope value
     */
    public String getTelescope()
    {
        return telescope;
    }

    public static String getSuffix()
    {
        return "queue";
    }

    /**
     * Method to support the VisitorPattern.
     *
     * @param visitor         The visitor object.
     * @param arg             Argument passed on to the visitor.
     * @see BusinessVisitor
     */
    public Object accept( BusinessVisitor visitor, Object arg )
    {
        return visitor.visit( this, arg );
    }

    /**
     * accessor for the update flag for queues
     * @return update flag for queues
     */
    public boolean isUpdate()
    {
        return update;
    }

    /**
     * sets the update flag for queues
     * @param value update flag for queues
     */
    public void setUpdate( boolean value )
    {
        // A null event makes setUpdate(boolean, PropertyChangeEvent) fire the default event.
        setUpdate( value, null );
    }

    /**
     * sets the update flag for queues and always fires a change event
     * @param update update flag for queues
     */
    public void setUpdateAndFire( boolean update )
    {
        // Unlike setUpdate, this fires even when the flag keeps its value.
        this.update = update;
        firePropertyChangeEvent();
    }

    /**
     * sets the update flag and fires the given event if the flag changed
     * @param value update flag for queues
     * @param ev the event to fire, or null for the default event
     */
    public void setUpdate( boolean value, PropertyChangeEvent ev )
    {
        // Fires only when the flag flips. Repeated setUpdate(true) calls fire once until the flag
        // is set back to false.
        boolean fire = update != value;
        if( fire )
        {
            update = value;

            if( ev == null )
                firePropertyChangeEvent();
            else
                firePropertyChangeEvent( ev );
        }
    }

    /**
     * Returns ids in queue order and keeps duplicates. An empty queue gives an empty array.
     */
    public long[] getAllOBIds() {
        Vector vec = new Vector();
        for (int i = 0; i < queueItems_.length; i++)
        {
            vec.addElement(new Long(queueItems_[i].getObId()));
        }

        long[] returnIds = new long[vec.size()];
        for (int j = 0; j < vec.size(); j++)
            returnIds[j] = (((Long) vec.elementAt(j)).longValue());

        return returnIds;
    }

    public long[] getAllUniqueOBIds() {
        Vector vec = new Vector();
        for (int i = 0; i < queueItems_.length; i++)
        {
            if ("O".equals(queueItems_[i].getType()))
            {
                vec.addElement(new Long(queueItems_[i].getObId()));
            }
            else
            {
                vec.addElement(new Long(queueItems_[i].getObId()));
            }
        }

        long[] returnIds = new long[vec.size()];
        for (int j = 0; j < vec.size(); j++)
            returnIds[j] = (((Long) vec.elementAt(j)).longValue());

        return returnIds;
    }

    /**
     * sorts the QueueItems into the same order as the QueueItems whose
     * obId(s)'s are in the  long[] argument
     * @param srcOBIds array of longs which represent the obId(s) in the order
     * these QueueItems should have
     */
    public void sortQueueItems(long[] srcOBIds)
    {
        Vector dataVector = new Vector();
        QueueItem destQueueItem = null;
        int destIndex = queueItems_.length;

        // srcOBIds must hold at least one id. An empty array throws
        // ArrayIndexOutOfBoundsException.
        long destId = srcOBIds[0];
        for (int j,i = 0; i < queueItems_.length; i++)
        {
            boolean found = false;
            for (j = 0; j < srcOBIds.length; j++)
            {
                // as we iterate we have to keep track of the index of the
                // first selected ob in the list
                if (queueItems_[i].getObId() == srcOBIds[j])
                {
                    found = true;
                    if (i <= destIndex)
                        // wait until we reach the item with the lowest
                        // index
                        destIndex = i;
                }
            }

            if (!found)
            {
                // Items not named in srcOBIds keep their relative order.
                dataVector.addElement(queueItems_[i]);
            }
        }

        // now destIndex is first selected ob in the queueItem_ vector
        // reposition the OB(s) before this one in the queues
        for (int j = srcOBIds.length - 1; j >= 0; j--)
        {
            // Inserting from the last id to the first at one fixed index leaves the moved items in
            // srcOBIds order. For ids [7,3], 3 goes in first and 7 is then placed ahead of it. An
            // id absent from the queue inserts null.
            QueueItem qItem = getQueueItemFromObId(srcOBIds[j]);
            // determine where to insert the first selected into the vector
            dataVector.insertElementAt(qItem, destIndex);
        }

        QueueItem[] queueItems = new QueueItem[dataVector.size()];
        dataVector.copyInto(queueItems);
        // Goes through setQueueList so the size and ITEMLIST events fire.
        setQueueList(queueItems);
    }

    /**
     * moves the QueueItems whose obIds are in, the long[] argument, to
     * just before the QueueItem whose obId matches the long argument
     * @param srcOBIds array of longs which represent the obId(s) of the OB(S)
     * to move.
     * @param destOBId the obid of the ob which you wish the src obs to be
     * moved in front of.
     */
    public void moveUpQueueItems(long[] srcOBIds, long destOBId)
    {
        Vector dataVector = new Vector();
        QueueItem destQueueItem = null;
        int destIndex = -1;
        long destId = destOBId;
        // destOBId must be in the queue. Otherwise destIndex stays -1 and insertElementAt throws
        // ArrayIndexOutOfBoundsException.
        for (int j,i = 0; i < queueItems_.length; i++)
        {
            boolean found = false;
            for (j = 0; j < srcOBIds.length; j++)
            {
                if (queueItems_[i].getObId() == srcOBIds[j])
                {
                    found = true;
                }
            }

            if (!found)
            {
                dataVector.addElement(queueItems_[i]);
            }

            // destIndex is the destination's index in queueItems_, taken before any items are
            // removed.
            if (destId == queueItems_[i].getObId())
                destIndex = i;
        }

        // now destIndex is the position of the destination ob
        // reposition the OB(s) before this one in the queues
        for (int j = srcOBIds.length - 1; j >= 0; j--)
        {
            QueueItem qItem = getQueueItemFromObId(srcOBIds[j]);
            // Reverse iteration keeps the moved items in srcOBIds order in front of the
            // destination.
            dataVector.insertElementAt(qItem, destIndex);
        }

        QueueItem[] queueItems = new QueueItem[dataVector.size()];
        dataVector.copyInto(queueItems);
        setQueueList(queueItems);
    }

    /**
     * moves the QueueItems whose obIds are in, the long[] argument, to
     * just after the QueueItem whose obId matches the long argument
     * @param srcOBIds array of longs which represent the obId(s) of the OB(S)
     * to move.
     * @param destOBId the obid of the ob which you wish the src obs to be
     * moved after.
     */
    public void moveDownQueueItems(long[] srcOBIds, long destOBId)
    {
        Vector dataVector = new Vector();
        QueueItem destQueueItem = null;
        int destIndex = -1;
        long destId = destOBId;
        // destOBId must be in the queue, or the insert index becomes negative and insertElementAt
        // throws.
        for (int j,i = 0; i < queueItems_.length; i++)
        {
            boolean found = false;
            for (j = 0; j < srcOBIds.length; j++)
            {
                if (queueItems_[i].getObId() == srcOBIds[j])
                {
                    found = true;
                }
            }

            if (!found)
            {
                dataVector.addElement(queueItems_[i]);
            }

            if (destId == queueItems_[i].getObId())
                destIndex = i;
        }

        // now destIndex is the position of the destination ob
        // reposition the OB(s) after this one in the queues
        for (int j = 0; j < srcOBIds.length; j++)
        {
            QueueItem qItem = getQueueItemFromObId(srcOBIds[j]);
            // With [A,B,C,D], moving [A,B] after D gives destIndex 3 and a remaining list of
            // [C,D]. A is inserted at 3-2+0+1=2 and B at 3, giving [C,D,A,B].
            dataVector.insertElementAt(qItem, destIndex - srcOBIds.length + j + 1);
        }

        QueueItem[] queueItems = new QueueItem[dataVector.size()];
        dataVector.copyInto(queueItems);
        setQueueList(queueItems);
    }

    /**
     * retruns the QueueItem whose obId matches the long
     * @param obId the obId of the QueueItem to find 
     * @return QueueItem whose obId matches the long
     */
    public QueueItem getQueueItemFromObId(long obId)
    {
        // Linear search that returns the first match, or null when no item has this id.
        for (int i = 0; i < queueItems_.length; i++)
        {
            if (obId == queueItems_[i].getObId())
                return queueItems_[i];
        }

        return null;
    }

    /**
     * sets the list of QueueItem(s) into this Queue
     * @param queueItems the list of QueueItem(s) 
     */
    public void setQueueList(QueueItem[] queueItems)
    {
        // Stores the caller's array itself. The flag is set directly, so only QI_LIST_SIZE and
        // then ITEMLIST are fired. A null array is stored and reported as size 0.
        queueItems_ = queueItems;
        update = true;
        boolean upd = true;
        if (queueItems_ != null)
            setSize(queueItems_.length);
        else
            setSize(0);

        if (upd)
        {
            PropertyChangeEvent ev = new PropertyChangeEvent(this, ITEMLIST, null, null);
            firePropertyChangeEvent(ev);
        }
    }

    /**
     * gets the list of QueueItem(s) for this Queue
     * @return the list of QueueItem(s)
     */
    public QueueItem[] getQueueList()
    {
        return queueItems_;
    }

    /**
     * sets the list of QueueItem(s) into this Queue and does not do anything else
     * @param queueItems the list of QueueItem(s) 
     */
    public void setQueueSequenceList(QueueItem[] queueItems)
    {
        // Replaces the array without setting the update flag and without firing any event.
        queueItems_ = queueItems;
    }

    /**
     * checks if the obId is in this queue
     * @param obId the obId of the QueueItem to find 
     * @return true if this is in this queue else false
     */
    public boolean inQueueItems(long obId)
    {
        for (int i = 0; i < queueItems_.length; i++)
        {
            if (queueItems_[i].getObId() == obId)
                return true;
        }

        return false;
    }

    /**
     * removes a list of QueueItem(s) from this Queue
     * @param obIds an array of long which represent the obId(s) of the 
     * QueueItems(s) to delete.
     */
    public void removeQueueItems(long[] obIds)
    {
        Vector queueList = new Vector();
        // Keeps the remaining items in order. Every item whose id is listed is removed, including
        // repeats. Ids not in the queue are ignored.
        for (int j,i = 0; i < queueItems_.length; i++)
        {
            boolean found = false;
            for (j = 0; j < obIds.length; j++)
            {
                if (queueItems_[i].getObId() == obIds[j])
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                queueList.addElement(queueItems_[i]);
            }
        }

        QueueItem[] queueItems = new QueueItem[queueList.size()];
        queueList.copyInto(queueItems);
        setQueueList(queueItems);
    }

    /**
     * appends to  the QueueItems whoose obids are in he long[]
     * @param obIds an array of long which represent the obId(s) of the 
     * QueueItems(s) to append.
     * @param queueItems the existing queue items to append to
     * @param types the types of queue items to be appended
     * @return the combined list of queue items
     */
    public QueueItem[] appendQueueItems(long[] obIds, QueueItem[] queueItems,
            String[] types)
    {
        // Builds and returns a new array. Neither this queue nor the argument array is modified.
        Vector queueList = new Vector();
        for (int i = 0; i < queueItems.length; i++)
            queueList.addElement(queueItems[i]);

        for (int seq=0,j = 0; j < obIds.length; j++)
        {
            boolean found = false;
            for (int k = 0; k < queueItems.length; k++)
            {
                if (queueItems[k].getObId() == obIds[j])
                {
                    found = true;
                    // seq starts at 0 and grows only when an id is already present. With 5
                    // existing items, the first such hit makes seq 6 and a second makes it 12. New
                    // items receive the current value.
                    seq = (queueItems.length) + seq;
                    seq++;
                    break;
                }
            }

            if (!found)
            {
                // now append the addition items to the end of the queue
                QueueItem queueItem = new QueueItem(obIds[j], getId(), seq, types[j]);
                queueList.addElement(queueItem);
            }
        }

        QueueItem[] retQueueItems = new QueueItem[queueList.size()];
        queueList.copyInto(retQueueItems);
        return retQueueItems;
    }

    /**
     * appends to  the QueueItems whoose obids are in he long[]
     * @param obIds an array of long which represent the obId(s) of the 
     * QueueItems(s) to append.
     * @param types the types of queue items to be appended
     */
    public void appendQueueItems(long[] obIds, String[] types)
    {
        setQueueList(appendQueueItems(obIds, queueItems_, types));
    }

    /**
     * appends the QueueItems whose obids are in the long[], with no type
     * @param obIds the obId(s) of the QueueItem(s) to append
     */
    public void appendQueueItems(long[] obIds)
    {
        appendQueueItems(obIds, new String[obIds.length]);
    }

    /**
     * returns the list of QueueItems contained in this Queue
     * @return QueueItem[] containing details of the queue items contains in
     * this queue.
     */
    public QueueItem[] getQueueSequenceList()
    {
        // Returns the internal array, not a copy.
        return queueItems_;
    }

    /**
     * returns the list of QueueItems contained in this Queue, same as
     * getQueueSequenceList()
     */
    public QueueItem[] getExecList()
    {
        return queueItems_;
    }

    /**
     * the number of QueueItems in this Queue
     */
    public int size()
    {
        return queueItems_.length;
    }

    /**
     * the QueueItem at a position of this Queue
     */
    public QueueItem elementAt(int index)
    {
        return queueItems_[index];
    }

    /**
     * the QueueItems of this Queue, in queue order
     */
    public Vector getCollection()
    {
        Vector items = new Vector();
        for (int i = 0; i < queueItems_.length; i++)
            items.addElement(queueItems_[i]);
        return items;
    }

    /**
     * the number of observation blocks in the execution sequence
     */
    public int sizeES()
    {
        return getExecList().length;
    }

    /**
     * the observation block at a position of the execution sequence,
     * loaded through its QueueItem
     */
    public ObservationBlock elementAtES(int index)
    {
        return getExecList()[index].getOB();
    }

    /**
     * the observation blocks of the execution sequence, in order (as
     * getCollection gives the QueueItems; MaskQueue's getExecutionSequence
     * holds its own QueueItems)
     */
    public Vector getCollectionES()
    {
        Vector obs = new Vector();
        for (int i = 0; i < sizeES(); i++)
            obs.addElement(elementAtES(i));
        return obs;
    }

    public void fireNameEvent()
    {
        // Fires a NAME event without changing the name or the update flag.
        PropertyChangeEvent ev = new PropertyChangeEvent( this, NAME, null, null );
        firePropertyChangeEvent( ev );
    }

    /**
     * Method used to render this object as a string.
     * @return The String value defining this object.
     */
    public String toString()
    {
        // One line per item, each ending in a newline. An empty queue gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < queueItems_.length; i++)
        {
            sb.append(queueItems_[i].toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Process any additional data after wrapper is created. Not
     * applicable to this class.
     */
    public void postProecess() {}
}
