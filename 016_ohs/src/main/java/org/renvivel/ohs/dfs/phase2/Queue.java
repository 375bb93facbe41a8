package org.renvivel.ohs.dfs.phase2;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * The Queue class represents an observation queue, extends BusinessObject.
 */

public class Queue extends BusinessObject {

    private static final long serialVersionUID = 1L;
    /**number of seconds in one day*/
    public static final int SECONDS_PER_DAY = 86400;
    /**itemlist constant*/
    public static final String ITEMLIST = "itemlist";
    /**executionSequence constant*/
    public static final String EXECUTION_SEQUENCE = "executionSequence";
    /**telescope constant*/
    public static final String TELESCOPE = "telescope";
    /**duration constant*/
    public static final String DURATION= "duration";
    /**start time constant*/
    public static final String START_TIME= "startTime";
    /**decription constant*/
    public static final String DESCRIPTION = "description";
    /**name constant*/
    public static final String NAME = "name";
    /**size constant*/
    public static final String SIZE = "Size";
    /**QI List Size constant*/
    public static final String QI_LIST_SIZE = "QIListSize";
    /**schedule update constant*/
    public static final String UPDATE = "Update";
       
    /**calculation of offset*/
    public static long OFFSET = 99000;

    /**calculation of time offset*/
    public static long TIMEOFFSET = 16200;


	private String description;

	private long startTime;

	private long duration = SECONDS_PER_DAY;

	private String telescope;

	private java.util.List<QueueItem> queueItems_= new java.util.ArrayList<QueueItem>();

	private boolean update = false;

	private int size=0;
	
	/**
	 * Constructor.
	 */
	public Queue() {
		this.description = "";
		this.telescope = "UT1";
        java.util.Calendar calendar = CalendarWrapper.getNewStartCalendar();
        // Sets the start to 18:00:00 on the day of the calendar CalendarWrapper returns;
        // milliseconds are left as they are, and the division below truncates them.
        calendar.set(calendar.get(java.util.Calendar.YEAR),
        		calendar.get(java.util.Calendar.MONTH),
        		calendar.get(java.util.Calendar.DAY_OF_MONTH), 18, 0, 0);

	    // startTime is kept in seconds since the epoch, not milliseconds.
	    startTime = calendar.getTime().getTime()/1000;
	    duration = SECONDS_PER_DAY;
	}

	@Override
	public void setName(String newName) {
        // Compared before super.setName so that the NAME event and the update flag follow only a
        // real change.
        boolean upd = !getName().equals(newName);
        super.setName(newName);
        if (upd) { //Only fired for Name.
            PropertyChangeEvent ev = new PropertyChangeEvent(this, Queue.NAME, null, null);
            this.update = true;
    		this.firePropertyChangeEvent(ev);
        }
	}

	/**
	 * Get the size.
	 */
	public int getSize() {
		return this.size;
	}

	/**
	 * Set the size, firing a QI list size change event.
	 * @param newSize int
	 */
	public void setSize(int newSize) {
		this.size = newSize;
            PropertyChangeEvent ev = new PropertyChangeEvent(this, Queue.QI_LIST_SIZE, null, null);
    		this.firePropertyChangeEvent(ev);
	}

	/**
	 * Set the description property.
	 * @param desc String
	 */
	public void setDescription(String desc) {
		if (!this.description.equals(desc)) {
			this.description = desc;
			this.setUpdate(true);
		}
	}

	/**
	 * Get the description of the queue.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Set the start time of the queue.
	 */
	public void setStartTime(long time) {
		if (this.startTime != time) {
			this.startTime = time;
			this.setUpdate(true);
		}
	}

	/**
	 * Get the start time of the Queue.
	 */
	public long getStartTime() {
		return this.startTime;
	}

	public void setDuration(long value) {
		// The change is measured against the raw argument, so passing 0 marks an update even when
		// the stored duration is already one day.
		boolean upd = (this.duration != value);
		
		// A zero duration means one whole day (86400 seconds).
		if (value == 0) this.duration = SECONDS_PER_DAY;
		else this.duration = value;
		
		if (upd) this.setUpdate(true);
	}

	public long getDuration() {
		return this.duration;
	}
	
	/**
	 * Set the telescope of the Queue.
	 */
	public void setTelescope(String name) {
		if (!this.telescope.equals(name)) {
			this.telescope = name;
			this.setUpdate(true);
		}
	}

	/**
	 * Get the telescope of the Queue.
	 */
	public String getTelescope() {
		return this.telescope;
	}

	/**
	 * Get the suffix of Queue files.
	 *
	 * @return suffix.
	 */
	public static String getSuffix() {
		return "queue";
	}

