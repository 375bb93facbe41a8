package org.renvivel.ohs.dfs;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * <p>
 * Details of a QueueItem: an obid and its position in the execution
 * sequence of a Queue
 * </p>
 */
public class QueueItem
{
    private static Category stdlog_ = Category.getInstance(QueueItem.class);

    /**
     * Plain holder for one entry of a queue. No value is validated.
     */
    private int startTime = 0;
    private int endTime = 0;
    private long obId;
    /**
     * sequence and schId stay -1 until they are set.
     */
    private int sequence = -1;
    private long schId = -1;
    /**
     * Left null by the constructors without a type. Queue.getAllUniqueOBIds calls equals on it.
     */
    private String type_;
    /**
     * Defaults to the empty string, never null, unless it is set to null.
     */
    private String rank = "";

    /**
     * constructs a QueueItem with a type
     * @param obId the obID of the queueItem
     * @param schId the id of the program which this queueItem belongs to
     * @param sequence the position of this queueitem in the queue
     * @param type the type of this queueItem
     */
    public QueueItem(long obId, long schId, int sequence, String type)
    {
        // Chains to the three-argument constructor first, then adds the type.
        this( obId, schId, sequence );
        type_ = type;
    }

    /**
         * extended overloaded constructor 
         * @param obId the obID of the queueItem
         * @param schId the id of the program which this queueItem belongs to
         * @param sequence the position of this queueitem in the queue
         * @param type the type of this queueItem
         * @param rank priority of this queueItem with respect to other queueItems 
         */
    public QueueItem(long obId, long schId, int sequence, String type, String rank)
    {
        // rank is assigned after the chained constructors, replacing the "" default.
        this( obId, schId, sequence, type );
        this.rank = rank;
    }

    /**
         * constructs a QueueItem
         * @param obId the obID of the queueItem
         * @param schId the id of the program which this queueItem belongs to
         * @param sequence the position of this queueitem in the queue
         */
    public QueueItem(long obId, long schId, int sequence)
    {
        this.obId = obId;
        this.schId = schId;
        this.sequence = sequence;
    }

    /**
         * constructs an empty QueueItem
         */
    public QueueItem()
    {
    }

    /**
         *  sets the start time value
         * @param time start time value
         */
    public void setStartTime(int time)
    {
        startTime = time;
    }

    /**
         * sets the endtime to a value time
         * @param time endtime value
         */
    public void setEndTime(int time)
    {
        endTime = time;
    }

    /**
         * gets the start time
         * @return the start time
         */
    public int getStartTime()
    {
        return startTime;
    }

    /**
         * gets the endtime
         * @return endtime
         */
    public int getEndTime()
    {
        return endTime;
    }

    /**
         * gets the main obid
         * @return obid
         */
    public long getObId()
    {
        return obId;
    }

    /**
         * sets the main obid
         * @param obId the main obid
         */
    public void setObId(long obId)
    {
        this.obId = obId;
    }

    /**
         * gets the schId which is the id of the program which this queueItem
         * belongs to
         * @return the schId
         */
    public long getSchId()
    {
        return schId;
    }

    /**
         * sets the schId which is the id of the program which this queueItem
         * belongs to
         */
    public void setSchId(long schId)
    {
        this.schId = schId;
    }

    /**
         * sets the position of this queueItem within a queue
         * @param sequence this queueItem within a queue
         */
    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
         * gets the position of this queueItem within a queue
         * @return sequence the position of this queueItem within a queue
         */
    public int getSequence()
    {
        return sequence;
    }

    /**
         * sets the priority associated with this queue item
         * @param rank the priority
         */
    public void setRank(String rank)
    {
        this.rank = rank;
    }

    /**
         * gets the priority with this queueItem within a queue
         * @return rank the priority
         */
    public String getRank()
    {
        return rank;
    }

    /**
     * Method used to render this object as a string.
     * @return The String value defining this object.
     */
    public String toString()
    {
        // Shows only the ob id, e.g. "OB ID 42".
        return new StringBuffer().append("OB ID ").append(obId).toString();
    }

    /**
     * the observation block of this item, loaded through the object manager
     * from the database (the one already in memory when it is); null when it
     * cannot be read
     */
    public ObservationBlock getOB()
    {
        try {
            return (ObservationBlock) ObjectManager.getObjectManager().getBusObj(Media.DBASE, obId,
                    Config.getCfg().getClassFromId(obId));
        } catch (ObjectIOException e) {
            stdlog_.error("getOB ObjectIOException ", e);
        } catch (ObjectNotFoundException e) {
            stdlog_.error("getOB ObjectNotFoundException ", e);
        }
        return null;
    }

    public String getType()
    {
        return type_;
    }

    public void setType(String type)
    {
        this.type_ = type;
    }
}
