package org.renvivel.ohs.apps;

import java.util.EventObject;

import org.renvivel.ohs.persistence.Media;

/**
 * Events of this type are used to request selection of a specific object in 
 * the ObjectTable's underlying data structure. 
 * <pre>
 * Mnemonic: id   = object id
 *           type = object class
 * </pre>
 *
 * When some application component needs to notify another component of a 
 * particular object id in the ObjectTable's data structure, it creates a 
 * ObjectSelectionEvent with the source that is 
 * needed (it could be "this", if the caller wants the event to be ignored by 
 * itself) and passes it down to ObjectTable.processObjectSelectionEvent().
 * <p>
 *
 * When an ObjectTable receives a ObjectSelectionEvent, it attempts to 
 * locate the event's object id in its internal data structure. If the search
 * is successful, the ObjectTable then selects the row corresponding to the
 * object. 
 * <p>
 *
 * The ObjectTable may also forward the ObjectSelectionEvent to its own
 * listeners, so that the selection propagates to the other ObjectTables
 * interested in ObjectSelectionEvents.
 * 
 * @see ObjectTable
 */

public class ObjectSelectionEvent
extends EventObject
{
    /**
     * Tag to indicate no particular object
     */
    public static final long NO_OBJECT = -1;

    /**
     * None of these fields has a setter, so they stay as the constructor set them.
     */
    private Media device_;
    private long id_;
    private Class objType_;
    private boolean bringToTheFront_;
    private boolean forceVisible_;
    /**
     * Package-private with no setter, so only classes in this package can change it after
     * construction. Everyone else reads it through getRowCount().
     */
    int rowCount_;

    public Media getMedia() {
	return device_;
    }
    public int getRowCount() {
	return rowCount_;
    }
    /**
     * May be NO_OBJECT (-1), meaning no row should be selected.
     */
    public long getObjectId() {
	return id_;
    }
    public Class getObjectClass() {
	return objType_;
    }
    public boolean shouldMakeVisible() {
	return forceVisible_;
    }
    public boolean shouldBringToTheFront() {
	return bringToTheFront_;
    }

    /**
     * Only the id, type and source are listed; the media, flags and row count are left out.
     */
    public String paramString() {
	return "id="+id_+",type="+objType_+",src="+getSource();
    }

    public String toString() {
	return getClass().getName() + '[' + paramString() + ']';
    }

    /**
     * Create a new ObjectSelectionEvent object. The event will contain the 
     * given object id, type and the provided flags.
     * <p>
     * 
     * The objType parameter is necessary because an ObjectTable can contain 
     * more than one type of object (e.g. Files and Folders); this parameter
     * tells the ObjectTable what set of objects to select from.
     *
     * @param     src The originator of the event, used to determine
     *                which components should not process the event.
     * @param     dev Persistent storage device to which the requested object
     *                belongs
     * @param     id  ID of the object to select; this parameter can be set
     *                to ObjectSelectionEvent.NO_OBJECT if no selection is
     *                desired 
     * @param     objType Class of the object to select
     * @param     forceVisible  Tells whether or not
     *                the object should be made visible (scrolled into view)
     *                after the selection
     * @param     bringToTheFront Tells whether or not
     *                the object window should be raised after
     *                the selection
     * @param     rowCount_ Row count carried by the event
     */
    public ObjectSelectionEvent (                
				 Object src, 
				 Media dev, 
				 long id, 
				 Class objType, 
				 boolean forceVisible, 
				 boolean bringToTheFront, 
				 int rowCount_)
    {
	// EventObject rejects a null source with IllegalArgumentException, so src must always be
	// given.
	super(src);    
	this.device_ = dev;
	this.id_ = id;
	this.objType_ = objType;
	this.forceVisible_ = forceVisible;
	this.bringToTheFront_ = bringToTheFront;
	// The parameter shares the field's name, so the this. prefix is what reaches the field.
	this.rowCount_ = rowCount_;
    }
}