	/**
	 * Required method for the Visitor object pattern.
	 *
	 * @param visitor The visitor object.
	 * @param arg Additional argument, such as parent object.
	 * @return Nothing (method can be used for error reporting).
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean value) {
	    setUpdate(value, null);
	}

    public void setUpdateAndFire(boolean update) {
	    this.update = update;
        this.firePropertyChangeEvent();
	}

	public void setUpdate(boolean value, PropertyChangeEvent ev) {
		// Fires only when the flag actually flips; setting the same value again is silent.
		boolean fire = (this.update ^ value);
		if (fire) {
			this.update = value;
			if(ev==null)
			{
				this.firePropertyChangeEvent();
			}
			else
			{
				this.firePropertyChangeEvent(ev);
			}

		}
	}



	/**
	 * Not implemented; always returns null.
	 */
	public long[] getAllOBIds() {
		return null;
	}

	public java.util.Set<Integer> getAllUniqueOBIds() {

		Set<Integer> vec = new java.util.TreeSet<Integer>();

        for (QueueItem queueItem : queueItems_) {
			vec.add(queueItem.getObId());
		}

		return vec;
	}

    /**
     * Move the selected OBs, in the given order, to the position of the first
     * selected one found in the queue, keeping the other OBs in their order.
     *
     * @param srcOBIds Integer[] the ids of the selected OBs
     */
    public void sortQueueItems(Integer[] srcOBIds) {
        //Get all the queue items that are not selected.
        java.util.List<QueueItem> dataVector = new java.util.ArrayList<QueueItem>();

        int destIndex = queueItems_.size();

        for (int i = 0, j = 0; i < queueItems_.size(); i++) {
            boolean found = false;
            QueueItem queueItem = queueItems_.get(i);
            for (j = 0; j < srcOBIds.length; j++) {
                if (queueItem.getObId().equals(srcOBIds[j])) {
                    found = true;
                    if (i <= destIndex) {
                        destIndex = i;
                    }
                    break;
                }
            }
            if (!found) {
                dataVector.add(queueItem);
            }
        }
        //dataVector contains now all non-selected OBs.
        //Walk through the list of selection of OB IDs backwards.
        for (int i = srcOBIds.length - 1; i >= 0; i--) {
            //Find quick the QueueItem according to OB ID.
            QueueItem qItem = this.getQueueItemFromObId(srcOBIds[i]);
            //Insert it in the right place.
            dataVector.add(destIndex, qItem);
        }

        //Insert in the queue back all the OBs from the vector.
        this.setQueueList(dataVector);
    }


    /**
     * Move the selected OBs to the specified OB id. Already sorted.
     *
     * @param srcOBIds Integer[] the ids of the selected OBs
     * @param destOBId Integer the OB id before which the selected ones are inserted
     */
    public void moveUpQueueItems(Integer[] srcOBIds, Integer destOBId) {
        //Get all the queue items that are not selected, and the index of the destination.
        java.util.List<QueueItem> dataVector = new java.util.ArrayList<QueueItem>();

        int destIndex = -1;

        for (int i = 0, j = 0; i < queueItems_.size(); i++) {
			boolean found = false;
            QueueItem queueItem = queueItems_.get(i);
            for (j = 0; j < srcOBIds.length; j++) {
                if (queueItem.getObId().equals(srcOBIds[j])) {
					found = true;
                    break;
                }
           }
			if (!found) {
				dataVector.add(queueItem);
			}
			// destIndex is the destination's position in the old list, counted before the selected
			// items are removed.
			if (queueItem.getObId().equals(destOBId)) {
				destIndex = i;
			}

        }
        //dataVector contains now all non-selected OBs.
        //Walk through the list of selection of OB IDs backwards.
        for (int i = srcOBIds.length - 1; i >= 0; i--) {
            //Find quick the QueueItem according to OB ID.
            QueueItem qItem = this.getQueueItemFromObId(srcOBIds[i]);

            //Insert it in the right place.
            dataVector.add(destIndex, qItem);
        }

        //Insert in the queue back all the OBs from the vector.
        this.setQueueList(dataVector);
    }

	public void moveDownQueueItems(Integer[] selOBIDs, Integer destOBId) {

        //Get all the queue items that are not selected, and the index of the destination.
		java.util.List<QueueItem> dataVector = new java.util.ArrayList<QueueItem>();

		int i = 0;
        int destIndex = -1;

		int j;

        for(i = 0, j = 0; i < queueItems_.size(); i++) {
			boolean found = false;
            QueueItem queueItem = queueItems_.get(i);
            for(j = 0; j < selOBIDs.length; j++) {
                if(queueItem.getObId().equals(selOBIDs[j])) {
					found = true;
                    break;
                }
           }
			if (!found) {
				dataVector.add(queueItem);
			}
			if (queueItem.getObId().equals(destOBId)) {
				destIndex = i;
			}

        }
        //dataVector contains now all non-selected OBs.
        //Walk through the list of selection of OB IDs.
        for(j = 0; j < selOBIDs.length; j++) {
            //Find quick the QueueItem according to OB ID.
			QueueItem qItem = this.getQueueItemFromObId(selOBIDs[j]);
            //Insert it in the right place.
			dataVector.add(destIndex - selOBIDs.length + j + 1, qItem);
        }

        //Input in the queue back all the OBs from the vector.
        this.setQueueList(dataVector);
	}

