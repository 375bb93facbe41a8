/*
 * Holds an ordered array of QueueItems that refer to observation or calibration blocks by table
 * id, together with a description, a start time in seconds, a duration, a telescope and a dirty
 * flag. Editing methods take unique ids, convert them with Config.getCfg().uniqueToTableId,
 * rebuild the items in a Vector and install the result through setQueueList. That call marks the
 * queue dirty, fires the QIListSize event through setSize and then fires the itemlist event. The
 * scalar setters only mark the queue dirty, and a general change event fires only when the flag
 * flips from clean to dirty.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.renvivel.ohs.persistence.Config;

public class Queue extends BusinessObject {
    public static final String ITEMLIST = "itemlist";
    public static final String EXECUTION_SEQUENCE = "executionSequence";
    public static final String TELESCOPE = "telescope";
    public static final String DURATION = "duration";
    public static final String START_TIME = "startTime";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String QI_LIST_SIZE = "QIListSize";

    public static long OFFSET = 99000L;
    public static long TIMEOFFSET = 16200L;

    private String description;
    private long startTime;
    private long duration;
    private String telescope;
    /**
     * Starts as an empty array; the editing methods here replace it with a new array rather than
     * changing it in place.
     */
    private QueueItem queueItems_[];
    private boolean update;
    private int size;

    /**
     * Resolved by lookupClass on first use, then reused.
     */
    static Class observationBlockClass;
    static Class calibrationBlockClass;

    /**
     * Sets update directly instead of calling setUpdate, so listeners get a "name" event rather
     * than the general unnamed one.
     */
    public void setName(String name) {
        boolean changed = !getName().equals(name);
        super.setName(name);
        if(changed) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, "name", null,null);
            update = true;
            firePropertyChangeEvent(event);
        }
    }

    public int getSize(){
      return size;
    }

    /**
     * Fires the QIListSize event on every call, even when the size is unchanged.
     */
    public void setSize(int size){
      this.size=  size;
      firePropertyChangeEvent(new PropertyChangeEvent(this,"QIListSize",null,null));
    }

    /**
     * Relies on description not being null, which the constructor ensures. The first change flips
     * update from false to true and fires an event; later changes fire nothing while update stays
     * true.
     */
    public void setDescription(String description) {
        if(!this.description.equals(description)) {
            this.description = description;
            setUpdate(true);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setStartTime(long startTime) {
        boolean changed = false;
        if(this.startTime != startTime)
            changed = true;
        this.startTime = startTime;
        if(changed)
            setUpdate(true);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        boolean changed = false;
        if(this.duration != duration)
            changed = true;
        this.duration = duration;
        if(changed)
            setUpdate(true);
    }

    public long getDuration() {
        return duration;
    }

    public void setTelescope(String telescope) {
        boolean changed = !this.telescope.equals(telescope);
        this.telescope = telescope;
        if(changed)
            setUpdate(true);
    }

    public String getTelescope() {
        return telescope;
    }

    public static String getSuffix() {
        return "queue";
    }

    public Object accept(BusinessVisitor visitor, Object obj) {
        return visitor.visit(this, obj);
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        setUpdate(update, null);
    }

    /**
     * Unlike setUpdate, this always fires, even if the flag already held the value.
     */
    public void setUpdateAndFire(boolean update) {
        this.update = update;
        firePropertyChangeEvent();
    }

    /**
     * The XOR is true only when the flag actually changes, so setUpdate(true) on a dirty queue is
     * silent. A null event selects the general unnamed event.
     */
    public void setUpdate(boolean update, PropertyChangeEvent event) {
        if(this.update ^ update) {
            this.update = update;
            if(event == null)
                firePropertyChangeEvent();
            else
                firePropertyChangeEvent(event);
        }
    }

    /**
     * Returns table ids in queue order, one per item, duplicates kept.
     */
    public long[] getAllOBIds() {
        Vector vector = new Vector();
        for(int i = 0; i < queueItems_.length; i++)
            vector.addElement(new Long(queueItems_[i].getObId()));

        long ids[] = new long[vector.size()];
        for(int j = 0; j < vector.size(); j++)
            ids[j] = ((Long) vector.elementAt(j)).longValue();

        return ids;
    }

    /**
     * Maps each table id back to a unique id. The class passed to tableToUniqueId is
     * ObservationBlock for type "O" and CalibrationBlock for every other type, including "C".
     */
    public long[] getAllUniqueOBIds() {
        Vector vector = new Vector();
        // Items built with the three-argument constructor have no type and fall back to
        // CalibrationBlock.
        for(int i = 0; i < queueItems_.length; i++)
            if("O".equals(queueItems_[i].getType()))
                vector.addElement(new Long(Config.getCfg().tableToUniqueId(queueItems_[i].getObId(),
                                                                           (observationBlockClass == null
                                                                                   ? (observationBlockClass = lookupClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;",
                                                                                                                          false))
                                                                                   : observationBlockClass))));
            else
                vector.addElement(new Long(Config.getCfg().tableToUniqueId(queueItems_[i].getObId(),
                                                                           (calibrationBlockClass == null
                                                                                   ? (calibrationBlockClass = lookupClass("[Lorg.renvivel.ohs.dfs.CalibrationBlock;",
                                                                                                                          false))
                                                                                   : calibrationBlockClass))));

        long ids[] = new long[vector.size()];
        for(int j = 0; j < vector.size(); j++)
            ids[j] = ((Long) vector.elementAt(j)).longValue();

        return ids;
    }

    /**
     * Gathers the selected items into one block, in ids order, at the position of the first
     * selected item. Unselected items keep their relative order.
     */
    public void sortQueueItems(long ids[]) {
        Vector vector = new Vector();
        int k = queueItems_.length;
        // An empty ids array throws ArrayIndexOutOfBoundsException here, before the list changes.
        Config.getCfg().uniqueToTableId(ids[0]);
        for(int l = 0; l < queueItems_.length; l++) {
            boolean selected = false;
            for(int j = 0; j < ids.length; j++)
                if(queueItems_[l].getObId() == Config.getCfg().uniqueToTableId(ids[j])) {
                    selected = true;
                    // k becomes the index of the first selected item.
                    if(l <= k)
                        k = l;
                }

            if(!selected)
                vector.addElement(queueItems_[l]);
        }

        // Inserting from the last id backwards at one index keeps ids order. k stays valid in the
        // shorter vector because nothing before it was removed. Example: with [A,B,C,D] and ids
        // [D,B], k=1 and the vector is [A,C]; inserting B gives [A,B,C], then inserting D gives
        // [A,D,B,C].
        for(int i = ids.length - 1; i >= 0; i--)
            vector.insertElementAt(getQueueItemFromObId(Config.getCfg().uniqueToTableId(ids[i])), k);

        QueueItem items[] = new QueueItem[vector.size()];
        vector.copyInto(items);
        setQueueList(items);
    }

    public void moveUpQueueItems(long ids[], long targetId) {
        Vector vector = new Vector();
        int k = -1;
        long targetTableId = Config.getCfg().uniqueToTableId(targetId);
        for(int j = 0; j < queueItems_.length; j++) {
            boolean selected = false;
            for(int i = 0; i < ids.length; i++)
                if(queueItems_[j].getObId() == Config.getCfg().uniqueToTableId(ids[i]))
                    selected = true;

            if(!selected)
                vector.addElement(queueItems_[j]);
            // k is the target's index in the original array, not in the reduced vector.
            if(targetTableId == queueItems_[j].getObId())
                k = j;
        }

        // Example: with [A,B,C,D], ids [D] and target B, k=1 and the vector is [A,B,C]; inserting
        // D at 1 gives [A,D,B,C].
        for(int i1 = ids.length - 1; i1 >= 0; i1--)
            vector.insertElementAt(getQueueItemFromObId(Config.getCfg().uniqueToTableId(ids[i1])), k);

        QueueItem items[] = new QueueItem[vector.size()];
        vector.copyInto(items);
        setQueueList(items);
    }

    public void moveDownQueueItems(long ids[], long targetId) {
        Vector vector = new Vector();
        int k = -1;
        long targetTableId = Config.getCfg().uniqueToTableId(targetId);
        for(int j = 0; j < queueItems_.length; j++) {
            boolean selected = false;
            for(int i = 0; i < ids.length; i++)
                if(queueItems_[j].getObId() == Config.getCfg().uniqueToTableId(ids[i]))
                    selected = true;

            if(!selected)
                vector.addElement(queueItems_[j]);
            if(targetTableId == queueItems_[j].getObId())
                k = j;
        }

        // Subtracting ids.length allows for the selected items being removed ahead of the target.
        // Example: with [A,B,C,D], ids [A] and target C, k=2 and the vector is [B,C,D]; A goes to
        // 2-1+0+1=2, giving [B,C,A,D].
        for(int i = 0; i < ids.length; i++)
            vector.insertElementAt(getQueueItemFromObId(Config.getCfg().uniqueToTableId(ids[i])),
                                   ((k - ids.length) + i) + 1);

        QueueItem items[] = new QueueItem[vector.size()];
        vector.copyInto(items);
        setQueueList(items);
    }

    /**
     * Takes a table id, not a unique id, and returns the first match or null.
     */
    public QueueItem getQueueItemFromObId(long obId) {
        for(int i = 0; i < queueItems_.length; i++)
            if(obId == queueItems_[i].getObId())
                return queueItems_[i];

        return null;
    }

    /**
     * Stores the given array reference and marks the queue dirty without the general event. It
     * then fires QIListSize through setSize, followed by itemlist. A null array gives size 0.
     */
    public void setQueueList(QueueItem items[]) {
        queueItems_ = items;
        update = true;
        boolean flag = true;
        if(queueItems_ != null)
            setSize(queueItems_.length);
        else
            setSize(0);
        if(flag)
            firePropertyChangeEvent(new PropertyChangeEvent(this, "itemlist", null, null));
    }

    public QueueItem[] getQueueList() {
        return queueItems_;
    }

    /**
     * Replaces the array without setting update, changing size or firing events, so getSize keeps
     * its earlier value.
     */
    public void setQueueSequenceList(QueueItem items[]) {
        queueItems_ = items;
    }

    /**
     * Takes a unique id and converts it to a table id before comparing.
     */
    public boolean inQueueItems(long id) {
        for(int i = 0; i < queueItems_.length; i++)
            if(queueItems_[i].getObId() == Config.getCfg().uniqueToTableId(id))
                return true;

        return false;
    }

    public void removeQueueItems(long ids[]) {
        Vector vector = new Vector();
        for(int i = 0; i < queueItems_.length; i++) {
            boolean selected = false;
            for(int j = 0; j < ids.length; j++)
                if(queueItems_[i].getObId() == Config.getCfg().uniqueToTableId(ids[j])) {
                    selected = true;
                    break;
                }

            if(!selected)
                vector.addElement(queueItems_[i]);
        }

        QueueItem items[] = new QueueItem[vector.size()];
        vector.copyInto(items);
        setQueueList(items);
    }

    /**
     * Returns a new array: the given items, then a new item for each id not already present. The
     * queue itself is left unchanged.
     */
    public QueueItem[] appendQueueItems(long ids[], QueueItem items[]) {
        Vector vector = new Vector();
        for(int j = 0; j < items.length; j++)
            vector.addElement(items[j]);

        int k = 0;
        for(int i = 0; i < ids.length; i++) {
            boolean found = false;
            for(int l = 0; l < items.length; l++) {
                System.out.println(new StringBuffer().append("!!!!!!!!!!!! Append Queue Items").append(items[l].getObId()).toString());
                if(items[l].getObId() == Config.getCfg().uniqueToTableId(ids[i])) {
                    found = true;
                    // Each id already present adds items.length+1 to k. With three items, one id
                    // already present and one new id, the new item gets sequence 4.
                    k += items.length;
                    k++;
                    break;
                }
            }

            if(!found) {
                // Type is "O" when Config maps the unique id to ObservationBlock, otherwise "C".
                Class blockClass = Config.getCfg().getClassFromId(ids[i]);
                String type = "C";
                if(blockClass.equals(observationBlockClass == null
                                 ? (observationBlockClass = lookupClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;",
                                                                        false))
                                 : observationBlockClass))
                    type = "O";
                // The queue's own id becomes the item's schId.
                vector.addElement(new QueueItem(Config.getCfg().uniqueToTableId(ids[i]), getId(), k, type));
            }
        }

        System.out.println(new StringBuffer().append("Quee List Size ").append(vector.size()).toString());
        QueueItem result[] = new QueueItem[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * Installs the merged list, so the update flag and both list events follow.
     */
    public void appendQueueItems(long ids[]) {
        setQueueList(appendQueueItems(ids, queueItems_));
    }

    /**
     * Returns the same array reference as getQueueList, as does getExecList.
     */
    public QueueItem[] getQueueSequenceList() {
        return queueItems_;
    }

    public QueueItem[] getExecList() {

        return queueItems_;
    }

    /**
     * Fires a "name" event without touching update.
     */
    public void fireNameEvent() {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "name", null, null);
        firePropertyChangeEvent(event);
    }

    /**
     * One line per item, each ending in a newline.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < queueItems_.length; i++) {
            buffer.append(queueItems_[i].toString());
            buffer.append("\n");
        }

        return buffer.toString();
    }

    public void postProecess() {
    }

    // Resolves the class from its array descriptor; unless asArray is set, the component type is returned
    static Class lookupClass(String name, boolean asArray) {
        try {
            Class result = Class.forName(name);
            if(!asArray)
                result = result.getComponentType();
            return result;
        }
        catch(ClassNotFoundException e) {
            // Rethrown as NoClassDefFoundError, an Error, with the same message.
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    private final void initialiseFields() {
        // An empty array lets the loops over queueItems_ run before any list is set.
        queueItems_ = new QueueItem[0];
        update = false;
        size = 0;
    }

    public Queue() {
        initialiseFields();
        // Non-null defaults keep the equals calls in setDescription and setTelescope from failing.
        description = "";
        telescope = "UT1";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so this sets 18:00:00 today
        // in local time. Milliseconds are not reset but are dropped by the division by 1000.
        calendar.set(calendar.get(1), calendar.get(2), calendar.get(5), 18, 0, 0);
        startTime = calendar.getTime().getTime() / 1000;
        // 86400 seconds is one day.
        duration = 86400;
    }
}