	/**
	 * Get the QueueItem corresponding to this OB ID.
	 */
	public QueueItem getQueueItemFromObId(Integer obId) {
		//Instantiate a "faked" QueueItem, that contains the given obId, then
		//get the corresponding QI from the queueItems_ vector. Based on equals()
		//return the corresponding instance.
		int elQueue = queueItems_.indexOf(new QueueItem(obId, 0, 0));
		if (elQueue >= 0) {
			return queueItems_.get(elQueue);
		} else {
			return null;
		}
	}

	/**
	 * Set the Vector Of Queueitems.
	 */
	public void setQueueList(java.util.List<QueueItem> dataVector) {
		queueItems_ = dataVector;
		// The update flag is set directly, and a size event and then an ITEMLIST event always
		// fire, even when the list is unchanged.
		this.update = true;

		boolean upd = true;

		// A null list is stored as given and reported as size 0; most other methods will then
		// throw.
		if (queueItems_ != null) {
			this.setSize(queueItems_.size());
		} else {
			this.setSize(0);
		}

		if(upd)
        {
		    PropertyChangeEvent ev = new PropertyChangeEvent(this, this.ITEMLIST, null, null);
    		this.firePropertyChangeEvent(ev);
        }
	}

	/**
	 * Get the Vector Of Queueitems.
	 */
	public java.util.List<QueueItem> getQueueList() {
		return queueItems_;
	}

    /**
     * Replace the QueueItem list without firing any event.
     * @param queueItems the new QueueItem list
     */
    public void setQueueSequenceList(java.util.List<QueueItem> queueItems) {
		// Unlike setQueueList, this leaves the size, the update flag and listeners untouched.
		queueItems_ = queueItems;
	}

	/**
	 * Check if a given OB is present inside a queue.
	 *
	 * @param obId OB ID to verify
	 * @return true if the given OB id is already inside the queue.
	 */
	public boolean inQueueItems(Integer obId) {
		if (queueItems_.contains(new QueueItem(obId, 0, 0))) {
			return true;
		}
		return false;
	}

	/**
	 * remove the given collection from the list.
	 *
	 * @param obIds Collection of OB IDs
	 */
	public void removeQueueItems(Set<Integer> obIds) {
		//Remove the given obids afte changing the flag.
		this.update = true;
		for (Integer obid: obIds) {
			// Ids not in the queue are ignored; each remove drops only the first matching item.
			queueItems_.remove(new QueueItem(obid, 0, 0));
		}
		this.setSize(queueItems_.size());

            PropertyChangeEvent ev = new PropertyChangeEvent(this, this.ITEMLIST, null, null);
    		this.firePropertyChangeEvent(ev);
	}

	/**
	 * Append the given OB IDs to the end of the queue.
	 *
	 * @param obIds OBIDs to append.
	 */
	public void appendQueueItems(Set<Integer> obIds) {

		int originalSize = queueItems_.size();

		//The list might be also empty
		int seq = originalSize;

        for (Integer obId : obIds) {
            QueueItem queueItem = new QueueItem(obId, 0, 0);

            //Check if the QueueItem did already exist into the list.
            if (!queueItems_.contains(queueItem)) {
                seq++;

                //Add the ID of the queue schedule.
                queueItem.setSchId(this.getId());

                queueItem.setSequence(seq);
                queueItems_.add(queueItem);
            }
        }
		this.setSize(queueItems_.size());
	}


	/**
	 * Get the QueueItem list.
	 */
	public java.util.List<QueueItem> getQueueSequenceList() {

		return queueItems_;
	}

	/**
	 * @return QueueItem list.
	 */
	public java.util.List<QueueItem> getExecList() {
		return queueItems_;
	}

	/**
	 * Fires a name change event
	 */
public void fireNameEvent()
{
            PropertyChangeEvent ev = new PropertyChangeEvent(this, this.NAME, null, null);
    		this.firePropertyChangeEvent(ev);
}

	/**
	 * Returns a String representing this <code>Queue</code>.
	 *
	 * @return The String representing the <code>Queue</code>.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.queueItems_.size(); i++) {
			sb.append(this.queueItems_.get(i).toString());
			sb.append("\n");
		}
		return sb.toString();
	}

public void postProecess()
{
}

/**
 * sends an event to tell the GUI to change the icon
 */
public void fireUpdate()
{
        PropertyChangeEvent ev = new PropertyChangeEvent(this, this.UPDATE, null, null);
		this.firePropertyChangeEvent(ev);
}

}
